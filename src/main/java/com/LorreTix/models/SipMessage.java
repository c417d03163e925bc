/*
 * Names the message table's columns and packs one message's fields into a ContentValues for
 * writing a row; this class has no read-back from a Cursor.
 */
package com.LorreTix.models;

import android.content.ContentValues;

/**
 * One row of the messages table (DBAdapter.TABLE_MESSAGES_CREATE).
 */
public class SipMessage {

    public static final String FIELD_ID = "id";
    public static final String FIELD_FROM = "sender";
    public static final String FIELD_TO = "receiver";
    public static final String FIELD_CONTACT = "contact";
    public static final String FIELD_BODY = "body";
    public static final String FIELD_MIME_TYPE = "mime_type";
    public static final String FIELD_TYPE = "type";
    public static final String FIELD_DATE = "date";
    public static final String FIELD_STATUS = "status";
    public static final String FIELD_READ = "read";
    public static final String FIELD_FROM_FULL = "full_sender";

    /** One conversation: the rows sent by or to the remote party (two arguments). */
    public static final String THREAD_SELECTION = FIELD_FROM + "=? OR " + FIELD_TO + "=?";

    /**
     * A remote address passed as both arguments of THREAD_SELECTION matches rows with it as sender
     * or as receiver, so both directions of one conversation come back.
     */
    public String from;
    public String to;
    public String contact;
    public String body;
    public String mimeType;
    public int type;
    public long date;
    public int status;
    public boolean read;
    public String fullFrom;

    /**
     * Every field is put, nulls included, so each column is written; the id column is never put.
     */
    public ContentValues getContentValues() {
        ContentValues cv = new ContentValues();
        cv.put(FIELD_FROM, from);
        cv.put(FIELD_TO, to);
        cv.put(FIELD_CONTACT, contact);
        cv.put(FIELD_BODY, body);
        cv.put(FIELD_MIME_TYPE, mimeType);
        cv.put(FIELD_TYPE, type);
        cv.put(FIELD_DATE, date);
        cv.put(FIELD_STATUS, status);
        cv.put(FIELD_READ, read);
        cv.put(FIELD_FROM_FULL, fullFrom);
        return cv;
    }
}
