/*
 * Contract an activity fills in so a shared adapter can build its list: the layouts and ids to
 * inflate, data keys mapped to view ids and types, the row data, and per-row binding and click
 * handling.
 */
package com.LorreTix.ui;

import android.app.Activity;
import android.view.View;

import java.util.HashMap;
import java.util.List;

/**
 * An interface to ease user adapter generation
 */
public interface IListViewActivity {

	public int getActivityLayoutXML();
	
	public int getListViewLayoutXML();

	public int getIdInActivityLayoutXML();
	
	public String [] getListElementKey();

	public int [] getListElementLayoutId();
	
	public int [] getListElementType();
	
	public List<HashMap<String,Object>> getData();
	
	public void setListItemView(int type, View v, HashMap<String, Object> item);
	
	public void onItemClick(View view, Activity activity, int position, HashMap<String, Object> item);

	
}
