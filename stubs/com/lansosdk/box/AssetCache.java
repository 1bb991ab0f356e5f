/*
 * Stand-in for com.lansosdk.box.AssetCache, an internal of the LanSong video SDK (vendor jar with native
 * code, served by no registry): the video assets already opened, by path.
 */
package com.lansosdk.box;

import java.util.HashMap;
import java.util.Map;

public class AssetCache {
    private static final AssetCache INSTANCE = new AssetCache();
    private final Map<String, Entry> entries = new HashMap<>();

    /** A cached asset with the number of frames kept of it. */
    public static class Entry {
        public final VideoAsset asset;
        public final int frameCount;

        Entry(VideoAsset asset, int frameCount) {
            this.asset = asset;
            this.frameCount = frameCount;
        }
    }

    public static AssetCache getInstance() {
        return INSTANCE;
    }

    public synchronized boolean contains(String path) {
        return entries.containsKey(path);
    }

    public synchronized void put(String path, int frameCount, VideoAsset asset) {
        entries.put(path, new Entry(asset, frameCount));
    }

    public synchronized Entry get(String path) {
        return entries.get(path);
    }
}
