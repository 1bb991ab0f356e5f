/*
 * Response whose data lists TtsItem entries as id and title pairs. TtsItem has only its
 * two-argument constructor.
 */
package com.aldatro.video.model;

import com.base.basemodule.model.BaseResponse;

import java.util.List;

public class ListTtsBean extends BaseResponse {
    public Data data;

    public static class Data {
        public List<TtsItem> items;
    }

    public static class TtsItem {
        public String id;
        public String title;

        public TtsItem(String id, String title) {
            this.id = id;
            this.title = title;
        }
    }

}
