/*
 * Holds a list of word items with title, content, time and display settings; WordItem is
 * Serializable.
 */
package com.aldatro.video.model;

import java.io.Serializable;
import java.util.List;
import java.util.UUID;

public class WordsBean {

    public List<WordItem> items;

    public static class WordItem implements Serializable {
        public String id = UUID.randomUUID().toString();
        public String title = "";
        public String content = "";
        public long time;
        public float textSize = 60;
        public float textRate = 4;
        public String color = "#ffffff";

        public WordItem(){

        }
        /**
         * Initialisers run first, so a random id is generated then replaced by the given one,
         * while textSize 60, textRate 4 and colour #ffffff keep their defaults.
         */
        public WordItem(String id, String title, long time, String content) {
            this.id = id;
            this.title = title;
            this.time = time;
            this.content = content;
        }
    }
}
