/*
 * Request body with an id, text and a float speed, all set at construction.
 */
package com.aldatro.video.model;

public class TTSRequestBean {
    public String id;
    public String text;
    public float speed;

    public TTSRequestBean(String id, String text, float speed) {
        this.id = id;
        this.text = text;
        this.speed = speed;
    }
}
