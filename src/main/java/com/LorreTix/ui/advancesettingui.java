package com.LorreTix.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.LorreTix.R;

/**
 * The advanced-settings hub: voice settings, callback, chat settings, help and the e-mail to support, the page
 * it was opened for (the "title" and "url" extras, when given), a row that closes the app
 * (ACTION_CLOSE_SIP_STACK), and the app's version.
 */
public class advancesettingui extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.advancesetting);
		findViewById(R.id.advancesetting_done).setOnClickListener(this);
		findViewById(R.id.advancesetting_void).setOnClickListener(this);
		findViewById(R.id.advancesetting_callback).setOnClickListener(this);
		findViewById(R.id.advancesetting_chat).setOnClickListener(this);
		findViewById(R.id.advancesetting_log_email_layout).setOnClickListener(this);
		findViewById(R.id.advancesetting_exit).setOnClickListener(this);
		TextView page = (TextView) findViewById(R.id.advancesetting_personal);
		if (getIntent().getStringExtra("url") != null) {
			page.setText(getIntent().getStringExtra("title"));
			page.setVisibility(View.VISIBLE);
			page.setOnClickListener(this);
		}
		try {
			((TextView) findViewById(R.id.advancesetting_version_name)).setText(
					getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
		} catch (PackageManager.NameNotFoundException e) {
			// the app's own package is always there
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.advancesetting_void:
			startActivity(new Intent(this, void_setting.class));
			break;
		case R.id.advancesetting_callback:
			startActivity(new Intent(this, callback.class));
			break;
		case R.id.advancesetting_chat:
			startActivity(new Intent(this, chatsetting.class));
			break;
		case R.id.advancesetting_log_email_layout:
			startActivity(new Intent(this, support.class));
			break;
		case R.id.advancesetting_personal:
			startActivity(new Intent(this, support_context.class).putExtra("url_addr", getIntent().getStringExtra("url")));
			break;
		case R.id.advancesetting_exit:
			sendBroadcast(new Intent(SipHome.ACTION_CLOSE_SIP_STACK));
			finish();
			break;
		default:
			finish();
		}
	}
}
