package com.LorreTix.utils;

import android.content.Context;

/**
 * The settings as the settings screens change them; same store as PreferencesProviderWrapper.
 */
public class PreferencesWrapper extends PreferencesProviderWrapper {

    /** The voice settings (void_setting) that resetAllDefaultValues returns to their defaults. */
    private static final String[] VOICE_SETTINGS = {
        "vibrate", "keyclick", "keyvibrate", "ring", "softcancellation", "public",
        "snd_speaker_level", "snd_mic_level"
    };

    public PreferencesWrapper(Context context) {
        super(context);
    }

    public void resetAllDefaultValues() {
        for (String key : VOICE_SETTINGS) {
            setPreferenceStringValue(key, null);
        }
    }

    /** The dial pad plays a tone on each key (setting keyclick, on by default). */
    public boolean getDialPressTone() {
        return "1".equals(getPreferenceStringValue("keyclick", "1"));
    }

    /** The dial pad vibrates on each key (setting keyvibrate, on by default). */
    public boolean getDialPressVibrate() {
        return "1".equals(getPreferenceStringValue("keyvibrate", "1"));
    }
}
