/* Stand-in for org.libpag.PAGImageLayer of libpag (native library that doesn't load on the JVM): an empty image layer of a size and duration. */
package org.libpag;

public class PAGImageLayer extends PAGLayer {
    final int width;
    final int height;

    private PAGImageLayer(int width, int height, long duration) {
        super(duration);
        this.width = width;
        this.height = height;
    }

    public static PAGImageLayer Make(int width, int height, long duration) {
        if (width <= 0 || height <= 0 || duration <= 0) {
            return null;
        }
        return new PAGImageLayer(width, height, duration);
    }
}
