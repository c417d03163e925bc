/*
 * Supplies a support-library fragment whose view is inflated from fragment_layout1. Once the host
 * activity is created, it finds an image view in the activity's layout and reads the integer
 * "uselan" preference into a field. Every other lifecycle callback just prints a line to standard
 * output before or after deferring to the superclass, so the printed trace shows the order in
 * which the framework drives the fragment.
 */
package com.LorreTix.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.LorreTix.R;
import com.LorreTix.utils.PreferencesProviderWrapper;

public class Fragment1 extends Fragment {

	ImageView img_bt;
	int g_uselag = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// attachToRoot is false because the framework adds the returned view to the container
		// itself.
		View v = inflater.inflate(R.layout.fragment_layout1, container, false);

		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// This is looked up through the activity rather than the inflated view, and runs only
		// after onCreateView, once the activity exists.
		img_bt = (ImageView) getActivity().findViewById(R.id.img_bt);
		
		g_uselag = (new PreferencesProviderWrapper(getActivity()))
				.getPreferenceIntegerValue("uselan");
		
		
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		System.out.println("Fragment1 onCreate g_click_index:");
	}

	@Override
	public void onDestroy() {
		System.out.println("Fragment1 onDestroy g_click_index:");
		super.onDestroy();
	}

	@Override
	public void onDetach() {
		System.out.println("Fragment1 onDetach g_click_index:");
		super.onDetach();
	}

	@Override
	public void onLowMemory() {
		System.out.println("Fragment1 onLowMemory g_click_index:");
		super.onLowMemory();
	}

	@Override
	public void onPause() {
		System.out.println("Fragment1 onPause g_click_index:");
		super.onPause();
	}

	@Override
	public void onResume() {
		System.out.println("Fragment1 onResume g_click_index:");

		super.onResume();
	}

	@Override
	public void onStart() {
		System.out.println("Fragment1 onStart g_click_index:");
		super.onStart();
	}

	@Override
	public void onStop() {
		System.out.println("Fragment1 onStop g_click_index:");
		super.onStop();
	}

}
