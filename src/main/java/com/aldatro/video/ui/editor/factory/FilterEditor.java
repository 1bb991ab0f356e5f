package com.aldatro.video.ui.editor.factory;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.lansosdk.box.LSOLayer;
import com.lansosdk.videoeditor.LSOEditPlayer;
import com.luck.picture.lib.entity.LocalMedia;

import java.util.ArrayList;
import java.util.List;

/**
 * The picture layers over the video (images and text stickers): each is added at the play position
 * and lasts to the end of the composition; a track under the player shows one block a layer, at its
 * start and as long as it lasts. A tap on a block selects its layer; the selected layer can be moved
 * in time, animated or deleted.
 */
public class FilterEditor<T extends LSOLayer> extends EditorCallback {
    private final ImageClipListener<T> listener;
    private final List<T> layers = new ArrayList<>();
    private final List<View> blocks = new ArrayList<>();
    /** The row the blocks are drawn in, when the screen gave one. */
    private LinearLayout track;
    private T selectedLayer;
    private AnimationEditor animationEditor;

    public interface ImageClipListener<T extends LSOLayer> {
        default void onProgress(long currentUs, long totalUs) {
        }

        default void seekTo(long timeUs) {
        }

        default void onStopped(String path) {
        }

        default void onLayerSelected(T layer) {
        }
    }

    /** Hands the panel the text sticker tool of the screen. */
    public interface StickerSupplier {
        StickerController getStickerController();
    }

    public FilterEditor(Activity activity, LSOEditPlayer player, ImageClipListener<T> listener) {
        super(activity, player);
        this.listener = listener;
    }

    /** A picture layer at the play position; null when the player takes none. */
    @SuppressWarnings("unchecked")
    public T addBitmapLayer(Bitmap bitmap, String desc) {
        if (bitmap == null) {
            return null;
        }
        T layer = (T) player.addBitmapLayer(bitmap, player.getCurrentPositionUs());
        if (layer == null) {
            return null;
        }
        layer.setTag(desc);
        layers.add(layer);
        addBlock(layer);
        select(layer);
        return layer;
    }

    /** A picture layer whose block goes on the screen's picture track (llCenterBitmap). */
    public T addBitmapLayer(HorizontalScrollView scrollView, LinearLayout track, RelativeLayout trackParent, View clipTrack,
                            Bitmap bitmap, String desc) {
        setTrack(track);
        return addBitmapLayer(bitmap, desc);
    }

    /** The picked picture as a layer. */
    public T addBitmapLayer(HorizontalScrollView scrollView, LinearLayout track, RelativeLayout trackParent, View clipTrack,
                            LocalMedia media) {
        String path = !TextUtils.isEmpty(media.getRealPath()) ? media.getRealPath() : media.getPath();
        return addBitmapLayer(scrollView, track, trackParent, clipTrack, BitmapFactory.decodeFile(path), path);
    }

    private void setTrack(LinearLayout track) {
        if (this.track == track) {
            return;
        }
        this.track = track;
        blocks.clear();
        for (T layer : layers) {
            addBlock(layer);
        }
    }

    private void addBlock(T layer) {
        if (track == null) {
            return;
        }
        View block = new View(activity);
        block.setOnClickListener(v -> select(layer));
        int height = (int) (24 * activity.getResources().getDisplayMetrics().density);
        track.addView(block, new LinearLayout.LayoutParams(1, height));
        blocks.add(block);
        refreshBlocks();
    }

    /** Each block sits at its layer's start (the track's left padding is the composition's 0). */
    private void refreshBlocks() {
        float pxPerUs = TimelineController.pxPerUs(activity);
        long end = 0;
        for (int i = 0; i < blocks.size(); i++) {
            T layer = layers.get(i);
            View block = blocks.get(i);
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) block.getLayoutParams();
            lp.leftMargin = (int) ((layer.getStartTimeOfComp() - end) * pxPerUs);
            lp.width = Math.max(1, (int) (layer.getDisplayDurationUs() * pxPerUs));
            block.setLayoutParams(lp);
            end = layer.getStartTimeOfComp() + layer.getDisplayDurationUs();
            GradientDrawable background = new GradientDrawable();
            background.setColor(0xFF2E7D9A);
            if (layer == selectedLayer) {
                background.setStroke(4, Color.WHITE);
            }
            block.setBackground(background);
        }
    }

    private void select(T layer) {
        selectedLayer = layer;
        refreshBlocks();
        listener.onLayerSelected(layer);
    }

    public T getSelectedLayer() {
        return selectedLayer;
    }

    public void clearSelection() {
        selectedLayer = null;
        refreshBlocks();
    }

    /** The selected layer now starts at startUs and lasts durationUs. */
    public void updateLayerTime(long startUs, long durationUs) {
        if (selectedLayer == null) {
            return;
        }
        selectedLayer.setStartTimeOfComp(startUs);
        selectedLayer.setDisplayDurationUs(durationUs);
        refreshBlocks();
    }

    /** The sticker being placed (the selected layer) starts at startUs and lasts durationUs. */
    public void updateStickerTime(long startUs, long durationUs) {
        updateLayerTime(startUs, durationUs);
    }

    /** The sticker is placed: nothing is selected any more. */
    public void finishSticker() {
        clearSelection();
    }

    public void deleteSelectedLayer() {
        if (selectedLayer == null) {
            return;
        }
        int index = layers.indexOf(selectedLayer);
        player.removeLayerAsync(selectedLayer);
        layers.remove(index);
        if (index < blocks.size()) {
            View block = blocks.remove(index);
            if (track != null) {
                track.removeView(block);
            }
        }
        selectedLayer = null;
        refreshBlocks();
    }

    /** The in and out animations of the selected layer. */
    public void showAnimPanel(ViewGroup container) {
        if (selectedLayer == null) {
            return;
        }
        if (animationEditor == null) {
            animationEditor = new AnimationEditor(activity, player, (layer, mode, durationUs) -> {
            });
        }
        animationEditor.show(selectedLayer, container);
    }

    /** The picture panel; withSticker adds the text sticker button. */
    public void show(ViewGroup container, boolean withSticker) {
        showWithSticker(container, withSticker, null);
    }

    public void showWithSticker(ViewGroup container, boolean withSticker, StickerSupplier supplier) {
        LinearLayout panel = newPanel(container);
        long total = Math.max(1, player.getDurationUs());
        slider(panel, (int) (total / 1000), (int) (player.getCurrentPositionUs() / 1000),
                value -> listener.onProgress(value * 1000L, total));
        LinearLayout buttons = row(panel);
        if (withSticker && supplier != null && supplier.getStickerController() != null) {
            button(buttons, "文字", v -> supplier.getStickerController().showAddPanel(container, container));
        }
        button(buttons, "删除", v -> deleteSelectedLayer());
        button(buttons, "完成", v -> {
            clearSelection();
            hidePanel();
        });
    }
}
