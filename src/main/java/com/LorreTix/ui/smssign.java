/*
 * Shows the user's SMS package status and lets them buy a 5-, 10- or 30-day unlimited SMS package
 * through a bound background service that makes the HTTP calls. onCreate binds httpgetdataserver,
 * and onServiceConnected registers this activity's Messenger under the module name "smssign". Each
 * onResume schedules request 1017, whose reply fills the views and the option-to-price map.
 * Tapping a day tile looks up that price and opens a confirmation dialog whose OK sends purchase
 * request 1018. Replies to both requests come back through httpClientHandler_setting, and
 * onDestroy unregisters and unbinds.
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
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.LorreTix.R;
import com.LorreTix.utils.Log;
import com.LorreTix.utils.LoginErrorshowDialog;
import com.LorreTix.utils.PreferencesProviderWrapper;
import com.LorreTix.utils.PreferencesWrapper;
import com.LorreTix.utils.httpgetdataserver;

import java.text.DateFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class smssign extends Activity implements View.OnClickListener{
	/**
	 * Message what-codes exchanged with the service: 1 and 2 register and unregister this client,
	 * 3 carries an outgoing request (arg1 is the request id), and 4 is the only code handled as a
	 * result.
	 */
	static final int MSG_REGISTER_CLIENT = 1;
	static final int MSG_UNREGISTER_CLIENT = 2;
	static final int MSG_SET_INT_VALUE = 3;
	static final int MSG_SET_STRING_VALUE = 4;
	private static final String THIS_FILE = "smssign";
	private PreferencesWrapper prefsWrapper;
	PreferencesProviderWrapper cfprefProviderWrapper;
	/**
	 * Selected package length in days; onClick only ever sets 5, 10 or 30, and onClick and
	 * SetSMSInfo both map it to an option name, falling back to the five-day option.
	 */
	int permitdays=5;
	TextView smsrate,acc_text,acc_expiry,acc_balance,free_expirydate_carrier,free_balance;
	LinearLayout day_10_ly,day_5_ly,day_30_ly;
	private DateFormat formatdate  = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	 long frist_press=0;
	/**
	 * Filled from each successful 1017 reply, keyed by SMSPackageOption with PurchasePrice as
	 * value; it is cleared only when a non-empty Offer array arrives, so an empty list keeps
	 * earlier prices, and for a duplicate option the later entry wins.
	 */
	HashMap<String, Object> mappricelist	=	new HashMap<String,Object>();
	/**
	 * Holds the result of bindService; while it is false, sendMessageToService and
	 * doUnbindhttpgetService do nothing.
	 */
	boolean mhttpgetIsBound = false;
	/**
	 * Attached as replyTo on every outgoing message, so results reach httpClientHandler_setting on
	 * the thread that created the activity.
	 */
	final Messenger httpdailerMessenger = new Messenger(new httpClientHandler_setting());
	/**
	 * Null until onServiceConnected and again after a disconnect; while it is null, requests are
	 * dropped without retry, including a 1017 whose 200 ms delay ends before the connection
	 * exists.
	 */
	Messenger mService_http_dailer = null;   //send msg http to service
	private ServiceConnection mConnection_setting_http = new ServiceConnection() { //httpget
	    public void onServiceConnected(ComponentName className, IBinder service) {
	    	Log.d(THIS_FILE, ">>>>>>>>>>>>>>>mConnection_setting_http try");
	        mService_http_dailer = new Messenger(service);//httpgetdataserver
	        Log.d(THIS_FILE, ">>>>>>>>>>>>>>>onServiceConnected done");
	        try {
	            // Registration carries both the reply Messenger and a ModuleName bundle entry, so
	            // the service can send results back to this client.
	            Message msg = Message.obtain(null,MSG_REGISTER_CLIENT);
	            msg.replyTo = httpdailerMessenger; //send to httpgetdataserver
	            //send the name of this activity, the service uses it to check
	        	 Bundle b = new Bundle();
		            b.putString("ModuleName","smssign");
		            msg.setData(b);
	            mService_http_dailer.send(msg);
	        } catch (RemoteException e) {
	            // In this case the service has crashed before we could even do anything with it
	        }
	        Log.d(THIS_FILE, ">>>>>>>>>>>>>>>onServiceConnected SEND  msg");
	    }
	    public void onServiceDisconnected(ComponentName className) {
	        // This is called when the connection with the service has been unexpectedly disconnected - process crashed.
	    	mService_http_dailer = null;

	    }
	};
	
	
	//result for setting,get balance,do payment ....
	class httpClientHandler_setting extends Handler {
	      /**
	       * Reads errorcode, requestid and the serializable HashMap "msgbody" from the bundle; any
	       * other what-code goes to the default Handler.
	       */
	      @Override
	      public void handleMessage(Message msg) {
	    	  Log.d(THIS_FILE, "IncomingHandler testhttp **************");
	          switch (msg.what) {
	          // Results for both requests arrive here and are told apart by requestid.
	          case MSG_SET_STRING_VALUE: //result from httpgetdataserver
		          Log.d(THIS_FILE,"testhttp getresult result    Balance $"+msg.getData().getString("balance")
		        		  +"  Charge $"+msg.getData().getString("charge")
		        		  +"  Min.Rate-"+msg.getData().getString("rate")
		        		  +" pbupdate :"+msg.getData().getString("pbupdate")
		        		  +"  AreaName-"+msg.getData().getString("areacode")
		        		  +"  MaxTalkTime-"+msg.getData().getString("min")
		        		  +"  ErrorCode-"+msg.getData().getString("errorcode")
		        		  +"  pubdate-"+msg.getData().getString("pubdate")
		        		  +"  promourl-"+msg.getData().getString("promourl")
		        		  +"  NewAccount-"	+msg.getData().getString("newAccount")
		        		  +"  Phone-"+msg.getData().getString("phone")
		        		  +"  Requested Pin-"+msg.getData().getString("pin") );
		          
		          
		          
		  		String ErrorCode				=	msg.getData().getString("errorcode");
				String requestid				=	msg.getData().getString("requestid");
				Log.d(THIS_FILE, "handleMessage result is ErrorCode:"+ErrorCode+" requestid:"+requestid );
				
				// Info reply: if errorcode is not "000", only the server's error_msg is shown in a
				// dialog. Otherwise the free credit, the rate and the free expiry are shown; for
				// example, rate "0.05" displays as the balance label + "0.05 " + the unit label.
				if(msg.getData().getString("requestid").equals("1017")){
					HashMap<String, Object> readmap	=	( HashMap<String, Object>) msg.getData().getSerializable("msgbody");
					if(readmap!=null){
						if(!ErrorCode.equals("000")){
							//show error
							String resultDesc				=	(String) readmap.get("error_msg");
							LoginErrorshowDialog cd 						= new LoginErrorshowDialog(smssign.this,resultDesc,21);
								 final Window window 								= cd.getWindow();
							cd.setCanceledOnTouchOutside(false);
							window.setWindowAnimations(R.style.updowntylelogin);
							cd.show();
						}else{
						String FreePackageCredit =	(String) readmap.get("FreePackageCredit");
						String SMSRate			=	(String) readmap.get("SMSRate");
						String FreeExpiryDate   =   (String) readmap.get("FreeExpiryDate");
						free_balance.setText(FreePackageCredit);
						smsrate.setText(getResources().getString(R.string.balance_leble)
							+SMSRate+" "+getResources().getString(R.string.sms_unit_lable));
						// The free expiry is shown only when it is exactly 11 characters; any
						// other length leaves the previous text in place.
						if(FreeExpiryDate!=null && FreeExpiryDate.length()==11){
							free_expirydate_carrier.setText(FreeExpiryDate);
						}
 						//Offer is a JSON object holding an "Offer" array of packages

						String Offer			=	(String) readmap.get("Offer");
						// Offer is parsed as JSON, for example
						// {"Offer":[{"SMSPackageOption":"TEN_DAY_SMS_UNLIMITED","PurchasePrice":"2.99"}]},
						// which yields the map entry TEN_DAY_SMS_UNLIMITED→"2.99".
						if(Offer!=null  && Offer.length()!=0){
							try {
								   JSONObject jsonhistory = new JSONObject(Offer);
								 if(!jsonhistory.isNull( "Offer" )){
									 JSONArray jsonArray1 = jsonhistory.getJSONArray( "Offer" );
										if(jsonArray1.length()>0){
											
											mappricelist.clear();
											for(int i=0;i<jsonArray1.length();i++){ 
								 				JSONObject jsonobj2 = jsonArray1.getJSONObject(i);
								 				String  SMSPackageOption="";
								 				if(!jsonobj2.isNull( "SMSPackageOption" )){
								 					 SMSPackageOption = jsonobj2.getString( "SMSPackageOption" );
								 				}
								 				
								 				String PurchasePrice = "";
								 				if(!jsonobj2.isNull( "PurchasePrice" )){
								 					 PurchasePrice = jsonobj2.getString( "PurchasePrice" );
								 				}
								 				// A package without SMSPackageOption is stored under
								 				// the key "", and onClick never looks up that key.
								 				mappricelist.put(SMSPackageOption, PurchasePrice);
								 			}
											//expiry date is taken from the first package
											JSONObject jsonobj1 = jsonArray1.getJSONObject(0);
											// The expiry label and date come from the first
											// package only, and are set only when the date is 11
											// characters long.
											if(!jsonobj1.isNull( "PackageExpiryDate" )){
										 		String PackageExpiryDate	=	 jsonobj1.getString( "PackageExpiryDate" );
										 		
										 		if(PackageExpiryDate!=null && PackageExpiryDate.length()==11){
										 			acc_text.setText(getResources().getString(R.string.expirydate_setting));
										 			acc_expiry.setText(PackageExpiryDate);
										 		}
										 	}
										}
								   }
								
							   } catch (JSONException e) {
									// Malformed JSON is only printed. Views already set stay as
									// they are, and the map may be left cleared or only partly
									// filled.
									e.printStackTrace();
							   }
						}
						
						Log.d(THIS_FILE, "handleMessage result is ErrorCode 123:"+ErrorCode+" requestid:"+requestid+" readmap:"+readmap );
					}
						
					}
					
					
				}else if(msg.getData().getString("requestid").equals("1018")){
					// Purchase reply: the error_msg is shown whatever the errorcode, so that text
					// is the only feedback. Prices and expiry are not refreshed here.
					HashMap<String, Object> readmap	=	( HashMap<String, Object>) msg.getData().getSerializable("msgbody");
					if(readmap!=null){
						String resultDesc				=	(String) readmap.get("error_msg");
						LoginErrorshowDialog cd 						= new LoginErrorshowDialog(smssign.this,resultDesc,21);
							 final Window window 							= cd.getWindow();
						cd.setCanceledOnTouchOutside(false);
						window.setWindowAnimations(R.style.updowntylelogin);
						cd.show();
						
						Log.d(THIS_FILE, "handleMessage result is ErrorCode 123:"+ErrorCode+" requestid:"
						+requestid+" readmap:"+readmap );
					}
				}
	              break;
	         
	          default:
	              super.handleMessage(msg);
	        
	          }
	      
	      }
	  }
	
	 /**
	  * Binds through the application context; the unbind at 225 uses the same context.
	  * BIND_AUTO_CREATE creates the service if it is not running.
	  */
	 void doBindhttpgetService() {
	    	Log.d(THIS_FILE, "doBindhttpgetService httpgetdataserver.class");
		   	mhttpgetIsBound = getApplicationContext().bindService(new Intent(this, httpgetdataserver.class), mConnection_setting_http, Context.BIND_AUTO_CREATE);
	 }
	 
	 
	 	/**
	 	 * Sends the unregister message before unbinding, so the service drops this reply
	 	 * Messenger. Clearing the connection and the bound flag makes a second call a no-op.
	 	 */
	 	void doUnbindhttpgetService() {
	    	Log.d(THIS_FILE, "doUnbindhttpgetService httpgetdataserver.class");
	    	if (mhttpgetIsBound) {
	            // If we have received the service, and hence registered with
	            // it, then now is the time to unregister.
	            if (mService_http_dailer != null) {
	                try {
	                    Message msg = Message.obtain(null,MSG_UNREGISTER_CLIENT);
	                    msg.replyTo = httpdailerMessenger;
	                    mService_http_dailer.send(msg);
	                    
	                } catch (RemoteException e) {
	                    // There is nothing special we need to do if the service has crashed.
	                }
	            }
	            if (mConnection_setting_http != null) {
	            	getApplicationContext().unbindService(mConnection_setting_http);
	            	mConnection_setting_http	=	null;//clear it
	            }
	            mhttpgetIsBound = false;
	        }
	 }
	 
	/**
	 * Packs the request id into arg1 and the argument array into obj. The message is dropped
	 * silently when the service is not bound or not yet connected, and a RemoteException is
	 * ignored.
	 */
	private void sendMessageToService(int type,String para[]) {	
		 if (mhttpgetIsBound) {
            	if (mService_http_dailer != null) {
	                try {
	                	Log.d(THIS_FILE, "sendMessageToService httpgetdataserver.class type:"+type);
	                    Message msg = Message.obtain(null,MSG_SET_INT_VALUE, type, 0,para);
	                    msg.replyTo = httpdailerMessenger;
	                    mService_http_dailer.send(msg);
	                } catch (RemoteException e) {
	                }
            	}
            } 
	 }
    
    /**
     * Posts GetSMSGetInfo to mHandler 200 ms later. Each onResume posts a new runnable, and none
     * of them is removed.
     */
    void PostHandlerGetbalance(int msgid){
		 Message message = new Message();
		 message.what = msgid;
		   Runnable r = new Runnable() {
			    public void run() {
			      // Actions to do after 200 ms
			    	GetSMSGetInfo();
			    }
			  };
			  mHandler.postDelayed(r, 200);
	 }
     /**
      * Created during construction on the main thread, so the delayed GetSMSGetInfo runs on the UI
      * thread.
      */
     private Handler mHandler = new Handler();
     
	/**
	 * Every TextView the reply handler writes to is looked up here before the service is bound.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.smssign);
		prefsWrapper = new PreferencesWrapper(this);
		cfprefProviderWrapper = new PreferencesProviderWrapper(this);
		acc_balance	=	(TextView)findViewById(R.id.acc_balance);
		cfprefProviderWrapper.getPreferenceStringValue("username","");
		findViewById(R.id.go_back).setOnClickListener(this);
		findViewById(R.id.sms_acc_signup).setOnClickListener(this);
		free_balance	=	(TextView)findViewById(R.id.free_balance);
		free_expirydate_carrier	=	(TextView)findViewById(R.id.free_expirydate_carrier);
		smsrate			=	(TextView)findViewById(R.id.smsrate);
		acc_expiry		=	(TextView)findViewById(R.id.acc_expiry);
		acc_text		=	(TextView)findViewById(R.id.acc_text);
		day_30_ly		=	(LinearLayout)findViewById(R.id.day_30_ly);
		day_10_ly		=	(LinearLayout)findViewById(R.id.day_10_ly);
		day_5_ly		=	(LinearLayout)findViewById(R.id.day_5_ly);
		// Five days is the starting selection, matching the fallback option used in onClick and
		// SetSMSInfo.
		permitdays		=	5;
		TextView days5=	(TextView)findViewById(R.id.days5);
		TextView days10=	(TextView)findViewById(R.id.days10);
		TextView days30=	(TextView)findViewById(R.id.days30);
		days5.setOnClickListener(this);
		days10.setOnClickListener(this);
		days30.setOnClickListener(this);
		// Binding comes last, so replies always find the view fields assigned.
		doBindhttpgetService();
	}
	
	
	/**
	 * A day tile stores its length and highlights its own background while resetting the other
	 * two. The dialog then opens only if a price is known for that option, so before a successful
	 * 1017 reply a tap only changes the selection.
	 */
	@Override
	public void onClick(View v) {
		int id =	v.getId();
		if(id==R.id.go_back){
			finish();
		}
		
		if(id==R.id.days5){
			permitdays=5;
			day_5_ly.setBackgroundResource(R.drawable.day_5_on_bg);
			day_30_ly.setBackgroundResource(R.drawable.day_30_bg);
			day_10_ly.setBackgroundResource(R.drawable.day_10_bg);
		}
		if(id==R.id.days10){
			permitdays=10;
			day_10_ly.setBackgroundResource(R.drawable.day_10_on_bg);
			day_30_ly.setBackgroundResource(R.drawable.day_30_bg);
			day_5_ly.setBackgroundResource(R.drawable.day_5_bg);
		}
		if(id==R.id.days30){
			permitdays=30;
			day_30_ly.setBackgroundResource(R.drawable.day_30_on_bg);
			day_10_ly.setBackgroundResource(R.drawable.day_10_bg);
			day_5_ly.setBackgroundResource(R.drawable.day_5_bg);
		}
		
		if(id==R.id.days30 || id==R.id.days10 || id==R.id.days5){
			String SMSPackageOption	=	"FIVE_DAY_SMS_UNLIMITED";
			if(permitdays==5){
				SMSPackageOption		=	"FIVE_DAY_SMS_UNLIMITED";
			}
			if(permitdays==10){
				SMSPackageOption		=	"TEN_DAY_SMS_UNLIMITED";
			}
			if(permitdays==30){
				SMSPackageOption		=	"THIRTY_DAY_SMS_UNLIMITED";
			}
			
			String PurchasePrice		=	(String) mappricelist.get(SMSPackageOption);
			if(PurchasePrice!=null){
			    // The "X.XX" placeholder in the sms_buy text is replaced by the price; for
			    // example, "2.99" gives the confirmation text with 2.99 in place.
			    String resultDesc 	= 	getResources().getString(R.string.sms_buy).replace("X.XX", PurchasePrice);
			    SMSshowDialog cd 						= new SMSshowDialog(this,resultDesc,21);
				 final Window window 							= cd.getWindow();
				cd.setCanceledOnTouchOutside(false);
				window.setWindowAnimations(R.style.updowntylelogin);
				cd.show();
			 }
			
		}
	}
	
	
	 /**
	  * Parses yyyyMMddHHmmss text starting at index 0. SimpleDateFormat returns null instead of
	  * throwing when the text does not match.
	  */
	 public Date strToDateLong(String strDate){
	        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
	        
	        ParsePosition pos = new ParsePosition(0);
	        Date strtodate = formatter.parse(strDate, pos);
	        return strtodate;
	        }
	
	
	/**
	 * Resuming the screen always re-requests the SMS info, so the data refreshes after returning
	 * from another screen.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		PostHandlerGetbalance(200);
	}
	
	/**
	 * Unbinding here pairs with the bind in onCreate.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		doUnbindhttpgetService();
	}
	
	
	/**
	 * Confirmation dialog in which the constructor's errcode argument holds the message text
	 * shown. The context must be an Activity, because onCreate casts it to read the display width.
	 */
	public class  SMSshowDialog  extends Dialog implements android.view.View.OnClickListener{
		 Context context 	= 	null;
		 String errMsg		=	"";
		 String errcode		=	"";
		 int type;
	  public SMSshowDialog(Context context,String errcode,int type) {
	   super(context);
	   this.context 	= 	context;
	   this.errcode		=	errcode;
	   this.type		=	type;
	  }
	  @Override
	  protected void onCreate(Bundle savedInstanceState) {
	   super.onCreate(savedInstanceState);
	   // The title feature has to be requested before setContentView.
	   requestWindowFeature(Window.FEATURE_NO_TITLE);//无标题
	   
	   setContentView(R.layout.sms_confirm);
	   Window window 							= 	getWindow();
	   WindowManager.LayoutParams lp 						= 	window.getAttributes();
		Button sms_cancel						=	(Button)findViewById(R.id.sms_cancel);
		sms_cancel.setOnClickListener(this);
		Button sms_ok							=	(Button)findViewById(R.id.sms_ok);
		sms_ok.setOnClickListener(this);
		// A transparent window background lets the sms_confirm layout draw its own frame.
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		errMsg 									= 	errcode;
		
	    TextView error_msg_show 				= 	(TextView)findViewById(R.id.error_msg_show);
	    error_msg_show.setText(errMsg);
	    
	    Log.d(THIS_FILE, " getHeight:--"+ ((Activity)context).getWindowManager().getDefaultDisplay().getHeight());
		Log.d(THIS_FILE, " getWidth:--"+ ((Activity)context).getWindowManager().getDefaultDisplay().getWidth());
		
		// The dialog is 95% of the display width, for example 720 px gives 684, and its height
		// wraps the content.
		lp.width	=(int)(((Activity)context).getWindowManager().getDefaultDisplay().getWidth() *0.95);
		lp.height	=	android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
		
		Log.d(THIS_FILE, " height:--"+lp.height+" width:"+lp.width);
		getWindow().setAttributes(lp);
	   
	  }
	  /**
	   * OK sends the purchase for whatever permitdays holds at that moment, then closes the
	   * dialog; any other view only closes it.
	   */
	  @Override
	  public void onClick(View v) {
		  int view_id		=	v.getId();
		  switch(view_id){
		  case R.id.sms_cancel:
			  dismiss();
			  break;
		  case R.id.sms_ok:
			  SetSMSInfo();
			  dismiss();
			  break;
		  default:
			  dismiss();
			  break;
		  }
	  }
	}
	
	
	/**
	 * Builds the request for 1017: slot 0 holds the referrer string resource, slot 1 holds the
	 * stored SSOToken or "", and the remaining eight slots are null.
	 */
	void GetSMSGetInfo(){
		 	String getarr[] = new String[10];
			getarr[0]=getResources().getString(R.string.httpurl_reffer_str);
			cfprefProviderWrapper.getPreferenceStringValue("SSOToken");
			String SSOToken = cfprefProviderWrapper.getPreferenceStringValue("SSOToken","");
			getarr[1]=SSOToken;
			sendMessageToService(1017,getarr);
}
	
	/**
	 * Uses the same first two slots as GetSMSGetInfo, adds the option name in slot 2, and sends
	 * the purchase request 1018.
	 */
	void SetSMSInfo(){
			 	String getarr[] = new String[10];
				getarr[0]=getResources().getString(R.string.httpurl_reffer_str);
				cfprefProviderWrapper.getPreferenceStringValue("SSOToken");
				String SSOToken = cfprefProviderWrapper.getPreferenceStringValue("SSOToken","");
				getarr[1]=SSOToken;
				
				String SMSPackageOption	=	"FIVE_DAY_SMS_UNLIMITED";
				if(permitdays==5){
					SMSPackageOption		=	"FIVE_DAY_SMS_UNLIMITED";
				}
				if(permitdays==10){
					SMSPackageOption		=	"TEN_DAY_SMS_UNLIMITED";
				}
				if(permitdays==30){
					SMSPackageOption		=	"THIRTY_DAY_SMS_UNLIMITED";
				}
				
				getarr[2]=SMSPackageOption;
				sendMessageToService(1018,getarr);
				
	}
	
	
	

}
