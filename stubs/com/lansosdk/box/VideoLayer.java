/*
 * Stand-in for com.lansosdk.box.VideoLayer of the LanSong video SDK (vendor jar with native code, served
 * by no registry): a video layer (of a channel render or an Aex composition), sized and timed by the
 * file's info (see BoxMediaInfo). It keeps its sound volume and play state; its sound is the file's own
 * track. It decodes and draws nothing.
 */
package com.lansosdk.box;

import android.content.Context;

public class VideoLayer extends LSOFakeLayer {
    private final VideoAsset asset;
    private final BoxMediaInfo info;
    private float audioVolume = 1f;
    private AudioPlayer.AudioCallback audioCallback;
    private boolean paused;

    public VideoLayer(VideoAsset asset) {
        super(7);
        this.asset = asset;
        info = asset.info;
        setAsset(info.source, info.width, info.height, info.durationUs);
    }

    public VideoLayer(Context context, String path) {
        super(7);
        asset = null;
        info = new BoxMediaInfo(path);
        info.prepare();
        setAsset(path, info.width, info.height, info.durationUs);
    }

    public VideoAsset getAsset() {
        return asset;
    }

    public void setAudioCallback(AudioPlayer.AudioCallback callback) {
        audioCallback = callback;
    }

    @Override
    public void setAudioVolume(float volume) {
        audioVolume = volume;
    }

    @Override
    public float getAudioVolume() {
        return audioVolume;
    }

    /** The file itself when it has sound, else null. */
    public String getAudioPath() {
        return info.hasAudio ? info.source : null;
    }

    public long getAudioDurationUs() {
        return info.getAudioDurationUs();
    }

    public void setup(int compWidth, int compHeight, long durationUs) {
        setSize(compWidth, compHeight, compWidth, compHeight);
    }

    public void setViewSize(int width, int height) {
        setSize(canvasWidth, canvasHeight, width, height);
    }

    public void init() {
        prepareRender();
    }

    public void create() {
    }

    public void resize(int width, int height) {
        setSize(width, height, viewWidth, viewHeight);
    }

    public void update(long timeUs) {
        updateFrame();
    }

    public void draw() {
        renderLayer();
    }

    public void drawOverlay() {
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    public void release() {
        releaseResources();
    }
}
