/*
 * Runs a mobile airtime top-up screen. On creation it binds to httpgetdataserver; once connected
 * it registers a reply Messenger, shows a blocking progress dialog and requests the airtime
 * catalogue (request 1015). The 1015 reply fills the country drop-down and starts a background
 * download of a prefix-to-operator table, and the dialog closes when that download ends. Picking a
 * country builds that country's product list, narrowed to the operator of the longest known prefix
 * of the typed number. Submit sends request 1016, whose reply re-enables the button and shows the
 * returned message; listeners, reply handler and download thread share state through the
 * activity's fields.
 */
package com.LorreTix.ui;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.LorreTix.R;
import com.LorreTix.utils.HttpDownLoad;
import com.LorreTix.utils.Log;
import com.LorreTix.utils.LoginErrorshowDialog;
import com.LorreTix.utils.PreferencesProviderWrapper;
import com.LorreTix.utils.httpgetdataserver;
import com.LorreTix.utils.stringComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class mobileairtime extends Activity {
	/**
	 * Tag used for every log line and also sent to the service as the ModuleName when registering.
	 */
	private static final String THIS_FILE = "mobileairtime";
	private PreferencesProviderWrapper ProviderWrappe;
	/**
	 * Message "what" codes for the Messenger exchange with the bound service: 1 registers the
	 * reply Messenger, 2 unregisters it, 3 carries a request (arg1 is the request id, obj a String
	 * array) and 4 is the only reply type the handler below acts on.
	 */
	static final int MSG_REGISTER_CLIENT = 1;
	static final int MSG_UNREGISTER_CLIENT = 2;
	static final int MSG_SET_INT_VALUE = 3;
	static final int MSG_SET_STRING_VALUE = 4;
    AutoCompleteTextView conutrycode_name;
    AutoCompleteTextView topupamout;
    TextView creditbalance ;
    /**
     * Dial code of the selected country, or of the first country in the catalogue right after the
     * 1015 reply.
     */
    String countrycode_g = "";
    String Product_g = "";
    String DestCur_g = "";
    String Operator_g = "";
    String LocalAmount_g = "";
	TextView mobileair_tex;
	EditText mobilenumber;
	ImageButton conutrycode_img;
	protected static final int REQUEST_GET_COUNTRYCODE = 999;
	/**
	 * Static progress dialog shown while the catalogue and prefix table load; Close_progress
	 * dismisses it and sets it back to null.
	 */
	public static LoadContactshowDialog cd_contact = null;
	boolean mhttpgetIsBound = false;
	/**
	 * Reply channel passed as replyTo on every message, so service results reach
	 * httpClientHandler_setting on the main thread.
	 */
	final Messenger httpdailerMessenger = new Messenger(new httpClientHandler_setting());
	Messenger mService_http_dailer = null;
	/**
	 * Maps country name to dial code, rebuilt from each 1015 reply and used both to fill the
	 * country drop-down and by SetAmountInfo.
	 */
	HashMap<String, Object> countrys = new HashMap<String, Object>();
	
	/**
	 * Maps a product key "DestCur Product -Operator" to the catalogue JSON object it came from;
	 * for example "USD 10 -OpA" holds that entry's LocalAmount, CountryCode and Product.
	 */
	HashMap<String, Object> Product_hashmap = new HashMap<String, Object>();
	/**
	 * Maps a number prefix to an operator name, filled by the background prefix download.
	 */
	HashMap<String, Object> AreaCode_hashmap = new HashMap<String, Object>();
	/**
	 * Longest prefix of the typed number found in AreaCode_hashmap, and the operator it maps to;
	 * both are recomputed whenever the number or the selection changes.
	 */
	String AreaCode_max="";
	String operator_max="";
	/**
	 * Productlist holds every product key for the chosen country; Productlist_show holds only the
	 * keys of the current operator, with the " -Operator" suffix removed, and backs the amount
	 * drop-down.
	 */
	List<String> Productlist=new ArrayList<String>();
	List<String> Productlist_show=new ArrayList<String>();
	/**
	 * Raw JSON text of the last 1015 reply, kept so SetAmountInfo can parse it again each time a
	 * country is picked.
	 */
	String AirTransfer = "";
	 /**
	  * Once the bind completes, registers with the service, shows the progress dialog and
	  * schedules the catalogue request, in that order, so the reply has a registered Messenger to
	  * return to.
	  */
	 private ServiceConnection mConnection_setting_http = new ServiceConnection() {
	        public void onServiceConnected(ComponentName className, IBinder service) {
	            // This is called when the connection with the service has been
	            // established.
	        	Log.d(THIS_FILE, ">>>>>>>>>>>>>>>mConnection_setting_http try");
	        	mService_http_dailer = new Messenger(service);
	            Log.d(THIS_FILE, ">>>>>>>>>>>>>>>onServiceConnected done");
	            try {
	                // Bundle carries the module name alongside the replyTo Messenger in the
	                // register message.
	                Message msg = Message.obtain(null, MSG_REGISTER_CLIENT);
	                msg.replyTo = httpdailerMessenger;
	                Bundle b = new Bundle();
	                b.putString("ModuleName", THIS_FILE);
	                msg.setData(b);
					mService_http_dailer.send(msg);
	            } catch (RemoteException e) {
	            }
	            // Dialog is non-cancelable, so the screen stays blocked until a 1015 failure path
	            // or the end of the prefix download calls Close_progress.
	            cd_contact = new LoadContactshowDialog(mobileairtime.this,"",1021);
	      	  	Window window = cd_contact.getWindow();
				cd_contact.setCancelable(false);
				cd_contact.setCanceledOnTouchOutside(false);
				cd_contact.show();
	            Log.d(THIS_FILE, ">>>>>>>>>>>>>>>onServiceConnected SEND  msg");
				// Sends request 1015 after a 200 ms delay instead of doing it inside this
				// callback.
				PostHandlerMobilAirtime(200);
	        }

	        // After a crash of the service process, sendMessageToService finds the Messenger null
	        // and drops requests until the service reconnects.
	        public void onServiceDisconnected(ComponentName className) {
	            // This is called when the connection with the service has been
	            // unexpectedly disconnected -- that is, its process crashed.
	        	mService_http_dailer = null;
	        }
	    };    
	 /**
	  * Created while the activity is constructed on the main thread, so runnables posted from the
	  * download thread run on the UI thread.
	  */
	 private Handler mHandler = new Handler();
	    /**
	     * Wires the views and listeners, then starts the service bind, which drives all data
	     * loading.
	     */
	    @Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.mobileairtime); 
			 ProviderWrappe = new PreferencesProviderWrapper(mobileairtime.this);
			 
			conutrycode_name = (AutoCompleteTextView) findViewById(R.id.conutrycode_name);
		    topupamout = (AutoCompleteTextView) findViewById(R.id.topupamout);
			// The amount box and its arrow button share one rule: open the drop-down if the
			// operator has products; otherwise, if a number was typed, show the numbernnvalid
			// dialog because no operator product matches it.
			topupamout.setOnClickListener(new OnClickListener(){
	           						@Override
	           						public void onClick(android.view.View v) {
	           							if(Productlist_show.size()>0) {
	           								topupamout.showDropDown();
	           							}
	           							else {
	           								if(mobilenumber.getText().length()>0){
	           									String resultDesc = getResources().getString(R.string.numbernnvalid);
	           						            LoginErrorshowDialog cd = new LoginErrorshowDialog(mobileairtime.this,resultDesc,21);
	           							  	  	Window window = cd.getWindow();
	           									cd.setCanceledOnTouchOutside(false);
	           									//To change animation
	           									window.setWindowAnimations(R.style.updowntylelogin);
	           									cd.show();
	           								}
	           							}
	           						}
	    	                   }); 
			ImageButton conutrycode_img3 = (ImageButton) findViewById(R.id.conutrycode_img3);
			conutrycode_img3.setOnClickListener(new OnClickListener() {
	            @Override
				public void onClick(View v) {
					if(Productlist_show.size()>0) {
						topupamout.showDropDown();
					}
					else {
						if(mobilenumber.getText().length()>0){
   							String resultDesc = getResources().getString(R.string.numbernnvalid);
   				            LoginErrorshowDialog cd = new LoginErrorshowDialog(mobileairtime.this,resultDesc,21);
   					  	  	Window window = cd.getWindow();
   							cd.setCanceledOnTouchOutside(false);
   							//To change animation
   							window.setWindowAnimations(R.style.updowntylelogin);
   							cd.show();
   						}
					}
				}
	    	}); 
			mobileair_tex  = (TextView) findViewById(R.id.mobileair_tex);
			creditbalance  = (TextView) findViewById(R.id.creditbalance);
			mobilenumber = (EditText) findViewById(R.id.mobilenumber);
			// Each edit of the number recomputes the operator and refilters the amount list,
			// clearing the chosen amount and the balance shown.
			mobilenumber.addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,int after) {}
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}
				@Override
				public void afterTextChanged(Editable s) {
					// Longest known prefix of the number gives the operator; for example, with
					// prefixes "234" and "2348" known, "234801" yields "2348".
					AreaCode_max = GetMaxlenAreaCode(mobilenumber.getText().toString());
					operator_max = (String) AreaCode_hashmap.get(AreaCode_max);
					Productlist_show.clear();
					topupamout.setText("");
					creditbalance.setText("");
					for(int i=0;i<Productlist.size();i++) {
						// A key stays only if " -operator" appears after its first character and
						// ends the string exactly. With operator "OpA", "USD 10 -OpA" becomes "USD
						// 10", while "USD 10 -OpAB" is skipped.
						if((Productlist.get(i).indexOf(" -"+operator_max))>0&&operator_max.length()>0) {
							int no1= Productlist.get(i).indexOf(" -"+operator_max);
							if(no1+(" -"+operator_max).length()==Productlist.get(i).length()) {
							   String Showstr = Productlist.get(i).substring(0,no1);
							   Productlist_show.add(Showstr);
							}
						}
					}
					// Creates a new adapter over Productlist_show on each change, so the drop-down
					// reflects the filtered list.
					ArrayAdapter<String> adapte =new ArrayAdapter<String>(mobileairtime.this, R.layout.auto_product_list_item, Productlist_show);
					topupamout.setAdapter(adapte);
					adapte.notifyDataSetChanged(); 
					Log.d(THIS_FILE, "afterTextChanged AreaCode_max:"+AreaCode_max+" operator_max:"+operator_max+" Productlist_show:"+Productlist_show);
				}
			});
		

			conutrycode_img = (ImageButton) findViewById(R.id.conutrycode_img);
		   	findViewById(R.id.go_back).setOnClickListener(new OnClickListener(){
	              				@Override
	              				public void onClick(android.view.View v) {
	              					finish();
	              				}
	    	                 });
		    // Submit runs only when a number and amount are entered and the amount plus "
		    // -operator" rebuilds an existing product key. The button stays disabled until the
		    // 1016 reply re-enables it.
		    findViewById(R.id.mobileairtime_submit).setOnClickListener(new OnClickListener(){
	            		@Override
	            		public void onClick(android.view.View v) {
	            			JSONObject jsonobj = (JSONObject) Product_hashmap.get(topupamout.getText().toString()+" -"+operator_max);
	            			
	            					if(mobilenumber.getText().length()!=0&&topupamout.getText().length()!=0&&jsonobj!=null) {
	            						Button btn= (Button) findViewById(R.id.mobileairtime_submit);
	            						btn.setEnabled(false);
	            						btn.setTextColor(Color.BLACK);
		     							btn.setText(getResources().getString(R.string.mobileairtime_disable_submit));
		     							btn.setBackgroundResource(R.drawable.login_btn_bg_disable);
	            						SetMobilAirtime();
	            					}
	            			
	            		}
	                 });
	        
	    	// Picking a country from the drop-down rebuilds its product list through
	    	// SetAmountInfo.
	    	conutrycode_name.setOnItemClickListener(new OnItemClickListener() {
	    		  @Override
	    		  public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
	    			Log.d(THIS_FILE, "setOnItemSelectedListener position:"+position+" conutrycode_name:"+conutrycode_name.getText().toString());
	    			SetAmountInfo(conutrycode_name.getText().toString());
	    		  }
	    		});
	    	// Recomputes the operator first so the product key lookup uses the current number,
	    	// then shows that product's LocalAmount after "$" in creditbalance.
	    	topupamout.setOnItemClickListener(new OnItemClickListener() {
	    		  @Override
	    		  public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
	    			AreaCode_max = GetMaxlenAreaCode(mobilenumber.getText().toString());
					operator_max = (String) AreaCode_hashmap.get(AreaCode_max);
					Log.d(THIS_FILE, "topupamout position:"+position+" conutrycode_name:"+topupamout.getText().toString());
					JSONObject jsonobj = (JSONObject) Product_hashmap.get(topupamout.getText().toString()+" -"+operator_max);
					if(jsonobj!=null){
						String LocalAmount="";
		           		// A missing or null LocalAmount leaves the text as just "$".
		           		if(jsonobj.isNull("LocalAmount")==false) {
		           			 try {
		           				 LocalAmount = jsonobj.getString("LocalAmount");
							 } catch (JSONException e) {
								 e.printStackTrace();
							 }
		           		}
		           		//the local amount is shown as the credit balance
		           		creditbalance.setText("$"+LocalAmount);
					}
	    		  }
	    		});
	    	doBindhttpgetService();
	    }
	    @Override
	    protected void onDestroy() {
	    	super.onDestroy();
	    	// Unregisters and unbinds from the service, then dismisses the progress dialog if it
	    	// is still showing.
	    	doUnbindhttpgetService();
			if(cd_contact!=null&&cd_contact.isShowing()) {
				cd_contact.dismiss();
			}
	     }
	  	/**
	  	 * Only clears the amount field and the balance text; the argument is not read.
	  	 */
	  	void SetAmountInfo1(String inputcountryname){
	  		 	creditbalance.setText("");
				topupamout.setText("");
	  	}
	  	/**
	  	 * Takes a country name. It updates the number label, dial code and flag, rebuilds
	  	 * Productlist and Product_hashmap from the stored AirTransfer JSON, then filters by the
	  	 * current operator as the number watcher does. Empty or null input returns at once.
	  	 */
	  	void SetAmountInfo(String inputcountryname){
	    	if(inputcountryname==null||inputcountryname.length()==0) return;
	    	String countrycode1 = (String) countrys.get(inputcountryname);
	    	Log.d(THIS_FILE, "SetAmountInfo countrycode1:"+countrycode1+" countrys:"+countrys+" countryname:"+inputcountryname);
	    	if(countrycode1!=null){
				String mobilenumber_txt  = getResources().getString(R.string.mobilenumber_txt);
			    // The label string holds the placeholder CountryCode, replaced by the selected
			    // dial code.
			    mobilenumber_txt = mobilenumber_txt.replace("CountryCode", countrycode1);
	    		mobileair_tex.setText(mobilenumber_txt);
	    		countrycode_g = countrycode1;
				TextView edittext_entry_countrycode = (TextView) findViewById(R.id.edittext_entry_countrycode);
				edittext_entry_countrycode.setText("+"+countrycode1);
				// Flag drawable is looked up by name "x" plus the dial code; if no such resource
				// exists the flag button is hidden.
				int resId = getResources().getIdentifier("x"+countrycode1, "drawable", getPackageName());
				Log.d(THIS_FILE, "SetAmountInfo resId:"+resId+" countrycode1:"+countrycode1+" countryname:"+inputcountryname);
			      if(resId>0){
			    	  Drawable drawable1 = (Drawable) getResources().getDrawable(resId);
					  if(drawable1!=null){
						  conutrycode_img.setImageResource(resId);
						  conutrycode_img.setVisibility(View.VISIBLE);
					  }
				  }
			      else {
			    	  conutrycode_img.setVisibility(View.GONE);
			      }
	    	}
			// Parse errors return before any filtering. An empty AirTransfer array returns before
			// the lists are cleared, so the previous country's products remain.
			try {
			    JSONObject jsonhistory = new JSONObject(AirTransfer);
			    if(jsonhistory.isNull("AirTransfer")==false){
					JSONArray jsonArray1 = jsonhistory.getJSONArray("AirTransfer");
					if (jsonArray1.length()<=0) {
						return;
					}
					// Clears the previous country's products and the cached prefix match before
					// rebuilding.
					Product_hashmap.clear();
					Productlist.clear();
					AreaCode_max = "";
					operator_max = "";
					 for (int i = 0; i < jsonArray1.length(); i++) {
						JSONObject  jsonobj1  =   jsonArray1.getJSONObject(i);
						String CountryName = jsonobj1.getString("CountryName");
						String Product = jsonobj1.getString("Product");
						String DestCur = jsonobj1.getString("DestCur");
						String Operator = jsonobj1.getString("Operator");
						String LocalAmount = jsonobj1.getString("LocalAmount");
						String CountryCode = jsonobj1.getString("CountryCode");
						// Country names are compared ignoring case. For a repeated key only the
						// first JSON object is kept, so Productlist has no duplicates.
						if(CountryName!=null&&CountryName.equalsIgnoreCase(inputcountryname)){
	                   		// Key format is "DestCur Product -Operator", for example "USD 10
	                   		// -OpA"; the amount drop-down shows the part before " -" and submit
	                   		// rebuilds the key by adding it back.
	                   		String key = DestCur+" "+Product+" -"+Operator;
	                   		JSONObject jsonobj = (JSONObject) Product_hashmap.get(key);
	                   		if(jsonobj==null) {
	                   			//add the jsonBean to hashmap
	                   			Productlist.add(key);
	                   			Product_hashmap.put(key, jsonobj1);
	                   			Log.d(THIS_FILE, "SetAmountInfo Product_hashmap:"+Product_hashmap);
	                   		}
						}
					 }
			    }
			} catch (JSONException e) {
				e.printStackTrace();
				return;
			}
			// Same filtering as the number watcher, run here so a newly picked country shows the
			// current operator's amounts at once.
			if(Productlist.size()>0) {
				creditbalance.setText("");
				topupamout.setText("");
				Productlist_show.clear();
				AreaCode_max = GetMaxlenAreaCode(mobilenumber.getText().toString());
				operator_max = (String) AreaCode_hashmap.get(AreaCode_max);
				for(int i=0;i<Productlist.size();i++) {
					if((Productlist.get(i).indexOf(" -"+operator_max))>0&&operator_max.length()>0) {
						int no1= Productlist.get(i).indexOf(" -"+operator_max);
						if(no1+(" -"+operator_max).length()==Productlist.get(i).length()) {
							String Showstr = Productlist.get(i).substring(0,no1);
							Productlist_show.add(Showstr);
						}
					}
				}
				ArrayAdapter<String> adapte =new ArrayAdapter<String>(mobileairtime.this, R.layout.auto_product_list_item, Productlist_show);
				topupamout.setAdapter(adapte);
				adapte.notifyDataSetChanged(); 
			}
	    }
	   
	    /**
	     * Dismisses and forgets the shared progress dialog; calling it again with no dialog
	     * showing does nothing.
	     */
	    void Close_progress()
	    {
	    	if(cd_contact!=null&&cd_contact.isShowing()) {
				cd_contact.dismiss();
				cd_contact=null;
			}
	    }
	 
		/**
		 * Binds through the application context with BIND_AUTO_CREATE; the result says whether
		 * binding started, and mConnection_setting_http takes over once connected.
		 */
		void doBindhttpgetService()
		{
		       Log.d(THIS_FILE, "doBindhttpgetService httpgetdataserver.class");
		       mhttpgetIsBound = getApplicationContext().bindService(new Intent(this,httpgetdataserver.class), mConnection_setting_http,Context.BIND_AUTO_CREATE);
		}
		/**
		 * Runs only if a bind was made. It unregisters the reply Messenger first when connected,
		 * then unbinds and nulls the connection so a second call cannot unbind it again.
		 */
		void doUnbindhttpgetService()
		{
			Log.d(THIS_FILE, "doUnbindhttpgetService httpgetdataserver.class");
		    if (mhttpgetIsBound) {
		        // If we have received the service, and hence registered with it, then now is the time to unregister.
		        if (mService_http_dailer != null) {
		            try {
		                // Unregister must carry the same replyTo Messenger used to register.
		                Message msg = Message.obtain(null, MSG_UNREGISTER_CLIENT);
		                msg.replyTo = httpdailerMessenger;
		                mService_http_dailer.send(msg);
		            } catch (RemoteException e) {
		                // There is nothing special we need to do if the service has crashed.
		            }
		        }
		        if(mConnection_setting_http!=null) {
					getApplicationContext().unbindService(mConnection_setting_http);
					mConnection_setting_http=null;
		        }
		        mhttpgetIsBound = false;
		    }
		 }
		/**
		 * Sends a request only while bound and connected; otherwise it drops the request without
		 * any notice.
		 */
		private void sendMessageToService(int startvalue,String[] para) {
		      if (mhttpgetIsBound) {
		    	  if (mService_http_dailer != null) {
		            try {
		            	Log.d(THIS_FILE, "sendMessageToService httpgetdataserver.class startvalue:"+startvalue);
						// Request id travels in arg1 (1015 catalogue, 1016 top-up) and the
						// parameter array in obj; the reply echoes the id as the "requestid"
						// string.
						Message msg = Message.obtain(null, MSG_SET_INT_VALUE,startvalue, 0,para);
						msg.replyTo = httpdailerMessenger;
						mService_http_dailer.send(msg);
		            } catch (RemoteException e) {
		            }
		        }
		    }
		}
		/**
		 * Fetches the catalogue on the main thread 200 ms later; the Message built here is never
		 * sent.
		 */
		void PostHandlerMobilAirtime(int msgid) {
	    	Message message = new Message();
	        message.what=msgid;
	    	Runnable r =new Runnable(){
				@Override
				public void run() {
					GetMobilAirtime();
				}};
			mHandler.postDelayed(r, 200);
	    }
		/**
		 * Catalogue request uses slot 0 for the referrer string and slot 1 for the SSO token from
		 * preferences; slots 2 to 4 stay null.
		 */
		void GetMobilAirtime(){
	  	    	String[] GetSSOTokenStrr = new String[5];//SSOToken
  	    		GetSSOTokenStrr[0] = getResources().getString(R.string.httpurl_reffer_str);
 	    		//Get Token from sharedata
 	    		ProviderWrappe.getPreferenceStringValue("SSOToken");
 	    		String ssotoken = ProviderWrappe.getPreferenceStringValue("SSOToken", "");
 	    		GetSSOTokenStrr[1] = ssotoken;
		    	sendMessageToService(1015,GetSSOTokenStrr);
		}
		/**
		 * Looks up the chosen product again and sends request 1016 with referrer, token, country
		 * code, typed number, product and local amount. Any field missing or null in the product
		 * JSON is sent as an empty string.
		 */
		void SetMobilAirtime(){
			if(mobilenumber.getText().length()==0||topupamout.getText().length()==0) return;
			JSONObject jsonobj = (JSONObject) Product_hashmap.get(topupamout.getText().toString()+" -"+operator_max);
			if(jsonobj!=null){
					String LocalAmount="";
					String CountryCode="";
					String Product="";
					if(jsonobj.isNull("LocalAmount")==false) {
						 try {
							LocalAmount = jsonobj.getString("LocalAmount");
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					if(jsonobj.isNull("CountryCode")==false) {
						 try {
							CountryCode = jsonobj.getString("CountryCode");
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					if(jsonobj.isNull("Product")==false) {
						 try {
							Product = jsonobj.getString("Product");
						}catch (JSONException e) {
							e.printStackTrace();
						}
					}
			        // Slots 0 to 5 are filled; slots 6 to 9 stay null.
			        String[] SetMobileAirtimeStr = new String[10]; 
			        SetMobileAirtimeStr[0] = getResources().getString(R.string.httpurl_reffer_str);
	     	    	
		     	   //Get Token from sharedata
		     	    ProviderWrappe.getPreferenceStringValue("SSOToken");
					String ssotoken = ProviderWrappe.getPreferenceStringValue("SSOToken", "");
					SetMobileAirtimeStr[1] = ssotoken;
					SetMobileAirtimeStr[2] = CountryCode;
					SetMobileAirtimeStr[3] = mobilenumber.getText().toString();
					SetMobileAirtimeStr[4] = Product;
					SetMobileAirtimeStr[5] = LocalAmount;
					sendMessageToService(1016,SetMobileAirtimeStr);
			 }
		}
		/**
		 * Handles service replies on the main thread and branches on the "requestid" string. A
		 * MSG_SET_STRING_VALUE whose id is neither 1016 nor 1015 falls through to the default
		 * case.
		 */
		class httpClientHandler_setting extends Handler {
	        @Override
	        public void handleMessage(Message msg) {
	        	Log.d(THIS_FILE, "IncomingHandler testhttp **************");
	            switch (msg.what) {
	                case MSG_SET_STRING_VALUE:
	                	Log.d(THIS_FILE, "testhttp getresult result    Balance $"+msg.getData().getString("balance")+"  Charge $"+msg.getData().getString("charge")+"  Min.Rate-"+msg.getData().getString("rate")+" pbupdate :"+msg.getData().getString("pbupdate")+"  AreaName-"+msg.getData().getString("areacode")+"  MaxTalkTime-"+msg.getData().getString("min")+"  ErrorCode-"+msg.getData().getString("errorcode")+"  pubdate-"+msg.getData().getString("pubdate")+"  promourl-"+msg.getData().getString("promourl")+"  NewAccount-"+msg.getData().getString("newAccount")+"  Phone-"+msg.getData().getString("phone"));
	                	String ErrorCode = msg.getData().getString("errorcode");
	                	String requestid = msg.getData().getString("requestid");
	                	Log.d(THIS_FILE, "mobile handleMessage result is ErrorCode:"+ErrorCode+" requestid:"+requestid);
	                	// Top-up reply: restores the submit button. Clearing the number also runs
	                	// the text watcher, which empties the amount list, amount text and
	                	// balance.
	                	if(msg.getData().getString("requestid").equals("1016")) {
	                		Button btn= (Button) findViewById(R.id.mobileairtime_submit);
		    				btn.setEnabled(true);
		    				btn.setTextColor(Color.WHITE);
		    				btn.setText(getResources().getString(R.string.mobileairtime_submit));
		    				btn.setBackgroundResource(R.drawable.login_btn_bg);
		    				mobilenumber.setText("");
	                		@SuppressWarnings("unchecked")
	      					HashMap<String, Object> readmap = (HashMap<String, Object>) msg.getData().getSerializable("msgbody");
	    					// The error_msg text from the reply body is shown in a dialog whenever
	    					// a body is present.
	    					if(readmap!=null) {
	    						String resultDesc = (String) readmap.get("error_msg");
		           				LoginErrorshowDialog cd = new LoginErrorshowDialog(mobileairtime.this,resultDesc,21);
		 					  	Window window = cd.getWindow();
		 						cd.setCanceledOnTouchOutside(false);
		 						//To change animation
		 						window.setWindowAnimations(R.style.updowntylelogin);
		 						cd.show();
	    					}
	    					break;
	                	}
	                    else if(msg.getData().getString("requestid").equals("1015")) {
	                    	Button btn= (Button) findViewById(R.id.mobileairtime_submit);
		    				btn.setEnabled(true);
		    				btn.setTextColor(Color.WHITE);
		    				btn.setText(getResources().getString(R.string.mobileairtime_submit));
		    				btn.setBackgroundResource(R.drawable.login_btn_bg);
	                		// Catalogue reply: a code other than "000", a missing body, an empty
	                		// array or a parse failure all close the progress dialog and stop
	                		// loading.
	                		if(!ErrorCode.equals("000")){
	                			Close_progress();
	                			return;
		    				}
	                		@SuppressWarnings("unchecked")
							HashMap<String, Object> readmap = (HashMap<String, Object>) msg.getData().getSerializable("msgbody");
	    					if(readmap==null) {
		           				Close_progress();
		           				return;
	    					}
	    					else {
	    						// Raw catalogue text is stored before parsing so SetAmountInfo can
	    						// parse it again when a country is picked.
	    						AirTransfer = (String) readmap.get("AirTransfer");
	    						try {
	    						    JSONObject jsonhistory = new JSONObject(AirTransfer);
	    						    if(jsonhistory.isNull("AirTransfer")==false){
		    							JSONArray jsonArray1 = jsonhistory.getJSONArray("AirTransfer");
		    							if (jsonArray1.length()<=0) {
		    					    		Close_progress();
		    					    		return;
		    						    }
		    							//use the countrys to hold all data
		    							countrys.clear();
		    							List<String> listItem_username=new ArrayList<String>();
		    							 for (int i = 0; i < jsonArray1.length(); i++) {
		    								JSONObject  jsonobj1  =   jsonArray1.getJSONObject(i);
		    								String CountryName = jsonobj1.getString("CountryName");
		    								String CountryCode = jsonobj1.getString("CountryCode");
		                               		  countrys.put(CountryName, CountryCode);
		    							 }
		    							 Log.d(THIS_FILE, "countrys :"+countrys);
		    							 // Country names come from HashMap order, so before
		    							 // sorting the first entry, used for countrycode_g, is not
		    							 // alphabetical.
		    							 for(String key:countrys.keySet()){
		    								 Log.d(THIS_FILE, key+"="+countrys.get(key));
		    								 listItem_username.add(key);
		    							 }
		    							 Log.d(THIS_FILE, "listItem_username :"+listItem_username);
		    							 if(listItem_username.size()>0) {
		    								 String countryname1 = listItem_username.get(0);
		    								 String countrycode1 = (String) countrys.get(countryname1);
		    								 if(countrycode1!=null){
		    									 countrycode_g = countrycode1;
		    								 }
		    								 SetAmountInfo1(countryname1);
		    							 }
		    							 // Clears the amount and balance fields; the name passed
		    							 // is not read.
		    							 SetAmountInfo1("");
		    							 ArrayAdapter<String> adapte =new ArrayAdapter<String>(mobileairtime.this, R.layout.auto_textview_list_item, listItem_username);
		    							 stringComparator pinyinComparator = new stringComparator();
		    							 // List is sorted in place with stringComparator before
		    							 // the adapter is attached, so the drop-down shows sorted
		    							 // names.
		    							 Collections.sort(listItem_username,pinyinComparator);
		    							 conutrycode_name.setAdapter(adapte);
		    							 conutrycode_img.setVisibility(View.GONE);
										ImageButton conutrycode_img2 = (ImageButton)findViewById(R.id.conutrycode_img2);
										conutrycode_img2.setOnClickListener(new OnClickListener() {
											@Override
											public void onClick(View v) {
												conutrycode_name.showDropDown();
											}
										});
										conutrycode_name.setOnClickListener(new OnClickListener(){
										   @Override
											public void onClick(View v){
											   AutoCompleteTextView view = (AutoCompleteTextView) v;
											   view.showDropDown();
										   }
										});
										// Progress dialog stays open here; the prefix download
										// closes it when it ends, so this path breaks out without
										// calling Close_progress.
										adapte.notifyDataSetChanged();
										// the progress dialog is closed once the prefix download finishes
										json_download(getResources().getString(R.string.airtime_prefix_url));
										break;
	    						    }
	    						} catch (JSONException e) {
	    							e.printStackTrace();
	    						}
	    						// Reached when the reply has no AirTransfer array or parsing
	    						// fails; it closes the dialog.
	    						Close_progress();
		    					Log.d(THIS_FILE, "MSG_GetMobileAirtimeTransferRequest_FOR_AGT  ErrorCode 123:"+ErrorCode+" requestid:"+requestid+" readmap:"+readmap);
		    					break;
	    					}
	                    }
	                // Non-reply messages, and replies with an unmatched request id that fall
	                // through, go to the base Handler.
	                default:
	                    super.handleMessage(msg);
	                	break;
	            }
	            }
		}
		// returns the longest prefix of the number that is a known area code
		String GetMaxlenAreaCode(String matchnumber){
			// Tries each leading substring in turn, from the first digit to the whole number, and
			// keeps the longest one present as a key. It returns the empty string if the number is
			// null or empty or no prefix matches.
			String maxstring="";
			if(matchnumber==null||matchnumber.length()==0) return maxstring;
			for(int i=0;i<matchnumber.length();i++){
				String seachernum = matchnumber.substring(0, i+1);
				String maxstringt = (String) AreaCode_hashmap.get(seachernum);
				if(maxstringt!=null&&(seachernum.length()>maxstring.length())){
					maxstring = seachernum;
				}
			}
			return maxstring;
		}
		 /**
		  * Downloads the prefix table on a new thread and then schedules Close_progress on the
		  * main thread. An empty URL returns before any thread starts.
		  */
		 private void json_download(String thumbnailurl){   
			 Log.d(THIS_FILE, "json_download url:"+thumbnailurl);
			 if(thumbnailurl==null||thumbnailurl.length()==0) return;
			 HashMap<String, Object> httpmap = new HashMap<String, Object>();
   			 httpmap.put("thumbnailurl", thumbnailurl);
   			 Runnable r = new httptumblRunnable(httpmap){
   				 public void run() {
   				    	  String thumbnailurl = (String) httpmap.get("thumbnailurl");
   				    	  Log.d(THIS_FILE, "json_download thumbnailurl:"+thumbnailurl);
   					      // Expected JSON is {"prefixMapping":[{"prefix":..., "operator":...},
   					      // ...]}; a null download skips parsing but still closes the progress
   					      // dialog.
   					      String data = HttpDownLoad.downloadjsonFileByhttp(thumbnailurl);
   					      if(data!=null){
      						try {
      							JSONObject jsonhistory = new JSONObject(data);
  	      					    if(jsonhistory.isNull("prefixMapping")==false){
  	      							  JSONArray jsonArray1 = jsonhistory.getJSONArray("prefixMapping");
  	      							  // An empty mapping closes the dialog and keeps the previous
  	      							  // table.
  	      							  if(jsonArray1.length()<=0) {
  	      								PostHandlercloseprocess(1);
  	      								return;
  	      							  }
  	      							  // Table is cleared only once a non-empty mapping arrives; a
  	      							  // repeated prefix keeps the last operator listed.
  	      							  AreaCode_hashmap.clear();
  	      							  List<String> listItem_list=new ArrayList<String>();
  	      							  for (int i = 0; i < jsonArray1.length(); i++) {
  	      								 JSONObject  jsonobj1  =   jsonArray1.getJSONObject(i);
  	      								 String prefix = jsonobj1.getString("prefix");
  	      								 String operator = jsonobj1.getString("operator");
  	      								 AreaCode_hashmap.put(prefix, operator);
  	      							  }
  	      							  Log.d(THIS_FILE, "download AreaCode_hashmap:"+AreaCode_hashmap.size());
  	      						  }
      							} catch (JSONException e) {
      								e.printStackTrace();
      							}
   					        }
   					        // Posted through mHandler so the dialog is dismissed on the UI thread
   					        // and not on this download thread.
   					        PostHandlercloseprocess(1);
   				}
   			 };
   			 new Thread(r).start();
		}
		/**
		 * Runnable that carries its own copy of the request map; a null map gives an empty one.
		 * Subclasses override run.
		 */
		private abstract class httptumblRunnable implements Runnable{
			HashMap<String, Object> httpmap=null;
   		    public  httptumblRunnable(HashMap<String, Object> httpmap){
   		     	this.httpmap = new HashMap<String, Object>();
   		     	if(httpmap!=null){
   		     		this.httpmap.putAll(httpmap);
   		     	}
   		    }
   		    public void run() {}
   		 	}
		   /**
		    * Closes the progress dialog after 200 ms on the main thread, and may be called from
		    * any thread; the msgid only goes into a Message that is never sent.
		    */
		   void PostHandlercloseprocess(int msgid) {
		    	Message message = new Message();
		        message.what=msgid;
		    	Runnable r =new Runnable(){
					@Override
					public void run() {
						Close_progress();
					}};
				mHandler.postDelayed(r, 200);
		    }
		  /**
		   * Recreates and shows the blocking progress dialog after 200 ms on the main thread,
		   * replacing the static reference.
		   */
		  void PostHandlershowprocess(int msgid) {
		    	Message message = new Message();
		        message.what=msgid;
		    	Runnable r =new Runnable(){
					@Override
					public void run() {
						cd_contact = new LoadContactshowDialog(mobileairtime.this,"",1021);
		      		  	Window window = cd_contact.getWindow();
		  				cd_contact.setCancelable(false);
		  				cd_contact.setCanceledOnTouchOutside(false);
		  				cd_contact.show();
					}};
				mHandler.postDelayed(r, 200);
		     }
}
