/*
 * Response whose data object holds a url and a data string, with type preset to "image" until it
 * is overwritten.
 */
package com.aldatro.video.model;

import com.base.basemodule.model.BaseResponse;

public class ImageEffectsEffectsBean extends BaseResponse {
    public Data data;

    public class Data {

        public String type = "image";

        public String url;

        public String data;
    }
}
