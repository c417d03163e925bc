/*
 * Lets the user send credit to a phone number: it shows a country-code picker filled from a local
 * database, plus a mobile-number field and an amount field, and sends the combined number and the
 * amount to a bound service through a Messenger. onCreate reads the saved country code, sets the
 * label through GetCountryName, schedules the drop-down list load and binds the service;
 * onServiceConnected then registers the activity's reply Messenger. Submitting disables the button
 * and posts a delayed Getreferral_NGT call, which packs the request into a string array for
 * sendMessageToService. The reply arrives in httpClientHandler_setting, which shows a dialog and
 * re-enables the button. countrycode_g is the shared state: the picker result and the drop-down
 * selection write it, and the submit path reads it.
 */
package com.LorreTix.ui;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.LorreTix.R;
import com.LorreTix.db.DBAdapter;
import com.LorreTix.utils.Log;
import com.LorreTix.utils.LoginErrorshowDialog;
import com.LorreTix.utils.PreferencesProviderWrapper;
import com.LorreTix.utils.countrycodedb;
import com.LorreTix.utils.httpgetdataserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class credittransfer extends Activity {
	
	/**
	 * Message codes exchanged with the service: 1 and 2 register and unregister the reply
	 * Messenger, 3 carries a request built by sendMessageToService, and 4 is the reply type that
	 * httpClientHandler_setting acts on.
	 */
	static final int MSG_REGISTER_CLIENT = 1;
	static final int MSG_UNREGISTER_CLIENT = 2;
	
	static final int MSG_SET_INT_VALUE = 3;
	static final int MSG_SET_STRING_VALUE = 4;   //服务到handle 里面的字符串
	

	private static final String THIS_FILE = "credittransfer"; 
	/**
	 * Passed to startActivityForResult; onActivityResult acts only when this code arrives together
	 * with result code 100.
	 */
	protected static final int REQUEST_GET_COUNTRYCODE = 999;
	private static final String SORT_KEY = "pinyindex";
	private PreferencesProviderWrapper ProviderWrappe;
	/**
	 * Dialing code currently selected, without the plus sign. It is prefixed to the mobile number
	 * on submit and used to pick the flag drawable. Preferences set it at start, and the picker
	 * result or drop-down selection replace it.
	 */
	String countrycode_g;
	ArrayAdapter<String> adapte=null;
	AutoCompleteTextView  conutrycode_name;
	/**
	 * Backing list of adapte, holding entries of the form "name+code"; get_vsc_phone_book_for_chat
	 * replaces its contents and then notifies the adapter.
	 */
	List<String> listItem_username = new ArrayList<String>();
	EditText topupamout;
	EditText mobilenumber;
	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.credittransfer);
		
		topupamout = (EditText) findViewById(R.id.topupamout);
		mobilenumber = (EditText) findViewById(R.id.mobilenumber);
		
		ProviderWrappe = new PreferencesProviderWrapper(this);
		// An empty default means no saved code, and the submit handler then returns early because
		// it requires a non-empty code.
		countrycode_g = ProviderWrappe.getPreferenceStringValue("countrycode", "");
		
		conutrycode_name = (AutoCompleteTextView) findViewById(R.id.conutrycode_name);	
		// GetCountryName re-reads the same preference and returns "" when the database cannot be
		// opened or has no matching row, so the label can be just " +" followed by the code.
		conutrycode_name.setText(GetCountryName() + " +" + countrycode_g );	
		
		// The adapter wraps listItem_username itself, so clearing and refilling that list followed
		// by notifyDataSetChanged refreshes the drop-down without creating a new adapter.
		adapte = new ArrayAdapter<String>(this, R.layout.auto_textview_list_item, listItem_username);
		conutrycode_name.setAdapter(adapte);							
		conutrycode_name.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the full list on a tap instead of waiting for typed text to filter it.
				AutoCompleteTextView view = (AutoCompleteTextView) v;
				view.showDropDown();				
			}
		}); 
		
		final ImageButton conutrycode_img2 = (ImageButton) findViewById(R.id.conutrycode_img2);
		conutrycode_img2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				conutrycode_name.showDropDown();
			}
		});
		
		
		final ImageButton conutrycode_img = (ImageButton) findViewById(R.id.conutrycode_img);
		conutrycode_img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				conutrycode_name.showDropDown();
			}
		});
		 
		
		   conutrycode_name.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			   public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				    Log.d(THIS_FILE, "setOnItemSelectedListener position:" + position + " conutrycode_name:" +conutrycode_name.getText().toString());
		
		        	   // The selected text has the form "name+code"; SetAmountInfo splits it at
		        	   // the "+" to update countrycode_g and the flag.
		        	   SetAmountInfo(conutrycode_name.getText().toString());
				   }
				  });
				  	
		// An empty filter loads every country. The 100 is also used as the delay in milliseconds,
		// so the load runs after onCreate has returned.
		PostHandler_GetCountryCode(100,"");
		
     	//根据国家代码显示对应的国旗图标.
    	String uri = "x" + countrycode_g;
		// Flag drawables are found by the name "x" followed by the code; for example, code "44"
		// looks up drawable "x44". getIdentifier returns 0 when no such drawable exists, and the
		// button then keeps its layout image.
		int imageResource = getResources().getIdentifier(uri, "drawable", getPackageName());
		if(imageResource >0 ){
		Drawable image = getResources().getDrawable(imageResource);
		if(image != null) conutrycode_img.setImageResource(imageResource);
		}
		
		findViewById(R.id.go_back).setOnClickListener(new View.OnClickListener() {
			public void onClick(View paramView) {
				finish();
			}
		});
		
		findViewById(R.id.mobileairtime_submit).setOnClickListener(new View.OnClickListener() {
			public void onClick(View paramView) {
				// The code, number and amount must all be non-empty; otherwise the tap does
				// nothing and the button stays enabled.
				if(!(countrycode_g.length() > 0 && mobilenumber.getText().toString().length() > 0 && topupamout.getText().toString().length() >0)) return;
				
				Button btn_tmp = (Button)findViewById(R.id.mobileairtime_submit);
				// The button stays disabled until a reply with requestid "1013" and a non-null
				// msgbody reaches the handler, which is the only place that enables it again.
				btn_tmp.setEnabled(false);
				btn_tmp.setTextColor(Color.WHITE);
				btn_tmp.setText( getResources().getString(R.string.mobileairtime_disable_submit) );
				btn_tmp.setBackgroundResource(R.drawable.login_btn_bg_disable); 		
							
				// Builds and sends the request 200 ms later on the main thread.
				PostHandlerTransferbalance(200);
			}
		});
		
		
		findViewById(R.id.mobileairtime_cancel).setOnClickListener(new View.OnClickListener() {
			public void onClick(View paramView) {
				finish();
			}
		});
		
		// 点击国旗图标进入国家代码选择页面.
		findViewById(R.id.conutrycode_img).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// A View holds a single click listener, so this one replaces the drop-down
						// listener set on the same flag button above, and tapping the flag opens
						// the picker activity.
						Intent countrycodecontact = new Intent(
								credittransfer.this, CountryCode_name.class);
						startActivityForResult(countrycodecontact,
								REQUEST_GET_COUNTRYCODE);
					}
				});
		
		
		// Binding is asynchronous. Until onServiceConnected sets mService_http_dailer,
		// sendMessageToService drops requests without any notice.
		doBindhttpgetService();		
	}
 
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// get_vsc_phone_book_for_chat opens databaseONE lazily and keeps it open for the
		// activity's lifetime, so it is closed here.
		if(databaseONE != null && databaseONE.isOpen())  databaseONE.close(); 	
		
		doUnbindhttpgetService();
	}
 
 
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	
		super.onActivityResult(requestCode, resultCode, data);
 
		Log.d(THIS_FILE, "onActivityResult requestCode:"+requestCode+ " resultCode:"+resultCode );
		
		// Only result code 100 counts as a pick; any other result leaves the label, code and flag
		// unchanged.
		if (requestCode == REQUEST_GET_COUNTRYCODE&& resultCode ==100 ) {

			String countrycode1 = data.getStringExtra("countrycode");

			String countryname = data.getStringExtra("countryname");
			Log.d(THIS_FILE, "onActivityResult requestCode:"+requestCode+ " countrycode1:"+countrycode1+ " countryname:"+countryname);
			if(countryname!=null) {
				// Strips "---" and apostrophes the same way GetCountryName does, so a picked name
				// is shown in the same form as the initial label.
				countryname = countryname.replaceAll("---", "");
				countryname = countryname.replaceAll("'", "");
			}
			
			AutoCompleteTextView conutrycode_name = (AutoCompleteTextView) this
					.findViewById(R.id.conutrycode_name);
			conutrycode_name.setText(countryname + " +" + countrycode1 );
			// countrycode_g and the flag change only when the picker returned a code.
			if (countrycode1 != null) {
				countrycode_g = countrycode1;
				
				ImageButton conutrycode_img = (ImageButton) findViewById(R.id.conutrycode_img);
				
				String uri = "x" + countrycode1;
				int imageResource = getResources().getIdentifier(uri,
						"drawable", getPackageName());
				Log.d(THIS_FILE, "onActivityResult resId:"+imageResource+ " countrycode1:"+countrycode1+ " countryname:"+countryname);
				if (imageResource >0 ) {
					Drawable image = getResources().getDrawable(imageResource);
					if (image != null)
						conutrycode_img.setImageResource(imageResource);
				}
			}

		}

	}
	
	
	
	/**
	 * Field written by get_vsc_phone_book_for_chat to choose the name column and sort order.
	 * GetCountryName declares a local variable with the same name, so it neither reads nor writes
	 * this field.
	 */
	String system_use_lan = "ENG";  
		
	
	/**
	 * Returns the localized name for the saved country code by reading the first matching database
	 * row. It also refreshes countrycode_g from preferences, and it opens and closes its own
	 * DBAdapter instead of the shared databaseONE.
	 */
	String GetCountryName() {
		   String countryname = "";
		   countrycode_g = ProviderWrappe.getPreferenceStringValue("countrycode", "");
		   
		   String getCountry = Locale.getDefault().getCountry();
		   String getLanguage = Locale.getDefault().getLanguage();
		   String system_use_lan = "ENG";
		   
			// Locale mapping: zh with HK or TW gives CAN, zh with CN gives MAN, ja gives JAP, vi
			// gives VIE, id gives IND, and anything else keeps ENG. Only MAN, CAN and JAP change
			// which name column is returned.
			if (getLanguage != null && (getLanguage.equalsIgnoreCase("zh"))) {
		    	if (getCountry != null && (getCountry.equalsIgnoreCase("HK") )) system_use_lan = "CAN";
		    	if (getCountry != null && (getCountry.equalsIgnoreCase("TW"))) system_use_lan = "CAN";
		    	if (getCountry != null && (getCountry.equalsIgnoreCase("CN") )) system_use_lan = "MAN";
		    }
		    if (getLanguage != null && (getLanguage.equalsIgnoreCase("en"))) system_use_lan = "ENG";
		    if (getLanguage != null && (getLanguage.equalsIgnoreCase("ja"))) system_use_lan = "JAP";
		    
		    if (getLanguage != null && (getLanguage.equalsIgnoreCase("vi"))) system_use_lan = "VIE";
		    if (getLanguage != null && (getLanguage.equalsIgnoreCase("id"))) system_use_lan = "IND";
			
		    
		   DBAdapter databasecalllog =  new DBAdapter(credittransfer.this);
				
			try{        
			databasecalllog.open();    
			}catch (SQLException e) { 
			Log.e("credittransfer", "database SQLException  ....:"+e.getMessage());   
									
			}		

			if(databasecalllog != null && databasecalllog.isOpen()) {
		
				// Columns are read by position: 1 is the default name, 2 the number, 4 to 6 the
				// alternate-language names and 7 the sort key.
				Cursor cursors=databasecalllog.GetCountryCode_By_code(countrycode_g);
				if(cursors != null && cursors.getCount() > 0){
				  cursors.moveToFirst();
				 @SuppressWarnings("unused")
				int dbid = cursors.getInt(0);
				 countryname = cursors.getString(1);
				String number = cursors.getString(2); 	
				String countryprefix = cursors.getString(3);	
				String countrynamezh = cursors.getString(4);
				String countrynamezhs = cursors.getString(5);
				String countrynamejp = cursors.getString(6);
				@SuppressWarnings("unused")
				String sortKey = cursors.getString(7);	
				
				if (system_use_lan != null && ( system_use_lan.equalsIgnoreCase("MAN"))) countryname = countrynamezh;
				if (system_use_lan != null && ( system_use_lan.equalsIgnoreCase("CAN"))) countryname = countrynamezhs;
				if (system_use_lan != null && ( system_use_lan.equalsIgnoreCase("JAP"))) countryname = countrynamejp;
				
				
				if(countryname!=null) {
					countryname = countryname.replaceAll("---", "");
					countryname = countryname.replaceAll("'", "");
				}
				}
				// The cursor is closed whether or not it had rows; the adapter is closed only
				// inside the isOpen branch.
				if (cursors != null){cursors.close();}
		
		        databasecalllog.close();
			}

		   return countryname;
	};
	
	
	 /**
     * Class for interacting with the main interface of the service.
     */
    boolean mhttpgetIsBound = false;  // 启动服务标志.
    Messenger mService_http_dailer = null;  //服务端的Messenger.
    /**
     * Reply channel handed to the service in replyTo. Its handler is created with the activity on
     * the main thread, so handleMessage may update views directly.
     */
    final Messenger httpdailerMessenger = new Messenger(new httpClientHandler_setting()); //启动时候的的一个回调 在handle里面一会会处理完毕处理.
    
    
	private ServiceConnection mConnection_setting_http = new ServiceConnection() { 
        public void onServiceConnected(ComponentName className, IBinder service) {  //通知系统启动 onServiceConnected
        			Log.d(THIS_FILE, ">>>>>>>>>>>>>>>mConnection_setting_http try" );
            // Wraps the returned binder so messages can be sent. It then registers the reply
            // Messenger and sends this activity's THIS_FILE value under ModuleName. A
            // RemoteException is swallowed, and the only effect is that no replies arrive.
            mService_http_dailer = new Messenger(service);  //获取通过bindService 返回的IBinder.
              Log.d(THIS_FILE, ">>>>>>>>>>>>>>>onServiceConnected done" );
                try {
                	//***************************注册到service 里面去的部分.
                    Message msg = Message.obtain(null, MSG_REGISTER_CLIENT); //>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>注册到service 里面去的部分. 
                    msg.replyTo = httpdailerMessenger;  //用于注册 service 返回handle用的.
                    
                    Bundle b = new Bundle();
       	            b.putString("ModuleName", THIS_FILE);                       	       
   		            msg.setData(b);                   
                     mService_http_dailer.send(msg);
                } catch (RemoteException e) {
                }
                Log.d(THIS_FILE, ">>>>>>>>>>>>>>>onServiceConnected SEND  msg" );
                
        }

        public void onServiceDisconnected(ComponentName className) {
            // With the Messenger cleared, every later send is skipped by the null checks.
            mService_http_dailer = null;
        }
    }; //mConnection http 结束.
  
    
    /**
     * Main-thread handler used only to post the delayed runnables for the list load and the
     * transfer request.
     */
    private Handler mHandler = new Handler(); 
	
    void doBindhttpgetService() {

        Log.d(THIS_FILE,"doBindhttpgetService httpgetdataserver.class");
    	// Binds through the application context, so doUnbindhttpgetService must unbind through the
    	// same context. bindService returns false when the service cannot be bound, which leaves
    	// the flag false and makes every send a no-op.
    	mhttpgetIsBound = getApplicationContext().bindService(new Intent(this, httpgetdataserver.class), mConnection_setting_http, Context.BIND_AUTO_CREATE);
    	return;
    	         
    }

    
    void doUnbindhttpgetService() {
    	
        Log.d(THIS_FILE,"doUnbindhttpgetService httpgetdataserver.class");
    	// Unregisters the reply Messenger before unbinding, so the service is told to stop
    	// replying while the channel is still open.
    	if (mhttpgetIsBound) { 
    		if (mService_http_dailer != null) {
                try {           	
                    Message msg = Message.obtain(null, MSG_UNREGISTER_CLIENT);
                    msg.replyTo = httpdailerMessenger;
                    mService_http_dailer.send(msg);
                    
                } catch (RemoteException e) {
                }

            }	    		
    		// The connection is set to null after unbinding so that a second call cannot
    		// unbind twice.
    		if(mConnection_setting_http != null) {
    			getApplicationContext().unbindService(mConnection_setting_http);
    			mConnection_setting_http = null;
    		}
    		mhttpgetIsBound = false;
    	}

    	return;    	        	
    }    
    
    /**
     * Send data to the service
     * @param type The request type
     * @param str The request parameters
     */
    private void sendMessageToService(int type,String[] str) {   	 
        // Both the bound flag and the Messenger must be set; otherwise the request is dropped and
        // nothing is queued or retried.
        if (mhttpgetIsBound) {
            if (mService_http_dailer != null) {
                try {
                	Log.d(THIS_FILE,"sendMessageToService httpgetdataserver.class type:"+type); 
                    // arg1 carries the request type and obj carries the parameter array; replyTo
                    // lets the service answer this activity.
                    Message msg = Message.obtain(null, MSG_SET_INT_VALUE, type,0, str);
                    msg.replyTo = httpdailerMessenger;
                    mService_http_dailer.send(msg);
                } catch (RemoteException e) {
                }
            }
        }
    }
  

    /*
     * 延时提交转账请求.
     */
    void PostHandlerTransferbalance(int msgid) {
      Message message = new Message(); 
      message.what = msgid; 
      Runnable r = new Runnable() 
      { 
          public void run() 
          { 		
        
          	// The destination is the code and the number joined with no separator; for example,
          	// countrycode_g "44" and number "7700" give "447700".
          	Getreferral_NGT(countrycode_g + mobilenumber.getText().toString(), topupamout.getText().toString() );
          	
          	// The fields are cleared as soon as the request is handed off, before any reply
          	// arrives.
          	mobilenumber.setText("");
      	    topupamout.setText(""); 
                 
          } 
      }; 
      mHandler.postDelayed(r, 200); 
    }
    
//-------=======================================================
    
    void Getreferral_NGT( String  Desnumber,String balance) {
    	   	
		// Eight slots, of which indices 0 to 5 are filled; 6 and 7 stay null.
		String[] getarr = new String[8]; 
		 
		// Index 0 is the URL from string resources, and index 1 is the saved username.
		getarr[0] = getResources().getString( R.string.httpurl_str);
		ProviderWrappe.getPreferenceStringValue("username");					
		String getUserName = ProviderWrappe.getPreferenceStringValue("username","");
        Log.d(THIS_FILE, "GetRateReq username :" + ProviderWrappe.getPreferenceStringValue("username",
					"none")+ " Desnumber:"+Desnumber+ " context:"+balance + " getUserName:"+getUserName);
		
		getarr[1] = getUserName;
		
		
		// Index 2 takes the country code saved in preferences rather than countrycode_g, so a code
		// picked on this screen affects only the destination number.
		String countrycode = ProviderWrappe.getPreferenceStringValue("countrycode","");
		String SSOToken = ProviderWrappe.getPreferenceStringValue("SSOToken",""); 
		
		
	    getarr[2] = countrycode;
		getarr[3] = Desnumber;		
    	getarr[4] = balance;				
    	getarr[5] = SSOToken;
    	
        // The reply is matched in the handler by the requestid value "1013".
        sendMessageToService(1013, getarr);                                                                      
  	
	} 
    
    
    /** 
     * handler for incoming messages from the service.
     */
    class httpClientHandler_setting extends Handler {
        @Override
        public void handleMessage(Message msg) {
            Log.d(THIS_FILE, "IncomingHandler testhttp **************"); 
            switch (msg.what) {
            case MSG_SET_STRING_VALUE:
                  Log.d(THIS_FILE, "testhttp getresult result    Balance $" 
                          + msg.getData().getString("balance") + "  Charge $"
	                	  + msg.getData().getString("charge") + "  Min.Rate-"
	                	  + msg.getData().getString("rate") + " pbupdate :" + msg.getData().getString("pbupdate")  
	                	  + "  AreaName-" + msg.getData().getString("areacode")
	                	  + "  MaxTalkTime-" + msg.getData().getString("min")
	                	  + "  ErrorCode-" + msg.getData().getString("errorcode")
	                	  + "  pubdate-"   + msg.getData().getString("pubdate")
	                	  + "  promourl-"   + msg.getData().getString("promourl")
	                	  + "  NewAccount-" + msg.getData().getString("newAccount") 
	                	  + "  Phone-"      + msg.getData().getString("phone") 
	                	  + "  Requested Pin-"  + msg.getData().getString("pin"));
                
                String ErrorCode = msg.getData().getString("errorcode"); 
                String requestid =msg.getData().getString("requestid");
      
                Log.d(THIS_FILE, "handleMessage result is ErrorCode:"+ErrorCode + " requestid:"+requestid);
   
                // Only replies to the transfer request are acted on; other request ids are only
                // logged.
                if(msg.getData().getString("requestid").equals("1013")){  //转账结果.
                	
                	ErrorCode.equals("000");
                		@SuppressWarnings("unchecked") 
    	                 HashMap<String, Object> readmap = (HashMap<String, Object>)msg.getData().getSerializable("msgbody");
    	                 if(readmap != null){
    	                	
    	                	String balance = (String)readmap.get("balance");		
    	                	String resultcode = (String) readmap.get("resultcode");
    	                	String resultDesc = (String) readmap.get("resultDesc");
    	                	
    	                	// A resultcode of "0" means success: the credit_succ text is shown
    	                	// with its "x.xx" placeholder replaced by the returned balance. Any
    	                	// other code shows the service's resultDesc as it came.
    	                	if(resultcode != null && resultcode.equals("0")) { 
    	                		resultDesc = getResources().getString(R.string.credit_succ).replace("x.xx", balance);    	                		
    	                	}   	                	   	   
    	                	
				            final LoginErrorshowDialog  cd = new LoginErrorshowDialog(credittransfer.this,  resultDesc, 21);
				            final Window window = cd.getWindow();				        
				            // Taps outside the dialog do not dismiss it.
				            cd.setCanceledOnTouchOutside(false);
			                window.setWindowAnimations(R.style.updowntylelogin);
			                
			                cd.show();
    	                	                	
    	                    Log.d(THIS_FILE, "handleMessage result is ErrorCode 123:"+ErrorCode + " requestid:"+requestid + " readmap:"+readmap);	                  	
    	                    Button btn_tmp = (Button)findViewById(R.id.mobileairtime_submit);
    	            		// Restores the enabled look that the submit tap replaced, so another
    	            		// transfer can be sent.
    	            		btn_tmp.setEnabled(true);
    	            		btn_tmp.setTextColor(Color.BLACK);
    	            		btn_tmp.setText( getResources().getString(R.string.mobileairtime_submit) );
    	            		btn_tmp.setBackgroundResource(R.drawable.login_btn_bg); 		  	    
    	                 }	
                }
                             
                break;
                
            default:
            	
                super.handleMessage(msg);
            }
        }
    }
   
    
    
    
//-------=======================================================
    void PostHandler_GetCountryCode(int msgid, String matchcountryCode) {
        Message message = new Message(); 
        message.what = msgid; 
        Runnable r = new Runnable() 
        { 
            public void run()
            { 			
          		get_vsc_phone_book_for_chat(matchcountryCode) ;

            } 
        }; 
        // msgid doubles as the delay in milliseconds before the list load runs.
        mHandler.postDelayed(r, msgid); 
}
    
   
    /**
     * Fills the country drop-down from the shared database. The name column and sort column are
     * chosen from the locale, and rows are optionally filtered by a substring. Every path returns
     * 0, including a failed database open and a null cursor.
     */
    int get_vsc_phone_book_for_chat(String  matchcountryCode) {  //从数据库加载国家代码列表到下拉框.
		
  		 ArrayList<HashMap<String, Object>> listItem_all_contact_tmp = new ArrayList<HashMap<String, Object>>();
  		 
	   	 // nameprix starts as a column name chosen by locale and is later turned into a LIKE
	   	 // clause on that column.
	   	 String nameprix = countrycodedb.countryname;  
		 
		 String getCountry = Locale.getDefault().getCountry();
		 String getLanguage = Locale.getDefault().getLanguage();   
		  
		 if (getLanguage != null && (getLanguage.equalsIgnoreCase("zh"))) {
		   	if (getCountry != null && (getCountry.equalsIgnoreCase("HK") )) {nameprix = countrycodedb.countrynamezhs; system_use_lan = "CAN";}
		   	if (getCountry != null && (getCountry.equalsIgnoreCase("TW"))) {nameprix = countrycodedb.countrynamezhs; system_use_lan = "CAN";}
		   	if (getCountry != null && (getCountry.equalsIgnoreCase("CN") )) {nameprix = countrycodedb.countrynamezh; system_use_lan = "MAN";}
		 }
		   
		 if (getLanguage != null && getLanguage.equalsIgnoreCase("en")) system_use_lan = "ENG";
		 if (getLanguage != null && getLanguage.equalsIgnoreCase("ja")) { nameprix = countrycodedb.countrynamejp; system_use_lan = "JAP";}

		 if (getLanguage != null && getLanguage.equalsIgnoreCase("vi")) system_use_lan = "VIE";
		 if (getLanguage != null && getLanguage.equalsIgnoreCase("id")) system_use_lan = "IND";
		 
		 // Opens lazily. On failure the handle is reset to null and the method returns, so the
		 // next call tries to open it again.
		 if (databaseONE == null || !databaseONE.isOpen()) {
			 databaseONE = new DBAdapter(this);         
			 try{        
			 databaseONE.open();    
			 }catch (SQLException e) { 
				 Log.d(THIS_FILE, "get_vsc_phone_book_for_chat faile  databaseONE ");
				 databaseONE = null;
				 return 0;   							
			}	
	     }
			Cursor cursor;
			// The pinyindex ordering applies to every language except ENG and JAP, which sort by
			// their own name columns.
			String orderby = countrycodedb.pinyindex;
			if (system_use_lan != null && ( system_use_lan.equalsIgnoreCase("ENG"))) orderby = countrycodedb.countryname;
			if (system_use_lan != null && ( system_use_lan.equalsIgnoreCase("JAP"))) orderby = countrycodedb.countrynamejp;
							
			// For example, a filter "chi" turns the column name into "<column> like '%chi%'". The
			// clause is passed on only when the filter is non-empty.
			nameprix = nameprix + " like '%" + matchcountryCode + "%'";
			if(matchcountryCode!= null && matchcountryCode.length() > 0 )
				 cursor = databaseONE.GetCountryCodeodrerby(orderby ,matchcountryCode, nameprix);     		
			else cursor = databaseONE.GetCountryCodeodrerby(orderby);   	
			
		    List<String> listItem_username1 = new ArrayList<String>();

		    if (cursor != null) {		  //重新获取最新的一个数据库里面的内容...
			      
				cursor.moveToFirst();
							
				listItem_all_contact_tmp.clear();
				HashMap<String, Object> userlist = new HashMap<String, Object>();
				userlist.clear();    	
 
				// Each row becomes a map plus, when valid, one display string; only the display
				// strings reach the adapter.
				for(int i = 0; i < cursor.getCount() ; i++){
					cursor.moveToPosition(i);			
					int dbid = cursor.getInt(0);
					String countryname = cursor.getString(1);
					String number = cursor.getString(2); 	
					String countryprefix = cursor.getString(3);	
					String countrynamezh = cursor.getString(4);
					String countrynamezhs = cursor.getString(5);
					String countrynamejp = cursor.getString(6);
					String sortKey = cursor.getString(7);	
					HashMap<String, Object> map = new HashMap<String, Object>();     
					
					map.put("dbid", dbid);        
					map.put("countryname", countryname);     
					map.put("countrynameen", countryname);   
					// The sort key and display name default to the default-language name. MAN and
					// CAN switch them to the sort key and Chinese names, and JAP switches both to
					// the Japanese name.
					map.put("pinyindex", countryname);
				     
					if (system_use_lan != null && ( system_use_lan.equalsIgnoreCase("MAN"))) { map.put("pinyindex", sortKey); map.put("countryname", countrynamezh);}
					if (system_use_lan != null && ( system_use_lan.equalsIgnoreCase("CAN"))) { map.put("pinyindex", sortKey); map.put("countryname", countrynamezhs);}
					if (system_use_lan != null && ( system_use_lan.equalsIgnoreCase("JAP"))) { map.put("pinyindex", countrynamejp); map.put("countryname", countrynamejp);}				
					
					
					map.put("number", number);  
					map.put("countrynamezh", countrynamezh);
					map.put("countrynamezhs", countrynamezhs);
					map.put("countrynamejp", countrynamejp);						
					map.put("countryprefix", countryprefix);		

					// Rows with a null number or null default name, or whose default name contains
					// "---", are left out. Entries have no space before the plus; for example,
					// name "Foo" and number "1" give "Foo+1".
					if(number != null && countryname != null){
					if(countryname != null && countryname.indexOf("---") < 0 )
					listItem_username1.add( map.get("countryname") + "+" + number  );
					}					
				}
				
				cursor.close();
				
			  // The contents are replaced in place because the adapter holds a reference to this
			  // exact list.
			  listItem_username.clear();
			  listItem_username.addAll(listItem_username1);
			  adapte.notifyDataSetChanged();
		 
		 }  else {	
				// A null cursor leaves the previously shown list unchanged.
				return 0;
		}  													
				
	return 0;
}
    
    
     /**
      * Takes the text after the first "+" as the code; for example, "Foo+1" has "+" at index 3 and
      * gives "1". When there is no "+" after the first character, the code falls back to "86". If
      * no drawable exists for the code, the flag button is hidden, unlike the other flag updates,
      * which keep the current image.
      */
     void SetAmountInfo(String inputcountryname) {  //根据选中的"国家名+代码"更新国家代码和国旗.
    	 
    	 if(inputcountryname != null ) {
    		 String countrycode1 = "86";
    		 int start = inputcountryname.indexOf("+");
    		 if(start > 0)  countrycode1 = inputcountryname.substring(start+1).trim();  		 
    		 if(countrycode1 != null ) {
    		
    			ImageButton conutrycode_img = (ImageButton) findViewById(R.id.conutrycode_img);
				countrycode_g = countrycode1;
				String uri = "x" + countrycode1;
				int imageResource = getResources().getIdentifier(uri,
						"drawable", getPackageName());
				Log.d(THIS_FILE, "SetAmountInfo resId:"+imageResource+ " countrycode1:"+countrycode1+ " countryname:"+inputcountryname);
				if (imageResource >0 ) {
					Drawable image = getResources().getDrawable(imageResource);
					if (image != null) { conutrycode_img.setImageResource(imageResource); conutrycode_img.setVisibility(View.VISIBLE);}
				} else {
			    	   conutrycode_img.setVisibility(View.GONE);					
				}
    			 
    		 }
    		 
    	 }
    	    	
     }
      
     
  	/**
  	 * Shared handle opened lazily by get_vsc_phone_book_for_chat, reused by later loads and closed
  	 * in onDestroy.
  	 */
  	DBAdapter databaseONE = null;

}
