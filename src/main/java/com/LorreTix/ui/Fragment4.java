/*
 * Fourth tour page: it inflates one of two layouts, chosen by the language flag held in quicktour.
 * Then, as in the third page, it colors red the occurrence of one string resource inside another
 * and puts the result in a text view found through the activity. It also copies the stored
 * "uselan" preference into its own field. The other callbacks only print trace lines.
 */
package com.LorreTix.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.LorreTix.R;
import com.LorreTix.utils.PreferencesProviderWrapper;

/**
 * Fourth page of the quick tour.
 */

public class Fragment4 extends Fragment {

	ImageView img_bt;
	int g_uselag=0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// 0 selects fragment_layout4; any other value, negatives included, selects
		// fragment_layout4eng. This reads quicktour's static field, not this fragment's g_uselag,
		// which is set later.
		if(quicktour.g_uselag==0) return inflater.inflate(R.layout.fragment_layout4, container , false);
		else return inflater.inflate(R.layout.fragment_layout4eng, container , false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);

		TextView frwel_txt2=null;
		String wel_txt2_str=null;

		frwel_txt2= (TextView) getActivity().findViewById(R.id.frwel_txt4);

		wel_txt2_str = getActivity().getResources().getString(R.string.wel_txt6);
		String wel_txt3_str=getActivity().getResources().getString(R.string.wel_txt7);

		PreferencesProviderWrapper Pref_uselang = new PreferencesProviderWrapper(getActivity());
		// This runs after onCreateView, so the value read here cannot change which layout was
		// inflated.
		g_uselag =Pref_uselang.getPreferenceIntegerValue("uselan");

		int start = wel_txt2_str.indexOf(wel_txt3_str);   //Get the start position
		int end = start+wel_txt3_str.length(); 
		// start must be strictly positive here, so a key found at the very first character leaves
		// the text view as inflated; "Press Next" with key "Next" gives start 6, end 10 and is
		// colored.
		if(end>0 && start>0){
			SpannableString showtext=new SpannableString(wel_txt2_str);
			// SPAN_EXCLUSIVE_EXCLUSIVE keeps text later inserted at either edge of the range from
			// turning red.
			showtext.setSpan(new ForegroundColorSpan(Color.RED), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			if(frwel_txt2!=null)frwel_txt2.setText(showtext);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		System.out.println("Fragment4 onCreate g_click_index:" );

	}



	@Override
	public void onDestroy() {
		System.out.println("Fragment4 onDestroy g_click_index:" );		
		super.onDestroy();
	}

	@Override
	public void onDetach() {
		System.out.println("Fragment4 onDetach g_click_index:" );
		super.onDetach();
	}



	@Override
	public void onLowMemory() {
		System.out.println("Fragment4 onLowMemory g_click_index:" );
		super.onLowMemory();
	}

	@Override
	public void onPause() {
		System.out.println("Fragment4 onPause g_click_index:" );
		super.onPause();
	}

	@Override
	public void onResume() {
		System.out.println("Fragment4 onResume g_click_index:" );
		super.onResume();
	}

	@Override
	public void onStart() {
		{
			// Null when the activity's layout has no view with this id.
			img_bt=(ImageView) getActivity().findViewById(R.id.img_bt);
		}

		System.out.println("Fragment4 onStart g_click_index:" );
		super.onStart();
	}

	@Override
	public void onStop() {
		System.out.println("Fragment4 onStop g_click_index:" );
		super.onStop();
	}



}
