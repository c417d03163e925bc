/*
 * Describes a phonebook contact: the column names, several projections over them, and public
 * fields for one entry. It also converts an entry to ContentValues for database writes.
 */
package com.LorreTix.utils;

import android.content.ContentValues;
import android.os.Parcel;
import android.os.Parcelable;

public class phonebook    implements Parcelable{
	public static String 	FIELD_ID = "id";
	public static String 	FIELD_USERNAME = "username";
	public static String 	FIELD_USERNUMBER = "usernumber";
	/**
	 * The column name is the literal string "conutrycode", spelled as shown, so queries must use
	 * this constant and not a retyped name.
	 */
	public static String FIELD_COUNTRYCODE = "conutrycode";
	public static final String[] full_projection = new String[] { FIELD_ID, FIELD_USERNAME, FIELD_USERNUMBER, FIELD_COUNTRYCODE};
	public static final String[] full_name_projection = new String[] { FIELD_USERNAME, FIELD_USERNUMBER, FIELD_COUNTRYCODE };
	public static final String[] full_name_number = new String[] { FIELD_USERNAME, FIELD_USERNUMBER};
	public static final String[] full_ID = new String[] { FIELD_ID};

 	
	public int id=-1;
	public String username="";
	public String usernumber ="";
	public String conutrycode="";
	public int describeContents() {
		return 0;
	}
	
	/**
	 * Writes an int and then the name and the number, so any reader must read them back in this
	 * order.
	 */
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(-1);
		out.writeString(username);
		out.writeString(usernumber);
	}
	
    /**
     * Holds only the name and number columns. The id and country code are not included in the
     * returned values.
     */
    public ContentValues getDbContentValues() {        
        ContentValues args = new ContentValues();
        args.put(FIELD_USERNAME, username);
        args.put(FIELD_USERNUMBER, usernumber);
        return args;
    }
}
