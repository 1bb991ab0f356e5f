/*
 * Response whose data holds a list of items, each giving a url, type and id as strings; Item sits
 * beside Data, not inside it.
 */
package com.aldatro.video.model;

import com.base.basemodule.model.BaseResponse;

import java.util.List;

public class TextAutoMatchResponse extends BaseResponse{
    public Data data;

    public static class Data{
        public List<Item> items;
    }
    public static class Item{
        public String url;
        public String type;
        public String id;
    }
}
