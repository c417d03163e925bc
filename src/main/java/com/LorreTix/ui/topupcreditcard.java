/*
 * Shows the account balance on a top-up screen with two panels that the user switches between.
 * onCreate binds to the httpgetdataserver service through a Messenger. Once connected, it
 * registers a reply Messenger and schedules a balance request, and onResume schedules one too.
 * GetBalance_NGT packs the server URL, username, country code and registration id into request
 * 1004, and httpClientHandler_setting handles the reply: it writes the balance into acc_balance
 * and stores the SSOToken, pubdate and promourl values in preferences. get_Conutrycode and
 * countrySimpleAdapter build and draw a localized list of "number  name" strings.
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
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

public class topupcreditcard extends Activity implements View.OnClickListener {
    // Debugging
    private static final String THIS_FILE = "topupcard";
    LinearLayout LinerLayout_master = null;
    LinearLayout LinerLayout_visa = null;
    /**
     * These two tab buttons switch between the master and visa layouts and swap their own
     * backgrounds to mark the selected tab.
     */
    Button history_all = null;
    Button history_miss = null;
    long frist_press =0 ;
    TextView acc_balance;
    PreferencesProviderWrapper cfprefProviderWrapper;
    private PreferencesWrapper prefsWrapper;
    
	/**
	 * Holds the result of bindService; sendMessageToService and doUnbindhttpgetService both do
	 * nothing while it is false.
	 */
	boolean mhttpgetIsBound = false;
	/**
	 * REGISTER and UNREGISTER are sent on connect and unbind, SET_INT_VALUE carries requests out,
	 * and SET_STRING_VALUE is the reply code that httpClientHandler_setting acts on.
	 */
	static final int MSG_REGISTER_CLIENT = 1;
	static final int MSG_UNREGISTER_CLIENT = 2;
	static final int MSG_SET_INT_VALUE = 3;
	static final int MSG_SET_STRING_VALUE = 4;
	/**
	 * Set as replyTo on every outgoing message, so the service's answers come back to
	 * httpClientHandler_setting.
	 */
	final Messenger httpdailerMessenger = new Messenger(new httpClientHandler_setting());
	/**
	 * Stays null until onServiceConnected and becomes null again on disconnect; each send checks
	 * it first.
	 */
	Messenger mService_http_dailer = null;
    private ServiceConnection mConnection_setting_http = new ServiceConnection() {
        public void onServiceConnected(ComponentName className,IBinder service) {
        	Log.d(THIS_FILE,">>>>>>>>>>>>>>>mConnection_setting_http try");
        	mService_http_dailer = new Messenger(service);
        	Log.d(THIS_FILE,">>>>>>>>>>>>>>>onServiceConnected done");
            try {
                // The registration carries ModuleName set to THIS_FILE in its Bundle, so the
                // service can tell this client apart.
                Message msg = Message.obtain(null,  MSG_REGISTER_CLIENT);
                msg.replyTo = httpdailerMessenger;
                Bundle b = new Bundle();
                b.putString("ModuleName", THIS_FILE);
                msg.setData(b);
                mService_http_dailer.send(msg);
            } catch (RemoteException e) {
                    // Service has crashed, do nothing
            }
            Log.d(THIS_FILE,">>>>>>>>>>>>>>>onServiceConnected SEND  msg");
            // The first balance request goes out here, once the reply Messenger has been
            // registered.
            PostHandlerGetbalance(200);
              
            
        }
        public void onServiceDisconnected(ComponentName className) {
        	mService_http_dailer = null;
        }
    };
    
    /**
     * Created with the activity on the main thread, so the runnables posted to it may touch views.
     */
    private Handler mHandler = new Handler();  
	/**
	 * Starts as "ENG" and is overwritten by get_Conutrycode from the device locale; it picks the
	 * name column, the sort order and the displayed name.
	 */
	String system_use_lan = "ENG";

    ArrayList<HashMap<String,Object>> listItem_all_contact_tmp = new ArrayList<HashMap<String,Object>>();  
    /**
     * Each entry is a dialing number and a country name joined by two spaces; getView splits on
     * that same separator.
     */
    ArrayList<String> arrayAdapterList = new ArrayList<String>();;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.topupcreditcard);
        prefsWrapper = new PreferencesWrapper(this);
        cfprefProviderWrapper = new PreferencesProviderWrapper(this);
        acc_balance = (TextView)findViewById(R.id.acc_balance);
        cfprefProviderWrapper.getPreferenceStringValue("username" , "");
        findViewById(R.id.go_back).setOnClickListener(this);
        
        history_all = (Button)findViewById(R.id.history_all);
        history_miss = (Button)findViewById(R.id.history_miss);
        LinerLayout_master = (LinearLayout)findViewById(R.id.LinerLayout_master);
        LinerLayout_visa = (LinearLayout)findViewById(R.id.LinerLayout_visa);
        
        // The left tab shows the master panel and hides the visa panel.
        history_all.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				LinerLayout_master.setVisibility(View.VISIBLE);
				LinerLayout_visa.setVisibility(View.GONE);
				history_all.setBackgroundResource(R.drawable.contact_light_left_bg);
				history_miss.setBackgroundResource(R.drawable.contact_def_right_bg);
			}
		});
        
        // The right tab does the reverse, showing the visa panel and hiding the master panel.
        history_miss.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				LinerLayout_visa.setVisibility(View.VISIBLE);
				LinerLayout_master.setVisibility(View.GONE);
				history_miss.setBackgroundResource(R.drawable.contact_allvsc_list);
				history_all.setBackgroundResource(R.drawable.cantact_def_bg);
			}
		});
        // Binding is started last, after every view the reply handler writes to has been looked
        // up.
        doBindhttpgetService();
        
    }
    /**
     * Only go_back is registered with this listener; any other id is ignored.
     */
    public  void onClick(View v) {
		int id = v.getId();
		if (id == R.id.go_back) {
			finish();
		} else {
			return;
		}
    }   
 	/**
 	 * Binds through the application context, so unbinding must use that same context, as
 	 * doUnbindhttpgetService does.
 	 */
 	void doBindhttpgetService() {
 		Log.d(THIS_FILE,"doBindhttpgetService httpgetdataserver.class");
 		mhttpgetIsBound = getApplicationContext().bindService(new Intent(this, httpgetdataserver.class), mConnection_setting_http,
 		BIND_AUTO_CREATE);
 	}
 	/**
 	 * Unregisters while the Messenger still works, then unbinds and nulls the connection, so a
 	 * second call cannot unbind twice.
 	 */
 	void doUnbindhttpgetService() {
 		Log.d(THIS_FILE,"doUnbindhttpgetService httpgetdataserver.class");
 		if (mhttpgetIsBound) {
 		// If we have received the service, and hence registered with it, then
 		// now is the time to unregister.
 		if ((mService_http_dailer != null)) {
 		try {
 			Message msg = Message.obtain(null, MSG_UNREGISTER_CLIENT);
 			msg.replyTo = httpdailerMessenger;
 			mService_http_dailer.send(msg);
 		} catch (RemoteException e) {
 			}
            }
 		if(mConnection_setting_http != null) {
 			getApplicationContext().unbindService(mConnection_setting_http);
 			mConnection_setting_http = null;
 		} 
 		mhttpgetIsBound = false;
 		}
 	}
 	/** Send message to service */
	private void sendMessageToService(int intvaluetosend,String[] valuetosend) {
		if (mhttpgetIsBound ) {
		if (mService_http_dailer!= null) {
			try {
				Log.d(THIS_FILE,"sendMessageToService httpgetdataserver.class type:"+intvaluetosend);
				Message msg = Message.obtain(null, MSG_SET_INT_VALUE, intvaluetosend, 0, valuetosend);
				msg.replyTo = httpdailerMessenger;
				mService_http_dailer.send(msg);
				} catch (RemoteException e) {
				}
			}
	    }
    }
	
	/**
	 * Each call posts a new runnable that runs GetBalance_NGT 200 ms later. On first launch,
	 * onResume's request usually finds mService_http_dailer still null and is dropped, and the one
	 * from onServiceConnected is what reaches the service.
	 */
	void PostHandlerGetbalance(int msgid) {
		Message message = new Message();
		message.what = msgid;
		Runnable r = new Runnable(){
			@Override
			public void run() {
				GetBalance_NGT();
			}
		};
		mHandler.postDelayed(r, 200);
	}
	
    @Override
    protected void onResume() {
        super.onResume();
        // Running on every resume refreshes the balance after returning from another screen.
        PostHandlerGetbalance(200);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        doUnbindhttpgetService();
    }
    /**
     * Chooses the name column from the locale, queries the country-code table and refills
     * arrayAdapterList; it returns 0 on every path.
     */
    int get_Conutrycode(String matchcountryCode) {
		arrayAdapterList.clear();
		listItem_all_contact_tmp.clear();
		
		String getCountry = java.util.Locale.getDefault().getCountry();
		String getLanguage = java.util.Locale.getDefault().getLanguage(); 
		String nameprix = countrycodedb.countryname;
		
		// For zh, HK and TW use countrynamezhs and "CAN", and CN uses countrynamezh and "MAN";
		// other zh regions keep the English column and the earlier system_use_lan.
		if (getLanguage != null && getLanguage.equalsIgnoreCase("zh")) {
				if (getCountry != null && getCountry.equalsIgnoreCase("HK")) {
					    nameprix = countrycodedb.countrynamezhs;
					    system_use_lan = "CAN";
				} 
				if (getCountry != null && getCountry.equalsIgnoreCase("TW")) {
					nameprix = countrycodedb.countrynamezhs;
					system_use_lan = "CAN";
				} 
				if (getCountry != null && getCountry.equalsIgnoreCase("CN")) {
					nameprix = countrycodedb.countrynamezh;
					system_use_lan = "MAN";
				} 
			}	
		if (getLanguage != null && getLanguage.equalsIgnoreCase("en")) {
			system_use_lan = "ENG";
		} 
		if (getLanguage != null && getLanguage.equalsIgnoreCase("ja")) {
			nameprix = countrycodedb.countrynamejp;
			system_use_lan = "JAP";
		} 
		if (getLanguage != null && getLanguage.equalsIgnoreCase("vi")) {
			system_use_lan = "VIE";
		} 
		if (getLanguage != null && getLanguage.equalsIgnoreCase("id")) {
			system_use_lan = "IND";
		} 
		// If opening the database throws SQLException, the method returns with both lists already
		// cleared.
		DBAdapter databaseONE = null;
		databaseONE = new DBAdapter(this); 
		if(databaseONE == null ||  databaseONE.isOpen() == false)
		{
				databaseONE = new DBAdapter(this);
				try {
					databaseONE.open();
				}
				catch(SQLException e)
					{
						Log.d(THIS_FILE , "get_vsc_phone_book_for_chat faile  databaseONE ");
							return 0;
					} 
		}
	     // ENG sorts by the English name and JAP by the Japanese name; MAN, CAN, VIE and IND sort
	     // by pinyindex.
	     String orderby = countrycodedb.pinyindex;
	     
	     if(system_use_lan !=null  && system_use_lan.equalsIgnoreCase("ENG") ){
	    	  orderby = countrycodedb.countryname;
	     }
	     else if(system_use_lan !=null  && system_use_lan.equalsIgnoreCase("JAP") ){
	    	  orderby = countrycodedb.countrynamejp;
	     }
	     
	     // matchcountryCode is pasted straight into the SQL text, so "86" gives the name column
	     // followed by like '%86%'; an empty or null match runs the unfiltered query instead.
	     nameprix += " like '%"+ matchcountryCode +"%'";
	     Cursor cursor = null;
	     if(matchcountryCode != null && matchcountryCode.length() > 0)
	     {
	    	 cursor = databaseONE.GetCountryCodeodrerby(orderby, matchcountryCode,nameprix);
	     }else{
			  cursor = databaseONE.GetCountryCodeodrerby(orderby);	 
	     }
	     if(cursor !=null )
	     {
	    	// Rows are then visited by position from 0 to getCount() - 1.
	    	cursor.moveToFirst();
	    	int  favourite_num_user_for_charge  = 0;
	    	listItem_all_contact_tmp.clear();
	    	HashMap<String,Object> user_log_map_pp = new HashMap<String,Object>();
	    	user_log_map_pp.clear();
		    for(int i = 0 ; i < cursor.getCount() ; i++) { 
		    	String number = "";
		    	int dbid ;
		    	String countryname = "";
		    	String countryprefix = "";
		    	String countrynamezh = "";
		    	String countrynamezhs = "";
		    	String countrynamejp = "";
		    	cursor.moveToPosition(i);
		    	// Columns are read by index: id, English name, number, prefix, zh name, zhs name
		    	// and jp name; the eighth column is read and ignored.
		    	dbid = cursor.getInt(0);
		    	countryname = cursor.getString(1);
		    	number = cursor.getString(2);
		    	countryprefix = cursor.getString(3);
		    	countrynamezh = cursor.getString(4);
		    	countrynamezhs = cursor.getString(5);
		    	countrynamejp = cursor.getString(6);
		    	cursor.getString(7);
		    	// rows containing "---" are separators and are skipped
		    	if(countryname == null || countryname.indexOf("---") < 0)
		    	{
		    			// countryname is replaced by the localized name for MAN, CAN and JAP,
		    			// while countrynameen keeps the English name.
		    			HashMap<String,Object> user_log_map = new HashMap<String,Object>();
		    		user_log_map.put("dbid",dbid);
		    		user_log_map.put("countryname",countryname);
		    		user_log_map.put("countrynameen",countryname);
		    		if(system_use_lan !=null  && system_use_lan.equalsIgnoreCase("MAN") ){
		    			user_log_map.put("countryname",countrynamezh);
		    		}  
		    		if(system_use_lan !=null  && system_use_lan.equalsIgnoreCase("CAN") ){
		    			user_log_map.put("countryname",countrynamezhs);
		    		}
		    		if(system_use_lan !=null  && system_use_lan.equalsIgnoreCase("JAP") ){
		    			user_log_map.put("countryname",countrynamejp);
		    		}
		    		user_log_map.put("number",number);
		    		user_log_map.put("countrynamezh",countrynamezh);
		    		user_log_map.put("countrynamezhs",countrynamezhs);
		    		user_log_map.put("countrynamejp",countrynamejp);
		    	
		    		user_log_map.put("countryprefix",countryprefix);
					// Rows with a null number or English name are left out. Otherwise number "86"
					// and name "China" add the entry "86  China", and a null localized name shows
					// up as "null".
					if(number!=null && countryname!= null )
					{
						if(system_use_lan !=null  && system_use_lan.equalsIgnoreCase("JAP") ){
							if(countryname!=null   && countryname.indexOf("---")  >= 0)
							{
								favourite_num_user_for_charge += 1;
							}else
							{
								String number1 = (String) user_log_map.get("number");
								String countryname1 = (String) user_log_map.get("countryname");
								arrayAdapterList.add(number1+"  "+countryname1);
							}
						}else
						{
							String number1 = (String) user_log_map.get("number");
							String countryname1 = (String) user_log_map.get("countryname");
							arrayAdapterList.add(number1+"  "+countryname1);
						}
					}
		    	}
		   }
		   if(system_use_lan !=null  && system_use_lan.equalsIgnoreCase("JAP") )
	       {
			   String countrynamejp =  countrycodedb.countrynamejp;
	       }
			// The cursor is closed before the database so nothing reads from a closed connection.
			cursor.close();
		}
		
		 if(databaseONE != null &&  databaseONE.isOpen()) 
		 {
				databaseONE.close();
				databaseONE = null;
	     }
		return 0;
	}
	
	
    
    /**
     * Fills slots 0 to 3 with the URL string resource, username, country code and registration id;
     * slot 4 stays null. The reply is matched by request id "1004".
     */
    void  GetBalance_NGT()
   	{
    	String getarr[] = new String[5];
   		getarr[0] = getResources().getString(R.string.httpurl_str);
   		cfprefProviderWrapper.getPreferenceStringValue ("username");
   		Log.d(THIS_FILE, "GetBalanceHandander username :"+ cfprefProviderWrapper.getPreferenceStringValue("username" , "none"));
   		String getUserName =  cfprefProviderWrapper.getPreferenceStringValue("username" , "none");
   		getarr[1] = getUserName ;
   		cfprefProviderWrapper.getPreferenceStringValue ("password" , "");
   		String countrycode =  cfprefProviderWrapper.getPreferenceStringValue("countrycode" , "") ;
   		getarr[2] = countrycode;
   		Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);   
   		String registrationId = cfprefProviderWrapper.getPreferenceStringValue("registrationId" , "");
   			getarr[3] = registrationId;
   		// With no stored username the default "none" is returned and no request is sent; the check
   		// ignores case.
   		if(!getUserName.equalsIgnoreCase("none"))
   		{
   			
   			sendMessageToService(1004,getarr);
   		}
   	}
    
    /**
     * Helper that keep reference to the layout in an holder that will be set as tag in the view
     */
    public static class ViewHolder {
        public TextView name;
        public TextView number;
        public ImageView imageView;
    }
    /**
     * getCount and getItem use the list passed to the constructor, but getView reads the
     * activity's arrayAdapterList, so both must be the same list for rows to match.
     */
    public class countrySimpleAdapter extends BaseAdapter implements Filterable {
        Context mcontext;
        private ArrayList<String> mOriginalValues;
        
        private int maxMatch = 10;
        public countrySimpleAdapter(Context context , ArrayList<String> list , int max) {
        	mcontext = context;
        	this.maxMatch = max;
            mOriginalValues = list;
        }
        /**
         * Reuses convertView and its ViewHolder tag, and checks the position against
         * arrayAdapterList's size before reading it.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            ViewHolder holder;
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(mcontext);
                view = inflater.inflate(R.layout.countrycode_item_1, null);
                holder = new ViewHolder();
                holder.imageView = (ImageView) view.findViewById(R.id.imageView);
            	holder.name = (TextView) view.findViewById(R.id.name);
                holder.number = (TextView) view.findViewById(R.id.number);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ViewHolder) view.getTag();
            }
            if(position >= 0 && position < arrayAdapterList.size())
            {
            	String namebetvalue = arrayAdapterList.get(position);
            	String namevavelist[] = namebetvalue.split("  ");
				// An entry that does not split into exactly two parts leaves a recycled row
				// showing its previous text.
				if (namevavelist != null && namevavelist.length == 2) {
				String number = namevavelist[0];
				String countryname = namevavelist[1];
				holder.name.setText(countryname);
				holder.number.setText(number);
					// adds the flags to country code
				int resId = getResources().getIdentifier("x" + number,
						"drawable", getPackageName());
				// getIdentifier returns 0 when no drawable is named "x" plus the number, such as
				// "x86"; the image is then left untouched.
				if (resId > 0)
					holder.imageView.setImageResource(resId);
				}
            }
            return view;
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
        private final Object mLock = new Object();
        public ArrayList<String> getAllItems() {
            return mOriginalValues;
        }
        private ArrayFilter mFilter;
        /**
         * The filter is created on first request and reused afterwards.
         */
        public Filter getFilter() {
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
			protected void publishResults(CharSequence constraint, FilterResults results) {
            }
        }
    }
    
    /**
     * Runs on the main thread that created it, so it can update views directly. Only
     * MSG_SET_STRING_VALUE is acted on, and all its fields arrive in the message Bundle.
     */
    class httpClientHandler_setting extends Handler {
		@Override
		public void handleMessage(Message msg) {
			Log.d(THIS_FILE,"IncomingHandler testhttp **************");
		       switch (msg.what) {
		           case MSG_SET_STRING_VALUE: 
		        	   Log.d(THIS_FILE,"testhttp getresult result    Balance $"+ msg.getData().getString("balance")
		        			   			+"  Charge $" + msg.getData().getString("charge") +"  Min.Rate-"+msg.getData().getString("rate")
		        			   			+" pbupdate :" +msg.getData().getString("pbupdate")+"  AreaName-"+msg.getData().getString("areacode")
		        			   			+"  MaxTalkTime-"+msg.getData().getString("min")+"  ErrorCode-"+msg.getData().getString("errorcode")
		        			   			+ "  pubdate-" + msg.getData().getString("pubdate")
		        			   			+ "  promourl-" + msg.getData().getString("promourl")
		        			   			+ "  NewAccount-" + msg.getData().getString("newAccount")
		        			   			+ "  Phone-" + msg.getData().getString("phone")
		        			   			+ "  Requested Pin-" + msg.getData().getString("pin"));
		        	    	    String ErrorCode = msg.getData().getString("errorcode");
		        	    	    String requestid = msg.getData().getString("requestid");
		        	    	    Log.d(THIS_FILE,"handleMessage result is ErrorCode:"+ErrorCode+" requestid:"+requestid);
		        	    	    // Request "1004" answers GetBalance_NGT, and only ErrorCode "0"
		        	    	    // goes on to read the msgbody map.
		        	    	    if(msg.getData().getString("requestid").equals("1004"))
	        	        		{
	        	        			 if(   ErrorCode.equals("0"))
									 {
										 // msgbody is a serialized HashMap holding balance and
										 // SSOToken; the token is saved only when it is non-empty.
										 HashMap<String, Object> readmap = ( HashMap<String, Object>)msg.getData().getSerializable("msgbody");
										 if(readmap !=null){
											String balance = (String) readmap.get("balance");
											String SSOToken = (String) readmap.get("SSOToken");
										 	 if(SSOToken != null && SSOToken.length() > 0)
										 	 {
									 			cfprefProviderWrapper.setPreferenceStringValue("SSOToken", SSOToken);
								 		     }
						        	    	TextView acc_balance = (TextView)topupcreditcard.this.findViewById(R.id.acc_balance);
						        	    	acc_balance.setText(getResources().getString(R.string.balance_leble)+balance);
						        	    	Log.d(THIS_FILE,"handleMessage result is ErrorCode 123:"+ErrorCode+" requestid:"+requestid+" readmap:"+readmap);
										 }
									 }
	        	        		}else if(msg.getData().getString("requestid").equals("1"))
		        	        	{
		        	        		String  Balancestr = getResources().getString(R.string.balance_leble);
		        	        		TextView acc_balance = (TextView)topupcreditcard.this.findViewById(R.id.acc_balance);
		        	        		acc_balance.setText(Balancestr+msg.getData().getString("balance"));
		        	        		Log.d(THIS_FILE,"handleMessage result is ErrorCode 123:"+ErrorCode+" requestid:"+requestid);
		        	        		String dialer_pin_i = msg.getData().getString("pbupdate");
		        	        		dialer_pin_i.equals("1");
		        	        		if(msg.getData().getString("pubdate") != null)
		        	        		{
		        	        			cfprefProviderWrapper.setPreferenceStringValue("pubdate" , msg.getData().getString("pubdate"));
		        	        		}
		        	        		cfprefProviderWrapper.setPreferenceStringValue("promourl" , msg.getData().getString("promourl"));
		        	        	}
		               break;
		            default:
		            	super.handleMessage(msg);
		            	break;
		        	}
			}
		}
}
