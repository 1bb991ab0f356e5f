/*
 * Holds a bubble's id, size, a rectangle given as x, y, width and height, a selection flag and a
 * path.
 */
package com.aldatro.video.model;

public class VEditorBubbleModel {
    public int id;
    public int width;
    public int height;
    public int cgRectX;
    public int cgRectY;
    public int cgRectWidth;
    public int cgRectHeight;
    public boolean isSelect;
    public String path;
}
