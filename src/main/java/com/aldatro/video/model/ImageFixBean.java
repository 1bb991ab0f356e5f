/*
 * Response whose data is a single ImageFixItem with a url and a long timestamp, not a list.
 */
package com.aldatro.video.model;

import com.base.basemodule.model.BaseResponse;

public class ImageFixBean extends BaseResponse {

    public static class ImageFixItem {
        public String url;
        public long timestamp;
    }

    public ImageFixItem data;
}
