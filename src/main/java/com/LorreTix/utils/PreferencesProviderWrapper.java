package com.LorreTix.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.text.TextUtils;

import com.LorreTix.R;
import com.LorreTix.api.SipConfigManager;

import java.io.File;
import java.util.ArrayList;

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

    /** The user's SIP account, which is also the chat login (callprefix + sipAccount); "none" before sign-up. */
    public String getChatLogin() {
        return chatLogin(prefs);
    }

    /** The same, for screens that read the settings file directly. */
    public static String chatLogin(SharedPreferences prefs) {
        return prefs.getString("callprefix", "") + prefs.getString("sipAccount", "none");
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

    /** The stack's log level, 1 when unset. */
    public int getLogLevel() {
        try {
            return Integer.parseInt(getPreferenceStringValue(SipConfigManager.LOG_LEVEL, "1").trim());
        } catch (NumberFormatException e) {
            return 1;
        }
    }

    /** Whether TURN is on: the setting holds "1"; off when unset. */
    public boolean getTurnEnabled() {
        return "1".equals(getPreferenceStringValue(SipConfigManager.ENABLE_TURN, "0"));
    }

    /** Keeps the codec ids the stack offers, joined by SipConfigManager.CODECS_SEPARATOR. */
    public void setCodecList(ArrayList<String> codecs) {
        if (codecs != null) {
            setPreferenceStringValue(SipConfigManager.CODECS_LIST, TextUtils.join(SipConfigManager.CODECS_SEPARATOR, codecs));
        }
    }

    /** A codec's priority on a band ("nb" or "wb"); defaultValue when unset, 0 when not a number. */
    public short getCodecPriority(String codecName, String type, String defaultValue) {
        String value = getPreferenceStringValue(SipConfigManager.getCodecKey(codecName, type), defaultValue);
        try {
            return (short) Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public void setCodecPriority(String codecName, String type, String priority) {
        setPreferenceStringValue(SipConfigManager.getCodecKey(codecName, type), priority);
    }

    /**
     * Where call recordings go: LorreTix/records on the external storage, made when missing;
     * null when it can't be made.
     */
    public static File getRecordsFolder() {
        File dir = new File(Environment.getExternalStorageDirectory(), "LorreTix" + File.separator + "records");
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        return dir;
    }
}
