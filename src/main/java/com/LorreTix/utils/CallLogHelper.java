package com.LorreTix.utils;

import android.content.ContentValues;
import android.content.Context;

/**
 * Rows of the app's call log (table calllogs).
 */
public class CallLogHelper {
	/** calllogs.type of a missed call (1 incoming, 2 outgoing). */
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
}
