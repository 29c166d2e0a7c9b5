/*
 * Writes debug and info messages to Logcat, under a fixed tag unless one is given. String.valueOf
 * turns a null message into the text "null" instead of passing null to Log.
 */
package app.util;

import android.util.Log;

/**
 * 日志
 */
public final class LogUtil {
    private static final String TAG = "yifenqian";

    private LogUtil() {}

    public static void log(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void log(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void i(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }
}
