/*
 * Plays and exports a template composition built from image layer sources, an optional background
 * video, an optional MV layer, a logo and audio. A render thread owns the EGL context and a window
 * renderer for the caller's Surface. Each frame it updates and draws every layer with draw(), then
 * binds and clears the target and composites the layers with drawOverlay() into either the Surface
 * or an encoder. UI-thread calls (setSurface, addAeModule, setup, startPreview, pause, resume,
 * seek, startExport, cancel) only change atomic flags and the state number, which the render loops
 * poll. Touch events move, scale and rotate the layer under the finger and report selections
 * through the inherited post* feedback methods.
 */
package com.lansosdk.box;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.view.MotionEvent;
import android.view.Surface;

import aex.template.model.AexImageInfo;
import aex.template.model.layer.AexLayerSource;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs as the body of the render thread; progress, time, image and error notifications go out
 * through the post* and notify* methods it inherits.
 */
public class LSOAexPlayerRunnable extends LSOAexCompositionFeedback implements Runnable {

    /**
     * Monitor for the ready and done handshakes between callers of setup/waitDone and the render
     * thread.
     */
    final Object lock = new Object();
    /**
     * Static, so it is shared by every instance: it holds the thread started by cancel(), which
     * updateDrawPadSize joins before changing sizes.
     */
    static Thread renderThread;
    private EglCore eglCore;
    private WindowRenderer windowRenderer; // ユーザーが渡したSurface用のレンダラー
    /**
     * Composition size handed to each layer's setup and used as the default export size; set by
     * updateDrawPadSize.
     */
    private int drawWidth, drawHeight;
    private int surfaceWidth, surfaceHeight;// ユーザーが渡したSurfaceの幅・高さ.
    // The part of the surface the layers are drawn into; setSurface makes it the whole surface.
    private int viewX, viewY, viewWidth, viewHeight;
    /**
     * Set by signalDone when run() has released everything; waitDone polls it.
     */
    volatile boolean done = false;
    private volatile boolean ready = false; // readyシグナル機構
    // 現在の一時停止状態フラグ
    private AtomicBoolean paused = new AtomicBoolean(false);
    // 状態(601未準備, 602運行中, 605准备完成/暂停, 606播放中)
    private AtomicInteger state = new AtomicInteger(601);
    AtomicBoolean cancelled = new AtomicBoolean(false); // cancel()を呼び出すと立つキャンセルフラグ
    private AtomicBoolean surfaceReady = new AtomicBoolean(false); // Surface 準備完了フラグ
    private Surface surface = null;
    /**
     * When set, reaching the end seeks back to 0 and keeps playing instead of reporting
     * completion.
     */
    private AtomicBoolean looping = new AtomicBoolean(false);


    private AudioMixer audioMixer;

    /**
     * Set in addAeModule from the leading ready layer sources, or from the template duration when
     * all are ready.
     */
    private long durationUs;// 编辑的总时长. 微秒

    private List<AexImageInfo> aexImageList;


    private int frameRate;

    /**
     * Starts at 40000 (25 fps); addAeModule replaces it with 1e6 divided by the template frame
     * rate, e.g. 30 fps gives 33333. playLoop renders only once the clock has moved past
     * currentTimeUs plus this interval.
     */
    private long frameIntervalUs = 1000000 / 25;



    /**
     * An exportFps of 0 falls back to 25 in exportLoop; exportBitrate is 3 * 1024 * 1024 =
     * 3145728.
     */
    private int exportFps = 25;
    private int exportBitrate = 3 * 1024 * 1024;

    private String outputPath;


    /**
     * Set in addAeModule from whether the first layer source is named "image_0"; it picks the
     * compositing order of the touch layers.
     */
    private boolean startsWithImage = true;
    private Context context;




    /**
     * One per AexLayerSource, built in prepareLayers in the same order as the sources; hit testing
     * and drawing walk this list.
     */
    private List<TouchLayer> touchLayers = new ArrayList<>();

    private ArrayList<AexLayerSource> aexLayers = null;
    private LSOAexModule aexModule = null;
    private VideoLayer videoLayer;// 视频Layer.
    private MvLayer mvLayer;// mv去背景的mlayer.

    private LogoLayer logoLayer = null;
    private Bitmap logoBitmap = null;
    private LSOLayerPosition logoPosition = null;
    private LSOPoint logoPoint = null;

    /**
     * addAeModule sets it to the number of leading ready sources that prepareLayers loads;
     * playLoop reuses it to count replaced images.
     */
    private int preloadCount = 0; // 要预加载的数量.
    private int loadedCount = 0; // 已经开始加载的数量.
    private int pendingLayers = 0;

    // 触摸事件相关设置.
    private float touchOffsetX = 0;
    private float touchOffsetY = 0;

    /**
     * Touch gesture states: none, one finger down (drag), two or more pointers (pinch and rotate).
     */
    private final int touchNone = 0;
    private final int touchDown = 1;
    private final int touchPointer = 2;
    /**
     * Pointer distance and angle captured at the second finger's down; later moves are measured
     * against them.
     */
    private float pinchStartDist;
    private float pinchStartAngle;
    private float rotationDelta;
    private float startScaleX; // 触摸前的scaleX;
    private float startScaleY;// 触摸前的scaleY.
    private float startRotation;// 触摸前的rotation;
    private float touchScale = 1.0f;
    private int touchState = touchNone;
    private boolean pointerDown = false;
    private boolean touchMoved = false;

    private TouchLayer touchLayer; // 保存当前单击到的Layer.

    private BaseLayer selectedLayer = null; // 上一次点中的レイヤー（同一レイヤー判定用）

    private boolean disableTouchAdjust = false;// 禁用触摸调节,设置了后,手触屏不会缩放和移动.
    private boolean layersDirty = false;
    /**
     * Set from startPreview's argument; when true, playLoop pauses after the first frame it
     * renders.
     */
    private boolean pauseAtEnd = false;

    /*
     * 当前预览的时间. 微秒.
     */
    private long currentTimeUs = 0;
    /**
     * Set by the seek methods; playLoop clears it one iteration later, after copying pendingSeekUs
     * into currentTimeUs.
     */
    public AtomicBoolean seeking = new AtomicBoolean(false); // シーク中状態.
    private AtomicBoolean exporting = new AtomicBoolean(false);
    /**
     * 导出的宽高, 为0时使用drawWidth/drawHeight.
     */
    private int exportWidth = 0, exportHeight = 0;

    /**
     * Last time sent through postTimeChanged, so an unchanged time is not sent again; -1 means
     * nothing sent yet.
     */
    private long lastTimeUs = -1;
    /**
     * currentImage caches the image found for the current time so lookups are skipped while it
     * still covers it; firstImage is the first entry of the image list, and times before its start
     * skip image lookup.
     */
    private AexImageInfo currentImage = null, firstImage = null;
    private int currentIndex = 0;// 当前的位置.
    /**
     * Seek target waiting to be applied to currentTimeUs; -1 means no seek is pending.
     */
    private long pendingSeekUs = -1;
    /**
     * Playback clock: playLoop reads its time and ended flag; pause, resume and seek drive it.
     */
    private Timeline timeline = new Timeline();
    private AudioLayers audioLayers = new AudioLayers();

    /**
     * Only stores the context; surface, module and sizes come from later setters.
     */
    public LSOAexPlayerRunnable(Context ctx) {
        this.context = ctx;
    }

    /**
     * Needs at least two pointers in the event; e.g. pointers at (0,0) and (3,4) give 5.
     */
    private static float pointerDistance(MotionEvent event) {
        float dx = event.getX(0) - event.getX(1);
        float dy = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    /**
     * Angle in degrees of the vector from pointer 1 to pointer 0, in the range -180 to 180; e.g.
     * dx 0, dy 10 gives 90.
     */
    private static float pointerAngle(MotionEvent event) {
        float dx = event.getX(0) - event.getX(1);
        float dy = event.getY(0) - event.getY(1);
        return (float) Math.toDegrees(Math.atan2(dy, dx));
    }

    /**
     * 根据Touch的点,找到匹配的touch layers.
     *
     * @param x
     * @param y
     * @return
     */
    private TouchLayer findTouchLayer(float x, float y) {
        // Keeps the last layer that passes the hit test, so where layers overlap the one later in
        // touchLayers wins; null when nothing is hit.
        TouchLayer ret = null;
        for (TouchLayer layer : touchLayers) {
            if (hitTest(layer, x, y)) {
                ret = layer;
            }
        }
        return ret;
    }

    /**
     * Returns the first image whose layerSource equals the layer's id, or null when none matches.
     */
    private AexImageInfo findImageInfo(TouchLayer layer) {

        List<AexImageInfo> images = aexModule.getAexImageList();

        AexImageInfo ivInfo = null;
        for (int i = 0; i < images.size(); i++) {
            AexImageInfo info = images.get(i);
            if (layer.getId().equals(info.layerSource)) {
                ivInfo = info;
                break;
            }
        }
        return ivInfo;
    }

    /**
     * Edges count as inside: with r.x 10 and width 100, x 110 hits and 110.1 misses; the layer
     * must also be visible and touchable.
     */
    private boolean hitTest(BaseLayer layer, float x, float y) {
        synchronized (this) {
            if (layer != null) {
                LSORect r = layer.getRect();
                return x >= r.x && x <= r.x + r.width && y >= r.y && y <= r.y + r.height && layer.isVisible() && layer.isTouchable();
            }
            return false;
        }
    }

    /**
     * Reports the export progress at the frame about to be drawn at timeUs.
     */
    private void renderFrame(long timeUs) {
        // Export progress is taken from progressTime, which is updated here before notifying.
        progressTime = timeUs;
        notifyExportProgress();
    }

    /**
     * Brings the layers to the current time, so the next frame shows the content just loaded.
     */
    private void updateDisplay() {
        // Each layer is updated to currentTimeUs without drawing; playLoop's next rendered frame
        // then shows it.
        if (videoLayer != null) {
            videoLayer.update(currentTimeUs);
        }
        for (TouchLayer tl : touchLayers) {
            tl.update(currentTimeUs);
        }
        if (mvLayer != null) {
            mvLayer.update(currentTimeUs);
        }
    }

    /**
     * Logs how far preparing the layers has come.
     */
    private void reportProgress(int percent, int loaded, int count) {
        LSOLog.d("prepare layers: " + percent + "%, " + loaded + "/" + count + " sources loaded");
    }

    /**
     * 加载各个layer的资源.
     *
     * @throws Exception
     */
    private void prepareLayers() throws Exception {

        // Runs once on the render thread after it leaves the 605 wait, with the EGL context
        // current; it wires up the video and MV layers, builds one touch layer per source, loads
        // the leading ready sources, then prepares every source.
        if (videoLayer != null) {
            VideoAsset asset = videoLayer.getAsset();
            // The asset reports back to this object through VideoAssetListener and decodes on the
            // render thread's EGL context.
            asset.setListener(new VideoAssetListener(this));

            asset.setEglCore(eglCore);
            videoLayer.setup(drawWidth, drawHeight, durationUs);
            videoLayer.setViewSize(surfaceWidth, surfaceHeight);
            videoLayer.init();
            videoLayer.setScaleType(LSOScaleType.FILL_COMPOSITION);
        }

        if (mvLayer != null) {
            reportProgress(20, loadedCount, preloadCount);
            mvLayer.setup(drawWidth, drawHeight, durationUs);
            mvLayer.setViewSize(surfaceWidth, surfaceHeight);
            mvLayer.init();
            mvLayer.setScaleType(LSOScaleType.FILL_COMPOSITION);
        }
        // ------------------------
        if (aexLayers != null) {
            for (int i = 0; i < aexLayers.size(); i++) {
                AexLayerSource ls = aexLayers.get(i);
                // Touch layers are appended; prepareLayers runs once per run(), so this list is
                // built once per render thread.
                TouchLayer touchLayer2 = new TouchLayer(ls);
                touchLayer2.setup(drawWidth, drawHeight, durationUs);
                touchLayer2.setViewSize(surfaceWidth, surfaceHeight);
                touchLayer2.init();
                touchLayers.add(touchLayer2);
            }
        }
        // ----------------
        loadedCount = 0;// 重置计数器
        for (int i = 0; i < preloadCount; i++) {
            final AexLayerSource ls = aexLayers.get(i);
            if (cancelled.get()) {
                break;
            } else {
                loadedCount++;
                ls.load(eglCore, new LayerPreloadListener(this));
            }
        }

        // Every source is prepared, including ones not loaded above.
        for (AexLayerSource ls : aexLayers) {
            ls.prepare();
        }
        if (!cancelled.get()) {
            updateDisplay();
        }
    }

    /**
     * Preview loop, left when cancelled or when an export starts; it always returns true and
     * leaves currentTimeUs at 0.
     */
    private boolean playLoop() throws Exception {

        totalDuration = durationUs;
        // Unpauses layers, clock and audio if paused; state 605 set with paused true by run() is
        // the usual case here.
        resume();
        if (surfaceReady.get()) {
            if (windowRenderer != null) {
                windowRenderer.makeCurrent();
            }
        }
        // 0秒未开始,所有audio layer取消渲染
        audioLayers.setEnabled(false);

        // Clears the window's framebuffer once so nothing stale shows before the first frame.
        GlState.setViewport(surfaceWidth, surfaceHeight); // プレビューSurface用にviewport設定
        GlUtils.bindFramebuffer(viewX, viewY, viewWidth, viewHeight);
        GlUtils.clear(GLES20.GL_COLOR_BUFFER_BIT);
        // 现在可以播放了.
        timeline.start();
        timeline.setPaused(false);
        audioLayers.setPaused(false);

        // Makes the end of playback report only once, until playback moves on again.
        boolean endOfPlay = false;// true表示已经播放到末尾并停止.
        boolean needUpdateDisplay = true;

        while (!cancelled.get() && !exporting.get()) {// 用户并没有cancel, 并且没有在导出,则进行预览.
            audioLayers.update();

            if (timeline != null && timeline.ended.get()) {
                // 到达末尾
                if (looping.get()) {
                    pause();
                    seekToTimeUs(0);
                    resume();
                } else if (!endOfPlay) {
                    // 一度だけ末尾を通知して再生を停止
                    postPlayProgress(durationUs);
                    postTimeChanged(durationUs);
                    postPlayCompleted();
                    pause();
                    endOfPlay = true;
                } else {
                    // Parked at the end: poll every 40 ms until a seek or resume moves the clock.
                    TimeUtils.sleep(40);
                }
            } else {
                // 時間更新（Timeline から現在位置を取得）
                boolean shouldRender = false;
                if (timeline != null) {
                    long time = timeline.getTimeUs();
                    if (paused.get()) {
                        // 一時停止中：毎回レンダリング
                        currentTimeUs = time;
                        shouldRender = true;
                        TimeUtils.sleep(10);
                    } else {
                        // 再生中：一フレーム間隔を超えた場合のみレンダリング
                        if (time != 0 && time <= currentTimeUs + frameIntervalUs) {
                            shouldRender = false;
                        } else {
                            currentTimeUs = timeline.getTimeUs();
                            shouldRender = true;
                        }
                    }
                }
                if (!shouldRender) {
                    TimeUtils.sleep(15);
                    endOfPlay = false;
                } else {
                    // Any image whose source has been replaced pauses playback; preloadCount is
                    // reset and counts them.
                    List<AexImageInfo> imageInfos = aexModule.getAexImageList();
                    preloadCount = 0;
                    boolean changed = false; // 用来判断是否有图片被替换
                    for (AexImageInfo info : imageInfos) {
                        if (info.layerSource.isChanged()) {
                            pause();
                            preloadCount++;
                            changed = true;
                        }
                    }
                    AexImageInfo findImage = null;
                    // 有图片被替换,重新加载这些图片
                    if (changed) {

                        for (AexImageInfo info : imageInfos) {
                            if (info.layerSource.isChanged()) {
                                // Reloads the replaced source and then the touch layer built for
                                // it, so the new picture is drawn from the next frame on.
                                info.layerSource.load(eglCore, new ImageReplaceLoadListener(this));
                                TouchLayer layer = null;
                                AexLayerSource source = info.layerSource;
                                for (TouchLayer tl : touchLayers) {
                                    if (tl.getId().equals(source)) {
                                        layer = tl;
                                        break;
                                    }
                                }
                                if (layer != null) {
                                    layer.reload();
                                } else {
                                    LSOLog.e("error 20332 .find error.");
                                }

                            }
                        }
                        for (AexImageInfo info : imageInfos) {
                            info.layerSource.prepare();
                        }
                        if (!cancelled.get()) {
                            updateDisplay();
                        }
                    }


                    long updateTimeUs = currentTimeUs;
                    // First pass of the shader; a failure posts error 1204 and sets cancelled,
                    // which ends playLoop and then run().
                    if (!LayerShader.draw(viewX, viewY, viewWidth, viewHeight, 3)) {
                        postSdkError(1204);
                        cancelled.set(true);
                    } else {
                        float compTimeSecs = TimeUtils.toSeconds(updateTimeUs);
                        // Image lookup runs only at or after the first image's start, and only
                        // when the cached image no longer covers the time.
                        if (!(compTimeSecs < firstImage.startSec)) {
                            // 当前图片仍然包含该时间时,不再重复查找.
                            if (currentImage == null || compTimeSecs > (currentImage.startSec + currentImage.durationSec)
                                    || compTimeSecs < currentImage.startSec) {
                                // All images whose range holds the time are collected, bounds
                                // inclusive; currentIndex ends at the last match even when another
                                // one is chosen below.
                                List<AexImageInfo> matchingLayers = new ArrayList<AexImageInfo>();
                                for (int i = 0; i < aexImageList.size(); i++) {
                                    AexImageInfo info = aexImageList.get(i);
                                    if (compTimeSecs >= info.startSec
                                            && compTimeSecs <= info.startSec + info.durationSec) {
                                        currentIndex = i;
                                        matchingLayers.add(info);
                                    }
                                }
                                if (!matchingLayers.isEmpty()) {
                                    if (matchingLayers.size() == 1) {
                                        findImage = matchingLayers.get(0);
                                    } else {
                                        // 复数のlayerが一致した場合は、startSec が
                                        // 参照時刻に最も近い layer を選ぶ
                                        findImage = matchingLayers.get(0);
                                        // Tie-break example: images at 0–2 s and 2–4 s both hold t
                                        // = 2 s; |0 − 2| = 2 and |2 − 2| = 0, so the second is
                                        // chosen.
                                        for (int i = 1; i < matchingLayers.size(); i++) {
                                            AexImageInfo current = matchingLayers.get(i);
                                            if (TimeUtils.abs(current.startSec - compTimeSecs) < TimeUtils
                                                    .abs(findImage.startSec - compTimeSecs)) {
                                                findImage = current;
                                            }
                                        }
                                    }
                                } else {
                                    //如果没找到. 要么第一个前面,要么最后一个后面.
                                    if (compTimeSecs <= 0) {
                                        currentIndex = 0;
                                        findImage = aexImageList.get(0);
                                    } else {
                                        if (aexImageList.size() > 0) {
                                            currentIndex = aexImageList.size() - 1;
                                            findImage = aexImageList.get(aexImageList.size() - 1);
                                        }
                                    }
                                }
                                currentImage = findImage;
                                if (currentImage != null) {
                                    // Notifies only when a lookup ran, so a steady image is
                                    // reported once.
                                    postImageChanged(currentIndex, currentImage);
                                }
                            }
                        }

                        // Progress is sent only during free play; time changes are sent whenever
                        // the rendered time differs from the last one, paused or not.
                        if (!seeking.get() && !paused.get()) {
                            postPlayProgress(updateTimeUs);
                        }
                        if (lastTimeUs != updateTimeUs) {
                            lastTimeUs = updateTimeUs;
                            postTimeChanged(updateTimeUs);
                        }

                        // ----------- update audio
                        audioLayers.setTimeUs(updateTimeUs);
                        // ----------- 背景视频层
                        if (videoLayer != null) {
                            videoLayer.update(updateTimeUs);
                            videoLayer.draw();
                        }
                        // ------------图片 animation 层
                        for (TouchLayer tl : touchLayers) {
                            tl.update(updateTimeUs);
                            if (tl.isVisible()) {
                                tl.draw();
                            }
                        }
                        // ----------- mvlayer
                        if (mvLayer != null) {
                            mvLayer.update(updateTimeUs);
                            mvLayer.draw();
                        }
                        // LOGO Layer
                        if (logoLayer != null) {
                            logoLayer.update(updateTimeUs);
                            logoLayer.draw();
                        }
                        // ---------------
                        windowRenderer.makeCurrent();
                        GlState.setViewport(surfaceWidth, surfaceHeight); // プレビューSurface用にviewport設定
                        GlUtils.bindFramebuffer(viewX, viewY, viewWidth, viewHeight);
                        GlUtils.clear(GLES20.GL_COLOR_BUFFER_BIT);
                        if (videoLayer != null) {
                            videoLayer.drawOverlay();
                        }
                        // 由图片开始的模板,从后往前绘制.
                        if (startsWithImage) {
                            for (int i = touchLayers.size() - 1; i >= 0; i--) {
                                TouchLayer drawLayer = touchLayers.get(i);
                                if (drawLayer.isVisible()) {
                                    drawLayer.drawOverlay();
                                }
                            }
                        } else {
                            for (TouchLayer drawLayer : touchLayers) {
                                if (drawLayer.isVisible()) {
                                    drawLayer.drawOverlay();
                                }
                            }
                        }
                        if (mvLayer != null) {
                            mvLayer.drawOverlay();
                        }
                        if (logoLayer != null) {
                            logoLayer.drawOverlay();
                        }

                        LayerShader.unbind();

                        // 表示Surface に出力
                        windowRenderer.setPresentationTime(updateTimeUs * 1000L);
                        windowRenderer.swapBuffers();
                    }
                    // With pauseAtEnd set, the first rendered frame pauses playback;
                    // needUpdateDisplay makes this happen once per playLoop call.
                    if (needUpdateDisplay && pauseAtEnd) {
                        pause();
                        endOfPlay = false;
                        needUpdateDisplay = false;
                    } else {
                        endOfPlay = false;
                    }
                }
            }
            // Extra sleep while paused or seeking to keep the loop from spinning.
            if (seeking.get() || paused.get()) {
                TimeUtils.sleep(6);
            }
            // A seek ends one iteration after it starts: the clock has been moved and a frame
            // drawn at it, so currentTimeUs takes the target.
            if (seeking.get() && pendingSeekUs >= 0) {
                // ▼ シーク後のフレーム描画完了 → seeking 終了
                currentTimeUs = pendingSeekUs;
                pendingSeekUs = -1;
                seeking.set(false);
            }
        }
        currentTimeUs = 0;
        return true;
    }

    /**
     * Offline export: frames are stepped by a fixed interval from 0 instead of following the
     * clock, encoded, and then merged with the mixed audio. It returns false only when the shader
     * draw fails.
     */
    private boolean exportLoop() throws Exception {
        //-------------- 输出视频.


        if (logoBitmap != null && logoLayer == null) {
            logoLayer = new LogoLayer(logoBitmap);
            logoLayer.setup(drawWidth, drawHeight, durationUs);
            logoLayer.setViewSize(surfaceWidth, surfaceHeight);
            logoLayer.init();
            if (logoPosition != null) {
                logoLayer.setPosition(logoPosition);
            } else if (logoPoint != null) {
                logoLayer.setOffset(logoPoint.x, logoPoint.y);
            }
        }

        //默认输出这个drawpad的大小.
        if (exportWidth == 0 || exportHeight == 0) {
            exportWidth = drawWidth;
            exportHeight = drawHeight;
        }

        // Each layer is created again and resized to the export size before any frame is encoded.
        if (videoLayer != null) {
            videoLayer.create();
            videoLayer.resize(exportWidth, exportHeight);
        }
        for (TouchLayer tl : touchLayers) {
            tl.create();
            tl.resize(exportWidth, exportHeight);
        }

        if (mvLayer != null) {
            mvLayer.create();
            mvLayer.resize(exportWidth, exportHeight);
        }
        audioLayers.setEnabled(true);

        // 创建audioMixer.
        audioMixer = new AudioMixer();
        audioMixer.setDuration(durationUs);

        // audio layer
        for (LSOAudioLayer layer : audioLayers.layers) {
            AudioMixTrack track = audioMixer.addTrack(layer.getAudioPath(), layer.getOriginalDurationUs(),
                    layer.getStartTimeOfComp());
            if (track != null) {
                track.setVolume(layer.getAudioVolume());
                track.setEnabled(layer.isLooping());
            }
        }
        if (videoLayer != null) {// video layer
            AudioMixTrack track = audioMixer.addTrack(videoLayer.getAudioPath(), videoLayer.getAudioDurationUs(), 0);
            if (track != null) {
                track.setVolume(videoLayer.getAudioVolume());
                track.setEnabled(false);
            }
        }
        if (mvLayer != null) {// mv layer
            AudioMixTrack track = audioMixer.addTrack(mvLayer.getAudioPath(), mvLayer.getAudioDurationUs(), 0);
            if (track != null) {
                track.setVolume(mvLayer.getAudioVolume());
                track.setEnabled(false);
            }
        }

        audioMixer.prepare();

        Encoder encoder = new Encoder();
        encoder.prepare();

        // Video is written to a temporary file first; the reported path is chosen after the audio
        // merge.
        outputPath = FileUtils.newTempPath();

        int exportFrameRate = (exportFps == 0 ? 25 : exportFps);

        encoder.configure(eglCore, exportWidth, exportHeight, exportBitrate, exportFrameRate, outputPath);

        encoder.start();

        GlState.setViewport(exportWidth, exportHeight);
        GlUtils.bindFramebuffer(viewX, viewY, viewWidth, viewHeight);
        GlUtils.clear(GLES20.GL_COLOR_BUFFER_BIT);

        LayerShader.init();

        currentTimeUs = 0;
        encoder.begin();

        // The encoder's pts check is skipped for the first frame.
        boolean firstFrame = true;// 第一帧不检查编码的pts.
        int frameIndex = 0;

        while (exporting.get()) {
            if (cancelled.get()) {
                break;
            }

            // Time equal to the duration is still encoded: with 2000000 µs at 25 fps frames go at
            // 0, 40000 … 2000000, 51 frames.
            if (currentTimeUs > durationUs) {
                break;
            }

            renderFrame(currentTimeUs);

            if (videoLayer != null) {
                videoLayer.update(currentTimeUs);
            }
            if (mvLayer != null) {
                mvLayer.update(currentTimeUs);
            }

            for (TouchLayer layer : touchLayers) {
                layer.update(currentTimeUs);
            }
            if (logoLayer != null) {
                logoLayer.update(currentTimeUs);
            }
            if (videoLayer != null) {
                videoLayer.draw();
            }

            for (TouchLayer layer : touchLayers) {
                if (layer.isVisible()) {
                    layer.draw();
                }
            }

            if (mvLayer != null) {
                mvLayer.draw();
            }
            if (logoLayer != null) {
                logoLayer.draw();
            }
            // On a draw failure the shader and encoder are released and the partial file is
            // deleted before returning false.
            if (!LayerShader.draw(viewX, viewY, viewWidth, viewHeight, 3)) {
                postSdkError(1204);
                cancelled.set(true);
                LayerShader.release();
                encoder.release();
                FileUtils.delete(outputPath);
                return false;
            }
            GlState.setViewport(exportWidth, exportHeight);
            GlUtils.bindFramebuffer(viewX, viewY, viewWidth, viewHeight);
            GlUtils.clear(GLES20.GL_COLOR_BUFFER_BIT);

            if (videoLayer != null) {
                videoLayer.drawOverlay();
            }
            if (startsWithImage) {
                for (int i = touchLayers.size() - 1; i >= 0; i--) {
                    TouchLayer drawLayer = touchLayers.get(i);
                    if (drawLayer.isVisible()) {
                        drawLayer.drawOverlay();
                    }
                }
            } else {
                for (TouchLayer drawLayer : touchLayers) {
                    if (drawLayer.isVisible()) {
                        drawLayer.drawOverlay();
                    }
                }
            }
            if (mvLayer != null) {
                mvLayer.drawOverlay();
            }
            if (logoLayer != null) {
                logoLayer.drawOverlay();
            }


            LayerShader.unbind();

            if (currentTimeUs > durationUs) {
                currentTimeUs = durationUs;
            }

            encoder.encodeFrame(currentTimeUs);

            if (!firstFrame) {
                // An encoder pts of -2 posts error 1200, but encoding continues.
                if (encoder.getLastPts() == -2) {
                    postSdkError(1200);
                }
            }
            frameIndex++;
            // Time is derived from the frame index rather than summed, so it does not drift: at 30
            // fps frame 3 gives exactly 100000 µs, where adding 33333 three times gives 99999.
            currentTimeUs = frameIndex * 1000000L / (exportFps != 0 ? exportFps : 25);
            firstFrame = false;

        }

        // ---------完毕,清理.----

        encoder.drain();

        LayerShader.release();

        encoder.release();
        // Clearing the flag hands control back to run(), which returns to state 605 and pauses.
        exporting.set(false);

        // On cancel the temporary video is deleted and postExportCompleted is not called. Otherwise the
        // mixed audio is merged when its file exists. On a successful merge the silent video is
        // deleted and the merged path is reported; if not, the silent video's path is reported.
        if (cancelled.get()) {
            FileUtils.delete(outputPath);
        } else {
            String audiopath = audioMixer.getMixedPath();
            String destPath = FileUtils.newPath();
            if (FileUtils.exists(audiopath) && DrawPadAllRunnable2.mergeAudio(outputPath, audiopath, destPath)) {
                FileUtils.delete(outputPath);// 先删除
                postExportCompleted(destPath);
            } else {
                postExportCompleted(outputPath);
            }
        }
        currentTimeUs = 0;
        return true;
    }

    /**
     * Blocks until signalReady, polling every 200 ms; interrupts are ignored. Both the success
     * path and the error path of run() signal it.
     */
    private void waitReady() {
        synchronized (lock) {
            while (!ready) {
                try {
                    lock.wait(200);
                } catch (InterruptedException ie) {
                }
            }
        }
    }

    /**
     * notify wakes one waiter, the setup() call blocked in waitReady.
     */
    private void signalReady() {
        synchronized (lock) {
            ready = true;
            lock.notify();
        }
    }

    private void signalDone() {
        synchronized (lock) {
            done = true;
            lock.notify();
        }
    }

    /**
     * 等待渲染线程结束.
     */
    void waitDone() {
        // done is cleared first, so a signalDone from before this call does not count; the caller
        // waits for the next end of run(), and done is cleared again on return.
        done = false;
        synchronized (lock) {
            while (!done) {
                try {
                    lock.wait(200);
                } catch (InterruptedException ie) {
                }
            }
        }
        done = false;
    }

    /**
     * android 部分的Aex增加.
     *
     * @param module
     * @throws Exception 如果异常,表示出错.
     */
    public void addAeModule(LSOAexModule module) throws Exception {
        // Rejects a module with no template, no images or no layer sources before any field is
        // changed.
        if (module == null || module.template == null || module.getAexImageList() == null
                || module.getAexImageList().size() <= 0 || module.template.config.getLayerSources() == null) {
            throw new Exception("addAeModule error. module json is null");
        }
        aexModule = module;
        aexImageList = module.getAexImageList();
        List<AexImageInfo> imageInfos = module.getAexImageList();
        firstImage = imageInfos.get(0);// 保存第一个image信息.
        aexLayers = module.template.config.getLayerSources();
        // frameRate falls back to 1 and the frame interval to 15 fps (66666 µs) when the config is
        // absent.
        frameRate = module.template.config != null ? module.template.config.getFps() : 1;
        frameIntervalUs = (long) ((1000f * 1000f) / (module.template.config != null ? module.template.config.getFrameRate() : 15.0f));

        long oldDurationUs = durationUs;

        // 重新计算出composition的时间.从layer中.
        int loadCount = 0;
        long duration = 0;
        for (int i = 0; i < aexLayers.size(); i++) {
            final AexLayerSource ls = aexLayers.get(i);
            if (i == 0) {
                if ("image_0".equals(ls.name)) {
                    //由图片开始.
                    startsWithImage = true;
                } else {
                    startsWithImage = false;
                }
            }
            if (ls.isReady()) {
                loadCount++;
                duration = ls.startUs + ls.durationUs;
            } else {
                break;
            }
        }

        if (loadCount > aexLayers.size()) {
            loadCount = aexLayers.size();
        }
        preloadCount = loadCount;

        // Only when every source is ready may a shorter duration grow to the template's; e.g. all
        // ready ending at 8 s with a 10 s template gives 10 s.
        if (duration < aexModule.template.getDurationUs() && loadCount == aexLayers.size()) {//时长小于.
            duration = aexModule.template.getDurationUs();// 使用总时长.
        }


        durationUs = duration;
        totalDuration = durationUs;
        timeline.setDurationUs(durationUs);

        if (oldDurationUs != durationUs) {
            LSOLog.i("updateCompDuration change is :" + durationUs);
        }

        // Throws when no leading source is ready, since the duration stays 0.
        if (durationUs <= 0) {
            throw new Exception("addAeModule error." + "The template did not replace " + "anything(没有替换素材)");
        }

        // Video assets are cached by path; a new asset is stored with the absolute frame count
        // when extractFrames is set, else 0, and a cached one is reused.
        LSOVideoAsset mp4Info = module.videoAsset;
        if (mp4Info != null) {
            VideoAsset asset = null;
            int type = TimeUtils.abs(mp4Info.frameCount);
            if (!AssetCache.getInstance().contains(mp4Info.path)) {
                asset = new VideoAsset(mp4Info, mp4Info.path);
                AssetCache.getInstance().put(mp4Info.path, mp4Info.extractFrames ? type : 0, asset);
            } else {
                asset = AssetCache.getInstance().get(mp4Info.path).asset;
            }
            videoLayer = new VideoLayer(asset);
            //说明此视频含音频.
            if(videoLayer.getAudioPath()!=null) {
                LSOAudioLayer albayer=new LSOAudioLayer(videoLayer.getAudioPath(), durationUs, !isPlaying());
                albayer.setStartTimeOfComp(0);
                if(!isPlaying()) {
                    albayer.pause();
                }
                albayer.setExporting(exporting.get());
                audioLayers.add(albayer);
            }
        }

        LSOMVAsset mvInfo = module.mvAsset;
        if (mvInfo != null) {

            mvLayer = new MvLayer(mvInfo);

            if(mvLayer.getAudioPath()!=null) {
                LSOAudioLayer albayer=new LSOAudioLayer(mvLayer.getAudioPath(), durationUs, !isPlaying());
                albayer.setStartTimeOfComp(0);
                if(!isPlaying()) {
                    albayer.pause();
                }
                albayer.setExporting(exporting.get());
                audioLayers.add(albayer);
            }
        }
        // 音频素材
        if (module.audioPath != null) {
            AudioDecoder decoder = new AudioDecoder(module.audioPath);
            if (decoder.prepare()) {
                LSOAudioLayer albayer = new LSOAudioLayer(decoder, !isPlaying());
                albayer.decode();
                albayer.setStartTimeOfComp(0);
                if (!isPlaying()) {
                    albayer.pause();
                }
                albayer.setExporting(exporting.get());
                audioLayers.add(albayer);
            }
        }
    }

    /**
     * The bitmap and point are read when the logo layer is built: in run() after prepareLayers, or
     * in exportLoop if none exists yet.
     */
    public void addLogoBitmap(Bitmap bitmap, int x, int y) {
        logoBitmap = bitmap;
        logoPoint = new LSOPoint(x, y);
    }

    /**
     * A position set here takes precedence over a point when both are set.
     */
    public void addLogoBitmap(Bitmap bitmap, LSOLayerPosition position) {
        logoBitmap = bitmap;
        logoPosition = position;
    }

    /**
     * Does nothing before setup(); otherwise raises the cancel flag and runs CancelTask on a new
     * thread kept in the static renderThread.
     */
    public void cancel() {
        if (state.get() >= 602) {
            cancelled.set(true);
            renderThread = new Thread(new CancelTask(this));
            renderThread.start();
        }
    }

    /**
     * Only clears the flag; run() builds no window renderer without it and playLoop skips its
     * initial makeCurrent.
     */
    public void cancelSurface() {
        surfaceReady.set(false);
    }

    @Override
    public void finalize() { // 销毁
        this.release();
    }


    /**
     * 获取当前播放到的AexImage.
     *
     * @return 返回当前合成播放到的Image信息.
     */
    public AexImageInfo getCurrentImageInfo() {
        // Takes the first image whose range holds the current time; unlike playLoop there is no
        // tie-break, so at 2 s between 0–2 s and 2–4 s the first is returned.
        long updateTimeUs = getCurrentTimeUs();
        List<AexImageInfo> infos = aexModule.getAexImageList();
        AexImageInfo findImage = null;
        float compTimeSecs = TimeUtils.toSeconds(updateTimeUs);

        for (int i = 0; i < infos.size(); i++) {
            AexImageInfo info = infos.get(i);
            if (compTimeSecs >= info.startSec && compTimeSecs <= info.startSec + info.durationSec) {
                findImage = info;
                break;
            }
        }
        if(findImage!=null) {
            return findImage;
        }else {
            LSOLog.e(" getCurrentImageInfo  error. return null");
            return null;
        }
    }

    public long getCurrentTimeUs() {
        return currentTimeUs;
    }

    public long getDurationUs() {
        return durationUs;
    }

    /**
     * True only in state 606 while not paused.
     */
    public boolean isPlaying() {
        return state.get() > 605 && !paused.get();
    }

    /**
     * True for states 605 and 606.
     */
    public boolean isRunning() {
        return state.get() > 602 ? true : false;
    }

    /**
     * TextureView的触摸事件: 单指移动, 双指缩放和旋转, 抬起时选中layer.
     */
    public boolean onTextureViewTouchEvent(MotionEvent event) {
        // Masking drops the pointer index so secondary pointer actions compare equal to their
        // constants.
        int action = event.getAction() & MotionEvent.ACTION_MASK;

        if (action == MotionEvent.ACTION_DOWN) {
            touchState = touchDown;
            // pointerDown keeps setTouchDown to one call per gesture.
            if (!pointerDown) {
                pointerDown = true;
                setTouchDown(event.getX(), event.getY());
            }
            touchMoved = false;
        } else if (action == MotionEvent.ACTION_MOVE) {
            if (!disableTouchAdjust) {
                touchMoved = true;
                // Drag keeps the grabbed point under the finger: layer at (100,100) touched at
                // (120,130) gives offset (20,30); moving to (200,200) puts the layer at (180,170).
                if (touchState == touchDown) {
                    if (touchLayer != null) {
                        float x = event.getX() - touchOffsetX;
                        float y = event.getY() - touchOffsetY;
                        touchLayer.setSelected(false);
                        touchLayer.setPosition(x, y);
                        touchMoved = true;
                    }
                    return true;
                }
                if (touchState == touchPointer) {
                    // Scale is the current pointer distance over the start distance times the
                    // scale before touching: 100 to 150 px with start scale 1.0 gives 1.5.
                    // Rotation adds the angle change to the start rotation.
                    touchScale = pointerDistance(event) / pinchStartDist;
                    touchMoved = true;
                    if (touchLayer != null) {
                        touchLayer.setSelected(false);
                        touchLayer.setScale(startScaleX * touchScale, startScaleY * touchScale);
                    }
                    rotationDelta = pointerAngle(event) - pinchStartAngle;
                    if (touchLayer != null) {
                        touchLayer.setRotation(rotationDelta + startRotation);
                    }
                    return true;
                }
            }
        } else if (action == MotionEvent.ACTION_POINTER_DOWN) {
            // A second finger switches to pinch mode and records the start distance and angle;
            // with no layer under the first finger yet, one is searched at the first pointer.
            touchState = touchPointer;
            if (!pointerDown) {
                pointerDown = true;
                setTouchPointerDown(event);
            }
            pinchStartDist = pointerDistance(event);
            pinchStartAngle = pointerAngle(event);
            if (touchLayer == null) {
                setTouchDown(event.getX(), event.getY());
            }
            // Start scale and rotation are captured only when a layer is held and adjusting is
            // allowed.
            if (touchLayer != null && !disableTouchAdjust) {
                startScaleX = touchLayer.getScaleX();
                startScaleY = touchLayer.getScaleY();
                startRotation = touchLayer.getRotation();
                return true;
            }
            LSOLog.e("MotionEvent.ACTION_POINTER_DOWN error: touch layer is null ");
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_POINTER_UP) {
            pointerDown = false;
            // 没有移动过,当作点击处理.
            if (!touchMoved) {
                if (touchLayer != null) {
                    touchLayer.setSelected(true);
                    if (selectedLayer != null && selectedLayer == touchLayer) {
                        LSOLog.i("touch same layer. no send selected message.");
                    } else {
                        AexImageInfo info = findImageInfo(touchLayer);
                        if (info != null) {
                            pause();
                            postImageSelected(info);
                        }
                    }
                } else if (selectedLayer != null) {
                    postImageSelected(null);
                }
            }
            touchState = touchNone;
            if (touchLayer != null) {
                touchLayer.setTouching(false);
            }
        }
        return true;
    }

    /**
     * 一時停止.
     */
    public void pause() {
        // Pauses the clock, layers and audio without changing state, so the render loop keeps
        // running and redraws the frozen time.
        paused.set(true);

        if (videoLayer != null) {
            videoLayer.pause();
        }
        if (mvLayer != null) {
            mvLayer.pause();
        }

        for (TouchLayer layer : touchLayers) {
            layer.pause();
        }

        timeline.setPaused(true);
        audioLayers.setPaused(true);
    }

    @Override
    public void release() {
        // Release is a cancel: resources are freed on the render thread as run() exits.
        cancel();
    }

    /**
     * 從暂停状态进入预览状态.如果一开始设置为暂停,首次预览时应该使用startPreview()方法
     */
    public void resume() {
        // Ignored during export; layers are always deselected, but the rest runs only when paused.
        if (exporting.get()) {
            return;
        }// 正在导出.

        for (TouchLayer layer : touchLayers) {
            layer.setSelected(false);
        }
        if (timeline == null || !paused.get()) {
            return;
        }
        state.set(606);// 播放中
        // A pending seek sets the start position so playback resumes from the seek target.
        if (seeking.get() && pendingSeekUs >= 0) {
            // ▼ シーク後に再生を再開 → シーク位置から開始
            currentTimeUs = pendingSeekUs;
            pendingSeekUs = -1;
        }
        if (videoLayer != null) {
            videoLayer.resume();
        }
        if (mvLayer != null) {
            mvLayer.resume();
        }
        for (TouchLayer layer : touchLayers) {
            layer.resume();
        }

        // Flags are cleared before the clock and audio restart.
        seeking.set(false);
        paused.set(false);
        timeline.setPaused(false);
        audioLayers.setPaused(false);
    }

    @Override
    public void run() {
        try {
            TimeUtils.begin(this.getClass().getName());
            eglCore = new EglCore(1);
            // The window renderer is built only from a surface given by setSurface.
            if (surface != null && surfaceReady.get()) {
                windowRenderer = new WindowRenderer(eglCore, surface);
                if (!windowRenderer.create()) {
                    if (eglCore != null) {
                        eglCore.release();
                        eglCore = null;
                    }
                    LSOLog.e("LSOConcatCompositionRender build window surface error.");
                    throw new Exception("LSOConcatCompositionRender build window surface error.");
                }
            }
            windowRenderer.makeCurrent();

            GlState.setViewport(surfaceWidth, surfaceHeight);
            GlUtils.bindFramebuffer(viewX, viewY, viewWidth, viewHeight);
            GlUtils.clear(GLES20.GL_COLOR_BUFFER_BIT);

            LayerShader.init();

            //-----------------------
            // 基本準備完了
            state.set(605);
            signalReady();// 宣布已经准备好.
            //-----------------------
            // 等待开始播放或取消.
            while (state.get() == 605 && !cancelled.get()) {
                windowRenderer.makeCurrent();
                GlState.setViewport(surfaceWidth, surfaceHeight);

                GlUtils.bindFramebuffer(viewX, viewY, viewWidth, viewHeight);
                GlUtils.clear(GLES20.GL_COLOR_BUFFER_BIT);

                audioLayers.update();
                TimeUtils.sleep(10);
            }

            // Layers load here, once, after the first move out of 605.
            prepareLayers();
            audioLayers.update();

            if (logoBitmap != null) {
                logoLayer = new LogoLayer(logoBitmap);
                logoLayer.setup(drawWidth, drawHeight, durationUs);
                logoLayer.setViewSize(surfaceWidth, surfaceHeight);
                logoLayer.init();

                if (logoPosition != null) {
                    logoLayer.setPosition(logoPosition);
                } else if (logoPoint != null) {
                    logoLayer.setOffset(logoPoint.x, logoPoint.y);
                }
            }
            // =========================================================
            // 循环: 预览或导出
            while (!cancelled.get()) {
                if (state.get() == 606) {
                    this.playLoop();
                }

                if (exporting.get() && !cancelled.get()) {
                    exportLoop();
                }

                state.set(605);
                if (!paused.get()) {
                    pause();
                    continue;
                }
                TimeUtils.sleep(20);
            }
            //-----------------------------------------
            // 解放
            if (videoLayer != null) {
               videoLayer.release();
            }
            if (touchLayers != null) {
                for (TouchLayer layer : touchLayers) {
                    layer.release();
                }
            }

            touchLayers.clear();
            for (AexLayerSource ls : aexLayers) {
                ls.release();
            }

            if (mvLayer != null) {
                mvLayer.release();
            }
            audioLayers.release();

            if (windowRenderer != null) {
                windowRenderer.release();
                windowRenderer = null;
            }
            if (eglCore != null) {// 说明有创建.
                eglCore.release();
                eglCore = null;
            }
            // 更新状态
            state.set(601);
            cancelled.set(false);
            paused.set(false);
            seeking.set(false);
            TimeUtils.end(this.getClass().getName());
            signalDone();
        } catch (Exception e) {
            LSOLog.e("AEX Render run is error!!!", e);
            postSdkError(1200);
            LayerShader.release();

            audioLayers.release();
            if (windowRenderer != null) {
                windowRenderer.release();
                windowRenderer = null;
            }
            if (eglCore != null) {// 说明有创建.
                eglCore.release();
                eglCore = null;
            }
            signalReady();
            e.printStackTrace();
        }
    }

    /**
     * 根据AexImage图片进行seek
     *
     * @param aimage
     */
    public void seekToAexImage(AexImageInfo aimage) {
        // Ignores images not in the module's list. The seek goes to the image's middle: start 2 s,
        // duration 3 s gives 3500000 µs.
        if (timeline == null || !aexModule.getAexImageList().contains(aimage)) {
            return;
        }
        if (!paused.get()) {
            pause();
        }

        for (TouchLayer layer : touchLayers) {
            layer.setSelected(false);
        }
        // 取中间值
        long seekUs = (long) ((aimage.startSec + aimage.durationSec / 2.0f) * 1000.0f * 1000.0f);
        // Setting state 606 leaves the 605 idle loop so playLoop runs; it stays paused, so it
        // renders the seek time each iteration.
        timeline.seekTo(seekUs);// 跳转到指定位置.
        seeking.set(true);
        pendingSeekUs = seekUs;
        state.set(606);
        // 直接设置当前图片和索引
        this.currentImage = aimage;
        for (int i = 0; i < aexImageList.size(); i++) {
            if (aexImageList.get(i).equals(currentImage)) {
                currentIndex = i;
                break;
            }
        }
        postImageChanged(currentIndex, currentImage);
        postPlayProgress(seekUs);
        lastTimeUs = seekUs;
        postTimeChanged(seekUs);
    }

    /**
     * Same seek as above, without image notifications; the position is applied to currentTimeUs by
     * playLoop or resume.
     */
    public void seekToTimeUs(long timeUs) {
        if (timeline == null) {
            return;
        }
        if (!paused.get()) {
            pause();
        }
        for (TouchLayer layer : touchLayers) {
            layer.setSelected(false);
        }
        state.set(606);
        timeline.seekTo(timeUs);
        seeking.set(true);
        pendingSeekUs = timeUs;
    }

    public void setDisableTouchAdjust(boolean isCan) {
        disableTouchAdjust = isCan;
    }

    public void setPreviewLooping(boolean loop) {
        looping.set(loop);
    }

    /**
     * @param surface
     * @param surfaceWidth
     * @param surfaceHeight
     */
    public void setSurface(Surface surface, int surfaceWidth, int surfaceHeight) {
        // The view area becomes the whole surface; viewX and viewY stay at 0. Call before setup(),
        // since run() builds its window renderer from this surface.
        this.surface = surface;
        this.surfaceReady.set(true);
        this.surfaceWidth = surfaceWidth;
        this.surfaceHeight = surfaceHeight;
        this.viewWidth = surfaceWidth;
        this.viewHeight = surfaceHeight;
    }

    public void setTouchActionCancel() {

    }

    public void setTouchActionUp() {

    }

    /**
     * 点击屏幕,寻找那个layer被点中.
     *
     * @param x
     * @param y
     */
    public void setTouchDown(float x, float y) {
        // The previously touched layer is kept as selectedLayer, dropped if no longer valid, to
        // spot a repeat touch of the same layer.
        selectedLayer = touchLayer;
        if (selectedLayer != null && !selectedLayer.isValid()) {
            selectedLayer = null;
        }
        for (TouchLayer layer : touchLayers) {
            layer.setSelected(false);
        }
        touchLayer = findTouchLayer(x, y);

        if (touchLayer != null) {
            if (!disableTouchAdjust) {
                LSOPoint point = touchLayer.getPosition();
                touchOffsetX = x - point.x;
                touchOffsetY = y - point.y;
                touchLayer.setTouching(true);
            }

            // Touching the same layer again keeps playback running; a new layer with an image
            // pauses it, and selection is posted on lift.
            if (selectedLayer != null && selectedLayer == touchLayer) {
                LSOLog.i("touch same layer. no send selected message.");
                return;
            }
            if (findImageInfo(touchLayer) != null) {
                pause();
            }
        } else {
            if (selectedLayer != null) {
                postImageSelected(null);
            }
        }
    }

    /**
     * set pointer down .for multi touch.
     *
     * @param event
     */
    public void setTouchPointerDown(MotionEvent event) {

        // Uses the first pointer's coordinates and selects the layer under it.
        float x = event.getX();
        float y = event.getY();

        touchLayer = findTouchLayer(x, y);
        for (TouchLayer layer : touchLayers) {
            layer.setSelected(false);
        }

        if (touchLayer != null) {
            touchLayer.setSelected(true);
            LSOPoint point = touchLayer.getPosition();
            touchOffsetX = x - point.x;
            touchOffsetY = y - point.y;
        }
    }

    /**
     * 开始渲染线程, 准备好后才返回.
     */
    public boolean setup() {
        // From 601 it starts the render thread and blocks until it is ready, returning true only
        // if state reached 605; later calls return true while any state above 601 holds.
        if (state.get() == 601) {
            state.set(602);// 把状态换为运行.
            new Thread(this).start();
            this.waitReady();// 准备好后才返回.

            if (state.get() == 605) {
                return true;
            } else {
                return false;
            }
        } else {
            return state.get() > 601 ? true : false;
        }
    }

    public void startExport() {
        for (TouchLayer layer : touchLayers) {
            layer.setSelected(false);
        }
        if (exporting.get()) {
            return;
        }// 已经在导出...

        // Export starts only from state 606; playLoop then exits its loop and run() calls
        // exportLoop.
        if (state.get() == 606) { // 播放中
            exporting.set(true);
        } else {
            LSOLog.e("play error.  code is 20014");
        }
    }

    public void startExport(int width, int height) {
        // Non-positive sizes are ignored; accepted ones stay for later exports.
        if (width <= 0 || height <= 0) {
            return;
        }
        this.exportWidth = width;
        this.exportHeight = height;

        startExport();
    }

    /**
     * 开始预览.
     *
     * @param pauseEnable 为true时, 显示第一帧后暂停.
     */
    public void startPreview(boolean pauseEnable) {
        // Needs a valid surface, else error 1206; from 605 it starts playback, otherwise it
        // resumes if not playing.
        if (surface == null || !surface.isValid()) {
            //没有设置Surface.
            notifyError(1206);
            return;
        }

        this.pauseAtEnd = pauseEnable;

        if (exporting.get()) {
            LSOLog.e("startPreview error.  exporting.  code is 20013");
            // 正在导出,不能播放
            return;
        }
        if (state.get() == 605) { // 准备好了
            state.set(606);// 播放中
        } else if (!isPlaying()) {// 非播放
            this.resume();
        } else {
            LSOLog.e("startPreview play error.  code is 20013");
        }
    }

    /**
     * 更新drawpad的宽高.
     *
     * @param width
     * @param height
     */
    public void updateDrawPadSize(int width, int height) {
        // 首先,等待取消线程结束
        if (LSOAexPlayerRunnable.renderThread != null) {
            try {
                LSOAexPlayerRunnable.renderThread.join(1000);// 最多等待一秒钟.
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            LSOAexPlayerRunnable.renderThread = null;
        }
        this.drawWidth = width;
        this.drawHeight = height;
    }
}
