/*
 * Stand-in for org.libpag.PAGPlayer of libpag (native library that doesn't load on the JVM): plays a
 * composition into a surface. It keeps the composition, surface, progress and scale mode; a flush
 * draws nothing and succeeds when there is a composition and a live surface.
 */
package org.libpag;

import android.graphics.RectF;

public class PAGPlayer {
    private PAGComposition composition;
    private PAGSurface surface;
    private double progress;
    private int scaleMode = 2;

    public void setComposition(PAGComposition composition) {
        this.composition = composition;
    }

    public void setSurface(PAGSurface surface) {
        this.surface = surface;
    }

    public PAGSurface getSurface() {
        return surface;
    }

    public void setProgress(double progress) {
        this.progress = Math.max(0, Math.min(1, progress));
    }

    public double getProgress() {
        return progress;
    }

    public void setScaleMode(int scaleMode) {
        this.scaleMode = scaleMode;
    }

    public long duration() {
        return composition == null ? 0 : composition.duration();
    }

    public boolean flush() {
        return composition != null && surface != null && !surface.released;
    }

    /** A layer's box; the stand-in knows no shapes, so it is the whole box of the layer's file. */
    public RectF getBounds(PAGLayer layer) {
        if (layer instanceof PAGTextLayer && ((PAGTextLayer) layer).file != null) {
            PAGFile file = ((PAGTextLayer) layer).file;
            return new RectF(0, 0, file.width(), file.height());
        }
        return new RectF();
    }

    public void release() {
        composition = null;
        surface = null;
    }
}
