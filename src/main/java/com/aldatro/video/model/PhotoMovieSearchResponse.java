/*
 * Search response whose items sit in data.data, reusing the photo movie item type.
 */
package com.aldatro.video.model;

import com.base.basemodule.model.BaseResponse;

import java.util.List;

public class PhotoMovieSearchResponse extends BaseResponse {

    public Data data;

    public static class Data {
        public List<PhotoMovieListBean.PhotoMovieItem> data;
    }
}
