/*
 * Shows a searchable, letter-sectioned list of countries and dialing codes read from a local
 * database, refreshes that table from an HTTP service, and opens a per-country rates screen on
 * tap. onCreate opens the DBAdapter and posts a setup runnable that wires the views and binds to
 * httpgetdataserver. Once the service connects, the activity registers its own Messenger, shows a
 * blocking dialog and sends request type 1008. The reply, handled in httpClientHandler_setting,
 * replaces the rate table in one transaction and rebuilds the list through setAdapter1. Database
 * and list work runs as runnables on mHandler, which onDestroy clears before closing the database
 * and unbinding.
 */
package com.LorreTix.ui;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.LorreTix.R;
import com.LorreTix.db.DBAdapter;
import com.LorreTix.utils.Log;
import com.LorreTix.utils.PreferencesProviderWrapper;
import com.LorreTix.utils.SyncImageLoader;
import com.LorreTix.utils.countrycodedb;
import com.LorreTix.utils.httpgetdataserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * Holds the open database, the current adapter and the pair of Messengers as fields shared by the
 * posted runnables, list callbacks and service callbacks below.
 */
public class ratesall extends Activity{
	
	
    // Message types exchanged with the http service through Messenger
    static final int MSG_REGISTER_CLIENT = 1;
    static final int MSG_UNREGISTER_CLIENT = 2;
    static final int MSG_SET_INT_VALUE = 3;
    static final int MSG_SET_STRING_VALUE = 4;

	/**
	 * Used as the log tag and also sent to the service as "ModuleName" when this activity
	 * registers as a client.
	 */
	private static final String THIS_FILE = "ratesall";
	/**
	 * Map key whose value drives the section letters; the loaders fill it with the English country
	 * name, and getAlpha reads its first character.
	 */
	private static final String SORT_KEY = "pinyindex";
	
	ListView select_chatuser_listview = null;
	EditText selectuser_contactindex = null;
	private Button selectuser_chatwatch = null;
	
	PreferencesProviderWrapper cfprefProviderWrapper;
	
	/**
	 * Static, so one loading dialog is shared across instances; it is created when the service
	 * connects and dismissed by the reply handler, the update runnable or onDestroy.
	 */
	public static LoadContactshowDialog cd_contact = null;
 	/**
 	 * Left null when open() throws in onCreate; the update runnable checks for null and isOpen
 	 * before using it.
 	 */
 	DBAdapter databaseONE = null;

	
	SyncImageLoader syncImageLoader;
	private ListAdapter adapter;

	
	boolean isrates = true;
	/**
	 * "JAP" switches section headers to getAlpha_jp; any other value, including this default, uses
	 * Latin initials from getAlpha.
	 */
	String system_use_lan = "ENG";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ratesall);

        
		databaseONE = new DBAdapter(this);
		try{
			
			// Opening here lets the posted runnables query without opening again; an SQLException
			// is logged and the field is set to null.
			databaseONE.open();
		}catch(SQLException msg){
			Log.d(THIS_FILE, "get_vsc_phone_book_for_chat faile  databaseONE ");
			databaseONE = null;
		}
		isrates = true;
		cfprefProviderWrapper = new PreferencesProviderWrapper(this);
		// The first argument doubles as the post delay in milliseconds, so 0 runs the view setup
		// on the next pass of the main loop, after onCreate returns.
		PostHandler_GetCountryCode(0,"");

    }
    
    
    @Override
	protected void onDestroy() {
		super.onDestroy();
		
        // Dropping pending runnables first keeps a queued search or rate update from touching the
        // database after it is closed below.
        mHandler.removeCallbacksAndMessages(null);
        
        if(databaseONE != null && databaseONE.isOpen())
        	databaseONE.close();
        
		doUnbindhttpgetService();
		
		if(null != cd_contact && cd_contact.isShowing()){
			cd_contact.dismiss();
		}
		
		finish();
	}
    
    @Override
	protected void onResume() {
		super.onResume();
	}
    
    /**
     * Loads rows for the search box: non-empty text goes through GetCountryCode_bakBy_key, empty
     * text loads the whole rate table, both ordered by the country name column. A null argument
     * loads nothing and leaves the current adapter in place; the return value is always 0.
     */
    int get_vsc_phone_book_By_code(String matchcountryCode){
    	

		if(matchcountryCode != null){
			
			ArrayList<HashMap<String, Object>> listItem_all_contact_tmp = new ArrayList<HashMap<String, Object>>();
			
			String country = Locale.getDefault().getCountry();
			String language = Locale.getDefault().getLanguage();
			
			
			Cursor cursor = null;
			
			
			String orderby = countrycodedb.countryname;
			
			
			if(matchcountryCode.length() > 0){
				
				cursor = databaseONE.GetCountryCode_bakBy_key(matchcountryCode, orderby);
			}
			else 
				cursor = databaseONE.Get_rateodrerby(orderby);
			
			if (cursor != null) {
		
				cursor.moveToFirst();
				
				listItem_all_contact_tmp.clear();
				HashMap<String, Object> userlist = new HashMap<String, Object>();
				userlist.clear();
		
				// Columns are read by index: 0 id, 1 English name, 2 dialing number, 3 prefix, 4
				// to 6 localized names, 7 charge, so the query's column order must match.
				for(int i = 0; i < cursor.getCount(); i++){
					
					cursor.moveToPosition(i);

					int dbid = cursor.getInt(0);
					String countryname = cursor.getString(1);
					String number = cursor.getString(2);
					String countryprefix = cursor.getString(3);
					String countrynamezh = cursor.getString(4);
					String countrynamezhs = cursor.getString(5);
					String countrynamejp = cursor.getString(6);
					
					String messagecharge = cursor.getString(7); 
		
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("dbid", dbid);
					map.put("countryname",countryname);
					map.put("countrynameen",countryname);
					// Both "countrynameen" and SORT_KEY receive the English name, so section
					// letters and the "---" checks in getView work from the same text.
					map.put(SORT_KEY, countryname);
					map.put("number", number);
					map.put("countrynamezh", countrynamezh);
					map.put("countrynamezhs", countrynamezhs);
					map.put("countrynamejp", countrynamejp);
					map.put("countryprefix", countryprefix);

					
					// Rows missing a number or a name are dropped, so getView can call replaceAll
					// on the name and prepend "+" to the number without null checks.
					if(number != null){
						if(countryname != null){
							listItem_all_contact_tmp.add(map);
						}
		
					}
		
				}
				cursor.close();
				
				// Each load builds a new adapter, replacing the list and its section index as a
				// whole.
				setAdapter1(listItem_all_contact_tmp);
				
			}
		}
		
		
		return 0;
	}
    
    /**
     * Same row mapping as get_vsc_phone_book_By_code but always reads the full table with no
     * filter; the rate update runnable calls it after the table is rebuilt.
     */
    int get_vsc_phone_book_for_chat(String matchcountryCode){

		ArrayList<HashMap<String, Object>> listItem_all_contact_tmp = new ArrayList<HashMap<String, Object>>();
		
		String country = Locale.getDefault().getCountry();
		String language = Locale.getDefault().getLanguage();
		
		
		Cursor cursor = null;
		
		
		String orderby = countrycodedb.countryname;
		

		cursor = databaseONE.Get_rateodrerby(orderby);
		
		if (cursor != null) {
	
			cursor.moveToFirst();
			
			listItem_all_contact_tmp.clear();
			HashMap<String, Object> userlist = new HashMap<String, Object>();
			userlist.clear();
	
			for(int i = 0; i < cursor.getCount(); i++){
				
				cursor.moveToPosition(i);

				int dbid = cursor.getInt(0);
				String countryname = cursor.getString(1);
				String number = cursor.getString(2);
				String countryprefix = cursor.getString(3);
				
				
				String countrynamezh = cursor.getString(4);
				String countrynamezhs = cursor.getString(5);
				String countrynamejp = cursor.getString(6);
				
				String messagecharge = cursor.getString(7); 
	
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("dbid", dbid);
				map.put("countryname",countryname);
				map.put("countrynameen",countryname);
				map.put(SORT_KEY, countryname);
				map.put("number", number);
				map.put("countrynamezh", countrynamezh);
				map.put("countrynamezhs", countrynamezhs);
				map.put("countrynamejp", countrynamejp);
				map.put("countryprefix", countryprefix);

				
				if(number != null){
					if(countryname != null){
						listItem_all_contact_tmp.add(map);
						
		
					}
	
				}
	
			}
			cursor.close();
			setAdapter1(listItem_all_contact_tmp);
			
			
		}
		
		
		return 0;
	}
    /**
     * Passes the visible row range to the image loader and unlocks it. The last index is clamped
     * to the data: with 5 rows and a reported last position of 7, end becomes 4. Nothing happens
     * until an adapter with data exists.
     */
    public void loadImage_vsc() {
        int start = select_chatuser_listview.getFirstVisiblePosition();
        int end = select_chatuser_listview.getLastVisiblePosition();
        
        if(adapter != null && adapter.listItem_all_contact != null){
        	if (end >= adapter.listItem_all_contact.size()) {
                end = adapter.listItem_all_contact.size() - 1;
            }
            syncImageLoader.setLoadLimit(start, end);
            syncImageLoader.unlock();
        }
        

    }
    
    /**
     * Posts the one-time view setup; msgid is used as the delay in milliseconds, so
     * PostHandler_update_CountryCode's call with 100 reruns the same setup, including the bind,
     * after 100 ms.
     */
    void PostHandler_GetCountryCode(int msgid, final String  matchcountryCode){

		Message message = new Message();
		message.what = msgid;
		
		
		Runnable r = new Runnable() {
			public void run() {
				
				findViewById(R.id.gohome)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});
				
				ImageButton chat_select_done = (ImageButton) findViewById(R.id.chat_select_done);
				chat_select_done.setOnClickListener(new View.OnClickListener(){

					@Override
					public void onClick(View v) {
						finish();
					}
					
				});
				
				
				// The image loader is created here, before the list gets an adapter, because
				// getView and the scroll listener use it.
				syncImageLoader = new SyncImageLoader(ratesall.this);
				select_chatuser_listview = (ListView) findViewById(R.id.selectuser_listview);
				
				// A tap forwards the row's number and displayed name; positions outside the
				// current adapter's list are ignored.
				select_chatuser_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					
					@Override
					public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
						
						if(adapter == null || adapter.listItem_all_contact == null)
		        			return;
		        		
		        		if(position >=0 && position < adapter.listItem_all_contact.size()){
		        			HashMap<String, Object> nmap = adapter.listItem_all_contact.get(position);
		        			
		        			String sort_key = (String) nmap.get(SORT_KEY);
		        			// Rows whose sort key equals "jpshow---" ignore taps.
		        			if(sort_key != null && sort_key.equalsIgnoreCase("jpshow---")){
		        				
		        			}else{
		        				
		        				TextView name = (TextView)view.findViewById(R.id.name);
			        			
			        			String number = (String) nmap.get("number");
			        			
			        			// The code and name are also stored as extras on this activity's
			        			// own intent, alongside the intent that opens callrates.
			        			getIntent().putExtra("countrycode", number);
			        			getIntent().putExtra("countryname", name.getText().toString());
			        			

			        			Log.d(THIS_FILE, "onListItemClick number:" + number);
			        			
			        			
			        			 
			        			// The name comes from the row's TextView, so callrates receives
			        			// the displayed form with apostrophes and a leading "---" removed.
			        			Intent intent11 = new Intent(ratesall.this, callrates.class); 
						        intent11.putExtra("countrycode", number); 
						        intent11.putExtra("countryname", name.getText().toString()); 
						        startActivity(intent11);
		        			}
		        			
		        		}
	
					}
					
				});
				

				
				
				selectuser_chatwatch = (Button) findViewById(R.id.selectuser_chatwatch);
				selectuser_chatwatch.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						finish();
					}
					
				});
				
				ImageView edittext_contactindex_clear = (ImageView) findViewById(R.id.edittext_contactindex_clear);
				// The clear icon starts hidden and afterTextChanged shows it only while the box
				// holds text.
				edittext_contactindex_clear.setVisibility(View.GONE);
				edittext_contactindex_clear.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						selectuser_contactindex.getText().clear();
						
					}
				});
				
				selectuser_contactindex = (EditText) findViewById(R.id.selectuser_contactindex);
				
				selectuser_contactindex.addTextChangedListener(new TextWatcher() {
					
					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
						
						
					}
					
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {
						
						
					}
					
					@Override
					public void afterTextChanged(Editable s) {
						String GetEnterTxt = selectuser_contactindex.getText().toString();
						ImageView edittext_contactindex_clear = (ImageView) findViewById(R.id.edittext_contactindex_clear);
						if(GetEnterTxt.length() > 0){
							edittext_contactindex_clear.setVisibility(View.VISIBLE);
						}else{
							edittext_contactindex_clear.setVisibility(View.GONE);
						}
						
						
						// Every edit posts its own reload 100 ms later; typing "ab" queues reloads
						// for "a" and then "ab", which run in posting order, so the last one sets
						// the final adapter.
						PostHandler_match_by_CountryCode(100,selectuser_contactindex.getText().toString());
						
					}
				});
				
				// Binding comes last so the list view exists before the service reply rebuilds it.
				doBindhttpgetService();
				
				
			}
		};
		mHandler.postDelayed(r, msgid);


	}
    
    /**
     * Runs the filtered query after a fixed 100 ms; msgid does not affect the delay.
     */
    void PostHandler_match_by_CountryCode(int msgid, final String  matchcountryCode){

		Message message = new Message();
		message.what = msgid;
		
		
		Runnable r = new Runnable() {
			public void run() {
				get_vsc_phone_book_By_code(matchcountryCode);
				
			}
		};
		mHandler.postDelayed(r, 100);


	}
    
    /**
     * Inserts nmap only when no row with the same number and English name already exists, then
     * reruns the view setup after 100 ms. If the database is closed or null, nothing happens.
     */
    void PostHandler_update_CountryCode(int msgid, final HashMap<String, Object> nmap){

		Message message = new Message();
		message.what = msgid;
		
		
		Runnable r = new Runnable() {
			public void run() {
				String countryname = (String) nmap.get("countrynameen");
        		
        		if(databaseONE != null && databaseONE.isOpen()){
        			
        			String CountryCode = (String) nmap.get("number");
        			

            		Cursor c = databaseONE.GetCountryCode_By_code_and_name(CountryCode, countryname);
            		if(c != null && c.getCount() > 0){
            			c.close();
            		}
            		else{
            			if(c != null)
            				c.close();

            			databaseONE.InserCountryCode(nmap);
            			PostHandler_GetCountryCode(100, "");
            			
            		}

        		}
				
			}
		};
		mHandler.postDelayed(r, 100);


	}
    
    
	/**
	 * Each call attaches the scroll listener again and swaps in a new adapter, which resets the
	 * list to its first item.
	 */
	private void setAdapter1(ArrayList<HashMap<String, Object>> listItem_all_contact) {
		Log.d(THIS_FILE, "setAdapter1 listItem_all_contact:"+listItem_all_contact.size());
		adapter = new ListAdapter(ratesall.this, listItem_all_contact);
		select_chatuser_listview.setOnScrollListener(onScrollListener);
		select_chatuser_listview.setAdapter(adapter);

	}

	 /**
	  * Serves country rows to the ListView and implements SectionIndexer from first letters of
	  * SORT_KEY, so the fast-scroll index jumps to the first row of each letter.
	  */
	 private class ListAdapter extends BaseAdapter implements SectionIndexer {	        
		 
			private List<ContentValues> list;
			public ArrayList<HashMap<String, Object>> listItem_all_contact = new ArrayList<HashMap<String, Object>>();
		    private LayoutInflater inflater;
		    private HashMap<String, Integer> alphaIndexer;// <section, position>
			private String[] sections;
			

		    public ListAdapter(Context context, ArrayList<HashMap<String, Object>> listItem_all_contact) {	
		        inflater = LayoutInflater.from(context);
		        
		        
		        // Copying the caller's rows means later changes to that list do not change what
		        // this adapter shows.
		        this.listItem_all_contact = new ArrayList<HashMap<String,Object>>();
		            
		        if(listItem_all_contact != null){
		        	this.listItem_all_contact.addAll(listItem_all_contact);
		        }
		        
				// <section, position>		
				alphaIndexer = new HashMap<String, Integer>();
				
				// Keeps the first position of each letter: for rows Albania, Algeria, Brazil the
				// map becomes A to 0 and B to 2, since the repeat A is skipped.
				for (int i = 0; i < listItem_all_contact.size(); i++) {

					
					String name = "";

					if(system_use_lan != null && system_use_lan.equalsIgnoreCase("JAP")){
						name = getAlpha_jp((String)listItem_all_contact.get(i).get(SORT_KEY));
					}else{
						name = getAlpha((String)listItem_all_contact.get(i).get(SORT_KEY));
					}
					
					
					
					if (!alphaIndexer.containsKey(name)) {
						alphaIndexer.put(name, i);
					}
				}
				
				Log.d(THIS_FILE, "Getpath1 wholeID id :"+alphaIndexer);
				
				// Sections are sorted so the index reads in letter order regardless of HashMap
				// ordering; in the example, sections is [A, B].
				Set<String> sectionLetters = alphaIndexer.keySet();
				ArrayList<String> sectionList = new ArrayList<String>(sectionLetters);
				Collections.sort(sectionList);
				sections = new String[sectionList.size()];
				sectionList.toArray(sections);
		        
		    }
		    
			public int getCount() {
			return listItem_all_contact.size();
			}

			public Object getItem(int position) {
			return listItem_all_contact.get(position);
			}

			public long getItemId(int position) {
			return position;
			}
			
			/**
			 * Builds one row: its name, "+number", an optional section header, and an asynchronous
			 * flag image request.
			 */
			public View getView(int position, View convertView, ViewGroup parent) {
				
				
				ViewHolder_all holder = new ViewHolder_all();
	            if (convertView == null) {
	                
	            	
	            	convertView = inflater.inflate(R.layout.countrycode_item,null);
			        
	            }
	            // The tag holds the current position so the image callback can find this row with
	            // findViewWithTag; after recycling, the tag changes and a late result for the old
	            // position no longer matches this row.
	            convertView.setTag(Integer.valueOf(position));
		        
	            holder.alpha = (TextView) convertView.findViewById(R.id.alpha);
	            holder.name = (TextView) convertView.findViewById(R.id.name);
	            holder.imageView = (ImageView) convertView.findViewById(R.id.imageView);

	            holder.number = (TextView) convertView.findViewById(R.id.number);
	            holder.topxcallicon = (ImageView) convertView.findViewById(R.id.topxcallicon); 
	            
	            HashMap<String, Object> map = new HashMap<String, Object> ();
	            map = listItem_all_contact.get(position);
	            String name = (String) map.get("countryname");	        
	            // Apostrophes are removed, and if the name starts with "---" every "---" is
	            // removed, so "---Japan" is shown as "Japan".
	            name = name.replaceAll("'", "");
	            
	            if(name.indexOf("---") == 0){
	            	name = name.replace("---","");
	            }
	            
	            String number = (String) map.get("number");

	            
	            holder.name.setText(name);
	            
	            // A stored number such as "44" is shown as "+44".
	            holder.number.setText("+"+number);
	            
	            // Clearing the bitmap first keeps a recycled row from showing the previous
	            // country's image until the new one loads.
	            holder.imageView.setImageBitmap(null); 

	            
	            String currentStr;
				String previewStr;
	            
	            if(system_use_lan != null && system_use_lan.equalsIgnoreCase("JAP")){
	            	currentStr = getAlpha_jp((String) listItem_all_contact.get(position).get(SORT_KEY));
		            previewStr = (position - 1) >= 0 ? getAlpha_jp((String)listItem_all_contact.get(position - 1).get(SORT_KEY)) : " ";
		            
		            String current_countryname = "";
		            String previewcountryname = "";
		            current_countryname = (String) listItem_all_contact.get(position).get("countrynameen");
		            if((position - 1) >= 0){
		            	previewcountryname = (String) listItem_all_contact.get(position - 1).get("countrynameen");
		            }
		            
		            
		            // In the Japanese branch a row whose English name contains "---" gets a blank
		            // header key, and the row after it gets a blank previous key, so its header is
		            // shown.
		            if(current_countryname.indexOf("---") >= 0){
		            	previewStr = " ";
		            	currentStr = " ";
		            }
		            
		            if(previewcountryname.indexOf("---") >= 0){
		            	previewStr = " ";
		            }

	            }else{
	            	currentStr = getAlpha((String) listItem_all_contact.get(position).get(SORT_KEY));
		            previewStr = (position - 1) >= 0 ? getAlpha((String) listItem_all_contact.get(position - 1).get(SORT_KEY)) : " ";
	            }

				
				if(system_use_lan != null && system_use_lan.equalsIgnoreCase("JAP")){
					// A header appears only when the letter differs from the previous row's: with
					// Albania, Algeria, Brazil, row 0 shows "A" (its previous key is " "), row 1
					// hides it, and row 2 shows "B".
					if (!previewStr.equals(currentStr)) {
		                holder.alpha.setVisibility(View.VISIBLE);
		                holder.alpha.setText(currentStr);
		                
		            } else {
		                holder.alpha.setVisibility(View.GONE);
		            }
				}else{
					if (!previewStr.equals(currentStr)) {
		                holder.alpha.setVisibility(View.VISIBLE);
		                holder.alpha.setText(currentStr);
		                
		            } else {
		                holder.alpha.setVisibility(View.GONE);
		            }
				}
				
				String sort_key;
					
				if(system_use_lan != null && system_use_lan.equalsIgnoreCase("JAP")){
					sort_key = (String) map.get("countrynameen"); 
				}else{
					sort_key = (String) map.get(SORT_KEY); 
				}
				
				// The image is requested by position with the key "country:" plus the number;
				// results come back through imageLoadListener.
				syncImageLoader.loadImage(position, "country:"+number, imageLoadListener);

				return convertView;
			}

			@Override
			public int getPositionForSection(int section) {
				if (section >= sections.length) {
					return 0;
				}
				String later = sections[section];
				return alphaIndexer.get(later);
			}

			@Override
			public int getSectionForPosition(int position) {
				if (position < listItem_all_contact.size()) {
					String key = getAlpha((String)listItem_all_contact.get(position).get(SORT_KEY));
					for (int i = 0; i < sections.length; i++) {
						 if (sections[i].equals(key)) {
								return i;
						 }
					}
				}
				
				return 0;
			}

			@Override
			public Object[] getSections() {
				return sections;
			}
	       
			

	    }
	 
	 /**
	  * Built fresh in each getView and not stored as the tag, since the tag carries the position.
	  */
	 private static class ViewHolder_all {
		  
	        ImageView imageView;
	        ImageView topxcallicon;
	        
	        TextView name;
	        TextView number;
	        TextView alpha; 
	        
	        TextView copy_to_common;
	        
	    }
	 
	 /**
	  * Returns the upper-cased first non-blank character when it is an ASCII letter: " brazil"
	  * gives "B", while "1abc", "" and null give "".
	  */
	 private String getAlpha(String str) {


			if (str == null) {
				return "";
			}
			if (str.trim().length() == 0) {
				return "";
			}
			char c = str.trim().substring(0, 1).charAt(0);
			Pattern pattern = Pattern.compile("^[A-Za-z]+$");
			if (pattern.matcher(c + "").matches()) {
				return (c + "").toUpperCase();
			} else {
				return "";
			}
		}
	 
	 /**
	  * Returns the first non-blank character when it is one of the listed characters, otherwise a
	  * fixed fallback label, so every non-matching name falls into one shared section; null and
	  * blank give "".
	  */
	 private String getAlpha_jp(String str) {


			if (str == null) {
				return "";
			}
			if (str.trim().length() == 0) {
				return "";
			}
			char c = str.trim().substring(0, 1).charAt(0);
			Pattern pattern = Pattern.compile("^[アイウエオカガキギクグコサザシジスセソタチツデトドナニネノハバフブベホボマミメモヨラリルレロポパペケ]+$");
			if (pattern.matcher(c + "").matches()) {
				return (c + "").toUpperCase();
			} else {
				return "その他";
			}
		}
	 
	 /**
	  * Image results find their row through the position tag set in getView; rows scrolled off
	  * screen are not found and the result is dropped. On error the row falls back to the default
	  * contact icon.
	  */
	 SyncImageLoader.OnImageLoadListener imageLoadListener = new SyncImageLoader.OnImageLoadListener() {

			@Override
			public void onImageLoad(Integer t, Bitmap drawable) {
				View view = select_chatuser_listview.findViewWithTag(t);

				if (view != null&& drawable != null) {
					ImageView iv = (ImageView) view.findViewById(R.id.imageView);
		            iv.setImageBitmap(drawable);

					
				}

			}

			@Override
			public void onError(Integer t) {

				View view = select_chatuser_listview.findViewWithTag(t);
				if (view != null) {
					((ImageView) view.findViewById(R.id.imageView)).setImageResource(R.drawable.contact_default_icon);
				}

			}

		};
	    
	    

		/**
		 * Locks the image loader while the list is touched or flinging, and on idle calls
		 * loadImage_vsc so only the rows now visible load.
		 */
		AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
	        @Override
	        public void onScrollStateChanged(AbsListView view, int scrollState) {
	            switch (scrollState) {
	                // 当不滚动时
	                case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
	        
	                	Log.d(THIS_FILE, "SCROLL_STATE_IDLE");
	           
	                     loadImage_vsc();  

	                    break;
	                // 开始滚动
	                case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
	                	
	                	Log.d(THIS_FILE, "SCROLL_STATE_FLING");
	                    syncImageLoader.lock();
	                    break;
	                    
	                case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
	                	


	                    syncImageLoader.lock();
	                    break;
	            }
	        }

	        @Override
	        public void onScroll(AbsListView view, int firstVisibleItem,
	                int visibleItemCount, int totalItemCount) {
	        }
	    };
	    
	    private Handler mHandler = new Handler();
	    
	    boolean mhttpgetIsBound = false;
    	/**
    	 * Receives service replies on httpClientHandler_setting and is sent as replyTo with every
    	 * request, including register and unregister.
    	 */
    	final Messenger httpdailerMessenger = new Messenger(new httpClientHandler_setting());
    	Messenger mService_http_dailer = null;
    	
    	
    	/**
    	 * On connect, wraps the binder in a Messenger, registers this activity as a client, shows
    	 * the loading dialog and schedules the rate request.
    	 */
    	private ServiceConnection mConnection_setting_http = new ServiceConnection() {

        	public void onServiceConnected(ComponentName className, IBinder service) {
        		// This is called when the connection with the service has been
        		// established; we talk to the service through a Messenger
        		// wrapped around the raw binder.
        		Log.d(THIS_FILE, ">>>>>>>>>>>>>>>mConnection_setting_http try");
        		mService_http_dailer = new Messenger(service);
        		
        		Log.d(THIS_FILE, ">>>>>>>>>>>>>>>onServiceConnected done");
        		try {
                        // The registration names this module through THIS_FILE under the
                        // "ModuleName" key.
                        Message msg = Message.obtain(null,
                                        MSG_REGISTER_CLIENT);
                        msg.replyTo = httpdailerMessenger;
                        Bundle b = new Bundle();              
                        b.putString("ModuleName",THIS_FILE);   
                        msg.setData(b);
                        mService_http_dailer.send(msg);
                } catch (RemoteException e) {
                        // In this case the service has crashed before we could even
                        // do anything with it; we can count on soon being
                        // disconnected (and then reconnected if it can be restarted)
                        // so there is no need to do anything here.
                }
        		
        		
        		// The dialog cannot be cancelled by the user, so it stays up until the reply
        		// handler, the update runnable or onDestroy dismisses it.
        		cd_contact = new LoadContactshowDialog(ratesall.this, "", 1021); 
        	    cd_contact.getWindow();
        	    cd_contact.setCancelable(false);
        	    cd_contact.setCanceledOnTouchOutside(false);
        	    cd_contact.show();
        	    
        	    Log.d(THIS_FILE, ">>>>>>>>>>>>>>>onServiceConnected SEND  msg");
        	    // The argument is not the delay; PostHandlerGetbalance always posts with 100 ms.
        	    PostHandlerGetbalance(200);
        	}

        	public void onServiceDisconnected(ComponentName className) {
                // This is called when the connection with the service has been
                // unexpectedly disconnected -- that is, its process crashed.
                mService_http_dailer = null;               
        	}
	    };
	    
	    
	    /**
	     * Built as a field of the activity, so this Handler is tied to the main looper and its
	     * replies run on the UI thread alongside mHandler's runnables.
	     */
	    class httpClientHandler_setting extends Handler{

			@Override
            public void handleMessage(Message msg) {
				
				Log.d(THIS_FILE, "IncomingHandler testhttp **************");
                switch (msg.what) {
                case MSG_SET_STRING_VALUE: {
                	
                	Log.d(THIS_FILE, "testhttp getresult result    "
                			+"Balance $"+msg.getData().getString("balance") + "  Charge $"+msg.getData().getString("charge")
                			+"  Min.Rate-"+msg.getData().getString("rate")+" pbupdate :"+msg.getData().getString("pbupdate")
                			+"  AreaName-"+msg.getData().getString("areacode")
                			+"  MaxTalkTime-"+msg.getData().getString("min") 
                			+"  ErrorCode-"+msg.getData().getString("errorcode") 
                			+"  pubdate-"+msg.getData().getString("pubdate") 
                			+"  promourl-"+msg.getData().getString("promourl")  
                			+"  NewAccount-"+msg.getData().getString("newAccount")  
                			+"  Phone-"+msg.getData().getString("phone") 
                	);
                	
                	String ErrorCode = msg.getData().getString("errorcode");
                	String requestid = msg.getData().getString("requestid");
                	
                	Log.d(THIS_FILE, "handleMessage result is ErrorCode:"+ErrorCode+ " requestid:"+requestid+ "");
                	// "1008" is the request type sent by GetRate_NGT; replies with any other
                	// requestid fall through to the default case.
                	if(msg.getData().getString("requestid").equals("1008")){
        				
                		// Any error code other than "0" only closes the dialog and leaves the
                		// stored table unchanged.
                		if(!ErrorCode.equals("0")){
                			if(cd_contact != null && cd_contact.isShowing()){
                				cd_contact.dismiss();
        	        		}
                			
                			break;
                		}
                		@SuppressWarnings("unchecked")
        				HashMap<String, Object> readmap = (HashMap<String, Object>) msg.getData().getSerializable("msgbody");
        				if (null == readmap) {
        					
                			if(cd_contact != null && cd_contact.isShowing()){
                				cd_contact.dismiss();
        	        			}
                			break;
        				}
        				
        				// "rateCheck" is expected to map each dialing number to a country name;
        				// PostHandlerUpdateRate treats a null or empty map as nothing to store.
        				@SuppressWarnings("unchecked")
        				HashMap<String, Object> readmap1 = (HashMap<String, Object>) readmap.get("rateCheck");
        				
        				PostHandlerUpdateRate(readmap1);

						Log.d(THIS_FILE, "handleMessage result is ErrorCode :"+ErrorCode+ " requestid:"+requestid + "" + " readmap:"+readmap);
						break;

					}
                   
                    
                }
                
                default:
                    super.handleMessage(msg);
    		}
		}
		
	}

	     

	    
	    void doBindhttpgetService() {
	       
	    	Log.d(THIS_FILE, "doBindhttpgetService httpgetdataserver.class");
			// The application context is used for both bind and unbind; the boolean result gates
			// later sends and the unbind.
			mhttpgetIsBound = getApplicationContext().bindService(new Intent(this,
					httpgetdataserver.class), mConnection_setting_http, Context.BIND_AUTO_CREATE);
			
	    }
	    
	    void doUnbindhttpgetService() {
	    	
	    	Log.d(THIS_FILE, "doUnbindhttpgetService httpgetdataserver.class");
	    	// Unregisters first when connected, then unbinds once; nulling the connection and
	    	// clearing the flag make a second call do nothing.
	    	if (mhttpgetIsBound) {
				// If we have received the service, and hence registered with
				// it, then now is the time to unregister.
				if (mService_http_dailer != null) {
					try {
						Message msg = Message.obtain(null,
								MSG_UNREGISTER_CLIENT);
						msg.replyTo = httpdailerMessenger;
						mService_http_dailer.send(msg);
						
					} catch (RemoteException e) {
						// There is nothing special we need to do if the
						// service has crashed.
					}
					
					
				}
				if (null != mConnection_setting_http) {
					getApplicationContext().unbindService(mConnection_setting_http);
					mConnection_setting_http = null;
				}
				// Detach our existing connection.
				
				mhttpgetIsBound = false;


			}
	    }
	    
	    private void sendMessageToService(int type,
				String[] para) {
			// Sends MSG_SET_INT_VALUE with the request type in arg1 and the parameter array in
			// obj; when not bound or not yet connected the request is dropped, and a
			// RemoteException is ignored.
			if (mhttpgetIsBound) {
				if (mService_http_dailer != null) {
					try {
						Log.d(THIS_FILE, "sendMessageToService httpgetdataserver.class type:"+type);
						Message msg = Message.obtain(null,
								MSG_SET_INT_VALUE, type, 0, para);
						msg.replyTo = httpdailerMessenger;
						mService_http_dailer.send(msg);
					} catch (RemoteException e) {
					}
				}
				
			}
			 
		}
	    
	    /**
	     * Schedules GetRate_NGT after 100 ms; msgid goes only into a Message object that is never
	     * sent.
	     */
	    void PostHandlerGetbalance(int msgid){

    		Message message = new Message();
    		message.what = msgid;
    		
    		
    		Runnable r = new Runnable() {
    			public void run() {
    				
    				GetRate_NGT();
    				
    			}
    		};
    		mHandler.postDelayed(r, 100);


    	}
	    
	    /**
	     * Replaces the stored rates with the service's map after 200 ms, reloads the full list,
	     * and always dismisses the loading dialog.
	     */
	    void PostHandlerUpdateRate(final HashMap<String, Object> readmap1){

    		Message message = new Message();
    		
    		
    		Runnable r = new Runnable() {
    			public void run() {
    				if(readmap1 != null && ( readmap1.size() > 0) ){
    					
    					// Deleting and reinserting inside one transaction makes the replacement
    					// commit together, and avoids a commit for every row.
    					databaseONE.db.beginTransaction();

    					databaseONE.Delcountrycode_rate();

    					Set<String> keys = readmap1.keySet();
    					for (String key : keys) {
    						Log.d(THIS_FILE,key+"=" + readmap1.get(key));
    						
    						HashMap<String, Object> readmap2 = new HashMap<String, Object>();
    						

    						// Each entry becomes one row: the key is the number and the value
    						// fills all four name columns, with prefix "A" and pinyindex "1"; for
    						// example 81 to Japan gives number "81" with every name set to
    						// "Japan".
    						readmap2.put("number", key);
    						readmap2.put("countrynameen", readmap1.get(key));
    						readmap2.put("countrynamezh", readmap1.get(key));
    						readmap2.put("countrynamezhs", readmap1.get(key));
    						readmap2.put("countrynamejp", readmap1.get(key));
    						readmap2.put("countryprefix", "A");
    						readmap2.put("pinyindex", "1");
    						
    						
    						databaseONE.InserCountryCode_rate((HashMap<String, Object>)readmap2);	
    					
    					}

    					// Marking success before endTransaction commits the delete and inserts;
    					// without it, endTransaction would roll them back.
    					databaseONE.db.setTransactionSuccessful();
    				    
    				    databaseONE.db.endTransaction();
    				    
    				    // Reloading from the table, not the map, makes the list pick up the stored
    				    // order by country name.
    				    get_vsc_phone_book_for_chat("");
    				}
    				
    				if(null != cd_contact && cd_contact.isShowing()){
    					cd_contact.dismiss();
    				}
    			}
    		};
    		mHandler.postDelayed(r, 200);


    	}
	    
	    

	    
	    

	    /**
	     * Builds request 1008: slot 0 holds the endpoint from resources, slot 1 holds the stored
	     * SSO token or "" if none is saved, and the other three slots stay null.
	     */
	    void GetRate_NGT(){
			
			String[] getarr = new String[5];
			
		    
		    getarr[0] = getResources().getString(R.string.httpurl_str);
			String android_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
			String SSOToken = cfprefProviderWrapper.getPreferenceStringValue("SSOToken", "");
			getarr[1] = SSOToken;
			
			sendMessageToService(1008,
					getarr);
				
			
			
			
			return ;


		}
}
