/*
 * Lets the user pick a device contact and return it to the calling activity as a vCard string with
 * its name and number. Phone rows come from the contacts provider through an AsyncQueryHandler.
 * They are loaded in full from onCreate, then loaded again, filtered by display name, after each
 * edit of the search box. onQueryComplete turns the cursor into maps, drops rows whose number
 * repeats, and rebuilds the alphabetical ListAdapter. A row tap stores the row's lookup key in an
 * activity field and opens a confirm dialog; its send button reads that key, builds the vCard with
 * getVCF and finishes the activity with a result.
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
import com.LorreTix.utils.SyncImageLoader;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.regex.Pattern;

public class share_contact extends Activity
{
		private static final String THIS_FILE = "share_contact";
		private BaseAdapter adapter;
		private AsyncQueryHandler asyncQuery;
		private static final String NAME = "name";
		private static final String NUMBER = "number";
		private static final String SORT_KEY = "sort_key";
	    /**
	     * Set to 1 when the full contacts query is posted; it is static, so the value outlives
	     * this activity instance.
	     */
	    static int is_contact_load = 0;
	   
	    /**
	     * Rows behind the list, one map per phone entry with keys name, number, sort_key, photoid,
	     * LOOKUP_KEY and contactid; row taps index into it by position.
	     */
	    ArrayList<HashMap<String, Object>> listItem_all_contact;
	    EditText groupchat_contactindex = null;
	    GroupChatSimpleAdapter listItem_groupchat_Adapter = null;
	    ImageButton xmpp_groupchat_send = null;
	    /**
	     * When equal to "1", a row tap returns the vCard at once under result code 1002 instead of
	     * opening the confirm dialog.
	     */
	    String qrcode = "";
	    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.share_contact);
	        
	        selectmember=new HashMap<String, Object>();
	    	selectmember.clear();
	        vsc_database = new DBAdapter(this);
			// If the app database cannot be opened the field is set to null, which turns off the
			// registered-user icon lookup in onImageLoad instead of failing there.
			try {
				vsc_database.open();
	        } catch (SQLException e) {
	        	vsc_database = null;
	        }
			
	        
	        phonebook_listview_all = (ListView) findViewById(R.id.groupchat_listview);
	       
	        groupchat_chatwatch = (Button) findViewById(R.id.groupchat_chatwatch);
	        
	        TextView xmpp_groupchat_send111 = (TextView) findViewById(R.id.xmpp_groupchat_send111);
	        
	        //====from intent
	        Intent inten=getIntent();
	        inten.getStringExtra("groupname");
	        inten.getStringExtra("operate");
	        // A callback value of "1" only relabels the send caption; the rest of the pick flow
	        // stays the same.
	        String callback=inten.getStringExtra("callback");
	        if(callback!=null && callback.equals("1"))
	        {
	        	xmpp_groupchat_send111.setText(R.string.Call_Back_btn);
	        }
	        
	        listItem_all_contact=new ArrayList<HashMap<String, Object>>();
            // Created in onCreate, so AsyncQueryHandler delivers onQueryComplete on the main
            // thread, where the list and adapter can be touched directly.
            asyncQuery = new MyAsyncQueryHandler(getContentResolver());
            syncImageLoader = new SyncImageLoader(this);
            
	        //===get phone book data
	        PostHandlerphonebookdata_init(1);
	        
	        AdapterView.OnItemClickListener OnItemClick_phone = new AdapterView.OnItemClickListener(){

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					
					// Taps at positions past the end of the backing list are ignored.
					if(listItem_all_contact.size()>arg2)
					{
						// Direct-return path: a row with no lookup key is ignored, otherwise the
						// vCard (empty if unreadable) goes back with no confirm step.
						if(qrcode!=null && qrcode.equals("1"))
						{
							HashMap<String, Object> content = listItem_all_contact.get(arg2);
	              			String usernumber = (String)content.get("number");
	              			String username = (String)content.get("name");
	              			String sendtext="";
	              			String getlookupkey=(String)content.get("LOOKUP_KEY");
	              			Log.d(THIS_FILE, "getlookupkey:"+getlookupkey);
	              			if(getlookupkey !=null)
	              			{
	              				String vcard_string=getVCF(getlookupkey);							
	              			
	              				if(vcard_string!=null)
	              				{
	              					sendtext=vcard_string;
	              				}
	              				
	              				
	              				// The launching intent is reused as the result, so its own extras
	              				// travel back along with username, vcardstring and usernumber.
	              				Intent Intent_chat_user=getIntent();//chat_user
	  		            		Bundle b = new Bundle();
	  		            		b.putString("username", username);
	  		            		b.putString("vcardstring", sendtext);
	  		            		b.putString("usernumber", usernumber);
	  		            		Intent_chat_user.putExtras(b);
	  		            		setResult(1002, Intent_chat_user);
	  		            		finish();
	              			}
	              			
						}
						else
						{
							HashMap<String, Object> content = listItem_all_contact.get(arg2);
		              		String usernumber = (String)content.get("number");
		              		String username = (String)content.get("name");
		              		Log.d(THIS_FILE, "number :"+content.get("number") + " radioposition:"+arg2);
		        		   Log.d(THIS_FILE, "name :"+content.get("name"));
		        		  
		        		   // Stored in the activity field because the dialog's send button reads
		        		   // it later, so it must be set before the dialog is shown.
		        		   getlookupkey=(String)content.get("LOOKUP_KEY");
		        		   Log.d(THIS_FILE, "getlookupkey *********:"+getlookupkey);
		        		   // The dialog cannot be closed by touching outside it and uses the
		        		   // updowntylelogin window animation.
		        		   Share_contact_sendDialog cd = new Share_contact_sendDialog(share_contact.this,username,usernumber);					
		        		   Window window = cd.getWindow();
		        		   cd.setCanceledOnTouchOutside(false);
		        		   window.setWindowAnimations(R.style.updowntylelogin); 
		        		   cd.show();	
						}

		        		
					}
				}	        	
	        	
	        };
	        
	        phonebook_listview_all.setOnItemClickListener(OnItemClick_phone);
	        groupchat_chatwatch .setOnClickListener(new Button.OnClickListener(){
	             public void onClick(View v)
	             {
	            	 
	            	 finish();
	             }
	        });


	        groupchat_contactindex= (EditText) findViewById(R.id.groupchat_contactindex);
	        // Every edit starts a new name search; an empty box gives the pattern %%, which
	        // matches any non-null display name and so brings back the full list.
	        groupchat_contactindex.addTextChangedListener(new TextWatcher() 
			{

				@Override
				public void afterTextChanged(Editable arg0) 
				{
					String GetEnterTxt=groupchat_contactindex.getText().toString();
					
					PostHandlermatchphonebook(GetEnterTxt);
							
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) 
				{
					
				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before,
						int count) 
				{
					
				}
				
			});
	        
	        ImageButton group_chat_select_done=(ImageButton)findViewById(R.id.group_chat_select_done);
	        group_chat_select_done.setOnClickListener(new Button.OnClickListener(){
	             public void onClick(View v)
	             {
	            	 finish();
	             }
	        });



	  }
	private DBAdapter vsc_database = null;
    private Button groupchat_chatwatch = null;
    String getlookupkey="";
      
      @Override
  	protected void onPause() 
  	{
  		super.onPause();
  		
  		TextView enter_phone_name_indx = (TextView) findViewById(R.id.groupchat_contactindex);
  		
  		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
  	    
  		// The keyboard is hidden only while the search field is attached to a window, since a null
  		// token has no window to hide from.
  		if(enter_phone_name_indx!=null && enter_phone_name_indx.getWindowToken()!=null)
  		{
  			imm.hideSoftInputFromWindow(enter_phone_name_indx.getWindowToken(),0);
  		}
  	}
              
      @Override
       protected void onDestroy() 
       {
      	
	      	// Closes the app database opened in onCreate, if it opened.
	      	if(vsc_database!=null)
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
       * Inflates share_contact_item with a ViewHolder stored as the view tag on first use; a
       * recycled view is returned as it is, and no row data is bound in this method.
       */
      public class GroupChatSimpleAdapter extends SimpleAdapter
	  {
	    	Context        mcontext;
		     public GroupChatSimpleAdapter(Context context,List<? extends Map<String, ?>> data,int resource, String[] from,int[] to) 
		     {
		        super(context, data, resource, from, to);
		        mcontext=context;
		     }

		     public View getView(int position, View convertView, ViewGroup parent)
		     {


		            if (convertView == null)
		            {
		                convertView = LayoutInflater.from(mcontext).inflate(R.layout.share_contact_item, null);
		                ViewHolder holder = new ViewHolder();
		                holder.checkbox_cb=(CheckBox) convertView.findViewById(R.id.checkbox_cb);
		                holder.title_icon = (ImageView) convertView.findViewById(R.id.contactIcon);
		                holder.username = (TextView) convertView.findViewById(R.id.name);
		                holder.phonenumber = (TextView) convertView.findViewById(R.id.phonenumber);
		                holder.index_icon=(ImageView) convertView.findViewById(R.id.operate_option);
		                convertView.setTag(holder);
		            }
		            else
		            {
		                ViewHolder holder = (ViewHolder) convertView.getTag();
		            }

		            return convertView;
		        }
	  }

	  private static class ViewHolder
	    {
		  public CheckBox checkbox_cb;
	  	  public ImageView title_icon;
	  	  public ImageView index_icon;
	  	  public TextView username;
	  	  public TextView phonenumber;
	    }
	/**
	 * Opens the contact's vCard through the provider's vCard URI plus the lookup key, sizes a
	 * buffer to the asset's declared length and decodes it with the platform default charset.
	 * Returns null for a null or empty key, or when opening or reading throws.
	 */
	private String getVCF(String lookupKey)
	{
		String VCardStr=null;
		
		if(lookupKey !=null && lookupKey.length()!=0)
		{
			Log.i(THIS_FILE, "getVCF:"+lookupKey);
			Uri uri =Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_VCARD_URI, lookupKey);	
			
			try 
			{
				AssetFileDescriptor fd = getContentResolver().openAssetFileDescriptor(uri, "r");
			    FileInputStream fis = fd.createInputStream();
			    byte[] buf = new byte[(int)fd.getDeclaredLength()];
			    fis.read(buf);
			    VCardStr = new String(buf);
			    
			    Log.d(THIS_FILE, "VCard:" + VCardStr);
			    
			} 
			catch (Exception e) 
			{
			    e.printStackTrace();			  
			}
		}
		return VCardStr;
	}
	SyncImageLoader syncImageLoader;	
	/**
	 * Limits the image loader to the rows now on screen and lets it resume; end is clamped to the
	 * last adapter index, so with 20 items and a last visible position of 21 the range ends at 19.
	 */
	public void loadImage() {
		int start = phonebook_listview_all.getFirstVisiblePosition();
		int end = phonebook_listview_all.getLastVisiblePosition();
		if (end >= adapter.getCount()) {
			end = adapter.getCount() - 1;
		}
		syncImageLoader.setLoadLimit(start, end);
		syncImageLoader.unlock();
	}
	/**
	 * Receives the row position given to SyncImageLoader; the row is found by the position tag set
	 * in ListAdapter.getView, and a null view means no on-screen row carries that position now, so
	 * nothing is drawn.
	 */
	SyncImageLoader.OnImageLoadListener imageLoadListener = new SyncImageLoader.OnImageLoadListener() {

		@Override
		public void onImageLoad(Integer t, Bitmap drawable) {
			View view = phonebook_listview_all.findViewWithTag(t);
			if (view != null) {
				if(drawable!=null)
				{
					ImageView iv = (ImageView) view.findViewById(R.id.imageView);
					iv.setImageBitmap(drawable);
				}
				
				// With the database open, the row's number is cut to digits, so "+1 (555) 0100"
				// becomes "15550100", and looked up with GetusernameByname; any match shows
				// topxcallicon, which getView hides again on every bind.
				if(vsc_database!=null && vsc_database.isOpen())
				{
					ImageView topxcallicon = (ImageView) view.findViewById(R.id.topxcallicon);
					TextView number = (TextView) view.findViewById(R.id.number);
					String Usernamenumber=number.getText().toString();
					
					if(Usernamenumber==null) Usernamenumber="";
					
					Usernamenumber=Usernamenumber.replaceAll("[^0-9]", "");
					
					Cursor c=vsc_database.GetusernameByname(Usernamenumber);
					
					if(c !=null && c.getCount()>0)
					{
						topxcallicon.setVisibility(View.VISIBLE);
						
						c.close();
					}
				}
				
			}

		}

		@Override
		public void onError(Integer t) {
			View view = phonebook_listview_all.findViewWithTag(t);
			if (view != null) {
				ImageView iv = (ImageView) view.findViewById(R.id.imageView);
				iv.setImageResource(R.drawable.icon50);
			}
		}

	};
	/**
	 * Weakly held bitmap cache keyed by URL.
	 */
	public class ImageCache extends WeakHashMap<String, Bitmap> {
		private static final long serialVersionUID = 1L;
		/**
		 * True only when the key is present and maps to a non-null bitmap; as a WeakHashMap it
		 * drops an entry once its key string is no longer strongly reachable.
		 */
		public boolean isCached(String url) {
			return (this.containsKey(url) && this.get(url) != null);
		}
	}

	
	ListView phonebook_listview_all=null;
	/**
	 * All overrides pass straight to AsyncQueryHandler except onQueryComplete. Both queries use
	 * token 0 and a null cookie, so the full load and searches are handled the same way.
	 */
	private class MyAsyncQueryHandler extends AsyncQueryHandler {

        public MyAsyncQueryHandler(ContentResolver cr) {
            super(cr);
        }

        protected Handler createHandler(Looper looper) {
            return super.createHandler(looper);
        }

        public void handleMessage(Message msg) {
            super.handleMessage(msg);

        }

        protected void onDeleteComplete(int token, Object cookie, int result) {
            super.onDeleteComplete(token, cookie, result);
        }

        protected void onInsertComplete(int token, Object cookie, Uri uri) {
            super.onInsertComplete(token, cookie, uri);
        }

        protected void onUpdateComplete(int token, Object cookie, int result) {
            super.onUpdateComplete(token, cookie, result);
        }

        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
        	
        	 Log.i(THIS_FILE, "onQueryComplete dsd******** token token:"+token);
        	 
        	 // A search with no match shows an empty list.
        	 if(cursor != null && cursor.getCount() == 0){
        		 listItem_all_contact.clear();
        		 setAdapter1(listItem_all_contact);
        	 }
        	 if(cursor != null && cursor.getCount() > 0){
        		 
        		 Log.i(THIS_FILE, "onQueryComplete ******************* cookie begin:"+cookie);
        		 
        	   ArrayList<ContentValues> list = new ArrayList<ContentValues>();
        	   cursor.moveToFirst();
    		  
    		   HashMap<String, Object> userlist=new HashMap<String, Object>();     		   
    		   userlist.clear();
    		   
    		   ArrayList<HashMap<String, Object>> listItem_all_contact_tmp=new ArrayList<HashMap<String, Object>>();
    		   listItem_all_contact_tmp.clear();
    		   	           		     				
    	            
    	            String username="";          
    	            String usernumber="";
    	            String sort_key="";
    	            long contactId=0;
    	            long photoId=0;
    	          
    		   // Columns are read by index, so the order must match the projections in
    		   // PostHandlerphonebookdata_init and PostHandlermatchphonebook: 1 name, 2 number, 3
    		   // sort key, 4 photo id, 5 lookup key, 6 contact id.
    		   for(int i=0;i<cursor.getCount();i++)
    		   {
    			  cursor.moveToPosition(i);
    			 
    		   	 username = cursor.getString(1);
    	         usernumber = cursor.getString(2);
    	         sort_key = cursor.getString(3);
    	         photoId = cursor.getLong(4);
    	         String LOOKUP_KEY = cursor.getString(5);
    	         contactId=cursor.getLong(6);
    	         HashMap<String, Object> map = new HashMap<String, Object>();
				
				//===add item
    	         map.put("name", username);
    	         map.put("number", usernumber);
    	         map.put("sort_key", sort_key);
    	         map.put("photoid", photoId);
    	         map.put("LOOKUP_KEY", LOOKUP_KEY);
    	         map.put("contactid", contactId);
    	         
    	         // Rows with a null name or number are dropped, and so is any row whose exact
    	         // number string was already seen, so the first in sort order wins: (Ann, 555)
    	         // then (Bob, 555) keeps only Ann. Numbers that differ only in formatting count as
    	         // different.
    	         if(usernumber !=null && username !=null)
    	         {
    	        	
    	           String username_exist=(String)userlist.get(usernumber);
    	           
    	           if(username_exist ==null)
    	           {
    	        	   userlist.put(usernumber, username);            	         
    	        	   listItem_all_contact_tmp.add(map);
    	           }               
    	         }      
    		   }
    		   
    		   userlist.clear();
    		   
    		 
    			   
    		   // The new rows replace the old ones in one block; setAdapter1 then builds an
    		   // adapter over its own copy, so the list and the adapter agree on positions until
    		   // the next query.
    		   synchronized(listItem_all_contact)
    		   {
    			   listItem_all_contact.clear();
	    		   listItem_all_contact.addAll(listItem_all_contact_tmp);
	    		   listItem_all_contact_tmp.clear();	 
    		   }
    		 
    		   // The empty result was handled before this branch, so only a non-empty list rebinds
    		   // here.
    		   if(listItem_all_contact.size()>0)
    		      setAdapter1(listItem_all_contact);
    		   
    		   Log.i(THIS_FILE, "onQueryComplete ******************** cookie end:"+cookie+" listItem_all_contact:"+listItem_all_contact.size());
        	 }
        	 // A null cursor changes nothing; any other cursor is closed after use.
        	 if(cursor != null) cursor.close();
        }
    }
  //====if data load ok,display contact list
    private void setAdapter(List<ContentValues> list) {
        adapter = new ListAdapter(this, list);  
        
        phonebook_listview_all.setAdapter(adapter);
       
    }
    /**
     * Gives the list a new ListAdapter over a copy of the given rows, with sections recomputed
     * from them.
     */
    private void setAdapter1(ArrayList<HashMap<String, Object>> listItem_all_contact) {
    	   Log.d(THIS_FILE, "setAdapter1 listItem_all_contact:"+listItem_all_contact.size());
        adapter = new ListAdapter(this, listItem_all_contact);  
        
        phonebook_listview_all.setAdapter(adapter);
       
    }
	HashMap<String, Object> selectmember=null;
  	
  	 /**
  	  * Pauses image loading during touch scrolls and flings; once the list goes idle, loadImage
  	  * limits loading to the visible rows and resumes it.
  	  */
  	 AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {

  		@Override
  		public void onScrollStateChanged(AbsListView view, int scrollState) {
  			switch (scrollState) {
  			case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
  				Log.d(THIS_FILE, "SCROLL_STATE_FLING");
  				syncImageLoader.lock();
  				break;
  			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
  				Log.d(THIS_FILE, "SCROLL_STATE_IDLE");
  				loadImage();
  				break;
  			case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
  				syncImageLoader.lock();
  				break;
  			}
  		}

  		@Override
  		public void onScroll(AbsListView view, int firstVisibleItem,
  				int visibleItemCount, int totalItemCount) {

  		}

  	};  
  //========get the upper-case initial letter of the sort key, or "#"
  	private String getAlpha(String str) {
    	if (str == null) {
    		return "#";
    	}
    	
    	if (str.trim().length() == 0) {
    		return "#";
    	}
    	
    	char c = str.trim().substring(0, 1).charAt(0);
    	
    	// 正则表达式，判断首字母是否是英文字母
    	Pattern pattern = Pattern.compile("^[A-Za-z]+$");
    	if (pattern.matcher(c + "").matches()) {
    		return (c + "").toUpperCase();
    	} else {
    		return "#";
    	}
    }
  
  //===to senddialog
  	public class Share_contact_sendDialog extends Dialog implements android.view.View.OnClickListener
  	{
  		Context        	context=null;
  		String 			username="";
  		String 			usernumber="";
  		
  		public Share_contact_sendDialog(Context _context,String _username,String _usernumber) 
  		{
  			super(_context);
  	        this.context = _context;
  	        this.username = _username;
  	        this.usernumber = _usernumber;
  	    }		

  		@Override
  	     protected void onCreate(Bundle savedInstanceState) 
  	     {
  	      super.onCreate(savedInstanceState);	 
  	      //去掉Activity 顶部的标题栏 
  	      requestWindowFeature(Window.FEATURE_NO_TITLE);

  	      // requestWindowFeature was called before this line because window features must be set
  	      // before the content view is added.
  	      this.setContentView(R.layout.share_contact_send);
  	      
  	      Window window = getWindow();
  	      
  	      WindowManager.LayoutParams lp = window.getAttributes(); 	      	     
  	      TextView share_contact_name = (TextView) this.findViewById(R.id.share_contact_name);
  	  	  Button share_contact_cancel=(Button) findViewById(R.id.share_contact_cancel);
  			Button share_contact_send=(Button) findViewById(R.id.share_contact_send);	
  			
  			share_contact_cancel.setOnClickListener(this);
  			share_contact_send.setOnClickListener(this);
  			
  			share_contact_name.setText(username);
  			
  			// The dialog takes 95% of the display width, so 1080 px gives 1026, and its height
  			// wraps its content.
  			lp.width = (int)(((Activity)context).getWindowManager().getDefaultDisplay().getWidth()*0.95);
  			lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;

  	      getWindow().setAttributes(lp);
  	      
  	     }
  		
  		@Override
  		 public void onClick(View v) {
  			int view_id = v.getId();
  			
  			if (view_id == R.id.share_contact_cancel) 
  			{
  				dismiss();
  			}
  			else if (view_id == R.id.share_contact_send) 
  			{
  				String sendtext="";
  				Log.d(THIS_FILE, "getlookupkey----------:"+getlookupkey);		
  				
  							// With no lookup key there is no vCard to send, so the dialog only
  							// closes and no result is set.
  							if(getlookupkey ==null)
  							{
  								dismiss();
  							}
  							else
  							{
  								String vcard_string=getVCF(getlookupkey);							
  								
  								if(vcard_string!=null)
  								{
  									sendtext+=vcard_string;
  								}
  								
  								// Returns result code 1001 with account 1, the name, the number
  								// and the vCard as sendtext (empty if unreadable), then finishes
  								// the activity before closing the dialog.
  								Intent Intent_chat_user=getIntent();//chat_user
  						        	Bundle b = new Bundle();
  						        	b.putInt("account", 1);
  						        	b.putString("username", username);
  						        	b.putString("sendtext", sendtext);
  						        	b.putString("usernumber", usernumber);
  						        	
  						        	Intent_chat_user.putExtras(b);
  						        	setResult(1001,Intent_chat_user);
  						        	finish();
  						        
  						        	
  						        	dismiss(); 	       
  								}
  						        
  			}
  			else{
  				dismiss();  
  			}
  		} 	
  		
  	}

  	private static class ViewHolder_all {
          TextView alpha;
          TextView name;
          TextView number;
          ImageView imageView;
          ImageView topxcallicon;
      }
  /**
   * Alphabetical list with a section index: alphaIndexer maps each initial from getAlpha to the
   * first position that has it, and sections holds those initials sorted. For rows Alice, Anna,
   * Bob, 9x the map is A to 0, B to 2, # to 3, and sections is #, A, B, since '#' sorts before
   * letters.
   */
  private class ListAdapter extends BaseAdapter implements SectionIndexer {
      private LayoutInflater inflater;
      private List<ContentValues> list;
      private HashMap<String, Integer> alphaIndexer;
      private String[] sections;
      ArrayList<HashMap<String, Object>> listItem_all_contact=new ArrayList<HashMap<String, Object>>();

      public ListAdapter(Context context, List<ContentValues> list) {
          this.inflater = LayoutInflater.from(context);
          this.list = list;
          alphaIndexer = new HashMap<String, Integer>();
          
          for (int i = 0; i < list.size(); i++) {
              String name = getAlpha(list.get(i).getAsString(SORT_KEY));
              if (!alphaIndexer.containsKey(name)) {
                  alphaIndexer.put(name, i);
              }
          }
          Set<String> sectionLetters = alphaIndexer.keySet();

          ArrayList<String> sectionList = new ArrayList<String>(sectionLetters);

          Collections.sort(sectionList);

          sections = new String[sectionList.size()];

          sectionList.toArray(sections);
      }
      /**
       * Copies the given rows, so later changes to the caller's list do not shift this adapter's
       * positions.
       */
      public ListAdapter(Context context, ArrayList<HashMap<String, Object>> listItem_all_contact) {
          this.inflater = LayoutInflater.from(context);
          this.listItem_all_contact=new ArrayList<HashMap<String, Object>>();
          if(listItem_all_contact !=null)
          {
        	  this.listItem_all_contact.addAll(listItem_all_contact);
          }          
          alphaIndexer = new HashMap<String, Integer>();
          
          
          for (int i = 0; i < listItem_all_contact.size(); i++) 
          {
              String name = getAlpha((String)listItem_all_contact.get(i).get("sort_key"));
              if (!alphaIndexer.containsKey(name)) 
              {
                  alphaIndexer.put(name, i);
              }
          }
          
          Log.d(THIS_FILE, "Getpath1 wholeID id :" + alphaIndexer);
          Set<String> sectionLetters = alphaIndexer.keySet();

          ArrayList<String> sectionList = new ArrayList<String>(sectionLetters);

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

      @Override
      public View getView(int position, View convertView, ViewGroup parent){
          ViewHolder_all holder = new ViewHolder_all();

          TextView alpha = null;
          ImageView imageView = null;
          TextView name = null;
          TextView number = null;
          ImageView topxcallicon = null;
                
          if (convertView == null) {
              convertView = inflater.inflate(R.layout.list_item, null);
          }
          // The position tag lets onImageLoad and onError find this row with findViewWithTag; a
          // recycled view takes the new position.
          convertView.setTag(position);
          
          alpha = (TextView) convertView.findViewById(R.id.alpha);
          name= (TextView) convertView.findViewById(R.id.name);
          imageView = (ImageView) convertView.findViewById(R.id.imageView);
          number = (TextView) convertView.findViewById(R.id.number);
          topxcallicon = (ImageView) convertView.findViewById(R.id.topxcallicon);
          
          HashMap<String, Object> map = new HashMap<String, Object>();
          map=listItem_all_contact.get(position);
          
          String username=(String)map.get("name");
          String usernumber = (String)map.get("number");
          name.setText(username);
          number.setText(usernumber);
          
          // Both ids are unboxed from the Long values onQueryComplete stored; together they form
          // the loader key, so contact 12 with photo 40 gives "12photoid:40".
          long contactid=(Long)map.get("contactid");
          long photoid=(Long)map.get("photoid");
          
          // 获取位置
          String currentStr = getAlpha((String)listItem_all_contact.get(position).get("sort_key"));
          
          String previewStr;
          // A letter header shows only when the initial differs from the previous row's; row 0 is
          // compared with a space, which getAlpha never returns, so the first row always has a
          // header.
          if ((position - 1) >= 0) {
              previewStr = getAlpha((String)listItem_all_contact.get(position - 1).get("sort_key"));
          } else {
              previewStr = " ";
          }
          
          topxcallicon.setVisibility(View.GONE);
          
          if (!previewStr.equals(currentStr)) {
              alpha.setVisibility(View.VISIBLE);
              alpha.setText(currentStr);
          } else {
              alpha.setVisibility(View.GONE);
          }


          //将头像显示出来
          imageView.setImageResource(R.drawable.contact_default_icon);         
          // The default icon is set first so a recycled row does not keep the previous contact's
          // photo before the loader calls back.
          syncImageLoader.loadImage(position, contactid+"photoid:"+photoid, imageLoadListener);
         
          return convertView;
      }

      @Override
      public int getPositionForSection(int section) {
          // A section index past the end falls back to position 0.
          if (section >= sections.length) {
              return 0;
          }
          return alphaIndexer.get(sections[section]);
      }

      @Override
      public int getSectionForPosition(int position) {
     
    	  // Linear scan for the section that holds this row's initial; 0 if none matches.
    	  String key=getAlpha((String)listItem_all_contact.get(position).get("sort_key"));
    	  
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
      public Object[] getSections() {
          return sections;
      }
  }
	  
  	@Override	
  	public boolean onKeyDown (int keyCode, KeyEvent event)
  	{
  		 return super.onKeyDown(keyCode, event);
  	}
  	
  	 
  	 //====post task for init
  	 
  	 private Handler mHandler = new Handler();
   	 /**
   	  * Sets the load flag and, 100 ms later on the main thread, starts the full phone query sorted
   	  * by sort_key with localized collation.
   	  */
   	 void PostHandlerphonebookdata_init(int msgid)
   	 {
   		 is_contact_load = 1;
   		 
   		  Message message = new Message();
   		  message.what =msgid;
   		 
   		  Runnable r = new Runnable() {
                @Override
                public void run() {
                	String PHONES_PROJECTION_all[] = new String[] {
                			Phone._ID,
                			Phone.DISPLAY_NAME,
                			Phone.NUMBER,
                			Phone.SORT_KEY_PRIMARY, 
                			Phone.PHOTO_ID, 
                            Phone.LOOKUP_KEY,
                            Phone.CONTACT_ID
                			};
                      
                    // The projection order fixes the column indexes that onQueryComplete reads.
                    asyncQuery.startQuery(0, null, Phone.CONTENT_URI,
                    		PHONES_PROJECTION_all, null, null, SORT_KEY + " COLLATE LOCALIZED asc");
                                             	         
                }
            };


            mHandler.postDelayed(r, 100);
   	 }
  	 
   	//===match phone book data   	 
  	 void PostHandlermatchphonebook(String GetEnterTxt)
  	 {
  		 // A null text starts no search.
  		 if(GetEnterTxt != null)
  		 {
  			 final String number=GetEnterTxt;
  			 
  			
  			Runnable r = new Runnable() {
                 @Override
                 public void run() {
                	 // The typed text is bound as a LIKE argument with % on each side, so "an"
                	 // matches both "Anna" and "Joan"; % or _ typed by the user still act as
                	 // wildcards.
                	 String select = "display_name  like ?";
                	 String[] selectArgs = new String[] { "%" + number + "%" };
                		String PHONES_PROJECTION_all[] = new String[] {
                    			Phone._ID,
                    			Phone.DISPLAY_NAME,
                    			Phone.NUMBER,
                    			Phone.SORT_KEY_PRIMARY, 
                    			Phone.PHOTO_ID, 
                                Phone.LOOKUP_KEY,
                                Phone.CONTACT_ID
                    			};
                          
                        asyncQuery.startQuery(0, null, Phone.CONTENT_URI,
                        		PHONES_PROJECTION_all, select, selectArgs, SORT_KEY + " COLLATE LOCALIZED asc");
                                                 	         
                 }
             };


             // Each edit posts its own delayed query and earlier ones are not cancelled, so every
             // search that completes replaces the list in turn.
             mHandler.postDelayed(r, 100);
     	 

  		 }
  	 }
}
