/*
 * Response whose data carries url, title, pic, type and lyrics strings for one entry.
 */
package com.aldatro.video.model;

import com.base.basemodule.model.BaseResponse;

public class MusicAnalyze extends BaseResponse {

    public Data data;

    public class Data {
        public String url;
        public String title;
        public String pic;
        public String type;
        public String lyrics;

    }

}
