/*
 * Turns epoch milliseconds into a yyyy-MM-dd HH:mm:ss string in the device's default time zone and
 * locale.
 */
package util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期格式化
 */
public final class DateUtils {

    private DateUtils() {}

    /**
     * 毫秒时间转 yyyy-MM-dd HH:mm:ss
     */
    public static String formatDateDT(long millis) {
        // A new formatter per call means no SimpleDateFormat instance is ever shared between
        // threads.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date(millis));
    }
}
