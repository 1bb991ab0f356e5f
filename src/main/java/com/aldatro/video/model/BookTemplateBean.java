/*
 * Response listing book templates with id, URL, a string order, creation time, a free flag, and
 * preview and thumbnail.
 */
package com.aldatro.video.model;

import com.base.basemodule.model.BaseResponse;

import java.util.List;

public class BookTemplateBean extends BaseResponse {

    public List<BookTemplate> data;

    public static class BookTemplate {
        public String id;
        public String url;
        public String order;
        public String createTime;
        public boolean free;
        public String preview;
        public String thumbnail;
    }
}
