package com.LorreTix.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.LorreTix.R;

/**
 * The advanced-settings hub: the app's version, and a row that closes the app
 * (ACTION_CLOSE_SIP_STACK).
 */
public class advancesettingui extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.advancesetting);
		findViewById(R.id.advancesetting_done).setOnClickListener(this);
		findViewById(R.id.advancesetting_exit).setOnClickListener(this);
		try {
			((TextView) findViewById(R.id.advancesetting_version_name)).setText(
					getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
		} catch (PackageManager.NameNotFoundException e) {
			// the app's own package is always there
		}
	}

	public void onClick(View v) {
		if (v.getId() == R.id.advancesetting_exit) {
			sendBroadcast(new Intent(SipHome.ACTION_CLOSE_SIP_STACK));
		}
		finish();
	}
}
