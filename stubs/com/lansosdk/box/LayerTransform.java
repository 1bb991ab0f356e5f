/*
 * Stand-in for com.lansosdk.box.LayerTransform, an internal of the LanSong video SDK (vendor jar with
 * native code, served by no registry): the GL transform (scale, place, rotate, mirror, tint) of a layer's
 * picture. The layer keeps these values itself; the stand-in keeps the composition size and draws
 * nothing, handing the texture on unchanged.
 */
package com.lansosdk.box;

public class LayerTransform {
    private int compWidth;
    private int compHeight;

    public LayerTransform(int assetWidth, int assetHeight, int compWidth, int compHeight) {
        this.compWidth = compWidth;
        this.compHeight = compHeight;
    }

    public int getCompWidth() {
        return compWidth;
    }

    public int getCompHeight() {
        return compHeight;
    }

    public void setCompSize(int width, int height) {
        compWidth = width;
        compHeight = height;
    }

    public void prepare() {
    }

    public int render(int textureId) {
        return textureId;
    }

    public void setPosition(float x, float y) {
    }

    public void setRotation(float angle) {
    }

    public void setScaledSize(float width, float height) {
    }

    public void setMirror(boolean x, boolean y) {
    }

    public void cancelMirror() {
    }

    public void setBackgroundColor(float r, float g, float b, float a) {
    }

    public void setRedPercent(float percent) {
    }

    public void setGreenPercent(float percent) {
    }

    public void setBluePercent(float percent) {
    }

    public void setAlphaPercent(float percent) {
    }

    public void setSelected(boolean selected) {
    }

    public void setSelectedColor(float r, float g, float b) {
    }

    public void setVisibleRect(float left, float top, float right, float bottom) {
    }

    public void release() {
    }
}
