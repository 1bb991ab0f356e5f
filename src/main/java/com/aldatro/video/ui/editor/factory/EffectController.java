package com.aldatro.video.ui.editor.factory;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.aldatro.video.ui.editor.bitmap.MediaFileHelper;
import com.lansosdk.box.LSOLayer;
import com.lansosdk.videoeditor.LSOEditPlayer;

import java.util.List;
import java.util.Map;

/** The sound effect panel: the app's bundled sounds by group; a chosen one plays from the play position. */
public class EffectController extends EditorCallback {
    private final EffectListener listener;

    public interface EffectListener {
        default void onProgress(long currentUs, long totalUs) {
        }

        default void seekTo(long timeUs) {
        }

        default void onStopped(String path) {
        }

        /** The sound is to play from startUs. */
        default void onAudioAdded(MediaFileHelper.FileInfo audio, long startUs) {
        }

        /** Play, to hear it. */
        default void onPlay() {
        }
    }

    public EffectController(Activity activity, LSOEditPlayer player, EffectListener listener) {
        super(activity, player);
        this.listener = listener;
    }

    public void show(ViewGroup container, LSOLayer layer) {
        LinearLayout panel = newPanel(container);
        String folder = MediaFileHelper.getExternalFilesDirPath(activity) + "/jy_music";
        Map<String, List<MediaFileHelper.FileInfo>> groups = new MediaFileHelper().listFilesGrouped(folder);
        if (groups.isEmpty()) {
            button(panel, "暂无音效", null);
        }
        for (Map.Entry<String, List<MediaFileHelper.FileInfo>> group : groups.entrySet()) {
            LinearLayout items = row(panel);
            button(items, group.getKey() + "：", null);
            for (MediaFileHelper.FileInfo sound : group.getValue()) {
                button(items, sound.name, v -> {
                    listener.onAudioAdded(sound, player.getCurrentPositionUs());
                    listener.onPlay();
                });
            }
        }
        button(panel, "完成", v -> hidePanel());
    }
}
