/*
 * Wraps a single text string inside data; it does not extend BaseResponse.
 */
package com.aldatro.video.model;

public class VideoScriptBean {
    public Data data;

    public static class Data {
        public String text;
    }
}
