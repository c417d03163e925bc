/*
 * Shows a searchable list of country dialling codes read from the local database. A tap either
 * hands the chosen code and name back to the caller or, in rates mode, opens callrates for it.
 * Each edit of the search box posts a query to the main-thread handler, which picks the display
 * and sort columns from the device locale, builds a list of row maps and installs a fresh
 * ListAdapter over them. The adapter draws letter headers from each row's sort key, keeps a
 * section index for fast scrolling and asks SyncImageLoader for each row's image, which the scroll
 * listener holds back while the list moves. A per-row button copies an entry back into the
 * database under a "---" prefixed name and reloads the list.
 */
package com.LorreTix.ui;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.LorreTix.R;
import com.LorreTix.db.DBAdapter;
import com.LorreTix.utils.Log;
import com.LorreTix.utils.SyncImageLoader;
import com.LorreTix.utils.countrycodedb;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Pattern;

public class CountryCode_name extends Activity {
	
	private static final String THIS_FILE = "CountryCode_name";

	ListView select_chatuser_listview                        = null;
	EditText selectuser_contactindex                         = null;
	private Button selectuser_chatwatch                      = null;
	/**
	 * Opened lazily by get_vsc_phone_book_for_chat, which opens it again if it finds it closed,
	 * and closed in onDestroy; the insert runnable uses it only while it is open.
	 */
	DBAdapter databaseONE                                    = null;
	/**
	 * Set once in onCreate from the launching intent; it makes a row click open callrates instead
	 * of returning a result.
	 */
	boolean isrates                                          = false;
	private ListAdapter adapter;
	/**
	 * The key's value is "pinyindex", the same key the adapter constructor reads, so the header
	 * logic and the section index both see the sort text stored here.
	 */
	private static final String SORT_KEY = "pinyindex";
	/**
	 * Set by each query from the device locale and read later by the adapter and getView; a locale
	 * that matches none of the checks keeps the previous value, which starts as "ENG".
	 */
	String system_use_lan                                    =  "ENG";
	SyncImageLoader syncImageLoader;
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.countrycode_name);
		String rate                 = getIntent().getStringExtra("rate");
		// Only the exact extra value "1" turns on rates mode; a missing extra or any other value
		// leaves the picker returning a result.
		if(rate != null &&rate.equals("1"))
		{
			isrates=true;
			LinearLayout listLinearLayout_text  = (LinearLayout) findViewById(R.id.listLinearLayout_text);
			listLinearLayout_text.setVisibility(View.GONE);
			TextView title                      = (TextView)findViewById(R.id.title);
			title.setText(R.string.mainsettingrates);
		}
		
		findViewById(R.id.gohome).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	    
	    ImageButton chat_select_done = (ImageButton)findViewById(R.id.chat_select_done);
	    chat_select_done.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
	    		finish();
			}
		}
	    );
	    
	    select_chatuser_listview = (ListView)findViewById(R.id.selectuser_listview);
	    select_chatuser_listview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
			{	
				// Guards against positions that the current adapter list no longer holds, since
				// each query replaces the adapter.
				if( adapter         != null && 
					adapter.listItem_all_contact  != null  &&
					position         >= 0 &&
					position         <  adapter.listItem_all_contact.size())
				{
					HashMap<String, Object> nmap  = adapter.listItem_all_contact.get(position);
					String sort_key              = (String) nmap.get(SORT_KEY);
					// Rows whose sort key equals "jpshow---", ignoring case, do nothing when
					// tapped.
					if(sort_key         != null  && sort_key.equalsIgnoreCase("jpshow---"))
					{
						
					}
					else
					{
						// The name is read from the row's TextView, so the caller gets the shown
						// text, with apostrophes and a leading "---" already stripped by getView,
						// not the map's raw value.
						TextView name                 = (TextView) view.findViewById(R.id.name);
						
						String number                 =(String) nmap.get("number");
						HashMap<String, Object> map   = new HashMap<String, Object>();
						// The extras are written onto the launching intent itself, which setResult
						// then hands back with result code 100.
						getIntent().putExtra("countrycode", number);
						getIntent().putExtra("countryname", name.getText().toString());
						Log.d(THIS_FILE, "onListItemClick number:"+number);
						if(isrates)
						{
							// In rates mode this picker stays on the stack under callrates, so the
							// user can come back and pick again.
							Intent intent = new Intent(CountryCode_name.this, callrates.class);
							intent.putExtra("countrycode", number);
							intent.putExtra("countryname", name.getText().toString());
							CountryCode_name.this.startActivity(intent);  
						}
						else
							{
								setResult(100, getIntent());
								finish();
							}
					}
				}
	    		

			}
		});
	    selectuser_chatwatch = (Button)findViewById(R.id.selectuser_chatwatch);
	    selectuser_chatwatch.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
	    		finish();
			}
		});
	    
	    
	    ImageView edittext_contactindex_clear = (ImageView)findViewById(R.id.edittext_contactindex_clear);
	    // Hidden at start because the search box is empty; afterTextChanged shows it again once
	    // text is typed.
	    edittext_contactindex_clear.setVisibility(View.GONE);
	    edittext_contactindex_clear.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Clearing fires afterTextChanged, which hides this icon and reloads the
				// unfiltered list.
				selectuser_contactindex.getText().clear();
			}
		});
	    
	    selectuser_contactindex         = (EditText)findViewById(R.id.selectuser_contactindex);
	    selectuser_contactindex.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void afterTextChanged(Editable s) {			
				String GetEnterTxt = selectuser_contactindex.getText().toString();
				ImageView edittext_contactindex_clear = (ImageView)findViewById(R.id.edittext_contactindex_clear);
				if(GetEnterTxt.length()>0)
				{
					edittext_contactindex_clear.setVisibility(View.VISIBLE);
				}
				else
				{
					edittext_contactindex_clear.setVisibility(View.GONE);
				}
				// Every edit posts its own query 100 ms ahead and earlier posts are not removed,
				// so several queries can run in turn; the last one, for the newest text, sets the
				// final list.
				PostHandler_GetCountryCode(100,selectuser_contactindex.getText().toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
			}
	    });
		
	    // Created before the first query runs, so getView can use it as soon as an adapter is
	    // installed.
	    syncImageLoader = new SyncImageLoader(this);
	    // The first load runs about 100 ms after onCreate with an empty filter, so the whole table
	    // is shown.
	    PostHandler_GetCountryCode(100,"");
	}
	
	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		
		// Covers both a database that was never opened and one whose opening failed and was reset
		// to null.
		if(databaseONE != null &&databaseONE.isOpen())
		{
			databaseONE.close();
		}
		finish();
		
	}
	@Override
	protected void onResume() 
	{
		super.onResume();
		
	}
	
	//获取国家代码列表
	
	int get_vsc_phone_book_for_chat(String matchcountryCode)
	{
		// Stays 0 on every path, including the early return after a failed open.
		int address_book_cnt = 0;
		
		
		ArrayList<HashMap<String, Object>> listItem_all_contact_tmp = new ArrayList<HashMap<String, Object>>();
		
		// Maps the locale to a name column and a language tag. Later checks override earlier ones,
		// and an unlisted language keeps the countryname column with the previous tag. Example: zh
		// with country HK gives countrynamezhs and "CAN"; zh with any other country keeps
		// countryname.
		String getCountry = Locale.getDefault().getCountry();
		String getLanguage= Locale.getDefault().getLanguage();
		String nameprix   = countrycodedb.countryname;
		if(getLanguage != null && 
				getLanguage.equalsIgnoreCase("zh"))// HK TW CN
		{
			if(getCountry != null && getCountry.equalsIgnoreCase("HK"))
			{
				nameprix   = countrycodedb.countrynamezhs;
				system_use_lan = "CAN";
			}
			if(getCountry != null && getCountry.equalsIgnoreCase("TW"))
			{
				nameprix   = countrycodedb.countrynamezhs;
				system_use_lan = "CAN";
			}
			if(getCountry != null && getCountry.equalsIgnoreCase("CN"))
			{
				nameprix   = countrycodedb.countrynamezh;
				system_use_lan = "MAN";
			}
		}
		if(getLanguage != null && getLanguage.equalsIgnoreCase("en"))
		{
			nameprix   = countrycodedb.countryname;
			system_use_lan = "ENG";
		}
		if(getLanguage != null && getLanguage.equalsIgnoreCase("ja"))
		{
			nameprix   = countrycodedb.countrynamejp;
			system_use_lan = "JAP";
		}
		if(getLanguage != null && getLanguage.equalsIgnoreCase("vi"))
		{
			nameprix   = countrycodedb.countryname;
			system_use_lan = "VIE";
		}
		if(getLanguage != null && getLanguage.equalsIgnoreCase("id"))
		{
			nameprix   = countrycodedb.countryname;
			system_use_lan = "IND";
		}
		// Opens the database on first use or after it was closed. On SQLException the field goes
		// back to null so the next query retries, and the list already on screen is left as it
		// was.
		if(databaseONE == null ||
			databaseONE         != null && databaseONE.isOpen() == false)
		{	
			databaseONE = new DBAdapter(this);
		
			try
			{
			databaseONE.open();
			}
			catch(SQLException e)
			{
				Log.d(THIS_FILE, "get_vsc_phone_book_for_chat faile  databaseONE ");
				databaseONE = null;
				return address_book_cnt;
			}
		}
		// Sort column: countryname for "ENG", countrynamejp for "JAP", and pinyindex for every
		// other tag, including "MAN", "CAN", "VIE" and "IND".
		String orderby = countrycodedb.pinyindex;
		if(system_use_lan != null &&
			system_use_lan.equalsIgnoreCase("ENG"))
			orderby = countrycodedb.countryname;
		else
			if(
				system_use_lan != null &&
				system_use_lan.equalsIgnoreCase("JAP"))
		{
			// Only Japanese mode turns fast scroll off; no query turns it back on afterwards.
			select_chatuser_listview.setFastScrollEnabled(false);
			orderby = countrycodedb.countrynamejp;
		}
		// 单引号转义，避免搜索文字破坏SQL语句
		String escapedCode = matchcountryCode == null ? null : matchcountryCode.replace("'", "''");
		// The filter applies to the chosen name column. Example: the text "an" with the
		// countryname column gives that column name followed by like '%an%'.
		nameprix = nameprix + " like '%"+escapedCode +"%'";
		Cursor cursor                                               = null;
		// Only a non-empty search uses the three-argument query, which also gets the raw text;
		// empty text loads every row in the chosen order.
		if(matchcountryCode != null && matchcountryCode.length() > 0)
		{
			cursor                                        = databaseONE.GetCountryCodeodrerby(orderby,matchcountryCode,nameprix);
		}
		else
		{
			cursor                                        = databaseONE.GetCountryCodeodrerby(orderby);
		}
		
		int favourite_count = 0;
		if(cursor != null)
		{
			// Rows are read into the locals below by fixed column index 0 to 7, so the query's
			// column order must match these indices.
			cursor.moveToFirst();
			listItem_all_contact_tmp.clear();
			HashMap<String, Object>   userlist = new HashMap<String, Object>();
			userlist.clear();
			for(int i =0;i<cursor.getCount();i++)
			{
				cursor.moveToPosition(i);

				int dbid             = cursor.getInt(0);

				String countryname   = cursor.getString(1);

				String number        = cursor.getString(2);
				String countryprefix = cursor.getString(3);
				
				String countrynamezh  = cursor.getString(4);
				String countrynamezhs = cursor.getString(5);
				String countrynamejp = cursor.getString(6);
				String pinyindex     =cursor.getString(7);
				
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("dbid", dbid);
				map.put("countryname", countryname);
				// countrynameen always keeps the column-1 name, while countryname and the sort key
				// switch below to the language's own columns. The database lookup and insert later
				// use countrynameen.
				map.put("countrynameen", countryname);
				
				map.put(SORT_KEY, countryname);
				if(system_use_lan != null &&
						system_use_lan.equalsIgnoreCase("MAN"))
				{
					map.put(SORT_KEY, pinyindex);
					map.put("countryname", countrynamezh);
				}
				if(system_use_lan != null &&
						system_use_lan.equalsIgnoreCase("CAN"))
				{
					map.put(SORT_KEY, pinyindex);
					map.put("countryname", countrynamezhs);
				}
				if(system_use_lan != null &&
						system_use_lan.equalsIgnoreCase("JAP"))
				{
					map.put(SORT_KEY, countrynamejp);
					map.put("countryname", countrynamejp);
				}
				map.put("number", number);
					
				map.put("countrynamezh", countrynamezh);
				map.put("countrynamezhs", countrynamezhs);
				map.put("countrynamejp", countrynamejp);
				map.put("countryprefix", countryprefix);
				
				// Rows with no code or no column-1 name are dropped.
				if(number != null &&countryname != null)
				{
					if(system_use_lan != null &&
						system_use_lan.equalsIgnoreCase("JAP"))
					{
						// In Japanese mode, rows whose column-1 name contains "---" are each
						// inserted at index 0, so they lead the list in reverse cursor order.
						// Example: cursor order A, ---B, C, ---D gives ---D, ---B, A, C.
						if(countryname != null && countryname.indexOf("---") >= 0)
						{
							favourite_count++;
							listItem_all_contact_tmp.add(0, map);
						}
						else
						{
							listItem_all_contact_tmp.add(map);
						}
					}
					else
					{
						listItem_all_contact_tmp.add(map);
					}
				}
			}
			
			// The cursor is closed before the adapter is built, so from here on the rows exist
			// only as the maps.
			cursor.close();
			if(system_use_lan != null &&
					system_use_lan.equalsIgnoreCase("JAP"))
			{
				nameprix   = countrycodedb.countrynamejp;
			}
			
			// An empty result still installs an adapter, so the list shows nothing rather than the
			// previous rows.
			setAdapter1(listItem_all_contact_tmp);
		}
		return address_book_cnt;
	}
	/**
	 * Reads the asset test2.sql line by line and runs, through the adapter's db handle, each line
	 * that contains the exact text "Insert  Into" with two spaces; other lines are only logged. It
	 * does nothing unless the database is open, and the first SQLException or IOException is
	 * logged and skips the rest of the file.
	 */
	static void Exec_bash_db(Context context, DBAdapter databaseONE)
	{
		if(databaseONE != null &&databaseONE.isOpen())
		{
			try {
				InputStream in = context.getAssets().open("test2.sql");
				BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(in));
				String sqlUpdate;
				while (((sqlUpdate = bufferedReader.readLine()) != null)) 
				{
					Log.d(THIS_FILE, "Exec_bash_db sqlUpdate:"+sqlUpdate);
					if( sqlUpdate.indexOf("Insert  Into") >= 0	)
					{
						
						if(!TextUtils.isEmpty(sqlUpdate))
						{
							  databaseONE.db.execSQL(sqlUpdate);
						}					
					}
				}
				bufferedReader.close();
				in.close();
			} catch (SQLException e) {
				Log.d(THIS_FILE,e.getMessage());
			}catch (IOException e) {
				Log.d(THIS_FILE,e.getMessage());
			} 
		}
	}
	/**
	 * Works like Exec_bash_db, but reads test3.sql and uses this activity's assets and database
	 * field.
	 */
	void Exec_bash_db_bak()
	{
		if(databaseONE != null &&databaseONE.isOpen())
		{
			try {
				InputStream in = getAssets().open("test3.sql");
				BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(in));
				String sqlUpdate;
				while (((sqlUpdate = bufferedReader.readLine()) != null)) 
				{
					Log.d(THIS_FILE, "Exec_bash_db_bak sqlUpdate:"+sqlUpdate);
					if( sqlUpdate.indexOf("Insert  Into") >= 0	)
					{
						
						
						if(!TextUtils.isEmpty(sqlUpdate))
						{
							  databaseONE.db.execSQL(sqlUpdate);
						}					
					}
				}
				bufferedReader.close();
				in.close();
			} catch (SQLException e) {
				Log.d(THIS_FILE,e.getMessage());
			}catch (IOException e) {
				Log.d(THIS_FILE,e.getMessage());
			} 
		}
	}

	//加载图片
    public void loadImage_vsc() 
    {
        // Passes the range of visible rows to the image loader and unlocks it. The last visible
        // position is clamped to the last list index, so with 50 rows and 52 reported, end becomes
        // 49.
        int start = select_chatuser_listview.getFirstVisiblePosition();
        int end =select_chatuser_listview.getLastVisiblePosition();
        if (adapter != null && adapter.listItem_all_contact != null) 
        {
	    	if (end >= adapter.listItem_all_contact.size()) 
	    	{
	    		
	    		end = adapter.listItem_all_contact.size() - 1;
	    	}
	        syncImageLoader.setLoadLimit(start, end);
	        syncImageLoader.unlock();
        }
    }
    //滑动监听
    OnScrollListener onScrollListener = new OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // The loader is locked while a finger drags the list and while it flings; images are
            // requested only for the rows that are visible once the list stops.
            switch (scrollState) {
            case OnScrollListener.SCROLL_STATE_FLING: {//用户松手后屏幕仍在惯性滚动
                Log.d(THIS_FILE,"SCROLL_STATE_FLING");
                syncImageLoader.lock();
                break;
            }
            case OnScrollListener.SCROLL_STATE_IDLE: {//表示屏幕停住时的情况
            	Log.d(THIS_FILE,"SCROLL_STATE_IDLE");
                loadImage_vsc();
                break;
            }
            case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL://当用户仍在触碰或手指还在屏幕上时
                syncImageLoader.lock();
                break;
            default:
                break;
            }
        }
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        }
    };
    /**
     * Each getView builds a new holder and does not store it on the row; the row's tag holds its
     * position instead.
     */
    private static class ViewHolder_all  {
        TextView alpha;
        TextView name;
        ImageView imageView;
        TextView number;
        
        ImageView topxcallicon;
        
        TextView copy_to_common;
    }
    /**
     * Created along with the activity on the main thread, so every posted query and insert runs
     * there in post order and may touch views.
     */
    private Handler                   mHandler = new Handler();	
	/**
	 * The msgid argument is only the delay in milliseconds before the query runs on the handler's
	 * thread.
	 */
	void PostHandler_GetCountryCode(int msgid,final String matchcountryCode)
	{	
		Message message = new Message();  
 		message.what = msgid;  
 		Runnable r = new Runnable() {
			@Override
			public void run() {
 	            get_vsc_phone_book_for_chat(matchcountryCode);
 			}
 			
 		};
 		mHandler.postDelayed(r, msgid);
	}	
	/**
	 * After a fixed 100 ms, whatever msgid is, looks the row up by its code and countrynameen.
	 * Only when the lookup returns no rows does it insert the map and reload the full list with an
	 * empty filter, so a repeated tap on an entry already stored adds nothing.
	 */
	void PostHandler_update_CountryCode(int msgid,final  HashMap<String, Object> nmap)
	{
	
		Message message = new Message();  
 		message.what = msgid;  
 		Runnable r = new Runnable() {
			@Override
			public void run() {
 				String countryname           = (String) nmap.get("countrynameen");

	 			if(databaseONE != null &&databaseONE.isOpen())
	 			{
	 				String 	CountryCode = (String) nmap.get("number");
	 				Cursor c               = databaseONE.GetCountryCode_By_code_and_name(CountryCode,countryname); 
	 				if(c != null && c.getCount() > 0)
	 				{
	 					c.close();
	 				}
	 				else
	 				{
	 					if(c != null)
	 					{
	 						c.close();
	 					}
	 					databaseONE.InserCountryCode(nmap);
	 					PostHandler_GetCountryCode(100,"");
	 				}
	 			}
 			}
 			
 		};
 		mHandler.postDelayed(r, 100);
	}	

    private class ListAdapter extends BaseAdapter implements SectionIndexer 
    {
        /**
         * Row maps in display order; the click handlers, getView and the section lookups all index
         * into this copy.
         */
        public ArrayList<HashMap<String, Object>> listItem_all_contact = new ArrayList<HashMap<String, Object>>();
        private LayoutInflater inflater;
        private HashMap<String, Integer> alphaIndexer;//存放存在的汉语拼音首字母和与之对应的列表位置
        private String[] sections;//存放存在的汉语拼音首字母
        private List<ContentValues> list;
        
        public ListAdapter(Context context, ArrayList<HashMap<String, Object>> listItem) 
        {
            inflater = LayoutInflater.from(context);
            listItem_all_contact = new ArrayList<HashMap<String, Object>>();
            if(listItem != null)
            {
            	listItem_all_contact.addAll(listItem);
            }
	        // Keeps the first position of each initial. In English mode, Afghanistan at 0, Albania
	        // at 1 and Belgium at 2 give A→0 and B→2, and sections becomes [A, B]. Rows whose sort
	        // text starts with no ASCII letter share the empty-string key.
	        alphaIndexer = new HashMap<String, Integer>();
	        // Loops over the argument, not the copy, so the argument must be non-null here even
	        // though the copy step allows null.
	        for(int i = 0; i < listItem.size(); i++) 
	        {
	        	String name = "";
	        	if(
        			system_use_lan != null &&
        			system_use_lan.equalsIgnoreCase("JAP")
        			)
        		{
	        		name = getAlpha_jp((String) listItem.get(i).get("pinyindex"));
        		}
	        	else
	        	{
	        		name = getAlpha((String) listItem.get(i).get("pinyindex"));
	        	}
	        	
	            if (!alphaIndexer.containsKey(name)) 
	            {
	                alphaIndexer.put(name, i);
	            }
	            
	        }
	        Log.d(THIS_FILE,"Getpath1 wholeID id :" + alphaIndexer);
	        Set<String> sectionLetters = alphaIndexer.keySet();
	        ArrayList<String> sectionList = new ArrayList<String>(sectionLetters);
	        // Sections are sorted by plain String order, whatever order the rows are in.
	        Collections.sort(sectionList);
	        sections = new String[sectionList.size()];
	        sectionList.toArray(sections);
        }
	        
	    
	    @Override
	    public int getCount() {
                return listItem_all_contact.size();
	    }
	
	    @Override
	    public Object getItem(int position) {
    	    
                return listItem_all_contact.get(position);
	    }
	
	    @Override
	    public long getItemId(int position) {
	            return position;
	    }
	    @Override
	    public View getView(final int position, View convertView, final ViewGroup parent) 
	    {        
	        // Each call looks up and rebinds the row's views. A recycled view is kept, but its tag
	        // is replaced with the new position, and imageLoadListener finds the row by that tag
	        // when an image arrives.
	        ViewHolder_all holder;
	        holder                = new ViewHolder_all();
	        if (convertView == null) 
	        {
	            convertView       = inflater.inflate(R.layout.countrycode_item, null);
	        }
	        convertView.setTag(position);
	        
	        holder.alpha         = (TextView)convertView.findViewById(R.id.alpha);
	        holder.name          = (TextView)convertView.findViewById(R.id.name);
	        
	        holder.imageView     = (ImageView)convertView.findViewById(R.id.imageView);
	        holder.number        = (TextView)convertView.findViewById(R.id.number);
	        holder.topxcallicon  = (ImageView)convertView.findViewById(R.id.topxcallicon);
	        
	        {
	        	holder.copy_to_common = (TextView)convertView.findViewById(R.id.copy_to_common);
	        
	        
		        holder.copy_to_common.setTag(position);
		        holder.copy_to_common.setOnClickListener(new View.OnClickListener() {
		        	
					@Override
					public void onClick(View v) 
					{
						// Read from the button's tag, which getView sets on every bind, so it
						// names the row the button was last bound to.
						int position = (Integer)v.getTag();	
						if(position >= 0 &&
								listItem_all_contact.size() > position)
						{
							
							HashMap<String, Object>   nnmap = new HashMap<String, Object>();
							HashMap<String, Object>   nnmap1 = new HashMap<String, Object>();
							nnmap1.clear();
							// nnmap1 is the adapter's own row map, so the prefix and the "0" sort
							// value below change the shown row in place before the database insert
							// runs.
							nnmap1 = listItem_all_contact.get(position);
							nnmap.putAll(nnmap1);
							
							String countryname           = (String) nnmap1.get("countrynameen");
							
							// The prefix is added only once: "Japan" becomes "---Japan", and a
							// name that already holds "---" is left as it is.
							if(countryname.indexOf("---") == -1)
								nnmap1.put("countrynameen", "---"+countryname);
							nnmap1.put("pinyindex", "0");
							PostHandler_update_CountryCode(2, nnmap1);
							
							
						}
					}
				});
	        }
            
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.clear();
            map = listItem_all_contact.get(position);
            String name = (String) map.get("countryname");
            {
            	// Apostrophes are removed everywhere in the shown name. Every "---" is removed
            	// only when the name starts with one, so "---Côte d'Ivoire" shows as "Côte
            	// dIvoire".
            	name = name.replaceAll("'", "");
            	if(name.indexOf("---") == 0)
            	{
            		name = name.replace("---", "");
            	}
            	            	
            }
            String number = (String) map.get("number");
            holder.name.setText(name);
            
            // The plus sign is added for display only; a click returns the raw map value.
            holder.number.setText("+"+number);			

            
            
            {

            	
	            // A letter header shows when this row's initial differs from the previous row's.
	            // The first row is compared with " ", so it always gets one, even when its initial
	            // is the empty string.
	            String currentStr = "";
	            String previewStr = "";
	            
	            if(
            			system_use_lan != null &&
            			system_use_lan.equalsIgnoreCase("JAP"))
            	{
		            currentStr  = getAlpha_jp((String) listItem_all_contact.get(position).get(SORT_KEY));
		            
		            if( ( position - 1) >= 0)
		            	previewStr =  getAlpha_jp((String) listItem_all_contact.get(position-1).get(SORT_KEY));
		            else
		            	previewStr = " ";
		            
		            String currentcountryname = (String) listItem_all_contact.get(position).get("countrynameen");
		            String previewcountryname = "";
		            if( ( position - 1) >= 0)
		            {
		            	previewcountryname = (String) listItem_all_contact.get(position-1).get("countrynameen");
		            }
		            // In Japanese mode a "---" row never shows a header. The row right after one
		            // shows a header unless it is itself a "---" row, because " " never equals the
		            // value getAlpha_jp returns.
		            if(currentcountryname.indexOf("---") >= 0)
		            {
		            	previewStr = " ";
		            	currentStr = " ";
		            }
		            if(previewcountryname.indexOf("---") >= 0)
		            {
		            	previewStr = " ";
		            }
		            
            	}
	            else
	            {
		            currentStr  = getAlpha((String) listItem_all_contact.get(position).get(SORT_KEY));
		            
		            if( ( position - 1) >= 0)
		            	previewStr =  getAlpha((String) listItem_all_contact.get(position-1).get(SORT_KEY));
		            else
		            	previewStr = " ";
		            }
	
	            if(
            			system_use_lan != null &&
            			system_use_lan.equalsIgnoreCase("JAP"))
	            {
		            if (!previewStr.equals(currentStr)) 
		            {
		                holder.alpha.setVisibility(View.VISIBLE);
		                holder.alpha.setText(currentStr);
		                
		            } 
		            else 
		            {
		                    holder.alpha.setVisibility(View.GONE);
		            }
	            }
	            else
	            {
	        	
		            if (!previewStr.equals(currentStr)) {
		                    holder.alpha.setVisibility(View.VISIBLE);
		                    holder.alpha.setText(currentStr);
		            } 
		            else 
		            {
		                    holder.alpha.setVisibility(View.GONE);
		            }
	            }
            }
            if(
        			system_use_lan != null &&
        			system_use_lan.equalsIgnoreCase("JAP"))
            {
            	String countryname           = (String) map.get("countrynameen");
            }
            else
            {
            	String pinyindex           = (String) map.get(SORT_KEY);
            }
           
            // The key "country:" plus the code selects the row's image, and the result comes back
            // through imageLoadListener by position.
            syncImageLoader.loadImage(position, "country:"+number, imageLoadListener);
            
            return convertView;
        }
	    private SyncImageLoader.OnImageLoadListener imageLoadListener = new SyncImageLoader.OnImageLoadListener() {
			
			@Override
			public void onImageLoad(Integer postion, Bitmap drawable) 
			{
				
				// Finds the row by its position tag; if no row on screen holds that position any
				// more, the result is dropped.
				View view = select_chatuser_listview.findViewWithTag(postion);
			    if (view != null && drawable != null) 
			    {
			    	ImageView iv = (ImageView)view.findViewById(R.id.imageView);
			        iv.setImageBitmap(drawable);
			    }
			}
			
			@Override
			public void onError(Integer postion) 
			{
				View view = select_chatuser_listview.findViewWithTag(postion);
				if (view != null) 
				{
					ImageView iv = (ImageView)view.findViewById(R.id.imageView);
					// A failed load puts the default contact icon in the row.
					iv.setImageResource(R.drawable.contact_default_icon);
				}
			}
		};

	    @Override
	    public int getPositionForSection(int section) 
	    {
	            // Any section index past the last one maps to position 0.
	            return section >= sections.length ? 0 : alphaIndexer.get(sections[section]);
	    }
	
	    @Override
	    public int getSectionForPosition(int position) {
               if (position >= listItem_all_contact.size()) 
               {
                       return 0;
               } 
               else 
               {
                      // Always uses Latin-letter initials, even in Japanese mode; a key that is
                      // not among the sections gives section 0.
                      String key = getAlpha((String) listItem_all_contact.get(position).get(SORT_KEY));
                      for (int i = 0; i < sections.length; i++)
                      {
                              if (sections[i].equals(key))
                              {
                                      return i;
                              }
                      }
                      return 0;
              }  
	    }
	
	    @Override
	    public Object[] getSections() 
	    {
	            return sections;
	    }
    }
    /**
     * Returns the first non-blank character, upper-cased, when it is an ASCII letter, and the
     * empty string otherwise; " zambia" gives "Z", "Åland" gives "", and null gives "".
     */
    private String getAlpha(String str) {
        String sortStr = "";
        if (str == null) 
        {
                sortStr = "";
        } 
        else if (str.trim().length() == 0) 
        {
                sortStr = "";
        } 
        else 
        {
                char c = str.trim().substring(0, 1).charAt(0);
            Pattern pattern = Pattern.compile("^[A-Za-z]+$");
            if (pattern.matcher(c + "").matches()) 
                {
                        sortStr = (c + "").toUpperCase();
                } 
                else 
                {
                        sortStr = "";
                }
                }      
                return sortStr;
        }
    /**
     * Returns the first non-blank character when it is one of the listed katakana and a fixed
     * catch-all label for any other character; null or blank text gives the empty string.
     */
    private String getAlpha_jp(String str) 
    {
        String sortStr = "";
        if (str == null) 
        {
            sortStr = "";
        } 
        else if (str.trim().length() == 0) 
        {
            sortStr = "";
        } 
        else 
        {
                char c = str.trim().substring(0, 1).charAt(0);
            Pattern pattern = Pattern.compile("^[アイウエオカガキギクグコサザシジスセソタチツデトドナニネノハバフブベホボマミメモヨラリルレロポパペケ]+$");
            if (pattern.matcher(c + "").matches()) 
            {
                        sortStr = (c + "").toUpperCase();
            } 
            else
            {
                sortStr = "その他";
            }
        }      
        return sortStr;
	}
   
    /**
     * Each query installs a new adapter, dropping the old rows and section index, and sets the
     * scroll listener again.
     */
    private void setAdapter1(ArrayList<HashMap<String, Object>> listItem_all_contact) 
    {
    	Log.d(THIS_FILE,"setAdapter1 listItem_all_contact:"+listItem_all_contact.size());
        adapter           = new ListAdapter(this, listItem_all_contact);
         
        select_chatuser_listview.setOnScrollListener(onScrollListener);
        select_chatuser_listview.setAdapter(adapter);
    }

}
