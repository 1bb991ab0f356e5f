/*
 * Response extending BaseResponse whose nested data carries one imageUrl string.
 */
package com.aldatro.video.model;

import com.base.basemodule.model.BaseResponse;

public class ImageDoBean extends BaseResponse {
    public Data data;

    public class Data {
        public String imageUrl;
    }
}
