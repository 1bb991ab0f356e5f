/*
 * Response whose data holds the fields of a payment order as strings: prepay id, nonce, timestamp,
 * package, signature and sign type.
 */
package com.aldatro.video.model;

import com.google.gson.annotations.SerializedName;

import com.base.basemodule.model.BaseResponse;

public class WxPayOrder extends BaseResponse {

    public Data data;
    public class Data{
        public String prePayId;
        public String nonceStr;
        public String timestamp;
        /**
         * Gson maps the JSON key package here, since package is a reserved word in Java and cannot
         * name a field.
         */
        @SerializedName("package")
        public String mPackage;
        public String paySign;
        public String signType;
    }
}
