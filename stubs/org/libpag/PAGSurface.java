/* Stand-in for org.libpag.PAGSurface of libpag (native library that doesn't load on the JVM): the target a player draws into; only its size is kept. */
package org.libpag;

import android.view.Surface;

public class PAGSurface {
    private final int width;
    private final int height;
    boolean released;

    private PAGSurface(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public static PAGSurface FromTexture(int textureID, int width, int height) {
        return FromTexture(textureID, width, height, false);
    }

    public static PAGSurface FromTexture(int textureID, int width, int height, boolean flipY) {
        return width > 0 && height > 0 ? new PAGSurface(width, height) : null;
    }

    /** A surface of unknown size (0 x 0): the stand-in can't ask a Surface for it. */
    public static PAGSurface FromSurface(Surface surface) {
        return surface == null ? null : new PAGSurface(0, 0);
    }

    public int width() {
        return width;
    }

    public int height() {
        return height;
    }

    public void release() {
        released = true;
    }
}
