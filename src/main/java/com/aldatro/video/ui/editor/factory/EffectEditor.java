package com.aldatro.video.ui.editor.factory;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lansosdk.box.LSOLayer;
import com.lansosdk.videoeditor.LSOEditPlayer;

/**
 * The background panel: in chat mode the chosen colour becomes the picture behind the video (handed
 * to the bitmap listener); otherwise it fills the empty part of every clip.
 */
public class EffectEditor extends EditorCallback {
    private static final int[] COLORS = {Color.BLACK, Color.WHITE, 0xFFE4E4E4, 0xFFFFE0E0, 0xFFE0F0FF, 0xFFE8FFE0, 0xFF333333};
    private static final int WIDTH = 720;
    private static final int HEIGHT = 1080;

    private final boolean chatMode;
    private BitmapListener bitmapListener;

    public interface EffectPickListener {
    }

    public interface BitmapListener {
        void onBitmap(Bitmap bitmap);
    }

    public EffectEditor(Activity activity, LSOEditPlayer player, EffectPickListener listener, boolean chatMode) {
        super(activity, player);
        this.chatMode = chatMode;
    }

    public void setBitmapListener(BitmapListener listener) {
        bitmapListener = listener;
    }

    public void show(ViewGroup container) {
        LinearLayout panel = newPanel(container);
        LinearLayout items = row(panel);
        for (int color : COLORS) {
            TextView item = button(items, "    ", v -> apply(color));
            item.setBackgroundColor(color);
        }
        button(panel, "完成", v -> hidePanel());
    }

    private void apply(int color) {
        if (chatMode && bitmapListener != null) {
            Bitmap bitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(color);
            bitmapListener.onBitmap(bitmap);
            return;
        }
        for (LSOLayer layer : player.getAllConcatLayers()) {
            layer.setBackGroundColor(color);
        }
    }
}
