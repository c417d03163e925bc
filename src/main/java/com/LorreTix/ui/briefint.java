/*
 * Shows one call's details taken from the starting Intent, lets the user play that call's
 * recording, and opens contact screens for the caller. Playback runs elsewhere: taps broadcast
 * commands to a player, and the player's status broadcasts come back through PlayRecordReceiver.
 * The receiver either sets the progress bar's maximum or passes position updates through
 * sendPlayerMessage to ProgresstimerHandler, which draws progress and the remaining time. The
 * receiver is registered in onCreate and unregistered in onDestroy, which first sends command 2
 * when the bar shows any progress.
 */
package com.LorreTix.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.LorreTix.R;
import com.LorreTix.utils.Log;

import java.io.File;

public class briefint extends Activity {
	
	private static final String THIS_FILE = "briefint";
	ProgressBar xmpp_chat_seek ;
	/**
	 * Path of the recording file; it decides whether the playback bar is shown and is sent to the
	 * player on play.
	 */
	String record_path="";
	String username="";
	String Outcallnum ="",datetime="";
	TextView record_time ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		
		setContentView(R.layout.briefintroduction);
		Intent intent = getIntent();
		
		// Outcallnum and username are not defaulted, so either may stay null; the display and
		// contact code below check both for null or empty.
		Outcallnum = intent.getStringExtra("Outcallnum");
		username = intent.getStringExtra("username");
		datetime = intent.getStringExtra("datetime");
		String call_dution = intent.getStringExtra("call_dution");
		String calltype = intent.getStringExtra("calltype");
		record_path = intent.getStringExtra("record_path");
		if(datetime == null)datetime = "";
		if(call_dution == null)call_dution = "";
		// An empty path keeps new File(record_path) below from throwing NullPointerException, and
		// since an empty path never exists, the playback bar then gets hidden.
		if(record_path == null)record_path = "";
		Log.d(THIS_FILE, " record_path:"+ record_path);
		Log.d(THIS_FILE, " call_dution:"+ call_dution);
		Log.d(THIS_FILE, " Outcallnum:"+ Outcallnum);
		Log.d(THIS_FILE, " username:"+ username);
		
		record_time = (TextView) findViewById(R.id.record_time);
		xmpp_chat_seek = (ProgressBar) findViewById(R.id.xmpp_chat_seek);
		// Player status broadcasts are received only while this registration holds; onDestroy
		// undoes it.
		registerReceiver(PlayRecordReceiver, new IntentFilter("com.LorreTix.phone.ACTION_XMPP_CHAT_RECORD_PLAYER_STATUS"));
		
		TextView save_contactButton = (TextView) findViewById(R.id.save_contactButton);
		TextView briefname = (TextView) findViewById(R.id.briefname);
		// The name line falls back to the number when username is null or empty, and the number
		// line falls back to username when the number is missing.
		if(username != null && username.length() > 0){
			briefname.setText(username);
		}else{
			briefname.setText(Outcallnum);
		}
		TextView briefnumber = (TextView) findViewById(R.id.briefnumber);
		briefnumber.setText(Outcallnum);
		if(Outcallnum == null || Outcallnum.length() == 0){
			briefnumber.setText(username);
		}
		
		LinearLayout xmpp_chat_seekbar = (LinearLayout) findViewById(R.id.xmpp_chat_seekbar);
		File file = new File(record_path);
		// Without a recording file on disk the whole playback row is hidden, so there is nothing
		// to play.
		if(!file.exists()){
			xmpp_chat_seekbar.setVisibility(LinearLayout.GONE);
		}
		
		ImageButton play_record_btn = (ImageButton) findViewById(R.id.play_record_btn);
		play_record_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Ask the player to start playing this call's recording
				Intent mintent = new Intent("com.LorreTix.phone.ACTION_XMPP_CHAT_RECORD_PLAYER");
				// Command 0 carries this call's number and recording path; the Filename extra is
				// sent empty.
				mintent.putExtra("cmd", 0);  
				mintent.putExtra("Sendernumber", Outcallnum);
				mintent.putExtra("Filename", "");
				mintent.putExtra("fileaddr", record_path);
				briefint.this.sendBroadcast(mintent);
			}
		});
		
		Button savecontact_cancel = (Button)findViewById(R.id.savecontact_cancel);
		savecontact_cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				briefint.this.finish();
			}
		});
		save_contactButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				
				Intent intent = new Intent("android.intent.action.INSERT");
			    intent.setType("vnd.android.cursor.dir/person");
			    intent.setType("vnd.android.cursor.dir/contact");
			    intent.setType("vnd.android.cursor.dir/raw_contact");
			    
			    // The phone extra follows the same fallback as the display: username is used when
			    // no number was passed.
			    if(Outcallnum == null || Outcallnum.length() == 0){
			    	intent.putExtra("phone", username);			    			    	
			    }else{
			    	intent.putExtra("phone", Outcallnum);
			    }

				
				intent.putExtra("name", username);
				
				startActivity(intent);
				Intent intent32 = new Intent("android.intent.action.INSERT_OR_EDIT");
				intent32.setType("vnd.android.cursor.item/contact");
				

				intent32.putExtra("name", "myName");

				intent32.putExtra("name", "My Name");
				intent32.putExtra("phone", "+1234567890");
				intent32.putExtra("phone_type", 1);

				intent32.putExtra("email", "com@com.com");
				intent32.putExtra("email_type", 1);

			}
		});
		
		TextView save_exists = (TextView) findViewById(R.id.save_exists);
		save_exists.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				Intent intent32 = new Intent("android.intent.action.INSERT_OR_EDIT");
				intent32.setType("vnd.android.cursor.item/contact");
				

				intent32.putExtra("name", "myName");

				intent32.putExtra("name", "My Name");
				intent32.putExtra("phone", "+1234567890");
				intent32.putExtra("phone_type", 1);

				intent32.putExtra("email", "com@com.com");
				intent32.putExtra("email_type", 1);

				startActivity(intent32);
			}
		});
	}
	
		
	
	@Override
	protected void onDestroy( )
	{
		super.onDestroy();
		// Nonzero progress means position updates have arrived, so command 2 is broadcast; the 200
		// ms sleep blocks the main thread before the receiver is unregistered.
		if(xmpp_chat_seek.getProgress() != 0){
			Log.d(THIS_FILE, "PlayRecordReceiver xmpp_chat_seek.getProgress():"+ xmpp_chat_seek.getProgress());
			Intent s_intent = new Intent("com.LorreTix.phone.ACTION_XMPP_CHAT_RECORD_PLAYER"); 
			s_intent.putExtra("cmd", 2);  
			briefint.this.sendBroadcast(s_intent);
			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		
		 // Unregistering can throw, for example if the receiver is no longer registered; the error
		 // is logged rather than rethrown.
		 try {
	            unregisterReceiver(PlayRecordReceiver);
	        } catch (Exception e) {
	            Log.e(THIS_FILE, "Not possible to unregister ", e);
	        }
	}
	
	private BroadcastReceiver PlayRecordReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			
			// cmd arrives as a string extra; a missing value counts as 0, and a non-numeric value
			// makes parseInt throw NumberFormatException.
			String cmd_s = intent.getStringExtra("cmd");
			if(cmd_s == null)cmd_s = "0";
			int cmd = Integer.parseInt(cmd_s);
			Log.d(THIS_FILE, "PlayRecordReceiver:"+ cmd);
			switch (cmd) {
			// Position update: when Playend is 1 the position is sent as 0, so the bar resets and
			// the label shows the full length, e.g. Duration 65000 gives 01:05.
			case 9:
				int totaltime = intent.getIntExtra("Duration", 0);
				int currentposition = intent.getIntExtra("currentposition", 0);
				int Playend = intent.getIntExtra("Playend", 0);
				Log.d(THIS_FILE, "PlayRecordReceiver :"+ totaltime +" currentposition:"+ currentposition);
				if( Playend == 1)sendPlayerMessage( totaltime , 0);
				else sendPlayerMessage( totaltime , currentposition);
			break;

			case 0:
			    // Sets the bar's maximum to the recording length; here Duration defaults to 1
			    // instead of 0. Other cmd values are ignored.
			    int SetMax_totaltime = intent.getIntExtra("Duration", 1);
			    xmpp_chat_seek.setMax(SetMax_totaltime);
			break;
			}
			
		}
	};
	/**
	 * Packs the total length into arg1 and the current position into arg2 under what 1. The
	 * Handler has no explicit Looper, so it uses the thread that built the activity, the main
	 * thread, where views may be touched.
	 */
	public void  sendPlayerMessage(int ms , int curpos){
    	
    	 Message msg = new Message();
    	   msg.what = 1;
    	   msg.arg1 = ms;
    	   msg.arg2 = curpos;
    	   ProgresstimerHandler.sendMessage(msg);
    	
    }
	/* Updates the progress bar and shows the remaining playback time as mm:ss */
    private final Handler ProgresstimerHandler = new Handler()
    {
     
    	@Override
    	public void handleMessage(Message msg)
        {
    		int ms = msg.arg1;
    		int curpos = msg.arg2;
    		xmpp_chat_seek.setProgress(curpos);
    		String record_minute_s = "", record_second_s = "";
    		int total_time = 0;
    		
    		// Remaining whole seconds, split into minutes and seconds: ms 125000 and curpos 20000
    		// give 105 s, so 1 min 45 s, shown as 01:45.
    		total_time =  (ms - curpos) / 1000;
    		int record_minute = total_time / 60 ;
  		    int record_second = total_time - (record_minute * 60) ;
  		  // A negative record_second, which only comes from curpos exceeding ms, leaves the label
  		  // unchanged.
  		  if(record_second >= 0){
    		 // Pads each part to two digits; minutes above 99 simply show more digits.
    		 if(record_minute < 10)record_minute_s = "0"+ record_minute;
    		 else record_minute_s = "" + record_minute;
    		 if(record_second < 10)record_second_s = "0"+ record_second;
    		 else record_second_s = "" + record_second;
  		 
    		Log.d(THIS_FILE, "ProgresstimerHandler ms:"+ ms +" curpos:"+ curpos);
    		record_time.setText(record_minute_s +":"+ record_second_s );
  		  }
        }
    };
}
