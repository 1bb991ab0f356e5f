/*
 * Response model holding a list of photo movie items. Each item has preview, zip and thumbnail
 * addresses, an order, a ratio and an optional face magic entry.
 */
package com.aldatro.video.model;

import com.base.basemodule.model.BaseResponse;

import java.util.List;

public class PhotoMovieListBean extends BaseResponse {

    public List<PhotoMovieItem> data;

    public static class PhotoMovieItem {

        public String id;
        /**
         * The order is a float here, unlike the int order in the category model.
         */
        public float order;
        public String type;
        public String desc;

        public boolean hideVipIcon;

        public String preview;
        public String zip;
        public String thumbnail;
        public String title;

        public int free;
        public float ratio;
        public MagicListBean.FaceMagic faceMagic;
    }
}
