/*
 * Lists the device's phone contacts so the user can pick a chat partner, then opens chat_session
 * with the chosen name and number. onCreate posts a delayed query through an AsyncQueryHandler.
 * Its onQueryComplete strips numbers to digits, drops rows without a name or number and later
 * repeats of a number, then refills the shared listItem_all_contact list and installs a fresh
 * ListAdapter. Each edit of the search field reruns the query with a LIKE filter on name and
 * number. ListAdapter draws letter headers from each row's sort key and asks SyncImageLoader for
 * each row's picture; the loader's callbacks find the row by its position tag and check the local
 * database to decide whether to show an extra icon.
 */
package com.LorreTix.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.Editable;
import android.text.TextWatcher;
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
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.LorreTix.R;
import com.LorreTix.db.DBAdapter;
import com.LorreTix.utils.Log;
import com.LorreTix.utils.PreferencesProviderWrapper;
import com.LorreTix.utils.SyncImageLoader;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class select_sms_chat extends Activity 
{
	/**
	 * Set to 1 each time the full contact load is scheduled; it is static, so every instance of
	 * this activity shares it.
	 */
	static int is_contact_load = 0;
	EditText groupchat_contactindex = null;
	private static final String THIS_FILE = "share_contact";
	GroupChatSimpleAdapter listItem_groupchat_Adapter = null; 
	ImageButton xmpp_groupchat_send = null;
	String qrcode = "";
	HashMap<String, Object> selectmember = null;
	private Button groupchat_chatwatch = null;
	DBAdapter vsc_database = null;
	/**
	 * Lookup key read by the send dialog; when it is null, the dialog closes without setting a
	 * result.
	 */
	String getlookupkey = "";
	ListView phonebook_listview_all = null;
	SyncImageLoader syncImageLoader ;
	/**
	 * Rows currently behind the list, each a map with name, digits-only number, sort key, photo
	 * id, lookup key and contact id. onQueryComplete refills this same object, and the item click
	 * handler indexes it by list position.
	 */
	ArrayList<HashMap<String, Object>> listItem_all_contact;
	private AsyncQueryHandler asyncQuery;
	private final static String SORT_KEY = "sort_key";
	private final static String NUMBER = "number";
	private final static String NAME = "name";	
	
	/**
	 * Replaced by a new ListAdapter on every query that yields rows, and null until the first one
	 * does.
	 */
	private BaseAdapter adapter;
	/**
	 * True only if the whole string is one or more ASCII digits, because matches() must consume
	 * all input: "0123" passes, while "+44", "12 34" and "" fail.
	 */
	private boolean isDigit(String strNum) {
		Pattern pattern = Pattern.compile("[0-9]{1,}");
		Matcher matcher = pattern.matcher((CharSequence) strNum);
		return matcher.matches();
	}
	
	/** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_contact);
        selectmember = new HashMap<String, Object>();
        selectmember.clear();
          
        // If open fails, vsc_database is left null; onDestroy and the image callback both check
        // for null before using it.
        vsc_database = new DBAdapter(this);        
        try
		{
        	vsc_database.open();
		}
		catch(SQLException e)
		{
			vsc_database = null;
		}
        
        phonebook_listview_all = (ListView)findViewById(R.id.groupchat_listview);
        groupchat_chatwatch = (Button)findViewById(R.id.groupchat_chatwatch);
        TextView xmpp_groupchat_send111 =(TextView)findViewById(R.id.xmpp_groupchat_send111);
        Intent inten = this.getIntent();
        inten.getStringExtra("groupname");
        inten.getStringExtra("operate");
        // A callback extra of "1" swaps the send caption; any other value, or no extra, keeps the
        // layout's text.
        String callback = inten.getStringExtra("callback");
        if(callback!=null&&callback.equals("1"))
        {
        	xmpp_groupchat_send111.setText(R.string.Call_Back_btn);
        }
        
        
        listItem_all_contact = new ArrayList<HashMap<String, Object>>();
        
        // asyncQuery must exist before the runnable posted by PostHandlerphonebookdata_init runs,
        // since that runnable calls startQuery on it.
        asyncQuery = new MyAsyncQueryHandler(getContentResolver());
        
        
        syncImageLoader = new SyncImageLoader(this);
        
        // The list stays empty until this query, run 100 ms later, comes back with rows.
        PostHandlerphonebookdata_init(1);
        
        phonebook_listview_all.setOnItemClickListener(new AdapterView.OnItemClickListener(){ 
		    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) 
		    { 
		    	// Guards against a click on a position that the list no longer holds after a newer
		    	// query replaced its contents.
		    	if(listItem_all_contact.size()>arg2)
				{
					HashMap<String, Object> content= listItem_all_contact.get(arg2);
					String usernumber = (String)content.get("number");
					String username = (String)content.get("name");
					Log.d(THIS_FILE,"number :"+content.get("number")+" radioposition:"+arg2);
					Log.d(THIS_FILE,"name :"+content.get("name"));
					
					Intent Intent_chat_user = new Intent(select_sms_chat.this,chat_session.class);
					Bundle b = new Bundle();
					
					PreferencesProviderWrapper prefsWrapper = new PreferencesProviderWrapper(select_sms_chat.this);
					String countrycode = prefsWrapper.getPreferenceStringValue("countrycode", "");
					// Local numbers (leading 0 or short) get the country code prefixed
			        if(usernumber!=null)
			        {
			        	// Numbers reach here already reduced to digits. Only numbers that start
			        	// with 0 or have at most 8 digits are rewritten.
			        	if(usernumber.indexOf("0")==0||usernumber.length()<=8)
			        	{
			        		
			        		// A single leading 0 is replaced by the country code: with countrycode
			        		// "44", "0201234567" becomes "44201234567". A "00" anywhere in the
			        		// number skips this branch. A leading "00" instead loses all of its
			        		// leading zeros, so "0012125550100" becomes "12125550100".
			        		if(usernumber!=null&&usernumber.indexOf("0")==0&&usernumber.indexOf("00")<0)
			        		{
			        			usernumber = usernumber.substring(1);
			        			usernumber = countrycode+usernumber;	
			        		}else if(usernumber!=null&&usernumber.indexOf("00")==0)
			        		{
			        			usernumber = usernumber.replaceFirst("^0+", "");
			        		}
			        		
			        		// Runs after the branches above, so their results are checked too:
			        		// with countrycode "44", "12345678" becomes "4412345678", and an
			        		// 11-digit result is left as it is.
			        		if(usernumber.length()<=8)
			        		{
			        			usernumber = countrycode+usernumber;	
			        		}	

			        	} 
			        }
					// chat_session reads these two keys; the display name is passed unchanged.
					b.putString("sendname",username);
					b.putString("usernumber",usernumber);
					Intent_chat_user.putExtras(b);
					startActivity(Intent_chat_user);				
				}
		    }
		});
        
        groupchat_chatwatch.setOnClickListener(new Button.OnClickListener() 
        {
        	public void onClick(View v) 
        	{ 
        		select_sms_chat.this.finish();
        	}
        });

        
        
        groupchat_contactindex = (EditText)findViewById(R.id.groupchat_contactindex);
        // Every edit queries again with the whole field text. An empty field gives the pattern
        // "%%", which matches any row whose name or number is non-null, so clearing the field
        // brings back the full list.
        groupchat_contactindex.addTextChangedListener(new TextWatcher(){  
	        public void afterTextChanged(Editable s) 
	        { 
	        	String GetEnterTxt = groupchat_contactindex.getText().toString();
	        	PostHandlermatchphonebook(GetEnterTxt);
	        } 
	        
	        
	        public void beforeTextChanged(CharSequence s, int start, int count, int after) 
	        {
	        }

	        public void onTextChanged(CharSequence s, int start, int before, int count) 
	        {            
	        }
        });
        

        ImageButton group_chat_select_done =(ImageButton)findViewById(R.id.group_chat_select_done);
        // The typed text is used as both the name and the number. finish() only schedules the
        // close, so the code below still runs; text that is empty or fails isDigit, such as "+44
        // 20", just closes the activity without opening a chat.
        group_chat_select_done.setOnClickListener(new Button.OnClickListener() 
        {
        	public void onClick(View v) 
        	{
        		select_sms_chat.this.finish();
        		String usernumber = groupchat_contactindex.getText().toString();
				
				Intent Intent_chat_user = new Intent(select_sms_chat.this,chat_session.class);
				Bundle b = new Bundle();
				b.putString("sendname",usernumber);
				b.putString("usernumber",usernumber);
				Intent_chat_user.putExtras(b);
				if(usernumber.length()!=0)
				{
					if(isDigit(usernumber))
					{
						startActivity(Intent_chat_user);
					}
				}				
        	}
        });
        
    }

    /**
     * Hides the soft keyboard, but only while the search field is still attached to a window,
     * because hideSoftInputFromWindow needs its token.
     */
    protected void onPause() 
	{
		super.onPause();
		TextView enter_phone_name_indx =(TextView)findViewById(R.id.groupchat_contactindex);
		InputMethodManager imm = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
		if (enter_phone_name_indx != null&&enter_phone_name_indx.getWindowToken()!=null) 
		{
			imm.hideSoftInputFromWindow(enter_phone_name_indx.getWindowToken(), 0);
		}
	}

    /**
     * Closes the database before the superclass teardown; a null handle means open had failed in
     * onCreate.
     */
    protected void onDestroy() 
	{
		if (vsc_database != null)
		{
			vsc_database.close();
		}
		
		super.onDestroy();
		finish();
	}

    @Override 
    protected void onResume()
    {
		super.onResume();
    }  
    
    
    /**
     * Reads the contact's vCard from the Contacts provider by lookup key and returns it as a
     * String in the platform default charset. A null or empty key returns null. Any exception,
     * including the negative array size caused by an undeclared length of -1, is logged and also
     * yields null. The buffer is filled by a single read call.
     */
    private String getVCF(String lookupKey) 
    {
        if(lookupKey==null||lookupKey.length()==0)
        {
        	return null;
        }
    	Log.i(THIS_FILE, "getVCF:"+lookupKey);
        Uri uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_VCARD_URI, lookupKey);
        AssetFileDescriptor fd;
        String s = null;
        try 
        {
            fd = this.getContentResolver().openAssetFileDescriptor(uri, "r");
            FileInputStream fis = fd.createInputStream();
            byte[] buf = new byte[(int) fd.getDeclaredLength()];
            fis.read(buf);
            s = new String(buf);
        	Log.d(THIS_FILE,"VCard:"+s);

        } catch (Exception e1) 
        {
            e1.printStackTrace();
            s = null;
        }
        return s;
    }

	/**
	 * Child views of a share_contact_item row, kept in the row's tag by GroupChatSimpleAdapter so
	 * they are looked up only once per inflated view.
	 */
	private static class ViewHolder 
	{
        public CheckBox checkbox_cb;
        public ImageView title_icon;
        public TextView username;
        public TextView phonenumber;
        public ImageView index_icon;
	}
	
    /**
     * Inflates share_contact_item rows and stores a ViewHolder in each new view's tag, reusing
     * convertView when given. getView binds no row data, so each row shows what its layout
     * defines.
     */
    public class GroupChatSimpleAdapter extends SimpleAdapter
    {
    	Context mcontext=null;
        public GroupChatSimpleAdapter(Context context,List<? extends Map<String, ?>> data,int resource, String[] from, int[] to) 
        {
            super(context,data, resource, from, to);
            mcontext = context;
        }
    
        public View getView(int position, View convertView, ViewGroup parent) 
        {
        	ViewHolder holder;
        
        	if (convertView == null) 
        	{
        		convertView = LayoutInflater.from(mcontext).inflate(R.layout.share_contact_item, null);
        		holder = new ViewHolder();
        		holder.checkbox_cb = (CheckBox)convertView.findViewById(R.id.checkbox_cb);
        		holder.title_icon = (ImageView)convertView.findViewById(R.id.contactIcon);
        		holder.username = (TextView)convertView.findViewById(R.id.name);   
        		holder.phonenumber = (TextView)convertView.findViewById(R.id.phonenumber);   
        		holder.index_icon = (ImageView)convertView.findViewById(R.id.operate_option);   
        		convertView.setTag(holder);
        	} 
        	else
        	{
        			holder = (ViewHolder) convertView.getTag();
        	}
        
        	return convertView;
        }       
    }


	
	/**
	 * Bitmap cache whose entries disappear once their key string is no longer strongly referenced,
	 * as WeakHashMap does. isCached also treats a key mapped to null as absent.
	 */
	public class ImageCache extends WeakHashMap<String, Bitmap>
	{
		private static final long serialVersionUID = 1L;

		public boolean isCached(String url) 
		{
			return ((containsKey(url) && get(url) != null));
		}
	}
	
	/**
	 * Confirmation dialog that shows a contact's name. Send returns that contact's vCard text to
	 * the caller, while cancel or any other click only dismisses the dialog.
	 */
	public class Share_contact_sendDialog extends Dialog implements android.view.View.OnClickListener 
	{
		Context context = null; 
		String username = "";
		String usernumber = "";
		public Share_contact_sendDialog(Context context,String username,String usernumber)
		{		 
			super(context); 
			this.context = context; 
			this.username = username; 
			this.usernumber = usernumber; 
		}		

		protected void onCreate(Bundle savedInstanceState) 
		{ 
			super.onCreate(savedInstanceState); 
			requestWindowFeature(Window.FEATURE_NO_TITLE); 
			setContentView(R.layout.share_contact_send); 

			Window window = getWindow();
			WindowManager.LayoutParams lp=window.getAttributes();
			
			TextView share_contact_name = (TextView)findViewById(R.id.share_contact_name);
			Button share_contact_cancel = (Button)findViewById(R.id.share_contact_cancel);
			Button share_contact_send = (Button)findViewById(R.id.share_contact_send);
			share_contact_cancel.setOnClickListener(this);
			share_contact_send.setOnClickListener(this);
			share_contact_name.setText(this.username);
			// Makes the dialog 95% of the display width, for example (int)(1080 × 0.95) = 1026 px.
			// The cast requires the context to be an Activity.
			lp.width = (int)(((Activity)context).getWindowManager().getDefaultDisplay().getWidth()*0.95);
			lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
			getWindow().setAttributes(lp);		
		}
		
		public void onClick(View v) 
		{ 
			int view_id = v.getId();
			if (view_id == R.id.share_contact_cancel) 
			{
				this.dismiss(); 
			}
			else if (view_id == R.id.share_contact_send) 
			{
				String sendtext = "";
				Log.d(THIS_FILE,"getlookupkey----------:"+getlookupkey);
				if(getlookupkey==null)
				{
					this.dismiss();  
					return;
				}
				// A null vCard leaves sendtext empty, but the result is still sent with the name
				// and number.
				String vcard_string = getVCF(getlookupkey);
				if(vcard_string!=null)
				{
					sendtext += vcard_string;
				}
				
				// Dialog has no getIntent, setResult or finish, so these calls resolve to the
				// enclosing activity. The caller receives the activity's original intent with
				// these extras added and result code 1001.
				Intent Intent_chat_user = getIntent();
				Bundle b = new Bundle();
				b.putInt("account",1);
				b.putString("username",this.username);
				b.putString("sendtext",sendtext);
				b.putString("usernumber",this.usernumber);
				
				Intent_chat_user.putExtras(b);
				setResult(1001,Intent_chat_user);
		        finish();			
		         
				this.dismiss();  
			}
			else
			{
				this.dismiss(); 
			}

		} 
	}

    /**
     * Restricts SyncImageLoader to the visible rows and resumes it. end is clamped to the last
     * adapter index, so with 20 rows and a last visible position of 20, end becomes 19. adapter
     * must already be set, which happens only after a query returns rows.
     */
    public void loadImage() 
    {
        int start = phonebook_listview_all.getFirstVisiblePosition();
        int end = phonebook_listview_all.getLastVisiblePosition();
        if (end >= adapter.getCount()) 
        {
            end = adapter.getCount() -1;
        }

        syncImageLoader.setLoadLimit(start, end); 
        syncImageLoader.unlock();
    }
     
    /**
     * Pauses image loading while the list is dragged or flung, and loads the visible rows' images
     * once scrolling stops.
     */
    AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() 
    {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) 
        {
            switch (scrollState) 
            {
            	case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
            	{
            		Log.d(THIS_FILE,"SCROLL_STATE_FLING");
            		syncImageLoader.lock();
            		break;
            	}
            	case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
            	{
            		Log.d(THIS_FILE,"SCROLL_STATE_IDLE");
            		loadImage();
            		break;
            	}	 
            	case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
            	{
            		syncImageLoader.lock();
            		break;
            	}
            }	 
        }
         
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                int visibleItemCount, int totalItemCount) 
        {
        }
    };
    
    /**
     * Adapter over its own copy of the contact rows, with an A–Z section index for fast scrolling.
     * getAlpha turns each row's sort key into a letter or "#", and alphaIndexer keeps the first
     * position of each one.
     */
    private class ListAdapter extends BaseAdapter implements SectionIndexer
    {
        private LayoutInflater inflater;
        ArrayList<HashMap<String, Object>> listItem_all_contact = new ArrayList<HashMap<String, Object>>() ;
        private HashMap<String, Integer> alphaIndexer;
        private String[] sections;
        private List<ContentValues> list;
        
		public ListAdapter(Context context,ArrayList<HashMap<String, Object>> listItem_all_contact) 
        {
            this.inflater = LayoutInflater.from(context);
            // Copies the rows so that the activity's later clear and addAll in onQueryComplete
            // cannot change this adapter's data behind the ListView.
            this.listItem_all_contact = new ArrayList<HashMap<String, Object>>();
            if(listItem_all_contact!=null)
            {
            	this.listItem_all_contact.addAll(listItem_all_contact);
            }
            
        	alphaIndexer = new HashMap<String, Integer>();
        	// Rows arrive sorted by sort key, so the first index seen for each letter is where
        	// that section starts: sort keys Anna, Ben, Bob give A→0 and B→1.
        	for(int i=0;i<listItem_all_contact.size();i++)
        	{
        		String name = getAlpha((String)(listItem_all_contact.get(i).get(SORT_KEY)));
        		if(!alphaIndexer.containsKey(name))
        		{
        			alphaIndexer.put(name, i);
        		}
        	}
        	
        	Log.d(THIS_FILE,"Getpath1 wholeID id :"+alphaIndexer);
        	
        	Set<String> sectionLetters = alphaIndexer.keySet();// 返回键的集合
        	ArrayList<String> sectionList = new ArrayList<String>(sectionLetters);
        	// Plain String order puts "#" (code 35) before "A" (code 65), so the sections read
        	// like {"#", "A", "B"}.
        	Collections.sort(sectionList);
        	sections = new String[sectionList.size()];
        	sectionList.toArray(sections);


        }

        /**
         * Builds the same section index from ContentValues rows keyed by SORT_KEY instead of from
         * maps.
         */
        public ListAdapter(Context context, List<ContentValues> list) 
        {
            this.inflater = LayoutInflater.from(context);
            this.list = list;
            
            alphaIndexer = new HashMap<String, Integer>();
            for (int i = 0; i < list.size(); i++) 
            {
                String name = getAlpha(list.get(i).getAsString(
                        SORT_KEY));
                if (!alphaIndexer.containsKey(name)) {
                    alphaIndexer.put(name, i);                    
                }
            }
            Set<String> sectionLetters = alphaIndexer.keySet();// 返回键的集合
        	ArrayList<String> sectionList = new ArrayList<String>(sectionLetters);
        	Collections.sort(sectionList);
        	sections = new String[sectionList.size()];
        	sectionList.toArray(sections);
        }

        @Override
        public int getCount() 
        {
        	return listItem_all_contact.size();
        }

        @Override
        public Object getItem(int position) 
        {
            return listItem_all_contact.get(position);
        }

        @Override
        public long getItemId(int position) 
        {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) 
        {
        	// A new holder is made on every call, because the view's tag holds the position rather
        	// than a holder.
        	final ViewHolder_all holder = new ViewHolder_all();
            if (convertView == null) 
            {
                convertView = inflater.inflate(
                        R.layout.list_item, null);
            } 
            
            // The position tag lets the image loader find this row again
            convertView.setTag(position);
            holder.alpha = (TextView) convertView.findViewById(R.id.alpha); 
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.imageView = (ImageView) convertView
                    .findViewById(R.id.imageView);
            holder.number = (TextView) convertView.findViewById(R.id.number);
            holder.topxcallicon=(ImageView)convertView.findViewById(R.id.topxcallicon);
            
            HashMap<String, Object> map = new HashMap<String, Object>();
            
            map = listItem_all_contact.get(position);
            String name = (String)map.get(NAME);
            String number = (String)map.get(NUMBER);
            holder.name.setText(name);
            holder.number.setText(number);           
            
            Long contactid = (Long)map.get("contactid");
            Long photoid = (Long)map.get("photoid");
            
            String currentStr;            
            String previewStr;
            // A row shows a letter header only when its letter differs from the previous row's.
            // Row 0 is compared with " ", which getAlpha never returns, so the first row always
            // gets one.
            currentStr = getAlpha((String)(listItem_all_contact.get(position).get(SORT_KEY)));
            if ((position - 1) >= 0) 
            {
                previewStr = getAlpha((String)(listItem_all_contact.get(position - 1).get(SORT_KEY)));
            } 
            else 
            {
                previewStr = " ";
            }
            
            // Hidden by default because recycled views may still show it; the image callback turns
            // it back on when the database knows the number.
            holder.topxcallicon.setVisibility(View.GONE);
            if (!previewStr.equals(currentStr)) 
            {
                holder.alpha.setVisibility(View.VISIBLE);
                if ("#".equals(currentStr))
                	holder.alpha.setText("#");
                else
                {
                		holder.alpha.setText(currentStr);
                }
            } 
            else 
            {
                holder.alpha.setVisibility(View.GONE);
            }

            
        	// Resets the picture first so that a recycled view does not show a previous contact's
        	// image while the new one loads.
        	holder.imageView.setImageResource(R.drawable.contact_default_icon); 	   
            
            // The loader key combines number and name, for example "5550100[vsc]Ann".
            String imageUrl = number+"[vsc]"+name;
            syncImageLoader.loadImage(position, imageUrl, imageLoadListener );
            return convertView;
        }

        @Override
        public int getPositionForSection(int section) 
        {
            String later = null;
            // An out-of-range section falls back to the top of the list.
            if(section>=sections.length)
            {
            	return 0;
            }
            later = sections[section];
            // Every entry in sections came from alphaIndexer's keys, so this lookup finds a value
            // to unbox.
            int listposition = alphaIndexer.get(later);
            return listposition;
        }

        @Override
        public int getSectionForPosition(int position) 
        {
            // Linear scan over sections; a letter that is not found maps to section 0.
            String key = getAlpha((String)(listItem_all_contact.get(position).get(SORT_KEY)));
            for (int i = 0; i < sections.length; i++) 
            {
                if (sections[i].equals(key)) 
                {
                    return i;
                }
            }
            return 0;
        }

        @Override
        public Object[] getSections() 
        {
            return sections;
        }
    }
    
    /**
     * Receives the row position that getView set as the tag. findViewWithTag returns null once
     * that row has scrolled away or been reused for another position, so late results are dropped.
     */
    SyncImageLoader.OnImageLoadListener imageLoadListener = new  SyncImageLoader.OnImageLoadListener() 
    {    
        @Override    
        public void onImageLoad(Integer t, Bitmap drawable)
        {  
           View view = phonebook_listview_all.findViewWithTag(t);
           if(view != null) 
           {
               if(drawable!=null)
               {
            	   ImageView iv = (ImageView)view.findViewById(R.id.imageView);
                   iv.setImageBitmap(drawable);    
               }
               // The number shown in the row is stripped to digits and looked up with
               // GetusernameByname; a non-empty cursor makes the extra icon visible.
               if(vsc_database!=null&&vsc_database.isOpen()) 
	        	{
			        ImageView topxcallicon = (ImageView)view.findViewById(R.id.topxcallicon);
			        TextView number = (TextView)view.findViewById(R.id.number);
		            String Usernamenumber = number.getText().toString();
					if(Usernamenumber==null)
					{
						Usernamenumber="";
					}
					Usernamenumber = Usernamenumber.replaceAll("[^0-9]", "");
			        Cursor c =  vsc_database.GetusernameByname(Usernamenumber);
			        if(c!=null&&c.getCount()>0)
			        {
						topxcallicon.setVisibility(View.VISIBLE);
						c.close();
			        }	        	
	        	}
			        
           }    
        }   
        @Override    
        public void onError(Integer t) 
        {     
  		
            // A failed load shows the fallback icon in the row, if it is still on screen.
            View view = phonebook_listview_all.findViewWithTag(t);
            if(view != null) 
            {
            	ImageView iv = (ImageView)view.findViewById(R.id.imageView);
                iv.setImageResource(R.drawable.icon50);
            }

        }    
    
    };

    
   
    /**
     * Returns the upper-cased first character of the trimmed string if it is an ASCII letter,
     * otherwise "#". For example, " bob" → "B", "9lives" → "#", "Émile" → "#"; null or blank input
     * also gives "#".
     */
    private String getAlpha(String str) 
    {
        if (str == null) 
        {
            return "#";
        }

        if (str.trim().length() == 0) 
        {
            return "#";
        }

        char c = str.trim().substring(0, 1).charAt(0);
        
        Pattern pattern = Pattern.compile("^[A-Za-z]+$");
        if (pattern.matcher(c + "").matches()) 
        {
        	return (c + "").toUpperCase(); 
        } 
        else 
        {
            return "#";
        }
    }
    
    /**
     * Views of a list_item row, filled fresh on every getView call.
     */
    private static class ViewHolder_all 
    {
        TextView alpha;
        ImageView imageView;
        TextView name;
        TextView number;
        ImageView topxcallicon;
    }
    
    
    /**
     * Every override except onQueryComplete only calls its superclass. Because the handler is
     * created in onCreate, its callbacks run on the main thread and may touch views.
     */
    private class MyAsyncQueryHandler extends AsyncQueryHandler 
    {
    	public MyAsyncQueryHandler(ContentResolver cr) 
    	{
    		super(cr);
    	}
    	
    	protected void onUpdateComplete(int token, Object cookie, int result) 
    	{
    		super.onUpdateComplete(token, cookie, result);
    	}
    	
    	protected void onDeleteComplete(int token, Object cookie, int result) 
    	{
    		super.onDeleteComplete(token, cookie, result);
    	}
    	
    	protected void onInsertComplete(int token, Object cookie, Uri uri) 
    	{
    		super.onInsertComplete(token, cookie, uri);
    	}
    	
    	protected Handler createHandler(Looper looper)
    	{  
    		return super.createHandler(looper);
    	}  
    	
    	public void handleMessage(Message msg) 
    	{
    		super.handleMessage(msg);
    	}
    	
    	/**
    	 * A null or empty cursor returns early and leaves the previous list and adapter in place,
    	 * so a search with no matches keeps showing the earlier results.
    	 */
    	protected void onQueryComplete(int token, Object cookie, Cursor cursor) 
    	{
    		Log.i(THIS_FILE,"onQueryComplete dsd******** token token:"+token);
    		ArrayList<HashMap<String, Object>> listItem_all_contact_tmp = new ArrayList<HashMap<String, Object>>() ;
    		
    		if(cursor==null||cursor.getCount()<=0)
    		{
    			if(cursor!=null)
    			{
    				cursor.close();
    			}
    			return;
    		}
    			
    		Log.i(THIS_FILE,"onQueryComplete ******************* cookie begin:"+cookie);        
    		ArrayList<HashMap<String, Object>> groupList = new ArrayList<HashMap<String, Object>>();
    		cursor.moveToFirst();
    		
    		// Maps each number to its first name, so duplicate numbers are skipped
    		HashMap<String, Object> userlist = new HashMap<String, Object>();
    		userlist.clear();
    		
    		listItem_all_contact_tmp.clear();
    		for (int i = 0; i < cursor.getCount(); i++) 
    		{
    		
        		cursor.moveToPosition(i);
    		
        		HashMap<String, Object> map = new HashMap<String, Object>();
        		// Column indexes follow the projection order: 0 _ID, 1 name, 2 number, 3 sort key,
        		// 4 photo id, 5 lookup key, 6 contact id.
        		String name = cursor.getString(1);// 名字 
        		String number = cursor.getString(2);// 电话
        		
        		String sortKey = cursor.getString(3);
        		Long photoid = cursor.getLong(4);
        		String LOOKUP_KEY = cursor.getString(5);
        		Long contactid = cursor.getLong(6);
        		
        		
        		map = new HashMap<String, Object>();
        		
        		// Keeps only digits, so "+1 (212) 555-0100" becomes "12125550100". Differently
        		// formatted copies of a number therefore collapse to one key.
        		number = (number==null) ? null : number.replaceAll("[^0-9]", "");
        		
        		map.put(NAME, name);
        		map.put(NUMBER, number);
        		map.put(SORT_KEY, sortKey);
        		map.put("photoid", photoid);
        		map.put("LOOKUP_KEY", LOOKUP_KEY);
        		map.put("contactid", contactid);
        		
        		
        		if(number==null||name==null)
        		{
        			continue; 
        		}	
        		// The first row with a given number, in sort order, wins; later rows with the same
        		// digits are skipped.
        		String username = (String)userlist.get(number);
        		if(username!=null)
        		{
        			continue;
        		}
        		
        		userlist.put(number, name);
        		
        		listItem_all_contact_tmp.add(map);
        		
    		}

    		userlist.clear();
    		cursor.close();
    		// Refills the existing list object instead of replacing the reference, because the
    		// item click listener reads this same object.
    		synchronized(listItem_all_contact)
    		{
        		listItem_all_contact.clear();
        		listItem_all_contact.addAll(listItem_all_contact_tmp);
        		listItem_all_contact_tmp.clear();
    		}
    		// If every row was dropped, the activity's list is now empty, but the old adapter
    		// keeps showing its own copy and clicks on it find no row.
    		if(listItem_all_contact.size()>0)
    		{
    			setAdapter1(listItem_all_contact);
    		}

    		Log.i(THIS_FILE,"onQueryComplete ******************** cookie end:"+cookie+" listItem_all_contact:"+listItem_all_contact.size());        
    	}
    }
    
    @SuppressWarnings({"unused" })
    private void setAdapter(List<ContentValues> list)
    {
    	adapter = new ListAdapter(this, list);
    	phonebook_listview_all.setAdapter(adapter);
    }
    
    private void setAdapter1(ArrayList<HashMap<String, Object>> listItem_all_contact)
    {
    	Log.d(THIS_FILE,"setAdapter1 listItem_all_contact:"+listItem_all_contact.size());
    	adapter = new ListAdapter(this, listItem_all_contact);
        phonebook_listview_all.setAdapter(adapter);
    }
    
    private Handler mHandler = new Handler();
	
	/**
	 * Posts, 100 ms later on the main thread, an unfiltered query of all phone rows sorted by the
	 * primary sort key with localized collation. It uses token 0 and a null cookie, the same as
	 * searches, so onQueryComplete handles both the same way.
	 */
	void PostHandlerphonebookdata_init(int msgid) 
	{	
		is_contact_load = 1;
		Message message = new Message();
	    message.what = msgid;
	    Runnable r = new Runnable()
	    {
	    	public void run() 
	    	{
	    		String[] PHONES_PROJECTION_all = new String[] 
	    		{
		                Phone._ID,
		                Phone.DISPLAY_NAME,// 名称
		                Phone.NUMBER, // 电话号码
		                Phone.SORT_KEY_PRIMARY,
		                Phone.PHOTO_ID,
		                Phone.LOOKUP_KEY,
		                Phone.CONTACT_ID
		    	};

	    		String select = null;
	    		asyncQuery.startQuery(0, null, 
	    				Phone.CONTENT_URI, 
	    				PHONES_PROJECTION_all , select, null,
	    				Phone.SORT_KEY_PRIMARY+" COLLATE LOCALIZED asc");
	    	
	    	}
	    };
	    mHandler.postDelayed(r, 100);
		
	}
	

	/**
	 * Each call posts its own query and nothing cancels earlier ones, so whichever result
	 * completes last decides the list. Typed "%" or "_" characters act as LIKE wildcards.
	 */
	void PostHandlermatchphonebook(final String number) 
	{
		if(number!=null)
		{
			Runnable r = new Runnable()
			{
		    	public void run() 
		    	{
		    		String select; 
		    		select = Phone.DISPLAY_NAME + "  like ?"
		    				+" OR "+Phone.NUMBER+" like ?";
		    		String[] selectArgs = new String[] { "%"+number+"%", "%"+number+"%" };
		    		
		    		String[] PHONES_PROJECTION_all = new String[] 
		    		{
			                Phone._ID,
			                Phone.DISPLAY_NAME,// 名称
			                Phone.NUMBER, // 电话号码
			                Phone.SORT_KEY_PRIMARY,
			                Phone.PHOTO_ID,
			                Phone.LOOKUP_KEY,
			                Phone.CONTACT_ID
			    	};
		    		asyncQuery.startQuery(0, null, 
		    				Phone.CONTENT_URI, 
		    				PHONES_PROJECTION_all , select, selectArgs,
		    				Phone.SORT_KEY_PRIMARY+" COLLATE LOCALIZED asc");
		    	
		    	}
		    };
		    mHandler.postDelayed(r, 100);
		}
		
	}
	
	
	
	  /**
	   * Defers entirely to the default key handling, so Back finishes the activity as usual.
	   */
	  public boolean onKeyDown(int keyCode, KeyEvent event) 
	  {
		  return super.onKeyDown(keyCode, event);
	  }
	  
}
