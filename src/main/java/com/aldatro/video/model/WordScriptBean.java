/*
 * Holds a list of question and answer items; only Item is Serializable, not the wrapper.
 */
package com.aldatro.video.model;

import java.io.Serializable;
import java.util.List;
import java.util.UUID;

public class WordScriptBean {
    public List<Item> items;

    public static class Item implements Serializable{
        /**
         * Field initialisers run per instance before the constructor body, so each Item gets a
         * fresh random id and its creation time in milliseconds.
         */
        public String id = UUID.randomUUID().toString();
        public String question = "";
        public String answer = "";
        public long time = System.currentTimeMillis();

        public Item(String question, String answer) {
            this.question = question;
            this.answer = answer;
        }
    }
}
