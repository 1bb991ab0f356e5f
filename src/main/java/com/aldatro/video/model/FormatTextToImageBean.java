/*
 * A BaseResponse whose data holds one url string and a float ratio.
 */
package com.aldatro.video.model;

import com.base.basemodule.model.BaseResponse;

public class FormatTextToImageBean extends BaseResponse {

    public Data data;

    public static class Data{
        public String url;
        public float ratio;
    }

}
