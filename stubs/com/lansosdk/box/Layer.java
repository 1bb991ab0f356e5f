/*
 * Stand-in for com.lansosdk.box.Layer of the LanSong video SDK (vendor jar with native code, served by no
 * registry): the base of the plain drawing layers (MV, picture, mask, logo, touch layers). It keeps the
 * size, time, play state, place, scale, rotation and selection a layer is given; it draws nothing.
 */
package com.lansosdk.box;

public class Layer extends BaseLayer {
    int compWidth;
    int compHeight;
    int viewWidth;
    int viewHeight;
    long durationUs;
    long timeUs;
    boolean paused;
    boolean released;
    LSOScaleType scaleType = LSOScaleType.NONE;
    LSOLayerPosition anchor = LSOLayerPosition.NONE;
    float x;
    float y;
    float scaleX = 1f;
    float scaleY = 1f;
    float rotation;
    boolean selected;
    boolean touching;

    public void setup(int width, int height, long durationUs) {
        compWidth = width;
        compHeight = height;
        this.durationUs = durationUs;
        x = width / 2f;
        y = height / 2f;
    }

    public void configure(int width, int height, int viewWidth, int viewHeight) {
        setup(width, height, durationUs);
        setViewSize(viewWidth, viewHeight);
    }

    public void setViewSize(int width, int height) {
        viewWidth = width;
        viewHeight = height;
    }

    public void init() {
    }

    public void prepare() {
    }

    public void create() {
    }

    public void resize(int width, int height) {
        compWidth = width;
        compHeight = height;
    }

    public void start() {
        paused = false;
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    public void update(long timeUs) {
        this.timeUs = timeUs;
    }

    public void draw() {
    }

    public void drawOverlay() {
    }

    public void renderPreview() {
    }

    public void renderRecord() {
    }

    public void release() {
        released = true;
    }

    public void setScaleType(LSOScaleType type) {
        scaleType = type;
    }

    public void setPosition(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public void setPosition(LSOLayerPosition position) {
        anchor = position;
    }

    public void setAnchor(LSOLayerPosition position) {
        anchor = position;
    }

    public void setOffset(float x, float y) {
        setPosition(x, y);
    }

    public LSOPoint getPosition() {
        return new LSOPoint(x, y);
    }

    public void setScale(float scaleX, float scaleY) {
        this.scaleX = scaleX;
        this.scaleY = scaleY;
    }

    public float getScaleX() {
        return scaleX;
    }

    public float getScaleY() {
        return scaleY;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    public float getRotation() {
        return rotation;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setTouching(boolean touching) {
        this.touching = touching;
    }

    /** The layer's box around its centre: the composition size times its scale. */
    @Override
    public LSORect getRect() {
        float w = compWidth * scaleX;
        float h = compHeight * scaleY;
        return new LSORect(x - w / 2, y - h / 2, w, h);
    }

    @Override
    public boolean isVisible() {
        return !released && (durationUs <= 0 || timeUs <= durationUs);
    }

    @Override
    public boolean isValid() {
        return !released;
    }
}
