/*
 * Names the columns of a recently-online table, including a head-icon column, together with the
 * projection over them and public fields for one entry.
 */
package com.LorreTix.utils;

import android.os.Parcel;
import android.os.Parcelable;

public class recentlyonline  implements Parcelable{
	public static String 	FIELD_ID = "id";
	public static String 	USERNAME = "username";
	public static String 	USERNUMBER = "usernumber";
	public static String    DATITIME = "datetime";
	public static String    ICON_HEAD = "icon_head";
	/**
	 * Lists all five columns, with the id first and the head icon last.
	 */
	public static final String[] full_projection = new String[] { FIELD_ID, USERNAME, USERNUMBER, DATITIME, ICON_HEAD };
	public int id=-1;
	public String username="";
	public String usernumber ="";
	public String datetime="";
	public int describeContents() {
		return 0;
	}
	
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		
	}
}
