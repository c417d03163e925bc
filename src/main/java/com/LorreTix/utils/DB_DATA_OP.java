/*
 * Looks up the Android contacts provider's phone rows by name or number to get contact names,
 * numbers and photos. It also builds ContentValues rows for the chat history, group info,
 * recently-online and file info tables, and keeps a static map from number to name. Every provider
 * query uses PHONES_PROJECTION, so the four index constants must match its column order. Several
 * lookups read the "countrycode" preference and either prefix it to short digit-only numbers or
 * strip it from the front of a number before matching. contactmap is filled by PushAllContactname,
 * GetContactListFromDB or GetContactListFromBasicDB, each of which first clears it, and is read by
 * GetContactName, so that lookup returns null until one of the fillers has run.
 */
package com.LorreTix.utils;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.text.TextUtils;

import com.LorreTix.R;
import com.LorreTix.db.DBAdapter;
import com.LorreTix.ui.chathistory;
import com.LorreTix.ui.contactbody;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Every member is static, so all callers share the contactmap contents, and the synchronized
 * methods lock on the class object.
 */
public class DB_DATA_OP {
	private static final String THIS_FILE = "DB_DATA_OP";
	// 声明静态变量，以下为读取手机通讯录数据库的字段
	private final static int PHONES_DISPLAY_NAME_INDEX = 0;
	private final static int PHONES_NUMBER_INDEX = 1;
	private final static int PHONES_PHOTO_ID_INDEX = 2;
	private final static int PHONES_CONTACT_ID_INDEX = 3;

	/**
	 * The column order fixes the index constants above: DISPLAY_NAME at 0, NUMBER at 1, PHOTO_ID
	 * at 2 and CONTACT_ID at 3. Every query here uses this projection, so reordering it changes
	 * what each getString and getLong call reads.
	 */
	public static final String[] PHONES_PROJECTION = new String[] { Phone.DISPLAY_NAME, Phone.NUMBER, Photo.PHOTO_ID, Phone.CONTACT_ID };
	/**
	 * Returns the photo of contact usercontactid, or null when photoid is not positive or the
	 * query gives no cursor. The query over all phone rows only gates the work and is closed
	 * unread. The image comes from openContactPhotoInputStream on the contact's URI, and
	 * decodeStream returns null if there is no stream or it can't be decoded.
	 */
	public synchronized static Bitmap GetIconUser(Context context, Long photoid, Long usercontactid) {
		Log.d(THIS_FILE, "GetIconUser  " + "photoid:" + photoid + " usercontactid" + usercontactid);

		Bitmap usericon = null;
		if (photoid > 0) {
			ContentResolver cr = context.getContentResolver();

			Cursor phoneCursor = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, PHONES_PROJECTION, null,
					null, null);
			if (phoneCursor != null) {
				Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, usercontactid);
				InputStream input = ContactsContract.Contacts.openContactPhotoInputStream(cr, uri);
				// 将图片的byte流转换成Image显示
				usericon = BitmapFactory.decodeStream(input);
				phoneCursor.close();

			}
		}
		return usericon;

	}

	/**
	 * Returns the decoded photo of the first phone row whose display name equals username and
	 * whose photo id is positive. It returns null for a null or empty name, a name containing a
	 * quote, or no such row. The name is written inside quotes in the selection text, which is why
	 * names with a quote are rejected before the query.
	 */
	public synchronized static Bitmap getPhoneContactsIconByname(Context context, String username) {
		if (username == null || username.length() == 0 || username.indexOf("\\'") >= 0 || username.indexOf("'") >= 0
				|| username.indexOf("'") >= 0)
			return null;
		Bitmap contactPhoto = null;
		ContentResolver cr = context.getContentResolver();

		Cursor phoneCursor = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, PHONES_PROJECTION,
				Phone.DISPLAY_NAME + "='" + username + "'", null, null);
		if (phoneCursor != null) {
			// The cursor is moved to the first row, then a counted loop reads the current row each
			// pass and moves on with moveToNext only when that row has no photo, so i follows the
			// row position. The cursor is closed both on the early return and after the loop.
			phoneCursor.moveToFirst();
			for (int i = 0; i < phoneCursor.getCount(); i++) {
				String phoneNumber = phoneCursor.getString(PHONES_NUMBER_INDEX);

				// 获取联系人ID
				Long contactid = phoneCursor.getLong(PHONES_CONTACT_ID_INDEX);
				// 获取联系人的PhotoId(如果为0则表示没有联系人图片)
				Long photoid = phoneCursor.getLong(PHONES_PHOTO_ID_INDEX);
				// 获取联系人图片
				if (photoid > 0) {
					Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactid);
					InputStream input = ContactsContract.Contacts.openContactPhotoInputStream(cr, uri);
					// 将图片的byte流转换成Image显示
					contactPhoto = BitmapFactory.decodeStream(input);
					phoneCursor.close();
					return contactPhoto;

				} else {
					phoneCursor.moveToNext();
				}

			}
			phoneCursor.close();
		}
		return null;

	}

	/**
	 * Same first-photo search as getPhoneContactsIconByname, but the number is bound as a
	 * selection argument. It must equal the stored NUMBER text exactly, because no digit
	 * normalisation is done here.
	 */
	public synchronized static Bitmap getPhoneContactsBynumber(Context context, String userphonenumber) {
		Bitmap contactPhoto = null;
		ContentResolver cr = context.getContentResolver();

		Cursor phoneCursor = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, PHONES_PROJECTION,
				Phone.NUMBER + "=?", new String[] { String.valueOf(userphonenumber) }, null);
		if (phoneCursor != null) {
			phoneCursor.moveToFirst();
			for (int i = 0; i < phoneCursor.getCount(); i++) {
				// 获取联系人ID
				Long contactid = phoneCursor.getLong(PHONES_CONTACT_ID_INDEX);
				// 获取联系人的PhotoId(如果为0则表示没有联系人图片)
				Long photoid = phoneCursor.getLong(PHONES_PHOTO_ID_INDEX);
				// 获取联系人图片
				if (photoid > 0) {
					Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactid);
					InputStream input = ContactsContract.Contacts.openContactPhotoInputStream(cr, uri);
					// 将图片的byte流转换成Image显示
					contactPhoto = BitmapFactory.decodeStream(input);
					phoneCursor.close();
					return contactPhoto;

				} else {
					phoneCursor.moveToNext();
				}

			}
			phoneCursor.close();
		}

		return null;

	}

	// 得到手机通讯录联系人信息
	public synchronized static ArrayList<ContactsInfo> getPhoneContactListByname(Context context, String username) {
		// Builds one ContactsInfo for each phone row whose display name equals username and whose
		// number is not empty. Each entry carries username rather than the row's name, the number
		// reduced to digits, the contact id, the photo (or the ic_button_contacts drawable when
		// photoid is 0) and the photo stream. It returns null for a null username or no cursor;
		// otherwise the list may be empty.
		Log.d(THIS_FILE, "getPhoneContactsByname  " + "username:" + username);
		ArrayList<ContactsInfo> ContactsInfoList = new ArrayList<ContactsInfo>();
		PreferencesProviderWrapper mPreferencesProviderWrapper = new PreferencesProviderWrapper(context);
		// The default "none" means no country code is set, and the prefix step below then leaves
		// numbers as plain digits.
		String countrycode = mPreferencesProviderWrapper.getPreferenceStringValue("countrycode", "none");
		countrycode = countrycode.trim();
		ContactsInfoList.clear();
		if (username == null) {
			return null;
		}
		// 得到ContentResolver对象
		ContentResolver cr = context.getContentResolver();

		// 取得电话本中开始一项的光标
		Cursor phoneCursor = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, PHONES_PROJECTION, Phone.DISPLAY_NAME + "=?", new String[] { username }, null);
		if (phoneCursor != null) {
			Log.d(THIS_FILE, "getPhoneContactsByname  " + "phoneCursor:" + phoneCursor);
			while (phoneCursor.moveToNext()) {
				// 取得电话号码(可能存在多个号码)
				String phoneNumber = phoneCursor.getString(PHONES_NUMBER_INDEX);
				if (TextUtils.isEmpty(phoneNumber)) {
					continue;
				}
				// 获取联系人姓名
				String contactName = phoneCursor.getString(PHONES_DISPLAY_NAME_INDEX);

				// 获取联系人ID
				Long contactid = phoneCursor.getLong(PHONES_CONTACT_ID_INDEX);
				// 获取联系人的PhotoId(如果为0则表示没有联系人图片)
				Long photoid = phoneCursor.getLong(PHONES_PHOTO_ID_INDEX);
				// 获取联系人图片
				InputStream input = null;
				Bitmap contactPhoto;
				if (photoid > 0) {
					Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactid);
					input = ContactsContract.Contacts.openContactPhotoInputStream(cr, uri);
					// 将图片的byte流转换成Image显示
					contactPhoto = BitmapFactory.decodeStream(input);

				} else {
					contactPhoto = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_button_contacts);
				}
				// Strips every non-digit. Then, only for results of eight digits or fewer and only
				// when the code is 852 or 886, prepends the code. Example: "(5) 123-4567" with
				// code 852 becomes "51234567", which is eight digits, so it ends as "85251234567".
				// A nine-digit number keeps no prefix.
				phoneNumber = phoneNumber.replaceAll("[^0-9]", "");
				if (phoneNumber.length() <= 8 && countrycode.equals("none") == false) {
					if (countrycode.equals("852"))
						phoneNumber = countrycode + phoneNumber;
					if (countrycode.equals("886"))
						phoneNumber = countrycode + phoneNumber;
				}
				Log.d(THIS_FILE, "getPhoneContactsByname  " + "phoneNumber:" + phoneNumber);
				Log.d(THIS_FILE, "getPhoneContactsByname  " + "photoid:" + photoid);
				Log.d(THIS_FILE, "getPhoneContactsByname  " + "contactid:" + contactid);
				Log.d(THIS_FILE, "getPhoneContactsByname  " + "contactName:" + contactName);

				// The stream has already been read by decodeStream; it is null when the default
				// drawable was used.
				ContactsInfo xmpp_contact_info = new ContactsInfo(username, phoneNumber, contactid, contactPhoto, input);
				ContactsInfoList.add(xmpp_contact_info);

			}

			phoneCursor.close();
			return ContactsInfoList;

		}
		return null;
	}

	/**
	 * Queries the number both as given and with the configured country code stripped from its
	 * front. It returns a ContactsInfo built from the first matching row, or null when usernumber
	 * is null, no row matches or there is no cursor. The name, number and id in the result come
	 * from the contacts row, not from the argument.
	 */
	public synchronized static ContactsInfo GetPhoneName_Icon_ByNumber(Context context, String usernumber) {

		Log.d(THIS_FILE, "getPhoneNameByNumber  " + "number:" + usernumber);

		String contactName = null;

		if (usernumber == null)
			return null;
		PreferencesProviderWrapper mPreferencesProviderWrapper = new PreferencesProviderWrapper(context);
		String countrycode = mPreferencesProviderWrapper.getPreferenceStringValue("countrycode", "");
		countrycode = countrycode.trim();
		int index = usernumber.indexOf(countrycode);
		String subcountrycode = usernumber;
		// The code is removed only when it sits at position 0. Example: code 852 and "85251234567"
		// gives "51234567"; a number that contains the code further in keeps subcountrycode equal
		// to usernumber.
		if (index == 0) {
			subcountrycode = subcountrycode.substring(index + countrycode.length());
		}

		ContactsInfo XmppcontactsInfo = null;

		// 得到ContentResolver对象
		ContentResolver cr = context.getContentResolver();

		// 取得电话本中开始一项的光标
		Cursor phoneCursor = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, PHONES_PROJECTION,

				Phone.NUMBER + "=?" + " OR " + Phone.NUMBER + "=?",

				new String[] { usernumber, subcountrycode }, null);

		if (phoneCursor != null) {
			Log.d(THIS_FILE, "getPhoneContactsByname  " + "phoneCursor:" + phoneCursor);
			// Only the first row is used, even when both number forms match several rows.
			phoneCursor.moveToFirst();
			if (phoneCursor.getCount() > 0) {
				String phoneNumber = phoneCursor.getString(PHONES_NUMBER_INDEX);
				// 获取的联系人姓名
				contactName = phoneCursor.getString(PHONES_DISPLAY_NAME_INDEX);

				// 获取联系人ID
				Long contactid = phoneCursor.getLong(PHONES_CONTACT_ID_INDEX);
				// 获取联系人的PhotoId(如果为0则表示没有联系人图片)
				Long photoid = phoneCursor.getLong(PHONES_PHOTO_ID_INDEX);
				// 获取联系人图片
				Bitmap contactPhoto;
				InputStream input = null;
				if (photoid > 0) {
					Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactid);
					// 将图片的byte流转换成Image显示
					input = ContactsContract.Contacts.openContactPhotoInputStream(cr, uri);
					contactPhoto = BitmapFactory.decodeStream(input);

				} else {
					contactPhoto = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_button_contacts);
				}
				Log.d(THIS_FILE, "getPhoneContactsByname  " + "phoneNumber:" + phoneNumber);
				Log.d(THIS_FILE, "getPhoneContactsByname  " + "photoid:" + photoid);
				Log.d(THIS_FILE, "getPhoneContactsByname  " + "contactid:" + contactid);
				Log.d(THIS_FILE, "getPhoneContactsByname  " + "contactName:" + contactName);

				XmppcontactsInfo = new ContactsInfo(contactName, phoneNumber, contactid, contactPhoto, input);

			}

			phoneCursor.close();

		}

		return XmppcontactsInfo;

	}

	// 得到手机通讯录联系人信息
	public synchronized static ContactsInfo getPhoneContactsByname(Context context, String username) {
		// Does the same scan and number normalisation as getPhoneContactListByname, but each row
		// with a number replaces the result. The ContactsInfo returned therefore comes from the
		// last qualifying row. It returns null for a null username, no cursor, or no row with a
		// non-empty number.
		Log.d(THIS_FILE, "getPhoneContactsByname  " + "username:" + username);
		ContactsInfo XmppcontactsInfo = null;
		PreferencesProviderWrapper mPreferencesProviderWrapper = new PreferencesProviderWrapper(context);
		String countrycode = mPreferencesProviderWrapper.getPreferenceStringValue("countrycode", "none");
		countrycode = countrycode.trim();
		if (username == null) {
			return null;
		}
		// 得到ContentResolver对象
		ContentResolver cr = context.getContentResolver();

		// 取得电话本中开始一项的光标

		Cursor phoneCursor = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, PHONES_PROJECTION, Phone.DISPLAY_NAME + "=?", new String[] { username }, null);
		if (phoneCursor != null) {
			Log.d(THIS_FILE, "getPhoneContactsByname  " + "phoneCursor:" + phoneCursor);
			while (phoneCursor.moveToNext()) {
				// 取得电话号码(可能存在多个号码)
				String phoneNumber = phoneCursor.getString(PHONES_NUMBER_INDEX);
				if (TextUtils.isEmpty(phoneNumber)) {
					continue;
				}
				// 获取联系人姓名
				String contactName = phoneCursor.getString(PHONES_DISPLAY_NAME_INDEX);

				// 获取联系人ID
				Long contactid = phoneCursor.getLong(PHONES_CONTACT_ID_INDEX);
				// 获取联系人的PhotoId(如果为0则表示没有联系人图片)
				Long photoid = phoneCursor.getLong(PHONES_PHOTO_ID_INDEX);
				// 获取联系人图片
				InputStream input = null;
				Bitmap contactPhoto;
				if (photoid > 0) {
					Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactid);
					input = ContactsContract.Contacts.openContactPhotoInputStream(cr, uri);
					// 将图片的byte流转换成Image显示
					contactPhoto = BitmapFactory.decodeStream(input);

				} else {
					contactPhoto = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_button_contacts);
				}
				phoneNumber = phoneNumber.replaceAll("[^0-9]", "");
				if (phoneNumber.length() <= 8 && countrycode.equals("none") == false) {
					if (countrycode.equals("852"))
						phoneNumber = countrycode + phoneNumber;
					if (countrycode.equals("886"))
						phoneNumber = countrycode + phoneNumber;
				}
				Log.d(THIS_FILE, "getPhoneContactsByname  " + "phoneNumber:" + phoneNumber);
				Log.d(THIS_FILE, "getPhoneContactsByname  " + "photoid:" + photoid);
				Log.d(THIS_FILE, "getPhoneContactsByname  " + "contactid:" + contactid);
				Log.d(THIS_FILE, "getPhoneContactsByname  " + "contactName:" + contactName);
				XmppcontactsInfo = new ContactsInfo(username, phoneNumber, contactid, contactPhoto, input);

			}

			phoneCursor.close();
			return XmppcontactsInfo;

		}
		return null;
	}

	/**
	 * Returns null only when snedto is null. Otherwise the column values are taken only from
	 * Xmpp_body_db: each one is put only when its getter returns non-null or a count is in range.
	 * Missing fields are left out rather than stored as null, so an update with this row leaves
	 * those columns as they were. A null Xmpp_body_db gives an empty ContentValues.
	 */
	public static ContentValues ChatValuesForChatSessiomHistory(Context context, String Msg, String snedto,
			String inout, Bitmap icon, String datetime, Xmpp_MsgBody Xmpp_body_db, String Action) {

		Log.d(THIS_FILE, "ChatValuesForChatSessiomHistory  " + ":Action:" + Action + " remot user:" + snedto
				+ " inout:" + inout + " MSG:" + Msg);
		ContentValues cv = null;
		if (snedto == null) {
			Log.d(THIS_FILE, "ChatValuesForChatSessiomHistory fail  : to:" + snedto + " inout:" + inout + " MSG:"
					+ Msg);
			return cv;
		}
		cv = new ContentValues();
		cv.clear();
		if (Xmpp_body_db != null) {
			if (Xmpp_body_db.getSendername() != null)
				cv.put(chathistory.SENDERNAME, Xmpp_body_db.getSendername());
			// A member-read count of 0 is still stored, but the member count must be above 0 to be
			// stored.
			if (Xmpp_body_db.GetMemberreadnum() >= 0)
				cv.put(chathistory.MEMBER_READ_NUM, Xmpp_body_db.GetMemberreadnum());
			if (Xmpp_body_db.Getmembernum() > 0)
				cv.put(chathistory.MEMBER_NUM, Xmpp_body_db.Getmembernum());
			if (Xmpp_body_db.getSendnumber() != null)
				cv.put(chathistory.SENDNUMBER, Xmpp_body_db.getSendnumber());
			if (Xmpp_body_db.getSendername() != null)
				cv.put(chathistory.SENDERNAME, Xmpp_body_db.getSendername());
			if (Xmpp_body_db.getInout() != null)
				cv.put(chathistory.INOUT, Xmpp_body_db.getInout());
			if (Xmpp_body_db.getDatetime() != null)
				cv.put(chathistory.DATETIME, Xmpp_body_db.getDatetime());
			if (Xmpp_body_db.getMessagetext() != null)
				cv.put(chathistory.MESSAGETEXT, Xmpp_body_db.getMessagetext());
			if (Xmpp_body_db.getMessagetype() != null)
				cv.put(chathistory.MESSAGETYPE, Xmpp_body_db.getMessagetype());
			if (Xmpp_body_db.getSendernamefromphonebook() != null)
				cv.put(chathistory.SENDNAMEFROMPHONEBOOK, Xmpp_body_db.getSendernamefromphonebook());
			if (Xmpp_body_db.getUpdateindicator() != null)
				cv.put(chathistory.UPDATEINDICATOR, Xmpp_body_db.getUpdateindicator());
			if (Xmpp_body_db.getMsgid() != null)
				cv.put(chathistory.MSGID, Xmpp_body_db.getMsgid());
			if (Xmpp_body_db.getMsgrec() != null)
				cv.put(chathistory.MSGREC, Xmpp_body_db.getMsgrec());
			if (Xmpp_body_db.getGroupowner() != null)
				cv.put(chathistory.GROUPOWNER, Xmpp_body_db.getGroupowner());
			if (Xmpp_body_db.getGroupowner() != null)
				cv.put(chathistory.GROUPOWNER, Xmpp_body_db.getGroupowner());
			if (Xmpp_body_db.getGeolocation() != null)
				cv.put(chathistory.GEOLOCATION, Xmpp_body_db.getGeolocation());
			if (Xmpp_body_db.getThumbnailurl() != null)
				cv.put(chathistory.THUMBNAILURL, Xmpp_body_db.getThumbnailurl());
			if (Xmpp_body_db.getThumbnailjpg() != null) {
				Log.e(THIS_FILE, "ChatValuesForChatSessiomHistory  " + "getThumbnailjpg:Action:" + Action + " remot user:" + snedto + " inout:"
						+ inout + " MSG:" + Msg);
				Bitmap Thumbnailjpg = Xmpp_body_db.getThumbnailjpg();
				ByteArrayOutputStream osPhoto = new ByteArrayOutputStream();
				// The thumbnail is stored as PNG bytes. PNG is lossless, so the quality value 100
				// has no effect. If compress fails, THUMBNAILJPG is left out of the row.
				boolean succ = Thumbnailjpg.compress(Bitmap.CompressFormat.PNG, 100, osPhoto);
				if (succ) {
					cv.put(chathistory.THUMBNAILJPG, osPhoto.toByteArray());
				}
				try {
					osPhoto.close();

				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			if (Xmpp_body_db.getCelldisplaytype() != null)
				cv.put(chathistory.CELLDISPLAYTYPE, Xmpp_body_db.getCelldisplaytype());
			if (Xmpp_body_db.getActualfilesize() != null)
				cv.put(chathistory.ACTUALFILESIZE, Xmpp_body_db.getActualfilesize());
			// The user icon is encoded to PNG bytes the same way and is left out of the row if
			// compression fails.
			if (Xmpp_body_db.getUsericon() != null) {
				Bitmap contactPhoto = Xmpp_body_db.getUsericon();
				ByteArrayOutputStream osUserico = new ByteArrayOutputStream();
				boolean succ = contactPhoto.compress(Bitmap.CompressFormat.PNG, 100, osUserico);
				if (succ) {
					cv.put(chathistory.USERICON, osUserico.toByteArray());
				}
				try {
					osUserico.close();

				} catch (IOException e) {
					e.printStackTrace();
				}

			}
			if (Xmpp_body_db.getUnreadmsgacc() != null) {
				Log.i(THIS_FILE, "unreadmsgacc : " + Xmpp_body_db.getUnreadmsgacc());
				cv.put(chathistory.UNREADMSGACC, Xmpp_body_db.getUnreadmsgacc());
			}
			if (Xmpp_body_db.getIsgroup() != null) {
				Log.i(THIS_FILE, "getIsgroup : " + Xmpp_body_db.getIsgroup());
				cv.put(chathistory.ISGROUP, Xmpp_body_db.getIsgroup());
			}
			if (Xmpp_body_db.getMsgfrom() != null) {
				Log.i(THIS_FILE, "getMsgfrom : " + Xmpp_body_db.getMsgfrom());
				cv.put(chathistory.MSGFROM, Xmpp_body_db.getMsgfrom());
			}

		}

		Log.d(THIS_FILE, "ChatValuesForChatSessiomHistory go out :" + "Action:" + Action + " remot user:" + snedto
				+ " inout:" + inout + " MSG:" + Msg);
		return cv;
	}

	/**
	 * Returns null when groupname is null; otherwise puts each non-null argument under its
	 * groupinfo column. A null membername or membernumber only leaves that column out.
	 */
	public static ContentValues ValuesForGroupInfo(String groupname, String membername, String membernumber) {

		Log.d(THIS_FILE, "ValuesForFileInfo  " + ":groupname:" + groupname + " membername:" + membername
				+ " membernumber:" + membernumber);
		ContentValues cv = null;
		if (groupname == null || groupname == null || groupname == null) {
			return cv;
		}
		cv = new ContentValues();
		cv.clear();
		if (groupname != null)
			cv.put(groupinfo.GROUPNAME, groupname);
		if (membername != null)
			cv.put(groupinfo.MEMBERNAME, membername);
		if (membernumber != null)
			cv.put(groupinfo.MEMBENUMBER, membernumber);

		return cv;
	}

	/**
	 * All three values are required: a null in any of them returns null, so a returned row always
	 * holds all three columns.
	 */
	public static ContentValues ValuesForRecentlyOnline(String username, String usernumber, String datetime) {

		Log.d(THIS_FILE, "ValuesForRecentlyOnline  " + ":username:" + username + " usernumber:" + usernumber
				+ " datetime:" + datetime);
		ContentValues cv = null;
		if (username == null || usernumber == null || datetime == null) {
			return cv;
		}
		cv = new ContentValues();
		cv.clear();
		if (username != null)
			cv.put(recentlyonline.USERNAME, username);
		if (usernumber != null)
			cv.put(recentlyonline.USERNUMBER, usernumber);
		if (datetime != null)
			cv.put(recentlyonline.DATITIME, datetime);

		return cv;
	}

	/**
	 * fromwho, fileurl and msgid are required, and a null in any of them returns null after a log
	 * line. The other six fields are optional and left out when null.
	 */
	public static ContentValues ValuesForFileInfo(Context context, String msgid, String filetype, String filesize,
			String fileurl, String filepath, String fileload, String fromwho, String thumbnailurl, String filethumbpath) {

		Log.d(THIS_FILE, "ValuesForFileInfo  " + ":fromwho:" + fromwho + " remot fileurl:" + fileurl + " msgid:"
				+ msgid);
		Log.d(THIS_FILE, "ValuesForFileInfo  " + ":fromwho:" + fromwho + " remot filesize:" + filesize + " filepath:"
				+ filepath);
		ContentValues cv = null;
		if (fromwho == null || fileurl == null || msgid == null) {
			Log.d(THIS_FILE, "ValuesForFileInfo fail  : fromwho:" + fromwho + " fileurl:" + fileurl + " msgid:" + msgid);
			return cv;
		}
		cv = new ContentValues();
		cv.clear();
		if (msgid != null)
			cv.put(File_info.FIELD_MSGID, msgid);
		if (filetype != null)
			cv.put(File_info.FIELD_FILE_TYPE, filetype);
		if (filesize != null)
			cv.put(File_info.FIELD_FILE_SIZE, filesize);
		if (fileurl != null)
			cv.put(File_info.FIELD_FILEURL, fileurl);
		if (filepath != null)
			cv.put(File_info.FIELD_FILEPATH, filepath);
		if (fileload != null)
			cv.put(File_info.FIELD_FILELOAD, fileload);
		if (fromwho != null)
			cv.put(File_info.FIELD_FROMWHO, fromwho);
		if (thumbnailurl != null)
			cv.put(File_info.FIELD_THUMB_FILEURL, thumbnailurl);
		if (filethumbpath != null)
			cv.put(File_info.FIELD_THUMB_FILEPATH, filethumbpath);
		return cv;
	}

	/**
	 * Strips the configured country code from the front of usernumber and returns the display name
	 * of the first phone row whose NUMBER equals what remains. It returns null for null or empty
	 * input or no match. Only the stripped form is queried, so for "85251234567" with code 852
	 * only "51234567" is looked up, and a contact saved with the full number is not found.
	 */
	public static String getPhoneNameByNumberDelCountrycode(Context context, String usernumber) {

		Log.d(THIS_FILE, "getPhoneNameByNumberDelCountrycode  " + "usernumber:" + usernumber);

		String contactName = null;

		if (usernumber == null || usernumber.length() <= 0) {
			return null;
		}
		String number = usernumber;
		PreferencesProviderWrapper mPreferencesProviderWrapper = new PreferencesProviderWrapper(context);
		String countrycode = mPreferencesProviderWrapper.getPreferenceStringValue("countrycode", "none");

		if (countrycode != null) {
			countrycode = countrycode.trim();
			int index = usernumber.indexOf(countrycode);
			if (index == 0)
				number = usernumber.substring(countrycode.length(), usernumber.length());
		}
		Log.d(THIS_FILE,
				"getPhoneNameByNumberDelCountrycode  " + "countrycode:" + countrycode + " number:" + number);

		// 得到ContentResolver对象
		ContentResolver cr = context.getContentResolver();

		// 取得电话本中开始一项的光标
		Cursor phoneCursor = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, PHONES_PROJECTION,

		Phone.NUMBER + "=?", new String[] { number }, null);

		if (phoneCursor != null) {
			// The break makes the body run at most once, so the name comes from the first matching
			// row.
			while (phoneCursor.moveToNext()) {
				// 得到联系人名称
				contactName =
						phoneCursor.getString(PHONES_DISPLAY_NAME_INDEX);

				Log.d(THIS_FILE, "getPhoneNameByNumberDelCountrycode  " + "contactName:" + contactName);
				Log.d(THIS_FILE, "getPhoneNameByNumberDelCountrycode  " + "number:" + number);
				break;
			}

			phoneCursor.close();
		}
		return contactName;
	}

	/**
	 * Same first-row name lookup as above, with usernumber matched exactly as given and no
	 * country-code handling.
	 */
	public static String getPhoneNameByNumber(Context context, String usernumber) {

		Log.d(THIS_FILE, "getPhoneNameByNumber  " + "usernumber:" + usernumber);

		String contactName = null;

		if (usernumber == null || usernumber.length() <= 0) {
			return null;
		}
		// 得到ContentResolver对象
		ContentResolver cr = context.getContentResolver();

		// 取得电话本中开始一项的光标
		Cursor phoneCursor = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, PHONES_PROJECTION,

		Phone.NUMBER + "=?", new String[] { usernumber }, null);

		if (phoneCursor != null) {
			while (phoneCursor.moveToNext()) {
				// 得到联系人名称
				contactName = phoneCursor.getString(PHONES_DISPLAY_NAME_INDEX);

				Log.d(THIS_FILE, "getPhoneNameByNumber  " + "contactName:" + contactName);
				Log.d(THIS_FILE, "getPhoneNameByNumber  " + "usernumber:" + usernumber);
				break;
			}

			phoneCursor.close();
		}
		return contactName;
	}

	// 把通讯录数据从全局变量里面取出
	public static HashMap<String, Object> contactmap = new HashMap<String, Object>();

	/**
	 * Replaces the whole shared map with nContactmap's entries. The value objects themselves are
	 * shared, not copied. A null or empty argument leaves the current map as it was and returns
	 * false.
	 */
	public static boolean PushAllContactname(HashMap<String, Object> nContactmap) {
		if (contactmap != null && nContactmap != null && nContactmap.size() > 0) {
			contactmap.clear();
			contactmap.putAll(nContactmap);
			return true;
		}
		return false;
	}

	/**
	 * Needs an exact key match. When the map was filled by GetContactListFromBasicDB, keys are
	 * digit-only, prefixed numbers, so callers must pass numbers in that form. Values are cast to
	 * String, so a value of another type added through PushAllContactname would throw
	 * ClassCastException here.
	 */
	public static String GetContactName(String usernumber) {
		if (contactmap != null && contactmap.size() > 0 && usernumber != null) {
			Log.d(THIS_FILE, "GetContactName usernumber :" + usernumber);
			return (String) contactmap.get(usernumber);
		}
		return null;
	}
	public static int have_chat_session = 0;
	/**
	 * Rebuilds contactmap from the app's own contact table through DBAdapter. It maps each
	 * usernumber to its username, uses the number as the name when username is null, and skips
	 * rows with a null or empty number. A later row with the same number overwrites an earlier
	 * one. Filling in the name changes the contactbody objects that getListContacts returned. The
	 * method always returns true.
	 */
	public synchronized static  boolean GetContactListFromDB(Context context) {

		// contactmap is a public static field that other code can set to null, so it is recreated
		// in that case rather than cleared.
		if (contactmap != null) {
			contactmap.clear();
		} else {
			contactmap = new HashMap<String, Object>();
		}
		DBAdapter db = new DBAdapter(context);
		db.open();

		List<contactbody> list = db.getListContacts();
		for (contactbody contactbody : list) {
			
			if (contactbody.username == null)
				contactbody.username = contactbody.usernumber;

			if (contactbody.usernumber == null || contactbody.usernumber.length() == 0)
				continue;
			contactmap.put(contactbody.usernumber, contactbody.username);
			Log.d(THIS_FILE, "contact :" + contactbody.username);
			Log.d(THIS_FILE, "contact :" + contactbody.usernumber);
		}

		db.close();

		return true;
	}

	/**
	 * Rebuilds contactmap from every phone row in the system contacts, keyed by a normalised
	 * number. Commas in names become spaces and numbers are cut to digits. A number of eight
	 * digits or fewer gets the configured code when that code is 852 or 886, no prefix for any
	 * other configured code, and 852 when no code is set. Example: no setting and "9123 4567"
	 * gives the key "85291234567". A nameless contact is stored under its own number, and
	 * duplicates keep the last row.
	 */
	public synchronized static boolean GetContactListFromBasicDB(Context context) {

		if (contactmap != null) {
			contactmap.clear();
		} else {
			contactmap = new HashMap<String, Object>();
		}
		PreferencesProviderWrapper mPreferencesProviderWrapper = new PreferencesProviderWrapper(context);
		String countrycode = mPreferencesProviderWrapper.getPreferenceStringValue("countrycode", "none");
		countrycode = countrycode.trim();

		ContentResolver cr = context.getContentResolver();

		// 取得电话本中开始一项的光标

		Cursor phoneCursor = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, PHONES_PROJECTION, null,
				null, null);
		if (phoneCursor != null) {

			while (phoneCursor.moveToNext()) {
				String phoneNumber = phoneCursor.getString(PHONES_NUMBER_INDEX);
				if (TextUtils.isEmpty(phoneNumber)) {
					continue;
				}
				// 获取联系人姓名
				String contactName = phoneCursor.getString(PHONES_DISPLAY_NAME_INDEX);
				if (contactName == null) {
					contactName = "";
				}
				if (phoneNumber == null) {
					phoneNumber = "";
				}
				contactName = contactName.replaceAll(",", " ");
				phoneNumber = phoneNumber.replaceAll("[^0-9]", "");
				if (phoneNumber.length() <= 8) {
					if (countrycode.equals("none") == false) {
						if (countrycode.equals("852"))
							phoneNumber = countrycode + phoneNumber;
						if (countrycode.equals("886"))
							phoneNumber = countrycode + phoneNumber;
					} else {
						phoneNumber = "852" + phoneNumber;
					}
				}
				if (contactName == null || contactName.length() == 0) {
					contactName = phoneNumber;
				}
				// A number with no digits becomes empty and is skipped here, unless one of the
				// prefixes above has already been added to it.
				if (phoneNumber == null || phoneNumber.length() == 0)
					continue;
				contactmap.put(phoneNumber, contactName);

			}
			phoneCursor.close();
			// The method returns true whether or not the query produced a cursor.
			return true;
		}
		return true;
	}

	/**
	 * Returns a map with the keys "contactIcon", "name" and "number" for the first row whose
	 * number matches exactly and is not empty. When that contact has no photo, the
	 * all_contact_icon drawable is used. It returns null for a null context or number, no cursor,
	 * or no usable row.
	 */
	public synchronized static HashMap<String, Object> getContactInfoBynumber(Context context, String phonenumber) {
		if(context==null||phonenumber==null)return null;
		HashMap<String, Object> chatContactbody = new HashMap<String, Object>();
		chatContactbody.clear();
		// 得到ContentResolver对象
		ContentResolver cr = context.getContentResolver();

		// 取得电话本中开始一项的光标
		Cursor phoneCursor = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, PHONES_PROJECTION,
				Phone.NUMBER + "=?", new String[] { phonenumber }, null);
		if (phoneCursor != null) {

			while (phoneCursor.moveToNext()) {
				// 取得电话号码(可能存在多个号码)

				String phoneNumber = phoneCursor.getString(PHONES_NUMBER_INDEX);
				if (TextUtils.isEmpty(phoneNumber)) {
					continue;
				}
				// 获取联系人姓名
				String contactName = phoneCursor.getString(PHONES_DISPLAY_NAME_INDEX);

				// 获取联系人ID
				Long contactid = phoneCursor.getLong(PHONES_CONTACT_ID_INDEX);
				// 获取联系人的PhotoId(如果为0则表示没有联系人图片)
				Long photoid = phoneCursor.getLong(PHONES_PHOTO_ID_INDEX);
				// 获取联系人图片
				Bitmap contactPhoto;
				if (photoid > 0) {
					Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactid);
					InputStream input = ContactsContract.Contacts.openContactPhotoInputStream(cr, uri);
					// 将图片的byte流转换成Image显示
					contactPhoto = BitmapFactory.decodeStream(input);

				} else {
					contactPhoto = BitmapFactory.decodeResource(context.getResources(), R.drawable.all_contact_icon);
				}

				chatContactbody.put("contactIcon", contactPhoto);
				chatContactbody.put("name", contactName);
				chatContactbody.put("number", phoneNumber);

				// The cursor is closed before the early return; the close after the loop covers
				// the case where no usable row was found.
				phoneCursor.close();
				return chatContactbody;

			}
			phoneCursor.close();
		}
		return null;

	}

}
