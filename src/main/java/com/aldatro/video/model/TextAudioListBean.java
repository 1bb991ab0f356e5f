/*
 * Wraps a list of text items, each with file path, name, time, duration and local path.
 */
package com.aldatro.video.model;

import java.util.List;

public class TextAudioListBean {
    public List<TextItem> items;

    public static class TextItem{
        public String filePath;
        public String name;
        public long time;
        public long duration;
        public String localPath;
    }
}
