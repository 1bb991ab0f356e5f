/*
 * Stand-in for com.lansosdk.box.ColorFilterChain, an internal of the LanSong video SDK (vendor jar with
 * native code, served by no registry): the brightness/contrast/saturation/... pass of a layer. The layer
 * keeps the values; nothing is drawn and the texture is handed on.
 */
package com.lansosdk.box;

public class ColorFilterChain {
    public void setBrightness(float percent) {
    }

    public void setContrast(float percent) {
    }

    public void setSaturation(float percent) {
    }

    public void setWhiteBalance(float percent) {
    }

    public void setHue(float percent) {
    }

    public void setExposure(float percent) {
    }

    public int render(int width, int height, int textureId) {
        return textureId;
    }

    public void release() {
    }
}
