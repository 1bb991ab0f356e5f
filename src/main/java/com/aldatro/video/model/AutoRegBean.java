/*
 * Response for a job that returns timed text segments. Its data holds job and task ids, status, an
 * estimated time and a loopSeconds value. It also holds the list of TextBean segments, each with
 * double start and end times.
 */
package com.aldatro.video.model;

import com.base.basemodule.model.BaseResponse;

import java.util.List;

public class AutoRegBean extends BaseResponse{
    public Data data;

    @Override public String toString() {
        return "AutoRegBean{" +
                "data=" + data +
                '}';
    }

    public static class Data{
        public long estimatedTime;
        public String jobId;
        public int loopSeconds;

        public int status;
        public List<TextBean> text;
        public long taskId;

        /**
         * Prints only text, loopSeconds and taskId; status, jobId and estimatedTime stay out of
         * logs.
         */
        @Override public String toString() {
            return "Data{" +
                    "text=" + text +
                    ", loopSeconds=" + loopSeconds +
                    ", taskId=" + taskId +
                    '}';
        }
    }
    public static class TextBean{
        public double startTime;
        public double endTime;
        public String text;

        @Override public String toString() {
            return "TextBean{" +
                    "startTime=" + startTime +
                    ", endTime=" + endTime +
                    ", text='" + text + '\'' +
                    '}';
        }
    }


}
