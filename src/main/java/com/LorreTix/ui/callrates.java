/*
 * Shows the home and mobile call rates for one country whose code and name arrive as intent
 * extras, with a flag drawable looked up as "x" plus the code. The rates come from the
 * httpgetdataserver service over Messenger messages: onCreate binds, the connection callback
 * registers this activity's reply Messenger and sends request type 1009, and onResume sends the
 * same request again 200 ms later through the main Handler. Replies reach
 * httpClientHandler_setting, which writes homeRate and mobileRate into the layout. A separate
 * path, get_Conutrycode, fills arrayAdapterList from the country-code table, and
 * countrySimpleAdapter renders those entries as rows.
 */
package com.LorreTix.ui;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.drawable.Drawable;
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
import android.widget.ImageButton;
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

public class callrates extends Activity implements View.OnClickListener {
    PreferencesProviderWrapper cfprefProviderWrapper;
    private PreferencesWrapper prefsWrapper;
    /**
     * Serves both as the log tag and as the ModuleName value sent to the service when this client
     * registers.
     */
    private static final String THIS_FILE = "topupcard"; 
    DBAdapter databaseONE; 
    TextView  acc_balance;
    String countrycode = "";
    long frist_press=0;
    /**
     * Message codes shared with the service: 1 registers and 2 unregisters this client, 3 carries
     * a request whose arg1 is the request type, and 4 is the reply that httpClientHandler_setting
     * handles.
     */
    static final int MSG_REGISTER_CLIENT = 1;
    static final int MSG_UNREGISTER_CLIENT = 2;
    static final int MSG_SET_INT_VALUE = 3;
    static final int MSG_SET_STRING_VALUE = 4;
	 /**
	  * Holds the return value of bindService; sendMessageToService and doUnbindhttpgetService do
	  * nothing while it is false.
	  */
	 boolean mhttpgetIsBound = false; 
	 /**
	  * Goes out as replyTo on every outgoing message, so the service's answers are handled by
	  * httpClientHandler_setting.
	  */
	 final Messenger httpdailerMessenger = new Messenger(new httpClientHandler_setting());
	 /**
	  * Stays null until onServiceConnected and becomes null again in onServiceDisconnected; every
	  * send checks it first.
	  */
	 Messenger mService_http_dailer = null;
 	 
 	private ServiceConnection mConnection_setting_http = new ServiceConnection() {
         public void onServiceConnected(ComponentName className, IBinder service) {
         	Log.d(THIS_FILE, ">>>>>>>>>>>>>>>mConnection_setting_http try");
       	    mService_http_dailer = new Messenger(service);
       	    Log.d(THIS_FILE, ">>>>>>>>>>>>>>>onServiceConnected done");
       	 	// Registration is sent before the rate request below, so the service has the replyTo
       	 	// Messenger and the ModuleName before the 1009 request arrives. A RemoteException is
       	 	// ignored and the request is still attempted.
       	 	try {
               Message msg = Message.obtain(null,
              		 		 MSG_REGISTER_CLIENT);
               msg.replyTo = httpdailerMessenger;
	           Bundle b = new Bundle();
	           b.putString("ModuleName",  THIS_FILE);
	           msg.setData(b);
	           mService_http_dailer.send(msg); 
            } catch (RemoteException e) {
            }
       		 Log.d(THIS_FILE, ">>>>>>>>>>>>>>>onServiceConnected SEND  msg");
       		 Getsingletate_NGT();
        
         }
 
         public void onServiceDisconnected(ComponentName className) {
         	
        	// Later sends become no-ops until the service reconnects, while mhttpgetIsBound stays
        	// true.
        	mService_http_dailer = null;
         }
   };
     private Handler mHandler = new Handler(); 
     String system_use_lan = "ENG";
    ArrayList<HashMap<String, Object>> listItem_all_contact_tmp = new ArrayList<HashMap<String, Object>>();
    /**
     * Entries have the form number, two spaces, display name; get_Conutrycode builds them and
     * countrySimpleAdapter.getView splits them on two spaces again.
     */
    ArrayList<String> arrayAdapterList = new ArrayList<String>();
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
  	    setContentView(R.layout.callrate);
  	    
  	    prefsWrapper = new PreferencesWrapper(this);
  	    databaseONE = new DBAdapter(this);
  	    
  	    cfprefProviderWrapper = new PreferencesProviderWrapper(this);
  	    
  	    acc_balance = (TextView) findViewById(R.id.acc_balance); 
  	    
  	 	 
  	    String username =  cfprefProviderWrapper.getPreferenceStringValue("username", "");
		 
 		 findViewById(R.id.go_back).setOnClickListener(this);
 		Intent intent1 = getIntent();
 		// If the extra is missing, countrycode is null; it is then sent as is in the request, and
 		// the flag lookup searches for "xnull".
 		countrycode = intent1.getStringExtra("countrycode");
 		String countryname = intent1.getStringExtra("countryname");
 		TextView conutrycode_name = (TextView)findViewById(R.id.conutrycode_name);
 		conutrycode_name.setText(countryname);
 		
 		ImageButton conutrycode_img = (ImageButton) findViewById(R.id.conutrycode_img);  
		String inputstr = "x"+countrycode;
		// getIdentifier returns 0 when no drawable has that name. For example, code 44 looks up
		// "x44", and if it is absent the image button keeps its layout image.
		int resId =  getResources().getIdentifier(inputstr, "drawable", getPackageName());
		if(resId>0)
		{
			Drawable drawable1 =  getResources().getDrawable(resId);
			if(drawable1!=null)
				conutrycode_img.setImageResource(resId);
		}
 		
        // Binding only starts the connection; the rate request is sent on connect and from onResume.
        doBindhttpgetService();
        
   
	 }
	 
	public void onClick(View v )
    {
		if(v.getId() == R.id.go_back)
 		{
 			finish();
 		}
 	}
	 /**
	  * Binds through the application context, and unbinding at the matching call uses the same
	  * context.
	  */
	 void doBindhttpgetService() {
	       Log.d(THIS_FILE, "doBindhttpgetService httpgetdataserver.class");
	       mhttpgetIsBound = getApplicationContext().bindService(new Intent(this,
	    		   httpgetdataserver.class), mConnection_setting_http, Context.BIND_AUTO_CREATE);
	  }
	  void doUnbindhttpgetService() {
	       Log.d(THIS_FILE, "doUnbindhttpgetService httpgetdataserver.class");
	       if (mhttpgetIsBound) {
	    	   if (mService_http_dailer != null) { 
	               try {
	                   Message msg = Message.obtain(null,
	                           MSG_UNREGISTER_CLIENT);
	                   msg.replyTo = httpdailerMessenger;
	                   mService_http_dailer.send(msg);
	               } catch (RemoteException e) {
	               }
	           }
	           // The connection field is nulled after unbinding, so a second call cannot unbind it
	           // again; the bound flag is reset as well.
	           if(mConnection_setting_http!=null)
	           {
	        	   getApplicationContext().unbindService(mConnection_setting_http);
	        	   mConnection_setting_http = null;
	           }
	           mhttpgetIsBound = false;
	       }
	   }
	  
	   /**
	    * Drops the request silently when not bound or not yet connected. The request type travels
	    * as arg1 (e.g. 1009) and the parameter array as obj.
	    */
	   private void sendMessageToService( int inputtopupcardcode, String[] para) {
	       if (mhttpgetIsBound) {
	           if (mService_http_dailer != null) {
	               try {
	            	  
	            	   
	            	   Log.d(THIS_FILE, "sendMessageToService httpgetdataserver.class type:"+inputtopupcardcode);
	                   Message msg = Message.obtain(null,
	                    		 MSG_SET_INT_VALUE, inputtopupcardcode, 0, para);
	                    
	                   msg.replyTo = httpdailerMessenger;
	                   
	                   mService_http_dailer.send(msg);
	               } catch (RemoteException e) {
	               }
	           }
	       }
	   } 
	   
	  
 
 
	  
	 /**
	  * The request runs 200 ms after posting. If the service connection has not arrived by then,
	  * sendMessageToService drops it and the connection callback sends the request instead.
	  */
	 void   PostHandlerGetbalance(int msgid ) {
			 Message message = new Message();  
	        message.what = msgid;
	       
	        // The msgid argument never reaches the request; the Runnable always sends type 1009.
	        Runnable r = new Runnable() 
	        {
	            public void run() 
	            {
	            	  Getsingletate_NGT();
	            }
	        };
	        
	        mHandler.postDelayed(r,200);
	  
	   }
	  
	 
	
    
    protected void onResume(){
		super.onResume();
 		 		
		// The 200 here is passed as msgid; the delay is fixed at 200 ms inside
		// PostHandlerGetbalance.
		PostHandlerGetbalance(200);

	}
     
     protected void onDestroy() {
		super.onDestroy();

		// Closes the database only if get_Conutrycode opened it, then unbinds the service.
		if(databaseONE !=null &&databaseONE.isOpen() )
			databaseONE.close();
		doUnbindhttpgetService();
	}
     
     
     /**
      * Rebuilds arrayAdapterList from the country-code table, filtered by a name substring. It
      * chooses which name column to search, sort on and display from the default locale. It
      * returns 0 on every path, including when the database cannot be opened.
      */
     int get_Conutrycode(String matchcountryCode ) {
     	
    	 arrayAdapterList.clear(); 
    	 listItem_all_contact_tmp.clear();
      	 String getCountry = Locale.getDefault().getCountry();
      	 String getLanguage = Locale.getDefault().getLanguage();
          // nameprix starts as the column name to search and is turned into a LIKE clause further
          // down. For zh with a country other than HK, TW or CN, and for any language not listed,
          // it stays countryname and system_use_lan keeps its previous value, which starts as ENG.
          String nameprix = countrycodedb.countryname;
          if(getLanguage!=null&&getLanguage.equalsIgnoreCase("zh"))
          {
          	if(getCountry!=null&&getCountry.equalsIgnoreCase("HK"))
          	{
          		nameprix = countrycodedb.countrynamezhs;
          		system_use_lan = "CAN";
          	}
          	if(getCountry!=null&&getCountry.equalsIgnoreCase("TW"))
          	{
          		nameprix = countrycodedb.countrynamezhs;
          		system_use_lan = "CAN";
          	}
          	if(getCountry!=null&&getCountry.equalsIgnoreCase("CN"))
          	{
          		nameprix = countrycodedb.countrynamezh;
          		system_use_lan = "MAN";
          	}
          }
		   if(getLanguage!=null&&getLanguage.equalsIgnoreCase("en")  )
			   system_use_lan = "ENG";
		   if(getLanguage!=null&&getLanguage.equalsIgnoreCase("ja") )
		   {
			   system_use_lan = "JAP";
			   nameprix = countrycodedb.countrynamejp;
		   }
		   if(getLanguage!=null&&getLanguage.equalsIgnoreCase("vi") )
			   system_use_lan = "VIE";
         if(getLanguage!=null&&getLanguage.equalsIgnoreCase("id") )
			   system_use_lan = "IND";
             
       		// Opens a fresh adapter when none is open. On SQLException it returns with both lists
       		// empty, since they were cleared above.
       		if(databaseONE == null ||!databaseONE.isOpen())
       		{
       			databaseONE = new DBAdapter(this);
       			try
       			{
       				databaseONE.open();  
       			} catch (SQLException e) {
       				Log.d(THIS_FILE, "get_vsc_phone_book_for_chat faile  databaseONE "); 
       				databaseONE = null;
       				return 0;
       			}
       		}
  			// Sorts by countrycodedb.pinyindex for every language code except ENG and JAP, so CAN,
  			// MAN, VIE and IND all use it.
  			String orderby = countrycodedb.pinyindex;
     		if(system_use_lan!=null&&system_use_lan.equalsIgnoreCase("ENG"))
     			orderby = countrycodedb.countryname;
     		else if(system_use_lan!=null&&system_use_lan.equalsIgnoreCase("JAP"))
     			orderby = countrycodedb.countrynamejp;
     		// quotes doubled so the search text stays inside the SQL string literal
     		String escapedMatch = matchcountryCode == null ? null : matchcountryCode.replace("'", "''");
     		// For example, English with search text 44 yields the countryname column followed by
     		// like '%44%'. A null search builds a clause with the text null, but the else branch
     		// below never uses it.
     		nameprix = nameprix+" like '%"+escapedMatch+"%'" ;
      		Cursor cursor;
  			// Null or empty search text takes the unfiltered query.
  			if(matchcountryCode!=null&&matchcountryCode.length()>0)
  				cursor = databaseONE.GetCountryCodeodrerby(orderby,matchcountryCode,nameprix );
  			else
  				cursor = databaseONE.GetCountryCodeodrerby(orderby  );
  			
  			int favourite = 0;
          if(cursor!=null)
          {
    			cursor.moveToFirst();
    			listItem_all_contact_tmp.clear();
    			HashMap<String, Object>	userlist = new HashMap<String, Object>();
    			userlist.clear();
    			for (int i = 0; i < cursor.getCount(); i++) 
    			{ 
    				cursor.moveToPosition(i);  
 
		            
    				// Columns are read by index, so the query must return id, name, number,
    				// prefix, the zh, zhs and jp names and the flag file in that order.
    				int dbid = cursor.getInt(0);
    				String countryname = cursor.getString(1);
    				String number = cursor.getString(2);
    				String countryprefix = cursor.getString(3);
    				String countrynamezh = cursor.getString(4);
    				String countrynamezhs = cursor.getString(5);
    				String countrynamejp = cursor.getString(6);
    				String country_flag_png = cursor.getString(7);
    				
    				  // Rows whose English name contains "---" are skipped before any map is
    				  // built.
    				  if(countryname != null &&  countryname.indexOf("---")>=0 )
    					  continue;
    				
    				HashMap<String, Object> map = new HashMap<String, Object>(); 
    				map.put("dbid", dbid);
    				map.put("countryname", countryname);
    				map.put("countrynameen", countryname);
    				// countryname is replaced by the localized column for MAN, CAN and JAP, while
    				// countrynameen keeps the English name. A zh-CN row therefore becomes the
    				// number, two spaces, then the zh name.
    				if(system_use_lan!=null&&system_use_lan.equalsIgnoreCase("MAN"))
    					map.put("countryname", countrynamezh);
    				if(system_use_lan!=null&&system_use_lan.equalsIgnoreCase("CAN"))
    					map.put("countryname", countrynamezhs);
    				if(system_use_lan!=null&&system_use_lan.equalsIgnoreCase("JAP"))
    					map.put("countryname", countrynamejp);
    				map.put("number", number);
    				map.put("countrynamezh", countrynamezh);
    				map.put("countrynamezhs", countrynamezhs);
    				map.put("countrynamejp", countrynamejp);
    				map.put("countryprefix", countryprefix);
				
    				// Rows missing the number or the English name add nothing to arrayAdapterList;
    				// a null localized name is appended as the text null.
    				if ((number!=null ) && ( countryname!=null  ))
    				{
    					if(system_use_lan!=null&&system_use_lan.equalsIgnoreCase("JAP"))
						 {
    						if(countryname != null &&  countryname.indexOf("---")>=0 )
    						{
    							favourite++;
    						}
    						else
    						{
    							String number1 = (String) map
								.get("number");
    							String countryname1 = (String) map
    							.get("countryname");
    							arrayAdapterList.add(number1+"  "+countryname1);
    						}
						 }
						else
						{
	    					String number1 = (String) map
							.get("number");
	    					String countryname1 = (String) map
							.get("countryname");
	    					arrayAdapterList.add(number1+"  "+countryname1);
						}
    					 
    				} 
    				
 			
    			}  
				if(system_use_lan!=null&&system_use_lan.equalsIgnoreCase("JAP"))
				{
					String seperate = countrycodedb.countrynamejp;
				}
    	   
    	   // The cursor is closed only on the non-null path; a null cursor simply returns 0.
    	   cursor.close();
    	   return 0;

          }
          return 0;
     }
     /**
      * Fills slot 0 with the server URL from resources, slot 1 with the saved SSOToken (empty if
      * none) and slot 2 with the country code; slots 3 and 4 stay null. Type 1009 is the requestid
      * that the reply handler matches.
      */
     void Getsingletate_NGT()
   {
  	 
       	 	String[] getarr = new String[5];
       	 	getarr[0] = getResources().getString(R.string.httpurl_str);
	     
       	 	String android_id = Settings.Secure.getString(this.getContentResolver(),
		        	 Settings.Secure.ANDROID_ID);
	    
      
       	 	String SSOToken =  cfprefProviderWrapper.getPreferenceStringValue("SSOToken", "");
       	 
       	 	getarr[1] = SSOToken;
	     
       	 	getarr[2] = countrycode;
 
       	 	sendMessageToService( 1009, getarr);
  }
     /**
      * Only MSG_SET_STRING_VALUE replies are acted on, and among them only requestid 1009 with
      * errorcode 0 updates the screen.
      */
     class httpClientHandler_setting extends Handler
     {
        @Override
         public void handleMessage(Message msg) {
        	 Log.d(THIS_FILE, "IncomingHandler testhttp **************");
             switch (msg.what) {
                 case MSG_SET_STRING_VALUE:
                     Log.d(THIS_FILE, "testhttp getresult result    Balance $"+msg.getData().getString("balance")+
                    		 "  Charge $"+msg.getData().getString("charge")+
                    		 "  Min.Rate-"+msg.getData().getString("rate")+
                    		 " pbupdate :"+msg.getData().getString("pbupdate")+"  AreaName-"+ msg.getData().getString("areacode")+
                    		 "  MaxTalkTime-" + msg.getData().getString("min")+
                    		 "  ErrorCode-" + msg.getData().getString("errorcode")+"  pubdate-" + msg.getData().getString("pubdate")+
                    		 "  promourl-" + msg.getData().getString("promourl")+"  NewAccount-" + msg.getData().getString("newAccount")+
                    		 "  Phone-" + msg.getData().getString("phone")+"  Requested Pin-" + msg.getData().getString("pin"));
                    
                     String ErrorCode = 	msg.getData().getString("errorcode");
                     String requestid = 	msg.getData().getString("requestid");
                     
                     Log.d(THIS_FILE, "handleMessage result is ErrorCode:"+ErrorCode+" requestid:" + requestid);
                    
                     
                     // Both values come back as strings. A reply without requestid throws here,
                     // and once requestid is 1009 a null errorcode throws on the next check.
                     if(msg.getData().getString("requestid").equals("1009"))
                     {
                    	 
                    	 if(ErrorCode.equals("0"))
                    	 { 
                    		 // msgbody is a serialized HashMap of strings. A missing homeRate or
                    		 // mobileRate key passes null to setText, which shows empty text.
                    		 HashMap<String, Object>	readmap = (HashMap<String, Object>) msg.getData().getSerializable("msgbody");
                			 
                			 if(readmap!=null)
                			 { 
                				 String homeRate =(String)readmap.get("homeRate");
                				 String mobileRate =(String)readmap.get("mobileRate");
                	 	 	 		
                				 TextView home_rate= (TextView)findViewById(R.id.home_rate);
                				 TextView mobile_rate= (TextView)findViewById(R.id.mobile_rate);
                				 
             
                				 home_rate.setText(homeRate);
                				 mobile_rate.setText(mobileRate);
 
                				 {
                					 Log.d(THIS_FILE, "handleMessage result is ErrorCode 123:"+ErrorCode+" requestid:"+requestid+" readmap:"+readmap  );
                				 				                				 
                				 }
                			 }
                			 
                    	 }
                     }
                	 
                     
             	 
                   break;
                // Any other message code goes to the default Handler handling.
                default:
                    super.handleMessage(msg);
             }
         }
      }
     /**
      * Caches the three row views on each inflated convertView through setTag, so recycled rows
      * skip findViewById.
      */
     public static class ViewHolder {
         public TextView name;
         public TextView number;
         public ImageView imageView;
     }
     /**
      * Row count and items come from the list given to the constructor, which is kept by
      * reference.
      */
     public class countrySimpleAdapter extends BaseAdapter implements Filterable {
    		Context mcontext;
    		private final Object mLock = new Object();
    	    private ArrayList<String> mOriginalValues;
    		 private ArrayFilter mFilter;
    		private int maxMatch = 10;

    	 
 
    		public countrySimpleAdapter(Context context, ArrayList<String> items,int num) {
    		 mcontext = context;
    		 maxMatch = num;
    		 mOriginalValues = items;
    		
    		}
    	 
    		public View getView(int position, View convertView, ViewGroup parent) {
    		 ViewHolder holder = null;
    		 if (convertView == null) {
    		 convertView = LayoutInflater.from(mcontext).inflate(R.layout.countrycode_item_1,
    		 null);
    		 holder = new ViewHolder();
    		 holder.imageView = (ImageView) convertView.findViewById(R.id.imageView);
    		 holder.name = (TextView) convertView.findViewById(R.id.name);
    		 holder.number = (TextView) convertView.findViewById(R.id.number);
    		 convertView.setTag(holder);
    		 } else {
    		 holder = (ViewHolder) convertView.getTag();
    		 }
    		 
 
		 	  // Row text is read from the activity's arrayAdapterList, not from mOriginalValues,
		 	  // so the adapter must be built with that same list for positions to line up. A
		 	  // position past its end leaves the recycled views as they were.
		 	  if (position >= 0 && position < arrayAdapterList.size()) {
		 
				String namevave = (String) arrayAdapterList
						.get(position);
				// For example, "44  United Kingdom" splits into number 44 and the name, with the
				// flag looked up as x44. An entry whose name itself contains two spaces gives more
				// than two parts, and the row is left unfilled.
				String[] namevavelist = namevave.split("  ");
				if(namevavelist!=null&&namevavelist.length==2 )
				{
					String number = (String) namevavelist[0];
					String countryname = (String) namevavelist[1];
					holder.name.setText(countryname);
					holder.number.setText(number);
					String inputstr = "x"+number;
					int resId =  getResources().getIdentifier(inputstr, "drawable", getPackageName());
					if(resId>0)
					{
						holder.imageView.setImageResource(resId);
					}
				}
		 	   }
    		 return convertView;
    		}
    	 
    		public int getCount() {
    		 return  mOriginalValues.size();
    		}
    	 
    		public Object getItem(int position) {
    		 return mOriginalValues.get(position);
    		}
    	 
    		public long getItemId(int position) {
    		 return position;
    		}
    	 
    		public ArrayList<String> getAllItems() {
    		 return mOriginalValues;
    		}
    		
    		 /**
    		  * Creates the filter once and reuses it on later calls.
    		  */
    		 public Filter getFilter() {
                 if (mFilter == null) {
                         mFilter = new ArrayFilter();
                 }
                 return mFilter;
        }
    		
                 private class ArrayFilter extends Filter 
                 {
                         /**
                          * Filtering returns an empty FilterResults and publishResults does
                          * nothing, so the shown rows never change.
                          */
                         @Override
                         protected FilterResults performFiltering(CharSequence prefix)
                         {
                                 FilterResults results = new FilterResults();
                                 return results;
                         }

                         @Override
                         protected void publishResults(CharSequence constraint, FilterResults results) {

                         }
                 }

    	}
    
}
