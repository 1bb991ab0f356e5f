/*
 * Wraps a phone string under data, without extending BaseResponse.
 */
package com.aldatro.video.model;

public class GetUserPhoneByTokenResponse {


    public Data data;

    public static class Data {
        public String phone;
    }
}
