/*
 * Holds a list of music entries and converts items from two other beans into that form. Both
 * converters copy the name (taken from title in the first case), duration, URL and avatar URL.
 * cachePath is left null in both.
 */
package com.aldatro.video.model;

import java.util.List;

public class CacheListMusic {

    public List<MusicItem> items;


    public static MusicItem covertFromInfoBean(MusicInfoBean.Item item) {
        MusicItem cacheItem = new MusicItem();
        cacheItem.name = item.title;
        cacheItem.duration = item.duration;
        cacheItem.url = item.url;
        cacheItem.avatarUrl = item.avatarUrl;
        return cacheItem;
    }

    public static MusicItem covertFromListBean(MusicListBean.MusicItem item) {
        MusicItem cacheItem = new MusicItem();
        cacheItem.name = item.name;
        cacheItem.duration = item.duration;
        cacheItem.url = item.url;
        cacheItem.avatarUrl = item.avatarUrl;
        return cacheItem;
    }


    public static class MusicItem {
        public String name;
        public long duration;
        public String url;
        public String avatarUrl;
        public String cachePath;
        /**
         * Leaves cachePath out of the printed text.
         */
        @Override
        public String toString() {
            return "MusicItem{" +
                    "name='" + name + '\'' +
                    ", duration=" + duration +
                    ", url='" + url + '\'' +
                    ", avatarUrl='" + avatarUrl + '\'' +
                    '}';
        }
    }
}
