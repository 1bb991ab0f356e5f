package com.aldatro.video.model;

import api.BaseResponse;

/**
 * Response carrying a single jobId string inside data.
 */
public class AIRedBookBean extends BaseResponse {
    public Data data;
    public static class Data{
        public String jobId;
    }
}
