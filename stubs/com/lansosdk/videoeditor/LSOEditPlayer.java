/*
 * Stand-in for com.lansosdk.videoeditor.LSOEditPlayer of the LanSong video SDK (vendor jar with native
 * code, served by no registry): the editing player view. It keeps the composition: the concat track of
 * clips (one after the other), picture overlays and sounds, with the play position; the composition is as
 * large as its first clip (720x1280 before there is one) and as long as its longest part. It decodes
 * and draws nothing; playing steps the position on the main thread (25 steps a second) and tells the time
 * listener; export writes a placeholder MP4; the "async" edits are done at once and their listeners told
 * on the main thread.
 */
package com.lansosdk.videoeditor;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.lansosdk.box.BoxMediaInfo;
import com.lansosdk.box.LSOAsset;
import com.lansosdk.box.FileUtils;
import com.lansosdk.box.LSOLayer;
import com.lansosdk.box.OnAddAssetProgressListener;
import com.lansosdk.box.OnLanSongSDKExportCompletedListener;
import com.lansosdk.box.OnLanSongSDKExportProgressListener;
import com.lansosdk.box.OnLanSongSDKPlayCompletedListener;
import com.lansosdk.box.OnLanSongSDKTimeChangedListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LSOEditPlayer extends FrameLayout {
    private static final long IMAGE_DURATION_US = 3000000;

    private final List<LSOLayer> concatLayers = new ArrayList<>();
    private final List<LSOLayer> overlayLayers = new ArrayList<>();
    private final List<LSOLayer> audioLayers = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int compWidth = 720;
    private int compHeight = 1280;
    private long currentTimeUs;
    private static final long STEP_US = 40000;
    private boolean playing;
    private OnLanSongSDKTimeChangedListener timeChangedListener;
    private OnLanSongSDKPlayCompletedListener playCompletedListener;
    private final Runnable step = new Runnable() {
        @Override
        public void run() {
            if (!playing) {
                return;
            }
            long duration = getDurationUs();
            currentTimeUs = Math.min(duration, currentTimeUs + STEP_US);
            notifyTime();
            if (currentTimeUs >= duration) {
                playing = false;
                if (playCompletedListener != null) {
                    playCompletedListener.onLanSongSDKPlayCompleted();
                }
            } else {
                handler.postDelayed(this, STEP_US / 1000);
            }
        }
    };

    public LSOEditPlayer(Context context) {
        super(context);
    }

    public LSOEditPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LSOEditPlayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public int getInputCompWidth() {
        return compWidth;
    }

    public int getInputCompHeight() {
        return compHeight;
    }

    public List<LSOLayer> getAllConcatLayers() {
        return new ArrayList<>(concatLayers);
    }

    public long getDurationUs() {
        long duration = 0;
        if (!concatLayers.isEmpty()) {
            LSOLayer last = concatLayers.get(concatLayers.size() - 1);
            duration = last.getStartTimeOfComp() + last.getDisplayDurationUs();
        }
        for (LSOLayer layer : overlayLayers) {
            duration = Math.max(duration, layer.getStartTimeOfComp() + layer.getDisplayDurationUs());
        }
        for (LSOLayer layer : audioLayers) {
            duration = Math.max(duration, layer.getStartTimeOfComp() + layer.getDisplayDurationUs());
        }
        return duration;
    }

    public long getCurrentPositionUs() {
        return currentTimeUs;
    }

    public long getCurrentTimeUs() {
        return currentTimeUs;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void seekToTimeUs(long timeUs) {
        currentTimeUs = Math.max(0, Math.min(timeUs, getDurationUs()));
    }

    public void setOnTimeChangedListener(OnLanSongSDKTimeChangedListener listener) {
        timeChangedListener = listener;
    }

    public void setOnPlayCompletedListener(OnLanSongSDKPlayCompletedListener listener) {
        playCompletedListener = listener;
    }

    /** Plays from the position (from the start when it is at the end). */
    public void startPreview() {
        if (playing) {
            return;
        }
        if (currentTimeUs >= getDurationUs()) {
            currentTimeUs = 0;
        }
        playing = true;
        handler.postDelayed(step, STEP_US / 1000);
    }

    public void pausePreview() {
        playing = false;
        handler.removeCallbacks(step);
    }

    /** Writes the composition to path (a placeholder MP4) and tells the listeners on the main thread. */
    public void startExport(String path, OnLanSongSDKExportProgressListener progressListener,
                            OnLanSongSDKExportCompletedListener completedListener) {
        pausePreview();
        boolean written = !concatLayers.isEmpty() && FileUtils.writePlaceholder(path);
        long duration = getDurationUs();
        handler.post(() -> {
            if (written && progressListener != null) {
                progressListener.onLanSongSDKExportProgress(duration, 100);
            }
            if (completedListener != null) {
                completedListener.onLanSongSDKExportCompleted(written ? path : null);
            }
        });
    }

    private void notifyTime() {
        if (timeChangedListener != null) {
            long duration = getDurationUs();
            timeChangedListener.onLanSongSDKTimeChanged(currentTimeUs, duration > 0 ? (int) (currentTimeUs * 100 / duration) : 0);
        }
    }

    /** A picture over the composition from startUs to its end (3 s when the composition is empty). */
    public LSOLayer addBitmapLayer(Bitmap bitmap, long startUs) {
        long remaining = getDurationUs() - startUs;
        LSOLayer layer = new LSOLayer(bitmap, remaining > 0 ? remaining : IMAGE_DURATION_US, compWidth, compHeight);
        layer.setStartTimeOfComp(startUs);
        overlayLayers.add(layer);
        return layer;
    }

    /** A sound from startUs; null when the file can't be opened. */
    public LSOLayer addAudioLayer(String path, long startUs) {
        BoxMediaInfo info = new BoxMediaInfo(path);
        if (!info.prepare()) {
            return null;
        }
        LSOLayer layer = new LSOLayer(path, info.getAudioDurationUs());
        layer.setStartTimeOfComp(startUs);
        audioLayers.add(layer);
        return layer;
    }

    public void removeLayerAsync(LSOLayer layer) {
        if (concatLayers.remove(layer)) {
            linkConcatLayers();
        }
        overlayLayers.remove(layer);
        audioLayers.remove(layer);
    }

    public void removeAllOverlayLayersAsync() {
        overlayLayers.clear();
    }

    public void removeALLAudioLayer() {
        audioLayers.clear();
    }

    /** Inserts clips of the assets into the concat track at the clip boundary at or after timeUs. */
    public void insertConcatAssetWithTime(List<LSOAsset> assets, long timeUs, OnAddAssetProgressListener listener) {
        int index = 0;
        while (index < concatLayers.size()) {
            LSOLayer layer = concatLayers.get(index);
            if (layer.getStartTimeOfComp() + layer.getDisplayDurationUs() > timeUs) {
                break;
            }
            index++;
        }
        List<LSOLayer> added = new ArrayList<>();
        for (LSOAsset asset : assets) {
            LSOLayer layer = newConcatLayer(asset);
            concatLayers.add(index + added.size(), layer);
            added.add(layer);
        }
        linkConcatLayers();
        report(listener, added);
    }

    /** Puts a clip of the asset in the place of a concat clip. */
    public void replaceConcatLayerAsync(LSOAsset asset, LSOLayer layer, OnAddAssetProgressListener listener) {
        int index = concatLayers.indexOf(layer);
        if (index < 0) {
            report(listener, null);
            return;
        }
        LSOLayer replacement = newConcatLayer(asset);
        concatLayers.set(index, replacement);
        linkConcatLayers();
        report(listener, Collections.singletonList(replacement));
    }

    public void onDestroy() {
        playing = false;
        handler.removeCallbacksAndMessages(null);
        concatLayers.clear();
        overlayLayers.clear();
        audioLayers.clear();
        currentTimeUs = 0;
    }

    private LSOLayer newConcatLayer(LSOAsset asset) {
        if (concatLayers.isEmpty()) {
            LSOLayer first = new LSOLayer(asset, true, compWidth, compHeight);
            compWidth = first.getOriginalWidth() > 0 ? first.getOriginalWidth() : compWidth;
            compHeight = first.getOriginalHeight() > 0 ? first.getOriginalHeight() : compHeight;
        }
        return new LSOLayer(asset, true, compWidth, compHeight);
    }

    private void linkConcatLayers() {
        LSOLayer previous = null;
        for (LSOLayer layer : concatLayers) {
            layer.setPreviousConcatLayer(previous);
            previous = layer;
        }
    }

    private void report(OnAddAssetProgressListener listener, List<LSOLayer> layers) {
        if (listener == null) {
            return;
        }
        handler.post(() -> {
            if (layers != null) {
                for (int i = 0; i < layers.size(); i++) {
                    listener.onAddAssetProgress(i + 1, layers.size(), (i + 1) * 100 / layers.size());
                }
            }
            listener.onAddAssetCompleted(layers, layers != null);
        });
    }
}
