package com.aldatro.video.utils;

import android.graphics.Color;

/**
 * Colour conversions between ints and the "#RRGGBB" / "#AARRGGBB" strings the models store.
 */
public class ColorUtils2 {

    public static int parseColor(String color) {
        return Color.parseColor(color);
    }

    /** "#RRGGBB" of a colour int; the alpha is dropped. */
    public static String toHexColor(int color) {
        return String.format("#%06X", color & 0xFFFFFF);
    }

    public static String argbToHex(int alpha, int red, int green, int blue) {
        return String.format("#%08X", Color.argb(alpha, red, green, blue));
    }

    /** {r, g, b} of a colour string. */
    public static int[] parseRgb(String color) {
        return toRgb(Color.parseColor(color));
    }

    /** {r, g, b} of a colour int. */
    public static int[] toRgb(int color) {
        return new int[]{Color.red(color), Color.green(color), Color.blue(color)};
    }
}
