/*
 * Response whose data is a bare list of categories rather than a wrapper object. Each Category is
 * Serializable and carries a title, position, createTime, id and searchKeyword.
 */
package com.aldatro.video.model;

import com.base.basemodule.model.BaseResponse;

import java.io.Serializable;
import java.util.List;

public class MaterialVideoGroupBean extends BaseResponse {


    public List<Category> data;

    public static class Category implements Serializable {

        public String title;
        public float position;
        public String createTime;
        public String id;
        public String searchKeyword;
    }
}
