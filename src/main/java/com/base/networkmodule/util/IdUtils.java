package com.base.networkmodule.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.base.basemodule.app.AppContextHolder;

import java.util.UUID;

/**
 * The install's own id, for when the device gives none: a random UUID made once and kept in the
 * same preferences file as the request layer's device id.
 */
public class IdUtils {

    public static synchronized String getUniqueId() {
        Context context = AppContextHolder.appContext;
        if (context == null) {
            return "";
        }
        SharedPreferences preferences = context.getSharedPreferences("init_uuid.txt", Context.MODE_PRIVATE);
        String uuid = preferences.getString("uuid", "");
        if (uuid.isEmpty()) {
            uuid = UUID.randomUUID().toString();
            preferences.edit().putString("uuid", uuid).apply();
        }
        return uuid;
    }
}
