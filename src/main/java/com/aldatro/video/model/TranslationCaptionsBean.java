package com.aldatro.video.model;

import com.base.basemodule.model.BaseResponse;

import java.util.List;

/**
 * Server translation of captions: one item per source line with its translation.
 */
public class TranslationCaptionsBean extends BaseResponse {
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private List<Item> result;

        public List<Item> getResult() {
            return result;
        }
    }

    public static class Item {
        private String src;
        private String dst;

        public String getSrc() {
            return src;
        }

        public String getDst() {
            return dst;
        }
    }
}
