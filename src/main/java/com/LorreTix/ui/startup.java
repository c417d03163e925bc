package com.LorreTix.ui;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.widget.TextView;

import com.LorreTix.R;
import com.LorreTix.db.DBAdapter;
import com.LorreTix.utils.Log;
import com.LorreTix.utils.PreferencesProviderWrapper;

/**
 * The launcher. On the first launch it fills the country table from asset test2.sql. A user who
 * has not signed in (pref username unset or "none") goes to login, whose result 18 (signed up)
 * opens the home screen; a signed-in user goes straight to SipHome.
 */
public class startup extends Activity {
	private static final String THIS_FILE = "startup";
	static final int REQUEST_LOGIN = 1;
	static final int RESULT_SIGNED_IN = 18;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.startup);
		TextView firstLaunchText = (TextView) findViewById(R.id.FirstLaunchText);
		DBAdapter database = new DBAdapter(this).open();
		Cursor countries = database.GetCountryCode();
		boolean firstLaunch = countries.getCount() == 0;
		countries.close();
		firstLaunchText.setText(firstLaunch ? R.string.first_launch_text : R.string.intializing_text);
		if (firstLaunch) {
			CountryCode_name.Exec_bash_db(this, database);
		}
		database.close();

		String username = new PreferencesProviderWrapper(this).getPreferenceStringValue("username", "none");
		Log.d(THIS_FILE, "username " + username);
		if (username.equals("none")) {
			startActivityForResult(new Intent(this, login.class), REQUEST_LOGIN);
		} else {
			startActivity(new Intent(this, SipHome.class));
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_LOGIN && resultCode == RESULT_SIGNED_IN) {
			startActivity(new Intent(this, SipHome.class));
		}
		finish();
	}
}
