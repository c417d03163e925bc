/*
 * Builds the contact lists the UI reads, all held in static fields so every instance and caller
 * shares them. The constructor stores a context. getPhoneContacts then reads every phone row from
 * the contacts provider and normalizes the numbers. It adds letter header rows, sorts by name and
 * keeps one row per number in listItem and userlist. Finally it calls get_vsc_phone_book, which
 * reads the app's own contact table, takes missing names from userlist and fills
 * listItem_vsc_contact, so it depends on that earlier step. A separate static cache of SIP
 * accounts, keyed by id, is loaded from the database and updated in place, and each activation
 * change is broadcast.
 */
package com.LorreTix.ui;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.Data;
import android.text.TextUtils;
import android.widget.Toast;

import com.LorreTix.R;
import com.LorreTix.api.SipProfile;
import com.LorreTix.db.DBAdapter;
import com.LorreTix.utils.Log;
import com.LorreTix.utils.PreferencesProviderWrapper;

import java.io.InputStream;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.codec.binary.Hex;

public class GetPhoneBook {
	private static final String THIS_FILE = "GetPhoneBook";

	/**
	 * Column order must match the *_INDEX constants below, which are passed to the cursor getters.
	 */
	private static final String[] PHONES_PROJECTION = new String[] {
		Phone.DISPLAY_NAME, Phone.NUMBER, Photo.PHOTO_ID,Phone.CONTACT_ID };

	/** name index */
	private static final int PHONES_DISPLAY_NAME_INDEX = 0;

	private static final int PHONES_NUMBER_INDEX = 1;

	/** icon index */
	private static final int PHONES_PHOTO_ID_INDEX = 2;
	/** contact index */
	private static final int PHONES_CONTACT_ID_INDEX = 3;
	public static StringBuffer all_phone_list=new StringBuffer();
	
	public static List<String> listItem_username=new ArrayList<String>();
	/**
	 * Normalized number to userInfo, filled by getPhoneContacts; a later row with the same number
	 * replaces the earlier entry.
	 */
	private static HashMap<String ,Object> mContactsIcon_id_a=new HashMap<String ,Object>() ;
	
	// Each entry holds the name, number and icons of a contact
	public static ArrayList<HashMap<String, Object>> listItem=new ArrayList<HashMap<String, Object>>();
	
	//userlist : map of number to username
	static HashMap<String, Object> userlist=new HashMap<String, Object>();
	/**
	 * Name to number, the reverse of userlist; on duplicate names the last row written wins, and
	 * header rows map a letter to "del".
	 */
	public static HashMap<String, Object> user_namelist=new HashMap<String, Object>();
	public static HashMap<String, Object> userlistrepeat=new HashMap<String, Object>();
	
	/**
	 * Rows with keys contactIcon, name, number and operate_option; header rows carry a letter as
	 * name and "del" as number.
	 */
	public static ArrayList<HashMap<String, Object>> listItem_vsc_contact=new ArrayList<HashMap<String, Object>>();
	private static String allnumber="";
	public static int send_image_video=0;
	public static ArrayList<HashMap<String, Object>> list_org_phone=new ArrayList<HashMap<String, Object>>();
	public static boolean sip_connect=false;
	public static boolean chat_connect=false;
	/**
	 * Keyed by String.valueOf(profile id), so lookups must convert a long id the same way.
	 */
	public static HashMap<String, Object> AccountList=new HashMap<String, Object>();  //account list
	

	/**
	 * Takes only the most recent task from ActivityManager and compares its top activity's package
	 * with this app's; get(0) throws if the returned list is empty.
	 */
	public static boolean isRunningForeground (Context context) {
	  ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
	  ComponentName cn = ((ActivityManager.RunningTaskInfo)am.getRunningTasks(1).get(0)).topActivity;
	  String currentPackageName = cn.getPackageName();
	  if(!TextUtils.isEmpty(currentPackageName) && currentPackageName.equals(context.getPackageName())) {
	    return true;
	  }
	  return false;
	}
	
	/**
	 * MD5 of the UTF-8 bytes, rendered by commons-codec as 32 lowercase hex characters; gives null
	 * for null input or when MD5 is unavailable.
	 */
	private String gethashstring(String input)
	{
		String hash=null;
		if (input == null) {
			return null;
		} else {
			try {

				MessageDigest md = MessageDigest.getInstance("MD5");
				md.reset();
				byte[] buffer = input.getBytes(Charset.forName("UTF8"));
				md.update(buffer);
				byte[ ] digest = md.digest();
				hash = new String(Hex.encodeHex(digest));

			} catch (NoSuchAlgorithmException e1) {
				e1.printStackTrace();
			}
		}
		return hash;
	}
	
	static public int GetAccountNumber()
	{
		return AccountList.size();
	}

	/**
	 * Clears the cache before reloading, so accounts no longer in the database drop out; with
	 * duplicate ids the last one read wins.
	 */
	static public void GetAccountList(Context paramContext)
    {
      DBAdapter db = new DBAdapter(paramContext);
      db.open();
      List<SipProfile> accounts = db.getListAccounts();
      AccountList.clear();
      for (SipProfile acc : accounts)
      {
    	  AccountList.put(String.valueOf(acc.id), acc);
      }
      db.close();
    }

	/**
	 * Null when the id is not in the cache, for example before GetAccountList has run.
	 */
	static public SipProfile GetAccount(long  accountid)
	{
		String accid=String.valueOf(accountid);
		return (SipProfile)AccountList.get(accid) ;
	}
	
	static  public void updateAccount(SipProfile account)
	{
		AccountList.put(String.valueOf(account.id), account);
	}
	
	/**
	 * HashMap iteration order is unspecified, so the returned list has no guaranteed order.
	 */
	static public  List<SipProfile> GetAccountAllList()
	{
		Log.i(THIS_FILE, "GetAccountAllList AccountList.size:"+AccountList.size());
		
		List<SipProfile> ret=new ArrayList<SipProfile>();
		Iterator l_it = AccountList.entrySet().iterator();
		 while(l_it.hasNext()) {
			 Map.Entry m =(Map.Entry) l_it.next();
			 Log.i(THIS_FILE, "GetAccountAllList id:"+(String)m.getKey());
			 ret.add((SipProfile)m.getValue());
		 }
		
		
		return ret ;
		
	}
	
	
	/**
	 * Skips header rows and prefixes each number with a comma, so numbers 123 and 456 give
	 * ",123,456" and an empty list gives "".
	 */
	public static String GetuerAllnumber()
	{
		allnumber="";
		for(int i=0;i<listItem_vsc_contact.size();i++)
		{
			String vscnumber=(String) ((HashMap<String, Object>)listItem_vsc_contact.get(i)).get("number");
			if(vscnumber!=null && !vscnumber.equalsIgnoreCase("del"))allnumber+=","+vscnumber;
		}
		return allnumber;
	}
	
	/**
	 * Stores the account under its own id, not the accountId argument, which only goes into the
	 * broadcast; the full profile travels as "accbody" and the result is always true.
	 */
	public static boolean setAccountActiveBybody(long accountId, boolean active,SipProfile account,Context context) {
		
		account.active =active ;
		
		AccountList.put(String.valueOf(account.id), account);
		
		Intent publishIntent = new Intent("com.LorreTix.service.ACCOUNT_ACTIVE_CHANGED");
		publishIntent.putExtra("acc_id", accountId);
		publishIntent.putExtra("activate", active);
		publishIntent.putExtra("accbody", account);		
		
		context.sendBroadcast(publishIntent);
		return true;
    }
	
	/**
	 * Returns false and broadcasts nothing when the account is not cached; otherwise the cached
	 * object itself is changed.
	 */
	public static boolean setAccountActive(long accountId, boolean active,Context context) {
		SipProfile account = GetAccount(accountId);
        boolean ret=false;
		if (account != null) {
			account.active = active;
			
			AccountList.put(String.valueOf(account.id), account);
			
			Intent publishIntent = new Intent("com.LorreTix.service.ACCOUNT_ACTIVE_CHANGED");
			publishIntent.putExtra("acc_id", accountId);
			publishIntent.putExtra("activate", active);
			
			context.sendBroadcast(publishIntent);
			ret=true;
		}
		return ret;
    }
	
	
	/**
	 * A null or empty argument leaves the current list as it is instead of clearing it.
	 */
	public  static  void Resetvsc_contact(ArrayList<HashMap<String, Object>> vscuserlist_b)
	{
		
		if(vscuserlist_b!=null && vscuserlist_b.size()>0)
		{
			listItem_vsc_contact.clear();
			listItem_vsc_contact.addAll(vscuserlist_b);
		}
	}
	
	public static String GetuernumberByname(String username)
	{
		
		return null;
	}
	
	
	/**
	 * Keys are numbers normalized by getPhoneContacts (digits only, one leading zero dropped), so
	 * "0123-456" must be looked up as "123456".
	 */
	public static String GetuernameBynumber(String number)
	{
		if(number==null)return null;
		else return (String) userlist.get(number);
	
	}
	
	/**
	 * As with Resetvsc_contact, null or empty input keeps the existing map.
	 */
	public  static  void Resetuserlist(HashMap<String, Object> userlist_b)
	{
		
		if(userlist_b!=null && userlist_b.size()>0)
		{
			userlist.clear();
			userlist.putAll(userlist_b);
		}
	}
	
	
	
	/**
	 * Keyed by normalized number; null before any load or for a null argument.
	 */
	public static userInfo GetUserInfoBynumber(String UserPhoneNumber)
	{
		if((UserPhoneNumber!=null) && mContactsIcon_id_a.size()>0)
		{
			 return (userInfo) mContactsIcon_id_a.get(UserPhoneNumber);

		}   
		return null;

	}
	
	
	
	public static int  GetItemNumber()
	{		
		return listItem_username.size();
	}


	/**
	 * Linear scan in sorted order; the first row whose number matches, ignoring case, wins, and
	 * the scan stops at any row with a null number.
	 */
	public static String GetUsername(String phonenumber)
	{	
		String usernameRet = null;
		int i=0;
		HashMap<String, Object> map;

		for( i=0;i<listItem.size();i++)
		{
			map=listItem.get(i);
			String getphonenumber=(String)map.get("number");
			if(getphonenumber==null)break;
			if(getphonenumber.equalsIgnoreCase(phonenumber)) 
			{				
				usernameRet=(String)map.get("name");
				break;
			}     
			
		}
		return usernameRet;  
	}
   
	
	/**
	 * These getters hand out the live static lists, so callers see later reloads and their changes
	 * affect every other reader.
	 */
	public static List<String> getusername_list() {
		if(listItem_username!=null)return listItem_username;
		else return null;

	}	
	
	public static ArrayList<HashMap<String, Object>> getList_q() {
		if(listItem!=null)return listItem;
		else return null;

	}
	
	public static ArrayList<HashMap<String, Object>> getvscphonebookList_q() {
		if(listItem_vsc_contact!=null)return listItem_vsc_contact;
		else return null;

	}
	


	Context mContext=null;
	/**
	 * Clears two of the shared lists at once, so until getPhoneContacts runs, GetItemNumber
	 * returns 0 and GetUsername finds nothing.
	 */
	public GetPhoneBook(Context context)
	{
		listItem_username.clear();
		listItem.clear();
		mContext=context;
	}
	
	
	/**
	 * Per-instance scratch list shared by getPhoneContacts, get_vsc_phone_book and haveexistchar;
	 * each builder clears it when done.
	 */
	List<Content_body> list_tmp=new ArrayList<Content_body>();
	
	/**
	 * One row before sorting; getKey returns the name used for ordering and for the initial-letter
	 * test.
	 */
	public class Content_body {
		public String  username;
		public String  phonenumber;
		public long titlepicid;
		public long indexpicid;
		
		public Content_body(String musername,String mphonenumber,long mtitlepicid,long mindexpicid) {
			username=musername;
			phonenumber=mphonenumber;
			titlepicid=mtitlepicid;
			indexpicid=mindexpicid;
		}
		
		public String  getKey() {
			return username;
		}
	}
	
	/**
	 * Orders by name, ignoring case; "A" sorts before "Alice" because a prefix compares lower, so
	 * each header lands just before its names, and names starting with digits come before "A".
	 */
	public class ContentComparator implements Comparator<Object>  {
		public int compare(Object o1,Object o2) {
			Content_body c1 = (Content_body) o1;
			Content_body c2 = (Content_body) o2;
			int flag;
			if(c1.getKey()==null ||c2.getKey()==null){ 
				return -1;
			}
			
			if (c1.getKey().compareToIgnoreCase(c2.getKey()) > 0){
				flag = 1;
			}
			else if (c1.getKey().compareToIgnoreCase(c2.getKey()) == 0){
				flag= 0;
			}
			else {
				flag = -1;
			}
			return flag;
         }
	}
	
	
	/**
	 * Returns 1 if any name in list_tmp starts with the given letter, ignoring case, so "bob"
	 * counts for "B"; headers added earlier start with other letters and do not match.
	 */
	int haveexistchar(String stchar)
	{
		
		String name_user=null;		
		Content_body content=null;
	
		for(int i=0;i<list_tmp.size();i++)
		{
		
			content=(Content_body) list_tmp.get(i);
			name_user= content.getKey();
			if(name_user!=null && stchar!=null && name_user.toUpperCase().indexOf(stchar.toUpperCase())==0)
			{
				return 1;
			}
		}
		
		return 0;
	}
	
	
	
	/**
	 * Matches rows whose DATA1 equals the number exactly, as stored, and handles only the first
	 * row with a non-empty number; the cursor is closed on the early return and on the normal
	 * exit.
	 */
	public void getPhoneContactsBynumber(String number) {
		ContentResolver resolver = mContext.getContentResolver();


		Cursor phoneCursor = resolver.query(Phone.CONTENT_URI,PHONES_PROJECTION, Data.DATA1+"=?", new String[] { String.valueOf(number) }, null);
		if(phoneCursor != null)
		{
			while (phoneCursor.moveToNext())
			{    
				//Get the phone number
				String phoneNumber = phoneCursor.getString(PHONES_NUMBER_INDEX);
				//The phone number can not be empty
				if (TextUtils.isEmpty(phoneNumber))
					continue;
				
				//Get the contact name
				String contactName = phoneCursor.getString(PHONES_DISPLAY_NAME_INDEX);


				//Get the contact ID
				Long contactid = phoneCursor.getLong(PHONES_CONTACT_ID_INDEX);


				//Get the icon ID
				Long photoid= phoneCursor.getLong(PHONES_PHOTO_ID_INDEX);

               
                //There may be no photo of the contact display the default icon
				if (photoid > 0){

					Uri uri =ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI,contactid);
					InputStream input = ContactsContract.Contacts.openContactPhotoInputStream(resolver, uri);
					Bitmap contactPhoto =BitmapFactory.decodeStream(input);
				}else{				
					// getLong returns 0 for a null photo column, so contacts without a photo take
					// this default icon.
					int nicon=R.drawable.ic_button_contacts;
					Bitmap contactPhoto = BitmapFactory.decodeResource(mContext.getResources(), nicon);
				}
				
				
				phoneCursor.close();
				return;
			}
			phoneCursor.close();
		
			
		

			

		}
	}
	
	
	public void getPhoneContacts() {
		Log.i(THIS_FILE, " getPhoneContacts ");

		long  titlepicid= R.drawable.newsgba1; 
		long  indexpicid= R.drawable.newsgba2; 
		
		PreferencesProviderWrapper  cfprefProviderWrapper  = new PreferencesProviderWrapper(mContext);
		
		cfprefProviderWrapper.getPreferenceStringValue("countrycode", "none").trim();		
		// Every shared list is emptied first, so repeated calls rebuild rather than accumulate.
		listItem_username.clear();
		listItem.clear();
		mContactsIcon_id_a.clear();
		userlist.clear();
		user_namelist.clear();
		userlistrepeat.clear();
		list_org_phone.clear();
		
		ContentResolver resolver = mContext.getContentResolver();


		// No selection or sort order; the order is set later by ContentComparator.
		Cursor phoneCursor = resolver.query(Phone.CONTENT_URI,PHONES_PROJECTION, null,null,null);

		if(phoneCursor != null)
		{
			while (phoneCursor.moveToNext())
			{  
				//Get the phone number
				String phoneNumber = phoneCursor.getString(PHONES_NUMBER_INDEX);
				
				//The phone number can not be empty
				if (TextUtils.isEmpty(phoneNumber))
					continue;
				
				//Get the contact name
				String contactName = phoneCursor.getString(PHONES_DISPLAY_NAME_INDEX);
				if(contactName==null)contactName="";
				if(phoneNumber==null)phoneNumber="";

				//Get the contact ID
				Long contactid = phoneCursor.getLong(PHONES_CONTACT_ID_INDEX);


				//Get the icon ID
				Long photoid= phoneCursor.getLong(PHONES_PHOTO_ID_INDEX);
				InputStream input =null;
                Log.i(THIS_FILE, " getPhoneContacts phoneNumber:"+phoneNumber+" contactName:"+contactName);
				contactName=contactName.trim();
				// After this, names contain no commas.
				contactName=contactName.replaceAll(","," ");
				// Keeps digits only: "+1 (555) 010-0199" becomes "15550100199"; list_org_phone
				// gets this form before the zero strip below.
				phoneNumber=phoneNumber.replaceAll("[^0-9]", "");
				HashMap<String, Object> map2=new HashMap<String, Object>();
				map2.put("name", contactName);
				map2.put("number", phoneNumber);
				list_org_phone.add(map2);
	            // Only one leading zero is removed, so "0034" becomes "034"; a number left with no
	            // digits stays as an empty key.
	            if(phoneNumber.indexOf("0")==0)
				{
					phoneNumber=phoneNumber.replaceFirst("0", "");
				}
				Log.i(THIS_FILE, " After phoneNumber:"+phoneNumber+" contactName:"+contactName);
                 
                 userInfo xmpp_contact_info=new userInfo(contactName, phoneNumber, contactid, photoid, input);
  				 mContactsIcon_id_a.put(phoneNumber, xmpp_contact_info);
				 
				// One entry per provider row, duplicates included, in the form "number name".
				listItem_username.add(phoneNumber+" "+contactName);
				list_tmp.add(new Content_body(contactName,phoneNumber,titlepicid,indexpicid));

			}
			phoneCursor.close();


		}


		// add a section header for each initial letter in use
		for(int k=0;k<26;k++)
		{
			// 65 is 'A', so only A to Z get headers; names starting with other characters get
			// none.
			char test=(char)(k+65);
			if(haveexistchar(String.valueOf(test))==1)
			{
				 list_tmp.add(new Content_body(String.valueOf(test),"del",0,0));
			}
		}
		// Emptied again so the loop below can use userlist to detect repeated numbers.
		userlist.clear();
		userlistrepeat.clear();
		
		Content_body content=null;
		HashMap<String, Object> map;
		ContentComparator comp = new ContentComparator();
		java.util.Collections.sort(list_tmp, comp);

		for(int i=0;i<list_tmp.size();i++)
		{

			content=(Content_body) list_tmp.get(i);
			map=new HashMap<String, Object>();
			String usname=(String) userlist.get(content.phonenumber);
			
			// Once a number is seen, later rows with it are skipped, so only the first in sorted
			// order survives ("Alice" 123 beats "Bob" 123); header rows always pass.
			if(usname!=null && (!(content.phonenumber.equalsIgnoreCase("del"))))
				continue;
		
			    userlist.put(content.phonenumber,content.username);
			    user_namelist.put(content.username,content.phonenumber);
				map.put("contactIcon", R.drawable.all_contact_icon);
				map.put("name", content.username);
				map.put("number", content.phonenumber);
				map.put("operate_option", R.drawable.contact_to_call);
				listItem.add(map);
		}
		list_tmp.clear();
        // Must follow the loop above, because get_vsc_phone_book resolves names through userlist.
        this.get_vsc_phone_book();
		
	}
	
	/**
	 * In entries built by getPhoneContacts the photo stream is always null; the contact and photo
	 * ids are what identify the picture.
	 */
	public class userInfo {
		
		private String username=null;
		private String  phonenumber=null;
		private Long  contactid=null;
		private Long  photoid=null;
		private InputStream  photoinput=null;
		
		public userInfo(String username,String phonenumber,Long  contactid,Long  photoid,InputStream photoinput) {
			
			this.username=username;
			this.phonenumber=phonenumber;
			this.contactid=contactid; 
			
			this.photoid=photoid;
			this.photoinput=photoinput;
			
		}
		
		public String  GetuserName() {
			return username;
		}
		
		public String  Getusernumber() {
			return phonenumber;
		}
		
		
		public Long Getusercontactid() {
			return contactid;
		}
		
		public InputStream Getuserphotoinput() {
			return photoinput;
		}
		
		public Long Getuserphotoid() {
			return photoid;
		}
		
	}	
	
		/**
		 * Returns 0 in every case, including when the database fails to open after the toast is
		 * shown.
		 */
		int get_vsc_phone_book()
		{

			Log.d(THIS_FILE,"get_vsc_phone_book ................");
            listItem_vsc_contact.clear();
            list_tmp.clear();
            
		    DBAdapter database=null;
			database = new DBAdapter(mContext);
			
			try
			{
				database.open();
			}catch(SQLException e)
			{		
				 Toast.makeText(mContext, "Sqlite SQLException,please try again.", Toast.LENGTH_LONG).show();
				 return 0;
			}
			List<contactbody> accountsList = database.getListContacts();
			for(contactbody contact : accountsList)
			{	
				// A missing name falls back to the number; contacts with no number are dropped.
				if(contact.username==null)contact.username=contact.usernumber;
				if(contact.usernumber==null || contact.usernumber.length()==0)continue;
				
				
				long  titlepicid= R.drawable.newsgba1; 
				long  indexpicid= R.drawable.newsgba2; 
				
				// A name equal to the number means no real name, so the phone-book name is used;
				// if the number is not in userlist, the contact is left out entirely.
				if(contact.usernumber.equalsIgnoreCase(contact.username))
				{
					String username=(String)userlist.get(contact.usernumber);
					if(username==null)continue;
					if(username!=null && (!(username.equalsIgnoreCase(contact.usernumber)))) contact.username=username;
					
				}
				list_tmp.add(new Content_body(contact.username,contact.usernumber,titlepicid,indexpicid));
				Log.d(THIS_FILE,"contact :"+contact.id);
				Log.d(THIS_FILE,"contact :"+contact.username);
				Log.d(THIS_FILE,"contact :"+contact.usernumber);
	
			}
			database.close();
			// add a section header for each initial letter in use
		
			for(int k=0;k<26;k++)
			{
				// With no contacts left, no header rows are added.
				if(list_tmp.size()<=0) break;
				char test=(char)(k+65);
				if(haveexistchar(String.valueOf(test))==1)
				{
					 list_tmp.add(new Content_body(String.valueOf(test),"del",0,0));
				}
			}
			Content_body content=null;
			HashMap<String, Object> map;
			ContentComparator comp = new ContentComparator();
			java.util.Collections.sort(list_tmp, comp);

			// Unlike the phone-book list, rows here are not merged by number.
			for(int i=0;i<list_tmp.size();i++)
			{
				
				content=(Content_body) list_tmp.get(i);
				map=new HashMap<String, Object>();
				
			
				map.put("contactIcon", R.drawable.all_contact_icon);
				map.put("name", content.username);
				map.put("number", content.phonenumber);
				map.put("operate_option", R.drawable.contact_to_call);
				listItem_vsc_contact.add(map);
                
			 }	
			
			// Cleared so the next build starts from an empty scratch list.
			list_tmp.clear();
			
			
			return 0;
		}
	

}
