package com.LorreTix.models;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.LorreTix.utils.Log;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The phone's contact behind a SIP caller, as the ringer needs it: name and own ringtone.
 */
public class CallerInfo {
	private static final String THIS_FILE = "CallerInfo";

	public boolean contactExists = false;
	public String name;
	public String phoneNumber;
	public Uri contactRingtoneUri;

	/**
	 * Looks up the user part of a SIP URI ("\"Bob\" <sip:123@host>" gives 123) in the phone's
	 * contacts. With no such contact, or no access to them, contactExists stays false.
	 */
	public static CallerInfo getCallerInfoFromSipUri(Context context, String sipUri) {
		CallerInfo info = new CallerInfo();
		if (sipUri == null) {
			return info;
		}
		Matcher m = Pattern.compile("^(?:\")?([^<\"]*)(?:\")?[ ]*(?:<)?sip(?:s)?:([^@]*)@[^>]*(?:>)?").matcher(sipUri);
		info.phoneNumber = m.find() ? m.group(2) : sipUri;
		info.name = info.phoneNumber;
		Cursor c = null;
		try {
			Uri lookup = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(info.phoneNumber));
			c = context.getContentResolver().query(lookup, new String[] { ContactsContract.PhoneLookup.DISPLAY_NAME,
					ContactsContract.PhoneLookup.CUSTOM_RINGTONE }, null, null, null);
			if (c != null && c.moveToFirst()) {
				info.contactExists = true;
				info.name = c.getString(0);
				String ringtone = c.getString(1);
				if (ringtone != null) {
					info.contactRingtoneUri = Uri.parse(ringtone);
				}
			}
		} catch (Exception e) {
			Log.w(THIS_FILE, "No contact lookup for " + info.phoneNumber + ": " + e);
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return info;
	}
}
