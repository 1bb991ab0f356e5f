/*
 * Drives a slider that edits the border width of the template's puzzle layout. showEditMenu looks
 * up the seek bar, and initSeekBar restores the stored width and attaches the listener. Every seek
 * step then goes through applyBorderWidth, which writes the width, refits the puzzle's siblings,
 * pushes each layer of the composition to the editor and finally tells the listener. When a
 * selection event arrives with neither a media asset nor attached music, the panel resets.
 */
package com.aldatro.video.ui.edit.handler;

import android.widget.RelativeLayout;

import com.aldatro.video.R;
import com.aldatro.video.model.BaseEvent;
import com.aldatro.video.model.SelectedAsset;
import com.aldatro.video.ui.edit.session.EditState;
import com.aldatro.video.ui.edit.handler.callback.TimelineHandler;
import com.aldatro.video.ui.edit.handler.callback.TimelineHost;
import com.aldatro.video.ui.edit.puzzle.PuzzleUtils;
import com.aldatro.video.ui.template.model.LayerAssetComposition;
import com.warkiz.widget.IndicatorSeekBar;
import com.warkiz.widget.OnSeekChangeListener;
import com.warkiz.widget.SeekParams;

public class BorderWidthHandler<T extends BorderWidthHandler.BorderWidthListener> extends BaseEditHandler<T> {

    /**
     * Bound in showEditMenu from the inflated content view, so it is null before the menu is first
     * shown.
     */
    private IndicatorSeekBar borderSeekBar;

    public interface BorderWidthListener extends TimelineHost {
        void onBorderWidthChanged();
    }

    public BorderWidthHandler(EditState editState, RelativeLayout container, TimelineHandler<T> parentHandler) {
        super(editState, container, parentHandler);
    }

    /**
     * Layers are pushed to the editor only after refitAllSiblings, so any change that call makes
     * to them reaches the editor in the same step.
     */
    private void applyBorderWidth(float width) {
        getComposition2().getPuzzle().setBorderWidth(width);
        PuzzleUtils.refitAllSiblings(getComposition2());
        for (LayerAssetComposition compo : getComposition2().getLayers()) {
            getEditor().updateLayer(compo);
        }
        // The listener hears about the change last, once the editor already holds the updated
        // layers; without a target the edit is still applied.
        if (editTarget != null)
            ((BorderWidthListener) editTarget).onBorderWidthChanged();
    }

    @Override
    public void handleEvent(BaseEvent event) {
        super.handleEvent(event);
        if (event instanceof SelectedAsset) {
            SelectedAsset selectedAsset = (SelectedAsset) event;
            if (selectedAsset.selectedMediaAsset == null && selectedAsset.selectedAttachedMusic == null) {
                resetView();
            }
        }
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.carousel_volume2;
    }

    @Override
    public void showEditMenu(SelectedAsset selectedAsset) {
        super.showEditMenu(selectedAsset);
        borderSeekBar = contentView.findViewById(R.id.seekBar);
        if (getAttachedMusic2() != null)
            borderSeekBar.setProgress(getAttachedMusic2().volume);
        initSeekBar();
    }

    protected void initSeekBar() {
        float borderWidth = editState.getTemplateComposition().getPuzzle().getBorderWidth();
        // Progress is set before the listener is attached, so restoring the stored width does not
        // run applyBorderWidth.
        borderSeekBar.setProgress(borderWidth);
        borderSeekBar.setOnSeekChangeListener(new OnSeekChangeListener() {
            @Override
            public void onSeeking(SeekParams seekParams) {
                // Every intermediate value while dragging is applied at once, with the raw float
                // progress used as the width.
                applyBorderWidth(seekParams.progressFloat);
            }

            @Override
            public void onStartTrackingTouch(IndicatorSeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar seekBar) {

            }
        });
        borderSeekBar.setIndicatorTextFormat("${PROGRESS}%");
    }

}
