package com.LorreTix.service;

import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.widget.Toast;

import com.LorreTix.api.ISipService;
import com.LorreTix.api.SipCallSession;
import com.LorreTix.api.SipProfile;
import com.LorreTix.api.SipProfileState;
import com.LorreTix.db.DBAdapter;
import com.LorreTix.pjsip.PjSipService;
import com.LorreTix.utils.Log;
import com.LorreTix.utils.PreferencesProviderWrapper;

import java.util.List;

/**
 * The SIP call service. It starts the pjsua stack (PjSipService), adds and registers the active
 * accounts of the accounts table, and places the calls the screens ask for by broadcast. Stack
 * work runs on its own thread ("SipService.Executor"), one job at a time.
 *
 * Broadcasts received: ACTION_HOME_PROCESS_MAKE_CALL and ACTION_XMPP_CHAT_MAKE_CALL (extras
 * number, name, calltype: "1" free call and "2" paid call are SIP calls, "3" and "1005" a mobile
 * call handed to the phone's dialer), ACTION_SIP_ACCOUNT_RE_START (restart the stack),
 * ACTION_SIP_ACCOUNT_RE_REGISTER (register the accounts again), ACCOUNT_ACTIVE_CHANGED (acc_id,
 * activate) and ACTION_CLOSE_SIP_STACK (stop: the call in progress is hung up).
 */
public class SipService extends Service {
	private static final String THIS_FILE = "SipService";

	public static final String ACTION_HOME_PROCESS_MAKE_CALL = "com.LorreTix.service.ACTION_HOME_PROCESS_MAKE_CALL";
	public static final String ACTION_XMPP_CHAT_MAKE_CALL = "com.LorreTix.phone.ACTION_XMPP_CHAT_MAKE_CALL";
	public static final String ACTION_SIP_ACCOUNT_RE_START = "com.LorreTix.service.ACTION_SIP_ACCOUNT_RE_START";
	public static final String ACTION_SIP_ACCOUNT_RE_REGISTER = "com.LorreTix.service.ACTION_SIP_ACCOUNT_RE_REGISTER";
	public static final String ACTION_ACCOUNT_ACTIVE_CHANGED = "com.LorreTix.service.ACCOUNT_ACTIVE_CHANGED";
	public static final String ACTION_CLOSE_SIP_STACK = "com.LorreTix.phone.ACTION_CLOSE_SIP_STACK";

	/** calltype extras: free and paid calls go over SIP, mobile calls (two senders' values) to the phone. */
	public static final String CALLTYPE_FREE = "1";
	public static final String CALLTYPE_PAID = "2";
	public static final String CALLTYPE_MOBILE = "3";
	public static final String CALLTYPE_MOBILE_1005 = "1005";

	/** Set by PjSipService once the native stack has started, so that cleaning destroys it. */
	public boolean havestart = false;
	public SipNotifications notificationManager;
	public PjSipService pjService;

	private PreferencesProviderWrapper prefsWrapper;
	private HandlerThread executorThread;
	private Handler executor;
	private final ISipService.Stub binder = new SipServiceBinder();

	/** Thrown by stack work asked for from the wrong thread. */
	public static class SameThreadException extends Exception {
		private static final long serialVersionUID = 1L;

		public SameThreadException() {
			super("Should be launched from a single worker thread");
		}
	}

	/** Whom to call: the pjsua account to call from and the SIP URI ("<sip:NUMBER@domain>"). */
	public static class ToCall {
		private final int pjsipAccountId;
		private final String callee;

		public ToCall(int pjsipAccountId, String callee) {
			this.pjsipAccountId = pjsipAccountId;
			this.callee = callee;
		}

		public int getPjsipAccountId() {
			return pjsipAccountId;
		}

		public String getCallee() {
			return callee;
		}
	}

	/** The service's notifications: the registration one is taken down when the stack stops. */
	public static class SipNotifications {
		public static final int REGISTER_NOTIF_ID = 1;
		private final NotificationManager manager;

		public SipNotifications(Context context) {
			manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		}

		public void cancelRegisters() {
			if (manager != null) {
				manager.cancel(REGISTER_NOTIF_ID);
			}
		}
	}

	/** The binder screens get from bindService. */
	public class SipServiceBinder extends ISipService.Stub {
		@Override
		public void askThreadedRestart() {
			Log.d(THIS_FILE, "askThreadedRestart");
			execute(new Runnable() {
				@Override
				public void run() {
					restartSipStack();
				}
			});
		}

		@Override
		public SipProfileState getSipProfileState(int accountId) {
			PjSipService pj = pjService;
			SipProfile acc = getAccount(accountId);
			if (pj == null || acc == null) {
				return null;
			}
			SipProfileState state = pj.getProfileState(acc);
			return state != null && state.isAddedToStack() ? state : null;
		}
	}

	private final BroadcastReceiver callReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, final Intent intent) {
			final String action = intent.getAction();
			Log.d(THIS_FILE, "onReceive " + action);
			if (ACTION_HOME_PROCESS_MAKE_CALL.equals(action) || ACTION_XMPP_CHAT_MAKE_CALL.equals(action)) {
				final String number = intent.getStringExtra("number");
				final String name = intent.getStringExtra("name");
				final String calltype = intent.getStringExtra("calltype");
				if (CALLTYPE_MOBILE.equals(calltype) || CALLTYPE_MOBILE_1005.equals(calltype)) {
					dialMobile(number);
					return;
				}
				execute(new Runnable() {
					@Override
					public void run() {
						makeSipCall(number, name);
					}
				});
			} else if (ACTION_SIP_ACCOUNT_RE_START.equals(action)) {
				execute(new Runnable() {
					@Override
					public void run() {
						restartSipStack();
					}
				});
			} else if (ACTION_SIP_ACCOUNT_RE_REGISTER.equals(action)) {
				PostHandler_Register(1);
			} else if (ACTION_ACCOUNT_ACTIVE_CHANGED.equals(action)) {
				final long accId = intent.getLongExtra("acc_id", -1);
				final boolean activate = intent.getBooleanExtra("activate", false);
				execute(new Runnable() {
					@Override
					public void run() {
						setAccountActive(accId, activate);
					}
				});
			} else if (ACTION_CLOSE_SIP_STACK.equals(action)) {
				execute(new Runnable() {
					@Override
					public void run() {
						stopSipStack();
					}
				});
				stopSelf();
			}
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		Log.d(THIS_FILE, "onCreate");
		prefsWrapper = new PreferencesProviderWrapper(this);
		notificationManager = new SipNotifications(this);
		executorThread = new HandlerThread("SipService.Executor");
		executorThread.start();
		executor = new Handler(executorThread.getLooper());

		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_HOME_PROCESS_MAKE_CALL);
		filter.addAction(ACTION_XMPP_CHAT_MAKE_CALL);
		filter.addAction(ACTION_SIP_ACCOUNT_RE_START);
		filter.addAction(ACTION_SIP_ACCOUNT_RE_REGISTER);
		filter.addAction(ACTION_ACCOUNT_ACTIVE_CHANGED);
		filter.addAction(ACTION_CLOSE_SIP_STACK);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(callReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(callReceiver, filter);
		}

		execute(new Runnable() {
			@Override
			public void run() {
				startSipStack();
			}
		});
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onDestroy() {
		Log.d(THIS_FILE, "onDestroy");
		try {
			unregisterReceiver(callReceiver);
		} catch (IllegalArgumentException e) {
			Log.e(THIS_FILE, "Receiver not registered", e);
		}
		execute(new Runnable() {
			@Override
			public void run() {
				stopSipStack();
			}
		});
		executorThread.quitSafely();
		super.onDestroy();
	}

	// ---- what PjSipService and UAStateReceiver call ----

	public PreferencesProviderWrapper getPrefs() {
		return prefsWrapper;
	}

	/** Runs job on the service's thread, after the jobs asked for before it. */
	public void execute(Runnable job) {
		if (!executor.post(job)) {
			Log.w(THIS_FILE, "Service thread gone, job dropped");
		}
	}

	/** Adds each active account to the stack, or renews its registration; on the service's thread. */
	public void PostHandler_Register(int what) {
		Log.d(THIS_FILE, "PostHandler_Register " + what);
		execute(new Runnable() {
			@Override
			public void run() {
				registerAllAccounts();
			}
		});
	}

	/** The account with this database id, null when there is none. */
	public SipProfile getAccount(int accountId) {
		DBAdapter database = new DBAdapter(this);
		try {
			database.open();
			return database.getAccount(accountId);
		} finally {
			database.close();
		}
	}

	/** Shows msg to the user (a toast). */
	public void notifyUserOfMessage(final String msg) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(SipService.this, msg, Toast.LENGTH_LONG).show();
			}
		});
	}

	// ---- stack work, on the service's thread ----

	private void startSipStack() {
		if (pjService == null) {
			pjService = new PjSipService();
			pjService.setService(this);
		}
		try {
			if (pjService.tryToLoadStack()) {
				boolean started = pjService.sipStart();
				Log.d(THIS_FILE, "sipStart " + started);
			} else {
				notifyUserOfMessage("SIP stack unavailable");
			}
		} catch (SameThreadException e) {
			Log.e(THIS_FILE, "startSipStack", e);
		}
	}

	private void stopSipStack() {
		if (pjService != null) {
			try {
				pjService.sipStop();
			} catch (SameThreadException e) {
				Log.e(THIS_FILE, "stopSipStack", e);
			}
		}
		havestart = false;
	}

	private void restartSipStack() {
		stopSipStack();
		startSipStack();
	}

	private void registerAllAccounts() {
		if (pjService == null || !pjService.isCreated()) {
			Log.w(THIS_FILE, "Stack not started, no account to register");
			return;
		}
		DBAdapter database = new DBAdapter(this);
		List<SipProfile> accounts;
		try {
			database.open();
			accounts = database.getListAccounts(true);
		} finally {
			database.close();
		}
		for (SipProfile acc : accounts) {
			try {
				boolean ok = pjService.addAccount(acc);
				Log.d(THIS_FILE, "addAccount " + acc.id + " " + acc.acc_id + " : " + ok);
			} catch (SameThreadException e) {
				Log.e(THIS_FILE, "addAccount", e);
			}
		}
	}

	private void setAccountActive(long accId, boolean activate) {
		SipProfile acc = getAccount((int) accId);
		if (acc == null || pjService == null) {
			return;
		}
		try {
			if (activate) {
				pjService.addAccount(acc);
			} else {
				pjService.setAccountRegistration(acc, 0);
			}
		} catch (SameThreadException e) {
			Log.e(THIS_FILE, "setAccountActive", e);
		}
	}

	/** Places a SIP call to number from the default account; name, when given, names it in the call log. */
	private void makeSipCall(String number, String name) {
		if (number == null || number.trim().length() == 0 || pjService == null) {
			Log.w(THIS_FILE, "No call: number " + number + " stack " + pjService);
			return;
		}
		try {
			int status = pjService.makeCall(number.trim(), -1);
			Log.d(THIS_FILE, "makeCall " + number + " status " + status + " call " + pjService.g_call_id);
			if (status == 0 && name != null && name.length() > 0) {
				SipCallSession call = pjService.getCallInfo(pjService.g_call_id);
				if (call != null) {
					call.setRemoteName(name);
				}
			}
		} catch (SameThreadException e) {
			Log.e(THIS_FILE, "makeCall", e);
		}
	}

	/** A mobile call goes through the phone's own dialer. */
	private void dialMobile(String number) {
		if (number == null || number.length() == 0) {
			return;
		}
		Intent dial = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + Uri.encode(number)));
		dial.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(dial);
	}
}
