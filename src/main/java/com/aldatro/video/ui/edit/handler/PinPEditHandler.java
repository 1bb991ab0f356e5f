/*
 * Drives picture-in-picture editing on the timeline. It adds overlay layers from picked or matted
 * media, then copies, splits, cuts, replaces, segments and exports frames of the selected layer,
 * and passes other adjustments to child handlers. Menu keys arrive in statisticsFunc, which
 * dispatches to the private operations. Most operations record an edit with recordEdit, change the
 * MediaAsset range or the composition layers, reload the asset in the timeline controller and
 * update the selected ItemView's config. showEditMenu must run first: it pushes the main menu and
 * creates most child handlers, and statisticsFunc skips keys whose handler is still null.
 */
package com.aldatro.video.ui.edit.handler;

import com.google.gson.JsonObject;
import com.aldatro.video.ui.edit.handler.callback.TimelineHandler;
import com.aldatro.video.ui.edit.handler.callback.TimelineHost;
import android.graphics.Bitmap;
import android.widget.RelativeLayout;

import com.base.basetoolutilsmodule.log.LogUtils;
import com.base.basetoolutilsmodule.text.StringUtils2;
import com.huawei.hms.mlsdk.imgseg.MLImageSegmentation;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnResultCallbackListener;
import com.aldatro.video.base.JFTBaseApplication;
import com.aldatro.video.model.BaseEvent;
import com.aldatro.video.model.DeleteMediaAsset;
import com.aldatro.video.model.FuncItemType;
import com.aldatro.video.model.ItemViewRefreshEvent;
import com.aldatro.video.model.ResetCompositionEvent;
import com.aldatro.video.model.SelectedAsset;
import com.aldatro.video.a.SegmentationEffect;
import com.aldatro.video.ui.edit.MaskEditPresenter;
import com.aldatro.video.ui.edit.OpacityHandler;
import com.aldatro.video.ui.edit.handler.follow.FollowHandler;
import com.aldatro.video.ui.edit.imagefix.EditItemType;
import com.aldatro.video.ui.edit.imagefix.IconLoader;
import com.aldatro.video.ui.edit.imagefix.ImageCropper;
import com.aldatro.video.ui.edit.imagefix.KeyframeEditor;
import com.aldatro.video.ui.edit.imagefix.ObjectExtractor;
import com.aldatro.video.ui.edit.menu.MenuManager;
import com.aldatro.video.ui.edit.session.EditState;
import com.aldatro.video.ui.edit.view.ItemView;
import com.aldatro.video.ui.edit.view.ItemView.ItemConfig;
import com.aldatro.video.ui.editor.bitmap.MediaFileHelper;
import com.aldatro.video.ui.editor.file.FileUtils;
import com.aldatro.video.ui.audiofx.ImageSegmenter;
import com.aldatro.video.ui.template.model.LayerAssetComposition;
import com.aldatro.video.ui.template.model.MagicEffect;
import com.aldatro.video.ui.template.model.MediaAsset;
import com.aldatro.video.ui.template.model.TimeRange;
import com.aldatro.video.ui.template.timeline.TemplateTimelineController;
import com.aldatro.video.utils.MainThreadHelper;
import com.aldatro.video.utils.MediaFileUtils;
import com.meicam.sdk.NvsAVFileInfo;
import com.meicam.sdk.NvsClip;

import java.io.File;
import java.util.List;
import java.util.UUID;

/**
 * 画中画编辑控制器
 *
 */
public class PinPEditHandler<T extends PinPEditHandler.ContainerProvider> extends TimelineItemHandler<T> {
    /**
     * Built once, when the handler is constructed, from the activity available at that time. Key
     * 80 starts matting with it, and the resulting path goes to onPathPicked.
     */
    private final ObjectExtractor objectExtractor = new ObjectExtractor(getActivity2());
    //region 编辑控制
    private VolumeHandler<VolumeHandler.VolumeListener> volumeHandler;
    private AnimationHandler<?> animationHandler;
    private OpacityHandler<?> opacityHandler;
    private BlendOpacityHandler<?> blendOpacityHandler;
    private MaskEditPresenter<MaskEditPresenter.MaskHost> maskPresenter;
    private ChromaKeyHandler<?> chromaKeyHandler;
    private KeyframeTransformHandler<?> keyframeTransformHandler;

    private FlipHandler<TimelineHost> flipHandler;
    private RotateHandler<TimelineHost> rotateHandler;
    private SpeedHandler<SpeedHandler.Pausable> speedHandler;
    private LutFilterHandler<?> lutFilterHandler;
    private AdjustHandler<?> adjustHandler;
    /**
     * followHandler and adjustHandler are not made by initControllers. They are created on demand
     * in statisticsFunc (keys 110 and 16), and only adjustHandler is also added to childHandlers.
     */
    private FollowHandler<?> followHandler;

    //endregion
    public PinPEditHandler(EditState editState, RelativeLayout container, TimelineHandler<T> editCallback) {
        // All shared state goes to the superclass; child handlers are created later, in
        // initControllers.
        super(editState, container, editCallback);

    }

    //region 画中画操作
    private ItemConfig addImageLayer(LayerAssetComposition layer) {
        // Creates the timeline item for an image layer at the playhead. Its length is the range
        // duration, not divided by speed, unlike addVideoLayer. It then finishes any open edit and
        // selects the new item, so that following menu keys act on it.
        MediaAsset asset = layer.asset;
        TimeRange displayTimeRange = asset.getRange();
        String realPath = getComposition2().getUrl(asset);
        // The item is labelled with the file name of the resolved URL, and it gets
        // createLayerListener(layer) so its callbacks map back to this layer.
        ItemConfig config = addMusicItem(FileUtils.getFileName(realPath),
                realPath,
                getCurrentTime(), displayTimeRange.getDurationL(),layer,
                true, EditItemType.LAYER, createLayerListener(layer));

        finishEdit();
        selectMediaAsset(config.owner, asset);
        // Callers such as cutLayer change trim fields on this returned config after the item
        // already exists.
        return config;
    }

    /**
     * Video variant: the timeline length is the source duration divided by speed. For example,
     * 4,000,000 at speed 2 gives 2,000,000. It also loads a thumbnail asynchronously.
     */
    private ItemConfig addVideoLayer(LayerAssetComposition layer) {
        MediaAsset asset = layer.asset;
        TimeRange displayTimeRange = asset.getRange();
        String realPath = getComposition2().getUrl(asset);

        ItemConfig config = addMusicItem(FileUtils.getFileName(realPath),
                realPath,
                getCurrentTime(),
                (long) (displayTimeRange.getDurationL() / asset.speed),
                layer,
                true, EditItemType.LAYER, createLayerListener(layer));
        finishEdit();
        selectMediaAsset(config.owner, asset);
        // The thumbnail frame is taken at the middle of the used range, so start 1,000,000 with
        // duration 4,000,000 reads 3,000,000. The callback re-reads config.owner and skips a null
        // item.
        IconLoader.getInstance().loadIcon(getComposition2().getUrl(asset), displayTimeRange.getStartTimeL() + displayTimeRange.getDurationL()/2, bitmap -> {
            ItemView item = config.owner;
            if (item != null) {
                item.setImage(bitmap);
            }
        });
        return config;
    }
//endregion

    //region 画中画 相关功能
    /**
     * 添加画中画动作
     *
     */
    private void pickMediaForPinP() {

        // The picker allows one item. Only the first result is used, and a null or empty list does
        // nothing. Exceptions while adding are logged, not rethrown.
        MediaFileUtils.openAllMediaPickerWithPreview(getActivity2(), 1, true, false, new OnResultCallbackListener<LocalMedia>() {
            @Override
            public void onResult(List<LocalMedia> result) {
                try {
                    if (result != null && result.size() > 0) {
                        LocalMedia item = result.get(0);
                        addPinPFromPath(item.getRealPath(), item.getDuration());
                    }
                } catch (Exception e) {
                    LogUtils.exception(className, e);
                }
            }

            @Override
            public void onCancel() {

            }
        });
    }
    /**
     * Builds a PINP asset and layer from a file path and places it at the playhead. A duration of
     * zero or less falls back to 3000 before the division by 1000.0, so the range becomes 0.0 to
     * 3.0 in the double values TimeRange takes.
     */
    private void addPinPFromPath(String imgPath, long duration) {
        if (duration <= 0) {
            duration = 3000L;
        }
        recordEdit("添加画中画");
        TimeRange range =  new TimeRange(0.0, duration / 1000.0);
        MediaAsset asset = new MediaAsset(imgPath, range,getComposition2().editorDirectory,MediaAsset.AssetType.PINP);
        LayerAssetComposition layer = new LayerAssetComposition(asset, false);
        // Size is computed from the asset and the output resolution, and then metadata.scale is
        // fixed at 0.5 for every new PinP.
        layer.size = KeyframeEditor.getAssetScale(asset, getEditor().getResolutionSize());

        asset.metadata.scale = 0.5f;
        // The layer joins the composition's layer list before its timeline item is built and
        // before the controller's addLayer. This means getComposition2 already lists it while
        // addImageLayer or addVideoLayer run.
        getComposition2().layers.add(layer);
        // showingTime holds the playhead divided by 1E06, so 2,500,000 becomes 2.5.
        layer.showingTime = getCurrentTime() / 1E06;
        if (asset.getMediaType() == MediaAsset.MediaType.IMAGE){
            // Images ignore the passed duration and always get 3000000L, whatever the picker or
            // matting reported.
            asset.range.setDuration(3000000L);
            addImageLayer(layer);
        }else {

            addVideoLayer(layer);
        }
        // The controller receives the layer last, after the timeline item and its selection exist.
        getEditor().addLayer(layer);

    }

    /**
     * Duplicates the selected layer. Without a selection, or when the controller finds no layer
     * for it, it returns before recordEdit, so no edit is recorded.
     */
    private void copyLayer() {
        if (getSelectedMediaAsset() == null) {
            return;
        }
        LayerAssetComposition layer = getEditor().findLayerOfAsset(getSelectedMediaAsset());
        if (layer == null) {
            return;
        }
        recordEdit("复制画中画");
        // A JSON round trip builds an independent copy of the layer, asset settings included,
        // rooted in the same editor directory.
        LayerAssetComposition copy = new LayerAssetComposition((JsonObject) layer.toJson(), editState.getTemplateComposition().editorDirectory);
        editState.getTemplateComposition().layers.add(copy);

        long ct = getCurrentTime();
        // The copy keeps the source's range and settings but is moved to start at the playhead.
        copy.showingTime = ct / 1E06;
        if (getSelectedMediaAsset().getMediaType() == MediaAsset.MediaType.IMAGE){
        addImageLayer(copy);
        }else {

            addVideoLayer(copy);
        }
        getEditor().addLayer(copy);


    }

    /**
     * For an image, the cropper opens directly on the file with an empty result path. For a video,
     * a loading state is shown and exportFrameAsync decodes the frame at timeline time "is" on the
     * application executor. Both paths need a controller and a selection.
     */
    private void exportFrameAtTime(final long is) {
        TemplateTimelineController controller = getEditor();
        if (controller == null) {
            return;
        }
        MediaAsset assets = getSelectedMediaAsset();
        if (assets == null) {
            return;
        }
        if (assets.getMediaType() == MediaAsset.MediaType.IMAGE){
            ImageCropper.Companion.startCrop(getActivity2(), getComposition2().getUrl(assets), "", 10021);
        }else {
            showLoading(BaseEditHandler.LoadingType.NONE);
            JFTBaseApplication.instance.getExecutor().execute(() -> exportFrameAsync(controller, assets, is));
        }
    }

    /**
     * 图层分割
     *
     * @param isLeft 是否向左分割
     */
    private void splitLayer(boolean isLeft) {
        // Trims the selected layer in place at the playhead; no new layer is created. The isLeft
        // branch keeps the part from the playhead to the end, and the other branch keeps the part
        // from the start to the playhead.
        MediaAsset asset = getSelectedMediaAsset();
        if (asset == null) return;
        LayerAssetComposition layer = getEditor().findLayerOfAsset(asset);
        if (layer == null) {
            return;
        }
        long ct = getCurrentTime();
        if (isLeft){
            TimeRange range = asset.getRange();
            long startTime = getEditor().getAssetTimeRange(asset).getStartTimeL();
            // In and out points here are the range bounds divided by speed, which puts them on the
            // timeline scale.
            long pinpInPoint = (long) (range.getStartTimeL() / asset.speed);
            long pinpOutPoint = (long) ((range.getDurationL() + range.getStartTimeL()) / asset.speed);
            // ct becomes a source-scale position. Example: range start 1,000,000, duration
            // 4,000,000, speed 1, timeline start 5,000,000, playhead 6,000,000. This gives in
            // point 1,000,000, out point 5,000,000 and ct 2,000,000.
            ct -= (startTime - pinpInPoint);

            // addTime is the source length from ct to the out point, times speed; in the example
            // it is 3,000,000. If the playhead is at or past the end, the result is zero or less
            // and the method returns before recording.
            long addTime = (long) ((pinpOutPoint - ct) * asset.speed);
            if (addTime <= 0) return;

            recordEdit("分割左边");

            // A playhead before the trimmed start (ct < 0) resets the start to 0 and shortens the
            // duration by the gap. For video, the length is capped at the file's duration.
            if (ct < 0) {
                range.setStartTime(0);
                NvsAVFileInfo baseInfo = asset.getFileInfo();
                if (baseInfo != null && asset.getMediaType() == MediaAsset.MediaType.VIDEO) {
                    addTime = Math.min(addTime + (long) (ct * asset.speed.floatValue()), baseInfo.getDuration());
                }
                range.setDuration(addTime);
            } else {
                // With ct not negative, the range starts at ct times speed and keeps addTime. In
                // the example that is start 2,000,000 and duration 3,000,000.
                range.setStartTime((long) (asset.speed.floatValue() * ct));
                range.setDuration(addTime);
            }
            // The trimmed layer now begins on the timeline at the playhead.
            layer.showingTime = (double) getCurrentTime() / microsPerSecond;
            // The selected item's config is updated directly so the track matches without
            // rebuilding it. Video durations are divided by speed and image durations are not.
            ItemConfig baseConfig = selectedItem.getItemConfig();
            if (asset.getMediaType() == MediaAsset.MediaType.VIDEO){
                baseConfig.duration = (long) (asset.getRange().getDurationL() / asset.speed);
                baseConfig.startTime = (long) (layer.showingTime*microsPerSecond);
            }else {
                baseConfig.duration = asset.getRange().getDurationL();
                baseConfig.startTime =  (long) (layer.showingTime*microsPerSecond);

            }

        }else {
            TimeRange range = asset.getRange();
            long startTime = getEditor().getAssetTimeRange(asset).getStartTimeL();
            long newInPoint = (long) (range.getStartTimeL() / asset.speed);
            long newOutPoint = (long) ((range.getDurationL() + range.getStartTimeL()) / asset.speed);
            newOutPoint -= newInPoint;
            // The two subtractions together leave ct as the playhead minus the layer's timeline
            // start. Example: start 5,000,000, playhead 6,000,000, speed 2 gives 1,000,000, then
            // 2,000,000 of source after the multiplication.
            ct -= (startTime - newInPoint);
            ct -= newInPoint;

            ct *= asset.speed.floatValue();

            // A playhead at or before the layer start, or at or after its end, returns before
            // recordEdit, so no undo entry is made.
            if (ct <= 0 || ct >= range.getDurationL()) return;

            recordEdit("分割右边");

            NvsAVFileInfo previous = asset.getFileInfo();
            if (previous != null && asset.getMediaType() == MediaAsset.MediaType.VIDEO) {
                // For video, the new duration is capped at the file duration minus the range
                // start, so the range cannot reach past the file.
                ct = Math.min(previous.getDuration() - range.getStartTimeL(), ct);
            }
            range.setDuration(ct);
            ItemConfig baseConfig = selectedItem.getItemConfig();
            if (asset.getMediaType() == MediaAsset.MediaType.VIDEO){
                baseConfig.duration = (long) (asset.getRange().getDurationL() / asset.speed);
                // The video item's trim end follows its trim start by the new source length ct.
                baseConfig.trimOutTime = baseConfig.trimInTime + ct;
            }else {
                baseConfig.duration = asset.getRange().getDurationL();
            }
        }
        // Both branches end by reloading the asset in the controller and refreshing the selected
        // item.
        getEditor().reloadAsset(asset);
        refreshSelected();
    }

    /**
     * Replaces the selected layer's content with a person cutout. Videos and images take separate
     * segmentation paths.
     */
    private void segmentPerson() {
        MediaAsset asset = getSelectedMediaAsset();
        if (asset == null) {
            return;
        }
        if (asset.getMediaType() == MediaAsset.MediaType.VIDEO){
            // A video already in face-segment mode gets a toast and is left unchanged.
            if (asset.isInFaceSegmentMode(getComposition2().editorDirectory)) {
                getActivity2().showToast("视频已经分割，无法继续分割");
                return;
            }
            MagicEffect magicEffect = new MagicEffect("video_body_segment", true);
            SegmentationEffect segmentationEffect = new SegmentationEffect();
            // Output goes to a file URI derived from the MagicEffect and the asset's composition
            // URI. The edit is recorded and the effect attached only in onSuccess; onError leaves
            // the asset untouched.
            segmentationEffect.startSegmentation(getActivity2(), getComposition2().getUrl(asset), magicEffect.createFileUri(getComposition2().editorDirectory, asset.getCompositionUri()), new SegmentationEffect.SegmentationListener() {
                @Override
                public void onSuccess(String s) {
                    recordEdit("人像分割");
                    asset.magicEffect = magicEffect;
                    getEditor().reloadAsset(asset);
                    finishEdit();
                }

                @Override
                public void onError(String s) {

                }
            });
        }else {
            // Images are segmented by ImageSegmenter, and applySegmentation handles the result.
            ImageSegmenter.getInstance().segmentFromUrl(getActivity2(), getComposition2().getUrl(asset), result -> {
                applySegmentation(asset, result);
            });
        }

    }
    private void replaceMedia() {
        // The picker's duration limit is the current clip length, out point minus in point.
        // Without a clip in the controller the method returns.
        NvsClip clip = getEditor().getClipOfAsset(getSelectedMediaAsset());
        if (clip == null) return;
        long outPoint = clip.getOutPoint() - clip.getInPoint();
        MediaFileUtils.openAllMediaPickerWithDuration(getActivity2(), outPoint, new OnResultCallbackListener<LocalMedia>() {
            @Override
            public void onResult(List<LocalMedia> result) {
                try {
                    // A null or empty result throws here, and the catch below only logs it.
                    LocalMedia resultItem = result.get(0);
                    String replaceString = resultItem.getLocalPath();
                    MediaAsset asset = getSelectedMediaAsset();
                    String currentPath = getComposition2().getUrl(asset);
                    // Picking the file already in use ends without recording an edit.
                    if (StringUtils2.isSame(currentPath, replaceString)) {
                        return;
                    }
                    recordEdit("替换");
                    // newItem only serves to resolve the URL and composition URI. The existing
                    // asset object is updated in place, keeping its duration while its start
                    // resets to 0.
                    MediaAsset newItem = new MediaAsset(replaceString, asset.range,getComposition2().editorDirectory);
                    asset.range.setStartTime(0);
                    asset.setRealPath(getComposition2().getUrl(newItem));
                    asset.setCompositionUri(newItem.getCompositionUri());
                    getEditor().reloadAsset(asset);
                    if (selectedItem != null) {
                        selectedItem.setImage(getComposition2().getUrl(newItem));
                    }
                    // 刷新轨道
                    getEventBus().post(new SelectedAsset(asset));
                } catch (Exception e) {
                    LogUtils.exception(className, e);
                }
            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * 分割
     */
    private void cutLayer() {
        // Cuts the selected layer at the playhead into two layers. The existing asset is shortened
        // to end at the playhead, and a duplicate asset and layer cover the remainder.
        MediaAsset asset = getSelectedMediaAsset();
        if (asset == null) return;
        LayerAssetComposition layer = getEditor().findLayerOfAsset(getSelectedMediaAsset());
        if (layer == null) {
            return;
        }
        long ct = getCurrentTime();
        TimeRange range = asset.getRange();
        long startTime = getEditor().getAssetTimeRange(asset).getStartTimeL();
        long newInPoint = (long) (range.getStartTimeL() / asset.speed);
        long newOutPoint = (long) ((range.getDurationL() + range.getStartTimeL()) / asset.speed);
        // Example: timeline start 2,000,000, range start 0, duration 6,000,000, speed 2. The out
        // point is then 3,000,000. At playhead 3,000,000, ct is 1,000,000, and pointA, the offset
        // from the layer start, is also 1,000,000.
        ct -= (startTime - newInPoint);
        long pointA = ct;
        pointA -= newInPoint;

        // Cuts within one tenth of microsPerSecond of the layer start are refused, which the toast
        // reports as 0.1 seconds.
        if (pointA <= microsPerSecond / 10) {
            getActivity2().showToast("裁剪区间最小0.1秒");
            return;
        }
        // A playhead at or after the out point returns before recording.
        if (ct >= newOutPoint) {
            return;
        }
        recordEdit("分割");
        // The offset is converted to source length: 1,000,000 at speed 2 becomes 2,000,000, so the
        // first part keeps source 0 to 2,000,000.
        pointA *= asset.speed.floatValue();
        range.setDuration(pointA);
        ItemConfig baseConfig = selectedItem.getItemConfig();
        // previousOut is saved before trimOutTime is overwritten, because the second item's trim
        // range ends at it.
        long previousOut = baseConfig.trimOutTime;
        baseConfig.duration = (long) (getSelectedMediaAsset().getRange().getDurationL() / asset.speed);
        baseConfig.trimOutTime = baseConfig.trimInTime + pointA;
        getEditor().reloadAsset(getSelectedMediaAsset());
        refreshSelected();
        // The second part starts at ct times speed and lasts (out point minus ct) times speed. In
        // the example that is start 2,000,000 and duration 4,000,000, covering source 2,000,000 to
        // 6,000,000.
        TimeRange newRange = new TimeRange();
        pointA = ct;
        long pointB = (long) ((newOutPoint - pointA) * asset.speed.floatValue());
        pointA = (long) (pointA * asset.speed.floatValue());

        newRange.setStartTime(pointA);
        newRange.setDuration(pointB);

        // The duplicate asset is rebuilt from JSON with the new range. Its layer starts at the
        // playhead, and its size and its 0.5 scale are set the same way as for a freshly added
        // PinP.
        MediaAsset newAsset = new MediaAsset((JsonObject) asset.toJson(), getComposition2().editorDirectory,true);
        newAsset.range = newRange;
        LayerAssetComposition dup = layer.copy(getComposition2().editorDirectory);
        dup.showingTime = (double) getCurrentTime() / microsPerSecond;
        dup.asset = newAsset;
        dup.size = KeyframeEditor.getAssetScale(newAsset, getEditor().getResolutionSize());

        dup.asset.metadata.scale = 0.5f;
        getComposition2().layers.add(dup);
        if (getSelectedMediaAsset().getMediaType() == MediaAsset.MediaType.VIDEO){

            ItemConfig config = addVideoLayer(dup);
            // Video trims continue from where the first item now ends up to its old out point. The
            // index field carries the volume, matching setVolume.
            config.trimInTime = baseConfig.trimOutTime;
            config.trimOutTime = previousOut;
            config.index =  newAsset.volume;
        }else {

            ItemConfig config = addImageLayer(dup);
            config.trimInTime =  0;
            // The image item's trim runs from 0 to the old out point minus the playhead.
            config.trimOutTime =  previousOut - getCurrentTime();
        }
        refreshSelected();
        getEditor().addLayer(dup);
    }

    //endregion

    //region 编辑控制器初始化
    private void initControllers() {
        // 音量
        if (volumeHandler == null) {
            // Each child handler is created only while its field is null, so repeated showEditMenu
            // calls reuse it and add it to childHandlers once. Volume changes come back through
            // setVolume.
            childHandlers.add(volumeHandler = new VolumeHandler<VolumeHandler.VolumeListener>(editState, container,
                    createEditCallback((VolumeHandler.VolumeListener) this::setVolume)));
        }
        // 动画
        if (animationHandler == null) {
            childHandlers.add(animationHandler = new AnimationHandler(editState, container, createEditCallback(new TimelineHost() {
            })));
        }
        // 普通透明度
        if (opacityHandler == null) {
            childHandlers.add(opacityHandler = new OpacityHandler(editState, container, createEditCallback(new TimelineHost() {
            })));
        }
        // 蒙版透明度
        if (blendOpacityHandler == null) {
            childHandlers.add(blendOpacityHandler = new BlendOpacityHandler(editState, container, createEditCallback(new TimelineHost() {
            })));
        }
        // 抠色
        if (chromaKeyHandler == null) {
            childHandlers.add(chromaKeyHandler = new ChromaKeyHandler(editState, container, createEditCallback(new TimelineHost() {
            })));
        }
        // 蒙版
        if (maskPresenter == null) {
            // The mask presenter's host supplies its container through getContainerLayout.
            childHandlers.add(maskPresenter = new MaskEditPresenter<MaskEditPresenter.MaskHost>(editState, container, true, createEditCallback((MaskEditPresenter.MaskHost) this::getContainerLayout)));
        }
        // 位移
        if (keyframeTransformHandler == null) {
            childHandlers.add(keyframeTransformHandler = new KeyframeTransformHandler(editState, container, createEditCallback(new TimelineHost() {
            })));
        }
        // 翻转
        if (flipHandler == null) {
            childHandlers.add(flipHandler = new FlipHandler(editState, createEditCallback(new TimelineHost() {
            })));
        }
        // 旋转
        if (rotateHandler == null) {
            childHandlers.add(rotateHandler = new RotateHandler(editState, createEditCallback(new TimelineHost() {
            })));
        }
        // 变速
        if (speedHandler == null) {
            // The speed host's callback does nothing. After a speed change is applied,
            // updateVideoDuration recomputes the item's timeline length.
            childHandlers.add(speedHandler = new SpeedHandler<SpeedHandler.Pausable>(editState, container, createEditCallback((SpeedHandler.Pausable) () -> {

            })));
            speedHandler.setSpeedAppliedListener(this::updateVideoDuration);
        }
        // 滤镜
        if (lutFilterHandler == null) {
            childHandlers.add(lutFilterHandler = new LutFilterHandler(editState, container, createEditCallback(new TimelineHost() {
            })));
        }
    }
//endregion

    //region 私有方法
    private void notifyImageSaved(String srcPath, String resultPath) {
        // Runs on the main thread once the exported frame is saved. It clears the loading state,
        // then opens the cropper from the saved frame to the fixed result path.
        dismissLoadingDialogAsync();
        ImageCropper.Companion.startCrop(getActivity2(), srcPath, resultPath, 10021);
    }

    /**
     * Runs on an executor thread. It maps timeline time to a source position as (is minus timeline
     * start) times speed plus range start. For example, is 6,000,000, start 5,000,000, speed 2 and
     * range start 1,000,000 give 3,000,000.
     */
    private void exportFrameAsync(TemplateTimelineController controller, MediaAsset asset, long is) {
        long currentPosition = is;

        currentPosition -= controller.getAssetTimeRange(asset).getStartTimeL();
        currentPosition = (long) (currentPosition * asset.speed.floatValue()) + asset.getRange().getStartTimeL();

        Bitmap bitmap = MediaFileHelper.getFrameBitmap(getComposition2().getUrl(asset), currentPosition);
        String dst = FileUtils.joinPaths(FileUtils.getTmpDownloadDir(), UUID.randomUUID().toString() + ".png");
        // When saving fails, only the loading dismissal is posted to the main thread, and no crop
        // starts.
        boolean ok = FileUtils.saveBitmapAsPng(bitmap, dst);
        if (!ok) {
            MainThreadHelper.getInstance().runOnMain(this::dismissLoadingDialogAsync);
            return;
        }
        String imgPathResult = FileUtils.getTmpDownloadDir() + "imgs/crop_imgimgPathResult.jpg";
        MainThreadHelper.getInstance().runOnMain(() -> notifyImageSaved(dst, imgPathResult));
    }

    private void applySegmentation(MediaAsset asset, MLImageSegmentation result) {
        // The foreground bitmap is saved as a randomly named PNG under the editor directory's
        // assets folder. If the file does not exist afterwards, a toast is shown and nothing else
        // happens.
        String path = FileUtils.joinPaths(getComposition2().editorDirectory, "assets", FileUtils.generateRandomPngName());

        FileUtils.saveBitmapAsPng(result.foreground, path);
        File outputFile = new File(path);
        if (!outputFile.exists()) {
            getActivity2().showToast("分割失败");
            return;
        }
        // The asset is checked only after the file is written, so a null asset leaves the file
        // behind and records nothing.
        if (asset == null) {
            return;
        }
        recordEdit("人脸");
        // The asset is pointed at the PNG as AssetType.Asset and reloaded, and the edit callback,
        // if any, is told to refresh.
        asset.setRealPath(path, getComposition2().editorDirectory, MediaAsset.AssetType.Asset);
        getEditor().reloadAsset(asset);

        if (editCallback != null) {
            editCallback.refresh();
        }
    }

    /**
     * Only LayerAssetComposition objects are removed from the controller; anything else is ignored
     * without recording an edit.
     */
    private void deleteLayer(Object object) {
        if (object instanceof LayerAssetComposition) {
            recordEdit("删除");
            getEditor().removeAsset(((LayerAssetComposition) object).asset);
            finishEdit();
        }
    }
    private void onPathPicked(String path) {
        // Matting results are added as a PinP with 3000 as the duration, which the image branch of
        // addPinPFromPath then replaces.
        addPinPFromPath(path, 3000);
    }
    //endregion

    //region 覆写
    private void setVolume(int volume, boolean result) {
        // Writes the volume to the asset and reloads it. It also mirrors the volume into the item
        // config's index field and refreshes the item view; without a selection it does nothing.
        if (getSelectedMediaAsset() == null) {
            return;
        }
        getSelectedMediaAsset().volume = volume;
        getEditor().reloadAsset(getSelectedMediaAsset());
        if (selectedItem != null) {
            selectedItem.getItemConfig().index = volume;
            selectedItem.refreshItemConfig();
        }
    }

    private RelativeLayout getContainerLayout() {
        // Supplies the mask presenter with the container from editTarget.
        return editTarget.getContainer();
    }
    private void updateVideoDuration() {
        // Only video items get a recomputed timeline duration, the range duration divided by
        // speed. Image durations are not divided by speed anywhere in this handler.
        MediaAsset asset = getSelectedMediaAsset();
        if (asset == null) {
            return;
        }
        ItemConfig config = selectedItem.getItemConfig();
        if (asset.getMediaType() == MediaAsset.MediaType.VIDEO){
            config.duration = (long) (asset.getRange().getDurationL() / asset.speed);
        }
        refreshSelected();

    }

    @Override
    public void statisticsFunc(int key) {
        super.statisticsFunc(key);
        switch (key) {
            case 27:
            case 36869:
                removeSelected(this::deleteLayer);
                break;
            case 26:
            case 36867:
                cutLayer();
                break;

            case 36865:
                copyLayer();
                break;
            case 36866:
                splitLayer(true);
                break;
            case 36868:
                splitLayer(false);
                break;
            case 22:
                pickMediaForPinP();
                break;
            case 48:
                exportFrameAtTime(getCurrentTime());
                break;
            case 74:
                replaceMedia();
                break;
            case 80:
                // The matted result path is added as a new PinP through onPathPicked.
                objectExtractor.startMatting(this::onPathPicked);
                break;
            case 110: {
                if (followHandler == null) {
                    // Created on the first use of key 110 and kept afterwards; it is not added to
                    // childHandlers.
                    followHandler = new FollowHandler<>(editState, container, createEditCallback(new TimelineHost() {
                    }));
                }
                followHandler.showEditMenu(getSelection());
                break;
            }

            case 37:
                segmentPerson();
                break;
            case 25:
                if (volumeHandler != null) {
                    // Volume editing is bound with the selection, its resolved URL, its current
                    // volume and its range, and only when both the handler and a selection exist.
                    if (getSelectedMediaAsset() != null) {
                        volumeHandler.bindVolume(getSelection(), getComposition2().getUrl(getSelectedMediaAsset()), getSelectedMediaAsset().volume, getSelectedMediaAsset().getRange());
                    }
                }
                break;
            case 7:
                if (speedHandler != null) {
                    speedHandler.showEditMenu(getSelection());
                    speedHandler.setPanelVisible(false);
                }
                break;
            case 33:
                // 动画
                if (animationHandler != null) {
                    animationHandler.showEditMenu(getSelection());
                }
                break;
            case 78:
                // 蒙版透明度
                if (blendOpacityHandler != null) {
                    blendOpacityHandler.showEditMenu(getSelection());
                }
                break;
            case 41:
                // 普通透明度
                if (opacityHandler != null) {
                    opacityHandler.showEditMenu(getSelection());
                }
                break;
            case 76:
                // 抠色
                if (chromaKeyHandler != null) {
                    chromaKeyHandler.showEditMenu(getSelection());
                }
                break;
            case 82:
                // 蒙版
                if (maskPresenter != null) {
                    maskPresenter.showEditMenu(getSelection());
                }
                break;
            case 87:
                // 位移 旋转 缩放
                if (keyframeTransformHandler != null) {
                    keyframeTransformHandler.showEditMenu(getSelection());
                }
                break;
            case 88:
                // Opens the asset-edit submenu with statisticsFunc as its callback, so keys chosen
                // there come back through this switch.
                MenuManager.getInstance().push(FuncItemType.PINPAssetEdit, getSelection(), this::statisticsFunc);
                break;
            case 30:
                // 水平翻转
                if (flipHandler != null) {
                    flipHandler.flipHorizontal(getSelectedMediaAsset());
                }
                break;
            case 29:
                // 垂直翻转
                if (flipHandler != null) {
                    flipHandler.flipVertical(getSelectedMediaAsset());
                }
                break;
            case 89:
                // 向左旋转
                if (rotateHandler != null) {
                    rotateHandler.rotateLeft(getSelectedMediaAsset());
                }
                break;
            case 90:
                // 向右旋转
                if (rotateHandler != null) {
                    rotateHandler.rotateRight(getSelectedMediaAsset());
                }
                break;
            case 9:
                // 滤镜
                if (lutFilterHandler != null) {
                    lutFilterHandler.showEditMenu(getSelection());
                    lutFilterHandler.hideApplyAllButton();
                }
                break;
            case 16:
                // 调节
                if (adjustHandler == null) {
                    // The adjust handler is created lazily on first use and, unlike followHandler,
                    // joins childHandlers.
                    childHandlers.add(adjustHandler = new AdjustHandler(editState, container, createEditCallback(new TimelineHost() {
                    })));
                }
                adjustHandler.showEditMenu(getSelection());
                break;
            default:
                break;
        }
    }

    @Override
    public void removeSelected(RemoveCallback removeCallback) {
        super.removeSelected(removeCallback);
        // After the superclass removes the item, the menu stack is popped back to level 2.
        MenuManager.getInstance().popTo(2);
    }
    @Override
    public void handleEvent(BaseEvent event) {
        // The superclass sees every event first. Any exception below is caught and only its
        // message is logged, including one from the delete path, which reuses key 27 and so goes
        // through removeSelected and deleteLayer.
        super.handleEvent(event);
        try {
            if (event instanceof ResetCompositionEvent) {
                // 重置时间轴
                refreshItems(TimelineItemHandler.ViewTag.TAG_VIEW_P_IN_P, false);
            } else if (event instanceof ItemViewRefreshEvent) {
                // 更新时间轴绑定
                syncPipItems();
            } else if (event instanceof DeleteMediaAsset) {
                // 删除素材
                statisticsFunc(27);
            }
        } catch (Exception e) {
            LogUtils.error("handEvent", e.getMessage());
        }
    }
    @Override
    public void showEditMenu(SelectedAsset Selected) {
        // Order matters here. The menu is pushed, then the child handlers exist for its keys, then
        // the dismiss listener and timeline items are set up.
        super.showEditMenu(Selected);
        MenuManager.getInstance().push(FuncItemType.PINPMain,Selected,this::statisticsFunc);
        initControllers();
        setDefaultDismissListener();
        refreshItems(TimelineItemHandler.ViewTag.TAG_VIEW_P_IN_P, true);
        if (getComposition2() != null){
            if (getComposition2().layers != null){
                // An empty layer list opens the media picker at once, while a null composition or
                // null list skips it.
                if (getComposition2().layers.size() == 0){
                    pickMediaForPinP();
                }
            }

        }

    }
    //endregion


    @Override
    protected int getLayoutRes() {
        return 2131493373;
    }

    /**
     * The host must also provide the container that getContainerLayout returns to the mask
     * presenter.
     */
    public interface ContainerProvider  extends TimelineHost{
        RelativeLayout getContainer();
    }

    public KeyframeTransformHandler<?> getKeyframeController() {
        // Returns null until initControllers has run.
        return keyframeTransformHandler;
    }

    public boolean isControllerActive() {
        // True only when the mask presenter exists and reports its content as shown.
        return maskPresenter != null && maskPresenter.isContentShown();
    }


}
