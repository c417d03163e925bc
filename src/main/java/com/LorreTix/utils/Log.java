/*
 * Each level method passes tag and message through text before calling android.util.Log, so null
 * never reaches the platform logger; the overloads with a Throwable hand it on unchanged.
 */
package com.LorreTix.utils;

/**
 * The app's logger over android.util.Log; callers may pass null tags and messages.
 */
public class Log {

    /**
     * Null becomes the four-letter string "null" and any other string passes as is, so Log.d(null,
     * "x") logs "x" under the tag "null".
     */
    private static String text(String s) {
        return s == null ? "null" : s;
    }

    public static void v(String tag, String msg) {
        android.util.Log.v(text(tag), text(msg));
    }

    public static void d(String tag, String msg) {
        android.util.Log.d(text(tag), text(msg));
    }

    public static void d(String tag, String msg, Throwable tr) {
        android.util.Log.d(text(tag), text(msg), tr);
    }

    public static void i(String tag, String msg) {
        android.util.Log.i(text(tag), text(msg));
    }

    public static void w(String tag, String msg) {
        android.util.Log.w(text(tag), text(msg));
    }

    public static void e(String tag, String msg) {
        android.util.Log.e(text(tag), text(msg));
    }

    public static void e(String tag, String msg, Throwable tr) {
        android.util.Log.e(text(tag), text(msg), tr);
    }
}
