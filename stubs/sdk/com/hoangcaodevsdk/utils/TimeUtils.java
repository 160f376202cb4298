// Working replacement of the app maker's SDK (current time as text), written from this app's calls.
package com.hoangcaodevsdk.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtils {

    /** Today as yyyyMMdd (safe in file names). */
    public static String getCurrentDate() {
        return format("yyyyMMdd");
    }

    /** Now as yyyy-MM-dd HH:mm:ss. */
    public static String getCurrentDateTime() {
        return format("yyyy-MM-dd HH:mm:ss");
    }

    /** Now as HH:mm:ss. */
    public static String getCurrentTime() {
        return format("HH:mm:ss");
    }

    private static String format(String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(new Date());
    }
}
