package com.LorreTix.api;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * What SipService offers to screens bound to it. The service runs in the app's own process, so
 * the binder is the service's own object (no AIDL marshalling).
 */
public interface ISipService extends IInterface {

	/** Stops the SIP stack and starts it again with the accounts now in the database, on the service's thread. */
	void askThreadedRestart() throws RemoteException;

	/** The live state of the account with this database id, null when it is not in the stack. */
	SipProfileState getSipProfileState(int accountId) throws RemoteException;

	/** The service's side: the binder SipService returns from onBind. */
	public static abstract class Stub extends Binder implements ISipService {
		private static final String DESCRIPTOR = "com.LorreTix.api.ISipService";

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		/** The service behind a binder from onServiceConnected; null for a null binder or another interface. */
		public static ISipService asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (iin instanceof ISipService) {
				return (ISipService) iin;
			}
			return null;
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
