/*
 * Two duration formatters: one turns microseconds into a zero-padded minutes:seconds clock, the
 * other splits a millisecond string into days, hours, minutes and seconds.
 */
package com.aldatro.video.utils;

import android.text.TextUtils;

public class DurationFormatUtils {

    /**
     * 视频持续时间长度的显示 mm:ss
     */
    public static String formatMicrosClock(long duration) {
        // The input is in microseconds: 125,000,000 gives 125 s, which is 2 minutes and 5 seconds,
        // shown as "02:05". Minutes are not capped at 59, so one hour shows as "60:00".
        long seconds = duration / 1000000;
        int ms = (int) (seconds / 60);
        int ss = (int) (seconds - 60 * ms);
        return (ms >= 10 ? ms + "" : "0" + ms) + ":" + (ss >= 10 ? ss + "" : "0" + ss);
    }


    public static String formatDurationText(String duration) {
        if (TextUtils.isEmpty(duration)) {
            return "";
        }
        // A non-numeric string makes parseLong throw NumberFormatException. Null or empty input
        // returns early above.
        long msecond = Long.parseLong(duration);
        //天
        long day = 0;
        //小时
        long hour = 0;
        //分钟
        long min = 0;
        //秒
        long sec = 0;
        sec = msecond / 1000;
        //根据秒数得出分钟数
        min = sec / 60;
        //在秒数中减去分钟转成秒的秒数
        sec = sec % 60;
        hour = min / 60;
        min = min % 60;
        day = hour / 24;
        hour = hour % 24;
        StringBuilder stringBuilder = new StringBuilder();
        // Each unit's number is appended in day, hour, minute, second order, and any unit that is
        // zero is skipped.
        if (day > 0) {
            stringBuilder.append(day).append("");
        }
        if (hour > 0) {
            stringBuilder.append(hour).append("");
        }
        if (min > 0) {
            stringBuilder.append(min).append("");
        }
        if (sec > 0) {
            stringBuilder.append(sec).append("");
        }
        return stringBuilder.toString();
    }

}
