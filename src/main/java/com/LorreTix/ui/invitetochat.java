/*
 * Shows an invite screen that lets the user send a prepared invitation by SMS or email, and shows
 * the account balance. The balance comes from a background service reached through Messengers.
 * onResume binds the service, and the connection callback registers this screen's reply Messenger.
 * It then schedules GetBalance_NGT, which sends request 1004. Replies come back to
 * httpClientHandler_setting and are routed by their requestid: 1004 updates the balance label and
 * stores a token, while 80 shows a result dialog. PinReferrerDialog fills a country-code dropdown
 * from the local database through get_Conutrycode and sends request 80; onPause and onDestroy
 * unbind.
 */
package com.LorreTix.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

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
import java.util.Map;

/**
 * The activity is its own click listener for the home button and the SMS and email links set up in
 * onCreate.
 */
public class invitetochat extends Activity implements View.OnClickListener {
	/**
	 * Message codes shared with the service: register and unregister this client, send a request
	 * (MSG_SET_INT_VALUE), and receive a reply (MSG_SET_STRING_VALUE).
	 */
	static final int MSG_REGISTER_CLIENT = 1;
	static final int MSG_SET_INT_VALUE = 3;
	static final int MSG_SET_STRING_VALUE = 4;
	static final int MSG_UNREGISTER_CLIENT = 2;

	private static final String THIS_FILE = "invitetochat";
	/**
	 * Set in onCreate; the reply handler looks the view up again by id before writing the balance.
	 */
	TextView acc_balance;
	/********Begin httpget service  */
	boolean mhttpgetIsBound = false;
	/**
	 * Reply channel. It is attached as replyTo on the register, unregister and request messages so
	 * the service can answer into httpClientHandler_setting.
	 */
	final Messenger httpdailerMessenger = new Messenger(new httpClientHandler_setting());
	/**
	 * Null until onServiceConnected and again after a disconnect; sendMessageToService checks it
	 * and drops requests while it is null.
	 */
	Messenger mService_http_dailer = null;

	private ServiceConnection mConnection_setting_http = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder service) {
			Log.d(THIS_FILE, ">>>>>>>>>>>>>>>" + "mConnection_setting_http try");
			mService_http_dailer = new Messenger(service);
			Log.d(THIS_FILE, ">>>>>>>>>>>>>>>" + "onServiceConnected done");
			try {
				// Registration carries this screen's name under "ModuleName" so the service can
				// tell its clients apart.
				Message msg = Message.obtain(null, MSG_REGISTER_CLIENT );
				msg.replyTo = httpdailerMessenger;

				Bundle bb=new Bundle();
				bb.putString("ModuleName", THIS_FILE);
				msg.setData(bb);

				mService_http_dailer.send(msg);
			} catch (RemoteException e) {

			}
			Log.d(THIS_FILE, ">>>>>>>>>>>>>>>" + "onServiceConnected SEND  msg");
			// The balance request is scheduled only after registration has been sent, so the
			// service already holds the reply Messenger. The 200 passed here goes only into a
			// local Message; the delay itself is fixed inside PostHandlerGetbalance.
			PostHandlerGetbalance(200);
		}
		public void onServiceDisconnected(ComponentName className) {
			// After this, sendMessageToService drops requests until the service connects again.
			mService_http_dailer = null;
		}
	};

	/********End  httpget service  */
	private PreferencesWrapper prefsWrapper;
	/**
	 * Source of the stored username, country code and registrationId, and the place where a
	 * returned SSOToken is saved.
	 */
	PreferencesProviderWrapper cfprefProviderWrapper;

	/**
	 * Created during field initialisation, so it posts to the thread that built the activity, the
	 * main thread.
	 */
	private Handler mHandler = new Handler();
	/**
	 * Language tag that get_Conutrycode sets from the device locale. It keeps its previous value
	 * when the locale matches none of its cases, and it drives both the sort column and the
	 * display name.
	 */
	String system_use_lan ="ENG";
	/**
	 * Cleared by get_Conutrycode and read by position in the dialog's item-click listener.
	 */
	ArrayList< HashMap<String, Object> > listItem_all_contact_tmp = new ArrayList< HashMap<String, Object> >();
	/**
	 * Dropdown entries, each formatted as number, two spaces, country name. getView splits them on
	 * those two spaces, and the dialog hands this same list object to countrySimpleAdapter.
	 */
	ArrayList<String> arrayAdapterList = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.invitetochat);
		prefsWrapper = new PreferencesWrapper(this);
		cfprefProviderWrapper = new PreferencesProviderWrapper(this);
		acc_balance = (TextView) findViewById(R.id.acc_balance);

		String username = cfprefProviderWrapper.getPreferenceStringValue(
				"username",
				"");
		// Only these three views are wired here; the dialog's buttons are wired in
		// PinReferrerDialog.onCreate.
		Button gohome = (Button) findViewById(R.id.gohome);
		gohome.setOnClickListener(this);
		TextView send_email = (TextView) findViewById(R.id.send_email);
		send_email.setOnClickListener(this);
		TextView send_sms = (TextView) findViewById(R.id.send_sms);
		send_sms.setOnClickListener(this);
	}
	/**
	 * Opens a messaging app addressed to phoneNumber, with message prefilled through the
	 * "sms_body" extra.
	 */
	public void doSendSMSTo( String phoneNumber, String message ) {
		Intent intent = new Intent( Intent.ACTION_SENDTO, Uri.parse( "smsto:" + phoneNumber));
		intent.putExtra("sms_body", message );
		startActivity( intent );
	}



	public void onClick(View v) {
		int id = v.getId();
		if (id== R.id.gohome) {
			// finish leads to onPause and onDestroy, which unbind the service.
			finish();
		} else if (id== R.id.send_sms) {
			// A bare "smsto:" leaves the recipient for the user to choose; the body is the same
			// invitation text used for email.
			Intent sendIntent = new Intent(Intent.ACTION_SENDTO,
					Uri.parse("smsto:"));
			String context_str =getResources ().getString (R.string.emailscontext);
			sendIntent.putExtra("sms_body", context_str );
			startActivity(sendIntent);
		} else if (id== R.id.send_email) {
			final Intent intent = new Intent(android.content.Intent.ACTION_SEND);
			// Blank To and CC entries leave the addresses for the user to fill in.
			String[] tos = { "" };
			String[] ccs = {""};
			intent.putExtra(android.content.Intent.EXTRA_EMAIL, tos);
			intent.putExtra(android.content.Intent.EXTRA_CC, ccs);
			final String title = "Invite To Chat";
			String context_str =getResources ().getString (R.string.emailscontext);
			intent.putExtra(Intent.EXTRA_TEXT, context_str);
			intent.putExtra(Intent.EXTRA_SUBJECT, title);
			// Same key as the line above, so it overwrites the subject with the same title.
			intent.putExtra(android.content.Intent.EXTRA_SUBJECT, title);
			// The message/rfc822 type limits the chooser to apps that handle email; the result is
			// requested with code 1001.
			intent.setType("message/rfc822");
			startActivityForResult(Intent.createChooser(intent, ""), 1001);
		}
	}

	/**
	 * Binds through the application context, and BIND_AUTO_CREATE starts the service if it is not
	 * running. The returned flag records whether binding succeeded; doUnbindhttpgetService and
	 * sendMessageToService check it.
	 */
	void doBindhttpgetService() {
		Log.d(THIS_FILE, "doBindhttpgetService httpgetdataserver.class");
		mhttpgetIsBound = getApplicationContext().bindService(new Intent(this, httpgetdataserver.class), mConnection_setting_http,
				Context.BIND_AUTO_CREATE);
	}

	void doUnbindhttpgetService() {
		Log.d(THIS_FILE, "doUnbindhttpgetService httpgetdataserver.class");
		// The flag is cleared after unbinding. Because of this, the second call from onDestroy
		// after onPause does nothing.
		if (mhttpgetIsBound) {
			// If we have received the service, and hence registered with it,
			// then now is the time to unregister.
			if (mService_http_dailer != null) {
				try {
					// Unregistering first lets the service stop replying to this Messenger before
					// the connection goes away.
					Message msg = Message.obtain(null,
							MSG_UNREGISTER_CLIENT);
					msg.replyTo = httpdailerMessenger;
					mService_http_dailer.send(msg);
				} catch (RemoteException e) {
					// There is nothing special we need to do if the service has
					// crashed.
				}
			}
			if (mConnection_setting_http !=null)
			 getApplicationContext().unbindService(mConnection_setting_http);
			// Detach our existing connection.
			mhttpgetIsBound = false;
		}
	}

	/**
	 * Sends a request only while bound and connected, and otherwise drops it silently. The request
	 * id goes into arg1 and the parameter array into obj. Carrying a String[] in obj requires the
	 * service to run in the same process, because messages sent across processes accept only
	 * Parcelable objects there.
	 */
	private void sendMessageToService(int msgid, String[] ppdata) {
		if (mhttpgetIsBound) {
			if (mService_http_dailer != null) {
				try {
					Log.d(THIS_FILE, "sendMessageToService httpgetdataserver.class type:"+msgid);
					Message msg = Message.obtain(null,
							MSG_SET_INT_VALUE, msgid, 0,ppdata);
					msg.replyTo = httpdailerMessenger;
					mService_http_dailer.send(msg);
				} catch (RemoteException e) {

				}
			}
		}
	}

	 /**
	  * Defers the balance request by 200 ms on the main-thread handler.
	  */
	 void PostHandlerGetbalance(int msgid)
		{
			Message message = new Message();  
			message.what = msgid;  
			Runnable r = new Runnable() {  
				public void run() {  
					GetBalance_NGT();   
				}  
			};  

			mHandler.postDelayed(r, 200);// run the balance request after 0.2 seconds
		}
	 
	/**
	 * Binding on every resume means each return to the screen reconnects the service, and the
	 * connect callback requests the balance again.
	 */
	protected void onResume() {
		super.onResume();
		doBindhttpgetService();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Unbinding here pairs with the bind in onResume, so the connection lives only while the
		// screen is in the foreground.
		doUnbindhttpgetService();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		doUnbindhttpgetService();
	}
	
	/**
	 * Maps a referrer error code from the server to a localized message;
	 * unknown codes give an empty string.
	 * @param errcode
	 */
	String GetErrString(String errcode)
	{
		String errMsg="";

		// Each code is compared independently and the codes are distinct, so at most one branch
		// fires. For example, "047" gives REFCHK_REFBEFORE and "999" gives an empty string. "046"
		// and "011" both map to REFERR_REFBEFORE. A null errcode throws.
		if (errcode.equals("003")==true)
			errMsg =getResources().getString(R.string.REFCHK_NOTREGISTER);
		if (errcode.equals("004")==true)
			errMsg =getResources().getString(R.string.REFCHK_PINNOTFOUND);
		if (errcode.equals("046")==true)
			errMsg =getResources().getString(R.string.REFERR_REFBEFORE);
		if (errcode.equals("047")==true)
			errMsg =getResources().getString(R.string.REFCHK_REFBEFORE);
		if (errcode.equals("006")==true)
			errMsg =getResources().getString(R.string.REFERR_INDVALIDCREDIT);
		if (errcode.equals("007")==true)
			errMsg =getResources().getString(R.string.REFERR_REFNOTFOUND);
		if (errcode.equals("008")==true)
			errMsg =getResources().getString(R.string.REFERR_NOTPROMOTION);
		if (errcode.equals("009")==true)
			errMsg =getResources().getString(R.string.REFERR_REFNOTSUBSCRIBED);
		if (errcode.equals("010")==true)
			errMsg =getResources().getString(R.string.REFERR_REFMAXCREDIT);
		if (errcode.equals("011")==true)
			errMsg =getResources().getString(R.string.REFERR_REFBEFORE);
		if (errcode.equals("012")==true)
			errMsg =getResources().getString(R.string.REFERR_PINEQUAL);
		if (errcode.equals("013")==true)
			errMsg =getResources().getString(R.string.REFERR_EQUAL);
		if (errcode.equals("014")==true)
			errMsg =getResources().getString(R.string.REFERR_ReferNOTFOUND);
		if (errcode.equals("015")==true)
			errMsg =getResources().getString(R.string.REFERR_PINNeq);
		if (errcode.equals("016")==true)
			errMsg =getResources().getString(R.string.REFERR_PINNOTACTIVE);
		if (errcode.equals("017")==true)
			errMsg =getResources().getString(R.string.REFERR_PINEXPIRED);
		if (errcode.equals("018")==true)
			errMsg =getResources().getString(R.string.REFERR_REFEXPIRED);
		if (errcode.equals("019")==true)
			errMsg =getResources().getString(R.string.REFERR_PINTRANSFERED);
		if (errcode.equals("020")==true)
			errMsg =getResources().getString(R.string.REFERR_REFTRANSFERED);
		if (errcode.equals("021")==true)
			errMsg =getResources().getString(R.string.REFERR_PINSUSPEND);
		if (errcode.equals("022")==true)
			errMsg =getResources().getString(R.string.REFERR_REFSUSPEND);
		if (errcode.equals("023")==true)
			errMsg =getResources().getString(R.string.REFERR_MPINTNOTFOUND);
		if (errcode.equals("024")==true)
			errMsg =getResources().getString(R.string.REFERR_MREFNOTFOUND);
		if (errcode.equals("025")==true)
			errMsg =getResources().getString(R.string.REFERR_PINBALZERO);
		if (errcode.equals("026")==true)
			errMsg =getResources().getString(R.string.REFERR_REFBALZERO);
		if (errcode.equals("027")==true)
			errMsg =getResources().getString(R.string.REFERR_REFLOCK);
		if (errcode.equals("028")==true)
			errMsg =getResources().getString(R.string.REFERR_PINLOCK);
		if (errcode.equals("100")==true)
			errMsg =getResources().getString(R.string.REFERR_UNKNOWN);
		return errMsg;
	}

	/**
	 * Rebuilds arrayAdapterList from the country-code table. It filters by matchcountryCode
	 * against a name column chosen by locale and always returns 0. For example, zh-HK filters on
	 * countrynamezhs and sets CAN, zh-CN uses countrynamezh and MAN, and ja uses countrynamejp and
	 * JAP. Any other language filters on countryname.
	 */
	int get_Conutrycode(String matchcountryCode)
	{
		DBAdapter  databaseONE;
		
		// Clearing first keeps repeated calls from appending duplicates; if the database cannot be
		// opened, the lists stay empty.
		arrayAdapterList.clear();
		listItem_all_contact_tmp.clear();
		String getCountry =Locale.getDefault().getCountry();
		String getLanguage =Locale.getDefault().getLanguage();
		String nameprix=countrycodedb.countryname;
		if (getLanguage!=null&& getLanguage.equalsIgnoreCase("zh")) {
			if (getCountry!=null&& getCountry.equalsIgnoreCase("HK")) {
				nameprix=countrycodedb.countrynamezhs;
				system_use_lan ="CAN";
			}
			if (getCountry!=null&& getCountry.equalsIgnoreCase("TW")) {
				nameprix=countrycodedb.countrynamezhs;
				system_use_lan ="CAN";
			}
			if (getCountry!=null&& getCountry.equalsIgnoreCase("CN")) {
				nameprix=countrycodedb.countrynamezh;
				system_use_lan ="MAN";
			}
		}
		// The checks run in order and do not exclude each other, so the last matching language
		// sets the tag. Locales outside these six keep the previous tag.
		if (getLanguage != null && getLanguage.equalsIgnoreCase("en")) {
			system_use_lan ="ENG";
		}
		if (getLanguage != null && getLanguage.equalsIgnoreCase("ja")) {
			nameprix =countrycodedb.countrynamejp;
			system_use_lan ="JAP";
		}
		if (getLanguage != null && getLanguage.equalsIgnoreCase("vi")) {
			system_use_lan ="VIE";
		}
		if (getLanguage != null && getLanguage.equalsIgnoreCase("id")) {
			system_use_lan ="IND";
		}
		
		
		databaseONE=new DBAdapter(this);
		// A new adapter is built and opened only when the first one is not open. An SQLException
		// returns early with an empty list.
		if (databaseONE!=null&& databaseONE.isOpen()==false)
		{
			databaseONE=new DBAdapter(this);
			try{
				databaseONE.open();
			}catch(SQLException e)
			{
				Log.d(THIS_FILE, "get_vsc_phone_book_for_chat faile  databaseONE ");
				return 0;
			}
		}


		Cursor saveMovie=null;
		// Sort column: countryname for ENG, countrynamejp for JAP, and pinyindex for every other
		// tag, including VIE, IND, CAN and MAN.
		String orderby = countrycodedb.pinyindex;
		if (system_use_lan!=null&&system_use_lan.equalsIgnoreCase("ENG") ) {
			orderby = countrycodedb.countryname;
		}else if (system_use_lan!=null&&system_use_lan.equalsIgnoreCase("JAP") ){
			orderby = countrycodedb.countrynamejp;
		}
		
		// The filter is built by pasting the match text into a LIKE clause. For example, matching
		// "44" on countryname gives countryname like '%44%'. It is only passed on when the match
		// text is non-empty.
		nameprix=nameprix+" like '%"+matchcountryCode+"%'";
		if(matchcountryCode!=null&&matchcountryCode.length()>0) {
			saveMovie = databaseONE.GetCountryCodeodrerby(orderby,matchcountryCode,nameprix);
		}else {
			saveMovie = databaseONE.GetCountryCodeodrerby(orderby);
		}
		
		int favourite=0;

		if (saveMovie != null ) {
			saveMovie.moveToFirst();

			listItem_all_contact_tmp.clear();
			HashMap<String, Object> userlist = new HashMap<String, Object>();
			userlist.clear();

			// Columns are read by index 0 to 7, so the query must return them in this order.
			for (int i = 0; i < saveMovie.getCount(); i++) {
				saveMovie.moveToPosition(i);

				int dbid = saveMovie.getInt(0);
				String countryname = saveMovie.getString(1);
				String number = saveMovie.getString(2);
				String countryprefix= saveMovie.getString(3);
				String countrynamezh= saveMovie.getString(4);
				String countrynamezhs= saveMovie.getString(5);
				String countrynamejp= saveMovie.getString(6);
				String dailin= saveMovie.getString(7);
				// Rows whose English name contains "---" are skipped before any map is built, so
				// they never reach the dropdown.
				if (countryname!=null&&countryname.indexOf("---")>=0) {
					continue;
				}
				// The displayed "countryname" is replaced by the Chinese or Japanese column for
				// MAN, CAN or JAP. The English name stays under "countrynameen".
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("dbid", dbid);
				map.put("countryname", countryname);
				map.put("countrynameen", countryname);
				if (system_use_lan!=null&& system_use_lan.equalsIgnoreCase("MAN")) {
					map.put("countryname", countrynamezh);
				}
				if (system_use_lan!=null&& system_use_lan.equalsIgnoreCase("CAN")) {
					map.put("countryname", countrynamezhs);
				}
				if (system_use_lan!=null&& system_use_lan.equalsIgnoreCase("JAP")) {
					map.put("countryname", countrynamejp);
				}

				map.put("number", number);
				map.put("countrynamezh", countrynamezh);
				map.put("countrynamezhs", countrynamezhs);
				map.put("countrynamejp", countrynamejp);

				map.put("countryprefix", countryprefix);

				// Rows with a null number or English name are left out. For example, number "1"
				// with name "Canada" becomes the entry "1  Canada".
				if (number!=null&&countryname!=null) {
					if (system_use_lan!=null&&system_use_lan.equalsIgnoreCase("JAP"))
					{
						if (countryname!=null&&countryname.indexOf("---")>=0) {
							favourite++;
							continue;
						}else {
							String number1 = (String) map.get("number");
							String countryname1 = (String) map.get("countryname");
							arrayAdapterList.add( number1 + "  " + countryname1);
						}
						
					}else {
						String number1 = (String) map.get("number");
						String countryname1 = (String) map.get("countryname");
						arrayAdapterList.add( number1 + "  " + countryname1);
					}

				}
			}

			if (system_use_lan!=null&&system_use_lan.equalsIgnoreCase("JAP")) {

				String str = countrycodedb.countrynamejp;


			}
			// Both the cursor and the database are closed before returning, so nothing stays open
			// between calls.
			saveMovie.close();
		}


		if (databaseONE != null && databaseONE.isOpen()) {
			databaseONE.close();
		}
		return 0;
	}

	/**
	 * Builds the balance request. Index 0 holds the URL resource, index 1 the username (default
	 * "none"), index 2 the country code and index 3 the registrationId. It is sent as request 1004
	 * only when a username is stored. A stored name equal to "none" in any case is treated as
	 * absent.
	 */
	void GetBalance_NGT() {
		String strLinkAddress = this.getResources ().getString (R.string.httpurl_str);
		String[] getarr = new String[5];
		getarr[0]=strLinkAddress;
		String getUserName = cfprefProviderWrapper.getPreferenceStringValue("username");
		Log.d("invitetochat", "GetBalanceHandander username :"+cfprefProviderWrapper.getPreferenceStringValue(
				"username",
				"none"));
		getUserName = cfprefProviderWrapper.getPreferenceStringValue("username", "none");

		getarr[1]=getUserName;
		String sip_passd=cfprefProviderWrapper.getPreferenceStringValue("password","");
		String countrycode=cfprefProviderWrapper.getPreferenceStringValue("countrycode","");
		getarr[2]=countrycode;

		String android_id=Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		String registrationId=cfprefProviderWrapper.getPreferenceStringValue("registrationId","");
		getarr[3]=registrationId;
		if (!getUserName.equalsIgnoreCase("none")) {
			sendMessageToService(1004, getarr);
		}
	}


	/**
	 *
	 *检验PIN输入框 
	 */
	public class PinReferrerDialog extends Dialog implements android.view.View.OnClickListener {
		AutoCompleteTextView 	edittext_entry_countrycode;
		countrySimpleAdapter countrySimpleAdapter;
		Context context =null;
		/**
		 * The Context is kept for the dialog, while the country adapter is built on the enclosing
		 * activity.
		 */
		public PinReferrerDialog(Context context) {
			super(context);
			this.context =context;
		}
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// The title bar is removed before setContentView, which the window requires for the
			// feature to take effect.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.pinreferrer); 
			Window window = getWindow();  
			WindowManager.LayoutParams lp=window.getAttributes();

			Button login_hihi_send =(Button) findViewById(R.id.login_hihi_send);
			Button login_hihi_cancel =(Button) findViewById(R.id.login_hihi_cancel);
			getWindow().setBackgroundDrawableResource(android.R.color.transparent);
			login_hihi_send.setOnClickListener(this);
			login_hihi_cancel.setOnClickListener(this);
			EditText login_enter_pwd =(EditText) findViewById(R.id.login_enter_pwd);
			TextView login_read_comment =(TextView) findViewById(R.id.login_read_comment);
			login_read_comment.setText(R.string.PLEASEREFERREALPIN);
			login_enter_pwd.setHint(R.string.REFERREALPIN);
			Log.d(THIS_FILE, " getHeight:--"+getWindowManager().getDefaultDisplay().getHeight() );
			Log.d(THIS_FILE, " getWidth:--"+getWindowManager().getDefaultDisplay().getWidth() );

			// The width is 95% of the display width, for example 1080 px giving 1026 px, and the
			// height wraps the content.
			lp.width = (int) (getWindowManager().getDefaultDisplay().getWidth()*0.95);
			lp.height = WindowManager.LayoutParams.WRAP_CONTENT; 
			Log.d(THIS_FILE, " height:--"+lp.height + " width:"+lp.width );
			getWindow().setAttributes(lp); 
			edittext_entry_countrycode =(AutoCompleteTextView) findViewById(R.id.edittext_entry_countrycode);
			// Loads the full, unfiltered country list before the adapter is created around that
			// same list.
			get_Conutrycode("");
			countrySimpleAdapter = new countrySimpleAdapter(invitetochat.this,
					arrayAdapterList,-1);
			edittext_entry_countrycode.setAdapter(countrySimpleAdapter);
			edittext_entry_countrycode.setOnClickListener(this);
			// A position is used only if it falls inside listItem_all_contact_tmp.
			edittext_entry_countrycode.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
										int position, long id) {
					if ( position >=0 && position < listItem_all_contact_tmp.size()) {
						Map<String, Object> content = (Map<String, Object>) listItem_all_contact_tmp.get(position);
						String s = (String) content.get("number");
						String s1 = (String) content.get("countryname");

					}
				}
			});
		}
		/**
		 * Clicking the country field opens its full dropdown without typing. Any view other than
		 * the three handled here just dismisses the dialog.
		 */
		public void onClick(View v) {
			int view_id = v.getId();  
			switch (view_id) {
				case R.id.login_hihi_cancel:
					dismiss();
					break; 
				case R.id.edittext_entry_countrycode:
					AutoCompleteTextView  text= (AutoCompleteTextView ) v;
					text.showDropDown();
					break; 
				case R.id.login_hihi_send:
					String  username = cfprefProviderWrapper
							.getPreferenceStringValue(
									"username",
									"");
					// A stored username is required; without one, only a toast is shown and the
					// dialog stays open.
					if (username.length()>0) {
						String[] getarr = new String[5];
						EditText login_enter_pwd =(EditText) findViewById(R.id.login_enter_pwd);
						AutoCompleteTextView   edittext_entry_countrycode =(AutoCompleteTextView) findViewById(R.id.edittext_entry_countrycode);
						String entry_country_number = edittext_entry_countrycode.getText().toString().trim();
						// Keeps only the text before the first space. For example, "44  United
						// Kingdom" becomes "44". Text without a space is kept whole.
						int pos =entry_country_number.indexOf(" ");
						if (pos>0) {
							entry_country_number = entry_country_number.substring(0, pos);
						}
						// Referral request: index 0 holds the other URL resource, index 1 the
						// username, index 2 the prefix joined to the PIN (so "44" and "123456"
						// give "44123456"), and index 3 the device's ANDROID_ID.
						getarr[0]=getResources ().getString (R.string.httpurl_str_othe);
						getarr[2]=entry_country_number+login_enter_pwd.getText().toString();
						getarr[1]=username;
						String android_id=Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
						getarr[3]=android_id;
						Log.d(THIS_FILE, "Dialer_done mapping calling card");


						// An empty PIN sends nothing, but the dialog is still dismissed.
						if (login_enter_pwd.length()>0) {
							sendMessageToService(80, getarr);
						}
						this.dismiss();
					}else {
						Toast.makeText(getApplicationContext(), "no use register", Toast.LENGTH_LONG).show();
					}
					break;
				default:
					this.dismiss();
					break;
			}
		}
	}

	/**
	 * Caches the row's views in the row's tag, so recycled rows skip findViewById.
	 */
	public static  class ViewHolder  
	{  
		public ImageView imageView;  
		public TextView  name; 
		public TextView  number;   
	} 

	/**
	 * Renders the "number  name" strings as dropdown rows with an optional flag image.
	 */
	public class countrySimpleAdapter extends BaseAdapter implements Filterable {  
		Context mcontext = null;
		private final Object mLock = new Object();
		private int maxMatch =10;
		private ArrayFilter mFilter;
		private ArrayList<String> mOriginalValues;

		public countrySimpleAdapter(Context context,
									ArrayList<String> originalValues,
									int matchMax) 
		{  
			super();  
			mcontext=context;
			maxMatch=matchMax;
			// The dialog passes arrayAdapterList itself, so getCount and getItem see the same list
			// that getView reads.
			mOriginalValues=originalValues;
		}  
		public View getView(int position, View convertView, ViewGroup parent) 
		{  
			ViewHolder holder = null;  

			if (convertView == null) 
			{  
				// Inflated with a null parent, so layout parameters from the row's root element
				// are not applied.
				convertView=   LayoutInflater.from(mcontext).inflate(R.layout.countrycode_item_1, null); 
				holder = new ViewHolder();  

				holder.imageView = (ImageView) convertView  .findViewById(R.id.imageView); 
				holder.name =  (TextView) convertView  .findViewById(R.id.name); 
				holder.number =  (TextView) convertView  .findViewById(R.id.number); 

				convertView.setTag(holder); 

			}else 
			{  
				holder = (ViewHolder) convertView.getTag();  
			}  
			if ( position >=0 && position < arrayAdapterList.size()) {
				String aa =  arrayAdapterList.get(position);

				// Each entry must split into exactly two parts. Otherwise the row keeps whatever
				// text the view already had.
				String[] namevavelist = aa.split("  ");
				if (namevavelist!=null&& namevavelist.length==2) {
					String number = (String) namevavelist[0];
					String countryname = (String) namevavelist[1];

					holder.name.setText(countryname);
					holder.number.setText(number);

					// The flag drawable is looked up by the name "x" followed by the number, for
					// example "x44". A missing drawable returns 0 and leaves the image unchanged.
					int resId = getResources().getIdentifier("x" + number, "drawable", getPackageName());
					if (resId > 0) {
						holder.imageView.setImageResource(resId);
					}
				}

			}
			return convertView;  
		}  
		public int getCount() 
		{  
			return mOriginalValues.size();  
		}  
		public Object getItem(int position) 
		{  
			return    mOriginalValues.get(position);  
		}  
		public long getItemId(int position) 
		{  
			return position;  
		}  
		public ArrayList<String> getAllItems() {  
			return mOriginalValues;  
		}
		public Filter getFilter() {
			// Creates one filter lazily and reuses it for every later call.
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
			protected void publishResults(CharSequence constraint,  
										  FilterResults results) {  
			}  
		}  
	} 

	/**
	 * Receives the service's replies on the main thread, so it can touch views and show dialogs
	 * directly.
	 */
	class httpClientHandler_setting extends Handler {
		@Override
		public void handleMessage(Message msg) {
			Log.d(THIS_FILE, "IncomingHandler testhttp **************");
			switch (msg.what) {
			// Replies carry their fields as strings in the data bundle; all of them are logged
			// before routing.
			case MSG_SET_STRING_VALUE: {
				Log.d(THIS_FILE, "testhttp getresult result    "
						+ "Balance $"+msg.getData().getString("balance") 
						+ "  Charge $" +msg.getData().getString("charge")
						+ "  Min.Rate-" +msg.getData().getString("rate") 
						+ " pbupdate :" +msg.getData().getString("pbupdate")
						+ "  AreaName-" +msg.getData().getString("areacode")
						+ "  MaxTalkTime-" +msg.getData().getString("min") 
						+ "  ErrorCode-" +msg.getData().getString("errorcode") 
						+ "  pubdate-" +msg.getData().getString("pubdate" )
						+ "  promourl-" +msg.getData().getString("promourl")
						+ "  NewAccount-" +msg.getData().getString("newAccount")
						+ "  Phone-" +msg.getData().getString("phone") 
						+ "  Requested Pin-" +msg.getData().getString("pin"));

				String ErrorCode=msg.getData().getString("errorcode");
				String requestid=msg.getData().getString("requestid");
				Log.d(THIS_FILE, "handleMessage result is ErrorCode:"+ErrorCode+" requestid:"+requestid);
				// Each reply must carry "requestid" and "errorcode", because both are dereferenced
				// directly. A balance reply is accepted only when the errorcode is "0"; any other
				// code is ignored.
				if (msg.getData().getString("requestid").equals("1004")==true) {
					if (ErrorCode.equals("0")==true) {
						HashMap<String,Object> readmap=(HashMap<String,Object>) msg.getData().getSerializable("msgbody");
						if (readmap!=null) {
							String balance = (String) readmap.get("balance");
							String SSOToken = (String) readmap.get("SSOToken");
							// The token is saved only when it is non-empty, so an earlier token
							// survives replies without one.
							if (SSOToken!=null&&SSOToken.length()>0) {
								cfprefProviderWrapper.setPreferenceStringValue("SSOToken", SSOToken);
							}


							TextView acc_balance = (TextView) findViewById(R.id.acc_balance);
							// The label shows the balance_leble resource text followed by the raw
							// balance string.
							acc_balance.setText(getResources().getString(R.string.balance_leble)+balance);

							Log.d(THIS_FILE, "handleMessage result is ErrorCode 123:"+ErrorCode+" requestid:"+requestid+" readmap:"+readmap);
						}
					}
					// Breaking here ends the switch, so a 1004 reply never reaches the request-80
					// check.
					break;
				}


				if (msg.getData().getString("requestid").equals("80")==true) {

					// Referral replies treat "000" as success and show REFERRERSUC. Any other code
					// is mapped through GetErrString, so an unlisted code shows an empty message.
					if (ErrorCode.equals("000")==true) {
						ErrorCode =getResources().getString (R.string.REFERRERSUC);
						Log.d(THIS_FILE, "handleMessage result is ErrorCode:"+ErrorCode);
						LoginErrorshowDialog cd = new LoginErrorshowDialog(invitetochat.this, ErrorCode, 11022);
						Window window_old = cd.getWindow();
						window_old.setWindowAnimations(R.style.updowntylelogin);
						cd.show();
					}else {
						ErrorCode = GetErrString(ErrorCode);
						Log.d(THIS_FILE, "handleMessage result is ErrorCode:"+ErrorCode);
						LoginErrorshowDialog cd = new LoginErrorshowDialog(invitetochat.this, ErrorCode, 11022);
						Window window_old = cd.getWindow();
						window_old.setWindowAnimations(R.style.updowntylelogin);
						cd.show();
						Log.d(THIS_FILE, "can not register callingcard!"  );
					}

				}

			}
			// Ends the reply case; every other message code is passed to the base Handler.
			break;
			default:
				super.handleMessage(msg);
			}
		}
	}
}
