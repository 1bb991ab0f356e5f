/*
 * A BaseResponse that lists effect categories, each with an id, two titles and a float order
 * value.
 */
package com.aldatro.video.model;

import com.base.basemodule.model.BaseResponse;

import java.util.List;

public class EffectCategoryInfoBean extends BaseResponse {

    public List<Item> data;

    public static class Item {
        public String id;
        public String title;
        public String titleEng;
        public float order;
    }
}
