/*
 * Chat settings screen that loads saved values into its views, opens a picker or sub-screen for
 * each setting and writes the chosen values back to one private SharedPreferences file. Every read
 * and write finds that file's name the same way: the pres_chat_setting string resource, or the
 * literal "pres_chat_setting" if the lookup gives null. onCreate fills the message box, the sound
 * switch and the font-size label, and wires click handlers that call startActivityForResult with a
 * SELECT_* request code. onActivityResult then checks the result code and request code to store
 * the picked image path, ringtone URI or blacklist entry, or to refresh the font-size label.
 * onDestroy saves the typed message last.
 */
package com.LorreTix.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.LorreTix.R;
import com.LorreTix.utils.PreferencesProviderWrapper;

///////////////////////////////////////////////////////////////////////////////////
//Descriptions: setting of chatting ui
///////////////////////////////////////////////////////////////////////////////////

public class chatsetting extends Activity {
    /**
     * Request codes passed to startActivityForResult; onActivityResult matches on these to tell
     * which picker or sub-screen has returned.
     */
    public static final int SELECT_PICTURE = 10000;
    public static final int SELECT_RINGTONE = 10001;
    public static final int SELECT_FONTSIZE = 10002;
    public static final int SELECT_BLACKLIST = 10003;
    public static final int SELECT_FORWARD = 10004;
    
    /**
     * Path of the last background image resolved by getPath; it can hold null when the provider
     * gives no data column or no row.
     */
    String selectedImagePath;
    
    

	Button advancesetting_void = null;
	
	private PreferencesProviderWrapper prefProviderWrapper;
    
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.chatsetting);
	        
        String prefName = this.getResources().getString(R.string.pres_chat_setting);
        if(prefName==null)
        	prefName="pres_chat_setting";
        SharedPreferences sp=this.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        // Falls back to the chatsetting_mymessage_value string resource when no message has been
        // saved yet.
        String myMessage=sp.getString("my_message", this.getString(R.string.chatsetting_mymessage_value));
        EditText chatsetting_mymessage=(EditText)this.findViewById(R.id.chatsetting_mymessage_value);
        chatsetting_mymessage.setText(myMessage);
        
        ViewGroup chatsetting_font_size_layout=(ViewGroup)this.findViewById(R.id.chatsetting_font_size_layout);
        chatsetting_font_size_layout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view){
            	// The font size screen reports back as SELECT_FONTSIZE; on RESULT_OK,
            	// onActivityResult refreshes the size label.
            	Intent intent=new Intent(chatsetting.this, fontsizesetting.class);
                startActivityForResult(intent, SELECT_FONTSIZE);
            }
        });
        
        
        ViewGroup chatsetting_voice_layout=(ViewGroup)this.findViewById(R.id.chatsetting_voice_layout);
        chatsetting_voice_layout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view){
				Intent intent = new Intent( RingtoneManager.ACTION_RINGTONE_PICKER );
				intent.putExtra( RingtoneManager.EXTRA_RINGTONE_TITLE, getString(R.string.ringtone_title) );
				intent.putExtra( RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, true );
				intent.putExtra( RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, true );
				// Notification type.
				intent.putExtra( RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION);
				String prefName=chatsetting.this.getResources().getString(R.string.pres_chat_setting);
				if(prefName==null)	prefName="pres_chat_setting";
				SharedPreferences sp=chatsetting.this.getSharedPreferences(prefName, Context.MODE_PRIVATE);
				// Passes the stored ringtone string, or an empty string if none was saved, as the
				// picker's current selection.
				String rington=sp.getString("ringtone", "");
				intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, rington);
				startActivityForResult(intent, SELECT_RINGTONE);
            }
        });
        
		CheckBox chatsetting_voice_switch = (CheckBox)this.findViewById(R.id.chatsetting_voice_switch);
        // Stores the switch as "1" or "0" under ringtone_switch on every change, including changes
        // made by the setChecked calls further down.
        chatsetting_voice_switch.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener(){
        	@Override
        	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        		String prefName=chatsetting.this.getResources().getString(R.string.pres_chat_setting);
        		if(prefName==null)	prefName="pres_chat_setting";
        		SharedPreferences sp=chatsetting.this.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        		SharedPreferences.Editor editor=sp.edit();
        		if(isChecked==true)
        		{
        			editor.putString("ringtone_switch", "1");
        		}
        		else
        		{
        			editor.putString("ringtone_switch", "0");
        		}
        		// commit writes synchronously, so the toast below reads back the value just
        		// stored.
        		editor.commit();
     
        		Toast.makeText(chatsetting.this, "ringtone_switch:"+sp.getString("ringtone_switch", ""), Toast.LENGTH_SHORT).show();        		
        	}       	
        });
        
        prefName=this.getResources().getString(R.string.pres_chat_setting);
        if(prefName==null)	prefName="pres_chat_setting";
        sp=this.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        // A missing key reads as "0", so the switch starts off; any stored value other than "0"
        // turns it on.
        String ringtone_switch=sp.getString("ringtone_switch", "0");
        if(ringtone_switch==null||"0".equals(ringtone_switch)==true)
        {
        	chatsetting_voice_switch.setChecked(false);
        }
        else
        {
        	// The listener is already attached here, so restoring a checked state fires
        	// onCheckedChanged, which writes "1" again and shows its toast.
        	chatsetting_voice_switch.setChecked(true);
        }
		
        
        ViewGroup chatsetting_background_layout=(ViewGroup)this.findViewById(R.id.chatsetting_background_layout);
        chatsetting_background_layout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view){
		        Intent intent = new Intent();
		        intent.setType("image/*");
		        intent.setAction(Intent.ACTION_GET_CONTENT);
		        // The chooser wraps a GET_CONTENT request for any image type; the result comes
		        // back under SELECT_PICTURE, and onActivityResult turns its URI into a file path.
		        startActivityForResult(Intent.createChooser(intent, "Select Picture"), SELECT_PICTURE);
            }
        });
        
		
        ViewGroup chatsetting_blacklist_layout=(ViewGroup)this.findViewById(R.id.chatsetting_blacklist_layout);
		chatsetting_blacklist_layout.setOnClickListener(new View.OnClickListener() {
		    public void onClick(View view){
		    	
		    Intent intent=new Intent(chatsetting.this, blacklist.class);
		    // The blacklist screen answers with result code 10 rather than RESULT_OK, and that
		    // result is handled in its own branch of onActivityResult.
		    startActivityForResult(intent, SELECT_BLACKLIST);
			}
		  });
		
        ViewGroup chatsetting_forward_layout=(ViewGroup)this.findViewById(R.id.chatsetting_forward_layout);
        chatsetting_forward_layout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view){
            	Intent b=new Intent(chatsetting.this,ContactsActivity.class);
            	// Started without a request code, so nothing comes back to onActivityResult from
            	// this screen.
            	startActivity(b);
            }
     });
        
        // Reuses the preferences loaded above; the default "1" shows the normal size label when no
        // size has been chosen.
        String fontsize=sp.getString("font_size", "1");
        if(fontsize!=null){
        	// parseInt throws NumberFormatException if font_size holds anything but an integer; 0
        	// shows large, 1 normal, 2 small, and any other number leaves the label as laid out.
        	int sel_fontsize=Integer.parseInt(fontsize);
        	TextView chatsetting_font_size_value=(TextView)this.findViewById(R.id.chatsetting_font_size_value);
        	if(sel_fontsize==0)
        	{
        		chatsetting_font_size_value.setText(this.getString(R.string.chatsetting_font_size_large));
        	}
        	else if(sel_fontsize==1)
        	{
        		chatsetting_font_size_value.setText(this.getString(R.string.chatsetting_font_size_normal));
        	}
        	else if(sel_fontsize==2)
        	{
        		chatsetting_font_size_value.setText(this.getString(R.string.chatsetting_font_size_small));
        	}
        }
    }
        
    /**
     * Results fall into two groups: RESULT_OK for the image, ringtone and font-size pickers, and
     * result code 10 for the blacklist screen; any other result code, a cancel included, changes
     * nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	//check what activity just finished
    	if(resultCode==Activity.RESULT_OK)
    	{
	        if (requestCode == SELECT_PICTURE) {
	        	//get selected image
	            Uri selectedImageUri = data.getData();
	            if(selectedImageUri!=null)
	            {
	                // getPath can return null, and that value is then written under
	                // background_image.
	                selectedImagePath = getPath(selectedImageUri);
	                
			        String prefName = this.getResources().getString(R.string.pres_chat_setting);
			        if(prefName==null)
			        	prefName="pres_chat_setting";
			        SharedPreferences sp=this.getSharedPreferences(prefName, Context.MODE_PRIVATE);
			        SharedPreferences.Editor editor=sp.edit();
			        editor.putString("background_image", selectedImagePath);
			        editor.commit();
			        Toast.makeText(this, "selectedImagePath:"+sp.getString("background_image", ""), Toast.LENGTH_SHORT).show();
	            }
	        }
	        else if(requestCode==SELECT_RINGTONE)
	        {
	        	// The picker returns null for the silent choice, so picking silent leaves the
	        	// stored ringtone unchanged.
	        	Uri selectedRingTonePath=data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
	        	if(selectedRingTonePath!=null)
	        	{
	        		String ringTonePath=selectedRingTonePath.toString();
			        String prefName=this.getResources().getString(R.string.pres_chat_setting);
			        if(prefName==null)	prefName="pres_chat_setting";
			        SharedPreferences sp=this.getSharedPreferences(prefName, Context.MODE_PRIVATE);
			        SharedPreferences.Editor editor=sp.edit();
			        editor.putString("ringtone", ringTonePath);
			        editor.commit();
			        Toast.makeText(this, "selectedRingTonePath:"+sp.getString("ringtone", ""), Toast.LENGTH_SHORT).show();
	        	}
	        	// Only this app's setting is changed; the system-wide default notification sound
	        	// is left as it is.
	        }
	        else if(requestCode==SELECT_FONTSIZE)
	        {
	        	String prefName=this.getResources().getString(R.string.pres_chat_setting);
		        if(prefName==null)
		        	prefName="pres_chat_setting";
		        String font_size=data.getExtras().getString("font_size");
		        SharedPreferences sp=this.getSharedPreferences(prefName, Context.MODE_PRIVATE);
		        
	        	// The label is rebuilt from the stored font_size value with the same mapping as
	        	// onCreate; for example, a stored "2" shows the small label.
	        	int sel_fontsize=Integer.parseInt(sp.getString("font_size", "1"));
	        	TextView chatsetting_font_size_value=(TextView)this.findViewById(R.id.chatsetting_font_size_value);
	        	if(sel_fontsize==0)
	        	{
	        		chatsetting_font_size_value.setText(this.getString(R.string.chatsetting_font_size_large));
	        	}
	        	else if(sel_fontsize==1)
	        	{
	        		chatsetting_font_size_value.setText(this.getString(R.string.chatsetting_font_size_normal));
	        	}
	        	else if(sel_fontsize==2)
	        	{
	        		chatsetting_font_size_value.setText(this.getString(R.string.chatsetting_font_size_small));
	        	}
	        }
	        
    	}
    	else if(resultCode==10)
        {
        	//blacklist back data process
        	if(requestCode==SELECT_BLACKLIST)
    		{
        		Toast.makeText(this, "black:", Toast.LENGTH_SHORT).show();
    			// Each blacklist result overwrites the single stored account, name and number, so
    			// only the most recent entry is kept under these keys.
    			String account=data.getExtras().getString("account");
    			String username=data.getExtras().getString("username");
    			String usernumber=data.getExtras().getString("usernumber");
        		String prefName=this.getResources().getString(R.string.pres_chat_setting);
    	        if(prefName==null)
    	        	prefName="pres_chat_setting";
    	        SharedPreferences sp=this.getSharedPreferences(prefName, Context.MODE_PRIVATE);
    	        SharedPreferences.Editor editor=sp.edit();
    	        editor.putString("blacklist_account", account);
    	        editor.putString("blacklist_username", username);
    	        editor.putString("blacklist_usernumber", usernumber);
    	        Toast.makeText(this, "black:" +account+","+username+","+usernumber, Toast.LENGTH_SHORT).show();
    	        editor.commit();
    		}
        }
    }
    
    /**
     * Saves the message box text as my_message; edits to the message are written only when the
     * activity is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        
        //save the message
        EditText chatsetting_mymessage=(EditText)this.findViewById(R.id.chatsetting_mymessage_value);
        String myMessage=chatsetting_mymessage.getText().toString();
        
        String prefName=this.getResources().getString(R.string.pres_chat_setting);
        if(prefName==null)	prefName="pres_chat_setting";
        SharedPreferences sp=this.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor=sp.edit();
        editor.putString("my_message", myMessage);
        Toast.makeText(this, "my_message:"+myMessage, Toast.LENGTH_SHORT).show();
        editor.commit();
    }  
    
    /**
     * Returns the DATA column of the first row for the given content URI, or null when the
     * provider has no such column or returns no row. managedQuery leaves closing the cursor
     * to the activity.
     */
    public String getPath(Uri uri) {
        String[] projection = { MediaStore.Images.Media.DATA };
        Cursor cursor = managedQuery(uri, projection, null, null, null);
        if (cursor == null)
            return null;
        int column_index = cursor
                .getColumnIndex(MediaStore.Images.Media.DATA);
        if (column_index < 0 || !cursor.moveToFirst())
            return null;
        return cursor.getString(column_index);
    }
}
