package com.LorreTix.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.LorreTix.GCMIntentService;
import com.LorreTix.R;
import com.LorreTix.service.SipService;
import com.LorreTix.utils.Log;
import com.LorreTix.utils.Proc_Connect_xmpp_Thread;

/**
 * The home screen: five bottom buttons (call log, dialer, contacts, chats, settings) that open
 * the tab screens. Back twice, here or on a tab screen, closes the app
 * (ACTION_CLOSE_SIP_STACK).
 */
public class SipHome extends Activity implements View.OnClickListener {
	private static final String THIS_FILE = "SipHome";
	public static final String ACTION_CLOSE_SIP_STACK = "com.LorreTix.phone.ACTION_CLOSE_SIP_STACK";
	/** 1 for the variant with TLS proxies and the service agreement instead of purchases. */
	public static int support_hihi = 0;
	/** 1 when chat (XMPP) is offered. */
	public static int support_chat = 1;
	/** Non-zero when contacts are matched against the operator's app users. */
	public static int support_vscphone = 1;
	/** The SIP service started for the home screen; screens that close the app stop it. */
	public static Intent serviceIntent = null;
	/** The XMPP server, when it differs from the default domain. */
	public static String xmpp_address1 = null;
	/** Chat font size chosen in fontsizesetting: 0 large, 1 normal, 2 small. */
	public static int fontStyle = 0;
	private static final long BACK_AGAIN_MS = 2000;
	/** Request code of the tab screens, so that closing the app closes them too. */
	private static final int TAB_SCREEN = 1;
	private long backPressedAt = 0;

	/** The thread copying the app's log, while one runs; closing the app stops it. */
	public static LogCatcher loghandle = null;
	/** The count of unread chat messages over the Chats button; the chats list hides it. */
	public static Badge badge_sms = null;

	private final BroadcastReceiver closeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.d(THIS_FILE, "close");
			Proc_Connect_xmpp_Thread.close();
			finishActivity(TAB_SCREEN);
			finish();
		}
	};

	/** A new chat message while the chats list is not open: the badge counts it. */
	private final BroadcastReceiver chatReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("unreadMsg".equals(intent.getStringExtra("type"))) {
				badge_sms.show();
			}
		}
	};

	public static class LogCatcher extends Thread {
		public void stopCatter() {
			interrupt();
		}
	}

	public static class Badge {
		private final TextView view;
		private int count = 0;

		Badge(TextView view) {
			this.view = view;
		}

		void show() {
			view.setText(String.valueOf(++count));
			view.setVisibility(View.VISIBLE);
		}

		public void hide() {
			count = 0;
			view.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home);
		findViewById(R.id.radio_button0).setOnClickListener(this);
		findViewById(R.id.radio_button1).setOnClickListener(this);
		findViewById(R.id.radio_button2).setOnClickListener(this);
		findViewById(R.id.radio_button3).setOnClickListener(this);
		findViewById(R.id.radio_button4).setOnClickListener(this);
		registerReceiver(closeReceiver, new IntentFilter(ACTION_CLOSE_SIP_STACK));
		badge_sms = new Badge((TextView) findViewById(R.id.badge_sms));
		registerReceiver(chatReceiver, new IntentFilter("com.LorreTix.phone.ACTION_XMPP_CHAT_STATUS_HOME"));
		// The accounts and phone book that screens look names and accounts up in.
		GetPhoneBook.GetAccountList(this);
		new GetPhoneBook(this).getPhoneContacts();
		GCMIntentService.register_gcm(this);
		if (serviceIntent == null) {
			serviceIntent = new Intent(this, SipService.class);
			startService(serviceIntent);
		}
		if (support_chat == 1 && Proc_Connect_xmpp_Thread.checklive == null) {
			new Proc_Connect_xmpp_Thread(this).start();
		}
	}

	/** Opens the tab screen of a bottom button; each screen is joined here as it comes into the build. */
	@Override
	public void onClick(View v) {
		Log.d(THIS_FILE, "tab " + v.getId());
		if (v.getId() == R.id.radio_button0) {
			startActivityForResult(new Intent(this, call_history_log.class), TAB_SCREEN);
		}
		if (v.getId() == R.id.radio_button1) {
			startActivityForResult(new Intent(this, Dialer.class), TAB_SCREEN);
		}
		if (v.getId() == R.id.radio_button2) {
			startActivityForResult(new Intent(this, ContactsActivity.class), TAB_SCREEN);
		}
		if (v.getId() == R.id.radio_button3) {
			startActivityForResult(new Intent(this, xmpp_client.class), TAB_SCREEN);
		}
		if (v.getId() == R.id.radio_button4) {
			startActivityForResult(new Intent(this, mainsetting.class), TAB_SCREEN);
		}
	}

	@Override
	public void onBackPressed() {
		long now = System.currentTimeMillis();
		if (now - backPressedAt > BACK_AGAIN_MS) {
			backPressedAt = now;
			Toast.makeText(this, R.string.press_back_key, Toast.LENGTH_SHORT).show();
		} else {
			sendBroadcast(new Intent(ACTION_CLOSE_SIP_STACK));
		}
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(closeReceiver);
		unregisterReceiver(chatReceiver);
		super.onDestroy();
	}
}
