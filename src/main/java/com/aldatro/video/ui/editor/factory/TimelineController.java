package com.aldatro.video.ui.editor.factory;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.lansosdk.box.LSOLayer;
import com.lansosdk.videoeditor.LSOEditPlayer;

import java.util.ArrayList;
import java.util.List;

/**
 * The clip track under the player: one block per clip, as wide as the clip is long, scrolled so that
 * the play position sits in the middle of the screen. A tap selects a clip; on an editable track,
 * dragging the selected clip's block sets where it ends.
 */
public class TimelineController<T extends LSOLayer> extends EditorCallback {
    /** Track scale: 60 dp a second. */
    private static final float DP_PER_SECOND = 60f;

    private final TimelineListener<T> listener;
    private final List<T> layers = new ArrayList<>();
    private final List<View> blocks = new ArrayList<>();
    private HorizontalScrollView scrollView;
    private LinearLayout track;
    private T selectedLayer;
    private boolean editable = true;
    private boolean autoScroll = true;

    public TimelineController(Activity activity, LSOEditPlayer player, TimelineListener<T> listener) {
        super(activity, player);
        this.listener = listener;
    }

    /** What the track tells its screen; a screen overrides what it needs. */
    public interface TimelineListener<T extends LSOLayer> {
        /** The position the user scrolled to (µs). */
        default void onProgress(long currentUs, long totalUs) {
        }

        default void seekTo(long timeUs) {
        }

        /** Playing reached the end. */
        default void onStopped(String path) {
        }

        default void onLayerSelected(T layer) {
        }

        /** The user set the clip's cut range (µs of the clip's own time). */
        default void onCutChanged(T layer, long startUs, long endUs) {
        }
    }

    /** Pixels a microsecond on the tracks. */
    static float pxPerUs(Context context) {
        return DP_PER_SECOND * context.getResources().getDisplayMetrics().density / 1000000f;
    }

    private float pxPerUs() {
        return pxPerUs(activity);
    }

    /** The track for these clips (it replaces an earlier one). */
    @SuppressWarnings("unchecked")
    public View createTimelineView(Context context, LSOEditPlayer player, List<LSOLayer> layers) {
        this.layers.clear();
        for (LSOLayer layer : layers) {
            this.layers.add((T) layer);
        }
        selectedLayer = null;
        scrollView = new HorizontalScrollView(context);
        scrollView.setHorizontalScrollBarEnabled(false);
        track = new LinearLayout(context);
        track.setOrientation(LinearLayout.HORIZONTAL);
        int half = context.getResources().getDisplayMetrics().widthPixels / 2;
        track.setPadding(half, 0, half, 0);
        scrollView.addView(track, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        buildBlocks();
        return scrollView;
    }

    /** Clips appended to the composition. */
    @SuppressWarnings("unchecked")
    public void addLayers(List<LSOLayer> added) {
        for (LSOLayer layer : added) {
            layers.add((T) layer);
        }
        buildBlocks();
    }

    private void buildBlocks() {
        if (track == null) {
            return;
        }
        track.removeAllViews();
        blocks.clear();
        int height = (int) (48 * activity.getResources().getDisplayMetrics().density);
        for (T layer : layers) {
            View block = new View(activity);
            block.setOnClickListener(v -> select(layer));
            block.setOnTouchListener(new TrimTouch(layer));
            track.addView(block, new LinearLayout.LayoutParams(1, height));
            blocks.add(block);
        }
        refreshBlocks();
    }

    private void refreshBlocks() {
        for (int i = 0; i < blocks.size(); i++) {
            T layer = layers.get(i);
            View block = blocks.get(i);
            ViewGroup.LayoutParams lp = block.getLayoutParams();
            lp.width = Math.max(1, (int) (layer.getDisplayDurationUs() * pxPerUs()));
            block.setLayoutParams(lp);
            GradientDrawable background = new GradientDrawable();
            background.setColor(i % 2 == 0 ? 0xFF3A3A3A : 0xFF4A4A4A);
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

    /** A tap on the player selects the clip at the position, or drops the selection when it is that one. */
    public void onSingleTap() {
        T current = getCurrentLayer();
        if (current == null) {
            return;
        }
        if (selectedLayer == current) {
            selectedLayer = null;
            refreshBlocks();
        } else {
            select(current);
        }
    }

    public T getSelectedLayer() {
        return selectedLayer;
    }

    /** The clip at the play position (the last one past the end). */
    public T getCurrentLayer() {
        T found = null;
        for (T layer : layers) {
            found = layer;
            if (currentUs < layer.getStartTimeOfComp() + layer.getDisplayDurationUs()) {
                break;
            }
        }
        return found;
    }

    public long getStartTimeOnComp() {
        T layer = getCurrentLayer();
        return layer == null ? 0 : layer.getStartTimeOfComp();
    }

    public long getEndTimeOnComp() {
        T layer = getCurrentLayer();
        return layer == null ? 0 : layer.getStartTimeOfComp() + layer.getDisplayDurationUs();
    }

    /** Redraws the track after a clip's length changed. */
    public void refreshLayer(T layer) {
        refreshBlocks();
    }

    /** The clip's edit ended: redrawn, not selected. */
    public void finishLayerEdit(T layer) {
        if (selectedLayer == layer) {
            selectedLayer = null;
        }
        refreshBlocks();
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    /** Off: the screen scrolls the track itself (computeScrollX). */
    public void setAutoScroll(boolean autoScroll) {
        this.autoScroll = autoScroll;
    }

    public HorizontalScrollView getScrollView() {
        return scrollView;
    }

    /** Where the track is scrolled for this position. */
    public int computeScrollX(long currentUs, long totalUs) {
        return (int) (currentUs * pxPerUs());
    }

    @Override
    public void updateProgress(long currentUs, long totalUs) {
        super.updateProgress(currentUs, totalUs);
        if (autoScroll && scrollView != null) {
            scrollView.scrollTo(computeScrollX(currentUs, totalUs), 0);
        }
        if (playing && totalUs > 0 && currentUs >= totalUs) {
            playing = false;
            listener.onStopped("");
        }
    }

    /** Scrolling the track by hand moves the play position. */
    public View.OnScrollChangeListener getScrollChangeListener() {
        if (scrollView == null) {
            return null;
        }
        return (v, scrollX, scrollY, oldScrollX, oldScrollY) -> {
            if (playing) {
                return;
            }
            long total = player != null ? player.getDurationUs() : totalUs;
            long time = Math.max(0, Math.min(total, (long) (scrollX / pxPerUs())));
            currentUs = time;
            listener.onProgress(time, total);
        };
    }

    /** Dragging the selected block of an editable track sets where its clip ends. */
    private class TrimTouch implements View.OnTouchListener {
        private final T layer;
        private float downX;
        private int downWidth;

        TrimTouch(T layer) {
            this.layer = layer;
        }

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (!editable || layer != selectedLayer || !layer.isVideoLayer()) {
                return false;
            }
            ViewGroup.LayoutParams lp = v.getLayoutParams();
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downX = event.getRawX();
                    downWidth = lp.width;
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                    return true;
                case MotionEvent.ACTION_MOVE:
                    lp.width = Math.max(1, downWidth + (int) (event.getRawX() - downX));
                    v.setLayoutParams(lp);
                    return true;
                case MotionEvent.ACTION_UP:
                    long displayUs = (long) (lp.width / pxPerUs());
                    long start = layer.getCutStartTimeUs();
                    long end = Math.min(layer.getOriginalDurationUs(), start + (long) (displayUs * layer.getVideoSpeed()));
                    listener.onCutChanged(layer, start, end);
                    refreshBlocks();
                    return true;
                case MotionEvent.ACTION_CANCEL:
                    refreshBlocks();
                    return true;
                default:
                    return false;
            }
        }
    }
}
