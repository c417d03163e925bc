/*
 * Screen where the user enters a referral code and submits it through a bound service that
 * exchanges Android Messenger messages. onCreate wires the buttons and binds the service; once
 * connected, the screen registers its replyTo Messenger so replies reach
 * httpClientHandler_setting. A valid submit disables both buttons and, 200 ms later, sends request
 * 1012 with a URL, the stored SSOToken and the code; the 1012 reply shows a result dialog and
 * re-enables the buttons. onDestroy unregisters and unbinds.
 */
package com.LorreTix.ui;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.LorreTix.R;
import com.LorreTix.utils.Log;
import com.LorreTix.utils.LoginErrorshowDialog;
import com.LorreTix.utils.PreferencesProviderWrapper;
import com.LorreTix.utils.httpgetdataserver;

import java.util.HashMap;

public class friendreferral extends Activity  implements View.OnClickListener {
	private static final String THIS_FILE = "friendreferral";
	long frist_press = 0;
	PreferencesProviderWrapper cfprefProviderWrapper;
	TextView acc_balance;
	EditText referralcode;
	
	//http 
	boolean mhttpgetIsBound=false;
	/**
	 * Reply channel handed to the service in each message's replyTo; its handler is created while
	 * the activity is constructed on the main thread, so replies run on the UI thread.
	 */
	final Messenger httpdailerMessenger = new Messenger(new httpClientHandler_setting());
	/**
	 * Set in onServiceConnected and cleared on disconnect; while null, sendMessageToService sends
	 * nothing.
	 */
	Messenger mService_http_dailer = null;
	/**
	 * Message what codes for this exchange: register and unregister the client, send a request (3)
	 * and receive a result (4).
	 */
	static final int MSG_REGISTER_CLIENT = 1;  
	static final int MSG_UNREGISTER_CLIENT = 2;
	static final int MSG_SET_INT_VALUE = 3; 
	static final int MSG_SET_STRING_VALUE = 4;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.friendrefferral);
		cfprefProviderWrapper = new PreferencesProviderWrapper(this);
		acc_balance=(TextView)this.findViewById(R.id.acc_balance);
		referralcode=(EditText) findViewById(R.id.referralcode);
		
		findViewById(R.id.go_back).setOnClickListener(this);
		findViewById(R.id.refferal_submit).setOnClickListener(this);
		findViewById(R.id.refferal_submit2).setOnClickListener(this);
		doBindhttpgetService();
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		// No return here, but the id cannot also match a submit button, so the next check is
		// simply skipped.
		if (id == R.id.go_back) {
			finish();
		}
		
		if(id == R.id.refferal_submit || id == R.id.refferal_submit2){
			// Checks only that the text is exactly 8 characters long; e.g. 7 or 9 characters open
			// the error dialog instead.
			if(referralcode.getText().toString().length() == 8){
				Button btn = (Button)findViewById(R.id.refferal_submit);
				Button btn2 = (Button)findViewById(R.id.refferal_submit2);
				// Both buttons stay disabled until the 1012 reply arrives, blocking a second
				// submission while one is pending; only the first button also gets the disabled
				// text, colour and background.
				btn.setEnabled(false);
				btn2.setEnabled(false);
				btn.setTextColor(Color.WHITE);
				btn.setText(getResources().getString(R.string.mobileairtime_disable_submit));
				btn.setBackgroundResource(R.drawable.login_btn_bg_disable);
				// Defers the actual request by 200 ms on the main thread.
				PostHandlerGetbalance(10);
			}else{
				// 8 digit referral failed dialog.
				String error_msg = getResources().getString(R.string.referralcode_err);
				LoginErrorshowDialog cd = new LoginErrorshowDialog(this, error_msg, 21);
				Window window = cd.getWindow();
				cd.setCanceledOnTouchOutside(false);
				window.setWindowAnimations(R.style.updowntylelogin);
				cd.show();
			}
		}

	}
	
	//http dialer servcice
	void doBindhttpgetService() 
	{
	    Log.d(THIS_FILE,"doBindhttpgetService httpgetdataserver.class");
	    // Binding through the application context means unbinding must use the same context, as
	    // doUnbindhttpgetService does; BIND_AUTO_CREATE starts the service if it is not running.
	    mhttpgetIsBound=this.getApplicationContext().bindService(new Intent(this, httpgetdataserver.class), mConnection_setting_http, Context.BIND_AUTO_CREATE);
	}
	
	void doUnbindhttpgetService() 
	{
	    Log.d(THIS_FILE,"doUnbindhttpgetService httpgetdataserver.class");
	    if (mhttpgetIsBound)
		{
	    	if (mService_http_dailer != null) 
	    	{
	    	    try 
	    	    {
	    	        // Sent before unbinding, while the connection still exists; replyTo identifies
	    	        // which client is leaving.
	    	        Message msg = Message.obtain(null,MSG_UNREGISTER_CLIENT);
	    	        msg.replyTo = httpdailerMessenger;
	    	        mService_http_dailer.send(msg);
	    	    }
	    	    catch (RemoteException e) 
	    	    {
	    	        // The service has crashed; nothing to do here.
	    	    }
	    	}
	    	if (mConnection_setting_http != null)
	    	{
	    		this.getApplicationContext().unbindService(mConnection_setting_http);
	    		// Nulling the connection, together with clearing the bound flag, keeps a repeated
	    		// call from unbinding twice.
	    		mConnection_setting_http = null;
	    	}
	        mhttpgetIsBound=false;
		}
	        
	}
	private ServiceConnection mConnection_setting_http = new ServiceConnection() 
	{
	    public void onServiceConnected(ComponentName className, IBinder service) 
	    {
	    	Log.d(THIS_FILE,">>>>>>>>>>>>>>>mConnection_setting_http try");
	        mService_http_dailer = new Messenger(service);
	        Log.d(THIS_FILE,">>>>>>>>>>>>>>>onServiceConnected done");
	        try 
	        {
	            // Registration carries replyTo so the service can answer, and ModuleName
	            // identifies this screen to it.
	            Message msg = Message.obtain(null,MSG_REGISTER_CLIENT);
	            msg.replyTo = httpdailerMessenger;
	            Bundle b = new Bundle();
	            b.putString("ModuleName", "friendreferral");
	            msg.setData(b);
	            mService_http_dailer.send(msg);
	        }
	        catch (RemoteException e) 
	        {
	            // The service has crashed before we could do anything with it;
	            // nothing to do here.
	        }
	        Log.d(THIS_FILE,">>>>>>>>>>>>>>>onServiceConnected SEND  msg");
	    }

	    public void onServiceDisconnected(ComponentName className) 
	    {
	        // This is called when the connection with the service has been
	        // unexpectedly disconnected -- that is, its process crashed.
	    	mService_http_dailer = null;

	    }

	};
	
	private void sendMessageToService(int requestid,String arr[]) 
	{
	    // If the service is not bound or not yet connected, the request is skipped without notice
	    // and the buttons stay disabled.
	    if ((mhttpgetIsBound)&&(mService_http_dailer!=null)) 
	    {
	        try 
	        {
	        	Log.d(THIS_FILE,"sendMessageToService httpgetdataserver.class type:"+requestid);
	            // Request id travels in arg1 and the parameter array in obj.
	            Message msg = Message.obtain(null,MSG_SET_INT_VALUE, requestid, 0,arr);
	            msg.replyTo = httpdailerMessenger;
	            mService_http_dailer.send(msg);
	        }
	        catch (RemoteException e) 
	        {
	        }
	    }

	}
	
	class httpClientHandler_setting extends Handler 
	{
	    @Override
	    public void handleMessage(Message msg) 
	    {
	    	Log.d(THIS_FILE,"IncomingHandler testhttp **************");
	        switch (msg.what) 
	        {
	            case MSG_SET_STRING_VALUE: 
	            	Log.d(THIS_FILE,"testhttp getresult result    Balance $"+msg.getData().getString("balance") +"  Charge $" +msg.getData().getString("charge")+"  Min.Rate-" 
	            +msg.getData().getString("rate")+" pbupdate :"+msg.getData().getString("pbupdate")+"  AreaName-"+ msg.getData().getString("areacode")+"  MaxTalkTime-"+msg.getData().getString("min")+"  ErrorCode-"
	            +msg.getData().getString("errorcode")+"  pubdate-"+msg.getData().getString("pubdate")+"  promourl-"+msg.getData().getString("promourl")
	            +"  NewAccount-"+msg.getData().getString("newAccount")
	            +"  Phone-"+msg.getData().getString("phone")+"  Requested Pin-"+msg.getData().getString("pin"));
	            	String ErrorCode = msg.getData().getString("errorcode");
	            	String requestid = msg.getData().getString("requestid");
	            	Log.d(THIS_FILE,"handleMessage result is ErrorCode:"+ErrorCode+" requestid:"+requestid);
	            	// Only replies tagged requestid 1012 are acted on; other results are just
	            	// logged.
	            	if(msg.getData().getString("requestid").equals("1012")){
						// The reply body is a serialized map; when it is null nothing is shown and
						// the buttons stay disabled.
						HashMap<String,Object> readmap = (HashMap<String,Object>)msg.getData().getSerializable("msgbody");
						if(readmap !=null){
							String balance =(String)readmap.get("balance");
							String resultcode =(String)readmap.get("resultcode");
							String error_msg =(String)readmap.get("error_msg");
							// Resultcode "000" selects the success text instead of the server's
							// error_msg, with each match of the regex x.xx (the dot matches any
							// character) replaced by the balance, e.g. x.xx becomes 5.00 for
							// balance "5.00".
							if(resultcode != null && resultcode.equals("000")){
								error_msg  = getResources().getString(R.string.bouns_succ).replaceAll("x.xx", balance);
							}
							
							LoginErrorshowDialog cd = new LoginErrorshowDialog(friendreferral.this, error_msg, 21);
							Window window = cd.getWindow();
							cd.setCanceledOnTouchOutside(false);
							window.setWindowAnimations(R.style.updowntylelogin);
							cd.show();
							Log.d(THIS_FILE,"handleMessage result is ErrorCode 123:"+ErrorCode+" requestid:"+requestid+" readmap:"+readmap);
							// Restores the submit buttons to the state they had before onClick
							// disabled them.
							Button btn = (Button)findViewById(R.id.refferal_submit);
							Button btn2 = (Button)findViewById(R.id.refferal_submit2);
							btn.setEnabled(true);
							btn2.setEnabled(true);
							btn.setTextColor(Color.BLACK);
							btn.setText(getResources().getString(R.string.mobileairtime_submit));
							btn.setBackgroundResource(R.drawable.login_btn_bg);
						}
	            	}
	                break;
	            default:
	                super.handleMessage(msg);
	        }
	    }
	}
	
	private Handler mHandler = new Handler(); 
	void PostHandlerGetbalance(int type) 
	{
		Message message = new Message();
		message.what = type;
		Runnable r = new Runnable()  
        {  
       	 public void run()  
           { 
       		 Getreferral_NGT();
           }  
        };  
        mHandler.postDelayed(r, 200);  
	}
	
	protected void onResume() {
		super.onResume();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unbinding here releases the application-context binding, which would otherwise outlive
		// the screen.
		doUnbindhttpgetService();
	}
	
	void Getreferral_NGT()
	{
		// Only slots 0 to 2 are filled: the request URL from resources, SSOToken from preferences
		// (empty string if absent) and the typed code; slots 3 and 4 stay null.
		String getarr[] = new String[5];
		getarr[0]=getResources().getString(R.string.httpurl_reffer_str);
		cfprefProviderWrapper.getPreferenceStringValue("SSOToken");
		String SSOToken = cfprefProviderWrapper.getPreferenceStringValue("SSOToken","");
		getarr[1]=SSOToken;
		getarr[2]=referralcode.getText().toString();
	    // 1012 is the request id the reply handler matches to show the result.
	    sendMessageToService(1012, getarr);
	}
	
	
}
