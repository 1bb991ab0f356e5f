/*
 * A BaseResponse that carries a list of templates. Each template has an id, title, thumbnail, zip
 * reference and free flag, and the list is null until assigned.
 */
package com.aldatro.video.model;

import com.base.basemodule.model.BaseResponse;

import java.util.List;

public class DynamicTemplateBean extends BaseResponse {

    public List<DynamicTemplate> data;

    public static class DynamicTemplate {
        public boolean free;
        public String id;
        public String thumbnail;
        public String title;
        public String zip;
    }
}
