package com.LorreTix.utils;

import android.content.Context;

import com.LorreTix.R;

/**
 * Logs the signed-in user into the chat server and keeps the session: the account is the SIP
 * account (prefs callprefix + sipAccount, password) on the server named by the string
 * resources xmpp_domain_name and xmpp_port. CheckLiveRunnable then looks at the connection every
 * CHECK_LIVE_MS and connects and logs in again when it was lost or the account changed.
 */
public class Proc_Connect_xmpp_Thread extends Thread {
	private static final String THIS_FILE = "Proc_Connect_xmpp_Thread";
	static final long CHECK_LIVE_MS = 30000;
	/** The chat connection of the running app, once made. */
	public static xmppsetting Xmppsetting_handle = null;
	/** The keep-alive check of the running app; null when the chat is not started. */
	public static CheckLiveRunnable checklive = null;
	private final Context context;

	public Proc_Connect_xmpp_Thread(Context context) {
		super(THIS_FILE);
		this.context = context.getApplicationContext();
		checklive = new CheckLiveRunnable(this.context);
	}

	@Override
	public void run() {
		CheckLiveRunnable mine = checklive;
		PreferencesProviderWrapper prefs = new PreferencesProviderWrapper(context);
		String user = prefs.getChatLogin();
		Log.d(THIS_FILE, "chat login " + user);
		xmppsetting chat = new xmppsetting(context, context.getString(R.string.xmpp_domain_name),
				Integer.parseInt(context.getString(R.string.xmpp_port)));
		chat.setlogin(user, prefs.getPreferenceStringValue("password", ""));
		if (checklive != mine) {
			chat.setdisconnect();
			return;
		}
		Xmppsetting_handle = chat;
		while (checklive == mine) {
			try {
				Thread.sleep(CHECK_LIVE_MS);
			} catch (InterruptedException e) {
				break;
			}
			if (checklive == mine) {
				mine.run();
			}
		}
	}

	/** Leaves the chat: the keep-alive check stops and the connection is closed. */
	public static void close() {
		checklive = null;
		if (Xmppsetting_handle != null) {
			Xmppsetting_handle.setdisconnect();
			Xmppsetting_handle = null;
		}
	}

	public static class CheckLiveRunnable implements Runnable {
		private final Context context;

		CheckLiveRunnable(Context context) {
			this.context = context;
		}

		public void run() {
			xmppsetting chat = Xmppsetting_handle;
			if (chat == null) {
				return;
			}
			if (chat.re_connect == 1) {
				chat.re_connect = 0;
				chat.xmppreconnect();
			} else if ((chat.getXmppConnect() == null || !chat.getXmppConnect().isConnected() || chat.have_loging != 1)
					&& xmppsetting.isNetworkAvailable(context)) {
				chat.xmppreconnect();
			}
		}
	}
}
