/*
 * Response whose data holds scope, access_token, openid and userId strings.
 */
package com.aldatro.video.model;

import com.base.basemodule.model.BaseResponse;

public class WxTokenBean extends BaseResponse {
    public Data data;

    public class Data{
        public String scope;
        public String access_token;
        public String openid;
        public String userId;
    }
}
