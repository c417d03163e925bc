/*
 * Shows two contact lists with a search box: a favorites list read from the local database through
 * DBAdapter, and the device phonebook queried from the contacts provider. onCreate only posts work
 * to mHandler. The posted Init_Contact_data wires the views and listeners, registers
 * changephonebook_Receiver and binds httpgetdataserver, and PostHandlerphonebookdata_init then
 * starts the async phonebook query whose result becomes the ListAdapter. Favorites changes are
 * broadcast on the home status action and come back to changephonebook_Receiver, which reloads the
 * favorites through get_vsc_phone_book, fills icons or refreshes the adapter. Server requests go
 * out through sendMessageToService, and replies return to httpClientHandler_contact, keyed by
 * requestid.
 */
package com.LorreTix.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.AsyncQueryHandler;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.LorreTix.R;
import com.LorreTix.db.DBAdapter;
import com.LorreTix.utils.CharacterParser;
import com.LorreTix.utils.DB_DATA_OP;
import com.LorreTix.utils.Log;
import com.LorreTix.utils.LoginErrorshowDialog;
import com.LorreTix.utils.PinyinComparator;
import com.LorreTix.utils.PreferencesProviderWrapper;
import com.LorreTix.utils.SyncImageLoader;
import com.LorreTix.utils.drawimagetools;
import com.LorreTix.utils.httpgetdataserver;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ContactsActivity extends Activity {
    private static final String THIS_FILE = "ContactsActivity";
    /**
     * Sorted master copy of the favorites rows built by get_vsc_phone_book. listItem_contact is
     * refilled from it whenever the favorites list is shown or reloaded.
     */
    ArrayList<HashMap<String, Object>> listItem_vsc_contact;
    ArrayList<HashMap<String, Object>> g_listItem_back_switch;

    phonebookSimpleAdapter listItemAdapter;
    /**
     * Created in Init_Contact_data. Both adapters ask it for icons keyed as number + "[vsc]" +
     * name, and the load listeners find the row again by its position tag.
     */
    SyncImageLoader syncImageLoader;
    /**
     * The three scroll counters below are written by the scroll listener that setAllphonebooksco
     * installs on the favorites list.
     */
    int currentFirstVisibleItem;
    int currentVisibleItemCount;
    int currentTotalItemCount;
    /**
     * Rows the favorites ListView displays, backed by listItemAdapter. The icon-fill thread
     * started from changephonebook_Receiver writes "usericonbmp" into these maps off the main
     * thread.
     */
    ArrayList<HashMap<String, Object>> listItem_contact;
    /**
     * Starts as this activity. Init_Contact_data replaces it with getParent() when the activity is
     * hosted, and onBackPressed delegates to it when it is a SipHome.
     */
    private Activity contextToBindTo = this;
    ListView phonebook_vsc_listview = null;
    /**
     * Holds the bindService result. While it is false, sendMessageToService drops requests and
     * doUnbindhttpgetService does nothing.
     */
    boolean mhttpgetIsBound = false;
    static final int GET_HTTP_DATA_STATE = 0;
    /**
     * Message codes exchanged with httpgetdataserver: REGISTER on connect, UNREGISTER before
     * unbinding, SET_INT_VALUE carries a request type in arg1, and SET_STRING_VALUE is the reply
     * code handled below.
     */
    static final int MSG_REGISTER_CLIENT = 1;
    static final int MSG_UNREGISTER_CLIENT = 2;
    static final int MSG_SET_INT_VALUE = 3;
    static final int MSG_SET_STRING_VALUE = 4;
    /**
     * Reply address attached to every request. Its Handler is built during field initialization on
     * the main thread, so replies run on the UI thread and may touch views directly.
     */
    final Messenger httpcontactMessenger = new Messenger(new httpClientHandler_contact());
    /**
     * Set in onServiceConnected and cleared on disconnect. While it is null, every request is
     * silently skipped.
     */
    Messenger mService_contact_list = null;
    EditText enter_phone_name_indx = null;
    Button contact_vsc_btn = null;
    Button contact_all_btn = null;
    Button contact_groups_btn = null;
    ImageButton contact_cancel_btn = null;
    /**
     * One timestamp shared by the 800 ms row-click debounce, the 2000 ms icon-update throttle and
     * the Back-key double-press window. Each check compares against the last accepted action of
     * any of these kinds.
     */
    private long frist_press = 0;
    /**
     * Created lazily by the first "show" request from showdialprogresscontact, then reused for
     * show and hide, and dismissed in onDestroy.
     */
    ProgressDialog uploadphonebookDialog = null;
    /**
     * Set to 1 when the favorites list is visible and to 0 when the full phonebook is visible.
     */
    int g_isvsc = 1;
    Context mContext = null;
    PreferencesProviderWrapper cfprefProviderWrapper;
    static int is_contact_load = 0;
    /**
     * Clear icon beside the search box. The text watcher shows it only while the box holds text.
     */
    ImageView edittext_contactindex_clear;
    /**
     * Most recently opened call dialog. The 1005 rate reply writes its call_process_rate, so click
     * handlers assign this before calling show().
     */
    Call_Process_Dialog cd = null;
    /**
     * Remembers search text per tab. The text watcher stores under "allbook", and the tab buttons
     * read "vscbook" and "allbook" back into the search box.
     */
    private HashMap<String, Object> lastserach = new HashMap<String, Object>();
    private ArrayList<HashMap<String, Object>> list_org_phone = new ArrayList<HashMap<String, Object>>();

	/**
	 * Produces the string whose first character, uppercased, becomes a favorite's section letter
	 * in get_vsc_phone_book.
	 */
	private CharacterParser characterParser;

    /**
     * Per-contact call options dialog. The constructor normalizes the number, and onCreate shows
     * the photo or initials and requests a rate for the number. onClick then hands the possibly
     * edited number to the chosen call, chat or callback action.
     */
    public class Call_Process_Dialog extends Dialog implements
            android.view.View.OnClickListener {
        String name = "";
        String number = "";
        TextView call_process_username = null;
        EditText call_process_usernumber = null;
        public TextView call_process_rate = null;
        String mapnumber = "";
        /**
         * Set when the constructor has already prefixed the country code, so onCreate does not
         * prefix it a second time.
         */
        boolean countrycode_added = false;

        public Call_Process_Dialog(Context context) {
            super(context);
        }

        /**
         * Normalizes the dial string. The plus is stripped first; a single leading zero is
         * replaced by the country code, and a leading "00" loses all leading zeros. For example,
         * with countrycode "852", "+0212345678" becomes "852212345678", while "0044123" becomes
         * "44123".
         */
        public Call_Process_Dialog(Context context, String name, String number) {
            super(context);
            String s = number.replaceAll("\\+", "");
            String countrycode = cfprefProviderWrapper
                    .getPreferenceStringValue("countrycode", "");
            if (s != null && s.indexOf("0") == 0 && !(s.indexOf("00") == 0)) {
                String s1 = s.substring(1);
                s1 = countrycode + s1;
                s = s1;
                countrycode_added = true;
            } else if (s != null && s.indexOf("00") == 0) {
                s = s.replaceFirst("^0+", "");
            }
            this.number = (s != null && s.indexOf("0") == 0) ? s.replaceAll(
                    "^(0+)^", "") : s;
            this.name = name;
            // If normalization leaves nothing (for example the number was just "+"), the name is
            // used as the dial string.
            if (this.number == null || this.number.length() == 0)
                this.number = name;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            requestWindowFeature(Window.FEATURE_NO_TITLE);

            setContentView(R.layout.call_process_options);
            Window window = getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            Log.d(THIS_FILE,
                    " getHeight:--"
                            + getWindowManager().getDefaultDisplay().getHeight());
            Log.d(THIS_FILE,
                    " getWidth:--"
                            + getWindowManager().getDefaultDisplay().getWidth());
            lp.height = getWindowManager().getDefaultDisplay().getHeight();
            lp.width = getWindowManager().getDefaultDisplay().getWidth();
            lp.height = (int) (lp.height * 0.67);
            lp.width = (int) (lp.width * 0.9);
            Log.d(THIS_FILE,
                    " height:--" + lp.height + " width:" + lp.width);
            getWindow().setAttributes(lp);
            // The window background is made transparent so only the layout's own background is
            // visible.
            getWindow().setBackgroundDrawableResource(
                    android.R.color.transparent);

            call_process_username = (TextView) findViewById(R.id.call_process_username);
            call_process_usernumber = (EditText) findViewById(R.id.call_process_usernumber);
            call_process_rate = (TextView) findViewById(R.id.call_process_rate);
            call_process_username.setText(name);

            ImageButton call_process_user_icon = (ImageButton) findViewById(R.id.call_process_user_icon);
            // Looks up a photo by number first and falls back to the name. A found bitmap is
            // center-cropped to 200x200, with the source recycled, before
            // SyncImageLoader.toRoundCorner is applied.
            Bitmap user_icon = DB_DATA_OP.getPhoneContactsBynumber(ContactsActivity.this, number);
            if(user_icon == null)
	            {
	    			user_icon = DB_DATA_OP.getPhoneContactsIconByname(ContactsActivity.this, name);
	            }
            if(user_icon != null)
	            {
		    		user_icon =  ThumbnailUtils.extractThumbnail(user_icon,200,200,ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
		    		call_process_user_icon.setImageBitmap(SyncImageLoader.toRoundCorner(user_icon,100));
        	}
        	else
        		{
    			// No contact photo: draw the initials on the default background
    			Bitmap background = BitmapFactory.decodeResource(getResources(),R.drawable.contact_bg);
		    	drawimagetools drawimage = new drawimagetools(ContactsActivity.this);
		    	// Initials default to "U". Otherwise they are the first character of the name plus
		    	// the first character of its second space-separated word: "Ann Lee" gives "AL" and
		    	// "Ann" gives "A". "Ann  Lee" also gives "A", because the double space makes the
		    	// second word empty.
		    	String drawtext = "U";
		    	if(name!= null && name.length() > 0)
		    	{
		    		drawtext = name.substring(0,1);
		    		String namatty[] = name.split(" ");
		    		if(namatty.length >= 2 && namatty[1].length() > 0)
		    		{
		    			drawtext += namatty[1].substring(0,1);
		    		}
		    	}
		    	Bitmap textBitmap = drawimage.drawTextToBitmap2(background, drawtext);
		    	call_process_user_icon.setImageBitmap(SyncImageLoader.toRoundCorner(textBitmap,150));
    		}

            ImageButton call_process_free_call = (ImageButton) findViewById(R.id.call_process_free_call);
            call_process_free_call.setOnClickListener(this);
            ImageButton call_process_paid_call = (ImageButton) findViewById(R.id.call_process_paid_call);
            call_process_paid_call.setOnClickListener(this);
            ImageButton call_process_mobile_call = (ImageButton) findViewById(R.id.call_process_mobile_call);
            call_process_mobile_call.setOnClickListener(this);
            ImageButton call_process_chat = (ImageButton) findViewById(R.id.call_process_chat);
            call_process_chat.setOnClickListener(this);
            ImageButton call_process_call_back = (ImageButton) findViewById(R.id.call_process_call_back);
            call_process_call_back.setOnClickListener(this);
            ImageButton call_process_cancel = (ImageButton) findViewById(R.id.call_process_cancel);
            call_process_cancel.setOnClickListener(this);
            // Without a SIP connection the paid and free call buttons are greyed out and disabled.
            // Mobile call, chat and callback stay available.
            if (!GetPhoneBook.sip_connect) {
                call_process_paid_call
                        .setImageResource(R.drawable.calldisable);
                call_process_paid_call.setEnabled(false);
                call_process_free_call.setImageResource(R.drawable.userdisable);
                call_process_free_call.setEnabled(false);
            }

            String countrycode = cfprefProviderWrapper.getPreferenceStringValue("countrycode", "");
            // Short local numbers get the country code prepended
            if(!countrycode_added && number != null && number.length() <= 8 &&
            		(number != null && number.indexOf("0") == 0 ||   number.length() <= 8))
            {
        	 	// Applies only to numbers of at most 8 characters that did not get a country code
        	 	// in the constructor. With countrycode "852": "01234567" becomes "8521234567",
        	 	// "12345678" becomes "85212345678", and "0100" (which contains "00" but does not
        	 	// start with it) becomes "8520100".
        	 	if(number != null && number.indexOf("0") == 0 && number.indexOf("00") < 0)
        	 	{
        	 		number = number.substring(1);
        	 		number = countrycode + number;
        	 	}
        	 	else if(number != null && number.indexOf("00") == 0)
        	 	{
        	 		number = number.replaceFirst("^0+", "");
        	 	}
        	 	else if(number.length() <= 8)
        	 	{
        	 		number = countrycode + number;
        	 	}
            }

            // Sent before the box is filled. The 1005 reply reaches httpClientHandler_contact,
            // which writes the rate into the dialog held in cd.
            GetRateReq(number);

            call_process_usernumber.setText(number);
            call_process_usernumber
                    .addTextChangedListener(new TextWatcher() {

                        @Override
                        public void afterTextChanged(Editable s) {
                            number = s.toString();
                        }

                        @Override
                        public void beforeTextChanged(CharSequence s,
                                int start, int count, int after) {
                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start,
                                int before, int count) {
                        }

                    });

            ImageButton call_process_close_icon = (ImageButton) findViewById(R.id.call_process_close_icon);
            call_process_close_icon.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {
            int view_id = v.getId();
            switch (view_id) {
                case R.id.call_process_call_back: {
                    Intent it = new Intent(ContactsActivity.this,callback.class);
                    Bundle b = new Bundle();
                    b.putString("callback","true");
                    String getUserName = cfprefProviderWrapper.getPreferenceStringValue("username","");
                    b.putString("calling",getUserName);

                    String dialnumber = this.number;

                    b.putString("called",dialnumber);
                    it.putExtras(b);
                    startActivity(it);
                    this.dismiss();
                }
                    break;
                case R.id.call_process_paid_call: {
                    new Intent("com.LorreTix.service.ACTION_HOME_PROCESS_MAKE_CALL");

                    //要求通话服务拨号
                    Intent intent_makecall = new Intent(
                    		"com.LorreTix.phone.ACTION_XMPP_CHAT_MAKE_CALL");
                    String number_str = this.number;
                    intent_makecall.putExtra("number", number_str);
                    intent_makecall.putExtra("calltype", "2");

                    ContactsActivity.this
                            .sendBroadcast(intent_makecall);
                    this.dismiss();
                }
                    break;
                case R.id.call_process_mobile_call: {
                    //要求通话服务拨号
                    Intent intent_makecall = new Intent(
                    		"com.LorreTix.service.ACTION_HOME_PROCESS_MAKE_CALL");
                    String number_str = this.number;

                    intent_makecall.putExtra("number",  number_str);
                    intent_makecall.putExtra("name",  this.name);
                    intent_makecall.putExtra("calltype", "1005");

                    ContactsActivity.this
                            .sendBroadcast(intent_makecall);
                    this.dismiss();
                }
                    break;
                case R.id.call_process_free_call: {
                    new Intent("com.LorreTix.service.ACTION_HOME_PROCESS_MAKE_CALL");

                    //要求通话服务拨号
                    Intent intent_makecall = new Intent(
                    		"com.LorreTix.phone.ACTION_XMPP_CHAT_MAKE_CALL");
                    String number_str = number;
                    intent_makecall.putExtra("number", number_str);
                    intent_makecall.putExtra("calltype", "1");

                    ContactsActivity.this
                            .sendBroadcast(intent_makecall);
                    this.dismiss();
                }
                    break;
                case R.id.call_process_chat: {
                    Intent Intent_chat_user = new Intent(ContactsActivity.this,
                    		chat_session.class);
                    Bundle b = new Bundle();
                    b.putString("sendname", name);
                    b.putString("usernumber", number);
                    Intent_chat_user.putExtras(b);
                    startActivity(Intent_chat_user);
                    this.dismiss();
                }
                    break;
                // This button stores the contact as a favorite when no favorite row with the
                // number exists. It then posts a favorites reload 100 ms later before closing.
                case R.id.call_process_cancel:
                	if(all_database != null && all_database.isOpen() )
                	{
                		Cursor c = all_database.CheckIsVscNumberByNumber(number);
                		if(c.getCount() == 0)
                		{
                			all_database.InsertUserFavorites(name, number, number);
                			PostHandlerFavorites_init(100);
                		}
                		c.close();
                	}
                	dismiss();
                    break;
                case R.id.call_process_close_icon:
                    this.dismiss();
                    break;
                default:
                    this.dismiss();
                    break;
            }

        }

    }

    /**
     * Confirmation dialog for adding a contact to the favorites. errcode carries the message text
     * itself, except that "1001" is swapped for the connection_not_valid string.
     */
    public class favoritesshowDialog extends Dialog implements
            android.view.View.OnClickListener {
        Context context = null;
        String errMsg = "";
        String errcode = "";
        String usernumber;
        String username;

        public favoritesshowDialog(Context context, String errcode,
                                   String usernumber, String sendname) {
            super(context);
            this.context = context;
            this.errcode = errcode;
            this.usernumber = usernumber;
            this.username = sendname;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            requestWindowFeature(Window.FEATURE_NO_TITLE);

            setContentView(R.layout.favorites);
            Window window = getWindow();
            getWindow().setBackgroundDrawableResource(
                    android.R.color.transparent);
            WindowManager.LayoutParams lp = window.getAttributes();
            Button no_ok = (Button) findViewById(R.id.no_ok);
            no_ok.setOnClickListener(this);
            Button login_hihi_ok = (Button) findViewById(R.id.ok);
            login_hihi_ok.setOnClickListener(this);
            errMsg = errcode;
            TextView error_msg_show = (TextView) findViewById(R.id.error_msg_show);
            if (errcode != null && errcode.equals("1001")) {
                errMsg = context.getResources().getString(R.string.connection_not_valid);
            }
            error_msg_show.setText(errMsg);
            Log.d(THIS_FILE,
                    " getHeight:--"
                            + ((Activity) context).getWindowManager()
                            .getDefaultDisplay().getHeight());
            Log.d(THIS_FILE,
                    " getWidth:--"
                            + ((Activity) context).getWindowManager()
                            .getDefaultDisplay().getWidth());
            // Width is 95% of the display, for example 1026 px on a 1080 px wide screen; the
            // height wraps its content.
            lp.width = (int) (((Activity) context).getWindowManager()
                    .getDefaultDisplay().getWidth() * 0.95);
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            Log.d(THIS_FILE,
                    " height:--" + lp.height + " width:" + lp.width);
            getWindow().setAttributes(lp);
        }

        @Override
        public void onClick(View v) {
            int view_id = v.getId();
            switch (view_id) {
                case R.id.ok:

                	// Inserts only when CheckIsVscNumberByNumber returns no rows, so the same
                	// number is not stored twice. The reload broadcast is posted 100 ms later and
                	// ends in get_vsc_phone_book.
                	if(all_database != null && all_database.isOpen() )
                	{
                		Cursor c = all_database.CheckIsVscNumberByNumber(usernumber);
                		if(c.getCount() == 0)
                		{
                			all_database.InsertUserFavorites(username, usernumber, usernumber);
                			PostHandlerFavorites_init(100);
                		}
                		c.close();
                	}
                    dismiss();
                    break;
                case R.id.no_ok:
                    this.dismiss();
                    break;
                default:
                    this.dismiss();
                    break;
            }

        }

    }

    /**
     * Confirmation dialog for removing a favorite. It reuses the favorites layout, showing the
     * prepared message unchanged.
     */
    public class favoritesDeleteshowDialog extends Dialog implements
            android.view.View.OnClickListener {
        Context context = null;
        String errMsg = "";
        String errcode = "";
        String usernumber;
        String username;

        public favoritesDeleteshowDialog(Context context, String errcode,
                                         String usernumber, String sendname) {
            super(context);
            this.context = context;
            this.errcode = errcode;
            this.usernumber = usernumber;
            this.username = sendname;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            requestWindowFeature(Window.FEATURE_NO_TITLE);

            setContentView(R.layout.favorites);
            Window window = getWindow();
            getWindow().setBackgroundDrawableResource(
                    android.R.color.transparent);
            WindowManager.LayoutParams lp = window.getAttributes();

            Button no_ok = (Button) findViewById(R.id.no_ok);
            no_ok.setOnClickListener(this);
            Button login_hihi_ok = (Button) findViewById(R.id.ok);
            login_hihi_ok.setOnClickListener(this);

            errMsg = errcode;
            TextView error_msg_show = (TextView) findViewById(R.id.error_msg_show);
            error_msg_show.setText(errMsg);

            Log.d(THIS_FILE,
                    " getHeight:--"
                            + ((Activity) context).getWindowManager()
                            .getDefaultDisplay().getHeight());
            Log.d(THIS_FILE,
                    " getWidth:--"
                            + ((Activity) context).getWindowManager()
                            .getDefaultDisplay().getWidth());
            lp.width = (int) (((Activity) context).getWindowManager()
                    .getDefaultDisplay().getWidth() * 0.95);
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            Log.d(THIS_FILE,
                    " height:--" + lp.height + " width:" + lp.width);
            getWindow().setAttributes(lp);
        }

        @Override
        public void onClick(View v) {
            int view_id = v.getId();
            switch (view_id) {
                case R.id.ok:

                	// Deletes the favorite with this number through DelteContactByNumber and posts
                	// a favorites reload 100 ms later.
                	if(all_database != null && all_database.isOpen() )
                	{
                		Cursor c = all_database.CheckIsVscNumberByNumber(usernumber);
                		if(c.getCount() >= 0)
                		{
                			all_database.DelteContactByNumber(usernumber);
                			PostHandlerFavorites_init(100);
                		}
                		c.close();
                	}

                    dismiss();
                    break;
                case R.id.no_ok:
                    this.dismiss();
                    break;
                default:
                    this.dismiss();
                    break;
            }

        }

    }

    /**
     * Registered while resumed, on the getphonebook broadcast. It sends request 33 with the server
     * URL and username; the reply, handled under requestid 33, fills the local favorites table.
     */
    private BroadcastReceiver contact_get_phone_msg = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        	Log.d(THIS_FILE, " contact_get_phone_msg*************************************************");
        	Log.d(THIS_FILE,"GetContactList username :"+cfprefProviderWrapper.getPreferenceStringValue("username","none"));
        	String getUserName = cfprefProviderWrapper.getPreferenceStringValue("username","none");

        	if(getUserName != "none")
        	{
        		String [] getarr = new String[5];
        		getarr[0] = getResources().getString(R.string.httpurl_str);
        		getarr[1] = getUserName;
        		Log.d(THIS_FILE,"handleMessage send contactlist to 33 server ");
        		sendMessageToService(33,getarr);
        	}

        }
    };

    /**
     * Finishes this activity when the SIP-can-be-stopped broadcast arrives. It is registered
     * alongside contact_get_phone_msg and unregistered in onPause.
     */
    private BroadcastReceiver applicationclose = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        	finish();
        	Log.d(THIS_FILE, " ContactsActivity applicationclose");
        }
    };

    /**
     * Registered in Init_Contact_data and kept until onDestroy, so it also runs while paused. This
     * activity sends most of these types to itself through its SendNotif helpers, which funnels
     * reloads and refreshes through the main thread.
     */
    private BroadcastReceiver changephonebook_Receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String type = intent.getStringExtra("type");
                intent.getStringExtra("registerstatue");
                if (type != null) {
                    if (type.equalsIgnoreCase("changephonebook")) {

                    } else if (type.equalsIgnoreCase("showdialprogresscontact")) {
                        String action = intent.getStringExtra("action");
                        if (action != null && action.equalsIgnoreCase("show")) {
                            if (uploadphonebookDialog == null) {
                                uploadphonebookDialog = ProgressDialog
                                        .show(ContactsActivity.this,
                                                "",
                                                getResources()
                                                        .getString(
                                                                R.string.load_phonebook),
                                                true, false);
                            }
                            if (uploadphonebookDialog != null)
                                uploadphonebookDialog.show();
                        } else if (action != null
                                && action.equalsIgnoreCase("hide")) {
                            if (uploadphonebookDialog != null)
                                uploadphonebookDialog.hide();
                        }
                    }
                    else if(type.equalsIgnoreCase("changevscphonebook")) {
                    	get_vsc_phone_book();
                    }
                    else if(type.equalsIgnoreCase("updateallphonebookinfo")) {

                    	// Requests within 2000 ms of frist_press are dropped. The fill thread
                    	// walks rows from start up to but excluding end. With 10 rows and rows
                    	// 0..9 visible, rows 0..8 are filled. When end equals the row count the
                    	// request is skipped, and a single visible row (start == end) fills
                    	// nothing.
                    	if(System.currentTimeMillis() - frist_press < 2000 )
                    	{
                    		return;
                    	}

                    	frist_press = System.currentTimeMillis();
                    	final int start = intent.getIntExtra("start", 0);
                    	final int end = intent.getIntExtra("end", 0);
                    	Runnable r = new Runnable(){
                    		@Override
                    		public void run()
                    		{
                    			// Runs on a new thread and reads listItem_contact without a lock.
                    			// Photos are looked up by number and then by name, and are cached
                    			// in each row map under "usericonbmp".
                    			if(listItem_contact == null || listItem_contact.size() <= 0)
                    			{
                    				return ;
                    			}

                    			Log.d(THIS_FILE,"updateallphonebookinfo start:"+start+" end:"+end);
                    			if(start > listItem_contact.size() || end >= listItem_contact.size())
                    			{
                    				return ;
                    			}
                    			if(start >= 0 && end > 0 && end > start)
                    			{
                    				for(int i = start;i < end;i++)
                    				{
                    					HashMap<String,Object> map = listItem_contact.get(i);
                    					String usernumber = (String) map.get("number");
                    					String Name = (String) map.get("name");
                    					Bitmap user_icon = (Bitmap)map.get("usericonbmp");
                    					if(user_icon == null)
                    					{
                    						user_icon = DB_DATA_OP.getPhoneContactsBynumber(ContactsActivity.this, usernumber);
                    						if(user_icon == null)
                    						{
                    							user_icon = DB_DATA_OP.getPhoneContactsIconByname(ContactsActivity.this, Name);
                    						}
                    						if(user_icon != null)
                    						{
                    				    		listItem_contact.get(i).put("usericonbmp",user_icon);
                    				    	}
                    					}
                    				}
                    			}
                				// The refresh goes back through the receiver as changeAllbook, so
                				// notifyDataSetChanged runs on the main thread.
                				SendNotifShow_changeAllbook("changeAllbook");
                    		}
                    	};
                    	Thread thread = new Thread(r);
                    	thread.start();
                    }

                    else if (type.equalsIgnoreCase("changeAllbook")) {
                        if (listItemAdapter != null)
                            listItemAdapter.notifyDataSetChanged();
                    }
                }
            }
        }
    };

    /**
     * Requests the balance (1004) on every resume. Once init has finished, message 3 re-registers
     * the two receivers that onPause removes. The first resume comes before the delayed init
     * runnable, which sends message 3 itself.
     */
    @Override
    protected void onResume() {
    	super.onResume();
    	GetBalance_NGT();
    	if(g_data_init_finish)
    	{
    		if (enter_phone_name_indx != null)
	        {
	        	enter_phone_name_indx.setVisibility(View.VISIBLE);
	        	enter_phone_name_indx.setCursorVisible(true);
	    	}
    		SendHandlerMsg(3) ;
    	}
    }

    /**
     * Hides the soft keyboard, then unregisters the pause-scoped receivers. The catch covers a
     * pause before they were ever registered, where unregisterReceiver throws
     * IllegalArgumentException.
     */
    @Override
    protected void onPause()
    {
    	super.onPause();
    	TextView enter_phone_name_indx = (TextView) findViewById(R.id.edittext_contactindex);
    	InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
    	if(enter_phone_name_indx != null && enter_phone_name_indx.getWindowToken() != null)
    	{
    		imm.hideSoftInputFromWindow(enter_phone_name_indx.getWindowToken(), 0);
    	}
        try {
        	unregisterReceiver(contact_get_phone_msg);
            unregisterReceiver(applicationclose);
        } catch (Exception e) {
            Log.e(THIS_FILE, "Not possible to unregister ", e);
        }
    }

    /**
     * True when Integer.parseInt accepts the text: "123" gives true, while "12a", "99999999999"
     * (out of int range) and null give false.
     */
    public static boolean isInteger(String value) {
        boolean isNumber = false;
        try {
            Integer.parseInt(value);
            isNumber = true;
        } catch (NumberFormatException e) {
        }
        return isNumber;
    }

    /**
     * Needs both a successful parse and a dot: "1.5" gives true, while "15" and "1e3" give false.
     */
    public static boolean isDouble(String value) {
        boolean isNumber = false;
        try {
            Double.parseDouble(value);
            isNumber = value.contains(".");
        } catch (NumberFormatException e) {
        }
        return isNumber;
    }

    /**
     * Same test as isInteger, so "1.5" counts as not a number.
     */
    public static boolean isNumber(String value) {
        return (isInteger(value));
    }

    /**
     * Broadcasts type "changephonebook". This activity's receiver accepts that type and does
     * nothing for it.
     */
    int SendNotifDailphone_book_change() {
        Log.d(THIS_FILE, "SendNotifDailphone_book_change:");
        Intent intent = new Intent("com.LorreTix.phone.ACTION_XMPP_CHAT_STATUS_HOME");
        intent.putExtra("type", "changephonebook");
        sendBroadcast(intent);
        return 0;
    }

    int SendNotifToHome_phonebook_onloud_change(String action) {
        Log.d(THIS_FILE, "SendNotifToHome_phonebook_onloud_change send phone book notify");
        Intent intent = new Intent("com.LorreTix.phone.ACTION_XMPP_CHAT_STATUS_HOME");
        intent.putExtra("type", "Sendphonebook");
        intent.putExtra("loadphonebase", "1");
        intent.putExtra("action", action);
        sendBroadcast(intent);
        return 0;
    }

    /**
     * The type showdialprogresscontact makes changephonebook_Receiver show or hide
     * uploadphonebookDialog, depending on action "show" or "hide".
     */
    int SendNotifShow_processDial_contact(String action) {
        Log.d(THIS_FILE, "SendNotifShow_processDial_contact action:"
                + action);
        Intent intent = new Intent("com.LorreTix.phone.ACTION_XMPP_CHAT_STATUS_HOME");
        intent.putExtra("type", "showdialprogresscontact");
        intent.putExtra("action", action);
        sendBroadcast(intent);
        return 0;
    }

    /**
     * Rebuilds the favorites from the local table, reading columns 0..3 as name, number, mapnumber
     * and roster. Rows are sorted with PinyinComparator and swapped into both lists under the
     * adapter's lock. Returns 0 on every path. If the database fails to open, both lists stay
     * untouched; if the adapter does not exist yet, the sorted rows are discarded.
     */
    int get_vsc_phone_book() {
        Log.d(THIS_FILE, "get_vsc_phone_book  change_it................");

        cfprefProviderWrapper.getPreferenceStringValue(
                "xmppId", "local_xmppId");

        ArrayList<HashMap<String, Object>> listItem_vsc_contact_tmp = new ArrayList<HashMap<String, Object>>();
        listItem_vsc_contact_tmp.clear();
        DBAdapter m_database = new DBAdapter(this);
        try {
            m_database.open();
        } catch (SQLException e) {
            return 0;
        }

        Cursor c = m_database.getContactsfromdb();
        if (c != null) {
            c.moveToFirst();

            for (int i = 0; i < c.getCount(); i++) {
                String name = c.getString(0);
                String number = c.getString(1);
                String mapnumber = c.getString(2);
                String roster = c.getString(3);

                HashMap<String, Object> map = new HashMap<String, Object>();
        	 				map.put("name",
        	 						name);
        	 				map.put("number",
        	 						number);
        	 				map.put("mapnumber",
        	 						mapnumber);
        	 				map.put("roster",
        	 						roster);

        	 				// The section key is the first character of the spelling, uppercased,
        	 				// or "#" when that is not A-Z: "bob" gives "B" and "3com" gives "#".
        	 				// Names with an empty spelling are left out, but the cursor still
        	 				// advances.
        	 				String pinyin = characterParser.getSelling(name);
        			        if(pinyin != null && pinyin.length() > 0)
        			        {
            			        String sortString = pinyin.substring(0, 1).toUpperCase();
            			        if(!sortString.matches("[A-Z]"))
            			        {
            			        	sortString = "#";
            			        }
            			        Log.d(THIS_FILE," name :"+name+" number:"+number+" sortString:"+sortString);
            			        map.put("sortString",sortString);
                  	 			listItem_vsc_contact_tmp.add(map);
        			        }
        			        c.moveToNext();
            }
            c.close();
            m_database.close();

            PinyinComparator pinyinComparator = new PinyinComparator();
            Collections.sort(listItem_vsc_contact_tmp, pinyinComparator);
            Log.d(THIS_FILE," listItem_vsc_contact_tmp :"+listItem_vsc_contact_tmp);
            if(listItemAdapter != null )
            {
            	// The clear, addAll and notify happen under the adapter's monitor, so the
            	// background icon thread and the adapter see the swap as one step.
            	synchronized(listItemAdapter)
            	{
            		listItem_vsc_contact.clear();
            		listItem_vsc_contact.addAll(listItem_vsc_contact_tmp);
                    listItem_contact.clear();
                    listItem_contact.addAll(listItem_vsc_contact);
            		listItem_vsc_contact_tmp.clear();
    	            listItemAdapter.notifyDataSetChanged();
    	            return 0;
            	}
            }
            return 0;
        }
        return 0;
    }

    @Override
    protected void onDestroy() {
        // All cleanup steps share one try block; an exception is logged and ends the remaining
        // steps.
        super.onDestroy();
        try {
            doUnbindhttpgetService();
            if (all_database != null && all_database.isOpen()) {
                all_database.close();
            }
            all_database = null;
            if (uploadphonebookDialog != null) {
                uploadphonebookDialog.dismiss();
            }
            if (changephonebook_Receiver != null) {
                unregisterReceiver(changephonebook_Receiver);
                changephonebook_Receiver = null;
            }
        } catch (Exception e) {
            Log.e(THIS_FILE, "Not possible to unregister ", e);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Heavy setup is deferred. PostHandlerContact_init runs Init_Contact_data 50 ms later, and
     * PostHandlerFavorites_init(500) reloads the favorites after 500 ms. is_contact_load is reset
     * so this instance queries the phonebook again.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        mContext = this;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contact_list);
        cfprefProviderWrapper = new PreferencesProviderWrapper(this);
        characterParser = CharacterParser.getInstance();
        is_contact_load = 0;
        PostHandlerContact_init(1);
        PostHandlerFavorites_init(500);
    }

    /**
     * Builds a view intent for the local file with type application/pdf and starts it immediately
     * in a new task, then returns the same intent.
     */
    public Intent getPdfFileIntent(String path) {
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.addCategory(Intent.CATEGORY_DEFAULT);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri = Uri.fromFile(new File(path));
        i.setDataAndType(uri, "application/pdf");
        Log.d(THIS_FILE, "getPdfFileIntent path:" + path);
        startActivity(i);
        return i;
    }

    /**
     * Broadcasts type "get_roster"; this activity's receiver has no branch for that type.
     */
    int SendNotifShow_Get_roster(String action) {
        Log.d(THIS_FILE, "SendNotifShow_Get_roster action:" + action);
        Intent intent = new Intent("com.LorreTix.phone.ACTION_XMPP_CHAT_STATUS_HOME");
        intent.putExtra("type", "get_roster");
        intent.putExtra("action", action);
        sendBroadcast(intent);
        return 0;
    }

    /**
     * Opened by Init_Contact_data and set to null when opening fails. The dialogs check both null
     * and isOpen before using it, and onDestroy closes it.
     */
    private DBAdapter all_database = null;

    /**
     * Runs on the main thread from PostHandlerContact_init. Listeners are wired before the lists
     * and adapters exist, the service is bound near the end, and g_data_init_finish is set last so
     * onResume knows init has run.
     */
    void Init_Contact_data() {
        all_database = new DBAdapter(this);

        try {
            all_database.open();
        } catch (SQLException e) {
            all_database = null;
        }

        phonebook_listview_all = (ListView)findViewById(R.id.phonebook_listview_all);

        asyncQuery = new MyAsyncQueryHandler(getContentResolver());
        syncImageLoader = new SyncImageLoader(this);

        // Offers to add the long-pressed phonebook row to the favorites, putting the name in place
        // of "xxx" in the message. A press within 800 ms of the last action returns false and
        // leaves the event unconsumed.
        phonebook_listview_all.setOnItemLongClickListener(
                new AdapterView.OnItemLongClickListener() {
                    @Override
                    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    	boolean issetlop = false;
                        if (adapter != null && adapter.listItem_all_contact != null && adapter.listItem_all_contact.size() > position) {

                        	 HashMap<String, Object> map = adapter.listItem_all_contact.get(position);
                             String sendname = (String) map.get("name");
                             String usernumber = (String) map.get("number");
                             Log.d(THIS_FILE,"listItem_All_contact onItemClick  sendname:"+sendname+" usernumber:"+usernumber);
                             if(System.currentTimeMillis() - frist_press < 800 )
                             {
                               	 return issetlop;
                             }
                             if (usernumber == null)
                                 usernumber = "";
                             frist_press = System.currentTimeMillis();
                             String errormsg = getResources().getString(R.string.add_user_favorite);
                             errormsg = errormsg.replace("xxx", sendname);
                             favoritesshowDialog cd = new favoritesshowDialog(ContactsActivity.this, errormsg,
                                     usernumber, sendname);
                             cd.show();
                             issetlop = true;

                        }
                        return issetlop;
                    }
                });

        phonebook_listview_all.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        	 @Override
        	 public void onItemClick(AdapterView<?> arg0, View arg1,
                     int arg2, long arg3) {

        		 Log.d(THIS_FILE,"listItem_All_contact");

        		 // Reads the row from the adapter's own copy; the size check stops a tap on a row
        		 // beyond that copy.
        		 if (adapter != null && adapter.listItem_all_contact != null && adapter.listItem_all_contact.size() > arg2) {
                     HashMap<String, Object> map = adapter.listItem_all_contact.get(arg2);
                     String sendname = (String) map.get("name");
                     String usernumber = (String) map.get("number");
                     Log.d(THIS_FILE,"listItem_All_contact onItemClick  sendname:"+sendname+" usernumber:"+usernumber);
                     if(System.currentTimeMillis() - frist_press < 800 )
                     {
                       	 return ;
                     }

                     if (usernumber == null)
                         usernumber = "";
                    String username = sendname;
                    // Non-digits are removed, so "+852 1234-5678" becomes "85212345678". The
                    // own-number test tries four forms: bare, with country code, with "+", and
                    // with "+" and country code. With sip_localuser "85212345678" and
                    // countrycode_g "852", a row "12345678" opens the cannot-call-self dialog.
                    usernumber = usernumber.replaceAll("[^0-9]", "");
                    frist_press = System.currentTimeMillis();
                    if(sip_localuser.equalsIgnoreCase(usernumber) || sip_localuser.equalsIgnoreCase(countrycode_g+usernumber)
    	                    ||sip_localuser.equalsIgnoreCase("+"+usernumber)||sip_localuser.equalsIgnoreCase("+"+countrycode_g+usernumber)  )
    	            {
    	            	String errormsg = getResources().getString(R.string.cannotuseself);
   	           			 LoginErrorshowDialog cd = new LoginErrorshowDialog(ContactsActivity.this,errormsg, 22);
   	           			 cd.getWindow().setWindowAnimations(R.style.updowntylelogin);
   	           			 cd.show();
    	            }
    	            else
    	            {
    	                cd = new Call_Process_Dialog(ContactsActivity.this, username, usernumber);
    	                cd.show();
    	            }

        			}
             }
        });

        if (getParent() != null)
            contextToBindTo = getParent();
        // The receiver is registered here and stays registered until onDestroy.
        registerReceiver(changephonebook_Receiver, new IntentFilter("com.LorreTix.phone.ACTION_XMPP_CHAT_STATUS_HOME"));

        phonebook_vsc_listview = (ListView) findViewById(R.id.phonebook_vsc_listview);

        // A ListView keeps one scroll listener, so the listener that setAllphonebooksco sets right
        // after replaces onScrollListener_vsc.
        phonebook_vsc_listview.setOnScrollListener(onScrollListener_vsc);
        setAllphonebooksco();
        phonebook_vsc_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,
                                    int arg2, long arg3) {
                //向所选的人名和电话发起呼叫
            	 Log.d(THIS_FILE,"onListItemClick position:"+arg2+" id:"+arg3+" View:"+arg1);

            	 // Name and number come from the row's TextViews, not from listItem_contact.
            	 TextView username = null;
            	 TextView usernumber= null;

            	 username = (TextView) arg1
                        .findViewById(R.id.name);
            	 usernumber = (TextView) arg1
                        .findViewById(R.id.phonenumber);

            	 if(System.currentTimeMillis() - frist_press < 800 )
            	 {
            		 return ;
            	 }

            	 frist_press = System.currentTimeMillis();

            	 cd = new Call_Process_Dialog(ContactsActivity.this, username.getText().toString()
                        , usernumber.getText().toString());

            	 cd.getWindow();
            	 cd.show();
            }
        });

        // Long press on a favorite asks for confirmation to delete it, putting the name in place
        // of "xxx". A press within 800 ms returns false and leaves the event unconsumed.
        phonebook_vsc_listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
        	 @Override
        	 public boolean onItemLongClick(AdapterView<?> parent,
                     View view, int position, long id) {
        		 Log.d(THIS_FILE, "setOnItemLongClickListener position:"+position+" id:" +id+" View:"+view);

        		 TextView username = null;
	            	TextView usernumber= null;

	            	username = (TextView) view
                        .findViewById(R.id.name);
	            	usernumber = (TextView) view
                        .findViewById(R.id.phonenumber);

        		 if(System.currentTimeMillis() - frist_press < 800 )
               {
             	  return false;
               }
        	frist_press = System.currentTimeMillis();
        	String errormsg = getResources().getString(R.string.delete_user_favorite);
        	errormsg = errormsg.replace("xxx", username.getText().toString());
        	favoritesDeleteshowDialog cd = new favoritesDeleteshowDialog(ContactsActivity.this, errormsg, usernumber.getText().toString(), username.getText().toString());
        	cd.show();
            return true;
        	 }
        });

        // listItem_contact is handed to the adapter below, so later changes must go into this same
        // list object, followed by notifyDataSetChanged.
        listItem_contact = new ArrayList<HashMap<String, Object>>();
        listItem_vsc_contact = new ArrayList<HashMap<String, Object>>();
        listItem_contact.clear();

        // The from/to arrays are given to SimpleAdapter, but phonebookSimpleAdapter.getView binds
        // each row itself.
        listItemAdapter = new phonebookSimpleAdapter(this,
        		listItem_contact,
                R.layout.contact_item,
                new String[]{"contactIcon", "name", "number", "operate_option"},
                new int[]{R.id.contactIcon, R.id.name, R.id.phonenumber, R.id.operate_option}
        );

        phonebook_vsc_listview.setAdapter(listItemAdapter);

        contact_vsc_btn = (Button) findViewById(R.id.contact_vsc);
        contact_all_btn = (Button) findViewById(R.id.contact_all);
        contact_groups_btn = (Button) findViewById(R.id.contact_groups);
        contact_cancel_btn = (ImageButton) findViewById(R.id.contact_cancel);
        enter_phone_name_indx = (EditText) findViewById(R.id.edittext_contactindex);
        g_listItem_back_switch = new ArrayList<HashMap<String, Object>>();
        // Only logs. Returning false lets every key reach the EditText's normal handling.
        enter_phone_name_indx.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                Log.d(THIS_FILE, "onKey keyCode:" + keyCode
                        + " getAction:" + event.getAction() + " event:" + event);
                return false;
            }
        });
        edittext_contactindex_clear = (ImageView)findViewById(R.id.edittext_contactindex_clear);
        edittext_contactindex_clear.setVisibility(View.GONE);

        edittext_contactindex_clear.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clearing the text fires afterTextChanged, which posts a query of its own. The
				// explicit call adds a second one, and "" becomes "%%", which matches every row
				// with a name or number.
				enter_phone_name_indx.getText().clear();
				PostHandlermatchphonebook("");
			}
		});

        HashMap<String, Object> map_maping = new HashMap<String, Object>();
        // Each edit posts a LIKE query on the full phonebook after 100 ms: typing "an" searches
        // for "%an%" in name or number. The query replaces the full-phonebook adapter even while
        // the favorites tab is showing.
        enter_phone_name_indx.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                String GetEnterTxt = enter_phone_name_indx.getText().toString();
                if(GetEnterTxt.length() > 0)
                {
                	edittext_contactindex_clear.setVisibility(View.VISIBLE);
                }
                else
                	{
                	edittext_contactindex_clear.setVisibility(View.GONE);
                	}
                PostHandlermatchphonebook(GetEnterTxt);
                lastserach.put("allbook", GetEnterTxt);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }

        });

        findViewById(R.id.contact_groups).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                    }

                });

        // Opens the system insert-contact screen with request code 2002, and onActivityResult
        // requeries the phonebook. Each setType replaces the previous one, so only the raw_contact
        // type is sent.
        findViewById(R.id.contact_cancel).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    //调起联系人编辑界面
                    public void onClick(View arg0) {
                        Intent intent = new Intent(Intent.ACTION_INSERT);
                        intent.setType("vnd.android.cursor.dir/person");
                        intent.setType("vnd.android.cursor.dir/contact");
                        intent.setType("vnd.android.cursor.dir/raw_contact");
                        intent.putExtra(ContactsContract.Intents.Insert.PHONE, "");
                        intent.putExtra(ContactsContract.Intents.Insert.NAME, "");

                        startActivityForResult(intent, 2002);
                    }
                });

        // Despite its id, this button switches to the favorites list. It restores the "vscbook"
        // search text, refills listItem_contact from listItem_vsc_contact, and makes the active
        // tab unclickable.
        findViewById(R.id.contact_all).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                    	g_isvsc = 1;
                    	String last_seach_value = (String)lastserach.get("vscbook");
                        if(last_seach_value != null)
                        {
                       	 	enter_phone_name_indx.setText(last_seach_value);
                        }
                        else
                        	{
                        	enter_phone_name_indx.setText("");
                        	}
                        synchronized(listItem_contact)
                        {
                        	listItem_contact.clear();
                            listItem_contact.addAll(listItem_vsc_contact);
                        }
                        phonebook_vsc_listview.setVisibility(View.VISIBLE);
                        phonebook_listview_all.setVisibility(View.GONE);

                        listItemAdapter.notifyDataSetChanged();
                        contact_all_btn.setBackgroundResource(R.drawable.contact_light_left_bg);
                        contact_vsc_btn.setBackgroundResource(R.drawable.contact_def_right_bg);
                        contact_vsc_btn.setClickable(true);
                        contact_all_btn.setClickable(false);
                    }

                });

        // Despite its id, this button switches to the full phonebook and restores the "allbook"
        // search text. PostHandlerphonebookdata_init does nothing here once the phonebook has
        // loaded.
        findViewById(R.id.contact_vsc).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                    	g_isvsc = 0;
                    	String last_seach_value = (String)lastserach.get("allbook");
                        if(last_seach_value != null)
                        {
                       	 		enter_phone_name_indx.setText(last_seach_value);
                        }
                        else
                        	{
                        		enter_phone_name_indx.setText("");
                        	}
                    	phonebook_vsc_listview.setVisibility(View.GONE);
                    	phonebook_listview_all.setVisibility(View.VISIBLE);
                    	contact_vsc_btn.setBackgroundResource(R.drawable.contact_allvsc_list);
                        contact_all_btn.setClickable(true);
                        contact_vsc_btn.setClickable(false);
                    	contact_all_btn.setBackgroundResource(R.drawable.cantact_def_bg);
                        PostHandlerphonebookdata_init(1);
                    }
                });

        // Initial tab styling marks the favorites list as active.
        contact_all_btn.setBackgroundResource(R.drawable.contact_light_left_bg);
        contact_vsc_btn.setBackgroundResource(R.drawable.contact_def_right_bg);

         // Requests sent before onServiceConnected are dropped, which is why the connect callback
         // repeats the balance request.
         doBindhttpgetService();
         g_data_init_finish = true;
    }

    boolean g_data_init_finish = false;

    /**
     * Created on the main thread. The runnables posted by the PostHandler methods also run here.
     * Messages 3 and 5 refresh the cached username and country code and register the two
     * pause-scoped receivers, which onPause unregisters, so one resume/pause cycle matches one
     * registration.
     */
    private Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
        	switch (msg.what)
        	{

        	case 3:
        	case 5:
        	{
        		sip_localuser = cfprefProviderWrapper.getPreferenceStringValue("username","");
                countrycode_g = cfprefProviderWrapper.getPreferenceStringValue("countrycode","");
        		registerReceiver(contact_get_phone_msg, new IntentFilter("com.LorreTix.phone.getphonebook"));
        		registerReceiver(applicationclose, new IntentFilter("com.LorreTix.service.ACTION_SIP_CAN_BE_STOPPED"));
        	}
        	break;
        	default:
        		break;
        	}
        }
    };

    String sip_localuser = "";
    String countrycode_g = "";
    ListView phonebook_listview_all = null;

    /**
     * msgid is put into a message that is never sent, and the delay is fixed at 50 ms. Order
     * matters: init must create asyncQuery before the phonebook query is posted.
     */
    void PostHandlerContact_init(int msgid)
    {
        Message message = new Message();
        message.what = msgid;
        Runnable r = new Runnable()
        {
            @Override
            public void run()
            {
                Init_Contact_data();
                SendHandlerMsg(3) ;
                PostHandlerphonebookdata_init(1);
            }
        };
        mHandler.postDelayed(r, 50);
    }
    /**
     * msgid is the delay in milliseconds; 100 reloads the favorites 100 ms after a dialog action.
     * The broadcast loops back through changephonebook_Receiver into get_vsc_phone_book.
     */
    void PostHandlerFavorites_init(int msgid)
    {
        Message message = new Message();
        message.what = msgid;
        Runnable r = new Runnable()
        {
            @Override
            public void run()
            {
                //获取Favorites列表
                SendNotifShow_changeFavorites("changevscphonebook");
            }
        };
        mHandler.postDelayed(r, msgid);
    }

    void SendHandlerMsg(int msgid)
    {
    	 Message message = new Message();
         message.what = msgid;
         mHandler.sendMessage(message);

    }

    public void loadImage_vsc()
	{
		// Limits the image loader to the visible favorites rows, clamping the end to the list:
		// visible positions 5..12 with 10 rows give 5..9.
		final int start = phonebook_vsc_listview.getFirstVisiblePosition();
		int end = phonebook_vsc_listview.getLastVisiblePosition();
		if(end >= listItem_contact.size())
			{
				end = listItem_contact.size()-1;
			}
		syncImageLoader.setLoadLimit(start, end);
		syncImageLoader.unlock();
	}

    public void loadImage()
	{
		// Same clamping against the full-phonebook adapter's row count before unlocking the
		// loader.
		final int start = phonebook_listview_all.getFirstVisiblePosition();
		int end = phonebook_listview_all.getLastVisiblePosition();
		if(end >= adapter.getCount())
			{
				end = adapter.getCount()-1;
			}
		syncImageLoader.setLoadLimit(start, end);
		syncImageLoader.unlock();
	}

    /**
     * Only logs state changes, and setAllphonebooksco replaces it on the favorites list.
     */
    AbsListView.OnScrollListener onScrollListener_vsc = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            switch (scrollState) {
                case SCROLL_STATE_IDLE:
                    Log.d(THIS_FILE, "SCROLL_STATE_IDLE");
                    break;

                case SCROLL_STATE_FLING:
                    Log.d(THIS_FILE, "SCROLL_STATE_FLING");
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {
        }
    };

    /**
     * Finds the row by its position tag. A row scrolled away is not found and the image is
     * dropped. A null bitmap or an error shows the default icon as the background.
     */
    SyncImageLoader.OnImageLoadListener imageLoadListener_vsc = new SyncImageLoader.OnImageLoadListener() {

		@Override
		public void onImageLoad(Integer t, Bitmap drawable) {
			View view = phonebook_vsc_listview.findViewWithTag(t);
			if(view != null){
				if(drawable != null)
				{
					ImageView iv = (ImageView) view.findViewById(R.id.contactIcon);
					iv.setBackgroundDrawable(new BitmapDrawable(getResources(),drawable));
				}
				else
				{
					ImageView iv = (ImageView) view.findViewById(R.id.contactIcon);
					iv.setBackgroundResource(R.drawable.contact_default_icon);
				}

			}
		}

		@Override
		public void onError(Integer t) {
			View view = phonebook_vsc_listview.findViewWithTag(t);
			if(view != null){
				ImageView iv = (ImageView) view.findViewById(R.id.contactIcon);
				iv.setBackgroundResource(R.drawable.contact_default_icon);
			}
		}
    };

    /**
     * Installed on the full phonebook by setAdapter1; it only logs.
     */
    AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            switch (scrollState) {
                case SCROLL_STATE_IDLE:
                    Log.d(THIS_FILE, "SCROLL_STATE_IDLE");
                    break;

                case SCROLL_STATE_FLING:
                    Log.d(THIS_FILE, "SCROLL_STATE_FLING");
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {
        }
    };

    /**
     * For the full phonebook, a loaded bitmap is set as the image. A null bitmap leaves the
     * current image, and only an error switches to the default icon.
     */
    SyncImageLoader.OnImageLoadListener imageLoadListener = new SyncImageLoader.OnImageLoadListener() {
        @Override
        public void onImageLoad(Integer t, Bitmap drawable) {
            View view = phonebook_listview_all.findViewWithTag(t);
            if (view != null) {
                if (drawable != null) {
                	ImageView iv = (ImageView) view.findViewById(R.id.imageView);
                	iv.setImageBitmap(drawable);

                }
            }
        }

        @Override
        public void onError(Integer t) {
            View view = phonebook_listview_all.findViewWithTag(t);
            if (view != null) {
                ImageView iv = (ImageView) view.findViewById(R.id.imageView);
                iv.setImageResource(R.drawable.contact_default_icon);
            }
        }
    };
    private ListAdapter adapter;
    private AsyncQueryHandler asyncQuery;
    private static final String NAME = "name";
    private static final String NUMBER = "number";
    private static final String SORT_KEY = "sort_key";
    private static final int UPDATE_MENU = 0x1f;

	private void addImageSpan() {
		// Appends emj_string covered by an ImageSpan, so the search box shows the search icon in
		// place of the placeholder text.
		SpannableString spanString = new SpannableString(emj_string);
		Drawable d = getResources().getDrawable(R.drawable.search_img);
		d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		ImageSpan span = new ImageSpan(d, ImageSpan.ALIGN_BASELINE);
		spanString.setSpan(span, 0, emj_string.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		enter_phone_name_indx.append(spanString);
	}

    private void setAdapter(List<ContentValues> list) {
		adapter = new ListAdapter(this, list);
		phonebook_listview_all.setAdapter(adapter);
	}

    /**
     * ListAdapter copies the given rows, so the caller may clear its list afterwards without
     * emptying the view. The scroll listener is set each time the adapter is replaced.
     */
    private void setAdapter1(ArrayList<HashMap<String, Object>> listItem_all_contact) {
    	Log.d(THIS_FILE, "setAdapter1 listItem_all_contact:" + listItem_all_contact.size());
		adapter = new ListAdapter(this, listItem_all_contact);
		phonebook_listview_all.setOnScrollListener(onScrollListener);

		phonebook_listview_all.setAdapter(adapter);
	}

    void setAllphonebooksco()
    {
		// On SCROLL_STATE_IDLE, the first and last visible positions are broadcast as
		// updateallphonebookinfo. The receiver fills icons for that range on a background thread.
		phonebook_vsc_listview.setOnScrollListener(new AbsListView.OnScrollListener() {

	        @Override
	        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
	                             int totalItemCount) {
	            currentFirstVisibleItem = firstVisibleItem;
	            currentVisibleItemCount = visibleItemCount;
	            currentTotalItemCount = totalItemCount;
	        }

	        @Override
	        public void onScrollStateChanged(AbsListView view, int scrollState) {
	            if (scrollState == SCROLL_STATE_IDLE) {
	            	int listviewposion = view.getFirstVisiblePosition();
	            	int listviewTopposion = view.getChildAt(0).getTop();
	            	int listviewlastposion = view.getLastVisiblePosition();
            		Log.d(THIS_FILE,"SCROLL_STATE_IDLE scrollState:"+scrollState+" listviewposion:"+listviewposion+" listviewlastposion:"+listviewlastposion
            				+ " listviewTopposion:"+listviewTopposion);
            		// Load contact icons for the rows now visible
            		SendNotifShow_UpdateVscPhoneBook("updateallphonebookinfo", listviewposion, listviewlastposion);
	            }
	            if (scrollState == SCROLL_STATE_FLING) {
            		Log.d(THIS_FILE,"SCROLL_STATE_FLING scrollState:"+scrollState);
	            }
	            if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
	            	int listviewposion = view.getFirstVisiblePosition();
	                int listviewTopposion = view.getChildAt(0).getTop();
	                int listviewlastposion = view.getLastVisiblePosition();
            		Log.d(THIS_FILE,"SCROLL_STATE_TOUCH_SCROLL scrollState:"+scrollState+" listviewposion:"+listviewposion+" listviewlastposion:"+listviewlastposion
            				+" listviewTopposion:"+listviewTopposion);
	            }
	        }
	    });
    }

    /**
     * Section letter from the first character after trimming: " bob" gives "B", while "1abc", null
     * and a blank string give "#".
     */
    private String getAlpha(String str) {
        String  sortStr;
        if (str == null) {
            sortStr = "#";
            return sortStr;
        } else if (str.trim().length() == 0) {
            sortStr = "#";
            return sortStr;
        }

        char c = str.trim().substring(0, 1).charAt(0);
        // 正则表达式判断首字母是否是英文字母
        Pattern pattern = Pattern.compile("^[A-Za-z]+$");
        if (pattern.matcher(c + "").matches()) {
            sortStr = (c + "").toUpperCase();
        } else {
            sortStr = "#";
        }

        return sortStr;
    }

    /**
     * is_contact_load is static, so once set it holds for every instance in the process. The
     * phonebook is queried again only after onCreate or onActivityResult resets it to 0.
     */
    void PostHandlerphonebookdata_init(int msgid)
    {
    	// The first call after a reset sets the flag and continues, and later calls return at
    	// once. The query is posted after 100 ms, and msgid is not used.
    	if(is_contact_load != 1)
    		{
    			is_contact_load = 1;
    		}
    	else
    		return ;

        Message message = new Message();
        message.what = msgid;
        Runnable r = new Runnable()
        {
            @Override
            public void run()
            {
        		// onQueryComplete reads columns by index, so this order is relied on: 1 name, 2
        		// number (data1), 3 sort key, 4 photo id, 5 contact id.
        		String[] PHONES_PROJECTION_all = new String[]{
                        "_id", "display_name", "data1", "sort_key", "photo_id", "contact_id"
                };
                asyncQuery.startQuery(0, null, ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                		PHONES_PROJECTION_all, null, null, "sort_key COLLATE LOCALIZED asc");
            }
        };

        mHandler.postDelayed(r, 100);
    }

    void PostHandlermatchphonebook(String number)
    {
    	// Null is ignored. The text is passed as selection arguments, so a typed % or _ still acts
    	// as a LIKE wildcard: "12" becomes "%12%". Overlapping queries share token 0, and each
    	// completion replaces the adapter, so the last one to finish is what shows.
    	if(number != null)
    	{
    	     Runnable r = new Runnable()
             {
                 @Override
                 public void run()
                 {
                	 String select = "display_name like ? OR data1 like ?";
                	 String[] selectArgs = new String[]{"%" + number + "%", "%" + number + "%"};
                	 String[] PHONES_PROJECTION_all = new String[]{
                			 "_id", "display_name", "data1", "sort_key", "photo_id", "contact_id"
                	 };

                     asyncQuery.startQuery(0, null, ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                     		PHONES_PROJECTION_all, select, selectArgs, "sort_key COLLATE LOCALIZED asc");

                 }
             };

             mHandler.postDelayed(r, 100);
    	}
    }

    //要求通话服务拨打电话
    void make_call(String number) {
        // Broadcasts a paid call (calltype "2") for the given number, like the paid button in
        // Call_Process_Dialog.
        Intent intent_makecall = new Intent("com.LorreTix.phone.ACTION_XMPP_CHAT_MAKE_CALL");
        String number_str = number;

        intent_makecall.putExtra("number", number_str);
        intent_makecall.putExtra("calltype", "2");

        sendBroadcast(intent_makecall);
    }

    void GetBalance_NGT()
    {
    	  // Request 1004 carries the server URL, username, country code and stored registrationId.
    	  // It is skipped when the username preference is missing, and the reply updates SSOToken
    	  // and the balance view.
    	  String [] getarr = new String[5];
          getarr[0] = getResources().getString(R.string.httpurl_str);
          cfprefProviderWrapper.getPreferenceStringValue("username");
          Log.d(THIS_FILE,"GetBalanceHandander username :"+cfprefProviderWrapper.getPreferenceStringValue("username","none"));
          String getUserName = cfprefProviderWrapper.getPreferenceStringValue("username","none");
          getarr[1] = getUserName;
          cfprefProviderWrapper.getPreferenceStringValue("password","");
          String countrycode = cfprefProviderWrapper.getPreferenceStringValue("countrycode","");
          getarr[2] = countrycode;
          Settings.Secure.getString(getContentResolver(),
       		 Settings.Secure.ANDROID_ID);
          String registrationId = cfprefProviderWrapper.getPreferenceStringValue("registrationId","");
          getarr[3]=(registrationId);
          if(!getUserName.equalsIgnoreCase("none"))
          	sendMessageToService(1004,getarr);
    }

    void GetRateReq(String Desnumber)
    {
    	// A null or empty destination sends nothing. Otherwise request 1005 carries the URL,
    	// username, country code, destination and the SSOToken saved by the last 1004 reply.
    	if(Desnumber == null || Desnumber.length() == 0)
    	{
    		return ;
    	}

  	  String [] getarr = new String[5];
        getarr[0] = getResources().getString(R.string.httpurl_str);
        cfprefProviderWrapper.getPreferenceStringValue("username");
        Log.d(THIS_FILE,"GetBalanceHandander username :"+cfprefProviderWrapper.getPreferenceStringValue("username","none"));
        String getUserName = cfprefProviderWrapper.getPreferenceStringValue("username","none");
        getarr[1] = getUserName;
        cfprefProviderWrapper.getPreferenceStringValue("password","");
        String countrycode = cfprefProviderWrapper.getPreferenceStringValue("countrycode","");
        getarr[2] = countrycode;
        getarr[3] = Desnumber;
        String SSOToken = cfprefProviderWrapper.getPreferenceStringValue("SSOToken","");
        getarr[4] = SSOToken;
        if(!getUserName.equalsIgnoreCase("none"))
        	sendMessageToService(1005,getarr);

    }

    void doBindhttpgetService()
    {
    	// Binds through the application context; doUnbindhttpgetService unbinds through the same
    	// context, as the connection must match.
    	mhttpgetIsBound = getApplicationContext().bindService(new Intent(this,
                httpgetdataserver.class), mConnection_callingcard_http,
                Context.BIND_AUTO_CREATE);
        Log.d(THIS_FILE,"doBindhttpgetService mhttpgetIsBound="+mhttpgetIsBound);
    }

    void doUnbindhttpgetService()
    {
    	Log.d(THIS_FILE,"doUnbindhttpgetService httpgetdataserver.class");
    	// Tells the service to drop this reply messenger before unbinding. A RemoteException there
    	// is ignored, and the unbind still runs.
    	if (mhttpgetIsBound) {

    		if (mService_contact_list != null) {
                try {
                    Message msg = Message.obtain(null,
                            MSG_UNREGISTER_CLIENT);
                    msg.replyTo = httpcontactMessenger;
                    mService_contact_list.send(msg);
                } catch (RemoteException e) {
                }
            }

	        if (mConnection_callingcard_http != null) {
	            getApplicationContext().unbindService(mConnection_callingcard_http);
	        }
	        mhttpgetIsBound = false;
    	}
    }
    private void sendMessageToService(int type, String[] para){

        // The request type travels in arg1 and the parameter array in obj, with
        // httpcontactMessenger as replyTo. Nothing is sent, and no error is reported, when the
        // service is unbound or not yet connected.
        if (mhttpgetIsBound){
            if (mService_contact_list != null) {
                try {
                	Log.d(THIS_FILE,"sendMessageToService httpgetdataserver.class proc http request");
                    Message msg = Message.obtain(null,
                                MSG_SET_INT_VALUE,type, 0,para);
                    msg.replyTo = httpcontactMessenger;
                    mService_contact_list.send(msg);
                } catch (RemoteException e) {
                }
            }
        }
    }

    /**
     * Handles only MSG_SET_STRING_VALUE and dispatches on the requestid string. The 1005 and 1004
     * blocks break out of the switch; the later blocks are plain ifs checked one after another.
     */
    class httpClientHandler_contact extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what)
            {
                case MSG_SET_STRING_VALUE:

                    Log.d(THIS_FILE,"testhttp"+" getresult result    Balance $" + msg.getData().getString("balance")
                            + "  Charge $" + msg.getData().getString("charge")+ "  pbupdate  " + msg.getData().getString("pbupdate")
                            + "  Min.Rate-" + msg.getData().getString("rate")
                            + "  AreaName-" + msg.getData().getString("areacode")
                            + "  MaxTalkTime-" + msg.getData().getString("min")
                            + "  ErrorCode-" + msg.getData().getString("errorcode")
                            + "  requestid-" + msg.getData().getString("requestid")
                            + "  Phone-" + msg.getData().getString("phone")
                            + "  phonematch-" + msg.getData().getString("phonematch")
                            + "  NewAccount-" + msg.getData().getString("newAccount")
                    );

                    String ErrorCode = msg.getData().getString("errorcode");

                    if(msg.getData().getString("requestid").equals("1005"))
                    {
                    	Log.d(THIS_FILE,"handleMessage result is ErrorCode :"+ErrorCode);
                    	// A 1005 reply with errorcode "0" shows ctratePerMinute, for example
                    	// "<rate title>:0.05/min", in the open call dialog. cbratePerMinute is
                    	// read but not shown.
                    	if (ErrorCode.equals("0")) {
                            @SuppressWarnings("unchecked")
                            HashMap<String, Object> readmap = (HashMap<String, Object>)msg.getData().getSerializable("msgbody");
                            if(readmap != null)
                            {
                            	String cbratePerMinute = (String)readmap.get("cbratePerMinute");
                            	String ctratePerMinute = (String)readmap.get("ctratePerMinute");
                            	Log.d(THIS_FILE,"handleMessage result is ErrorCode :"+ErrorCode+" readmap:"+readmap);

                            	if(cd != null)
                            	{
                            		String callrates_title = getResources().getString(R.string.callrates_title);

                                    cd.call_process_rate.setText(callrates_title+":"+ctratePerMinute+"/min");
                                    cd.call_process_rate.setVisibility(View.VISIBLE);
                            	}
                            }

                        }
                    	break;
                    }
                    if(msg.getData().getString("requestid").equals("1004"))
                    {

                    	if (ErrorCode.equals("0")) {
                            @SuppressWarnings("unchecked")
                            HashMap<String, Object> readmap = (HashMap<String, Object>)msg.getData().getSerializable("msgbody");
                            if(readmap != null)
                            {
                            	String balance = (String)readmap.get("balance");
                            	String SSOToken = (String)readmap.get("SSOToken");

                            	// A non-empty SSOToken replaces the stored one, which GetRateReq
                            	// sends with later rate requests.
                            	if(SSOToken != null && SSOToken.length() > 0)
                    			{
                    				cfprefProviderWrapper.setPreferenceStringValue(
                    						"SSOToken", SSOToken);
                    			}
                            	TextView acountBalance = (TextView) findViewById(R.id.acountBalance);
                            	acountBalance.setText(balance);
                            	Log.d(THIS_FILE,"handleMessage result is ErrorCode 123:"+ErrorCode);
                            }

                        }
                    	break;
                    }
                    if (msg.getData().getString("requestid").equals("42")) {

                    	// An empty or null code becomes "-1" so Integer.valueOf can parse it. Only
                    	// code 0 clears the local favorites table.
                    	if(ErrorCode == null || ErrorCode.length() == 0)
                    	{
                    		ErrorCode = "-1";
                    	}

                    	if(Integer.valueOf(ErrorCode).intValue() == 0)
                        {
                    		DBAdapter m_database = new DBAdapter(ContactsActivity.this);
                            try {
                                m_database.open();
                                m_database.deleteAllvscContact();
                                m_database.close();
                            } catch (SQLException e) {
                            }
                        }

                        contact_cancel_btn.setClickable(true);
                        contact_cancel_btn.setEnabled(true);
                        try {
                            Thread.sleep(1);
                        } catch (InterruptedException e) {
                            Log.d(THIS_FILE,"",e);
                        }
                        // With pbupdate "1", request 44 follows for the same user.
                        if(msg.getData().getString("pbupdate").equals("1"))
                        {
                        	Log.d(THIS_FILE,"GetContactList username :"+cfprefProviderWrapper.getPreferenceStringValue("username","none"));
                        	String getUserName = cfprefProviderWrapper.getPreferenceStringValue("username","none");
                        	if(getUserName != "none")
                        	{
                        		String [] getarr = new String[5];
                        		getarr[0] = getResources().getString(R.string.httpurl_str);
                        		getarr[1] = getUserName;
                        		Log.d(THIS_FILE,"handleMessage send contactlist to  31 server ");
                        		sendMessageToService(44,getarr);
                        	}

                        }
                    }

                    if (msg.getData().getString("requestid").equals("31")) {

                        contact_cancel_btn.setClickable(true);
                        contact_cancel_btn.setEnabled(true);
                        try {
                            Thread.sleep(1);
                        } catch (InterruptedException e) {
                            Log.d(THIS_FILE,"",e);
                        }
                        // A 31 reply with pbupdate "1" asks for the favorites list with request
                        // 33.
                        if(msg.getData().getString("pbupdate").equals("1"))
                        {
                        	Log.d(THIS_FILE,"GetContactList username :"+cfprefProviderWrapper.getPreferenceStringValue("username","none"));
                        	String getUserName = cfprefProviderWrapper.getPreferenceStringValue("username","none");
                        	if(getUserName != "none")
                        	{
                        		String [] getarr = new String[5];
                        		getarr[0] = getResources().getString(R.string.httpurl_str);
                        		getarr[1] = getUserName;
                        		Log.d(THIS_FILE,"handleMessage send contactlist to  31 server ");
                        		sendMessageToService(33,getarr);
                        	}

                        }
                    }

                    if (msg.getData().getString("requestid").equals("32")) {

                        try {
                            Thread.sleep(1);
                        } catch (InterruptedException e) {
                            Log.d(THIS_FILE,"",e);
                        }
                        	Log.d(THIS_FILE,"GetContactList username :"+cfprefProviderWrapper.getPreferenceStringValue("username","none"));
                        	String getUserName = cfprefProviderWrapper.getPreferenceStringValue("username","none");
                        	if(getUserName != "none")
                        	{
                        		String [] getarr = new String[5];
                        		getarr[0] = getResources().getString(R.string.httpurl_str);
                        		getarr[1] = getUserName;
                        		Log.d(THIS_FILE,"handleMessage send contactlist to 33 server ");
                        	}

                    }

                    if (msg.getData().getString("requestid").equals("33")) {

                    	// Only errorcode "000" is accepted, and an empty phone list ends the
                    	// handling without touching the database.
                    	if(ErrorCode.equals("000"))
                        {
                    	String PhoneNall = msg.getData().getString("phone");
                    	if(PhoneNall == null || PhoneNall.length() == 0)
                    		{
                    		break;
                    		}
                        DBAdapter m_database = new DBAdapter(ContactsActivity.this);
                        try {
                            m_database.open();
                        } catch (SQLException e) {
                        	break;
                        }
                    	Log.d(THIS_FILE,"PhoneN:"+PhoneNall);
                        // The reply is a comma-separated list: "85211111111,85222222222" gives two
                        // rows. Names come from GetPhoneBook, which receives the number-to-name
                        // map from onQueryComplete through Resetuserlist. Without a match, the
                        // number also serves as the name.
                        String [] getphone = PhoneNall.split(",");
                        for(int i=0;i<getphone.length;i++)
                        {
                        	Log.d(THIS_FILE,"--"+getphone[i]);
                        	contactbody contact = new contactbody();
                    		String username = GetPhoneBook.GetuernameBynumber(getphone[i]);
                    		if(username != null)
                    			{
                    				contact.SetUsername(username);
                    			}
                    		else
                    			{
                    				contact.SetUsername(getphone[i]);
                    			}
                    		Log.d(THIS_FILE,"username:"+username+" number:"+getphone[i]);
                    		contact.SetUserNumber(getphone[i]);
                    		m_database.insertContact(contact);
                        }
                        m_database.close();
                        // The favorites are reloaded from the table only when
                        // SipHome.support_vscphone is nonzero; the adapter is notified either way.
                        if(SipHome.support_vscphone != 0)
                        {
                        	get_vsc_phone_book();
                        }
                        if(listItemAdapter != null)
                        {
                        	listItemAdapter.notifyDataSetChanged();
                        }

                    	Log.d(THIS_FILE,"phone:"+msg.getData().getString("phone"));

                        }
                    }

                    if (msg.getData().getString("requestid").equals("44")) {
                    }
                    break;

                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    }

    private ServiceConnection mConnection_callingcard_http = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            Log.d(THIS_FILE, ">>>>>>>>>>>>>>>mConnection_callingcard_http try");
            mService_contact_list = new Messenger(service);
            Log.d(THIS_FILE,">>>>>>>>>>>>>>>onServiceConnected done");
            try {
                Message msg = Message.obtain(null, MSG_REGISTER_CLIENT);
                msg.replyTo = httpcontactMessenger;
                Bundle b = new Bundle();
                b.putString("ModuleName", "ContactsActivity");
                msg.setData(b);
                mService_contact_list.send(msg);

                GetBalance_NGT();
            } catch (RemoteException e) {
                // In this case the service has crashed before we could even do anything with it
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            mService_contact_list = null;
        }
    };
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean intercept = false;
        switch (keyCode) {

            case KeyEvent.KEYCODE_BACK:
                // The first Back press shows a toast and opens a 2000 ms window. A second press
                // inside it broadcasts the close-SIP-stack action. Back is consumed in both cases.
                if (System.currentTimeMillis() - frist_press > 2000) {
                    frist_press = System.currentTimeMillis();
                    Toast.makeText(this,
                            R.string.press_back_key, Toast.LENGTH_SHORT).show();
                } else {
                    Intent it2 = new Intent(
                            "com.LorreTix.phone.ACTION_CLOSE_SIP_STACK");
                    sendBroadcast(it2);
                }
                intercept = true;
                break;

            default:
                intercept = super.onKeyDown(keyCode, event);
        }
        return intercept;
    }

    @Override
    public void onBackPressed() {
        // Inside SipHome, Back is passed to the host and SipHome's service intent is stopped and
        // cleared. Otherwise this activity finishes.
        if (contextToBindTo != null &&
                contextToBindTo instanceof SipHome) {
            ((SipHome) contextToBindTo).onBackPressed();
            if(SipHome.serviceIntent != null)
        	{
            stopService(SipHome.serviceIntent);
        	}
        SipHome.serviceIntent = null;
        } else {
            finish();
        }
    }

    private boolean CheckIsAddprefix(String number) {
        // True when the number is short enough to need a prefix for the stored country code: at
        // most 10 digits for "1", 9 for "886" and "81", 11 for "86" and "92", 8 for "852" and for
        // any other code. A null number or empty code gives false.
        boolean z = false;
        if (number != null) {
            String countrycode = cfprefProviderWrapper.getPreferenceStringValue("countrycode", "");
            countrycode = countrycode.trim();
            if (countrycode != null && countrycode.length() != 0) {
                if (countrycode.equals("1") && number.length() <= 10) {
                    z = true;
                } else if (countrycode.equals("886") && number.length() <= 9) {
                    z = true;
                } else if (countrycode.equals("86") && number.length() <= 11) {
                    z = true;
                } else if (countrycode.equals("852") && number.length() <= 8) {
                    z = true;
                } else if (countrycode.equals("81") && number.length() <= 9) {
                    z = true;
                } else if (countrycode.equals("92") && number.length() <= 11) {
                    z = true;
                } else if (number.length() <= 8) {
                    z = true;
                }
            }
        }
        return z;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(THIS_FILE, " onActivityResult:" + requestCode + " resultCode:" + resultCode);
        // Any result from the insert screen, including a cancel, resets the load flag and queries
        // the phonebook again.
        if (requestCode == 2002) {
            is_contact_load = 0;
            PostHandlerphonebookdata_init(1);
        }
    }

    private boolean isDigit(String strNum) {
        // True only when every character is a digit and there is at least one: "123" gives true,
        // while "" and "12a" give false.
        Pattern pattern = Pattern.compile("[0-9]{1,}");
        Matcher matcher = pattern.matcher(strNum);
        return matcher.matches();
    }

    private String getNumbers(String content) {
        // Returns the first run of digits: "ab12cd34" gives "12", and text without digits gives
        // "".
        Pattern pattern = Pattern.compile("\\d+");
        Matcher matcher = pattern.matcher(content);
        return matcher.find() ? matcher.group(0) : "";
    }

    /**
     * changephonebook_Receiver turns this type into notifyDataSetChanged on the favorites adapter.
     */
    int SendNotifShow_changeAllbook(String action) {
        Log.d(THIS_FILE, "SendNotifShow_changeAllbook action:" + action);
        Intent intent = new Intent("com.LorreTix.phone.ACTION_XMPP_CHAT_STATUS_HOME");
        intent.putExtra("type", "changeAllbook");
        intent.putExtra("action", action);
        sendBroadcast(intent);
        return 0;
    }

    int SendNotifShow_changeFavorites(String action) {
        Log.d(THIS_FILE, "SendNotifShow_changeFavorites action:" + action);
        Intent intent = new Intent("com.LorreTix.phone.ACTION_XMPP_CHAT_STATUS_HOME");
        intent.putExtra("type", "changevscphonebook");
        intent.putExtra("action", action);
        sendBroadcast(intent);
        return 0;
    }

    int SendNotifShow_UpdateVscPhoneBook(String action, int start, int end) {
        Log.d(THIS_FILE, "SendNotifShow_UpdateVscPhoneBook action:" + action);
        // The action name is used as the type, so "updateallphonebookinfo" reaches the icon-fill
        // branch with start and end.
        Intent intent = new Intent("com.LorreTix.phone.ACTION_XMPP_CHAT_STATUS_HOME");
        intent.putExtra("type", action);
        intent.putExtra("action", action);
        intent.putExtra("start", start);
        intent.putExtra("end", end);
        sendBroadcast(intent);
        return 0;
    }

    public boolean CheckIsMapingNumber(String enternumber,String name_user)
    {

    	boolean ismap = false;

    	// Every space-separated token must occur in the name, ignoring case: "an le" matches "Ann
    	// Lee" while "an x" does not. Null arguments give false. Empty text, or a double space,
    	// yields an empty token, and an empty token matches any name.
    	if(enternumber == null || name_user == null)
    	{
    		return ismap;
    	}
    	int mapnumber = 0;
    	String split[] = enternumber.split(" ");
    	for(int i=0;i<split.length;i++)
    	{
    		int index = name_user.toUpperCase().indexOf(split[i].toUpperCase());

    		if(index < 0)
    		{
    			return ismap;
    		}
    		mapnumber++;
    	}
    	if(mapnumber == split.length)
    	{
    		ismap = true;
    	}
    	return ismap;
    }

    /**
     * Plain holder for one contact; getKey exposes the username that ContentComparator and the
     * haveexistchar methods compare.
     */
    public class Content_body {

        public String username;
        public String phonenumber;
        public String matchphonenumber;
        public long titlepicid;
        public long indexpicid;
        public String roster_msg;
        public Content_body(String musername, String mphonenumber,String matchphonenumber, long mtitlepicid,
                            long mindexpicid, String roster_msg) {
            this.username = musername;
            this.phonenumber = mphonenumber;
            this.matchphonenumber = matchphonenumber;
            this.titlepicid = mtitlepicid;
            this.indexpicid = mindexpicid;
            this.roster_msg = roster_msg;
        }

        public String getKey() {
            return this.username;
        }

    }

    public class ContentComparator implements Comparator<Object> {

        @Override
        public int compare(Object o1, Object o2) {
            // Orders by username ignoring case. When either key is null, the result is -1.
            int v = -1;
            Content_body c1 = (Content_body) o1;
            Content_body c2 = (Content_body) o2;
            if (c1.getKey() != null && c2.getKey() != null)
                if (c1.getKey().compareToIgnoreCase(c2.getKey()) > 0) {
                    v = 1;
                } else if (c1.getKey().compareToIgnoreCase(c2.getKey()) == 0) {
                    v = 0;
                } else {
                    v = -1;
                }
            return v;
        }

    }

    /**
     * Bitmaps keyed by URL with weak keys; isCached needs the key present and a non-null value.
     */
    public class ImageCache extends WeakHashMap<String, Bitmap> {
        private static final long serialVersionUID = 1L;

        public boolean isCached(String url) {
            return containsKey(url) && get(url) != null;
        }
    }

    List<Content_body> list_tmp_vsc = new ArrayList<Content_body>();

    /**
     * Returns 1 when some username in list_tmp_vsc starts with stchar, ignoring case. The scan
     * stops at the first null username and returns 0 unless an earlier row matched.
     */
    private int haveexistchar_vsc(String stchar) {
        int ret = 0;
        for (int i = 0; i < list_tmp_vsc.size(); i++) {
            Content_body mybody_tmp = (Content_body) list_tmp_vsc.get(i);
            String name_user = (String) mybody_tmp.getKey();
            if (name_user == null || stchar == null) {
                break;
            }
                if (name_user.toUpperCase().indexOf(stchar.toUpperCase()) == 0) {
                ret = 1;
                break;
            }
        }

        return ret;
    }

    List<Content_body> list_tmp_all = new ArrayList<Content_body>();

    /**
     * Same prefix test as haveexistchar_vsc, over list_tmp_all.
     */
    private int haveexistchar_all(String stchar) {
        int ret = 0;
        for (int i = 0; i < list_tmp_all.size(); i++) {
            Content_body mybody_tmp = (Content_body) list_tmp_all.get(i);
            String name_user = (String) mybody_tmp.getKey();
            if (name_user == null || stchar == null) {
                break;
            }
            	if (name_user.toUpperCase().indexOf(stchar.toUpperCase()) == 0) {
                ret = 1;
                break;
            }
        }

        return ret;
    }

    /**
     * Placeholder text that addImageSpan covers with the search icon.
     */
    String emj_string = "{EMJ}";

    /**
     * Created on the main thread, so completion callbacks run there and may replace the adapter
     * directly. Only onQueryComplete adds behavior.
     */
    private class MyAsyncQueryHandler extends AsyncQueryHandler {

		public MyAsyncQueryHandler(ContentResolver cr) {
			super(cr);
		}

		@Override
		protected Handler createHandler(Looper looper) {
			return super.createHandler(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}

		@Override
		protected void onDeleteComplete(int token, Object cookie, int result) {
			super.onDeleteComplete(token, cookie, result);
		}

		@Override
		protected void onInsertComplete(int token, Object cookie, Uri uri) {
			super.onInsertComplete(token, cookie, uri);
		}

		@Override
		protected void onUpdateComplete(int token, Object cookie, int result) {
			super.onUpdateComplete(token, cookie, result);
		}

		@Override
		protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
			Log.i(THIS_FILE, "onQueryComplete dsd******** token token:"+token);
			// A query with no rows shows an empty list.
			if(cursor != null && cursor.getCount()==0)
				setAdapter1(new ArrayList<HashMap<String, Object>>());
			// Rows missing a name or number are skipped. Numbers keep only digits, so "+1 (555)
			// 010-0000" becomes "15550100000". When rows exist but none survive, the previous
			// adapter stays.
			if(cursor != null && cursor.getCount()>0){
				Log.i(THIS_FILE, "onQueryComplete ******************* cookie begin:"+cookie);
				List<ContentValues> list = new ArrayList<ContentValues>();
				cursor.moveToFirst();

				ArrayList<HashMap<String, Object>> listItem_all_contact_tmp = new ArrayList<HashMap<String, Object>>();
				listItem_all_contact_tmp.clear();
    			HashMap<String, Object> userlist = new HashMap<String, Object>();
    			userlist.clear();

	    		for(int i=0; i<cursor.getCount(); i++){
					cursor.moveToPosition(i);
					String display_name = cursor.getString(1);
					String display_number = cursor.getString(2);
					String display_sortkey = cursor.getString(3);
					long photo_id = cursor.getLong(4);
					long contact_id = cursor.getLong(5);

	    			HashMap<String, Object> map = new HashMap<String, Object>();
	    			map.put("name",
	    					display_name);
	    			map.put("sort_key",
	    					display_sortkey);
	    			map.put("photoid",
	    					photo_id);
	    			map.put("contactid",
	    					contact_id);
	    			if(display_number != null && display_name != null) {
		    			display_number = display_number.replaceAll(
		    	                "[^0-9]", "");
		    			map.put("number",
		    					display_number);
		            	// Rows arrive in sort-key order, so the first contact with a given digit
		            	// string is kept and later duplicates are dropped.
		            	String findmath = (String) userlist.get(display_number);
		            	if(findmath == null) {
		            		// Keep only the first contact for each number
		            		userlist.put(display_number, display_name);
			    			listItem_all_contact_tmp.add(map);
		            	}
	    			}
	    		}
    			// Hands the number-to-name map to GetPhoneBook; the 33 reply later resolves
    			// favorite names through it.
    			GetPhoneBook.Resetuserlist(userlist);
	    		userlist.clear();

				if(listItem_all_contact_tmp.size() > 0)
				{
					setAdapter1(listItem_all_contact_tmp);
				}
				Log.i(THIS_FILE, "onQueryComplete ******************** cookie end:"+cookie+" listItem_all_contact:"+listItem_all_contact_tmp.size());
				// Safe to clear, because setAdapter1 gave ListAdapter its own copy.
				listItem_all_contact_tmp.clear();
			}
			if (cursor != null) {
				cursor.close();
			}
		}
	}

    /**
     * Index adapter for the full phonebook. alphaIndexer maps each section letter to its first
     * row, and sections holds the letters sorted. With sort keys "1abc", "alan", "bob", "bill" the
     * index is {#:0, A:1, B:2} and sections are ["#","A","B"], because '#' sorts before letters.
     */
    private class ListAdapter extends BaseAdapter implements SectionIndexer {
		private LayoutInflater inflater;
		public ArrayList<HashMap<String,Object>>listItem_all_contact = new ArrayList<HashMap<String,Object>>();
		private HashMap<String, Integer> alphaIndexer;
		private String[] sections;
		private List<ContentValues> list;

		public ListAdapter(Context context, ArrayList<HashMap<String,Object>>listItem_all_contact) {
			inflater = LayoutInflater.from(context);
			this.listItem_all_contact = new ArrayList<HashMap<String,Object>>();
			if(listItem_all_contact !=null )
			{
				this.listItem_all_contact.addAll(listItem_all_contact);
			}
			alphaIndexer = new HashMap<String, Integer>();
			for (int i = 0; i < listItem_all_contact.size(); i++) {
				String name = getAlpha(
						(String) listItem_all_contact.get(i).get("sort_key")
						);

				if (!alphaIndexer.containsKey(name)) {
					alphaIndexer.put(name, i);
				}
			}
			Log.d(THIS_FILE, "Getpath1 wholeID id :"+alphaIndexer);

			Set<String> sectionLetters = alphaIndexer.keySet();
			ArrayList<String> sectionList = new ArrayList<String>(
					sectionLetters);
			Collections.sort(sectionList);
			sections = new String[sectionList.size()];
			sectionList.toArray(sections);
		}
		public ListAdapter(Context context, List<ContentValues> list) {
			inflater = LayoutInflater.from(context);
			this.list = list;
			alphaIndexer = new HashMap<String, Integer>();
			for (int i = 0; i < list.size(); i++) {
				String name = getAlpha(
						list.get(i).getAsString("sort_key"));
				if (!alphaIndexer.containsKey(name)) {
					alphaIndexer.put(name, i);
				}
			}
			Set<String> sectionLetters = alphaIndexer.keySet();
			ArrayList<String> sectionList = new ArrayList<String>(
					sectionLetters);
			Collections.sort(sectionList);
			sections = new String[sectionList.size()];
			sectionList.toArray(sections);
		}

		@Override
		public int getCount() {
			return listItem_all_contact.size();
		}

		@Override
		public Object getItem(int position) {
			return listItem_all_contact.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Each row is tagged with its position so the image listeners can find it again. A letter
		 * header shows when the row's letter differs from the previous row's: letters A, A, B show
		 * headers on rows 0 and 2.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder_all holder = new ViewHolder_all();
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.list_item, null);
			}
			convertView.setTag(position);
			holder.alpha = (TextView) convertView.findViewById(R.id.alpha);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.imageView = (ImageView) convertView
					.findViewById(R.id.imageView);
			holder.number = (TextView) convertView.findViewById(R.id.number);
			holder.topxcallicon = (ImageView)convertView.findViewById(R.id.topxcallicon);

			HashMap<String,Object> map = new HashMap<String,Object>();
			map = listItem_all_contact.get(position);
			String name = (String)map.get("name");
			String number = (String)map.get("number");
			holder.name.setText(name);
			holder.number.setText(number);

			long contactidvalue = (Long)map.get("contactid");
			long photoidvalue = (Long)map.get("photoid");

			String currentStr = getAlpha(
					(String) listItem_all_contact.get(position).get("sort_key"));

			String previewStr;
			if (position - 1 >= 0) {
				previewStr = getAlpha(
						(String) listItem_all_contact.get(position-1).get("sort_key")
						) ;
			} else {
				previewStr = " ";
			}

			if (!previewStr.equals(currentStr)) {
				holder.alpha.setVisibility(View.VISIBLE);
				holder.alpha.setText(currentStr);
			} else {
				holder.alpha.setVisibility(View.GONE);
			}

			syncImageLoader.loadImage(position, number + "[vsc]" + name, imageLoadListener);
			return convertView;
		}

		@Override
		public int getPositionForSection(int section) {
			// A section past the end maps to row 0; otherwise its first row comes from
			// alphaIndexer.
			if (section >= sections.length) {
				return 0;
			}
			return alphaIndexer.get(sections[section]);
		}

		@Override
		public int getSectionForPosition(int position) {

			// Linear search of sections for the row's letter; it gives 0 when the position is out
			// of range or the letter is not found.
			if(position < listItem_all_contact.size() )
				{
				String key = getAlpha(
						(String) listItem_all_contact.get(position).get("sort_key")
						);
				for (int i = 0; i < sections.length; i++) {
					if (sections[i].equals(key)) {
						return i;
					}
				}
				}

			return 0;
		}

		@Override
		public Object[] getSections() {
			return sections;
		}
	}

	/**
	 * Row view references gathered fresh in every getView; the row tag holds the position, not the
	 * holder.
	 */
	private static class ViewHolder_all {
		ImageView imageView;
		TextView name;
		TextView alpha;
		TextView number;
		ImageView topxcallicon;
	}

	public static class ViewHolder {
		public LinearLayout contact_line;
		public ImageView index_icon;
		public TextView phonenumber;
		public TextView rostermsg;
		public TextView sortString;
		public ImageView title_icon;
		public TextView username;
	}

	/**
	 * Row binder for the favorites list. getItem reads the list given at construction, which is
	 * listItem_contact, the same list the bounds check uses.
	 */
	public class phonebookSimpleAdapter extends SimpleAdapter {
		Context mcontext = null;

		public phonebookSimpleAdapter(Context context,
				List<? extends Map<String, ?>> data, int resource, String[] from,
				int[] to) {
			super(context, data, resource, from, to);
			mcontext = context;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			if (convertView == null)
			{
				convertView = LayoutInflater.from(mcontext).inflate(
						R.layout.contact_item, (ViewGroup)null);
			}

			// A position outside listItem_contact returns the view without binding it.
			if(position < 0 || position >= listItem_contact.size())
			{
				return convertView;
			}
			ViewHolder holder = new ViewHolder();
			holder.contact_line= (LinearLayout) convertView.findViewById(R.id.contact_line);
			holder.title_icon = (ImageView) convertView.findViewById(R.id.contactIcon);
			holder.username = (TextView) convertView.findViewById(R.id.name);
			holder.phonenumber= (TextView) convertView
	        .findViewById(R.id.phonenumber);
			holder.index_icon = (ImageView) convertView
	        .findViewById(R.id.operate_option);
			holder.sortString = (TextView) convertView.findViewById(R.id.sortString);
			convertView.setTag(position);

			@SuppressWarnings("unchecked")
			Map<String, Object> content = (Map<String, Object>)getItem(position);

			String info = (String) content.get("number");
			String Name = (String) content.get("name");
			Log.d(THIS_FILE,"ListItemContact_All_Adapter:"+info+"  name:"+Name );
			String sortstrpy = (String)content.get("sortString");

			holder.sortString.setVisibility(View.GONE);
			// The first row always shows its section letter. Other rows show it when it differs
			// from the previous row's. Every row built by get_vsc_phone_book carries sortString,
			// so the previous value is not null.
			if(position == 0) {
				holder.sortString.setVisibility(View.VISIBLE);
				holder.sortString.setText(sortstrpy);
				holder.contact_line.setClickable(true);
			} else {
				@SuppressWarnings("unchecked")
				String lastsortstrpy = (String)((Map<String, Object>)getItem(position-1)).get("sortString");
				if(!lastsortstrpy.equals(sortstrpy)) {
					holder.sortString.setVisibility(View.VISIBLE);
					holder.sortString.setText(sortstrpy);
					holder.contact_line.setClickable(true);
				}
			}
			holder.contact_line.setClickable(false);
			holder.username.setText((String) content.get("name"));
			holder.phonenumber.setText((String) content.get("number"));
			holder.title_icon.setVisibility(View.VISIBLE);
			// Icon requests use the same number + "[vsc]" + name key as the full list, and
			// imageLoadListener_vsc applies the result by position tag.
			syncImageLoader.loadImage(position, info + "[vsc]" + Name, imageLoadListener_vsc);

	       return convertView;
		}
	}

}
