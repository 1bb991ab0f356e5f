/*
 * Holds a list of converted items, each with a date, title, content and cover template; the list
 * starts empty.
 */
package com.aldatro.video.model;

import java.util.ArrayList;
import java.util.List;

public class AIConvertData {

    public static class AIConvertItem {
        public long date;
        public String title;
        public String content;
        public String coverTemplate;
    }

    public List<AIConvertItem> items = new ArrayList<>();
}
