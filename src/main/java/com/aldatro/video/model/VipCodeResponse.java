/*
 * Wraps a VIP expiry time string inside data, without extending BaseResponse.
 */
package com.aldatro.video.model;

public class VipCodeResponse {
    public Data data;

    public static class Data {
        public String vipExpireTime;
    }
}
