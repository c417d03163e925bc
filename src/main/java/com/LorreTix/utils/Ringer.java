/*
 * Drives the incoming-call alert. ring() reads the "vibrate" and "ring" preference flags, checks
 * the system ringer mode, the ringer vibrate setting and the ring-stream volume, and may start a
 * VibratorThread that pulses the vibrator and a PlayVoiceThread that loops a raw sound resource
 * through MediaPlayer. stopRing() interrupts the vibrator and stops the player, and
 * updateRingerMode() reapplies the same checks after a system mode change. These three methods
 * make their decisions while holding this object's monitor, so the thread fields are replaced
 * under one lock. updateRingerMode() reads the ProviderWrapper that ring() creates, so ring() has
 * to run first.
 */
package com.LorreTix.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Vibrator;

import com.LorreTix.models.CallerInfo;

public class Ringer {
	private static final String THIS_FILE = "Ringer";

	private static final int PAUSE_LENGTH = 1000; // ms
	private static final int VIBRATE_LENGTH = 1000; // ms

	Vibrator vibrator = null;
	int g_currentAudioMode = AudioManager.MODE_NORMAL;

	// Ringer handling
	Ringtone ringtone = null;
	Uri customRingtoneUri;
	Context context = null;
	// Thread
	VibratorThread vibratorThread = null;
	RingerThread ringerThread = null;
	PlayVoiceThread ringerpalyvoiceThread = null;

	/**
	 * Speakerphone state captured when ring() starts; stopRinger() switches the speaker off only
	 * if this was false, and otherwise leaves it as it is.
	 */
	boolean get_speack_on_status_old = false;
	
	PreferencesProviderWrapper ProviderWrapper;
	/**
	 * Preference flags refreshed by each ring(); only the exact string "1" enables vibration or
	 * sound, and updateRingerMode() reuses the values from the last ring().
	 */
	String vibrate = "1";
	String ring="1";

	/**
	 * Ringer constructor
	 * 
	 * @param aContext context used to reach system services and resources
	 */
	public Ringer(Context aContext) {
		context = aContext;
		vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
	}

	/**
	 * Start ringing and/of vibrating depending on phone settings
	 * 
	 * @param remoteContact SIP URI of remote party
	 * @param defaultRingtone The default ringtone
	 */
	public void ring(String remoteContact, String defaultRingtone) {

		
		Log.e(THIS_FILE, "==> ring() called...");

		
		// A fresh wrapper is made on each call; updateRingerMode() later reads the "ringname"
		// preference through this same field.
		ProviderWrapper = new PreferencesProviderWrapper(context);

		vibrate = ProviderWrapper.getPreferenceStringValue("vibrate","1");
		ring = ProviderWrapper.getPreferenceStringValue("ring","1");
		
		Log.e(THIS_FILE, "==> ring ring:" + ring);
		Log.e(THIS_FILE, "==> ring vibrate:" + vibrate);

		synchronized (this) {
			AudioManager amr = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

			// In ring() the ringtone chosen here decides whether sound starts and gives the logged
			// title; the sound actually played is the raw resource looked up below.
			ringtone = getRingtone(remoteContact, defaultRingtone);

			g_currentAudioMode = amr.getMode();
			get_speack_on_status_old = amr.isSpeakerphoneOn();
			Log.e(THIS_FILE, "Starting ringer g_currentAudioMode:" + g_currentAudioMode);
			int ringerMode = amr.getRingerMode();

			// A Silent profile suppresses both vibration and sound, and nothing is started in this
			// branch.
			if (ringerMode == AudioManager.RINGER_MODE_SILENT) {
				Log.e(THIS_FILE, "skipping ring and vibrate because profile is Silent");
			} else {
				int vibrateSetting = amr.getVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER);
				Log.d(THIS_FILE, "v=" + vibrateSetting + " rm=" + ringerMode);
				// Vibrate ?
				if (vibratorThread == null && (vibrateSetting == AudioManager.VIBRATE_SETTING_ON || ringerMode == AudioManager.RINGER_MODE_VIBRATE)
						&& vibrate.equals("1")) {
					// Vibration starts when the ringer vibrate setting is on or the profile is
					// Vibrate, and the preference allows it; the null check keeps a second ring()
					// from starting another vibrator thread.
					vibratorThread = new VibratorThread();
					Log.e(THIS_FILE, "Starting vibrator...");
					vibratorThread.start();
				}
				// Ring !
				if (ringerMode == AudioManager.RINGER_MODE_VIBRATE || amr.getStreamVolume(AudioManager.STREAM_RING) == 0) {
					// A Vibrate profile or a muted ring stream skips sound, while vibration, if
					// started above, keeps going.
					Log.e(THIS_FILE, "skipping ring because profile is Vibrate OR because volume is zero");
				} else {
					if (ringtone == null) {
					
						Log.e(THIS_FILE, "No ringtone available - do not ring");
						
					} else {
						Log.e(THIS_FILE, "Starting ring with " + ringtone.getTitle(context));
						
						// One player at a time: a player left from an earlier ring() blocks a new
						// one until stopRinger() clears the field.
						if (ringerpalyvoiceThread == null && ring.equals("1")) {
							
							// The resource name is fixed here, whereas updateRingerMode() takes it
							// from the "ringname" preference.
							String g_ringname="ring";
							
					int resourceId = 0;
					if (g_ringname != null && g_ringname.length() > 0) {
						try {
							// getIdentifier returns 0 when no raw resource has this name, which
							// leads to the early return below.
							resourceId = context.getResources().getIdentifier(g_ringname, "raw", context.getPackageName());
							
							Log.e(THIS_FILE, "ring_name resID:" + resourceId);
							
							if (resourceId > 0) {
								if (ringerpalyvoiceThread != null && (ringerpalyvoiceThread == null || ringerpalyvoiceThread.nMediaPlayer == null || ringerpalyvoiceThread.nMediaPlayer.isPlaying())) {
									ringerpalyvoiceThread.stop();
									ringerpalyvoiceThread = new PlayVoiceThread(resourceId, "");
								} else {
									ringerpalyvoiceThread = new PlayVoiceThread(resourceId, "");
								}
								// The player is created and started on this new thread, so ring()
								// returns without waiting for MediaPlayer setup; the field keeps
								// the Runnable, through which stopRinger() stops it.
								Thread t = new Thread(ringerpalyvoiceThread);
								t.start();
							} else {
								// A missing resource ends ring() here, before the "Starting
								// ringer..." log.
								return;
							}

						} catch (IllegalStateException e) {

						}
					}
							Log.e(THIS_FILE, "Starting ringer...");
						}
					}
				}
			}
		}
	}

	/**
	 * Is ringing or vibrating in progress
	 * 
	 * @return true if any of the threads is still active
	 */
	public boolean isRinging() {
		// Each field is cleared only by stopVibrator() or stopRinger(), so this stays true after a
		// thread ends on its own, until those methods run.
		return (ringerThread != null || vibratorThread != null || ringerpalyvoiceThread != null);
	}

	/**
	 * Stop any started ring
	 */
	public void stopRing() {
		synchronized (this) {
		
			Log.e(THIS_FILE, "==> stopRing() called...");
			stopVibrator();
			stopRinger();
		}
	}

	/**
	 * Runnable holding one raw resource id; run() builds and loops the player, and stop() may come
	 * before or after run() because both lock this object.
	 */
	class   PlayVoiceThread   implements Runnable{
	
	      public MediaPlayer nMediaPlayer;
	      private int fileid; 
	      String UserName;
	      
			/**
	      * @param fileid
	      * 语音资源的ID  R资源
	      */

	    public PlayVoiceThread(int fileid) {
	      this.fileid = fileid;
	   }

	    public PlayVoiceThread(int fileid, String UserName) {
	      this.fileid = fileid;
	      this.UserName = UserName;
	   }
	      
	    	    /**
	    	     * Shared by stop() and run() under the same lock, so whichever takes the lock
	    	     * first decides whether a player is ever created.
	    	     */
	    	    private boolean stopped = false;

	    	    /**
	    	     * The player is stopped and released only while it is playing. A player that has
	    	     * not been created yet is never started, and one that is not playing is left as it is.
	    	     */
	    	    public synchronized void stop(){
	    	    	stopped = true;
	    	    	
	    	    	if(nMediaPlayer !=null && nMediaPlayer.isPlaying()){
	    	    		nMediaPlayer.stop();
			    	     nMediaPlayer.release();	
	    	    	}
	    	     
	    	  } 
	    	    
	    	     public synchronized void run()   { 
		              if (stopped) return;
		              // MediaPlayer.create returns an already prepared player, so start() can
		              // follow at once.
		              nMediaPlayer = MediaPlayer.create(context, fileid); 
		              Log.i(THIS_FILE," nMediaPlayer  start");
		              nMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mps) {
							Log.i(THIS_FILE," nMediaPlayer  release");
						}
					});
		              // Looping keeps the sound going until stop() is called.
		              nMediaPlayer.setLooping(true);
		              nMediaPlayer.start();  
		     }
	   }

	/**
	 * Thread that replays the shared ringtone each time it finishes, polling every 100 ms, until
	 * play is cleared or the thread is interrupted.
	 */
	private class RingerThread extends Thread {
		boolean play = true;
		long frist_press=0;
		/**
		 * Clearing play ends the outer loop only after the current playback finishes, since the
		 * inner loop waits on isPlaying().
		 */
		public void stopring() {
			play = false;
			if (ringtone != null) {
				ringtone.isPlaying();
			}
		}

	public void run() {

		frist_press=System.currentTimeMillis();
		try {

			while (play) {

				if (ringtone == null) {

					
					return;

				} else {

					ringtone.play();
					boolean isplay = ringtone.isPlaying();
					while (isplay) {

						Log.e(THIS_FILE, "isPlaying" + ringtone.isPlaying());

						// An interrupt during this sleep leaves through the catch, and finally
						// then stops the ringtone.
						Thread.sleep(100);

						long curr = System.currentTimeMillis();

						if (ringtone != null) {
							isplay = ringtone.isPlaying();
						} else {
							isplay = false;
						}
						//break 不能放在这里否则 不能循环播放
					}
				}
			}

		} catch (InterruptedException e) {
			Log.e(THIS_FILE, "Ringer thread interrupt");
			
		} finally {

			if (ringtone != null) {
				ringtone.stop();
			}
		}

		Log.e(THIS_FILE, "Ringer thread exiting");
	}
	}
	/**
	 * Each pass starts a 1000 ms pulse and sleeps 2000 ms, so the pattern is one second on, one
	 * second off, until the thread is interrupted.
	 */
	private class VibratorThread extends Thread {
		public void run() {
			try {
				while (true) {
					vibrator.vibrate(VIBRATE_LENGTH);
					Thread.sleep(VIBRATE_LENGTH * 2);
				}
			} catch (InterruptedException e) {
				Log.e(THIS_FILE, "Vibrator thread interrupt");
			} finally {
				// Cancels a pulse that may still be running when the interrupt arrives.
				vibrator.cancel();
			}
			Log.e(THIS_FILE, "Vibrator thread exiting");

		}
	}

	private void stopRinger() {
		Log.e(THIS_FILE, "stopRinger .....");

		// With no player this method changes nothing, including the speakerphone.
		if (ringerpalyvoiceThread != null) {
				AudioManager amr = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
				try {
					// stop() calls isPlaying(), which throws IllegalStateException on a released
					// player, and that is caught here.
					ringerpalyvoiceThread.stop();
				} catch (IllegalStateException e) {

				}

				if (!get_speack_on_status_old) {
					amr.setSpeakerphoneOn(false);// 关闭扬声器
				}

				Log.e(THIS_FILE, "stopRinger  g_currentAudioMode:" + g_currentAudioMode);
				ringerThread = null;
				// Clearing the field lets the next ring() or updateRingerMode() start a new
				// player.
				ringerpalyvoiceThread=null;
		}
	}

	private void stopVibrator() {
		if (vibratorThread != null) {
			// The interrupt breaks the sleep in VibratorThread.run(); join waits at most 250 ms,
			// and the field is cleared even if the thread has not ended by then.
			vibratorThread.interrupt();
			try {
				vibratorThread.join(250);
			} catch (InterruptedException e) {
			}
			vibratorThread = null;
		}
	}

	/**
	 * should be called on each ringer mode change for current/active sip
	 * connection. Update ringer to each change (for example
	 * vibrate -> normal and so on)
	 */
	public void updateRingerMode() {
		AudioManager amr = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		synchronized (this) {
			int ringerMode = amr.getRingerMode();

			g_currentAudioMode = amr.getMode();

			if (ringerMode == AudioManager.RINGER_MODE_SILENT) {
				// stopRing() locks this object again, which Java allows because monitors are
				// reentrant.
				stopRing();
			} else {
				int vibrateSetting = amr.getVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER);
				// Vibrate ?
				if (vibratorThread == null && (vibrateSetting == AudioManager.VIBRATE_SETTING_ON || ringerMode == AudioManager.RINGER_MODE_VIBRATE)
						&& vibrate.equals("1")) {
					// Same start rule as in ring(), so a switch from Normal to Vibrate can start
					// vibration while ringing.
					vibratorThread = new VibratorThread();
					vibratorThread.start();
				}
				// Ring !
				if (ringerMode == AudioManager.RINGER_MODE_VIBRATE || amr.getStreamVolume(AudioManager.STREAM_RING) == 0) {
					// Here a Vibrate profile or zero ring volume stops a player already running,
					// where ring() merely skipped starting one.
					stopRinger();
				} else {
					
				if (ringerpalyvoiceThread == null && ring.equals("1")) {
					
					// With the empty default, no "ringname" preference means no player; unlike
					// ring(), a missing resource does not return early and no ringtone check is
					// made.
					String g_ringname = ProviderWrapper.getPreferenceStringValue("ringname","");
					int resourceId = 0;
					if (g_ringname != null && g_ringname.length() > 0) {
						try {
							resourceId = context.getResources().getIdentifier(g_ringname, "raw", context.getPackageName());
							
							if (resourceId > 0) {
								if (ringerpalyvoiceThread != null && (ringerpalyvoiceThread == null || ringerpalyvoiceThread.nMediaPlayer == null || ringerpalyvoiceThread.nMediaPlayer.isPlaying())) {
									ringerpalyvoiceThread.stop();
									ringerpalyvoiceThread = new PlayVoiceThread(resourceId, "");
								} else {
									ringerpalyvoiceThread = new PlayVoiceThread(resourceId, "");
								}
								Thread t = new Thread(ringerpalyvoiceThread);
								t.start();
							}

						} catch (IllegalStateException e) {

						}
					}
				}
				}
		}
	}
	}

	/**
	 * Сhooses what kind of ring should be played for the current call
	 * 
	 * @param remoteContact SIP URI of remote party
	 * @param defaultRingtone Default ringtone to use if none is found in contact info
	 * @return Ringtone that should be played
	 */
	private Ringtone getRingtone(String remoteContact, String defaultRingtone) {
		// Uri.parse throws NullPointerException on null, so defaultRingtone has to be non-null.
		Uri base_ringtone = Uri.parse(defaultRingtone);

		CallerInfo callerInfo = CallerInfo.getCallerInfoFromSipUri(context, remoteContact);

		// The contact's ringtone wins only when the contact exists and has its own URI; otherwise
		// the default stays.
		if (callerInfo != null && callerInfo.contactExists && callerInfo.contactRingtoneUri != null) {
			Log.e(THIS_FILE, "Found ringtone for " + callerInfo.name);
			base_ringtone = callerInfo.contactRingtoneUri;
		}

		// ring() treats a null result as no ringtone, and then nothing sounds.
		Ringtone ringtone = RingtoneManager.getRingtone(context, base_ringtone);
		return ringtone;
	}

}
