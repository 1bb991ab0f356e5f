package com.aldatro.video.model;

import com.base.basemodule.model.BaseResponse;

import java.util.List;

/**
 * Server list of colour-text ("花字") styles: each has a preview image and the URL of its
 * style package.
 */
public class ColorTextListBean extends BaseResponse {
    private List<Data> data;

    public List<Data> getData() {
        return data;
    }

    public class Data {
        private String id;
        private String preview;
        private String url;

        public String getId() {
            return id;
        }

        public String getPreview() {
            return preview;
        }

        public void setPreview(String preview) {
            this.preview = preview;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }
}
