package com.LorreTix.ui;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.LorreTix.R;

/**
 * The about page: the page named by the "url" extra under the "title" extra, as supprorthttp
 * shows it, with the app's version.
 */
public class about extends supprorthttp {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String version = "";
		try {
			version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// the app's own package is always there
		}
		((TextView) findViewById(R.id.support_text)).append(" " + getString(R.string.about_version_no, version));
	}
}
