package com.aldatro.video.utils;

import com.aldatro.video.base.JFTBaseApplication;
import com.aldatro.video.model.CacheListMusic;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's favourite music, kept in the settings store (newest first, one entry per URL).
 */
public class FavoriteMusicManager {
    private static final String KEY = "cacheListMusic";
    private static FavoriteMusicManager instance;

    private FavoriteMusicManager() {
    }

    public static synchronized FavoriteMusicManager getInstance() {
        if (instance == null) {
            instance = new FavoriteMusicManager();
        }
        return instance;
    }

    public synchronized List<CacheListMusic.MusicItem> getAll() {
        CacheListMusic cache = JFTBaseApplication.instance.getSettings().getObject(KEY, CacheListMusic.class);
        return cache == null || cache.items == null ? new ArrayList<>() : cache.items;
    }

    public boolean isFavorite(String url) {
        for (CacheListMusic.MusicItem item : getAll()) {
            if (item.url != null && item.url.equals(url)) {
                return true;
            }
        }
        return false;
    }

    public synchronized void addFavorite(CacheListMusic.MusicItem music) {
        List<CacheListMusic.MusicItem> items = getAll();
        removeFrom(items, music.url);
        items.add(0, music);
        save(items);
    }

    public synchronized void removeFavorite(String url) {
        List<CacheListMusic.MusicItem> items = getAll();
        removeFrom(items, url);
        save(items);
    }

    private static void removeFrom(List<CacheListMusic.MusicItem> items, String url) {
        for (int i = items.size() - 1; i >= 0; i--) {
            if (items.get(i).url != null && items.get(i).url.equals(url)) {
                items.remove(i);
            }
        }
    }

    private static void save(List<CacheListMusic.MusicItem> items) {
        CacheListMusic cache = new CacheListMusic();
        cache.items = items;
        JFTBaseApplication.instance.getSettings().putObject(KEY, cache);
    }
}
