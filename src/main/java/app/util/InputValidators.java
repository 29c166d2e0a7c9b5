/*
 * Checks phone numbers, SMS codes and passwords against fixed patterns, rejecting null or empty
 * input before matching.
 */
package app.util;

import android.text.TextUtils;

import java.util.regex.Pattern;

/**
 * 输入格式校验
 */
public final class InputValidators {
    // 11位手机号，1开头
    private static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");
    // 短信验证码，4到6位数字
    private static final Pattern VERIFY_CODE = Pattern.compile("^\\d{4,6}$");
    // 密码，6到20位字母、数字或符号，不含空白
    private static final Pattern PASSWORD = Pattern.compile("^\\S{6,20}$");

    private InputValidators() {}

    public static boolean isValidPhone(String phone) {
        // matches() requires the whole string to fit, so a ten-digit number starting with 1 fails
        // because exactly 11 digits are needed.
        return !TextUtils.isEmpty(phone) && PHONE.matcher(phone).matches();
    }

    public static boolean isValidVerifyCode(String code) {
        return !TextUtils.isEmpty(code) && VERIFY_CODE.matcher(code).matches();
    }

    public static boolean isValidPassword(String password) {
        // The password pattern counts characters, not kinds: "aaaaaa" passes, while six spaces
        // fail.
        return !TextUtils.isEmpty(password) && PASSWORD.matcher(password).matches();
    }
}
