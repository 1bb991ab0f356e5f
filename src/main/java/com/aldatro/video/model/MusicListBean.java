/*
 * Response listing music items, each with a name, a long duration, a url, an avatarUrl and an
 * artist.
 */
package com.aldatro.video.model;

import com.base.basemodule.model.BaseResponse;

import java.util.List;

public class MusicListBean extends BaseResponse {

    public Data data;

    public class Data {
        public List<MusicItem> music;
    }

    public static class MusicItem {
        public String name;
        public long duration;
        public String url;
        public String avatarUrl;
        public String artist;

        /**
         * Dumps all five fields, quoting the strings; a null string prints as null inside the
         * quotes.
         */
        @Override
        public String toString() {
            return "MusicItem{" +
                    "name='" + name + '\'' +
                    ", duration=" + duration +
                    ", url='" + url + '\'' +
                    ", avatarUrl='" + avatarUrl + '\'' +
                    ", artist='" + artist + '\'' +
                    '}';
        }
    }

}
