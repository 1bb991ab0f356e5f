/*
 * Response carrying a list of items, each with id, titles, zip, shader and preview URLs, a type, a
 * test flag and download progress state.
 */
package com.aldatro.video.model;

import com.base.basemodule.model.BaseResponse;

import java.util.List;

public class TranslationBean extends BaseResponse {

    public List<TranslationItem> data;

    public static class TranslationItem{
        public String id;
        public String title;
        public String titleEng;
        public String zipUrl;
        public String shaderUrl;
        public String type;
        public String previewUrl;
        /**
         * Boxed Boolean, so it can be null; unboxing a null value throws NullPointerException.
         */
        public Boolean isTest;
        public float downloadingProgress;
        //是否正在下载
        public boolean isDownloading = false;
    }
}
