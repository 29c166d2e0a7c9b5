/*
 * Application subclass that publishes itself as a static instance in onCreate. It also keeps a
 * key-value store for server-sent settings, three static invitation figures and a list of open
 * activities that can be finished together.
 */
package com.calviza.yifenqian;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用入口：全局Context、服务端配置存储、邀请信息和已打开界面的登记
 */
public class ResetApplication extends Application {

    /**
     * Null until onCreate runs, so getInstance and the config accessors built on it must not be
     * used before the application is created.
     */
    private static ResetApplication instance;

    // 已登记的界面（BaseActivity在onCreate/onDestroy中登记和注销）
    private final List<Activity> activities = new ArrayList<>();

    // 我的邀请信息，由首页和邀请页写入
    private static int invitationCode;
    private static int invitationCount;
    private static int sumInvite;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static ResetApplication getInstance() {
        return instance;
    }

    private static SharedPreferences configPrefs() {
        return instance.getSharedPreferences("app_config", Context.MODE_PRIVATE);
    }

    /**
     * 保存服务端下发的配置（如官微号、开关）
     */
    public static void putConfig(String key, String value) {
        configPrefs().edit().putString(key, value).apply();
    }

    /**
     * 读取配置，未保存过时返回默认值
     */
    public static String getConfig(String key, String defValue) {
        return configPrefs().getString(key, defValue);
    }

    public static void saveInvitationCode(int code) {
        invitationCode = code;
    }

    public static void setInvitationCount(int count) {
        invitationCount = count;
    }

    public static void setSumInvite(int sum) {
        sumInvite = sum;
    }

    public void register(AppCompatActivity activity) {
        // Ignores null and duplicates, so an activity registered twice still needs only one
        // unregister.
        if (activity != null && !activities.contains(activity)) {
            activities.add(activity);
        }
    }

    public void unregister(AppCompatActivity activity) {
        activities.remove(activity);
    }

    /**
     * 结束所有已登记的界面
     */
    public void finishAllActivities() {
        // Iterates over a copy, so finish callbacks that unregister from the list cannot disturb
        // the loop; clear then drops whatever remains.
        for (Activity activity : new ArrayList<>(activities)) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        activities.clear();
    }
}
