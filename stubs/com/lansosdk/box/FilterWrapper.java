/*
 * Stand-in for com.lansosdk.box.FilterWrapper, an internal of the LanSong video SDK (vendor jar with
 * native code, served by no registry): a filter as a layer runs it. Nothing is drawn; the texture is
 * handed on.
 */
package com.lansosdk.box;

import media.gl.filter.ImageFilter;

public class FilterWrapper {
    public final ImageFilter filter;

    public FilterWrapper(ImageFilter filter) {
        this.filter = filter;
    }

    public int render(int width, int height, int textureId) {
        return textureId;
    }

    public void release() {
    }
}
