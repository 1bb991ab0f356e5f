/*
 * Job-start response whose data carries only the job id string.
 */
package com.aldatro.video.model;

import com.base.basemodule.model.BaseResponse;

public class AIRedBookBean extends BaseResponse {
    public Data data;
    public static class Data{
        public String jobId;
    }
}
