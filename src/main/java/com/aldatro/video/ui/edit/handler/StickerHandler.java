/*
 * Manages sticker layers in the video editor: adding them from files, GIFs, mattes, doodles and
 * shapes, and editing, splitting, duplicating, deleting and segmenting them. Adding starts in
 * addStickerWithSize, which copies files on a background thread. StickerFileTask and GifLoadTask
 * then call back into addGifSticker on the main thread to build the MediaAsset, layer composition
 * and timeline item. Menu clicks arrive as function ids in statisticsFunc, which dispatches to
 * lazily created child handlers or local edit methods. Times from getCurrentTime and item configs
 * are in microseconds, while layer showingTime and TimeRange values built here are in seconds.
 */
package com.aldatro.video.ui.edit.handler;

import android.graphics.RectF;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.gson.JsonObject;

import com.base.basetoolutilsmodule.log.LogUtils;
import com.huawei.hms.mlsdk.imgseg.MLImageSegmentation;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnResultCallbackListener;
import com.aldatro.video.R;
import com.aldatro.video.a.SegmentationEffect;
import com.aldatro.video.model.BaseEvent;
import com.aldatro.video.model.DeleteMediaAsset;
import com.aldatro.video.model.FuncItemType;
import com.aldatro.video.model.ItemViewRefreshEvent;
import com.aldatro.video.model.ResetCompositionEvent;
import com.aldatro.video.model.SelectedAsset;
import com.aldatro.video.ui.audiofx.ImageSegmenter;
import com.aldatro.video.ui.edit.MaskEditPresenter;
import com.aldatro.video.ui.edit.OpacityHandler;
import com.aldatro.video.ui.edit.handler.callback.TimelineHandler;
import com.aldatro.video.ui.edit.handler.callback.TimelineHost;
import com.aldatro.video.ui.edit.handler.follow.FollowHandler;
import com.aldatro.video.ui.edit.handler.shape.ShapePaintPanel;
import com.aldatro.video.ui.edit.imagefix.EditItemType;
import com.aldatro.video.ui.edit.imagefix.KeyframeEditor;
import com.aldatro.video.ui.edit.imagefix.ObjectExtractor;
import com.aldatro.video.ui.edit.menu.MenuManager;
import com.aldatro.video.ui.edit.session.EditState;
import com.aldatro.video.ui.edit.view.ItemView;
import com.aldatro.video.ui.editor.file.FileUtils;
import com.aldatro.video.ui.template.model.LayerAssetComposition;
import com.aldatro.video.ui.template.model.MagicEffect;
import com.aldatro.video.ui.template.model.MediaAsset;
import com.aldatro.video.ui.template.model.Point;
import com.aldatro.video.ui.template.model.Sticker;
import com.aldatro.video.ui.template.model.TimeRange;
import com.aldatro.video.utils.MainThreadHelper;
import com.aldatro.video.utils.MediaFileUtils;

import java.io.File;
import java.util.List;

import org.libpag.PAGView;

public class StickerHandler<T extends StickerHandler.StickerHost> extends TimelineItemHandler<T> {

    private static final String TAG = "fa";

    /**
     * getHostLayout casts the edit target to this interface, so the target must implement it for
     * the mask editor to work.
     */
    public interface StickerHost extends TimelineHost {
        RelativeLayout getLayout();
    }


    private AnimationHandler<?> textHandler;
    private StickerHandler2<StickerHandler2.StickerCallback> subtitleHandler;
    private GifSearchHandler<GifSearchHandler.GifSearchListener> effectHandler;
    private AnchorHandler<?> filterHandler;
    private OpacityHandler<?> itemHandlerA;
    private BlendOpacityHandler<?> audioHandler;
    private MaskEditPresenter<MaskEditPresenter.MaskHost> itemHandlerB;
    private FlipHandler<TimelineHost> maskHandler;
    private KeyframeTransformHandler<?> transitionHandler;
    private DoodlePaintHandler<DoodlePaintHandler.DoodleSaveCallback> trackHandler;
    private FollowHandler<?> followHandler;
    private ShapePaintPanel<ShapePaintPanel.PaintCallback> trackingHandler;
    /**
     * Built in a field initializer, which runs after the superclass constructor, so getActivity2
     * must already work at that point.
     */
    private final ObjectExtractor assetEventHub = new ObjectExtractor(getActivity2());

    public StickerHandler(EditState editState, RelativeLayout container, TimelineHandler<T> editCallback) {
        super(editState, container, editCallback);
    }


    @Override
    protected int getLayoutRes() {
        return R.layout.item_layer_asset;
    }

    @Override
    public void showEditMenu(SelectedAsset selectedAsset) {
        super.showEditMenu(selectedAsset);
        // Pushes the main sticker menu, with statisticsFunc as its click callback.
        MenuManager.getInstance().push(FuncItemType.StickerMain, selectedAsset, this::statisticsFunc);
        // Each child handler is created once, on the first menu show, and registered in
        // childHandlers. Later shows reuse it, so the null checks in statisticsFunc only matter
        // before this method has run.
        if (subtitleHandler == null) {
            childHandlers.add(subtitleHandler = new StickerHandler2<>(this.editState, this.container, this.createEditCallback((StickerHandler2.StickerCallback)
                    (stickerFile, stickerUrl, stickerType) -> StickerHandler.this.addStickerFromIndexed(stickerFile, stickerUrl, stickerType))));
        }
        if (textHandler == null) {
            childHandlers.add(textHandler = new AnimationHandler<>(this.editState, this.container, this.createEditCallback(new TimelineHost() {
            })));
        }
        if (effectHandler == null) {
            childHandlers.add(effectHandler = new GifSearchHandler<>(this.editState, this.container, this.createEditCallback((GifSearchHandler.GifSearchListener) StickerHandler.this::addStickerFromPath)));
        }
        if (filterHandler == null) {
            childHandlers.add(filterHandler = new AnchorHandler<>(this.editState, this.container, this.createEditCallback(new TimelineHost() {
            })));
        }
        if (itemHandlerA == null) {
            childHandlers.add(itemHandlerA = new OpacityHandler<>(this.editState, this.container, this.createEditCallback(new TimelineHost() {

            })));
        }
        if (audioHandler == null) {
            childHandlers.add(audioHandler = new BlendOpacityHandler<>(this.editState, this.container, this.createEditCallback(new TimelineHost() {
            })));
        }
        if (itemHandlerB == null) {
            childHandlers.add(itemHandlerB = new MaskEditPresenter<>(this.editState, this.container, true, this.createEditCallback((MaskEditPresenter.MaskHost) StickerHandler.this::getHostLayout)));
        }
        if (transitionHandler == null) {
            childHandlers.add(transitionHandler = new KeyframeTransformHandler<>(this.editState, this.container, this.createEditCallback(new TimelineHost() {
            })));
        }
        if (maskHandler == null) {
            childHandlers.add(maskHandler = new FlipHandler<>(this.editState, this.createEditCallback(new TimelineHost() {
            })));
        }
        if (trackHandler == null) {
            childHandlers.add(trackHandler = new DoodlePaintHandler<>(this.editState, this.container, this.createEditCallback(new DoodlePaint())));
        }
        setDefaultDismissListener();
        refreshItems(ViewTag.TAG_VIEW_STICKER, true);
    }

    /**
     * Throws ClassCastException if editTarget does not implement StickerHost.
     */
    private RelativeLayout getHostLayout() {
        return ((StickerHost) this.editTarget).getLayout();
    }

    /**
     * Centres the sticker at (0.5, 0.5) and leaves the size null, so addGifSticker sizes it from
     * the editor.
     */
    private void addStickerFromPath(String url, String localPath) {
        addStickerWithSize(url, localPath, null, new Point(0.5, 0.5));
    }

    /**
     * The url doubles as the local path to copy, as used for matting results.
     */
    private void addStickerFromString(String url) {
        addStickerFromPath(url, url);
    }

    /**
     * Only the url is set here. File copying and metadata parsing happen off the main thread in
     * StickerFileTask.
     */
    private void addStickerWithSize(String url, String localPath, Point size, Point center) {
        final Sticker sticker = new Sticker();
        sticker.url = url;
        MainThreadHelper.getInstance().runOnBackground(new StickerFileTask(this, localPath, sticker, url, size, center));
    }

    private void addStickerFromIndexed(String url, String localPath, int index) {
        addStickerFromPath(url, localPath);
    }

    /**
     * Uses the rect's centre and size, e.g. left 100, right 300, top 50, bottom 150 gives centre
     * (200, 100) and size (200, 100).
     */
    private void addStickerWithRect(String image, RectF rect) {
        float cx = rect.left +  (rect.right - rect.left) / 2;
        float cy = rect.top +  (rect.bottom - rect.top) / 2;
        addStickerWithSize(image, image, new Point(rect.width(), rect.height()), new Point(cx, cy));
    }


    /**
     * Reached from GifLoadTask with at least one frame. The middle frame becomes the layer's
     * image: 5 frames give index 2, 2 frames give 1, 1 frame gives 0. The asset lasts 3,000,000
     * µs, which is 3 s. The layer is added to the composition, the editor and the timeline at the
     * current cursor time.
     */
    final void addGifSticker(Sticker sticker, Sticker.GifMetadata gifMetadata, Point size, Point center, PAGView pagView) {
        // Removes the temporary PAG view used to render the snapshot frame.
        if (pagView != null) {
            this.contentView.removeView(pagView);
        }
        this.recordEdit("添加贴纸");
        int frameIndex = gifMetadata.frames.size() >= 2 ? gifMetadata.frames.size() / 2 : 0;
        String uri = gifMetadata.frames.get(frameIndex);
        MediaAsset asset = new MediaAsset(uri, TimeRange.fromMicrosecond(0L, 3000000L),
                this.getComposition2().editorDirectory, MediaAsset.AssetType.PINP);
        if (center != null) {
            asset.metadata.center = center;
        }
        LayerAssetComposition composition = new LayerAssetComposition(asset, true);
        // Only non-static images keep the sticker on the layer. A plain image is carried by its
        // asset alone.
        if (!FileUtils.isStaticImageFile(sticker.url)) {
            composition.sticker = sticker;
        }

        // With no explicit size, the scale comes from KeyframeEditor for the editor size, and the
        // asset scale is set to 0.5.
        if (size == null) {
            composition.size = KeyframeEditor.getAssetScale(asset, this.getEditor().getSize());
            composition.asset.metadata.scale = 0.5f;
        } else {
            composition.size = size;
        }
        this.getComposition2().layers.add(composition);
        // Converts the cursor from microseconds to seconds, e.g. 4,500,000 becomes 4.5.
        composition.showingTime = getCurrentTime() / 1_000_000.d;
        this.getEditor().addLayer(composition);
        this.addStickerView(composition);
    }


    /**
     * Adds a timeline item named after the asset's file, starting at the cursor and lasting the
     * asset's duration. It then ends the edit and selects the new item.
     */
    private void addStickerView(LayerAssetComposition layerAssetComposition) {
        MediaAsset targetAsset = layerAssetComposition.asset;
        TimeRange range = targetAsset.getRange();
        ItemView.ItemConfig ic = this.addMusicItem(FileUtils.getFileName(this.getComposition2().getUrl(targetAsset)), this.getComposition2().getUrl(targetAsset),
                this.getCurrentTime(), range.getDurationL(), targetAsset, true, EditItemType.STICK, createLayerListener(layerAssetComposition));
        this.finishEdit();
        this.selectMediaAsset(ic.owner, targetAsset);
    }

    /**
     * Does nothing when no asset is selected or the editor has no layer for it.
     */
    private void duplicateSticker() {
        if (getSelectedMediaAsset() == null) {
            return;
        }
        LayerAssetComposition layerAssetComposition = this.getEditor().findLayerOfAsset(getSelectedMediaAsset());
        if (layerAssetComposition == null) {
            return;
        }
        // The copy is made by a JSON round trip of the found layer, so it carries that layer's
        // fields, and its showingTime is then moved to the cursor.
        LayerAssetComposition newComposition = new LayerAssetComposition((JsonObject) layerAssetComposition.toJson(),
                this.getComposition2().editorDirectory);
        newComposition.showingTime = getCurrentTime() / 1_000_000.d;
        this.getComposition2().layers.add(newComposition);
        this.getEditor().addLayer(newComposition);
        this.addStickerView(newComposition);
        // Posts a selection event for the copy's asset.
        getEventBus().post(new SelectedAsset(newComposition.asset));
    }


    /**
     * Null is ignored. The edit is recorded before the type check, so an object of any other type
     * records an edit but removes nothing. Removing a plain MediaAsset also refreshes the subtitle
     * handler's fragments.
     */
    private void deleteItem(Object object) {
        if (object == null) return;
        this.recordEdit("删除");
        if (object instanceof MediaAsset) {
            this.getEditor().removeAsset((MediaAsset) object);
            if (subtitleHandler != null) {
                subtitleHandler.refreshFragments();
            }
        } else if (object instanceof LayerAssetComposition) {
            MediaAsset layer = ((LayerAssetComposition)object).asset;
            this.getEditor().removeAsset(layer);
        }
    }

    /**
     * The superclass handles the id first. Some actions are reachable by two ids: 6/36869 delete,
     * 26/36867 split at the cursor, and 70/36865 duplicate.
     */
    @Override
    public void statisticsFunc(int funId) {
        super.statisticsFunc(funId);
        switch (funId) {
            case 6:
            case 36869:
                this.removeSelected(obj -> deleteItem(obj));
                break;
            case 20:
                if (textHandler != null) {
                    textHandler.showEditMenu(getSelection());
                }
                break;
            case 26:
            case 36867:
                splitStickerAtCursor();
                break;
            case 28:
                if (effectHandler != null) {
                    effectHandler.showEditMenu(getSelection());
                }
                break;
            case 29:
                if (maskHandler != null) {
                    maskHandler.flipVertical(this.getSelectedMediaAsset());
                }
                break;
            case 30:
                if (maskHandler != null) {
                    maskHandler.flipHorizontal(this.getSelectedMediaAsset());
                }
                break;
            case 36:
                if (filterHandler != null) {
                    filterHandler.showEditMenu(getSelection());
                }
                break;
            case 37:
                segmentPortrait();
                break;
            case 41:
                if (itemHandlerA != null) {
                    itemHandlerA.showEditMenu(getSelection());
                }
                break;
            case 52:
                if (subtitleHandler != null) {
                    subtitleHandler.showEditMenu(getSelection());
                }
                break;
            case 70:
            case 36865:
                duplicateSticker();
                break;
            case 78:
                if (audioHandler != null) {
                    audioHandler.showEditMenu(getSelection());
                }
                break;
            case 80:
                // The matting result path is added as a new sticker at the default centre.
                assetEventHub.startMatting(path -> addStickerFromString(path));
                break;
            case 82:
                if (itemHandlerB != null) {
                    itemHandlerB.showEditMenu(getSelection());
                }
                break;
            case 86:
                // Picks one image with GIFs allowed. The cut path is preferred, falling back to
                // the real path, and any exception while adding is logged and swallowed.
                MediaFileUtils.pickImagesWithConfig(this.getActivity2(), 1, true, builder -> builder.setGif(true), new OnResultCallbackListener<LocalMedia>() {
                    @Override
                    public void onResult(List<LocalMedia> result) {
                        try {
                            if (result != null && result.size() > 0) {
                                LocalMedia media = result.get(0);
                                String cutPath = media.getCutPath();
                                if (TextUtils.isEmpty(cutPath)) {
                                    cutPath = media.getRealPath();
                                }
                                addStickerFromPath(cutPath, cutPath);
                            }
                        } catch (Exception e) {
                            LogUtils.exception(TAG, e);
                        }
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                break;
            case 87:
                if (transitionHandler != null) {
                    transitionHandler.showEditMenu(getSelection());
                }
                break;
            case 88:
                // Opens a sub-menu whose clicks come back to this method.
                MenuManager.getInstance().push(FuncItemType.StickAssetEdit, getSelection(), this::statisticsFunc);
                break;
            case 98:
                if (trackHandler != null) {
                    trackHandler.showEditMenu(getSelection());
                }
                break;
            // Stretches the selected sticker over the whole timeline: range 0 to the timeline
            // duration in seconds, and showingTime 0. The range is changed even if no layer is
            // found, but only a found layer is updated in the editor.
            case 106:
                MediaAsset targetAsset = this.getSelectedMediaAsset();
                if (targetAsset == null) {
                    break;
                }

                recordEdit("铺满");
                LayerAssetComposition composition = this.getEditor().findLayerOfAsset(targetAsset);
                targetAsset.range = new TimeRange(0, this.getEditor().getTimelineDurationSeconds());
                if (composition != null) {
                    composition.showingTime = 0;
                    this.getEditor().updateLayer(composition);
                }
                this.refreshItems(ViewTag.TAG_VIEW_STICKER, false);
                break;
            case 110:
                // Created on first use, and not added to childHandlers.
                if (followHandler == null) {
                    followHandler = new FollowHandler<>(this.editState, this.container, this.createEditCallback(new TimelineHost() {
                    }));
                }
                followHandler.showEditMenu(getSelection());
                break;
            case 120:
                // Created on first use. A finished shape is added as a sticker at the returned
                // rect.
                if (trackingHandler == null) {
                    childHandlers.add(trackingHandler = new ShapePaintPanel<>(this.editState, this.container, this.createEditCallback(
                            (ShapePaintPanel.PaintCallback) (dstPath, rect) -> StickerHandler.this.addStickerWithRect(dstPath, rect))));
                }
                trackingHandler.showEditMenu(this.getSelection());
                break;
            case 36866:
                splitStickerAt(true);
                break;
            case 36868:
                splitStickerAt(false);
                break;
            default:
                break;
        }

    }

    /**
     * Splits at the cursor into a shortened original and a new layer for the rest. E.g. start
     * 2,000,000 µs and duration 3,000,000 µs give an end of 5,000,000; a cursor at 3,500,000
     * leaves 1,500,000 on the left and puts a 1.5 s copy at 3.5 s. A cursor outside start..end
     * returns silently.
     */
    private void splitStickerAtCursor() {
        MediaAsset targetAsset = this.getSelectedMediaAsset();
        if (null == targetAsset) return;
        LayerAssetComposition composition = this.getEditor().findLayerOfAsset(targetAsset);
        if (null == composition) return;


        long currentTime = this.getCurrentTime();
        long assetStart = composition.getShowingTimeL();
        long assetEnd = assetStart + targetAsset.getRange().getDurationL();
        if (currentTime < assetStart) return;
        if (currentTime > assetEnd) return;



        long lDuration = currentTime - assetStart;
        // Only the left part is checked against tickMillis, and the user gets a toast when
        // it is too short.
        if (!(lDuration >= tickMillis)) {
            getActivity2().showToast("分割最短时间为0.1s");
            return;
        }
        recordEdit("贴纸分割");

        // left duration
        targetAsset.getRange().setDuration(lDuration);
        // Keeps the selected timeline item's duration in step with the trimmed asset.
        ItemView.ItemConfig itemConfig = this.selectedItem.getItemConfig();
        itemConfig.duration = targetAsset.getRange().getDurationL();
        this.getEditor().reloadAsset(targetAsset);
        refreshSelected();

        // right part
        lDuration = assetEnd - currentTime;

        // The copy's range restarts at 0 with the right part's length converted to seconds.
        LayerAssetComposition newComposition = composition.copy(this.getComposition2().editorDirectory);
        newComposition.asset.range = new TimeRange(0, (double) lDuration / microsPerSecond);
        this.getComposition2().layers.add(newComposition);
        newComposition.showingTime = getCurrentTime() / 1_000_000.d;
        this.getEditor().addLayer(newComposition);
        this.addStickerView(newComposition);
    }

    /**
     * Trims the selected sticker at the cursor without creating a new layer. With left true, it
     * drops the part before the cursor and moves showingTime there: start 2 s, end 5 s, cursor 3 s
     * gives start 3 s and duration 2 s. With left false, it keeps start to cursor, giving duration
     * 1 s. A cursor outside the sticker, or at the edge that would leave zero length, returns.
     */
    private void splitStickerAt(boolean left) {
        MediaAsset targetAsset = this.getSelectedMediaAsset();
        if (null == targetAsset) return;
        LayerAssetComposition composition = this.getEditor().findLayerOfAsset(targetAsset);
        if (null == composition) return;


        long currentTime = this.getCurrentTime();
        long assetStart = composition.getShowingTimeL();
        long assetEnd = assetStart + targetAsset.getRange().getDurationL();
        if (left) {
            // right part
            long lDuration = assetEnd - currentTime;
            if (currentTime < assetStart || lDuration <= 0) {
                return;
            }
            recordEdit("分割左边");

            composition.showingTime = (double) currentTime / microsPerSecond;
            targetAsset.getRange().setDuration(lDuration);
            ItemView.ItemConfig ic = this.selectedItem.getItemConfig();
            ic.duration = targetAsset.getRange().getDurationL();
            ic.startTime = (long) (composition.showingTime * microsPerSecond);
        } else {
            long lDuration = currentTime - assetStart;
            if (lDuration <= 0 || currentTime >= assetEnd) {
                return;
            }
            recordEdit("分割右边");
            targetAsset.getRange().setDuration(lDuration);
            ItemView.ItemConfig ic = this.selectedItem.getItemConfig();
            ic.duration = targetAsset.getRange().getDurationL();
        }
        this.getEditor().reloadAsset(targetAsset);
        // Makes sure the selected item is shown after its bounds change.
        this.selectedItem.setVisibility(View.VISIBLE);
        this.refreshSelected();
    }

    /**
     * Videos use body segmentation into a magic effect file, and images are replaced by a
     * segmented foreground png. An existing body-segment effect on a video is first reset to an
     * empty MagicEffect and reloaded. A video still in face segment mode then gets a toast and
     * stops. On success the new effect is set and reloaded. An error does nothing, so the reset
     * stays.
     */
    private void segmentPortrait() {
        MediaAsset targetAsset = this.getSelectedMediaAsset();
        if (targetAsset == null) {
            return;
        }

        if (targetAsset.getMediaType() == MediaAsset.MediaType.VIDEO) {
            MagicEffect magicEffect = targetAsset.magicEffect;
            if (magicEffect != null && "video_body_segment".equals(magicEffect.type)) {
                MagicEffect effect = new MagicEffect();
                targetAsset.magicEffect = effect;
                this.getEditor().reloadAsset(targetAsset);
                this.finishEdit();
            }
            if (targetAsset.isInFaceSegmentMode(this.getComposition2().editorDirectory)) {
                this.getActivity2().showToast("视频已经分割，无法继续分割");
                return;
            }

            MagicEffect effect = new MagicEffect("video_body_segment", true);

            new SegmentationEffect().startSegmentation(getActivity2(), getComposition2().getUrl(targetAsset), effect.createFileUri(this.getComposition2().editorDirectory, targetAsset.getCompositionUri())
                    , new SegmentationEffect.SegmentationListener() {
                        @Override
                        public void onSuccess(String result) {
                            recordEdit("人像分割");
                            targetAsset.magicEffect = effect;
                            getEditor().reloadAsset(targetAsset);
                            finishEdit();
                        }

                        @Override
                        public void onError(String message) {

                        }
                    });

        } else {
            ImageSegmenter.getInstance().segmentFromUrl(this.getActivity2(), getComposition2().getUrl(targetAsset), (imageSegmentation) -> applyPortraitSegmentation(targetAsset, imageSegmentation));
        }
    }

    /**
     * Saves the segmented foreground as a randomly named png under the editor's assets folder and
     * judges success by whether the file exists. On success it points the asset at that file,
     * reloads it and refreshes the callback. Otherwise it shows a failure toast.
     */
    private void applyPortraitSegmentation(MediaAsset targetAsset, MLImageSegmentation imageSegmentation) {
        String assetsDir = FileUtils.joinPaths(this.getComposition2().editorDirectory, "assets", FileUtils.generateRandomPngName());
        FileUtils.saveBitmapAsPng(imageSegmentation.foreground, assetsDir);
        File maskFile = new File(assetsDir);
        if (maskFile.exists()) {
            recordEdit("人像分割");
            targetAsset.setRealPath(assetsDir, this.getComposition2().editorDirectory, MediaAsset.AssetType.Asset);
            this.getEditor().reloadAsset(targetAsset);
            if (editCallback != null) {
                editCallback.refresh();
            }
        } else {
            this.getActivity2().showToast("分割失败");
        }
    }


    public KeyframeTransformHandler<?> getTransitionHandler() {
        return transitionHandler;
    }

    /**
     * True only once the mask editor exists and its content is shown.
     */
    public boolean isItemHandlerActive() {
        return itemHandlerB != null && itemHandlerB.isContentShown();
    }

    /**
     * A reset rebuilds the sticker items, a refresh event syncs them, and a delete event runs the
     * same path as menu id 6. Exceptions are logged with their message and not rethrown.
     */
    @Override
    public void handleEvent(BaseEvent event) {
        super.handleEvent(event);
        try {
            if (event instanceof ResetCompositionEvent) {
                this.refreshItems(ViewTag.TAG_VIEW_STICKER, false);
            }else if (event instanceof ItemViewRefreshEvent) {
                this.syncStickerItems();
            } else if (event instanceof DeleteMediaAsset) {
                this.statisticsFunc(6);

            }
        } catch (Exception e) {
            LogUtils.error("handEvent", e.getMessage());
        }
    }

    /**
     * A saved doodle image becomes a sticker sized and centred on the returned rect.
     */
    private class DoodlePaint implements DoodlePaintHandler.DoodleSaveCallback {
        @Override
        public void onImageSaved(String path, RectF rectF) {
            StickerHandler.this.addStickerWithRect(path, rectF);
        }
    }
}
