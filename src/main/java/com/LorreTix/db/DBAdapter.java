/*
 * Wraps one SQLite database behind a single adapter, with a group of methods for each table: SIP
 * accounts, call logs, outgoing filters, SIP messages, contacts and a same-shaped "Corporate"
 * table, chat history, file info, group info, recently-online users, phonebook, two country-code
 * tables and bulletins. Callers build it with a Context, call open() to get the writable database
 * into the public db field, run reads and writes, then call close(). Most reads hand back a raw
 * Cursor that the caller must close, while the list readers copy rows into model objects and close
 * their own cursor. The nested DatabaseHelper creates every table on first use, and on upgrade it
 * runs version-gated ALTER and CREATE steps and then re-runs onCreate.
 */
package com.LorreTix.db;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;

import com.LorreTix.api.SipProfile;
import com.LorreTix.models.Filter;
import com.LorreTix.models.SipMessage;
import com.LorreTix.ui.chathistory;
import com.LorreTix.ui.contactbody;
import com.LorreTix.utils.File_info;
import com.LorreTix.utils.Log;
import com.LorreTix.utils.bulletinedb;
import com.LorreTix.utils.countrycodedb;
import com.LorreTix.utils.groupinfo;
import com.LorreTix.utils.phonebook;
import com.LorreTix.utils.recentlyonline;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Every method reads or writes through the db field, so open() must have been called first; until
 * then db is null and any call fails with a NullPointerException.
 */
public class DBAdapter {

    /**
     * Database fields
     */
	public static final int ID_COLUMN_INDEX = 0;
	/**
	 * These positions follow the recently-online table's creation order (id, name, number, time,
	 * icon), so they hold for a cursor whose projection keeps that order; position 3, the time
	 * column, has no constant here.
	 */
	public static final int USERNAME_COLUMN_INDEX = 1;
	public static final int USERNUMBER_COLUMN_INDEX = 2;
    public static final int ICON_HEAD_COLUMN_INDEX = 4;
    
    
	/**
	 * The phonebook table is created as id, name, number, country code, so these give positions 1
	 * and 2; the country code at position 3 has no constant.
	 */
	public static final int PHONEBOOK_USERNAME_COLUMN_INDEX = 1; /* 姓名*/
	public static final int PHONEBOOK_USERNUMBER_COLUMN_INDEX = 2; /*号码*/

    
	/**
	 * Group-info positions follow that table's creation order: id 0, group name 1, member name 2,
	 * member number 3, icon 4.
	 */
	public static final int GROUPNAME_COLUMN_INDEX = 1;
	public static final int MEMBERNAME_COLUMN_INDEX = 2;
	public static final int MEMBENUMBER_COLUMN_INDEX = 3;
	
	
	
    /**
     * The icon column was added by the version-39 ALTER block, which appends it, so position 4 is
     * the same on upgraded and freshly created databases.
     */
    public static final int MEMBERICON_COLUMN_INDEX = 4;
	
	
	
	
	/**
	 * Call-log positions are positions in logs_projection, not in the table: the table stores date
	 * before duration, but the projection lists duration at 4 and date at 5.
	 */
	public static final int CALLER_NAME_COLUMN_INDEX = 1;
	public static final int CALLER_NUMBERLABEL_COLUMN_INDEX = 2;
	public static final int CALLER_NUMBERTYPE_COLUMN_INDEX = 3;
	/**
	 * Position 13 (shortcode) and position 14 (usericon) exist only in logs_projection; cursors
	 * from logs_projection1 end at 13, so reading 14 on them is out of range.
	 */
	public static final int HISTORY_shortcode_COLUMN_INDEX = 13;	
	public static final int HISTORY_usericon_COLUMN_INDEX = 14;	
	/**
	 * Position 3 is numbertype in logs_projection; in the chat-history creation order position 3
	 * is the date-time column.
	 */
	public static final int DATETIME_COLUMN_INDEX = 3;
	public static final int DURATION_COLUMN_INDEX = 4;
	/**
	 * Position 25 is the place the DELALL column takes in the chat-history table's creation order.
	 */
	public static final int DELALL_COLUMN_INDEX = 25;
	public static final int DATE_COLUMN_INDEX = 5;
	public static final int NEW_COLUMN_INDEX = 6;
	public static final int HISTORY_username_COLUMN_INDEX = 11;	
	public static final int HISTORY_usernumber_COLUMN_INDEX = 12;	

	/**
	 * With logs_projection: number 7, type 8, charge 9, record path 10, then username 11 and
	 * usernumber 12 from the block above.
	 */
	public static final int NUMBER_COLUMN_INDEX = 7;
	public static final int CALL_TYPE_COLUMN_INDEX = 8;
	public static final int CALL_CHARGE_COLUMN_INDEX = 9;
	public static final int RECORD_PATH_COLUMN_INDEX = 10;

	
    /**
     * File-info positions match that table's creation order one to one, from id 0 to thumbnail
     * cache path 9.
     */
    public static final int FIELD_ID_COLUMN_INDEX = 0;   /**文件ID **/
    public static final int FIELD_MSGID_COLUMN_INDEX = 1;/** 消息id**/
    public static final int FIELD_FILE_TYPE_COLUMN_INDEX = 2;/**文件类型**/
    public static final int FIELD_FILE_SIZE_COLUMN_INDEX = 3;/**文件大小**/
    public static final int FIELD_FILEURL_COLUMN_INDEX = 4; /**文件下载地址**/
    public static final int FIELD_FILEPATH_COLUMN_INDEX = 5;/**文件缓存地址**/
    public static final int FIELD_FILELOADCOLUMN_INDEX = 6;/**文件加载状态是否已经下载*/
    public static final int FIELD_FROMWHOCOLUMN_INDEX = 7;/**文件所属于谁*/
	/**
	 * The two thumbnail columns were appended by the version-33 and version-34 ALTER blocks, so
	 * positions 8 and 9 also hold on upgraded databases.
	 */
	public static final int FIELD_FILETHUMBURL_COLUMN_INDEX = 8; /**文件下载缩略图地址**/
	public static final int FIELD_FILEPATH_THUMBURL_COLUMN_INDEX = 9;/**文件缩略图缓存地址**/
   
    
	
	/**
	 * Bulletin positions follow the bulletine table's creation order: id 0, group id 1, channel
	 * title 2, channel description 3.
	 */
	public static final int channeltitle_COLUMN_INDEX = 2;
	public static final int groupid_COLUMN_INDEX = 1;
	public static final int channeldesc_COLUMN_INDEX = 3;
    
	/**
	 * Item columns continue that order from 4 to 10; haveread (10) is the only INTEGER column, the
	 * others are TEXT.
	 */
	public static final int itemltitle_COLUMN_INDEX = 4;
	public static final int itemdesc_COLUMN_INDEX = 5;
	public static final int itemlink_COLUMN_INDEX = 6;
	public static final int itempubdate_COLUMN_INDEX = 7;
	public static final int itemcomments_COLUMN_INDEX = 8;
	public static final int res_COLUMN_INDEX = 9;	
	public static final int haveread_COLUMN_INDEX = 10;	


    /**
     * Chat-message positions are read from cursors built with chathistory's projections, so they
     * must stay in step with those column lists; reordering a projection shifts every index below.
     */
    public static final int SENDERNAMECOLUMN_INDEX = 1;/**发送者名字* */
    public static final int INOUT_COLUMN_INDEX = 2;/** 是发送的还是接受的 **/
    public static final int DATITIME_COLUMN_INDEX = 3;/**时间**/
    public static final int MESSAGETEXT_COLUMN_INDEX = 4;/**消息内容文字**/
    public static final int MESSAGETYPE_COLUMN_INDEX = 5;/**消息类型**/
    public static final int SENDNAMEFROMPHONEBOOKCOLUMN_INDEX = 6;/**来源地址帐户**/
    public static final int UPDATEINDICATOR_COLUMN_INDEX = 7;/**消息发送情况**/
    public static final int MSGID_COLUMN_INDEX = 8;/**消息ID**/
    public static final int MSGREC_COLUMN_INDEX = 9;/**消息已读ID**/
    /**
     * Position 10 (group owner) is declared further down, at GROUPOWNER_COLUMN_INDEX.
     */
    public static final int THUMBNAILURL_COLUMN_INDEX = 11;
	public static final int THUMBNAILJPG_COLUMN_INDEX = 12;	
	public static final int CELLDISPLAYTYPE_COLUMN_INDEX = 13;	
	public static final int ACTUALFILESIZE_COLUMN_INDEX = 14;	
	public static final int GEOLOCATION_COLUMN_INDEX = 15;	
	public static final int USERICON_COLUMN_INDEX = 16;	
	public static final int UNREAD_MSG_COLUMN_INDEX = 17;	
	public static final int ISGROUP_COLUMN_INDEX = 18;	
	public static final int GROUPOWNER_COLUMN_INDEX = 10;	
	/**
	 * Position 19 comes right after the is-group column at 18, the spot the MSGFROM column takes
	 * in the creation order.
	 */
	public static final int SEND_USER_COLUMN_INDEX = 19;	
	public static final int SENDNUMBER_COLUMN_INDEX = 20;	
	public static final int MEMBER_READ_NUM_COLUMN_INDEX = 21;	
	public static final int MEMBER_NUM_COLUMN_INDEX = 22;	
	public static final int JOINMGROUPNAME_COLUMN_INDEX = 23;	
	public static final int JOINMGROUPNUMBER_COLUMN_INDEX = 24;	
	public static final int STRICKERNAME_COLUMN_INDEX = 26;	 
	/**
	 * These two indices give the positions of the transfer-progress pair that updatepProgress and
	 * updatepProgressByMsgId write.
	 */
	public static final int PROCESS_CRUEENT_INDEX = 27;	
	public static final int PROCESS_MAX_INDEX = 28;	
    
    /**
     * Used both to build the helper and to send the account-active broadcasts.
     */
    private final Context context;
    /**
     * Public and null until open(); after close() it still points at the closed database object.
     */
    public SQLiteDatabase db;
    /**
     * Tracks only whether open() and close() were called; it is not read back from the database.
     */
    private boolean opened = false;

    /**
     * File name that SQLiteOpenHelper opens or creates in the app's database directory.
     */
    private static final String DATABASE_NAME = "com.stone.db";
    private static final String ACCOUNTS_TABLE_NAME = "accounts";
    private static final String CALLLOGS_TABLE_NAME = "calllogs";
    private static final String FILTERS_TABLE_NAME = "outgoing_filters";
    private static final String MESSAGES_TABLE_NAME = "messages";
    private static final String CONTACTS_TABLE_NAME = "contacts";
    private static final String CHAT_HISTORY_TABLE_NAME="chathistory";
    private static final String FILE_INFO_TABLE_NAME="fileinfo";
    private static final String GROUP_INFO_TABLE_NAME="groupinfo";
    private static final String RECENTLY_ONLINE_TABLE_NAME="recentlyonline";
    private static final String PHONEBOOK_TABLE_NAME="phonebook";
    private static final String Corporate_TABLE_NAME="Corporate";
    private static final String countrycode_TABLE_NAME="countrycode";
    private static final String countrycodebck_TABLE_NAME="countrycodebck";
    private static final String BULLETINE_TABLE_NAME="bulletine";
    private static final String STRICKER_TABLE_NAME="stricker";
    
    /**
     * When the stored version is lower than this, the helper calls onUpgrade with the stored value
     * as oldVersion; the highest gated step there is "< 55".
     */
    private static final int DATABASE_VERSION = 56;

    private DatabaseHelper databaseHelper;

    /**
     * Log tag shared by this class and the nested helper.
     */
    static String THIS_FILE = "SIP ACC_DB";
    
    
    /**
     * Only creates the helper; no database file is touched until open() runs.
     */
    public DBAdapter(Context aContext) {
        context = aContext;
        databaseHelper = new DatabaseHelper(context);
    }

    /**
     * getWritableDatabase creates the file or upgrades it on first call, so onCreate or onUpgrade
     * runs here, and an SQLiteException propagates if it cannot be opened. Returning this allows
     * new DBAdapter(ctx).open().
     */
    public DBAdapter open() throws SQLException {
        if ( databaseHelper != null ) {
            db = databaseHelper.getWritableDatabase();
            opened = true;
        }
        return this;
    }

    /**
     * Closing the helper closes the shared database; reads or writes through db after this fail
     * until open() runs again.
     */
    public void close() {
        if ( databaseHelper != null ) {
            databaseHelper.close();
        }
        opened = false;
    }

    /**
     * Reports the flag only, so it can read true while db is not usable if the helper was closed
     * some other way.
     */
    public boolean isOpen() {
        return opened;
    }

    
    /*****************
     * Accounts related
     *****************/
    public boolean deleteAccount(SipProfile account) {
        // The profile's id is joined into the clause; the result is true when at least one row was
        // removed.
        return db.delete(ACCOUNTS_TABLE_NAME, "id="+account.id, null) > 0;
    }

    public boolean updateAccount(SipProfile account) {
        ContentValues args = account.getDbContentValues();
        // Writes every value the profile exports; false when no row has that id.
        return db.update(ACCOUNTS_TABLE_NAME, args, "id="+account.id, null) > 0;
    }
    
    /**
     * Changes only the priority column, which getListAccounts sorts on in descending order.
     */
    public boolean updateAccountPriority(long accId, int cur_priority) {
        ContentValues args = new ContentValues();
        args.put("priority", cur_priority);
        return db.update(ACCOUNTS_TABLE_NAME, args, "id="+accId, null) > 0;
    }

    public long insertAccount(SipProfile account) {
        // SQLiteDatabase.insert returns the new row id, or -1 if the insert failed.
        return db.insert(ACCOUNTS_TABLE_NAME, null, account.getDbContentValues());
    }

    
    public List<SipProfile> getListAccounts() {
        // Same as getListAccounts(false): every account, active or not.
        return getListAccounts(false);
    }
    
    /**
     * With activesOnly the query keeps rows whose active column equals 1. Rows come highest
     * priority first; an empty table yields an empty list, and on an SQLException the rows copied
     * so far are returned.
     */
    public List<SipProfile> getListAccounts(boolean activesOnly) {
        List<SipProfile> ret = new ArrayList<SipProfile>();
        try {
        	Cursor c = db.query(ACCOUNTS_TABLE_NAME, SipProfile.full_projection, 
                    activesOnly?"active=?":null,
                    activesOnly?new String[] { "1" }:null, null, null, "priority DESC");
            // The loop is bounded by the row count taken here, so moveToNext's return value is
            // never checked.
            int numRows = c.getCount();
            c.moveToFirst();
            for (int i=0; i<numRows; ++i) {
            	SipProfile acc = new SipProfile();
                acc.createFromDb(c);
                ret.add(acc);
                c.moveToNext();
            }
            c.close();
        } catch (SQLException e) {
            Log.e("Exception on query", e.toString());
        }
        return ret;
    }
    
    /**
     * Two distinct results: a negative id gives a blank new profile, while a non-negative id with
     * no matching row gives null.
     */
    public SipProfile getAccount(long accountId) {
    	if( accountId < 0) {
    		return new SipProfile();
    	}
		try {
        	Cursor c = db.query(ACCOUNTS_TABLE_NAME, SipProfile.full_projection, 
                    "id="+accountId,
                    null, null, null, null);
            // Only the first row is used; id is the primary key, so at most one matches.
            int numRows = c.getCount();
            if( numRows > 0 ) {
            	c.moveToFirst();
            	SipProfile acc = new SipProfile();
            	acc.createFromDb(c);
                c.close();
                return acc;
            }
            c.close();
        } catch (SQLException e) {
            Log.e("Exception on query", e.toString());
        }
		return null;
    }
    
    /**
     * Never returns null: a null wizard gives a blank profile, and an unmatched wizard gives a
     * blank profile with only its wizard field set, which callers can use as a template.
     */
    public SipProfile getAccountForWizard(String wizard) {
        if (wizard == null) {
            return new SipProfile();
        }
        try {
            Cursor c = db.query(ACCOUNTS_TABLE_NAME, SipProfile.full_projection,
                    "wizard=?",
                    new String[] {wizard}, null, null, null);
            // With several accounts sharing one wizard, the first row the query returns is used;
            // no order is requested.
            int numRows = c.getCount();
            if( numRows > 0 ) {
                c.moveToFirst();
                SipProfile acc = new SipProfile();
                acc.createFromDb(c);
                c.close();
                return acc;
            }
            c.close();
        } catch (SQLException e) {
            Log.e("Exception on query", e.toString());
        }
        SipProfile acc = new SipProfile();
        acc.wizard = wizard;
        return acc;
    }
    
    /**
     * Returns the raw column values of one account row, copied with
     * DatabaseUtils.cursorRowToContentValues; null for a negative id, a missing row or a query
     * error.
     */
    public ContentValues getAccountValues(long accountId) {
    	if( accountId < 0) {
    		return null;
    	}
		try {
        	Cursor c = db.query(ACCOUNTS_TABLE_NAME, SipProfile.full_projection, 
                    "id="+accountId,
                    null, null, null, null);
            int numRows = c.getCount();
            if( numRows > 0 ) {
            	c.moveToFirst();
            	ContentValues args = new ContentValues();
            	DatabaseUtils.cursorRowToContentValues(c, args);
                c.close();
                return args;
            }
            c.close();
        } catch (SQLException e) {
            Log.e("Exception on query", e.toString());
        }
		return null;
    }
    
    /**
     * Stores 1 or 0 in the active column and sends no broadcast.
     */
    public boolean setAccountActive_no_sip_action(long accountId, boolean is_active) {
        ContentValues cv = new ContentValues();
        cv.put("active", is_active ? 1 : 0);
        return db.update(ACCOUNTS_TABLE_NAME, cv, "id="+accountId, null) > 0;
    }
    
    /**
     * Same update as setAccountActive, but the broadcast also carries the given profile under the
     * extra "accbody".
     */
    public boolean setAccountActiveBybody(long accountId, boolean is_active,SipProfile accbody) {    
        ContentValues cv = new ContentValues();
        cv.put("active", is_active ? 1 : 0);
        // The broadcast goes out only when a row was actually changed, so an unknown id notifies
        // no one.
        boolean success = db.update(ACCOUNTS_TABLE_NAME, cv, "id="+accountId, null) > 0;
        if( success ) {
            Intent publishIntent = new Intent("com.LorreTix.service.ACCOUNT_ACTIVE_CHANGED");
            publishIntent.putExtra("acc_id", accountId);
            publishIntent.putExtra("activate", is_active);
            publishIntent.putExtra("accbody", accbody);
            context.sendBroadcast(publishIntent);
        }
    	return success;
    }
    
    
    
    /**
     * On success it broadcasts the account-active-changed action with the extras "acc_id" and
     * "activate" so that receivers can act on the new state.
     */
    public boolean setAccountActive(long accountId, boolean is_active) {    
        ContentValues cv = new ContentValues();
        cv.put("active", is_active ? 1 : 0);
        boolean success = db.update(ACCOUNTS_TABLE_NAME, cv, "id="+accountId, null) > 0;
        if( success ) {
            Intent publishIntent = new Intent("com.LorreTix.service.ACCOUNT_ACTIVE_CHANGED");
            publishIntent.putExtra("acc_id", accountId);
            publishIntent.putExtra("activate", is_active);
            context.sendBroadcast(publishIntent);
        }
    	return success;
    }
    /**
     * Writes the active flag exactly as setAccountActive_no_sip_action does, with no broadcast.
     */
    public boolean setAccountActive1(long accountId, boolean is_active) {    
        ContentValues cv = new ContentValues();
        cv.put("active", is_active ? 1 : 0);
        boolean success = db.update(ACCOUNTS_TABLE_NAME, cv, "id="+accountId, null) > 0;
    	return success;
    }
    
    /**
     * The id is an int here, while the other account methods take a long.
     */
    public boolean setAccountWizard(int accountId, String waizardId) {
    	ContentValues cv = new ContentValues();
    	cv.put("wizard", waizardId);
    	return db.update(ACCOUNTS_TABLE_NAME, cv, "id="+accountId, null) > 0;
    }
    
    
    /**
     * Counts every account, active or not.
     */
    public int getNbrOfAccount() {
        return getNbrOfAccount(false);
    }
	/**
	 * Only the id column is fetched, and the count comes from the cursor's row count.
	 */
	public int getNbrOfAccount(boolean activesOnly) {
        Cursor c = db.query(ACCOUNTS_TABLE_NAME, new String[] {"id"}, 
                activesOnly?"active=?":null,
                        activesOnly?new String[] { "1" }:null, 
                                null, null, null);
        int numRows = c.getCount();
        c.close();
		return numRows;
	}
	
	/**
	 * The "1" clause matches every row, and unlike a null clause it makes delete report how many
	 * rows it removed. Filters are cleared first, then the accounts they belong to.
	 */
	public void removeAllAccounts() {
        db.delete(FILTERS_TABLE_NAME, "1", null);
        db.delete(ACCOUNTS_TABLE_NAME, "1", null);
	}
	
	
	
	/****************
	 * Call logs related
	 *****************/
	 public boolean updateCallHistory(int logId,String Username,String Usernumber,String shortcode,Bitmap usericon) {
		 // A null or empty number makes it return false with no write. Since the number is then
		 // always put, args is never empty when update runs.
		 boolean result = false;
		 if(Usernumber==null||(Usernumber!=null&&Usernumber.length()==0))return result;
         Log.i(THIS_FILE,"updateCallHistory logId:"+logId+" username:"+Username+" usernumber"+Usernumber+" shortcode:"+shortcode+" PHOTOICON:"+usericon);
        ContentValues args = new ContentValues();
        // Only non-empty values are stored, so a null or empty name or shortcode leaves the
        // existing column unchanged.
        if(Username!=null&&Username.length()>0)args.put("username", Username);
        if(Usernumber!=null&&Usernumber.length()>0)args.put("usernumber", Usernumber);
        if(shortcode!=null&&shortcode.length()>0)args.put("shortcode", shortcode);
        // The icon is stored as PNG bytes; PNG is lossless, so the quality argument of 100 has no
        // effect. If compress fails, no icon key is added and the old icon stays.
        if(usericon!=null){
        	Bitmap multi_show_icon = usericon;
            ByteArrayOutputStream osUserico = new ByteArrayOutputStream();
            boolean succ2 = multi_show_icon.compress(Bitmap.CompressFormat.PNG, 100, osUserico);
            if(succ2){
            	args.put("usericon", osUserico.toByteArray());
            }
            // A failure while closing the stream returns false before any row is updated.
            try {
				osUserico.close();
			} catch (IOException e) {
				e.printStackTrace();
				return result;
			}
        }
        // Matches a single row by its primary key _id.
        if(db.update(CALLLOGS_TABLE_NAME, args, "_id=" + logId, null) > 0){
        	result=true;
        }
        return result;
	}
	
	public long insertCallLog(ContentValues args) {
		// The new row id is returned even if the pruning step right after removes that same row
		// because its date is older than the 500 newest.
		long result = db.insert(CALLLOGS_TABLE_NAME, null, args);
		// Pruning runs after each insert, so the table never holds more than 500 rows for longer
		// than one insert.
		removeCallLogExpiredEntries();
		return result;
	}
	
	public int getNbrOfCallLogs() {
	    // COUNT always yields exactly one row, so the getCount check guards only against an
	    // unexpected empty cursor.
	    String query = "SELECT COUNT(_id) FROM " +CALLLOGS_TABLE_NAME + ";";
        Cursor c = db.rawQuery(query, null);
        int numRows = 0;
        if( c.getCount() >0 ){
            c.moveToFirst();
            numRows = c.getInt(0);
        }
        c.close();
        return numRows;
	}
	/**
	 * Limit "0,1" means offset 0 and count 1, so the cursor holds the newest log by date, with the
	 * icon column included.
	 */
	public Cursor GetlastLog() {
        Cursor c = db.query(CALLLOGS_TABLE_NAME, logs_projection, 
                null,
                null, null, null, "date DESC", "0,1");
        return c;
    }	
	 /**
	  * Uses logs_projection1, which lacks usericon; "length(number)>0" drops empty numbers, and
	  * since length(NULL) is NULL it drops rows with no number as well.
	  */
	 public Cursor getAllCallLogs() {
	        Cursor c = db.query(CALLLOGS_TABLE_NAME, logs_projection1, 
	                "length(number)>0",
	                null, null, null, "date DESC");
	        return c;
	    }
	
	 /**
	  * Same as getAllCallLogs but limited to type 3, the one type value that deleteMissAllCallLogs
	  * also targets.
	  */
	 public Cursor getAllMissCallLogs() {
	        Cursor c = db.query(CALLLOGS_TABLE_NAME, logs_projection1, 
	                "length(number)>0 and (type=3)",
	                null, null, null, "date DESC");
	        return c;
	    }

	 /**
	  * Returns null for a negative id or a query error, so callers must check for null before
	  * reading; the cursor carries logs_projection, icon included.
	  */
	 public Cursor getCallLog(int logId) {
	        Cursor c = null;
	        try {
	        	if( logId < 0) {
	        		c = null;
	        	}else {
		        	c = db.query(CALLLOGS_TABLE_NAME, logs_projection, 
		                    "_id="+logId,
		                    null, null, null, null);
	        	}
	        } catch (SQLException e) {
	            Log.e(THIS_FILE, "Exception on query", e);
	            c = null;
	        }
	        
	        return c;
	    }
	
	public boolean deleteOneCallLog(int logId) {
		// True when the row with that _id existed and was removed.
		return db.delete(CALLLOGS_TABLE_NAME, "_id="+logId, null) > 0;
	}
	
	public boolean deleteAllCallLogs() {
		// A null clause removes every row.
		return db.delete(CALLLOGS_TABLE_NAME, null, null) > 0;
	}
	
	public boolean deleteMissAllCallLogs() {
		// Removes only type-3 rows, the same set that getAllMissCallLogs lists.
		return db.delete(CALLLOGS_TABLE_NAME, "type=3", null) > 0;
	}
	
	/**
	 * Would remove call logs after keeping the most recent ones
	 * Currently 500 call logs are kept max 
	 */
	private void removeCallLogExpiredEntries() {
		// "LIMIT -1 OFFSET 500" selects every row after the 500 newest by date. For example, with
		// 503 rows the subquery yields the 3 oldest, and those are deleted.
		db.delete(CALLLOGS_TABLE_NAME, "_id IN (SELECT _id FROM "+CALLLOGS_TABLE_NAME+" ORDER BY date DESC LIMIT -1 OFFSET 500)", null);
	}
	/**
	 * Column order here defines the call-log *_COLUMN_INDEX constants: e.g. 7 is number, 8 is
	 * type, 14 is usericon.
	 */
	private static final String[] logs_projection = new String[] {
        "_id",
        "name",
        "numberlabel",
        "numbertype",
        "duration",
        "date",
        "new",
        "number",
        "type",
        "callchagre",
        "record_path",
        "username",
        "usernumber",
        "shortcode",
        "usericon"
	};
	/**
	 * Same order as logs_projection without the trailing usericon, so icon blobs are not loaded
	 * for list cursors.
	 */
	private static final String[] logs_projection1 = new String[] {
        "_id",
        "name",
        "numberlabel",
        "numbertype",
        "duration",
        "date",
        "new",
        "number",
        "type",
        "callchagre",
        "record_path",
        "username",
        "usernumber",
        "shortcode",
	};
	
	    /*  FILTERS */

	    public long insertFilter(Filter filter) {
	        // Returns the new row id, or -1 on failure.
	        return db.insert(FILTERS_TABLE_NAME, null, filter.getDbContentValues());
	    }
	    
	    public Cursor getFiltersForAccount(int account_id) {
	        // Filters come in ascending priority, the reverse of the order used for accounts.
	        return db.query(FILTERS_TABLE_NAME, Filter.full_projection, "account=?", new String[] {Integer.toString(account_id)}, null, null, "priority asc");
	    }
	    
	    public int getCountFiltersForAccount(int account_id) {
	        int numRows = 0;
	        // COUNT always yields one row; the account id is bound as a string parameter.
	        String query = "SELECT COUNT(account) FROM " +FILTERS_TABLE_NAME + " WHERE account=?;";
	        Cursor c = db.rawQuery(query, new String[] {Integer.toString(account_id)});
	        if( c.getCount() >0 ){
	            c.moveToFirst();
	            numRows = c.getInt(0);
	        }
	        c.close();
	        return numRows;
	    }
	    
	    /**
	     * A negative id gives a blank Filter, while a valid id with no row gives null.
	     */
	    public Filter getFilter(int filterId) {
	    	if( filterId < 0) {
	    		return new Filter();
	    	}
			try {
	        	Cursor c = db.query(FILTERS_TABLE_NAME, Filter.full_projection, 
	                    "_id="+filterId,
	                    null, null, null, null);
	            int numRows = c.getCount();
	            if( numRows > 0 ) {
	            	c.moveToFirst();
	            	Filter f = new Filter();
	            	f.createFromDb(c);
	                c.close();
	                return f;
	            }
	        } catch (SQLException e) {
	            Log.e("Exception on query", e.toString());
	        }
			return null;
	    }
	    
	    public boolean deleteFilter(Filter f) {
	    	// Deletes by the filter's id field only.
	    	return deleteFilter(f.id);
	    }
	    public boolean deleteFilter(int filterId) {
	        // True when a row with that _id was removed.
	        return db.delete(FILTERS_TABLE_NAME, "_id=?", new String[] {Integer.toString(filterId)}) > 0;
	    }

	    public boolean updateFilter(Filter filter) {
	        ContentValues args = filter.getDbContentValues();
	        // Writes every value the filter exports back onto its row.
	        return db.update(FILTERS_TABLE_NAME, args, "_id="+filter.id, null) > 0;
	    }
	    
	    /**
	     * Changes only the priority column that getFiltersForAccount sorts on.
	     */
	    public boolean updateFilterPriority(long filterId, int cur_priority) {
	        ContentValues args = new ContentValues();
	        args.put("priority", cur_priority);
	        return db.update(FILTERS_TABLE_NAME, args, "_id="+filterId, null) > 0;
	    }
	    
	    /*  MESSAGES */

	    public long insertMessage(SipMessage message) {
	    	// Returns the new row id, or -1 on failure.
	    	long ret = db.insert(MESSAGES_TABLE_NAME, null, message.getContentValues());
	        return ret;
	    }
	    
	    /**
	     * One row per peer: message_ordering is the TO address when FROM is 'SELF' and the FROM
	     * address otherwise, so sent and received messages with the same peer land in one group.
	     * For example, A→SELF at date 10 and SELF→A at date 20 give one row for A with date 20 and
	     * counter 2. MIN(read) is 0 when any message in the group is unread.
	     */
	    public Cursor getAllConversations() {
	        Cursor c = db.query(MESSAGES_TABLE_NAME,
	                new String[] {
	                    "ROWID AS _id",
	                    SipMessage.FIELD_FROM,
	                    SipMessage.FIELD_FROM_FULL,
	                    SipMessage.FIELD_TO,
	                    "CASE WHEN "+SipMessage.FIELD_FROM+"='SELF' THEN "+SipMessage.FIELD_TO+" WHEN "+SipMessage.FIELD_FROM+"!='SELF' THEN "+SipMessage.FIELD_FROM+" END AS message_ordering",
	                    SipMessage.FIELD_BODY,
	                    "MAX("+SipMessage.FIELD_DATE+") AS "+SipMessage.FIELD_DATE,
	                    "MIN("+SipMessage.FIELD_READ+") AS "+SipMessage.FIELD_READ,
	                    "COUNT("+SipMessage.FIELD_DATE+") AS counter"
	                },
	                SipMessage.FIELD_TYPE+" in ("+1+","+2+")" ,
	                null, "message_ordering", null, SipMessage.FIELD_DATE+" DESC");
	        
	        return c;
	    }
	    
	    /**
	     * THREAD_SELECTION takes two parameters, both bound to remoteFrom; messages come oldest
	     * first for display in order.
	     */
	    public Cursor getConversation(String remoteFrom) {
	        Cursor c = db.query(MESSAGES_TABLE_NAME,
	                new String[] {
	                    "ROWID AS _id",
	                    SipMessage.FIELD_FROM,
	                    SipMessage.FIELD_BODY,
	                    SipMessage.FIELD_DATE,
	                    SipMessage.FIELD_MIME_TYPE,
	                    SipMessage.FIELD_TYPE,
	                    SipMessage.FIELD_STATUS,
	                    SipMessage.FIELD_FROM_FULL
	                },
	                SipMessage.THREAD_SELECTION,
	                new String[] {remoteFrom,remoteFrom}, null, null, SipMessage.FIELD_DATE+" ASC");
	
	        return c;
	    }
	    
	    public boolean deleteConversation(String remoteFrom) {
	        // Uses the same thread selection as getConversation, so it removes exactly the rows
	        // that method would show.
	        return db.delete(MESSAGES_TABLE_NAME, SipMessage.THREAD_SELECTION, new String[] {remoteFrom, remoteFrom}) > 0;
	    }
	    public boolean deleteAllConversation() {
	        // A null clause clears every message.
	        return db.delete(MESSAGES_TABLE_NAME, null, null) > 0;
	    }
	    
	    /**
	     * Only rows whose FROM equals remoteFrom are marked, i.e. messages received from that
	     * peer; true is stored as 1.
	     */
	    public boolean markConversationAsRead(String remoteFrom) {
	        ContentValues args = new ContentValues();
	        args.put(SipMessage.FIELD_READ, true);
	        return db.update(MESSAGES_TABLE_NAME, args, SipMessage.FIELD_FROM+"=?", new String[] { remoteFrom }) > 0;
	    }
	    
	    /**
	     * Finds rows sent to sTo with this exact body and type 6, then sets their type and status.
	     * For any status other than 200 or 202, the status text is appended, e.g. body "hi" with
	     * 408 and "Timeout" becomes "hi // Timeout". Returns false when no row matched.
	     */
	    public boolean updateMessageStatus(String sTo,String body,int messageType, int statusCode, String statusText) {
	    	boolean result = true;
	        ContentValues args = new ContentValues();
	        args.put(SipMessage.FIELD_TYPE, messageType);
            args.put(SipMessage.FIELD_STATUS, statusCode);
            if( statusCode != 200 && statusCode != 202) {
            	args.put(SipMessage.FIELD_BODY, body + " // " + statusText);
            }
            if( db.update(MESSAGES_TABLE_NAME, args,
            		SipMessage.FIELD_TO+"=? AND "+
	            		SipMessage.FIELD_BODY+"=? AND "+
	            		SipMessage.FIELD_TYPE+"="+6,
	                new String[] { sTo, body }
	            ) <= 0) {
            	result = false;
            }
            
	        return result;
	    }
	    
	    
	    
	    
	    
	    /*  CONTACTS */
	    
	    
		
		public long insertContact(contactbody contact) {
			// Returns 0 both for null input and when a contact with the same number already
			// exists, so no duplicate number is inserted through this path; a failed insert gives
			// -1.
			long ret=0;
			if(contact==null||(contact!=null&&contact.GetPhoneNumber()==null)) return ret;
			contactbody inbody=getContact(contact.GetPhoneNumber());
			if(inbody==null){
				ret = db.insert(CONTACTS_TABLE_NAME, null, contact.getDbContentValues());
			}
			return ret;
		}		
		
		
		/**
		 * Requires a non-empty name and number, else -1; unlike InsertUserContactMapingname it
		 * does not check for an existing row, so repeated calls add duplicate rows. The mapping
		 * number is optional.
		 */
		public long InsertUserFavorites(String username,String usernumber,String mappingusernumber){
			Log.i(THIS_FILE,"InsertUserFavorites username:"+username+" usernumber:"+usernumber+" mappingusernumber:"+mappingusernumber);
			if(username==null||(username!=null&&username.length()==0))return -1;
        	if(usernumber==null||(usernumber!=null&&usernumber.length()==0))return -1;
			ContentValues cv = new ContentValues();
			cv.clear();
			if(username!=null)cv.put(contactbody.FIELD_USERNAME, username);
			if(usernumber!=null)cv.put(contactbody.FIELD_USERNUMBER, usernumber);
			if(mappingusernumber!=null)cv.put(contactbody.FIELD_USERADDR, mappingusernumber);
			return db.insert(CONTACTS_TABLE_NAME, null, cv);
			
		}
		
		/**
		 * All three values are required. An existing row with this number is deleted and a fresh
		 * one inserted, so the contact gets a new _id and loses its black flag, roster, hash and
		 * icon.
		 */
		public long InsertUserContactMapingname(String username,String usernumber,String mappingusernumber){
			if(username==null||(username!=null&&username.length()==0))return -1;
        	if(usernumber==null||(usernumber!=null&&usernumber.length()==0))return -1;
        	if(mappingusernumber==null||(mappingusernumber!=null&&mappingusernumber.length()==0))return -1;
        	
        	if(getContact(usernumber)!=null){
        		deleteOneContact(usernumber);
        	}
			
			ContentValues cv = new ContentValues();
			cv.clear();
			if(username!=null)cv.put(contactbody.FIELD_USERNAME, username);
			if(usernumber!=null)cv.put(contactbody.FIELD_USERNUMBER, usernumber);
			if(mappingusernumber!=null)cv.put(contactbody.FIELD_USERADDR, mappingusernumber);
			return db.insert(CONTACTS_TABLE_NAME, null, cv);
			
		}
		
		/**
		 * The "1" clause removes every contact and makes the count reflect the rows removed.
		 */
		public boolean deleteAllvscContact() {
			return db.delete(CONTACTS_TABLE_NAME, "1", null) > 0;
		}

		
		
		
		/**
		 * Matches the value against either the address column or the number column; null input
		 * gives a null cursor, and the caller closes a non-null one.
		 */
		public Cursor  CheckIsVscNumberByNumber(String usernumber) {
			Cursor c=null;		
			Log.i(THIS_FILE,"CheckIsVscNumberByNumber usernumber:"+usernumber);
			if(usernumber!=null){
		        c = db.query(CONTACTS_TABLE_NAME,contactbody.full_name_number1, 
		        		"("+contactbody.FIELD_USERADDR+"=? OR "+contactbody.FIELD_USERNUMBER+"=?)",
		                new String[]{usernumber, usernumber}, null, null, null);
			}
			return c;
		}
		
		/**
		 * Deletes every contact whose address or number equals the value; null input returns false
		 * without touching the table.
		 */
		public boolean DelteContactByNumber(String usernumber) {
			Log.i(THIS_FILE,"CheckIsVscNumberByNumber usernumber:"+usernumber);
			if(usernumber!=null){
		        return db.delete(CONTACTS_TABLE_NAME, "("+contactbody.FIELD_USERADDR+"=? OR "+contactbody.FIELD_USERNUMBER+"=?)", new String[]{usernumber, usernumber}) > 0;
			}else{
				return false;
			}

		}		
		
		
		/**
		 * Looks up by number or address, despite the method's name, and returns name and number
		 * columns.
		 */
		public Cursor GetusernameByname(String usernumber) {
			Cursor c=null;		
			Log.i(THIS_FILE,"GetusernameByname usernumber:"+usernumber);
			if(usernumber!=null){
		        c = db.query(CONTACTS_TABLE_NAME,contactbody.full_name_number, 
		        		"("+contactbody.FIELD_USERADDR+"=? OR "+contactbody.FIELD_USERNUMBER+"=?)",
		                new String[]{usernumber, usernumber}, null, null, null);
			}
			return c;
		}
		
		
		
		/**
		 * Adds the condition that the black column holds the string '1'; updateVscContactBlackList
		 * stores whatever string it is given, so only '1' counts here.
		 */
		public Cursor CheckIsBlackList(String usernumber) {
			Cursor c=null;		
			Log.i(THIS_FILE,"CheckIsBlackList usernumber:"+usernumber);
			if(usernumber!=null){
		        c = db.query(CONTACTS_TABLE_NAME,contactbody.full_name_number_black, 
		        		"("+contactbody.FIELD_USERADDR+"=? OR "+contactbody.FIELD_USERNUMBER+"=?) AND "+contactbody.FIELD_BLACK+"='1'",
		                new String[]{usernumber, usernumber}, null, null, null);
			}
			return c;
		}
		
		/**
		 * Matches only on the number column, not the address, unlike the lookups above; null
		 * arguments return false.
		 */
		public boolean updateVscContactBlackList(String usernumber,String isblack) {
			boolean result = false;
			Log.i(THIS_FILE,"updateVscContactBlackList usernumber:"+usernumber+" isblack:"+isblack);
			if(usernumber==null||isblack==null) return result;
            ContentValues args = new ContentValues();
            args.put(contactbody.FIELD_BLACK, isblack);
            if(db.update(CONTACTS_TABLE_NAME, args, contactbody.FIELD_USERNUMBER+"=?", new String[]{usernumber}) > 0){
            	result=true;
            }
            return result;
    		
		}	
		
		
		/**
		 * Same number-or-address match, returning the image projection.
		 */
		public Cursor GetUser_image(String usernumber) {
			Cursor c=null;		
			Log.i(THIS_FILE,"GetUser_image usernumber:"+usernumber);
			if(usernumber!=null){
		        c = db.query(CONTACTS_TABLE_NAME,contactbody.full_name_image, 
		        		"("+contactbody.FIELD_USERADDR+"=? OR "+contactbody.FIELD_USERNUMBER+"=?)",
		                new String[]{usernumber, usernumber}, null, null, null);
			}
			return c;
		}
		
		/**
		 * A non-empty cursor means the stored hash equals sha1value; an empty one means the hash
		 * differs or no such contact exists. Null for either argument gives a null cursor.
		 */
		public Cursor check_sha1_change(String usernumber,String sha1value) {
			Cursor c=null;		
			Log.i(THIS_FILE,"check_sha1_change usernumber:"+usernumber+" sha1value:"+sha1value);
			if(usernumber!=null&&sha1value!=null){
		        c = db.query(CONTACTS_TABLE_NAME,contactbody.full_name_number1, 
		        		"("+contactbody.FIELD_USERADDR+"=? OR "+contactbody.FIELD_USERNUMBER+"=?) AND "+contactbody.SHA1_VALUE+"=?",
		                new String[]{usernumber, usernumber, sha1value}, null, null, null);
			}
			return c;
		}
		
		/**
		 * Only non-null inputs become columns: roster, hash and a PNG of the photo. The row is
		 * found by number or address.
		 */
		public boolean updateVscContactRoster(String usernumber,String roster,String sha1value,Bitmap userPhoto) {
			boolean result = false;
			Log.i(THIS_FILE,"updateVscContactRoster usernumber:"+usernumber+" roster:"+roster+" sha1value:"+sha1value+" userPhoto:"+userPhoto);
			if(usernumber==null) return result;
            ContentValues args = new ContentValues();
            if(roster!=null){
            	String tmproster = roster;
            	if(tmproster.indexOf("'")>=0) tmproster = tmproster.replaceAll("'","\\'");
            	args.put(contactbody.ROSTER, tmproster);
            }
            // Quotes are removed from the number before matching, so an input of 12'3 matches a
            // stored 123.
            if(usernumber.indexOf("'")>=0){
            	usernumber=usernumber.replaceAll("'", "");
            }
            if(sha1value!=null){
            	args.put(contactbody.SHA1_VALUE, sha1value);
            }
            if(userPhoto!=null){
            	Bitmap contactPhoto = userPhoto;
                ByteArrayOutputStream osUserico = new ByteArrayOutputStream();
                
				try {
					// Compression happens inside the try, so a close failure is logged and the
					// update still runs with whatever values were collected.
					boolean	succ2 = contactPhoto.compress(Bitmap.CompressFormat.PNG, 100, osUserico);
	                if(succ2){
	                	args.put(contactbody.USERICON, osUserico.toByteArray());
	                }
	                osUserico.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
            }
            if(db.update(CONTACTS_TABLE_NAME, args, "("+contactbody.FIELD_USERADDR+"=? OR "+contactbody.FIELD_USERNUMBER+"=?)", new String[]{usernumber, usernumber}) > 0){
            	result=true;
            }
            return result;
    		
		}
		
		
		/**
		 * Renames the contacts whose number column equals usernumber; null arguments return false.
		 */
		public boolean updateVscContactName(String usernumber,String usernmae) {
			boolean result = false;
			Log.i(THIS_FILE,"updateVscContactName usernumber:"+usernumber+" username:"+usernmae);
			if(usernumber==null||usernmae==null) return result;
            ContentValues args = new ContentValues();
            args.put(contactbody.FIELD_USERNAME, usernmae);
            if(db.update(CONTACTS_TABLE_NAME, args, contactbody.FIELD_USERNUMBER+"=?", new String[]{usernumber}) > 0){
            	result=true;
            }
            return result;
    		
		}
		
		/**
		 * Same steps as updateVscContactRoster, but the update targets the Corporate table.
		 */
		public boolean updatCorporateContactRoster(String usernumber,String roster,String sha1value,Bitmap userPhoto) {
			boolean result = false;
			Log.i(THIS_FILE,"updatCorporateContactRoster usernumber:"+usernumber+" roster:"+roster+" sha1value:"+sha1value+" userPhoto:"+userPhoto);
			if(usernumber==null) return result;
            ContentValues args = new ContentValues();
            if(roster!=null){
            	String tmproster = roster;
            	if(tmproster.indexOf("'")>=0) tmproster = tmproster.replaceAll("'","\\'");
            	args.put(contactbody.ROSTER, tmproster);
            }
            if(usernumber.indexOf("'")>=0){
            	usernumber=usernumber.replaceAll("'", "");
            }
            if(sha1value!=null){
            	args.put(contactbody.SHA1_VALUE, sha1value);
            }
            if(userPhoto!=null){
            	Bitmap contactPhoto = userPhoto;
                ByteArrayOutputStream osUserico = new ByteArrayOutputStream();
                
				try {
					boolean	succ2 = contactPhoto.compress(Bitmap.CompressFormat.PNG, 100, osUserico);
	                if(succ2){
	                	args.put(contactbody.USERICON, osUserico.toByteArray());
	                }
	                osUserico.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
            }
            if(db.update(Corporate_TABLE_NAME, args, "("+contactbody.FIELD_USERADDR+"=? OR "+contactbody.FIELD_USERNUMBER+"=?)", new String[]{usernumber, usernumber}) > 0){
            	result=true;
            }
            return result;
    		
		}
		
		/**
		 * Name and number are required and the mapping number is optional here. Any Corporate row
		 * with this number is deleted first, so each number keeps a single row.
		 */
		public long InsertCorporateUserContactMapingname(String username,String usernumber,String mappingusernumber){
			if(username==null||(username!=null&&username.length()==0))return -1;
        	if(usernumber==null||(usernumber!=null&&usernumber.length()==0))return -1;
        	
        	db.delete(Corporate_TABLE_NAME, contactbody.FIELD_USERNUMBER+"=?", new String[]{usernumber});
			
			ContentValues cv = new ContentValues();
			cv.clear();
			if(username!=null)cv.put(contactbody.FIELD_USERNAME, username);
			if(usernumber!=null)cv.put(contactbody.FIELD_USERNUMBER, usernumber);
			if(mappingusernumber!=null)cv.put(contactbody.FIELD_USERADDR, mappingusernumber);
			return db.insert(Corporate_TABLE_NAME, null, cv);
			
		}
		
		/**
		 * The "1" clause clears the Corporate table and returns the removed count.
		 */
		public boolean deleteAllCorporateUser() {
			return db.delete(Corporate_TABLE_NAME, "1", null) > 0;
		}
		
        /**
         * The distinct query collapses rows whose projected columns are identical; each remaining
         * row is copied into a contactbody and the cursor is closed before returning.
         */
        public List<contactbody> getCorporateListContacts() {
	        List<contactbody> ret = new ArrayList<contactbody>();
	        try {
	            String selection_str =null;
	        	String[] selection_ArrayStr = null;
	        	Cursor c = db.query(true,Corporate_TABLE_NAME, contactbody.full_name_number, 
	                    selection_str,selection_ArrayStr,
	                    null, null, null, null);
	            int numRows = c.getCount();
	            c.moveToFirst();
	            for (int i=0; i<numRows; ++i) {
            		contactbody acc = new contactbody();
	                acc.createFromDb(c);
	                ret.add(acc);
	                c.moveToNext();

	            }
	            c.close();
	        } catch (SQLException e) {
	            Log.e("Exception on query", e.toString());
	        }
	        return ret;
    	}
		 /**
		  * Same distinct read as getListContacts, but returns the open cursor for the caller to
		  * iterate and close.
		  */
		 public Cursor getContactsfromdb() {
		        Cursor c = db.query(true,CONTACTS_TABLE_NAME, contactbody.full_name_number, 
		                null,
		                null, null, null, null,null);
		        return c;
		    }

		    
        /**
         * Same as getCorporateListContacts, reading the contacts table.
         */
        public List<contactbody> getListContacts() {
	        List<contactbody> ret = new ArrayList<contactbody>();
	        try {
	            String selection_str =null;
	        	String[] selection_ArrayStr = null;
	        	Cursor c = db.query(true,CONTACTS_TABLE_NAME, contactbody.full_name_number, 
	                    selection_str,selection_ArrayStr,
	                    null, null, null, null);
	            int numRows = c.getCount();
	            c.moveToFirst();
	            for (int i=0; i<numRows; ++i) {
            		contactbody acc = new contactbody();
	                acc.createFromDb(c);
	                ret.add(acc);
	                c.moveToNext();

	            }
	            c.close();
	        } catch (SQLException e) {
	            Log.e("Exception on query", e.toString());
	        }
	        return ret;
    	}
        
        
        /**
         * No selection is applied: every contact row comes back, projected with the columns of
         * full_name_number_black.
         */
        public List<contactbody> getListBlackContacts() {
	        List<contactbody> ret = new ArrayList<contactbody>();
	        try {
	            String selection_str =null;
	        	String[] selection_ArrayStr = null;
	        	Cursor c = db.query(true,CONTACTS_TABLE_NAME, contactbody.full_name_number_black, 
	                    selection_str,selection_ArrayStr,
	                    null, null, null, null);
	            int numRows = c.getCount();
	            c.moveToFirst();
	            for (int i=0; i<numRows; ++i) {
            		contactbody acc = new contactbody();
	                acc.createFromDb(c);
	                ret.add(acc);
	                c.moveToNext();

	            }
	            c.close();
	        } catch (SQLException e) {
	            Log.e("Exception on query", e.toString());
	        }
	        return ret;
    	}
        
        
        /**
         * Full projection with the newest _id first.
         */
        public List<contactbody> getListContacts111() {
            List<contactbody> ret = new ArrayList<contactbody>();
	        try {
	            String selection_str =null;
	        	String[] selection_ArrayStr = null;
	        	Cursor c = db.query(true,CONTACTS_TABLE_NAME, contactbody.full_projection, 
	                    selection_str,selection_ArrayStr,
	                    null, null, contactbody.FIELD_ID+" DESC", null);
	            int numRows = c.getCount();
	            c.moveToFirst();
	            for (int i=0; i<numRows; ++i) {
            		contactbody acc = new contactbody();
	                acc.createFromDb(c);
	                ret.add(acc);
	                c.moveToNext();
	
	            }
	            c.close();
	        } catch (SQLException e) {
	            Log.e("Exception on query", e.toString());
	        }
	        return ret;
      }
	/**
	 * Returns 0 when a row with this exact number exists, and -1 for null input, no match or a
	 * query error; only the number column is checked, not the address.
	 */
	public int Checkisvscuser(String phonenumber_str) {
		    int ret = -1;
			if(phonenumber_str==null) return ret;
			try {
				String selection_str =contactbody.FIELD_USERNUMBER+"=?";
				Cursor c = db.query(CONTACTS_TABLE_NAME, contactbody.full_projection,selection_str,new String[]{phonenumber_str}, null, null, null);
				int numRows = c.getCount();
				if( numRows > 0 ){
				  c.moveToFirst();
	              contactbody Contact = new contactbody();
	              Contact.createFromDb(c);
				  ret=0;
				  c.close();
				}else{
					c.close();
				}
				return ret;
			} catch (SQLException e) {
				Log.e("Exception on query", e.toString());
			}
			return ret;
	}
		
	    /**
	     * Deletes by the number column only; null returns false.
	     */
	    public boolean deleteOneContact(String phonenumber_str) {
			if(phonenumber_str==null) return false;
	        return db.delete(CONTACTS_TABLE_NAME, contactbody.FIELD_USERNUMBER+"=?", new String[]{phonenumber_str}) > 0;
	    }
		
		/**
		 * Returns the first contact whose number column matches, or null for null input, no match
		 * or an error; insertContact and InsertUserContactMapingname rely on this to detect
		 * existing rows.
		 */
		public contactbody getContact(String phonenumber_str) {
			if(phonenumber_str==null) return null;
			try {
				String selection_str =contactbody.FIELD_USERNUMBER+"=?";
				Cursor c = db.query(CONTACTS_TABLE_NAME, contactbody.full_projection,selection_str,new String[]{phonenumber_str}, null, null, null);
				int numRows = c.getCount();
				if( numRows > 0 ){
				  c.moveToFirst();
	              contactbody Contact = new contactbody();
	              Contact.createFromDb(c);
				  c.close();
				  return Contact;
				}else{
					c.close();
				}
			} catch (SQLException e) {
				Log.e("Exception on query", e.toString());
			}
			return null;
	    }

	/*********
	 * chat sessions
	 **********/

	public boolean updateDel_All(String status) {
		// Sets the DELALL column on every incoming row (INOUT 'I'); outgoing rows are left
		// unchanged.
		Log.i(THIS_FILE,"updateDel_All status:"+status);
        ContentValues args = new ContentValues();
        args.put(chathistory.DELALL, status);
        return db.update(CHAT_HISTORY_TABLE_NAME, args, chathistory.INOUT+"='I'", null) > 0;

	}	
	/**
	 * Sets DELALL on the one row whose id equals FileID, passed as a string; an empty id returns
	 * false.
	 */
	public boolean updateDel_One(String status,String FileID) {
		boolean result = false;
		if(FileID==null||(FileID!=null&&FileID.length()==0))return result;
		Log.i(THIS_FILE,"updateDel_All status:"+status);
        ContentValues args = new ContentValues();
        args.put(chathistory.DELALL, status);
        if(db.update(CHAT_HISTORY_TABLE_NAME, args, chathistory.FIELD_ID+"=?", new String[]{FileID}) > 0){
        	result=true;
        }
        return result;
	}	
	
   	/**
   	 * Stores the current and maximum progress pair on the row with that id.
   	 */
   	public boolean updatepProgress(int httpProgressmin,int httpProgressmax,String FileID) {
   		boolean result = false;
   		if(FileID==null||(FileID!=null&&FileID.length()==0))return result;
   		Log.i(THIS_FILE,"updatepProgress  httpProgressmax:"+httpProgressmax+" httpProgressmin:"+httpProgressmin);
        ContentValues args = new ContentValues();
        args.put(chathistory.httpProgressmin, httpProgressmin);
        args.put(chathistory.httpProgressmax, httpProgressmax);
        if(db.update(CHAT_HISTORY_TABLE_NAME, args, chathistory.FIELD_ID+"=?", new String[]{FileID}) > 0){
        	result=true;
        }
        return result;
	}	
	
	
  	/**
  	 * Same progress pair, but the row is found by sender number plus message id; both must be
  	 * non-empty.
  	 */
  	public boolean updatepProgressByMsgId(int httpProgressmin,int httpProgressmax,String sendernumber,String msgid) {
  		boolean result = false;
  		if(sendernumber==null||(sendernumber!=null&&sendernumber.length()==0))return result;
   		if(msgid==null||(msgid!=null&&msgid.length()==0))return result;
   		Log.i(THIS_FILE,"updatepProgress  httpProgressmax:"+httpProgressmax+" httpProgressmin:"+httpProgressmin+" sendernumber:"+sendernumber);
        ContentValues args = new ContentValues();
        args.put(chathistory.httpProgressmin, httpProgressmin);
        args.put(chathistory.httpProgressmax, httpProgressmax);
        if(db.update(CHAT_HISTORY_TABLE_NAME, args, chathistory.SENDNUMBER+"=? AND "+chathistory.MSGID+"=?", new String[]{sendernumber, msgid}) > 0){
        	result=true;
        }
        return result;
	}	
	
	
	/**
	 * Null args return -1 without touching the table.
	 */
	public long insertchathistory(ContentValues args) {
		   long result=-1;
		   if(args==null) return result;
		   result = db.insert(CHAT_HISTORY_TABLE_NAME, null, args);
			return result;
	}

	/**
	 * filePath is not part of the match: a non-empty cursor means a row with this sender and
	 * message id exists. Null sender or id gives a null cursor.
	 */
	public Cursor CheckHaveExists(String sendername,String FileID,String filePath) {
		Cursor cursor=null;
		if(sendername!=null&&FileID!=null){
	        cursor =db.query(CHAT_HISTORY_TABLE_NAME, chathistory.wh_projection, chathistory.SENDERNAME+"=? AND "+chathistory.MSGID+"=?", new String[]{sendername, FileID}, null, null, null);
		}
        return cursor;
	}
	
	/**
	 * Like CheckHaveExists, but the message text must also equal filePath, and all three must be
	 * non-null.
	 */
	public Cursor CheckHaveExists1(String sendername,String FileID,String filePath) {
		Cursor cursor=null;
		if(sendername!=null&&FileID!=null&&filePath!=null){
	        cursor =db.query(CHAT_HISTORY_TABLE_NAME, chathistory.wh_projection, chathistory.SENDERNAME+"=? AND "+chathistory.MSGID+"=? AND "+chathistory.MESSAGETEXT+"=?", new String[]{sendername, FileID, filePath}, null, null, null);
		}
        return cursor;
	}
	
	
	/**
	 * Every row, in ascending date-time order.
	 */
	public Cursor getchathistorys() {  
        Cursor c = db.query(CHAT_HISTORY_TABLE_NAME, chathistory.full_projection, null,
                null, null, null, chathistory.DATETIME);
        return c;
	  }
	
	public boolean deleteOnechathistory(int chatid) {
	        // Deletes by integer id.
	        return db.delete(CHAT_HISTORY_TABLE_NAME, chathistory.FIELD_ID+"="+chatid, null) > 0;
	    }
	/**
	 * Incoming rows from this sender whose indicator is 'A', the same value GetMissMsg selects;
	 * SQLite treats "==" as "=".
	 */
	public Cursor GetUnReadMsgGroupAccout(String username) {
		Cursor cursor = null;
		if(username!=null){
			Log.i(THIS_FILE,"GetUnReadMsgAccout username:"+username);
	        cursor = db.query(CHAT_HISTORY_TABLE_NAME, chathistory.account_unread_projection, chathistory.SENDERNAME+"=?"+" AND "+chathistory.UPDATEINDICATOR+"=='A'"+" AND "+chathistory.INOUT+"='I'", new String[]{username}, null, null, null);
		}
        return cursor;
	}
	
	/**
	 * Same as GetUnReadMsgGroupAccout, but matched on the sender number column.
	 */
	public Cursor GetUnReadMsgAccout(String usernumber) {
		Cursor cursor = null;
		if(usernumber!=null){
			Log.i(THIS_FILE,"GetUnReadMsgAccout username:"+usernumber);
	        cursor = db.query(CHAT_HISTORY_TABLE_NAME, chathistory.account_unread_projection, chathistory.SENDNUMBER+"=?"+" AND "+chathistory.UPDATEINDICATOR+"=='A'"+" AND "+chathistory.INOUT+"='I'", new String[]{usernumber}, null, null, null);
		}
        return cursor;
	}
	
	
	
	/**
	 * Outgoing rows whose indicator is 'H' or 'B'.
	 */
	public Cursor GetUnSendSuccMsg() {
       Log.i(THIS_FILE,"GetUnSendSuccMsg ");
       Cursor cursor = db.query(CHAT_HISTORY_TABLE_NAME, chathistory.full_projection,"("+chathistory.UPDATEINDICATOR+"=='H' OR "+chathistory.UPDATEINDICATOR+"=='B') AND ("+chathistory.INOUT+"='O')", null, null, null, null);
       return cursor;
	}
	
	/**
	 * Outgoing rows for one message id, using the thumbnail projection; null id gives null.
	 */
	public Cursor GetUnSendthumb(String msgid) {
		Cursor cursor=null;
		if(msgid!=null){
	       Log.i(THIS_FILE,"GetUnSendSuccMsg ");
	       cursor = db.query(CHAT_HISTORY_TABLE_NAME, chathistory.thumb_projection,chathistory.MSGID+"=?"+" AND "+chathistory.INOUT+"='O'", new String[]{msgid}, null, null, null);
		}
	       return cursor;
		}
	

	
	
	/**
	 * A non-empty result means the incoming row with this id exists and its indicator is not yet
	 * 'C'.
	 */
	public Cursor ChecKIsReadMsg(int chatid) {
        Log.i(THIS_FILE,"ChecKIsReadMsg id:"+chatid);
        Cursor cursor = db.query(CHAT_HISTORY_TABLE_NAME, chathistory.account_unread_projection, chathistory.FIELD_ID+"="+chatid+" AND "+chathistory.UPDATEINDICATOR+"!='C'"+" AND "+chathistory.INOUT+"='I'", null, null, null, null);
        return cursor;
}
	
	
	  /**
	   * Stores the stream's bytes as the thumbnail and resets the unread counter to "0"; osPhoto
	   * must not be null.
	   */
	  public boolean updateOnechathistoryThumb(int chatid, ByteArrayOutputStream osPhoto) {
		 
		  Log.i(THIS_FILE,"updateOnechathistoryThumb chatid:"+chatid);
	        ContentValues args = new ContentValues();
	        args.put(chathistory.UNREADMSGACC, "0");
	        args.put(chathistory.THUMBNAILJPG, osPhoto.toByteArray());
	        return db.update(CHAT_HISTORY_TABLE_NAME, args, chathistory.FIELD_ID+"="+chatid, null) > 0;
	    }
	 /**
	  * The name is wrapped as %name%, so it is a substring match in which % and _ inside the name
	  * act as wildcards. Grouping by sender number gives one row per number, ordered by date-time
	  * descending.
	  */
	 public Cursor GetchatsessonsbyName(String username) { 	
		 Log.i(THIS_FILE,"GetchatsessonsbyName username:"+username);
	        Cursor c = db.query(true,CHAT_HISTORY_TABLE_NAME, chathistory.full_projection,chathistory.SENDERNAME+" like ?", new String[]{"%"+username+"%"},
	                chathistory.SENDNUMBER, null, chathistory.DATETIME+" DESC", null);
	        return c;
		  } 
	
	 
	  /**
	   * Both the id and the new name must be non-empty, else false.
	   */
	  public boolean updateOnechathistoryname( String username,String FileID) {
		    boolean result = false;
		    if(FileID==null||(FileID!=null&&FileID.length()==0))return result;
		    if(username==null||(username!=null&&username.length()==0))return result;
		    Log.i(THIS_FILE,"updateOnechathistoryname username:"+username);
	        ContentValues args = new ContentValues();
		    args.put(chathistory.SENDERNAME, username);
		    if(db.update(CHAT_HISTORY_TABLE_NAME, args, chathistory.FIELD_ID+"=?", new String[]{FileID}) > 0){
		    	result=true;
		    }
		    return result;
		  }
	  
	  /**
	   * Sets the indicator and clears the unread counter on one row by id.
	   */
	  public boolean updateOnechathistory(int chatid, String Status) {
		 
		  Log.i(THIS_FILE,"updateOnechathistory chatid:"+chatid);
	        ContentValues args = new ContentValues();
	        args.put(chathistory.UNREADMSGACC, "0");
	        args.put(chathistory.UPDATEINDICATOR, Status);
	        return db.update(CHAT_HISTORY_TABLE_NAME, args, chathistory.FIELD_ID+"="+chatid, null) > 0;
	    }
	  
	  /**
	   * Outgoing rows for one message id; updategroupReadNumber reads its columns 0, 1 and 2 as
	   * read count, member count and receipt list, so the projection must keep that order.
	   */
	  public Cursor GetReceiveNumber(String msgid) {	
		  Cursor cursor=null;
		  if(msgid!=null){
			  Log.i(THIS_FILE,"GetReceiveNumber ");
		      cursor = db.query(CHAT_HISTORY_TABLE_NAME, chathistory.account_receive_projection,chathistory.MSGID+"=?"+" AND "+chathistory.INOUT+"='O'", new String[]{msgid}, null, null, null);
		  }
		  return cursor;
		 }   
	  
	  /**
	   * Negative counts are rejected, while zero is allowed. Every outgoing row carrying this
	   * message id gets the count.
	   */
	  public boolean updategroupmembernumber(String msgid,int groupaccount) {
		  
		  boolean result = false;
		  Log.i(THIS_FILE,"updategroupmembernumber msgid:"+msgid);
		  
		  if(msgid==null||(msgid!=null&&msgid.length()==0))return result;
		  if(groupaccount<0)return result;
		  
		    
		    
		    ContentValues args = new ContentValues();
	        args.put(chathistory.MEMBER_NUM, groupaccount);
	        if(db.update(CHAT_HISTORY_TABLE_NAME,args, chathistory.MSGID+"=?"+" AND "+chathistory.INOUT+"='O'", new String[]{msgid}) > 0){
	        	result=true;
	        }
	        return result;
	        
		 }   
	  
	  /**
	   * Records the joining member's name and number on the outgoing rows for this message id.
	   */
	  public boolean updategroupaddgroupinfo(String msgid,String addusername,String addusernumber) {
			  
			  boolean result = false;
			  Log.i(THIS_FILE,"updategroupaddgroupinfo msgid:"+msgid+" addusername:"+addusername+" addusernumber:"+addusernumber);
			  
			  if(msgid==null||(msgid!=null&&msgid.length()==0))return result;
			  if(addusername==null||addusernumber==null)return result;
			   
			  ContentValues args = new ContentValues();
		      args.put(chathistory.JOINMGROUPNAME, addusername);
		      args.put(chathistory.JOINMGROUPNUMBER, addusernumber);
		      if(db.update(CHAT_HISTORY_TABLE_NAME,args, chathistory.MSGID+"=?"+" AND "+chathistory.INOUT+"='O'", new String[]{msgid}) > 0){
		        	result=true;
		      }
		      return result;
		        
			 }   	  
	  
	  /**
	   * Counts a read receipt at most once per number. Receipts are kept as "[n]" entries in one
	   * string. With read 1, members 3, list "[111]" and receipt 222, the count becomes 2 and the
	   * list "[111][222]". A repeated number returns false, and a count past the member total
	   * returns true without writing. groupaccount is only checked for being negative.
	   */
	  public boolean updategroupReadNumber(String msgid,int groupaccount,String receiptnumber) {
		  
		    
		    boolean ret = true;
		    int readaccount = 0;
		    boolean result = false;
		    int account = 0;
		    String GroupReceiptNumber = "";
		    Log.i(THIS_FILE,"updategroupReadNumber msgid:"+msgid+" receiptnumber:"+receiptnumber);	
		    
		    if(receiptnumber==null) return result;
		    
		    if(msgid==null||(msgid!=null&&msgid.length()==0))return result;
		    if(groupaccount<0)return result;
		    	Cursor c=null;
		    	// msgid is non-null here, so GetReceiveNumber never returns null. If no row
		    	// matches, read and member counts stay 0, so the check further down returns true
		    	// without writing.
		    	c = GetReceiveNumber(msgid);
		    	if( c.getCount() >0 ) {
					c.moveToFirst();
					readaccount = c.getInt(0);
					account =  c.getInt(1);
					GroupReceiptNumber = c.getString(2);
				}
		    	if(GroupReceiptNumber == null){
		    		GroupReceiptNumber = "";
		    	}
		    	c.close();
		    	
		    	// An empty receipt is rejected only after the cursor has been read and closed.
		    	if(receiptnumber.length()==0) return result;
		    	// The brackets stop a shorter number from matching inside a longer one, e.g. 22
		    	// does not match "[222]".
		    	if(GroupReceiptNumber.indexOf("["+receiptnumber+"]")>=0){
		    		return result;
		    	}
		    
		    readaccount++;
		    // Once every member has been counted, extra receipts are accepted but nothing is
		    // written.
		    if(readaccount>account) return true;
		    		GroupReceiptNumber+="["+receiptnumber+"]";
		    		
				    ContentValues args = new ContentValues();
			        args.put(chathistory.MEMBER_READ_NUM, readaccount);
			        args.put(chathistory.GroupReceiptNumber, GroupReceiptNumber);
			        if(db.update(CHAT_HISTORY_TABLE_NAME,args, chathistory.MSGID+"=?"+" AND "+chathistory.INOUT+"='O'", new String[]{msgid}) <= 0){
			        	ret=false;
			        }
			        Log.i(THIS_FILE,"updategroupReadNumber msgid:"+msgid+" ret:"+ret);
			    
			    return ret;		        
			 }		  
	  
	  /**
	   * Outgoing rows already at indicator 'E' are skipped, so this method never moves a row out
	   * of 'E'. Returns false for a null or empty id, a null status or no matching row.
	   */
	  public boolean updateOnechathistorystaus(String msgid, String Status) {
			    boolean ret = false;
			    if(msgid!=null&&Status!=null&&msgid.length()!=0){
				    ContentValues args = new ContentValues();
					args.put(chathistory.UPDATEINDICATOR, Status);
					if(db.update(CHAT_HISTORY_TABLE_NAME,args, 
							chathistory.MSGID+"=?"+" AND "
							+chathistory.INOUT+"='O'"+" AND "
							+chathistory.UPDATEINDICATOR+"!='E'", new String[]{msgid}) > 0){
						ret=true;
					}else{
						ret=false;
					}
			    }
			    return ret;
			  }
	  /**
	   * Sets the status and clears the unread counter on every incoming row from this sender not
	   * yet at 'C'.
	   */
	  public boolean updateAllchathistory( String username,String status) {
		     boolean result = false;
		     Log.i(THIS_FILE,"updateOnechathistory username:"+username);
			 if(username!=null){
			        ContentValues args = new ContentValues();
			        args.put(chathistory.UPDATEINDICATOR, status);
			        args.put(chathistory.UNREADMSGACC, "0");
			        if(db.update(CHAT_HISTORY_TABLE_NAME, args, chathistory.SENDERNAME+"=?"+" AND "+chathistory.UPDATEINDICATOR+"!='C'"+" AND "+chathistory.INOUT+"='I'", new String[]{username}) > 0){
			        	result=true;
			        }
			 }
			        return result;
			  }

	  
	  /**
	   * Deletes one row by id given as a string; an empty id returns false.
	   */
	  public boolean deleteOneUserhistoryById(String FileID) {
		      Log.d(THIS_FILE,"deleteOneUserhistory FileID:"+FileID);
		      if(FileID==null||(FileID!=null&&FileID.length()<=0))return false;
		      return db.delete(CHAT_HISTORY_TABLE_NAME, chathistory.FIELD_ID+"=?", new String[]{FileID}) > 0;
	    }
	  
	  /**
	   * Deletes every row with this sender name.
	   */
	  public boolean deleteOneUserhistory( String Username) {
		      Log.d(THIS_FILE,"deleteOneUserhistory Username:"+Username);
		      if(Username==null||(Username!=null&&Username.length()<=0))return false;
		      return db.delete(CHAT_HISTORY_TABLE_NAME, chathistory.SENDERNAME+"=?",new String[]{Username}) > 0;
	  }
	  /**
	   * Deletes every row with this sender number.
	   */
	  public boolean deleteOneUserhistorybynumber(String number) {
		      Log.d(THIS_FILE,"deleteOneUserhistorybynumber number:"+number);
		      if(number==null||(number!=null&&number.length()<=0))return false;
		      return db.delete(CHAT_HISTORY_TABLE_NAME, chathistory.SENDNUMBER+"=?",new String[]{number}) > 0;
	  }

	  
	 /**
	  * A null clause clears the whole chat history.
	  */
	 public boolean deleteAllchathistorys() {
		        return db.delete(CHAT_HISTORY_TABLE_NAME, null, null) > 0;
	 	    }
	 
	    /**
	     * Ascending date-time with limit "0,1" returns the earliest row for this sender.
	     */
	    public Cursor GetOnehistorys(String sendername) {
	        Cursor c = null;
	        if(sendername!=null){
		         c = db.query(CHAT_HISTORY_TABLE_NAME, chathistory.full_projection, chathistory.SENDERNAME+"=?", new String[]{sendername},
		                null, null, chathistory.DATETIME,"0,1");
	        }
	        return c;
	    }
	    
	    /**
	     * Group rows (flag '1') from this sender whose id is at least the smallest of the 15
	     * highest ids, i.e. the last 15, oldest first. With ids 1..40 the subquery keeps 26..40,
	     * so 26..40 come back. Fewer than 15 rows gives all of them; none gives no rows, since MIN
	     * is then NULL.
	     */
	    public Cursor GetAllhistorys(String sendername) {
	        Cursor c = null;
	        if(sendername!=null){
		         c = db.query(CHAT_HISTORY_TABLE_NAME, chathistory.full_projection, chathistory.ISGROUP+"='1' And "+chathistory.SENDERNAME+"=?"+" AND "+chathistory.FIELD_ID+">= (select min("+chathistory.FIELD_ID+") from (select "+chathistory.FIELD_ID+" from "+CHAT_HISTORY_TABLE_NAME+" where "+chathistory.ISGROUP+"='1' And "+chathistory.SENDERNAME+"=?"+" order by  "+chathistory.FIELD_ID+" DESC limit 15) tab20)", new String[]{sendername, sendername},
		                null, null, chathistory.FIELD_ID);
	        }
	        return c;
	    }
	    
	    /**
	     * Same last-15 window as GetAllhistorys, for rows flagged '2'.
	     */
	    public Cursor GetBroadcasthistory(String sendername) {
	        Cursor c = null;
	        Log.e(THIS_FILE," GetBroadcasthistory sendername:"+sendername);
	        if(sendername!=null){
		         c = db.query(CHAT_HISTORY_TABLE_NAME, chathistory.full_projection, chathistory.ISGROUP+"='2' And "+chathistory.SENDERNAME+"=?"+" AND "+chathistory.FIELD_ID+">= (select min("+chathistory.FIELD_ID+") from (select "+chathistory.FIELD_ID+" from "+CHAT_HISTORY_TABLE_NAME+" where "+chathistory.ISGROUP+"='2' And "+chathistory.SENDERNAME+"=?"+" order by  "+chathistory.FIELD_ID+" DESC limit 15) tab20)", new String[]{sendername, sendername},
		                null, null, chathistory.FIELD_ID);
	        }
	        return c;
	    }
	    
	    
	    /**
	     * Returns only ids, for counting the group rows whose sender name equals the argument.
	     */
	    public Cursor GetAllhistory_Group_Connt_byN(String number) {
	        Cursor c = null;
	        if( number!=null){
		         c = db.query(CHAT_HISTORY_TABLE_NAME, chathistory.ID_projection, chathistory.ISGROUP+"='1' And "+chathistory.SENDERNAME+"=?", new String[]{number},
		                null, null, null);
	        }
	        return c;
	    }
	    
	    
	    /**
	     * Window of getnumber×200 group rows: 2 gives the last 400. A 0 gives LIMIT 0, an empty
	     * subquery and no rows, while a negative value gives a negative LIMIT, which SQLite treats
	     * as no limit, so every row comes back.
	     */
	    public Cursor GetAllhistorys_ByN(String sendername,int getnumber) {
	        Cursor c = null;
	        if(sendername!=null){
		         c = db.query(CHAT_HISTORY_TABLE_NAME, chathistory.full_projection, chathistory.ISGROUP+"='1' And "+chathistory.SENDERNAME+"=?"+" AND "+chathistory.FIELD_ID+">= (select min("+chathistory.FIELD_ID+") from (select "+chathistory.FIELD_ID+" from "+CHAT_HISTORY_TABLE_NAME+" where "+chathistory.ISGROUP+"='1' And "+chathistory.SENDERNAME+"=?"+" order by  "+chathistory.FIELD_ID+" DESC limit "+(getnumber*200)+") tab20)", new String[]{sendername, sendername},
		                null, null, chathistory.FIELD_ID);
	        }
	        return c;
	    }
	    
        /**
         * Last 200 rows for this sender name, whatever the group flag.
         */
        public Cursor GetAllhistorysback(String sendername) {
	        Cursor c = null;
	        if(sendername!=null){
		         c = db.query(CHAT_HISTORY_TABLE_NAME, chathistory.full_projection, chathistory.SENDERNAME+"=?"+" AND "+chathistory.FIELD_ID+">= (select min("+chathistory.FIELD_ID+") from (select "+chathistory.FIELD_ID+" from "+CHAT_HISTORY_TABLE_NAME+" where "+chathistory.SENDERNAME+"=?"+" order by  "+chathistory.FIELD_ID+" DESC limit 200) tab20)", new String[]{sendername, sendername},
		                null, null, chathistory.FIELD_ID);
	        }
	        return c;
	    }
	    
	    /**
	     * Ids only, for counting the rows of one sender number.
	     */
	    public Cursor GetAllhistory_number_Connt_byN(String number) {
	        Cursor c = null;
	        if( number!=null){
		         c = db.query(CHAT_HISTORY_TABLE_NAME, chathistory.ID_projection, chathistory.SENDNUMBER+"=?", new String[]{number},
		                null, null, null);
	        }
	        return c;
	    }
	    
         /**
          * Same window as GetAllhistorys_ByN but by sender number, and getnumber must be positive,
          * else null.
          */
         public Cursor GetAllhistory_number_byN(String number,int getnumber) {
	        Cursor c = null;
	        if( number!=null&& getnumber>0){
		         c = db.query(CHAT_HISTORY_TABLE_NAME, chathistory.full_projection, chathistory.SENDNUMBER+"=?"+" AND "+chathistory.FIELD_ID+">= (select min("+chathistory.FIELD_ID+") from (select "+chathistory.FIELD_ID+" from "+CHAT_HISTORY_TABLE_NAME+" where "+chathistory.SENDNUMBER+"=?"+" order by  "+chathistory.FIELD_ID+" DESC limit "+(getnumber*200)+") tab20)", new String[]{number, number},
		                null, null, chathistory.FIELD_ID);
	        }
	        return c;
	    }
	    /**
	     * Rows for this number whose text contains Searchtxt; % and _ in the search text act as
	     * wildcards.
	     */
	    public Cursor GetAllhistory_number_byTxt(String number,String Searchtxt) {
	        Cursor c = null;
	        if( number!=null&& Searchtxt!=null){
		         c = db.query(CHAT_HISTORY_TABLE_NAME, chathistory.full_projection, chathistory.SENDNUMBER+"=?"+" AND "+chathistory.MESSAGETEXT+" like ?" , new String[]{number, "%"+Searchtxt+"%"},
		                null, null, chathistory.FIELD_ID);
	        }
	        return c;
	    }
  
	    /**
	     * Last 200 rows for this number, oldest first.
	     */
	    public Cursor GetAllhistory_number(String number) {
	        Cursor c = null;
	        if( number!=null){
		         c = db.query(CHAT_HISTORY_TABLE_NAME, chathistory.full_projection, chathistory.SENDNUMBER+"=?"+" AND "+chathistory.FIELD_ID+">= (select min("+chathistory.FIELD_ID+") from (select "+chathistory.FIELD_ID+" from "+CHAT_HISTORY_TABLE_NAME+" where "+chathistory.SENDNUMBER+"=?"+" order by  "+chathistory.FIELD_ID+" DESC limit 200) tab20)", new String[]{number, number},
		                null, null, chathistory.FIELD_ID);
	        }
	        return c;
	    }
	    
	    /**
	     * Runs the same last-200 query as GetAllhistory_number.
	     */
	    public Cursor GetAllhistory_number_back(String number) {
	        Cursor c = null;
	        if( number!=null){
		         c = db.query(CHAT_HISTORY_TABLE_NAME, chathistory.full_projection, chathistory.SENDNUMBER+"=?"+" AND "+chathistory.FIELD_ID+">= (select min("+chathistory.FIELD_ID+") from (select "+chathistory.FIELD_ID+" from "+CHAT_HISTORY_TABLE_NAME+" where "+chathistory.SENDNUMBER+"=?"+" order by  "+chathistory.FIELD_ID+" DESC limit 200) tab20)", new String[]{number, number},
		                null, null, chathistory.FIELD_ID);
	        }
	        return c;
	    }
        
	    /**
	     * The cutoff comes from the last 15 rows matching both name and number, but the outer
	     * filter checks only the name, so rows with that name and another number above the cutoff
	     * are also returned.
	     */
	    public Cursor GetAllhistorysname_number(String sendername,String number) {
	        Cursor c = null;
	        if(number!=null&&sendername!=null ){
		         c = db.query(CHAT_HISTORY_TABLE_NAME, chathistory.full_projection, chathistory.SENDERNAME+"=?"+" AND "+chathistory.FIELD_ID+">= (select min("+chathistory.FIELD_ID+") from (select "+chathistory.FIELD_ID+" from "+CHAT_HISTORY_TABLE_NAME+" where "+chathistory.SENDNUMBER+"=?"+" and "+chathistory.SENDERNAME+"=?"+" order by  "+chathistory.FIELD_ID+" DESC limit 15) tab20)", new String[]{sendername, number, sendername},
		                null, null, chathistory.FIELD_ID);
	        }
	        return c;
	    }
	    
	    
	    public Cursor GetAllhistorys11(String sendername) {
	         // String.valueOf turns a null name into the text "null", so null matches rows whose
	         // sender name is that literal instead of failing.
	         Cursor c = db.query(CHAT_HISTORY_TABLE_NAME, chathistory.full_projection, chathistory.SENDERNAME+"=?", new String[]{String.valueOf(sendername)},
	                null, null, chathistory.FIELD_ID);
	         return c;
	    }

 
	  /**
	   * Grouping by sender name yields one row per name, groups ordered by date-time descending.
	   */
	  public Cursor Getchatsessonsname() {
	        Cursor c = db.query(true,CHAT_HISTORY_TABLE_NAME, chathistory.full_projection, null,
	                null, chathistory.SENDERNAME, null, chathistory.DATETIME+" DESC", null);
			return c;
		  }
	  
	  /**
	   * One row per sender number, newest first.
	   */
	  public Cursor Getchatsessonsbynumber() {
	        Cursor c = db.query(true,CHAT_HISTORY_TABLE_NAME, chathistory.full_projection, null,
	                null, chathistory.SENDNUMBER, null, chathistory.DATETIME+" DESC", null);
			return c;
		  }
	  
	  /**
	   * Same grouping, limited to rows flagged '1'.
	   */
	  public Cursor Getchatsessionforgroups() {
		  Cursor c = db.query(true,CHAT_HISTORY_TABLE_NAME, chathistory.full_projection, chathistory.ISGROUP+"='1'",
	                null, chathistory.SENDNUMBER, null, chathistory.DATETIME+" DESC", null);
			return c;
		  }
	  
	  /**
	   * Same grouping, limited to rows flagged '2'.
	   */
	  public Cursor Getchatsessionforbroadcast() {
		  Cursor c = db.query(true,CHAT_HISTORY_TABLE_NAME, chathistory.full_projection, chathistory.ISGROUP+"='2'",
	                null, chathistory.SENDNUMBER, null, chathistory.DATETIME+" DESC", null);
			return c;
		  }
	  
	  
	  
	  public Cursor  GetMissMsg() {			 
	        // Every incoming row at indicator 'A', across all senders.
	        Cursor c = db.query(CHAT_HISTORY_TABLE_NAME, chathistory.full_projection, chathistory.UPDATEINDICATOR+"='A'"+" AND "+chathistory.INOUT+"='I'",
	                null, null, null, null);
			return c;
		  }
	  
	  public long InsertFileInfo(ContentValues args)
	  {
		      // Null args return -1; otherwise the new row id, or -1 on failure.
		      Log.d(THIS_FILE,"InsertFileInfo  :");
		      if(args==null) return -1;
		      return db.insert(FILE_INFO_TABLE_NAME, null, args); 
	  }
	  
	  /**
	   * A file record is keyed by message id plus owner; either being null gives a null cursor.
	   */
	  public Cursor GetFileInfo(String sendername,String FileID){
		  Cursor cursor=null;
		  if(sendername!=null&&FileID!=null){
			  Log.i(THIS_FILE,"GetFileInfo sendername:"+sendername+" msgid:"+FileID);
			  cursor=db.query(FILE_INFO_TABLE_NAME,File_info.full_projection,File_info.FIELD_MSGID+"=? AND "+File_info.FIELD_FROMWHO+"=?",new String[]{FileID,sendername},null,null,null);
		  }

		    return cursor;
	  }
	  
	  
	  /**
	   * All four values are required; false when one is null or no row matched both message id and
	   * owner.
	   */
	  public boolean updateFileInfo(String sendername,String msgid ,String HaveLoad,String filePath) {
		    boolean ret = true;
		    if(sendername!=null&&msgid!=null&&HaveLoad!=null&&filePath!=null){
		    	Log.i(THIS_FILE,"updateFileInfo sendername:"+sendername+" msgid:"+msgid+" filePath"+filePath);		    	
			    ContentValues args = new ContentValues();
			    args.put(File_info.FIELD_FILELOAD, HaveLoad);
		        args.put(File_info.FIELD_FILEPATH, filePath);
			    if(db.update(FILE_INFO_TABLE_NAME, args, File_info.FIELD_MSGID+"=? AND "+File_info.FIELD_FROMWHO+"=?", new String[]{msgid,sendername}) <= 0){
			    	ret=false;
			    }
		    }else{
		    	ret=false;
		    }
		    return ret;
		  }
	  
	  
	  /**
	   * Matches by message id only, so every owner's record for that id gets the same load state
	   * and path.
	   */
	  public boolean updateFileInfoByid(String msgid ,String HaveLoad,String filePath) {
		    boolean ret = false;
		    if(HaveLoad==null||filePath==null||(msgid==null||(msgid!=null&&msgid.length()==0)))return ret;
		    	Log.i(THIS_FILE,"updateFileInfo  msgid:"+msgid+" filePath"+filePath);		    	
			    ContentValues args = new ContentValues();
			    args.put(File_info.FIELD_FILELOAD, HaveLoad);
		        args.put(File_info.FIELD_FILEPATH, filePath);
			    if(db.update(FILE_INFO_TABLE_NAME, args, File_info.FIELD_MSGID+"=?", new String[]{msgid}) > 0){
			    	ret=true;
			    }
		  	
		  
		    return ret;
		  }
	  
	  /**
	   * With a null clause, every phonebook row gets this country code; empty input returns false.
	   */
	  public boolean updatephonebookCountrycode(String countrycode) {
		    
		    boolean ret = false;
		    Log.i(THIS_FILE,"updatephonebookCountrycode countrycode:"+countrycode);	
		    
		    if(countrycode == null||(countrycode != null&&countrycode.length()==0)) return ret;
			ContentValues args = new ContentValues();
			args.put(phonebook.FIELD_COUNTRYCODE, countrycode);
			if(db.update(PHONEBOOK_TABLE_NAME, args, null, null) > 0){
				ret = true;
		    }
				    		    
		    	    
		    return ret;
		   
	  }
	  
	  /**
	   * No duplicate check is made; the country code column stays null until
	   * updatephonebookCountrycode runs.
	   */
	  public long Insertphonebook(String username,String usernumber)
	  {
		      Log.d(THIS_FILE,"Insertphonebook:");
		      long insert = -1;
		      if(username==null||(username!=null&&username.length()==0))return insert;
		      if(usernumber ==null||(usernumber!=null&&usernumber.length()==0))return insert;
				
				ContentValues cv = new ContentValues();
			    cv.clear();
			    if(username!=null)cv.put(phonebook.FIELD_USERNAME, username);
			    if(usernumber!=null)cv.put(phonebook.FIELD_USERNUMBER, usernumber);
						    
				insert = db.insert(PHONEBOOK_TABLE_NAME, null, cv); 
		      return insert;
	  }
	  
	  
	  
	  
	  
	  /**
	   * Matches the bare number or the country code joined with it: code 44 and number 12345 match
	   * 12345 or 4412345. A null code makes the joined value NULL, so only the bare match applies.
	   */
	  public boolean updateusernameBynumber(String usernumber,String username) {
	        boolean ret = false;
	        if(username==null||(username!=null&&username.length()==0))return ret;
		    if(usernumber ==null||(usernumber!=null&&usernumber.length()==0))return ret;
		    Log.i(THIS_FILE,"updateusernameBynumber usernumber:"+usernumber+" username:"+username);	
		    
			ContentValues cv = new ContentValues();
		    cv.clear();
		    if(username!=null)cv.put(phonebook.FIELD_USERNAME, username);
			if(db.update(PHONEBOOK_TABLE_NAME, cv, phonebook.FIELD_USERNUMBER+"=?"+" OR "+phonebook.FIELD_COUNTRYCODE+"||"+phonebook.FIELD_USERNUMBER+"=?", new String[]{usernumber, usernumber}) > 0){
				ret=true;
			}
		    	    
		    return ret;
		   
	  }
	  
	  /**
	   * Same bare-or-prefixed match, returning name and number; empty input gives null.
	   */
	  public Cursor GetusernameByname_abc(String usernumber) {
	        Cursor cursor = null;
	        Log.d(THIS_FILE,"GetusernameByname usernumber:"+usernumber);
	        if(usernumber==null||(usernumber!=null&&usernumber.length()==0))return cursor;
	        
	        cursor = db.query(PHONEBOOK_TABLE_NAME, phonebook.full_name_number, phonebook.FIELD_USERNUMBER+"=?"+" OR "+phonebook.FIELD_COUNTRYCODE+"||"+phonebook.FIELD_USERNUMBER+"=?", new String[]{usernumber, usernumber}, null, null, null);
	        return cursor;
	    }
	  
	  /**
	   * Same match with the full phonebook projection.
	   */
	  public Cursor GetuserAllinfoByname(String usernumber) {
	        Cursor cursor =null;
	        Log.d(THIS_FILE,"GetuserAllinfoByname usernumber:"+usernumber);
	        if(usernumber==null||(usernumber!=null&&usernumber.length()==0))return cursor;
	        
	        cursor = db.query(PHONEBOOK_TABLE_NAME, phonebook.full_name_projection, phonebook.FIELD_USERNUMBER+"=?"+" OR "+phonebook.FIELD_COUNTRYCODE+"||"+phonebook.FIELD_USERNUMBER+"=?", new String[]{usernumber, usernumber}, null, null, null);
	        return cursor;
	    }
	  
	  /**
	   * Every row with ids only, so getCount on the result gives the number of phonebook entries.
	   */
	  public Cursor GetuseAccount() {
		      Log.d(THIS_FILE,"GetuseAccount  :");
		        Cursor c = db.query(PHONEBOOK_TABLE_NAME, phonebook.full_ID,
		                null,
		                null, null, null, null);
		        return c;
	  }
	  
	  /**
	   * Every phonebook row with name and number.
	   */
	  public Cursor GetAllUser() {
		      Log.d(THIS_FILE,"GetAllUser:");
		      Cursor c = db.query(PHONEBOOK_TABLE_NAME, phonebook.full_name_number,
		                null,
		                null, null, null, null);
		      return c;
	  }
	  
	  
	  
	  public boolean Delphonebook() {
	        // Clears the phonebook and returns whether any row was removed.
	        return db.delete(PHONEBOOK_TABLE_NAME, "1", null) > 0;
	    }
	  
	  public boolean DelRecentlyOnline() {
	        // Clears the recently-online table.
	        return db.delete(RECENTLY_ONLINE_TABLE_NAME, "1", null) > 0;
	    }
	  
	  /**
	   * No order is given, so "0,5" yields the first five rows in the table's natural order.
	   */
	  public Cursor GetRecentlyOnline() {
		      Cursor c = db.query(RECENTLY_ONLINE_TABLE_NAME, recentlyonline.full_projection,
		                null,
		                null, null, null, null,"0,5");
		      return c;
	  }
	  
	  public long InsertRecentlyOnline(ContentValues args)
	  {
		      // Null args return -1.
		      Log.d(THIS_FILE,"RECENTLY_ONLINE_TABLE_NAME  :");
		      if(args==null) return -1;
		      return db.insert(RECENTLY_ONLINE_TABLE_NAME, null, args); 
	  }
	  
	  /**
	   * Deletes every row for this group name; empty input returns false.
	   */
	  public boolean DelGroupInfoBygroupname(String groupname){
		    Log.d(THIS_FILE,"DelGroupInfoBygroupname groupname:"+groupname);
	        if(groupname==null||(groupname!=null&&groupname.length()==0))return false;
	        return db.delete(GROUP_INFO_TABLE_NAME, groupinfo.GROUPNAME+"=?", new String[]{groupname}) > 0;
	  }
	  
	  
	  public boolean DelGroupInfoAll(){
		    // Clears all group info.
		    return db.delete(GROUP_INFO_TABLE_NAME, "1", null) > 0;
	  }
	  
	  /**
	   * Every row for this group name; empty input gives null.
	   */
	  public Cursor GetGroupInfoBygroupname(String groupname){
		  Log.d(THIS_FILE,"GetGroupInfoBygroupname groupname:"+groupname);
	        Cursor cursor =null;
	        if(groupname==null||(groupname!=null&&groupname.length()==0))return cursor;
	        cursor = db.query(GROUP_INFO_TABLE_NAME, groupinfo.full_projection, groupinfo.GROUPNAME +"=?", new String[]{groupname}, null, null, null);
	        return cursor;
	  }
	  public long InsertGroupInfo(ContentValues args)
	  {
		      // Null args return -1.
		      Log.d(THIS_FILE,"InsertGroupInfo  :");
		      if(args==null) return -1;
		      return db.insert(GROUP_INFO_TABLE_NAME, null, args); 
	  }
	  
	  /**
	   * Every row whose group name matches receives the same member name and number; false if any
	   * argument is null or nothing matched.
	   */
	  public boolean updateGroupInfo(String groupname , String username,String usernumber) {
		    boolean ret = false;
		    if(groupname!=null&&username!=null&&usernumber!=null){
		    	Log.i(THIS_FILE,"updateGroupInfo sendername:"+groupname+" username:"+username+" usernumber"+usernumber);
		    	
			    ContentValues args = new ContentValues();
			    args.put(groupinfo.MEMBENUMBER, usernumber);
			    args.put(groupinfo.MEMBERNAME, username);
			    if(db.update(GROUP_INFO_TABLE_NAME, args, groupinfo.GROUPNAME+"=?", new String[]{groupname}) > 0){
			    	ret = true;
			    }
		    }
		    return ret;
	   }
	  
	  /**
	   * The PNG bytes are written to every row of the group; a null or empty name or a null icon
	   * returns false.
	   */
	  public boolean updateGroupIcon(String groupname,Bitmap usericon) {
		    boolean ret = false;
		    if(groupname!=null&&usericon!=null&&groupname.length()!=0){
		    	Log.i(THIS_FILE,"updateGroupInfo sendername:"+groupname);
		    	
			    ContentValues args = new ContentValues();
			    
			    Bitmap contactPhoto = usericon;
	            ByteArrayOutputStream osUserico = new ByteArrayOutputStream();
	            
				boolean	succ2 = contactPhoto.compress(Bitmap.CompressFormat.PNG, 100, osUserico);
	            if(succ2){
	            	args.put(groupinfo.USERICON, osUserico.toByteArray());
	            }
	            try {
					osUserico.close();
				} catch (IOException e) {
					e.printStackTrace();
					return ret;
				}
			    if(db.update(GROUP_INFO_TABLE_NAME, args, groupinfo.GROUPNAME+"=?", new String[]{groupname}) > 0){
			    	ret = true;
			    }
		    }
		    return ret;
	   }
	  
	  /**
	   * Returns every group-info row; no prefix or name filter is applied.
	   */
	  public Cursor GetGroupInfoBygroupnameprifex(){
	        Cursor cursor =null;
	        cursor = db.query(GROUP_INFO_TABLE_NAME, groupinfo.full_projection, null, null, null, null, null);	
	        return cursor;
	  }
	  
	  
      /**
       * Map keys become columns, with "number" going to the country-code column. Missing keys
       * leave a column null, a value that is not a String throws ClassCastException, and an empty
       * or null map returns -1.
       */
      public long InserCountryCode(Map<String, Object> CDmap){
    	  Log.d(THIS_FILE,"InserCountryCode Bulletinemap:"+CDmap);
    	  long insert =-1;
    	  if(CDmap==null||CDmap.size()==0)return insert;
    	  
    	  String countryname = (String) CDmap.get("countrynameen");
    	  String pinyindex = (String) CDmap.get("pinyindex");
    	  String countrycode = (String)CDmap.get("number");
    	  String countrynamezh = (String)CDmap.get("countrynamezh");
    	  String countrynamezhs = (String)CDmap.get("countrynamezhs");
    	  String countrynamejp = (String)CDmap.get("countrynamejp");
    	  String countryprefix = (String)CDmap.get("countryprefix");
    	  
    	  ContentValues cv = new ContentValues();
		  cv.clear();
		  if(countryname!=null)cv.put(countrycodedb.countryname, countryname);
		  if(pinyindex!=null)cv.put(countrycodedb.pinyindex, pinyindex);
		  if(countrycode!=null)cv.put(countrycodedb.countrycode, countrycode);
		  if(countrynamezh!=null)cv.put(countrycodedb.countrynamezh, countrynamezh);
		  if(countrynamezhs!=null)cv.put(countrycodedb.countrynamezhs, countrynamezhs);
		  if(countrynamejp!=null)cv.put(countrycodedb.countrynamejp, countrynamejp);
		  if(countryprefix!=null)cv.put(countrycodedb.countryprefix, countryprefix);
						    
		  insert = db.insert(countrycode_TABLE_NAME, null, cv); 
    	  return insert;
      }
      
      		/**
      		 * String.valueOf turns a null country name into "null"; an empty code returns null.
      		 */
      		public Cursor GetCountryCode_By_code_and_name(String CountryCode,String countryname)
      				{
      			Cursor c=null;
      			if(CountryCode==null||(CountryCode!=null&&CountryCode.length()==0))return c;
      	            String selection_str =countrycodedb.countrycode+"=? And "+countrycodedb.countryname+"=?" ;
      	        	c = db.query(true,countrycode_TABLE_NAME, countrycodedb.full_projection, 
      	                    selection_str,new String[]{CountryCode, String.valueOf(countryname)},
      	                    null,null, null,null);
      			return c;
      				}
    	  
      
      
      		/**
      		 * Distinct rows with exactly this country code.
      		 */
      		public Cursor GetCountryCode_By_code(String CountryCode)
      		{
      			Cursor c=null;
      			if(CountryCode==null||(CountryCode!=null&&CountryCode.length()==0))return c;
      	            String selection_str =countrycodedb.countrycode+"=?";
      	        	c = db.query(true,countrycode_TABLE_NAME, countrycodedb.full_projection, 
      	                    selection_str,new String[]{CountryCode},
      	                    null,null, null,null);
      			return c;
      		}
      
      		public  boolean DelcountrycodeByid(String dbid){
      	        // Deletes one row by its id.
      	        return db.delete(countrycode_TABLE_NAME, countrycodedb.FIELD_ID+"=?", new String[]{String.valueOf(dbid)}) > 0;
      	    }
      
      
      
      public  boolean Delcountrycode(){
    	        // Clears the country-code table.
    	        return db.delete(countrycode_TABLE_NAME, "1", null) > 0;
    	    }
    	  
    	  
    	  /**
    	   * Every row, sorted by the pinyindex column.
    	   */
    	  public Cursor GetCountryCode(){
    		  		Cursor c=null;
    		  			String selection_str =null;
    		        	c = db.query(countrycode_TABLE_NAME, countrycodedb.full_projection, 
    		                    selection_str,null,
    		                    null,null, countrycodedb.pinyindex,null);
    	        return c;
    	  }
    	  
    	  /**
    	   * Rows whose code contains the given text, e.g. 4 matches 44, OR rows satisfying the
    	   * extra condition text in args, sorted by the orderby clause.
    	   */
    	  public Cursor GetCountryCodeodrerby(String orderby,String countrycode,String args){
  		  		Cursor c=null;
  		  		Log.d(THIS_FILE,"GetCountryCodeodrerby :"+orderby+" countrycode:"+countrycode+" args:"+args);
  		        	c = db.query(countrycode_TABLE_NAME, countrycodedb.full_projection, 
  		                    countrycodedb.countrycode+" Like '%"+countrycode+"%' or "+args,null,
  		                    null,null, orderby,null);
  	        return c;
      }
    	  
          /**
           * Every row, sorted by the caller's orderby clause.
           */
          public Cursor GetCountryCodeodrerby(String orderby){
		  Cursor c=null;
	        	c = db.query(countrycode_TABLE_NAME, countrycodedb.full_projection, 
	                    null,null,
	                    null,null, orderby,null);
         return c;
	}
    	  
    	  
    	  /**
    	   * Sets pinyindex on every row with this code; both arguments must be non-empty.
    	   */
    	  public boolean updateountryCode(String countrycode,String pinyindex) {
    		  		boolean result = false;
    			    Log.i(THIS_FILE,"updateountryCode countrycode:"+countrycode+" pinyindex:"+pinyindex);	
    			    if(countrycode==null||(countrycode!=null&&countrycode.length()==0))return result;
    			    if(pinyindex==null||(pinyindex!=null&&pinyindex.length()==0))return result;
    			    ContentValues args = new ContentValues();
    			    args.put(countrycodedb.pinyindex, pinyindex);
    			    if(db.update(countrycode_TABLE_NAME, args, countrycodedb.countrycode+"=?", new String[]{countrycode}) > 0){
    			    	result=true;
    			    }
    			    return result;
    			  }
    	  
    	  
/**
 * The backup table shares the column layout, so countrycodedb.full_projection applies; rows come
 * sorted by pinyindex.
 */
public Cursor GetCountryCode_bak_rate() {
	     
	        Cursor c = db.query(countrycodebck_TABLE_NAME, countrycodedb.full_projection,
	                null,
	                null, null, null, countrycodedb.pinyindex,null);
	        return c;
}
    	  

   	  /**
   	   * Distinct rows from the backup table with exactly this code.
   	   */
   	  public Cursor GetCountryCode_bakBy_rate(String CountryCode){
   		  	Cursor c =null;
		     if (CountryCode==null||CountryCode.length()==0)return c;
		          c = db.query(true,countrycodebck_TABLE_NAME, countrycodedb.full_projection,
		        	        countrycodedb.countrycode+"=?", 
		        	        new String[]{CountryCode},
		                    null, null, null,null);
		    	return c;
   	  }
   	  
   	  
   	  
   	  /**
   	   * Substring match on code or name in the backup table, e.g. "4" finds codes like 44 and
   	   * names containing a 4.
   	   */
   	  public Cursor GetCountryCode_bakBy_key(String CountryCode,String orderby){
   		  	Cursor c =null;
		     if (CountryCode==null||CountryCode.length()==0)return c;
		     Log.d(THIS_FILE,"GetCountryCode_bakBy_key CountryCode:"+CountryCode);
		          c = db.query(true,countrycodebck_TABLE_NAME, countrycodedb.full_projection,
		        	        countrycodedb.countrycode+" like  ? OR "+countrycodedb.countryname+" like  ?", 
		        	        new String[]{"%"+CountryCode+"%", "%"+CountryCode+"%"},
		                    null, null, orderby,null);
		    	return c;
   	  }
   	  
   	  public boolean Delcountrycode_rate() {
	        // Clears the backup country-code table.
	        return db.delete(countrycodebck_TABLE_NAME, "1", null) > 0;
	    }
   	  
   	  
    public Cursor Get_rateodrerby(String orderby){
   		        // Every backup row, sorted by the caller's orderby clause.
   		        Cursor c = db.query(countrycodebck_TABLE_NAME, countrycodedb.full_projection,
     	                null,
     	                null, null, null, orderby, null);
     	        return c;
   }
   	  
   	  
    /**
     * Same key-to-column mapping as InserCountryCode, writing into the backup table.
     */
    public long InserCountryCode_rate(Map<String, Object> CDmap){
  	  Log.d(THIS_FILE,"InserCountryCode Bulletinemap:"+CDmap);
  	  long insert =-1;
  	  if(CDmap==null||CDmap.size()==0)return insert;
  	  
  	  String countryname = (String) CDmap.get("countrynameen");
  	  String pinyindex = (String) CDmap.get("pinyindex");
  	  String countrycode = (String)CDmap.get("number");
  	  String countrynamezh = (String)CDmap.get("countrynamezh");
  	  String countrynamezhs = (String)CDmap.get("countrynamezhs");
  	  String countrynamejp = (String)CDmap.get("countrynamejp");
  	  String countryprefix = (String)CDmap.get("countryprefix");
  	  
  	  ContentValues cv = new ContentValues();
		  cv.clear();
		  if(countryname!=null)cv.put(countrycodedb.countryname, countryname);
		  if(pinyindex!=null)cv.put(countrycodedb.pinyindex, pinyindex);
		  if(countrycode!=null)cv.put(countrycodedb.countrycode, countrycode);
		  if(countrynamezh!=null)cv.put(countrycodedb.countrynamezh, countrynamezh);
		  if(countrynamezhs!=null)cv.put(countrycodedb.countrynamezhs, countrynamezhs);
		  if(countrynamejp!=null)cv.put(countrycodedb.countrynamejp, countrynamejp);
		  if(countryprefix!=null)cv.put(countrycodedb.countryprefix, countryprefix);
						    
		  insert = db.insert(countrycodebck_TABLE_NAME, null, cv); 
  	  return insert;
    }
  	  
  	  public  boolean DelBulletine() {
    	        // Clears all bulletins.
    	        return db.delete(BULLETINE_TABLE_NAME, "1", null) > 0;
    	    }
    	  
  	  
  	  public  boolean DelBulletineBygroup(String groupid) {
  		  		// Deletes every bulletin for this group; empty input returns false.
  		  		if(groupid==null||(groupid!=null&&groupid.length()==0))return false;
  		  		return db.delete(BULLETINE_TABLE_NAME, bulletinedb.groupid+"=?", new String[]{groupid}) > 0;
  		    }
  	  
  	  public Cursor GetBulletine() {
      		   // Every bulletin row, in no requested order.
      		   Cursor c = db.query(BULLETINE_TABLE_NAME, bulletinedb.full_projection,
      				  null, null, null, null, null,null);
      		  return c;
      }
  	  
  	  
  	  /**
  	   * Distinct bulletin rows for one group; empty input gives null.
  	   */
  	  public Cursor GetBulletineBygroup(String groupid){
  		  Cursor c =null;
  		  if(groupid==null||(groupid!=null&&groupid.length()==0))return c;
    	          c = db.query(true,BULLETINE_TABLE_NAME, bulletinedb.full_projection,
    	        	        bulletinedb.groupid+"=?", 
    	        	        new String[]{groupid},
    	                    null, null, null,null);
    	          return c;
      }
  	  
  	  
  	  /**
  	   * With Channel_projection and a distinct query, rows with the same projected channel values
  	   * collapse into one.
  	   */
  	  public Cursor GetBulletineChannelBygroupID(String GroupID) {
  		  Cursor c =null;
  		  if(GroupID==null||(GroupID!=null&&GroupID.length()==0)) return c;
        		      c = db.query(true,BULLETINE_TABLE_NAME, bulletinedb.Channel_projection,
	        	      bulletinedb.groupid+"=?", 
	        	        new String[]{GroupID},
	                    null, null, null,null);
	          return c;
  		  
  	  }
  	  
  	/**
  	 * The ORDER BY sits inside the selection text, which works because the orderBy argument is
  	 * null. itemcomments is TEXT, so the sort is lexical: "9" sorts before "10" in descending
  	 * order.
  	 */
  	public Cursor GetBulletineItemDataByChannel(String  channeltitle,String groupid) {
  		Cursor c =null;
  		Log.d(THIS_FILE,"GetBulletineItemDataByChannel groupid:"+groupid+" channeltitle:"+channeltitle);
  		if(channeltitle==null||(channeltitle!=null&&channeltitle.length()==0))return c;
  		if(groupid==null||(groupid!=null&&groupid.length()==0))return c;
        		c = db.query(true,BULLETINE_TABLE_NAME, bulletinedb.Item_projection,
	        	      bulletinedb.channeltitle+"=? and "+bulletinedb.groupid+"=? order by "+bulletinedb.itemcomments+" DESC", 
	        	        new String[]{channeltitle, groupid},
	                    null, null, null,null);
		  return c;
  	}
 
  	/**
  	 * The map must hold an Integer under "read"; a missing key throws a NullPointerException at
  	 * the unboxing, before the GroupID check. An empty GroupID returns -1.
  	 */
  	public long InsertBulletine(Map<String, Object> Bulletinemap)
	  {
	      
  		Log.d(THIS_FILE,"InsertBulletine Bulletinemap:"+Bulletinemap);
 	      
	    long insert = -1;
	    
	    if(Bulletinemap==null||Bulletinemap.size()==0) return insert;
	    

	    
	    String GroupID = (String)Bulletinemap.get("GroupID");
	    String channelTITLE = (String )Bulletinemap.get("channelTITLE");
	    String channelDESC = (String )Bulletinemap.get("channelDESC");
	    String pubDate = (String )Bulletinemap.get("pubDate");
	    String title = (String )Bulletinemap.get("title");
	    String comments = (String )Bulletinemap.get("comments");  
	    String description = (String)Bulletinemap.get("description");
	    String link = (String)Bulletinemap.get("link");
	    int read = (Integer)Bulletinemap.get("read");
	    
	    if(GroupID==null||(GroupID!=null&&GroupID.length()==0))return insert;
	   
	    ContentValues cv = new ContentValues();
		cv.clear();
		if(GroupID!=null)cv.put(bulletinedb.groupid, GroupID);
		if(channelTITLE!=null)cv.put(bulletinedb.channeltitle, channelTITLE);
		if(channelDESC!=null)cv.put(bulletinedb.channeldesc, channelDESC);
		if(pubDate!=null)cv.put(bulletinedb.itempubdate, pubDate);
		if(title!=null)cv.put(bulletinedb.itemltitle, title);
		if(comments!=null)cv.put(bulletinedb.itemcomments, comments);   
		if(description!=null)cv.put(bulletinedb.itemdesc, description);
		if(link!=null)cv.put(bulletinedb.itemlink, link);
		// haveread is always written, while the text fields are written only when present.
		cv.put(bulletinedb.haveread, read);
							    
		insert = db.insert(BULLETINE_TABLE_NAME, null, cv); 
      return insert;
	  }
	  
  	
	  /**
	   * Sets haveread on every item of one channel in one group; both keys must be non-empty.
	   */
	  public boolean updateBulletine(String groupid,String channelname,int read) {
		    boolean result = false;
		    Log.i(THIS_FILE,"updateBulletine channeltitle:"+channelname+" groupid:"+groupid);
		    if((groupid==null||(groupid!=null&&groupid.length()==0)))return result;
		    if((channelname==null||(channelname!=null&&channelname.length()==0)))return result;
		    ContentValues args = new ContentValues();
		    args.put(bulletinedb.haveread,read);
		    if(db.update(BULLETINE_TABLE_NAME, args, bulletinedb.channeltitle+"=? and "+bulletinedb.groupid+"=?", new String[]{channelname, groupid}) > 0){
		    	 result=true;
		    }
		    return result;
		  }



    /**
     * Passes the file name, the default cursor factory (null) and DATABASE_VERSION to
     * SQLiteOpenHelper, which then decides whether onCreate or onUpgrade runs.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {
        
        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        
        /**
         * Account rows; the queries above read them through SipProfile.full_projection, so that
         * projection's names must exist here.
         */
        private static final String TABLE_ACCOUNT_CREATE = "CREATE TABLE IF NOT EXISTS " + ACCOUNTS_TABLE_NAME 
                                + " (" 
                                + "id INTEGER PRIMARY KEY AUTOINCREMENT,"
                                + "active INTEGER,"
                                + "wizard TEXT,"
                                + "display_name TEXT,"
                                + "priority INTEGER,"
                                + "acc_id TEXT NOT NULL,"
                                + "reg_uri TEXT,"
                                + "mwi_enabled BOOLEAN,"
                                + "publish_enabled INTEGER,"
                                + "reg_timeout INTEGER,"
                                + "ka_interval INTEGER,"
                                + "pidf_tuple_id TEXT,"
                                + "force_contact TEXT,"
                                + "allow_contact_rewrite INTEGER,"
                                + "contact_rewrite_method INTEGER,"
                                + "contact_params TEXT,"
                                + "contact_uri_params TEXT,"
                                + "transport INTEGER,"
                                
                                + "use_srtp INTEGER,"
                                + "use_zrtp INTEGER,"
                                
                                + "proxy TEXT,"
                                + "reg_use_proxy INTEGER,"

                                
                                + "realm TEXT,"
                                + "scheme TEXT,"
                                + "username TEXT,"
                                + "datatype INTEGER,"
                                + "data TEXT,"
                                + "sip_stack INTEGER,"
                                
                                + "vm_nbr TEXT,"
                                + "reg_dbr INTEGER,"
                                
                                + "try_clean_reg INTEGER"
                                
                                +");";
        
        /**
         * Stores date before duration; the index constants follow logs_projection instead of this
         * order.
         */
        private static final String TABLE_CALLLOGS_CREATE = "CREATE TABLE IF NOT EXISTS " + CALLLOGS_TABLE_NAME 
                + " (" 
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"

                + "name TEXT,"
                + "numberlabel TEXT,"
                + "numbertype INTEGER,"
                + "date INTEGER,"
                + "duration INTEGER,"
                + "new INTEGER,"
                + "number TEXT,"
                + "type INTEGER,"  
                + "callchagre TEXT,"  
                + "record_path TEXT,"  
                + "username TEXT,"  
                + "usernumber TEXT,"  
                + "shortcode TEXT,"  
                + "usericon blob"  
                
                +");";

        
        
        /**
         * Rules are tied to an account by the account column and ordered by priority.
         */
        private static final String TABLE_FILTERS_CREATE = "CREATE TABLE IF NOT EXISTS " + FILTERS_TABLE_NAME 
                + " (" 
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "priority INTEGER,"
                + "account INTEGER,"
                + "matches TEXT,"
                + "replace TEXT,"
                + "action INTEGER"
                +");";

        
        
        /**
         * Column names come from SipMessage so that its projections and content values match.
         */
        private static final String TABLE_MESSAGES_CREATE = "CREATE TABLE IF NOT EXISTS " + MESSAGES_TABLE_NAME
                + " (" 
                + SipMessage.FIELD_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + SipMessage.FIELD_FROM + " TEXT,"
                + SipMessage.FIELD_TO + " TEXT,"
                + SipMessage.FIELD_CONTACT + " TEXT,"
                + SipMessage.FIELD_BODY + " TEXT,"
                + SipMessage.FIELD_MIME_TYPE + " TEXT,"
                + SipMessage.FIELD_TYPE + " INTEGER,"
                + SipMessage.FIELD_DATE + " INTEGER,"
                + SipMessage.FIELD_STATUS + " INTEGER,"
                + SipMessage.FIELD_READ + " BOOLEAN,"
                + SipMessage.FIELD_FROM_FULL + " TEXT"
                +");";
        
        
        /**
         * Creation order here fixes the recently-online index constants.
         */
        private static final String TABLE_RECENTLY_ONLINE = "CREATE TABLE IF NOT EXISTS " + RECENTLY_ONLINE_TABLE_NAME
                + " (" 
                + recentlyonline.FIELD_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + recentlyonline.USERNAME + " TEXT,"
                + recentlyonline.USERNUMBER + " TEXT,"
                + recentlyonline.DATITIME + " TEXT,"
                + recentlyonline.ICON_HEAD + " blob"
                
                
                
                +");" ;
                

        /**
         * Holds one icon per row, written by updateGroupIcon.
         */
        private static final String TABLE_GROUP_INFO = "CREATE TABLE IF NOT EXISTS " + GROUP_INFO_TABLE_NAME
                + " (" 
                + groupinfo.FIELD_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + groupinfo.GROUPNAME + " TEXT,"
                + groupinfo.MEMBERNAME + " TEXT,"
                + groupinfo.MEMBENUMBER + " TEXT,"
                + groupinfo.USERICON + " blob"
                
                
                
                +");";
                

        /**
         * Order here matches the FIELD_*_COLUMN_INDEX constants 0 to 9.
         */
        private static final String TABLE_FILE_INFO = "CREATE TABLE IF NOT EXISTS " + FILE_INFO_TABLE_NAME
                + " (" 
                + File_info.FIELD_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + File_info.FIELD_MSGID + " TEXT,"
                + File_info.FIELD_FILE_TYPE + " TEXT,"
                + File_info.FIELD_FILE_SIZE + " TEXT,"
                + File_info.FIELD_FILEURL + " TEXT,"
                + File_info.FIELD_FILEPATH + " TEXT,"
                + File_info.FIELD_FILELOAD + " TEXT,"
                + File_info.FIELD_FROMWHO + " TEXT,"
                + File_info.FIELD_THUMB_FILEURL + " TEXT,"
                + File_info.FIELD_THUMB_FILEPATH + " TEXT"
                
                +");";


        /**
         * SQLite ignores the lengths in CHAR(2,0) and CHAR(1,0) and gives those columns text
         * affinity; the DATETIME type gets numeric affinity.
         */
        private static final String TABLE_CHAT_HISTORY_CREATE ="CREATE TABLE IF NOT EXISTS " + CHAT_HISTORY_TABLE_NAME
                + " (" 
                + chathistory.FIELD_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + chathistory.SENDERNAME + " TEXT,"
                + chathistory.INOUT + " CHAR (2,0),"
                + chathistory.DATETIME + " DATETIME,"
                + chathistory.MESSAGETEXT + " TEXT,"
                + chathistory.MESSAGETYPE + " TEXT,"
                + chathistory.SENDNAMEFROMPHONEBOOK + " TEXT,"
                + chathistory.UPDATEINDICATOR + " CHAR (1,0),"
                + chathistory.MSGID + " TEXT,"
                + chathistory.MSGREC + " TEXT,"
                + chathistory.GROUPOWNER + " TEXT,"
                + chathistory.THUMBNAILURL + " TEXT,"
                + chathistory.THUMBNAILJPG + " blob,"
                + chathistory.CELLDISPLAYTYPE + " TEXT,"
                + chathistory.ACTUALFILESIZE + " TEXT,"
                + chathistory.GEOLOCATION + " TEXT,"
                + chathistory.USERICON + " blob,"
                + chathistory.UNREADMSGACC + " TEXT,"
                + chathistory.ISGROUP + " TEXT,"
                + chathistory.MSGFROM + " TEXT,"
                + chathistory.SENDNUMBER+ " TEXT,"
                + chathistory.MEMBER_READ_NUM+ " INTEGER,"
                + chathistory.MEMBER_NUM + " INTEGER,"
                + chathistory.JOINMGROUPNAME +" TEXT,"
                + chathistory.JOINMGROUPNUMBER + " TEXT,"
                + chathistory.DELALL + " TEXT,"
                + chathistory.STRICKERNAME + " TEXT,"
                + chathistory.GroupReceiptNumber + " TEXT,"
                + chathistory.httpProgressmin + " INTEGER,"
                + chathistory.httpProgressmax + " INTEGER"               
                +");";
                
          /**
           * Contacts and the Corporate table below share this layout, which lets the same
           * contactbody projections serve both.
           */
          private static final String TABLE_CONTACTS_CREATE = "CREATE TABLE IF NOT EXISTS " + CONTACTS_TABLE_NAME 
                  +" (" 
                  +contactbody.FIELD_ID+" INTEGER PRIMARY KEY AUTOINCREMENT,"
                  +contactbody.FIELD_USERNAME+" TEXT,"
                  +contactbody.FIELD_USERNUMBER+" TEXT,"
                  +contactbody.FIELD_USERADDR+" TEXT,"
                  +contactbody.FIELD_USERPICID+" INTEGER,"
                  +contactbody.FIELD_BLACK+" TEXT,"
                  +contactbody.ROSTER+" TEXT,"
                  +contactbody.SHA1_VALUE+" TEXT,"
                  +contactbody.USERICON + " blob"              
                  +");";
          
        /**
         * Same layout as contacts.
         */
        private static final String TABLE_Corporate_CREATE = "CREATE TABLE IF NOT EXISTS " + Corporate_TABLE_NAME 
                  +" (" 
                  +contactbody.FIELD_ID+" INTEGER PRIMARY KEY AUTOINCREMENT,"
                  +contactbody.FIELD_USERNAME+" TEXT,"
                  +contactbody.FIELD_USERNUMBER+" TEXT,"
                  +contactbody.FIELD_USERADDR+" TEXT,"
                  +contactbody.FIELD_USERPICID+" INTEGER,"
                  +contactbody.FIELD_BLACK+" TEXT,"
                  +contactbody.ROSTER+" TEXT,"
                  +contactbody.SHA1_VALUE+" TEXT,"
                  +contactbody.USERICON + " blob"              
                  +");";          
                  
          
        /**
         * The country code is kept apart from the number; lookups join the two with || for
         * prefixed matches.
         */
        private static final String TABLE_PHONEBOOK_CREATE = "CREATE TABLE IF NOT EXISTS " + PHONEBOOK_TABLE_NAME
                  +" (" 
                  +phonebook.FIELD_ID+" INTEGER PRIMARY KEY AUTOINCREMENT,"
                  +phonebook.FIELD_USERNAME+" TEXT,"
                  +phonebook.FIELD_USERNUMBER+" TEXT,"
                  +phonebook.FIELD_COUNTRYCODE + " TEXT"            
                  +");";
          
          
      /**
       * pinyindex is the column that GetCountryCode sorts on.
       */
      private static final String TABLE_Countrycode = "CREATE TABLE IF NOT EXISTS " + countrycode_TABLE_NAME
                  +" (" 
                  +countrycodedb.FIELD_ID+" INTEGER PRIMARY KEY AUTOINCREMENT,"
                  +countrycodedb.countryname+" TEXT,"
                  +countrycodedb.countrycode+" TEXT,"
                  +countrycodedb.countryprefix+" TEXT,"
                  +countrycodedb.countrynamezh+" TEXT,"
                  +countrycodedb.countrynamezhs + " TEXT,"
                  +countrycodedb.countrynamejp + " TEXT,"
                  +countrycodedb.pinyindex + " CHAR(1,0)"
                  +");" ;
      
      /**
       * Layout identical to the country-code table.
       */
      private static final String TABLE_Countrycodebck = "CREATE TABLE IF NOT EXISTS " + countrycodebck_TABLE_NAME
              +" (" 
              +countrycodedb.FIELD_ID+" INTEGER PRIMARY KEY AUTOINCREMENT,"
              +countrycodedb.countryname+" TEXT,"
              +countrycodedb.countrycode+" TEXT,"
              +countrycodedb.countryprefix+" TEXT,"
              +countrycodedb.countrynamezh+" TEXT,"
              +countrycodedb.countrynamezhs + " TEXT,"
              +countrycodedb.countrynamejp + " TEXT,"
              +countrycodedb.pinyindex + " CHAR(1,0)"
              +");" ;
      
      
      
      /**
       * haveread is INTEGER while the other fields are TEXT.
       */
      private static final String TABLE_BULLETINE = "CREATE TABLE IF NOT EXISTS " + BULLETINE_TABLE_NAME
              +" (" 
              +bulletinedb.FIELD_ID+" INTEGER PRIMARY KEY AUTOINCREMENT,"
              +bulletinedb.groupid+" TEXT,"
              +bulletinedb.channeltitle+" TEXT,"
              +bulletinedb.channeldesc + " TEXT,"
              +bulletinedb.itemltitle + " TEXT,"
              +bulletinedb.itemdesc + " TEXT,"
              +bulletinedb.itemlink + " TEXT,"
              +bulletinedb.itempubdate + " TEXT,"
              +bulletinedb.itemcomments + " TEXT,"
              +bulletinedb.res + " TEXT,"
              +bulletinedb.haveread  + " INTEGER"
              +");";
      
        /**
         * Every statement uses IF NOT EXISTS, so running it again at the end of onUpgrade creates
         * only missing tables and leaves existing ones as they are.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(TABLE_ACCOUNT_CREATE);
            db.execSQL(TABLE_CALLLOGS_CREATE);
            db.execSQL(TABLE_FILTERS_CREATE);
            db.execSQL(TABLE_MESSAGES_CREATE);

            db.execSQL(TABLE_CONTACTS_CREATE);
            db.execSQL(TABLE_CHAT_HISTORY_CREATE);
            db.execSQL(TABLE_FILE_INFO);
            db.execSQL(TABLE_GROUP_INFO);
            db.execSQL(TABLE_RECENTLY_ONLINE);
            db.execSQL(TABLE_PHONEBOOK_CREATE);     
            db.execSQL(TABLE_Corporate_CREATE);
            db.execSQL(TABLE_Countrycode);
            db.execSQL(TABLE_Countrycodebck);
            db.execSQL(TABLE_BULLETINE);
            
            System.out.println(" onCreate  SQLiteDatabase is");
            
        }

        /**
         * Steps are gated by oldVersion and run in sequence, so an old database gets every step
         * above its version. From 50, the blocks for 52, 53, 54 (twice) and 55 run, then onCreate.
         * Each block logs its SQLiteException and moves on.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.w(THIS_FILE, "Upgrading database from version " + oldVersion + " to "+ newVersion);
            if (oldVersion < 1) {
                db.execSQL("DROP TABLE IF EXISTS " + ACCOUNTS_TABLE_NAME);
            }
            // ALTER TABLE ADD leaves existing rows NULL in the new column; later blocks add UPDATE
            // statements where a starting value is needed.
            if(oldVersion < 5) {
                try{
                    db.execSQL("ALTER TABLE " + ACCOUNTS_TABLE_NAME +" ADD " +
                            "ka_interval INTEGER");
                }catch(SQLiteException e) {
                    Log.e(THIS_FILE, "Upgrade fail... maybe a crappy rom...", e);
                }
            }
            
            if(oldVersion < 6) {
                db.execSQL("DROP TABLE IF EXISTS " + FILTERS_TABLE_NAME);
            }
            // Both columns share one try, so if the first ALTER fails the second is skipped.
            if( oldVersion < 10) {
                try{
                    db.execSQL("ALTER TABLE " + ACCOUNTS_TABLE_NAME +" ADD " +
                            "allow_contact_rewrite INTEGER");
                    db.execSQL("ALTER TABLE " + ACCOUNTS_TABLE_NAME +" ADD " +
                            "contact_rewrite_method INTEGER");
                }catch(SQLiteException e) {
                    Log.e(THIS_FILE, "Upgrade fail... maybe a crappy rom...", e);
                }
            }
            if( oldVersion < 13) {
                try{
                    db.execSQL("ALTER TABLE " + ACCOUNTS_TABLE_NAME +" ADD " +
                            "transport INTEGER");
                    // Derives transport from the old flags: prevent_tcp=1 gives 1, use_tcp=1 gives
                    // 2, and both at 0 gives 0. use_tcp is applied second, so a row with both
                    // flags set ends at 2.
                    db.execSQL("UPDATE " + ACCOUNTS_TABLE_NAME + 
                			" SET transport=1" +
                			" WHERE prevent_tcp=1");
                    db.execSQL("UPDATE " + ACCOUNTS_TABLE_NAME + 
                			" SET transport=2" +
                			" WHERE use_tcp=1");
                    db.execSQL("UPDATE " + ACCOUNTS_TABLE_NAME + 
                			" SET transport=0" + 
                			" WHERE use_tcp=0 AND "
                			+ "prevent_tcp=0");
                }catch(SQLiteException e) {
                    Log.e(THIS_FILE, "Upgrade fail... maybe a crappy rom...", e);
                }
            }

            // Resets the keep-alive interval to 0 for every account.
            if(oldVersion < 17) {
                try{
                	db.execSQL("UPDATE " + ACCOUNTS_TABLE_NAME + 
                			" SET ka_interval=0" );
                }catch(SQLiteException e) {
                    Log.e(THIS_FILE, "Upgrade fail... maybe a crappy rom...", e);
                }
                
            }
            
            
            // Moves every account with transport 0 to transport 1.
            if(oldVersion < 18) {
                try{
                	db.execSQL("UPDATE " + ACCOUNTS_TABLE_NAME + 
                			" SET transport=1" +
                			" WHERE transport=0");
                }catch(SQLiteException e) {
                    Log.e(THIS_FILE, "Upgrade fail... maybe a crappy rom...", e);
                }
                
            }
            
            // New columns start with reg_use_proxy 3 and sip_stack 0; a failure partway through
            // skips the rest of the block.
            if( oldVersion < 22) {
                try{
                    db.execSQL("ALTER TABLE " + ACCOUNTS_TABLE_NAME +" ADD " +
                            "reg_use_proxy INTEGER");
                    db.execSQL("UPDATE " + ACCOUNTS_TABLE_NAME + 
                			" SET reg_use_proxy=" + 3);
                    
                    db.execSQL("ALTER TABLE " + ACCOUNTS_TABLE_NAME +" ADD " +
                            "sip_stack INTEGER");
                    db.execSQL("UPDATE " + ACCOUNTS_TABLE_NAME + 
                			" SET sip_stack=" + 0);
                    Log.d(THIS_FILE, "Upgrade done");
                }catch(SQLiteException e) {
                    Log.e(THIS_FILE, "Upgrade fail... maybe a crappy rom...", e);
                }
            }
            
            
            if( oldVersion < 23) {
                try{
                    db.execSQL("ALTER TABLE " + ACCOUNTS_TABLE_NAME +" ADD " +
                            "use_zrtp INTEGER");
                    db.execSQL("UPDATE " + ACCOUNTS_TABLE_NAME + 
                			" SET use_zrtp=" + 0);
                }catch(SQLiteException e) {
                    Log.e(THIS_FILE, "Upgrade fail... maybe a crappy rom...", e);
                }
            }
            
            
            // Gives every account an empty voicemail number instead of NULL.
            if( oldVersion < 24) {
                try{
                    db.execSQL("ALTER TABLE " + ACCOUNTS_TABLE_NAME +" ADD " +
                            "vm_nbr TEXT");
                    db.execSQL("UPDATE " + ACCOUNTS_TABLE_NAME + 
                			" SET vm_nbr='" + "" + "'"); 
                    Log.d(THIS_FILE, "Upgrade done");
                }catch(SQLiteException e) {
                    Log.e(THIS_FILE, "Upgrade fail... maybe a crappy rom...", e);
                }
            }
            
            // Copies the short sender into the new full-sender column so existing messages have a
            // value.
            if( oldVersion < 25) {
                try{
                    db.execSQL("ALTER TABLE " + MESSAGES_TABLE_NAME +" ADD " +
                            SipMessage.FIELD_FROM_FULL + " TEXT");
                    db.execSQL("UPDATE " + MESSAGES_TABLE_NAME + 
                			" SET " + SipMessage.FIELD_FROM_FULL + "=" + SipMessage.FIELD_FROM); 
                    Log.d(THIS_FILE, "Upgrade done");
                }catch(SQLiteException e) {
                    Log.e(THIS_FILE, "Upgrade fail... maybe a crappy rom...", e);
                }
                
            }
            
            // Starts every account with reg_dbr at -1.
            if( oldVersion < 26) {
                try{
                    db.execSQL("ALTER TABLE " + ACCOUNTS_TABLE_NAME +" ADD " +
                            "reg_dbr INTEGER");
                    db.execSQL("UPDATE " + ACCOUNTS_TABLE_NAME + 
                			" SET reg_dbr=-1"); 
                    Log.d(THIS_FILE, "Upgrade done");
                }catch(SQLiteException e) {
                    Log.e(THIS_FILE, "Upgrade fail... maybe a crappy rom...", e);
                }
            }
            
            
            // Starts every account with try_clean_reg at 0.
            if( oldVersion < 27) {
                try{
                	db.execSQL("ALTER TABLE " + ACCOUNTS_TABLE_NAME +" ADD " +
                			"try_clean_reg INTEGER");
                	
                	db.execSQL("UPDATE " + ACCOUNTS_TABLE_NAME + 
                			" SET try_clean_reg=0"); 
                	Log.d(THIS_FILE, "Upgrade done");
                	
                }catch(SQLiteException e) {
                	Log.e(THIS_FILE, "Upgrade fail... maybe a crappy rom...", e);
                }
             
            }
            
            
            // Adds the group flag and origin columns that the group and broadcast queries filter
            // on.
            if(oldVersion < 28){
            	  try{
            		  db.execSQL("ALTER TABLE " + CHAT_HISTORY_TABLE_NAME +" ADD " +
                              chathistory.ISGROUP+ " TEXT");
            		  db.execSQL("ALTER TABLE " + CHAT_HISTORY_TABLE_NAME +" ADD " +
                              chathistory.MSGFROM+ " TEXT");
            		  Log.d(THIS_FILE, "Upgrade done ************************************ oldVersion:"+oldVersion);
                  }catch(SQLiteException e) {
                      Log.e(THIS_FILE, "Upgrade fail... maybe a crappy rom...", e);
                  }
             }
            
            // Creates the group-info table for databases from before it existed.
            if(oldVersion < 29){
            	  try{
          				db.execSQL(TABLE_GROUP_INFO);
            		  Log.d(THIS_FILE, "Upgrade done ************************************ oldVersion:"+oldVersion);
                  }catch(SQLiteException e) {
                      Log.e(THIS_FILE, "Upgrade fail... maybe a crappy rom...", e);
                  }
             }
            
            // Creates the recently-online table.
            if(oldVersion < 30){
          	  try{
          		db.execSQL(TABLE_RECENTLY_ONLINE);
          		  Log.d(THIS_FILE, "Upgrade done ************************************ oldVersion:"+oldVersion);
                }catch(SQLiteException e) {
                    Log.e(THIS_FILE, "Upgrade fail... maybe a crappy rom...", e);
                }
           }
            
            // Adds the charge column that logs_projection reads at index 9.
            if(oldVersion < 31){
            	  try{
                      db.execSQL("ALTER TABLE " + CALLLOGS_TABLE_NAME +" ADD " +
                    		  "callchagre TEXT");
            		  Log.d(THIS_FILE, "Upgrade done record_path ************************************ oldVersion:"+oldVersion);
                  }catch(SQLiteException e) {
                      Log.e(THIS_FILE, "Upgrade fail... maybe a crappy rom...", e);
                  }
             }
            
            
            
            // Adds the sender-number column that most chat lookups match on.
            if(oldVersion < 32){
          	  try{
                    db.execSQL("ALTER TABLE " + CHAT_HISTORY_TABLE_NAME +" ADD " +
                    		chathistory.SENDNUMBER+ " TEXT");
          		  Log.d(THIS_FILE, "Upgrade done ************************************ oldVersion:"+oldVersion);
                }catch(SQLiteException e) {
                    Log.e(THIS_FILE, "Upgrade fail... maybe a crappy rom...", e);
                }
           }
            
            
            
            // Appending keeps the thumbnail URL at index 8.
            if(oldVersion < 33){
           	  try{
                     db.execSQL("ALTER TABLE " + FILE_INFO_TABLE_NAME +" ADD " +
                    		 File_info.FIELD_THUMB_FILEURL+ " TEXT");
           		  Log.d(THIS_FILE, "Upgrade done ************************************ oldVersion:"+oldVersion);
                 }catch(SQLiteException e) {
                     Log.e(THIS_FILE, "Upgrade fail... maybe a crappy rom...", e);
                 }
            }
            
            
            // Appending keeps the thumbnail cache path at index 9.
            if(oldVersion < 34){
              	  try{
                        db.execSQL("ALTER TABLE " + FILE_INFO_TABLE_NAME +" ADD " +
                       		 File_info.FIELD_THUMB_FILEPATH+ " TEXT");
              		  Log.d(THIS_FILE, "Upgrade done ************************************ oldVersion:"+oldVersion);
                    }catch(SQLiteException e) {
                        Log.e(THIS_FILE, "Upgrade fail... maybe a crappy rom...", e);
                    }
               }
            
            
            // Adds the read and member counters used by updategroupReadNumber.
            if(oldVersion < 35){
              	  try{
                        db.execSQL("ALTER TABLE " + CHAT_HISTORY_TABLE_NAME +" ADD " +
                       		 chathistory.MEMBER_READ_NUM+ " INTEGER");
                        db.execSQL("ALTER TABLE " + CHAT_HISTORY_TABLE_NAME +" ADD " +
                          		 chathistory.MEMBER_NUM+ " INTEGER");
              		  Log.d(THIS_FILE, "Upgrade done ************************************ oldVersion:"+oldVersion);
                    }catch(SQLiteException e) {
                        Log.e(THIS_FILE, "Upgrade fail... maybe a crappy rom...", e);
                    }
               }

            // Creates the phonebook table.
            if(oldVersion < 36){
          	  try{
          		  
          		db.execSQL(TABLE_PHONEBOOK_CREATE);
      				
          		  Log.d(THIS_FILE, "Upgrade done ************************************ oldVersion:"+oldVersion);
                }catch(SQLiteException e) {
                    Log.e(THIS_FILE, "Upgrade fail... maybe a crappy rom...", e);
                }
           } 
            
            
            // Adds the black column that the blacklist lookups filter on.
            if(oldVersion < 37){
          	  try{
          		  
                     db.execSQL("ALTER TABLE " + CONTACTS_TABLE_NAME +" ADD " +
                    		 contactbody.FIELD_BLACK+ " TEXT");
          				
          		  Log.d(THIS_FILE, "Upgrade done ************************************ oldVersion:"+oldVersion);
                }catch(SQLiteException e) {
                    Log.e(THIS_FILE, "Upgrade fail... maybe a crappy rom...", e);
                }
           }  
            
            
            // Adds the joined-member name and number columns.
            if(oldVersion < 38){
          	  try{
          		  
                     db.execSQL("ALTER TABLE " + CHAT_HISTORY_TABLE_NAME +" ADD " +
                    		 chathistory.JOINMGROUPNAME+ " TEXT");
                     db.execSQL("ALTER TABLE " + CHAT_HISTORY_TABLE_NAME +" ADD " +
                    		 chathistory.JOINMGROUPNUMBER+ " TEXT");
                  			
          		  Log.d(THIS_FILE, "Upgrade done ************************************ oldVersion:"+oldVersion);
                }catch(SQLiteException e) {
                    Log.e(THIS_FILE, "Upgrade fail... maybe a crappy rom...", e);
                }
           }                      
            
            
            // Adds the group icon column.
            if(oldVersion < 39){
            	  try{
            		  
                       db.execSQL("ALTER TABLE " + GROUP_INFO_TABLE_NAME +" ADD " +
                      		 groupinfo.USERICON+ " blob");
            		  Log.d(THIS_FILE, "Upgrade done ************************************ oldVersion:"+oldVersion);
                  }catch(SQLiteException e) {
                      Log.e(THIS_FILE, "Upgrade fail... maybe a crappy rom...", e);
                  }
             }  
         
            // Adds the DELALL column.
            if(oldVersion < 40){
            	  try{
            		  
                       db.execSQL("ALTER TABLE " + CHAT_HISTORY_TABLE_NAME +" ADD " +
                      		 chathistory.DELALL+ " TEXT");
            		  Log.d(THIS_FILE, "Upgrade done ************************************ oldVersion:"+oldVersion);
                  }catch(SQLiteException e) {
                      Log.e(THIS_FILE, "Upgrade fail... maybe a crappy rom...", e);
                  }
             }  
            
            
            // Adds the recording-path column that logs_projection reads at index 10.
            if(oldVersion < 41){
            	  try{
                      db.execSQL("ALTER TABLE " + CALLLOGS_TABLE_NAME +" ADD " +
                    		  "record_path TEXT");
            		  Log.d(THIS_FILE, "Upgrade done record_path ************************************ oldVersion:"+oldVersion);
                  }catch(SQLiteException e) {
                      Log.e(THIS_FILE, "Upgrade fail... maybe a crappy rom...", e);
                  }
             }  
            
            
            // Adds the sticker-name column.
            if(oldVersion < 42){
          	  try{
          		  
                     db.execSQL("ALTER TABLE " + CHAT_HISTORY_TABLE_NAME +" ADD " +
                    		 chathistory.STRICKERNAME+ " TEXT");
          				
          		  Log.d(THIS_FILE, "Upgrade done ************************************ oldVersion:"+oldVersion);
                }catch(SQLiteException e) {
                    Log.e(THIS_FILE, "Upgrade fail... maybe a crappy rom...", e);
                }
           } 
            
            
            // Adds the four caller columns in one try; if one fails, the rest are skipped.
            if(oldVersion < 46){
            	  try{
                      db.execSQL("ALTER TABLE " + CALLLOGS_TABLE_NAME +" ADD " +
                    		  "username TEXT");
                      db.execSQL("ALTER TABLE " + CALLLOGS_TABLE_NAME +" ADD " +
                    		  "usernumber TEXT");
                      db.execSQL("ALTER TABLE " + CALLLOGS_TABLE_NAME +" ADD " +
                    		  "shortcode TEXT");
                      db.execSQL("ALTER TABLE " + CALLLOGS_TABLE_NAME +" ADD " +
                    		  "usericon blob");
            		  Log.d(THIS_FILE, "Upgrade done record_path ************************************ oldVersion:"+oldVersion);
                  }catch(SQLiteException e) {
                      Log.e(THIS_FILE, "Upgrade fail... maybe a crappy rom...", e);
                  }
            	
            	
             }  
            
            
            
// Adds the roster column that the roster updates write.
if(oldVersion < 47){
          	  try{
                    db.execSQL("ALTER TABLE " + CONTACTS_TABLE_NAME +" ADD " +
                    		 contactbody.ROSTER+ " TEXT");
          					
          		  Log.d(THIS_FILE, "Upgrade done record_path ************************************ oldVersion:"+oldVersion);
                }catch(SQLiteException e) {
                    Log.e(THIS_FILE, "Upgrade fail... maybe a crappy rom...", e);
                }
           }  
            
            
          // Adds the receipt-list column that holds "[n]" entries.
          if(oldVersion < 49){
        	  try{
                    db.execSQL("ALTER TABLE " + CHAT_HISTORY_TABLE_NAME +" ADD " +
                    		chathistory.GroupReceiptNumber+ " TEXT");
          		  Log.d(THIS_FILE, "Upgrade done ************************************ oldVersion:"+oldVersion);
                }catch(SQLiteException e) {
                    Log.e(THIS_FILE, "Upgrade fail... maybe a crappy rom...", e);
                }
           }            
            
            
          // Adds the progress pair written by updatepProgress.
          if(oldVersion < 50){
        	  try{
                    db.execSQL("ALTER TABLE " + CHAT_HISTORY_TABLE_NAME +" ADD " +
                    		chathistory.httpProgressmin+ " INTEGER");
                    db.execSQL("ALTER TABLE " + CHAT_HISTORY_TABLE_NAME +" ADD " +
                    		chathistory.httpProgressmax+ " INTEGER");
          		  Log.d(THIS_FILE, "Upgrade done ************************************ oldVersion:"+oldVersion);
                }catch(SQLiteException e) {
                    Log.e(THIS_FILE, "Upgrade fail... maybe a crappy rom...", e);
                }
           }            
            
            
            
            // Creates both country-code tables.
            if(oldVersion < 52){
            	 try{
                     db.execSQL(TABLE_Countrycode);
                     db.execSQL(TABLE_Countrycodebck);
              		  Log.d(THIS_FILE, "Upgrade done ************************************ oldVersion:"+oldVersion);
                   }catch(SQLiteException e) {
                       Log.e(THIS_FILE, "Upgrade fail... maybe a crappy rom...", e);
                   }
            	
            }
            
            
            
            // Adds the hash column that check_sha1_change compares.
            if(oldVersion < 53){
           	  try{
                     db.execSQL("ALTER TABLE " + CONTACTS_TABLE_NAME +" ADD " +
                    		 contactbody.SHA1_VALUE+ " TEXT");
             		  Log.d(THIS_FILE, "Upgrade done ************************************ oldVersion:"+oldVersion);
                   }catch(SQLiteException e) {
                       Log.e(THIS_FILE, "Upgrade fail... maybe a crappy rom...", e);
                   }
            	
            }
            
            
            // Adds the contact icon column.
            if(oldVersion < 54){
           	  try{
                    db.execSQL("ALTER TABLE " + CONTACTS_TABLE_NAME +" ADD " +
                   		 contactbody.USERICON+ " blob");
             		  Log.d(THIS_FILE, "Upgrade done ************************************ oldVersion:"+oldVersion);
                  }catch(SQLiteException e) {
                      Log.e(THIS_FILE, "Upgrade fail... maybe a crappy rom...", e);
                  }
           
             }
            
            // A separate try from the block above, so a failed icon ALTER does not stop the
            // Corporate table from being created.
            if(oldVersion < 54){
           	  try{
           		  
           		  db.execSQL(TABLE_Corporate_CREATE);
           		  	
             		  Log.d(THIS_FILE, "Upgrade done ************************************ oldVersion:"+oldVersion);
                  }catch(SQLiteException e) {
                      Log.e(THIS_FILE, "Upgrade fail... maybe a crappy rom...", e);
                  }
           
             }
            
            // Creates the bulletin table.
            if(oldVersion < 55){
           	  try{
           		  
           		  db.execSQL(TABLE_BULLETINE);
          		  	
            		  Log.d(THIS_FILE, "Upgrade done ************************************ oldVersion:"+oldVersion);
                 }catch(SQLiteException e) {
                     Log.e(THIS_FILE, "Upgrade fail... maybe a crappy rom...", e);
                 }
          
            }       
            // Creates any table still missing; columns that a failed ALTER did not add stay
            // absent, because CREATE IF NOT EXISTS skips existing tables.
            onCreate(db);
            
        }
        
    }

}
