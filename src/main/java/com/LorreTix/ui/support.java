/*
 * Support menu with six buttons. Five of them open supprorthttp and pass the button's label as
 * "title" and a target as "url": four targets come from string resources and one is a fixed store
 * listing. The sixth starts an email send intent addressed to a fixed help mailbox, prefilled with
 * a subject, the user's details and a message resource.
 */
package com.LorreTix.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.LorreTix.R;
import com.LorreTix.utils.PreferencesProviderWrapper;

public class support extends Activity {
	private static final String THIS_FILE = "support";
	PreferencesProviderWrapper cfprefProviderWrapper;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.support_lay);
        
        cfprefProviderWrapper = new PreferencesProviderWrapper(this);
        
        Button advancesetting_void1 = (Button) findViewById(R.id.advancesetting_void1);
		Button advancesetting_void2 = (Button) findViewById(R.id.advancesetting_void2);
		Button advancesetting_void3 = (Button) findViewById(R.id.advancesetting_void3);
		Button advancesetting_void4 = (Button) findViewById(R.id.advancesetting_void4);
		Button advancesetting_void5 = (Button) findViewById(R.id.advancesetting_void5);
		Button advancesetting_void6 = (Button) findViewById(R.id.advancesetting_void6);
	 
		// The title passed on is read from the button at click time, so it follows the current
		// label text.
		advancesetting_void1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				
				Intent prefsIntent=new Intent(support.this, supprorthttp.class);
				prefsIntent.putExtra("title", advancesetting_void1.getText().toString());
				prefsIntent.putExtra("url", getResources().getString(R.string.onlineaccount));
			 	startActivity(prefsIntent);
			}
		});
		
		advancesetting_void2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				
				Intent prefsIntent=new Intent(support.this, supprorthttp.class);
				prefsIntent.putExtra("title", advancesetting_void2.getText().toString());
				prefsIntent.putExtra("url", "https://play.google.com/store/apps/details?id=com.LorreTix&feature=search_result#?t=W251bGwsMSwyLDEsImNvbS5oaXBwaSJd");
				startActivity(prefsIntent);
			}
		});
		 
		advancesetting_void3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				
				Intent prefsIntent=new Intent(support.this, supprorthttp.class);
				prefsIntent.putExtra("title", advancesetting_void3.getText().toString());
				prefsIntent.putExtra("url",getResources().getString(R.string.severvicement));
				startActivity(prefsIntent);
			}
		});
		
		advancesetting_void4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				
				Intent prefsIntent=new Intent(support.this, supprorthttp.class);
				prefsIntent.putExtra("title", advancesetting_void4.getText().toString());
				prefsIntent.putExtra("url",getResources().getString(R.string.Privacyitem));
				startActivity(prefsIntent);
			}
		});
		
		advancesetting_void5.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				
				Intent prefsIntent=new Intent(support.this, supprorthttp.class);
				prefsIntent.putExtra("title", advancesetting_void5.getText().toString());
				prefsIntent.putExtra("url",getResources().getString(R.string.faqitem));
				startActivity(prefsIntent);
			}
		});
		
		advancesetting_void6.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// "none" is used as the user ID when no username is saved.
				String getUsernumber	=	cfprefProviderWrapper.getPreferenceStringValue("username","none");
				Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
				String[] sendto		=	{"help@mailhost.example"};
				emailIntent.setType("plain/text");
				emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, sendto);
				emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getResources().getString(R.string.email_title));
				String username		=	GetPhoneBook.GetuernameBynumber(getUsernumber);
				// The body holds the name returned by GetPhoneBook for that number, then the raw
				// number, then the fixed email_message text.
				String Sendmessage	=	"Username:"+username+"\n";
				Sendmessage			=	Sendmessage	+"UserID:"+getUsernumber+"\n";
				Sendmessage			=	Sendmessage +	getResources().getString(R.string.email_message);
				
				emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, Sendmessage);
				startActivity(emailIntent);
			}
		});
		
		
	}

}
