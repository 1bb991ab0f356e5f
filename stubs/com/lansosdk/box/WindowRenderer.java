/*
 * Stand-in for com.lansosdk.box.WindowRenderer, an internal of the LanSong video SDK (vendor jar with
 * native code, served by no registry): draws a composition to the preview Surface. Nothing is drawn; it
 * is made when there is a Surface.
 */
package com.lansosdk.box;

import android.view.Surface;

public class WindowRenderer {
    private final Surface surface;

    public WindowRenderer(EglCore core, Surface surface) {
        this.surface = surface;
    }

    public boolean create() {
        return surface != null;
    }

    public void makeCurrent() {
    }

    public void setPresentationTime(long nsecs) {
    }

    public void swapBuffers() {
    }

    public void release() {
    }
}
