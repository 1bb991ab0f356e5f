/*
 * Order response whose non-static inner Data class holds a payment URL.
 */
package com.aldatro.video.model;

import com.base.basemodule.model.BaseResponse;

public class AlipayOrder extends BaseResponse {


    public Data data;

    public class Data {

        public String payURL;
    }
}
