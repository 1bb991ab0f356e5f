package com.aldatro.video.utils;

import android.content.Context;
import android.provider.Settings;

/** Device features the app's views adapt to. */
public class FeatureUtils {

    /**
     * Outlined text is drawn as a glyph path while the system's high-contrast text is on: that
     * setting repaints drawText glyphs with its own black or white outline, which would cover the
     * view's stroke colours; a path is drawn as it is.
     */
    public static boolean shouldDrawTextAsPath(Context context) {
        return Settings.Secure.getInt(context.getContentResolver(), "high_text_contrast_enabled", 0) == 1;
    }
}
