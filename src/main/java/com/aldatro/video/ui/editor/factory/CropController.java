package com.aldatro.video.ui.editor.factory;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.lansosdk.box.LSOLayer;
import com.lansosdk.box.LSORect;
import com.lansosdk.videoeditor.LSOEditPlayer;

/**
 * The crop panel: the video clips are cut to a picture ratio (centred in each clip) or put back to
 * their whole picture; the slider moves the play position to see the result.
 */
public class CropController extends EditorCallback {
    private static final String[] NAMES = {"原始", "1:1", "4:3", "3:4", "16:9", "9:16"};
    private static final float[] RATIOS = {0, 1f, 4f / 3f, 3f / 4f, 16f / 9f, 9f / 16f};

    private final CropListener listener;

    public interface CropListener {
        default void onProgress(long currentUs, long totalUs) {
        }

        default void seekTo(long timeUs) {
        }

        default void onStopped(String path) {
        }
    }

    public CropController(Activity activity, LSOEditPlayer player, CropListener listener) {
        super(activity, player);
        this.listener = listener;
    }

    public void show(ViewGroup container) {
        LinearLayout panel = newPanel(container);
        long total = Math.max(1, player.getDurationUs());
        slider(panel, (int) (total / 1000), (int) (player.getCurrentPositionUs() / 1000),
                value -> listener.onProgress(value * 1000L, total));
        LinearLayout ratios = row(panel);
        for (int i = 0; i < NAMES.length; i++) {
            float ratio = RATIOS[i];
            button(ratios, NAMES[i], v -> crop(ratio));
        }
        button(panel, "完成", v -> hidePanel());
    }

    /** Each video clip keeps the largest centred area of the ratio (width / height); 0: all of it. */
    void crop(float ratio) {
        for (LSOLayer layer : player.getAllConcatLayers()) {
            if (!layer.isVideoLayer()) {
                continue;
            }
            if (ratio <= 0) {
                layer.setCropRectToOriginal();
                continue;
            }
            float w = layer.getOriginalWidth();
            float h = layer.getOriginalHeight();
            if (w <= 0 || h <= 0) {
                continue;
            }
            float cw = Math.min(w, h * ratio);
            float ch = Math.min(h, w / ratio);
            layer.setCropRect(new LSORect((w - cw) / 2, (h - ch) / 2, cw, ch));
        }
    }

    @Override
    public void updateProgress(long currentUs, long totalUs) {
        super.updateProgress(currentUs, totalUs);
        if (playing && totalUs > 0 && currentUs >= totalUs) {
            playing = false;
            listener.onStopped("");
        }
    }
}
