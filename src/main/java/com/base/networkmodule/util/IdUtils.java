package com.base.networkmodule.util;

import android.text.TextUtils;

import com.base.basemodule.cache.DataCache;

import java.util.UUID;

/** An id of this installation: made once, kept in DataCache, the same on every later call. */
public class IdUtils {
    private static final String KEY = "install_unique_id";

    public static synchronized String getUniqueId() {
        String id = DataCache.getInstance().getString(KEY);
        if (TextUtils.isEmpty(id)) {
            id = UUID.randomUUID().toString().replace("-", "");
            DataCache.getInstance().putString(KEY, id);
        }
        return id;
    }
}
