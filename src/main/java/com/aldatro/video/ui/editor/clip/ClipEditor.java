package com.aldatro.video.ui.editor.clip;

import android.app.Activity;
import android.widget.Toast;

import com.base.basetoolutilsmodule.log.LogUtils;
import com.aldatro.video.R;
import com.aldatro.video.ui.edit.imagefix.AspectRatio;
import com.aldatro.video.ui.editor.bitmap.MediaFileHelper;
import com.aldatro.video.ui.editor.factory.ClipController;
import com.aldatro.video.ui.editor.file.FileUtils;
import com.aldatro.video.utils.MainThreadHelper;
import com.aldatro.video.utils.MediaPublisher;
import com.aldatro.video.widget.InputDialog;
import com.lansosdk.box.LSOAsset;
import com.lansosdk.box.LSOLayer;
import com.lansosdk.box.OnAddAssetProgressListener;
import com.lansosdk.videoeditor.LSOEditPlayer;

import java.util.ArrayList;
import java.util.List;

/**
 * The old editor's composition: it puts the picked videos and pictures one after the other in the
 * player, plays it, cuts its clips and exports it to the gallery.
 */
public class ClipEditor {
    private static final String TAG = "ClipEditor";

    private final LSOEditPlayer player;
    private final Activity activity;
    private final ConcatListener listener;
    private boolean editing;

    /** ratio: the frame the screen edits in; the composition takes its first clip's size. */
    public ClipEditor(LSOEditPlayer player, Activity activity, List<String> paths, AspectRatio ratio, ConcatListener listener) {
        this.player = player;
        this.activity = activity;
        this.listener = listener;
        player.setOnTimeChangedListener((timeUs, percent) -> listener.onProgress(timeUs, player.getDurationUs()));
        insert(paths, 0, listener::onLayersReady);
    }

    public interface ConcatListener {
        /** The clips are in the player. */
        void onLayersReady(List<LSOLayer> layers);

        /** The play position (µs) and the composition's length. */
        void onProgress(long currentUs, long totalUs);
    }

    public interface LayerListCallback {
        void onLayersAdded(List<LSOLayer> layers);
    }

    /** Reads the media off the main thread, then puts them in the track at timeUs. */
    private void insert(List<String> paths, long timeUs, LayerListCallback done) {
        MainThreadHelper.getInstance().runOnBackground(() -> {
            List<LSOAsset> assets = new ArrayList<>();
            for (String path : paths) {
                try {
                    assets.add(new LSOAsset(path));
                } catch (Exception e) {
                    LogUtils.exception(TAG, e);
                }
            }
            MainThreadHelper.getInstance().runOnMain(() -> {
                if (assets.isEmpty()) {
                    Toast.makeText(activity, R.string.do_not_support__format, Toast.LENGTH_SHORT).show();
                    return;
                }
                player.insertConcatAssetWithTime(assets, timeUs, new OnAddAssetProgressListener() {
                    @Override
                    public void onAddAssetProgress(int index, int count, int percent) {
                    }

                    @Override
                    public void onAddAssetCompleted(List<LSOLayer> layers, boolean success) {
                        if (success) {
                            done.onLayersAdded(layers);
                        }
                    }
                });
            });
        });
    }

    /** Adds media after the last clip. */
    public void appendMedia(List<String> paths, LayerListCallback callback) {
        insert(paths, player.getDurationUs(), callback);
    }

    public void play() {
        player.startPreview();
    }

    public void pause() {
        player.pausePreview();
    }

    /** A video keeps its part from startUs to endUs (its own time); a picture lasts endUs - startUs. */
    public void cutLayer(LSOLayer layer, long startUs, long endUs) {
        if (layer == null || endUs <= startUs) {
            return;
        }
        if (layer.isVideoLayer()) {
            layer.setCutDurationUs(startUs, endUs);
        } else {
            layer.setDisplayDurationUs(endUs - startUs);
        }
    }

    public void setEditing(boolean editing) {
        this.editing = editing;
    }

    /** Shows where an edit of the clip starts: the player stops on that frame. */
    public void showEditPanel(LSOLayer layer, long startUs, long endUs, ClipController.EditMode mode) {
        setEditing(true);
        pause();
        long position = layer.getStartTimeOfComp() + (long) (startUs / layer.getVideoSpeed());
        player.seekToTimeUs(position);
        listener.onProgress(player.getCurrentPositionUs(), player.getDurationUs());
    }

    /** Back ends an edit, or asks before the screen closes. */
    public void handleBack() {
        if (editing) {
            setEditing(false);
            return;
        }
        InputDialog dialog = new InputDialog(activity, new InputDialog.InputCallback() {
            @Override
            public void sure(String content) {
                activity.finish();
            }

            @Override
            public void cancel() {
            }
        }, InputDialog.DialogType.EXIT, false);
        dialog.setTitleText(activity.getString(R.string.remind_title));
        dialog.setMessageText(activity.getString(R.string.remind_exit_content));
        dialog.show();
    }

    /** Writes the composition and saves it to the gallery; name starts the file's name. */
    public void export(String name) {
        pause();
        String fileName = (name == null ? "" : name) + System.currentTimeMillis() + ".mp4";
        String path = MediaFileHelper.getExportDir(activity) + "/" + fileName;
        player.startExport(path, null, result -> {
            if (result == null) {
                Toast.makeText(activity, R.string.export_filed, Toast.LENGTH_SHORT).show();
                return;
            }
            String saved = MediaFileHelper.getCameraDirectory() + "/" + fileName;
            if (FileUtils.copyFile(result, saved) != 0) {
                saved = result;
            }
            MediaPublisher.scanFile(saved, "video/mp4");
            Toast.makeText(activity, activity.getString(R.string.save_video_succeed, saved), Toast.LENGTH_LONG).show();
        });
    }
}
