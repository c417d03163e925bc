/*
 * Screen that asks a bound background service to set up a callback between two phone numbers or to
 * look up a call rate, and shows the service's replies. onCreate binds httpgetdataserver, and once
 * connected the ServiceConnection registers httpdailerMessenger as the reply target. Button taps
 * build String[] requests in CallBackReq or GetRateReq and pass them through sendMessageToService.
 * Replies come back to httpClientHandler_dailer, keyed by a requestid string. After a callback
 * request, a dialog counts down through the shared Wait_SMS_timeout field, driven by runnables
 * posted to mHandler; the called number is saved on pause and restored on resume when the intent
 * has no extras.
 */
package com.LorreTix.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.LorreTix.R;
import com.LorreTix.utils.Log;
import com.LorreTix.utils.PreferencesProviderWrapper;
import com.LorreTix.utils.httpgetdataserver;

import java.util.HashMap;

public class callback extends Activity implements View.OnClickListener
{

	/**
	 * Message codes shared with the service: register and unregister the reply target, send a
	 * request (request id in arg1, String[] in obj) and receive a reply (data Bundle with string
	 * fields).
	 */
	static final int MSG_REGISTER_CLIENT = 1;
	static final int MSG_UNREGISTER_CLIENT = 2;
	static final int MSG_SET_INT_VALUE = 3;
	static final int MSG_SET_STRING_VALUE = 4;
	/**
	 * Set from the result of bindService; both unbinding and sending check it first.
	 */
	boolean mhttpgetIsBound=false;
	/**
	 * Reply endpoint passed as replyTo on every outgoing message; its Handler is created during
	 * construction, so replies are handled on the main thread.
	 */
	final Messenger httpdailerMessenger = new Messenger(new httpClientHandler_dailer());
	/**
	 * Null until onServiceConnected runs and again after a disconnect; every send checks it.
	 */
	Messenger mService_callingcard_dailer = null;
	private ServiceConnection mConnection_callingcard_http = new ServiceConnection() 
	{
		public void onServiceConnected(ComponentName className, IBinder service) {
			Log.d(THIS_FILE,">>>>>>>>>>>>>>>mConnection_callingcard_http try");
			mService_callingcard_dailer = new Messenger(service);
			Log.d(THIS_FILE,">>>>>>>>>>>>>>>onServiceConnected done");
			// Registers straight away so the service knows where to reply; ModuleName carries
			// THIS_FILE. If the send throws RemoteException, registration is skipped without
			// notice.
			try {
				Message msg = Message.obtain(null,MSG_REGISTER_CLIENT);
				msg.replyTo = httpdailerMessenger;
				Bundle b = new Bundle();
				b.putString("ModuleName",THIS_FILE);
				msg.setData(b);
				mService_callingcard_dailer.send(msg);
			} 
			catch (RemoteException e) {
			}
		}

		public void onServiceDisconnected(ComponentName className) {
			mService_callingcard_dailer = null;
		}

	};

	private static final String THIS_FILE = "callback";
	/**
	 * Static, so it is shared by every instance of this screen; each request button sets it to 4.
	 */
	static int GET_HTTP_DATA_STATE=0;
	PreferencesProviderWrapper cfprefProviderWrapper;
	/**
	 * Seconds left on the callback dialog; reset to 30 on each send and decremented by the posted
	 * runnable.
	 */
	int Wait_SMS_timeout=30;
	CustomDialogcb CuDialog;
	private Handler mHandler = new Handler();
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters the reply messenger and releases the binding so the service is not held
		// after the screen is gone.
		doUnbindhttpgetService();
	}
	@Override
	protected void onPause() {
		super.onPause();
		EditText edt_entry_called= (EditText)findViewById(R.id.edittext_entry_callingnumber);
		// Saves only a non-empty number, so clearing the field does not erase the stored value;
		// onResume reads it back when the intent has no extras.
		if(edt_entry_called.getText().length()>0)
			cfprefProviderWrapper.setPreferenceStringValue("callednumber",edt_entry_called.getText().toString());
	}

	public void onClick(View v) 
	{
		int getid = v.getId();
		System.out.println("getid="+getid);
		// "none" stands for no stored user; GetRateReq uses the same sentinel to skip sending.
		String getUserName= cfprefProviderWrapper.getPreferenceStringValue("username","none");
		if(getid==R.id.savephonebook1)
		{
			Uri uri = Uri.parse("content://contacts/people");
			Intent localIntent1 = new Intent(Intent.ACTION_PICK, uri);
		}
		if(getid==R.id.savephonebook)
		{
			EditText text = (EditText)findViewById(R.id.edittext_entry_callingnumber);
			Intent localIntent1 = new Intent(Intent.ACTION_GET_CONTENT);
			localIntent1.setType("vnd.android.cursor.item/phone");
		}

		if(getid==R.id.callback_CallBack_Send)
		{
			GET_HTTP_DATA_STATE=4;
			String[] ss=new String[5]; 
			EditText edt_entry_called= (EditText)findViewById(R.id.edittext_entry_callingnumber);
			EditText edt_entry_callling= (EditText)findViewById(R.id.edittext_callback_calling);
			ss[0]=getResources().getString(R.string.httpurl_str);
			ss[1]=getUserName;
			ss[2]=edt_entry_called.getText().toString();
			ss[3]=edt_entry_callling.getText().toString();
			Log.d(THIS_FILE,"callback_Check_rate callback");
			System.out.println("callback_CallBack_Send ");
			// The calling field goes first (A number) and the called field second (B number);
			// CallBackReq returns early if either is empty.
			CallBackReq(edt_entry_callling.getText().toString(),edt_entry_called.getText().toString());
			// A new dialog is created for each send, replacing the reference the countdown
			// runnable checks.
			CuDialog= new CustomDialogcb(this);
			CuDialog.show();
			// The countdown reads its length from this field; the argument to
			// PostHandlerSHow_TimeOUT does not set it.
			Wait_SMS_timeout=30;
			PostHandlerSHow_TimeOUT(Wait_SMS_timeout);

		}
		if(getid==R.id.callback_Check_rate)
		{
			System.out.println("callback_Check_rate ");
			GET_HTTP_DATA_STATE=4;
			String[] ss=new String[5]; 
			EditText edt_entry_called= (EditText)findViewById(R.id.edittext_entry_callingnumber);
			EditText edt_entry_callling= (EditText)findViewById(R.id.edittext_callback_calling);
			ss[0]=getResources().getString(R.string.httpurl_str);
			ss[1]=getUserName;
			ss[2]=edt_entry_called.getText().toString();
			ss[3]=edt_entry_callling.getText().toString();
			Log.d(THIS_FILE,"callback_Check_rate callback");
			TextView txt_callback_sendok= (TextView)findViewById(R.id.textView_allback_sending);
			// Clears the last callback status so it is not shown next to the new rate result.
			txt_callback_sendok.setText("");
			System.out.println("callback_Check_rate ");
			GetRateReq(edt_entry_called.getText().toString());
		}

		if(getid==R.id.gohome)
		{
			System.out.println("callback_done ");
			finish();
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.callback);
		cfprefProviderWrapper = new PreferencesProviderWrapper(this);

		findViewById(R.id.gohome).setOnClickListener(this);
		findViewById(R.id.callback_Check_rate).setOnClickListener(this);
		findViewById(R.id.callback_CallBack_Send).setOnClickListener(this);
		findViewById(R.id.savephonebook).setOnClickListener(this);
		findViewById(R.id.savephonebook1).setOnClickListener(this);
		EditText edt_entry_called= (EditText)findViewById(R.id.edittext_entry_callingnumber);
		EditText edt_entry_callling= (EditText)findViewById(R.id.edittext_callback_calling);
		edt_entry_called.setInputType(InputType.TYPE_CLASS_PHONE); 
		edt_entry_callling.setInputType(InputType.TYPE_CLASS_PHONE); 
		doBindhttpgetService();

	}
	@Override
	protected void onResume() {
		Intent Intent1 = getIntent();
		Bundle b=Intent1.getExtras() ;
		if(b!=null)
		{
			String Open_str=b.getString("callback");
			// Fills both fields from extras only when the "callback" extra is "true".
			if(Open_str.equals("true"))
			{
				String called_str=b.getString("called");
				// Strips dashes, so "555-0100" becomes "5550100".
				called_str=called_str.replaceAll("-","");
				String calling_str=b.getString("calling");
				EditText edt_entry_called= (EditText)findViewById(R.id.edittext_entry_callingnumber);
				edt_entry_called.setText(called_str);

				EditText edt_entry_callling= (EditText)findViewById(R.id.edittext_callback_calling);
				edt_entry_callling.setText(calling_str);
			}
		}
		super.onResume();
		// This runs after the intent extras are applied, so a stored, non-empty callbackname replaces the
		// calling number passed in the intent.
		String callbackname= cfprefProviderWrapper.getPreferenceStringValue("callbackname","none");
		if(!callbackname.equalsIgnoreCase("none") && callbackname.length() > 0)
		{
			EditText edt_entry_callling= (EditText)findViewById(R.id.edittext_callback_calling);
			edt_entry_callling.setText(callbackname);
		}
		if(b==null)
		{
			// With no extras the saved called number is restored; the empty default clears the
			// field when nothing was saved.
			String callednumber= cfprefProviderWrapper.getPreferenceStringValue("callednumber","");
			EditText edt_entry_called= (EditText)findViewById(R.id.edittext_entry_callingnumber);
			edt_entry_called.setText(callednumber);
		}
			
	}
	void doBindhttpgetService() {
		Log.d(THIS_FILE,"doBindhttpgetService httpgetdataserver.class");
		// Binds through the application context, and doUnbindhttpgetService unbinds through the
		// same context, as it must. BIND_AUTO_CREATE starts the service if it is not running.
		mhttpgetIsBound= getApplicationContext().bindService(new Intent(this,httpgetdataserver.class),mConnection_callingcard_http, Context.BIND_AUTO_CREATE);
		Log.d(THIS_FILE,"doBindhttpgetService mhttpgetIsBound="+mhttpgetIsBound);
	}
	void doUnbindhttpgetService() {
		Log.d(THIS_FILE,"doUnbindhttpgetService httpgetdataserver.class");
		if (mhttpgetIsBound) {
			// Unregistering needs a live connection, but unbinding still happens even when the
			// service never connected.
			if (mService_callingcard_dailer != null) {
				try {
					Message msg = Message.obtain(null,MSG_UNREGISTER_CLIENT);
					msg.replyTo = httpdailerMessenger;
					mService_callingcard_dailer.send(msg);
				} 
				catch (RemoteException e) {
				}
			}
			getApplicationContext().unbindService(mConnection_callingcard_http);
			mhttpgetIsBound= false;
		}
	} 
	private void sendMessageToService(int requestid, String[] para) {
		// A request made before onServiceConnected, or after a disconnect, is dropped without any
		// message to the user.
		if(mhttpgetIsBound)
			if(mService_callingcard_dailer != null) 
				try {
					Log.d(THIS_FILE,"sendMessageToService httpgetdataserver.class");
					// The request id rides in arg1 and the parameter array in obj; the reply
					// messenger is attached so the service can answer.
					Message msg = Message.obtain(null,MSG_SET_INT_VALUE, requestid, 0, para);
					msg.replyTo=httpdailerMessenger;
					mService_callingcard_dailer.send(msg);
				}
			catch (RemoteException e)
			{
			}
	}
	class httpClientHandler_dailer extends Handler
	{			 
		@Override
		public void handleMessage(Message msg) 
		{
			switch (msg.what) 
			{

			case MSG_SET_STRING_VALUE:
				Log.d(THIS_FILE,  "testhttp getresult"+ "    "+"Balance $"+msg.getData().getString("balance")+
				"  Charge $"+msg.getData().getString("charge")+
				"  Min.Rate-"+msg.getData().getString("rate")+
				"  AreaName-"+msg.getData().getString("areacode")+
				"  MaxTalkTime-"+msg.getData().getString("min")+
				"  ErrorCode-"+msg.getData().getString("errorcode")+
				"  NewAccount-"+msg.getData().getString("newAccount")+
				"  Requested Pin-"+msg.getData().getString("pin")
					);
				// Success codes differ by request: "0" for 1007 and 1005, "000" for 4 and for any
				// other id.
				String ErrorCode = msg.getData().getString("errorcode");
				TextView textView_allback_sending= (TextView)findViewById(R.id.textView_allback_sending);
				// Request 1007 is the callback request from CallBackReq; the status line shows
				// success or failure.
				if(msg.getData().getString("requestid").equals("1007"))
				{
					
					
					// The msgbody map is read here only for logging.
					HashMap<String, Object> readmap=(HashMap<String, Object>)msg.getData().getSerializable("msgbody");
					if(ErrorCode.equals("0"))
					{
						textView_allback_sending.setText(R.string.callback_success);
					}
					else
					{	
						textView_allback_sending.setText(R.string.callback_fail);
					}
					Log.d(THIS_FILE,"handleMessage MSG_callBack_FOR_AGT_PHONE is ErrorCode :"+ErrorCode +" readmap:"+readmap);
				}
				else if(msg.getData().getString("requestid").equals("1005"))
				{
					if(ErrorCode.equals("0"))
					{
						// For request 1005 (the rate lookup from GetRateReq) the rate comes from
						// the msgbody map, not from the "rate" field. Nothing is shown when the
						// error code is not "0" or the map is null.
						HashMap<String, Object> readmap=(HashMap<String, Object>)msg.getData().getSerializable("msgbody");
						if(readmap!= null)
						{
							String cbratePerMinute=(String) readmap.get("cbratePerMinute");
							String strint =(String)readmap.get("ctratePerMinute");
								
							Log.d(THIS_FILE,"handleMessage MSG_rateCheck_FOR_AGT_PHONE is ErrorCode :"+ErrorCode +" cbratePerMinute:"+cbratePerMinute +" readmap:"+readmap);
							TextView txt_callback_rate= (TextView)findViewById(R.id.textView_allback_rate_show);
							txt_callback_rate.setText(R.string.callback_rate_str);
							// The rate is appended after the label, so a value of "0.02" reads as
							// the label text followed by 0.02.
							txt_callback_rate.append(cbratePerMinute);
						}
					}
				}
				else if(msg.getData().getString("requestid").equals("4"))
				{
					if(ErrorCode.equals("000"))
						textView_allback_sending.setText(R.string.callback_success);	
					else
					{
						textView_allback_sending.setText(R.string.callback_fail);
					}
				}
				else
				{
					// Any other request id clears the status line and always shows the "rate"
					// field. Only on "000" does it also show the balance, reusing the status
					// variable for the balance view; otherwise a centered toast reports the
					// failure.
					textView_allback_sending.setText("");
					if(ErrorCode.equals("000"))
					{
						TextView txt_callback_rate= (TextView)findViewById(R.id.textView_allback_rate_show);
						txt_callback_rate.setText(R.string.callback_rate_str);
						txt_callback_rate.append(msg.getData().getString("rate"));
						textView_allback_sending= (TextView)findViewById(R.id.textView_allback_balance_show);
						textView_allback_sending.setText(R.string.callback_balance_str);
						textView_allback_sending.append(msg.getData().getString("balance"));
					}
					else
					{
						TextView txt_callback_rate= (TextView)findViewById(R.id.textView_allback_rate_show);
						txt_callback_rate.setText(R.string.callback_rate_str);
						txt_callback_rate.append(msg.getData().getString("rate"));
						Log.d(THIS_FILE, "can not register callingcard!");
						Toast toast =Toast.makeText(getApplicationContext(), "callback fail!"
								, Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}

				}
				break;

			default:
				// Only MSG_SET_STRING_VALUE is handled; other codes fall through to the default
				// Handler.
				super.handleMessage(msg);
			}
		}
	}
	void GetRateReq(String Desnumber)
	{
		if(Desnumber==null)
			return;
		if(Desnumber.length()==0)
			return;
		
		// Layout: URL, user name, country code, destination number, token.
		String[] getarr=new String[5];
		getarr[0]=getResources().getString(R.string.httpurl_str);
		cfprefProviderWrapper.getPreferenceStringValue("username");
		Log.d(THIS_FILE,"CallBackReq username :"+cfprefProviderWrapper.getPreferenceStringValue("username","none"));
		String getUserName= cfprefProviderWrapper.getPreferenceStringValue("username","none");
		getarr[1]= getUserName;
		cfprefProviderWrapper.getPreferenceStringValue("password","");
		String countrycode= cfprefProviderWrapper.getPreferenceStringValue("countrycode","");
		String SSOToken= cfprefProviderWrapper.getPreferenceStringValue("SSOToken","");
		getarr[2]= countrycode;
		getarr[3]= Desnumber;
		getarr[4]=SSOToken;
		if(!getUserName.equalsIgnoreCase("none"))
		{	
			// Sent only when a user name is stored, unlike CallBackReq, which sends regardless.
			sendMessageToService(1005, getarr);
		}
	}
	void CallBackReq(String cbackANum,String cbackBNum)
	{
		if(cbackANum==null)
			return;
		if(cbackANum.length()==0)
			return;
		if(cbackBNum==null)
			return;
		if(cbackBNum.length()==0)
			return;
		
		// Eight slots, but only 0 to 5 are filled (URL, user, country code, A number, B number,
		// token); 6 and 7 stay null.
		String[] getarr=new String[8];
		getarr[0]=getResources().getString(R.string.httpurl_str);
		cfprefProviderWrapper.getPreferenceStringValue("username");
		Log.d(THIS_FILE,"CallBackReq username :"+cfprefProviderWrapper.getPreferenceStringValue("username","none"));
		String getUserName= cfprefProviderWrapper.getPreferenceStringValue("username","none");
		getarr[1]= getUserName;
		cfprefProviderWrapper.getPreferenceStringValue("password","");
		String countrycode= cfprefProviderWrapper.getPreferenceStringValue("countrycode","");
		String SSOToken= cfprefProviderWrapper.getPreferenceStringValue("SSOToken","");
		getarr[2]= countrycode;
		getarr[3]= cbackANum;
		getarr[4]= cbackBNum;
		getarr[5]= SSOToken;
		sendMessageToService(1007, getarr);
	}

	/**
	 * SetTimeOutSec uses the button found in onCreate, which runs on the first show(), so it may
	 * only be called after show(); onClick shows the dialog before starting the countdown.
	 */
	public class CustomDialogcb extends Dialog{
		Button button_enterpassword_ok;
		public CustomDialogcb(Context context) {
			super(context);
		}
		void SetTimeOutSec(int timeout)
		{
			button_enterpassword_ok.setText(R.string.ok_btn);
			// With timeout 29 the button reads the OK label followed by "(29)".
			button_enterpassword_ok.append("("+timeout+")");
		}
		@Override
		protected void onCreate(Bundle savedInstanceState) { 
			super.onCreate(savedInstanceState);
			// The title feature has to be requested before setContentView.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.callbackdialog);
			button_enterpassword_ok= (Button)findViewById(R.id.button_enterpassword_ok);
			button_enterpassword_ok.setOnClickListener( 
					new android.view.View.OnClickListener() { 
						public void onClick(View v) { 
							dismiss(); 
						}
					}); 
		} 		
	} 
	// Counts the dialog down once per second and dismisses it when the time runs out
	void PostHandlerSHow_TimeOUT(int msgid)
	{
		Message message = new Message();
		message.what = msgid;	
		// Each tick decrements and reposts itself. Starting from 30, the label shows 29 after one
		// second and 0 after thirty, and the next tick dismisses the dialog.
		Runnable r = new Runnable() {
			@Override  
			public void run() {
				if(Wait_SMS_timeout>0)
				{
					Wait_SMS_timeout=Wait_SMS_timeout-1;
				
					// If the user dismisses the dialog early, label updates stop but the countdown
					// keeps running until it reaches zero.
					if(CuDialog!= null&&CuDialog.isShowing()== true)
					{
						CuDialog.SetTimeOutSec(Wait_SMS_timeout);
					}
					// Reposts for the next second; the argument does not affect timing.
					PostHandlerSHow_TimeOUT(1);
				}
				else
				{
					if(CuDialog!= null&&CuDialog.isShowing()== true)
						CuDialog.dismiss();	
					Wait_SMS_timeout=0;
				}
				
			}
		};
		// Runs one second later on mHandler, on the main thread, so ticks and the dialog updates
		// happen on the UI thread.
		mHandler.postDelayed(r, 1000);
	}
}
