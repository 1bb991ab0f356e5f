/*
 * Holds one image in a long collage: its bitmap, selection flag, source and destination
 * rectangles, paths, offsets and flips.
 */
package com.aldatro.video.model;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;

public class PuzzleLongEntity {
    public Bitmap bitmap;
    public boolean selected;
    public RectF distRect;
    public Rect originRect;
    public String cropPath;
    public String filePath;
    public float offsetX;
    public float offsetY;
    public boolean flipX = false;
    public boolean flipY = false;

    /**
     * Hit test against distRect, which must be set first or this throws a NullPointerException.
     */
    public boolean isInRect(float mX, float mY) {
        return distRect.contains(mX, mY);
    }

}
