/*
 * Text-to-speech list response: data holds titled categories, and each category holds a list of
 * Items.
 */
package com.aldatro.video.model;

import com.base.basemodule.model.BaseResponse;

import java.io.Serializable;
import java.util.List;

public class TTSListBean extends BaseResponse {
    public Data data;

    public static class Data {

        public List<CategoryItem> categories;

    }

    public static class CategoryItem {
        public String title;

        public List<Item> items;
    }

    public static class Item implements Serializable {
        public String id;
        public String title;
        public String desc;
        public String preview;
        public String gender;

        public Item(String id, String title) {
            this.id = id;
            this.title = title;
        }

        /**
         * Builds a separate Item with the same five field values. Strings are immutable, so the
         * copy shares nothing mutable with the original.
         */
        public Item copy() {
            Item i = new Item();
            i.id = id;
            i.title = title;
            i.desc = desc;
            i.preview = preview;
            i.gender = gender;
            return i;
        }

        /**
         * Declaring the two-argument constructor removes the implicit default, so this one is
         * needed by copy.
         */
        public Item() {
        }
    }

}
