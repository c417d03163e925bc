/*
 * Shows the account's top-up screen: it binds to httpgetdataserver through a Messenger, asks it
 * for the balance and for referral actions, and routes taps to other screens. Requests go out
 * through sendMessageToService as MSG_SET_INT_VALUE, with the request type in arg1 and a five-slot
 * String array in obj. Replies come back to httpClientHandler_setting as MSG_SET_STRING_VALUE and
 * are told apart by the bundle's requestid: 1004 is the balance, 80 the referral PIN, 81 the
 * referral check, and 1 the balance with extras. The balance request is posted after binding and
 * on every resume, and the service is unbound in onDestroy. A result from another screen can also
 * replace the stored SIP account, and PinReferrerDialog loads localized country codes from the
 * database into arrayAdapterList for its dropdown.
 */
package com.LorreTix.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;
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
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.LorreTix.R;
import com.LorreTix.api.SipProfile;
import com.LorreTix.db.DBAdapter;
import com.LorreTix.utils.Log;
import com.LorreTix.utils.LoginErrorshowDialog;
import com.LorreTix.utils.PreferencesProviderWrapper;
import com.LorreTix.utils.PreferencesWrapper;
import com.LorreTix.utils.countrycodedb;
import com.LorreTix.utils.httpgetdataserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Implements OnClickListener itself so that onCreate can register this activity for every tappable
 * row and icon; onClick then dispatches by view id.
 */
public class topup extends Activity implements View.OnClickListener {
	private static final String THIS_FILE = "topup";
	long frist_press = 0;
	/**
	 * True only when bindService reported success; doUnbindhttpgetService and sendMessageToService
	 * check it before touching the service.
	 */
	boolean mhttpgetIsBound = false;
	/**
	 * Message codes of the Messenger protocol with httpgetdataserver: REGISTER and UNREGISTER
	 * bracket the connection, INT_VALUE carries requests out, and replies are only acted on when
	 * they arrive as STRING_VALUE.
	 */
	static final int MSG_REGISTER_CLIENT = 1;
	static final int MSG_UNREGISTER_CLIENT = 2;
	static final int MSG_SET_INT_VALUE = 3;
	static final int MSG_SET_STRING_VALUE = 4;
	/**
	 * Sent as replyTo with every outgoing message so that the service's replies land in
	 * httpClientHandler_setting. It is created along with the activity, so it handles messages on
	 * the main thread and may update views directly.
	 */
	final Messenger httpdailerMessenger = new Messenger(
			new httpClientHandler_setting());
	/**
	 * Null until onServiceConnected and again after onServiceDisconnected; while it is null,
	 * requests are dropped.
	 */
	Messenger mService_http_dailer = null;
	private ServiceConnection mConnection_setting_http = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			Log.d(THIS_FILE, ">>>>>>>>>>>>>>>mConnection_setting_http try");
			mService_http_dailer = new Messenger(service);
			Log.d(THIS_FILE, ">>>>>>>>>>>>>>>onServiceConnected done");
			try {
				Message msg = Message.obtain(null,
						MSG_REGISTER_CLIENT);
				msg.replyTo = httpdailerMessenger;
				Bundle b = new Bundle();
				b.putString("ModuleName", THIS_FILE);
				msg.setData(b);
				mService_http_dailer.send(msg);
			} catch (RemoteException e) {
				// In this case the service has crashed before we could even do
				// anything with it
			}
			Log.d(THIS_FILE, ">>>>>>>>>>>>>>>onServiceConnected SEND  msg");
			PostHandlerGetbalance(200);
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			// This is called when the connection with the service has been
			// unexpectedly disconnected -- that is, its process crashed.
			mService_http_dailer = null;
		}
	};

	/**
	 * Keeps a row's three child views in the row's tag, so recycled rows skip findViewById.
	 */
	public static class ViewHolder {
		public ImageView imageView;
	    public TextView name;
	    public TextView number;
	}
    /**
     * Dropdown adapter for the country-code field. The count and the items come from the list
     * passed in, while getView reads the outer arrayAdapterList; PinReferrerDialog passes
     * arrayAdapterList itself, so both read the same entries.
     */
    public class countrySimpleAdapter extends BaseAdapter implements Filterable {
        private int maxMatch = 10;
        Context mcontext = null;
        public countrySimpleAdapter(Context context ,ArrayList<String> names ,int maxMat) {
            mcontext = context;
			maxMatch = maxMat;
			mOriginalValues = names;
        }
        /**
         * Each entry is expected to be "number  name" split on two spaces, as get_Conutrycode
         * builds them. For example, "86  China" shows China, 86 and the drawable x86 if it exists.
         * An entry whose name holds two spaces splits into more than two parts, and the row is
         * left as inflated or as last used.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
        	ViewHolder holder;
            if(convertView == null){
                convertView = LayoutInflater.from(mcontext).inflate(R.layout.countrycode_item_1, null);
        		holder = new ViewHolder();
        		holder.imageView = (ImageView)convertView.findViewById(R.id.imageView);
        		holder.name = (TextView)convertView.findViewById(R.id.name);
        		holder.number = (TextView)convertView.findViewById(R.id.number);
        		convertView.setTag(holder);
            }
            else{
            	holder = (ViewHolder)convertView.getTag();
            }
            if(position>=0&&position<arrayAdapterList.size()){
            	String namevavelist [] = arrayAdapterList.get(position).split("  ");
            	if(namevavelist!=null&&namevavelist.length==2){
            		String number = namevavelist[0];
            		String countryname = namevavelist[1];
            		holder.name.setText(countryname);
            		holder.number.setText(number);
                    // flag drawables are named "x" + dialing code
                    int resId = getResources().getIdentifier("x"+number, "drawable", getPackageName());
                    // getIdentifier returns 0 when no drawable matches, so the image is only set
                    // for codes that have a flag.
                    if(resId>0){
                    	holder.imageView.setImageResource(resId);
                    }
            	}
            }
            return convertView;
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
    		
    		public ArrayList<String> getAllItems(){
    			return mOriginalValues;
    		}
         	private final Object mLock = new Object();
            private  ArrayList<String> mOriginalValues;
            private ArrayFilter mFilter;
      
            /**
             * Created lazily on the first call and reused for every later filter pass.
             */
            public Filter getFilter() {
                if (mFilter == null) {
                    mFilter = new ArrayFilter();
                }
                return mFilter;
            }

            private class ArrayFilter extends Filter {
                protected FilterResults performFiltering(CharSequence prefix) {
                    FilterResults results = new FilterResults();
                    return results;
                }

                protected void publishResults(CharSequence constraint, FilterResults results) {
                }
            }
     }

	// handle message from httpclient
	class httpClientHandler_setting extends Handler {
		@Override
		public void handleMessage(Message msg) {
			Log.d(THIS_FILE, "IncomingHandler testhttp **************");
			String balancestr = "";
			String ErrorCode = "";
			String SSOToken = "";

			HashMap<String, Object> readmap = null;
			switch (msg.what) {
			case MSG_SET_STRING_VALUE:
				Log.d(THIS_FILE, "testhttp getresult result    Balance $" + msg.getData().getString("balance") + 
					"  Charge $"+msg.getData().getString("charge")+ 
					"  Min.Rate-"+msg.getData().getString("rate")+
					" pbupdate :"+msg.getData().getString("pbupdate") +
					"  AreaName-"+msg.getData().getString("areacode") + 
					"  MaxTalkTime-"+msg.getData().getString("min") +
					"  ErrorCode-"+msg.getData().getString("errorcode") +
					"  pubdate-"+msg.getData().getString("pubdate") +
					"  promourl-"+msg.getData().getString("promourl")  +
					"  NewAccount-"+msg.getData().getString("newAccount") +
					"  Phone-"+msg.getData().getString("phone")+
					"  Requested Pin-"+msg.getData().getString("pin"));
				ErrorCode = msg.getData().getString("errorcode");
				String requestid = msg.getData().getString("requestid");
				Log.d(THIS_FILE, "handleMessage result is ErrorCode:"+ErrorCode + " requestid:"+requestid);
				// Balance request from GetBalance_NGT: success is errorcode "0", and the figures
				// come from the serializable map under msgbody. The SSO token is stored only when
				// it is non-empty, so an empty one keeps the previous token.
				if (msg.getData().getString("requestid").equals("1004")) {
					if (ErrorCode.equals("0")) {
						readmap  = (HashMap<String, Object>)msg.getData().getSerializable("msgbody");
						if(readmap!=null){
							String balance= (String)readmap.get("balance");
							SSOToken= (String)readmap.get("SSOToken");
							if(SSOToken!=null&&SSOToken.length()>0){
								cfprefProviderWrapper.setPreferenceStringValue("SSOToken", SSOToken);
							}
							TextView  acc_balance=(TextView) topup.this.findViewById(R.id.acc_balance);
							acc_balance.setText(getResources().getString(R.string.balance_leble)+balance);
							Log.d(THIS_FILE, "handleMessage result is ErrorCode 123:"+ErrorCode + 
								" requestid:"+requestid+" readmap:"+readmap);
						}
					}
				} else if (msg.getData().getString("requestid").equals("80")) {
					String errMesaage;
					if (ErrorCode.equals("000")) {
						errMesaage = getResources()
								.getString(R.string.REFERRERSUC);
						Log.d(THIS_FILE, "handleMessage result is ErrorCode:"
								+ errMesaage);
						LoginErrorshowDialog cd = new LoginErrorshowDialog(
								topup.this, errMesaage, 11022);
						cd.getWindow().setWindowAnimations(R.style.updowntylelogin);
						cd.show();
					} else {
						errMesaage = GetErrString(ErrorCode);
						Log.d(THIS_FILE, "handleMessage result is ErrorCode:"
								+ errMesaage);
						LoginErrorshowDialog cd = new LoginErrorshowDialog(
								topup.this, errMesaage, 11022);
						cd.getWindow().setWindowAnimations(R.style.updowntylelogin);
						cd.show();
						Log.d(THIS_FILE, "can not register callingcard!");
					}
				}

				else if (msg.getData().getString("requestid").equals("81")) {
					String errMesaage;
					if (ErrorCode.equals("000")) {
						Log.d(THIS_FILE, "handleMessage result is ok");
						PinReferrerDialog cd = new PinReferrerDialog(topup.this);
						cd.setCanceledOnTouchOutside(false);
						cd.getWindow().setWindowAnimations(
								R.style.updowntylelogin);
						cd.show();
					} else {
						errMesaage = GetErrString(ErrorCode);
						Log.d(THIS_FILE, "handleMessage result is ErrorCode:"
								+ errMesaage);
						LoginErrorshowDialog cd = new LoginErrorshowDialog(
								topup.this, errMesaage, 11022);
						cd.getWindow().setWindowAnimations(R.style.updowntylelogin);
						cd.show();
						Log.d(THIS_FILE, "can not register callingcard!");
					}

				}

				else if (msg.getData().getString("requestid").equals("1")) {
					balancestr = getResources().getString(R.string.balance_leble);
					TextView  acc_balance=(TextView) topup.this.findViewById(R.id.acc_balance);
					acc_balance.setText(balancestr+msg.getData().getString("balance"));
					Log.d(THIS_FILE, "handleMessage result is ErrorCode 123:"+ErrorCode + " requestid:"+requestid);
					if(msg.getData().getString("pbupdate").equals("1")){
						
					}
					if(msg.getData().getString("pubdate")!=null){
						cfprefProviderWrapper.setPreferenceStringValue("pubdate", msg.getData().getString("pubdate"));
					}
					cfprefProviderWrapper.setPreferenceStringValue("promourl", msg.getData().getString("promourl"));
				} 

				break;

			default:
				super.handleMessage(msg);
			}
		}
	}

	/**
	 * Main-thread handler used to delay balance requests.
	 */
	private Handler mHandler = new Handler();
	/**
	 * Provider-backed preferences holding the username, country code, registration id, token and
	 * URLs that this screen reads and writes.
	 */
	PreferencesProviderWrapper cfprefProviderWrapper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.topup);
        findViewById(R.id.go_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
        });
		prefsWrapper = new PreferencesWrapper(this);
		cfprefProviderWrapper = new PreferencesProviderWrapper(this);
		acc_balance = (TextView) findViewById(R.id.acc_balance);
		cfprefProviderWrapper.getPreferenceStringValue("username", "");

		LinearLayout conf_servagree_layout = (LinearLayout) findViewById(R.id.conf_servagree_layout);

		LinearLayout setting_buy_layout = (LinearLayout) findViewById(R.id.setting_buy_layout);
		LinearLayout setting_group_layout = (LinearLayout) findViewById(R.id.setting_group_layout);
		LinearLayout setting_setting_layout = (LinearLayout) findViewById(R.id.setting_setting_layout);
		LinearLayout setting_phonecard_register_layout = (LinearLayout) findViewById(R.id.setting_phonecard_register_layout);
		LinearLayout setting_pbx_layout = (LinearLayout) findViewById(R.id.setting_pbx_layout);
		LinearLayout register_acc = (LinearLayout) findViewById(R.id.register_acc);
		LinearLayout topuphistory_layout = (LinearLayout) findViewById(R.id.topuphistory_layout);
		topuphistory_layout.setOnClickListener(this);
		LinearLayout referral_code_ly = (LinearLayout) findViewById(R.id.referral_code_ly);
		referral_code_ly.setOnClickListener(this);
		findViewById(R.id.setting_notify_layout).setOnClickListener(this);

		ImageView setting_buy = (ImageView) findViewById(R.id.setting_buy);
		ImageView setting_group = (ImageView) findViewById(R.id.setting_group);
		ImageView setting_setting = (ImageView) findViewById(R.id.setting_setting);
		ImageView setting_phonecard_register = (ImageView) findViewById(R.id.setting_phonecard_register);

		ImageView setting_pbx = (ImageView) findViewById(R.id.setting_pbx);
		ImageView register_acc_image = (ImageView) findViewById(R.id.register_acc_image);
		register_acc_image.setOnClickListener(this);
		setting_pbx.setOnClickListener(this);

		register_acc.setOnClickListener(this);

		setting_group.setOnClickListener(this);
		setting_buy.setOnClickListener(this);
		setting_pbx_layout.setOnClickListener(this);

		setting_setting.setOnClickListener(this);
		setting_phonecard_register.setOnClickListener(this);
		conf_servagree_layout.setOnClickListener(this);

		setting_buy_layout.setOnClickListener(this);
		setting_group_layout.setOnClickListener(this);
		setting_buy_layout.setOnClickListener(this);

		setting_setting_layout.setOnClickListener(this);
		setting_phonecard_register_layout.setOnClickListener(this);

		// Binding is asynchronous: onServiceConnected runs after onCreate returns and issues the
		// first balance request.
		doBindhttpgetService();
	}

	@Override
	public void onClick(View v) {
		Intent prefsIntent = null;
		switch (v.getId()) {
		case R.id.setting_buy:
		case R.id.setting_buy_layout: {

			Intent mycredit_intent = new Intent(this, topupcreditcard.class);

			startActivity(mycredit_intent);

			break;
		}
			
		case R.id.setting_group:
		case R.id.setting_group_layout: {

		  prefsIntent = new Intent(this, supprorthttp.class);
		  String MobileExtensionLink =  cfprefProviderWrapper.getPreferenceStringValue("MobileExtensionLink","");
		  prefsIntent.putExtra("url", MobileExtensionLink);
		    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(MobileExtensionLink));
		    prefsIntent = new Intent(this, Purchase.class);
			startActivity(prefsIntent);

			break;
		}
		case R.id.setting_setting:
		case R.id.setting_setting_layout: {
			prefsIntent = new Intent(this, topupcard.class);
			startActivity(prefsIntent);
			break;
		}

		// The promotions page opens with the promourl last saved from a requestid 1 reply, or with
		// an empty string if no such reply has arrived.
		case R.id.setting_phonecard_register_layout:
		case R.id.setting_phonecard_register: {
			prefsIntent = new Intent(this, supprorthttp.class);
			prefsIntent.putExtra("title", getResources().getString(R.string.promotions_txt));
			String promourl = cfprefProviderWrapper.getPreferenceStringValue(
					"promourl", "");
			prefsIntent.putExtra("url", promourl);
			startActivity(prefsIntent);
			break;
		}
		case R.id.conf_servagree_layout: {
			prefsIntent = new Intent(this, mobileairtime.class);
			startActivity(prefsIntent);
			break;
		}

		case R.id.topuphistory_layout: {
			prefsIntent = new Intent(this, topuphistorty.class);
			startActivity(prefsIntent);
			break;
		}
		case R.id.referral_code_ly: {
			prefsIntent = new Intent(this, friendreferral.class);
			startActivity(prefsIntent);
			break;
		}
		case R.id.setting_notify:
		case R.id.setting_notify_layout: {
			prefsIntent = new Intent(this, news.class);
			startActivity(prefsIntent);
			break;
		}
		case R.id.setting_pbx:
		case R.id.setting_pbx_layout: {
			break;
		}
		// Slot 0 holds the request URL, slot 1 the stored username and slot 3 the device's
		// ANDROID_ID, while slots 2 and 4 stay null. The reply is handled under requestid 81.
		case R.id.setting_promotionplan:
		case R.id.setting_promotionplan_layout: {
			String getarr[] = new String[5];
			String username;
			String deviceID;
			
			getarr[0] = getResources().getString(R.string.httpurl_str_othe);

			String getUserName = cfprefProviderWrapper.getPreferenceStringValue(
					"username", "");
			username = getUserName;
			getarr[1] = username;

			 deviceID = android.provider.Settings.Secure.getString(this.getContentResolver(),
					 android.provider.Settings.Secure.ANDROID_ID);
			 getarr[3] = deviceID;
 
			int nRet = 81;
			Log.d(THIS_FILE, "login_hihi_reqpwd login");

			sendMessageToService(nRet, getarr);

			
			break;
		}

		case R.id.register_acc:
		case R.id.register_acc_image: {
			Intent intent = new Intent(this, paypal.class);
			
			startActivity(intent);
			break;
		}

		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		Log.d(THIS_FILE, "onActivityResult requestCode :" + requestCode
				+ " resultCode:" + resultCode);
		if (requestCode == 119) {
			switch (resultCode) {
			case 18: {
				long account_id = -1L;
				DBAdapter database = new DBAdapter(this);
				// If the database cannot be opened, nothing is changed and the method returns.
				try {
					database.open();
				} catch (SQLException e) {
					Log.e(THIS_FILE, "database SQLException  ....:"
							+ e.getMessage());
					break;
				}

				List<SipProfile> accountsList = database.getListAccounts();

				Bundle b = intent.getExtras();
				String SuserName = b.getString("username");
				String Spassword = b.getString("password");
				String sipproxy = b.getString("sipproxyipaddr");
				String PIN = b.getString("PIN");
				String countrycode = b.getString("countrycode");
				String sipproxy1 = b.getString("sipproxyipaddr1");
				String sipproxy2 = b.getString("sipproxyipaddr2");
				SipProfile account = database.getAccount(account_id);

				// Missing extras become empty strings, so the string building below never
				// concatenates null.
				if (SuserName == null) {
					SuserName = "";
				}
				if (Spassword == null) {
					Spassword = "";
				}
				if (sipproxy == null) {
					sipproxy = "";
				}
				if (sipproxy1 == null) {
					sipproxy1 = "";
				}
				if (sipproxy2 == null) {
					sipproxy2 = "";
				}
				if (PIN == null) {
					PIN = "";
				}
				if (countrycode == null) {
					countrycode = "";
				}

				// Every existing account is deleted before the new one is inserted, so the account
				// inserted below is the only one this method leaves.
				for (SipProfile accounttmp : accountsList) {
					database.deleteAccount(accounttmp);
					Log.d(THIS_FILE, "onActivityResult SuserName :"
							+ SuserName + " username:" + accounttmp.username);
				}
				
				Log.d(THIS_FILE, "onActivityResult PIN :"+ PIN);
				Log.d(THIS_FILE, "onActivityResult SuserName :"+ SuserName);
				Log.d(THIS_FILE, "onActivityResult Spassword length:" + Spassword.length());
				Log.d(THIS_FILE, "onActivityResult sipproxy :"+ sipproxy);
				Log.d(THIS_FILE, "onActivityResult sipproxy1 :"+ sipproxy1);
				Log.d(THIS_FILE, "onActivityResult sipproxy2 :"+ sipproxy2);
				Log.d(THIS_FILE, "onActivityResult countrycode :"+ countrycode);
				// With user 123 and proxy host, acc_id becomes <sip:123@host>, reg_uri becomes
				// sip:host, and the only proxy is sip:host, or sip:host;transport=tls when
				// SipHome.support_hihi is 1.
				account.display_name = SuserName;
				account.acc_id = "<sip:" + Uri.encode(SuserName).trim() + "@"
						+ sipproxy + ">";

				String regUri = "sip:" + sipproxy;
				account.reg_uri = regUri;
				account.proxies = new String[] { regUri };

				if (com.LorreTix.ui.SipHome.support_hihi == 1) {
					account.proxies = new String[] { regUri
							+ ";transport=tls" };
				}
				account.realm = "*";
				account.username = SuserName;
				account.data = Spassword;
				account.scheme = "Digest";
				account.datatype = 0;
				account.transport = 3;
				account.wizard = "BASIC";

				// Both preference stores get the username before callprefix is added, so they keep
				// the bare name. The PIN preference stores it as username:PIN, for example
				// 123:4567.
				prefsWrapper.setPreferenceStringValue("sipAccount",
						account.username);
				prefsWrapper.setPreferenceStringValue("password", account.data);
				prefsWrapper.setPreferenceStringValue("display_name",
						account.username);
				prefsWrapper.setPreferenceStringValue("server", sipproxy);

				cfprefProviderWrapper.setPreferenceStringValue("sipAccount",
						account.username);
				cfprefProviderWrapper
						.setPreferenceStringValue("password", account.data);
				cfprefProviderWrapper.setPreferenceStringValue("display_name",
						account.username);
				cfprefProviderWrapper.setPreferenceStringValue("server", sipproxy);
				cfprefProviderWrapper.setPreferenceStringValue("PIN", account.username+":"+PIN);
				cfprefProviderWrapper.setPreferenceStringValue("countrycode",
						countrycode);
				cfprefProviderWrapper.setPreferenceStringValue("callbackname", account.username);
				if(PIN.length()>0){
					cfprefProviderWrapper.setPreferenceStringValue("PINnumber", PIN);
				}
				// The prefix is applied only to the copy saved in the database. With callprefix 9,
				// user 123 and proxy host, the username becomes 9123 and acc_id becomes
				// <sip:9123@host>.
				String callprefix = cfprefProviderWrapper
						.getPreferenceStringValue("callprefix", "");
				account.username = callprefix + account.username;
				account.display_name = callprefix + account.display_name;
				account.acc_id = "<sip:"
						+ Uri.encode(callprefix + SuserName).trim() + "@"
						+ sipproxy + ">";
				// The id returned by insertAccount is assigned before the phonebook update and the
				// activation below, which both work on this account.
				account.id = (int) database.insertAccount(account);

				GetPhoneBook.updateAccount(account);

				// Activation runs before database.close because it goes through the open adapter,
				// and the restart broadcast is sent after the activation.
				database.setAccountActive_no_sip_action(account.id, true);
				Intent publishIntent = new Intent(
						"com.LorreTix.service.ACTION_SIP_ACCOUNT_RE_START");
				sendBroadcast(publishIntent);
				database.close();

				// The success dialog and the init-data broadcast with conf 1 come last, after the
				// database is closed.
				CustomDialoglogin cd = new CustomDialoglogin(this);
				cd.show();
				Intent intent_inint = new Intent(
						"com.LorreTix.phone.ACTION_INIT_DATA");
				intent_inint.putExtra("conf", "1");
				sendBroadcast(intent_inint);
				break;
			}
			default: {

				break;
			}
			}
		}
	}

	TextView acc_balance;

	/**
	 * Binds through the application context, so unbinding must use the same context. The return
	 * value only says whether the bind request was accepted.
	 */
	void doBindhttpgetService() {
		Log.d(THIS_FILE, "doBindhttpgetService httpgetdataserver.class");
		mhttpgetIsBound = getApplicationContext().bindService(
				new Intent(topup.this, httpgetdataserver.class),
				mConnection_setting_http, Context.BIND_AUTO_CREATE);

	}

	/**
	 * Unregisters the reply Messenger before unbinding so the service stops addressing this
	 * screen. The connection field is then nulled and the flag cleared, so a second call does
	 * nothing.
	 */
	void doUnbindhttpgetService() {
		Log.d(THIS_FILE, "doUnbindhttpgetService httpgetdataserver.class");
		if (mhttpgetIsBound) {
			// If we have received the service, and hence registered with it,
			// then now is the time to unregister.
			if (mService_http_dailer != null) {
				try {
					Message msg = Message.obtain(null,
							MSG_UNREGISTER_CLIENT);
					msg.replyTo = httpdailerMessenger;
					mService_http_dailer.send(msg);
				} catch (RemoteException e) {
					// There is nothing special we need to do if the service has
					// crashed.
				}
			}
			if (mConnection_setting_http != null) {
				getApplicationContext().unbindService(
						mConnection_setting_http);
				mConnection_setting_http = null;
			}
			// Detach our existing connection.
			mhttpgetIsBound = false;
		}
	}

	/**
	 * Requests are dropped silently when the screen is not bound or not yet connected, and a
	 * RemoteException is swallowed, so callers get no sign of failure. arg1 carries the request
	 * type and obj the parameter array.
	 */
	private void sendMessageToService(int nRet, String[] para) {

		if (mhttpgetIsBound) {
			if (mService_http_dailer != null) {
				try {
					Log.d(THIS_FILE,
							"sendMessageToService httpgetdataserver.class type:"
									+ nRet);
					Message msg = Message.obtain(null,
							MSG_SET_INT_VALUE, nRet, 0,
							para);
					msg.replyTo = httpdailerMessenger;
					mService_http_dailer.send(msg);
				} catch (RemoteException e) {

				}
			}
		}
	}

	/**
	 * Posts GetBalance_NGT to run on the main thread 200 ms later.
	 */
	void PostHandlerGetbalance(int msgid) {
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
		PostHandlerGetbalance(200);
	}

	@Override
	protected void onDestroy() {
		// Unbinding here pairs with the bind started in onCreate.
		super.onDestroy();

		doUnbindhttpgetService();
	}

	/**
	 * Maps a three-digit server code to a message. "011" and "046" share REFERR_REFBEFORE, and any
	 * unlisted code, including "000", returns an empty string. The codes are distinct, so at most
	 * one branch assigns.
	 */
	String GetErrString(String errcode) {
		String errMsg = "";
		if (errcode.equals("003")) {
			errMsg = getResources().getString(R.string.REFCHK_NOTREGISTER);
		}
		if (errcode.equals("004")) {
			errMsg = getResources().getString(R.string.REFCHK_PINNOTFOUND);
		}
		if (errcode.equals("046")) {
			errMsg = getResources().getString(R.string.REFERR_REFBEFORE);
		}
		if (errcode.equals("047")) {
			errMsg = getResources().getString(R.string.REFCHK_REFBEFORE);
		}
		if (errcode.equals("006")) {
			errMsg = getResources().getString(R.string.REFERR_INDVALIDCREDIT);
		}
		if (errcode.equals("007")) {
			errMsg = getResources().getString(R.string.REFERR_REFNOTFOUND);
		}
		if (errcode.equals("008")) {
			errMsg = getResources().getString(R.string.REFERR_NOTPROMOTION);
		}
		if (errcode.equals("009")) {
			errMsg = getResources()
					.getString(R.string.REFERR_REFNOTSUBSCRIBED);
		}
		if (errcode.equals("010")) {
			errMsg = getResources().getString(R.string.REFERR_REFMAXCREDIT);
		}
		if (errcode.equals("011")) {
			errMsg = getResources().getString(R.string.REFERR_REFBEFORE);
		}
		if (errcode.equals("012")) {
			errMsg = getResources().getString(R.string.REFERR_PINEQUAL);
		}
		if (errcode.equals("013")) {
			errMsg = getResources().getString(R.string.REFERR_EQUAL);
		}
		if (errcode.equals("014")) {
			errMsg = getResources().getString(R.string.REFERR_ReferNOTFOUND);
		}
		if (errcode.equals("015")) {
			errMsg = getResources().getString(R.string.REFERR_PINNeq);
		}
		if (errcode.equals("016")) {
			errMsg = getResources().getString(R.string.REFERR_PINNOTACTIVE);
		}
		if (errcode.equals("017")) {
			errMsg = getResources().getString(R.string.REFERR_PINEXPIRED);
		}
		if (errcode.equals("018")) {
			errMsg = getResources().getString(R.string.REFERR_REFEXPIRED);
		}
		if (errcode.equals("019")) {
			errMsg = getResources().getString(R.string.REFERR_PINTRANSFERED);
		}
		if (errcode.equals("020")) {
			errMsg = getResources().getString(R.string.REFERR_REFTRANSFERED);
		}
		if (errcode.equals("021")) {
			errMsg = getResources().getString(R.string.REFERR_PINSUSPEND);
		}
		if (errcode.equals("022")) {
			errMsg = getResources().getString(R.string.REFERR_REFSUSPEND);
		}
		if (errcode.equals("023")) {
			errMsg = getResources().getString(R.string.REFERR_MPINTNOTFOUND);
		}
		if (errcode.equals("024")) {
			errMsg = getResources().getString(R.string.REFERR_MREFNOTFOUND);
		}
		if (errcode.equals("025")) {
			errMsg = getResources().getString(R.string.REFERR_PINBALZERO);
		}
		if (errcode.equals("026")) {
			errMsg = getResources().getString(R.string.REFERR_REFBALZERO);
		}
		if (errcode.equals("027")) {
			errMsg = getResources().getString(R.string.REFERR_REFLOCK);
		}
		if (errcode.equals("028")) {
			errMsg = getResources().getString(R.string.REFERR_PINLOCK);
		}
		if (errcode.equals("100")) {
			errMsg = getResources().getString(R.string.REFERR_UNKNOWN);
		}
		return errMsg;

	}

	/**
	 * Confirmation shown after onActivityResult saves a new account: the success text is followed
	 * by the stored username, or by none if it is missing.
	 */
	public class CustomDialoglogin extends Dialog {
		Context ctx;

		public CustomDialoglogin(Context context) {
			super(context);
			ctx = context;
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			this.requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.logindialog);
			this.getWindow()
					.setBackgroundDrawableResource(android.R.color.transparent);

			TextView text_login_show = (TextView) findViewById(R.id.text_login_show);
			text_login_show.setText(R.string.loginstringsucc);
			String Username = cfprefProviderWrapper
					.getPreferenceStringValue("username",
							"none");
			text_login_show.append(Username);
			Button button_login_ok = (Button) findViewById(R.id.button_login_ok);
			button_login_ok.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent1 = new Intent();
					intent1.setClass(topup.this, topup.class);
					CustomDialoglogin.this.dismiss();
				}
			});

		}
	}

	// fills arrayAdapterList with "number  name" entries from the country code table
	int get_Conutrycode(String matchcountryCode) {
		// Both lists are cleared first, so a failed database open leaves the dropdown empty rather
		// than stale. The return value is 0 on every path.
		arrayAdapterList.clear();
		listItem_all_contact_tmp.clear();
		// The locale picks the name column and the language tag. zh-HK and zh-TW use
		// countrynamezhs (CAN), zh-CN uses countrynamezh (MAN), and ja uses countrynamejp (JAP);
		// en, vi and id only set ENG, VIE or IND. Any other locale keeps the tag left by a
		// previous call, initially ENG.
		String getCountry = Locale.getDefault().getCountry();
		String getLanguage = Locale.getDefault().getLanguage();
		String nameprix = countrycodedb.countryname;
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

		// A fresh adapter is opened here and closed at the end of the method.
		DBAdapter databaseONE = new DBAdapter(this);
		if (databaseONE == null || databaseONE.isOpen() != true) {
			databaseONE = new DBAdapter(this);
			try {
				databaseONE.open();
			} catch (SQLException e) {

				Log.d(THIS_FILE,
						"get_vsc_phone_book_for_chat faile  databaseONE ");
				return 0;
			}
		}

		// The sort column is countryname for ENG, countrynamejp for JAP, and pinyindex otherwise.
		Cursor cursor = null;
		String orderby = countrycodedb.pinyindex;
		if (system_use_lan != null && system_use_lan.equalsIgnoreCase("ENG")) {
			orderby = countrycodedb.countryname;
		} else if (system_use_lan != null
				&& system_use_lan.equalsIgnoreCase("JAP")) {
			orderby = countrycodedb.countrynamejp;
		}

		// The name column plus a LIKE clause is used only when matchcountryCode is non-empty; for
		// example, "chi" under ENG gives countryname like '%chi%'. PinReferrerDialog passes an
		// empty string, which takes the unfiltered query.
		nameprix = nameprix + " like '%" + matchcountryCode + "%'";
		if (matchcountryCode != null && matchcountryCode.length() > 0) {
			cursor = databaseONE.GetCountryCodeodrerby(orderby, matchcountryCode,
					nameprix);
		} else {
			cursor = databaseONE.GetCountryCodeodrerby(orderby);
		}

		if (cursor != null) {
			if (cursor != null) {
				cursor.moveToFirst();
			}
			int favourite_state = 0;
			listItem_all_contact_tmp.clear();
			HashMap<String, Object> userlist = new HashMap<String, Object>();
			userlist.clear();

			// Columns are read in this order: id, English name, dialing number, prefix, then the
			// zh, zhs, jp and sp names.
			for (int i = 0; i < cursor.getCount(); i++) {
				cursor.moveToPosition(i);

				int dbid = cursor.getInt(0);
				String countryname = cursor.getString(1);
				String number = cursor.getString(2);
				String countryprefix = cursor.getString(3);
				String countrynamezh = cursor.getString(4);
				String countrynamezhs = cursor.getString(5);
				String countrynamejp = cursor.getString(6);
				String countrynamesp = cursor.getString(7);

				// "---" rows are separators
				if (countryname != null && countryname.indexOf("---") >= 0) {
					continue;
				}

				// The displayed name defaults to the English column and is swapped for the zh, zhs
				// or jp column under MAN, CAN or JAP.
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("dbid", dbid);
				map.put("countryname", countryname);
				map.put("countrynameen", countryname);
				if (system_use_lan != null
						&& system_use_lan.equalsIgnoreCase("MAN")) {
					map.put("countryname", countrynamezh);
				}

				if (system_use_lan != null
						&& system_use_lan.equalsIgnoreCase("CAN")) {
					map.put("countryname", countrynamezhs);
				}

				if (system_use_lan != null
						&& system_use_lan.equalsIgnoreCase("JAP")) {
					map.put("countryname", countrynamejp);
				}	

				map.put("number", number);
				map.put("countrynamezh", countrynamezh);
				map.put("countrynamezhs", countrynamezhs);
				map.put("countrynamejp", countrynamejp);
				map.put("countryprefix", countryprefix);

				// Rows without a number or English name add nothing. Every other row adds "number
				// name" joined by the two spaces that getView splits on, for example "81  Japan"
				// under ENG.
				if (number != null && countryname != null) {
					if (system_use_lan != null
							&& system_use_lan.equalsIgnoreCase("JAP")) {
						if (countryname != null
								&& countryname.indexOf("---") >= 0) {
							favourite_state++;
						} else {
							String numbertmp = (String) map.get("number");
							String nametmp = (String) map.get("countryname");
							arrayAdapterList.add(numbertmp + "  " + nametmp);
						}
					} else {
						String numbertmp = (String) map.get("number");
						String nametmp = (String) map.get("countryname");
						arrayAdapterList.add(numbertmp + "  " + nametmp);
					}
				}
			}
			if (system_use_lan != null
					&& system_use_lan.equalsIgnoreCase("JAP")) {
				String numbertmp = countrycodedb.countrynamejp;
						
			}

			cursor.close();
		}

		if (databaseONE != null && databaseONE.isOpen()) {
			databaseONE.close();
		}
		return 0;
	}

	/**
	 * Builds request 1004: slot 0 holds the balance URL, slot 1 the username (none if unset), slot
	 * 2 the stored country code and slot 3 the stored registrationId. Nothing is sent while the
	 * username equals none in any letter case.
	 */
	void GetBalance_NGT() {

		String getarr[] = new String[5];

		getarr[0] = getResources().getString(R.string.httpurl_str);

		cfprefProviderWrapper.getPreferenceStringValue(
				"username");
		Log.d(THIS_FILE, "GetBalanceHandander username :"
						+ cfprefProviderWrapper.getPreferenceStringValue(
								"username", "none"));
		String getUserName = cfprefProviderWrapper.getPreferenceStringValue(
				"username", "none");
		getarr[1] = getUserName;
		
		cfprefProviderWrapper.getPreferenceStringValue("password","");
		
		String countrycode = cfprefProviderWrapper.getPreferenceStringValue("countrycode","");
		getarr[2] = countrycode;


		android.provider.Settings.Secure.getString(this.getContentResolver(),
				android.provider.Settings.Secure.ANDROID_ID);
		
		String registrationId = cfprefProviderWrapper.getPreferenceStringValue("registrationId","");

		getarr[3] = registrationId;

		int nRet = 1004;
		if (!getUserName.equalsIgnoreCase("none"))
			sendMessageToService(nRet, getarr);

	}

	/**
	 * Dialog for submitting a referral PIN, opened when request 81 succeeds. It sizes itself to
	 * 95% of the display width and offers a country-code dropdown filled by get_Conutrycode.
	 */
	public class PinReferrerDialog extends Dialog implements View.OnClickListener {

		Context context = null;
		AutoCompleteTextView edittext_entry_countrycode;
		countrySimpleAdapter countrySimpleAdapter;

		public PinReferrerDialog(Context context) {
			super(context);
			this.context = context;
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			this.requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.pinreferrer);

			Window window = this.getWindow();
			android.view.WindowManager.LayoutParams lp = window.getAttributes();
			Button login_hihi_send = (Button) findViewById(R.id.login_hihi_send);
			Button login_hihi_cancel = (Button) findViewById(R.id.login_hihi_cancel);
			this.getWindow().setBackgroundDrawableResource(
					android.R.color.transparent);

			login_hihi_send.setOnClickListener(this);
			login_hihi_cancel.setOnClickListener(this);
			final EditText login_enter_pwd = (EditText) findViewById(R.id.login_enter_pwd);
			TextView login_read_comment = (TextView) findViewById(R.id.login_read_comment);
			login_read_comment.setText(R.string.PLEASEREFERREALPIN);

			login_enter_pwd.setHint(R.string.REFERREALPIN);
			WindowManager wm = getWindowManager();
			Log.d(THIS_FILE, " getHeight:--" + wm.getDefaultDisplay().getHeight());
			Log.d(THIS_FILE, " getWidth:--" + wm.getDefaultDisplay().getWidth());
			// On a display 1080 pixels wide the dialog gets 1026 pixels, and its height follows
			// the content.
			lp.width = (int) (wm.getDefaultDisplay().getWidth() * 0.95); // 设置窗口宽度
			lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

			Log.d(THIS_FILE, " height:--" + lp.height + " width:" + lp.width);
			window.setAttributes(lp);

			edittext_entry_countrycode = (AutoCompleteTextView) findViewById(R.id.edittext_entry_countrycode);

			// Fills arrayAdapterList with every country before the adapter is built on that same
			// list; -1 is passed as the match limit.
			get_Conutrycode("");

			countrySimpleAdapter= new countrySimpleAdapter(topup.this,arrayAdapterList,-1);
			edittext_entry_countrycode.setAdapter(countrySimpleAdapter);
			edittext_entry_countrycode.setOnClickListener(this);

			edittext_entry_countrycode
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) {
							if (position >= 0	&& position < listItem_all_contact_tmp.size()) {
								Map<String, Object> data = (Map<String, Object>) listItem_all_contact_tmp
										.get(position);
								String number = (String) data.get("number");
								String name = (String) data.get("countryname");
							}
						}
					});
			
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {

			case R.id.edittext_entry_countrycode: {
				AutoCompleteTextView test1 = (AutoCompleteTextView) v;
				test1.showDropDown();
				break;
			}
			// Requires a stored username. The country field text is cut at its first space, so a
			// chosen "86  China" gives 86, which is then prefixed to the typed PIN; for example,
			// 86 and 12345 give 8612345 in slot 2. Slot 3 holds the ANDROID_ID.
			case R.id.login_hihi_send: {
				String getUserName = cfprefProviderWrapper
						.getPreferenceStringValue("username",
								"");

				if (getUserName.length() <= 0) {
					Toast.makeText(getApplicationContext(),
							"no use register", Toast.LENGTH_LONG).show();
					return;
				}
				String getarr[] = new String[5];
				EditText login_enter_pwd = (EditText) findViewById(R.id.login_enter_pwd);
				AutoCompleteTextView edittext_entry_countrycode = (AutoCompleteTextView) findViewById(R.id.edittext_entry_countrycode);
				String countrynumber_str_with_name = edittext_entry_countrycode
						.getText().toString().trim();
				int index_entry = countrynumber_str_with_name.indexOf(" ");
				String entry_countrynumber = countrynumber_str_with_name;
				if (index_entry > 0) {
					entry_countrynumber = countrynumber_str_with_name
							.substring(0, index_entry);
				}

				String deviceID;
				getarr[0] = getResources().getString(R.string.httpurl_str_othe);
				getarr[2] = entry_countrynumber+ login_enter_pwd.getText().toString();
				getarr[1] = getUserName;
				 deviceID = android.provider.Settings.Secure.getString(topup.this.getContentResolver(),
							 android.provider.Settings.Secure.ANDROID_ID);
				 getarr[3] = deviceID;
				int nRet = 80;
				Log.d(THIS_FILE, "Dialer_done mapping calling card");
				// Request 80 is only sent when a PIN was typed, but the dialog closes either way;
				// the outcome arrives under requestid 80.
				if (login_enter_pwd.length() > 0) {
					sendMessageToService(nRet, getarr);
				}

				dismiss();
				break;
			}

			case R.id.login_hihi_cancel: {
				dismiss();
				break;
			}
			// Any other tap routed here also closes the dialog.
			default:
				dismiss();
				break;
			}
		}
	}

	/**
	 * Plain preferences that receive the SIP credentials alongside the provider-backed store.
	 */
	private PreferencesWrapper prefsWrapper;

	ArrayList<HashMap<String, Object>> listItem_all_contact_tmp = new ArrayList<HashMap<String, Object>>();
    /**
     * Shared "number  name" entries for the country dropdown: get_Conutrycode rewrites the list
     * and the dropdown adapter reads it.
     */
    ArrayList<String> arrayAdapterList = new ArrayList<String>();
	/**
	 * Language tag set by get_Conutrycode from the locale; it keeps its last value between calls.
	 */
	String system_use_lan = "ENG";
}
