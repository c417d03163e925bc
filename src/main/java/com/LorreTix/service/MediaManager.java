package com.LorreTix.service;

import android.content.Context;
import android.media.AudioManager;
import android.provider.Settings;

import com.LorreTix.utils.Log;
import com.LorreTix.utils.Ringer;

/**
 * The phone's audio around SIP calls: the in-call audio mode, microphone and speaker, and the
 * ring of an incoming call (through Ringer).
 */
public class MediaManager {
	private static final String THIS_FILE = "MediaManager";

	private final SipService service;
	private AudioManager audioManager;
	private Ringer ringer;
	/** The audio mode before the call took the audio, -1 while no call has it. */
	private int savedMode = -1;
	private boolean savedSpeakerOn;

	public MediaManager(SipService aService) {
		service = aService;
		audioManager = (AudioManager) service.getSystemService(Context.AUDIO_SERVICE);
	}

	public void startService() {
		if (ringer == null) {
			ringer = new Ringer(service);
		}
	}

	public void stopService() {
		Log.d(THIS_FILE, "stopService");
		stopRing();
		unsetAudioInCall();
	}

	/**
	 * Puts the phone's audio in call mode for a call at sampleRate Hz; returns the mode it had
	 * before.
	 */
	public synchronized int setAudioInCall(int sampleRate) {
		int currentMode = audioManager.getMode();
		if (savedMode == -1) {
			savedMode = currentMode;
			savedSpeakerOn = audioManager.isSpeakerphoneOn();
		}
		Log.d(THIS_FILE, "setAudioInCall " + sampleRate + " Hz, mode was " + currentMode);
		audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
		return currentMode;
	}

	/** Gives the audio back as it was before the call. */
	public synchronized void unsetAudioInCall() {
		if (savedMode != -1) {
			audioManager.setMode(savedMode);
			audioManager.setSpeakerphoneOn(savedSpeakerOn);
			audioManager.setMicrophoneMute(false);
			savedMode = -1;
		}
	}

	public void setMicrophoneMute(boolean on) {
		audioManager.setMicrophoneMute(on);
	}

	/** Mutes the microphone for the call in progress. */
	public void setMicrophoneMute_call(boolean on) {
		setMicrophoneMute(on);
	}

	public void setSpeakerphoneOn(boolean on) {
		audioManager.setSpeakerphoneOn(on);
	}

	public void adjustStreamVolume(int stream, int direction, int flags) {
		audioManager.adjustStreamVolume(stream, direction, flags);
	}

	/** Rings (and vibrates) for an incoming call from remoteContact. */
	public void startRing(String remoteContact) {
		startService();
		ringer.ring(remoteContact, Settings.System.DEFAULT_RINGTONE_URI.toString());
	}

	public void stopRing() {
		if (ringer != null) {
			ringer.stopRing();
		}
	}
}
