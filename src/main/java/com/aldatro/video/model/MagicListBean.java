/*
 * Response listing FaceMagic items, each extending PhotoMovieListBean.PhotoMovieItem with preview,
 * thumbnail, desc, modelId, projectId and categoryName. Through SerializedName, Gson fills
 * preview, thumbnail and desc from the JSON keys videoUrl, previewUrl and content. The remaining
 * fields come from keys that match their names.
 */
package com.aldatro.video.model;

import com.google.gson.annotations.SerializedName;

import com.base.basemodule.model.BaseResponse;

import java.util.List;

public class MagicListBean extends BaseResponse {

    public Data data;

    public class Data {
        /**
         * The field is named Items with a capital I, so Gson reads the JSON key Items, while
         * toString labels it items.
         */
        public List<FaceMagic> Items;

        @Override
        public String toString() {
            return "Data{" +
                    "items=" + Items +
                    '}';
        }
    }

    public static class FaceMagic extends PhotoMovieListBean.PhotoMovieItem {
        @SerializedName("videoUrl")
        public String preview;
        //缩略图
        @SerializedName("previewUrl")
        public String thumbnail;
        //原先的那个content
        @SerializedName("content")
        public String desc;
        //模型id
        public String modelId;
        public String projectId;
        public String categoryName;

        /**
         * Leaves the six fields declared here null.
         */
        public FaceMagic() {
        }

        /**
         * Prints only the six fields declared in this class, none of those inherited from
         * PhotoMovieItem.
         */
        @Override
        public String toString() {
            return "FaceMagic{" +
                    "preview='" + preview + '\'' +
                    ", thumbnail='" + thumbnail + '\'' +
                    ", desc='" + desc + '\'' +
                    ", modelId='" + modelId + '\'' +
                    ", projectId='" + projectId + '\'' +
                    ", categoryName='" + categoryName + '\'' +
                    '}';
        }

        public FaceMagic(String preview, String thumbnail, String desc, String modelId, String projectId, String categoryName) {
            this.preview = preview;
            this.thumbnail = thumbnail;
            this.desc = desc;
            this.modelId = modelId;
            this.projectId = projectId;
            this.categoryName = categoryName;
        }
    }

    @Override
    public String toString() {
        return "MagicListBean{" +
                "data=" + data +
                '}';
    }
}
