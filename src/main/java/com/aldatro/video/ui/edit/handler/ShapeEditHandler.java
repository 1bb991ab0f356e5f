/*
 * Edits shape layers on the video timeline: adding a shape from the picker, copying, splitting,
 * recoloring and deleting the selected one. Menu actions arrive as integer codes in
 * statisticsFunc, which routes them to the private edit methods. Adding, copying, splitting and
 * deleting first call recordEdit, then change the composition's layers and the editor, then build
 * or update the matching timeline item. Timeline positions are in microseconds while showingTime
 * is in seconds, so values are converted wherever they cross. The color and shape panels are built
 * on the first showEditMenu and feed their callbacks back into these methods.
 */
package com.aldatro.video.ui.edit.handler;

import com.aldatro.video.ui.edit.handler.callback.TimelineHost;
import com.aldatro.video.ui.edit.handler.callback.TimelineHandler;
import android.graphics.Color;
import android.text.TextUtils;
import android.widget.RelativeLayout;

import com.google.gson.JsonObject;

import com.aldatro.video.R;
import com.aldatro.video.model.BaseEvent;
import com.aldatro.video.model.DeleteMediaAsset;
import com.aldatro.video.model.FuncItemType;
import com.aldatro.video.model.ItemViewRefreshEvent;
import com.aldatro.video.model.ResetCompositionEvent;
import com.aldatro.video.model.SelectedAsset;
import com.aldatro.video.model.ShapeBean;
import com.aldatro.video.ui.edit.imagefix.KeyframeEditor;
import com.aldatro.video.ui.edit.imagefix.EditItemType;
import com.aldatro.video.ui.edit.menu.MenuManager;
import com.aldatro.video.ui.edit.session.EditState;
import com.aldatro.video.ui.edit.view.ItemView;
import com.aldatro.video.ui.editor.file.FileUtils;
import com.aldatro.video.ui.template.model.LayerAssetComposition;
import com.aldatro.video.ui.template.model.MediaAsset;
import com.aldatro.video.ui.template.model.Point;
import com.aldatro.video.ui.template.model.TimeRange;

public class ShapeEditHandler<T extends TimelineHost> extends TimelineItemHandler<T> {
    /**
     * Stays null until the first showEditMenu, so code 11 in statisticsFunc does nothing before
     * then.
     */
    private FontColorHandler<FontColorHandler.ColorListener> colorPanel;
    /**
     * Stays null until the first showEditMenu; code 31 opens it, and deleteShape refreshes it when
     * present.
     */
    private MosaicPointEditor<MosaicPointEditor.ShapeListener> shapePanel;

    public ShapeEditHandler(EditState editState, RelativeLayout relativeLayout, TimelineHandler<T> timelineHandler) {
        super(editState, relativeLayout, timelineHandler);
    }

    /**
     * Builds a SHAPE_MASK timeline item named after the asset's file, starting at the playhead
     * with the asset's range length. It then ends any open edit and selects the new item, so later
     * menu codes act on this layer.
     */
    private void addLayerItem(LayerAssetComposition layerAssetComposition) {
        MediaAsset mediaAsset = layerAssetComposition.asset;
        TimeRange range = mediaAsset.getRange();
        String url = getComposition2().getUrl(mediaAsset);
        ItemView.ItemConfig itemConfig = addMusicItem(FileUtils.getFileName(url), url, getCurrentTime(), range.getDurationL(), mediaAsset, true, EditItemType.SHAPE_MASK, createLayerListener(layerAssetComposition));
        finishEdit();
        selectMediaAsset(itemConfig.owner, mediaAsset);
    }

    private void addShape(ShapeBean shapeBean) {
        if (shapeBean == null || TextUtils.isEmpty(shapeBean.filePath)) {
            return;
        }
        recordEdit("添加形状");
        // A new shape gets a default range from 0 to 3,000,000 microseconds, three seconds long.
        MediaAsset mediaAsset = new MediaAsset(shapeBean.filePath, TimeRange.fromMicrosecond(0L, 3000000L), getComposition2().editorDirectory, MediaAsset.AssetType.SHAPE);
        LayerAssetComposition layerAssetComposition = new LayerAssetComposition(mediaAsset, false);
        layerAssetComposition.size = KeyframeEditor.getAssetScale(mediaAsset, getEditor().getSize());
        Point point = layerAssetComposition.size;
        // The scale fitted to the editor size is halved on both axes, so a fit of (1.0, 0.8)
        // becomes (0.5, 0.4).
        layerAssetComposition.size = new Point(point.x / 2.0d, point.y / 2.0d);
        getComposition2().layers.add(layerAssetComposition);
        // The playhead is in microseconds, so 4,500,000 gives a showingTime of 4.5 seconds.
        layerAssetComposition.showingTime = getCurrentTime() / 1000000.0d;
        getEditor().addLayer(layerAssetComposition);
        addLayerItem(layerAssetComposition);
    }

    private void copyLayer() {
        if (getSelectedMediaAsset() == null) {
            return;
        }
        LayerAssetComposition source = getEditor().findLayerOfAsset(getSelectedMediaAsset());
        if (source == null) {
            return;
        }
        recordEdit("复制裁窗");
        // The JSON round trip gives the copy its own asset instead of sharing the source's. Like its
        // timeline item, the copy starts at the playhead (microseconds; showingTime is in seconds).
        LayerAssetComposition layerAssetComposition = new LayerAssetComposition((JsonObject) source.toJson(), editState.getEditorDirectory());
        layerAssetComposition.showingTime = getCurrentTime() / 1000000.0d;
        editState.getTemplateComposition().layers.add(layerAssetComposition);
        getEditor().addLayer(layerAssetComposition);
        addLayerItem(layerAssetComposition);
        getEventBus().post(new SelectedAsset(layerAssetComposition.asset));
    }

    /**
     * Trims the selected layer at the playhead without making a new one. With keepRight the part
     * after the playhead stays: a layer shown from 2,000,000 for 3,000,000 microseconds, cut at
     * 3,500,000, now starts at the playhead with 1,500,000 left. Without keepRight the start stays
     * and the length becomes 1,500,000.
     */
    private void splitLayer(boolean keepRight) {
        MediaAsset mediaAsset = getSelectedMediaAsset();
        if (mediaAsset == null) {
            return;
        }
        LayerAssetComposition layerAssetComposition = getEditor().findLayerOfAsset(mediaAsset);
        if (layerAssetComposition == null) {
            return;
        }
        long currentTime = getCurrentTime();
        long showingTimeL = layerAssetComposition.getShowingTimeL();
        // Despite its name this is the layer's end on the timeline (start plus length), not its
        // length.
        long durationL = mediaAsset.getRange().getDurationL() + showingTimeL;
        if (keepRight) {
            // With the playhead at or past the end there is no right part to keep.
            if (durationL - currentTime <= 0) {
                return;
            }
            recordEdit("分割左边");
            layerAssetComposition.showingTime = (double) currentTime / this.microsPerSecond;
            mediaAsset.getRange().setDuration(durationL - currentTime);
            ItemView.ItemConfig itemConfig = this.selectedItem.getItemConfig();
            itemConfig.duration = mediaAsset.getRange().getDurationL();
            itemConfig.startTime = (long) (layerAssetComposition.showingTime * this.microsPerSecond);
        } else if (currentTime - showingTimeL <= 0 || currentTime >= durationL) {
            return;
        } else {
            recordEdit("分割右边");
            mediaAsset.getRange().setDuration(currentTime - showingTimeL);
            this.selectedItem.getItemConfig().duration = mediaAsset.getRange().getDurationL();
        }
        // The editor reloads the asset so it plays the new range, and the selected item is redrawn
        // with the updated config.
        getEditor().reloadAsset(mediaAsset);
        refreshSelected();
    }

    /**
     * Cuts the selected shape in two at the playhead. The original keeps the left part and a copy
     * holds the rest. For a layer from 2,000,000 to 5,000,000 cut at 3,500,000, the original lasts
     * 1,500,000 and the new layer starts at 3.5 seconds with a range of 1,500,000 /
     * microsPerSecond.
     */
    private void splitShape() {
        if (getSelectedMediaAsset() == null) {
            return;
        }
        LayerAssetComposition source = getEditor().findLayerOfAsset(getSelectedMediaAsset());
        if (source == null) {
            return;
        }
        long currentTime = getCurrentTime();
        long showingTimeL = source.getShowingTimeL();
        long durationL = getSelectedMediaAsset().getRange().getDurationL() + showingTimeL;
        if (currentTime < showingTimeL) {
            return;
        }
        if (currentTime > durationL) {
            return;
        }
        // A first part shorter than tickMillis is refused with a toast and nothing changes.
        if (currentTime - showingTimeL < this.tickMillis) {
            getActivity2().showToast("分割最短时间为0.1s");
            return;
        }
        recordEdit("分割形状");
        getSelectedMediaAsset().getRange().setDuration(currentTime - showingTimeL);
        this.selectedItem.getItemConfig().duration = getSelectedMediaAsset().getRange().getDurationL();
        getEditor().reloadAsset(getSelectedMediaAsset());
        refreshSelected();
        // The second half becomes a new shape layer starting at the playhead
        MediaAsset mediaAsset = new MediaAsset((JsonObject) getSelectedMediaAsset().toJson(), getComposition2().editorDirectory, true);
        // The copy's range starts at zero and covers only what lay after the cut, converted from
        // microseconds to seconds.
        mediaAsset.range = new TimeRange(0.0d, (double) (durationL - currentTime) / this.microsPerSecond);
        LayerAssetComposition layerAssetComposition = new LayerAssetComposition(mediaAsset, false);
        layerAssetComposition.size = KeyframeEditor.getAssetScale(mediaAsset, getEditor().getSize());
        Point point = layerAssetComposition.size;
        layerAssetComposition.size = new Point(point.x / 2.0d, point.y / 2.0d);
        getComposition2().layers.add(layerAssetComposition);
        layerAssetComposition.showingTime = getCurrentTime() / 1000000.0d;
        addLayerItem(layerAssetComposition);
        getEditor().addLayer(layerAssetComposition);
    }

    /**
     * Acts only when the removed selection is a MediaAsset; anything else is ignored without
     * recording an edit.
     */
    private void deleteShape(Object selected) {
        if (selected instanceof MediaAsset) {
            recordEdit("删除形状");
            getEditor().removeAsset((MediaAsset) selected);
            MosaicPointEditor<MosaicPointEditor.ShapeListener> panel = this.shapePanel;
            if (panel != null) {
                panel.refreshShapes();
            }
        }
    }

    private void setShapeColor(float red, float green, float blue, float alpha) {
        if (getSelectedMediaAsset() == null) {
            return;
        }
        // Always eight hex digits so that small alpha values keep the #AARRGGBB form
        getSelectedMediaAsset().shapeBackColor = "#" + String.format("%08x", Color.argb((int) (alpha * 255.0f), (int) (red * 255.0f), (int) (green * 255.0f), (int) (255.0f * blue)));
        finishEdit();
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.layout_panel_shape_main;
    }

    @Override
    public void handleEvent(BaseEvent baseEvent) {
        super.handleEvent(baseEvent);
        if (baseEvent instanceof ResetCompositionEvent) {
            refreshItems(TimelineItemHandler.ViewTag.TAG_VIEW_SHAPE, false);
        } else if (baseEvent instanceof ItemViewRefreshEvent) {
            syncShapeItems();
        } else if (baseEvent instanceof DeleteMediaAsset) {
            statisticsFunc(6);
        }
    }

    @Override
    public void showEditMenu(final SelectedAsset selectedAsset) {
        super.showEditMenu(selectedAsset);
        // The menu reports its clicks back through statisticsFunc, which is where every edit here
        // starts.
        MenuManager.getInstance().push(FuncItemType.ShaperMain, selectedAsset, this::statisticsFunc);
        if (this.colorPanel == null) {
            // Panels are created once and added to childHandlers; later calls reuse them, so their
            // callbacks keep pointing at this handler.
            this.childHandlers.add(this.colorPanel = new FontColorHandler(this.editState, this.container, createEditCallback((FontColorHandler.ColorListener) (red, green, blue, alpha) -> setShapeColor(red, green, blue, alpha))));
        }
        if (this.shapePanel == null) {
            this.childHandlers.add(this.shapePanel = new MosaicPointEditor(this.editState, this.container, createEditCallback(new MosaicPointEditor.ShapeListener() {
                @Override
                public void onShapeAdded(ShapeBean shapeBean) {
                    ShapeEditHandler.this.addShape(shapeBean);
                }

                @Override
                public void onShapeChanged(ShapeBean shapeBean) {
                    if (ShapeEditHandler.this.getSelectedMediaAsset() == null || ShapeEditHandler.this.selectedItem == null) {
                        return;
                    }
                    // When the selected asset's shape changes, the item's path and thumbnail are
                    // pointed at the asset's current url so the timeline matches.
                    String url = ShapeEditHandler.this.getComposition2().getUrl(ShapeEditHandler.this.getSelectedMediaAsset());
                    ShapeEditHandler.this.selectedItem.getItemConfig().path = url;
                    ShapeEditHandler.this.selectedItem.setImage(url);
                }

                @Override
                public void onShapeCleared(ShapeBean shapeBean) {
                    // Clearing a shape is handled as a delete of the selection.
                    ShapeEditHandler.this.statisticsFunc(6);
                }
            })));
        }
        setDefaultDismissListener();
        // Lists the existing shape items once the panels and menu are ready.
        refreshItems(TimelineItemHandler.ViewTag.TAG_VIEW_SHAPE, true);
    }

    @Override
    public void statisticsFunc(int func) {
        super.statisticsFunc(func);
        // 6 and 36869 both ask to delete the selected shape
        if (func != 6 && func != 36869) {
            // Code 11 falls through the nested checks to the color panel below.
            if (func != 11) {
                if (func == 26) {
                    splitShape();
                    return;
                } else if (func != 31) {
                    // 26 and 36867 both split the shape into two layers, while 36866 and 36868
                    // trim the selected layer; unknown codes do nothing.
                    switch (func) {
                        case 36865:
                            copyLayer();
                            return;
                        case 36866:
                            splitLayer(true);
                            return;
                        case 36867:
                            splitShape();
                            return;
                        case 36868:
                            splitLayer(false);
                            return;
                        default:
                            return;
                    }
                } else {
                    // Code 31 opens the shape panel for the current selection, if it has been
                    // built.
                    MosaicPointEditor<MosaicPointEditor.ShapeListener> panel = this.shapePanel;
                    if (panel != null) {
                        panel.showEditMenu(getSelection());
                        return;
                    }
                    return;
                }
            }
            FontColorHandler<FontColorHandler.ColorListener> panel = this.colorPanel;
            if (panel != null) {
                panel.showEditMenu(getSelection());
                return;
            }
            return;
        }
        // deleteShape is handed to removeSelected as the removal action.
        removeSelected(obj -> deleteShape(obj));
    }
}
