package com.LorreTix.ui;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.LorreTix.R;
import com.LorreTix.utils.Log;
import com.LorreTix.utils.PreferencesProviderWrapper;
import com.LorreTix.utils.httpgetdataserver;

import java.util.HashMap;

/**
 * The dial pad, the home screen's dialer tab. The number is typed with the keys (or comes in the
 * extras CallFromPhoneBook "yes", usernumber and username from the call log, a call-log entry or
 * the settings), and the call button asks the SIP service for a paid call with the broadcast
 * ACTION_HOME_PROCESS_MAKE_CALL (number, name, calltype "2"), as the call dialogs do. While open it
 * shows the balance from request 1004 of httpgetdataserver and keeps it in getuserBal.
 */
public class Dialer extends Activity implements View.OnClickListener {
	private static final String THIS_FILE = "Dialer";
	/** The broadcast that has the SIP service place a call. */
	public static final String ACTION_MAKE_CALL = "com.LorreTix.service.ACTION_HOME_PROCESS_MAKE_CALL";
	/** calltype of a paid SIP call ("1" free, "2" paid, "3" mobile in select_chat_user). */
	public static final String CALLTYPE_PAID = "2";
	/** The balance request of httpgetdataserver. */
	static final int GET_BALANCE = 1004;

	static final int MSG_REGISTER_CLIENT = 1;
	static final int MSG_UNREGISTER_CLIENT = 2;
	static final int MSG_SET_INT_VALUE = 3;
	static final int MSG_SET_STRING_VALUE = 4;

	/**
	 * The balance of the last successful 1004 reply (the "balance" of its msgbody, as the server
	 * sends it, e.g. "12.50"); null until one arrived in this process. callingcard reads it.
	 */
	public static String getuserBal = null;

	private static final int[] DIGIT_BUTTONS = { R.id.button0, R.id.button1, R.id.button2, R.id.button3,
			R.id.button4, R.id.button5, R.id.button6, R.id.button7, R.id.button8, R.id.button9, R.id.buttonstar,
			R.id.buttonpound };
	private static final String DIGITS = "0123456789*#";

	PreferencesProviderWrapper cfprefProviderWrapper;
	EditText digitsText;
	TextView acountBalance;
	/** The name and number that came with the extras; the name goes with the call while the number is unchanged. */
	String username = "";
	String usernumber = "";
	/** Opened by another screen to call someone, not as the home tab: Back then only closes it. */
	boolean fromPhoneBook = false;
	long frist_press = 0;

	boolean mhttpgetIsBound = false;
	Messenger mService_dialer_http = null;
	final Messenger httpdailerMessenger = new Messenger(new httpClientHandler_dialer());

	private ServiceConnection mConnection_dialer_http = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder service) {
			Log.d(THIS_FILE, ">>>>>>>>>>>>>>>mConnection_dialer_http try");
			mService_dialer_http = new Messenger(service);
			try {
				Message msg = Message.obtain(null, MSG_REGISTER_CLIENT);
				msg.replyTo = httpdailerMessenger;
				Bundle b = new Bundle();
				b.putString("ModuleName", THIS_FILE);
				msg.setData(b);
				mService_dialer_http.send(msg);
			} catch (RemoteException e) {
				Log.e(THIS_FILE, "httpgetdataserver gone", e);
			}
			GetBalance();
		}

		public void onServiceDisconnected(ComponentName className) {
			mService_dialer_http = null;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialer_activity);
		cfprefProviderWrapper = new PreferencesProviderWrapper(this);

		digitsText = (EditText) findViewById(R.id.digitsText);
		acountBalance = (TextView) findViewById(R.id.acountBalance);
		for (int id : DIGIT_BUTTONS) {
			findViewById(id).setOnClickListener(this);
		}
		findViewById(R.id.deleteButton).setOnClickListener(this);
		findViewById(R.id.deleteButton).setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v) {
				digitsText.setText("");
				return true;
			}
		});
		findViewById(R.id.dialButton).setOnClickListener(this);
		if (getuserBal != null) {
			acountBalance.setText(getResources().getString(R.string.balance_leble) + getuserBal);
		}
		readExtras(getIntent());
		doBindhttpgetService();
	}

	/** A tab screen can be brought back with new extras: the number is taken over again. */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		readExtras(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The first request goes out on connection; later resumes refresh the balance.
		GetBalance();
	}

	@Override
	protected void onDestroy() {
		doUnbindhttpgetService();
		super.onDestroy();
	}

	/** CallFromPhoneBook "yes" puts usernumber in the number field and keeps username for the call. */
	void readExtras(Intent intent) {
		Bundle b = intent == null ? null : intent.getExtras();
		if (b == null || !"yes".equalsIgnoreCase(b.getString("CallFromPhoneBook"))) {
			return;
		}
		fromPhoneBook = true;
		usernumber = b.getString("usernumber");
		username = b.getString("username");
		if (usernumber == null) {
			usernumber = "";
		}
		if (username == null) {
			username = "";
		}
		Log.d(THIS_FILE, "CallFromPhoneBook username:" + username + " usernumber:" + usernumber);
		digitsText.setText(usernumber);
		digitsText.setSelection(digitsText.length());
	}

	public void onClick(View v) {
		int id = v.getId();
		for (int i = 0; i < DIGIT_BUTTONS.length; i++) {
			if (id == DIGIT_BUTTONS[i]) {
				digitsText.getText().insert(digitsText.getSelectionEnd() < 0 ? digitsText.length()
						: digitsText.getSelectionEnd(), String.valueOf(DIGITS.charAt(i)));
				return;
			}
		}
		if (id == R.id.deleteButton) {
			int end = digitsText.getSelectionEnd() < 0 ? digitsText.length() : digitsText.getSelectionEnd();
			if (end > 0) {
				digitsText.getText().delete(end - 1, end);
			}
		} else if (id == R.id.dialButton) {
			placeCall();
		}
	}

	/**
	 * Sends the paid-call broadcast for the number in the field. The name is the one of the extras
	 * while the number is still theirs, else the number itself. An empty field only shows a toast.
	 */
	void placeCall() {
		String number = digitsText.getText().toString().trim();
		if (number.length() == 0) {
			Toast.makeText(this, R.string.dialer_no_number, Toast.LENGTH_SHORT).show();
			return;
		}
		String name = number;
		if (number.equals(usernumber) && username.length() > 0) {
			name = username;
		}
		Log.d(THIS_FILE, "make call number:" + number + " name:" + name);
		Intent intent_makecall = new Intent(ACTION_MAKE_CALL);
		intent_makecall.putExtra("number", number);
		intent_makecall.putExtra("name", name);
		intent_makecall.putExtra("calltype", CALLTYPE_PAID);
		sendBroadcast(intent_makecall);
	}

	/**
	 * As on the other tab screens, Back twice within 2 s closes the app (ACTION_CLOSE_SIP_STACK).
	 * Opened by another screen to call someone, Back just closes the dial pad.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode != KeyEvent.KEYCODE_BACK || fromPhoneBook) {
			return super.onKeyDown(keyCode, event);
		}
		if (System.currentTimeMillis() - frist_press > 2000) {
			frist_press = System.currentTimeMillis();
			Toast.makeText(this, R.string.press_back_key, Toast.LENGTH_SHORT).show();
		} else {
			sendBroadcast(new Intent(SipHome.ACTION_CLOSE_SIP_STACK));
		}
		return true;
	}

	/**
	 * Request 1004 as mainsetting sends it: [1] username, [2] country code, [3] registrationId.
	 * Nothing is sent without a stored username or before the service is connected.
	 */
	void GetBalance() {
		String getarr[] = new String[5];
		getarr[0] = getResources().getString(R.string.httpurl_str);
		String getUserName = cfprefProviderWrapper.getPreferenceStringValue("username", "none");
		getarr[1] = getUserName;
		getarr[2] = cfprefProviderWrapper.getPreferenceStringValue("countrycode", "");
		getarr[3] = cfprefProviderWrapper.getPreferenceStringValue("registrationId", "");
		if (!getUserName.equalsIgnoreCase("none") && getUserName.length() > 0) {
			sendMessageToService(GET_BALANCE, getarr);
		}
	}

	void doBindhttpgetService() {
		mhttpgetIsBound = getApplicationContext().bindService(new Intent(this, httpgetdataserver.class),
				mConnection_dialer_http, Context.BIND_AUTO_CREATE);
		Log.d(THIS_FILE, "doBindhttpgetService mhttpgetIsBound=" + mhttpgetIsBound);
	}

	void doUnbindhttpgetService() {
		if (mhttpgetIsBound) {
			if (mService_dialer_http != null) {
				try {
					Message msg = Message.obtain(null, MSG_UNREGISTER_CLIENT);
					msg.replyTo = httpdailerMessenger;
					mService_dialer_http.send(msg);
				} catch (RemoteException e) {
				}
			}
			try {
				getApplicationContext().unbindService(mConnection_dialer_http);
			} catch (Exception e) {
				Log.e(THIS_FILE, "Not possible to unbind ", e);
			}
			mService_dialer_http = null;
			mhttpgetIsBound = false;
		}
	}

	private void sendMessageToService(int type, String[] para) {
		if (mhttpgetIsBound && mService_dialer_http != null) {
			try {
				Log.d(THIS_FILE, "sendMessageToService httpgetdataserver.class type:" + type);
				Message msg = Message.obtain(null, MSG_SET_INT_VALUE, type, 0, para);
				msg.replyTo = httpdailerMessenger;
				mService_dialer_http.send(msg);
			} catch (RemoteException e) {
			}
		}
	}

	/** The 1004 reply ("0" is success): the balance is shown after balance_leble and kept in getuserBal. */
	class httpClientHandler_dialer extends Handler {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what != MSG_SET_STRING_VALUE) {
				super.handleMessage(msg);
				return;
			}
			String requestid = msg.getData().getString("requestid");
			String ErrorCode = msg.getData().getString("errorcode");
			Log.d(THIS_FILE, "handleMessage requestid:" + requestid + " ErrorCode:" + ErrorCode);
			if (!String.valueOf(GET_BALANCE).equals(requestid) || !"0".equals(ErrorCode)) {
				return;
			}
			@SuppressWarnings("unchecked")
			HashMap<String, Object> readmap = (HashMap<String, Object>) msg.getData().getSerializable("msgbody");
			if (readmap == null) {
				return;
			}
			String balance = (String) readmap.get("balance");
			String SSOToken = (String) readmap.get("SSOToken");
			if (SSOToken != null && SSOToken.length() > 0) {
				cfprefProviderWrapper.setPreferenceStringValue("SSOToken", SSOToken);
			}
			if (balance != null) {
				getuserBal = balance;
				acountBalance.setText(getResources().getString(R.string.balance_leble) + balance);
			}
		}
	}
}
