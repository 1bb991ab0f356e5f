/*
 * Response whose data carries a single rawData string.
 */
package com.aldatro.video.model;

import com.base.basemodule.model.BaseResponse;

public class TtsDoBean extends BaseResponse {

    public Data data;
    public static class Data{
        public String rawData;
    }
}
