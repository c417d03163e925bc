/*
 * Shows the contacts stored in the app database as a sorted checklist that can be filtered by
 * name, and passes the checked contacts to a broadcast compose screen. get_vsc_phone_book_for_chat
 * fills listItem_vsc_chatuser, which the adapter displays; the first onResume copies that list
 * into g_listItem_back_chatuser, the full list that the search box filters against. Checkbox
 * clicks in the adapter add rows to sendgroupuser and selectmember or remove them; selectmember is
 * keyed by number so a recycled row can redraw its check state. The send button joins the selected
 * names and numbers into two delimited strings for xmpp_send_broadcast.
 */
package com.LorreTix.ui;

import android.app.Activity;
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
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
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

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class xmppBroadcast extends Activity {
	private static final String THIS_FILE = "xmppBroadcast";
    ListView broadcast_listview = null;
	EditText broadcast_contactindex = null;
	ChatUserSimpleAdapter listItem_broadcast_Adapter = null;
	ImageButton xmpp_broadcast_send = null;
	/**
	 * Checked contacts keyed by number, holding each contact's row map; getView reads it to
	 * restore each checkbox, so selections survive filtering and row recycling.
	 */
	HashMap<String, Object> selectmember= null;
	/**
	 * Checked rows in the order they were checked; the send button builds its name and number
	 * strings in this order.
	 */
	ArrayList<HashMap<String, Object>> sendgroupuser = null;
	ArrayList<HashMap<String, Object>> listItem_chatuser = null;
	/**
	 * The list the adapter displays; the filter empties and refills this same instance, so the
	 * adapter sees the changes after notifyDataSetChanged.
	 */
	ArrayList<HashMap<String, Object>> listItem_vsc_chatuser = null;
	/**
	 * Unfiltered list of all rows, captured once in onResume; stays null until then.
	 */
	ArrayList<HashMap<String, Object>> g_listItem_back_chatuser = null;
	/**
	 * Scratch copy of the full list that the filter loop walks.
	 */
	ArrayList<HashMap<String, Object>> g_listItem_back_switch_chatuser = null;
	private Button broadcast_chatwatch = null;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.xmppbroadcast);
 		sendgroupuser = new ArrayList<HashMap<String, Object>>();
    	sendgroupuser.clear();
    	selectmember = new HashMap<String, Object>();
    	selectmember.clear();
    	broadcast_listview = (ListView)findViewById(R.id.broadcast_listview);
    	broadcast_chatwatch  = (Button) findViewById(R.id.broadcast_chatwatch);
    	listItem_chatuser = new ArrayList<HashMap<String, Object>>();
    	listItem_vsc_chatuser = new ArrayList<HashMap<String, Object>>();
 		g_listItem_back_switch_chatuser=new ArrayList<HashMap<String, Object>>();
    	// Has to run before the adapter is built, because the adapter keeps a reference to the
    	// list that this call fills in place.
    	get_vsc_phone_book_for_chat();
    	listItem_broadcast_Adapter = new ChatUserSimpleAdapter(this,
    			listItem_vsc_chatuser,//数据源
    			R.layout.select_chatuser_item,//ListItem的XML实现
    			//动态数组与ListItem对应的子项
    			new String[] {"contactIcon", "name", "number","operate_option"},
    			//ListItem的XML文件里面对应的控件ID
    			new int[] {R.id.contactIcon,R.id.name,R.id.phonenumber,R.id.operate_option});
        //添加并且显示
    	broadcast_listview .setAdapter(listItem_broadcast_Adapter);	
    	broadcast_chatwatch.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				EditText broadcast_contactindex = (EditText) findViewById(R.id.broadcast_contactindex);
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				if (broadcast_contactindex != null && broadcast_contactindex.getWindowToken() != null)
				    imm.hideSoftInputFromWindow(broadcast_contactindex.getWindowToken(), 0);
					// Only the keyboard hide is guarded by the if; finish() runs in either case.
					finish();
			}
    	}); 
        broadcast_contactindex = (EditText) findViewById(R.id.broadcast_contactindex);
		broadcast_contactindex.addTextChangedListener(new TextWatcher() {
			
			public void afterTextChanged(Editable s) {
				String GetEnterTxt = broadcast_contactindex.getText().toString();
					// Rebuilds the displayed list from the full list on each edit, so deleting
					// characters widens the match again.
					synchronized (listItem_vsc_chatuser) {						
						g_listItem_back_switch_chatuser.clear();
						g_listItem_back_switch_chatuser.addAll(g_listItem_back_chatuser);
						listItem_vsc_chatuser.clear();
		                if(GetEnterTxt != null && GetEnterTxt.length()>0){						
							for (HashMap<String, Object> match : g_listItem_back_switch_chatuser) {										
								String name_user=match.get("name").toString();
								// Case-insensitive substring match anywhere in the name: typing
								// "an" keeps "Anna" and "Dan"; a letter header such as "A" stays
								// only while the text is that single letter.
								if(name_user != null && name_user.toUpperCase().indexOf(GetEnterTxt.toUpperCase()) >= 0 ){
	                				listItem_vsc_chatuser.add(match);						                				
								}
							}
		                }else{
	                			// Empty text restores every row, header rows included.
	                			listItem_vsc_chatuser.addAll(g_listItem_back_chatuser);
		                }
				}		                
				listItem_broadcast_Adapter.notifyDataSetChanged();
			}

			public void beforeTextChanged(CharSequence s, int start, int count,int after) {					
			}

			public void onTextChanged(CharSequence s, int start, int before,int count) {
			}
		});
    	
		ImageButton xmpp_broadcast_send = (ImageButton) findViewById(R.id.xmpp_broadcast_send);
    	xmpp_broadcast_send.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				EditText broadcast_contactindex = (EditText) findViewById(R.id.broadcast_contactindex);
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				if (broadcast_contactindex != null && broadcast_contactindex.getWindowToken() != null)
				    imm.hideSoftInputFromWindow(broadcast_contactindex.getWindowToken(), 0);
					// With Anna (123) and Ben (456) checked, this gives username "Anna;Ben;" and
					// usernumber "123|456|"; with nothing checked both stay empty, and the compose
					// screen then closes without sending.
					String username = "";
		    		String usernumber = "";
		    		for(int i=0;i<sendgroupuser.size();i++)
				    {
				    	username += sendgroupuser.get(i).get("name")+";";
				    	usernumber += sendgroupuser.get(i).get("number")+"|";
				    }				
			    	Intent Intent_chat_user = new Intent(xmppBroadcast.this, xmpp_send_broadcast.class);
		    		 //用Bundle携带数据
		    		Bundle b = new Bundle();
		    		b.putString("username",username);
		    		b.putString("usernumber",usernumber);
		    		Intent_chat_user.putExtras(b);		
		           startActivity(Intent_chat_user);
			   	 	// Closes the picker so that leaving the compose screen does not return to it.
			   	 	finish();
			}
    	});
    }
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	finish();
    }
    @Override
    protected void onResume() {    	
    	super.onResume();
    	// Copies the current display list; on the first resume this copy becomes the unfiltered
    	// backup below.
    	listItem_chatuser.clear();
    	if(listItem_vsc_chatuser != null)
    		listItem_chatuser.addAll(listItem_vsc_chatuser);
    		if(listItem_chatuser != null && listItem_chatuser.size()>0){
        			Log.d(THIS_FILE,"listItem_chatuser:" + listItem_chatuser.size());
        			Log.d(THIS_FILE,"username:" + listItem_chatuser.get(0).get("name"));
        	}
    	listItem_broadcast_Adapter.notifyDataSetChanged();		        
    	// Only the first resume sets the backup, so later resumes keep the full list even if the
    	// display list is filtered at that moment.
    	if(g_listItem_back_chatuser == null){
    		Log.d(THIS_FILE,"number_userqq*************************** :" + GetPhoneBook.GetItemNumber());
    		g_listItem_back_chatuser=new ArrayList<HashMap<String, Object>>();
    		g_listItem_back_chatuser.addAll(listItem_chatuser);
    	}
    }
    
    /**
     * contact body for VR sc
     * 
     */
    public class Content_body 
    {
    	/* username */
        public String		username;
        /* phone number for VR sc*/
    	public String		phonenumber;
    	/*contact picture*/
    	public long		titlepicid;
    	/*contact index*/
    	public long		indexpicid;
        /* the constructor of Content_body */
        public Content_body(String musername,String mphonenumber,long mtitlepicid,long mindexpicid)
        {
        	username		= musername;
        	phonenumber		= mphonenumber;
        	titlepicid	=	mtitlepicid;
        	indexpicid	=	mindexpicid;
        }
    	/*Get the username used as sort key */
        public String getKey()
        {
        	return username;
        }
    }    	
    public class ContentComparator implements Comparator<Object>
    {
        public int compare(Object o1, Object o2)
        {
            // Starts at -1, so a pair where either key is null, or where the first key sorts
            // lower, reports "less than".
            int result			= -1;
            Content_body crm1 	= (Content_body)o1;
            Content_body crm2 	= (Content_body)o2;
            if (crm1.getKey() != null && crm2.getKey() != null)
            {
            	// Case-insensitive order: "ben" against "Anna" gives 1. A header "A" against
            	// "Anna" is a shorter prefix, so it gives -1 and each header sorts just before its
            	// group.
            	if (crm1.getKey().compareToIgnoreCase(crm2.getKey()) > 0)
            	{
            		result = 1;
            	}
            	else if (crm1.getKey().compareToIgnoreCase(crm2.getKey()) == 0)
            	{
            		result = 0;
            	}
            }
            return result;
        }
    }    
    /*结果集列表*/
	List<Content_body> list_tmp=new ArrayList<Content_body>();
    /*对list比较*/
    int haveexistchar(String stchar)
    {
    	// Returns 1 when any collected name starts with stchar (case-insensitive), otherwise 0;
    	// used to decide which letter headers to add.
    	for (int j = 0;j <list_tmp.size();j++)
    	{
    		Content_body tmp = (Content_body)list_tmp.get(j);
    		String name_user=tmp.getKey();
    		if(name_user != null && stchar != null && name_user.toUpperCase().indexOf(stchar.toUpperCase()) == 0)
    		{
    			return 1;
    		}
    	}
    	return 0;
    }
    /**
     * 
     * init phonebook
     */

    int get_vsc_phone_book_for_chat()
    {
    	// Both lists are rebuilt from scratch on each call.
    	listItem_vsc_chatuser.clear();
    	list_tmp.clear();
        DBAdapter databaseLorreTix = new DBAdapter(this);
		try {
			// If the database cannot be opened, the method returns with the display list empty,
			// and the screen shows no contacts.
			databaseLorreTix.open();
		} catch (SQLException e) {
			Toast.makeText(this, "Sqlite SQLException,please try again.", Toast.LENGTH_LONG).show();
			return 0;
		}
    	List<contactbody> accountsList = databaseLorreTix.getListContacts();
		for (contactbody contact : accountsList) {
			// Get the username form phonebook
			contact.username = GetPhoneBook.GetUsername(contact.usernumber);
			// Drops a contact whose looked-up name is null; otherwise it is kept when either the
			// name or the number is non-empty.
			if(contact.username != null && (contact.username.length() != 0 || contact.usernumber.length() != 0)){
					list_tmp.add(new Content_body(contact.username,contact.usernumber,2130837870L, 2130837722L));
		 			Log.d(THIS_FILE,"contact :"+ contact.id);
		 			Log.d(THIS_FILE,"contact :"+ contact.username);
		 			Log.d(THIS_FILE,"contact :"+ contact.usernumber);
	 		}
		}
		databaseLorreTix.close();    	
    	// Walks 'A' to 'Z' (65 + 0 … 65 + 25). A header row with number "del" is added only for
    	// letters that begin some contact name; names starting with other characters get no
    	// header.
    	for(int i=0;i<26;i++)
    	{
    		char test=(char) (65+i);
    		if(haveexistchar(String.valueOf(test)) == 1)
    		{
    			list_tmp.add(new Content_body(String.valueOf(test),"del",0,0));
    		}
    	}
    	ContentComparator comp = new ContentComparator();
    	// After sorting, each header sits before the contacts whose names start with its letter.
    	Collections.sort(list_tmp, comp);
		for (int i = 0;i < list_tmp.size();i++){
			Content_body tmp = (Content_body)list_tmp.get(i);
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("contactIcon", R.drawable.ic_button_contacts);
			map.put("name",tmp.username);
			map.put("number", tmp.phonenumber);						
			map.put("operate_option", R.drawable.contact_to_call);
			map.put("ischeck","false");
			listItem_vsc_chatuser.add(map);													
		}
		// list_tmp is only scratch for building and sorting; the maps in listItem_vsc_chatuser
		// hold the result.
		list_tmp.clear();
    	return 0;
    } 
    public class ChatUserSimpleAdapter extends SimpleAdapter {
    	Context mcontext=null;
   	    public ChatUserSimpleAdapter(Context context, List<? extends Map<String, ?>> data,
   	                           int resource, String[] from, int[] to) {
   	        super(context, data, resource, from, to);
	    	mcontext=context;
   	    }
 		public View getView(final int position, View convertView, ViewGroup parent) {
 			View view;	    	
 			ViewHolder holder;

 			if (convertView == null) {			    			
 				// Rows are inflated from xmppbroadcastitem, not from the layout passed to the
 				// constructor.
 				view = LayoutInflater.from(mcontext).inflate(R.layout.xmppbroadcastitem, null);
 				holder = new ViewHolder();
                holder.checkbox_cb = (CheckBox) view.findViewById(R.id.checkbox_cb);
 				holder.title_icon=(ImageView) view.findViewById(R.id.contactIcon);
 				holder.username = (TextView) view.findViewById(R.id.name);
 				holder.phonenumber= (TextView) view.findViewById(R.id.phonenumber);
 				holder.index_icon=(ImageView) view.findViewById(R.id.operate_option);
 				view.setTag(holder);
 			} else {
 				view = convertView;
 				holder = (ViewHolder) view.getTag();
 				
 			}
 			// Stores the row position in the checkbox id, which the click listener reads back. The
 			// id and listener are reset on each bind, so a recycled view reports its current
 			// position.
 			holder.checkbox_cb.setId(position);
 			holder.checkbox_cb.setOnClickListener(new View.OnClickListener() {
 				public void onClick(View v) {
 					CheckBox checkbox_xmpp=(CheckBox)v;
 					//Convert v to the checkbox_cb！
 					int position = v.getId();
	 				// The position indexes the currently filtered list, so the same position can
	 				// point to a different contact after the filter text changes.
	 				if (position >= 0 && position < listItem_vsc_chatuser.size()) {
	 					// 直接获得item
	 					HashMap<String, Object> gt_tmp = listItem_vsc_chatuser.get(position);
	 					Log.d(THIS_FILE,"number :"+ gt_tmp.get("number")+ " radioposition:" +( position) );	
	 					Log.d(THIS_FILE,"name :"+ gt_tmp.get("name"));
	 					// By the time onClick runs, the click has already toggled the box, so
	 					// false means the user just unchecked it.
	 					if(checkbox_xmpp.isChecked()==false){

	 						for(int i=0;i<sendgroupuser.size();i++)
	 						{
	 							// Removes only the first selected row with the same number,
	 							// together with its selectmember key.
	 							if(sendgroupuser.get(i).get("number").equals(gt_tmp.get("number")))
	 							 {
	 								String obj_id=(String) gt_tmp.get("number");
	 								if(obj_id !=null)
	 								{
	 									if(selectmember.remove(obj_id)!=null)
	 									selectmember.remove(obj_id);
	 								}
	 								sendgroupuser.remove(i);
	 								break;
	 							 }
	 						}
	 					}else{
	 						String obj_id= (String) gt_tmp.get("number");
	 						if(obj_id !=null)
	 						{
	 							selectmember.put((String) gt_tmp.get("number"),gt_tmp);
	 						}
		 					sendgroupuser.add(gt_tmp);
	 					}
	 				}
	 				Log.d(THIS_FILE,"sendgroupuser size:"+ sendgroupuser.size() );
 				}
 			});
 	    	
 	    	Map<String, Object> content=listItem_vsc_chatuser.get(position);
 	    	String info=(String) content.get("number");
 	    	// Header rows, marked by the number "del", are drawn as a grey bar with white text and
 	    	// have no checkbox or number.
 	    	if(info.equalsIgnoreCase("del")){
 		    	holder.username.setTextColor(Color.WHITE);
 		    	view.setBackgroundColor(Color.rgb(177,187,195));
				holder.checkbox_cb.setVisibility(View.GONE);
				
				// 0x00FFFFFF has alpha 0, so it is a fully transparent background.
				holder.title_icon.setBackgroundColor(0x00FFFFFF);
				holder.index_icon.setBackgroundColor(0x00FFFFFF);
	    	    holder.username.setText((String)content.get("name"));
	    	    holder.phonenumber.setVisibility(View.GONE);
	    	    holder.title_icon.setVisibility(View.GONE);
 	    	    Log.d("mySimpleAdapter","mySimpleAdapter:"+info+"  position:"+position);
 	    	}else{
 	    		holder.username.setTextColor(Color.BLACK);
 	    		view.setBackgroundColor(Color.WHITE);

 	    		holder.title_icon.setBackgroundResource((Integer) content.get("contactIcon"));
 	    	    holder.username.setText((String)content.get("name"));
 	    	    holder.phonenumber.setText((String) content.get("number"));
 	    	    holder.phonenumber.setVisibility(View.VISIBLE);
 	    	    holder.title_icon.setVisibility(View.VISIBLE);
 	    	    holder.checkbox_cb.setVisibility(View.VISIBLE);					
 	    	    // Clears the state left over from the view's previous row before setting it from
 	    	    // selectmember, which is keyed by number.
 	    	    holder.checkbox_cb.setChecked(false);
 	    	    holder.index_icon.setBackgroundResource((Integer)content.get("operate_option"));
	 			String obj_id = (String)content.get("number");
				if(obj_id != null)
				{
	    	    	Map<String, Object> usrinfo = (Map<String, Object>) selectmember.get(obj_id);	
	    	    	if(usrinfo==null)
	 	    	    holder.checkbox_cb.setChecked(false);	
	 	    	    else
	 	    	    holder.checkbox_cb.setChecked(true);	
				}
 	    	}
 			return view;
 		}
 	}
    /**
     * Holds the child views of a row view, stored with setTag so a recycled view skips the
     * findViewById lookups.
     */
    private static class ViewHolder {
        public ImageView title_icon,index_icon;
        public TextView username,phonenumber;
        public CheckBox checkbox_cb;
    }
}
