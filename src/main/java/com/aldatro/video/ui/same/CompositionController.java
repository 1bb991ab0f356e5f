package com.aldatro.video.ui.same;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.aldatro.video.model.BlendBean;
import com.aldatro.video.model.BuildTempEndEvent;
import com.aldatro.video.model.CompositionBean;
import com.aldatro.video.ui.edit.imagefix.AspectRatio;
import com.aldatro.video.ui.editor.bitmap.MediaFileHelper;
import com.aldatro.video.ui.editor.clip.ClipEditor;
import com.aldatro.video.utils.MainThreadHelper;
import com.base.basetoolutilsmodule.log.LogUtils;
import com.google.gson.Gson;
import com.lansosdk.box.LSOLayer;
import com.lansosdk.videoeditor.LSOEditPlayer;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * An exported composition (a CompositionBean JSON file; its media paths are absolute or relative to
 * the file's folder) and its build in the player: the assets one after the other with their trims
 * (times in seconds), the picture blend layers over them and the attached music. Each finished build
 * is announced with a BuildTempEndEvent.
 */
public class CompositionController {
    private static final String TAG = "CompositionController";

    /** The slots' original media, blend layers first, in the order the screen lists the slots. */
    public final List<String> sourcePaths = new ArrayList<>();

    private final Activity activity;
    private final LSOEditPlayer player;
    private final CompositionCallbacks.CompositionListener listener;
    private final List<CompositionBean.AssetBean> assets = new ArrayList<>();
    private final List<BlendBean> blendBeans = new ArrayList<>();
    private final List<CompositionBean.AttachedMusic> music = new ArrayList<>();
    private File folder;
    private ClipEditor editor;

    public CompositionController(Activity activity, LSOEditPlayer player, CompositionCallbacks.CompositionListener listener) {
        this.activity = activity;
        this.player = player;
        this.listener = listener;
    }

    /** Reads the composition off the main thread, then reports its slots. */
    public void load(String filePath) {
        MainThreadHelper.getInstance().runOnBackground(() -> {
            CompositionBean bean;
            File file = new File(filePath);
            try (Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
                bean = new Gson().fromJson(reader, CompositionBean.class);
            } catch (Exception e) {
                LogUtils.exception(TAG, e);
                return;
            }
            if (bean == null || bean.superBean == null) {
                return;
            }
            MainThreadHelper.getInstance().runOnMain(() -> {
                folder = file.getParentFile();
                read(bean.superBean);
                listener.onAssetsLoaded(assets, blendBeans);
            });
        });
    }

    private void read(CompositionBean.SuperBean composition) {
        assets.clear();
        blendBeans.clear();
        music.clear();
        sourcePaths.clear();
        if (composition.layers != null) {
            for (CompositionBean.LayerBean layer : composition.layers) {
                if (layer.asset == null) {
                    continue;
                }
                BlendBean blend = new BlendBean();
                blend.asset = layer.asset;
                blend.path = resolve(layer.asset.compositionUri);
                blend.duration = layer.asset.realDuration;
                if (layer.asset.videoAdjust != null) {
                    blend.blendMode = layer.asset.videoAdjust.blend;
                }
                layer.asset.compositionUri = blend.path;
                layer.asset.blendBean = blend;
                layer.asset.isLayerReplace = true;
                if (layer.startTime != null && layer.startTime.length > 0) {
                    layer.asset.realStartTime = layer.startTime[0];
                }
                blendBeans.add(blend);
                sourcePaths.add(blend.path);
            }
        }
        if (composition.assets != null) {
            for (CompositionBean.AssetBean asset : composition.assets) {
                asset.compositionUri = resolve(asset.compositionUri);
                assets.add(asset);
                sourcePaths.add(asset.compositionUri);
            }
        }
        if (composition.attachedMusic != null) {
            music.addAll(composition.attachedMusic);
        }
    }

    private String resolve(String path) {
        if (path == null || path.isEmpty() || new File(path).isAbsolute() || folder == null) {
            return path;
        }
        return new File(folder, path).getPath();
    }

    /** Puts the slots' current media in the player in place of an earlier build. */
    public void startBuild() {
        List<String> paths = new ArrayList<>();
        List<CompositionBean.AssetBean> used = new ArrayList<>();
        for (CompositionBean.AssetBean asset : assets) {
            if (asset.compositionUri != null && new File(asset.compositionUri).exists()) {
                paths.add(asset.compositionUri);
                used.add(asset);
            }
        }
        for (LSOLayer layer : player.getAllConcatLayers()) {
            player.removeLayerAsync(layer);
        }
        player.removeAllOverlayLayersAsync();
        player.removeALLAudioLayer();
        player.seekToTimeUs(0);
        editor = new ClipEditor(player, activity, paths, AspectRatio.RADIO_9_16, new ClipEditor.ConcatListener() {
            @Override
            public void onLayersReady(List<LSOLayer> layers) {
                for (int i = 0; i < layers.size() && i < used.size(); i++) {
                    applyTrim(layers.get(i), used.get(i));
                }
                addBlendLayers();
                addMusic();
                listener.onPlaybackReady(editor);
                BuildTempEndEvent event = new BuildTempEndEvent();
                event.build = true;
                EventBus.getDefault().post(event);
            }

            @Override
            public void onProgress(long currentUs, long totalUs) {
                listener.onProgress(currentUs, totalUs);
            }
        });
    }

    /** A video keeps its trim range; a picture lasts the asset's duration. */
    private void applyTrim(LSOLayer layer, CompositionBean.AssetBean asset) {
        if (layer.isVideoLayer()) {
            editor.cutLayer(layer, toUs(asset.trimStart), toUs(asset.trimEnd));
        } else {
            editor.cutLayer(layer, 0, toUs(asset.realDuration));
        }
        layer.setAudioVolume(asset.volume);
    }

    /** Picture blend layers over the track from their start; the player overlays no video. */
    private void addBlendLayers() {
        for (BlendBean blend : blendBeans) {
            if (blend.path == null || MediaFileHelper.isVideoFile(blend.path)) {
                continue;
            }
            Bitmap bitmap = BitmapFactory.decodeFile(blend.path);
            if (bitmap == null) {
                continue;
            }
            LSOLayer layer = player.addBitmapLayer(bitmap, toUs(blend.asset.realStartTime));
            if (blend.duration > 0) {
                layer.setDisplayDurationUs(toUs(blend.duration));
            }
        }
    }

    private void addMusic() {
        for (CompositionBean.AttachedMusic attached : music) {
            if (attached.music == null || attached.music.url == null) {
                continue;
            }
            LSOLayer layer = player.addAudioLayer(resolve(attached.music.url), toUs(attached.startTime));
            if (layer != null && attached.musicTrimRangeEnd > attached.musicTrimRangeStart) {
                layer.setCutDurationUs(toUs(attached.musicTrimRangeStart), toUs(attached.musicTrimRangeEnd));
            }
        }
    }

    private static long toUs(float seconds) {
        return (long) (seconds * 1000000);
    }

    /** Stops playing and drops the overlays of the build, then runs done. */
    public void release(Runnable done) {
        if (editor != null) {
            editor.pause();
        }
        player.removeAllOverlayLayersAsync();
        done.run();
    }
}
