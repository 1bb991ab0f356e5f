/*
 * Response whose data carries an access key pair and security token for uploads.
 */
package com.aldatro.video.model;

import com.google.gson.annotations.SerializedName;

import com.base.basemodule.model.BaseResponse;

/**
 * 获取OSS上传所需信息
 */
public class UserUploadInfo extends BaseResponse {
    public Data data;

    public static class Data {
        /**
         * Gson maps the snake_case JSON keys onto these camelCase fields, so changing the keys
         * breaks parsing.
         */
        @SerializedName("access_key_id")
        public String accessKeyId;
        @SerializedName("access_key_secret")
        public String accessKeySecret;
        @SerializedName("security_token")
        public String securityToken;
    }
}
