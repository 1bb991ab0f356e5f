/*
 * Event carrying a selection flag and an optional width and height. The one-argument constructor
 * leaves both sizes at 0.0.
 */
package com.aldatro.video.model;

public class RefreshDragViewEvent extends BaseEvent {
    public boolean isSelected;
    public double width;
    public double height;

    public RefreshDragViewEvent(boolean isSelected) {
        this.isSelected = isSelected;
    }

    public RefreshDragViewEvent(boolean isSelected, double width, double height) {
        this.isSelected = isSelected;
        this.width = width;
        this.height = height;
    }
}
