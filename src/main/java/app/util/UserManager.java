/*
 * Persists login state in one private SharedPreferences file: the profile as Gson JSON, a session
 * cookie, a remembered account and password, and a device number. Every accessor goes straight to
 * the file, so there is no in-memory copy to keep in step. Writes use apply, which updates the
 * preferences at once and writes to disk later.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.calviza.yifenqian.ResetApplication;
import com.calviza.yifenqian.hpage.bean.PersonalBean;
import com.google.gson.Gson;

/**
 * 当前登录用户、会话cookie和设备号，保存在SharedPreferences中，重启后仍然有效
 */
public final class UserManager {
    public static final UserManager INSTANCE = new UserManager();
    /**
     * Companion is the same object as INSTANCE under a second name.
     */
    public static final UserManager Companion = INSTANCE;

    private static final String KEY_USER = "user";
    private static final String KEY_COOKIE = "cookie";
    private static final String KEY_ACCOUNT = "account";
    private static final String KEY_PASSWORD = "password";
    private static final String KEY_DEVICE_NO = "deviceNo";

    private UserManager() {}

    private static SharedPreferences prefs() {
        return ResetApplication.getInstance().getSharedPreferences("user_info", Context.MODE_PRIVATE);
    }

    /**
     * 保存登录用户
     */
    public static void savePersonalInfo(PersonalBean bean) {
        if (bean == null) {
            prefs().edit().remove(KEY_USER).apply();
        } else {
            prefs().edit().putString(KEY_USER, new Gson().toJson(bean)).apply();
        }
    }

    /**
     * 当前用户，未登录时为null
     */
    public static PersonalBean getPersonalBean() {
        String json = prefs().getString(KEY_USER, null);
        // The stored JSON is parsed again on every call, so each result is a new object, and
        // changing it stores nothing until savePersonalInfo is called.
        return json == null ? null : new Gson().fromJson(json, PersonalBean.class);
    }

    public static boolean isLoggedIn() {
        return getPersonalBean() != null;
    }

    /**
     * 已登录时返回自身，未登录时返回null
     */
    public static UserManager getCurrentUser() {
        // The result is the manager itself, not a user object, so it only tells whether someone is
        // logged in.
        return isLoggedIn() ? INSTANCE : null;
    }

    /**
     * 退出登录：清除用户和cookie
     */
    public static void clearUser() {
        // The remembered account and password and the device number survive this; only
        // clearLoginInfo removes the first two.
        prefs().edit().remove(KEY_USER).remove(KEY_COOKIE).apply();
    }

    public static void saveCookie(String cookie) {
        prefs().edit().putString(KEY_COOKIE, cookie).apply();
    }

    public static String getCookie() {
        return prefs().getString(KEY_COOKIE, null);
    }

    /**
     * 记住密码：保存账号和密码
     */
    public static void saveLoginInfo(String account, String password) {
        prefs().edit().putString(KEY_ACCOUNT, account).putString(KEY_PASSWORD, password).apply();
    }

    public static void clearLoginInfo() {
        prefs().edit().remove(KEY_ACCOUNT).remove(KEY_PASSWORD).apply();
    }

    public static void setDeviceNo(String deviceNo) {
        prefs().edit().putString(KEY_DEVICE_NO, deviceNo).apply();
    }

    /**
     * 密钥取设备号，没有时为空串
     */
    public static String getKey() {
        return prefs().getString(KEY_DEVICE_NO, "");
    }
}
