/*
 * Shows stored contacts grouped under letter header rows, lets the user filter them by name, and
 * opens a dialog of call and chat actions for a tapped row. onCreate builds the row maps once
 * through get_vsc_phone_book_for_chat, which reads contacts from DBAdapter, resolves each name
 * through GetPhoneBook, adds one header row per initial letter and sorts everything by name. The
 * adapter draws from listItem_vsc_chatuser, which the text filter rewrites in place. onResume
 * takes the first full snapshot into g_listItem_back_chatuser, and filtering does nothing until
 * that snapshot exists. Call_Process_Dialog sends call broadcasts or starts the chat and callback
 * screens with the tapped row's name and number.
 */
package com.LorreTix.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.SQLException;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.LorreTix.R;
import com.LorreTix.db.DBAdapter;
import com.LorreTix.utils.Log;
import com.LorreTix.utils.PreferencesProviderWrapper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class select_chat_user extends Activity {
	
	private static final String THIS_FILE = "select_chat_user";
	
	ListView select_chatuser_listview = null;
	
	EditText selectuser_contactindex = null;
	
	ChatUserSimpleAdapter listItem_chat_user_Adapter = null;
	
	/**
	 * Copy of the visible rows made in each onResume; besides logging, it seeds the unfiltered
	 * snapshot on the first resume.
	 */
	ArrayList<HashMap<String, Object>> listItem_chatuser = null;
	
	/**
	 * The list the adapter is bound to. It is only cleared and refilled, never reassigned, so the
	 * adapter keeps seeing the same object; each change is followed by notifyDataSetChanged.
	 */
	ArrayList<HashMap<String, Object>> listItem_vsc_chatuser = null;
	
	/**
	 * Full, unfiltered rows captured once in the first onResume; while it is null the filter in
	 * afterTextChanged does nothing.
	 */
	ArrayList<HashMap<String, Object>> g_listItem_back_chatuser = null;
	
	/**
	 * Scratch copy of the full list that the filter iterates over while it clears and refills the
	 * visible list.
	 */
	ArrayList<HashMap<String, Object>> g_listItem_back_switch_chatuser = null;
	
	private Button selectuser_chatwatch =null;
	
	/**
	 * One sortable entry, either a contact or a letter header; a header carries its letter as
	 * username and "del" as phonenumber.
	 */
	public class Content_body {
		public String username;
		public String phonenumber;
		public long titlepicid;
		public long indexpicid;
		public Content_body(String musername,String mphonenumber,long mtitlepicid,long mindexpicid) {
			super();
			username = musername;
			phonenumber = mphonenumber;
			titlepicid = mtitlepicid;
			indexpicid = mindexpicid;
		}
		public String getKey() {
			return username;
		}
	}
	
	/**
	 * Orders entries by username ignoring case. Example: "A" against "Alice" is negative because
	 * the shorter prefix sorts first, so header A lands before the A contacts, while "B" against
	 * "Alice" is positive.
	 */
	public class ContentComparator implements Comparator<Object> {
		public int compare(Object o1, Object o2) {
			// The result stays -1 when either key is null as well as when c1 sorts first.
			int result = -1;
			Content_body c1 = (Content_body) o1;
			Content_body c2 = (Content_body) o2;
			if ((null != c1.getKey()) && (null != c2.getKey()))
			{
				if (c1.getKey().compareToIgnoreCase(c2.getKey()) > 0)
				{
					result = 1;
				} 
				else if (c1.getKey().compareToIgnoreCase(c2.getKey())==0)
				{
					result = 0;
				}
			}
			return result;
		}
	}
	
	/**
	 * Staging list shared by get_vsc_phone_book_for_chat and haveexistchar; it is filled, sorted,
	 * turned into maps and emptied within one load.
	 */
	List<Content_body> list_tmp = new ArrayList<Content_body>();
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.select_chat_user);
  
        select_chatuser_listview = (ListView) findViewById(R.id.selectuser_listview);
        
        // Name and number come from the tapped row's TextViews, so the dialog gets exactly what
        // that row displays. Header rows make themselves clickable in getView, so they take the
        // touch and this listener only runs for contact rows.
        select_chatuser_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
 
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						Log.d(THIS_FILE, "onListItemClick position:"+position+" id:"+id +" View:"+view);
						
						TextView username = (TextView) view.findViewById(R.id.name);
						TextView usernumber = (TextView) view.findViewById(R.id.phonenumber);
						
						Call_Process_Dialog cd = new Call_Process_Dialog(select_chat_user.this,username.getText().toString(),usernumber.getText().toString());
						
						cd.show();
					}
			      });       
        
        selectuser_chatwatch = (Button) findViewById(R.id.selectuser_chatwatch);
        
        listItem_chatuser = new ArrayList<HashMap<String, Object>>();
        listItem_vsc_chatuser = new ArrayList<HashMap<String, Object>>();
        g_listItem_back_switch_chatuser = new ArrayList<HashMap<String, Object>>(); 
        
        // Fills listItem_vsc_chatuser in place; the adapter below receives that same list object.
        get_vsc_phone_book_for_chat();

        // The from/to arrays satisfy SimpleAdapter, but the overridden getView binds each row from
        // the maps itself.
        listItem_chat_user_Adapter = new ChatUserSimpleAdapter(
        		this, 
        		listItem_vsc_chatuser,
                R.layout.select_chatuser_item,
                new String[] {"contactIcon", "name", "number", "operate_option"},
                new int[] {R.id.contactIcon, R.id.name, R.id.phonenumber, R.id.operate_option});     
        
        select_chatuser_listview.setAdapter(listItem_chat_user_Adapter);
         
        selectuser_chatwatch.setOnClickListener(new Button.OnClickListener()
        {
	          public void onClick(View v)
	          {
	        	  finish();
	          }
        });
         
        selectuser_contactindex = (EditText) findViewById(R.id.selectuser_contactindex);
        selectuser_contactindex.addTextChangedListener(new TextWatcher() {
  					
  					public void onTextChanged(CharSequence s, int start, int before, int count) {
  						
  					}
  					
  					public void beforeTextChanged(CharSequence s, int start, int count, int after) {
  						
  					}
  					
  					// Rebuilds the visible list from the full snapshot on every edit, so deleting
  					// characters widens the result again. The match is a case-insensitive
  					// substring test: "li" keeps "Alice" because "ALICE".indexOf("LI") is 1.
  					// Header rows are matched by their letter too, so header L stays for "l" but
  					// not for "li".
  					public void afterTextChanged(Editable s) {
  						String GetEnterTxt = selectuser_contactindex.getText().toString();
  								
  						if (g_listItem_back_chatuser != null)
  						{
  							
  							if(listItem_vsc_chatuser != null)
  							{
      							
      							if(g_listItem_back_switch_chatuser == null)
      								g_listItem_back_switch_chatuser = new ArrayList<HashMap<String, Object>>();
      							 
      			                synchronized(listItem_vsc_chatuser)
      			                {

      			                	// Iterates over a copy because the visible list is cleared and
      			                	// refilled in the same pass.
      			                	g_listItem_back_switch_chatuser.clear();
      			                	g_listItem_back_switch_chatuser.addAll(g_listItem_back_chatuser);
      			                	
                    				listItem_vsc_chatuser.clear();
                    				
                                	if((GetEnterTxt != null) && (GetEnterTxt.length() > 0))
                                	{
                    					
                    					Iterator<HashMap<String, Object>> iter = g_listItem_back_switch_chatuser.iterator(); 
                    					 
                    					while(iter.hasNext())
                    					{
                    						
                    						HashMap<String, Object> map =  iter.next();
                    						
                    						String name_user = map.get("name").toString();
                    						
                    						if((null != name_user)&&(name_user.toUpperCase().indexOf(GetEnterTxt.toUpperCase()) >= 0))
                                			
                    							listItem_vsc_chatuser.add(map);
                    					}
                    					 
                                	}
                                	else
                                	{
                                		// Empty text restores every row, headers included.
                                		listItem_vsc_chatuser.addAll(g_listItem_back_chatuser);
                                	}
      			                }
      			                
      			                listItem_chat_user_Adapter.notifyDataSetChanged();
  							}
  							
  						}
  					}
					});
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
		finish();
	}

    /**
     * onResume also runs after onCreate, so the first snapshot taken here holds the complete list
     * before any filtering.
     */
    @Override
	protected void onResume() {
		super.onResume();
		
		listItem_chatuser.clear();
		
		if(listItem_vsc_chatuser != null)
			listItem_chatuser.addAll(listItem_vsc_chatuser);
		
		if((listItem_chatuser != null) && (listItem_chatuser.size() > 0))
		{
			Log.d("select_chat_user","listItem_chatuser:"+listItem_chatuser.size());
			Log.d("select_chat_user","username:"+listItem_chatuser.get(0).get("name"));
		}
		
        listItem_chat_user_Adapter.notifyDataSetChanged();
        
        
        // Only the first resume fills the snapshot. Later resumes keep the original full list, so
        // a filter that was active when the screen paused does not shrink it.
        if(g_listItem_back_chatuser == null)
        {
			Log.d("select_chat_user","number_userqq*************************** :"+GetPhoneBook.GetItemNumber());
			
			g_listItem_back_chatuser = new ArrayList<HashMap<String, Object>>();
			
			g_listItem_back_chatuser.addAll(listItem_chatuser);
        }
        
	}
	
    
	/**
	 * Returns true as soon as one staged name starts with stchar, ignoring case. Example: with
	 * "bob" and "Carl" staged, only the checks for B and C succeed.
	 */
	boolean haveexistchar(String stchar)
    {
    	boolean findchar = false;
    	
        for (int index = 0; index < list_tmp.size(); index++) 
        {         	
        	Content_body content  = (Content_body) list_tmp.get(index);        	
        	String name = (String) content.getKey();
        	
        	if((null != name)&&(null != stchar)&&(name.toUpperCase().indexOf(stchar.toUpperCase()) == 0))
        	{
        		findchar = true;
        		
        		break;
        	}
        }
    	
        return findchar;
    }
    
	/**
	 * Rebuilds the row maps from the database. Contacts are staged first, headers are added,
	 * everything is sorted, then maps are made. The result is 0 on every path.
	 */
	int get_vsc_phone_book_for_chat()
	{
		// Clears both lists so a second call rebuilds the rows rather than appending to them.
		this.listItem_vsc_chatuser.clear();
		list_tmp.clear();
		DBAdapter databaseLorreTix = new DBAdapter(select_chat_user.this);
		try {
			databaseLorreTix.open();
		} catch (SQLException sql) {
			// When the database cannot be opened, a toast is shown and the method returns with the
			// list left empty.
			Toast.makeText(this, "Sqlite SQLException,please try again.", Toast.LENGTH_LONG).show();
			return 0;
		}
				
		List<contactbody> accountsList = databaseLorreTix.getListContacts();
		
		for (contactbody contact : accountsList) 
		{      
			// The displayed name is looked up from the number through GetPhoneBook and overwrites
			// the stored name.
			String getusername = GetPhoneBook.GetuernameBynumber(contact.usernumber);
			
			contact.username = getusername;
			
			// Drops a contact whose lookup gives null, or whose name and number are both empty. An
			// empty name with a number is kept and sorts before every header, since "" compares
			// lower than any letter.
			if(getusername == null || (getusername.length() == 0 && contact.usernumber.length() == 0))
				continue;
			
			Content_body mcontent = new Content_body(contact.username,contact.usernumber,2130837870L,2130837722L);
			list_tmp.add(mcontent);
			
			Log.d(THIS_FILE, "contact :" + contact.id);
			Log.d(THIS_FILE, "contact :" + contact.username);
			Log.d(THIS_FILE, "contact :" + contact.usernumber);
		}
		
		databaseLorreTix.close();
		
		// add a section header row for every initial letter that has contacts
        for(int index = 0; index < 26; index++)
        {  
        	// Only A to Z get headers. A name starting with a digit gets no header and sorts
        	// before header A.
        	char test = (char)('A' + index);
        	
        	if(haveexistchar(String.valueOf(test)) == true)
        	{
                // The "del" number is what getView uses to recognize this as a header row.
                Content_body mcontent = new Content_body(String.valueOf(test),"del",0,0);
                list_tmp.add(mcontent);
        	}
	   	}
	    	
    	ContentComparator comp = new ContentComparator();
    	// After sorting, each header sits directly before its contacts: [Bob, Alice, A, B] becomes
    	// [A, Alice, B, Bob].
    	Collections.sort(list_tmp,comp);
    	
        for (int index = 0; index < list_tmp.size(); index++) 
        {         	
        	Content_body content  = (Content_body) list_tmp.get(index);
        	
            HashMap<String, Object> map = new HashMap<String, Object>();

            // Every row, headers included, carries the same two drawable ids; getView hides or
            // ignores them for headers.
            map.put("contactIcon", R.drawable.ic_button_contacts);
            
            map.put("name", content.username);
            
            map.put("number", content.phonenumber);

            map.put("operate_option", R.drawable.contact_to_call);

            listItem_vsc_chatuser.add(map);
            
        }
        
        // Once the maps are built, the rows live only in listItem_vsc_chatuser.
        list_tmp.clear();
        
    	return 0;
	}

    /**
     * Binds rows itself from listItem_vsc_chatuser by position. The same list is passed to the
     * superclass, so the row count follows the filter.
     */
    public class ChatUserSimpleAdapter extends SimpleAdapter {
        Context mcontext;	
        public ChatUserSimpleAdapter(Context context, List<? extends Map<String, ?>> data,
        		int resource, String[] from, int[] to) {
            super(context, data, resource, from, to);
            	mcontext = context;
        }
       
        @Override 
        public View getView(int position, View convertView, ViewGroup parent)  {
        	
        	ViewHolder holder;
        	// Child views are looked up once per inflated row and kept in a ViewHolder tag. A
        	// recycled view may have been either kind of row before, so both branches below reset
        	// color, clickability, background and visibility.
        	if (convertView == null) 
        	{
        		convertView = LayoutInflater.from(mcontext).inflate(R.layout.select_chatuser_item, null);
            	
        		holder = new ViewHolder();
        		holder.title_icon = (ImageView) convertView.findViewById(R.id.contactIcon);
        		holder.username = (TextView) convertView.findViewById(R.id.name);
        		holder.phonenumber = (TextView) convertView.findViewById(R.id.phonenumber);
        		holder.index_icon = (ImageView) convertView.findViewById(R.id.operate_option);

        		convertView.setTag(holder);
        	}
        	else {
        		holder = (ViewHolder) convertView.getTag();
        	}
        	
        	// Reads the outer list directly; position stays in range because the superclass counts
        	// that same list and each change is followed by notifyDataSetChanged.
        	Map<String, Object> content = listItem_vsc_chatuser.get(position);
        	
        	String info = (String) content.get("number");
        	
        	// "del" marks a letter section header row
        	if(info.equalsIgnoreCase("del"))
        	{
        		holder.username.setTextColor(Color.WHITE);
        		
        		// A clickable row view handles touches itself, so ListView does not fire
        		// onItemClick for headers.
        		convertView.setClickable(true);
        		
        		convertView.setBackgroundColor(Color.rgb(177, 187, 195)); 
        		
        		// Alpha 00 makes the background fully transparent, clearing any icon left by a
        		// recycled contact row.
        		holder.title_icon.setBackgroundColor(0x00FFFFFF); 
        		
        		holder.index_icon.setBackgroundColor(0x00FFFFFF); 
                
                holder.username.setText((String) content.get("name"));
                
                holder.phonenumber.setVisibility(View.GONE);
                holder.title_icon.setVisibility(View.GONE);
                
                Log.d("mySimpleAdapter", "mySimpleAdapter:"+info+"  position:"+position);
                
        	}
        	else
        	{
        		holder.username.setTextColor(Color.BLACK);
        		
        		// Restores normal item clicks on a view last used for a header.
        		convertView.setClickable(false);
        		
        		convertView.setBackgroundColor(Color.WHITE);
        		
        		// The map values are drawable resource ids stored as Integer in
        		// get_vsc_phone_book_for_chat.
        		holder.title_icon.setBackgroundResource((Integer) content.get("contactIcon"));
        		
        		holder.username.setText((String) content.get("name"));
        		
        		holder.phonenumber.setText((String) content.get("number"));
        		
        		holder.phonenumber.setVisibility(View.VISIBLE);
        		holder.title_icon.setVisibility(View.VISIBLE);

        		holder.index_icon.setBackgroundResource((Integer) content.get("operate_option"));
        	}
            return convertView;
        } 
    }    
    
    /**
     * Holds one row's child views so getView does not repeat findViewById on recycled rows.
     */
    private static class ViewHolder {
	    public ImageView title_icon;
	    public ImageView index_icon;
	    public TextView username;
	    public TextView phonenumber;
	  }
    
	/**
	 * Action dialog for one contact: three call types, callback, chat and cancel.
	 */
	private class Call_Process_Dialog extends Dialog implements
			android.view.View.OnClickListener {
		Context context = null;
		
		String name = "";
		
		String number = "";
		
		TextView call_process_username = null;
		
		TextView call_process_usernumber = null;

		public Call_Process_Dialog(Context context) {
			super(context);

			this.context = context;
		}

		public Call_Process_Dialog(Context context,String name,String number) {
			super(context);

			this.context = context;
			
			this.number = number;
			
			this.name = name;
			
			// An empty number falls back to the name; a contact "alice" with no number then shows
			// "+alice" and passes "alice" to every action.
			if(this.number == null || this.number.length() == 0)
			{
				this.number = name;
			}
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			
			super.onCreate(savedInstanceState);
			
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			
			setContentView(R.layout.call_process_options);
			
			Window window = this.getWindow(); 
            // 得到对话框的布局参数，并按需求修改 
            WindowManager.LayoutParams lp = window.getAttributes(); 
        			
			Log.d(THIS_FILE," getHeight:--"+ select_chat_user.this.getWindowManager().getDefaultDisplay().getHeight()); 
			Log.d(THIS_FILE," getWidth:--"+ select_chat_user.this.getWindowManager().getDefaultDisplay().getWidth());
			
            // The dialog is sized to 67% of the display height and 90% of its width; a 1920x1080
            // display gives 1286 by 972.
            lp.height = select_chat_user.this.getWindowManager().getDefaultDisplay().getHeight(); 
            lp.width = select_chat_user.this.getWindowManager().getDefaultDisplay().getWidth(); 
            
            lp.height = (int) (lp.height*0.67);
            
            lp.width = (int) (lp.width*0.90);

            Log.d(THIS_FILE," height:--"+ lp.height+ " width:"+lp.width); 
            
            // 设置修改 
            getWindow().setAttributes(lp); 
			
			call_process_username = (TextView) findViewById(R.id.call_process_username);
			
			call_process_usernumber= (TextView) findViewById(R.id.call_process_usernumber);
			
			call_process_username.setText(name);
			
			call_process_usernumber.setText("+"+number);
			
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
			
			// Three independent checks follow, and each one can only disable buttons. Free call
			// needs a name hit and sip_connect, chat needs a name hit and chat_connect, and paid
			// call needs sip_connect. Mobile, callback and cancel stay enabled.
			String getusername = GetPhoneBook.GetuernameBynumber(number);
			
			if(getusername == null)
			{
				call_process_chat.setImageResource(R.drawable.chatdisable);
				
				call_process_free_call.setImageResource(R.drawable.userdisable);
				
				call_process_free_call.setEnabled(false);
				
				call_process_chat.setEnabled(false);
			}
			
			if(!GetPhoneBook.chat_connect)
			{
				call_process_chat.setImageResource(R.drawable.chatdisable);
				
				call_process_chat.setEnabled(false);
			}
			
			if(!GetPhoneBook.sip_connect)
			{
				call_process_paid_call.setImageResource(R.drawable.calldisable);
				
				call_process_free_call.setImageResource(R.drawable.userdisable);
				
				call_process_free_call.setEnabled(false);
				
				call_process_paid_call.setEnabled(false);
			}
			
		}

		/**
		 * The three call buttons send the same broadcast action with the number and calltype "1",
		 * "2" or "3" for free, paid and mobile. Every branch ends by dismissing the dialog.
		 */
		public void onClick(View v)  {
			int view_id = v.getId();

			switch (view_id) {
                case R.id.call_process_free_call:
                	Intent intent_makecall = new Intent("com.LorreTix.service.ACTION_HOME_PROCESS_MAKE_CALL");
					intent_makecall.putExtra("number",number);
					intent_makecall.putExtra("calltype", "1");
					sendBroadcast(intent_makecall);
					
					dismiss();

					break;
                    
                case R.id.call_process_paid_call:
                	Intent intent_makecall1 = new Intent("com.LorreTix.service.ACTION_HOME_PROCESS_MAKE_CALL");
					intent_makecall1.putExtra("number",number);
					intent_makecall1.putExtra("calltype", "2");
					sendBroadcast(intent_makecall1);
					
					dismiss();

					break;
					
                case R.id.call_process_mobile_call:
                	Intent intent_makecall2 = new Intent("com.LorreTix.service.ACTION_HOME_PROCESS_MAKE_CALL");
					intent_makecall2.putExtra("number",number);
					intent_makecall2.putExtra("calltype", "3");
					sendBroadcast(intent_makecall2);
					
					dismiss();

					break;
                    
                case R.id.call_process_call_back:
                	
                	Intent intent_call_back = new Intent(select_chat_user.this, callback.class);
                	Bundle bundle_call_back = new Bundle();
                	bundle_call_back.putString("callback", "true");
                	// The stored "username" preference, or "none" if it is unset, goes to the
                	// callback screen as the calling party.
                	PreferencesProviderWrapper mPreferencesProviderWrapper = new PreferencesProviderWrapper(select_chat_user.this);
					String getUserName = mPreferencesProviderWrapper.getPreferenceStringValue("username","none");
					bundle_call_back.putString("calling", getUserName);
					bundle_call_back.putString("called", number);
					intent_call_back.putExtras(bundle_call_back);
					startActivity(intent_call_back);
					dismiss();
					
					break;
                    
					
                case R.id.call_process_chat:
                	
                	// The chat screen receives the name and number under "sendname" and
                	// "usernumber".
                	Intent Intent_chat_user = new Intent(select_chat_user.this, chat_session.class);
		    		
		    		//打包要传递的信息  
		    		Bundle b = new Bundle();
		    		b.putString("sendname", name);
		    		b.putString("usernumber", number);
		    		Intent_chat_user.putExtras(b);
		    		
		    		startActivity(Intent_chat_user);
		    		
                	dismiss();
                	
					break;
					
                case R.id.call_process_cancel:
                	dismiss();
					break;
                    
				default:
					dismiss();
					break;
			
			}
		}

	}
    
	/**
	 * A simpler action dialog with no resizing and no enable rules. Free call and chat also finish
	 * the activity, while paid call, cancel and any other button only dismiss the dialog.
	 */
	public class Chat_Call_Dialog extends Dialog implements
			android.view.View.OnClickListener {
		Context context = null;
		
		String name = "";
		
		String number = "";

		public Chat_Call_Dialog(Context context) {
			super(context);

			this.context = context;
		}

		public Chat_Call_Dialog(Context context,String name,String number) {
			super(context);

			this.context = context;
			
			this.number = number;
			
			this.name = name;
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			
			super.onCreate(savedInstanceState);
			
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			
			setContentView(R.layout.chat_call_options);
			
			Button chat_call_chare = (Button) findViewById(R.id.chat_call_chare);

			chat_call_chare.setOnClickListener(this);

			Button chat_call_free = (Button) findViewById(R.id.chat_call_free);

			chat_call_free.setOnClickListener(this);

			Button chat_call_chat = (Button) findViewById(R.id.chat_call_chat);

			chat_call_chat.setOnClickListener(this);
			
			Button chat_call_cancel = (Button) findViewById(R.id.chat_call_cancel);

			chat_call_cancel.setOnClickListener(this);
			
		}
		
		public void onClick(View v)  {
			int view_id = v.getId();

			switch (view_id) {
                case R.id.chat_call_free:
                	Intent intent_makecall = new Intent("com.LorreTix.service.ACTION_HOME_PROCESS_MAKE_CALL");
					intent_makecall.putExtra("number",number);
					intent_makecall.putExtra("calltype", "1");
					sendBroadcast(intent_makecall);
					
					dismiss();
					
					select_chat_user.this.finish();
					
					break;
                    
                // This button sends calltype "2", the same as the paid call in
                // Call_Process_Dialog.
                case R.id.chat_call_chare:
                	Intent intent_makecall1 = new Intent("com.LorreTix.service.ACTION_HOME_PROCESS_MAKE_CALL");
					intent_makecall1.putExtra("number",number);
					intent_makecall1.putExtra("calltype", "2");
					sendBroadcast(intent_makecall1);
					
					dismiss();
					break;
					
                case R.id.chat_call_chat:
                	
                	Intent Intent_chat_user = new Intent(select_chat_user.this, chat_session.class);
		    		
		    		//打包要传递的信息  
		    		Bundle b = new Bundle();
		    		b.putString("sendname", name);
		    		b.putString("usernumber", number);
		    		Intent_chat_user.putExtras(b);
		    		
		    		startActivity(Intent_chat_user);
		    		
                	dismiss();
					select_chat_user.this.finish();
					break;
                    
                case R.id.chat_call_cancel:
                	dismiss();
					break;
                    
				default:
					dismiss();
					break;
			
			}
		}

	}

	
	
}
