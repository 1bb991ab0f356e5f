/*
 * Wraps an info string under data, without extending BaseResponse.
 */
package com.aldatro.video.model;

public class GetUserTokenInfoResponse {
    public Data data;

    public static class Data{
        public String info;
    }
}
