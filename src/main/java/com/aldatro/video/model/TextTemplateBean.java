/*
 * Response carrying a list of template items, each with url, category id, id, preview and an order
 * that is kept as a String.
 */
package com.aldatro.video.model;

import com.base.basemodule.model.BaseResponse;

import java.util.List;

public class TextTemplateBean extends BaseResponse {

    public List<TemplateItem> data;

    public static class TemplateItem{
        public String url;
        public String categoryId;
        public String id;
        public String order;
        public String preview;
    }
}
