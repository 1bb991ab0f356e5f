/*
 * Stand-in for com.lansosdk.box.LayerGroup, an internal of the LanSong video SDK (vendor jar with native
 * code, served by no registry): the layers of one channel of a channel render, in draw order. Layers added
 * wait until the render thread takes them in; the group passes the frame steps on to its layers and finds
 * the layer under a touch.
 */
package com.lansosdk.box;

import java.util.ArrayList;
import java.util.List;

public class LayerGroup {
    private final List<LSOFakeLayer> layers = new ArrayList<>();
    private final List<LSOFakeLayer> pending = new ArrayList<>();

    public synchronized void addLayer(LSOFakeLayer layer) {
        pending.add(layer);
    }

    /** Takes in the layers added since the last call; false when there were none. */
    public synchronized boolean addPendingLayers() {
        if (pending.isEmpty()) {
            return false;
        }
        layers.addAll(pending);
        pending.clear();
        return true;
    }

    public synchronized void removeLayer(LSOFakeLayer layer) {
        pending.remove(layer);
        if (layers.remove(layer)) {
            layer.releaseResources();
        }
    }

    public synchronized void removeAllLayers() {
        release();
        layers.clear();
        pending.clear();
    }

    /** The top visible, touchable layer whose view rectangle holds the point, or null. */
    public synchronized LSOFakeLayer findLayerAt(float x, float y) {
        for (int i = layers.size() - 1; i >= 0; i--) {
            LSOFakeLayer layer = layers.get(i);
            LSORect r = layer.getCurrentRectInView();
            if (x >= r.x && x <= r.x + r.width && y >= r.y && y <= r.y + r.height
                    && layer.isVisibleNow() && layer.getTouchEnable()) {
                return layer;
            }
        }
        return null;
    }

    public synchronized void clearSelection() {
        for (LSOFakeLayer layer : layers) {
            layer.setSelected(false);
        }
    }

    public synchronized void setSelectedColor(int color) {
        for (LSOFakeLayer layer : layers) {
            layer.setSelectedColor(color);
        }
    }

    public synchronized void update() {
        for (LSOFakeLayer layer : layers) {
            layer.updateFrame();
        }
    }

    public synchronized void prepare() {
        for (LSOFakeLayer layer : layers) {
            layer.prepareRender();
        }
    }

    public synchronized void drawToPreview() {
        for (LSOFakeLayer layer : layers) {
            layer.renderLayer();
        }
    }

    public synchronized void drawToTarget() {
        for (LSOFakeLayer layer : layers) {
            layer.renderLayer();
        }
    }

    public synchronized void release() {
        for (LSOFakeLayer layer : layers) {
            layer.releaseResources();
        }
    }
}
