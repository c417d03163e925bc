/*
 * Shows the details of a call passed in as intent extras and offers to save the number as a
 * contact. Missing date, duration and call type default to empty text. Cancel closes the screen,
 * and save launches a contact-insert intent with the called number, falling back to the username
 * when the number is empty.
 */
package com.LorreTix.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.LorreTix.R;

public class savecontact  extends Activity  {

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.savecontact);
        Intent intent=getIntent();   
        // Outcallnum is read once here and captured by the save listener below.
        String Outcallnum=intent.getStringExtra("Outcallnum");
        String username=intent.getStringExtra("username");
        String datetime=intent.getStringExtra("datetime");
        String call_dution=intent.getStringExtra("call_dution");
        String calltype=intent.getStringExtra("calltype");
        // Only these three extras get an empty-string default; the number and username are shown
        // as received.
        datetime=(datetime==null?"":datetime);
		call_dution=(call_dution==null?"":call_dution);
		calltype=(calltype==null?"":calltype);
		
		TextView in_call_main_status=(TextView)findViewById(R.id.in_call_main_status);
		TextView save_contact_username=(TextView)findViewById(R.id.save_contact_username);
		TextView save_contact_usernumber=(TextView)findViewById(R.id.save_contact_usernumber);
		TextView save_contact_date=(TextView)findViewById(R.id.save_contact_date);
		TextView save_contact_dure=(TextView)findViewById(R.id.save_contact_dure);
		Button save_contactButton=(Button)findViewById(R.id.save_contactButton);
		Button savecontact_cancel=(Button)findViewById(R.id.savecontact_cancel);
		in_call_main_status.setText(calltype);
		save_contact_username.setText(username);
		save_contact_usernumber.setText(Outcallnum);
		save_contact_date.setText(datetime);
		save_contact_dure.setText(call_dution);
		savecontact_cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				savecontact.this.finish();
			}			
		});
		
		save_contactButton.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View arg0) {
	                Intent intent = new Intent(Intent.ACTION_INSERT);
	                intent.setType("vnd.android.cursor.dir/person");
	                // Each setType call replaces the previous one, so the intent goes out with the
	                // raw_contact type alone.
	                intent.setType("vnd.android.cursor.dir/contact");
	                intent.setType("vnd.android.cursor.dir/raw_contact");
	                // For example, a null or "" Outcallnum with username "alice" puts "alice" in
	                // the phone extra.
	                if(Outcallnum!=null&&Outcallnum.length()!=0) {
	                	intent.putExtra("phone", Outcallnum);
	                }else {
	                	intent.putExtra("phone", username);
	                }
	                startActivity(intent);
	        }
		});
	}
}
