package com.aldatro.video.model;

import com.base.basemodule.model.BaseResponse;

import java.util.List;

/**
 * Sticker category response; each static Item holds an id, order, image, title and an int
 * iconDrawable.
 */
public class StickerCategoryInfo extends BaseResponse {
    public static class Item {
        public String id;
        public String order;
        public String image;
        public String title;
        public int iconDrawable;
    }

    public List<Item> data;
}
