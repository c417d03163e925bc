/*
 * Shows a screen built only from the buddy_list layout, with no other logic.
 */
package com.LorreTix.ui;

import android.app.Activity;
import android.os.Bundle;

import com.LorreTix.R;

public class BuddyList  extends Activity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.buddy_list);
	}
}
