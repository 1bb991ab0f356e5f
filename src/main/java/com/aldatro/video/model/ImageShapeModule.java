/*
 * Shape style holder: mode carries the ImageShapeType annotation, alpha defaults to 100 and
 * strokeWidth to 2.
 */
package com.aldatro.video.model;

import com.aldatro.video.ui.template.model.ImageShapeType;

public class ImageShapeModule {
    @ImageShapeType
    public int mode = 0;
    public String strokeColor;
    public String fillColor;
    public float alpha = 100;
    public float strokeWidth = 2;
    public float strokeGapWidth;
}
