/*
 * Response listing remote filters with group, id, demoImageUrl, androidUrl and title fields. Each
 * also carries a float progress and a showLoading flag, which start at 0 and false.
 */
package com.aldatro.video.model;

import com.base.basemodule.model.BaseResponse;

import java.util.List;

public class LutRemoteBean extends BaseResponse {
    public Data data;

    public class Data {
        public List<LutRemoteFilter> items;
    }

    public class LutRemoteFilter {
        public String groupId;
        public String groupName;
        public String id;
        public String demoImageUrl;
        public String androidUrl;
        public String title;
        public float progress;
        public boolean showLoading;
    }
}
