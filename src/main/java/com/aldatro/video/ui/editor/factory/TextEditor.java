package com.aldatro.video.ui.editor.factory;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.lansosdk.box.LSOLayer;
import com.lansosdk.videoeditor.LSOEditPlayer;

/**
 * The subtitle panel: the typed line is shown at the bottom of the picture from the play position
 * for as long as the clip there lasts; the slider moves the play position.
 */
public class TextEditor extends EditorCallback {
    private final TextListener listener;

    public interface TextListener {
        default void onProgress(long currentUs, long totalUs) {
        }

        default void seekTo(long timeUs) {
        }

        default void onStopped(String path) {
        }

        default void onLayerSelected(LSOLayer layer) {
        }
    }

    public TextEditor(Activity activity, LSOEditPlayer player, TextListener listener) {
        super(activity, player);
        this.listener = listener;
    }

    public void show(ViewGroup container) {
        LinearLayout panel = newPanel(container);
        long total = Math.max(1, player.getDurationUs());
        slider(panel, (int) (total / 1000), (int) (player.getCurrentPositionUs() / 1000),
                value -> listener.onProgress(value * 1000L, total));
        EditText input = new EditText(activity);
        input.setTextColor(Color.WHITE);
        input.setHint("请输入字幕");
        panel.addView(input);
        LinearLayout buttons = row(panel);
        button(buttons, "添加", v -> {
            String text = input.getText().toString();
            if (!TextUtils.isEmpty(text)) {
                addSubtitle(text);
                input.setText("");
            }
        });
        button(buttons, "完成", v -> hidePanel());
    }

    private void addSubtitle(String text) {
        long start = player.getCurrentPositionUs();
        LSOLayer layer = player.addBitmapLayer(StickerController.renderText(text, Color.WHITE), start);
        if (layer == null) {
            return;
        }
        for (LSOLayer clip : player.getAllConcatLayers()) {
            long end = clip.getStartTimeOfComp() + clip.getDisplayDurationUs();
            if (start < end) {
                layer.setDisplayDurationUs(end - start);
                break;
            }
        }
        layer.setPosition(player.getInputCompWidth() / 2f, player.getInputCompHeight() * 0.85f);
        listener.onLayerSelected(layer);
    }
}
