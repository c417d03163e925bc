/*
 * Shows a swipeable tour of four fragments, Fragment1 to Fragment4 in that order, through a
 * ViewPager whose FragmentPagerAdapter reads pages from listData. On creation it stores "uselan"
 * as "0", reads it back through getPreferenceIntegerValue into the static g_uselag, builds the
 * pager and makes the back button finish the activity.
 */
package com.LorreTix.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.LorreTix.R;
import com.LorreTix.utils.PreferencesProviderWrapper;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class quicktour extends FragmentActivity {
	/**
	 * Page list in display order; the adapter's count and items come straight from it, so adding a
	 * fragment here adds a page.
	 */
	private List<Fragment> listData;
	private FragmentPagerAdapter fpAdapter;
	private int points;
	private static final DateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm:ss");
	/**
	 * Static, so the value read in onCreate stays visible to other classes after this activity is
	 * gone.
	 */
	public static int g_uselag=0;
	protected List<HashMap<String, Object>> data= new ArrayList<HashMap<String, Object>>();
	int topHeight = 0;
	ViewPager viewFlipper=null;		
	
	private void initView() {
		viewFlipper = (ViewPager) findViewById(R.id.imageview_viewflipper);
		listData = new ArrayList<Fragment>();
		Fragment1 fragmentFirst = new Fragment1();
		Fragment2 fragmentSecond = new Fragment2();
	    Fragment3 fragmentThird1 = new Fragment3();
	    Fragment4 fragmentThird2 = new Fragment4();
	 
		listData.add(fragmentFirst);
		listData.add(fragmentSecond);
        listData.add(fragmentThird1);
        listData.add(fragmentThird2);
		// getItem returns the prebuilt fragment at the page index, so each page always shows the
		// same instance from listData.
		fpAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
			//acquire total page
			@Override
			public int getCount() {
				return listData.size();
			}
 
			//acquire index coresponding fragment
			@Override
			public Fragment getItem(int arg0) {
				return listData.get(arg0);
			}
		};
		//set adapter
		viewFlipper.setAdapter(fpAdapter);
 
		//page scrool listener changed
		viewFlipper.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			// Selecting a page only logs its index; no page triggers any other action.
			@Override
			public void onPageSelected(int arg0) {
				
				System.out.println("onPageSelected arg0:" + arg0);
				
				switch (arg0) {
				
					default:
				}
			}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
			
		});
	}

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.quicktour);
        PreferencesProviderWrapper cfprefProviderWrapper=new PreferencesProviderWrapper(this);
        // The value is written immediately before it is read, so g_uselag always comes from a
        // "uselan" of "0" here.
        cfprefProviderWrapper.setPreferenceStringValue("uselan","0");
    	g_uselag=cfprefProviderWrapper.getPreferenceIntegerValue("uselan");
        initView();
        findViewById(R.id.go_back).setOnClickListener(new View.OnClickListener(){
              public void onClick(View v) {
              finish();
              }
        });	
        
    }
    
    
  
	
    
    @Override
	protected void onResume() {
		super.onResume();
    }
    

	@Override
	public void onPause() {
	    super.onPause();
	}


	public void onDestroy() {
		super.onDestroy();
	}

}
