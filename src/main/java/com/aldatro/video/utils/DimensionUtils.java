package com.aldatro.video.utils;

import android.content.Context;
import android.util.TypedValue;

/**
 * Screen sizes and the timeline's time↔pixel scale. At zoom 1 one second of timeline is
 * {@link #DP_PER_SECOND} dp wide; the editors keep their zoom (a composition's
 * pixelPerMicrosecondFactor, 0.05..20) in {@link PathConfig#scale}.
 */
public class DimensionUtils {
    public static final float DP_PER_SECOND = 125f;

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int dpToPx(Context context, double dp) {
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (float) dp,
                context.getResources().getDisplayMetrics()) + 0.5f);
    }

    /** Pixels per microsecond of timeline at the current zoom. */
    public static double getPixelPerMicrosecond(Context context) {
        float dpPerSecond = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, DP_PER_SECOND,
                context.getResources().getDisplayMetrics());
        return dpPerSecond / 1000000.0 * PathConfig.scale;
    }

    /** Width of a span of timeline, rounded to the nearest pixel. */
    public static int timeToPixels(long durationUs, Context context) {
        return (int) Math.floor(durationUs * getPixelPerMicrosecond(context) + 0.5);
    }

    /** Timeline span of a width, rounded to the nearest microsecond. */
    public static long pixelsToTime(double pixels, Context context) {
        return (long) Math.floor(pixels / getPixelPerMicrosecond(context) + 0.5);
    }

    public static int getNavigationBarHeight(Context context) {
        int resId = context.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        return resId > 0 ? context.getResources().getDimensionPixelSize(resId) : 0;
    }
}
