/*
 * Adds, copies, splits, retypes and deletes mosaic layers that appear as items on the edit
 * timeline. Menu actions arrive as integer codes in statisticsFunc, and events arrive in
 * handleEvent. Each action that creates a layer builds a MosaicLayer, adds it to the composition's
 * mosaics list, refreshes the editor timeline, and then addMosaicLayer places and selects its
 * timeline item. The selected item's tag carries the MosaicLayer, which currentMosaicLayer reads
 * back for every edit. showEditMenu pushes the mosaic menu and creates, once per handler, a shape
 * point editor and a keyframe seek editor whose value sets the mosaic's intensity.
 */
package com.aldatro.video.ui.edit.handler;

import com.aldatro.video.ui.edit.handler.callback.TimelineHost;
import com.aldatro.video.ui.edit.handler.callback.TimelineHandler;
import android.widget.RelativeLayout;

import androidx.appcompat.content.res.AppCompatResources;

import com.google.gson.JsonObject;

import com.aldatro.video.R;
import com.aldatro.video.model.BaseEvent;
import com.aldatro.video.model.DeleteMediaAsset;
import com.aldatro.video.model.FuncItemType;
import com.aldatro.video.model.ItemViewRefreshEvent;
import com.aldatro.video.model.ResetCompositionEvent;
import com.aldatro.video.model.SelectedAsset;
import com.aldatro.video.model.ShapeBean;
import com.aldatro.video.ui.edit.imagefix.EditItemType;
import com.aldatro.video.ui.edit.imagefix.KeyframeEditor;
import com.aldatro.video.ui.edit.menu.MenuManager;
import com.aldatro.video.ui.edit.session.EditState;
import com.aldatro.video.ui.edit.view.ItemView;
import com.aldatro.video.ui.editor.file.FileUtils;
import com.aldatro.video.ui.template.model.Keyframe;
import com.aldatro.video.ui.template.model.LayerAssetComposition;
import com.aldatro.video.ui.template.model.MediaAsset;
import com.aldatro.video.ui.template.model.MosaicLayer;
import com.aldatro.video.ui.template.model.Point;
import com.aldatro.video.ui.template.model.TimeRange;
import com.aldatro.video.widget.popwindow.MosaicPopWindow;

/**
 * 马赛克编辑句柄
 *
 */
public class MosaicHandler<T extends TimelineHost> extends TimelineItemHandler<T> {
    /**
     * Created lazily in showEditMenu; its value changes go to applyFilterIntensity, and
     * refreshFilterProgress does nothing while it is null.
     */
    private KeyframeSeekHandler<KeyframeSeekHandler.ValueChangeListener> filterEditor;
    /**
     * Created once in showEditMenu; its shape callbacks restyle the selected item or delete it.
     */
    private MosaicPointEditor<MosaicPointEditor.ShapeListener> pointEditor;

    public MosaicHandler(EditState editState, RelativeLayout container, TimelineHandler<T> thost) {
        super(editState, container, thost);
    }

    /**
     * 添加马赛克资源layerAsset到视频编辑控件，添加位置时间为当前播放位置
     * @param layerAsset
     */
    private void addMosaicLayer(MosaicLayer layerAsset) {
        MediaAsset asset = layerAsset.asset;
        TimeRange range = asset.getRange();
        String fullPath = getComposition2().getUrl(asset);
        String name = FileUtils.getFileName(fullPath);
        // The item starts at the current time and lasts the asset range's duration; finishEdit
        // runs before config.owner is selected.
        ItemView.ItemConfig config = addMusicItem(name, fullPath, getCurrentTime(), range.getDurationL(), layerAsset, true, EditItemType.MOSAIC, createMosaicListener(layerAsset));
        finishEdit();
        selectMediaAsset(config.owner, asset);
    }

    /**
     * 添加默认马赛克
     */
    private void addDefaultMosaic() {
        recordEdit("添加马赛克");
        // A new shape asset covering 3,000,000 µs from 0, whatever the playhead position.
        MediaAsset asset = new MediaAsset("", TimeRange.fromMicrosecond(0L, 3000000L), getComposition2().editorDirectory, MediaAsset.AssetType.SHAPE);
        MosaicLayer mosaicAsset = new MosaicLayer(asset, false);
        mosaicAsset.size = KeyframeEditor.getAssetScale(asset, getEditor().getSize());
        // Halves both dimensions of the scale computed for the editor size, so the default mosaic
        // covers a quarter of that area.
        mosaicAsset.size = new Point(mosaicAsset.size.x / 2.0, mosaicAsset.size.y / 2.0);
        getComposition2().mosaics.add(mosaicAsset);
        // Dividing by 1E06 turns the current time into showingTime, so 4,500,000 gives 4.5.
        mosaicAsset.showingTime = getCurrentTime() / 1E06;
        getEditor().refreshTimeline();
        addMosaicLayer(mosaicAsset);
    }

    /**
     * 复制马赛克
     */
    private void copyMosaic() {
        if (getSelectedMediaAsset() == null)
            return;
        LayerAssetComposition mosaic = currentMosaicLayer();
        if (mosaic == null)
            return;
        recordEdit("马赛克复制");
        // The asset is copied through its JSON form, and the size is copied into a new Point so
        // resizing the copy leaves the original alone; the copy starts at the playhead.
        MediaAsset asset = new MediaAsset((JsonObject) mosaic.asset.toJson(), editState.getTemplateComposition().editorDirectory);
        MosaicLayer mosaicAsset = new MosaicLayer(asset, false);
        Point size = mosaic.size;
        mosaicAsset.size = new Point(size.x, size.y);
        editState.getTemplateComposition().mosaics.add(mosaicAsset);
        mosaicAsset.showingTime = getCurrentTime() / 1E06;
        getEditor().refreshTimeline();
        addMosaicLayer(mosaicAsset);
    }

    /**
     * 按leftpart来分割当前选中的马赛克
     * @param leftPart 为true时裁掉当前时间左边的部分，否则裁掉右边的部分
     */
    private void splitMosaic(boolean leftPart) {
        MediaAsset asset = getSelectedMediaAsset();
        if (asset == null)
            return;
        LayerAssetComposition mosaic = currentMosaicLayer();
        if (mosaic == null)
            return;
        long currentTime = getCurrentTime();
        long start = mosaic.getShowingTimeL();
        long end = start + asset.getRange().getDurationL();
        // Nothing happens unless the playhead is at least tickMillis past the start and before the
        // end.
        if (currentTime - start < tickMillis)
            return;
        if (currentTime >= end)
            return;
        // Example: start 2,000,000, duration 3,000,000 (end 5,000,000), playhead 3,000,000. On the
        // left path the start moves to 3.0 and the duration becomes 2,000,000; on the right path
        // the duration becomes 1,000,000 and the start stays.
        if (leftPart) {
            recordEdit("马赛克分割左边");
            mosaic.showingTime = (double) currentTime / microsPerSecond;
            asset.getRange().setDuration(end - currentTime);
            // The item's config holds its own start and duration, so it is updated to match the
            // asset.
            ItemView.ItemConfig config = selectedItem.getItemConfig();
            config.duration = asset.getRange().getDurationL();
            config.startTime = (long) (mosaic.showingTime * microsPerSecond);
        } else {
            recordEdit("马赛克分割右边");
            asset.getRange().setDuration(currentTime - start);
            selectedItem.getItemConfig().duration = asset.getRange().getDurationL();
        }
        getEditor().refreshTimeline();
        refreshSelected();
    }

    /**
     * 马赛克资源分割
     */
    private void splitAtPlayhead() {
        if (getSelectedMediaAsset() == null)
            return;

        LayerAssetComposition mosaic = currentMosaicLayer();
        if (mosaic == null)
            return;

        long currentTime = getCurrentTime();
        long start = mosaic.getShowingTimeL();
        long end = start + getSelectedMediaAsset().getRange().getDurationL();
        if (currentTime < start) {
            return;
        }
        if (currentTime > end) {
            return;
        }

        // Unlike splitMosaic, a split too close to the start shows a toast.
        if (currentTime - start < tickMillis) {
            getActivity2().showToast("分割最短时间为0.1s");
            return;
        }
        recordEdit("马赛克分割");
        // The first piece keeps its start and ends at the playhead; reloadAsset makes the editor
        // pick up the shorter range.
        getSelectedMediaAsset().getRange().setDuration(currentTime - start);
        selectedItem.getItemConfig().duration = getSelectedMediaAsset().getRange().getDurationL();
        getEditor().reloadAsset(getSelectedMediaAsset());
        refreshSelected();

        // The second piece is a JSON copy whose range spans end minus the playhead, in seconds,
        // placed at the playhead with a copied size; with end 5,000,000 and playhead 3,000,000 it
        // lasts 2.0.
        MediaAsset newAsset = new MediaAsset((JsonObject) mosaic.asset.toJson(), editState.getEditorDirectory());
        newAsset.range = new TimeRange(0.0, (double) (end - currentTime) / microsPerSecond);
        MosaicLayer layerAsset = new MosaicLayer(newAsset, false);
        Point size = mosaic.size;
        layerAsset.size = new Point(size.x, size.y);
        editState.getTemplateComposition().mosaics.add(layerAsset);
        layerAsset.showingTime = getCurrentTime() / 1E06;
        getEditor().refreshTimeline();
        addMosaicLayer(layerAsset);
    }

    private void showTypePicker() {
        // The picked type is passed to applyMosaicType.
        new MosaicPopWindow(getActivity2(), this::applyMosaicType).showAtBottom(R.layout.layout_video_edit_mosaic);
    }

    /**
     * 当前选中的马赛克图层
     * @return
     */
    private MosaicLayer currentMosaicLayer() {
        // Returns null when nothing is selected or when the item's tag is not a MosaicLayer.
        if (getSelectedMediaAsset() == null)
            return null;
        if (selectedItem == null)
            return null;
        Object tag = selectedItem.getTag();
        if (tag instanceof MosaicLayer) {
            return (MosaicLayer) tag;
        }
        return null;
    }

    private void deleteMosaic(Object mosaic) {
        // Used as the removeSelected callback; objects that are not mosaic layers are ignored.
        if (mosaic instanceof MosaicLayer) {
            recordEdit("删除马赛克");
            getEditor().removeMosaic((MosaicLayer) mosaic);
        }
    }

    private void applyMosaicType(MosaicLayer.MosaicType type) {
        MosaicLayer currentMosaic = currentMosaicLayer();
        if (currentMosaic == null)
            return;
        // The type is stored by its enum name; removing and re-adding the layer makes the editor
        // apply it.
        currentMosaic.mosaicType = type.name();
        getEditor().removeMosaic(currentMosaic);
        getEditor().addMosaic(currentMosaic);
        finishEdit();
    }

    /**
     * There are three cases. When editState.getKeyframe() returns a keyframe, both that keyframe
     * and numOfGrid take the value. When the asset has keyframes but none is current, a new
     * keyframe is added for the value. With no keyframes, only numOfGrid changes. finishEdit runs
     * even when no mosaic is selected.
     */
    private void applyFilterIntensity(float filterIntensity) {
        MosaicLayer currentMosaic = currentMosaicLayer();
        if (currentMosaic != null) {
            Keyframe frame = editState.getKeyframe();
            if (frame != null) {
                frame.filterIntensity = filterIntensity;
                currentMosaic.numOfGrid = filterIntensity;
            } else if (!currentMosaic.asset.keyframes.isEmpty()) {
                frame = addKeyframe(currentMosaic.asset);
                frame.filterIntensity = filterIntensity;
            } else {
                currentMosaic.numOfGrid = filterIntensity;
            }
        }
        finishEdit();
    }

    private void refreshFilterProgress() {
        if (getSelectedMediaAsset() == null)
            return;
        if (selectedItem == null)
            return;
        MosaicLayer currentMosaic = currentMosaicLayer();
        if (currentMosaic == null)
            return;
        if (filterEditor == null)
            return;
        // Interpolates the intensity at the playhead from the asset's keyframes, passing numOfGrid
        // as well, and shows it on the seek bar.
        float intensity = KeyframeEditor.interpolateIntensity(currentMosaic.asset.keyframes, getCurrentTime(), currentMosaic.numOfGrid);
        filterEditor.setupSeekBar(getSelection(), intensity);
    }

    @Override
    public void statisticsFunc(int type) {
        // super.statisticsFunc runs first for every code; 6 and 36869 both delete the selection,
        // and 6 is also used by DeleteMediaAsset events and cleared shapes.
        super.statisticsFunc(type);
        switch (type) {
            case 1:
                addDefaultMosaic();
                break;
            case 36865:
                copyMosaic();
                break;
            case 36866:
                splitMosaic(true);
                break;
            case 36868:
                splitMosaic(false);
                break;
            case 36867:
                splitAtPlayhead();
                break;
            case 6:
            case 36869:
                removeSelected(this::deleteMosaic);
                break;
            case 100:
                showTypePicker();
                break;
            case 57:
                refreshFilterProgress();
                break;
        }
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.layout_video_edit_mosaic;
    }

    @Override
    public void handleEvent(BaseEvent event) {
        super.handleEvent(event);
        // A composition reset rebuilds the mosaic items, an item refresh syncs them, and a delete
        // event goes through the delete code.
        if (event instanceof ResetCompositionEvent) {
            refreshItems(ViewTag.TAG_VIEW_MOSAIC, false);
        } else if (event instanceof ItemViewRefreshEvent) {
            syncMosaicItems();
        } else if (event instanceof DeleteMediaAsset) {
            statisticsFunc(6);
        }
    }

    @Override
    public void showEditMenu(final SelectedAsset selection) {
        super.showEditMenu(selection);
        // The menu's selections come back through statisticsFunc.
        MenuManager.getInstance().push(FuncItemType.MosaicMain, selection, this::statisticsFunc);
        if (pointEditor == null) {
            pointEditor = new MosaicPointEditor<>(editState, container, this.createEditCallback(new MosaicPointEditor.ShapeListener() {
                @Override
                public void onShapeAdded(ShapeBean shape) {
                }

                @Override
                public void onShapeChanged(ShapeBean shape) {
                    // A changed shape only restyles the selected item's drawable.
                    if (getSelectedMediaAsset() != null && selectedItem != null) {
                        selectedItem.setDrawable(AppCompatResources.getDrawable(getActivity2(), R.drawable.bg_trans_dark));
                    }
                }

                @Override
                public void onShapeCleared(ShapeBean shape) {
                    statisticsFunc(6);
                }
            }));
        }
        if (filterEditor == null) {
            filterEditor = new KeyframeSeekHandler<>(editState, container, this.createEditCallback((KeyframeSeekHandler.ValueChangeListener) this::applyFilterIntensity));
        }
        // Items are refreshed each time the menu is shown, after both sub-editors exist.
        refreshItems(ViewTag.TAG_VIEW_MOSAIC, true);
        setDefaultDismissListener();
    }
}
