package com.LorreTix.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.LorreTix.R;

/**
 * The app's settings: every value is kept as a string in the SharedPreferences file named by
 * string pres_share_name, which some screens also read directly.
 */
public class PreferencesProviderWrapper {

    protected final SharedPreferences prefs;

    public PreferencesProviderWrapper(Context context) {
        prefs = context.getSharedPreferences(context.getString(R.string.pres_share_name), Context.MODE_PRIVATE);
    }

    public String getPreferenceStringValue(String key) {
        return getPreferenceStringValue(key, null);
    }

    public String getPreferenceStringValue(String key, String defaultValue) {
        return prefs.getString(key, defaultValue);
    }

    /** A null value removes the setting. */
    public void setPreferenceStringValue(String key, String value) {
        prefs.edit().putString(key, value).commit();
    }

    /** 0 when unset. */
    public int getPreferenceIntegerValue(String key) {
        return Integer.parseInt(getPreferenceStringValue(key, "0").trim());
    }

    /** 1 (the unchanged level) when unset. */
    public float getPreferenceFloatValue(String key) {
        return Float.parseFloat(getPreferenceStringValue(key, "1").trim());
    }

    public void setPreferenceFloatValue(String key, float value) {
        setPreferenceStringValue(key, Float.toString(value));
    }
}
