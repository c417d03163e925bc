/*
 * Shows the members of an existing chat group and lets the user add members, change the group
 * icon, resend the group message or delete the group. onCreate fills listItem_group from the
 * launching intent's comma-separated numbers and binds it through GroupSimpleAdapter. The add and
 * photo buttons start other activities with request codes 200 and 201, whose results return in
 * onActivityResult. The add and resend paths send one XMPP packet per member through xmppsetting,
 * chaining each returned message id into the next packet, then store one outgoing history row via
 * SaveMsgGroupToDb and broadcast a change notice. The back key and the delete button hand results
 * back to the caller.
 */
package com.LorreTix.ui;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.LorreTix.R;
import com.LorreTix.db.DBAdapter;
import com.LorreTix.utils.DB_DATA_OP;
import com.LorreTix.utils.Http_upload;
import com.LorreTix.utils.Log;
import com.LorreTix.utils.PreferencesProviderWrapper;
import com.LorreTix.utils.TimeRender;
import com.LorreTix.utils.Xmpp_MsgBody;
import com.LorreTix.utils.xmppsetting;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.codec.binary.Hex;

/**
 * listItem_group holds one map per displayed member, with keys "name", "number" and "contactIcon".
 * It is the adapter's backing list, so adding to it and calling notifyDataSetChanged updates the
 * screen.
 */
public class EditGroup extends Activity{
		
	//ArrayList
	ArrayList<HashMap<String, Object> > listItem_group = null;		
	/**
	 * Keyed by member number with the name as value; onActivityResult checks it so a number
	 * already in the group is not added twice.
	 */
	HashMap<String, Object> map_group = null;
    /**
     * Produces the readable timestamp that, with the millisecond clock, seeds the picked photo's
     * file name.
     */
    private DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
    private static final String THIS_FILE = "EditGroup";
	/**
	 * Set in onCreate to a directory ending in a slash; SaveFile and the upload both join it to
	 * the file name by plain concatenation, so the trailing slash is required.
	 */
	String xmpp_chat_filepath = "";
	/**
	 * Empty until a picture is chosen and saved; only then does the add-member path attach a
	 * "thumbnailurl" to its packets.
	 */
	String PhtofileName = "";
	String file_proxyaddress = "";
	/**
	 * Taken from the "groupname" extra; every database read and update in this activity is keyed
	 * on it.
	 */
	String groupname_str = "";
	
	GroupSimpleAdapter list_group_Adapter = null;
	
	/**
	 * Returns the MD5 digest of the UTF-8 bytes as a 32-character hex string, or null for null
	 * input or when MD5 is unavailable. The caller falls back to the unhashed name on null.
	 */
	private String gethashstring(String inputstr)
    {
	    String digest_filepath=null;
	    if(inputstr==null) return null;
	    try {
	             MessageDigest md = MessageDigest.getInstance("MD5");
	             md.reset();	     

	        	 md.update(inputstr.getBytes(Charset.forName("UTF8")));
	 		     byte[] resultByte = md.digest();			
	 		     digest_filepath = new String(Hex.encodeHex(resultByte));

	         } catch (NoSuchAlgorithmException e)
	         {
	        	 digest_filepath=null;
	        	 e.printStackTrace();
	         }
	    
	    return digest_filepath;
	    
    }
	
    /**
     * Looks up the MediaStore DATA column for the picked content URI and returns the first row's
     * file path. It returns null when there is no cursor, no such column or no rows, and the
     * caller then skips the image.
     */
    public String getPath(Uri uri) {
        String[] projection = { MediaStore.Images.Media.DATA };
        Cursor cursor = managedQuery(uri, projection, null, null, null);
        if(cursor==null) return null;
        int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
        if(column_index<0 || !cursor.moveToFirst()) return null;
        return cursor.getString(column_index);
    }
	
    /**
     * Writes the bitmap as a quality-100 JPEG to FilePath+FileName, replacing any earlier file. It
     * returns true only when compression succeeds, and returns false at once for any null
     * argument. Errors opening the output file propagate as IOException.
     */
    private boolean SaveFile(Bitmap mBitmap,String FilePath,String FileName)  throws IOException{
		boolean issaved =false;
		if(FilePath==null || FileName==null || mBitmap==null) return false;

		//mkdir
		File pathfile = new File(FilePath);
		// mkdir creates only the last directory level, so the parent of FilePath must already
		// exist.
		if(pathfile.exists()==false) {
			pathfile.mkdir();
		}
	   
	    File filecap2 = new File(FilePath+FileName);
	    if(pathfile.exists() ){
	    	  filecap2.delete();
	  	    }
	    File capturefile = new File(FilePath+FileName);
	    BufferedOutputStream bs = new BufferedOutputStream(new FileOutputStream(capturefile) );
	    boolean succ = mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bs);
	    if(succ)
	    {
	            bs.flush();
		        bs.close();
		        issaved =true;
	    }
		return issaved;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		if(requestCode==200)
		{
			// Result 10 carries "usernumber" separated by commas and "username" separated by
			// semicolons, paired by index.
			if(resultCode==10)
			{ 
			   Bundle bunde_data = data.getExtras();
			   if(bunde_data!=null)
			   {
			      String usernumberrecv = bunde_data.getString("usernumber");
			      String usernamerecv = bunde_data.getString("username");
			      if(usernumberrecv==null ||usernamerecv==null) return;
				  String [] arraynumber = usernumberrecv.split(",");
				  String [] arrayname = usernamerecv.split(";");
				  // The loop stops at the shorter array. For example, "111,222" with "Ann;Bob"
				  // adds two rows, while "111,222" with "Ann" adds only 111.
				  for(int i=0;i<arraynumber.length && i<arrayname.length;i++){
					  Log.d(THIS_FILE,"SendGroupnumber:"+arraynumber[i]);
					  // Numbers already in map_group are skipped, so selecting an existing member
					  // again neither duplicates the row nor changes its name.
					  if(arraynumber[i]!=null &&  map_group.get(arraynumber[i])==null ){ 
				         HashMap<String, Object> getmap = new HashMap<String, Object>();
				         getmap.put("name", arrayname[i]);
				         getmap.put("number",arraynumber[i]);
				         Bitmap mbtime_Stamp_Thumb = BitmapFactory.decodeResource(getResources(),R.drawable.all_contact_icon);
				         getmap.put("contactIcon", mbtime_Stamp_Thumb);	
				         map_group.put(arraynumber[i], arrayname[i]); 
				         listItem_group.add(getmap);
					  }				  
				  }
				  if(arraynumber.length>0) list_group_Adapter.notifyDataSetChanged();
				  String getsharename = getResources().getString(R.string.pres_share_name);
				  // Falls back to a fixed preference file name if the resource string is null.
				  if(getsharename ==null) getsharename="comnet_pres_share"; 
		          SharedPreferences spa = getSharedPreferences(getsharename,Context.MODE_PRIVATE);		             
		          String getchatlocaluser = PreferencesProviderWrapper.chatLogin(spa);
		          if(!getchatlocaluser.equalsIgnoreCase("none") && getchatlocaluser!=null)
		          {		           
					    //add database
						String groupname = groupname_str;
						String usernumber = "";
						String username = "";
						if(groupname==null ||groupname.length()==0) return;
						if( listItem_group.size()==0) return;
						// Rebuilds the full member list from listItem_group with a separator after
						// every entry, e.g. "111,222," and "Ann;Bob;". split then drops the
						// trailing empty piece, so the arrays hold one item per member.
						for(int i=0;i<listItem_group.size();i++){
							HashMap<String, Object> userinfo = listItem_group.get(i);
							if(userinfo!=null){
								usernumber = usernumber+userinfo.get("number")+",";
								username = username+userinfo.get("name")+";";
							}
							
						}
						DBAdapter database = new DBAdapter(this);
				    	// If the database cannot be opened the method returns after the on-screen
				    	// list has already grown, but before the database update and before any
				    	// message is sent.
				    	try {
							database.open();
						} catch (SQLException e) {
							database=null;	   
							 Toast.makeText(this, "Sqlite SQLException,please try again.", Toast.LENGTH_LONG).show();
							 return;
						}
						if(database!=null && database.isOpen() ){
						    database.updateGroupInfo(groupname,username,usernumber);
						}
						
					    // New members get the group message followed by the group name; members
					    // who were already present get the received names followed by the join
					    // text.
					    String SendMsg= getResources().getString(R.string.send_group_msg);	
					    String SendMsgexist= getResources().getString(R.string.xmpp_add_group_join);	
					    SendMsgexist = usernamerecv+ SendMsgexist;
					    SendMsg = SendMsg +groupname;
					    String[] array = usernumber.split(",");
					    arrayname = username.split(";");
					    String groupinfo ;
					    String msgid = null;
						for(int i=0;i<array.length && i< arrayname.length;i++){
							Log.d(THIS_FILE,"usernumber:"+ array[i] +" username:"+  arrayname[i]);
							HashMap<String,Object> map = new HashMap<String,Object>();
							// The member list in groupinfo gets the local user appended when the
							// number string does not contain it. Because usernumber ends in a
							// comma, "111,222," becomes "111,222,me".
							if(usernumber.indexOf(getchatlocaluser)<0) {
								groupinfo = "name["+groupname+"]"+"member["+usernumber +getchatlocaluser+"]";
							}
							else{
								groupinfo = "name["+groupname+"]"+"member["+usernumber+"]";
							}
							map.put("subject", "10");
							map.put("groupname",groupname);
							map.put("groupinfo",groupinfo);
							map.put("usernameadd",usernamerecv);
							map.put("usernumberadd",usernumberrecv);
							// Builds a year/month path segment that is placed between the proxy
							// address and the photo file name in the thumbnail URL.
							DateFormat formatdate2 = new SimpleDateFormat("/yyyy/MM/");								
							long timestamp = System.currentTimeMillis();
							String time = formatdate2.format(new Date(timestamp));	
							
							if(PhtofileName!=null && PhtofileName.length()>0) map.put("thumbnailurl",file_proxyaddress+time+PhtofileName);

							// The first packet goes out without a msgid. Each later packet carries
							// the id returned by the previous send, and the last returned id names
							// the history row saved below.
							if(msgid!=null) map.put("msgid",msgid);
							// The substring test against the received numbers decides which text a
							// member gets: numbers that were just added receive SendMsg, everyone
							// else receives SendMsgexist.
							if(usernumberrecv.indexOf(array[i])>=0){
							   msgid = xmppsetting.sendPacket_Voice_Msg(array[i], SendMsg,"10",map);
							}
							else{
							   msgid = xmppsetting.sendPacket_Voice_Msg(array[i], SendMsgexist,"10",map);
							}
							
						}
						// One outgoing history row is stored with the group drawable as its icon.
						// The member count and the just-added names and numbers are then written
						// onto the row identified by the final msgid.
						Bitmap phoneicon = BitmapFactory.decodeResource(getResources(),R.drawable.group1);
						SaveMsgGroupToDb(SendMsg,msgid,null,groupname,phoneicon,getchatlocaluser,database); 
						database.updategroupmembernumber(msgid, array.length);
						database.updategroupaddgroupinfo(msgid, usernamerecv,usernumberrecv);
						database.close();
						
						// Tells listeners of this action that chat data changed so they can
						// refresh.
						Intent intent_notify = new Intent("com.LorreTix.phone.ACTION_XMPP_CHAT_C_T_C_MESSAGE");			     
						intent_notify.putExtra("notify", "notify-change");
						sendBroadcast(intent_notify);               						
		         }
		         					  
			   }
			}
		}
		else if(requestCode == 201) {
              if(resultCode == RESULT_OK){  
                  Uri picuri = data.getData();    
                  if(picuri!=null){
                        String selectedImagePath = getPath(picuri);
                        if(selectedImagePath!=null){
                        		BitmapFactory.Options options = new BitmapFactory.Options();
	                    		// inSampleSize 2 decodes at half width and half height, about a
	                    		// quarter of the pixels, before the thumbnail is cut.
	                    		options.inSampleSize = 2;
	                    		options.inJustDecodeBounds=false;
	                    		Bitmap bitmap = BitmapFactory.decodeFile(selectedImagePath, options);
	                    		if(bitmap==null) {
	                    			Log.d(THIS_FILE,"Handle_existing_image bitmap :"+bitmap);
	                    			return;
	                    		}
	                            // Crops and scales to 65×80. OPTIONS_RECYCLE_INPUT frees the
	                            // decoded bitmap, so only bitmap_Thumb may be used after this
	                            // line.
	                            Bitmap bitmap_Thumb = ThumbnailUtils.extractThumbnail(bitmap, 65,80,ThumbnailUtils.OPTIONS_RECYCLE_INPUT); 
	                            long timestamp = System.currentTimeMillis();
	            	            String time = formatter.format(new Date());	
	            	        	// The name starts as "<formatted time>-<millis>" and is replaced
	            	        	// by its MD5 hex, unless hashing returned null.
	            	        	PhtofileName = time+"-"+timestamp;
	            	        	PhtofileName = gethashstring(PhtofileName);
	            	        	if(PhtofileName==null) PhtofileName = time+"-"+timestamp;
	                    		
	                    		try {
	        						// Only after a successful save is the thumbnail uploaded on a
	        						// worker thread, shown on the button and stored as the group
	        						// icon. If the save fails nothing visible changes, and
	        						// IOException is only printed.
	        						if(SaveFile(bitmap_Thumb,xmpp_chat_filepath,PhtofileName)==true){
	        							 //send thumafile to server
	        							SendThunmFileToServerByHttp  mBsendLogfile = new SendThunmFileToServerByHttp(xmpp_chat_filepath+PhtofileName);
	        					         Thread send_file_trhead = new Thread(mBsendLogfile);
	        					         send_file_trhead.start();
	        					         
		            	                 Button addphto = (Button)findViewById(R.id.addphto);  
			            	             addphto.setBackgroundDrawable(new BitmapDrawable(getResources(), bitmap_Thumb)); 
	        							   
	            	                 	DBAdapter database = new DBAdapter(this);	
	 
	            	            		try {
	            							database.open();
	            						} catch (SQLException e) {
	            							database=null;	   
	            							 Toast.makeText(this, "Sqlite SQLException,please try again.", Toast.LENGTH_LONG).show();
	            							 return;
	            						}
	      
	    								database.updateGroupIcon(groupname_str,bitmap_Thumb);
	            				    	database.close();
	   										
	            					}
	                    		} catch (IOException e) {
	        						e.printStackTrace();
	        					}	                                	                                                       
                        }
                  }
              }    
          }        
	}
    
    
    
    
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.editgroup);
		
		file_proxyaddress = getResources().getString(R.string.file_proxyaddress);
		// The external storage root plus "/voicefile/" is where picked thumbnails are written
		// before upload.
		xmpp_chat_filepath = Environment.getExternalStorageDirectory().toString()+"/voicefile/";
		
		String getsharename = getResources().getString(R.string.pres_share_name);
		if(getsharename ==null) getsharename="comnet_pres_share";
        SharedPreferences spa = getSharedPreferences(getsharename,Context.MODE_PRIVATE);		             
        String getchatlocaluser = PreferencesProviderWrapper.chatLogin(spa);
        if(getchatlocaluser.equalsIgnoreCase("none") || getchatlocaluser==null) {
        	Log.d(THIS_FILE,"getchatlocaluser:"+getchatlocaluser);
        	return;
        }
        
		map_group =  new HashMap<String, Object>();
		map_group.clear();
		listItem_group = new ArrayList<HashMap<String, Object>>();	
		  
		TextView groupname =  (TextView)findViewById(R.id.groupname);	
		TextView username =  (TextView)findViewById(R.id.username);	
   	    Button add_friends = (Button)findViewById(R.id.add_friends);     
        Button addphto = (Button)findViewById(R.id.addphto);     
        Button resend_group_btn = (Button)findViewById(R.id.resend_group_btn);   
        Button del_group = (Button)findViewById(R.id.del_group);    
         
        groupname_str = getIntent().getStringExtra("groupname");
	    groupname.setText(groupname_str);
		username.setText(groupname_str);	
	    
		
	    // A failed open shows a toast but setup continues; the button then keeps its layout
	    // background instead of the stored icon.
	    DBAdapter database = new DBAdapter(this);
		try {
			database.open();
		} catch (SQLException e) {
			database=null;	   
			 Toast.makeText(this, "Sqlite SQLException,please try again.", Toast.LENGTH_LONG).show();
		}
		
		if(database!=null && database.isOpen() ){
			Cursor cvget = database.GetGroupInfoBygroupname(groupname_str);
			// Only the first matching row is read. A null blob leaves the button's default
			// background.
			if(cvget!=null){
				if(cvget.getCount()>0)
				{		
					cvget.moveToFirst();
					// column 4 holds the group icon
			   		byte [] cc = cvget.getBlob(4);
		            if(cc!=null){
		           	     Bitmap bmpout1  = BitmapFactory.decodeByteArray(cc, 0, cc.length);	           	    		  
		            	 addphto.setBackgroundDrawable(new BitmapDrawable(getResources(), bmpout1)); 
		            }		
				}
				cvget.close();
			}
		}
		

		
		// The caller must supply this extra, because split is called on it without a null check.
		String SendGroupnumber = getIntent().getStringExtra("SendGroupnumber");
		ListView groupmember_listview = (ListView)findViewById(R.id.groupmember_listview);

        String [] arrayname = SendGroupnumber.split(",");
        for(int i=0;i<arrayname.length;i++){
        	    Log.d(THIS_FILE,"SendGroupnumber:"+arrayname[i]);
			    // The local user is not listed as a member; case is ignored when comparing.
			    if(getchatlocaluser.equalsIgnoreCase(arrayname[i])) continue;
			    HashMap<String, Object> getmap = new HashMap<String, Object>();
				// Names come from the phone book by number, with "Unknown" when the lookup returns
				// null.
				String getusername =  GetPhoneBook.GetuernameBynumber(arrayname[i]);
			    if(getusername==null) getusername="Unknown";
			    getmap.put("name", getusername);
			    getmap.put("number",arrayname[i]);
			    Bitmap mbtime_Stamp_Thumb = BitmapFactory.decodeResource(getResources(),R.drawable.all_contact_icon);
			    getmap.put("contactIcon", mbtime_Stamp_Thumb);	
			    map_group.put(arrayname[i], getusername); 
			    listItem_group.add(getmap);					  
		}

		// Maps list keys to row views; rows never set "datetime", so that view shows an empty
		// string.
		list_group_Adapter = new GroupSimpleAdapter(this, listItem_group,R.layout.group_item,
				new String[] {"contactIcon","name", "number","datetime"},
				new int[] {R.id.contactIcon,R.id.name,R.id.phonenumber,R.id.datetime});
		groupmember_listview.setAdapter(list_group_Adapter);		
		
		// Resend rebuilds the member strings and sends the group message with subject "10" to
		// every listed member, chaining msgids as in onActivityResult. Unlike the add path it
		// attaches no added-member fields or thumbnail URL. It then saves one history row and
		// broadcasts.
		resend_group_btn.setOnClickListener(new View.OnClickListener(){
		    
	        @Override
	        public void onClick(View arg0) {
	        	 String getsharename = getResources().getString(R.string.pres_share_name);
				 if(getsharename ==null) getsharename="comnet_pres_share"; 
		         SharedPreferences spa = getSharedPreferences(getsharename,Context.MODE_PRIVATE);		             
		         String getchatlocaluser = PreferencesProviderWrapper.chatLogin(spa);
		         // Same login gate as onCreate; with no stored chat login nothing is sent.
		         if(getchatlocaluser.equalsIgnoreCase("none") || getchatlocaluser==null) return;
		         
			     String groupname = groupname_str;
			     String usernumber = "";
			     String username = "";
			     if(groupname==null ||groupname.length()==0) return;
			     if( listItem_group.size()==0) return;
				 for(int i=0;i<listItem_group.size();i++){
					  HashMap<String, Object> userinfo = listItem_group.get(i);
					  if(userinfo!=null){
						  usernumber = usernumber+userinfo.get("number")+",";
						  username = username+userinfo.get("name")+";";
					  }	
				}
				DBAdapter database = new DBAdapter(EditGroup.this);
		    	try {
					database.open();
				} catch (SQLException e) {
					 Toast.makeText(EditGroup.this, "Sqlite SQLException,please try again.", Toast.LENGTH_LONG).show();
					 return ;
				}	    	
				
				
			    String SendMsg= getResources().getString(R.string.send_group_msg);	
			    SendMsg = SendMsg +groupname;
			    			    			       
			    String[] array = usernumber.split(",");
			    String[] arrayname = username.split(";");
			    String msgid = null;
				for(int i=0;i<array.length && i< arrayname.length;i++){
					Log.d(THIS_FILE,"usernumber:"+ array[i] +" username:"+  arrayname[i]);
					HashMap<String,Object> map = new HashMap<String,Object>();
					String groupinfo = "";
					if(usernumber.indexOf(getchatlocaluser)<0) {
						groupinfo = "name["+groupname+"]"+"member["+usernumber +getchatlocaluser+"]";
					}
					else{
						groupinfo = "name["+groupname+"]"+"member["+usernumber+"]";
					}
					map.put("subject", "10");
					map.put("groupname",groupname);
					map.put("groupinfo",groupinfo);
					if(msgid!=null) map.put("msgid",msgid);
					msgid = xmppsetting.sendPacket_Voice_Msg(array[i], SendMsg,"10",map);
				}
				Bitmap phoneicon = BitmapFactory.decodeResource(getResources(),R.drawable.group1);
				SaveMsgGroupToDb(SendMsg,msgid,null,groupname,phoneicon,getchatlocaluser,database);
				database.close();
				Intent intent_notify = new Intent("com.LorreTix.phone.ACTION_XMPP_CHAT_C_T_C_MESSAGE");			     
				intent_notify.putExtra("notify", "notify-change");
				sendBroadcast(intent_notify);
	         }
	    });  
		
		// Delete notifies the members with subject "11" and a memberdel entry naming the local
		// user. It then removes the group row and its history and finishes with result 50.
		del_group.setOnClickListener(new View.OnClickListener(){
		    
	        @Override
	        public void onClick(View arg0) {
	        	
			     String groupname = groupname_str;
			     String usernumber = "";
			     String username = "";
			     
			     String getsharename = getResources().getString(R.string.pres_share_name);
				 if(getsharename ==null) getsharename="comnet_pres_share"; 
		         SharedPreferences spa = getSharedPreferences(getsharename,Context.MODE_PRIVATE);		             
		         String getchatlocaluser = PreferencesProviderWrapper.chatLogin(spa);
		         if(getchatlocaluser.equalsIgnoreCase("none") || getchatlocaluser==null) return;
		         		         
			     if(groupname==null ||groupname.length()==0) return;
			     if( listItem_group.size()==0) return;
				 for(int i=0;i<listItem_group.size();i++){
					  HashMap<String, Object> userinfo = listItem_group.get(i);
					  if(userinfo!=null){
						  usernumber = usernumber+userinfo.get("number")+",";
						  username = username+userinfo.get("name")+";";
					  }	
				}
	
			    String Sendgroupnumber = usernumber;
			    String SendMsg= getResources().getString(R.string.delete_group_msg);	
			    String groupinfo ;
			    String[] array = Sendgroupnumber.split(",");
				for(int i=0;i<array.length ;i++){
					Log.d(THIS_FILE,"usernumber:"+ array[i]);
					HashMap<String,Object> map = new HashMap<String,Object>();
					groupinfo = "name["+groupname+"]"+"memberdel["+getchatlocaluser +"]";
					map.put("subject", "11");
					map.put("groupname",groupname);
					map.put("groupinfo",groupinfo);
					// The local user is skipped, so no delete notice is sent to oneself.
					if(!getchatlocaluser.equalsIgnoreCase(array[i])){
					   xmppsetting.sendPacket_Voice_Msg(array[i], SendMsg,"11",map);
					}
				}
					
				// The database is opened only after all notices are sent; an open failure leaves
				// the notices sent but the group data kept.
				DBAdapter database = new DBAdapter(EditGroup.this);
		    	try {
					database.open();
				} catch (SQLException e) {
					 Toast.makeText(EditGroup.this, "Sqlite SQLException,please try again.", Toast.LENGTH_LONG).show();
					 return ;
				}	    	
				database.DelGroupInfoBygroupname(groupname);
				database.deleteOneUserhistory(groupname);
				database.close();
				
		     	Intent Intent_chat_user =getIntent();
		     	setResult(50, Intent_chat_user);
				finish();
							
	         }
	    });  
		
		// Opens the member picker with the group name and the button's label as "operate"; its
		// answer comes back under request code 200.
		add_friends.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				Intent intent = new Intent(EditGroup.this,selcet_group_chat_friends.class);
				intent.putExtra("groupname", groupname_str);
				intent.putExtra("operate", add_friends.getText().toString());
				startActivityForResult(intent, 200);
			}
		});
		

		// Shows a chooser for any image source; the picked URI returns under request code 201.
		addphto.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
                  Intent intent = new Intent();  
                  intent.setType("image/*");  
                  intent.setAction(Intent.ACTION_GET_CONTENT);  
                  startActivityForResult(Intent.createChooser(intent,"Select Picture"), 201);  
			}
		});
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	   
        if(keyCode == KeyEvent.KEYCODE_BACK && listItem_group!=null){
           String usernumber = "";
           for(int i=0;i<listItem_group.size();i++){
					HashMap<String,Object> userinfo = listItem_group.get(i);
					if(userinfo!=null) usernumber = usernumber+userinfo.get("number")+",";
					
		   }
           Intent Intent_chat_user =getIntent();
           Intent_chat_user.putExtra("number", usernumber);
           setResult(40, Intent_chat_user);
        }
        return super.onKeyDown(keyCode, event);
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	/**
	 * Fills an Xmpp_MsgBody as an outgoing group message: sender and send number are the group
	 * name, msgfrom is the local user, unread count is "0" and the group flag is "1". The body is
	 * converted to ContentValues and inserted into chat history only when conversion gives
	 * non-null. It always returns 0, and both callers pass a null thumbnail.
	 */
	int SaveMsgGroupToDb(String SendMsg,String msgid,Bitmap thumbnailjpg,String sendername,Bitmap phoneicon,String msgfrom,DBAdapter database){
	   	Log.d(THIS_FILE,"SaveMsgToDb SendMsg:" + SendMsg);
	 	Xmpp_MsgBody sendXmpp_body = new Xmpp_MsgBody();
		String sendernamefromphonebook = null;
		String updateindicator = "B";
		String msgrec =null;
		String groupowner = null;
		String celldisplaytype = null;
		String actualfilesize =null;
		String geolocation = null;
		String thumbnailurl=null;
		// The same format string stamps both the message body and the history values.
		String datettimeformat = getResources().getString(R.string.xmpp_chat_datetime_format);
		sendXmpp_body.FillBody(sendername, "O",TimeRender.getDate(datettimeformat),SendMsg,"10",
				sendernamefromphonebook,updateindicator,msgid,msgrec,groupowner, thumbnailurl,
				thumbnailjpg,celldisplaytype,actualfilesize,geolocation,phoneicon);   
		sendXmpp_body.setUnreadmsgacc("0");
		sendXmpp_body.setIsgroup("1");
		sendXmpp_body.setMsgfrom(msgfrom);
		sendXmpp_body.setSendnumber(sendername);

		ContentValues cv = DB_DATA_OP.ChatValuesForChatSessiomHistory(this,SendMsg,sendername,"O",phoneicon,TimeRender.getDate(datettimeformat),sendXmpp_body,"OUTGOING");			
		if(cv!=null) {
			database.insertchathistory(cv);					         
		 }
		
		return 0;
	}
	/**
	 * Caches a row's child views in the view tag so recycled rows skip findViewById.
	 */
	public static class ViewHolder{
		   	public ImageView title_icon; 
		   	public TextView username;
		   	public TextView phonenumber;
		   	public TextView datetime ;
	}
	/**
	 * Binds name, number and datetime text by hand from each row map. The icon view is cached but
	 * not assigned here, so it shows whatever the group_item layout provides.
	 */
	public class GroupSimpleAdapter extends SimpleAdapter{		
		Context mcontext;
    	public GroupSimpleAdapter(Context context, List<? extends Map<String, ?>> data,
                int resource, String[] from, int[] to){
    		super(context,data,resource,from,to);
    		mcontext = context;
    	}
        
	    @Override
	    public View getView(final int position, View convertView, ViewGroup parent){
	    	
	     	View view=null;
	    	// Positions at or beyond the adapter count fall back to SimpleAdapter's own binding;
	    	// every valid position takes the manual path below.
	    	if(list_group_Adapter.getCount()<=position){
	    		view =super.getView(position, convertView, parent);
	    	}
	    	else{
			    	  ViewHolder holder; 
			    	  if (convertView == null){ 
					  	  
					  // Inflating with a null parent means the row's layout params come from the
					  // list rather than from the root's XML attributes.
					  convertView = LayoutInflater.from(mcontext).inflate(R.layout.group_item, null);
					  holder = new ViewHolder(); 
					  holder.title_icon = (ImageView)convertView.findViewById(R.id.contactIcon);
					  holder.username = (TextView)convertView.findViewById(R.id.name);
					  holder.phonenumber = (TextView)convertView.findViewById(R.id.phonenumber);	    
					  holder.datetime  = (TextView)convertView.findViewById(R.id.datetime);	    	    
					  convertView.setTag(holder); 
					  
				      }
				      else { 
				      	  holder = (ViewHolder)convertView.getTag(); // reuse the cached holder
				     } 
				      
				     Map<String,Object> content = (Map<String, Object>)list_group_Adapter.getItem(position);
				     // Missing fields are shown as empty strings rather than as the text "null".
				     if(content!=null){
					      String username = (String)content.get("name");  
					      if(username==null) username="";
					      String usernumber = (String) content.get("number");
					      if(usernumber==null)  usernumber="";
					      String datetime = (String) content.get("datetime");
					      if(datetime==null)  datetime="";
					 	  holder.username.setText(username);
					 	  holder.phonenumber.setText(usernumber);
					 	  holder.datetime.setText(datetime);
				     }
				     view = convertView;
	    	}		     
		     return view;
	    } 
    	
    }
	
	/**
	 * Uploads the saved thumbnail file through Http_upload on the thread it is started on, so the
	 * network work stays off the UI thread. Any exception is printed and otherwise ignored.
	 */
	class SendThunmFileToServerByHttp implements Runnable{
		private String FileAddr = null;
        public SendThunmFileToServerByHttp(String FileAddr) {
        	this.FileAddr = FileAddr;
		}
        
	    public void run() {
			try{
				Http_upload.UpLoadFileToServer(FileAddr,EditGroup.this);	
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}					
		}	
		
	}
}
