/*
 * Stores on/off settings in the private "settings" preferences file, reached through the
 * application instance on every call. Absent keys read as false unless a default is given.
 * putBoolean uses apply, so reads see the new value at once while the disk write runs in the
 * background.
 */
package util;

import android.content.Context;
import android.content.SharedPreferences;

import com.calviza.yifenqian.ResetApplication;

/**
 * 开关类设置，存在同一个SharedPreferences文件中
 */
public final class SpHelper {

    private SpHelper() {}

    private static SharedPreferences prefs() {
        return ResetApplication.getInstance().getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return prefs().getBoolean(key, defValue);
    }

    public static void putBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }
}
