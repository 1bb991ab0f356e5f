/*
 * Holds a list, empty at start, of media file paths, each with a selected flag.
 */
package com.aldatro.video.model;

import java.util.ArrayList;
import java.util.List;

public class CacheSelectedLocalMedia {

    public List<ItemMedia> items = new ArrayList<>();

    public static class ItemMedia {
        public String filePath;
        public boolean selected;
    }
}
