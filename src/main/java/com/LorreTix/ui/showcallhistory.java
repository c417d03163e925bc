/*
 * Shows the details of one call-log entry, chosen by the int "_id" extra of the launching Intent,
 * and lets the user dial its address again. onResume calls updateData, which opens the database,
 * reads the entry's address, date, duration and type, fills the views and keeps the raw address in
 * a field. The call button later reads that field, extracts the SIP user part and hands it to
 * Dialer, so it relies on updateData having found an entry first.
 */
package com.LorreTix.ui;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.LorreTix.R;
import com.LorreTix.db.DBAdapter;
import com.LorreTix.utils.Log;

public class showcallhistory extends Activity {
	
	
	
	private static final String THIS_FILE = "showcallhistory";
	private DBAdapter database;
	private TextView  viewCallType, viewCallDuration, viewCallTime, viewCallBackType, viewCallBackNumber;
	private ImageView viewCallTypeIcon;
	/**
	 * Raw address of the loaded entry, set by updateData and read by the call button; it stays
	 * null until an entry is found.
	 */
	private String number = null ;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.callhistory);
		
		viewCallType = (TextView) findViewById(R.id.type);
		viewCallTypeIcon = (ImageView) findViewById(R.id.icon);
		viewCallTime = (TextView) findViewById(R.id.time);
		viewCallDuration = (TextView) findViewById(R.id.duration);
		
		viewCallBackType = (TextView) findViewById(R.id.callBackType);
		viewCallBackNumber = (TextView) findViewById(R.id.callBackNumber);
		
		Button   call_history_cancel = (Button) findViewById(R.id.call_history_cancel);
		call_history_cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				finish();	
			}
		});
		
		Button   call_history_call  = (Button) findViewById(R.id.call_history_call);
		call_history_call.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
			int index1, index2 ;
			String outgoingNumber;
			// Extract the user part from a "<sip:user@host>" address
			index1 = number.indexOf("<sip:", 0) ;
			if(index1>=0)
			{
				  index2 = number.indexOf("@", index1) ;
				  String subStr = "<sip:";
				  // The substring starts right after the five characters of "<sip:" and stops at
				  // the first "@" after them, so "<sip:1001@host>" yields "1001".
				  outgoingNumber  =	number.substring(index1+subStr.length(), index2) ;
			}
			else
			{
				outgoingNumber  =	number ; 
			}
			
			if(outgoingNumber!=null)
			{
			   Intent intent = new Intent();
			   intent.setClass(showcallhistory.this, Dialer.class);
			   Bundle bundle = new Bundle();
			  
			   bundle.putString("CallFromPhoneBook", "yes");
			   bundle.putString("username", outgoingNumber );
			   bundle.putString("usernumber", outgoingNumber );
			   intent.putExtras(bundle);   
			   showcallhistory.this.startActivity(intent);
			 
			}
			// This screen closes whether or not a call was started.
			showcallhistory.this.finish();
				
			
			}
		});
		
		
		Log.d( THIS_FILE, "showcallhistory " + getIntent().getExtras().getInt("_id"));
		
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Reloads on every resume, so the views are refreshed each time the screen returns to the
		// foreground; the launching Intent must carry extras holding an int "_id".
		updateData(getIntent().getExtras().getInt("_id"));
	}

	private void updateData(int id) {
		// The adapter is built once and reused, but it is opened here and closed at the end of
		// each load.
		if(database == null)
			database = new DBAdapter(this);
		
		database.open();

		String call_type = null;

		Log.i(THIS_FILE, "Getting info from " + id);
		Cursor user = database.getCallLog(id);
		
		if (user != null) {
			if( user.moveToFirst()) {
			    	

				 // Column positions as read here: 7 holds the address, 5 the date in epoch
				 // milliseconds, 4 the duration and 8 the call type.
				 number = user.getString(7);
				
				 long dateMilis = user.getLong(5);
				 long durationMilis = user.getLong(4) ;
				 int type = user.getInt(8);
				 
				 //set the date
					
				CharSequence relativeDateSpan = DateUtils.formatDateRange(this, dateMilis, dateMilis,
									DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_DATE);
				// Start and end are the same instant, so formatDateRange prints a single moment
				// with weekday, date, year and time.
				viewCallTime.setText(relativeDateSpan);
			
				 
					//set the duration, hidden for missed calls
				if(type == 3){
					viewCallDuration.setVisibility(View.GONE);
					}
				else{
						viewCallDuration.setVisibility(View.VISIBLE);
						viewCallDuration.setText(formatDuration(durationMilis));
					}
					
					// 1 = incoming, 2 = outgoing, 3 = missed
					switch(type) {
					case 1:
						viewCallTypeIcon.setImageResource(R.drawable.ic_call_log_header_incoming_call);
						viewCallType.setText(R.string.type_incoming);
						call_type = getString(R.string.callBack);
						break;
					case 2:
						viewCallTypeIcon.setImageResource(R.drawable.ic_call_log_header_outgoing_call);
						viewCallType.setText(R.string.type_outgoing);
						call_type = getString(R.string.callAgain);
						break;
					case 3:
						viewCallTypeIcon.setImageResource(R.drawable.ic_call_log_header_missed_call);
						viewCallType.setText(R.string.type_missed);
						call_type = getString(R.string.returnCall);
						break;
					}// switch
					// For a type other than 1, 2 or 3 the icon and type text keep their layout
					// defaults and call_type stays null, so the callback label gets null.
					viewCallBackType.setText(call_type);
					
					
					int index1, index2 ;
					String outgoingNumber;
					// Same user-part extraction as the call button, so the shown number matches
					// what that button would dial.
					index1 = number.indexOf("<sip:", 0) ;
					if(index1>=0)
					{
						  index2 = number.indexOf("@", index1) ;
						  String subStr = "<sip:";
						  outgoingNumber  =	number.substring(index1+subStr.length(), index2) ;
					}
					else
					{
						outgoingNumber  =	number ; 
					}
							
	                viewCallBackNumber.setText(outgoingNumber);
					

			}// user.moveToFirst()
		}// user != null
		
		
		// The cursor is closed before the database, so neither stays open between resumes.
		if(user != null)
		   user.close();	
		
			database.close();
	}
	
    private String formatDuration(long milli) {

		// The value is split by 60 into whole minutes and remaining seconds, e.g. 125 gives 2 and
		// 5; below 60 the minutes stay 0.
		long duration = milli;

        long minutes = 0;
        if (milli >= 60) {
            minutes = duration / 60;
            duration -= minutes * 60;
        }
        long seconds = duration;

        return getString(R.string.callDetailsDurationFormat, minutes, seconds);
    }

	
}
