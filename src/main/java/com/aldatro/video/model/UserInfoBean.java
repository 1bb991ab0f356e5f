/*
 * Response whose data holds a user's id, nickname, avatar, openId, phone, VIP flag, VIP expiry
 * time and subscription type; the expiry is kept as a String.
 */
package com.aldatro.video.model;

import com.base.basemodule.model.BaseResponse;

public class UserInfoBean extends BaseResponse {
    public Data data;

    public static class Data {
        public String userId;
        public String nickname;
        public String avatar;
        public String openId;
        public String phone;
        public boolean isVip;
        public String vipExpireTime;
        public String subscribeType;
    }

}
