/*
 * Response that extends BaseResponse with a nested data object holding a single url.
 */
package com.aldatro.video.model;

import com.base.basemodule.model.BaseResponse;

public class HifiMusicUrlBean extends BaseResponse {

    public Data data;

    public class Data {
        public String url;
    }
}
