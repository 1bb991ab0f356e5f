package com.aldatro.video.ui.editor.factory;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lansosdk.box.LSOLayer;
import com.lansosdk.videoeditor.LSOEditPlayer;

import java.util.HashMap;
import java.util.Map;

/**
 * The text sticker panel: typed text in the chosen colour becomes a picture layer (made by the
 * screen); the panel then sets when it starts, and its size.
 */
public class StickerController<T extends LSOLayer> extends EditorCallback {
    private static final int[] COLORS = {Color.WHITE, Color.BLACK, Color.RED, Color.YELLOW, Color.GREEN, Color.BLUE};
    private static final float TEXT_SIZE = 96f;

    private final StickerCallback callback;
    /** The text and colour of each text layer made here. */
    private final Map<LSOLayer, Object[]> texts = new HashMap<>();
    /** Where the panels were last shown. */
    private ViewGroup container;

    public interface StickerCallback {
        /** Puts the picture on the player as a layer. */
        LSOLayer createLayer(Bitmap bitmap, String text);

        /** The sticker starts at startUs and lasts durationUs. */
        void onSeek(long startUs, long durationUs);

        default void onDeleteLayer() {
        }

        /** The user is done with the sticker. */
        default void onFinish() {
        }

        /** The panel closed. */
        default void onDismiss() {
        }
    }

    public StickerController(Activity activity, LSOEditPlayer player, StickerCallback callback) {
        super(activity, player);
        this.callback = callback;
    }

    /** Text drawn in one line on a transparent picture just as large as the text. */
    public static Bitmap renderText(String text, int color) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        paint.setTextSize(TEXT_SIZE);
        Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, bounds.width() + 20), Math.max(1, bounds.height() + 20),
                Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawText(text, 10 - bounds.left, 10 - bounds.top, paint);
        return bitmap;
    }

    public boolean isEditable(LSOLayer layer) {
        return layer != null && texts.containsKey(layer);
    }

    /** A new text sticker. */
    public void showAddPanel(ViewGroup container, ViewGroup parent) {
        this.container = container;
        showTextPanel(container, null);
    }

    /** The text of a sticker made here, to change. */
    public void editLayer(LSOLayer layer) {
        if (isEditable(layer) && container != null) {
            showTextPanel(container, layer);
        }
    }

    private void showTextPanel(ViewGroup container, LSOLayer editing) {
        LinearLayout panel = newPanel(container);
        EditText input = new EditText(activity);
        input.setTextColor(Color.WHITE);
        input.setHint("请输入文字");
        int[] color = {Color.WHITE};
        if (editing != null) {
            input.setText((String) texts.get(editing)[0]);
            color[0] = (int) texts.get(editing)[1];
        }
        panel.addView(input);
        LinearLayout colors = row(panel);
        for (int c : COLORS) {
            TextView item = button(colors, "    ", v -> color[0] = c);
            item.setBackgroundColor(c);
        }
        LinearLayout buttons = row(panel);
        button(buttons, "取消", v -> dismiss());
        button(buttons, "确定", v -> {
            String text = input.getText().toString();
            if (TextUtils.isEmpty(text)) {
                return;
            }
            Bitmap bitmap = renderText(text, color[0]);
            if (editing != null) {
                editing.switchBitmapWithRecycle(bitmap, true);
                texts.put(editing, new Object[]{text, color[0]});
                callback.onFinish();
                hidePanel();
                return;
            }
            LSOLayer layer = callback.createLayer(bitmap, text);
            if (layer != null) {
                texts.put(layer, new Object[]{text, color[0]});
                showTimePanel(container, layer);
            }
        });
    }

    /** When the new sticker starts: from the slider's time to the end of the composition. */
    private void showTimePanel(ViewGroup container, LSOLayer layer) {
        LinearLayout panel = newPanel(container);
        long total = Math.max(1, player.getDurationUs());
        slider(panel, (int) (total / 1000), (int) (layer.getStartTimeOfComp() / 1000), value -> {
            long start = value * 1000L;
            callback.onSeek(start, total - start);
        });
        LinearLayout buttons = row(panel);
        button(buttons, "删除", v -> {
            texts.remove(layer);
            callback.onDeleteLayer();
            dismiss();
        });
        button(buttons, "完成", v -> {
            callback.onFinish();
            hidePanel();
        });
    }

    /** The size of a layer, from half to three times its picture's. */
    public void showSizePanel(ViewGroup container, LSOLayer layer) {
        if (layer == null) {
            return;
        }
        this.container = container;
        float width = layer.getLayerWidth();
        float height = layer.getLayerHeight();
        LinearLayout panel = newPanel(container);
        slider(panel, 250, 50, value -> {
            float scale = (value + 50) / 100f;
            layer.setScaledValue(width * scale, height * scale);
        });
        button(panel, "完成", v -> hidePanel());
    }

    private void dismiss() {
        hidePanel();
        callback.onDismiss();
    }
}
