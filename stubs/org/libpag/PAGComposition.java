/*
 * Stand-in for org.libpag.PAGComposition of libpag (native library that doesn't load on the JVM): a
 * layer holding other layers. A composition made by the app lasts until its last layer ends and runs at
 * the highest frame rate of its files (30 when it holds none); its editable images and texts are those
 * of its files.
 */
package org.libpag;

import java.util.ArrayList;
import java.util.List;

public class PAGComposition extends PAGLayer {
    static final float DEFAULT_FRAME_RATE = 30;

    final int width;
    final int height;
    final List<PAGLayer> layers = new ArrayList<>();

    PAGComposition(int width, int height, long duration) {
        super(duration);
        this.width = width;
        this.height = height;
    }

    public static PAGComposition Make(int width, int height) {
        return new PAGComposition(width, height, 0);
    }

    public int width() {
        return width;
    }

    public int height() {
        return height;
    }

    @Override
    public long duration() {
        long end = 0;
        for (PAGLayer layer : layers) {
            end = Math.max(end, layer.startTime() + layer.duration());
        }
        return end;
    }

    public float frameRate() {
        float rate = 0;
        for (PAGLayer layer : layers) {
            if (layer instanceof PAGComposition) {
                rate = Math.max(rate, ((PAGComposition) layer).frameRate());
            }
        }
        return rate > 0 ? rate : DEFAULT_FRAME_RATE;
    }

    public int numImages() {
        int count = 0;
        for (PAGLayer layer : layers) {
            if (layer instanceof PAGComposition) {
                count += ((PAGComposition) layer).numImages();
            }
        }
        return count;
    }

    public int numTexts() {
        int count = 0;
        for (PAGLayer layer : layers) {
            if (layer instanceof PAGComposition) {
                count += ((PAGComposition) layer).numTexts();
            }
        }
        return count;
    }

    public boolean addLayer(PAGLayer layer) {
        return addLayerAt(layer, layers.size());
    }

    /** Adds a layer at an index (0 is the bottom); a layer already here moves. */
    public boolean addLayerAt(PAGLayer layer, int index) {
        if (layer == null || layer == this || index < 0 || index > layers.size()) {
            return false;
        }
        layers.remove(layer);
        layers.add(Math.min(index, layers.size()), layer);
        return true;
    }
}
