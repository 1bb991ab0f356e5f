/*
 * Stand-in for com.lansosdk.box.CameraCapture, an internal of the LanSong video SDK (vendor jar with
 * native code, served by no registry): the camera of a recorder, drawn into the composition. There is no
 * camera here: it keeps the facing, flash, mirror and module settings and never has a frame.
 */
package com.lansosdk.box;

import android.app.Activity;

import media.ae.aex.JsonElement;

public class CameraCapture {
    private boolean front;
    private boolean flashOn;
    private boolean mirror;
    private JsonElement module;
    private OnYTDrawFrameListener frameListener;

    public CameraCapture(int width, int height) {
    }

    public void setDisplaySize(int width, int height, int viewWidth, int viewHeight) {
    }

    public void configure(int width, int height, int viewWidth, int viewHeight) {
    }

    public void setup() {
    }

    public void start() {
    }

    public void openCamera(Activity activity, boolean back) {
        front = !back;
    }

    public void open(Activity activity, boolean back) {
        openCamera(activity, back);
    }

    public void setFrameListener(OnYTDrawFrameListener listener) {
        frameListener = listener;
    }

    public void setModule(JsonElement module) {
        this.module = module;
    }

    public void switchCamera() {
        front = !front;
        flashOn = false;
    }

    public boolean isFrontCamera() {
        return front;
    }

    public void turnOnFlash() {
        flashOn = !front;
    }

    public void turnOffFlash() {
        flashOn = false;
    }

    public boolean isFlashOn() {
        return flashOn;
    }

    public void setMirror(boolean mirror) {
        this.mirror = mirror;
    }

    public boolean hasNewFrame() {
        return false;
    }

    public void updateTexImage() {
    }

    public void updateFrame() {
    }

    public void setFrameTime(long timeUs) {
    }

    public boolean isPreviewReady() {
        return false;
    }

    public boolean isFrameReady() {
        return false;
    }

    /** Draws the camera frame into the texture; false: there is none. */
    public boolean drawTexture(int textureId) {
        return false;
    }

    public void drawToSurface() {
    }

    public void drawToRecorder() {
    }

    public void render() {
    }

    public void renderRecord() {
    }

    public void release() {
    }

    public void close() {
    }
}
