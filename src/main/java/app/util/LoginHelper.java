/*
 * Login helpers: reading a process name from the proc filesystem, completing relative image paths,
 * and sending the user back to login after clearing the stored user.
 */
package app.util;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.calviza.yifenqian.splash.LoginListActiviy;

import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * 登录相关的工具方法
 */
public final class LoginHelper {
    public static final String defaultTag = "LoginHelper";

    private LoginHelper() {}

    /**
     * 读取 /proc/<pid>/cmdline 得到进程名，读取失败返回null
     */
    public static String getProcessName(int pid) {
        try (FileInputStream in = new FileInputStream("/proc/" + pid + "/cmdline")) {
            // Only the first read, of at most 256 bytes, is used, so a longer command line is cut
            // short.
            byte[] buffer = new byte[256];
            int length = in.read(buffer);
            if (length <= 0) {
                return null;
            }
            int end = 0;
            // cmdline separates arguments with NUL bytes, so stopping at the first keeps only the
            // process name, e.g. "app\0arg" gives "app".
            while (end < length && buffer[end] != 0) {
                end++;
            }
            String name = new String(buffer, 0, end, StandardCharsets.UTF_8).trim();
            return name.isEmpty() ? null : name;
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * 相对图片路径补全为图片服务器地址
     */
    public static String toImageUrl(String path) {
        // Unlike GlideImageLoader.fullUrl, an empty path comes back as is instead of becoming the
        // bare base address.
        if (TextUtils.isEmpty(path) || path.startsWith("http")) {
            return path;
        }
        return AppConfig.imageBaseUrl() + path;
    }

    /**
     * 登录失效：清除用户并打开登录页
     */
    public static void reLogin(Activity activity) {
        UserManager.clearUser();
        // The user is cleared before the login screen starts, and the calling activity is not
        // finished here.
        activity.startActivity(new Intent(activity, LoginListActiviy.class));
    }
}
