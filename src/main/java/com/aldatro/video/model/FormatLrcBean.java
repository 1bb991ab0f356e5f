/*
 * Wraps a single text value under data, and unlike most responses here it does not extend
 * BaseResponse.
 */
package com.aldatro.video.model;

public class FormatLrcBean {

    public Data data;

    public static class Data{
        public String text;
    }
}
