/*
 * Response listing music categories. Each category has ids, titles, an imageUrl, a float order and
 * an isHifi flag.
 */
package com.aldatro.video.model;

import com.base.basemodule.model.BaseResponse;

import java.util.List;

public class MusicCategoryBean extends BaseResponse {
    public Data data;

    public static class Data {
        public List<Item> items;
    }

    public static class Item {
        public String title;
        public String categoryId;
        public String channelId;
        public String imageUrl;
        public String id;
        public String engTitle;
        public float order;
        public boolean isHifi;
    }
}
