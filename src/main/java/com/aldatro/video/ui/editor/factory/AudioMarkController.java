package com.aldatro.video.ui.editor.factory;

import android.app.Activity;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lansosdk.box.LSOLayer;
import com.lansosdk.videoeditor.LSOEditPlayer;

/**
 * Moving a clip in the picture: the clip takes touches (drag, pinch) on the player until the user
 * taps Done.
 */
public class AudioMarkController extends EditorCallback {
    private final MarkListener listener;

    public enum TargetType {
        MainVideo
    }

    public interface MarkListener {
        void onDragFinished(LSOLayer layer);
    }

    public AudioMarkController(Activity activity, LSOEditPlayer player, MarkListener listener) {
        super(activity, player);
        this.listener = listener;
    }

    public void show(LSOLayer layer, TargetType type) {
        if (layer == null) {
            return;
        }
        hidePanel();
        layer.setTouchEnable(true);
        layer.setSelected(true);
        FrameLayout root = activity.findViewById(android.R.id.content);
        TextView done = button(root, "完成", v -> {
            layer.setTouchEnable(false);
            layer.setSelected(false);
            hidePanel();
            listener.onDragFinished(layer);
        });
        done.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        panel = done;
    }
}
