/*
 * Stand-in for com.lansosdk.box.ScaleUtils, an internal of the LanSong video SDK (vendor jar with native
 * code, served by no registry): size fitting, clocks, sleeps and byte copies of the render threads.
 */
package com.lansosdk.box;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

public class ScaleUtils {
    public static Context context;

    /** Scales w x h to fit inside the box, keeping its aspect ratio. */
    public static ImageSize getScaledSize(int w, int h, int boxWidth, int boxHeight) {
        if (w <= 0 || h <= 0) {
            return new ImageSize(boxWidth, boxHeight);
        }
        float scale = Math.min(boxWidth / (float) w, boxHeight / (float) h);
        return new ImageSize(Math.round(w * scale), Math.round(h * scale));
    }

    /** Fits the video inside the composition, keeping its aspect ratio. */
    public static ScaledSize getVideoScaleSize(int w, int h, int compWidth, int compHeight) {
        if (w <= 0 || h <= 0) {
            return new ScaledSize(compWidth, compHeight);
        }
        float scale = Math.min(compWidth / (float) w, compHeight / (float) h);
        return new ScaledSize(w * scale, h * scale);
    }

    /** Covers the whole composition, keeping the aspect ratio (the overflow is cropped). */
    public static ScaledSize getCropFillSize(int w, int h, int compWidth, int compHeight) {
        if (w <= 0 || h <= 0) {
            return new ScaledSize(compWidth, compHeight);
        }
        float scale = Math.max(compWidth / (float) w, compHeight / (float) h);
        return new ScaledSize(w * scale, h * scale);
    }

    /** The backdrop the green-matting blend lays the keyed picture on: plain white. */
    public static Bitmap getMattingBitmap() {
        Bitmap bitmap = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        return bitmap;
    }

    public static void copyBytes(byte[] src, int srcPos, byte[] dst, int dstPos, int length) {
        System.arraycopy(src, srcPos, dst, dstPos, length);
    }

    public static long currentTimeMillis() {
        return System.currentTimeMillis();
    }

    public static long nowSeconds() {
        return System.currentTimeMillis() / 1000L;
    }

    public static void onThreadStart(String name) {
        LSOLog.d(name + " thread start");
    }

    public static void onThreadEnd(String name) {
        LSOLog.d(name + " thread end");
    }

    public static void sleep(int ms) {
        sleepMs(ms);
    }

    public static void sleepMillis(int ms) {
        sleepMs(ms);
    }

    public static void sleepMs(int ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
