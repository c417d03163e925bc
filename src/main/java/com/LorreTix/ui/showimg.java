/*
 * Shows an image loaded from the file path saved under the "promotionfile" preference and closes
 * either when the close icon is tapped or ten seconds after creation. onCreate loads the image and
 * schedules the timed finish through a Handler; onDestroy removes that pending task so it does not
 * run after the activity is gone.
 */
package com.LorreTix.ui;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import com.LorreTix.R;
import com.LorreTix.utils.PreferencesProviderWrapper;

import java.io.File;

public class showimg  extends Activity  implements View.OnClickListener
{
	private static final String THIS_FILE = "showimg";
    private Handler mHandler = new Handler();
	Runnable autoCloseTask = null;
	PreferencesProviderWrapper cfprefProviderWrapper;

	@Override
	protected void onDestroy() {  

		if (autoCloseTask != null)
			mHandler.removeCallbacks(autoCloseTask);

		super.onDestroy();
	}  

	void AUTO_Colse_ui() {

		autoCloseTask = new Runnable() {
			public void run() {
				finish();

			}
		};
		// Ten seconds after onCreate calls this, finish runs on the thread that owns mHandler.
		mHandler.postDelayed(autoCloseTask, 10 * 1000);

	}
	public void onClick(View v) {
		
		int id = v.getId();
		System.out.println("getid=" + id);
		switch (id) {
		case R.id.close_icon: {
			finish();
		}
		
		}
	
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    setContentView(R.layout.showimg);
	    cfprefProviderWrapper = new PreferencesProviderWrapper(this);
	    
	    
		findViewById(R.id.close_icon).setOnClickListener(this);

		String promotionfile =  cfprefProviderWrapper.getPreferenceStringValue("promotionfile","");
		ImageView  img_ion = (ImageView) findViewById(R.id.img_ion);
		File file = new File(promotionfile);
		Uri uri = Uri.fromFile(file);
		img_ion.setImageURI(uri);
		AUTO_Colse_ui();
		
	}

}
