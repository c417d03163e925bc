/*
 * Lets the user redeem a twelve-digit top-up card typed into three four-digit fields, and shows
 * the account balance. It gets both by sending Messenger messages to httpgetdataserver. onCreate
 * wires up the fields and binds the service; once connected, the activity registers its reply
 * Messenger and schedules a balance request, which onResume also schedules each time the activity
 * returns. Submitting sends request 1010 and disables the submit buttons until
 * httpClientHandler_setting gets a reply; that handler re-enables them and, after a successful
 * top-up, asks for the balance again with request 1004. get_Conutrycode and countrySimpleAdapter
 * share arrayAdapterList, whose rows are strings of the form "number  countryname".
 */
package com.LorreTix.ui;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.LorreTix.R;
import com.LorreTix.db.DBAdapter;
import com.LorreTix.utils.Log;
import com.LorreTix.utils.LoginErrorshowDialog;
import com.LorreTix.utils.PreferencesProviderWrapper;
import com.LorreTix.utils.PreferencesWrapper;
import com.LorreTix.utils.countrycodedb;
import com.LorreTix.utils.httpgetdataserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class topupcard extends Activity implements View.OnClickListener {
	private static final String THIS_FILE = "topupcard";
	private PreferencesWrapper prefsWrapper;

	PreferencesProviderWrapper cfprefProviderWrapper;
	TextView acc_balance;
	EditText pin_number_txt, pin_number_txt2, pin_number_txt3;
	/**
	 * The three pin fields in order: index 0 holds the first four digits and index 2 the last
	 * four. The focus and key handlers move between them by index.
	 */
	EditText[] mArray = null;
	/**
	 * Index of the pin field that last gained focus. The focus listeners in onCreate set it and
	 * onKeyDown reads it.
	 */
	int edt_index = 0;

	long frist_press = 0;

	/**
	 * Holds what bindService returned; sendMessageToService and doUnbindhttpgetService check it
	 * before using the service.
	 */
	boolean mhttpgetIsBound = false;
	/**
	 * Replies from the service arrive here. The handler is created while the activity is
	 * constructed on the main thread, so handleMessage can change views directly.
	 */
	final Messenger httpdailerMessenger = new Messenger(new httpClientHandler_setting());
	/**
	 * Null until onServiceConnected runs and null again after a disconnect; every send checks it
	 * first.
	 */
	Messenger mService_http_dailer = null;
	private ServiceConnection mConnection_setting_http = new ServiceConnection() {

		public void onServiceConnected(ComponentName className, IBinder service) {
			Log.d(THIS_FILE, ">>>>>>>>>>>>>>>mConnection_setting_http try");
			mService_http_dailer = new Messenger(service);
			Log.d(THIS_FILE, ">>>>>>>>>>>>>>>onServiceConnected done");
			try {
				// replyTo tells the service where to send replies, so this registration has to go
				// out before any request.
				Message msg = Message.obtain(null, MSG_REGISTER_CLIENT);
				msg.replyTo = httpdailerMessenger;
				Bundle b = new Bundle();
				b.putString("ModuleName", "topupcard");
				msg.setData(b);
				mService_http_dailer.send(msg);
			} catch (RemoteException e) {

			}
			Log.d(THIS_FILE, ">>>>>>>>>>>>>>>onServiceConnected SEND  msg");

			// onResume may run before the connection exists, and sendMessageToService drops its
			// request then, so the first balance request is scheduled here as well.
			PostHandlerGetbalance(200);

		}

		public void onServiceDisconnected(ComponentName className) {
			// This is called when the connection with the service has been
			// unexpectedly disconnected -- that is, its process crashed.
			mService_http_dailer = null;
		}
	};
	private Handler mHandler = new Handler();

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		setContentView(R.layout.topupcard);
		prefsWrapper = new PreferencesWrapper(this);
		cfprefProviderWrapper = new PreferencesProviderWrapper(this);
		acc_balance = (TextView) findViewById(R.id.acc_balance);
		cfprefProviderWrapper.getPreferenceStringValue("username", "");
		findViewById(R.id.go_back).setOnClickListener(this);
		findViewById(R.id.topup_submit).setOnClickListener(this);
		findViewById(R.id.topup_submit2).setOnClickListener(this);
		pin_number_txt = (EditText) findViewById(R.id.pin_number_txt);
		pin_number_txt2 = (EditText) findViewById(R.id.pin_number_txt2);
		pin_number_txt3 = (EditText) findViewById(R.id.pin_number_txt3);

		// Putting the fields in an array lets one loop give each field listeners that know their
		// own index j.
		mArray = new EditText[] { pin_number_txt, pin_number_txt2, pin_number_txt3 };

		for (int i = 0; i < mArray.length; i++) {
			final int j = i;

			// Recording which field has focus tells onKeyDown where a delete key press applies.
			mArray[j].setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if (hasFocus) {
						edt_index = j;

					}
				}
			});
			// Each field gets its own watcher, which moves focus forward once four characters are
			// in and cuts any fifth character.
			mArray[j].addTextChangedListener(new TextWatcher() {
				private CharSequence temp;
				private int sStart;
				private int sEnd;

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					temp = s;
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {

					// The selection is read before any edit, because the trimming below deletes
					// relative to the cursor.
					sStart = mArray[j].getSelectionStart();
					sEnd = mArray[j].getSelectionEnd();
					// Four digits filled: move on to the next field
					if (temp.length() == 4) {
						// Only fields 0 and 1 move focus forward; field 2 is the last one and
						// keeps focus.
						if (j == 0 || j == 1) {
							mArray[j + 1].setFocusable(true);
							mArray[j + 1].setFocusableInTouchMode(true);
							mArray[j + 1].requestFocus();
						}
					}

					// A fifth character is removed by deleting the character just before the
					// cursor; for example, typing 5 at the end of 1234 removes that 5. setText
					// runs this watcher again with four characters, which then moves focus as
					// above.
					if (temp.length() > 4) {
						s.delete(sStart - 1, sEnd);
						int tSelection = sStart;
						mArray[j].setText(s);
						mArray[j].setSelection(tSelection);
					}

				}
			});
		}

		// Do bind for http_dailer
		doBindhttpgetService();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Delete on an empty field jumps back to the previous one
		if (KeyEvent.KEYCODE_DEL == keyCode) {
			int currentIndex = edt_index;

			// Field 0 has no field before it, so only indexes 1 and 2 step back.
			if (currentIndex == 2 || currentIndex == 1) {
				if (mArray[currentIndex].length() == 0) {
					mArray[currentIndex - 1].setFocusable(true);
					mArray[currentIndex - 1].setFocusableInTouchMode(true);
					mArray[currentIndex - 1].requestFocus();
				}
			}
		}
		// The key event is always passed on, so the delete still reaches Android's normal key
		// handling.
		return super.onKeyDown(keyCode, event);
	}

	public void onClick(View v) {
		final int id = v.getId();

		// button back clicked
		if (id == R.id.go_back) {
			finish();

		}
		if (id == R.id.topup_submit || id == R.id.topup_submit2) {

			String s = pin_number_txt.getText().toString() + pin_number_txt2.getText().toString()
					+ pin_number_txt3.getText().toString();
			String s2 = s.replaceAll("[^0-9]", "");
			// Non-digits are dropped before counting, so a request goes out only when the three
			// fields hold twelve digits between them, for example 1234, 5678 and 9012.
			if (s2.length() == 12) {

				Button btn = (Button) this.findViewById(R.id.topup_submit);
				Button btn2 = (Button) this.findViewById(R.id.topup_submit2);
				// Both buttons stay disabled until httpClientHandler_setting handles a reply. Only
				// the first button gets the disabled text, colour and background.
				btn.setEnabled(false);
				btn2.setEnabled(false);
				btn.setTextColor(Color.WHITE);
				btn.setText(this.getResources().getString(R.string.mobileairtime_disable_submit));

				btn.setBackgroundResource(R.drawable.login_btn_bg_disable);

				this.Send_topup_req(pin_number_txt.getText().toString() + pin_number_txt2.getText().toString()
						+ pin_number_txt3.getText().toString());

			}

		}

	}

	void doBindhttpgetService() {
		Log.d(THIS_FILE, "doBindhttpgetService httpgetdataserver.class");
		// Binding goes through the application context, so the connection belongs to the
		// application and doUnbindhttpgetService must unbind through that same context.
		mhttpgetIsBound = getApplicationContext().bindService(
				new Intent(this, httpgetdataserver.class), mConnection_setting_http, Context.BIND_AUTO_CREATE);
	}

	void doUnbindhttpgetService() {
		Log.d(THIS_FILE, "doUnbindhttpgetService httpgetdataserver.class");
		if (mhttpgetIsBound) {
			// If we have received the service, and hence registered with it,
			// then now is the time to unregister.
			if (mService_http_dailer != null) {
				try {
					Message msg = Message.obtain(null, MSG_UNREGISTER_CLIENT);
					msg.replyTo = httpdailerMessenger;
					mService_http_dailer.send(msg);

				} catch (RemoteException e) {
					// There is nothing special we need to do if the service has
					// crashed.
				}
			}
			// Detach our existing connection.
			if (mConnection_setting_http != null) {
				getApplicationContext().unbindService(mConnection_setting_http);
				// Clearing the connection and the bound flag makes any later call do nothing.
				mConnection_setting_http = null;
			}
			mhttpgetIsBound = false;
		}
	}

	/**
	 * The message what codes used with the service. Register and unregister carry replyTo,
	 * requests go out as MSG_SET_INT_VALUE, and httpClientHandler_setting handles replies that
	 * come back as MSG_SET_STRING_VALUE.
	 */
	static final int MSG_REGISTER_CLIENT = 1;
	static final int MSG_UNREGISTER_CLIENT = 2;
	static final int MSG_SET_INT_VALUE = 3;
	static final int MSG_SET_STRING_VALUE = 4;

	/**
	 * Sends the request type in arg1 and the String array in obj, with replyTo set so the reply
	 * comes back to httpClientHandler_setting. If the service is not bound or not yet connected,
	 * the request is dropped without any notice.
	 */
	private void sendMessageToService(int intvaletype, String[] o) {
		if (mhttpgetIsBound) {
			if (mService_http_dailer != null) {
				try {
					Log.d(THIS_FILE, "sendMessageToService httpgetdataserver.class type:" + intvaletype);
					Message msg = Message.obtain(null, MSG_SET_INT_VALUE, intvaletype, 0, o);
					msg.replyTo = httpdailerMessenger;
					mService_http_dailer.send(msg);
				} catch (RemoteException e) {
				}
			}
		}
	}

	/**
	 * Schedules GetBalance_NGT on mHandler after a fixed 200 ms delay, so it runs on the main
	 * thread.
	 */
	void PostHandlerGetbalance(int msgid) {
		Message message = new Message();
		message.what = msgid;
		Runnable r = new Runnable() {
			@Override
			public void run() {
				GetBalance_NGT();
			}
		};
		mHandler.postDelayed(r, 200);
	}

	/**
	 * Asks for a fresh balance every time the activity comes back to the foreground.
	 */
	protected void onResume() {
		super.onResume();
		PostHandlerGetbalance(200);
	};

	protected void onDestroy() {
		EditText pin_number_txt = (EditText) this.findViewById(R.id.pin_number_txt);
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// The keyboard is hidden only while the field still has a window token, that is, while it
		// is still attached to a window.
		if (pin_number_txt != null && pin_number_txt.getWindowToken() != null) {
			imm.hideSoftInputFromWindow(pin_number_txt.getWindowToken(), 0);
		}

		// release service connection
		doUnbindhttpgetService();
		super.onDestroy();

	}

	/**
	 * Cleared together with arrayAdapterList at the start of each get_Conutrycode call.
	 */
	ArrayList<HashMap<String, Object>> listItem_all_contact_tmp = new ArrayList<HashMap<String, Object>>();

	/**
	 * Fills arrayAdapterList with the country-code rows that match matchcountryCode, taking the
	 * country name in the device's language. Every path returns 0, including the one where the
	 * database fails to open.
	 */
	int get_Conutrycode(String matchcountryCode) {

		arrayAdapterList.clear();
		listItem_all_contact_tmp.clear();

		String getCountry2 = Locale.getDefault().getCountry();
		String getLanguage2 = Locale.getDefault().getLanguage();

		String nameprix = countrycodedb.countryname;
		// Chinese locales choose the name column by region: HK and TW use countrynamezhs with code
		// CAN, and CN uses countrynamezh with code MAN. system_use_lan is a field, so any other zh
		// region keeps whatever code an earlier call set.
		if (getLanguage2 != null && getLanguage2.equalsIgnoreCase("zh")) {
			if (getCountry2 != null && getCountry2.equalsIgnoreCase("HK")) {
				nameprix = countrycodedb.countrynamezhs;
				system_use_lan = "CAN";
			}
			if (getCountry2 != null && getCountry2.equalsIgnoreCase("TW")) {
				nameprix = countrycodedb.countrynamezhs;
				system_use_lan = "CAN";
			}

			if (getCountry2 != null && getCountry2.equalsIgnoreCase("CN")) {
				nameprix = countrycodedb.countrynamezh;

				system_use_lan = "MAN";
			}
		}
		if (getLanguage2 != null && getLanguage2.equalsIgnoreCase("en")) {
			system_use_lan = "ENG";
		}
		if (getLanguage2 != null && getLanguage2.equalsIgnoreCase("ja")) {
			nameprix = countrycodedb.countrynamejp;
			system_use_lan = "JAP";
		}
		// For vi and id only the language code changes; names still come from the default
		// countryname column.
		if (getLanguage2 != null && getLanguage2.equalsIgnoreCase("vi")) {
			system_use_lan = "VIE";
		}
		if (getLanguage2 != null && getLanguage2.equalsIgnoreCase("id")) {
			system_use_lan = "IND";
		}

		Cursor vsc_countrycode_cursor = null;

		DBAdapter databaseONE = new DBAdapter(this);
		int recentccount = 0;
		// The database is opened only when it is not already open. If opening fails, the method
		// returns 0 and arrayAdapterList is left empty.
		if (databaseONE == null || !databaseONE.isOpen()) {
			databaseONE = new DBAdapter(this);
			try {
				databaseONE.open();
			} catch (SQLException ex) {
				Log.d(THIS_FILE, "get_vsc_phone_book_for_chat faile  databaseONE ");
				return recentccount;
			}
		}

		// Rows are sorted by pinyindex unless the language is ENG or JAP, which sort by their own
		// name column.
		String orderby = countrycodedb.pinyindex;
		if (system_use_lan != null && system_use_lan.equalsIgnoreCase("ENG"))
			orderby = countrycodedb.countryname;
		else if (system_use_lan != null && system_use_lan.equalsIgnoreCase("JAP"))
			orderby = countrycodedb.countrynamejp;

		// Quotes are doubled so the search text stays inside the SQL literal
		nameprix += " like '%" + String.valueOf(matchcountryCode).replace("'", "''") + "%'";
		// A non-empty search text filters rows with the like clause built in nameprix; for
		// example, text an on an English device matches names containing an. Otherwise the query
		// returns every row.
		if (matchcountryCode != null && matchcountryCode.length() > 0) {
			vsc_countrycode_cursor = databaseONE.GetCountryCodeodrerby(orderby, matchcountryCode, nameprix);
		} else {
			vsc_countrycode_cursor = databaseONE.GetCountryCodeodrerby(orderby);
		}
		if (vsc_countrycode_cursor != null) {
			// These positions assume the cursor's columns come back in this order.
			int DIALCONTACTS_COLUMN_DBID = 0;
			int DIALCONTACTS_COLUMN_COUNTRY_NAME = 1;
			int DIALCONTACTS_COLUMN_NUMBER = 2;
			int DIALCONTACTS_COLUMN_COUNTRY_PREFIX = 3;
			int DIALCONTACTS_COLUMN_COUNTRY_NAMEZH = 4;
			int DIALCONTACTS_COLUMN_COUNTRY_NAMEZHS = 5;
			int DIALCONTACTS_COLUMN_COUNTRY_NAMEJP = 6;
			int DIALCONTACTS_COLUMN_COUNTRY_NAMEVS = 7;
			vsc_countrycode_cursor.moveToFirst();
			listItem_all_contact_tmp.clear();

			HashMap<String, Object> userlist = new HashMap<String, Object>();

			userlist.clear();

			for (int intpos = 0; intpos < vsc_countrycode_cursor.getCount(); intpos++) {

				vsc_countrycode_cursor.moveToPosition(intpos);

				int dbid = vsc_countrycode_cursor.getInt(DIALCONTACTS_COLUMN_DBID);
				String countryname = vsc_countrycode_cursor.getString(DIALCONTACTS_COLUMN_COUNTRY_NAME);
				String number = vsc_countrycode_cursor.getString(DIALCONTACTS_COLUMN_NUMBER);
				String countryprefix = vsc_countrycode_cursor.getString(DIALCONTACTS_COLUMN_COUNTRY_PREFIX);
				String countrynamezh = vsc_countrycode_cursor.getString(DIALCONTACTS_COLUMN_COUNTRY_NAMEZH);
				String countrynamezhs = vsc_countrycode_cursor.getString(DIALCONTACTS_COLUMN_COUNTRY_NAMEZHS);
				String countrynamejp = vsc_countrycode_cursor.getString(DIALCONTACTS_COLUMN_COUNTRY_NAMEJP);
				vsc_countrycode_cursor.getString(DIALCONTACTS_COLUMN_COUNTRY_NAMEVS);

				// Separator rows are skipped
				if (countryname != null && countryname.indexOf("---") >= 0) {
					continue;
				}

				HashMap<String, Object> map = new HashMap<String, Object>();

				map.put("dbid", dbid);

				map.put("countryname", countryname);
				map.put("countrynameen", countryname);
				// The display name is replaced by the localized name, while countrynameen keeps
				// the default column's value.
				if (system_use_lan != null && system_use_lan.equalsIgnoreCase("MAN"))
					map.put("countryname", countrynamezh);
				else if (system_use_lan != null && system_use_lan.equalsIgnoreCase("CAN"))
					map.put("countryname", countrynamezhs);
				else if (system_use_lan != null && system_use_lan.equalsIgnoreCase("JAP"))
					map.put("countryname", countrynamejp);
				map.put("number", number);
				map.put("countrynamezh", countrynamezh);
				map.put("countrynamezhs", countrynamezhs);
				map.put("countrynamejp", countrynamejp);

				map.put("countryprefix", countryprefix);

				// Rows with no number or name are left out. Each entry joins number and name with
				// two spaces, the separator getView splits on; for example, 44 and United Kingdom
				// become "44  United Kingdom".
				if (number != null && countryname != null) {
					if (system_use_lan != null && system_use_lan.equalsIgnoreCase("JAP")) {
						if ((countryname != null && countryname.indexOf("---") >= 0))
							;
						else {
							String number1 = (String) map.get("number");
							String countryname1 = (String) map.get("countryname");
							arrayAdapterList.add(number1 + "  " + countryname1);
						}

					} else {
						String number1 = (String) map.get("number");
						String countryname1 = (String) map.get("countryname");

						arrayAdapterList.add(number1 + "  " + countryname1);

					}
				}

			}

			if (system_use_lan != null && system_use_lan.equalsIgnoreCase("JAP")) {
				String ja_countrycode = countrycodedb.countrynamejp;
			}

			vsc_countrycode_cursor.close();
		}

		// The database is closed whether or not the query returned a cursor.
		if (databaseONE != null && databaseONE.isOpen() == true) {
			databaseONE.close();

		}
		return 0;
	}

	/**
	 * Asks the http service for the account balance; the reply arrives in
	 * httpClientHandler_setting.
	 */
	void GetBalance_NGT() {

		// Slots: 0 is the service URL, 1 the username, 2 the country code and 3 the registration
		// id; slot 4 stays null.
		String[] getarr = new String[5];
		getarr[0] = this.getResources().getString(R.string.httpurl_str);

		cfprefProviderWrapper.getPreferenceStringValue("username");
		Log.d(THIS_FILE, "GetBalanceHandander username :"
				+ cfprefProviderWrapper.getPreferenceStringValue("username", "none"));

		// When no username is stored, this reads as none, and that value stops the request below.
		String getUserName = cfprefProviderWrapper.getPreferenceStringValue("username", "none");

		getarr[1] = getUserName;
		cfprefProviderWrapper.getPreferenceStringValue("password", "");

		String countrycode = cfprefProviderWrapper.getPreferenceStringValue("countrycode", "");
		getarr[2] = countrycode;
		Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);
		String registrationId = cfprefProviderWrapper.getPreferenceStringValue("registrationId", "");
		getarr[3] = registrationId;

		// 1004: balance request
		if (!getUserName.equalsIgnoreCase("none"))
			sendMessageToService(1004, getarr);

	}

	void Send_topup_req(String pinnumber) {
		// Slots: 0 is the URL, 1 the username, 2 the country code, 3 the SSOToken saved from the
		// last balance reply and 4 the card digits as typed; slots 5 to 7 stay null.
		String[] getarr = new String[8];
		getarr[0] = this.getResources().getString(R.string.httpurl_str);

		cfprefProviderWrapper.getPreferenceStringValue("username");
		String getUserName = cfprefProviderWrapper.getPreferenceStringValue("username", "");

		getarr[1] = getUserName;
		String countrycode = cfprefProviderWrapper.getPreferenceStringValue("countrycode", "");
		String SSOToken = cfprefProviderWrapper.getPreferenceStringValue("SSOToken", "");
		getarr[2] = countrycode;
		getarr[3] = SSOToken;
		getarr[4] = pinnumber;
		// 1010: top-up card request
		sendMessageToService(1010, getarr);

	}

	/**
	 * Runs on the main thread and handles replies from httpgetdataserver. The requestid field says
	 * which request a reply answers: 1004 for balance and 1010 for top-up.
	 */
	class httpClientHandler_setting extends Handler {
		@Override
		public void handleMessage(Message msg) {
			Log.d(THIS_FILE, "IncomingHandler testhttp **************");

			switch (msg.what) {
			case MSG_SET_STRING_VALUE:
				Log.d(THIS_FILE, "testhttp getresult result    Balance $" + msg.getData().getString("balance")
						+ "  Charge $" + msg.getData().getString("charge") + "  Min.Rate-"
						+ msg.getData().getString("rate") + " pbupdate :" + msg.getData().getString("pbupdate")
						+ "  AreaName-" + msg.getData().getString("areacode") + "  MaxTalkTime-"
						+ msg.getData().getString("min") +

						"  ErrorCode-" + msg.getData().getString("errorcode") + "  pubdate-"
						+ msg.getData().getString("pubdate") + "  promourl-" + msg.getData().getString("promourl")
						+ "  NewAccount-" + msg.getData().getString("newAccount") + "  Phone-"
						+ msg.getData().getString("phone")

				);
				String ErrorCode = msg.getData().getString("errorcode");
				String requestid = msg.getData().getString("requestid");

				Log.d(THIS_FILE, "handleMessage result is ErrorCode:" + ErrorCode + " requestid:" + requestid);

				// A balance reply changes the screen only when errorcode is 0 and a msgbody is
				// present; either way it stops here, without touching the buttons.
				if (msg.getData().getString("requestid").equals("1004")) {
					if (ErrorCode.equals("0")) {
						HashMap msgbody = (HashMap<String, Object>) msg.getData().getSerializable("msgbody");
						if (msgbody != null) {

							String balance = (String) msgbody.get("balance");
							String SSOToken = (String) msgbody.get("SSOToken");
							// A non-empty SSOToken is kept in preferences, where Send_topup_req
							// reads it for the next top-up.
							if (SSOToken != null && SSOToken.length() > 0)
								cfprefProviderWrapper.setPreferenceStringValue("SSOToken", SSOToken);

							TextView acc_balance = (TextView) topupcard.this.findViewById(R.id.acc_balance);
							String leble = topupcard.this.getResources().getString(R.string.balance_leble);
							acc_balance.setText(leble + balance);

							Log.d(THIS_FILE, "handleMessage result is ErrorCode 123:" + ErrorCode + " requestid:"
									+ requestid);
						}
					}
					break;
				}
				if (msg.getData().getString("requestid").equals("1010")) {
					HashMap msgbody = (HashMap<String, Object>) msg.getData().getSerializable("msgbody");
					if (msgbody != null) {

						// Any errorcode other than 0 re-enables the buttons and shows the server's
						// resultDesc in a dialog that a touch outside cannot close.
						if ((!ErrorCode.equals("0"))) {
							Log.d(THIS_FILE, "Success, but result code not 0");

							Button btn = (Button) topupcard.this.findViewById(R.id.topup_submit);
							Button btn2 = (Button) topupcard.this.findViewById(R.id.topup_submit2);
							btn.setEnabled(true);
							btn2.setEnabled(true);
							btn.setTextColor(Color.BLACK);
							btn.setText(topupcard.this.getResources().getString(R.string.mobileairtime_submit));
							btn.setBackgroundResource(R.drawable.login_btn_bg);

							String resultDesc = (String) msgbody.get("resultDesc");
							LoginErrorshowDialog cd = new LoginErrorshowDialog(topupcard.this, resultDesc, 21);
							Window window = cd.getWindow();
							cd.setCanceledOnTouchOutside(false);
							window.setWindowAnimations(R.style.updowntylelogin);
							cd.show();
						} else {

							String balance = (String) msgbody.get("balance");
							String resultCode = (String) msgbody.get("resultcode");
							String resultDesc = (String) msgbody.get("resultDesc");
							// When the reply has a balance, the text shown is the topup_succ
							// string with its x.xx placeholder replaced by that balance; otherwise
							// the server's resultDesc is used.
							if (balance != null) {
								resultDesc = topupcard.this.getResources().getString(R.string.topup_succ)
										.replaceAll("x.xx", balance);

							}
							Log.d(THIS_FILE, "Success, Enable Button");

							Button btn = (Button) topupcard.this.findViewById(R.id.topup_submit);
							Button btn2 = (Button) topupcard.this.findViewById(R.id.topup_submit2);
							btn.setEnabled(true);
							btn2.setEnabled(true);
							btn.setTextColor(Color.BLACK);
							btn.setText(topupcard.this.getResources().getString(R.string.mobileairtime_submit));
							btn.setBackgroundResource(R.drawable.login_btn_bg);
							// The fields are cleared and focus goes back to the first one, ready
							// for the next card.
							pin_number_txt.setText("");
							pin_number_txt2.setText("");
							pin_number_txt3.setText("");
							pin_number_txt.requestFocus();

							Log.d(THIS_FILE, "handleMessage result is  balance:" + balance + " resultDesc:"
									+ resultDesc + " readmap:" + msgbody);

							TextView acc_balance = (TextView) topupcard.this.findViewById(R.id.acc_balance);
							String leble = topupcard.this.getResources().getString(R.string.balance_leble);

							acc_balance.setText(leble + balance);

							LoginErrorshowDialog cd = new LoginErrorshowDialog(topupcard.this, resultDesc, 21);
							Window window = cd.getWindow();
							cd.setCanceledOnTouchOutside(false);
							window.setWindowAnimations(R.style.updowntylelogin);
							cd.show();

							// A second balance request follows every successful top-up.
							GetBalance_NGT();

						}
					}
					break;
				}
				// Replies to other requests fall through and re-enable the buttons

			default:
				// Any reply type other than MSG_SET_STRING_VALUE, and string replies to other
				// requests, re-enable the buttons before passing the message to the base Handler.
				Log.d(THIS_FILE, "Failed, Enable Button");
				Button btn = (Button) topupcard.this.findViewById(R.id.topup_submit);
				Button btn2 = (Button) topupcard.this.findViewById(R.id.topup_submit2);
				btn.setEnabled(true);
				btn2.setEnabled(true);
				btn.setTextColor(Color.BLACK);
				btn.setText(topupcard.this.getResources().getString(R.string.mobileairtime_submit));
				btn.setBackgroundResource(R.drawable.login_btn_bg);
				super.handleMessage(msg);
				break;
			}

		}
	}

	/**
	 * Language code worked out by get_Conutrycode. It is a field, so each call starts from the
	 * value the previous call left.
	 */
	String system_use_lan = "ENG";

	/**
	 * Caches one row's views in the row's tag, so a recycled row skips the findViewById calls.
	 */
	public static class ViewHolder {
		public TextView name;
		public TextView number;
		public ImageView imageView;
	}

	/**
	 * Country-code rows written by get_Conutrycode and read directly by
	 * countrySimpleAdapter.getView.
	 */
	ArrayList<String> arrayAdapterList = new ArrayList<String>();

	/**
	 * List adapter for country-code rows, showing at most maxMatch entries as given to the
	 * constructor.
	 */
	public class countrySimpleAdapter extends BaseAdapter implements Filterable {
		private ArrayList<String> mOriginalValues;
		private final Object mLock = new Object();
		private int maxMatch = 10;
		Context mcontext;
		private ArrayFilter mFilter;

		public countrySimpleAdapter(Context context, ArrayList<String> data, int maxMatch) {
			mcontext = context;
			this.maxMatch = maxMatch;
			mOriginalValues = data;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {

				LayoutInflater inflater = LayoutInflater.from(mcontext);
				convertView = inflater.inflate(R.layout.countrycode_item_1, null);
				holder = new ViewHolder();

				holder.imageView = (ImageView) convertView.findViewById(R.id.imageView);
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.number = (TextView) convertView.findViewById(R.id.number);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// getView reads the activity's arrayAdapterList by position, while getCount and
			// getItem use the list passed to the constructor. A row is filled only when its
			// position is inside arrayAdapterList and the entry splits into exactly two parts.
			if (position >= 0 && position < arrayAdapterList.size()) {
				// Entries are stored as "number  countryname"
				String mm = arrayAdapterList.get(position);
				String[] namevavelist = mm.split("  ");
				if (namevavelist != null && namevavelist.length == 2) {

					String number = namevavelist[0];
					String countryname = namevavelist[1];

					holder.name.setText(countryname);
					holder.number.setText(number);

					// The flag is a drawable named x followed by the number, for example x44.
					// getIdentifier returns 0 when there is no such drawable, and the image is
					// then left as it is.
					int resId = getResources().getIdentifier("x" + number, "drawable",
							topupcard.this.getPackageName());
					if (resId > 0) {
						holder.imageView.setImageResource(resId);
					}
				}
			}
			return convertView;
		}

		@Override
		public int getCount() {
			// The count comes from the list passed to the constructor, so the number of rows
			// follows that list.
			return mOriginalValues.size();
		}

		@Override
		public Object getItem(int position) {
			return mOriginalValues.get(position);
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		public ArrayList<String> getAllItems() {
			return mOriginalValues;
		}

		@Override
		public Filter getFilter() {
			if (mFilter == null) {
				mFilter = new ArrayFilter();
			}
			return mFilter;
		}

		private class ArrayFilter extends Filter {
			@Override
			protected FilterResults performFiltering(CharSequence prefix) {
				FilterResults results = new FilterResults();

				return results;
			}

			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {

			}
		}
	}

}
