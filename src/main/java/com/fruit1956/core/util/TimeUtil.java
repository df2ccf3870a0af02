/*
 * Gives the current moment, a time-of-day window test and a formatted timestamp, all formatted in
 * the JVM's default time zone.
 */
package com.fruit1956.core.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtil {

    public static Date getNowDate() {
        return new Date();
    }

    /**
     * 时刻是否在两个时间点（HH:mm:ss，含两端）之间，开始晚于结束时跨过午夜
     */
    public static boolean isInDate(Date date, String strDateBegin, String strDateEnd) {
        // Zero-padded HH:mm:ss strings sort like times of day, so plain string comparison works;
        // the calendar day is ignored.
        String time = new SimpleDateFormat("HH:mm:ss", Locale.CHINA).format(date);
        if (strDateBegin.compareTo(strDateEnd) <= 0)
            return time.compareTo(strDateBegin) >= 0 && time.compareTo(strDateEnd) <= 0;
        // Wrapped window, e.g. 22:00:00 to 17:00:00: 23:00 passes the first test, 12:00 the
        // second, 19:30 neither.
        return time.compareTo(strDateBegin) >= 0 || time.compareTo(strDateEnd) <= 0;
    }

    public static String getCurrentTime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
    }
}
