/*
 * Shows the account balance and a list of top-up history entries, both fetched through a bound
 * messenger service. onCreate builds the list adapter and binds to httpgetdataserver. Once
 * connected, the activity registers a reply Messenger and, after a short delay, sends request 1004
 * for the balance. A successful 1004 reply may store an SSOToken, shows the balance and sends
 * request 1014. The 1014 reply is parsed as JSON into listItem_history, the list shared by the
 * adapter, its row renderer and the item click listener; onDestroy unregisters and unbinds.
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
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.LorreTix.R;
import com.LorreTix.utils.Log;
import com.LorreTix.utils.PreferencesProviderWrapper;
import com.LorreTix.utils.PreferencesWrapper;
import com.LorreTix.utils.httpgetdataserver;
import com.LorreTix.utils.topcallshowDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class topuphistorty extends Activity implements View.OnClickListener {
	private static final String THIS_FILE = "topuphistorty";
	TextView acc_balance;
	PreferencesProviderWrapper cfprefProviderWrapper;
	HistorySimpleAdapter historyAdapter;
	ArrayList<HashMap<String, Object>> listItem_history = new ArrayList<HashMap<String, Object>>();
	private PreferencesWrapper prefsWrapper;
	long  frist_press=0;
	ListView history_topup; 
	boolean mhttpgetIsBound=false;
	final Messenger httpdailerMessenger = new Messenger(new httpClientHandler_setting());
	Messenger mService_http_dailer = null;
	/**
	 * Message codes for this activity's exchange with the service: 1 and 2 register and unregister
	 * the reply Messenger, 3 carries requests, and replies come back as 4.
	 */
	static final int MSG_REGISTER_CLIENT = 1;
    static final int MSG_UNREGISTER_CLIENT = 2;
    static final int MSG_SET_INT_VALUE = 3;
    static final int MSG_SET_STRING_VALUE = 4;


    /**
     * Handles replies from the service. Only MSG_SET_STRING_VALUE is acted on, and its Bundle's
     * "requestid" selects between the balance reply (1004) and the history reply (1014); any other
     * request id falls through to super.handleMessage.
     */
    class httpClientHandler_setting extends Handler {        
        @Override
        public void handleMessage(Message msg) {
            Log.d(THIS_FILE, "IncomingHandler testhttp **************");
            switch (msg.what) {
            	 case MSG_SET_STRING_VALUE:
                     Log.d(THIS_FILE,"testhttp getresult result    Balance $"+msg.getData().getString("balance")+
     		    			"  Charge $"+msg.getData().getString("charge")+
     		    			"  Min.Rate-"+msg.getData().getString("rate")+
     		    			" pbupdate :"+msg.getData().getString("pbupdate")+
     		    			"  AreaName-"+msg.getData().getString("areacode")+
     		    			"  MaxTalkTime-"+msg.getData().getString("min")+
     		    			"  ErrorCode-"+msg.getData().getString("errorcode")+
     		    			"  pubdate-"+msg.getData().getString("pubdate")+
     		    			"  promourl-"+msg.getData().getString("promourl")+
     		    			"  NewAccount-"+msg.getData().getString("newAccount")+
     		    			"  Phone-"+msg.getData().getString("phone"));
                     
                    
     				
     				String ErrorCode = msg.getData().getString("errorcode");
     				String requestid=msg.getData().getString("requestid");
     				
    				Log.d(THIS_FILE, "handleMessage result is ErrorCode:"+ErrorCode+" requestid:"+requestid);
     				if(msg.getData().getString("requestid").equals("1004"))
                   {
                         // Success codes differ per request: the balance reply must carry "0",
                         // while the history reply below must carry "000".
                         if(ErrorCode.equals("0"))
                         {
                        	 // The payload travels as a serializable HashMap under "msgbody"; the
                        	 // cast is unchecked, so its values are read as Strings on trust of
                        	 // the service's format.
                        	 @SuppressWarnings("unchecked")
						HashMap<String, Object> readmap   = (HashMap<String, Object>) msg.getData().getSerializable("msgbody");
                        	 if(readmap!=null)
                        	 {
                        		 String balance =(String)readmap.get("balance");
     							 String SSOToken =(String)readmap.get("SSOToken");
     							 // The token is stored only when non-empty, so an empty reply
     							 // keeps any token saved earlier, and GetTopUpHistory reads that
     							 // stored value.
     							 if(SSOToken!=null && SSOToken.length()>0)
     							 cfprefProviderWrapper.setPreferenceStringValue("SSOToken", SSOToken);  
     							 TextView acc_balance=(TextView)findViewById(R.id.acc_balance);
     							 acc_balance.setText(getResources().getString(R.string.balance_leble)+balance);
     							 Log.d(THIS_FILE, "handleMessage result is ErrorCode 123:"+ErrorCode+" requestid:"+requestid);
     							 // The history is requested only after a successful balance reply,
     							 // which is what chains request 1014 behind 1004.
     							 GetTopUpHistory();
                        	 }
                         }
                         break;
                   }
     				if(msg.getData().getString("requestid").equals("1014"))
     				{
     					if(ErrorCode.equals("000"))
                        {
                       	 @SuppressWarnings("unchecked")
						HashMap<String, Object> readmap   = (HashMap<String, Object>) msg.getData().getSerializable("msgbody");
                       	 if(readmap!=null)
                       	 {
                       		  String TopupHistory =(String)readmap.get("TopupHistory");
                       		  JSONObject jsonhistory = null; 
     						try 
     						{
     							// TopupHistory is JSON text that must hold an object such as
     							// {"TopupHistory":[{"Date":...,"RefundAmount":...,"Desc":...}]}.
     							jsonhistory = new JSONObject(TopupHistory);
     			                if(!jsonhistory.isNull("TopupHistory")) 
     			                {
     			                	JSONArray jsonArray1 = jsonhistory.getJSONArray("TopupHistory");
     			                	if(jsonArray1.length()>0)
     			                	{
     			                		for(int i=0; i<jsonArray1.length(); i++) 
     			                		{
     			                			// Each element must carry all three keys; a missing
     			                			// one makes getString throw, and entries added before
     			                			// it stay in the list while notifyDataSetChanged is
     			                			// skipped.
     			                			JSONObject jsonobj1 = jsonArray1.getJSONObject(i);
     			                			String Date =jsonobj1.getString("Date");
     			                			String RefundAmount=jsonobj1.getString("RefundAmount");
     			                			String Desc=jsonobj1.getString("Desc");
     	                					Log.d(THIS_FILE, "MSG_GetHistoryTopupRequest_FOR_AGT"+"  Date:"+Date+" RefundAmount:"+RefundAmount+" Desc:"+Desc);
     	    								HashMap<String, Object> map = new HashMap<String, Object>();
     	    								map.put("Date", Date); 
     	    								map.put("RefundAmount", RefundAmount); 
     	    								map.put("Desc", Desc); 
     	    								// Entries are appended to the existing list rather
     	    								// than replacing it, so each successful reply adds to
     	    								// whatever the list already holds.
     	    								listItem_history.add(map);
     			                			
     			                		}
     			                		
     			                		// The adapter was built on this same list object, so
     			                		// notifying it is what makes the ListView redraw with the
     			                		// new rows.
     			                		historyAdapter.notifyDataSetChanged();
     			                	}
     			                	else
     			                		break;
     			                }
     						} catch (JSONException e) {
     							e.printStackTrace();
     						}
                       		 
                       		
                       		Log.d(THIS_FILE, "MSG_GetHistoryTopupRequest_FOR_AGT"+"  ErrorCode 123:"+ErrorCode+" requestid:"+requestid+" readmap:"+readmap);
                       		 
                       	 }
                        }
     					break;
     				}
                    super.handleMessage(msg);
                    break;

              default:
                    super.handleMessage(msg);
                    }
            }
          }
	/**
	 * Created with the activity on the main thread, so runnables posted to it run on the UI
	 * thread.
	 */
	private Handler mHandler = new Handler();	
	 @Override
	    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        
	   	 setContentView(R.layout.topuphistory);
	   	prefsWrapper = new PreferencesWrapper(this);
	   	cfprefProviderWrapper= new PreferencesProviderWrapper(this);
	   	acc_balance=(TextView)findViewById(R.id.acc_balance);
			cfprefProviderWrapper.getPreferenceStringValue("username", "");
			findViewById(R.id.go_back).setOnClickListener(this);
			// The list is replaced before the adapter is built, so the adapter, the handler and
			// the click listener all share this one instance; reassigning it later would detach
			// the adapter from the data.
			listItem_history = new ArrayList<HashMap <String, Object>>();
			// getView below inflates its own row layout and fills the rows itself, so the layout
			// and key mapping passed here do not shape the list rows.
			historyAdapter = new HistorySimpleAdapter(topuphistorty.this, listItem_history, R.layout.contact_item, 
	            	      new String[] {"contactIcon", "name","number", "operate_option"}, 
	            	      new int[] {R.id.contactIcon,R.id.name,R.id.phonenumber, R.id.operate_option});
			
	            	      history_topup=(ListView)findViewById(R.id.history_topup);
	            	      history_topup.setAdapter(historyAdapter); 
	            	      history_topup.setOnItemClickListener(new AdapterView.OnItemClickListener()
	            	      {
	          				@Override
	          				public void onItemClick(AdapterView<?> parent, final View view,int position, long id) 
		          			{
	          					// The bounds check keeps a click from reading past the list.
	          					if (position >= 0 && position < listItem_history.size())
	          					{
	          						 Map<String,Object> content=listItem_history.get(position);
		          					 String Date = (String) content.get("Date");
		          					 String RefundAmount = (String) content.get("RefundAmount");
		          					 String Desc = (String) content.get("Desc");
	          					 
	          					 // The dialog takes the entry's date, description and amount in
	          					 // that order.
	          					 topcallshowDialog cd=new topcallshowDialog(topuphistorty.this,Date,Desc,RefundAmount);
	  							 Window window = cd.getWindow();
	  							 cd.setCanceledOnTouchOutside(false);//when click other not dis
	  				         	 window.setWindowAnimations(R.style.updowntylelogin);
	  							 cd.show();
	          					}
	          				}
	          				
	          			});
	            	           //AT CREATE ,bind then send msg and recive result
	       	      doBindhttpgetService();
	             
	 }
	 @Override
	    public void onClick(View v) {
	 	 if(v.getId()==R.id.go_back){
	 		this.finish();
	 	}
	 	
	 }
	 
	 /**
	  * Binding uses the application context, so unbinding must use the same context, as
	  * doUnbindhttpgetService does; BIND_AUTO_CREATE starts the service if it is not running.
	  */
	 void doBindhttpgetService() {
		 Log.d(THIS_FILE, "doBindhttpgetService httpgetdataserver.class");
	        // Establish a connection with the service.
	        mhttpgetIsBound = getApplicationContext().bindService(new Intent(this, httpgetdataserver.class), 
	        		mConnection_setting_http, Context.BIND_AUTO_CREATE);
	    }
	    
	    /**
	     * Sends the unregister message before unbinding, and only while the service Messenger
	     * exists. Clearing mConnection_setting_http and the bound flag makes a second call do
	     * nothing.
	     */
	    void doUnbindhttpgetService() {
	    	Log.d(THIS_FILE, "doUnbindhttpgetService httpgetdataserver.class");
	        if (mhttpgetIsBound) {
	            // If we have received the service, and hence registered with
	            // it, then now is the time to unregister.
	            if (mService_http_dailer != null) {
	                try {
	                    Message msg = Message.obtain(null,
	                    		MSG_UNREGISTER_CLIENT);
	                    msg.replyTo = httpdailerMessenger;
	                    mService_http_dailer.send(msg);
	                    
	                } catch (RemoteException e) {
	                    // There is nothing special we need to do if the service
	                    // has crashed.
	                }
	            }
	            if(mConnection_setting_http != null) {
	            	getApplicationContext().unbindService(mConnection_setting_http);
	            	mConnection_setting_http=null;
	            }
	            
	            mhttpgetIsBound = false;
	        }
	    }
	    /**
	     * Sends a request as MSG_SET_INT_VALUE, with the request id in arg1 and the parameter
	     * array as obj. For example, sendMessageToService(1004, arr) sends what=3 and arg1=1004.
	     * The request is dropped without notice if the service is not bound or not yet connected.
	     */
	    private void sendMessageToService(int msgid, String[] array) {
	        if (mhttpgetIsBound)
	        {
	            if (mService_http_dailer != null) 
	            {
	                try 
	                {
	                	 Log.d(THIS_FILE, "sendMessageToService httpgetdataserver.class"+" type:"+ msgid);
	                	 Message msg = Message.obtain(null, MSG_SET_INT_VALUE, msgid, 0,array);
	                	 msg.replyTo = httpdailerMessenger;
	                	 mService_http_dailer.send(msg);
	                } catch (RemoteException e) {
	                }
	            }
	        }
	    }
	    /**
	     * On connection, wraps the binder, registers this activity's reply Messenger under the
	     * module name "topuphistorty", then schedules the balance request.
	     */
	    private ServiceConnection mConnection_setting_http = new ServiceConnection() {
	        public void onServiceConnected(ComponentName className,
	                IBinder service) 
	        {
	        	 Log.d(THIS_FILE, ">>>>>>>>>>>>>>>mConnection_setting_http try");
	        	 mService_http_dailer = new Messenger(service);
	               Log.d(THIS_FILE, ">>>>>>>>>>>>>>>onServiceConnected done");  
	               try {
	                   Message msg = Message.obtain(null,
	                		   MSG_REGISTER_CLIENT);
	                   msg.replyTo = httpdailerMessenger;
	                   String modulestr="topuphistorty"; 
	                   Bundle b=new Bundle();
	                   b.putString("ModuleName",modulestr);
	                   msg.setData(b);
	                   mService_http_dailer.send(msg);

	               } catch (RemoteException e) {
	                   // In this case the service has crashed before we could even do anything with it
	               }
	               Log.d(THIS_FILE, ">>>>>>>>>>>>>>>onServiceConnected SEND  msg"); 
	        	PostHandlerGetbalance(200);
	          }

	        // Clearing the Messenger makes later sendMessageToService calls return without
	        // sending.
	        public void onServiceDisconnected(ComponentName className) {
	            // This is called when the connection with the service has been
	            // unexpectedly disconnected -- that is, its process crashed.
	        	mService_http_dailer = null;
	        }
	        
	    };
	    /**
	     * Posts GetBalance_NGT on mHandler after 200 ms, so the balance request follows the
	     * registration message just sent.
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
	        mHandler.postDelayed(r, 200);
	    }
	    @Override
	    protected void onResume() {
	    	super.onResume();
	    }
	 
	 
	 @Override
	    protected void onDestroy() {
	    	super.onDestroy();
	    	// Unregisters and unbinds when the activity goes away, including after the back
	    	// button's finish().
	    	doUnbindhttpgetService();
	    }
	 /**
	  * Builds the balance request: slot 0 holds the server URL, slot 1 the username, slot 2 the
	  * country code and slot 3 the registration id; slot 4 stays null.
	  */
	 void GetBalance_NGT()
	 {
		String[] getarr= new String[5];  
	    getarr[0] =getResources().getString(R.string.httpurl_str);
	    cfprefProviderWrapper.getPreferenceStringValue("username");
		Log.d(THIS_FILE, "GetBalanceHandander username :"+cfprefProviderWrapper.getPreferenceStringValue("username","none"));
		String getUserName = cfprefProviderWrapper.getPreferenceStringValue("username","none");
		getarr[1] = getUserName;  
		cfprefProviderWrapper.getPreferenceStringValue("password", "");
		String countrycode=cfprefProviderWrapper.getPreferenceStringValue("countrycode","");
		getarr[2]=countrycode;
    
        Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		String registrationId = cfprefProviderWrapper.getPreferenceStringValue("registrationId", "");  
		getarr[3]= registrationId;
       // The "none" default marks a missing username, and in that case no request is sent and no
       // balance or history is loaded.
       if (!getUserName.equalsIgnoreCase("none"))
       {			 
	       sendMessageToService(1004, getarr);	
 		}
	 	
	 }
	 /**
	  * Requests the history with the stored SSOToken in slot 1; an absent token is sent as an
	  * empty string, because the request is not skipped.
	  */
	 void GetTopUpHistory()
	 {
		String[] getarr= new String[5];  
	    getarr[0] =getResources().getString(R.string.httpurl_reffer_str);
	    cfprefProviderWrapper.getPreferenceStringValue("SSOToken");
		String SSOToken =cfprefProviderWrapper.getPreferenceStringValue("SSOToken","");
		getarr[1] = SSOToken;  
			 
	       sendMessageToService(1014, getarr);	
	 	
	 }
	 
	    /**
	     * Caches a row's views in the row's tag, so a recycled row skips the findViewById calls.
	     */
	    public static class ViewHolder {
			public TextView topup_date;
	        public TextView topup_desc;
	        public TextView topup_balance;
	        public LinearLayout body_ly;
	    }
	    /**
	     * Renders listItem_history rows itself and does not delegate to SimpleAdapter's own
	     * binding.
	     */
	    public class HistorySimpleAdapter extends SimpleAdapter {
	        Context mcontext; 
			public HistorySimpleAdapter(Context context,
					List<? extends Map<String, ?>> data, int resource,
					String[] from, int[] to) 
			{
				super(context, data, resource, from, to);
				mcontext=context;
			}
	        @Override
	        public View getView(int position, View convertView, ViewGroup parent) {
	            final View view;
	            ViewHolder holder;
	            // A null convertView means a new row must be inflated and its holder attached;
	            // otherwise the recycled row and its holder are reused.
	            if (convertView == null) {
	                view = LayoutInflater.from(mcontext).inflate(R.layout.topcallhistory_item, null);
	                holder = new ViewHolder();
	                holder.topup_date = (TextView)view.findViewById(R.id.topup_date);
	                holder.topup_desc  = (TextView)view.findViewById(R.id.topup_desc);
	                holder.topup_balance  = (TextView)view.findViewById(R.id.topup_balance);
	                holder.body_ly=(LinearLayout)view.findViewById(R.id.body_ly);
	                view.setTag(holder);
	            } else {
	                view = convertView;
	                holder = (ViewHolder)view.getTag();
	            }
	            if (position >= 0 && position < listItem_history.size())
				{
					// Alternates row shading by position: position 3 gives 3 % 2 == 1 and a grey
					// row, while position 4 gives a white one.
					if(position%2==0x1)
						holder.body_ly.setBackgroundColor(Color.rgb(230, 230, 230));
					else
						holder.body_ly.setBackgroundColor(Color.rgb(255, 255, 255));
					
					Map<String,Object> content=listItem_history.get(position);
					String Date = (String) content.get("Date");
					String RefundAmount = (String) content.get("RefundAmount");
					String Desc = (String) content.get("Desc");
	
					holder.topup_date.setText(Date);
					// The amount is shown after the same balance label used for the header.
					holder.topup_balance.setText(getResources().getString(R.string.balance_leble)+RefundAmount);
					holder.topup_desc.setText(Desc);
					
				}
	          return view;
	     
	        }

	
	   }
}
