/*
 * Response whose data carries a single url string.
 */
package com.aldatro.video.model;

import com.base.basemodule.model.BaseResponse;

public class TtsDoBeanV2 extends BaseResponse {

    public Data data;

    public static class Data {
        public String url;
    }

}
