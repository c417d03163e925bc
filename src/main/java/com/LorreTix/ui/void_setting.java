/*
 * Settings screen that loads voice and keypad preferences into switches, seek bars and text
 * fields, and writes most of them back through listeners the moment they change. The speaker and
 * mic bars map a stored level between 0 and 6 onto a bar position; the switches store "1" or "0"
 * strings. On create it binds to httpgetdataserver, registers httpvoipMessenger as the reply
 * address and sends command 62 with the stored username; httpClientHandler_void turns the replies
 * into the call-forward field, the landline switch or an error dialog. On destroy it saves the
 * country code and callback text, clears http_start and unbinds.
 */
package com.LorreTix.ui;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.LorreTix.R;
import com.LorreTix.animation.SwitchButton;
import com.LorreTix.utils.LoginErrorshowDialog;
import com.LorreTix.utils.PreferencesProviderWrapper;
import com.LorreTix.utils.PreferencesWrapper;
import com.LorreTix.utils.httpgetdataserver;

public class void_setting extends Activity{
	
	   /**
	    * Preference store behind every key this screen reads and writes, from volume levels to
	    * switch flags and the two text fields.
	    */
	   PreferencesProviderWrapper ProviderWrapper;
	   
	   EditText advancesetting_country_code=null ;
	   
	   String countrycode_g ="852"; 
	   
	   String callback_g ="852";
	   
	   EditText  advancesetting_callback =null ;
	    
       SeekBar speckervol ;
   	   SeekBar micvol ;
   	   
   	   /**
   	    * Flags loaded in onCreate from the matching preference keys with default "1"; only the
   	    * exact string "1" counts as on when the switches are set.
   	    */
   	   String vibrate="1";
       String keyclick="1";
       String keyvibrate="1";
       String ring="1";
  	  AudioManager audioManager;
  	   
  	  
  	        
        protected static final String THIS_FILE = "void_setting";

        private PreferencesWrapper prefsWrapper;
        
        private ContentResolver resolver;
        
  	   
  	 	  @Override
  		 protected void onActivityResult(int requestCode, int resultCode, Intent data) {
  	  	   super.onActivityResult(requestCode, resultCode, data);
  	  	   
  	  	   if (resultCode == RESULT_OK && requestCode == 1000) {
  	  		   Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
  	  		   if (uri != null) {
  	  			   RingtoneManager.setActualDefaultRingtoneUri(this,RingtoneManager.TYPE_RINGTONE,uri);
  	  		   }
  	  		  
  	  		 }
  	  	  };
  	  
  	     	  
		@Override
  		protected void onCreate(Bundle savedInstanceState) {
  	  		super.onCreate(savedInstanceState);
  	  		
  	  		setContentView(R.layout.void_setting);
  	  		// The done button only finishes; the two text fields are persisted later, in
  	  		// onDestroy.
  	  		findViewById(R.id.advancesetting_done).setOnClickListener(new View.OnClickListener() {
  				@Override
  				public void onClick(View v) {
  					finish();
  				}
  			});
  	  		
  	  		prefsWrapper = new PreferencesWrapper(this);
	        resolver  = getContentResolver();	
				
  	  		// Raised before binding so that error replies to request 63 may show a dialog while
  	  		// this screen is alive; onDestroy lowers it again.
  	  		http_start=1;
  			doBindhttpgetService();
  			
  			advancesetting_callback = (EditText) findViewById( R.id.advancesetting_callback );
  			advancesetting_country_code = (EditText) findViewById( R.id.advancesetting_country_code );
  			// change foucs
  			advancesetting_callback.setOnFocusChangeListener( new View.OnFocusChangeListener() {
  				// Each time the callback field gains focus, a LoginErrorshowDialog built with an
  				// empty message and code 22 is shown with the updowntylelogin animation.
  				public void onFocusChange( View arg0, boolean arg1 ) {
  					if( arg1 ) {
  						String errormsg="";
  						LoginErrorshowDialog cd=new LoginErrorshowDialog(void_setting.this,errormsg,22);
						Window window =cd.getWindow();
  						window.setWindowAnimations(R.style.updowntylelogin);
						cd.show();
  					}
  				}
  			});
  			
  			
  			
  			
  			ProviderWrapper= new  PreferencesProviderWrapper(this); 
  			speckervoltxt= (TextView) findViewById(R.id.speckervoltxt);
  			micvoltxt= (TextView) findViewById(R.id.micvoltxt);

  			speckervol = (SeekBar) this.findViewById(R.id.speckervol);
  	  		speckervol = (SeekBar) this.findViewById(R.id.speckervol);
  	  		micvol = (SeekBar) this.findViewById(R.id.micvol);
  	  	    ProviderWrapper= new  PreferencesProviderWrapper(this);
  		    float speakVolume = ProviderWrapper.getPreferenceFloatValue("snd_speaker_level");
  	        float micVolume = ProviderWrapper.getPreferenceFloatValue("snd_mic_level");
  	        // progress 0..100 covers levels 0..1, progress above 100 covers levels 1..6
  		    int  speakVolume_i = (int) (speakVolume*100);
  		    // Above 1 the level is scaled into the upper half of the bar, e.g. a stored 3.0 gives
  		    // (3.0-1)/5*100+100 = 140, while 0.5 below it gives plain 50.
  		    if(speakVolume>1){
  		    	speakVolume_i = (int)((speakVolume-1)/5.0f*100.0f)+100; 
  		    } 	
  		    speckervol.setProgress(speakVolume_i);  

  		    
  		    int  micVolume_i = (int) (micVolume*100);
  		    if(micVolume>1){
  		    	micVolume_i = (int)((micVolume-1)/5.0f*100.0f)+100; 
  		    } 	
  		    micvol.setProgress(micVolume_i);  
  		    
  		    
  		    
  			micvol.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
  	    		 public void onStopTrackingTouch(SeekBar seekBar) {
  	    			   Log.d(THIS_FILE, "onProgressChanged :"+seekBar.getProgress());
  	    		 }
  	    		 
  	    		 public void onStartTrackingTouch(SeekBar seekBar) {
  	    		 }
  	    		 
  	    		 // Inverse of the load mapping: progress below 100 is progress/100, so 50 gives
  	    		 // 0.5, and from 100 up each step adds 0.05, so 140 gives 1+40*0.05 = 3.0; the
  	    		 // result is shown and saved on every move, not only when the touch ends.
  	    		 public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
  	    			float speakvol =0.0f;
  	    			if(progress<100){ 
  	    				speakvol = progress/100.0f;
  	    			}else{
  	    				speakvol = 1+(progress-100)*5.0f/100.0f; 
  	    			}
  	       		    // Rounds to two decimals so the label and the stored value read like 2.15
  	       		    // (progress 123) rather than carrying float noise.
  	       		    speakvol =  Math.round(speakvol*100);
  	       		    speakvol = speakvol/100;
                    micvoltxt.setText(speakvol+"");    
  	       		    ProviderWrapper.setPreferenceFloatValue("snd_mic_level", speakvol);
  	    		 }
  	    	 });

           		
  	    		 speckervol.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
  	        		 public void onStopTrackingTouch(SeekBar seekBar) {
  	        			   Log.d(THIS_FILE, "onProgressChanged :"+seekBar.getProgress());
  	        		 }
  	        		 
  	        		 public void onStartTrackingTouch(SeekBar seekBar) {
  	        		 }
  	        		 
  	        		 // Same mapping as the mic bar, stored under snd_speaker_level, so a bar at
  	        		 // 100 saves exactly 1.0 and one at 107 saves 1.35.
  	        		 public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
  	        			float speakvol =0.0f;
  	        			if(progress<100){ 
  	        				speakvol = progress/100.0f;
  	        			}else{
  	        				speakvol = 1+(progress-100)*5.0f/100.0f; 
  	        			}
  	           		    speakvol =  Math.round(speakvol*100);
  	           		    speakvol = speakvol/100;
  	                    speckervoltxt.setText(speakvol+"");    
  	           		    ProviderWrapper.setPreferenceFloatValue("snd_speaker_level", speakvol);
  	            		
  	        		 }
  	 	    	 });          
  	    		 
  	    		 

  	        		vibrate= ProviderWrapper.getPreferenceStringValue("vibrate","1");
  	        	    keyclick= ProviderWrapper.getPreferenceStringValue("keyclick","1");
  	        	    keyvibrate= ProviderWrapper.getPreferenceStringValue("keyvibrate","1");
  	        	    ring=ProviderWrapper.getPreferenceStringValue("ring","1");
  	        	    // The "none" default marks a missing value; after trimming, any case of "none"
  	        	    // leaves the field empty instead of showing the word.
  	        	    countrycode_g=ProviderWrapper.getPreferenceStringValue("countrycode","none");
  	        	    countrycode_g=countrycode_g.trim();
  	        	    if(!countrycode_g.equalsIgnoreCase("none")) {
  	        	    	advancesetting_country_code.setText(countrycode_g);
	         	    }
  	        	    countrycode_g=ProviderWrapper.getPreferenceStringValue("username","none");
  	        	    callback_g=callback_g.trim();
  	        	    String callbackname=ProviderWrapper.getPreferenceStringValue("callbackname","none");
  	        	    callback_g.equalsIgnoreCase("none");
  	        	    // The callback name is shown only when a value other than the "none" sentinel
  	        	    // has been stored.
  	        	    if(!callbackname.equalsIgnoreCase("none")) {
  	        	    	advancesetting_callback.setText(callbackname);
	         	    }

  	  	   LinearLayout ringtone_button=(LinearLayout)findViewById(R.id.ringtone_button);
  		   // Opens the system ringtone picker for the ringtone type with silent and default
  		   // entries offered and the current default preselected; the choice comes back through
  		   // onActivityResult under request code 1000.
  		   ringtone_button.setOnClickListener(new View.OnClickListener() {
  			 public void onClick(View arg0) {
  				 // Launch the ringtone selector
  	  			 Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
  	  			 intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, getString(R.string.ringtone_title));
  	  			 intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, true);
  	  			 intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, true);
  	  			 intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE,RingtoneManager.TYPE_RINGTONE);
  	  			 Uri ringtoneUri = RingtoneManager.getActualDefaultRingtoneUri(void_setting.this,RingtoneManager.TYPE_RINGTONE);
  	  			 intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, ringtoneUri);
  	  			 startActivityForResult(intent,1000);
  			}   }); 
  		   
	
  				
  	        	setting_ringer= (SwitchButton) findViewById(R.id.setting_ringer);
  	        	setting_keyboard= (SwitchButton) findViewById(R.id.setting_keyboard);
  	        	setting_vibrate= (SwitchButton) findViewById(R.id.setting_vibrate);
  	        	setting_softecho=(CheckBox) findViewById(R.id.setting_softecho);
     	        setting_softecho1=(SwitchButton) findViewById(R.id.setting_softecho1);
     	        setting_public=(SwitchButton) findViewById(R.id.setting_public);
     	        setting_noisesetting=(SwitchButton) findViewById(R.id.setting_noisesetting);
  	     	    
     	       // Unlike ring and vibrate, these three keys default to "0", so a fresh install
     	       // shows noise reduction, echo cancellation and public switched off.
     	       if(!ProviderWrapper.getPreferenceStringValue("isnoisereduce","0").equals("1") ) {
     	    	 setting_noisesetting.setChecked(false);
     	       }else{
     	    	 setting_noisesetting.setChecked(true);  
     	       }	
     	       // The CheckBox and the SwitchButton both mirror the single softcancellation key, so
     	       // they always load in the same state.
     	       if(!ProviderWrapper.getPreferenceStringValue("softcancellation","0").equals("1") ) {
       	    	setting_softecho.setChecked(false);
       	    	setting_softecho1.setChecked(false);
     	       }else{
     	    	setting_softecho.setChecked(true);
     	    	setting_softecho1.setChecked(true);
     	       }
     	   
     	       if(!ProviderWrapper.getPreferenceStringValue("public","0").equals("1") ) {
     	    	setting_public.setChecked(false);
     	       }else{
     	    	setting_public.setChecked(true);
     	       }
  	        	
  	        	setting_keyboard_virvate= (SwitchButton) findViewById(R.id.setting_keyboard_virvate);
  	       		prefsWrapper.getDialPressTone();
  	       	    prefsWrapper.getDialPressVibrate();
  	       		
  	       		if(!keyvibrate.equals("1")){
  	       		  setting_keyboard_virvate.setChecked(false);
  	       		  
  	       		}else{
  	       		  setting_keyboard_virvate.setChecked(true);
  	       			
  	       		}
  	       	
  	       		if(!keyclick.equals("1")){
  	       		    setting_keyboard.setChecked(false);
  	       		    
  	       		}else{
  	       		    setting_keyboard.setChecked(true);
  	       		   
  	       		}

            	audioManager = (AudioManager) getSystemService(void_setting.AUDIO_SERVICE);
            	audioManager.getRingerMode();
            	
          	if(!ring.equals("1")){
           		setting_ringer.setChecked(false);
            	}else{
           		setting_ringer.setChecked(true);
            	
           	}
  			  
  			// vibrator
  				audioManager.getVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER);
  				if(vibrate.equals("1")){
  					setting_vibrate.setChecked(true);
  				}else{
  					setting_vibrate.setChecked(false);	
  				}
		

  			// set public listenner	
				
  			   setting_public.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
  				public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
  			    	if(arg1==true){
  			    		// Writes the same "1"/"0" strings the loader above tests for, so the state
  			    		// survives the next onCreate.
  			    		ProviderWrapper.setPreferenceStringValue("public", "1");
  					}else{
  						ProviderWrapper.setPreferenceStringValue("public", "0");
  					}
  				}
  			   });
  			  
  			
  			// set softcancel listenner	
  				
  				setting_softecho1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
    				// Both echo controls write softcancellation, so whichever was toggled last
    				// decides what both show the next time the screen is created.
    				public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
    					if(arg1==true){
    						ProviderWrapper.setPreferenceStringValue("softcancellation", "1");
    					 }else{
    						 ProviderWrapper.setPreferenceStringValue("softcancellation", "0");
    					  }
    				}
    			});
  				
                setting_noisesetting.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
  				public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
  					if(arg1==true){
  						ProviderWrapper.setPreferenceStringValue("isnoisereduce", "1");
  					 }else{
  						 ProviderWrapper.setPreferenceStringValue("isnoisereduce", "0");
  					  }
  				}
  			});
                
  				setting_softecho.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
    				public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
    					if(arg1==true){
    						ProviderWrapper.setPreferenceStringValue("softcancellation", "1");
    					 }else{
    						 ProviderWrapper.setPreferenceStringValue("softcancellation", "0");
    					  }
    				}
    			});
  				
  			setting_ringer.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
    				public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
    					if(arg1==true){
    						ProviderWrapper.setPreferenceStringValue("ring", "1");
    					 }else{
    						 ProviderWrapper.setPreferenceStringValue("ring", "0");
    					  }
    				}
    			});
  				
  			setting_keyboard_virvate.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
    				public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
    					if(arg1==true){
    						ProviderWrapper.setPreferenceStringValue("keyvibrate", "1");
    					 }else{
    						 ProviderWrapper.setPreferenceStringValue("keyvibrate", "0");
    					  }
    				}
    			});
  			
  			
  		    setting_keyboard.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
    				public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
    					if(arg1==true){
    					   ProviderWrapper.setPreferenceStringValue("keyclick", "1");
    					 }else{
    						 ProviderWrapper.setPreferenceStringValue("keyclick", "0");
    					  }
    				}
    			});
  		    
  		    
  		   setting_vibrate.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
				public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
					if(arg1==true){
						// Turning vibrate on while the ringer switch is off also stores ring as
						// "0"; the ringer switch itself is not touched, and turning vibrate off
						// leaves ring alone.
						if(!setting_ringer.isChecked() ){
							ProviderWrapper.setPreferenceStringValue("ring", "0");
						}
						ProviderWrapper.setPreferenceStringValue("vibrate", "1");
					 }else{
						ProviderWrapper.setPreferenceStringValue("vibrate", "0");
					  }
				}
			});
  		   
  		    // These two views are filled only by the reply to request 62; onServiceConnected runs
  		    // on the main thread after onCreate returns, so both lookups are in place before any
  		    // reply can reach the handler.
  		    voipsetting_callforwardto	= (EditText) findViewById( R.id.voipsetting_callforwardto );
			voip_landline_only=	(SwitchButton) findViewById( R.id.voip_landline_only);
			
				
		}
		
		
		@Override
		 protected void onResume() {
			
			super.onResume();
				
	        	audioManager = (AudioManager) getSystemService(void_setting.AUDIO_SERVICE);
            	audioManager.getRingerMode();
            	// Rereads ring and vibrate each time the screen comes to the front, so values
            	// stored elsewhere while it was paused show on the switches.
            	ring=ProviderWrapper.getPreferenceStringValue("ring","1");
            	vibrate=ProviderWrapper.getPreferenceStringValue("vibrate","1");
            	
          	if(!ring.equals("1")){
           		setting_ringer.setChecked(false);
            	}else{
           		setting_ringer.setChecked(true);
            	
           	}
          	
          	// vibrator
				audioManager.getVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER);
				if(vibrate.equals("1")){
					setting_vibrate.setChecked(true);
				}else{
					setting_vibrate.setChecked(false);	
				}
          	
        	
		}
		
		
		@Override
		protected void onDestroy() {
			// Lowered first so a late error reply for request 63 no longer opens a dialog on a
			// closing screen.
			http_start=0;
			// set the country code
			ProviderWrapper.setPreferenceStringValue("countrycode", advancesetting_country_code.getText().toString().trim());
			ProviderWrapper.setPreferenceStringValue("callbackname", advancesetting_callback.getText().toString().trim());
			 
			// Unbinding after the saves keeps the service registration alive until the very end of
			// this screen's life.
			doUnbindhttpgetService();
			super.onDestroy();
		}  
			
		/**
		 * Message codes shared with httpgetdataserver: 1 registers and 2 unregisters a reply
		 * Messenger, 3 carries a command number in arg1 with a String array in obj, and 4 is the
		 * reply whose Bundle holds the result fields.
		 */
		static final int MSG_REGISTER_CLIENT = 1;
		static final int MSG_UNREGISTER_CLIENT = 2;
		static final int MSG_SET_INT_VALUE = 3;
		static final int MSG_SET_STRING_VALUE = 4;
		
		/**
		 * Null until onServiceConnected and again after a disconnect; every send checks it first.
		 */
		Messenger mService_voipsetting_http = null;
		
		/**
		 * Holds what bindService returned, which gates both sendMessageToService and
		 * doUnbindhttpgetService.
		 */
		boolean  mhttpgetIsBound;
		
		/**
		 * Reply address handed to the service in every outgoing message; its handler is created
		 * with the activity on the main thread, so replies can touch views directly.
		 */
		final Messenger httpvoipMessenger = new Messenger(new httpClientHandler_void());
		/**
		 * Static, so the flag is shared by every instance of this screen rather than kept per
		 * instance.
		 */
		static int http_start=0;
		TextView  speckervoltxt;
    	TextView  micvoltxt;
    	SwitchButton setting_ringer;
    	SwitchButton setting_noisesetting;
    	SwitchButton setting_public;
    	SwitchButton setting_vibrate;
    	SwitchButton setting_keyboard;
    	SwitchButton setting_keyboard_virvate;
    	CheckBox setting_softecho;
    	SwitchButton setting_softecho1;
    	EditText voipsetting_callforwardto;
		SwitchButton  voip_landline_only;
    	/**
    	 * Reads service replies; only MSG_SET_STRING_VALUE is acted on, and within it only
    	 * requestid 62 and 63.
    	 */
    	class httpClientHandler_void extends Handler {
    		
            public void handleMessage(Message msg) {
            	
            	Log.d(THIS_FILE, "IncomingHandler testhttp **************");
            	
                switch (msg.what) {
                    case MSG_SET_STRING_VALUE:
              
                	Log.d(THIS_FILE, "testhttp getresult result    " 
                				+"Balance $"+msg.getData().getString("balance")
                				+"  Charge $"+msg.getData().getString("charge")
                				+"  Min.Rate-"+msg.getData().getString("rate") 
                				+" pbupdate :"+msg.getData().getString("pbupdate")
                				+"  AreaName-"+msg.getData().getString("areacode")
               				    +"  MaxTalkTime-"+msg.getData().getString("min")
                				+"  ErrorCode-"+msg.getData().getString("errorcode")
                				+"  NewAccount-"+msg.getData().getString("newAccount")
                				+"  Phone-"+msg.getData().getString("phone")
                				+"  phonematch-"+msg.getData().getString("phonematch") 
                				+"  STICKERPURC-"+msg.getData().getString("STICKERPURC") 
                			    +"  callforwardto-"+msg.getData().getString("callforwardto")
                			    +"  onoff-"+msg.getData().getString("onoff") 
                    			+"  Requested Pin-"+msg.getData().getString("pin")
                				);
                    // A null or empty errorcode is treated as "0", i.e. success, before it is
                    // parsed in each branch below.
                    String ErrorCode=msg.getData().getString("errorcode");
                  
							
                    	// Reply to the lookup sent on connect: success fills the call-forward
                    	// number and checks the landline switch only when onoff is exactly "1";
                    	// any nonzero code unchecks the switch and empties the field.
                    	if(msg.getData().getString("requestid").equals("62")){
                    	
                    		if (ErrorCode==null||ErrorCode.length()==0) {
    							ErrorCode="0";
    						}
                    	
    						// Parsed as a decimal integer, so "0" and "00" both count as success.
    						int error_int=Integer.valueOf(ErrorCode);
    						if(error_int==0){
    							
    							String onoff = msg.getData().getString("onoff");
    							voipsetting_callforwardto.setText(msg.getData().getString("callforwardto"));
    							if(onoff!=null &&  onoff.equals("1")){
     								voip_landline_only.setChecked(true);
     							}else{
     								voip_landline_only.setChecked(false);
     							}
    						}else{
    							    voip_landline_only.setChecked(false);
    								voipsetting_callforwardto.getText().clear();
    						}
    							
    					} // requested id
                   
                    	if(msg.getData().getString("requestid").equals("63")){
                        	
                    		if (ErrorCode==null||ErrorCode.length()==0) {
    							ErrorCode="0";
    						}
                    	
    						int error_int=Integer.valueOf(ErrorCode);
    						// A failed 63 reply shows the server's errormsg in a dialog with code
    						// 63 that cannot be dismissed by touching outside it, but only while
    						// http_start is nonzero.
    						if(error_int!=0){
    							if(http_start!=0){
 									   	String errormsg=msg.getData().getString("errormsg");
 									   	LoginErrorshowDialog cd=new LoginErrorshowDialog(void_setting.this,errormsg,63);
 										Window window =cd.getWindow();
 										cd.setCanceledOnTouchOutside(false);
 										window.setWindowAnimations(R.style.updowntylelogin);
 										cd.show();

 								}

    					} // requested id
                    	}
                    // With no break after the string case, control falls through to this case's
                    // break before reaching the super call.
                    case MSG_UNREGISTER_CLIENT:
                        break;
                    default:
                    	
              
                        break;
            }
            // Every message, handled or not, is also passed to the base Handler after the switch.
            super.handleMessage(msg);
               
            }
        }
    	
    	
    	
    	private ServiceConnection mConnection_voipsetting_http = new ServiceConnection() {
            // Runs once the bind completes: wrap the binder, register for replies, then ask for
            // request 62.
            public void onServiceConnected(ComponentName className, IBinder service) {
            	Log.d(THIS_FILE, ">>>>>>>>>>>>>>>mConnection_voipsetting_http try");
            	mService_voipsetting_http = new Messenger(service);
            	Log.d(THIS_FILE, ">>>>>>>>>>>>>>>mConnection_voipsetting_http done");
            	 try {
    	     
                 // Registration tells the service where to send replies and names this module as
                 // void_setting; a RemoteException is ignored and the 62 request below is still
                 // attempted.
                 Message msg = Message.obtain(null, MSG_REGISTER_CLIENT);
                 msg.replyTo = httpvoipMessenger;
                 Bundle b = new Bundle();
                 b.putString("ModuleName", THIS_FILE);
                 msg.setData(b);
                 mService_voipsetting_http.send(msg);

            	
                 } catch (RemoteException e) {
                 }
            	
            	// An empty string is used when no username is stored, so the request is still
            	// sent.
            	String getUserName1 =ProviderWrapper.getPreferenceStringValue("username","");  
		    	String getarr = getResources().getString(R.string.httpurl_str);
		    	String company= "vms45";
		    	
		    	String url = getarr+company+"/softapidigest?req_type=62&pin="+getUserName1;
                // The service receives a five-slot array with the URL resource in slot 0 and the
                // username in slot 1; the other slots stay null.
                String [] getarr1 = new String[5];
                getarr1[0] = getResources().getString(R.string.httpurl_str);
                getarr1[1] = getUserName1;
		    	Log.d(THIS_FILE, "handleMessage   send updatesticker to 62 server ");
		    	// The reply arrives in httpClientHandler_void with requestid 62.
		    	sendMessageToService( 62, getarr1);
            	
                Log.d(THIS_FILE, ">>>>>>>>>>>>>>>mConnection_voipsetting_http SEND  msg");
            }
            
            public void onServiceDisconnected(ComponentName className) {
                // This is called when the connection with the service has been
                // unexpectedly disconnected -- that is, its process crashed.
            	mService_voipsetting_http = null;
            }
        };
        
		
		// servicer wapper
			
		void doBindhttpgetService() {
			Log.d(THIS_FILE, "doBindhttpgetService httpgetdataserver.class");
			// Bound through the application context, so doUnbindhttpgetService must unbind through
			// that same context; BIND_AUTO_CREATE starts the service when it is not running.
			mhttpgetIsBound = getApplicationContext().bindService(new Intent(this, httpgetdataserver.class), mConnection_voipsetting_http,
			            BIND_AUTO_CREATE);
		    
		}
		
		

		void doUnbindhttpgetService() {
			Log.d(THIS_FILE, "doUnbindhttpgetService httpgetdataserver.class");
		  
		    // Does nothing unless the earlier bindService call succeeded, so calling it twice is
		    // harmless.
		    if (mhttpgetIsBound) {
		        // If we have received the service, and hence registered with it, then now is the time to unregister.
		        if (mService_voipsetting_http != null) {
		            try {
		                // Unregistering with the same reply Messenger lets the service drop this
		                // screen as a reply target before the connection goes.
		                Message msg = Message.obtain(null, MSG_UNREGISTER_CLIENT);
		                msg.replyTo = httpvoipMessenger;
		                mService_voipsetting_http.send(msg);
		                
		                
		                
		            } catch (RemoteException e) {
		                // There is nothing special we need to do if the service has crashed.
		            }
		        }
		        if (mConnection_voipsetting_http != null) {
		        	// Nulling the connection after unbinding stops this block from unbinding it
		        	// again.
		        	getApplicationContext().unbindService(mConnection_voipsetting_http);
		        	mConnection_voipsetting_http = null;
		           
		        }
		        mhttpgetIsBound = false;
		    }
		}
		
		private void sendMessageToService(int cmd,String[] parameter) {
		    // Commands are dropped without notice when the bind failed or the service has not
		    // connected yet, so nothing sent before onServiceConnected reaches it.
		    if (mhttpgetIsBound) {
		        if (mService_voipsetting_http != null) {
		            try {
	                     Log.d(THIS_FILE, "sendMessageToService httpgetdataserver vmshome type:"+cmd);
		            	 // The command number travels in arg1 and the String array in obj; a plain
		            	 // array in obj can only be delivered when the service shares this
		            	 // process, since Message.obj must be a Parcelable to cross processes.
		            	 Message msg = Message.obtain(null, MSG_SET_INT_VALUE,cmd, 0,parameter);
		            	 msg.replyTo = httpvoipMessenger;
		                 mService_voipsetting_http.send(msg);
		                
		            } catch (RemoteException e) {
		            }
		        }
		    }
		}
 	       
}
