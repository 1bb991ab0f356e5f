/*
 * Response page with a count and a result list of material items. Item repeats the fields of
 * MaterialVideoBean.Item but is a separate type, so neither can be assigned to the other.
 */
package com.aldatro.video.model;

import com.base.basemodule.model.BaseResponse;

import java.util.List;

public class MaterialListBean extends BaseResponse {

    public Data data;

    public static class Data {
        public int count;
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
