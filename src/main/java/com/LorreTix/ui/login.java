/*
 * Runs a phone-number sign-up. The user picks a country code and enters a number, then enters or
 * receives a code. On success a SIP account is written to the local database and the activity
 * finishes with result 18. Every server call goes as a Message to the bound httpgetdataserver, and
 * replies come back through httpClientHandler_dailer, which chains request ids 1001, 1002 and
 * 1003. A successful 1002 reply saves SIP credentials to preferences, and the 1003 branch reads
 * them back before SetAccount_infor builds the account, so 1003 depends on 1002 succeeding first.
 * An SMS receiver, registered between onResume and onPause, fills the code field from an incoming
 * message and resubmits 1002 by itself.
 */
package com.LorreTix.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.telephony.SmsMessage;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.LorreTix.MyPushMessageReceiver;
import com.LorreTix.R;
import com.LorreTix.api.SipProfile;
import com.LorreTix.db.DBAdapter;
import com.LorreTix.utils.Log;
import com.LorreTix.utils.LoginErrorshowDialog;
import com.LorreTix.utils.PreferencesProviderWrapper;
import com.LorreTix.utils.httpgetdataserver;

import java.io.IOException;
import java.net.URISyntaxException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.client.ClientProtocolException;

/**
 * Implements OnClickListener itself so onCreate can route the four clickable views to the single
 * onClick, which tells them apart by view id.
 */
public class login extends Activity implements View.OnClickListener{
	/**
	 * Used as the log tag and also as the ModuleName sent when registering with the service.
	 */
	private static final String THIS_FILE = "acclogin";
	TextView edt_entry_country=null;
	EditText vrfcode_edt=null;
	EditText callingnumber_edt=null;
	AutoCompleteTextView edt_entry_phone=null;
	/**
	 * Request code for CountryCode_name; onActivityResult acts on it only together with result
	 * code 100.
	 */
	private static final int REQUEST_GET_COUNTRYCODE=999;
	/**
	 * Backs the phone field's autocomplete adapter, which onCreate creates around this list while
	 * it is still empty.
	 */
	List<String> listItem;
	int retrypassword=0;
	String str_edt_entry_country="";
	/**
	 * Set only by the Sendtoreq_http_one branch and saved as the "username" preference when a 1002
	 * reply succeeds, so a 1002 without a prior 1001 tap in this instance stores the empty string.
	 */
	String str_edt_entry_phone="";
	/**
	 * Holds the code last sent with 1002; saved as the "pwd" preference on success.
	 */
	String str_edt_entry_password="";
	/**
	 * Default calling code used by onCreate to look up the initial flag and country name; the
	 * country picker and each 1001 send overwrite it, and a successful 1002 saves it as
	 * "countrycode".
	 */
	String str_edt_contrycode="60";
	/**
	 * Time of the last accepted tap, shared by both send buttons: a tap within 800 ms of it is
	 * ignored, e.g. taps at 1000 ms and 1500 ms leave the second one unhandled.
	 */
	private long frist_press=0;
	ProgressDialog RecordDialog = null;
	/**
	 * What-values on the Messenger channel: 1 and 2 register and unregister httpdailerMessenger, 3
	 * carries a request with the request id in arg1 and a String array in obj, and 4 is the only
	 * value the reply handler acts on.
	 */
	static final int MSG_REGISTER_CLIENT = 1;
	static final int MSG_UNREGISTER_CLIENT = 2;
	static final int MSG_SET_INT_VALUE = 3;
	static final int MSG_SET_STRING_VALUE = 4;
	/**
	 * Static, so shared by every instance; each send button sets it to 20 before its request.
	 */
	static int GET_HTTP_DATA_STATE=0;
    /**
     * Public static flag: "start" from onResume on, and back to "stop" only in onDestroy, so a
     * paused activity still reads "start".
     */
    public static String login_run="stop";
	 vscSmsReceiver SMSvscReceiver;
	 Button Sendtoreq_http_one;
	 /**
	  * Seconds left in the SMS wait countdown; each PostHandlerSHow_TimeOUT tick takes one off, so
	  * 120 keeps the send button disabled for about two minutes.
	  */
	 long Wait_SMS_timeout=120;
	 EditText getPassword_txt;
	 DBAdapter databasecalllog;
	 /**
	  * Waiting dialog for a 1002 sent from button two; the 1002 reply dismisses it if it is still
	  * showing.
	  */
	 public LoadContactshowDialog cd_contact = null;
	 /**
	  * True once bindService has succeeded and until doUnbindhttpgetService runs;
	  * sendMessageToService drops requests while it is false.
	  */
	 boolean mhttpgetIsBound=false;
	 PreferencesProviderWrapper cfprefProviderWrapper;
	/**
	 * Reply channel whose handler is built during construction on the main thread, so replies and
	 * the UI changes they cause run there.
	 */
	final Messenger httpdailerMessenger = new Messenger(new httpClientHandler_dailer());
	/**
	 * Set in onServiceConnected and cleared in onServiceDisconnected; binding is asynchronous, so
	 * it stays null for a while after onCreate, and requests sent during that time are lost.
	 */
	Messenger mService_callingcard_dailer = null;
	 /**
	  * bindService and unbindService both use the application context with this same connection
	  * object; an unbind must match the bind's context and connection or it fails.
	  */
	 private ServiceConnection mConnection_callingcard_http = new ServiceConnection() {
		    public void onServiceConnected(ComponentName className, IBinder service) {
		    	Log.d(THIS_FILE, ">>>>>>>>>>>>>>>mConnection_callingcard_http try");
		    	mService_callingcard_dailer = new Messenger(service);
		    	Log.d(THIS_FILE, ">>>>>>>>>>>>>>>onServiceConnected done");
			    try {
			        // Registers httpdailerMessenger under the module name; a RemoteException is
			        // swallowed and nothing retries the registration.
			        Message msg = Message.obtain(null, MSG_REGISTER_CLIENT);
			        msg.replyTo = httpdailerMessenger;
			        Bundle b = new Bundle();
			        b.putString("ModuleName", "acclogin");
			        msg.setData(b);
			        mService_callingcard_dailer.send(msg);
			    } catch (RemoteException e) {
			    }
		    }

		    public void onServiceDisconnected(ComponentName className) {
		    	// Clearing the messenger makes sendMessageToService skip sends until
		    	// onServiceConnected runs again; mhttpgetIsBound stays true meanwhile.
		    	mService_callingcard_dailer=null;
		    }
		};
		@Override
		public void onClick(View v) {
			// The branches are separate ifs, not an else-chain, but each tests a distinct id, so
			// only one runs per click.
			int getid=v.getId();
			System.out.println("getid="+getid);
			// Opens the country picker; the chosen code comes back through onActivityResult.
			if(getid==R.id.more_cc_ly){
				Intent countrycodecontact=new Intent(this,CountryCode_name.class);
				startActivityForResult(countrycodecontact,REQUEST_GET_COUNTRYCODE);
			}else
			if(getid==R.id.register_for){
				InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
				if(edt_entry_phone!=null&&edt_entry_phone.getWindowToken()!=null){
					imm.hideSoftInputFromWindow(edt_entry_phone.getWindowToken(), 0);
				}
				 System.out.println("register_for ");
				 finish();
			}
			if(getid==R.id.Sendtoreq_http_two){
				// The debounce check runs before the tap time is stored, and the store comes
				// before the empty-phone check, so even a tap rejected for an empty number
				// restarts the 800 ms window.
				if((System.currentTimeMillis()-frist_press) < 800){
					return;
				}
				frist_press=System.currentTimeMillis();
				 InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
					if(edt_entry_phone!=null&&edt_entry_phone.getWindowToken()!=null){
						imm.hideSoftInputFromWindow(edt_entry_phone.getWindowToken(), 0);
					}
					 
				 GET_HTTP_DATA_STATE=20;
						 // Keeps the text before the first space and defaults to "60" when nothing
						 // is left; e.g. "+60 X" gives "+60", and the plus is stripped below to
						 // give "60".
						 String entry_country_number_of_name=edt_entry_country.getText().toString().trim();
						 int splitIndex = entry_country_number_of_name.indexOf(" ");
						 if(splitIndex>0)
						 entry_country_number_of_name = entry_country_number_of_name.substring(0, splitIndex);
						 if(entry_country_number_of_name.length()<1)
						 entry_country_number_of_name="60";
						 // The number is cut at its first space, and leading zeros are removed
						 // below; e.g. "0123 4567" becomes "0123" and then "123".
						 String entry_phone_number_of_name=edt_entry_phone.getText().toString();
						 splitIndex = entry_phone_number_of_name.indexOf(" ");
						 if(splitIndex!=-1)
						 entry_phone_number_of_name=entry_phone_number_of_name.substring(0,splitIndex);
					// The empty check uses the raw field text, so it runs after the parse above
					// but still before anything is sent.
					if(edt_entry_phone.getText().toString().length()<=0){
						return;
					}
							if(entry_country_number_of_name!=null)
								entry_country_number_of_name=entry_country_number_of_name.replaceAll("\\+","");
							if(entry_phone_number_of_name!=null)
								entry_phone_number_of_name=entry_phone_number_of_name.replaceAll("^(0+)","");
							// Slots 0 to 4 hold the base URL resource, the country code, the
							// number, the code field and the calling-number field, and the other
							// slots stay null; Send_sms_rew builds the same array.
							String[] getarr=new String[10];
							getarr[0]=getResources().getString(R.string.httpurl_str_othe);
							getarr[2]=entry_phone_number_of_name;
							getarr[1]=entry_country_number_of_name;
							getarr[3]=vrfcode_edt.getText().toString();
							getarr[4]=callingnumber_edt.getText().toString();
							// Kept so the 1002 reply can save the code under "pwd".
							str_edt_entry_password=getarr[3];
							Log.d(THIS_FILE,"Sendtoreq_http_two getarr:"+getarr);
							sendMessageToService(1002, getarr);
							System.out.println("Sendtoreq_http_two ");
							// Non-cancelable dialog shown while 1002 is pending; only the 1002
							// branch of the reply handler dismisses it.
							cd_contact = new LoadContactshowDialog(login.this,"",1021);
				     		Window window = cd_contact.getWindow();
				        	window.setWindowAnimations(R.style.updowntylelogin);
				        	cd_contact.setCancelable(false);
				        	cd_contact.setCanceledOnTouchOutside(false);
				        	cd_contact.show();
			}
			
			 // Unlike button two, this branch checks the phone before storing the tap time, so a
			 // tap with an empty number does not restart the 800 ms window.
			 if(getid==R.id.Sendtoreq_http_one){
				 if((System.currentTimeMillis()-frist_press) < 800){
						return;
					}
				 if(edt_entry_phone.getText().toString().length()<=0){
						return;
					}
				 	// The button is disabled at once and stays disabled until the countdown chain
				 	// started by the 1001 reply enables it again.
				 	Sendtoreq_http_one.setText(R.string.account_register_WAIT);
					Sendtoreq_http_one.setEnabled(false);
					Sendtoreq_http_one.setTextColor(0xFFFFFFFF);
					Sendtoreq_http_one.setBackgroundResource(R.drawable.login_btn_bg_disable);
					frist_press=System.currentTimeMillis();
					 InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
						if(edt_entry_phone!=null&&edt_entry_phone.getWindowToken()!=null){
							imm.hideSoftInputFromWindow(edt_entry_phone.getWindowToken(), 0);
						}
						 
					 GET_HTTP_DATA_STATE=20;
							 // Only slots 0 to 2 are filled; the parse matches button two's, but
							 // its results are also stored in str_edt_contrycode and
							 // str_edt_entry_phone for use when the 1002 reply arrives.
							 String []getarr=new String[5];
							if(edt_entry_phone.getText().toString().length()>0){
								getarr[0]=getResources().getString(R.string.httpurl_str_othe);
								String entry_country_number_of_name=edt_entry_country.getText().toString().trim();
								 int splitIndex = entry_country_number_of_name.indexOf(" ");
								 if(splitIndex>0)
								 entry_country_number_of_name = entry_country_number_of_name.substring(0, splitIndex);
								 if(entry_country_number_of_name.length()<1)
								 entry_country_number_of_name="60";
								 String entry_phone_number_of_name=edt_entry_phone.getText().toString();
								 splitIndex = entry_phone_number_of_name.indexOf(" ");
								 if(splitIndex!=-1)
								 entry_phone_number_of_name=entry_phone_number_of_name.substring(0,splitIndex);
									if(entry_country_number_of_name!=null)
										entry_country_number_of_name=entry_country_number_of_name.replaceAll("\\+","");
									if(entry_phone_number_of_name!=null)
										entry_phone_number_of_name=entry_phone_number_of_name.replaceAll("^(0+)", "");
									getarr[2]=entry_phone_number_of_name;
									getarr[1]=entry_country_number_of_name;
									str_edt_contrycode=entry_country_number_of_name;
									str_edt_entry_phone=entry_phone_number_of_name;
									Log.d(THIS_FILE,"Sendtowebsite login");
									sendMessageToService(1001, getarr);
									// Resets the countdown to 120 seconds; counting only starts
									// when the 1001 reply arrives.
									Wait_SMS_timeout=120;
							}
			}
		}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		System.out.println("login onActivityResult--->");
		if(requestCode==108){
		 System.out.println("onActivityResult--->requestCode="+requestCode+":resultCode="+resultCode);
		}
		// Result code 100 marks a pick from CountryCode_name; any other result leaves the fields
		// as they were.
		if(requestCode==REQUEST_GET_COUNTRYCODE&&resultCode==100){
			String countrycode1=data.getStringExtra("countrycode");
			String countryname=data.getStringExtra("countryname");
			Log.d(THIS_FILE,"onActivityResult requestCode:"+requestCode+" countrycode1:"+countrycode1+" countryname:"+countryname);
			// Removes every "---" and apostrophe; GetCountryName applies the same cleanup to names
			// read from the database.
			if(countryname!=null)
				countryname=countryname.replaceAll("---", "").replaceAll("'", "");
			TextView conutrycode_name = (TextView) findViewById(R.id.conutrycode_name);
			conutrycode_name.setText(countryname);
             if(countrycode1!=null){
            	 str_edt_contrycode=countrycode1;
       			// Shown with a leading plus, which both send paths strip before sending.
       			edt_entry_country.setText("+"+str_edt_contrycode);
       			ImageButton conutrycode_img = (ImageButton) findViewById(R.id.conutrycode_img);
       			// The flag drawable name is "x" followed by the code, e.g. code "60" looks up
       			// drawable "x60"; getIdentifier returns 0 when no such drawable exists, and the
       			// image is then left unchanged.
       			String  mFlag="x"+countrycode1;
    			int resId = getResources().getIdentifier(mFlag, "drawable" ,  getPackageName());  // getting image ID from image name
    			if (resId > 0){
    			Drawable drawable1 = getResources().getDrawable(resId);
    			if(drawable1!=null)
    			conutrycode_img.setImageResource(resId);
    			}
            }
       }
       super.onActivityResult(requestCode, resultCode, data);
	}
	     @Override
	 	protected void onDestroy() {
	        // Order: hide the keyboard, unregister from the service and unbind, mark login_run
	        // stopped, then close the database that GetCountryName and SetAccount_infor need open.
	        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
	        if(edt_entry_phone!=null&&edt_entry_phone.getWindowToken()!=null){
	        	imm.hideSoftInputFromWindow(edt_entry_phone.getWindowToken(), 0);
	        }
	        doUnbindhttpgetService();
	        login_run="stop";
	        if (RecordDialog != null && RecordDialog.isShowing()) {
	        	RecordDialog.dismiss();
				RecordDialog = null;
			}
	        if(databasecalllog!=null&&databasecalllog.isOpen()){
				databasecalllog.close();
			}
			super.onDestroy();
		}
	     @Override
		 protected void onResume() {
			 // The receiver is registered only while the activity is in the foreground and onPause
			 // unregisters it, so an SMS that arrives while paused is not read here.
			 registerReceiver(SMSvscReceiver, new IntentFilter("android.provider.Telephony.SMS_RECEIVED"));
			 login_run="start";
			 super.onResume();
		}
	     @Override
	     protected void onPause() {
	     	super.onPause();
	     	 // Any exception from unregistering is logged and swallowed.
	     	 try {
	     	        unregisterReceiver(SMSvscReceiver);
	     	    } catch (Exception e) {
	     	        Log.e(THIS_FILE, "Not possible to unregister ", e);
	     	    }
	     }
	     @Override
	     public void onWindowFocusChanged(boolean hasFocus) {
	     		super.onWindowFocusChanged(hasFocus);
	     }
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.login);
			 cfprefProviderWrapper = new PreferencesProviderWrapper(this);
			 // Opened here and closed in onDestroy; a SQLException is swallowed, and
			 // GetCountryName and SetAccount_infor check isOpen before using the database.
			 databasecalllog = new DBAdapter(this);
				try {
					databasecalllog.open();
				}catch (SQLException e) {
				}
			 listItem=new ArrayList<String>();
			 Sendtoreq_http_one=(Button)findViewById(R.id.Sendtoreq_http_one);
			 Sendtoreq_http_one.setOnClickListener(this);
			 findViewById(R.id.Sendtoreq_http_two).setOnClickListener(this);
			 findViewById(R.id.register_for).setOnClickListener(this);
			 findViewById(R.id.more_cc_ly).setOnClickListener(this);
			 edt_entry_country=(TextView)findViewById(R.id.edittext_entry_countrycode);
			 edt_entry_phone=(AutoCompleteTextView)findViewById(R.id.edittext_entry_phone);
			 callingnumber_edt=(EditText)findViewById(R.id.callingnumber_edt);
			 vrfcode_edt=(EditText)findViewById(R.id.vrfcode_edt);
			 ArrayAdapter<String> arrayAdapter_phone  = new ArrayAdapter<String> (this,R.layout.auto_textview_list_item,listItem);
		        edt_entry_phone.setAdapter(arrayAdapter_phone);
			 // Binding starts here but completes later in onServiceConnected, so a tap before then
			 // sends nothing.
			 doBindhttpgetService();
			 // Created here but registered only in onResume, which runs after onCreate.
			 SMSvscReceiver=new vscSmsReceiver();
			 TextView conutrycode_name = (TextView) findViewById(R.id.conutrycode_name);
			 // Uses the default code "60" because no pick has happened yet.
			 conutrycode_name.setText(GetCountryName());
			 ImageButton conutrycode_img = (ImageButton) findViewById(R.id.conutrycode_img);
				String  mFlag="x"+str_edt_contrycode;
				Drawable drawable1=null;
    			int resId = getResources().getIdentifier(mFlag, "drawable" ,  getPackageName());  // getting image ID from image name
    			if (resId > 0){
    				drawable1 = getResources().getDrawable(resId);
    			if(drawable1!=null)
    				conutrycode_img.setImageResource(resId);
    			}
		}
		
		/**
		 * Requires at least one digit, so an empty string fails; used to accept channelId.
		 */
		private boolean isDigit(String strNum) {
	    	 Pattern pattern = Pattern.compile("[0-9]{1,}");
	    	 Matcher matcher = pattern.matcher(strNum);
	    	 return matcher.matches();
	     }
		
	      
	         /**
	          * bindService returns false when the service cannot be bound, and every later request
	          * is then dropped.
	          */
	         void doBindhttpgetService() {
	        	 Log.d(THIS_FILE,"doBindhttpgetService httpgetdataserver.class");
	        	 mhttpgetIsBound = getApplicationContext().bindService(new Intent(this, 
			                httpgetdataserver.class), mConnection_callingcard_http, Context.BIND_AUTO_CREATE);
	        	 Log.d(THIS_FILE, "doBindhttpgetService mhttpgetIsBound="+mhttpgetIsBound);
			    }

	      
	        /**
	         * Sends the unregister with the same replyTo used at registration, then unbinds;
	         * called from onDestroy.
	         */
	        void doUnbindhttpgetService() {
	        	Log.d(THIS_FILE,"doUnbindhttpgetService httpgetdataserver.class");
	        	if (mhttpgetIsBound) {
			    if (mService_callingcard_dailer != null) {
			            try {
			                Message msg = Message.obtain(null, MSG_UNREGISTER_CLIENT);
			                msg.replyTo = httpdailerMessenger;
			                mService_callingcard_dailer.send(msg);
			                
			            } catch (RemoteException e) {
			            }
			        }
			        if (mConnection_callingcard_http != null&&mhttpgetIsBound) {
			        	getApplicationContext().unbindService(mConnection_callingcard_http);
			        }
			        mhttpgetIsBound = false;
			       
		    }
			    
			    }
	        /**
	         * Does nothing unless bound and connected; arg1 carries the request id and obj the
	         * String array, and a RemoteException is swallowed, so callers never learn that a
	         * request was lost.
	         */
	        private void sendMessageToService(int type,String []para) {
	        	if (mhttpgetIsBound) {
	        		if (mService_callingcard_dailer != null) {
	        	        try {
	        	        	Log.d(THIS_FILE,"sendMessageToService httpgetdataserver.class");
	        	        	Message msg = Message.obtain(null, MSG_SET_INT_VALUE, type,0,para);
	        	            msg.replyTo = httpdailerMessenger;
	        	            mService_callingcard_dailer.send(msg);
	        	        } catch (RemoteException e) {
	        	        	 
	        	        }
	        	    }
	        	}
	        	    
	        }
	        /**
	         * Only MSG_SET_STRING_VALUE replies are handled: the "requestid" entry picks the
	         * branch, an "errorcode" of "0" means success, and details arrive in the "msgbody"
	         * map.
	         */
	        class httpClientHandler_dailer extends Handler{	       
		    	public void handleMessage(Message msg) {
		        	switch (msg.what) {
		            case MSG_SET_STRING_VALUE:
		            	Log.d(THIS_FILE, "testhttp getresult result    Balance $" + msg.getData().getString("balance") + "  Charge $" 
		            	 + msg.getData().getString("charge") +"  requestid-"+msg.getData().getString("requestid")+"  Min.Rate-"+msg.getData().getString("rate")
       			    		+"  AreaName-"+msg.getData().getString("areacode")+"  MaxTalkTime-"+msg.getData().getString("min")
           			    	+"  ErrorCode-"+msg.getData().getString("errorcode")
           			    	+"  password-***"
           			    	+"  NewAccount-"+msg.getData().getString("newAccount")
           			    	+"  Requested Pin-***"
		            	             );  
		            	String ErrorCode=msg.getData().getString("errorcode");
		            	Log.d(THIS_FILE, "handleMessage result"+" ErrorCode :"+ErrorCode );
		            	// For a 1001 reply, success makes the smsvrfcode_scl view visible and
		            	// starts the countdown from Wait_SMS_timeout. Failure sets the countdown
		            	// to zero, so the first tick one second later enables the button again,
		            	// and it shows resultDesc when that is present.
		            	if(msg.getData().getString("requestid").equals("1001")){
		            	HashMap<String, Object> readmap=(HashMap<String, Object>)msg.getData().getSerializable("msgbody");
		            	Log.d(THIS_FILE, "MSG_REGISTER_ACCOUNT_FOR_AGT_PHONE readmap:"+readmap);
		            	if(ErrorCode.equals("0")){
		                findViewById(R.id.smsvrfcode_scl).setVisibility(View.VISIBLE);
		            	PostHandlerSHow_TimeOUT(1);
		            	Log.d(THIS_FILE, "handleMessage result is ok");
		            	}else{
		            		Wait_SMS_timeout=0;
		            		PostHandlerSHow_TimeOUT(1);
		            		String resultDesc=(String)readmap.get("resultDesc");
		            	if(resultDesc!=null){
		            	LoginErrorshowDialog cd = new LoginErrorshowDialog(login.this,resultDesc,21);
			   			Window window = cd.getWindow();
			   			cd.setCanceledOnTouchOutside(false);
			   			window.setWindowAnimations(R.style.updowntylelogin);
			   			cd.show();
		            	}
		            	}
		            	}else
		            	if(msg.getData().getString("requestid").equals("1003")){
		                	HashMap<String, Object> readmap=(HashMap<String, Object>)msg.getData().getSerializable("msgbody");
		                	Log.d(THIS_FILE, "MSG_cosProfileACCOUNT_FOR_AGT_PHONE readmap:"+readmap);
		            	if(ErrorCode.equals("0")){
		            	Intent intent1 = getIntent();
		    			Bundle b = new Bundle();
		    			String sipproxy_str_addr=getResources().getString(R.string.sipproxyaddr);
		    			String sipproxy_str_addr1=getResources().getString(R.string.sipproxyaddr1);
		    			String sipproxy_str_addr2=getResources().getString(R.string.sipproxyaddr2);
		    			b.putString("sipproxyipaddr", sipproxy_str_addr);
		    			b.putString("sipproxyipaddr1", sipproxy_str_addr1);
		    			b.putString("sipproxyipaddr2", sipproxy_str_addr2);
		    			// Read back from the preferences that the 1002 reply wrote, so this branch
		    			// relies on 1002 having succeeded first.
		    			String sipAccount=cfprefProviderWrapper.getPreferenceStringValue("sipAccount","");
		    			String sipPassword=cfprefProviderWrapper.getPreferenceStringValue("sipPassword","");
		    			readmap.put("username", sipAccount);
		    			readmap.put("password", sipPassword);
		   			 	// Must run before finish; it writes the SIP profile and the feature flags
		   			 	// taken from readmap.
		   			 	SetAccount_infor(readmap);
		    			b.putString("countrycode", str_edt_contrycode);
		    			b.putString("password", sipPassword);
		    			b.putString("username", sipAccount);
		    			intent1.putExtras(b);
		    			Log.d(THIS_FILE,  "enter_password_login login");
		    			setResult(18, intent1);
		    			 finish();  
		            	}else{
		            		String resultDesc=(String)readmap.get("resultDesc");
		            		LoginErrorshowDialog cd = new LoginErrorshowDialog(login.this,resultDesc,22);                            
				   			Window window = cd.getWindow();
				   			cd.setCanceledOnTouchOutside(false);
				   			window.setWindowAnimations(R.style.updowntylelogin);
				   			cd.show();
		            	}
	            	}else
	            	if(msg.getData().getString("requestid").equals("1002")){
		            	HashMap<String, Object> readmap=(HashMap<String, Object>)msg.getData().getSerializable("msgbody");
		            	Log.d(THIS_FILE, "MSG_REGISTER_ACCOUNT_FOR_AGT_SMS readmap:"+(readmap!=null?readmap.keySet():null));
		                		if(cd_contact!=null&&cd_contact.isShowing()){
		                			cd_contact.dismiss();
		                		}
		                		// "password" and "sipPassword" both receive the server's SIP
		                		// password, while "pwd" receives the code that was typed or read
		                		// from an SMS.
		                		if(ErrorCode.equals("0")){
		                			String	strusername=str_edt_entry_phone;
			                		String sipAccount=(String)readmap.get("sipAccount");
			                		String sipPassword=(String)readmap.get("sipPassword");
			                		 cfprefProviderWrapper.setPreferenceStringValue("sipAccount", sipAccount);
			                		 cfprefProviderWrapper.setPreferenceStringValue("sipPassword", sipPassword);
			        	   			 cfprefProviderWrapper.setPreferenceStringValue("password", sipPassword);
			    					 cfprefProviderWrapper.setPreferenceStringValue("username", strusername);
			    					 cfprefProviderWrapper.setPreferenceStringValue("newreg", "1");
			    					cfprefProviderWrapper.setPreferenceStringValue("countrycode", str_edt_contrycode);
			    					cfprefProviderWrapper.setPreferenceStringValue("pwd", str_edt_entry_password);
			    					String getUserName = cfprefProviderWrapper.getPreferenceStringValue("username","none");
			    					  String channelId=cfprefProviderWrapper.getPreferenceStringValue("channelId","");
					                    // Push registration runs only for a non-empty, all-digit
					                    // channelId; the URL joins the push credentials held by
					                    // MyPushMessageReceiver, ids from preferences, and a
					                    // number built as callprefix + countrycode + username.
					                    if(channelId!=null&&channelId.length()>0&&isDigit(channelId)){	
					                    	String getarr=getResources().getString(R.string.httpurl_reffer_str);
		                        			String userId=cfprefProviderWrapper.getPreferenceStringValue("userId","");
					    		    		String appid1=cfprefProviderWrapper.getPreferenceStringValue("appid","");
					    		    		String countrycode=cfprefProviderWrapper.getPreferenceStringValue("countrycode","");
							    			String callprefix=cfprefProviderWrapper.getPreferenceStringValue("callprefix","");
				                			final String oURL=getarr+"web_notification/api?device_type=B&apiKey="+MyPushMessageReceiver.apikey+"&secretKey="+MyPushMessageReceiver.secretkey+"&channelId="+channelId+"&deviceType=3"+"&userId="+userId+"&appid="+appid1+"&usernumber="+callprefix+countrycode+getUserName;
				                			
				            				HashMap<String, Object> httpmap=new HashMap<String, Object>();
				        		    		httpmap.put("oURL", oURL);
				                			
					                    	// The network call runs on a new thread, off the main
					                    	// thread that delivers this reply; its exceptions are
					                    	// printed and otherwise ignored.
					                    	C2dmRunnable r = new C2dmRunnable(httpmap){
					                    		public void run(){
					                    			String oURL = (String) httpmap.get("oURL");
					                    			try {
					                    				MyPushMessageReceiver.sendhttp(oURL,login.this);
					                    				}catch (ClientProtocolException e) {
													    e.printStackTrace();
													} catch (IOException e) {
													    e.printStackTrace();
													} catch (KeyManagementException e) {
													    e.printStackTrace();
													} catch (NoSuchAlgorithmException e) {
													    e.printStackTrace();
													} catch (KeyStoreException e) {
													    e.printStackTrace();
													} catch (URISyntaxException e) {
													    e.printStackTrace();
													}	
					                    		}
					                    	};
					                    	 new Thread(r).start();
					                    }
					                    	// Country code and username are re-read from the
					                    	// preferences written just above, so 1003 carries the
					                    	// same values as str_edt_contrycode and
					                    	// str_edt_entry_phone; slots 3 to 5 stay null.
					                    	final String[] value = new String[6];		                            		
			                    			String username_str=cfprefProviderWrapper.getPreferenceStringValue("username","");
			        						String callprefix=cfprefProviderWrapper.getPreferenceStringValue("callprefix","");
			        						String countrycode=cfprefProviderWrapper.getPreferenceStringValue("countrycode","");
			    		    				String appid1=cfprefProviderWrapper.getPreferenceStringValue("appid","");
			                    			value[0]=getResources().getString(R.string.httpurl_str_othe);
			                    			value[1]=countrycode;
			                    			value[2]=username_str;
			                    			Log.d(THIS_FILE,"MSG_cosProfileACCOUNT_FOR_AGT_PHONE cosProfile");
			                    			sendMessageToService(1003, value);
			                    		
		                    }else{
		                    		String resultDesc=(String)readmap.get("resultDesc");
		                    		LoginErrorshowDialog cd = new LoginErrorshowDialog(login.this,resultDesc,22);                            
						   			Window window = cd.getWindow();
						   			cd.setCanceledOnTouchOutside(false);
						   			window.setWindowAnimations(R.style.updowntylelogin);
						   			cd.show();
						   			Log.d(THIS_FILE, "can not register number");
			                    }
	            	}
		        	break;
		            default:
		                super.handleMessage(msg);
		        	}
		        	}
	        	}
	      
		    /**
		     * Copies the given map so the thread works on its own map; a null map gives an empty
		     * one.
		     */
		    private abstract class C2dmRunnable implements Runnable {
		    	HashMap<String, Object> httpmap=null;
		    	public C2dmRunnable(HashMap<String, Object> mhttpmap) {
		    	httpmap=new HashMap<String, Object>();
				if(mhttpmap!=null){
				httpmap.putAll(mhttpmap);
				}
		    	}

		    	}
	    /**
	     * Back never reaches super, so the user leaves only through register_for or a successful
	     * 1003 reply; other keys go to the default handling.
	     */
	    @Override
	    public boolean onKeyDown(int keyCode, KeyEvent event) {
	        Log.d(THIS_FILE,"onKeyDown keyCode:"+keyCode+" event:"+ event);
	        // the back key is swallowed here
	        if (keyCode == KeyEvent.KEYCODE_BACK) {		
	        	return true;
			}
	        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0){
	        	Log.d(THIS_FILE, "onKeyDown :" +keyCode+" KEYCODE_BACK:"+KeyEvent.KEYCODE_BACK);
	        }
	        return super.onKeyDown(keyCode, event);
	    }
	    /**
	     * The pattern allows zero digits, so an empty string counts as numeric.
	     */
	    public boolean isNumeric(String str){ 
	    	   Pattern pattern = Pattern.compile("[0-9]*"); 
	    	   Matcher isNum = pattern.matcher(str);
	    	   if( !isNum.matches() ){
	    	       return false; 
	    	   } 
	    	   return true; 
	    	}
	    /**
	     * Picks a name column from the system locale and looks up the current str_edt_contrycode;
	     * returns "" when the database is not open or has no matching row.
	     */
	    String GetCountryName(){
	    	String getCountry = Locale.getDefault().getCountry(); 
	    	String getLanguage = Locale.getDefault().getLanguage(); 
	    	String system_use_lan="ENG";
	    	String countryname="";
	    	// Later tests overwrite earlier ones: zh with HK or TW gives CAN, zh with CN gives
	    	// MAN, and ja gives JAP; every other locale ends up as ENG, VIE or IND.
	    	if(getLanguage!=null&&getLanguage.equalsIgnoreCase("zh")){
	    		if(getCountry!=null&&getCountry.equalsIgnoreCase("HK")){
	    			system_use_lan="CAN";
	    		}
	    		if(getCountry!=null&&getCountry.equalsIgnoreCase("TW")){
	    			system_use_lan="CAN";
	    		}
	    		if(getCountry!=null&&getCountry.equalsIgnoreCase("CN")){
	    			system_use_lan="MAN";
	    		}
	    	}
	    	if(getLanguage!=null&&getLanguage.equalsIgnoreCase("en")){
	    			system_use_lan="ENG";
	    	}
	    	if(getLanguage!=null&&getLanguage.equalsIgnoreCase("ja")){
	    			system_use_lan="JAP";
	    	}
	    	if(getLanguage!=null&&getLanguage.equalsIgnoreCase("vi")){
    			system_use_lan="VIE";
    		}
	    	if(getLanguage!=null&&getLanguage.equalsIgnoreCase("id")){
    			system_use_lan="IND";
    		}
	    		  if(databasecalllog!=null&&databasecalllog.isOpen()){
	   			   	   
	    			    Cursor cursors=databasecalllog.GetCountryCode_By_code(str_edt_contrycode);
	 			   	     // Column 1 is the default name; MAN takes column 4, CAN column 5 and JAP
	 			   	     // column 6, while ENG, VIE and IND keep column 1.
	 			   	     if(cursors!=null&&cursors.getCount()>0){
	 			   	    	 cursors.moveToFirst();
	 			   	    	 int countrycode1=cursors.getInt(0);
	 			   	    	  countryname=cursors.getString(1);
	 			   	    	  String countrycode=cursors.getString(2);
	 			   	    	  String countrynameen=cursors.getString(3);
	 			   	    	  String countrynamezh=cursors.getString(4);
	 			   	    	  String countrynamezhs=cursors.getString(5);
	 			   	    	  String countrynamejp=cursors.getString(6);
	 			   	    	  String flag=cursors.getString(7);
	 			   	    	if(system_use_lan!=null&&system_use_lan.equalsIgnoreCase("MAN"))
	 			   			countryname=countrynamezh;
	 	    				if(system_use_lan!=null&&system_use_lan.equalsIgnoreCase("CAN"))
	 	    				countryname=countrynamezhs;
	 	    				if(system_use_lan!=null&&system_use_lan.equalsIgnoreCase("JAP"))
	 	    				countryname=countrynamejp;
		 			   	      }
	 			   	 // Same cleanup as in onActivityResult; the cursor is closed whether or not a
	 			   	 // row was found.
	 			   	 if(countryname!=null)
							countryname=countryname.replaceAll("---", "").replaceAll("'", "");	
	 			   	if(cursors!=null)
	 			   		cursors.close();
	 			   	}
	    		  return countryname;
	    }
	/**
	 * Each call posts one tick a second later. A tick with time left takes one off, shows it in
	 * brackets after the wait text and posts the next tick. A tick at zero restores the enabled
	 * button with the retry text. For example, starting at 3 the ticks show "(2)", "(1)" and
	 * "(0)", and the fourth tick enables the button.
	 */
	void PostHandlerSHow_TimeOUT(int msgid){
			  Message message=new Message();
			  message.what=msgid;
			  // counts the SMS wait down once a second on the UI thread
			  Runnable r = new Runnable() {
			   @Override
			   public void run() {
				   Sendtoreq_http_one.setText(R.string.account_register_WAIT);
					
					if(Wait_SMS_timeout>0){
						Wait_SMS_timeout=Wait_SMS_timeout-1;
						Sendtoreq_http_one.append(" ("+Wait_SMS_timeout+")");
						Sendtoreq_http_one.setEnabled(false);
						Sendtoreq_http_one.setTextColor(0xFFFFFFFF);
						Sendtoreq_http_one.setBackgroundResource(R.drawable.login_btn_bg_disable);
						PostHandlerSHow_TimeOUT(1);
					}else{
						Sendtoreq_http_one.setText(getResources().getString(R.string.account_register_NG));
						Sendtoreq_http_one.setTextColor(0xFF000000);
						Sendtoreq_http_one.setBackgroundResource(R.drawable.login_btn_bg);
						Sendtoreq_http_one.setEnabled(true);
						Wait_SMS_timeout=0;
					}
					  
			   }
			  };
			  mHandler.postDelayed(r, 1000);
			 }
		/**
		 * Created at construction on the main thread, so the countdown ticks run there and may
		 * change the button.
		 */
		private Handler mHandler = new Handler();
		 /**
		  * Acts only when the database is open and the map has more than three entries; otherwise
		  * nothing is stored.
		  */
		 void SetAccount_infor(HashMap<String, Object> readmap){
			 if(databasecalllog!=null&&databasecalllog.isOpen()&&readmap!=null&&readmap.size()>3){
	   			 Set<String> keys = readmap.keySet();
			        for(String key:keys){
			         // Logs each entry, with the value of the password entry masked.
			         Log.i(THIS_FILE, key+"="+("password".equals(key)?"***":readmap.get(key)));
			        }
	   			 
	   			String sipProtocol=(String)readmap.get("sipProtocol02");
	   			String sipPort=(String)readmap.get("sipPort02");
	   			String password=(String)readmap.get("password");
	   			String username=(String)readmap.get("username");
	   			// Both proxy preferences are built from sipDomain02 and sipPort02, so they hold
	   			// the same "domain:port" string.
	   			String sipproxy=readmap.get("sipDomain02")+":"+sipPort;
	   			String sipPort02=(String)readmap.get("sipPort02");
	   			String sipproxy02=readmap.get("sipDomain02")+":"+sipPort02;
	   			String enableGSMCall=(String)readmap.get("enableGSMCall");
	   			String enableVoIPCall=(String)readmap.get("enableVoIPCall");
	   			String enableSendSMS=(String)readmap.get("enableSendSMS");
	   			String enableInterAirtimeTransfer=(String)readmap.get("enableInterAirtimeTransfer");
	   			String enableTopUp=(String)readmap.get("enableTopUp");
	   			String enableOctopus=(String)readmap.get("enableOctopus");
	   			String enablePaypal=(String)readmap.get("enablePaypal");
	   			
	   			cfprefProviderWrapper.setPreferenceStringValue("sipproxy_address1", sipproxy);
	   			cfprefProviderWrapper.setPreferenceStringValue("sipproxy_address2", sipproxy02);
	   			
	   			cfprefProviderWrapper.setPreferenceStringValue("enableGSMCall", enableGSMCall);
	   			cfprefProviderWrapper.setPreferenceStringValue("enableVoIPCall", enableVoIPCall);
	   			cfprefProviderWrapper.setPreferenceStringValue("enableSendSMS", enableSendSMS);
	   			cfprefProviderWrapper.setPreferenceStringValue("enableInterAirtimeTransfer", enableInterAirtimeTransfer);
	   			cfprefProviderWrapper.setPreferenceStringValue("enableTopUp", enableTopUp);
	   			cfprefProviderWrapper.setPreferenceStringValue("enableOctopus", enableOctopus);
	   			cfprefProviderWrapper.setPreferenceStringValue("enablePaypal", enablePaypal);
	   			// Fetches the profile for id -1 from the database adapter and fills it from the
	   			// map before inserting it as a new row.
	   			long accountId = -1;
	   			 List<SipProfile> accounts = databasecalllog.getListAccounts();
	   			 SipProfile targetAccount = databasecalllog.getAccount(accountId);
	   			 if(sipproxy==null)
	   				sipproxy="";
	   			Log.d(THIS_FILE,  "onActivityResult sipproxy :"+sipproxy);
	   			 // Only the username is URI-encoded; e.g. user "u" with proxy "d:p" gives acc_id
	   			 // "<sip:u@d:p>" and reg_uri "sip:d:p".
	   			 targetAccount.acc_id = "<sip:" + Uri.encode(username).trim() + "@"+ sipproxy+ ">";
	   			 String regUri = "sip:" + sipproxy;
	   			 targetAccount.reg_uri = regUri;
	   			 targetAccount.proxies = new String[] { regUri };
	   			 targetAccount.realm = "*";
	   			 targetAccount.username = username;
	   			 targetAccount.data=password;
	   			 targetAccount.scheme = "Digest";
	   			 targetAccount.datatype = 0;
	   			 // The transport follows sipProtocol02, compared case-insensitively: TLS, TCP, and
	   			 // UDP for any other value, including a missing one.
	   			 if(sipProtocol!=null&&sipProtocol.equalsIgnoreCase("TLS")){ 
	   			 targetAccount.transport = SipProfile.TRANSPORT_TLS;
	   			 }else if(sipProtocol!=null&&sipProtocol.equalsIgnoreCase("TCP")) {
	   			 targetAccount.transport = SipProfile.TRANSPORT_TCP;
	   			 }else{
	   			 targetAccount.transport = SipProfile.TRANSPORT_UDP;
	   			 }
	   			 targetAccount.wizard = "BASIC";
	   			// The id returned by insertAccount is cast to int, and that account is then marked
	   			// active.
	   			targetAccount.id = (int) databasecalllog.insertAccount(targetAccount);
	   			databasecalllog.setAccountActive1(targetAccount.id, true);
			 }
		 }
		 /**
		  * Reads each message of an SMS_RECEIVED broadcast from its "pdus" extra and, when the
		  * code field exists, fills it and resubmits 1002.
		  */
		 public class vscSmsReceiver extends BroadcastReceiver {
		 	    public void onReceive(Context arg0, Intent arg1) {
		 	        Bundle bundle = arg1.getExtras();
		 	        SmsMessage[] msgs = null;
	  	    	 if(bundle != null){
		 	       cfprefProviderWrapper.getPreferenceStringValue("username","none").equals("none");
		 	            Object[] pdus = (Object[]) bundle.get("pdus");
		 	            msgs = new SmsMessage[pdus.length];            
		 	            // Each part of the broadcast is handled on its own, so a message split
		 	            // into several parts can trigger several 1002 requests.
		 	            for (int i=0; i<msgs.length; i++){
		 	                msgs[i] = SmsMessage.createFromPdu((byte[])pdus[i]);        
		 	            		if(vrfcode_edt!=null)
		 	            		{
		 	                        String Getpassword_ct=null;
		 	            			String orgMsg = msgs[i].getMessageBody().toString();
		 	            			Log.d(THIS_FILE, "SMSReceiver orgMsg:"+orgMsg);
		 	            			// the code is the text after ':' or else the first all-digit word
		 	            			String[] getarray=orgMsg.split(" ");
		 	            			// Takes the first word that is all digits, e.g. "Your code
		 	            			// 5678 ok" gives "5678".
		 	            			for(int j=0;j<getarray.length;j++){
		 	            			Log.d(THIS_FILE, "SMSReceiver getarray:"+getarray[j]);
		 	            				  if(isNumeric(getarray[j])){
		 	            					  Getpassword_ct=getarray[j];
		 	            		           break;
		 	            				  }
		 	            			}
		 	            			// A colon takes priority: the trimmed text after the first
		 	            			// colon is used, e.g. "Code: 1234" gives "1234".
		 	            			int localIndex = orgMsg.indexOf(":", 0);
		 	                        if( localIndex >= 0 ){
		 	                        	String password_str=orgMsg.substring(localIndex+1, orgMsg.length());
		 	                            password_str=password_str.trim();
		 	                            
		 	                            if(password_str!=null&&password_str.length()>0)
		 	                            vrfcode_edt.setText(password_str);
	 	                            // Resubmits even when the text after the colon is empty, in
	 	                            // which case the field keeps and sends what it already held.
	 	                            Send_sms_rew();
		 	                            Log.d(THIS_FILE, "SMSReceiver password_str:"+password_str);
		 	                        }else
		 	                        if( Getpassword_ct!=null ){
		 	                        	Getpassword_ct=Getpassword_ct.trim();
		 	                        	vrfcode_edt.setText(Getpassword_ct);
		 	                        	Send_sms_rew();
		 	                            Log.d(THIS_FILE, "SMSReceiver Getpassword_ct:"+Getpassword_ct);
		 	                        }
		 	  					}
		 	            }
		 	        }                         
		 	    }
		 }
		 
	/**
	 * Same parse and 1002 request as button two, without the debounce, keyboard handling or
	 * waiting dialog, and only when the phone field is not empty.
	 */
	void Send_sms_rew(){
			if(edt_entry_phone.getText().toString().length()>0){
				String entry_country_number_of_name=edt_entry_country.getText().toString().trim();
				 int splitIndex = entry_country_number_of_name.indexOf(" ");
				 if(splitIndex>0)
				 entry_country_number_of_name = entry_country_number_of_name.substring(0, splitIndex);
				 if(entry_country_number_of_name.length()<1)
				 entry_country_number_of_name="60";
				 String entry_phone_number_of_name=edt_entry_phone.getText().toString();
				 splitIndex = entry_phone_number_of_name.indexOf(" ");
				 if(splitIndex!=-1)
				 entry_phone_number_of_name=entry_phone_number_of_name.substring(0,splitIndex);
				 if(entry_country_number_of_name!=null)
					entry_country_number_of_name=entry_country_number_of_name.replaceAll("\\+","");
				 if(entry_phone_number_of_name!=null)
					entry_phone_number_of_name=entry_phone_number_of_name.replaceAll("^(0+)","");
					String[] getarr=new String[10];
					getarr[0]=getResources().getString(R.string.httpurl_str_othe);
					getarr[2]=entry_phone_number_of_name;
					getarr[1]=entry_country_number_of_name;
				   getarr[3]=vrfcode_edt.getText().toString();
				   getarr[4]=callingnumber_edt.getText().toString();
				   str_edt_entry_password=getarr[3];
					Log.d(THIS_FILE,"Sendtoreq_http_two getarr:"+getarr);
					sendMessageToService(1002, getarr);
				}
		}
}
