/*
 * Coordinates watermark editing on the timeline: it tracks one current entity, mirrors it as a
 * timeline item, pushes changes to the editor and schedules a frame tick. statisticsFunc routes
 * menu function codes to the edit sub-menu, the alpha panel, copy, split, trim and delete. Scale
 * and rotation come from a WatermarkingControlView added full-size to the overlay layout;
 * resetView removes it again. Choosing a template through the sub-handler replaces the current
 * watermark: the selected item is removed, the new one spans the whole timeline and is added both
 * as an item and to the editor.
 */
package com.aldatro.video.ui.edit.handler.water;

import com.aldatro.video.ui.edit.handler.callback.TimelineHandler;
import com.aldatro.video.ui.edit.handler.callback.TimelineHost;
import android.graphics.PointF;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.aldatro.video.R;
import com.aldatro.video.model.BaseEvent;
import com.aldatro.video.model.FuncItemType;
import com.aldatro.video.model.ResetCompositionEvent;
import com.aldatro.video.model.SelectedAsset;
import com.aldatro.video.ui.edit.handler.TimelineItemHandler;
import com.aldatro.video.ui.edit.handler.TimelineItemHandler.ViewTag;
import com.aldatro.video.ui.edit.imagefix.EditItemType;
import com.aldatro.video.ui.edit.menu.MenuManager;
import com.aldatro.video.ui.edit.session.EditState;
import com.aldatro.video.ui.edit.view.ItemView;
import com.aldatro.video.ui.template.model.TimeRange;
import com.aldatro.video.ui.template.model.WatermarkingEntity;
import com.aldatro.video.utils.MainThreadHelper;

public class WatermarkingHandler<T extends WatermarkingHandler.WatermarkingHost> extends TimelineItemHandler<T> {
    private WatermarkEditHandler<WatermarkEditHandler.WatermarkCallback> subHandler;
    private WatermarkingAlphaHandler<?> alphaHandler;
    private WatermarkingEntity currentEntity;
    private WatermarkingControlView controlView;
    /**
     * Field initializers run after the superclass constructor, so getActivity2 must already work
     * at that point.
     */
    private final RelativeLayout overlayLayout = getActivity2().findViewById(R.id.fl_edit_layout);

    public WatermarkingHandler(EditState editState, RelativeLayout container, TimelineHandler<T> editHandler) {
        super(editState, container, editHandler);
    }

    private void setupControlView() {
        // A new view is made when none exists or resetView has detached the old one; otherwise the
        // attached view is reused and only rebound.
        if (this.controlView == null || this.controlView.getParent() == null) {
            this.controlView = new WatermarkingControlView(getActivity2());
            final ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            overlayLayout.addView(this.controlView, layoutParams);
        }
        controlView.setEntity(getWatermark());
        controlView.setTransformTouchEventListener(new WatermarkingControlView.TransformTouchListener() {
            @Override
            public void onDrag(PointF lastPos, PointF nowPos) {

            }

            @Override
            public void onScaleRotate(float currentScale, float angleDiff) {
                WatermarkingEntity watermark = getWatermark();
                if (watermark == null) {
                    return;
                }
                // Because the control view reports step ratios, each call multiplies the current
                // sizes; a font size of 0.04 with a scale of 1.05 becomes 0.042.
                watermark.setFontSize(watermark.getFontSizeInPercent() * currentScale);
                watermark.setSubFontSize(watermark.getSubFontSizeInPercent() * currentScale);
                watermark.setWidth(watermark.getWidthInPercent() * currentScale);
                watermark.setHeight(watermark.getHeightInPercent() * currentScale);
                if (angleDiff != 0) {
                    // The rotation changes by twice the reported step in the opposite sign; a step
                    // of 5 degrees subtracts 10.
                    watermark.setWatermarkingRotation(watermark.getWatermarkingRotation() - angleDiff * 2);
                }
                watermark.setValid(false);
                scheduleFrameTick(50);
            }
        });
    }

    private ItemView.ItemConfig addWatermarkItem(WatermarkingEntity watermark) {
        TimeRange range = watermark.getRange();
        ItemView.ItemConfig itemConfig = addMusicItem(watermark.getText(), "", range.getStartTimeL(), range.getDurationL(), watermark, true, EditItemType.Watermarking, createWatermarkListener(watermark));
        finishEdit();
        selectWatermark(itemConfig.owner, watermark);
        return itemConfig;
    }

    private void selectWatermark(WatermarkingEntity asset) {
        // Picking the entity that is already current adds nothing; it seeks to the start and calls
        // finishEdit after a 100 delay.
        if (asset == currentEntity) {
            seekTo(0, 0);
            MainThreadHelper.getInstance().runOnMainDelayed(this::finishEdit, 100);
            return;
        }
        if (currentEntity != null) {
            // Passing false skips the 删除 record, so only the 水印 record below is made for this
            // replacement.
            requestDelete(currentEntity, false);
        }
        recordEdit("水印");
        // The new watermark spans the whole timeline from 0 seconds.
        asset.setRange(new TimeRange(0.0, getEditor().getTimelineDurationSeconds()));
        currentEntity = asset;
        addWatermarkItem(asset);
        getEditor().addWatermark(asset);
        scheduleFrameTick(50);
        if (asset.isAnimation()) {
            // Animated presets are previewed by playing the whole timeline after a 500 delay.
            MainThreadHelper.getInstance().runOnMainDelayed(() -> playFromStart(), 500);
        }
    }

    private void copyWatermark() {
        WatermarkingEntity watermark = getWatermark();
        if (watermark == null) {
            return;
        }
        recordEdit("复制");
        WatermarkingEntity copy = new WatermarkingEntity();
        watermark.copyProperty(copy);
        // The copy keeps its duration but starts at the playhead.
        copy.setRange(TimeRange.fromMicrosecond(getCurrentTime(), copy.getRange().getDurationL()));
        addWatermarkItem(copy);
        getEditor().addWatermark(copy);
        scheduleFrameTick(50);
    }

    private void trimWatermark(boolean isLeft) {
        WatermarkingEntity watermark = getWatermark();
        if (watermark == null) {
            return;
        }
        if (selectedItem == null) {
            return;
        }
        TimeRange range = watermark.getRange();
        long trim = getCurrentTime();
        if (!range.contains(trim)) {
            return;
        }
        if (isLeft) {
            // Duration must be computed before the start moves; start 1,000,000 with duration
            // 4,000,000 trimmed at 2,500,000 gives duration 2,500,000 from 2,500,000, keeping the
            // end at 5,000,000.
            range.setDuration(range.getDurationL() - (trim - range.getStartTimeL()));
            range.setStartTime(trim);
        } else {
            // Right trim keeps the start and ends at the playhead.
            range.setDuration(trim - range.getStartTimeL());
        }
        // The timeline item is updated from the range so its position matches the entity.
        ItemView.ItemConfig itemConfig = selectedItem.getItemConfig();
        itemConfig.duration = range.getDurationL();
        itemConfig.startTime = range.getStartTimeL();
        refreshSelected();
        getEditor().addWatermark(watermark);
        scheduleFrameTick(50);
    }

    private void splitWatermark() {
        WatermarkingEntity watermark = getWatermark();
        if (watermark == null) {
            return;
        }
        if (selectedItem == null) {
            return;
        }
        TimeRange range = watermark.getRange();
        long splitTime = getCurrentTime();
        // A playhead outside the range splits nothing.
        if (!range.contains(splitTime)) {
            return;
        }
        // Saved before the range shrinks, since the copy's duration is the remainder.
        long rangeDuration = range.getDurationL();
        // Example: start 1,000,000 with duration 4,000,000 split at 3,000,000 leaves 2,000,000
        // here, and the copy starts at 3,000,000 with the other 2,000,000.
        range.setDuration(splitTime - range.getStartTimeL());
        ItemView.ItemConfig itemConfig = selectedItem.getItemConfig();
        itemConfig.duration = range.getDurationL();
        itemConfig.startTime = range.getStartTimeL();
        refreshSelected();
        getEditor().addWatermark(watermark);
        WatermarkingEntity copy = new WatermarkingEntity();
        watermark.copyProperty(copy);
        copy.setRange(TimeRange.fromMicrosecond(getCurrentTime(), rangeDuration - range.getDurationL()));
        addWatermarkItem(copy);
        getEditor().addWatermark(copy);
        scheduleFrameTick(50);
    }

    private void playFromStart() {
        // Timeline seconds are converted to microseconds for the play range.
        getEditor().playRange(0, (long) (getEditor().getTimelineDurationSeconds() * 1000000));
    }

    @Override
    public void resetView() {
        super.resetView();
        if (subHandler != null) {
            subHandler.resetView();
        }
        if (controlView != null && overlayLayout != null) {
            overlayLayout.removeView(controlView);
        }
    }

    @Override
    public void statisticsFunc(int function) {
        super.statisticsFunc(function);

        switch (function) {
            case 1: {
                // Codes 1 and 64 open the watermark editor with type 0 or 1.
                editWatermark(getSelection(), getWatermark(), 0, true, false);
                break;
            }
            case 64: {
                editWatermark(getSelection(), getWatermark(), 1, true, false);
                break;
            }
            case 41: {
                if (this.alphaHandler == null) {
                    // Created on first use and reused; its host is an empty TimelineHost.
                    this.alphaHandler = new WatermarkingAlphaHandler<>(getEditState(), container, createEditCallback(new TimelineHost() {
                    }));
                }
                this.alphaHandler.showEditMenu(getSelection());
                break;
            }
            case 36865: {
                copyWatermark();
                return;
            }
            case 36867: {
                splitWatermark();
                return;
            }
            case 36866: {
                trimWatermark(true);
                return;
            }
            case 36868: {
                trimWatermark(false);
                return;
            }
            case 6:
            // Both codes delete the current watermark and record a 删除 edit.
            case 36869: {
                requestDelete(currentEntity, true);
                return;
            }
        }
    }

    public void initWatermarkEdit(SelectedAsset itemConfig, int type, boolean bindFuncItem, boolean pushParam) {
        // Calls the base menu directly and adds the watermark-specific setup below.
        super.showEditMenu(itemConfig);

        if (pushParam) {
            MenuManager.getInstance().push(FuncItemType.WatermarkingMain, getSelection(), this::statisticsFunc);
        }
        refreshItems(ViewTag.TAG_VIEW_WATERMARKING, true);
        if (bindFuncItem) {
            // A new sub-handler is made on each call with bindFuncItem; a template picked there
            // comes back through selectWatermark.
            this.subHandler = new WatermarkEditHandler<>(editState, ((WatermarkingHost) editTarget).getOverlayLayout(), createEditCallback((WatermarkEditHandler.WatermarkCallback) this::selectWatermark));
            this.subHandler.bindWatermark(getSelection(), currentEntity, type);
        }
        setupControlView();
    }

    public void editWatermark(SelectedAsset itemConfig, WatermarkingEntity entity, int type, boolean bindFuncItem, boolean pushParam) {
        // Set before the setup below because bindWatermark and the control view read the current
        // entity.
        this.currentEntity = entity;
        initWatermarkEdit(itemConfig, type, bindFuncItem, pushParam);
    }

    @Override
    public void handleEvent(BaseEvent event) {
        super.handleEvent(event);
        if (event instanceof ResetCompositionEvent) {
            refreshItems(ViewTag.TAG_VIEW_WATERMARKING, false);
        } else if (event instanceof SelectedAsset) {
            // Only rebinds when a control view already exists, so a selection event alone does not
            // create one.
            if (controlView != null && overlayLayout != null) {
                setupControlView();
            }
        }
    }

    private void requestDelete(WatermarkingEntity entity, Boolean recordDelete) {
        // Removal goes through the selected timeline item; the object handed to the lambda is what
        // deleteWatermark acts on.
        removeSelected(o -> deleteWatermark(recordDelete, o));
    }

    private void deleteWatermark(Boolean recordDelete, Object o) {
        // Objects other than watermarks are ignored, so neither the record nor the editor removal
        // happens for them.
        if (o instanceof WatermarkingEntity) {
            if (recordDelete) {
                recordEdit("删除");
            }
            getEditor().removeWatermark((WatermarkingEntity) o);
            finishEdit();
        }
    }

    public interface WatermarkingHost extends TimelineHost {
        RelativeLayout getOverlayLayout();
    }
}
