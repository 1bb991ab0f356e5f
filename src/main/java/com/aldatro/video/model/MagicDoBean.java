/*
 * Response whose data holds a job id and a double fetchTime.
 */
package com.aldatro.video.model;

import com.base.basemodule.model.BaseResponse;

public class MagicDoBean extends BaseResponse {

    public Data data;

    public class Data {
        public String jobId;
        public double fetchTime;

    }
}
