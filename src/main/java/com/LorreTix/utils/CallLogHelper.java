package com.LorreTix.utils;

import android.content.ContentValues;
import android.content.Context;

/**
 * Rows of the app's call log (table calllogs).
 */
public class CallLogHelper {
	/** calllogs.type of an incoming, an outgoing and a missed call. */
	public static final int INCOMING_TYPE = 1;
	public static final int OUTGOING_TYPE = 2;
	public static final int MISSED_TYPE = 3;

	/** A new, unseen missed call from number (a SIP URI) at date (ms), shown as name. */
	public static ContentValues logValuesForMissCall(Context context, String number, String name, long date) {
		ContentValues cv = new ContentValues();
		cv.put("name", name);
		cv.put("number", number);
		cv.put("date", date);
		cv.put("duration", 0);
		cv.put("type", MISSED_TYPE);
		cv.put("new", 1);
		cv.put("numbertype", 0);
		return cv;
	}

	/** An outgoing call to number (a SIP URI) placed at date (ms), lasting duration seconds, shown as name. */
	public static ContentValues logValuesForOutgoingCall(Context context, String number, String name, long date, long duration) {
		return logValuesForCall(number, name, date, duration, OUTGOING_TYPE);
	}

	/** An answered incoming call from number (a SIP URI) at date (ms), lasting duration seconds, shown as name. */
	public static ContentValues logValuesForIncomingCall(Context context, String number, String name, long date, long duration) {
		return logValuesForCall(number, name, date, duration, INCOMING_TYPE);
	}

	private static ContentValues logValuesForCall(String number, String name, long date, long duration, int type) {
		ContentValues cv = new ContentValues();
		cv.put("name", name);
		cv.put("number", number);
		cv.put("date", date);
		cv.put("duration", duration);
		cv.put("type", type);
		cv.put("new", 0);
		cv.put("numbertype", 0);
		return cv;
	}
}
