package com.LorreTix.pjsip;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Parcel;

import com.LorreTix.api.SipCallSession;
import com.LorreTix.db.DBAdapter;
import com.LorreTix.service.SipService;
import com.LorreTix.ui.GetPhoneBook;
import com.LorreTix.utils.CallLogHelper;
import com.LorreTix.utils.Log;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.pjsip.pjsua.MyPjsuaAppCallback;
import org.pjsip.pjsua.pjsua;

/**
 * Turns the engine's callbacks into the app's terms: registration changes update the account's
 * state and are broadcast (REGISTRATION_CHANGED, extra acc_id, the database id); each call is kept
 * as a SipCallSession whose changes are broadcast (CALL_CHANGED, extra call_info); an incoming call
 * rings; a call that ends is written to the call log (calllogs): outgoing, incoming, or missed
 * for an incoming call never answered.
 */
public class UAStateReceiver extends MyPjsuaAppCallback {
	private static final String THIS_FILE = "SIP UA Receiver";

	public static final String ACTION_SIP_REGISTRATION_CHANGED = "com.LorreTix.service.REGISTRATION_CHANGED";
	public static final String ACTION_SIP_CALL_CHANGED = "com.LorreTix.service.CALL_CHANGED";
	public static final String EXTRA_CALL_INFO = "call_info";

	private PjSipService pjService;
	/** The calls the engine knows, by pjsua call id; an ended call leaves it. */
	private final Map<Integer, SipCallSession> callsList = new LinkedHashMap<Integer, SipCallSession>();

	public void initService(PjSipService srv) {
		pjService = srv;
	}

	public void stopService() {
		if (pjService != null && pjService.mediaManager != null) {
			pjService.mediaManager.stopRing();
		}
		synchronized (callsList) {
			callsList.clear();
		}
	}

	// ---- engine callbacks ----

	@Override
	public void on_reg_state(final int accId) {
		final SipService service = pjService == null ? null : pjService.service;
		if (service == null) {
			return;
		}
		// The account's state is read back on the service's thread, after the add that asked for
		// this registration has stored it.
		service.execute(new Runnable() {
			@Override
			public void run() {
				try {
					pjService.updateProfileStateFromService(accId);
				} catch (SipService.SameThreadException e) {
					Log.e(THIS_FILE, "updateProfileStateFromService", e);
				}
				// Free and paid calls are offered while the account is registered.
				GetPhoneBook.sip_connect = pjsua.my_pjsua_app_acc_get_registration_status(accId) / 100 == 2;
				com.LorreTix.api.SipProfile acc = pjService.getAccountForPjsipId(accId);
				Log.d(THIS_FILE, "on_reg_state acc:" + accId + " profile:" + acc);
				if (acc != null) {
					Intent it = new Intent(ACTION_SIP_REGISTRATION_CHANGED);
					it.putExtra("acc_id", (long) acc.id);
					service.sendBroadcast(it);
				}
			}
		});
	}

	@Override
	public void on_incoming_call(int accId, int callId, String remoteContact) {
		Log.d(THIS_FILE, "on_incoming_call acc:" + accId + " call:" + callId + " from:" + remoteContact);
		SipCallSession call = getOrCreate(callId);
		synchronized (callsList) {
			call.setAccId(accId);
			call.setIncoming(true);
			call.setRemoteContact(sipUri(remoteContact));
			call.setCallState(SipCallSession.InvState.INCOMING);
		}
		if (pjService != null && pjService.mediaManager != null) {
			pjService.mediaManager.startRing(call.getRemoteContact());
		}
	}

	@Override
	public void on_call_state(int callId, int state, int lastStatusCode, String lastStatusText, String remoteContact) {
		Log.d(THIS_FILE, "on_call_state call:" + callId + " state:" + state + " " + lastStatusCode + " " + lastStatusText);
		SipCallSession call = getOrCreate(callId);
		synchronized (callsList) {
			call.setCallState(state);
			call.setLastStatusCode(lastStatusCode);
			call.setLastStatusText(lastStatusText);
			if (call.getRemoteContact() == null && remoteContact != null) {
				call.setRemoteContact(sipUri(remoteContact));
			}
			if (state == SipCallSession.InvState.CONFIRMED && call.getConnectStart() == 0) {
				call.setConnectStart(System.currentTimeMillis());
			}
			if (state == SipCallSession.InvState.DISCONNECTED) {
				callsList.remove(callId);
			}
		}
		if (state == SipCallSession.InvState.CONFIRMED || state == SipCallSession.InvState.DISCONNECTED) {
			if (pjService != null && pjService.mediaManager != null) {
				pjService.mediaManager.stopRing();
			}
		}
		if (state == SipCallSession.InvState.DISCONNECTED) {
			if (pjService != null) {
				if (pjService.getRecordedCall() == callId) {
					pjService.stopRecording();
				}
				if (getActiveCallInProgress() == null) {
					pjService.unsetAudioInCall();
				}
			}
			logCall(call);
		}
		broadcastCallChanged(call);
	}

	@Override
	public void on_call_media_state(int callId, int mediaStatus) {
		SipCallSession call = getCallInfo(callId);
		if (call != null) {
			synchronized (callsList) {
				call.setMediaStatus(mediaStatus);
				call.setConfPort(mediaStatus == SipCallSession.MediaState.NONE ? -1 : callId + 1);
			}
			broadcastCallChanged(call);
		}
	}

	// ---- what PjSipService asks ----

	/** Fills in a call just placed: its account, remote party and direction (outgoing 1). */
	public void updateCallInfoFromStack(int callId, int accId, String remoteContact, int outgoing) {
		SipCallSession call = getOrCreate(callId);
		synchronized (callsList) {
			call.setAccId(accId);
			call.setRemoteContact(sipUri(remoteContact));
			call.setIncoming(outgoing != 1);
			if (call.getCallState() == SipCallSession.InvState.INVALID) {
				call.setCallState(outgoing == 1 ? SipCallSession.InvState.CALLING : SipCallSession.InvState.INCOMING);
			}
		}
	}

	/** Marks whether the call has video. */
	public void updateCallInfoFromStack1(int callId, long hasVideo) {
		SipCallSession call = getOrCreate(callId);
		synchronized (callsList) {
			call.setMediaHasVideo(hasVideo);
		}
	}

	public SipCallSession getCallInfo(int callId) {
		synchronized (callsList) {
			return callsList.get(callId);
		}
	}

	/** Replaces the kept session of that call id with this one. */
	public void SetCallInfo(SipCallSession call) {
		if (call != null) {
			synchronized (callsList) {
				callsList.put(call.getCallId(), call);
			}
		}
	}

	public SipCallSession[] getCalls() {
		synchronized (callsList) {
			return callsList.values().toArray(new SipCallSession[0]);
		}
	}

	/**
	 * The call the user is in: a connected one first, else the latest still going on; null when
	 * there is none.
	 */
	public SipCallSession getActiveCallInProgress() {
		SipCallSession found = null;
		synchronized (callsList) {
			for (SipCallSession call : callsList.values()) {
				if (!call.isActive()) {
					continue;
				}
				if (call.getCallState() == SipCallSession.InvState.CONFIRMED) {
					return call;
				}
				found = call;
			}
		}
		return found;
	}

	// ---- internals ----

	private SipCallSession getOrCreate(int callId) {
		synchronized (callsList) {
			SipCallSession call = callsList.get(callId);
			if (call == null) {
				call = new SipCallSession();
				call.setCallId(callId);
				call.setCallStart(System.currentTimeMillis());
				callsList.put(callId, call);
			}
			return call;
		}
	}

	private void broadcastCallChanged(SipCallSession call) {
		if (pjService != null && pjService.service != null) {
			// The broadcast carries the call as it is now, not the session kept changing here.
			Parcel p = Parcel.obtain();
			synchronized (callsList) {
				call.writeToParcel(p, 0);
			}
			p.setDataPosition(0);
			Intent it = new Intent(ACTION_SIP_CALL_CHANGED);
			it.putExtra(EXTRA_CALL_INFO, SipCallSession.CREATOR.createFromParcel(p));
			p.recycle();
			pjService.service.sendBroadcast(it);
		}
	}

	/**
	 * Writes the ended call to calllogs: number as "<sip:NUMBER@domain>", its start time, the
	 * seconds it was connected, and the name from the call, the phone book or the number.
	 */
	private void logCall(SipCallSession call) {
		if (pjService == null || pjService.service == null || call.getRemoteContact() == null) {
			return;
		}
		SipService service = pjService.service;
		String number = call.getRemoteContact();
		String name = call.getRemoteName();
		if (name == null || name.length() == 0) {
			String user = userPart(number);
			name = GetPhoneBook.GetuernameBynumber(user);
			if (name == null) {
				name = user;
			}
		}
		long duration = call.getConnectStart() > 0 ? (System.currentTimeMillis() - call.getConnectStart()) / 1000 : 0;
		ContentValues cv;
		if (!call.isIncoming()) {
			cv = CallLogHelper.logValuesForOutgoingCall(service, number, name, call.getCallStart(), duration);
		} else if (call.isConnected()) {
			cv = CallLogHelper.logValuesForIncomingCall(service, number, name, call.getCallStart(), duration);
		} else {
			cv = CallLogHelper.logValuesForMissCall(service, number, name, call.getCallStart());
		}
		DBAdapter database = new DBAdapter(service);
		try {
			database.open();
			long row = database.insertCallLog(cv);
			Log.d(THIS_FILE, "call log row " + row + " " + cv);
			// An open call log re-reads its list
			service.sendBroadcast(new Intent("com.LorreTix.phone.ACTION_XMPP_CHAT_STATUS_HOME")
					.putExtra("type", call.isIncoming() && !call.isConnected() ? "misscall" : "calllog"));
		} catch (Exception e) {
			Log.e(THIS_FILE, "Can't write the call log", e);
		} finally {
			database.close();
		}
	}

	/** "\"Bob\" <sip:123@host;transport=udp>" gives "<sip:123@host>"; anything else is kept as it is. */
	private static String sipUri(String contact) {
		if (contact == null) {
			return null;
		}
		Matcher m = Pattern.compile("(sips?):([^@<>\\s;]+)@([^<>\\s;]+)", Pattern.CASE_INSENSITIVE).matcher(contact);
		if (m.find()) {
			return "<" + m.group(1).toLowerCase() + ":" + m.group(2) + "@" + m.group(3) + ">";
		}
		return contact;
	}

	private static String userPart(String uri) {
		Matcher m = Pattern.compile("sips?:([^@]*)@", Pattern.CASE_INSENSITIVE).matcher(uri);
		return m.find() ? m.group(1) : uri;
	}
}
