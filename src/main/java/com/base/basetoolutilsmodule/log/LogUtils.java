package com.base.basetoolutilsmodule.log;

import android.util.Log;

/**
 * Log output of the company modules and the app. Debug and info lines are written only while
 * debug logging is on; errors and exceptions are always written.
 */
public class LogUtils {

    public static boolean isDebug = false;

    public static boolean debugEnabled = false;

    private static boolean debugOn() {
        return isDebug || debugEnabled;
    }

    public static void debug(String tag, String msg) {
        if (debugOn()) {
            Log.d(String.valueOf(tag), String.valueOf(msg));
        }
    }

    public static void d(String msg) {
        debug("LogUtils", msg);
    }

    public static void info(String tag, String msg) {
        if (debugOn()) {
            Log.i(String.valueOf(tag), String.valueOf(msg));
        }
    }

    public static void warn(String tag, String msg) {
        Log.w(String.valueOf(tag), String.valueOf(msg));
    }

    public static void error(String tag, String msg) {
        Log.e(String.valueOf(tag), String.valueOf(msg));
    }

    public static void error(String tag, Throwable e) {
        exception(tag, e);
    }

    public static void exception(String tag, Throwable e) {
        Log.e(String.valueOf(tag), e == null ? "null" : String.valueOf(e.getMessage()), e);
    }

    public static void e(String tag, String msg) {
        error(tag, msg);
    }

    public static void e(String tag, Throwable e) {
        exception(tag, e);
    }

    public static void logError(String tag, String msg) {
        error(tag, msg);
    }

    public static void logError(String tag, Throwable e) {
        exception(tag, e);
    }

    public static void logException(String tag, Throwable e) {
        exception(tag, e);
    }

    public static void printException(String tag, Throwable e) {
        exception(tag, e);
    }

    public static void log(String tag, String msg) {
        error(tag, msg);
    }

    public static void log(String tag, Throwable e) {
        exception(tag, e);
    }
}
