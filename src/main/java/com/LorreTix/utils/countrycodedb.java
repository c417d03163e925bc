/*
 * Lists the column names of the country-code table and the full projection over them.
 * get_Conutrycode reads its cursor by column position in the same order as full_projection.
 */
package com.LorreTix.utils;

import android.os.Parcel;
import android.os.Parcelable;

public class countrycodedb implements Parcelable{
	public static String 	FIELD_ID = "id";
	public static String 	countryname = "countryname";
	public static String 	countrycode = "countrycode";
	public static String 	countryprefix = "countryprefix";
	public static String 	countrynamezh = "countrynamezh";
	public static String 	countrynamezhs = "countrynamezhs";
    
	public static String 	countrynamejp = "countrynamejp";
	
	public static String 	pinyindex = "pinyindex";
	/**
	 * The order here (id, name, code, prefix, two Chinese names, Japanese name, pinyin index)
	 * matches the positions 0 to 7 that get_Conutrycode reads.
	 */
	public static final String[] full_projection = new String[] {
		 FIELD_ID,
		 countryname,
		 countrycode,
		 countryprefix,
		 countrynamezh,
		 countrynamezhs,
		 countrynamejp,
		 pinyindex,
	};
	
	public int id=-1;
	public String username="";
	public String usernumber ="";
	public String datetime="";
	

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		
	}
}
