/*
 * Screen for composing a new group chat: the user picks a group photo, adds members through
 * another screen and names the group, and Done returns all of it to the caller. A picked image is
 * decoded at reduced size, cut to a 65x80 thumbnail, saved as a JPEG under an MD5-derived name in
 * external storage and uploaded on a background thread. The member picker returns names, numbers
 * and a count that fill the form. On Done, the photo name and thumbnail become a URL and an icon
 * extra, included only after a photo was picked and decoded.
 */
package com.LorreTix.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.LorreTix.R;
import com.LorreTix.utils.Http_upload;
import com.LorreTix.utils.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.codec.binary.Hex;

public class groupchat extends Activity {
	private static final String THIS_FILE = "groupchat";
	ImageButton group_chat_photo;
	EditText group_chat_userlist = null;
	EditText group_chat_groupname_txt = null;
	TextView group_chat_usernumber = null;
	Button group_chat_select_done = null;
	
	/**
	 * Filled from the member picker's result; empty until members are chosen.
	 */
	String usernumber="";
	/**
	 * Member count from the picker, shown as count/10 and returned under account.
	 */
	int account=0;
	/**
	 * Timestamp pattern used only to build a unique photo file name before hashing.
	 */
	private DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
	/**
	 * Ends with a slash because file names are appended to it directly.
	 */
	String xmpp_chat_filepath="";
	String PhtofileName="";
	String file_proxyaddress="";
	Bitmap bitmap_Thumb=null;
	
	/**
	 * Returns the MD5 digest of the UTF-8 bytes as 32 lowercase hex characters; null input, or a
	 * platform without MD5, yields null, which the caller replaces with the unhashed name.
	 */
	private String gethashstring(String str)
    {
    	String result=null;
    	if (str == null) {
    	    result = null;
    	}
    	else
    	{
    		try {
        	    final MessageDigest messageDigest = MessageDigest.getInstance("MD5");
        	    messageDigest.reset();
        	    messageDigest.update(str.getBytes(Charset.forName("UTF8")));
        	    final byte[] resultByte = messageDigest.digest();
        	    result = new String(Hex.encodeHex(resultByte));
        	}
        	catch (final NoSuchAlgorithmException e) 
        	{
        	    e.printStackTrace();
        	}
    	}
    	return result;
    }
	
	/**
	 * Resolves a content URI to a file path through the MediaStore DATA column; returns null when
	 * the query gives no cursor, the column is absent or there is no row.
	 */
	public String getPath(Uri uri) 
	{
		String[] projection = { MediaStore.Images.Media.DATA };
		Cursor cursor = managedQuery(uri, projection, null, null, null);
		if (cursor == null)
			return null;
		int column_index = cursor
				.getColumnIndex(MediaStore.Images.Media.DATA);
		if ((column_index < 0) || !cursor.moveToFirst())
			return null;
		return cursor.getString(column_index);
	}
	
	/**
	 * Writes bm as a quality-100 JPEG to FilePath + FileName, so FilePath must end with a
	 * separator; returns false without writing if any argument is null.
	 */
	private boolean SaveFile(Bitmap bm, String FilePath, String FileName)
			throws IOException {
		boolean succ = false;
		if ((FilePath == null) || (FileName == null) || (null == bm)) {
			return succ;
		}
		File mf = new File(FilePath);
		if (!mf.exists()) {
			// mkdir creates only the last directory level; the parent must already exist.
			mf.mkdir();
		}
		File workfile = null;

		workfile = new File(FilePath + FileName);
		boolean flag = mf.exists();
		if (flag == true) {
			// Removes an earlier file of the same name before writing.
			workfile.delete();
		}
		File capturefile = new File(FilePath + FileName);
		BufferedOutputStream bs = new BufferedOutputStream(
				new FileOutputStream(capturefile));
		// compress returns false if encoding fails, and that flag is the method's result.
		succ = bm.compress(Bitmap.CompressFormat.JPEG, 100, bs);
		if (succ) {
			bs.flush();
			bs.close();
		}
		return succ;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.group_chat);
	
		bitmap_Thumb=null;
		// Photos are saved under voicefile in external storage; SaveFile concatenates names onto
		// this path.
		xmpp_chat_filepath=Environment.getExternalStorageDirectory().toString()+"/voicefile/";
		file_proxyaddress=getResources().getString(R.string.file_proxyaddress);
		group_chat_photo=(ImageButton) findViewById(R.id.group_chat_photo);
		group_chat_userlist=(EditText) findViewById(R.id.group_chat_userlist);
		group_chat_groupname_txt=(EditText) findViewById(R.id.group_chat_groupname_txt);
		group_chat_groupname_txt.setText("");
		group_chat_userlist.setText("");
		group_chat_usernumber=(TextView) findViewById(R.id.group_chat_usernumber);
		
		group_chat_select_done=(Button) findViewById(R.id.group_chat_select_done);
		group_chat_photo.setOnClickListener(new OnClickListener() 
		{
			public void onClick(View arg0) 
			{

				Intent intent = new Intent();

				/* 開啟Pictures畫面Type設定為image */
				intent.setType("image/*");

				/* 使用Intent.ACTION_GET_CONTENT這個Action */
				intent.setAction(Intent.ACTION_GET_CONTENT);

				/* 取得相片後返回本畫面 */
				startActivityForResult(Intent.createChooser(intent,
						"Select Picture"), 201);

			}
		});
		
	group_chat_select_done.setOnClickListener(new OnClickListener() 
	{
		public void onClick(View arg0) 
		{
			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			if ((group_chat_groupname_txt != null)&& (group_chat_groupname_txt.getWindowToken() != null))
				imm.hideSoftInputFromWindow(group_chat_groupname_txt.getWindowToken(), 0);
			
			if ((group_chat_userlist != null)&& (group_chat_userlist.getWindowToken() != null))
				imm.hideSoftInputFromWindow(group_chat_userlist.getWindowToken(), 0);
			
			Intent Intent_chat_user = groupchat.this.getIntent();                 
			Bundle b =new Bundle();
			if( (bitmap_Thumb!=null) && (PhtofileName!=null) )
			{
				PhtofileName.length();
			}
			// Path segment of the form /yyyy/MM/ from the current year and month, placed between
			// the proxy address and the file name in the thumbnail URL.
			SimpleDateFormat formatdate2 = new SimpleDateFormat("/yyyy/MM/");
			Long timestamp=System.currentTimeMillis();
			String time=formatdate2.format(new Date(timestamp));
			if( (PhtofileName!=null) && (PhtofileName.length()>0) )
			{
				b.putString("thumbnailurl",file_proxyaddress+time+PhtofileName);
			}
			b.putInt("account",account);
			// The icon goes in only when a thumbnail exists and has a name, matching the URL
			// condition above.
			if( (bitmap_Thumb!=null) && (PhtofileName!=null) && (PhtofileName.length()>0) )
			{
				b.putParcelable("usericon", bitmap_Thumb);
			}
	    	b.putString("username",group_chat_userlist.getText().toString().trim());
	    	b.putString("usernumber",usernumber);

	    	
	    	b.putString("groupname",group_chat_groupname_txt.getText().toString().trim());
            
			// Extras are added to the intent that launched this screen, so its original extras
			// travel back as well, returned with result code 20.
			Intent_chat_user.putExtras(b);
			
			groupchat.this.setResult(20,Intent_chat_user);
			groupchat.this.finish();
		
		}
	});
	
	ImageButton group_chat_adduser=(ImageButton) findViewById(R.id.group_chat_adduser);
	group_chat_adduser.setOnClickListener(new OnClickListener() 
	{
		public void onClick(View arg0) 
		{

			// Member selection uses request code 200; onActivityResult handles only result code 10
			// from it.
			Intent Intent_addusertogroup_chat = new Intent(groupchat.this,selcet_group_chat_friends.class);

			startActivityForResult(Intent_addusertogroup_chat,200);

		}
	});
	
	
	
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
         if (requestCode == 201) 
         {
             if (resultCode == RESULT_OK) 
             {
                  Uri uri = data.getData();
                  if (uri != null) 
                  {
                     String selectedImagePath = getPath(uri);
                     if (selectedImagePath != null) 
                     {
						// Decode Bitmap
						BitmapFactory.Options options =new BitmapFactory.Options();
						// inSampleSize 2 decodes at half width and height, e.g. 2000x1500 becomes
						// 1000x750, cutting memory before thumbnailing.
						options.inSampleSize = 2;
						options.inJustDecodeBounds = false;
						Bitmap bitmap = BitmapFactory.decodeFile(selectedImagePath , options);
						// A null decode is only logged; otherwise the bitmap is cut to a 65x80
						// thumbnail and, with OPTIONS_RECYCLE_INPUT, the decoded bitmap is
						// recycled.
						if (bitmap == null)
							Log.d(THIS_FILE,"Handle_existing_image bitmap :"+bitmap);
						else
						{
							// Get Thumnail
							bitmap_Thumb = ThumbnailUtils.extractThumbnail(bitmap, 65, 80,
									ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
							Long timestamp=System.currentTimeMillis();
							String time=formatter.format(new Date());
							// The name starts as date-time plus milliseconds, then is replaced by
							// its MD5 hex so it has a fixed 32-character form without separators;
							// the raw form is kept if hashing returns null.
							PhtofileName=time+"-"+timestamp;

							PhtofileName=gethashstring(PhtofileName);
							if(PhtofileName==null)
								PhtofileName=time+"-"+timestamp;
							// Save File
							try 
							{
								boolean saveok=false;
								// The upload and the button image happen only if the JPEG was
								// written.
								saveok = SaveFile(bitmap_Thumb,xmpp_chat_filepath,PhtofileName);
								if (saveok)
								{
									// Post File to Server
									SendThunmFileToServerByHttp r = new SendThunmFileToServerByHttp(xmpp_chat_filepath+PhtofileName);
									// Upload runs on its own thread so network I/O stays off the
									// main thread; failures are only printed.
									new Thread(r).start();
				            	    
				            	    ImageButton addphto=(ImageButton) findViewById(R.id.group_chat_photo);
				            	    // Shows the thumbnail as the photo button's background.
				            	    addphto.setBackgroundDrawable(new BitmapDrawable(getResources(), bitmap_Thumb));
								}
							}
							catch (IOException e)
							{
								e.printStackTrace();
							}

						}
                     }
                  }
             }
         }
         else     if (requestCode == 200) 
         {
	          // The picker signals a selection with result code 10; its extras replace the current
	          // member list rather than adding to it.
	          if (resultCode == 10) 
	          {
	        	  Bundle b =data.getExtras();
	        	  if(b!=null)
	        	  {
	        	  	usernumber=b.getString("usernumber");
	        	    String username=b.getString("username");
	        	    account=b.getInt("account", 0);
	        	    Log.d(THIS_FILE,"usernumber:"+usernumber);
	    	 		Log.d(THIS_FILE,"username:"+username);
	    	 		group_chat_userlist.setText(username);
	    	 		// e.g. 3 selected members display as 3/10.
	    	 		group_chat_usernumber.setText(account+"/10");
	    	 		
	        	  }
	          }
         }
	}
	
	/**
	 * Runnable that uploads one saved file path with Http_upload; exceptions are caught and
	 * printed so the thread ends quietly.
	 */
	class SendThunmFileToServerByHttp implements Runnable 
	{
		private String FileAddr;
		public SendThunmFileToServerByHttp(String FileAddr)
		{
			this.FileAddr=FileAddr;
		}
		public void run() 
		{
			try
			{
				Http_upload.UpLoadFileToServer(FileAddr,groupchat.this);
		
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}
	
}
