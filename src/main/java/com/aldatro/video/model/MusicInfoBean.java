/*
 * Response whose data holds two lists of Item, named items and music, plus a list of HifiMusic
 * entries. Each HifiMusic has the same four fields that Item's constructor takes.
 */
package com.aldatro.video.model;

import com.base.basemodule.model.BaseResponse;

import java.util.List;

public class MusicInfoBean extends BaseResponse {

    public Data data;

    public class Data {
        public List<Item> items;
        public List<HifiMusic> hifiMusics;
        public List<Item> music;
    }

    public static class Item {
        public String title;
        public String id;
        public float order;
        public String avatarUrl;
        public int duration;
        public String hifiMusicId;
        public String name;
        public String url;

        /**
         * Fills the four fields shared with HifiMusic and sets url to an empty string rather than
         * null; title, id and order keep their defaults.
         */
        public Item(String name,String avatarUrl,int duration,String hifiMusicId){
            this.name = name;
            this.avatarUrl = avatarUrl;
            this.duration = duration;
            this.hifiMusicId = hifiMusicId;
            this.url = "";
        }
    }

    public static class HifiMusic {
        public String avatarUrl;
        public int duration;
        public String hifiMusicId;
        public String name;
    }
}
