package com.aldatro.video.model;

import com.base.basemodule.model.BaseResponse;

import java.util.List;

/**
 * Sticker response; each static Item holds a url, id, order, thumbnail and an integer fps.
 */
public class StickerInfo extends BaseResponse {

    public static class Item {
        public String url;
        public String id;
        public int fps;
        public String order;
        public String thumbnail;
    }

    public List<Item> data;
}
