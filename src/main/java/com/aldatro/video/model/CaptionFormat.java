/*
 * Response holding an array of captions, each with float start and end times and text.
 */
package com.aldatro.video.model;

public class CaptionFormat {

    public Data data;

    public static class Data {
        public CaptionItem[] captions;
    }

    public static class CaptionItem {
        public float startTime;
        public float endTime;
        public String text;
    }
}
