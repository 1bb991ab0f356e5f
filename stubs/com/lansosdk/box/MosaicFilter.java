/*
 * Stand-in for com.lansosdk.box.MosaicFilter, an internal of the LanSong video SDK (vendor jar with native
 * code, served by no registry): a mosaic over a region of the picture. It keeps the region, the cell size
 * and the on/off switch; nothing is drawn.
 */
package com.lansosdk.box;

import java.util.concurrent.atomic.AtomicBoolean;

import thirdparty.graphics.filter.RegionRect;

public class MosaicFilter {
    public final AtomicBoolean enabled = new AtomicBoolean(false);
    private RegionRect region;
    private float pixelWidth = 0.04f;

    public synchronized void setRegion(float x, float y, float width, float height) {
        region = new RegionRect(x, y, width, height);
    }

    public synchronized RegionRect getRegion() {
        return region;
    }

    public void setPixelWidth(float pixelWidth) {
        this.pixelWidth = pixelWidth;
    }

    public float getPixelWidth() {
        return pixelWidth;
    }

    public int applyFilter(int textureId, int width, int height) {
        return textureId;
    }

    public void release() {
    }
}
