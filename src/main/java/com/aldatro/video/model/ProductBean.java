/*
 * Response model whose data object lists products, each with a title, description, type and float
 * price.
 */
package com.aldatro.video.model;

import com.base.basemodule.model.BaseResponse;

import java.util.List;

public class ProductBean extends BaseResponse {

    public Data data;

    public static class Data {
        public List<ProductItem> productions;
    }

    public static class ProductItem {
        public String desc;
        public String type;
        public float price;
        public String title;
    }
}
