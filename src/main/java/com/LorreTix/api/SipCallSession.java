package com.LorreTix.api;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One SIP call as the app sees it: its pjsua id, account, remote party, direction, invite state
 * (InvState, pjsip's numbering) and media state, and when it was connected. UAStateReceiver
 * keeps one per call and updates it from the engine's callbacks.
 */
public class SipCallSession implements Parcelable {

	/** pjsip invite states; CallsUtils turns them into texts. */
	public static class InvState {
		public static final int INVALID = -1;
		public static final int NULL = 0;
		public static final int CALLING = 1;
		public static final int INCOMING = 2;
		public static final int EARLY = 3;
		public static final int CONNECTING = 4;
		public static final int CONFIRMED = 5;
		public static final int DISCONNECTED = 6;
	}

	/** pjsua media states (pjsua_call_media_status). */
	public static class MediaState {
		public static final int NONE = 0;
		public static final int ACTIVE = 1;
		public static final int LOCAL_HOLD = 2;
		public static final int REMOTE_HOLD = 3;
		public static final int ERROR = 4;
	}

	private int callId = -1;
	private int callState = InvState.INVALID;
	private int mediaStatus = MediaState.NONE;
	private int accId = -1;
	private String remoteContact;
	private boolean incoming;
	private int confPort = -1;
	/** Time (System.currentTimeMillis) the call was placed or came in. */
	private long callStart;
	/** Time the call was confirmed, 0 while it never was. */
	private long connectStart;
	private int lastStatusCode;
	private String lastStatusText = "";
	private long mediaHasVideo;
	/** The name to log the call under; null for the phone book or the number. */
	private String remoteName;

	public SipCallSession() {
	}

	private SipCallSession(Parcel in) {
		callId = in.readInt();
		callState = in.readInt();
		mediaStatus = in.readInt();
		accId = in.readInt();
		remoteContact = in.readString();
		incoming = in.readInt() == 1;
		confPort = in.readInt();
		callStart = in.readLong();
		connectStart = in.readLong();
		lastStatusCode = in.readInt();
		lastStatusText = in.readString();
		mediaHasVideo = in.readLong();
		remoteName = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(callId);
		dest.writeInt(callState);
		dest.writeInt(mediaStatus);
		dest.writeInt(accId);
		dest.writeString(remoteContact);
		dest.writeInt(incoming ? 1 : 0);
		dest.writeInt(confPort);
		dest.writeLong(callStart);
		dest.writeLong(connectStart);
		dest.writeInt(lastStatusCode);
		dest.writeString(lastStatusText);
		dest.writeLong(mediaHasVideo);
		dest.writeString(remoteName);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<SipCallSession> CREATOR = new Parcelable.Creator<SipCallSession>() {
		public SipCallSession createFromParcel(Parcel in) {
			return new SipCallSession(in);
		}

		public SipCallSession[] newArray(int size) {
			return new SipCallSession[size];
		}
	};

	/**
	 * A call still going on: placed, ringing or connected, not yet ended.
	 */
	public boolean isActive() {
		return callState != InvState.INVALID && callState != InvState.NULL
				&& callState != InvState.DISCONNECTED;
	}

	/** Whether the call was ever connected (CONFIRMED). */
	public boolean isConnected() {
		return connectStart > 0;
	}

	public int getCallId() {
		return callId;
	}

	public void setCallId(int callId) {
		this.callId = callId;
	}

	public int getCallState() {
		return callState;
	}

	public void setCallState(int callState) {
		this.callState = callState;
	}

	public int getMediaStatus() {
		return mediaStatus;
	}

	public void setMediaStatus(int mediaStatus) {
		this.mediaStatus = mediaStatus;
	}

	public int getAccId() {
		return accId;
	}

	public void setAccId(int accId) {
		this.accId = accId;
	}

	public String getRemoteContact() {
		return remoteContact;
	}

	public void setRemoteContact(String remoteContact) {
		this.remoteContact = remoteContact;
	}

	public boolean isIncoming() {
		return incoming;
	}

	public void setIncoming(boolean incoming) {
		this.incoming = incoming;
	}

	public int getConfPort() {
		return confPort;
	}

	public void setConfPort(int confPort) {
		this.confPort = confPort;
	}

	public long getCallStart() {
		return callStart;
	}

	public void setCallStart(long callStart) {
		this.callStart = callStart;
	}

	public long getConnectStart() {
		return connectStart;
	}

	public void setConnectStart(long connectStart) {
		this.connectStart = connectStart;
	}

	public int getLastStatusCode() {
		return lastStatusCode;
	}

	public void setLastStatusCode(int lastStatusCode) {
		this.lastStatusCode = lastStatusCode;
	}

	public String getLastStatusText() {
		return lastStatusText;
	}

	public void setLastStatusText(String lastStatusText) {
		this.lastStatusText = lastStatusText == null ? "" : lastStatusText;
	}

	public long getMediaHasVideo() {
		return mediaHasVideo;
	}

	public void setMediaHasVideo(long mediaHasVideo) {
		this.mediaHasVideo = mediaHasVideo;
	}

	public String getRemoteName() {
		return remoteName;
	}

	public void setRemoteName(String remoteName) {
		this.remoteName = remoteName;
	}

	@Override
	public String toString() {
		return "SipCallSession[" + callId + " state:" + callState + " media:" + mediaStatus + " acc:" + accId
				+ " remote:" + remoteContact + (incoming ? " in" : " out") + "]";
	}
}
