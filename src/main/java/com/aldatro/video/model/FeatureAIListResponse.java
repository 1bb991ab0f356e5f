/*
 * Response for a feature list: a BaseResponse whose data holds one header FeatureItem and a list
 * of items, all of the same FeatureItem shape.
 */
package com.aldatro.video.model;

import com.base.basemodule.model.BaseResponse;

import java.util.List;

public class FeatureAIListResponse extends BaseResponse {

    public Data data;

    public static class Data {
        public FeatureItem header;
        public List<FeatureItem> items;
    }

    public static class FeatureItem{
        /**
         * Defaults to false, so an entry reads true only when it is set explicitly.
         */
        public boolean isHeader = false;
        public String id;
        public String title;
        public String directUrl;
        public String preview;
        public String engTitle;
        public boolean sourceNeedFace;
        public float ratio;
        public String requestSourceType;
        public int tryTimes;
    }
}
