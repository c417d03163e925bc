/*
 * Shows the user's referral code and the credit each side earns, fetched through a bound messenger
 * service, and lets the user share the code. onCreate binds the service. Once connected, the
 * activity registers its own Messenger under a module name and, after a 200 ms delay, sends
 * request 1011 carrying a URL and the stored SSO token. Replies come back to the inner handler,
 * which fills the three text views when the error code is "000". onDestroy unregisters and
 * unbinds, and sharing uses whatever text the code view holds at click time.
 */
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
import android.view.View;
import android.widget.TextView;

import com.LorreTix.R;
import com.LorreTix.utils.Log;
import com.LorreTix.utils.PreferencesProviderWrapper;
import com.LorreTix.utils.PreferencesWrapper;
import com.LorreTix.utils.httpgetdataserver;

import java.util.HashMap;

public class referral extends Activity implements View.OnClickListener {
	/**
	 * Message codes shared with the service: register and unregister the reply messenger, send a
	 * request whose type rides in arg1, and receive a result whose strings arrive in the data
	 * bundle.
	 */
	static final int MSG_REGISTER_CLIENT = 1;
	static final int MSG_UNREGISTER_CLIENT = 2;
	static final int MSG_SET_INT_VALUE = 3;
	static final int MSG_SET_STRING_VALUE = 4;
	private static final String THIS_FILE = "referral";
	private PreferencesWrapper prefsWrapper;
	long frist_press = 0;
	PreferencesProviderWrapper cfprefProviderWrapper;
	TextView acc_balance;
	TextView referral_code;
	TextView yourcredit;
	TextView theycredit;
	/**
	 * Holds the result of bindService and guards both sending and unbinding.
	 */
	boolean mhttpgetIsBound = false;
    /**
     * Every outgoing message names this messenger as replyTo, so the service's answers reach
     * httpClientHandler_setting.
     */
    final Messenger httpdailerMessenger = new Messenger(new httpClientHandler_setting());    
    /**
     * Null until onServiceConnected and again after a disconnect; while null, sendMessageToService
     * drops requests without notice.
     */
    Messenger mService_http_dailer = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.referral);
        prefsWrapper = new PreferencesWrapper(this);
        cfprefProviderWrapper = new PreferencesProviderWrapper(this);
        acc_balance=(TextView)findViewById(R.id.acc_balance);
        referral_code=(TextView)findViewById(R.id.referral_code);
        yourcredit=(TextView)findViewById(R.id.yourcredit);
        theycredit=(TextView)findViewById(R.id.theycredit);
        cfprefProviderWrapper.getPreferenceStringValue("username","");
        findViewById(R.id.go_back).setOnClickListener(this);
        findViewById(R.id.refferral_invite_share).setOnClickListener(this);
       
        // Binding here pairs with the unbind in onDestroy.
        doBindhttpgetService();
    } 
    
    @Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.go_back) {
			finish();
		}
		if(id == R.id.refferral_invite_share) { 
	    	String context_str = getResources().getString(R. string.referral_share);
	    	// Each "xxx" in the share template becomes the displayed code; before a reply arrives,
	    	// that is whatever text the layout gives the view.
	    	context_str=context_str.replace("xxx", referral_code.getText().toString());
	    	    Intent share = new Intent(Intent.ACTION_SEND);
	    	    share.setType("text/plain");
	    	    share.putExtra(Intent.EXTRA_TEXT, context_str);
	    	    startActivity(Intent.createChooser(share, "Share Via"));
	    	}
	}
    
    void doBindhttpgetService() {
    	Log.d(THIS_FILE,"doBindhttpgetService httpgetdataserver.class"); 
    	// Binds through the application context, so the unbind below must use that same context.
    	mhttpgetIsBound=  getApplicationContext().bindService(new Intent(this, httpgetdataserver.class),
    	                                              mConnection_setting_http, 
    	                                              Context.BIND_AUTO_CREATE);    
       
    }    
    void doUnbindhttpgetService() {
    	Log.d(THIS_FILE,"doUnbindhttpgetService httpgetdataserver.class"); 
    	if (mhttpgetIsBound) {
    		if (mService_http_dailer != null) {
    			try {
    				// Unregisters first so the service stops addressing this messenger; a
    				// RemoteException is ignored because there is nothing left to undo.
    				Message msg = Message.obtain(null,
    						MSG_UNREGISTER_CLIENT);
    				msg.replyTo = httpdailerMessenger;
    				mService_http_dailer.send(msg);
    			} catch (RemoteException e) {
    				// There is nothing special we need to do if the service has
    				// crashed.
    			}
    		}    		 
    		if(mConnection_setting_http != null) {
    			getApplicationContext().unbindService(mConnection_setting_http); 
    			// Clearing the connection makes a repeated call skip unbindService.
    			mConnection_setting_http=null;
    		}   	
    		mhttpgetIsBound = false;
    	}
    }
    private void sendMessageToService(int msgstatus,String[] para) {
    	if (mhttpgetIsBound && mService_http_dailer!= null) {
    		try {
        		Log.d(THIS_FILE,"sendMessageToService httpgetdataserver.class type:"+msgstatus); 
    			// The request type goes in arg1 and the parameter array in obj; the message is
    			// dropped unless bound and connected.
    			Message msg = Message.obtain(null,
    					MSG_SET_INT_VALUE, msgstatus, 0,para);
    			msg.replyTo = httpdailerMessenger;
    			mService_http_dailer.send(msg);   			
           	} catch (RemoteException e) {
    		}
    	}
    }    
    private ServiceConnection mConnection_setting_http = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder service) {
			Log.d(THIS_FILE, ">>>>>>>>>>>>>>>mConnection_setting_http try");
			mService_http_dailer = new Messenger(service);	
			Log.d(THIS_FILE, ">>>>>>>>>>>>>>>onServiceConnected done");
			try {
				Message msg = Message.obtain(null,MSG_REGISTER_CLIENT);
				msg.replyTo = httpdailerMessenger;
				Bundle b = new Bundle();
				// The module name tells the service which client registered.
				b.putString("ModuleName", "referral");
				msg.setData(b);
				mService_http_dailer.send(msg);			
			}catch (RemoteException e) {
			}
			Log.d(THIS_FILE, ">>>>>>>>>>>>>>>onServiceConnected SEND  msg");
			// Schedules the referral request through PostHandlerGetbalance, which posts it with a
			// fixed 200 ms delay.
			PostHandlerGetbalance(200);
		}
	
		public void onServiceDisconnected(ComponentName className) {
			mService_http_dailer = null;
		}
    };
    
    class httpClientHandler_setting extends Handler {
		@Override
		public void handleMessage(Message msg) {
			Log.d(THIS_FILE, "IncomingHandler testhttp **************");
			switch (msg.what) {
				case MSG_SET_STRING_VALUE:
					Log.d(THIS_FILE, "testhttp getresult result    Balance $" +msg.getData().getString("balance")+
							"  Charge $"+msg.getData().getString("charge")+"  Min.Rate-"+msg.getData().getString("rate")+
							" pbupdate :"+msg.getData().getString("pbupdate")+"  AreaName-"+msg.getData().getString("areacode")+
							"  MaxTalkTime-"+msg.getData().getString("min")+"  ErrorCode-"+msg.getData().getString("errorcode")+
							"  pubdate-"+msg.getData().getString("pubdate")+"  promourl-"+msg.getData().getString("promourl")+
							"  NewAccount-"+msg.getData().getString("newAccount")+"  Phone-"+msg.getData().getString("phone")+
							"  Requested Pin-"+msg.getData().getString("pin"));													
					String ErrorCode=msg.getData().getString("errorcode");
					String requestid=msg.getData().getString("requestid");
					Log.d(THIS_FILE,"handleMessage result is ErrorCode:" + ErrorCode + " requestid:" +requestid );							
					// Only replies tagged "1011" update the screen; other message codes go to the
					// default branch.
					if(msg.getData().getString("requestid").equals("1011")) {
						// Any error code other than "000" leaves the views unchanged.
						if(ErrorCode.equals("000"))
						{
							HashMap<String, Object> readmap=(HashMap<String, Object>)msg.getData().getSerializable("msgbody");
							if(readmap!=null)
							{
								String ReferralCharge=(String)readmap.get("ReferralCharge");
								String ReferralCode=(String)readmap.get("ReferralCode");
								// Missing keys become empty strings, so a missing charge still
								// yields a "$" label instead of "null".
								ReferralCode=(ReferralCode==null?"":ReferralCode);						
								String ReferralCharge1=(String)readmap.get("ReferralCharge1");
								String ReferralCharge2=(String)readmap.get("ReferralCharge2");
								ReferralCharge1=(ReferralCharge1==null?"":ReferralCharge1);
								ReferralCharge2=(ReferralCharge2==null?"":ReferralCharge2);
								String refferral_you=getResources().getString(R. string.refferral_you);
								String refferral_they=getResources().getString(R. string.refferral_they);
								// Every "5" in the template is replaced with "$" plus the charge;
								// for a template containing "5" and a charge of "2.50", the text
								// shows "$2.50" in that place.
								refferral_you=refferral_you.replace("5", "$"+ReferralCharge1);
								refferral_they=refferral_they.replace("5", "$"+ReferralCharge2);
								yourcredit.setText(refferral_you);
								theycredit.setText(refferral_they);
								referral_code.setText(ReferralCode);								
								Log.d(THIS_FILE,"handleMessage result is ErrorCode 123:" + ErrorCode + " requestid:" +requestid +" readmap:"+readmap);
							}
						}
						// This break sits inside the 1011 branch, so string results with any other
						// request id fall through to the default handling.
						break;
					}						
				default:
					super.handleMessage(msg);
			    }	
			}	
    }
	void PostHandlerGetbalance(int msgid) {
		Message message = new Message();
	    message.what = msgid;
	    Runnable r = new Runnable() {
	    public void run() {	    
	    	Getreferral_NGT();
	       }
	    };
	    // mHandler is created with the activity on the main thread, so Getreferral_NGT runs on the
	    // UI thread.
	    mHandler.postDelayed(r,200);  		
	}
	private Handler mHandler = new Handler();  
    
	@Override
	protected void onResume() {
		super.onResume();		 
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters from the service and releases the binding when the screen closes.
		doUnbindhttpgetService();
	}
	void Getreferral_NGT() {
		// Only slots 0 (request URL) and 1 (token) are filled; the rest stay null.
		String[] getarr=new String[5];
		getarr[0] =getResources().getString(R. string.httpurl_reffer_str);
		cfprefProviderWrapper.getPreferenceStringValue("SSOToken");
	    // An empty token is sent if none is stored.
	    String SSOToken=cfprefProviderWrapper.getPreferenceStringValue("SSOToken","");
	    getarr[1] =SSOToken;
	    // 1011 is the request id that the reply handler matches.
	    sendMessageToService(1011,getarr);  
	}	
}
