/*
 * Device response whose data reports a user id and whether that user is VIP.
 */
package com.aldatro.video.model;

import com.base.basemodule.model.BaseResponse;

public class UserDeviceFeedback extends BaseResponse {
    public Data data;

    public static class Data {
        public String userId;
        public boolean isVip;
    }
}
