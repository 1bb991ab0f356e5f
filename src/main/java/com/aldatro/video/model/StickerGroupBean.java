package com.aldatro.video.model;

import com.base.basemodule.model.BaseResponse;

import java.util.List;

/**
 * Sticker group response whose non-static inner items hold an id, order and image as strings.
 */
public class StickerGroupBean extends BaseResponse {

    public List<StickerGroupItem> data;

    public class StickerGroupItem {
        public String id;
        public String order;
        public String image;

    }
}
