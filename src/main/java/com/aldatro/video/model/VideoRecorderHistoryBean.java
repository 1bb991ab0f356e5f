/*
 * Holds a list of history items, each an audio file path, its content and a time.
 */
package com.aldatro.video.model;

import java.util.List;

public class VideoRecorderHistoryBean {
    public List<Item> items;

    public static class Item{
        public String audioFilePath;
        public String content;
        public long time;
    }
}
