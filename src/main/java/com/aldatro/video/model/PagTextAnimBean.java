/*
 * Response model whose data is a list of text animation items, each with preview, zip and shader
 * URLs plus loading and progress fields.
 */
package com.aldatro.video.model;

import com.base.basemodule.model.BaseResponse;

import java.util.List;

public class PagTextAnimBean extends BaseResponse {

    public static final String LOCAL_ANIM_ID = "local_anim_id";

    public List<AnimItem> data;

    public static class AnimItem {
        public String id;
        public String title;
        public String previewUrl;
        public String zipUrl;
        public String shaderUrl;
        public boolean showLoading = false;
        public float progress;
        public int animTypeIndex;
    }
}
