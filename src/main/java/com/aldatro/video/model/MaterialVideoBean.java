/*
 * Same item shape as MaterialListBean, with an extra isEnd flag in data beside count and the
 * result list. In Item, position and duration are floats, while width and height are ints.
 */
package com.aldatro.video.model;

import com.base.basemodule.model.BaseResponse;

import java.util.List;

public class MaterialVideoBean extends BaseResponse {

    public Data data;

    public static class Data {
        public int count;
        public boolean isEnd;
        public List<Item> result;
    }

    public static class Item {
        public String thumbnail;
        public int width;
        public String type;
        public String url;
        public float position;
        public String id;
        public int height;
        public float duration;
    }
}
