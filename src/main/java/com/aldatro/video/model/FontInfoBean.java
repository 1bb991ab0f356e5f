/*
 * A BaseResponse whose data holds a list of font items, each with an id, title, url, two image url
 * fields, a local path and an order.
 */
package com.aldatro.video.model;

import com.base.basemodule.model.BaseResponse;

import java.util.List;

public class FontInfoBean extends BaseResponse {
    public Data data;

    /**
     * An inner non-static class, so code outside needs a FontInfoBean instance to create one,
     * unlike the static Item.
     */
    public class Data {
        public List<Item> items;
    }

    public static class Item {
        public String id;
        public String title;
        public String url;
        public String fontImgUrl;
        public String fontImageUrl;
        public String fontPath;
        public float order;
    }
}
