package com.aldatro.video.model;

import com.base.basemodule.model.BaseResponse;

import java.util.List;

/**
 * Sticker list response. StickerItem is an inner, non-static class, and its order and fps are
 * strings.
 */
public class StickerBean extends BaseResponse {

    public List<StickerItem> data;

    public class StickerItem {
        public String id;
        public String order;
        public String thumbnail;
        public String fps;

    }
}
