/*
 * Shows the account balance on a top-up screen by exchanging Messenger messages with the bound
 * httpgetdataserver service. onCreate binds the service; once it connects, the activity registers
 * its reply Messenger and schedules GetBalance_NGT, as onResume also does, which sends request
 * 1004 with the stored account values. Replies arrive in httpClientHandler_setting on the main
 * thread, which writes the balance into acc_balance and saves returned values to preferences;
 * onDestroy unregisters and unbinds. get_Conutrycode and countrySimpleAdapter share
 * arrayAdapterList: the method fills it with "number  name" strings from the country table,
 * localized by the default Locale, and the adapter draws them as flag rows.
 */
package com.LorreTix.ui;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.database.SQLException;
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
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.LorreTix.R;
import com.LorreTix.db.DBAdapter;
import com.LorreTix.utils.Log;
import com.LorreTix.utils.PreferencesProviderWrapper;
import com.LorreTix.utils.PreferencesWrapper;
import com.LorreTix.utils.countrycodedb;
import com.LorreTix.utils.httpgetdataserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class paypal extends Activity implements View.OnClickListener {
    
	/**
	 * Used as the log tag and also sent as the ModuleName when this activity registers with the
	 * service.
	 */
	private final static String THIS_FILE = "topupcard";
	
    private PreferencesWrapper prefsWrapper;
    /**
     * Preference store read for username, password, countrycode and registrationId, and written
     * with the SSOToken, pubdate and promourl values that come back in replies.
     */
    PreferencesProviderWrapper cfprefProviderWrapper;
    TextView acc_balance;
    long frist_press =0;
    
    /**
     * Holds the return value of bindService; sendMessageToService and doUnbindhttpgetService do
     * nothing while it is false.
     */
    boolean mhttpgetIsBound=false;
	/**
	 * Passed as replyTo on every outgoing message, so service results are delivered to
	 * httpClientHandler_setting on the thread that built this activity.
	 */
	final Messenger httpdailerMessenger = new Messenger(new httpClientHandler_setting());
	/**
	 * Null until onServiceConnected runs and again after a disconnect; every send checks it first.
	 */
	Messenger mService_http_dailer = null;
	 
	/**
	 * Message codes for talking to the service: clients register and unregister with codes 1 and
	 * 2, requests go out as MSG_SET_INT_VALUE and results come back as MSG_SET_STRING_VALUE.
	 */
	static final int MSG_REGISTER_CLIENT = 1;
	static final int MSG_UNREGISTER_CLIENT = 2;
	static final int MSG_SET_INT_VALUE = 3;
	static final int MSG_SET_STRING_VALUE = 4;


	/**
     * Class for interacting with the http dailer main interface
     */
    private ServiceConnection mConnection_setting_http = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, 
        		IBinder service) {
        	// This is called when the connection with the service has been
            // established, giving us the object we can use
            // We want to monitor the service for as long as we are
            // connected to it.
        	Log.d(THIS_FILE, ">>>>>>>>>>>>>>>mConnection_setting_http try");
        	mService_http_dailer = new Messenger(service);
            Log.d(THIS_FILE, ">>>>>>>>>>>>>>>onServiceConnected done");
            try {
                // Registration carries replyTo and the ModuleName bundle so the service knows
                // where to send this activity's results.
                Message msg = Message.obtain(null, MSG_REGISTER_CLIENT);
                msg.replyTo = httpdailerMessenger;
                Bundle b =new Bundle();
        		b.putString("ModuleName", THIS_FILE);
        		msg.setData(b);
                mService_http_dailer.send(msg); 
            } catch (RemoteException e) {
            	
            }
            Log.d(THIS_FILE, ">>>>>>>>>>>>>>>onServiceConnected SEND  msg");
            // A balance request here is needed because one scheduled from onResume before the
            // connection existed was dropped by sendMessageToService while mService_http_dailer
            // was null.
            PostHandlerGetbalance(200);
        }

        // Only the Messenger is cleared; mhttpgetIsBound stays true, so doUnbindhttpgetService
        // still unbinds later.
        public void onServiceDisconnected(ComponentName className) {
        	// This is called when the connection with the service has been
        	// unexpectedly disconnected -- that is, its process crashed.
        	mService_http_dailer = null;
        	
    }
    
    
    };

    void doBindhttpgetService() {
		Log.d(THIS_FILE, "doBindhttpgetService httpgetdataserver.class");
        // Binds through the application context, so unbindService at teardown must use that same
        // context; BIND_AUTO_CREATE starts the service if it is not running.
        mhttpgetIsBound = getApplicationContext().bindService(new Intent(this, 
        		httpgetdataserver.class), mConnection_setting_http, Context.BIND_AUTO_CREATE);     
       
    }
    
    void doUnbindhttpgetService() {
    	Log.d(THIS_FILE, "doUnbindhttpgetService httpgetdataserver.class");
        if (mhttpgetIsBound) {
            // If we have received the service, and hence registered with it,
            // then now is the time to unregister.
            if (mService_http_dailer != null) {
                try {
                    // Unregistering with the same replyTo used at registration happens before
                    // unbinding, while the Messenger is still usable.
                    Message msg = Message.obtain(null, MSG_UNREGISTER_CLIENT);
                    msg.replyTo = httpdailerMessenger;
                    mService_http_dailer.send(msg);
                } catch (RemoteException e) {
                    // There is nothing special we need to do if the service
                    // has crashed.
                }
            }
            if (mConnection_setting_http != null) {
            	
            	getApplicationContext().unbindService(mConnection_setting_http);
            	// Clearing the connection keeps unbindService from running twice for it.
            	mConnection_setting_http=null;
            }
            // Detach our existing connection.
            
            mhttpgetIsBound = false;
            
            
        }
    	
    }
    
    private void sendMessageToService(int intvaluetosend,String [] stringvaluetosend) {
        if (mhttpgetIsBound) {
            if (mService_http_dailer != null) {
                try {
                	Log.d(THIS_FILE, "sendMessageToService httpgetdataserver.class type:"+intvaluetosend);
                    // arg1 carries the request type, for example 1004 for the balance, and obj
                    // carries the string arguments; the service's answer returns to
                    // httpdailerMessenger.
                    Message msg = Message.obtain(null, MSG_SET_INT_VALUE, intvaluetosend, 0,stringvaluetosend);
                    msg.replyTo = httpdailerMessenger;
                    mService_http_dailer.send(msg);
                } catch (RemoteException e) {
                }
            }
        }
    }
    
    
    /**
     * Created while the activity is constructed on the main thread, so delayed balance requests
     * posted here run on the UI thread.
     */
    private Handler mHandler = new Handler();
    
    /**
     * Posts GetBalance_NGT to mHandler with a fixed 200 ms delay, whatever msgid is.
     */
    void PostHandlerGetbalance(int msgid)
    {
    	Message message = new Message();
		message.what = msgid;
    	
		Runnable r=new Runnable(){
        	public void run(){
        		GetBalance_NGT();
        		
        	}
        };
        mHandler.postDelayed(r, 200);
    }
    
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
    	
		
		
		setContentView(R.layout.topuppaypal);
		prefsWrapper=new PreferencesWrapper(this);
    	cfprefProviderWrapper=new PreferencesProviderWrapper(this);
    	
    	acc_balance = (TextView) findViewById(R.id.acc_balance);
    	
    	cfprefProviderWrapper.getPreferenceStringValue("username", "");
    	
    	findViewById(R.id.go_back).setOnClickListener(this);
    	
    	// Only starts binding; the first balance request goes out when onServiceConnected fires.
    	doBindhttpgetService() ;
	} 
	
	@Override
	public void onClick(View v) {
		switch (v.getId()){
		case R.id.go_back:
        	finish();
            break;
        default:
            break;
        }
		
	}
	
    /**
     * Caches a row's views in the view tag so recycled rows skip the findViewById lookups.
     */
    public static class ViewHolder
    {
        public TextView number;
        public TextView name;
        public ImageView imageView;
    }
    
    /**
     * Draws country rows with a flag, name and dialing number from the "number  name" strings in
     * arrayAdapterList.
     */
    public class countrySimpleAdapter extends BaseAdapter implements Filterable{  
    
        private ArrayFilter mFilter;
    	private ArrayList<String> mOriginalValues;
    	private final Object mLock = new Object();
    	Context mcontext;
    	private int maxMatch=10;

    	public countrySimpleAdapter(Context mcontext, ArrayList<String> lsit, int maxMatch){
    		
    		this.mcontext=mcontext;
    		  
    		this.maxMatch=maxMatch;
    		this.mOriginalValues=lsit;
    	}
    	 
    	/**
    	 * The count comes from the list given to the constructor while getView reads the outer
    	 * arrayAdapterList, so rows only line up when the adapter is built with that same list.
    	 */
    	public int getCount() {  
    	  return mOriginalValues.size();  
    	}
        
    	public Object getItem(int arg0) {  
    	  return mOriginalValues.get(arg0);  
    	}  
     
    	public long getItemId(int position) {  
    	  return position;  
    	}
    	
    	public ArrayList<String> getAllItems(){
    		return mOriginalValues;
    	}
    	
    	public View getView(int position, View convertView, ViewGroup parent) {
    		
    		 ViewHolder holder;
    		
    		 if (convertView == null)
    		 {
    			 
    			  convertView = LayoutInflater.from(mcontext).inflate(R.layout.countrycode_item_1, null);
    			 
    			 holder = new ViewHolder();
    			 holder.imageView = (ImageView) convertView.findViewById(R.id.imageView);
    			 holder.name = (TextView) convertView.findViewById(R.id.name);
    			 holder.number = (TextView) convertView.findViewById(R.id.number);
    	          convertView.setTag(holder);
    		 }
    		 else{
    	           holder = (ViewHolder) convertView.getTag();
    	     }
    		 
    		 // A position outside arrayAdapterList leaves a recycled view showing its old
    		 // contents.
    		 if(position>=0 &&position<arrayAdapterList.size())
    		 {
    			 String namevavelist=arrayAdapterList.get(position);
    			
    			 // Splitting on two spaces, "852  Hong Kong" gives number "852" and name "Hong
    			 // Kong"; single spaces inside a name are kept, but any entry that does not split
    			 // into exactly two parts is skipped.
    			 String []namevave=namevavelist.split("  ");
    			 if(namevave!=null&&namevave.length==2)
        		 {
    				 
        			 
        			 String number=namevave[0];
        			 String countryname=namevave[1];
        			 holder.name.setText(countryname);
        			 holder.number.setText(number);
        			 
        				// flag drawables are named "x" + dialing code
        				String imgstr="x"+number;
        				
        				// With number "852" this looks up a drawable named "x852"; getIdentifier
        				// returns 0 when none exists.
        				int resourceId=getResources().getIdentifier(imgstr,"drawable", getPackageName()); 
        				
        				// When no flag drawable matches, the image view keeps whatever image it
        				// already had.
        				if(resourceId>0)
        				{
        					holder.imageView.setImageResource(resourceId);
        				}
        			 
        			 
        			 
        		 }
    			 
    		 }
    		 
    		 return convertView;
    	}
    
    	/**
    	 * One filter instance is created lazily and reused on later calls.
    	 */
    	public Filter getFilter() {
        	if (mFilter == null) {
        		mFilter = new ArrayFilter();
        	}
        	return mFilter;
        }
    	
    	private class ArrayFilter extends Filter {
     	   @Override
     	   protected FilterResults performFiltering(CharSequence prefix)
     	   {
     		  
     		   FilterResults results = new FilterResults();


     		   return results;
     	   }

     	   @Override
     	   protected void publishResults(CharSequence constraint, FilterResults results)
     	   {
     		   
     		
     	   }
     	   
     	  }
    	
    }
    
    
    /**
     * Language code chosen in get_Conutrycode; it is a field and is not reset per call, so a
     * locale that matches none of the cases keeps the previous value, initially "ENG".
     */
    String system_use_lan="ENG";
 ArrayList<HashMap<String,  Object>> listItem_all_contact_tmp=new ArrayList<HashMap<String,  Object>>();
    /**
     * Rebuilds arrayAdapterList from the country table, optionally keeping only names that contain
     * matchcountryCode, with names and sort order chosen from the device Locale.
     */
    int get_Conutrycode(String matchcountryCode)
	{
    	// Both lists are emptied first, so a failed database open leaves the adapter with no rows.
    	arrayAdapterList.clear();
    	
    	listItem_all_contact_tmp.clear();
    	String getCountry = Locale.getDefault().getCountry();
    	String getLanguage = Locale.getDefault().getLanguage();
    
    	
    	// The column searched by the match clause; it defaults to the English name column.
    	String nameprix=countrycodedb.countryname;
    	
    		
		// Chinese locales pick a column by region: HK and TW use countrynamezhs with code CAN, CN
		// uses countrynamezh with code MAN; any other zh region keeps the English column.
		if(getLanguage!=null&&getLanguage.equalsIgnoreCase("zh"))
		{
			
			if(getCountry!=null&&getCountry.equalsIgnoreCase("HK"))
			{
				nameprix=countrycodedb.countrynamezhs;
				system_use_lan="CAN";
			}
			if(getCountry!=null&&getCountry.equalsIgnoreCase("TW"))
			{
				nameprix=countrycodedb.countrynamezhs;
				system_use_lan="CAN";
			}
			if(getCountry!=null&&getCountry.equalsIgnoreCase("CN"))
			{
				nameprix=countrycodedb.countrynamezh;
				system_use_lan="MAN";
			}
		}
		if(getLanguage!=null&&getLanguage.equalsIgnoreCase("en"))
		{
			system_use_lan="ENG";
		}		
		// Japanese switches both the searched column and the displayed name to countrynamejp.
		if(getLanguage!=null&&getLanguage.equalsIgnoreCase("ja"))
		{
			nameprix=countrycodedb.countrynamejp;
			system_use_lan="JAP";
		}
		if(getLanguage!=null&&getLanguage.equalsIgnoreCase("vi"))
		{
			system_use_lan="VIE";
		}		
		
		if(getLanguage!=null&&getLanguage.equalsIgnoreCase("id"))
		{
			system_use_lan="IND";
		}
		// If the adapter reports it is not open, a new one is created and opened; an SQLException
		// ends the method and returns 0.
		DBAdapter databaseONE=new DBAdapter(this);
		
		if(databaseONE==null||!databaseONE.isOpen()){
			databaseONE=new DBAdapter(this);
			try {
			    databaseONE.open() ;
			}
			catch (SQLException e) {
				Log.d(THIS_FILE, "get_vsc_phone_book_for_chat faile  databaseONE ");
			    return 0;
			}   	
		}
		
		
		// Sort column: English and Japanese sort by their own name column, every other language
		// code sorts by pinyindex.
		String orderby=countrycodedb.pinyindex;
		if(system_use_lan!=null&&system_use_lan.equalsIgnoreCase("ENG"))
		{
			orderby=countrycodedb.countryname;
		}
		else if(system_use_lan!=null&&system_use_lan.equalsIgnoreCase("JAP"))
		{
			orderby=countrycodedb.countrynamejp;
		}
		
		// quotes are doubled so the search text stays inside the SQL literal
		String matchescaped=matchcountryCode!=null?matchcountryCode.replace("'", "''"):null;
		// With matchcountryCode "Hong" under an English locale the clause becomes the English name
		// column followed by " like '%Hong%'".
		nameprix=nameprix+" like '%"+matchescaped+"%'";
		Cursor cursor=null;
		// The filtered query runs only for non-empty text; null or "" lists every row.
		if(matchcountryCode!=null&&matchcountryCode.length()>0)
			cursor = databaseONE.GetCountryCodeodrerby(orderby,matchcountryCode,nameprix);
		else cursor = databaseONE.GetCountryCodeodrerby(orderby);

		if(cursor!=null){
			cursor.moveToFirst();
			listItem_all_contact_tmp.clear();
			int favourite=0;
			HashMap<String,Object> userlist=new HashMap<String,Object>();
			userlist.clear();
			// Columns are read by index 0 to 7, so this loop depends on the column order of the
			// query results.
			for(int i=0;i<cursor.getCount();i++)
			{
				cursor.moveToPosition(i);
				int    dbid  	= cursor.getInt(0);
				String countryname  	= cursor.getString(1);
				String number  	= cursor.getString(2);
				String countryprefix	= cursor.getString(3);
				String countrynamezh	= cursor.getString(4);
				String countrynamezhs	= cursor.getString(5);
				String countrynamejp	= cursor.getString(6);
				cursor.getString(7);
				
				// entries containing "---" are separators, not countries
				if(countryname!=null&&countryname.indexOf("---")>=0)
				{
					// Separator rows never reach arrayAdapterList.
					continue;
				}
				if(countryname !=null)
				{
						
						HashMap<String,  Object> map = new HashMap<String,  Object>();
						map.put("dbid", dbid);  
						
						map.put("countryname", countryname);  

						map.put("countrynameen", countryname); 
						
						 // The displayed name replaces the English one with the Chinese or
						 // Japanese column that matches system_use_lan; countrynameen keeps the
						 // English name.
						 if(system_use_lan!=null&&system_use_lan.equalsIgnoreCase("MAN"))
				     	{
				     	   map.put("countryname", countrynamezh);   
				     	}
				     	
				     	if(system_use_lan!=null&&system_use_lan.equalsIgnoreCase("CAN"))
				     	{
				     	   map.put("countryname", countrynamezhs);  
				     	}
				     	
				     	if(system_use_lan!=null&&system_use_lan.equalsIgnoreCase("JAP"))
				     	{
				     	   map.put("countryname", countrynamejp);       
				     	}
				     	
				     	map.put("number", number);
				     	map.put("countrynamezh", countrynamezh); 
				     	
				     	map.put("countrynamezhs", countrynamezhs);
				     	
				     	map.put("countrynamejp", countrynamejp); 
				     	map.put("countryprefix", countryprefix);
				     	
				     	
				     	String numberv=null;  
			  	
				     	// Rows whose number or name is null are not listed.
				     	if(number!=null&&countryname!=null)
				     	{
				     		if(system_use_lan!=null&&system_use_lan.equalsIgnoreCase("JAP"))
							{
								if(countryname!=null&&countryname.indexOf("---")>=0)
								{
									favourite++;
									continue;
									
								}
								else{
									
									numberv=(String)map.get("number");

									String namev=(String)map.get("countryname");
									
									
									
									// The two-space separator is what getView splits on to recover
									// number and name.
									arrayAdapterList.add(numberv+"  "+namev);
								}
							}
				     		else
				     		{
				     			numberv=(String)map.get("number");

								String namev=(String)map.get("countryname");
								
								
								
								// Same "number  name" format as the Japanese branch, using the
								// name already localized in the map.
								arrayAdapterList.add(numberv+"  "+namev);
				     		}
				     		
				     	}
					
				}
			}
				
			if(system_use_lan!=null&&system_use_lan.equalsIgnoreCase("JAP"))
			{
				String nameprix11=countrycodedb.countrynamejp;
				
				
			}
			
			// The cursor is closed before the database it came from.
			cursor.close();
		}
		if(databaseONE!=null&&databaseONE.isOpen())
		{
			databaseONE.close();
					
		}

		// Every path returns 0; the result is the contents of arrayAdapterList.
		return 0;
	}
    
    /**
     * Filled by get_Conutrycode and read by countrySimpleAdapter.getView.
     */
    ArrayList<String> arrayAdapterList=new ArrayList<String>();
    
    
	/**
	 * Builds the balance request for the service from stored preferences and sends it as request
	 * type 1004.
	 */
	void GetBalance_NGT( )
	{
		
		String httpurl_str=getResources().getString(R.string.httpurl_str);
		 
		// Slots sent to the service: 0 URL from resources, 1 username, 2 country code, 3
		// registration id; slot 4 stays null.
		String []getarr=new String[5];
	   	getarr[0]=httpurl_str;
	   	
	   	String Passwordstr="";
	   	String username="";
	   	cfprefProviderWrapper.getPreferenceStringValue("username");

		Log.d(THIS_FILE,"GetBalanceHandander username :"+cfprefProviderWrapper.getPreferenceStringValue("username", "none"));
		username=cfprefProviderWrapper.getPreferenceStringValue("username", "none");
		getarr[1]=username;
		Passwordstr=cfprefProviderWrapper.getPreferenceStringValue("password", "");
		 String countrycode=cfprefProviderWrapper.getPreferenceStringValue("countrycode", "");
		 
		String android_id = Settings.Secure.getString(getContentResolver(),
                Settings.Secure.ANDROID_ID);

		String registrationId=cfprefProviderWrapper.getPreferenceStringValue("registrationId", "");
	   	getarr[2]=countrycode;
	   	getarr[3]=registrationId;

	   	// "none" is the default when no username is stored, so no request is sent before an
	   	// account exists.
	   	if( !username.equalsIgnoreCase("none"))
		{
	   		sendMessageToService(1004,getarr);
		}
		
    
	}
	
	/**
	 * Receives service results on the main thread; only MSG_SET_STRING_VALUE is handled here, and
	 * other codes go to the default Handler.
	 */
	class httpClientHandler_setting extends Handler {
		@Override
		public void handleMessage(Message msg) {
			 Log.d(THIS_FILE, "IncomingHandler testhttp **************");
			switch (msg.what) {
			case MSG_SET_STRING_VALUE: {
				 Log.d(THIS_FILE,
							"testhttp getresult result    Balance $"
									+ msg.getData().getString("balance")+"  Charge $"
									+ msg.getData().getString("charge")+"  Min.Rate-"
									+ msg.getData().getString("rate")+" pbupdate :"
									+ msg.getData().getString("pbupdate") +"  AreaName-"
									
									+ msg.getData().getString("areacode")+"  MaxTalkTime-"
									+ msg.getData().getString("min")+"  ErrorCode-"
									+ msg.getData().getString("errorcode")+"  pubdate-"
									+ msg.getData().getString("pubdate")+"  promourl-"
									+ msg.getData().getString("promourl")+"  NewAccount-"
									+ msg.getData().getString("newAccount")+"  Phone-"
									+ msg.getData().getString("phone")+"  Requested Pin-"
									+ msg.getData().getString("pin")	);
				 
				 
				 String ErrorCode = msg.getData().getString("errorcode");
				 String requestid = msg.getData().getString("requestid");
				 Log.d(THIS_FILE,
							"handleMessage result is ErrorCode:" + ErrorCode
									+ " requestid:" + requestid);
				 
				 // The reply bundle must carry requestid, and errorcode for 1004, since both are
				 // compared with equals and a missing value throws NullPointerException.
				 if(msg.getData().getString("requestid").equals("1004"))//get balance
				 {
					 if(ErrorCode.equals("0"))
					 {  
						 // The balance reply's body arrives as a serialized HashMap under
						 // "msgbody"; a reply without it changes nothing on screen.
						 HashMap<String, Object> readmap = (HashMap<String, Object>) msg.getData().getSerializable("msgbody");
						 
						 if(readmap!=null)
						 {
							 String balance=null;
							 String SSOToken=null;
							 
							 balance=(String)readmap.get("balance");
							 	  
							 SSOToken=(String)readmap.get("SSOToken");
	
							 // The stored SSOToken is only overwritten by a non-empty value, so a
							 // reply without one keeps the previous token.
							 if(SSOToken!=null&&SSOToken.length()>0)
							 {
								 cfprefProviderWrapper.setPreferenceStringValue("SSOToken", SSOToken);
							 }
							 TextView acc_balance=(TextView)findViewById(R.id.acc_balance);
							 // Shown as the balance label followed directly by the returned
							 // balance string.
							 acc_balance.setText(getResources().getString(R.string.balance_leble)+balance);
								 
							 Log.d(THIS_FILE, "handleMessage result is ErrorCode 123:" + ErrorCode
										+ " requestid:" + requestid+" readmap:"+readmap);
						 }
					 } 
					 
				 } 				
				else if(msg.getData().getString("requestid").equals("1"))
				{
					// A requestid "1" reply carries the balance directly in the bundle rather than
					// in msgbody.
					String Balancestr=getResources().getString(R.string.balance_leble);
					 TextView acc_balance=(TextView)findViewById(R.id.acc_balance);
					 acc_balance.setText(Balancestr+msg.getData().getString("balance"));
					 
					 Log.d(THIS_FILE, "handleMessage result is ErrorCode 123:" + ErrorCode
								+ " requestid:" + requestid);
					 boolean pbupdate = false;
					 
					 // This reply must contain pbupdate, since equals is called on it directly.
					 if(msg.getData().getString("pbupdate").equals("1"))
						 pbupdate = true;
					 // pubdate is only saved when present, while promourl is written every time
					 // with whatever value came back.
					 if(msg.getData().getString("pubdate")!=null)
					 {
						 cfprefProviderWrapper.setPreferenceStringValue("pubdate", msg.getData().getString("pubdate"));
					 }
					 cfprefProviderWrapper.setPreferenceStringValue("promourl", msg.getData().getString("promourl"));
				}
				
				
			} 
			break;
			default:
				super.handleMessage(msg);
			}
		}
		
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		 // Requests a fresh balance each time the screen returns; before the service connects this
		 // request is dropped.
		 PostHandlerGetbalance(200);
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Pairs with the bind done in onCreate.
		doUnbindhttpgetService();	
    }
}
