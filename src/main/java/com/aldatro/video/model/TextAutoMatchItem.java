/*
 * Pairs an id with a text, both set at construction and with no accessors.
 */
package com.aldatro.video.model;

public class TextAutoMatchItem {
    String id;
    String text;

    public TextAutoMatchItem(String id, String text) {
        this.id = id;
        this.text = text;
    }
}
