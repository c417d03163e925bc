/*
 * Holds one contact's fields and converts them to and from an Android Parcel, ContentValues for
 * database writes, and a Cursor row or ContentValues for reads. The static FIELD_* and related
 * strings name the columns, and the string arrays group them into query projections. Fields start
 * at defaults (id -1, empty strings, "0" for the picture id and blacklist flag), which reads keep
 * whenever a column is absent.
 */
package com.LorreTix.ui;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Parcel;
import android.os.Parcelable;

//////////////////////////////////////////////////////////////////////////
//  Descriptions: data structure class of a contact
//  
//////////////////////////////////////////////////////////////////////////

public class contactbody implements Parcelable{

	/**
	 * id stays -1 until it is loaded from a row or Parcel that carries one.
	 */
	public int id=-1;
	public String username="";
	public String usernumber="";
	public String useraddr="";
	/**
	 * Kept as a String but must parse as an int, because writeToParcel sends it through
	 * Integer.valueOf.
	 */
	public String userpicid="0";
	public String isblacklist="0";
	public String roster="";
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order here must match the read order in CREATOR exactly, since a Parcel
		// carries no field names.
		dest.writeInt(id);
		dest.writeString(username);
		dest.writeString(usernumber);
		dest.writeString(useraddr);
		// Integer.valueOf throws NumberFormatException for non-numeric values, and numeric ones
		// come back in canonical form, so "007" returns as "7".
		dest.writeInt(Integer.valueOf(userpicid));
		dest.writeString(isblacklist);
		dest.writeString(roster);
	}

	public static final Parcelable.Creator<contactbody> CREATOR = new Parcelable.Creator<contactbody>() {
		@Override
		public contactbody createFromParcel(Parcel in) {
			contactbody c = new contactbody();
			c.id = in.readInt();
			c.username = in.readString();
			c.usernumber = in.readString();
			c.useraddr = in.readString();
			c.userpicid = String.valueOf(in.readInt());
			c.isblacklist = in.readString();
			c.roster = in.readString();
			return c;
		}

		@Override
		public contactbody[] newArray(int size) {
			return new contactbody[size];
		}
	};

	public static String FIELD_ID="id";
	public static String FIELD_USERNAME="username";
	public static String FIELD_USERNUMBER="usernumber";
	public static String FIELD_USERADDR="useraddr";
	public static String FIELD_USERPICID="userpicid";
	public static String FIELD_BLACK="isblacklist";
	public static String ROSTER="roster";
	
	//sha1
	public static String SHA1_VALUE="sha1value";
	//user icon
	public static String USERICON="usericon";
	
	/**
	 * Omits isblacklist, so a contact read through this projection keeps its default "0" flag.
	 */
	public static final String [] full_projection=
	{
		FIELD_ID,
        FIELD_USERNAME,
        FIELD_USERNUMBER,
        FIELD_USERADDR,
        FIELD_USERPICID,
        ROSTER
    };
	
	//user icon
	public static final String [] full_name_image =
	{       
		USERICON
    };
	
	public static final String [] full_name_projection =
	{
        FIELD_USERNAME,
        FIELD_USERNUMBER,
        FIELD_USERADDR,
        FIELD_USERPICID,
        ROSTER
    };

	public static final String [] full_name_number =
	{
        FIELD_USERNAME,
        FIELD_USERNUMBER,
        FIELD_USERADDR,
        ROSTER,
        USERICON
    };
	
	//sha1
	public static final String [] full_name_number1 =
	{
       FIELD_ID,
       SHA1_VALUE
    };
	
	/**
	 * The only projection here that includes the isblacklist column.
	 */
	public static final String [] full_name_number_black =
	{
        FIELD_USERNAME,
        FIELD_USERNUMBER,
        FIELD_BLACK,
        FIELD_USERADDR
    };

    /**
     * Leaves out id, so the key is never written through these values; the sha1 and icon columns
     * are not written either.
     */
    public ContentValues getDbContentValues() {
        final ContentValues args = new ContentValues();
        args.put(FIELD_USERNAME, this.username);
        args.put(FIELD_USERNUMBER, this.usernumber);
        args.put(FIELD_USERADDR, this.useraddr);
        args.put(FIELD_USERPICID, this.userpicid);
        args.put(FIELD_BLACK, this.isblacklist);
        args.put(ROSTER, this.roster);
        return args;
    }
    
    /**
     * Both setters always return 0.
     */
    int SetUsername(String susername)
    {
    	this.username=susername;
    	return 0;
    }
    int SetUserNumber(String susernumber)
    {
    	this.usernumber=susernumber;
    	return 0;
    }
    /**
     * Copies the cursor's current row into ContentValues first, so the caller must have moved the
     * cursor onto a row.
     */
    public void createFromDb(Cursor c) {
        final ContentValues args = new ContentValues();
        DatabaseUtils.cursorRowToContentValues(c, args);
        createFromContentValue(args);
    }
    
    public String GetPhoneNumber()
    {
    	return this.usernumber;
    }
    
    /**
     * Each field is overwritten only when its column is present and converts to a non-null value;
     * getAsInteger gives null for an id it cannot read as an integer, so id keeps its old value.
     */
    public void createFromContentValue(final ContentValues args) {
        String tmp_s;
        Integer tmp_i;
        tmp_i = args.getAsInteger(FIELD_ID);
        if (tmp_i != null)
            this.id = tmp_i;
        tmp_s = args.getAsString(FIELD_USERNAME);
        if (tmp_s != null)
            this.username = tmp_s;
        tmp_s = args.getAsString(FIELD_USERNUMBER);
        if (tmp_s != null)
            this.usernumber = tmp_s;
        tmp_s = args.getAsString(FIELD_USERADDR);
        if (tmp_s != null)
            this.useraddr = tmp_s;
        tmp_s = args.getAsString(FIELD_USERPICID);
        if (tmp_s != null)
            this.userpicid = tmp_s;
        tmp_s = args.getAsString(contactbody.FIELD_BLACK);
        if (tmp_s != null)
            this.isblacklist = tmp_s;
        tmp_s = args.getAsString(contactbody.ROSTER);
        if (tmp_s != null)
            this.roster = tmp_s;
    }
    
}
