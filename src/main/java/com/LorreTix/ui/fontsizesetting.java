/*
 * Lets the user pick one of three font sizes by tapping a layout row; each tap stores a numeric
 * code in a shared preferences file, mirrors it into SipHome.fontStyle, returns it to the caller
 * as a result extra and closes the screen. The three click handlers differ only in the code they
 * store (0, 1 or 2) and in whether the confirmation toast appears before or after the result is
 * set. The static instance lets other code reach the live screen once onCreate has run.
 */
package com.LorreTix.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Toast;

import com.LorreTix.R;

public class fontsizesetting extends Activity{
	/**
	 * Holds the most recently created screen; null until the first onCreate, and not cleared when
	 * the screen finishes.
	 */
	static fontsizesetting instance;
	/**
	 * Size code: 0 from the large row, 1 from normal, 2 from small; stays 0 until a row is tapped.
	 */
	int fontStyle=0;
	

	public static fontsizesetting getInstance() {
		return instance;
	}

	public static void setInstance(fontsizesetting instance) {
		fontsizesetting.instance = instance;
	}

	public int getFontStyle() {
		return fontStyle;
	}

	public void setFontStyle(int fontStyle) {
		this.fontStyle = fontStyle;
	}


	protected void onCreate(Bundle savedInstanceState) {
		// Assigned before super.onCreate, so getInstance already returns this screen for the rest
		// of creation.
		fontsizesetting.instance = this;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fontsizesetting);
		
		ViewGroup fontsizesetting_large_layout=(ViewGroup) findViewById(R.id.fontsizesetting_large_layout);
		fontsizesetting_large_layout.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
		    {
				Context ctx = fontsizesetting.this;
				String getsharename = fontsizesetting.this.getResources().getString(R.string.pres_chat_setting);
				if (getsharename == null){
					getsharename = "pres_chat_setting";
				}
				SharedPreferences sp = ctx.getSharedPreferences(getsharename, ctx.MODE_WORLD_READABLE);
				SharedPreferences.Editor editor = sp.edit();
				fontStyle=0;
				
				// Updating the static field lets SipHome see the new size without re-reading the
				// preferences file.
				SipHome.fontStyle=0;
				// Saved as a string, e.g. code 0 becomes "0", so readers must parse it back to an
				// int.
				editor.putString("font_size", String.valueOf(fontStyle));
				// commit writes synchronously, so the toast below reads back the value just
				// stored.
				editor.commit();
				Toast.makeText(fontsizesetting.this, "fontSize:"+ sp.getString("font_size", ""), Toast.LENGTH_SHORT).show();
				//通過bundle訪問數據;
				Intent i = new Intent();
				Bundle b = new Bundle();
				b.putString("font_size", String.valueOf(fontStyle));
				i.putExtras(b);
				// The caller receives RESULT_OK with the same string under the font_size extra,
				// then finish closes the screen.
				fontsizesetting.this.setResult(RESULT_OK, i);
				finish();
		    }
		});
		
		ViewGroup fontsizesetting_normal_layout=(ViewGroup) findViewById(R.id.fontsizesetting_normal_layout);
		
		fontsizesetting_normal_layout.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
		    {
				Context ctx = fontsizesetting.this;
				String getsharename = fontsizesetting.this.getResources().getString(R.string.pres_chat_setting);
				if (getsharename == null){
					getsharename = "pres_chat_setting";
				}
				SharedPreferences sp = ctx.getSharedPreferences(getsharename, ctx.MODE_WORLD_READABLE);
				SharedPreferences.Editor editor = sp.edit();
				// Same steps as the large row, with code 1.
				fontStyle=1;
				SipHome.fontStyle=1;
				editor.putString("font_size", String.valueOf(fontStyle));
				editor.commit();
				//通過bundle訪問數據;
				Intent i = new Intent();
				Bundle b = new Bundle();
				b.putString("font_size", String.valueOf(fontStyle));
				i.putExtras(b);
				fontsizesetting.this.setResult(RESULT_OK, i);
				Toast.makeText(fontsizesetting.this, "fontSize:"+ sp.getString("font_size", ""), Toast.LENGTH_SHORT).show();
				finish();
		    }
		});
		
		ViewGroup fontsizesetting_small_layout=(ViewGroup) findViewById(R.id.fontsizesetting_small_layout);
		
		fontsizesetting_small_layout.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
		    {
				Context ctx = fontsizesetting.this;
				String getsharename = fontsizesetting.this.getResources().getString(R.string.pres_chat_setting);
				if (getsharename == null){
					getsharename = "pres_chat_setting";
				}
				SharedPreferences sp = ctx.getSharedPreferences(getsharename, ctx.MODE_WORLD_READABLE);
				SharedPreferences.Editor editor = sp.edit();
				// Same steps again, with code 2.
				fontStyle=2;
				SipHome.fontStyle=2;
				editor.putString("font_size", String.valueOf(fontStyle));
				editor.commit();
				//通過bundle訪問數據;
				Intent i = new Intent();
				Bundle b = new Bundle();
				b.putString("font_size", String.valueOf(fontStyle));
				i.putExtras(b);
				fontsizesetting.this.setResult(RESULT_OK, i);
				Toast.makeText(fontsizesetting.this, "fontSize:"+ sp.getString("font_size", ""), Toast.LENGTH_SHORT).show();
				finish();
		    }
		});

	}

}
