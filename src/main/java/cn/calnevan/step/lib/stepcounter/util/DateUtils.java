/*
 * Turns millisecond times into yyyy-MM-dd day keys in the default time zone. It counts calendar
 * days between two second timestamps by reducing each one to its day's local midnight. Each call
 * builds its own formatter rather than sharing one.
 */
package cn.calnevan.step.lib.stepcounter.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期工具：步数按天记录，key 为 yyyy-MM-dd（与 H5 传入的 startDate 相同）
 */
public class DateUtils {
    private static final String PATTERN = "yyyy-MM-dd";

    /**
     * 毫秒时间对应的日期 key
     */
    public static String currentTime(long millis) {
        return new SimpleDateFormat(PATTERN, Locale.CHINA).format(new Date(millis));
    }

    /**
     * 两个时间（秒）之间相隔的自然天数
     */
    public static int daysBetween(long startSeconds, long endSeconds) {
        SimpleDateFormat format = new SimpleDateFormat(PATTERN, Locale.CHINA);
        try {
            long start = format.parse(currentTime(startSeconds * 1000)).getTime();
            long end = format.parse(currentTime(endSeconds * 1000)).getTime();
            // Rounding absorbs 23- or 25-hour days at clock changes; 86400000 ms is one day.
            return (int) Math.round((end - start) / 86400000.0);
        } catch (ParseException e) {
            return 0;
        }
    }
}
