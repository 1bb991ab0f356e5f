/*
 * Response listing animation entries with shader, preview and zip URLs, a float order and titles;
 * showLoading and progress default to false and 0.
 */
package com.aldatro.video.model;

import com.base.basemodule.model.BaseResponse;

import java.util.List;

public class AnimationInfoBean extends BaseResponse {

    public List<Item> data;

    public static class Item {
        public String id;
        public String shaderUrl;
        public String previewUrl;
        public boolean isTest;
        public float order;
        public String title;

        public int type;

        public String titleEng;

        public String zipUrl;

        public boolean showLoading = false;

        public float progress = 0;
    }
}
