package com.base.basemodule.cache;

import android.content.Context;
import android.content.SharedPreferences;

import com.base.basemodule.app.AppContextHolder;
import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * Key-value settings kept in SharedPreferences. Every value is stored as text (objects as JSON),
 * so a value put with one type can be read back with another that can parse it, e.g. put(key, 2L)
 * then getInt(key) gives 2. A missing or unreadable value reads as false, 0, empty text (null as an object).
 */
public class DataCache {

    private static final String PREFS_NAME = "data_cache";

    private static volatile DataCache instance;

    private final Gson gson = new Gson();

    private SharedPreferences prefs;

    public DataCache() {
    }

    public static DataCache getInstance() {
        if (instance == null) {
            synchronized (DataCache.class) {
                if (instance == null) {
                    instance = new DataCache();
                }
            }
        }
        return instance;
    }

    private SharedPreferences prefs() {
        if (prefs == null) {
            Context context = AppContextHolder.appContext != null ? AppContextHolder.appContext : AppContextHolder.context;
            prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        }
        return prefs;
    }

    public boolean contains(String key) {
        return prefs().contains(key);
    }

    public void remove(String key) {
        prefs().edit().remove(key).apply();
    }

    public void putString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    public String getString(String key) {
        return prefs().getString(key, "");
    }

    public void putBoolean(String key, boolean value) {
        putString(key, String.valueOf(value));
    }

    public boolean getBoolean(String key) {
        return Boolean.parseBoolean(getString(key));
    }

    public void putInt(String key, int value) {
        putString(key, String.valueOf(value));
    }

    public int getInt(String key) {
        return (int) getLong(key);
    }

    public void putLong(String key, long value) {
        putString(key, String.valueOf(value));
    }

    public long getLong(String key) {
        String value = getString(key);
        if (value == null) {
            return 0;
        }
        try {
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            try {
                return (long) Double.parseDouble(value.trim());
            } catch (NumberFormatException e2) {
                return 0;
            }
        }
    }

    /** Stores value as JSON; a null value removes the key. */
    public void putObject(String key, Object value) {
        if (value == null) {
            remove(key);
        } else {
            putString(key, gson.toJson(value));
        }
    }

    /** Stores value as JSON under its class name (one value a class). */
    public void saveObject(Object value) {
        putObject(value.getClass().getName(), value);
    }

    /** The value saveObject stored for this class, or null. */
    public <T> T getObject(Class<T> cls) {
        return getObject(cls.getName(), cls);
    }

    public <T> T getObject(String key, Class<T> cls) {
        return getObject(key, (Type) cls);
    }

    public <T> T getObject(String key, Type type) {
        String json = getString(key);
        if (json == null) {
            return null;
        }
        try {
            return gson.fromJson(json, type);
        } catch (RuntimeException e) {
            return null;
        }
    }

    public void put(String key, Object value) {
        putObject(key, value);
    }

    public <T> T get(String key, Class<T> cls) {
        return getObject(key, cls);
    }

    public void putCache(String key, Object value) {
        putObject(key, value);
    }

    public <T> T getCache(String key, Class<T> cls) {
        return getObject(key, cls);
    }

    /** The local copy recorded for a downloaded url, or null. */
    public String getCachedPath(String url) {
        return getString(url);
    }

    public void setPlaying(String key, boolean playing) {
        putBoolean(key, playing);
    }

    public boolean isPlaying(String key) {
        return getBoolean(key);
    }
}
