package com.aldatro.video.ui.editor.factory;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aldatro.video.ui.img.bitmap.BitmapCompositor;
import com.lansosdk.box.LSOLayer;
import com.lansosdk.box.LSOScaleType;
import com.lansosdk.videoeditor.LSOEditPlayer;

/**
 * The shape frame panel: the screen composes a frame of the chosen shape and colour (and again as
 * the user moves the shape); the frame lies over the whole video.
 */
public class EditorFactory extends EditorCallback {
    private static final String[] SHAPES = {"圆形", "圆角", "爱心", "星形"};
    private static final int[] COLORS = {Color.BLACK, Color.WHITE, Color.RED, Color.YELLOW, Color.BLUE};

    private final PlaybackListener listener;
    private LSOLayer frameLayer;

    /** What the screen does for the panel. */
    public interface PlaybackListener {
        /** The shape no longer moves. */
        void disableMove();

        void seekTo(long timeUs);

        void updateProgress(long currentUs, long totalUs);

        void onPlayStopped(String path);

        /** Compose the frame of this shape; the callback gets each frame picture. */
        void showMoveLayout(int index, BitmapCallback callback);

        /** Compose the frame again in this colour. */
        void setColor(int color);
    }

    public interface BitmapCallback {
        void onBitmap(Bitmap bitmap);
    }

    public EditorFactory(Activity activity, LSOEditPlayer player, PlaybackListener listener) {
        super(activity, player);
        this.listener = listener;
    }

    public void show(ViewGroup container) {
        LinearLayout panel = newPanel(container);
        long total = Math.max(1, player.getDurationUs());
        slider(panel, (int) (total / 1000), (int) (player.getCurrentPositionUs() / 1000),
                value -> listener.updateProgress(value * 1000L, total));
        LinearLayout shapes = row(panel);
        for (int i = 0; i < SHAPES.length && i < BitmapCompositor.SHAPE_COUNT; i++) {
            int index = i;
            button(shapes, SHAPES[i], v -> listener.showMoveLayout(index, this::applyFrame));
        }
        LinearLayout colors = row(panel);
        for (int color : COLORS) {
            TextView item = button(colors, "    ", v -> listener.setColor(color));
            item.setBackgroundColor(color);
        }
        button(panel, "完成", v -> {
            listener.disableMove();
            hidePanel();
        });
    }

    /** The frame picture over the whole composition. */
    private void applyFrame(Bitmap frame) {
        if (frameLayer == null) {
            frameLayer = player.addBitmapLayer(frame, 0);
            if (frameLayer != null) {
                frameLayer.setDisplayDurationUs(player.getDurationUs());
                frameLayer.setScaleType(LSOScaleType.FILL_COMPOSITION);
                frameLayer.setTouchEnable(false);
            }
        } else {
            frameLayer.switchBitmapWithRecycle(frame, true);
        }
    }

    /** Draws the paused picture again with the new frame. */
    public void refreshPreview() {
        player.seekToTimeUs(player.getCurrentPositionUs());
    }
}
