/*
 * Response listing effect items, each with a type, a title, a snapshot, a faceRequired flag and an
 * int tryTimes count.
 */
package com.aldatro.video.model;

import com.base.basemodule.model.BaseResponse;

import java.util.List;

public class ImageEffectsListBean extends BaseResponse {

    public Data data;

    public static class Data {
        public List<Item> items;
    }

    public static class Item {
        public String type;
        public String title;
        public boolean faceRequired;
        public int tryTimes;
        public String snapshot;
    }
}
