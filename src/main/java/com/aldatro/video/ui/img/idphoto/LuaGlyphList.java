package com.aldatro.video.ui.img.idphoto;

import android.graphics.Matrix;

/**
 * Places a cut-out person on an ID photo canvas: the matrix maps bitmap pixels to canvas units of
 * one canvas height, for a canvas of the given width/height aspect.
 */
public interface LuaGlyphList {
    Matrix computeFitMatrix(float aspect);
}
