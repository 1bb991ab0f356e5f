package com.aldatro.video.ui.editor.factory;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lansosdk.box.LSOLayer;
import com.lansosdk.videoeditor.LSOEditPlayer;
import com.aldatro.video.utils.TimeFormatUtils;

/**
 * The clip panel: a video's cut (where it starts and ends) or a picture's duration, set with two
 * sliders and applied with OK.
 */
public class ClipController extends EditorCallback {
    /** Longest a picture can be made to last. */
    private static final long MAX_PICTURE_US = 10000000;

    private final ClipListener listener;

    public enum EditMode {
        NONE, CLIP, DURATION
    }

    public interface ClipListener {
        /** OK: the clip keeps startUs to endUs (its own time). */
        void onEditApplied(LSOLayer layer, long startUs, long endUs, EditMode mode);

        /** A slider moved (NONE: the panel opened). */
        void onEditChanged(LSOLayer layer, long startUs, long endUs, EditMode mode);

        /** The clip's length changed. */
        void onLayerChanged(LSOLayer layer);

        /** The panel closed. */
        void onEditFinished(LSOLayer layer);
    }

    public ClipController(Activity activity, LSOEditPlayer player, ClipListener listener) {
        super(activity, player);
        this.listener = listener;
    }

    public void show(Activity activity, ViewGroup container, LSOLayer layer) {
        if (layer == null) {
            return;
        }
        boolean video = layer.isVideoLayer();
        EditMode mode = video ? EditMode.CLIP : EditMode.DURATION;
        long length = video ? layer.getOriginalDurationUs() : MAX_PICTURE_US;
        long[] range = video
                ? new long[]{layer.getCutStartTimeUs(), layer.getCutEndTimeUs()}
                : new long[]{0, layer.getDisplayDurationUs()};

        LinearLayout panel = newPanel(container);
        TextView label = button(panel, "", null);
        Runnable showRange = () -> label.setText(TimeFormatUtils.formatClock(range[0] / 1000) + " - "
                + TimeFormatUtils.formatClock(range[1] / 1000));
        showRange.run();
        int max = (int) (length / 1000);
        if (video) {
            slider(panel, max, (int) (range[0] / 1000), value -> {
                range[0] = Math.min(value * 1000L, range[1] - 1000);
                showRange.run();
                listener.onEditChanged(layer, range[0], range[1], mode);
            });
        }
        slider(panel, max, (int) (range[1] / 1000), value -> {
            range[1] = Math.max(value * 1000L, range[0] + 1000);
            showRange.run();
            listener.onEditChanged(layer, range[0], range[1], mode);
        });
        LinearLayout buttons = row(panel);
        button(buttons, "取消", v -> close(layer));
        button(buttons, "确定", v -> {
            listener.onEditApplied(layer, range[0], range[1], mode);
            listener.onLayerChanged(layer);
            close(layer);
        });
        listener.onEditChanged(layer, range[0], range[1], EditMode.NONE);
    }

    private void close(LSOLayer layer) {
        hidePanel();
        listener.onEditFinished(layer);
    }
}
