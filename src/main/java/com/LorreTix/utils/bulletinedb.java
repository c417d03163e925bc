/*
 * Names the columns of a bulletin table and groups them into fixed projections for queries. It
 * also carries a few public instance fields and the Parcelable methods.
 */
package com.LorreTix.utils;

import android.os.Parcel;
import android.os.Parcelable;

public class bulletinedb  implements Parcelable{
	
	public static String 	FIELD_ID = "id";
	/**
	 * The column-name constants are public static and not final, so any code can reassign them,
	 * and the projections below keep the values they had when the class was loaded.
	 */
	public static String 	groupid = "groupid";

	public static String    channeltitle = "channeltitle";
	public static String    channeldesc = "channeldesc";
	
	public static String    itemltitle = "itemltitle";
	public static String    itemdesc = "itemdesc";

	public static String    itemlink = "itemlink";
	public static String    itempubdate = "itempubdate";
	public static String    itemcomments = "itemcomments";
	public static String    res = "res";
	public static String    haveread = "haveread";

	public static final String[] full_projection = new String[] { 
		FIELD_ID, 
		groupid, 
		channeltitle, 		
		channeldesc, 
		itemltitle, 		
		itemdesc,
		itemlink,
		itempubdate,
		itemcomments,
		res,
		haveread
	};
	
	/**
	 * Channel-level columns only, with the read flag and without id, so rows from this projection
	 * cannot be matched back to a row id.
	 */
	public static final String[] Channel_projection = new String[] { 
		channeltitle, 		
		channeldesc, 		
		haveread
	};
	/**
	 * Item-level columns with the id first. It leaves out groupid and the channel fields.
	 */
	public static final String[] Item_projection = new String[] { 
		FIELD_ID,		
		itemltitle, 		
		itemdesc,
		itemlink,
		itempubdate,
		itemcomments,
		res,
		haveread
	};
	public int id=-1;
	public String username="";
	public String usernumber ="";
	public String datetime="";
	/**
	 * Returns 0, meaning the parcel content holds no file descriptors.
	 */
	public int describeContents() {
		return 0;
	}
	
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		
	}
}
