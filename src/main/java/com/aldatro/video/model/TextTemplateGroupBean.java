/*
 * Response carrying a list of template groups, each with id, title and an order kept as a String.
 */
package com.aldatro.video.model;

import com.base.basemodule.model.BaseResponse;

import java.util.List;

public class TextTemplateGroupBean extends BaseResponse {
    public List<GroupItem> data;

    public static class GroupItem{
        public String id;
        public String title;
        public String order;
    }
}
