/*
 * Shows a calling-card screen where the signed-in user picks charge or replace and enters a PIN,
 * or opens a purchase screen, and sends the PIN to a bound HTTP data service over Messenger.
 * onCreate binds the service; once it connects, the activity registers its reply Messenger, and
 * onDestroy unregisters and unbinds. g_chargepin records which panel is showing, and both the back
 * key and the done button return from the PIN panels to the options panel before they close
 * anything. Replies reach httpClientHandler_dailer, which on success stores the PIN and shows the
 * new balance in hihiwelcomDialog, and otherwise shows an error dialog.
 */
package com.LorreTix.ui;

import android.app.Activity;
import android.app.Dialog;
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
import android.provider.Settings;
import android.text.InputType;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.LorreTix.R;
import com.LorreTix.utils.Log;
import com.LorreTix.utils.LoginErrorshowDialog;
import com.LorreTix.utils.PreferencesProviderWrapper;
import com.LorreTix.utils.httpgetdataserver;

public class callingcard extends Activity implements View.OnClickListener{
	private static final String THIS_FILE = "callingcard";
	PreferencesProviderWrapper cfprefProviderWrapper;
	/**
	 * Set from bindService's return value; it gates both unbinding and sending.
	 */
	boolean mhttpgetIsBound=false;
	/**
	 * Message codes shared with the service: 1 and 2 register and unregister the reply Messenger,
	 * 3 carries a request, 4 carries a reply Bundle, and 0 is accepted but ignored by the handler.
	 */
	static final int GET_HTTP_DATA_STATE = 0;
	static final int MSG_REGISTER_CLIENT = 1;
	static final int MSG_UNREGISTER_CLIENT = 2;
	static final int MSG_SET_INT_VALUE = 3;
	static final int MSG_SET_STRING_VALUE = 4;
	/** The request that registers a calling-card PIN (the operator's type 82). */
	static final int REGISTER_CALLING_CARD = 82;
	/**
	 * Passed as replyTo on every outgoing message so the service's answers reach
	 * httpClientHandler_dailer. The handler is built along with the activity on the main thread,
	 * so its callbacks can update views.
	 */
	final Messenger httpdailerMessenger = new Messenger(new httpClientHandler_dailer());

	/**
	 * Null until onServiceConnected and again after a disconnect; every send checks it first.
	 */
	Messenger mService_callingcard_dailer=null;
	LinearLayout LinerLayout_calllingcard_info;
	LinearLayout Linearrecharge;
	LinearLayout ly_charge_options;
	/**
	 * Time of the last accepted send press, in milliseconds; starting at 0 lets the first press
	 * through.
	 */
	long frist_press =0;
	int g_chargepin =0;//1 = replace pin, 2 = charge pin, 0 = options shown
	/** Connection to the HTTP data service. */
	private ServiceConnection mConnection_callingcard_http = new ServiceConnection() {
		public void onServiceConnected(ComponentName className,
				IBinder service) {
			Log.d(THIS_FILE, ">>>>>>>>>>>>>>>mConnection_callingcard_http try");
			// This is called when the connection with the service has been
			// established, giving us the service object we can use to
			// interact with the service.  We are communicating with the
			// service using a Messenger, so here we get a client-side
			// representation of that from the raw IBinder object.
			mService_callingcard_dailer = new Messenger(service);
			Log.d(THIS_FILE, ">>>>>>>>>>>>>>>onServiceConnected done");
				// Registers the reply Messenger and names this module under ModuleName in the
				// Bundle. If this send fails, nothing retries it.
				try {
					Message msg = Message.obtain(null, MSG_REGISTER_CLIENT);
					msg.replyTo = httpdailerMessenger;
					Bundle b = new Bundle();
					b.putString("ModuleName", THIS_FILE);
					msg.setData(b);
					mService_callingcard_dailer.send(msg);
				} catch (RemoteException e) {
					// In this case the service has crashed before we could even do anything with it
				}
		}

		// Clearing the Messenger makes sendMessageToService and the unregister step skip sending
		// until the service reconnects.
		public void onServiceDisconnected(ComponentName className) {
			// This is called when the connection with the service has been
			// unexpectedly disconnected -- that is, its process crashed.
			mService_callingcard_dailer = null;
		}
	};
	
	@Override
	protected void onDestroy() {
		doUnbindhttpgetService();
		super.onDestroy();
	}
	@Override 
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isenabled = false;
		// While a PIN panel is open (g_chargepin 1 or 2), back returns to the options panel and
		// returns true to consume the event, so the activity stays open. From the options panel it
		// falls through to the default handling.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			
			if(g_chargepin !=0){
				isenabled = true;
				g_chargepin = 0;
				LinerLayout_calllingcard_info.setVisibility(View.GONE);
				Linearrecharge.setVisibility(View.GONE);
				ly_charge_options.setVisibility(View.VISIBLE);
		    }else
		    	isenabled = super.onKeyDown(keyCode, event);
			return isenabled;
		}else
			isenabled = super.onKeyDown(keyCode, event);
		return isenabled;
	}
	public void onClick(View v) {
		int getid = v.getId();
		System.out.println("getid="+getid);
		// Charge and replace show the same PIN panels and differ only in the g_chargepin value
		// they leave, 2 or 1.
		if (getid== R.id.charge_pin) {
			LinerLayout_calllingcard_info.setVisibility(View.VISIBLE);
			Linearrecharge.setVisibility(View.VISIBLE);
			ly_charge_options.setVisibility(View.GONE);
			g_chargepin = 2;
		}else if(getid== R.id.replace_pin) {
			LinerLayout_calllingcard_info.setVisibility(View.VISIBLE);
			Linearrecharge.setVisibility(View.VISIBLE);
			ly_charge_options.setVisibility(View.GONE);
			g_chargepin = 1;
		}else if(getid== R.id.purchase){
			// Purchase resets the state to the options panel and opens Purchase without finishing,
			// so going back lands on this screen.
			g_chargepin = 0;
			Intent curl_update_profile = new Intent(this, Purchase.class);
			startActivity(curl_update_profile);
		}else
		
		if(getid== R.id.callingcard_done){
			// Done works like the back key: from a PIN panel it returns to the options, and it
			// finishes the activity only from the options panel.
			if(g_chargepin !=0){
				g_chargepin = 0;
				LinerLayout_calllingcard_info.setVisibility(View.GONE);
				Linearrecharge.setVisibility(View.GONE);
				ly_charge_options.setVisibility(View.VISIBLE);
				return ;
			}
			System.out.println("callingcard_cancel ");
			finish();
			
		}if((getid == R.id.callingcard_send)&&((System.currentTimeMillis()-frist_press)>=1800)){
			  frist_press = System.currentTimeMillis();
			// An empty stored username means no account, and nothing is sent.
			String username = cfprefProviderWrapper.getPreferenceStringValue("username", "");
			if (username.length() > 0) {

				// The service receives this array as msg.obj, holding in order the base URL
				// string, the username, the entered PIN and the device's ANDROID_ID; slot 4 stays
				// null.
				String[] getarr = new String[5] ;
				EditText edt_entry_callingcard = (EditText)findViewById(R.id.edittext_entry_callingcard);
				// Fewer than six characters are rejected: "12345" shows the toast and "123456" is
				// sent.
				if (edt_entry_callingcard.length() <=5) {
					Toast toast =Toast.makeText(getApplicationContext(), "Please enter a valid callingcard pin number!", Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}else{
					getarr[0] = getResources().getString(R.string.httpurl_str_othe);
					getarr[2] = edt_entry_callingcard.getText().toString();
					getarr[1] =username;
					String android_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
					getarr[3] = android_id;
					Log.d(THIS_FILE, "callingcard_done mapping calling card");
					System.out.println("callingcard_done ");
					sendMessageToService(REGISTER_CALLING_CARD, getarr);
				}
				
			}else {
				Toast.makeText(getApplicationContext(),
						"no account registered", Toast.LENGTH_LONG).show();
			}
			
			
		}	
	}

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.callingcard);
		cfprefProviderWrapper = new PreferencesProviderWrapper(this);
		findViewById(R.id.callingcard_send).setOnClickListener(this);
		findViewById(R.id.callingcard_done).setOnClickListener(this);	
		EditText edt_entry_callling = (EditText)findViewById(R.id.edittext_entry_callingcard);
		LinerLayout_calllingcard_info = (LinearLayout)findViewById(R.id.LinerLayout_calllingcard_info);
		LinerLayout_calllingcard_info.setVisibility(View.GONE);
		Linearrecharge = (LinearLayout)findViewById(R.id.Linearrecharge);
		Linearrecharge.setVisibility(View.GONE);
		ly_charge_options = (LinearLayout)findViewById(R.id.ly_charge_options);
		// Or-ing TYPE_CLASS_NUMBER (2) with TYPE_CLASS_TEXT (1) gives 3, the value of
		// TYPE_CLASS_PHONE.
		edt_entry_callling.setInputType(InputType.TYPE_CLASS_NUMBER|InputType.TYPE_CLASS_TEXT);
		doBindhttpgetService();
		findViewById(R.id.charge_pin).setOnClickListener(this);
		findViewById(R.id.replace_pin).setOnClickListener(this);
		findViewById(R.id.purchase).setOnClickListener(this);
		
	}
	void doBindhttpgetService() {
		// Establish a connection with the service.
		
		Log.d(THIS_FILE, "doBindhttpgetService httpgetdataserver.class");
		// Binds through the application context, and doUnbindhttpgetService unbinds through the
		// same context, since Android needs the unbind to use the context that bound.
		// BIND_AUTO_CREATE starts the service if it is not running.
		mhttpgetIsBound =getApplicationContext().bindService(new Intent(this, 
				httpgetdataserver.class), mConnection_callingcard_http,
				Context.BIND_AUTO_CREATE);
		Log.d(THIS_FILE, "doBindhttpgetService mhttpgetIsBound="+mhttpgetIsBound);
		
	}
	void doUnbindhttpgetService() {
		Log.d(THIS_FILE, "doUnbindhttpgetService httpgetdataserver.class");
		if (mhttpgetIsBound) {
			// If we have received the service, and hence registered with
			// it, then now is the time to unregister.
			if (mService_callingcard_dailer != null) {
				try {
					Message msg = Message.obtain(null,
							MSG_UNREGISTER_CLIENT);
					msg.replyTo = httpdailerMessenger;
					mService_callingcard_dailer.send(msg);
				} catch (RemoteException e) {
					// There is nothing special we need to do if the service
					// has crashed.
				}
			}
			// Detach our existing connection.
			getApplicationContext().unbindService(mConnection_callingcard_http);
			// Cleared so a second call does nothing.
			mhttpgetIsBound = false;
		}
	}
	/**
	 * Sends a request as MSG_SET_INT_VALUE with the request type in arg1 and the parameter array
	 * in obj. The request is dropped silently if the service is not bound or not yet connected,
	 * and a RemoteException is swallowed, so the caller gets no failure signal.
	 */
	private void sendMessageToService(int type,  String[] para) {
		if (mhttpgetIsBound) {
			if (mService_callingcard_dailer != null) {
				try {
					Log.d(THIS_FILE, "sendMessageToService httpgetdataserver.class");
					Message msg = Message.obtain(null,
							MSG_SET_INT_VALUE, type, 0, para);
					msg.replyTo = httpdailerMessenger;
					mService_callingcard_dailer.send(msg);
				} catch (RemoteException e) {
				}
			}
		}
	}
	/**
	 * Handles replies on the main thread. Only MSG_SET_STRING_VALUE is acted on;
	 * GET_HTTP_DATA_STATE is ignored and other codes go to Handler's default handling.
	 */
	class httpClientHandler_dailer extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case MSG_SET_STRING_VALUE:

				Log.d(THIS_FILE,
						"testhttp getresult result    Balance $"+msg.getData().getString("balance")+"  Charge $"+msg.getData().getString("charge")
						+"  Min.Rate-"+ msg.getData().getString("rate")+
						"  AreaName-"+msg.getData().getString("areacode")+"  MaxTalkTime-"+msg.getData().getString("min")+
						"  ErrorCode-"+msg.getData().getString("errorcode")+"  NewAccount-"+msg.getData().getString("newAccount")+"  Requested Pin-"+msg.getData().getString("pin"));
				// The reply Bundle carries string fields, among them errorcode, requestid, pin and
				// balance.
				String ErrorCode = msg.getData().getString("errorcode");
				// Only replies to the calling-card request are acted on.
				if(!msg.getData().getString("requestid").equals(String.valueOf(REGISTER_CALLING_CARD))){	
				
				}else if(msg.getData().getString("requestid").equals(String.valueOf(REGISTER_CALLING_CARD))){
					
					// Error code "000" is treated as success: the label switches to the registered
					// text, the entered PIN is copied into the web field, and a non-empty pin from
					// the reply is saved as PINnumber.
					if(ErrorCode.equals("000")){
						TextView textView_pinnumber_lable = (TextView)findViewById(R.id.textView_pinnumber_lable);
						textView_pinnumber_lable.setText(R.string.callingcard_lab_register);
						
						TextView edt_entry_callingcard_web = (TextView)findViewById(R.id.textView_pinnumber_from_web);
						EditText edt_entry_callingcard = (EditText)findViewById(R.id.edittext_entry_callingcard);
						edt_entry_callingcard_web.setText(edt_entry_callingcard.getText().toString());
						String pin = msg.getData().getString("pin");
			
						String username = cfprefProviderWrapper.getPreferenceStringValue("username", "none");
						if(pin!=null && pin.length()>0){
							cfprefProviderWrapper.setPreferenceStringValue("PINnumber", msg.getData().getString("pin"));
						}
						
						// hidepin is reset to 0 on each successful registration.
						cfprefProviderWrapper.setPreferenceStringValue("hidepin","0");
						
						if(com.LorreTix.ui.Dialer.getuserBal!=null){
							getResources().getString(R.string.balance_leble);
						}
						
						
						// The welcome dialog appears only when the reply carries a pin, and it is
						// given the reply's balance, not the pin.
						if (pin != null && pin.length() > 0) {
							hihiwelcomDialog cd = new hihiwelcomDialog(callingcard.this,msg.getData().getString("balance"));
							cd.getWindow().setWindowAnimations(R.style.updowntylelogin);
				 			cd.show();
						}
					}else {
						Log.d(THIS_FILE, "can not register callingcard!");
						// Any other code is shown through LoginErrorshowDialog with the code and
						// the fixed value 22.
						LoginErrorshowDialog cd = new LoginErrorshowDialog(callingcard.this,ErrorCode,22);
						cd.getWindow().setWindowAnimations(R.style.updowntylelogin);
			 			cd.show();
					}
					
				}
		
				break;

			case GET_HTTP_DATA_STATE:

				break;
			default:
				super.handleMessage(msg);
			}
		}
	}
	/**
	 * An inner class of the activity, so its checkbox listener can write through the activity's
	 * preferences wrapper. The second constructor argument is shown after the rechargenewbalance
	 * string; handleMessage passes the balance.
	 */
	public class hihiwelcomDialog extends Dialog implements android.view.View.OnClickListener {

	 	Context context = null;
	 	String Pin ="";
	 	public hihiwelcomDialog(Context context,String Pin) {
	 	super(context);
	 	this.context = context;
	 	this.Pin = Pin;
	 	}
	 	
	 	@Override
	 	protected void onCreate(Bundle savedInstanceState) {
	 	super.onCreate(savedInstanceState);
	 	
	 	// Android needs window features requested before the content view is set, so this call
	 	// precedes setContentView.
	 	requestWindowFeature(Window.FEATURE_NO_TITLE);
	 	
	 	setContentView(R.layout.showwelcomhihi);
	 	Window window = getWindow();
	 	WindowManager.LayoutParams lp = window.getAttributes();
	 	
	 	Button wel_hihi_ok = (Button) findViewById(R.id.wel_hihi_ok);
	 	wel_hihi_ok.setOnClickListener(this);
	 	
	 	//set up text
	 	
	 	TextView welcom_msg_show = (TextView) findViewById(R.id.welcom_msg_show);
	 	welcom_msg_show.setText(context.getResources().getString(R.string.rechargenewbalance)+Pin);
	 	CheckBox isshowagain = (CheckBox) findViewById(R.id.isshowagain);
	 	isshowagain.setVisibility(View.GONE);
	 	
	 	Log.d(THIS_FILE, " getHeight:--" + getWindowManager().getDefaultDisplay().getHeight());
	 	Log.d(THIS_FILE, " getWidth:--" + getWindowManager().getDefaultDisplay().getWidth());
	 	// Width is 95% of the display width, truncated by the cast: a 1080-pixel display gives
	 	// 1026. The height wraps the content.
	 	lp.width = (int) (getWindowManager().getDefaultDisplay().getWidth() *0.95);
	 	lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
	 	Log.d(THIS_FILE, " height:--" + lp.height + " width:" + lp.width);
	 	getWindow().setAttributes(lp);
	 	 	// Checking the box stores hidepin as 1, and unchecking it stores 0.
	 	 	isshowagain.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
	 			@Override
	 			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
	 				if(isChecked){
	 					cfprefProviderWrapper.setPreferenceStringValue("hidepin","1");
	 				}else {
	 					cfprefProviderWrapper.setPreferenceStringValue("hidepin","0");
	 				}
	 			}
	 	});
	 	}
	 	@Override
	 	public void onClick(View v) {

	 		// Both the OK button and any other view dismiss the dialog.
	 		switch (v.getId()) {


	 		case R.id.wel_hihi_ok:

	 		this.dismiss();
	 		break;
	 		default:
	 		this.dismiss();
	 		break;
	 		}
	 	}
	 	}

}
