/*
 * Stand-in for com.lansosdk.box.FilterStage, an internal of the LanSong video SDK (vendor jar with native
 * code, served by no registry): one offscreen filter pass. Nothing is drawn; the pass hands its input
 * texture on.
 */
package com.lansosdk.box;

import media.gl.filter.ImageFilter;

public class FilterStage {
    private ImageFilter filter;
    private int textureId;

    public FilterStage(int width, int height, int viewWidth, int viewHeight) {
    }

    public void setFilter(ImageFilter filter) {
        this.filter = filter;
    }

    public void draw(int inputTexture) {
        textureId = inputTexture;
    }

    public int getTextureId() {
        return textureId;
    }

    public void release() {
        filter = null;
    }
}
