package com.aldatro.video.ui.editor.factory;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.lansosdk.box.LSOLayer;
import com.lansosdk.box.LSORect;
import com.lansosdk.videoeditor.LSOEditPlayer;

import java.util.ArrayList;
import java.util.List;

/**
 * Mosaics: a clip gets one mosaic area (first the middle of the picture), shown as a block over the
 * clip in the screen's mosaic track. The selected one is the one the screen's rectangle moves.
 */
public class MosaicLayerController<T extends LSOLayer> extends EditorCallback {
    private static final float[] SIZES = {0.3f, 0.5f, 0.7f, 1f};

    private final LayerSelectListener listener;
    private final List<T> mosaics = new ArrayList<>();
    private final List<View> blocks = new ArrayList<>();
    private T selected;

    public interface LayerSelectListener {
        void onLayerSelected(LSOLayer layer);
    }

    public MosaicLayerController(Activity activity, LSOEditPlayer player, LayerSelectListener listener) {
        super(activity, player);
        this.listener = listener;
    }

    /** A clip has room for one mosaic. */
    public boolean canAddMosaic(T clip) {
        return clip != null && !mosaics.contains(clip);
    }

    public void addMosaicLayer(ViewGroup content, ViewGroup row, ViewGroup parent, View trackView, T clip) {
        if (!canAddMosaic(clip)) {
            return;
        }
        clip.setMosaicRect(rect(SIZES[0]));
        mosaics.add(clip);
        if (row != null) {
            View block = new View(activity);
            block.setBackgroundColor(0xFFE0A020);
            block.setOnClickListener(v -> select(mosaics.get(blocks.indexOf(v))));
            row.addView(block, new ViewGroup.MarginLayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT));
            blocks.add(block);
        }
        select(clip);
    }

    /** A centred area of this share of the picture (in the picture's own fractions). */
    private static LSORect rect(float share) {
        float margin = (1 - share) / 2;
        return new LSORect(margin, margin, share, share);
    }

    private void select(T clip) {
        selected = clip;
        listener.onLayerSelected(clip);
    }

    public T getSelectedLayer() {
        return selected;
    }

    /** The clip whose mosaic the screen's rectangle moves. */
    public T getMosaicLayer() {
        return selected;
    }

    /** A tap on the player drops the selection, or selects the last mosaic when none is. */
    public void onSingleTap() {
        if (selected != null) {
            selected = null;
            updateSelection();
        } else if (!mosaics.isEmpty()) {
            select(mosaics.get(mosaics.size() - 1));
        }
    }

    /** Redraws the track: the selected mosaic's block is solid. */
    public void updateSelection() {
        float pxPerUs = TimelineController.pxPerUs(activity);
        int half = activity.getResources().getDisplayMetrics().widthPixels / 2;
        for (int i = 0; i < blocks.size(); i++) {
            T clip = mosaics.get(i);
            View block = blocks.get(i);
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) block.getLayoutParams();
            lp.leftMargin = half + (int) (clip.getStartTimeOfComp() * pxPerUs);
            lp.width = Math.max(1, (int) (clip.getDisplayDurationUs() * pxPerUs));
            block.setLayoutParams(lp);
            block.setAlpha(clip == selected ? 1f : 0.5f);
        }
    }

    public void deleteSelectedLayer() {
        if (selected == null) {
            return;
        }
        int index = mosaics.indexOf(selected);
        selected.setMosaicRect(null);
        mosaics.remove(index);
        if (index < blocks.size()) {
            View block = blocks.remove(index);
            if (block.getParent() instanceof ViewGroup) {
                ((ViewGroup) block.getParent()).removeView(block);
            }
        }
        selected = null;
        updateSelection();
    }

    /** The selected mosaic's area grows a step (after the whole picture it starts small again). */
    public void adjustSelectedSize() {
        if (selected == null) {
            return;
        }
        LSORect current = selected.getMosaicRect();
        int next = 0;
        for (int i = 0; i < SIZES.length; i++) {
            if (current != null && Math.abs(current.width - SIZES[i]) < 0.01f) {
                next = (i + 1) % SIZES.length;
            }
        }
        selected.setMosaicRect(rect(SIZES[next]));
    }
}
