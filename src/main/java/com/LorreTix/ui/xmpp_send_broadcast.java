/*
 * Compose screen for a broadcast. It receives the semicolon-joined names and pipe-joined numbers
 * from xmppBroadcast, and for each number it stores an outgoing chat-history row and then sends
 * the typed text over XMPP under the same message id. The database is opened in onCreate and
 * closed in onDestroy; if opening fails, database stays null, and messages are still sent but not
 * stored. Either of two buttons starts the send, and only xmpp_broadcast_send ignores a tap within
 * 800 ms of its last accepted send.
 */
package com.LorreTix.ui;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.SQLException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.LorreTix.R;
import com.LorreTix.db.DBAdapter;
import com.LorreTix.utils.ContactsInfo;
import com.LorreTix.utils.DB_DATA_OP;
import com.LorreTix.utils.Log;
import com.LorreTix.utils.TimeRender;
import com.LorreTix.utils.Xmpp_MsgBody;
import com.LorreTix.utils.xmppsetting;

import java.util.HashMap;

public class xmpp_send_broadcast extends Activity {
	private static final String THIS_FILE = "xmpp_send_broadcast";
	Button xmpp_broadcast_done=null;
	Button broadcast_send=null;
	EditText xmpp_broadcast_edittext=null;
	String usernumber=null;
	/**
	 * Time of the last accepted send from xmpp_broadcast_send; starts at 0, so the first tap
	 * always passes.
	 */
	private long pressdown=0;
	String username=null;
	private DBAdapter database=null;
	HashMap<String, Object> selectmember= null;
	
	/** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xmpp_send_broadcast);
        database =new DBAdapter(this);
        try { database.open();} catch (SQLException e) {database=null;
        Toast.makeText(this, "Sqlite SQLException,please try again.", Toast.LENGTH_LONG).show();}
        Intent intent = getIntent();
		Bundle b = intent.getExtras();
		username = b.getString("username");
		usernumber = b.getString("usernumber");
		TextView xmpp_broadcast_username= (TextView) findViewById(R.id.xmpp_broadcast_username);
		xmpp_broadcast_username.setText(username);
		Log.d(THIS_FILE," usernumber:" + username+ " usernumber:"+usernumber);
		selectmember = new HashMap<String, Object>();
    	selectmember.clear();
    	xmpp_broadcast_done=(Button) findViewById(R.id.xmpp_broadcast_done);
    	broadcast_send=(Button) findViewById(R.id.broadcast_send);	
        xmpp_broadcast_edittext=(EditText) findViewById(R.id.xmpp_broadcast_edittext);		    	
        xmpp_broadcast_done.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
    	});
        	
    	Button xmpp_broadcast_send = (Button) findViewById(R.id.xmpp_broadcast_send);
		// Swaps the background on press and release; returning false lets the click listener still
		// fire.
		broadcast_send.setOnTouchListener(new View.OnTouchListener() 
		{
			public boolean onTouch(View view, MotionEvent event) 
			{
				switch (event.getAction()) 
				{
				case MotionEvent.ACTION_DOWN:
					broadcast_send.setBackgroundResource(R.drawable.sendbroadpress);
					break;
				case MotionEvent.ACTION_UP:
					broadcast_send.setBackgroundResource(R.drawable.record_send);
					break;
				}
				return false;
			}
		});
		xmpp_broadcast_send.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				// Sends only when text, numbers and names are all non-empty; otherwise the screen
				// just closes.
				if(xmpp_broadcast_edittext.length()>0 && usernumber!=null && usernumber.length()>0 && username!=null && username.length()>0)
				{
					 long pressupnow = System.currentTimeMillis();
				      // A tap 500 ms after the last accepted send returns here without sending or
				      // closing; a tap 900 ms later goes through.
				      if (pressupnow - pressdown < 800 )
				      {
				    	  return;
				      }
				      pressdown = System.currentTimeMillis();
					// "123|456|" splits into ["123","456"] because split drops trailing empties,
					// while "Anna;Ben;" with limit -1 gives ["Anna","Ben",""]. Each number
					// therefore has a name at the same index.
					String []array =usernumber.split("\\|");
					String []arrayname =username.split(";", -1);
					for(int i=0;i<array.length;i++)
					{
						Log.d(THIS_FILE,"usernumber:" + array[i]);
							if(array[i]==null)
								continue;
							else{
						// One id per recipient, shared by the stored row and the sent packet.
						String msgid = chat_session.newMsgId();
					    // Takes the contact's photo when a contact with this name is found;
					    // otherwise the default contact icon is kept.
					    ContactsInfo g_contact_info = DB_DATA_OP.getPhoneContactsByname(xmpp_send_broadcast.this, arrayname[i]);
				        Bitmap phoneicon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_button_contacts);
				        if (g_contact_info != null)
				        	phoneicon = g_contact_info.Getphoto();
						// The thumbnail is null, the name goes in as sendername and the number
						// goes in as Getfromnumber.
						SaveMsgbroadcastToDb(xmpp_broadcast_edittext.getText().toString(), msgid, null, arrayname[i], phoneicon ,array[i]);
						sendStored(array[i], msgid);
							}
					}	
					finish();
				}
				else{
					finish();
				}
			}
    	});
    	// Same per-recipient loop as above, but with no 800 ms tap guard.
    	broadcast_send.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(xmpp_broadcast_edittext.length()>0 && usernumber!=null && usernumber.length()>0 && username!=null && username.length()>0){
					String []array =usernumber.split("\\|");
					// A limit of -1 keeps trailing empty names, so a last contact with an
					// empty name still has its entry.
					String []arrayname =username.split(";", -1);
					for(int i=0;i<array.length;i++){
						Log.d(THIS_FILE,"usernumber:" + array[i]);	
 
								 String msgid = chat_session.newMsgId();
							     ContactsInfo g_contact_info = DB_DATA_OP.getPhoneContactsByname(xmpp_send_broadcast.this, arrayname[i]);
						        Bitmap phoneicon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_button_contacts);
						        if (g_contact_info != null)
						        	phoneicon = g_contact_info.Getphoto();
								SaveMsgbroadcastToDb(xmpp_broadcast_edittext.getText().toString(), msgid, null, arrayname[i], phoneicon ,array[i]);
								sendStored(array[i], msgid);
							}
		   			finish();
    			}else{
					finish();
				}
			}
    	});
    }
    /** Sends the typed text to one number under its stored row's id, so the server's ack finds the row. */
    private void sendStored(String number, String msgid) {
    	// Carries the message id in the packet so the reply can be matched to the row saved under
    	// that id.
    	HashMap<String, Object> map = new HashMap<String, Object>();
    	map.put("subject", "1");
    	map.put("msgid", msgid);
    	xmppsetting.sendPacket_Voice_Msg(number, xmpp_broadcast_edittext.getText().toString(), "1", map);
    }
    protected void onDestroy() {
    	super.onDestroy();
    	if(database!=null){
    		database.close();
    	}
    }
	protected void onPause() {
		super.onPause();
	}
    protected void onResume() {
    	super.onResume();	
	}
    //save the sent broadcast message to the chat history
	int SaveMsgbroadcastToDb(String SendMsg, String msgid , Bitmap thumbnailjpg ,String sendername,Bitmap phoneicon , String Getfromnumber)
	{
		Log.d(THIS_FILE,"SaveMsgToDb SendMsg:" + SendMsg);
		Xmpp_MsgBody sendXmpp_body=new Xmpp_MsgBody();
		
		String sendernamefromphonebook=null;
		String updateindicator="B";
		String thumbnailurl = null;
		String msgrec = null;
		String groupowner = null;
		String celldisplaytype=null;
		String actualfilesize=null;
		String geolocation=null;
		
        // The date is formatted twice with this pattern, once for the message body and once for
        // the history row.
        String datettimeformat = getResources().getString(R.string.xmpp_chat_datetime_format);
		sendXmpp_body.FillBody(sendername, "O", TimeRender.getDate(datettimeformat), SendMsg , "1" , sendernamefromphonebook,updateindicator, msgid ,msgrec,groupowner,thumbnailurl,thumbnailjpg,celldisplaytype,actualfilesize,geolocation,phoneicon);
		sendXmpp_body.setSendnumber(Getfromnumber);
		// The unread count is zero because the row is an outgoing message.
		sendXmpp_body.setUnreadmsgacc("0");
		 
		ContentValues cv = DB_DATA_OP.ChatValuesForChatSessiomHistory(this, SendMsg, sendername ,"O" ,phoneicon,TimeRender.getDate(datettimeformat),sendXmpp_body,"OUTGOING");
	   	 // The row is written only when values were built and the database opened; the method
	   	 // returns 0 in every case.
	   	 if(cv!=null)
	   	 {
	   		 if(database!=null)
	   		 database.insertchathistory(cv);
	   	 }

		return 0;
	}
}
