/*
 * Response listing doodle materials with id, URL, float order and thumbnail, plus showLoading and
 * progress that default to false and 0.
 */
package com.aldatro.video.model;

import com.base.basemodule.model.BaseResponse;

import java.util.List;

public class DoodlePaintModule extends BaseResponse {

    public List<Data> data;

    public static class Data {
        public String id;
        public String url;
        public float order;
        public String thumbnail;
        public boolean showLoading;
        public float progress;
    }
}
