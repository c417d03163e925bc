/*
 * Shows a quick-tour page from its own layout and, once the activity exists, colors red the part
 * of one string resource that matches a second string, putting the result in a text view found
 * through the activity. The other lifecycle callbacks only print a trace line and defer to the
 * superclass.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.LorreTix.R;

/**
 * Third page of the quick tour.
 */
public  class Fragment3 extends Fragment {

	Button button1;
	ImageView img_bt;
	int g_uselag=0;
	


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		return inflater.inflate(R.layout.fragment_layout3, container , false);
		

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);
		TextView frwel_txt2=null;
		String wel_txt2_str=null;
		
		// Looked up through the activity rather than this fragment's own view, so it can be null;
		// the setText call below is guarded for that.
		frwel_txt2= (TextView) getActivity().findViewById(R.id.frwel_txt3);
		wel_txt2_str = getActivity().getResources().getString(R.string.wel_txt4);
		String wel_txt3_str=getActivity().getResources().getString(R.string.wel_txt5);
		
		// If the key string is absent, indexOf gives -1 and no span is applied; for text "Tap OK
		// to go" with key "OK", start is 4 and end is 6.
		int start = wel_txt2_str.indexOf(wel_txt3_str);   //Get the start position
        int end = start+wel_txt3_str.length(); 
        // end>0 also rejects an empty key, which would match at 0 and give end 0.
        if(end>0 && start>=0){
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
		System.out.println("Fragment3 onCreate g_click_index:" );

	}



	@Override
	public void onDestroy() {
		System.out.println("Fragment3 onDestroy g_click_index:" );		
		super.onDestroy();
	}

	@Override
	public void onDetach() {
		System.out.println("Fragment3 onDetach g_click_index:" );
		super.onDetach();
	}



	@Override
	public void onLowMemory() {
		System.out.println("Fragment3 onLowMemory g_click_index:" );
		super.onLowMemory();
	}

	@Override
	public void onPause() {
		System.out.println("Fragment3 onPause g_click_index:" );
		super.onPause();
	}

	@Override
	public void onResume() {
		System.out.println("Fragment3 onResume g_click_index:" );
		super.onResume();
	}

	@Override
	public void onStart() {
		{
			// Looked up again on every start; findViewById returns null when the activity's layout
			// has no view with this id.
			img_bt=(ImageView) getActivity().findViewById(R.id.img_bt);
		}

		System.out.println("Fragment3 onStart g_click_index:" );
		super.onStart();
	}

	@Override
	public void onStop() {
		System.out.println("Fragment3 onStop g_click_index:" );
		super.onStop();
	}

	

}
