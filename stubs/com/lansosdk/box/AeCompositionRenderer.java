/*
 * Stand-in for com.lansosdk.box.AeCompositionRenderer, an internal of the LanSong video SDK (vendor jar
 * with native code, served by no registry): renders an AE composition of a video, an animation and an MV
 * layer. It keeps the layers with the composition's size (the first video's, else 640x640) and length
 * (the longest layer's); it decodes and draws nothing.
 */
package com.lansosdk.box;

import android.graphics.Bitmap;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import media.ae.anim.AeDrawable;

public class AeCompositionRenderer {
    private final List<Layer> layers = new ArrayList<>();
    private int width = 640;
    private int height = 640;
    private boolean sized;
    private long durationUs;
    private boolean prepared;
    private boolean running;

    private <T extends Layer> T add(T layer, long layerDurationUs) {
        layers.add(layer);
        durationUs = Math.max(durationUs, layerDurationUs);
        return layer;
    }

    public BitmapLayer addBitmapLayer(ArrayList<Bitmap> bitmaps, long frameDurationUs, boolean loop) {
        return add(new BitmapLayer(bitmaps, frameDurationUs, loop), loop ? 0 : frameDurationUs * bitmaps.size());
    }

    public BitmapLayer addBitmapLayer(Bitmap bitmap) {
        return add(new BitmapLayer(bitmap), 0);
    }

    public BitmapLayer addLogoLayer(Bitmap bitmap, LSOLayerPosition position) {
        BitmapLayer layer = add(new BitmapLayer(bitmap), 0);
        layer.setPosition(position);
        return layer;
    }

    public AEVideoLayer addVideoLayer(String path) throws IOException {
        BoxMediaInfo info = new BoxMediaInfo(path);
        if (!info.prepare()) {
            throw new IOException("can't open " + path);
        }
        if (!sized && info.width > 0 && info.height > 0) {
            width = info.width;
            height = info.height;
            sized = true;
        }
        return add(new AEVideoLayer(), info.durationUs);
    }

    public AEJsonLayer addJsonLayer(AeDrawable drawable) {
        return drawable == null ? null : add(new AEJsonLayer(), 0);
    }

    public AEMVLayer addMVLayer(String colorPath, String maskPath) {
        BoxMediaInfo info = new BoxMediaInfo(colorPath);
        if (!info.prepare() || !FileUtils.fileExist(maskPath)) {
            return null;
        }
        return add(new AEMVLayer(), info.durationUs);
    }

    public boolean prepare() {
        return !layers.isEmpty();
    }

    public void setPrepared(boolean prepared) {
        this.prepared = prepared;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public long getDurationUs() {
        return durationUs;
    }

    public boolean isRunning() {
        return running;
    }

    public void start() {
        running = true;
    }

    /** Takes a frame of the video layer; false when not running. */
    public boolean feedFrame(byte[] data, long timeUs) {
        return running;
    }

    public void release() {
        running = false;
        for (Layer layer : layers) {
            layer.release();
        }
        layers.clear();
    }
}
