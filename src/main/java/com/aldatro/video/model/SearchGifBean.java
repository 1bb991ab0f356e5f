/*
 * GIF search response. GifBean and Data are inner, non-static classes, so each instance belongs to
 * an enclosing SearchGifBean instance.
 */
package com.aldatro.video.model;

import com.base.basemodule.model.BaseResponse;

import java.util.List;

public class SearchGifBean extends BaseResponse {

    public Data data;

    public class GifBean {

        public Integer previewWidth;
        public Integer previewHeight;
        public String previewUrl;
        public String originalUrl;

    }

    public class Data {

        public List<GifBean> gifs;

    }
}
