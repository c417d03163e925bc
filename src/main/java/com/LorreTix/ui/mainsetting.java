/*
 * Drives the account menu screen. It shows the stored username, sends each menu row or icon tap to
 * another screen, and keeps the balance and expiry labels current through a bound background
 * service. onResume binds that service. onServiceConnected registers a reply Messenger and
 * schedules a balance request, and httpClientHandler_setting handles the replies, updating labels,
 * preferences or dialogs according to each reply's requestid. onPause and onDestroy unregister and
 * unbind. A login result passed to onActivityResult replaces the stored SIP accounts with one
 * built from the returned extras, and a referral PIN dialog sends a country code plus PIN through
 * the same service.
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
import android.view.KeyEvent;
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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.LorreTix.R;
import com.LorreTix.ui.prefs.MainPrefs;
import com.LorreTix.api.SipProfile;
import com.LorreTix.db.DBAdapter;
import com.LorreTix.utils.Log;
import com.LorreTix.utils.LoginErrorshowDialog;
import com.LorreTix.utils.PreferencesProviderWrapper;
import com.LorreTix.utils.PreferencesWrapper;
import com.LorreTix.utils.countrycodedb;
import com.LorreTix.utils.httpgetdataserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class mainsetting extends Activity implements View.OnClickListener {
	/**
	 * Used as the log tag, and also sent as "ModuleName" when this screen registers with the
	 * service.
	 */
	private static final String THIS_FILE = "mainsetting";
	TextView acc_balance;
	/**
	 * Holds the values this screen reads, such as username, countrycode, callprefix and
	 * registrationId. It also receives what replies and logins write back, for example SSOToken,
	 * pubdate, promourl and the SIP credentials.
	 */
	PreferencesProviderWrapper cfprefProviderWrapper;
	private PreferencesWrapper prefsWrapper;
	/**
	 * Wall-clock milliseconds of the last back press that showed the exit toast. It starts at 0,
	 * so the first press is always more than 2000 ms after it.
	 */
	long frist_press = 0;
	TextView setting_termscond;
	/**
	 * Result of bindService. It guards both unbinding and sending, and is cleared only by
	 * doUnbindhttpgetService.
	 */
	boolean mhttpgetIsBound = false;

	/**
	 * Sent as replyTo on every outgoing message, so replies from the service reach
	 * httpClientHandler_setting. That Handler is built with the activity, so replies are handled
	 * on the UI thread and can touch views directly.
	 */
	final Messenger httpdailerMessenger = new Messenger(new httpClientHandler_setting());
	/**
	 * Null until onServiceConnected and again after a disconnect. Every send checks it first.
	 */
	Messenger mService_http_dailer = null;
	// Message numbers
	static final int MSG_REGISTER_CLIENT = 1;
	/**
	 * What-codes shared with the service: 1 and 2 register and unregister the reply Messenger, 3
	 * carries a request with its type in arg1 and a String[] in obj, and 4 is the reply with its
	 * results in a Bundle.
	 */
	static final int MSG_UNREGISTER_CLIENT = 2;
	/**
	 * Outgoing requests always use this code. The request kind travels in arg1, for example 1004
	 * for balance or 80 for the referral PIN.
	 */
	static final int MSG_SET_INT_VALUE = 3;
	/**
	 * The only reply code the handler acts on. Any other what goes to the base Handler.
	 */
	static final int MSG_SET_STRING_VALUE = 4;

	/**
	 * Registration goes out first so the service knows this screen's reply Messenger. The balance
	 * request follows as a separate delayed post. A RemoteException during registration is
	 * ignored, and the balance fetch is still scheduled.
	 */
	private ServiceConnection mConnection_setting_http = new ServiceConnection() {


		public void onServiceConnected(ComponentName className, IBinder service) {
			Log.d(THIS_FILE,">>>>>>>>>>>>>>>mConnection_setting_http try");
			mService_http_dailer = new Messenger(service);
			Log.d(THIS_FILE,">>>>>>>>>>>>>>>onServiceConnected done");
			try {
				Message msg = Message.obtain(null,MSG_REGISTER_CLIENT);
				msg.replyTo = httpdailerMessenger;
				Bundle b = new Bundle();
				b.putString("ModuleName", THIS_FILE);
				msg.setData(b);
				mService_http_dailer.send(msg);        
			}catch (RemoteException e) {
			}
			Log.d(THIS_FILE,">>>>>>>>>>>>>>>onServiceConnected SEND  msg");
            PostHandlerGetbalance(200);

		}

		// Only the Messenger is cleared. mhttpgetIsBound stays true, so a later
		// doUnbindhttpgetService still calls unbindService.
		public void onServiceDisconnected(ComponentName className) {
			// This is called when the connection with the service has been
			// unexpectedly disconnected.
			mService_http_dailer = null;
		}
	};
	/**
	 * Main-thread Handler whose only job here is to delay the balance request.
	 */
	private Handler mHandler = new Handler();
	/**
	 * Reads the username from the shared provider for the account-number label, and points every
	 * menu row and its icon at this.onClick. The balance label starts empty and is filled only by
	 * service replies.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mainsetting);
		prefsWrapper = new PreferencesWrapper(this);
		cfprefProviderWrapper = new PreferencesProviderWrapper(this);
		acc_balance = (TextView)findViewById(R.id.acc_balance);
		String username = cfprefProviderWrapper.getPreferenceStringValue("username","");
		TextView acountnumber = (TextView)findViewById(R.id.acountnumber);
		acountnumber.setText(username);
		// The account's own settings (registration, calling card) open from its number.
		acountnumber.setOnClickListener(this);
		setting_termscond = (TextView)findViewById(R.id.setting_termscond);

		String mainsettingtermscond = getResources().getString(R.string.mainsettingtermscond);
		
		mainsettingtermscond.replace("xx","&");
		
		
		
		LinearLayout conf_servagree_layout = (LinearLayout)findViewById(R.id.conf_servagree_layout);
        LinearLayout credittransfer_layout = (LinearLayout)findViewById(R.id.credittransfer_layout);
		LinearLayout setting_buy_layout = (LinearLayout)findViewById(R.id.setting_buy_layout);
		LinearLayout setting_group_layout = (LinearLayout)findViewById(R.id.setting_group_layout);
		LinearLayout setting_setting_layout = (LinearLayout)findViewById(R.id.setting_setting_layout);
		LinearLayout setting_phonecard_register_layout = (LinearLayout)findViewById(R.id.setting_phonecard_register_layout);
		LinearLayout setting_notify_layout = (LinearLayout)findViewById(R.id.setting_notify_layout);
		LinearLayout setting_pbx_layout = (LinearLayout)findViewById(R.id.setting_pbx_layout);
		LinearLayout setting_promotionplan_layout = (LinearLayout)findViewById(R.id.setting_promotionplan_layout);
		LinearLayout register_acc = (LinearLayout)findViewById(R.id.register_acc);
		LinearLayout setting_faq_layout = (LinearLayout)findViewById(R.id.setting_faq_layout);

		
		
		ImageView setting_buy = (ImageView)findViewById(R.id.setting_buy);
		ImageView setting_group = (ImageView)findViewById(R.id.setting_group);
		ImageView setting_setting = (ImageView)findViewById(R.id.setting_setting);
		ImageView setting_phonecard_register = (ImageView)findViewById(R.id.setting_phonecard_register);
		ImageView setting_notify = (ImageView)findViewById(R.id.setting_notify);
		ImageView setting_pbx = (ImageView)findViewById(R.id.setting_pbx);
		ImageView register_acc_image = (ImageView)findViewById(R.id.register_acc_image);
		ImageView setting_promotionplan = (ImageView)findViewById(R.id.setting_promotionplan);
        LinearLayout setting_sms_layout = (LinearLayout)findViewById(R.id.setting_sms_layout);
        ImageView sms_setting = (ImageView)findViewById(R.id.sms_setting);
        sms_setting.setOnClickListener(this);
        setting_sms_layout.setOnClickListener(this);
		
		setting_promotionplan.setOnClickListener(this);
		register_acc_image.setOnClickListener(this);
		setting_pbx.setOnClickListener(this);
		register_acc.setOnClickListener(this);
		setting_notify.setOnClickListener(this);
		setting_group.setOnClickListener(this);
		setting_buy.setOnClickListener(this);
		setting_pbx_layout.setOnClickListener(this);
		setting_promotionplan_layout.setOnClickListener(this);
		setting_setting.setOnClickListener(this);
		setting_phonecard_register.setOnClickListener(this);
		setting_notify_layout.setOnClickListener(this);
		setting_faq_layout.setOnClickListener(this);
		
		conf_servagree_layout.setOnClickListener(this);
		setting_buy_layout.setOnClickListener(this);
		setting_group_layout.setOnClickListener(this);
		setting_buy_layout.setOnClickListener(this);
		setting_setting_layout.setOnClickListener(this);
		setting_phonecard_register_layout.setOnClickListener(this);
        credittransfer_layout.setOnClickListener(this);
        findViewById(R.id.invite_to_chat).setOnClickListener(this);
	}
	


	/**
	 * The view id is tested by independent if blocks, not else-if. An id listed in two blocks
	 * would start two activities, so keep each id in one block. Most menu items are matched both
	 * by their layout row and by their icon, so either tap opens the same screen.
	 */
	public void onClick(View v) {
		int id = v.getId();
		if(id == R.id.acountnumber){
		    startActivity(new Intent(mainsetting.this, MainPrefs.class));
		}
		if(id == R.id.credittransfer_layout){
		    startActivity(new Intent(mainsetting.this, credittransfer.class));
		}
		
        if(id == R.id.sms_setting || R.id.setting_sms_layout==id){
            startActivity(new Intent(mainsetting.this, smssign.class));
        }
		
		if(id == R.id.setting_buy || id == R.id.setting_buy_layout){
		    startActivity(new Intent(mainsetting.this, referral.class));
			
		}
		
		// FAQ opens supprorthttp with the faq title. The url extra is the faqitem string, because
		// the terms-of-service value read first is replaced before it is used.
		if(id == R.id.setting_faq_layout || id == R.id.setting_faq_layout){
			Intent prefsIntent = new Intent(mainsetting.this, supprorthttp.class);
			prefsIntent.putExtra("title", getResources().getString(R.string.faq));
			String termsofserviceurl = getResources().getString(R.string.termsofserviceurl);
			termsofserviceurl = getResources().getString(R.string.faqitem);
			prefsIntent.putExtra("url", termsofserviceurl);
			startActivity(prefsIntent);
		}
		
		if(id == R.id.invite_to_chat ){
			startActivity(new Intent(mainsetting.this, invitetochat.class));
		}
		
		
		// Of the intents built here, only the one for Purchase is started.
		if(id == R.id.setting_group || id == R.id.setting_group_layout){
			Intent prefsIntent = new Intent(mainsetting.this, supprorthttp.class);
			String MobileExtensionLink = cfprefProviderWrapper.getPreferenceStringValue("MobileExtensionLink","");
			prefsIntent.putExtra("url", MobileExtensionLink);
			Intent chargephone_intent = new Intent(Intent.ACTION_VIEW, Uri.parse(MobileExtensionLink));
			startActivity(new Intent(mainsetting.this, Purchase.class));
		}
		
		
		// ratesall receives the extra "rate" set to "1".
		if(id == R.id.setting_setting || id == R.id.setting_setting_layout){
			
			Intent intent1 = new Intent(this, ratesall.class);
			intent1.putExtra("rate", "1");
			startActivity(intent1);
		}
		
		
		if(id == R.id.setting_phonecard_register || id == R.id.setting_phonecard_register_layout){
			Intent prefsIntent = new Intent(mainsetting.this, quicktour.class);
			startActivity(prefsIntent);
		}
		
		
		// The service-agreement row has no separate icon listener and opens mobileairtime.
		if(id == R.id.conf_servagree_layout){
			Intent prefsIntent = new Intent(mainsetting.this, mobileairtime.class);
			startActivity(prefsIntent);
		}
		
		// About screen: the title and the aboutus string travel as the "title" and "url" extras.
		if(id == R.id.setting_notify || id == R.id.setting_notify_layout){
			Intent prefsIntent = new Intent(mainsetting.this, about.class);
			prefsIntent.putExtra("title", getResources().getString(R.string.mainsettingabout));
			String termsofserviceurl = getResources().getString(R.string.aboutus);
			prefsIntent.putExtra("url", termsofserviceurl);
			startActivity(prefsIntent);
		}
		// PBX row: shows the terms-of-service URL in supprorthttp, titled with the terms string
		// resource.
		if(id == R.id.setting_pbx || id == R.id.setting_pbx_layout){
			Intent prefsIntent = new Intent(mainsetting.this, supprorthttp.class);
			prefsIntent.putExtra("title", getResources().getString(R.string.mainsettingtermscond));
			String termsofserviceurl = getResources().getString(R.string.termsofserviceurl);
			prefsIntent.putExtra("url", termsofserviceurl);
			startActivity(prefsIntent);
		}
		// The title comes from the current text of the setting_termscond label, not from a
		// resource, so it follows whatever that label shows.
		if(id == R.id.setting_promotionplan || id == R.id.setting_promotionplan_layout){
			Intent prefsIntent = new Intent(mainsetting.this, advancesettingui.class);
			prefsIntent.putExtra("title", setting_termscond.getText().toString());
			String termsofserviceurl = getResources().getString(R.string.termsofserviceurl);
			prefsIntent.putExtra("url", termsofserviceurl);
			startActivity(prefsIntent);
		}
		
		// Only topup is started. The login intent is built but never launched.
		if(id == R.id.register_acc || R.id.register_acc_image==id){
		    startActivity(new Intent(mainsetting.this, topup.class));
			Intent intentlogin = new Intent();
	        intentlogin.setClass(mainsetting.this, login.class);
		}
		

	}
	

	/**
	 * Request code whose result is handled below. Within it, result code 18 means a successful
	 * login.
	 */
	final static int REQUEST_CODE_LOGIN = 119; 
	/**
	 * On a successful login, it opens the account database and deletes every stored account. It
	 * then builds one SIP profile from the returned extras, writes the credentials into both
	 * preference stores, inserts and activates the profile, and broadcasts a SIP restart followed
	 * by a data-init request. Any other request or result code does nothing beyond the log line.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) { 
		super.onActivityResult(requestCode, resultCode, data);
		final int RESULT_SUCCESS_LOGIN                = 18;
		Log.d(THIS_FILE, "onActivityResult requestCode :"+ requestCode + " resultCode:"+resultCode );
		switch (requestCode){
		case REQUEST_CODE_LOGIN:
			switch (resultCode) {
			case RESULT_SUCCESS_LOGIN:
				long accountId = -1;
				SipProfile account = null;
				// If the database cannot be opened, break leaves the inner switch before anything
				// is deleted or written, so the existing accounts stay as they were.
				DBAdapter databaseOne = new DBAdapter(this);
				try {
					databaseOne.open();
					
				} catch (SQLException e1) {
					Log.e(THIS_FILE,"database SQLException  ....:"+e1.getMessage());
					break;
				}
				List<SipProfile> accountsList =  databaseOne.getListAccounts();
				// data must carry extras here. Each missing string extra is turned into "" below,
				// so later concatenation and length checks never see null.
				Bundle b = data.getExtras();
				String SuserName = b.getString("username");
				String Spassword = b.getString("password");
				String sipproxy = b.getString("sipproxyipaddr");
				String PIN = b.getString("PIN");
				String countrycode = b.getString("countrycode");
				
				String sipproxy1 = b.getString("sipproxyipaddr1");
				String sipproxy2 = b.getString("sipproxyipaddr2");
				// Looked up with id -1. Every field used below is then assigned explicitly, and
				// the id is replaced by the insert result.
				account = databaseOne.getAccount(accountId);

				if(SuserName == null)
					SuserName = "";
				
				if(Spassword == null)
					Spassword = "";
				
				if(sipproxy==null)
					sipproxy = "";
				
				if(sipproxy1 == null)
					sipproxy1 = "";
				if(sipproxy2 == null)
					sipproxy2 = "";
				
				if(PIN == null)
					PIN = "";
				if(countrycode == null)
					countrycode = "";
				
				// Removes every stored account, so after the insert below the database holds only
				// the freshly logged-in one.
				for (SipProfile accounttmp : accountsList) {
					databaseOne.deleteAccount(accounttmp);
					Log.d(THIS_FILE,"onActivityResult SuserName :"+SuserName+" username:"+accounttmp.username);
				}
				
				Log.d(THIS_FILE,"onActivityResult PIN :"+PIN);		
				Log.d(THIS_FILE,"onActivityResult SuserName :"+SuserName);		
				// The password is logged only as "****" or as empty, never in clear.
				Log.d(THIS_FILE,"onActivityResult Spassword :"+(Spassword.length() > 0 ? "****" : ""));
				Log.d(THIS_FILE,"onActivityResult sipproxy :"+sipproxy);
				Log.d(THIS_FILE,"onActivityResult sipproxy1 :"+sipproxy1);
				Log.d(THIS_FILE,"onActivityResult sipproxy2 :"+sipproxy2);
				Log.d(THIS_FILE,"onActivityResult countrycode :"+countrycode);
				
				account.display_name = SuserName;
				// Built before the call prefix is applied. With user "5551234" and proxy "host"
				// this gives "<sip:5551234@host>".
				account.acc_id = "<sip:" + Uri.encode(SuserName).trim() + "@" + sipproxy + ">";
				String regUri = "sip:" + sipproxy;
				account.reg_uri = regUri;
				account.proxies = new String[] { regUri };
				// When support_hihi is 1, the single proxy entry becomes "sip:host;transport=tls"
				// instead of plain "sip:host".
				if (SipHome.support_hihi == 1) {
					account.proxies= new String[] { regUri+";transport=tls" };
				}
				
				account.realm = "*";
				account.username = SuserName;
				account.data =  Spassword;
				account.scheme = "Digest";
				account.datatype = 0;
				account.transport = 3;
				account.wizard = "BASIC";
				// The preferences store the username without the call prefix, while the SIP
				// profile below gets the prefixed form, so the two are expected to differ.
				prefsWrapper.setPreferenceStringValue("sipAccount", account.username);
				prefsWrapper.setPreferenceStringValue("password", account.data);
				prefsWrapper.setPreferenceStringValue("display_name", account.username);
				prefsWrapper.setPreferenceStringValue("server", sipproxy);
				
				// store account info
				cfprefProviderWrapper.setPreferenceStringValue("sipAccount", account.username);
				cfprefProviderWrapper.setPreferenceStringValue("password", account.data);
				cfprefProviderWrapper.setPreferenceStringValue("display_name", account.username);
				cfprefProviderWrapper.setPreferenceStringValue("server", sipproxy);
				// Always written as "username:PIN", even when PIN is empty, for example
				// "5551234:". PINnumber is written only when PIN is non-empty, so an older
				// PINnumber value survives a login without a PIN.
				cfprefProviderWrapper.setPreferenceStringValue("PIN", account.username+":"+PIN);
				cfprefProviderWrapper.setPreferenceStringValue("countrycode", countrycode);
				cfprefProviderWrapper.setPreferenceStringValue("callbackname",account.username);
				
				if(PIN.length()>0)
					cfprefProviderWrapper.setPreferenceStringValue("PINnumber", PIN);
				
				// Applied after the preferences are saved. With callprefix "9" and user "5551234",
				// the profile's username becomes "95551234" and acc_id becomes
				// "<sip:95551234@host>".
				String callprefix = cfprefProviderWrapper.getPreferenceStringValue("callprefix","");
				account.username = callprefix + account.username;
				account.display_name = callprefix + account.display_name;
				account.acc_id = "<sip:" + Uri.encode(callprefix + SuserName).trim() + "@" + sipproxy + ">";
				
				// The row id returned by insertAccount becomes the profile id. That id must be set
				// before updateAccount and setAccountActive_no_sip_action use it.
				account.id = (int) databaseOne.insertAccount(account);
				GetPhoneBook.updateAccount(account);
				databaseOne.setAccountActive_no_sip_action(account.id, true);

				// Sent only after the new account is inserted and marked active, so the restarted
				// SIP stack can find it.
				Intent publishIntent = new Intent("com.LorreTix.service.ACTION_SIP_ACCOUNT_RE_START");
				sendBroadcast(publishIntent);
				
				
				databaseOne.close();
				
				new CustomDialoglogin(this).show();

				// The init-data broadcast carries conf "1" and follows the success dialog being
				// shown.
				Intent intent_inint = new Intent("com.LorreTix.phone.ACTION_INIT_DATA");
				intent_inint.putExtra("conf","1");
				sendBroadcast(intent_inint);
				break;
			default:
				break;
			}
			// The inner break leaves only the inner switch. Control then reaches this default,
			// which just ends the outer switch.
			default:
				break;
		}
	}

    /**
     * Back must be pressed twice within 2000 ms to close. For a first press at t=10000 with
     * frist_press 0, the gap exceeds 2000, so the toast shows and frist_press becomes 10000. A
     * second press at 11500 gives a gap of 1500 and broadcasts ACTION_CLOSE_SIP_STACK. Back is
     * always consumed (true); other keys go to the base class.
     */
    @Override public boolean onKeyDown(int keyCode, KeyEvent event) { 
		boolean isSupport = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) { 
			if(System.currentTimeMillis()-frist_press>2000) { 
				frist_press = System.currentTimeMillis(); 
				Toast.makeText(this, R.string.press_back_key,Toast.LENGTH_SHORT).show(); 
				} 
			else { 
				Intent it2 = new Intent("com.LorreTix.phone.ACTION_CLOSE_SIP_STACK"); 
				this.sendBroadcast(it2); 
				}
			} 
		else {isSupport=super.onKeyDown(keyCode, event); 
		} 
	return isSupport; 
	}
	
	
	//bind for httpgetbalance 
	void doBindhttpgetService() {
		Log.d(THIS_FILE,"doBindhttpgetService httpgetdataserver.class");
		// Binds through the application context, and doUnbindhttpgetService unbinds through the
		// same context, as required. BIND_AUTO_CREATE creates the service if it is not already
		// running.
		mhttpgetIsBound = getApplicationContext().bindService(new Intent(this,
				httpgetdataserver.class), mConnection_setting_http,
				Context.BIND_AUTO_CREATE);
	}

	/**
	 * Sends the unregister message only if a connection was received, then unbinds and clears the
	 * flag. A second call, as when onPause is followed by onDestroy, does nothing.
	 */
	void doUnbindhttpgetService() {
		Log.d(THIS_FILE,"doUnbindhttpgetService httpgetdataserver.class");
		if (mhttpgetIsBound) {
			// If we have received the service, and hence registered with it,
			// then now is the time to unregister.
			if (mService_http_dailer != null) {
				try {
					Message msg = Message.obtain(null,MSG_UNREGISTER_CLIENT);
					msg.replyTo = httpdailerMessenger;
					mService_http_dailer.send(msg);
					
					
				}catch (RemoteException e) {
					// There is nothing special we need to do if the service has
					// crashed.
				}
			}
			if(mConnection_setting_http != null)
				getApplicationContext().unbindService(mConnection_setting_http);
			// Detach our existing connection.
			mhttpgetIsBound = false;
		}
	}
	/**
	 * Requests are dropped without notice when the service is not bound or not yet connected. The
	 * String[] goes in obj, and replies come back to httpdailerMessenger.
	 */
	private void sendMessageToService(int type, String[] para) {
		if (mhttpgetIsBound) {
			if (mService_http_dailer != null) {
				try {
					Log.d(THIS_FILE,"sendMessageToService httpgetdataserver.class type:"+type);
					Message msg = Message.obtain(null, MSG_SET_INT_VALUE,
							type, 0,para);
					msg.replyTo = httpdailerMessenger;
					mService_http_dailer.send(msg);
				} catch (RemoteException e) {
				}
			}
		}
	}	
	/**
	 * Processes service replies of type MSG_SET_STRING_VALUE, choosing a branch by the "requestid"
	 * string in the Bundle and checking "errorcode" for success. Success is "0" for balance
	 * request 1004 and "000" for referral requests 80 and 81. Request 1 updates the labels without
	 * checking errorcode.
	 */
	class httpClientHandler_setting extends Handler {
		public void handleMessage(Message msg) {
			Log.d(THIS_FILE, "IncomingHandler testhttp **************");
			HashMap<String, Object> readmap;
			String ErrorCode ;
			switch (msg.what) {
			case MSG_SET_STRING_VALUE:  //post one string 
				Log.d(THIS_FILE, "testhttp getresult result    Balance $" +
						msg.getData().getString("balance")+ "  Charge $"
						+ msg.getData().getString("charge") + "  Min.Rate-"
						+ msg.getData().getString("rate") + " pbupdate :"
						+ msg.getData().getString("pbupdate") + "  AreaName-"
						+ msg.getData().getString("areacode") + "  MaxTalkTime-"
						+ msg.getData().getString("min") + "  ErrorCode-"
						+ msg.getData().getString("errorcode") + "  pubdate-"
						+ msg.getData().getString("pubdate") + "  promourl-"
						+ msg.getData().getString("promourl") + "  NewAccount-" 
						+ msg.getData().getString("newAccount")
						+ "  Phone-" + msg.getData().getString("phone")
						+"  Requested Pin-" + msg.getData().getString("pin"));
				
				ErrorCode = msg.getData().getString("errorcode");
				String requestid = msg.getData().getString("requestid");
				Log.d(THIS_FILE, "handleMessage result is ErrorCode:"+ErrorCode + " requestid:"+requestid);
				
				// Balance reply: a map under "msgbody" carries balance, expiryDate and an optional
				// SSOToken. The labels are updated only when errorcode is "0" and the map is
				// present.
				if (msg.getData().getString("requestid").equals("1004")) {
					if (ErrorCode.equals("0")) {
						readmap = (HashMap<String, Object>) msg.getData().getSerializable("msgbody");
						if (readmap != null) {
							String balance = (String) readmap.get("balance");
							
							String SSOToken = (String) readmap.get("SSOToken");
							// A stored SSOToken is replaced only by a non-empty one. A missing or
							// empty token keeps the previous value.
							if(SSOToken != null && SSOToken.length()>0){
								cfprefProviderWrapper.setPreferenceStringValue("SSOToken",SSOToken);
							}
							
							TextView acc_balance = (TextView)findViewById(R.id.acc_balance);
							acc_balance.setText(getResources().getString(R.string.balance_leble)+balance);
							
							TextView acc_expiry = (TextView)findViewById(R.id.acc_expiry);
							String expiryDate = (String) readmap.get("expiryDate");
							acc_expiry.setText(getResources().getString(R.string.expirydate_mainsetting)
									+" "+expiryDate);							
							Log.d(THIS_FILE, "handleMessage result is ErrorCode 123:"+ErrorCode + " requestid:"+requestid
									+ " readmap:"+readmap);
						}
					}
					break;
				} else if (msg.getData().getString("requestid").equals("80")) {
					// Referral result: "000" shows the success string. Any other code is turned
					// into text by GetErrString and shown in the same kind of dialog.
					if (ErrorCode.equals("000")) {
						ErrorCode = getResources().getString(R.string.REFERRERSUC);
						Log.d(THIS_FILE, "handleMessage result is ErrorCode:"+ErrorCode);
						LoginErrorshowDialog cd = new LoginErrorshowDialog(mainsetting.this,ErrorCode,11022);
						cd.getWindow().setWindowAnimations(R.style.updowntylelogin);
						cd.show();
					} else {
						ErrorCode = GetErrString(ErrorCode);
						Log.d(THIS_FILE, "handleMessage result is ErrorCode:"+ErrorCode);
						LoginErrorshowDialog cd = new LoginErrorshowDialog(mainsetting.this,ErrorCode,11022);
						cd.getWindow().setWindowAnimations(R.style.updowntylelogin);
						cd.show();
						Log.d(THIS_FILE, "can not register callingcard!");
					}
					break;
				}else if(msg.getData().getString("requestid").equals("81")){
					{
						// On "000" the PIN referrer dialog opens and cannot be dismissed by
						// touching outside it. Other codes show the mapped error text.
						if (ErrorCode.equals("000")) {
							Log.d(THIS_FILE, "handleMessage result is ok");				

							PinReferrerDialog cd = new PinReferrerDialog(mainsetting.this);
							cd.setCanceledOnTouchOutside(false);
							cd.getWindow().setWindowAnimations(R.style.updowntylelogin);
							cd.show();
						} else {
							ErrorCode = GetErrString(ErrorCode);
							Log.d(THIS_FILE, "handleMessage result is ErrorCode:"+ErrorCode);
							LoginErrorshowDialog cd = new LoginErrorshowDialog(mainsetting.this,ErrorCode,11022);
							cd.getWindow().setWindowAnimations(R.style.updowntylelogin);
							cd.show();
							Log.d(THIS_FILE, "can not register callingcard!");
						}
						break;						
					}
				}
				else if (msg.getData().getString("requestid").equals("1")){
					// Request 1 sets the balance label whatever the errorcode. pubdate is saved
					// only when present, while promourl is written every time, even when the reply
					// has none.
					String Balancestr = getResources().getString(R.string.balance_leble);
					TextView acc_balance = (TextView)findViewById(R.id.acc_balance);
					
					acc_balance.setText(Balancestr+msg.getData().getString("balance"));

					Log.d(THIS_FILE, "handleMessage result is ErrorCode 123:"+ErrorCode + " requestid:"+requestid);
					String dailog_show_flg = msg.getData().getString("pbupdate");
					dailog_show_flg.equals("1");

					if(msg.getData().getString("pubdate")!= null){
						cfprefProviderWrapper.setPreferenceStringValue("pubdate",
								msg.getData().getString("pubdate"));
					}
					 
					cfprefProviderWrapper.setPreferenceStringValue("promourl",
									msg.getData().getString("promourl"));

					 break;
				}
			// Replies whose requestid matches none of 1004, 80, 81 or 1 fall through to here, as
			// do other what-codes.
			default:
				super.handleMessage(msg);
				break;
			}
		}
	}
	/**
	 * Runs GetBalance_NGT on the main thread after a fixed 200 ms. The delay does not depend on
	 * msgid, which only sets the what of a local Message.
	 */
	void PostHandlerGetbalance(int msgid){
		Message message = new Message();
		message.what = msgid;
		Runnable r = new Runnable() {
			public void run() {
		           GetBalance_NGT();
			}
		};
		mHandler.postDelayed(r, 200);
	}	
	/**
	 * Binding on every resume means each return to this screen reconnects and fetches the balance
	 * again. The label is cleared first so an old balance is not shown before the reply arrives.
	 */
	protected void onResume() {
        super.onResume();
        doBindhttpgetService();
		Log.d(THIS_FILE, "BN MainSetting Resume");

		acc_balance = (TextView)findViewById(R.id.acc_balance);
		acc_balance.setText("");
    	
    }
    
    /**
     * Unbinds on each pause, so replies are not delivered while the screen is in the background.
     */
    protected void onPause() {
		Log.d(THIS_FILE, "BN MainSetting Pause");
    	super.onPause();
        doUnbindhttpgetService();
    }

	protected void onDestroy() {
		Log.d(THIS_FILE, "BN MainSetting OnDestory");
        super.onDestroy();
        doUnbindhttpgetService();
    }
    
	/**
	 * Maps a referral error code to a localized message. Each if compares the whole string, so at
	 * most one matches. "004" gives REFCHK_PINNOTFOUND, both "046" and "011" give
	 * REFERR_REFBEFORE, and any unlisted code such as "999" returns "".
	 */
	String GetErrString(String errcode) {
		String errMsg = "";
		if (errcode.equals("003")) {
			errMsg = getResources().getString(R.string.REFCHK_NOTREGISTER);
		}
        if (errcode.equals("004")) {
	        errMsg = getResources().getString(R.string.REFCHK_PINNOTFOUND);
		}
        if (errcode.equals("046")) {
        	errMsg = getResources().getString(R.string.REFERR_REFBEFORE);
		}
        if (errcode.equals("047")) {
        	errMsg = getResources().getString(R.string.REFCHK_REFBEFORE);
		}
        if (errcode.equals("006")) {
			errMsg = getResources().getString(R.string.REFERR_INDVALIDCREDIT);
		}
		if(errcode.equals("007")) {
			errMsg = getResources().getString(R.string.REFERR_REFNOTFOUND);
		}
		if(errcode.equals("008")){
			errMsg = getResources().getString(R.string.REFERR_NOTPROMOTION);
		}
        if(errcode.equals("009")){
        	errMsg = getResources().getString(R.string.REFERR_REFNOTSUBSCRIBED);
        }
        if(errcode.equals("010")){
        	errMsg = getResources().getString(R.string.REFERR_REFMAXCREDIT);
        }
        if(errcode.equals("011")){
        	errMsg = getResources().getString(R.string.REFERR_REFBEFORE);
        }
        if(errcode.equals("012")){
        	errMsg = getResources().getString(R.string.REFERR_PINEQUAL);
        }
        if(errcode.equals("013")){
        	errMsg = getResources().getString(R.string.REFERR_EQUAL);
        }
        if(errcode.equals("014")){
        	errMsg = getResources().getString(R.string.REFERR_ReferNOTFOUND);
        }
        if(errcode.equals("015")){
        	errMsg = getResources().getString(R.string.REFERR_PINNeq);
        }
        if(errcode.equals("016")){
        	errMsg = getResources().getString(R.string.REFERR_PINNOTACTIVE);
        }
        if(errcode.equals("017")){
			errMsg = getResources().getString(R.string.REFERR_PINEXPIRED);
		}
		if(errcode.equals("018")){
			errMsg = getResources().getString(R.string.REFERR_REFEXPIRED);
		}
		if(errcode.equals("019")){
			errMsg = getResources().getString(R.string.REFERR_PINTRANSFERED);
		}
		if(errcode.equals("020")){
			errMsg = getResources().getString(R.string.REFERR_REFTRANSFERED);
		}
		if(errcode.equals("021")){
			errMsg = getResources().getString(R.string.REFERR_PINSUSPEND);
		}
		if(errcode.equals("022")){
			errMsg = getResources().getString(R.string.REFERR_REFSUSPEND);
		}
		if(errcode.equals("023")){
			errMsg = getResources().getString(R.string.REFERR_MPINTNOTFOUND);
		}
		if(errcode.equals("024")){
			errMsg = getResources().getString(R.string.REFERR_MREFNOTFOUND);
		}
		if(errcode.equals("025")){
			errMsg = getResources().getString(R.string.REFERR_PINBALZERO);
		}
		if(errcode.equals("026")){
			errMsg = getResources().getString(R.string.REFERR_REFBALZERO);
		}
		if(errcode.equals("027")){
			errMsg = getResources().getString(R.string.REFERR_REFLOCK);
		}
		if(errcode.equals("028")){
			errMsg = getResources().getString(R.string.REFERR_PINLOCK);
		}
		if(errcode.equals("100")){
			errMsg = getResources().getString(R.string.REFERR_UNKNOWN);
		}
		return errMsg;
	}
	
	/**
	 * Language tag set by get_Conutrycode and kept between calls. A locale that matches none of
	 * its checks, or a zh locale outside HK, TW and CN, reuses the value from the previous call,
	 * starting from "ENG".
	 */
	String system_use_lan = "ENG";
	
	/**
	 * Rebuilds arrayAdapterList from the country-code table. Each row becomes "number  name" with
	 * two spaces, named in the device language. A non-empty matchcountryCode filters rows whose
	 * localized name column contains it. It always returns 0, including when the database cannot
	 * be opened, in which case the list is left empty.
	 */
	int get_Conutrycode(String matchcountryCode) {
		arrayAdapterList.clear();
		listItem_all_contact_tmp.clear();
  	  
		String getCountry = Locale.getDefault().getCountry();
		String getLanguage = Locale.getDefault().getLanguage();

		String nameprix = countrycodedb.countryname;
		// zh-HK and zh-TW use the countrynamezhs column (CAN), zh-CN uses countrynamezh (MAN), and
		// ja uses countrynamejp (JAP). en, vi and id only change the language tag and keep the
		// English name column for matching.
		if(getLanguage!= null && getLanguage.equalsIgnoreCase("zh")){// chinese language
			if(getCountry!= null && getCountry.equalsIgnoreCase("HK")){
				nameprix = countrycodedb.countrynamezhs;
				system_use_lan = "CAN";
			}
	    	if(getCountry!= null && getCountry.equalsIgnoreCase("TW")){
				nameprix =  countrycodedb.countrynamezhs;
				system_use_lan = "CAN";
			}
	    	if(getCountry!= null && getCountry.equalsIgnoreCase("CN")){ 
	    		nameprix =  countrycodedb.countrynamezh;
				system_use_lan = "MAN";
			}
	    }
		if(getLanguage!= null && getLanguage.equalsIgnoreCase("en")){		// english language
			system_use_lan = "ENG";
		}
		
		if(getLanguage!= null && getLanguage.equalsIgnoreCase("ja")){
			nameprix =  countrycodedb.countrynamejp;
			system_use_lan = "JAP";
		}
		
		if(getLanguage!= null && getLanguage.equalsIgnoreCase("vi")){
			system_use_lan = "VIE";
		}
		if(getLanguage!= null && getLanguage.equalsIgnoreCase("id")){
			system_use_lan = "IND";
		}
		
		
		DBAdapter databaseONE;
	   	String number;
	   	String orderby;
	   	String ihccountry;
	   	int dbid;
	   	int favour_counte = 0;
		databaseONE = new DBAdapter(this);
		// A newly constructed adapter is not reported open, so in practice the else branch builds
		// another one and opens it. It is closed at the end.
		if (databaseONE != null && databaseONE.isOpen() == true) {
		} else {
			databaseONE = new DBAdapter(this);
			try {
				databaseONE.open();
			} catch (SQLException e) {
				Log.d(THIS_FILE, "get_vsc_phone_book_for_chat faile  databaseONE ");
				return 0;
			}
		}
		Cursor cursor = null;

		// Sorting is by the English name for ENG, by the Japanese name for JAP, and by the
		// pinyindex column for every other tag.
		orderby = countrycodedb.pinyindex;
		if(system_use_lan != null && system_use_lan.equalsIgnoreCase("ENG")){
			orderby =  countrycodedb.countryname;
		}else if(system_use_lan != null && system_use_lan.equalsIgnoreCase("JAP")){
			orderby =  countrycodedb.countrynamejp;
		}
		
		// Produces a clause such as countryname like '%chi%' for input "chi". It is passed only in
		// the non-empty case below, and the empty case uses the unfiltered query.
		nameprix += " like '%"+matchcountryCode+"%'";
				
		if(matchcountryCode != null && matchcountryCode.length() > 0)
			cursor = databaseONE.GetCountryCodeodrerby(orderby,matchcountryCode,nameprix);
		else
			cursor = databaseONE.GetCountryCodeodrerby(orderby);
		
	   	if(cursor!=null){
			cursor.moveToFirst();
	
			listItem_all_contact_tmp.clear();
	  		HashMap<String, Object> userlist = new HashMap<String, Object>();
	  		userlist.clear();

			// Columns are read by position 0 to 7, so the query must keep that column order.
			for (int i = 0; i < cursor.getCount(); i++) {
				cursor.moveToPosition(i);
				dbid = cursor.getInt(0);
				String countryname = cursor.getString(1);
				number = cursor.getString(2);
				String countryprefix = cursor.getString(3);
				String countrynamezh = cursor.getString(4);
				String countrynamezhs = cursor.getString(5);
				String countrynamejp = cursor.getString(6);
				ihccountry = cursor.getString(7);

				// Rows whose English name contains "---" are skipped and never reach the list.
				if(countryname != null){
					if(countryname.indexOf("---")>=0){
						continue;
					}				
				}

				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("dbid", dbid);
				map.put("countryname", countryname);
			    map.put("countrynameen", countryname);
				
				// The displayed name follows the language tag: MAN uses the simplified column, CAN
				// the other Chinese column, JAP the Japanese one, and any other tag keeps the
				// English name.
				if(system_use_lan != null && system_use_lan.equalsIgnoreCase("MAN")){
			    	map.put("countryname", countrynamezh);
				}
				
				if(system_use_lan != null && system_use_lan.equalsIgnoreCase("CAN")){
			    	map.put("countryname", countrynamezhs);
				}
				
				if(system_use_lan != null && system_use_lan.equalsIgnoreCase("JAP")){
			    	map.put("countryname", countrynamejp);
				}
				
				
				map.put("number", number);
				
				map.put("countrynamezh", countrynamezh);
				map.put("countrynamezhs", countrynamezhs);
				map.put("countrynamejp", countrynamejp);
				
				map.put("countryprefix", countryprefix);
				// A row is added only when both its number and its English name are present. For
				// example, number "86" with a displayed name of China gives "86  China", and the
				// adapter later splits on the same two spaces.
				if (number != null && countryname != null) {
					if(system_use_lan != null && system_use_lan.equalsIgnoreCase("JAP")){
						if(countryname != null){
							if(countryname.indexOf("---")>=0 ){
								favour_counte ++;
								continue;
							}
						}
						String number1 = (String) map.get("number");
						String countryname1 = (String) map.get("countryname");
						arrayAdapterList.add(number1 + "  " + countryname1);
					}else{
						String number1 = (String) map.get("number");
						String countryname1 = (String) map.get("countryname");
						arrayAdapterList.add(number1 + "  " + countryname1);
					}
				}
			}
	
		   if(system_use_lan != null && system_use_lan.equalsIgnoreCase("JAP")){
			   	String countryfavour = countrycodedb.countrynamejp;
			   	
			   	
		   }
	   		cursor.close();
	   	}
		if (databaseONE != null && databaseONE.isOpen()) {
			databaseONE.close();
		}
		return 0;
	}
	/**
	 * Country entries shared by get_Conutrycode, which fills them, and the dialog's adapter, which
	 * displays them. Each get_Conutrycode call clears and refills both lists, so the adapter sees
	 * the new contents.
	 */
	ArrayList<HashMap<String, Object>> listItem_all_contact_tmp = new ArrayList<HashMap<String, Object>>();
	ArrayList<String> arrayAdapterList = new ArrayList<String>();

	/**
	 * Asks for a referrer PIN and a country code chosen from the local table. On send, it passes
	 * the code plus PIN to the service as request type 80.
	 */
	public class PinReferrerDialog extends Dialog implements View.OnClickListener{
		Context context = null;
		countrySimpleAdapter countrySimpleAdapter;
	    AutoCompleteTextView edittext_entry_countrycode;
	    public PinReferrerDialog(Context context) {   
			super(context);
			this.context = context;
		}   

		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			requestWindowFeature(Window.FEATURE_NO_TITLE); // no title bar
			
			setContentView(R.layout.pinreferrer); 
			Window window = getWindow();
			WindowManager.LayoutParams lp = window.getAttributes();
	
			
			Button login_hihi_send = (Button) findViewById(R.id.login_hihi_send);
			Button login_hihi_cancel = (Button) findViewById(R.id.login_hihi_cancel);
			getWindow().setBackgroundDrawableResource(android.R.color.transparent);
			login_hihi_send.setOnClickListener(this);
			login_hihi_cancel.setOnClickListener(this);
				
			EditText login_enter_pwd = (EditText)findViewById(R.id.login_enter_pwd);
			TextView login_read_comment = (TextView) findViewById(R.id.login_read_comment);
			login_read_comment.setText(R.string.PLEASEREFERREALPIN);
			login_enter_pwd.setHint(R.string.REFERREALPIN);
			
			Log.d(THIS_FILE, " getHeight:--"+mainsetting.this.getWindowManager().getDefaultDisplay().getHeight());
			Log.d(THIS_FILE, " getWidth:--"+mainsetting.this.getWindowManager().getDefaultDisplay().getWidth());
			// The dialog is 95% of the display width, for example 1026 px on a 1080 px wide
			// display, and as tall as its content.
			lp.width = (int) (mainsetting.this.getWindowManager().getDefaultDisplay().getWidth() *0.95);
			lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
			Log.d(THIS_FILE, " height:--"+lp.height + " width:"+lp.width);
			getWindow().setAttributes(lp);
			
			edittext_entry_countrycode = (AutoCompleteTextView)findViewById(R.id.edittext_entry_countrycode);
			// Loads every country before the adapter is created, so the dropdown starts with the
			// full list.
			get_Conutrycode("");
			countrySimpleAdapter = new countrySimpleAdapter(mainsetting.this,arrayAdapterList,-1);
			edittext_entry_countrycode.setAdapter(countrySimpleAdapter);
			edittext_entry_countrycode.setOnClickListener(this);
			
	    	edittext_entry_countrycode.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	    		public void onItemClick(AdapterView<?> parent, View view,
	    	       int position, long id)
	    	       {
	    	    		if (position >= 0 && position < listItem_all_contact_tmp.size()) {
	    	    			Map<String, Object> content = listItem_all_contact_tmp.get(position);
	    	    			String s = (String) content.get("number");
	    	    			String s1 = (String) content.get("countryname");
	    	    		 }
	    	    	}
	    	});
		}

		/**
		 * Tapping the country field opens its dropdown. Send and cancel both dismiss the dialog,
		 * as does any other registered view.
		 */
		public void onClick(View v) {
			int view_id = v.getId();
			switch (view_id) {
		
			case R.id.edittext_entry_countrycode:{
	    		AutoCompleteTextView view = (AutoCompleteTextView) v;
				view.showDropDown();
			}
				break;
			case R.id.login_hihi_send:{
				String username = cfprefProviderWrapper.getPreferenceStringValue("username","");
	           	// Without a stored username nothing is sent, and the dialog stays open.
	           	if(username.length()<=0){
	           		Toast.makeText(getApplicationContext(),"no use register",Toast.LENGTH_LONG).show();
	           		break;
	           	}
				String getarr[]= new String[5];				
				EditText login_enter_pwd = (EditText)findViewById(R.id.login_enter_pwd);
				AutoCompleteTextView edittext_entry_countrycode = (AutoCompleteTextView)findViewById(R.id.edittext_entry_countrycode);
				
				String entry_country_number_of_name = edittext_entry_countrycode.getText().toString().trim();
				// Keeps only the number before the first space, so "86  China" becomes "86". Typed
				// text with no space, or starting with one, is used whole.
				int splitIndex = entry_country_number_of_name.indexOf(" ");
				String entry_country_number = entry_country_number_of_name;
				if(splitIndex>0){
					entry_country_number =  entry_country_number_of_name.substring(0,splitIndex);
				}
				
				// Request layout: [0] server URL string, [1] username, [2] country number plus PIN
				// (for example "86" and "1234" give "861234"), [3] the device ANDROID_ID, and [4]
				// left null.
				getarr[0] = getResources().getString(R.string.httpurl_str_othe);
				getarr[2] = entry_country_number + login_enter_pwd.getText().toString();
				getarr[1] = username;
				String android_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID); 
				getarr[3] = android_id;
				Log.d(THIS_FILE,"Dialer_done mapping calling card");
				// The request goes out only when a PIN was typed. The dialog closes either way.
				if( login_enter_pwd.length() > 0){
					sendMessageToService(80,getarr);
				}
				dismiss();
				break;
			}
			case R.id.login_hihi_cancel:{
				dismiss();
				break;
			}
			
			default:
				dismiss();
				break;
			}
		}
	}
    /**
     * Confirms a login by showing the success string followed by the stored username, or "none" if
     * there is none. Its OK button only dismisses the dialog.
     */
    public class CustomDialoglogin extends Dialog{
    	Context ctx = null;
		public CustomDialoglogin(Context context){   
			super(context);
			ctx = context;
		}   

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			
			requestWindowFeature(Window.FEATURE_NO_TITLE); // no title bar
			
			setContentView(R.layout.logindialog); 

			getWindow().setBackgroundDrawableResource(android.R.color.transparent);
			
			TextView text_login_show = (TextView) findViewById(R.id.text_login_show);
			text_login_show.setText(R.string.loginstringsucc);
			String Username = cfprefProviderWrapper.getPreferenceStringValue("username","none");
			text_login_show.append(Username);
			Button button_login_ok = (Button) findViewById(R.id.button_login_ok);
			
			button_login_ok.setOnClickListener(new android.view.View.OnClickListener() {
				public void onClick(View view){
					Intent intent1 = new Intent();
					intent1.setClass(mainsetting.this,mainsetting.class);
					
					dismiss();
				}
			});
		}
	}
    /**
     * Builds and sends balance request 1004. [0] is the balance URL string, [1] the username, [2]
     * the stored country code, [3] the stored registrationId, and [4] is null. If no username is
     * stored, the "none" default stops the request.
     */
    void GetBalance_NGT() {   		
		String getUserName="";
		String countrycode="";
		String getarr[]= new String[5];
		getarr[0] = getResources().getString(R.string.httpurl_str);
		String str = cfprefProviderWrapper.getPreferenceStringValue("username");
		Log.d(THIS_FILE,"GetBalanceHandander username :"+cfprefProviderWrapper.getPreferenceStringValue("username","none"));
		getUserName = cfprefProviderWrapper.getPreferenceStringValue("username","none");
		getarr[1] = getUserName;
		String password = cfprefProviderWrapper.getPreferenceStringValue("password","");
		countrycode = cfprefProviderWrapper.getPreferenceStringValue("countrycode","");
		getarr[2] = countrycode;
		String android_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID); 
		String gcmreg = cfprefProviderWrapper.getPreferenceStringValue("registrationId","");
		getarr[3] = gcmreg;
		if (!getUserName.equalsIgnoreCase("none")) {
			sendMessageToService(1004, getarr);
		}
	}
    /**
     * Caches a row's views in its tag, so recycled rows in the adapter skip the findViewById
     * lookups.
     */
    public static class ViewHolder {
		public ImageView imageView;
		public TextView name;
		public TextView number;
	}
    
    /**
     * Shows country entries as rows with a flag, a name and a number. The count and items come
     * from the list passed in, which in this screen is arrayAdapterList itself.
     */
    public class countrySimpleAdapter extends BaseAdapter implements Filterable{
    	private ArrayList<String> mOriginalValues;
    	private int maxMatch = 10;
    	Context mcontext;
  	
    	public countrySimpleAdapter(Context context,
    			ArrayList<String> arrayAdapterList2,
    			int i) {
    		// Stores the maximum-match value it is given, -1 in the dialog.
    		mcontext = context;maxMatch = i;
    		mOriginalValues = arrayAdapterList2;
    	}

		public View getView(int position, View convertView, ViewGroup parent) {
    		ViewHolder mHolder;
	    	if (convertView == null) {
	    		convertView = LayoutInflater.from(mcontext).inflate(R.layout.countrycode_item_1, null);
	    		mHolder = new ViewHolder();
	    		mHolder.imageView = (ImageView) convertView.findViewById(R.id.imageView);
	    		mHolder.name = (TextView) convertView.findViewById(R.id.name);
	    		mHolder.number = (TextView) convertView.findViewById(R.id.number);
	    		convertView.setTag(mHolder);
	    	} else {
	    		mHolder = (ViewHolder) convertView.getTag();
	    	}
	    	
	    	// Reads the outer arrayAdapterList directly instead of mOriginalValues, so this relies
	    	// on both naming the same list. Text that does not split into exactly two parts on "
	    	// " leaves the row as it was inflated or recycled.
	    	if (position >= 0 && position < arrayAdapterList.size()) {
				
	    		String phonenumber_name = arrayAdapterList.get(position);
	    		String[] verar = phonenumber_name.split("  "); 
	    		if(verar != null && verar.length ==2){
	    			String number_val = verar[0];
	    			String name_val = verar[1];
	    			
	    			mHolder.name.setText(name_val);
		    		mHolder.number.setText(number_val);
		    		
		    		// The flag drawable name is "x" plus the number, for example "x86".
		    		// getIdentifier returns 0 when no such drawable exists, and then the image
		    		// keeps whatever it showed before.
		    		String  imagestring = "x"+number_val;
	    			int   resID   =   getResources().getIdentifier(imagestring,  "drawable",  getPackageName()); 
	    			if(resID >0)
	    				mHolder.imageView.setImageResource(resID);
		    		
	    			
	    		}
	    	}
	    	
	    	return convertView;
    	}

		public int getCount() {
			return mOriginalValues.size();
		}

		public Object getItem(int position) {
			return mOriginalValues.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/* (non-Javadoc)
		 * @see android.widget.Filterable#getFilter()
		 */
		public Filter getFilter() {
				// The filter is created on first request and reused afterwards.
				if (mFilter == null) {
					mFilter = new ArrayFilter();
				}
				return mFilter;
		}
		public ArrayList<String> getAllItems() {
			return mOriginalValues;
		}
		
		private ArrayFilter mFilter;
		private final Object mLock = new Object();
		
		/**
		 * Filtering leaves the list unchanged. performFiltering returns an empty result and
		 * publishResults does nothing, so the dropdown shows every loaded entry whatever is typed.
		 */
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
