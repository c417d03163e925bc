/*
 * Lets the user tick contacts from a letter-indexed list and forward the message or file described
 * by the launching Intent to each ticked contact. onCreate builds the rows with
 * get_vsc_phone_book_for_chat, and ChatUserSimpleAdapter draws them, adding or removing row maps
 * in sendgroupuser as checkboxes are clicked. The search box rebuilds the shown list from
 * g_listItem_back_chatuser, a snapshot taken on the first onResume, which runs before the user can
 * type. The send button walks sendgroupuser and, for each contact with a number, stores a
 * chat-history row, sends the packet, stores file info for non-text messages and broadcasts a
 * chat-change notice, then closes the screen.
 */
package com.LorreTix.ui;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.LorreTix.R;
import com.LorreTix.db.DBAdapter;
import com.LorreTix.utils.ContactsInfo;
import com.LorreTix.utils.DB_DATA_OP;
import com.LorreTix.utils.Log;
import com.LorreTix.utils.TimeRender;
import com.LorreTix.utils.Xmpp_MsgBody;
import com.LorreTix.utils.xmppsetting;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class transferxmppmsg extends Activity {
	ListView broadcast_listview = null;
	EditText broadcast_contactindex = null;

	/**
	 * Adapter whose backing list is listItem_vsc_chatuser, so filtering and rebuilding that list
	 * in place followed by notifyDataSetChanged is how the view refreshes.
	 */
	ChatUserSimpleAdapter listItem_broadcast_Adapter = null;
	Button xmpp_broadcast_send = null;
	/**
	 * Opened in onCreate and closed in onDestroy; the send handler and SaveMsgbroadcastToDb write
	 * through it.
	 */
	private DBAdapter database = null;

	/**
	 * Row maps the user has ticked, in click order; the same map objects as in
	 * listItem_vsc_chatuser, so contains() in getView restores the tick on recycled rows.
	 */
	ArrayList<HashMap<String, Object>> sendgroupuser = null;

	private final static String THIS_FILE = "transferxmppmsg";

	ArrayList<HashMap<String, Object>> listItem_chatuser = null;
	ArrayList<HashMap<String, Object>> listItem_vsc_chatuser = null;
	/**
	 * Full unfiltered row list, copied once on the first onResume and never refreshed afterwards;
	 * the search filter always restores from it.
	 */
	ArrayList<HashMap<String, Object>> g_listItem_back_chatuser = null;
	/**
	 * Scratch copy of the snapshot that the filter iterates over while refilling
	 * listItem_vsc_chatuser.
	 */
	ArrayList<HashMap<String, Object>> g_listItem_back_switch_chatuser = null;
	private Button broadcast_chatwatch=null;

	/**
	 * Temporary contact and header entries used only inside get_vsc_phone_book_for_chat; emptied
	 * again before that method returns.
	 */
	List<Content_body> list_tmp = new ArrayList<Content_body>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.transferxmppmsg);
		sendgroupuser = new ArrayList<HashMap<String, Object>>();
		sendgroupuser.clear();

		database = new DBAdapter(this);
		database.open();

		broadcast_listview = (ListView) findViewById(R.id.broadcast_listview);
		broadcast_chatwatch = (Button) findViewById(R.id.broadcast_chatwatch);


		listItem_chatuser = new ArrayList<HashMap<String, Object>>();
		listItem_vsc_chatuser = new ArrayList<HashMap<String, Object>>();
		g_listItem_back_switch_chatuser = new ArrayList<HashMap<String, Object>>();

		// Must run before the adapter is built so the first layout pass already has rows.
		get_vsc_phone_book_for_chat();

		listItem_broadcast_Adapter = new ChatUserSimpleAdapter(this,
				listItem_vsc_chatuser, R.layout.select_chatuser_item,
				new String[] { "contactIcon",
						"name",
						"number",
						"operate_option" }, // index info or friend info
				new int[] { R.id.contactIcon, R.id.name, R.id.phonenumber,
						R.id.operate_option });

		broadcast_listview.setAdapter(listItem_broadcast_Adapter);


		broadcast_chatwatch.setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {

					   finish();
					}
				});


		broadcast_contactindex = (EditText) findViewById(R.id.broadcast_contactindex);


		broadcast_contactindex
				.addTextChangedListener(new TextWatcher() {

					@Override
					public void onTextChanged(CharSequence s, int start,
							int before, int count) {

					}

					@Override
					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {

					}

					@Override
					public void afterTextChanged(Editable s) {
						String GetEnterTxt;
						GetEnterTxt = broadcast_contactindex.getText()
								.toString();
						// Synchronized on the adapter's list so the clear-and-refill is not
						// interleaved with another thread touching it.
						synchronized (listItem_vsc_chatuser) {
							g_listItem_back_switch_chatuser.clear();
							g_listItem_back_switch_chatuser
									.addAll(g_listItem_back_chatuser);
							listItem_vsc_chatuser.clear();
							if (GetEnterTxt == null
									|| 0 >= GetEnterTxt.length()) {
								listItem_vsc_chatuser
										.addAll(g_listItem_back_chatuser);
							} else {
								for (HashMap<String, Object> map : g_listItem_back_switch_chatuser) {
									String name_user = map.get("name")
											.toString();
									if (name_user
											.toUpperCase()
											.indexOf(
													broadcast_contactindex
															.getText()
															.toString()
															.toUpperCase()) == 0) {
										listItem_vsc_chatuser.add(map);
									}
								}
							}
						}
						listItem_broadcast_Adapter.notifyDataSetChanged();
					}
				});

		Button xmpp_broadcast_send =  (Button) findViewById(R.id.xmpp_broadcast_send);
		xmpp_broadcast_send.setOnClickListener(
		        new View.OnClickListener() {
		            public void onClick(View v) {

		            	String username ="";
		            	String usernumber ="";



		               	// Joined names and numbers are only written to the log; the actual sends
		               	// use each map individually below.
		               	for(int i = 0;i<sendgroupuser.size();i++)
		    	    	{
		               		username =username+sendgroupuser.get(i).get("name")+";";
		               		usernumber =usernumber+sendgroupuser.get(i).get("number")+"|";

		    	    	}

		            	Log.d(THIS_FILE,"xmpp_broadcast_send username:" +username);
		            	Log.d(THIS_FILE,"xmpp_broadcast_send usernumber:" +usernumber);

		              Intent intent = getIntent();
						String filetype = intent.getStringExtra("filetype");
						String fileurl = intent.getStringExtra("fileurl");
						String thumburl = intent.getStringExtra("thumburl");
						String filesize = intent.getStringExtra("filesize");
						String subject = intent.getStringExtra("message_type");
						String SendMsg = intent.getStringExtra("message_text");
						String filepath = intent.getStringExtra("filepath");
						byte[] bb1 = intent.getByteArrayExtra("thumbjpg");
						// One extra map is reused for every recipient; only "msgid" changes
						// between iterations.
						HashMap<String, Object> map = new HashMap<String, Object>();
						map.put("subject", subject);
	                    map.put("filesize", filesize);
	                    map.put("thumbnailurl", thumburl);
	                    map.put("filetype",filetype);
	                    map.put("fileurl", fileurl);
	                    Log.d(THIS_FILE,  "SetSendxmmpSendPacketForPhoto send:"+subject+ "fileurl:"+ fileurl);
	                    Log.d(THIS_FILE,  "SetSendxmmpSendPacketForPhoto send:"+subject+ "thumbnailurl:"+ thumburl);

	                    Bitmap thumbnailjpg = null;
	                    // Thumbnail bytes are optional; without them thumbnailjpg stays null and
	                    // is stored as such.
	                    if(bb1!=null)
	                    {
	                    	thumbnailjpg =  BitmapFactory.decodeByteArray(bb1, 0, bb1.length);
	                    }

	    	            for(int i = 0;i<sendgroupuser.size();i++)
			    	    	{
	    	            	    String sendtousername = (String) sendgroupuser.get(i).get("name");
	    	            	    String sendtousernumber = (String) sendgroupuser.get(i).get("number");

		            							// Recipients without a number (including any header
		            							// row that might be ticked) are skipped entirely.
		            							if(sendtousernumber!=null)
		            				    	    {
		            			            	    // A fresh id per recipient ties the chat-history
		            			            	    // row, the outgoing packet and the file-info row
		            			            	    // together.
		            			            	    String msgid = chat_session.newMsgId();
		            			            	    map.put("msgid", msgid);

		            							   ContactsInfo g_contact_info =  DB_DATA_OP.getPhoneContactsByname(transferxmppmsg.this,sendtousername);
		            							   // Default avatar, replaced by the phone contact's
		            							   // photo when a contact with this display name is
		            							   // found.
		            							   Bitmap phoneicon = BitmapFactory.decodeResource(getResources(),R.drawable.ic_button_contacts);
		              								if(g_contact_info!=null)
		              								{
		              							     phoneicon = g_contact_info.Getphoto();

		              								}
		            			                    /*save data to db */
		            			                    SaveMsgbroadcastToDb(SendMsg,msgid,thumbnailjpg,sendtousername,phoneicon,sendtousernumber);
		            			                    // sent once stored, so the server's ack finds the row
		            			                    xmppsetting.sendPacket_Voice_Msg(sendtousernumber, SendMsg, subject,map);

		            			                    // "1" is a plain text message, which has no file info
		            			                    if(!subject.equalsIgnoreCase("1"))
		            								{
		            									 // File info is written only when a file URL was
		            									 // passed in; an empty or absent URL leaves the file
		            									 // table untouched.
		            									 if(fileurl!=null && fileurl.length() >0)
		            							         {
		            									   ContentValues cvinfo =DB_DATA_OP.ValuesForFileInfo(transferxmppmsg.this, msgid,filetype,filesize,fileurl,filepath,"D",sendtousername ,thumburl, "");
		            				                       if(cvinfo !=null)
		            				                       {
		            				                    	   database.InsertFileInfo(cvinfo);
		            				                       }

		            							         }
		            								}

		            			            	      /*notify the chat change */
		            			            	 	  Intent intent_notify = new Intent("com.LorreTix.phone.ACTION_XMPP_CHAT_C_T_C_MESSAGE");
		          				                      intent_notify.putExtra("notify", "notify-change");
		          				                      transferxmppmsg.this.sendBroadcast(intent_notify);

		                                             }


		            						}


		                     // Closes the screen after every ticked recipient has been processed,
		                     // whether or not anything was sent.
		                     finish();




		            }
		        });

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the DBAdapter opened in onCreate.
		database.close();
		finish();
	}
	@Override
	protected void onResume() {
		super.onResume();
		listItem_chatuser.clear();
		// Refills listItem_chatuser from GetPhoneBook on every resume; the adapter itself displays
		// listItem_vsc_chatuser.
		listItem_chatuser.addAll(GetPhoneBook.getList_q());
		if (listItem_chatuser != null && listItem_chatuser.size() > 0) {
			Log.d(THIS_FILE, "listItem_chatuser:" + listItem_chatuser.size());
			Log.d(THIS_FILE, "username:" + listItem_chatuser.get(0).get("name"));

		}

		listItem_broadcast_Adapter.notifyDataSetChanged();

		// The null check makes the snapshot happen once, on the first resume, capturing the
		// unfiltered list built in onCreate.
		if (g_listItem_back_chatuser == null) {
			Log.d(THIS_FILE, "number_userqq*************************** :"
					+ GetPhoneBook.GetItemNumber());
			g_listItem_back_chatuser = new ArrayList<HashMap<String, Object>>();
			g_listItem_back_chatuser.addAll(listItem_vsc_chatuser);
		}


	}

	/**
	 * Caches a row's child views in the row's tag so recycled rows skip findViewById.
	 */
	private static class ViewHolder {

		public CheckBox checkbox_cb;
		public ImageView title_icon;
		public TextView username;
		public TextView phonenumber;
		public ImageView index_icon;
	}

	public class ChatUserSimpleAdapter extends SimpleAdapter {
		Context mcontext;
		public ChatUserSimpleAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from,int[] to) {
			super(context, data, resource, from, to);
			mcontext=context;
		}
		@Override
		public View getView(final int position,  View convertView, ViewGroup parent) {

			// Captured per bind; the listener is replaced on every getView call, so a recycled
			// row's click always refers to its current position.
			final int radioposition = position;
			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(mcontext).inflate(
						R.layout.transferxmppmsgitem, null);
				holder = new ViewHolder();
				holder.checkbox_cb = (CheckBox) convertView.findViewById(R.id.checkbox_cb);
				holder.title_icon = (ImageView) convertView.findViewById(R.id.contactIcon);
				holder.username = (TextView) convertView.findViewById(R.id.name);
				holder.phonenumber = (TextView) convertView.findViewById(R.id.phonenumber);
				holder.index_icon = (ImageView) convertView.findViewById(R.id.operate_option);
				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}

            holder.checkbox_cb.setId(position);
            holder.checkbox_cb.setOnClickListener(new View.OnClickListener(){
 		       @Override
			   public void onClick(View v) {
 		    	   CheckBox checkbox_xmpp = (CheckBox) v;

 		    	  // Bounds check guards against the list having been shrunk by filtering since the
 		    	  // row was bound.
 		    	  if(radioposition>=0 && radioposition<listItem_vsc_chatuser.size())
 		    	   {
                   HashMap<String, Object> content = listItem_vsc_chatuser.get(radioposition);

                   Log.d(THIS_FILE, "number :"+content.get("number")+ " radioposition:"+radioposition);
                   Log.d(THIS_FILE, "name :"+content.get("name"));

 		    	     if(checkbox_xmpp.isChecked()==false)
 		    	     {
 		    		    // Unticking removes the first selected entry with the same number; ticking
 		    		    // appends the row map, so a contact is added again only if its box is
 		    		    // clicked on while already selected elsewhere.
 		    		    for(int i = 0;i<sendgroupuser.size();i++)
 		    	    	{
 		    	    	   if(sendgroupuser.get(i).get("number").equals(content.get("number")))
 		    	    	   {
 		    	    		   sendgroupuser.remove(i);
 		    	    		   break;
 		    	    	   }

 		    	    	}
 		    	     }
 		    	    else
 		    	    {
 		    	    	sendgroupuser.add(content);
 		    	    }

 		    	   }

 		    	   Log.d(THIS_FILE, "sendgroupuser size:"+ sendgroupuser.size());

 		    	}
    		 });

			Map<String, Object> content = listItem_vsc_chatuser.get(position);

			//set index or friend info display
			String info = (String) content.get("number");
			 if(info.equalsIgnoreCase("del")==true )
			 {
				 convertView.setBackgroundColor(Color.GRAY);
				 holder.checkbox_cb.setVisibility(View.GONE);
				 holder.title_icon.setBackgroundColor(0x00FFFFFF);
				 holder.index_icon.setBackgroundColor(0x00FFFFFF);
				 holder.username.setText((String) content.get("name"));
				 holder.phonenumber.setVisibility(View.GONE);
				 holder.title_icon.setVisibility(View.GONE);

				 Log.d("mySimpleAdapter", "mySimpleAdapter:"+info+"  position:"+position);

			 }
			 else
			 {
				convertView.setBackgroundColor(0x00FFFFFF);
				holder.title_icon.setBackgroundResource((Integer) content.get("contactIcon"));
				holder.username.setText((String) content.get("name"));
				holder.phonenumber.setText((String) content.get("number"));
				holder.phonenumber.setVisibility(View.VISIBLE);
				holder.title_icon.setVisibility(View.VISIBLE);
				holder.checkbox_cb.setVisibility(View.VISIBLE);
				// setChecked does not trigger the click listener, so resyncing the box here never
				// alters sendgroupuser.
				holder.checkbox_cb.setChecked(sendgroupuser.contains(content));
				holder.index_icon.setBackgroundResource((Integer) content.get("operate_option"));

			 }

			return convertView;
		}

	};

	/**
	 * Sortable holder for one list entry; header entries carry a single letter as username and
	 * "del" as phonenumber.
	 */
	public class Content_body {
		public String username;
		public String phonenumber;
		public long titlepicid;
		public long indexpicid;

		public Content_body(String musername, String mphonenumber,
				long mtitlepicid, long mindexpicid) {
			username = musername;
			phonenumber = mphonenumber;
			titlepicid = mtitlepicid;
			indexpicid = mindexpicid;
		}

		/**
		 * The username is the key used both for sorting and for the letter-prefix test in
		 * haveexistchar.
		 */
		public String getKey() {
			return username;
		}
	}

	public class ContentComparator implements Comparator<Object> {

		public ContentComparator() {
		}

		/**
		 * Case-insensitive ordering by username, with any null key treated as less than the other.
		 * Example: header "A" against "alice" compares negative, so each letter header sorts just
		 * before the names it introduces.
		 */
		public int compare(Object object1, Object object2) {
			int j = -1;
			Content_body clsemp1 = (Content_body) object1;

			Content_body clsemp2 = (Content_body) object2;

			if (clsemp1.getKey() == null || clsemp2.getKey() == null) {
				return j;
			} else {
				if (clsemp1.getKey().compareToIgnoreCase(clsemp2.getKey()) > 0) {

					j = 1;
				} else if (clsemp1.getKey().compareToIgnoreCase(clsemp2.getKey()) == 0) {
					j = 0;
				}

			}
			return j;
		}
	}

	/**
	 * Returns 1 if any entry's name starts with stchar ignoring case, else 0; a null stchar always
	 * yields 0.
	 */
	int haveexistchar(String stchar) {
		int iffound = 0;
		for (int i = 0; i < list_tmp.size(); i++) {
			Content_body content = list_tmp.get(i);
			String name_user = (String) content.getKey();

			if (name_user != null && stchar != null) {
				if (name_user.toUpperCase().indexOf(stchar.toUpperCase()) == 0) {
					iffound = 1;
					break;
				}
			}

		}

		return iffound;
	}

	/**
	 * Rebuilds listItem_vsc_chatuser from the contacts table: names are looked up from each
	 * number, letter headers are inserted, and everything is sorted by name. Always returns 0.
	 */
	int get_vsc_phone_book_for_chat() {

		listItem_vsc_chatuser.clear();
		list_tmp.clear();
		// Uses its own DBAdapter, opened and closed within this method, separate from the
		// activity's field.
		DBAdapter databaseLorreTix = new DBAdapter(transferxmppmsg.this);
		databaseLorreTix.open();

		List<contactbody> accountsList = databaseLorreTix
				.getListContacts();
		for (contactbody contact : accountsList) {


			// The stored username is overwritten by the phone-book name for the number before the
			// empty checks below.
			contact.username = GetPhoneBook.GetUsername(contact.usernumber);
			// Skips a contact when no name was found, or when both name and number are empty.
			if (contact.username == null
					|| (contact.username.length() == 0 && contact.usernumber
							.length() == 0)) {

			} else {
				list_tmp.add(new Content_body(contact.username,
						contact.usernumber, 2130837870L, 2130837722L));
				Log.d(THIS_FILE, "contact :"+contact.id);
				Log.d(THIS_FILE, "contact :"+contact.username);
				Log.d(THIS_FILE, "contact :"+contact.usernumber);


			}



		}
		databaseLorreTix.close();

		// add an index entry for every letter A-Z that starts a contact name
		for (int i = 65; i < 91; i++) {
			// Headers exist only for A to Z; names starting with digits or other characters get no
			// header row.
			char test = (char) i;
			if (haveexistchar(String.valueOf(test)) == 1) {
				list_tmp.add(new Content_body(String.valueOf(test), "del", 0, 0));

			}
		}

		ContentComparator comp;
		comp = new ContentComparator();
		Collections.sort(list_tmp, comp);

		for (int i = 0; i < list_tmp.size(); i++) {
			Content_body content = list_tmp.get(i);
			HashMap<String, Object> map = new HashMap<String, Object>();
			// Every row, header or contact, gets the same two drawables; getView ignores them for
			// header rows.
			map.put("contactIcon", R.drawable.ic_button_contacts);
			map.put("name", content.username);
			map.put("number", content.phonenumber);
			map.put("operate_option", R.drawable.contact_to_call);
			map.put("ischeck", "false");

			{
				listItem_vsc_chatuser.add(map);
			}

		}

		list_tmp.clear();

		return 0;

	}


   /**
    * Builds an outgoing ("O") message body with unread count 0 and the Intent's message type as
    * subject, converts it to chat-history values and inserts them only when the conversion returns
    * non-null. Always returns 0, whether or not a row was inserted.
    */
   int SaveMsgbroadcastToDb(String SendMsg,String msgid,Bitmap thumbnailjpg,String sendername,Bitmap phoneicon,String Getfromnumber)
   {
	   Log.d(THIS_FILE, "SaveMsgToDb SendMsg:"+SendMsg+" sendername:"+sendername );
  	   Xmpp_MsgBody sendXmpp_body = new Xmpp_MsgBody();
  	   String sendernamefromphonebook = null;
  	   String updateindicator ="B";
  	   String msgrec =null;
  	   String groupowner=null;
  	   String celldisplaytype=null;
  	   String actualfilesize=null;
  	   String geolocation=null;
  	   String thumbnailurl =null;

	   // The date is rendered with a format string from resources, once for the body and once for
	   // the history values.
	   String datettimeformat = this.getResources().getString(
				R.string.xmpp_chat_datetime_format);

	     sendXmpp_body.FillBody(sendername,"O",
         TimeRender.getDate(datettimeformat), SendMsg, getIntent().getStringExtra("message_type"),
         sendernamefromphonebook,updateindicator,msgid,msgrec,groupowner,thumbnailurl,thumbnailjpg,celldisplaytype,actualfilesize,geolocation,phoneicon);

	     sendXmpp_body.setSendnumber(Getfromnumber);
		 sendXmpp_body.setUnreadmsgacc("0"); // set unread msg number is 0

      ContentValues cv = DB_DATA_OP.ChatValuesForChatSessiomHistory(this,SendMsg,sendername,"O",phoneicon, TimeRender.getDate(datettimeformat),sendXmpp_body,"OUTGOING");
      if(cv!=null)
      {
        database.insertchathistory(cv);
		Log.d(THIS_FILE, "SaveMsgToDb insertchathistory:"+SendMsg+" sendername:"+sendername );
      }

      return 0;

   }

}
