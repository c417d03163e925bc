package com.LorreTix.utils;

import org.jivesoftware.smack.packet.Message;

/**
 * A chat message waiting for the server's acknowledgement, kept in xmppsetting's resend queue
 * with what is needed to send it again: its local files (uploaded again when the first upload
 * failed) and the members a group notice adds.
 */
public class ResendMsg {
	/** How long resends wait while the message's files are being uploaded again. */
	private static final long UPLOAD_WAIT_S = 120;
	/** xmppsetting resends a message this many seconds after sendtime. */
	private static final long RESEND_AFTER_S = 30;

	public Message sendmsg;
	/** When it was last sent, in seconds. */
	public long sendtime;
	public boolean fileuploadsucc;
	private String filepath;
	private String filethumbpath;
	private String usernameadd;
	private String usernumberadd;

	public ResendMsg(Message sendmsg) {
		this(sendmsg, true);
	}

	public ResendMsg(Message sendmsg, boolean fileuploadsucc) {
		this.sendmsg = sendmsg;
		this.fileuploadsucc = fileuploadsucc;
		SetLastSendTime();
	}

	public void SetLastSendTime() {
		sendtime = System.currentTimeMillis() / 1000;
	}

	/** An upload has started: no resend until it ends (or the wait runs out). */
	public void SetLastSendTime1() {
		sendtime = System.currentTimeMillis() / 1000 + UPLOAD_WAIT_S;
	}

	/** The upload has ended: the message goes out on the next check. */
	public void SetLastSendTime2() {
		sendtime = System.currentTimeMillis() / 1000 - RESEND_AFTER_S - 1;
	}

	public void SetFilePath(String filepath) {
		this.filepath = filepath;
	}

	public String GetFilePath() {
		return filepath;
	}

	public void SetFilethumbpath(String filethumbpath) {
		this.filethumbpath = filethumbpath;
	}

	public String GetFilethumbpath() {
		return filethumbpath;
	}

	public void Setusernameadd(String usernameadd) {
		this.usernameadd = usernameadd;
	}

	public String Getusernameadd() {
		return usernameadd;
	}

	public void Setusernumberadd(String usernumberadd) {
		this.usernumberadd = usernumberadd;
	}

	public String Getusernumberadd() {
		return usernumberadd;
	}
}
