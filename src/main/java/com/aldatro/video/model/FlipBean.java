/*
 * Holds horizontal and vertical flip flags, both set through the constructor.
 */
package com.aldatro.video.model;

public class FlipBean {
    public boolean flipX = false;
    public boolean flipY = false;

    public FlipBean(boolean flipX, boolean flipY) {
        this.flipX = flipX;
        this.flipY = flipY;
    }
}
