package com.base.basetoolutilsmodule.density;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateFormatter {

    public static final String DEFAULT_PATTERN = "yyyy-MM-dd HH:mm";

    public static String format(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    public static String format(Date date) {
        return format(date, DEFAULT_PATTERN);
    }

    public static String format(long timeMillis, String pattern) {
        return format(new Date(timeMillis), pattern);
    }

    /** The current time in pattern. */
    public static String format(String pattern) {
        return format(new Date(), pattern);
    }

    public static String formatDate(Date date) {
        return format(date);
    }
}
