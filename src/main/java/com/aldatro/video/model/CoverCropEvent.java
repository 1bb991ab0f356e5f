/*
 * Event carrying a crop rectangle as integer x, y, width and height plus an image file path. All
 * are set in the constructor and kept in public fields that the getters return unchanged.
 */
package com.aldatro.video.model;

public class CoverCropEvent extends BaseEvent {

    public int x, y;
    public int width, height;

    public String imageFilePath;

    public CoverCropEvent(int x, int y, int width, int height, String imageFilePath) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.imageFilePath = imageFilePath;
    }

    public int getHeight() {
        return height;
    }

    public String getImageFilePath() {
        return imageFilePath;
    }

    public int getWidth() {
        return width;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }
}
