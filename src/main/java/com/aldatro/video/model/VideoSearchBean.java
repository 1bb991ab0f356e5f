/*
 * Response whose data holds a list of media items and an isEnd flag that defaults to false; each
 * item gives url, type, id, thumbnail, preview URL, float position and duration, and integer width
 * and height.
 */
package com.aldatro.video.model;

import com.base.basemodule.model.BaseResponse;

import java.util.List;

public class VideoSearchBean extends BaseResponse {

    public Data data;

    public static class Data{
        public List<Item> items;
        public boolean isEnd;
    }

    public static class Item{
        public String url;
        public String type;
        public String id;
        public String thumbnail;
        public String previewURL;
        public float position;
        public float duration;
        public int width;
        public int height;
    }

}
