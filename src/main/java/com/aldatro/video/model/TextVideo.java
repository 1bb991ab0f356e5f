/*
 * Response carrying a list of video items with id, thumbnail, URLs, ratio, title, style, try
 * count, order and a free flag.
 */
package com.aldatro.video.model;

import com.base.basemodule.model.BaseResponse;

import java.util.List;

public class TextVideo extends BaseResponse {
    /**
     * Static and not final, so a reassignment anywhere changes what every reader sees.
     */
    public static String textAnimation = "textAnimation";
    public static String autoResource = "textVideo-autoResource";
    public List<Item> data;

    public static class Item{
        public String id;
        public String thumbnail;
        public String url;
        public String preview;
        public float ratio;
        public String title;
        public String style;
        public int tryTimes;
        public float order;

        public boolean free;
    }

    @Override
    public String toString() {
        // Prints data through List.toString; Item has no toString of its own, so each entry shows
        // as class name and hash code.
        return "TextVideo{" +
                "data=" + data +
                ", code='" + code + '\'' +
                ", msg='" + msg + '\'' +
                ", desc='" + desc + '\'' +
                ", userToken='" + userToken + '\'' +
                '}';
    }
}
