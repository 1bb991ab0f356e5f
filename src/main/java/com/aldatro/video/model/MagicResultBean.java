/*
 * Result holder with a video url and a double nextTime inside data. Unlike the response beans
 * here, it does not extend BaseResponse.
 */
package com.aldatro.video.model;

public class MagicResultBean {


    public Data data;

    @Override
    public String toString() {
        return "MagicResultBean{" +
                "data=" + data +
                '}';
    }

    public class Data {
        public String videoUrl;
        public double nextTime;

        @Override
        public String toString() {
            return "Data{" +
                    "videoUrl='" + videoUrl + '\'' +
                    ", nextTime=" + nextTime +
                    '}';
        }
    }
}
