/*
 * Job result response: data holds a delay value plus cover template, title and text strings.
 */
package com.aldatro.video.model;

import com.base.basemodule.model.BaseResponse;

public class AIRedBookResultBean extends BaseResponse {
    public Data data;
    public static class Data{
        public int delay;
        public String coverTemplate;
        public String title;
        public String text;
    }
}
