/*
 * Builds a fragment from fragment_layout2. Once the host activity exists, it colours red the first
 * place where the wel_txt3 string occurs inside the wel_txt2 string and shows the result in the
 * frwel_txt2 text view. The remaining lifecycle callbacks only print a trace line and defer to the
 * superclass.
 */
package com.LorreTix.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.LorreTix.R;
import com.LorreTix.utils.PreferencesProviderWrapper;

public class Fragment2 extends Fragment {
	ImageView img_bt;
	int g_uselag = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.fragment_layout2, container, false);
		
		return v;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	
		TextView frwel_txt2 = (TextView) getActivity().findViewById(R.id.frwel_txt2);
		String wel_txt2_str = getActivity().getResources().getString(R.string.wel_txt2);
		String wel_txt3_str = getActivity().getResources().getString(R.string.wel_txt3);
		
		new PreferencesProviderWrapper(getActivity());
		// indexOf returns -1 when wel_txt3 does not occur anywhere in wel_txt2.
		int start = wel_txt2_str.indexOf(wel_txt3_str);


		
		int end = start+wel_txt3_str.length();
		// For example, with wel_txt2 "ab XY" and wel_txt3 "XY", start is 3 and end is 5, so
		// characters 3 and 4 turn red. With no match, start is -1, the guard skips colouring, and
		// the layout's own text stays.
		if(end>0 && start>=0){
			SpannableString showtext = new SpannableString(wel_txt2_str);
			// 0xFFFF0000 is opaque red in ARGB, and EXCLUSIVE_EXCLUSIVE keeps text inserted at
			// either edge outside the span.
			showtext.setSpan(new ForegroundColorSpan(0xFFFF0000),
					start, end,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			// The view is found through the activity, so a layout lacking that id gives null and
			// the text is left unset.
			if(frwel_txt2!=null){
				frwel_txt2.setText(showtext);	
			}
			
		}
	}
		


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		System.out.println("Fragment2 onCreate g_click_index:");
	}
	@Override
	public void onDestroy() {
		System.out.println("Fragment2 onDestroy g_click_index:");
		super.onDestroy();
	}

	@Override
	public void onDetach() {
		System.out.println("Fragment2 onDetach g_click_index:");
		super.onDetach();
	}

	@Override
	public void onLowMemory() {
		System.out.println("Fragment2 onLowMemory g_click_index:");
		super.onLowMemory();
	}

	@Override
	public void onPause() {
		System.out.println("Fragment2 onPause g_click_index:");
		super.onPause();
	}
	
	@Override
	public void onResume() {
		System.out.println("Fragment2 onResume g_click_index:");
		
		super.onResume();
	}

	@Override
	public void onStart() {
		System.out.println("Fragment2 onStart g_click_index:");
		super.onStart();
	}

	@Override
	public void onStop() {
		System.out.println("Fragment2 onStop g_click_index:");
		super.onStop();
	}

	
}
