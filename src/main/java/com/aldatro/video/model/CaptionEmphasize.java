/*
 * Response holding an array of text items, each with original text and a keyword.
 */
package com.aldatro.video.model;

public class CaptionEmphasize {

    public Data data;

    public static class Data {
        public EmphasizeItem[] texts;
    }

    public static class EmphasizeItem {
        public String original;
        public String keyword;
    }
}
