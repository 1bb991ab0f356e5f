/*
 * Compression option with title, subtitle, frame rate, bitrate and frame size; withOutAudio starts
 * false.
 */
package com.aldatro.video.model;

public class CompressPopBean {

    public String title;
    public String subTitle;
    public int frameRate;
    public int bitrate;
    public int videoWidth;
    public int videoHeight;
    public boolean withOutAudio = false;

    /**
     * Takes height before width, unlike the field order, so callers must pass them in that order.
     */
    public CompressPopBean(String title, String subTitle, int frameRate, int videoHeight, int videoWidth, int bitrate) {
        this.title = title;
        this.subTitle = subTitle;
        this.frameRate = frameRate;
        this.videoWidth = videoWidth;
        this.videoHeight = videoHeight;
        this.bitrate = bitrate;
    }
}
