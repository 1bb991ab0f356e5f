/*
 * Response model whose data member holds a picture, title and url string.
 */
package com.aldatro.video.model;

import com.base.basemodule.model.BaseResponse;
public class MusicAnaysis extends BaseResponse {
    public Data data;

    public class Data{
        public String pic;
        public String title;
        public String url;
    }
}
