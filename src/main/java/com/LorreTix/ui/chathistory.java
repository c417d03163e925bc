/*
 * Holds one chat message row. String constants name the chat table's columns, fixed projections
 * pick column subsets for queries, and public fields carry the row values with their defaults.
 * createFromDb copies the cursor's current row into ContentValues and passes it to
 * createFromContentValue, and writeToParcel writes part of the fields into a Parcel.
 */
package com.LorreTix.ui;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Parcel;
import android.os.Parcelable;

public class chathistory implements Parcelable{
	public static String FIELD_ID = "_id";
	public static String SENDERNAME= "sendername";
	public static String INOUT="inout";
	public static String DATETIME="datetime";
	public static String MESSAGETEXT="messagetext";
	public static String MESSAGETYPE="messagetype";
	public static String SENDNAMEFROMPHONEBOOK = "sendernamefromphonebook";
	public static String UPDATEINDICATOR="updateindicator";
	public static String MSGID = "msgid";
	public static String MSGREC = "msgrec";
	public static String GROUPOWNER = "groupowner";
	public static String THUMBNAILURL = "thumbnailurl";
	public static String THUMBNAILJPG = "thumbnailjpg";
	public static String CELLDISPLAYTYPE = "celldisplaytype"; 
	 
	public static String ACTUALFILESIZE = "actualfilesize";	
	public static String GEOLOCATION = "geolocation";
	public static String USERICON = "usericon";
	public static String UNREADMSGACC = "unreadmsgaccout";
	public static String ISGROUP = "isgroup";
	public static String MSGFROM = "msgfrom";
	public static String SENDNUMBER = "sendnumber";
	
	public static String MEMBER_READ_NUM  = "memberreadnum";
	public static String MEMBER_NUM  = "membernum";
	public static String JOINMGROUPNAME    ="joinusername";
	public static String JOINMGROUPNUMBER   ="joinusernumber";
	public static String DELALL   ="delall";
	public static String STRICKERNAME   ="Stickername";
	/**
	 * receiptnumber appears only in account_receive_projection, not in full_projection.
	 */
	public static String GroupReceiptNumber = "receiptnumber"; 
   
	public static String httpProgressmin = "progressmin"; 
	public static String httpProgressmax = "progressmax";
	
    /**
     * Column order here sets each column's index in a cursor queried with this projection, so
     * reordering shifts index-based reads.
     */
    public static final String[] full_projection = new String[] {
    	FIELD_ID, SENDERNAME, INOUT, DATETIME , MESSAGETEXT , MESSAGETYPE, SENDNAMEFROMPHONEBOOK  ,UPDATEINDICATOR
	    		, MSGID  , MSGREC , GROUPOWNER , THUMBNAILURL , THUMBNAILJPG , CELLDISPLAYTYPE ,ACTUALFILESIZE 
	    		,GEOLOCATION ,   USERICON , UNREADMSGACC,ISGROUP,MSGFROM,SENDNUMBER,MEMBER_READ_NUM,MEMBER_NUM,
	    		JOINMGROUPNAME , JOINMGROUPNUMBER ,DELALL,STRICKERNAME,httpProgressmin,httpProgressmax
    };
    public static final String[] thumb_projection = new String[] {
    	FIELD_ID ,THUMBNAILJPG};
    public static final String[] ID_projection = new String[] {
    	FIELD_ID ,SENDERNAME};
    public static final String[] wh_projection = new String[] {
    	FIELD_ID, SENDERNAME, INOUT, DATETIME , MESSAGETEXT,USERICON };
    /**
     * Lists the same columns in the same order as wh_projection.
     */
    public static final String[] account_unread_projection = new String[] {
    	FIELD_ID, SENDERNAME, INOUT, DATETIME , MESSAGETEXT,USERICON};
    public static final String[] account_receive_projection = new String[] {
    	 MEMBER_READ_NUM , MEMBER_NUM,GroupReceiptNumber};

	/**
	 * -1 marks an object that has not taken an _id from a row.
	 */
	public int id = -1;
	public String sendername = "";
	public String inout = "";
	public String datetime = "";
	public String messagetext = "0";
	public String messagetype = "";
	public String sendernamefromphonebook = "";   
	public String updateindicator = "";
	public String  msgid = "0";
	public String msgrec = ""; 
	public String groupowner = "";
	public String thumbnailurl = "no";
	public String thumbnailjpg="";
	public String celldisplaytype="";  
	public String  actualfilesize = "no";
	 
	public String  geolocation = "0";
	public String  usericon = "0";
	public String  unreadmsgaccout = "0"; 
	public String  isgroup = "0";
	public String  msgfrom = "0";
	public String  sendnumber = "0";
	public int memberreadnum  = 0;
	public int membernum  = 0;
	public String joinusername = "";
	public String joinusernumber = "";
	public String delall = "";
	public String Stickername = "";
	 
	public int progressmin = 0;
	public int progressmax = 0;

	public int describeContents() {
		return 0;
	}
	/**
	 * Writes a constant -1 in place of id, then sixteen strings from sendername to usericon, then
	 * progressmin and progressmax. The member counts, unread count, group, sender, join, delall
	 * and sticker fields are not written, so any reader must follow exactly this order.
	 */
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(-1);
		dest.writeString(sendername);
		dest.writeString(inout);
		dest.writeString(datetime);
		dest.writeString(messagetext);
		dest.writeString(messagetype);
		dest.writeString(sendernamefromphonebook);
		dest.writeString(updateindicator);
		dest.writeString(msgid);
		dest.writeString(msgrec);
		dest.writeString(groupowner);
		dest.writeString(thumbnailurl);
		dest.writeString(thumbnailjpg);
		dest.writeString(celldisplaytype);
		dest.writeString(actualfilesize);
		dest.writeString(geolocation);
		dest.writeString(usericon);
		dest.writeInt(progressmin);
		dest.writeInt(progressmax);
	}
	
	public ContentValues getDbContentValues() {
		return null; 
	}
	
	/**
	 * cursorRowToContentValues reads the row the cursor is currently on, so the caller must
	 * position the cursor first.
	 */
	public void createFromDb(Cursor c) {
		ContentValues args = new ContentValues();
		DatabaseUtils.cursorRowToContentValues(c, args);
		createFromContentValue(args);
	}
	
	/**
	 * Only _id is applied, and every other field keeps its current value. A missing _id, or one
	 * that getAsInteger cannot convert, leaves id unchanged, which is -1 on a new object.
	 */
	public void createFromContentValue(ContentValues args) {
		Integer tmp_i;

		tmp_i = args.getAsInteger(FIELD_ID);
		if (tmp_i != null) {
			id = tmp_i;
		}
	} 
	
}
