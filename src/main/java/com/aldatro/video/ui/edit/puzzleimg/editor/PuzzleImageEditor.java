/*
 * Runs the image-puzzle editor: it builds a playback timeline through a PuzzleImgEffectHandler,
 * creates a set of child panels, sends toolbar menu ids to them, and reacts to selection,
 * live-window, deletion and text events from the event bus. The constructor builds the timeline
 * before any child handler exists. Image export grabs the current frame, writes it as a PNG on a
 * background executor, then shows a result dialog on the main thread. The child handlers live in
 * childHandlers, and that list is what inset updates and event unregistering walk through.
 */
package com.aldatro.video.ui.edit.puzzleimg.editor;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Size;
import android.widget.RelativeLayout;

import com.base.basetoolutilsmodule.log.LogUtils;
import com.base.basetoolutilsmodule.text.StringUtils2;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnResultCallbackListener;
import com.aldatro.video.base.JFTBaseApplication;
import com.aldatro.video.model.BaseEvent;
import com.aldatro.video.model.DeleteMediaAsset;
import com.aldatro.video.model.ExportVipCheckEvent;
import com.aldatro.video.model.ReConnectLiveWindowModule;
import com.aldatro.video.model.SelectedAsset;
import com.aldatro.video.ui.edit.handler.BaseEditHandler;
import com.aldatro.video.ui.edit.handler.CanvasBackgroundHandler;
import com.aldatro.video.ui.edit.handler.ClipOperationHandler;
import com.aldatro.video.ui.edit.handler.TextEditHandler;
import com.aldatro.video.ui.edit.handler.TextEditHandler2;
import com.aldatro.video.ui.edit.handler.callback.ReadyTimelineHost;
import com.aldatro.video.ui.edit.handler.callback.TimelineHost;
import com.aldatro.video.ui.edit.handler.canvas.AbstractPlaybackHandler;
import com.aldatro.video.ui.edit.handler.effect.LutFilterHandler;
import com.aldatro.video.ui.edit.imagefix.AspectRatio;
import com.aldatro.video.ui.edit.imagefix.CompositionHistoryManager;
import com.aldatro.video.ui.edit.puzzle.PuzzleUtils;
import com.aldatro.video.ui.edit.puzzleimg.PuzzleImgEffectHandler;
import com.aldatro.video.ui.edit.puzzleimg.render.PuzzleBitmapRenderer;
import com.aldatro.video.ui.edit.session.EditState;
import com.aldatro.video.ui.edit.view.TimelineEditorLayout;
import com.aldatro.video.ui.editor.file.FileUtils;
import com.aldatro.video.ui.template.model.LayerAssetComposition;
import com.aldatro.video.ui.template.model.MediaAsset;
import com.aldatro.video.ui.template.model.Puzzle;
import com.aldatro.video.ui.template.model.TemplateMediaAssetsComposition;
import com.aldatro.video.ui.template.model.VideoEffects;
import com.aldatro.video.ui.template.model.VideoTextEntity;
import com.aldatro.video.utils.HashUtils;
import com.aldatro.video.utils.MainThreadHelper;
import com.aldatro.video.utils.MediaFileUtils;
import com.aldatro.video.utils.MediaScanUtils;
import com.aldatro.video.utils.MediaUtils2;
import com.aldatro.video.utils.UserSession;
import com.aldatro.video.widget.ImageTipDialog;
import com.meicam.sdk.NvsLiveWindowExt;
import com.meicam.sdk.NvsRational;
import com.meicam.sdk.NvsStreamingContext;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

public class PuzzleImageEditor<T extends ReadyTimelineHost> extends AbstractPlaybackHandler<T, PuzzleImgEffectHandler> {
    private static final String TAG = "z";

    /**
     * Each handler field is set once in initHandlers and added to childHandlers. They all stay
     * null when there is no edit target, which is why every menu branch checks for null first.
     */
    protected ClipOperationHandler<ClipOperationHandler.ClipCallback> assetHandler;
    private CanvasBackgroundHandler<CanvasBackgroundHandler.BackgroundListener> clipHandler;
    private PuzzleImgPanel<?> mediaHandler;
    private TextEditHandler2<TextEditHandler2.TextEditCallback> textHandler;
    private LutFilterHandler<LutFilterHandler.LutEffectsListener> effectHandler;
    private PuzzleImgAdjustHandler layerHandler;
    private PuzzleImgStickerHandler stickerHandler;
    private PuzzleImgEditHandler<PuzzleImgEditHandler.Deletable> selectionHandler;

    public PuzzleImageEditor(EditState editState, NvsLiveWindowExt liveWindowExt, RelativeLayout containerLayout, TimelineEditorLayout timelineLayout, TemplateMediaAssetsComposition assetsComposition, Size canvasSize, Size playerSize, T target) {
        super(editState, new PuzzleImgEffectHandler(editState.getActivity(), assetsComposition, liveWindowExt, containerLayout, playerSize), liveWindowExt, containerLayout, timelineLayout, canvasSize, playerSize, target);
        this.containerLayout = containerLayout;
        // The timeline is built here, before initHandlers creates the panels that act on it.
        getEditor().buildTimeline();
        initHandlers();
    }

    // Dispatches a toolbar menu id to the handler that serves it.
    private void handleMenuAction(int menuId) {
        // Playback is stopped before any id is handled, including ids that fall to the default
        // branch.
        stopIfPlaying();

        switch (menuId) {
            case 3:
                if (textHandler != null) {
                    // Edit mode 1 is set before the menu opens, so the text panel opens in that
                    // mode.
                    textHandler.setEditMode(1);
                    textHandler.showEditMenu(getSelection());
                }
                return;
            case 6:
                // Deletes the selected asset's whole sibling group, not just the one layer; a null
                // group stops with no change.
                List<LayerAssetComposition> parent = PuzzleUtils.findSiblingLayers(getComposition2(), getEditor().findLayerOfAsset(getSelectedMediaAsset()));
                if (parent == null) {
                    return;
                }
                getEditor().removeLayers(parent);
                // The timeline is rebuilt only when syncMainDuration reports true, after the group
                // has left the editor.
                if (PuzzleUtils.syncMainDuration(getComposition2())) {
                    getEditor().buildTimeline();
                }
                // Layers are released only after the editor has dropped them.
                PuzzleUtils.releaseLayers(parent);
                // The host is told the timeline is ready, and then the selection is cleared so no
                // panel keeps a reference to the deleted asset.
                if (editTarget != null) {
                    ((ReadyTimelineHost) editTarget).onReady();
                }
                getEventBus().post(SelectedAsset.createEmpty());
                return;
            case 8:
                if (stickerHandler != null) {
                    stickerHandler.showEditMenu(getSelection());
                }
                return;
            case 9:
                if (effectHandler != null) {
                    effectHandler.bindFilterPanel(getSelection(), 0L);
                }
                return;
            case 10:
                if (clipHandler != null) {
                    clipHandler.refreshPanels(getSelection(), true);
                }
                return;
            case 16:
                if (layerHandler != null) {
                    layerHandler.showEditMenu(getSelection());
                }
                return;
            case 74:
                // Replaces the selected image with one picked from the gallery, with a limit of
                // one item.
                MediaFileUtils.pickImage(getActivity2(), 1, new OnResultCallbackListener<LocalMedia>() {
                    @Override
                    public void onResult(List<LocalMedia> result) {
                        try {
                            // An empty result list throws here; the catch below logs it and leaves
                            // the composition unchanged.
                            LocalMedia media = result.get(0);
                            String path = media.getLocalPath();
                            MediaAsset asset = getSelectedMediaAsset();
                            String original = getComposition2().getUrl(asset);
                            // Picking the file that is already in use returns at once, with
                            // nothing removed.
                            if (StringUtils2.isEqual(original, path)) {
                                return;
                            }
                            LayerAssetComposition layer = getEditor().findLayerOfAsset(asset);
                            // The rect is read from the layer before the asset is removed, so the
                            // new image can take over the same slot.
                            Puzzle.PuzzleRect rect = PuzzleUtils.getRectOfLayer(layer);
                            List<LayerAssetComposition> parent = PuzzleUtils.findSiblingLayers(getComposition2(), layer);
                            getEditor().removeAsset(asset);
                            PuzzleUtils.releaseLayers(parent);
                            // The rect map is rebuilt after the old layers are released, so it
                            // lists only the layers that remain.
                            PuzzleUtils.rebuildRectMap(getComposition2());
                            // The new image is added into the rect of the removed one. When
                            // addLayer returns null, the timeline is rebuilt and the selection
                            // cleared.
                            LayerAssetComposition assetComposition = PuzzleUtils.addMediaToRect(getComposition2(), media, rect);
                            if (assetComposition != null) {
                                stopPlayback();
                                ((ReadyTimelineHost) editTarget).onReady();
                                getEditor().rebuildAll();
                                getEventBus().post(new SelectedAsset(assetComposition.getAsset()));
                            } else {
                                getEditor().rebuildAll();
                                getEventBus().post(SelectedAsset.createEmpty());
                            }
                        } catch (Exception e) {
                            LogUtils.exception(TAG, e);
                        }
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                return;
            case 92:
            // All three ids go to the same panel, and the id itself is passed on so the panel can
            // choose what to show.
            case 94:
            case 105:
                if (mediaHandler != null) {
                    mediaHandler.bindAsset(getSelection(), menuId);
                }
                return;
            case 93:
                // This id only clears the selection.
                getEventBus().post(SelectedAsset.createEmpty());
                return;
            default:
                return;
        }
    }

    /**
     * Called on the main thread after the PNG has been written, with the folder and file name that
     * were used for it.
     */
    private void showSaveResultDialog(String targetPath, String fileName) {
        String path = FileUtils.joinPaths(targetPath, fileName);
        dismissLoadingDialogAsync();
        // Raises the stored export count by one, for example from 2 to 3, and posts an
        // ExportVipCheckEvent on the default bus.
        int limitCount = getActivity2().getSharedConfig().getInt("puzzle_img_limit");
        getActivity2().getSharedConfig().putInt("puzzle_img_limit", limitCount + 1);
        EventBus.getDefault().post(new ExportVipCheckEvent());
        ImageTipDialog dialog = new ImageTipDialog(getActivity2());
        dialog.setCallback(new ImageTipDialog.ImageTipCallback() {
            @Override
            public void onConfirm() {
                // Confirming asks the media scanner to index the saved file so the gallery can
                // show it.
                MediaScanUtils.INSTANCE.scanFile(getActivity2(), path);
            }

            @Override
            public void onDetail() {
                // The file is opened only when the joined path is not empty, and its base name is
                // passed along.
                if (!TextUtils.isEmpty(path)) {
                    MediaUtils2.openFile(path, org.apache.commons.io.FilenameUtils.getName(path));
                }
            }

            @Override
            public void cancel() {
                dialog.dismiss();
            }
        });
        dialog.showImage(path);
    }

    /**
     * Runs on the application executor thread, started by exportImage.
     */
    private void saveExtractedImage(Bitmap outputImage) {
        String targetPath = FileUtils.getTmpDownloadDir() + "imgs";
        // The name is the 16-character lowercase md5 of the current millisecond time, so each
        // export gets its own file name.
        String fileName = "extract_img_" + HashUtils.md5Lower16("" + System.currentTimeMillis()) + ".png";
        MediaFileUtils.saveBitmap(getActivity2(), outputImage, targetPath, fileName);
        // Writing the file happens on the background thread, but the dialog is built on the main
        // thread.
        MainThreadHelper.getInstance().runOnMain(() -> {
            showSaveResultDialog(targetPath, fileName);
        });
    }

    private void refreshPreview() {
        // Used after a deletion so the preview is re-seeked and the host refreshed.
        finishEdit();
    }

    /**
     * Runs when the canvas panel reports a new aspect ratio.
     */
    private void onImageChanged(AspectRatio ratio) {
        // The ratio is applied by its id, with false as the second flag.
        applyCanvasRatio(ratio.getId(), false);
        EventBus.getDefault().post(SelectedAsset.createEmpty());
        // The timeline is rebuilt after the ratio change, and the puzzle effect from the renderer
        // singleton's model is then added to that new timeline.
        getEditor().buildTimeline();
        getEditor().addPuzzleFx(PuzzleBitmapRenderer.getInstance().getModel());
    }

    private void refreshAfterChange() {
        // Reached through the selection panel's delete callback, which hands the removal to the
        // media panel.
        if (mediaHandler != null) {
            mediaHandler.removeSelectedImage();
        }
    }

    public void performMenuAction(int menuId) {
        // Public entry point for the host's toolbar; it does no more than pass the id on.
        handleMenuAction(menuId);
    }

    public void exportImage(String targetPath) {
        // When the media panel asks for its limit hint and the user session is not ready, the VIP
        // page opens and nothing is exported.
        if (isEditing() && !UserSession.getInstance().isReady()) {
            getActivity2().showVipPage("puzzle_img");
            return;
        }
        showLoading(BaseEditHandler.LoadingType.EXPORT_IMG);
        // Grabs the frame at the current time with a 1/1 rational. When the grab returns null,
        // nothing is saved and the loading dialog is dismissed.
        Bitmap outputImage = NvsStreamingContext.getInstance().grabImageFromTimeline(getTimeline(), getCurrentTime(), new NvsRational(1, 1));
        if (outputImage != null) {
            // The grabbed bitmap is captured by the lambda, and the save plus dialog run later,
            // off this call.
            JFTBaseApplication.instance.getExecutor().execute(() -> {
                saveExtractedImage(outputImage);
            });
        } else {
            // Without a frame, the loading dialog opened above is closed here.
            dismissLoadingDialogAsync();
        }
    }

    protected void initHandlers() {
        // Without a host no panel is created, and every handler field stays null.
        if (editTarget == null) {
            return;
        }
        // Each panel gets the shared edit state and the host's content layout, with its callback
        // wrapped by createEditCallback. The order of adding sets the order in childHandlers.
        childHandlers.add(assetHandler = new ClipOperationHandler(editState, createEditCallback((ClipOperationHandler.ClipCallback) (asset, index) -> {
        })));

        childHandlers.add(clipHandler = new CanvasBackgroundHandler(editState, ((ReadyTimelineHost) editTarget).getContentLayout(), createEditCallback(new CanvasBackgroundHandler.BackgroundListener() {
            @Override
            public void onRatioSelected(AspectRatio ratio) {
                // A chosen ratio resets the canvas and rebuilds the timeline through
                // onImageChanged.
                onImageChanged(ratio);
            }
        })));

        childHandlers.add(mediaHandler = new PuzzleImgPanel(editState, ((ReadyTimelineHost) editTarget).getContentLayout(), createEditCallback(new TimelineHost() {
        })));

        childHandlers.add(textHandler = new TextEditHandler2(editState, ((ReadyTimelineHost) editTarget).getContentLayout(), createEditCallback(new TextEditHandler2.TextEditCallback() {

            @Override
            public void addEntity(VideoTextEntity entity) {
                // A newly added text entity becomes the selection, through a bus event.
                EventBus.getDefault().post(new SelectedAsset(entity));
            }

            @Override
            public void removeEntity(VideoTextEntity entity) {

            }

            @Override
            public void updateEntity(VideoTextEntity entity) {

            }
        })));

        childHandlers.add(effectHandler = new LutFilterHandler(editState, ((ReadyTimelineHost) editTarget).getContentLayout(), createEditCallback(new LutFilterHandler.LutEffectsListener() {
            @Override
            public void onEffectRemoved(VideoEffects entity) {
                // Filter changes are applied straight to the editor: a removal deletes the effect
                // and an addition replaces it.
                getEditor().deleteVideoEffect(entity);
            }

            @Override
            public void onEffectAdded(VideoEffects effects) {
                getEditor().replaceEffect(effects);
            }
        })));

        childHandlers.add(layerHandler = new PuzzleImgAdjustHandler(editState, ((ReadyTimelineHost) editTarget).getContentLayout(), createEditCallback(new TimelineHost() {
        })));

        childHandlers.add(stickerHandler = new PuzzleImgStickerHandler(editState, ((ReadyTimelineHost) editTarget).getContentLayout(), createEditCallback(new TimelineHost() {
        })));

        childHandlers.add(selectionHandler = new PuzzleImgEditHandler(editState, ((ReadyTimelineHost) editTarget).getContentLayout(), createEditCallback((PuzzleImgEditHandler.Deletable) () -> {
            refreshAfterChange();
        })));

        for (BaseEditHandler<?> handler : childHandlers) {
            // Every panel is set not to align to the bottom.
            handler.setAlignBottom(false);
        }
    }

    @Override
    public void finishEdit() {
        // Does nothing while the engine plays, or when there is no timeline.
        if (getEngineState() == NvsStreamingContext.STREAMING_ENGINE_STATE_PLAYBACK) {
            // While the engine plays, the position changes all the time, so no re-seek is done.
            return;
        }

        if (getTimeline() == null) {
            return;
        }
        // Seeking to the engine's own current position with flag 0 refreshes the shown frame
        // without moving the playhead.
        seekTo(streamingContext.getTimelineCurrentPosition(getTimeline()), 0);
        // The host is then told the content changed and given the new duration and current time.
        if (editTarget != null && getTimeline() != null) {
            ((ReadyTimelineHost) editTarget).notifyChanged();
            ((ReadyTimelineHost) editTarget).updateTimeRange(getTimeline().getDuration(), getCurrentTime());
        }
    }

    public boolean isEditing() {
        // Without the media panel there is no limit hint, so export is never gated.
        if (mediaHandler == null) {
            return false;
        }
        return mediaHandler.shouldShowLimitHint();
    }

    public void onTimelinePositionChanged(long timelinePosition) {
        // Maps playback time to a horizontal inset: for position 2,500,000, duration 10,000,000
        // and sequence width 800, 0.25 × 800 gives 200. The division is done in float.
        int currentInset = Math.round((float) timelinePosition / getTimeline().getDuration() * timeline.getSequenceWidth());
        // The same inset is sent to every non-null child panel.
        for (BaseEditHandler<?> handler : childHandlers) {
            if (handler != null) {
                handler.onInsetChanged(currentInset);
            }
        }
    }

    public void onSelectedAssetChanged(SelectedAsset selectedAsset) {
        // The new selection is stored in the shared edit state, where getSelectedMediaAsset and
        // the panels read it.
        editState.setSelectedAsset(selectedAsset);
        if (getSelectedMediaAsset() != null) {
            if (!getComposition2().getAssets().contains(getSelectedMediaAsset())) {

            }
        }
    }

    @Override
    public void unregisterEvents() {
        // The base class is unregistered first, then each child panel, and last the shared
        // composition history instance is cleared.
        super.unregisterEvents();
        for (BaseEditHandler<?> handler : childHandlers) {
            if (handler != null) {
                handler.unregisterEvents();
            }
        }
        CompositionHistoryManager.Companion.getInstance().clear();
    }

    @Override
    public void handleEvent(BaseEvent event) {
        // The base class handles every event first; the branches below add editor-specific work.
        super.handleEvent(event);
        if (event instanceof SelectedAsset) {
            onSelectedAssetChanged((SelectedAsset) event);
        } else if (event instanceof ReConnectLiveWindowModule) {
            // After reconnecting, the timeline is attached to the live window again and the cached
            // position is restored into the edit state before the host range is updated.
            streamingContext.connectTimelineWithLiveWindowExt(getTimeline(), liveWindow);
            editState.setCurrentTime(((ReConnectLiveWindowModule) event).cachePlayPosition);
            if (editTarget != null) {
                ((ReadyTimelineHost) editTarget).updateTimeRange(getTimeline().getDuration(), getCurrentTime());
            }
            // The seek uses the cached position and passes true as the last flag.
            seek(((ReConnectLiveWindowModule) event).cachePlayPosition, 0, true);
        } else if (event instanceof DeleteMediaAsset) {
            DeleteMediaAsset deleteMediaAsset = (DeleteMediaAsset) event;
            // When an event carries both, the media asset is removed and the text entity is left.
            if (deleteMediaAsset.selectedMediaAsset != null) {
                getEditor().removeAsset(deleteMediaAsset.selectedMediaAsset);
            } else if (deleteMediaAsset.entity != null) {
                getEditor().removeTextEntities(deleteMediaAsset.entity);
            }
            // The preview refresh is posted to the main thread, and the selection is cleared right
            // after.
            MainThreadHelper.getInstance().runOnMain(() -> {
                refreshPreview();
            });
            EventBus.getDefault().post(SelectedAsset.createEmpty());
        } else if (event instanceof TextEditHandler.TextSelectedEvent) {
            // The text menu is opened only when the text panel is not already showing its content.
            if (textHandler != null && !textHandler.isContentShown()) {
                textHandler.showEditMenu(new SelectedAsset(((TextEditHandler.TextSelectedEvent) event).getEntity()));
            }
        }
    }

}
