package com.aldatro.video.ui.editor.factory;

import android.app.Activity;

import com.aldatro.video.utils.MediaFileUtils;
import com.lansosdk.box.LSOAsset;
import com.lansosdk.box.LSOLayer;
import com.lansosdk.box.OnAddAssetProgressListener;
import com.lansosdk.videoeditor.LSOEditPlayer;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnResultCallbackListener;

import java.util.List;

/**
 * Replace: a picture or video picked by the user takes the place of a clip of the track and keeps
 * its time span (a longer video is cut to it, a picture lasts it).
 */
public class ReplaceController extends EditorCallback {
    private final ReplaceListener listener;

    public interface ReplaceListener {
        /** The new clip is in the track. */
        default void onReplaced(LSOLayer layer) {
        }
    }

    public ReplaceController(Activity activity, LSOEditPlayer player, ReplaceListener listener) {
        super(activity, player);
        this.listener = listener;
    }

    /** Asks for the media that replaces the clip shown from startUs to endUs. */
    public void replace(LSOLayer layer, long startUs, long endUs) {
        if (layer == null) {
            return;
        }
        MediaFileUtils.pickMedia(activity, 1, new OnResultCallbackListener<LocalMedia>() {
            @Override
            public void onResult(List<LocalMedia> result) {
                if (result != null && !result.isEmpty()) {
                    replace(layer, result.get(0).getLocalPath(), startUs, endUs);
                }
            }

            @Override
            public void onCancel() {
            }
        });
    }

    void replace(LSOLayer layer, String path, long startUs, long endUs) {
        LSOAsset asset;
        try {
            asset = new LSOAsset(path);
        } catch (Exception e) {
            return;
        }
        player.replaceConcatLayerAsync(asset, layer, new OnAddAssetProgressListener() {
            @Override
            public void onAddAssetProgress(int index, int count, int percent) {
            }

            @Override
            public void onAddAssetCompleted(List<LSOLayer> layers, boolean success) {
                if (!success || layers == null || layers.isEmpty()) {
                    return;
                }
                LSOLayer replaced = layers.get(0);
                long span = endUs - startUs;
                if (span > 0) {
                    if (replaced.isVideoLayer()) {
                        replaced.setCutDurationUs(0, span);
                    } else {
                        replaced.setDisplayDurationUs(span);
                    }
                }
                player.seekToTimeUs(startUs);
                listener.onReplaced(replaced);
            }
        });
    }
}
