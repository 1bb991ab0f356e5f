/*
 * Lazily created singleton over the SharedPreferences file named after the package plus
 * "_preferences", used here to read and write int counters.
 */
package com.aldatro.video.ui.picselect.helper;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

public class PrefsCache {
    private PrefsCache(@NonNull Context context) {
        // Uses the application context; the first caller's context fixes the file.
        preferences = context.getApplicationContext().getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    private static PrefsCache instance;
    private static SharedPreferences preferences;

    public static PrefsCache getInstance(@NonNull Context context) {
        if (instance == null) {
            instance = new PrefsCache(context);
        }
        return instance;
    }

    public void putInt2(String key, int value) {
        // apply changes memory at once and writes to disk in the background.
        preferences.edit().putInt(key, value).apply();
    }

    public int getInt(String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }
}
