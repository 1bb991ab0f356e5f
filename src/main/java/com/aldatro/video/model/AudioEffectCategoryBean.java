/*
 * Response listing audio effect categories, each with ids, title and engTitle, an image URL and a
 * float order.
 */
package com.aldatro.video.model;

import com.base.basemodule.model.BaseResponse;

import java.util.List;

public class AudioEffectCategoryBean extends BaseResponse {
    public List<Item> data;

    public static class Item {
        public String id;
        public String channelId;
        public String categoryId;
        public String title;
        public String engTitle;
        public String imageUrl;
        public float order;
    }
}
