/*
 * Builds display strings of the form "code  name" from the country-code table for a picker. The
 * device locale chooses both the name column to show and the sort column. An optional search text
 * filters rows by a LIKE match. A single instance keeps its result list and language code in
 * fields between calls.
 */
package com.LorreTix.utils;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;

import com.LorreTix.db.DBAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class get_Conutrycode {
	Context mcontext;
	public get_Conutrycode(Context con){
		mcontext=con;
	}
	
	/**
	 * This field is reassigned only when the locale matches one of the cases below, so a locale
	 * that matches none keeps the value left by an earlier call on this instance.
	 */
	String system_use_lan="";
	/**
	 * The same list is cleared and returned by every call, so a caller that keeps a reference sees
	 * it change on the next call.
	 */
	ArrayList<String> arrayAdapterList=new ArrayList<String>();
	public ArrayList<String> get_Conutrycode(String matchcountryCode){
		 arrayAdapterList.clear();
		 
		 // Chinese locales pick the name column by country: HK or TW choose the countrynamezhs
		 // column, CN chooses countrynamezh, and any other zh country keeps countryname. For
		 // example, zh-TW sets the column to countrynamezhs and the code to "CAN".
		 final String country=Locale.getDefault().getCountry();
			final String language = Locale.getDefault().getLanguage();
			  String nameprix =  countrycodedb.countryname;
			  if(language!=null&&language.equalsIgnoreCase("zh")){

	                if (country != null && country.equalsIgnoreCase("HK")) {
	                    nameprix = countrycodedb.countrynamezhs;
	        			system_use_lan="CAN";
	                }
	                if (country != null && country.equalsIgnoreCase("TW")) {
	                    nameprix = countrycodedb.countrynamezhs;
	        			system_use_lan="CAN";
	                }
	                if (country != null && country.equalsIgnoreCase("CN")) {
	                    nameprix = countrycodedb.countrynamezh;
	        			system_use_lan="MAN";
	                }
	            }
	            if(language!=null&&language.equalsIgnoreCase("en")) {
	    			system_use_lan="ENG";
	            }
	            if(language!=null&&language.equalsIgnoreCase("ja")) {
	                nameprix =  countrycodedb.countrynamejp;
	    			system_use_lan="JAP";
	            }
	            if(language!=null&&language.equalsIgnoreCase("vi")) {
	    			system_use_lan="VIE";
	            }
	            if(language!=null&&language.equalsIgnoreCase("id")) {
	    			system_use_lan="IND";
	            }
	    

		
		// If the adapter is not open, a new one is created and opened. An SQLException here
		// returns the list just cleared, so callers get an empty list, not null.
		DBAdapter databaseONE=new DBAdapter(mcontext);
		if(databaseONE==null||databaseONE.isOpen()==false){
			databaseONE=new DBAdapter(mcontext);
            try{	
                databaseONE.open();
        	}catch(SQLException ex){
        		return arrayAdapterList;
        	}
		}

		// The sort column defaults to the pinyin index. English sorts by countryname and Japanese
		// sorts by countrynamejp.
		String orderby = countrycodedb.pinyindex;
		if(system_use_lan!=null&&system_use_lan.equalsIgnoreCase("ENG"))
			orderby = countrycodedb.countryname;
		else if(system_use_lan!=null&&system_use_lan.equalsIgnoreCase("JAP"))
			orderby = countrycodedb.countrynamejp;

		Cursor phoneList=null;
		// escape single quotes so the search text stays inside the LIKE literal
		nameprix= nameprix+" like '%"+(matchcountryCode==null?null:matchcountryCode.replace("'", "''"))+"%'";
		if(matchcountryCode!=null&&matchcountryCode.length()>0)
			phoneList = databaseONE.GetCountryCodeodrerby(orderby,matchcountryCode,nameprix);
		else
			phoneList = databaseONE.GetCountryCodeodrerby(orderby);
		if (phoneList != null) 
		{
			phoneList.moveToFirst();
			HashMap<String, Object> userlist = new HashMap<String, Object>();
			userlist.clear();
			int sizephonelist=phoneList.getCount();
			int headpos=0;

			for(int i=0; i < sizephonelist; i++)
			{
				// Columns are read by position 0 to 7, so the cursor must return them in the order
				// of countrycodedb.full_projection.
				phoneList.moveToPosition(i);
				int dbid=phoneList.getInt(0);
				String countryname=phoneList.getString(1);
				String number=phoneList.getString(2);
				String countryprefix=phoneList.getString(3);
				String countrynamezh=phoneList.getString(4);
				String countrynamezhs=phoneList.getString(5);
				String countrynamejp=phoneList.getString(6);

				String s1=phoneList.getString(7);
				
				// rows containing "---" are section headers and are skipped
				if(countryname==null||countryname.indexOf("---")<0)
				{
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("dbid", dbid);
					map.put("countryname", countryname);
					map.put("countrynameen", countryname);
					// The shown name is replaced by the localized column for MAN, CAN or JAP,
					// while countrynameen always keeps the English name.
					if(system_use_lan!=null&&system_use_lan.equalsIgnoreCase("MAN"))
						map.put("countryname", countrynamezh);
					if(system_use_lan!=null&&system_use_lan.equalsIgnoreCase("CAN"))
						map.put("countryname", countrynamezhs);
					if(system_use_lan!=null&&system_use_lan.equalsIgnoreCase("JAP"))
						map.put("countryname", countrynamejp);
					
					map.put("number", number);
					map.put("countrynamezh", countrynamezh);
					map.put("countrynamezhs", countrynamezhs);
					map.put("countrynamejp", countrynamejp);
					map.put("countryprefix", countryprefix);
					// A row is listed only when both its code and its name are present. For code
					// "44" and name "United Kingdom", the entry is "44  United Kingdom", with two
					// spaces between them.
					if(number!=null&&countryname!=null){
						if(system_use_lan!=null&&system_use_lan.equalsIgnoreCase("JAP")){
							if(countryname!=null&&countryname.indexOf("---")<0){
								 String sendnumber=(String)map.get("number");
								 String jointo=(String)map.get("countryname");
								arrayAdapterList.add(sendnumber+"  "+jointo);
							}
							else
						           headpos++;
						}
							
						else
						{
							
							 String sendnumber=(String)map.get("number");
							 String jointo=(String)map.get("countryname");

							arrayAdapterList.add(sendnumber+"  "+jointo);
						}

						
					}
						
				}
				
		}
             
		    
		    
            if(system_use_lan!=null&&system_use_lan.equalsIgnoreCase("JAP")){
			     String SortLetter1=countrycodedb.countrynamejp;
		       }
            
                

         
			// The cursor is closed only on the non-null path, and the adapter is closed afterwards
			// whenever it reports open.
			phoneList.close();
		}
		if(databaseONE!=null&&databaseONE.isOpen()==true)
			databaseONE.close();
		return arrayAdapterList;
	}

}
