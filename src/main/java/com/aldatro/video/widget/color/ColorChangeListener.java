/*
 * Declares a callback that receives a changed color as an int.
 */
package com.aldatro.video.widget.color;

public interface ColorChangeListener {

    void onColorChanged(int color);
}
