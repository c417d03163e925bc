package com.LorreTix.ui;

import android.app.Activity;
import android.os.Bundle;

import com.LorreTix.R;

/**
 * Shows the realcharge layout; the screen has no other behaviour.
 */
public class realcharge extends Activity {
    /** Called when the activity is first created. */
	
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.realcharge);
    }
}
