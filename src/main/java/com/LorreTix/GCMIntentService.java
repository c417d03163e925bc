/*
 * Receives Google Cloud Messaging callbacks. It registers the device, reports its token to the
 * HTTP API, and turns pushed text messages into stored chat history and a status-bar notification.
 * register_gcm starts registration, and the library then calls onRegistered. onRegistered saves
 * the token, sets the static context and sends the token to the server on a background thread
 * through sendhttp; when a body comes back, the device is marked as registered on the server.
 * onMessage passes messages that carry msg_content to generateSMSNotification, which stores them
 * with SaveMsgToDb before notifying. The static context is assigned only in onRegistered, and
 * sendhttp and UnregisterGcM both read it.
 */
package com.LorreTix;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.Bitmap;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.Settings;
import android.text.TextUtils;

import com.LorreTix.db.DBAdapter;
import com.LorreTix.ui.GetPhoneBook;
import com.LorreTix.ui.startup;
import com.LorreTix.utils.ContactsInfo;
import com.LorreTix.utils.DB_DATA_OP;
import com.LorreTix.utils.Log;
import com.LorreTix.utils.PreferencesProviderWrapper;
import com.LorreTix.utils.Xmpp_MsgBody;
import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;

import java.io.IOException;
import java.util.HashMap;
import java.util.Random;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.jivesoftware.smack.packet.Message;

public class GCMIntentService extends GCMBaseIntentService {
    private static final String TAG = "GCMIntentService";

	/**
	 * A single fixed ID, so each new pushed message replaces the previous notification instead of
	 * adding another.
	 */
	public static final int GCM_NOTIFY_ID = 10011;
	/**
	 * Set in onRegistered and read by the static sendhttp and UnregisterGcM, which have no Context
	 * of their own; it stays null until a registration callback has run in this process.
	 */
	static Context context = null;

	public GCMIntentService() {
        super("YOUR_GCM_SENDER_ID");
    }

	/**
	 * Registers when there is no stored registration ID or the library reports the device
	 * unregistered. If a registration ID exists and the server already knows it, only logs.
	 * Otherwise unregisters, which leads to the onUnregistered callback.
	 */
	public static void register_gcm(Context context) {
		GCMRegistrar.checkDevice(context);
		GCMRegistrar.checkManifest(context);
		final String regId = GCMRegistrar.getRegistrationId(context);
		Log.i(TAG, "regId:" + regId);
		if (regId.equals("") || !GCMRegistrar.isRegistered(context)) {
			String SENDER_ID = "YOUR_GCM_SENDER_ID"; //GCM project number
			Log.i(TAG, "SENDER_ID:" + SENDER_ID);
			GCMRegistrar.register(context, SENDER_ID);
		} else {
			if (GCMRegistrar.isRegisteredOnServer(context)) {
				Log.i(TAG, "regId:" + regId + " isRegistered:" + GCMRegistrar.isRegistered(context));
			} else {
				Log.i(TAG, "regId:" + regId + " unregister:");
				GCMRegistrar.unregister(context);
			}
		}
	}
	private static final String ALLOWED_CHARACTERS ="0123456789qwertyuiopasdfghjklzxcvbnm";
	/**
	 * Builds a string of the requested length from the 36 lowercase letters and digits, each
	 * picked independently, so getRandomString(64) gives 64 characters; a size of 0 gives an empty
	 * string.
	 */
	private static String getRandomString(int sizeOfRandomString)
	{
	    Random random = new Random();
	    
	    StringBuilder sb = new StringBuilder(sizeOfRandomString);
	    for(int i=0;i<sizeOfRandomString;++i)
	        sb.append(ALLOWED_CHARACTERS.charAt(random.nextInt(ALLOWED_CHARACTERS.length())));
	    
	    return sb.toString();
	}
	@Override
	protected void onRegistered(Context context, String registrationId) {
		Log.i(TAG, "Device registered: regId = " + registrationId);
		// Must be assigned before the thread below starts, because sendhttp reads this static
		// context for resources, the content resolver and the device ID.
		this.context = context;
		//save the registrationId token
		PreferencesProviderWrapper cfprefProviderWrapper = new PreferencesProviderWrapper(context);
        cfprefProviderWrapper.setPreferenceStringValue("registrationId", registrationId);
		String getUserName = cfprefProviderWrapper.getPreferenceStringValue("username", "none");
    	String getarr = context.getResources().getString(R.string.httpurl_str);
    	 String company = "vscapi";
	     // Builds a request with req_type 6 that carries the stored username as pin and the new
	     // token; sendhttp later strips any spaces from this URL.
	     String oURL = getarr+company+"/softapidigest?req_type="+6
	        +"&pin="+getUserName
	        +"&token="+registrationId
		    +"&lang=CAN&production=1&device_type=G";
	    HashMap<String, Object> httpmap = new HashMap<String, Object>();
		httpmap.put("oURL", oURL);
    	// The HTTP call runs off the callback thread. C2dmRunnable copies the map, so the thread
    	// reads its own copy of the URL.
    	new Thread(new C2dmRunnable(httpmap) {
            public void run() {
            	String oURL=(String) httpmap.get("oURL");
					try {
						// Only a non-null body marks the device as registered on the server. On a
						// non-200 status or a caught exception, sendhttp returns null and the flag
						// is left unchanged.
						if (sendhttp(oURL) != null)
							GCMRegistrar.setRegisteredOnServer(GCMIntentService.context, true);
                        
					} catch (ClientProtocolException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
            }
        }).start();
	}

	@Override
	protected void onUnregistered(Context context, String registrationId) {
		Log.i(TAG, "Device unregistered registrationId :" + registrationId);
		// Clears the server-side flag only when it was set, so a later register_gcm sees the
		// device as not known to the server.
		if (GCMRegistrar.isRegisteredOnServer(context)) {
			GCMRegistrar.setRegisteredOnServer(context, false);
		} else {
			Log.i(TAG, "Ignoring unregister callback");
		}
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		Log.i(TAG, "Received message");

	    intent.getStringExtra("vscmessage");
        intent.getStringExtra("vscmessagesoundfile");
        intent.getStringExtra("vscmessagetype");
        String phone_num = intent.getStringExtra("phone_num");
        String sent_time = intent.getStringExtra("sent_time");
        String msg_content = intent.getStringExtra("msg_content");
        Log.e(TAG, "Received msg_content:" + msg_content +" sent_time:" + sent_time  +" phone_num:" + phone_num);
        // Messages without msg_content are only logged; the other extras read above are discarded.
        if (msg_content != null) {
        	generateSMSNotification(context, msg_content, sent_time, phone_num);
        }
	}

	@Override
	protected void onDeletedMessages(Context context, int total) {
		Log.i(TAG, "Received deleted messages notification");

	}

	@Override
	public void onError(Context context, String errorId) {
		Log.i(TAG, "Received error: " + errorId);
		//generate a new registrationId
		PreferencesProviderWrapper cfprefProviderWrapper = new PreferencesProviderWrapper(context);
        // Stores 64 random characters in place of a registration ID, so a later read of
        // registrationId gets a non-empty value.
        cfprefProviderWrapper.setPreferenceStringValue("registrationId", getRandomString(64));
	}

	@Override
	protected boolean onRecoverableError(Context context, String errorId) {
		Log.i(TAG, "Received recoverable error: " + errorId);
		//generate a new registrationId
		PreferencesProviderWrapper cfprefProviderWrapper = new PreferencesProviderWrapper(context);
        cfprefProviderWrapper.setPreferenceStringValue("registrationId", getRandomString(64));
		// The base class's answer decides whether the library retries the registration.
		return super.onRecoverableError(context, errorId);
	}
	/**
	 * Cache of contacts, keyed by digits-only phone number and mapped to display name.
	 * getPhoneContacts fills it on first use in SaveMsgToDb.
	 */
	HashMap<String, Object> User_map = new HashMap<String, Object>();

	/**
	 * Column order matters: getPhoneContacts reads name at index 0 and number at index 1.
	 */
	private static final String[] PHONES_PROJECTION = new String[] {
		Phone.DISPLAY_NAME, Phone.NUMBER };

	
	/**
	 * Resolves a sender name, writes the message as an incoming chat-history row, then broadcasts
	 * a change. It returns 0 both when the database fails to open and after saving.
	 */
	private int SaveMsgToDb(String SendMsg,String msgid,Bitmap thumbnailjpg, String messagetype, String Sendnumber, HashMap<String, Object> map, Context context, String sent_time){
		Log.d(TAG, "SaveMsgToDb SendMsg:" +SendMsg + " Sendnumber:" + Sendnumber);
		Xmpp_MsgBody sendXmpp_body = new Xmpp_MsgBody();
		 String sendernamefromphonebook = null;
		 String updateindicator = "A";
		 String msgrec = null;
		 String groupowner = null;
		 String latitude ="";
		 String celldisplaytype = null;
		 String actualfilesize = null;
		ContactsInfo user_info = DB_DATA_OP.GetPhoneName_Icon_ByNumber(context, Sendnumber);
		Log.d(TAG, "SaveMsgToDb user_info:" +user_info);
		// Falls back to the device phone book when DB_DATA_OP has no contact for the number.
		if (user_info == null ) {
			// Loads contacts only while the cache is empty, so later messages reuse the first
			// load.
			if (User_map.size() == 0) {
				getPhoneContacts();
			}

			String Sendname = (String) User_map.get(Sendnumber);
			if (Sendname == null) {
					PreferencesProviderWrapper cfprefProviderWrapper = new PreferencesProviderWrapper(this);
					String countrycode = cfprefProviderWrapper.getPreferenceStringValue("countrycode", "");
					//check if country code
					if (Sendnumber.indexOf(countrycode) == 0) {
						Sendname = Sendnumber.substring(countrycode.length());
						Sendname = (String) User_map.get(Sendname);
					}
			}
			if (Sendname == null) {
				Sendname = "Unknown";
			}
			user_info = new ContactsInfo(Sendname, Sendnumber, 0L, null, null);

		}
			DBAdapter database = new DBAdapter(context);
			try {
				database.open();
			} catch (SQLException e) {
				return 0;
			}
			//get unread msg count
			Cursor acccuror = database.GetUnReadMsgAccout(Sendnumber);
			// The count is the number of unread rows plus this message; with 3 unread rows it
			// becomes "4", and with none or a null cursor it stays "1".
			String unreadmsgacc = "1";
			if (acccuror !=null){
				 if ( acccuror.getCount() > 0 ){
					int tmp = acccuror.getCount() + 1;
					unreadmsgacc = String.valueOf(tmp);
				 }
				 acccuror.close();
			}
			Log.d(TAG, "SaveMsgToDb Sendnumber:"+ Sendnumber +" unreadmsgacc:" + unreadmsgacc);
			sendXmpp_body.setUnreadmsgacc(unreadmsgacc);
			sendXmpp_body.FillBody(user_info.getUsername(), "I", sent_time, SendMsg, messagetype, sendernamefromphonebook, updateindicator, 
			msgid, msgrec, groupowner, latitude, thumbnailjpg, celldisplaytype, actualfilesize,
			"", user_info.Getphoto());
			sendXmpp_body.setSendnumber(Sendnumber);
										
			//save chat history
			ContentValues cv = DB_DATA_OP.ChatValuesForChatSessiomHistory(context, SendMsg, user_info.getUsername(),  
			    "I", user_info.Getphoto(), sent_time, 
				sendXmpp_body, "INCOMING");
			
			// Nothing is inserted when no content values could be built, but the database is still
			// closed and the broadcast still sent.
			if (cv !=  null ){
					database.insertchathistory(cv);
			}

			database.close();
			  Log.d(TAG, "SaveMsgToDb cv:" +cv);

			// Tells listeners on this action that chat data has changed so they can reload.
			Intent intent_notify = new Intent("com.LorreTix.phone.ACTION_XMPP_CHAT_C_T_C_MESSAGE");
			intent_notify.putExtra("notify", "notify-change");
			sendBroadcast(intent_notify);
		return 0;
	}

	@SuppressLint("NewApi")
	private void generateSMSNotification(Context context,String msg_content,
			String sent_time, String phone_num) {
		Log.v(TAG, " generateSMSNotification received msg = " + msg_content +" sent_time:" + sent_time  +" phone_num:" + phone_num);

		//save msg to db

		Message message = new Message();
		// A fresh Smack Message supplies a packet ID to use as the message ID. The type "1" is
		// passed with no thumbnail or map.
		SaveMsgToDb(msg_content, 
				message.getPacketID(),
				null,  "1",
				phone_num, null,
				context, 
				sent_time);

		Notification notification;
		Notification.Builder builder;
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intent = new Intent(context, startup.class);
        // Tapping opens the startup activity. FLAG_UPDATE_CURRENT with request code 0 reuses one
        // PendingIntent across messages.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);

            builder = new Notification.Builder(context);		 
			 builder.setWhen(System.currentTimeMillis());
			 
			 builder.setAutoCancel(false);
			 builder.setContentTitle(context.getString(R.string.app_name));
			 builder.setContentText(msg_content);
			 builder.setSmallIcon(R.drawable.icon50);
			 builder.setContentIntent(contentIntent);
			 // Ongoing plus no auto-cancel keeps the notification until it is cancelled in code;
			 // the badge number is fixed at 100 rather than counting messages.
			 builder.setOngoing(true);
			 builder.setNumber(100);
			 builder.setShowWhen(true);
			 builder.build();
		
			 notification = builder.getNotification();
		
		     // Adds the default sound, vibration and lights on top of any defaults already set.
		     notification.defaults=notification.defaults | Notification.DEFAULT_ALL;
			 notification.when=5;
		    // The message is saved in every case, but the notification is only posted while
		    // GetPhoneBook.isRunningForeground reports the app is not in front.
		    if (!GetPhoneBook.isRunningForeground(context))
               notificationManager.notify(GCM_NOTIFY_ID, notification);
     }
	
	 /**
	  * Does nothing until onRegistered has set the static context. Otherwise it unregisters and
	  * clears the server flag at once, without waiting for onUnregistered.
	  */
	 public static synchronized void UnregisterGcM() {
	    	Log.i(TAG, "UnregisterGcM ");
	    	if (context != null) {
				GCMRegistrar.unregister(context);
				GCMRegistrar.setRegisteredOnServer(context, false);
	    	}

		}


	
	//Trim all Space in string
	static String trimAll(String str) {
		// Drops only the space character; for example, "a b c" becomes "abc", while tabs and other
		// whitespace stay.
		String filtered = "";
		for (int i = 0; i < str.length(); i++) {
			if (str.charAt(i) != ' ')
				filtered += str.charAt(i);
		}
		return filtered;
	}
	
	/**
	 * Performs a GET with digest credentials and a deviceid header taken from ANDROID_ID. It
	 * returns the body on 200 and null on any other final status or on an exception caught inside
	 * the try.
	 */
	public static String sendhttp(String outurl) throws ClientProtocolException, IOException {
		// A null URL returns the four-letter string "null", not null, so a caller testing for null
		// treats it as a success.
		if (outurl == null)
			return "null";
			
			outurl = trimAll(outurl);
	    	String retData =null;
	    	
	        Log.d(TAG, "sendhttp      " + outurl);
	        
	        StringBuilder url = new StringBuilder( outurl );
            HttpGet get = new HttpGet( url.toString());

	        // Create and initialize HTTP parameters
            int timeoutConnection = 300*10000;
            HttpParams httpParameters = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);

            int timeoutSocket = 500*10000;
            HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
                       
            DefaultHttpClient httpClient = new DefaultHttpClient( httpParameters);
  	        
			// Credentials apply to any host, port and realm but only to the Digest scheme.
			httpClient.getCredentialsProvider().setCredentials(new AuthScope(AuthScope.ANY_HOST, AuthScope.ANY_PORT,AuthScope.ANY_REALM, "Digest"),
	                new UsernamePasswordCredentials("YOUR_API_USERNAME", "YOUR_API_PASSWORD"));
	            
	            //get app name and version
	            String appnameversion = context.getString(R.string.app_name) + "-" + context.getString(R.string.app_version);
	            
	            // Set the user agent in the request params.
	            httpClient.getParams().setParameter("User-Agent", "1466391598"); 
	           
				try {
					 Log.d(TAG, ">>>>>>>>>>>>>>>httprequest1   ");
					 String android_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
					 get.setHeader("deviceid", android_id);
	                 HttpResponse getResponse = httpClient.execute( get );
	                 Log.d(TAG, ">>>>>>>>>>>>>>>httprequest2    ");
	                 int statusCode = getResponse.getStatusLine().getStatusCode();
	                 // A 401 leads to exactly one repeat of the same request; a second 401 falls
	                 // through to the null result.
	                 if (statusCode == 401 ){
	                      getResponse = httpClient.execute( get );
	                      statusCode = getResponse.getStatusLine().getStatusCode();
	                 }
	                 if(statusCode == HttpStatus.SC_OK) {
	                     HttpEntity responseEntity = getResponse.getEntity();
	                     retData = EntityUtils.toString(responseEntity);
	                     Log.d(TAG, "get data  "+ retData);
	                     return retData;
	                 }
	                 else {
	                	 	retData= null;
	                 }
				} catch (ClientProtocolException e) {
					Log.d(TAG, ">>>>>>>>>>>>>>>ClientProtocolException");
					e.printStackTrace();
				} catch (IOException e) {
					Log.d(TAG, ">>>>>>>>>>>>>>>IOException");
					e.printStackTrace();
				}  catch (Exception e) {
					Log.d(TAG, ">>>>>>>>>>>>>>>Exception");
					   e.printStackTrace();
				}
	            
	    return retData;
     }
	
	
	/**
	 * Rebuilds User_map from every phone-book entry that has a number. Non-digits are removed from
	 * the number, so "+1 (555) 123-4567" is stored under "15551234567"; later entries with the
	 * same digits overwrite earlier ones.
	 */
	public void getPhoneContacts() {
		User_map.clear();
		ContentResolver resolver = getContentResolver();
		Cursor phoneCursor = resolver.query(Phone.CONTENT_URI, PHONES_PROJECTION, null, null, null);

		if (phoneCursor != null) {
			final int PHONE_NUMBER_INDEX = 1;
			final int PHONE_NAME_INDEX = 0;
			while (phoneCursor.moveToNext()) {
				String phoneNumber = phoneCursor.getString(PHONE_NUMBER_INDEX);
				if (!TextUtils.isEmpty(phoneNumber)) {
					String pname = phoneCursor.getString(PHONE_NAME_INDEX);
					if (pname == null)
						pname = "";
					if(phoneNumber == null)
						phoneNumber = "";
					phoneNumber = phoneNumber.replaceAll("[^0-9]", "");
					User_map.put(phoneNumber, pname);
				}
			}
			phoneCursor.close();
		}
	}
   
	/**
	 * Holds a private copy of the caller's map, taken at construction; an anonymous subclass
	 * supplies run and reads from httpmap.
	 */
	private abstract class C2dmRunnable implements Runnable {
	       
        HashMap<String, Object> httpmap= null;
    	
        /**
         * A null map yields an empty copy instead of a null field.
         */
        public  C2dmRunnable( HashMap<String, Object> mhttpmap ){
	        	httpmap = new HashMap<String, Object>();
	        	if ( mhttpmap != null )
	        	   httpmap.putAll(mhttpmap);
	    }
	   
    }
	
}
