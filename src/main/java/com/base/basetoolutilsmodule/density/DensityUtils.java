package com.base.basetoolutilsmodule.density;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * dp, sp and px conversions and the screen size. The conversions round to the nearest pixel.
 */
public class DensityUtils {

    private static DisplayMetrics metrics(Context context) {
        return context == null ? Resources.getSystem().getDisplayMetrics()
                : context.getResources().getDisplayMetrics();
    }

    public static int dp2px(Context context, float dpValue) {
        return (int) (dpValue * metrics(context).density + 0.5f);
    }

    public static int dp2px(float dpValue) {
        return dp2px(null, dpValue);
    }

    public static int dpToPx(Context context, float dpValue) {
        return dp2px(context, dpValue);
    }

    public static int dpToPx(float dpValue) {
        return dp2px(null, dpValue);
    }

    public static int dpToPxBySystem(float dpValue) {
        return dp2px(null, dpValue);
    }

    public static int dpToPxInt(Context context, float dpValue) {
        return dp2px(context, dpValue);
    }

    public static int dip2px(Context context, float dpValue) {
        return dp2px(context, dpValue);
    }

    public static int dipToPx(Context context, float dpValue) {
        return dp2px(context, dpValue);
    }

    public static int toPx(Context context, float dpValue) {
        return dp2px(context, dpValue);
    }

    public static int px2dp(Context context, float pxValue) {
        return (int) (pxValue / metrics(context).density + 0.5f);
    }

    public static int pxToDp(Context context, float pxValue) {
        return px2dp(context, pxValue);
    }

    public static int px2dip(Context context, float pxValue) {
        return px2dp(context, pxValue);
    }

    public static int convertWidth(Context context, float pxValue) {
        return px2dp(context, pxValue);
    }

    public static int sp2px(Context context, float spValue) {
        return (int) (spValue * metrics(context).scaledDensity + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return metrics(context).widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return metrics(context).heightPixels;
    }

    /**
     * The timeline's blank lead-in: half the screen width, so that time 0 sits under the centred
     * play head.
     */
    public static int getEdgeOffset(Context context) {
        return getScreenWidth(context) / 2;
    }
}
