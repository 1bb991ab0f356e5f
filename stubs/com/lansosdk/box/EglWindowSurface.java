/*
 * Stand-in for com.lansosdk.box.EglWindowSurface, an internal of the LanSong video SDK (vendor jar with
 * native code, served by no registry): an EGL surface over the preview Surface. Nothing is drawn; the
 * surface counts as made when there is a Surface to draw on.
 */
package com.lansosdk.box;

import android.view.Surface;

public class EglWindowSurface {
    private final Surface surface;

    public EglWindowSurface(EglCore core, Surface surface, boolean releaseSurface) {
        this.surface = surface;
    }

    public boolean initialize() {
        return isCreated();
    }

    public boolean isCreated() {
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
