package com.aldatro.video.model;

import y4.b_2;

import api.BaseResponse;

/**
 * 获取OSS上传所需信息
 */
public class UserUploadInfo extends BaseResponse {
    /**
     * May be null; MainV3Activity checks it before passing these three to OssManager.
     */
    public Data data;

    public static class Data {
        @b_2("access_key_id")
        public String accessKeyId;
        @b_2("access_key_secret")
        public String accessKeySecret;
        @b_2("security_token")
        public String securityToken;
    }
}
