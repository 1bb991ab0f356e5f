package com.aldatro.video.ui.editor.factory;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.aldatro.video.ui.editor.bitmap.MediaFileHelper;
import com.lansosdk.box.LSOLayer;
import com.lansosdk.videoeditor.LSOEditPlayer;

import org.apache.commons.io.FilenameUtils;

import java.io.File;

/**
 * The clip animation panel: each animation of the app's animation folder can play as the clip comes
 * in (at its start) or goes out (before its end).
 */
public class AnimationEditor extends EditorCallback {
    /** How long an in or out animation lasts. */
    private static final long DURATION_US = 1000000;

    private final AnimationListener listener;

    public interface AnimationListener {
        /** mode 1: in, 2: out; durationUs: how long it plays. */
        void onAnimationApplied(LSOLayer layer, int mode, long durationUs);
    }

    public AnimationEditor(Activity activity, LSOEditPlayer player, AnimationListener listener) {
        super(activity, player);
        this.listener = listener;
    }

    public void show(LSOLayer layer, ViewGroup container) {
        if (layer == null) {
            return;
        }
        LinearLayout panel = newPanel(container);
        File[] files = new File(MediaFileHelper.getExternalFilesDirPath(activity), "jy_animation").listFiles(
                (dir, name) -> name.endsWith(".json"));
        if (files == null || files.length == 0) {
            button(panel, "暂无动画", null);
        } else {
            LinearLayout in = row(panel);
            LinearLayout out = row(panel);
            for (File file : files) {
                String name = FilenameUtils.getBaseName(file.getName());
                button(in, "入场·" + name, v -> apply(layer, file.getAbsolutePath(), 1));
                button(out, "出场·" + name, v -> apply(layer, file.getAbsolutePath(), 2));
            }
        }
        button(panel, "完成", v -> hidePanel());
    }

    private void apply(LSOLayer layer, String path, int mode) {
        long start = layer.getStartTimeOfComp();
        long time = mode == 1 ? start : Math.max(start, start + layer.getDisplayDurationUs() - DURATION_US);
        if (layer.addAnimationAtCompTimeUs(path, time) != null) {
            listener.onAnimationApplied(layer, mode, DURATION_US);
        }
    }
}
