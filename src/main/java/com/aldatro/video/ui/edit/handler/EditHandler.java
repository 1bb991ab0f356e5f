/*
 * Routes the actions chosen for the selected main-track media asset either to child editing
 * handlers or to edits done right here. showEditMenu pushes the main menu with statisticsFunc as
 * its callback and creates each child handler once, keeping it in childHandlers so resetView can
 * reach them all. statisticsFunc switches on the action id and either delegates to a child handler
 * or runs a local edit. The local edits (duplicate, freeze frame, replace, crop, segmentation,
 * image fix) change the composition's asset list or the selected asset, record an undo step, then
 * refresh or reload the editor. Frame capture runs on the application executor and hands its
 * result back to the main thread.
 */
package com.aldatro.video.ui.edit.handler;

import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.RelativeLayout;

import com.google.gson.JsonObject;

import com.alibaba.android.arouter.launcher.ARouter;
import com.base.basetoolutilsmodule.density.DensityUtils;
import com.base.basetoolutilsmodule.log.LogUtils;
import com.base.basetoolutilsmodule.text.StringUtils2;
import com.huawei.hms.mlsdk.imgseg.MLImageSegmentation;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnResultCallbackListener;
import com.aldatro.video.R;
import com.aldatro.video.base.JFTBaseApplication;
import com.aldatro.video.model.BaseEvent;
import com.aldatro.video.model.DeleteMediaAsset;
import com.aldatro.video.model.FuncItemType;
import com.aldatro.video.model.SelectedAsset;
import com.aldatro.video.a.SegmentationEffect;
import com.aldatro.video.ui.audiofx.ImageSegmenter;
import com.aldatro.video.ui.edit.MaskEditPresenter;
import com.aldatro.video.ui.edit.OpacityHandler;
import com.aldatro.video.ui.edit.session.EditState;
import com.aldatro.video.ui.edit.handler.callback.TimelineHandler;
import com.aldatro.video.ui.edit.handler.callback.TimelineHost;
import com.aldatro.video.ui.edit.handler.canvas.VideoMainHandler;
import com.aldatro.video.ui.edit.imagefix.ImageCropper;
import com.aldatro.video.ui.edit.menu.MenuManager;
import com.aldatro.video.ui.editor.bitmap.MediaFileHelper;
import com.aldatro.video.ui.editor.file.FileUtils;
import com.aldatro.video.ui.quickshear.QuickShearActivity;
import com.aldatro.video.ui.template.model.MagicEffect;
import com.aldatro.video.ui.template.model.MediaAsset;
import com.aldatro.video.ui.template.model.TimeRange;
import com.aldatro.video.ui.template.timeline.TemplateTimelineController;
import com.aldatro.video.utils.MainThreadHelper;
import com.aldatro.video.utils.MediaFileUtils;
import com.aldatro.video.widget.InputDialog;
import com.meicam.sdk.NvsClip;
import com.meicam.sdk.NvsStreamingContext;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Generic over the host callback so subclasses can ask more of their host; the host must at least
 * be a LayoutHandlerCallback, whose preview layout is handed to MaskEditPresenter.
 */
public class EditHandler<T extends EditHandler.LayoutHandlerCallback> extends TimelineItemHandler<T> {

    /**
     * Main canvas handler that receives the edits ClipOperationHandler forwards through
     * forwardAssetEdit; when it is null those edits are dropped.
     */
    private final VideoMainHandler host;
    /**
     * Created in showEditMenu; removes the selected asset for actions 6 and 36869 and seeks the
     * player after a duplicate, so every use checks it for null first.
     */
    protected ClipOperationHandler<ClipOperationHandler.ClipCallback> maskHandler;

    /**
     * Streaming context singleton, used only to read the playhead position of the timeline before
     * trimming or splitting.
     */
    private final NvsStreamingContext streamingContext = NvsStreamingContext.getInstance();
    /**
     * These child handlers stay null until showEditMenu first runs; until then statisticsFunc
     * skips their actions without any message.
     */
    private ClipCutHandler<?> replaceHandler;
    private LutFilterHandler<?> frameHandler;
    private AnimationHandler<?> speedHandler;
    private AdjustHandler<?> filterHandler;
    private FlipHandler<TimelineHost> keyframeHandler;
    private DurationHandler<?> imageEditHandler;
    private ReverseHandler<?> reverseHandler;
    private SpeedEditHandler<SpeedEditHandler.SpeedPlayer> zoomHandler;
    private ClipSplitHandler<?> trimHandler;
    private VolumeHandler<VolumeHandler.VolumeListener> volumeControl;
    private ExtractAudioHandler<?> clipMaskHandler;
    private ChromaKeyHandler<?> effectHandler;
    private MaskEditPresenter<MaskEditPresenter.MaskHost> transitionHandler;
    private KeyframeTransformHandler<?> transformHandler;

    private OpacityHandler<?> duplicateHandler;
    private RotateHandler<TimelineHost> freezeHandler;
    private ZoomModeHandler<TimelineHost> splitHandler;
    private FaceBeautyHandler<TimelineHost> audioHandler;
    /**
     * Kept in a field so the dialog's own callbacks can dismiss it when the user taps a button.
     */
    private InputDialog confirmDialog;
    /**
     * Receives the copy built by requestAssetRangeUpdate; while it is unset that action builds the
     * copy and drops it.
     */
    private AssetRangeListener assetRangeListener;

    public EditHandler(EditState editState, VideoMainHandler host, RelativeLayout container, TimelineHandler<T> callbackHost) {
        super(editState, container, callbackHost);
        this.host = host;
    }

    @Override
    public void resetView() {
        super.resetView();
        // Resets every child handler that showEditMenu has created, after the base view has been
        // reset.
        for (BaseEditHandler<?> handler : childHandlers) {
            if (handler != null) handler.resetView();
        }

    }

    @Override
    public void statisticsFunc(int id) {
        // Any exception from an action is logged instead of thrown, so one failing action does not
        // break the menu.
        try {
            super.statisticsFunc(id);
            // Read once for the branches that pass the whole selection; other branches read the
            // selected media asset again through getSelectedMediaAsset.
            SelectedAsset selectedAsset = getSelection();
            // One branch per action id; an id with no case does nothing.
            switch (id) {
                case 7:
                    if (zoomHandler != null)
                        zoomHandler.showEditMenu(selectedAsset);
                    return;
                case 25: {
                    // Both the handler and a selected asset are required, because the asset's URL,
                    // volume and range are bound to the view before it is shown.
                    if (volumeControl == null || getSelectedMediaAsset() == null)
                        return;
                    volumeControl.bindVolume(selectedAsset, getComposition2().getUrl(getSelectedMediaAsset()), getSelectedMediaAsset().volume, getSelectedMediaAsset().range);
                    volumeControl.showVolumeView();
                    return;
                }
                case 6:
                // Also reached from handleEvent when a DeleteMediaAsset event arrives.
                case 36869: {
                    if (maskHandler != null)
                        maskHandler.removeAsset(getSelectedMediaAsset());
                    return;
                }
                case 127: {
                    applyAudioSelection();
                    return;
                }
                case 9: {
                    if (frameHandler != null)
                        frameHandler.showEditMenu(selectedAsset);
                    return;
                }
                case 14: {
                    if (reverseHandler != null)
                        reverseHandler.startReverse(getSelectedMediaAsset());
                    return;
                }
                case 41: {
                    if(duplicateHandler != null)
                        duplicateHandler.showEditMenu(getSelection());
                    return;
                }
                case 16: {
                    if (filterHandler != null)
                        filterHandler.showEditMenu(selectedAsset);
                    return;
                }
                case 20: {
                    if (speedHandler != null)
                        speedHandler.showEditMenu(selectedAsset);
                    return;
                }
                case 76: {
                    if (effectHandler != null)
                        effectHandler.showEditMenu(selectedAsset);
                    return;
                }
                case 75: {
                    if (clipMaskHandler != null)
                        clipMaskHandler.extractAudio(selectedAsset);
                    return;
                }
                case 74: {//替换
                    // The picker gets the clip's span on the timeline, out point minus in point: a
                    // clip with in point 2,000,000 and out point 5,000,000 gives 3,000,000. With
                    // no clip for the asset, nothing opens.
                    NvsClip clip = getEditor().getClipOfAsset(getSelectedMediaAsset());
                    if(clip == null)
                        return;
                    long duration = clip.getOutPoint() - clip.getInPoint();
                    MediaFileUtils.openAllMediaPickerWithDuration(getActivity2(), duration, new OnResultCallbackListener<LocalMedia>() {
                        @Override
                        public void onResult(List<LocalMedia> result) {
                            try {
                                // Only the first picked item is used, and picking the file already
                                // in use returns before any undo step is recorded.
                                String path = result.get(0).getLocalPath();
                                if (StringUtils2.isEqual(getComposition2().getUrl(getSelectedMediaAsset()), path))
                                    return;
                                recordEdit("替换");
                                // A temporary MediaAsset built from the picked path supplies the
                                // resolved URL and composition URI. The selected asset keeps its
                                // identity and range, but its range start is set to 0 so the new
                                // file is read from its beginning.
                                MediaAsset mediaAsset = new MediaAsset(path, getSelectedMediaAsset().range, getComposition2().editorDirectory);
                                getSelectedMediaAsset().range.setStartTime(0);
                                getSelectedMediaAsset().setRealPath(getComposition2().getUrl(mediaAsset));
                                getSelectedMediaAsset().setCompositionUri(mediaAsset.getCompositionUri());
                                stopPlayback();
                            } catch (Exception ex) {
                                LogUtils.exception(className, ex);
                            }
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                    return;
                }
                case 29:
                {
                    if(keyframeHandler != null)
                        keyframeHandler.flipHorizontal(getSelectedMediaAsset());
                    return;
                }
                case 30:
                {
                    if(keyframeHandler != null)
                        keyframeHandler.flipVertical(getSelectedMediaAsset());
                    return;
                }
                case 82:
                {
                    if(transitionHandler != null)
                        transitionHandler.showEditMenu(selectedAsset);
                    return;
                }
                case 37:
                    toggleBodySegment();
                    return;
                case 2:
                    // A null selected media asset falls through to the ClipCutHandler menu, the
                    // same as any media type other than IMAGE.
                    if (selectedAsset.selectedMediaAsset != null &&
                            selectedAsset.selectedMediaAsset.getMediaType() == MediaAsset.MediaType.IMAGE) {
                        if(imageEditHandler != null)
                            imageEditHandler.showEditMenu(selectedAsset);
                    } else {
                        if(replaceHandler != null)
                            replaceHandler.showEditMenu(selectedAsset);
                    }
                    return;
                // Crops whatever asset lies under the playhead, which need not be the selected
                // one.
                case 48: //裁剪
                    cropAssetAt(getCurrentTime());
                    return;
                case 85: //定格
                    freezeCurrentFrame();
                    return;
                case 87:
                {
                    if(transformHandler != null)
                        transformHandler.showEditMenu(getSelection());
                    return;
                }
                // Pushes a sub-menu whose chosen items come back into this same method.
                case 88:
                    MenuManager.getInstance().push(FuncItemType.VideoMainAssetEdit, getSelection(), this::statisticsFunc);
                    return;
                case 89:
                {
                    if(freezeHandler != null)
                        freezeHandler.rotateLeft(getSelectedMediaAsset());
                    return;
                }
                case 90:
                {
                    if(freezeHandler != null)
                        freezeHandler.rotateRight(getSelectedMediaAsset());
                    return;
                }
                case 112:
                    openImageFix();
                    return;
                case 107:
                    openQuickShear();
                    return;
                case 108:
                    requestAssetRangeUpdate();
                    return;
                case 111:
                    applyFreeze();
                    return;
                case 36866:
                {
                    // Trim start, trim end and split each show the ClipSplitHandler menu for the
                    // selection, then act at the playhead position read from the streaming context
                    // at that moment.
                    if (trimHandler != null) {
                        trimHandler.showEditMenu(getSelection());
                        long timelinePosition = streamingContext.getTimelineCurrentPosition(getTimeline());
                        trimHandler.trimClipStart(timelinePosition);
                    }
                    return;
                }
                case 36868:
                {
                    if (trimHandler != null) {
                        trimHandler.showEditMenu(getSelection());
                        long timelinePosition = streamingContext.getTimelineCurrentPosition(getTimeline());
                        trimHandler.trimClipEnd(timelinePosition);
                    }
                    return;
                }
                case 5:
                case 36867:
                {
                    if (trimHandler != null) {
                        trimHandler.showEditMenu(getSelection());
                        long timelinePosition = streamingContext.getTimelineCurrentPosition(getTimeline());
                        trimHandler.splitClip(timelinePosition);
                    }
                    return;
                }
                case 15:
                case 36865: //复制
                    duplicateSelectedAsset();
                    return;
            }
        } catch (Exception ex) {
            LogUtils.exception(className, ex);
        }
    }

    /**
     * Opens the FaceBeautyHandler menu for the current selection; does nothing before showEditMenu
     * has created that handler.
     */
    private void applyAudioSelection() {
        SelectedAsset selectedAsset = getSelection();
        if (audioHandler != null) {
            audioHandler.showEditMenu(selectedAsset);
        }
    }

    /**
     * 复制当前素材
     */
    private void duplicateSelectedAsset() {
        // The undo step is recorded before the asset list changes.
        recordEdit("复制");
        List<MediaAsset> assets = getComposition2().getAssets();
        // The copy is a new MediaAsset built from the selected asset's JSON form. If the selected
        // asset is not in the list, indexOf gives -1 and the copy goes to index 0.
        int pos = assets.indexOf(getSelectedMediaAsset());
        //复制
        MediaAsset copiedAsset = new MediaAsset((JsonObject) getSelectedMediaAsset().toJson(), getComposition2().editorDirectory, true);
        // add(pos + 1, ...) puts the copy right after the original in the list.
        assets.add(pos + 1, copiedAsset);
        //记录播放时间
        NvsClip clip = getEditor().getClipOfAsset(getSelectedMediaAsset());
        // The seek target is the playhead unless the original clip exists, in which case it is
        // that clip's out point, read before refreshAll rebuilds the timeline. For a clip spanning
        // 0 to 4,000,000 the seek goes to 4,000,000.
        long t = getCurrentTime();
        if (clip != null) {
            t = clip.getOutPoint();
        }
        refreshAll();
        if (maskHandler != null)
            maskHandler.seek(t, 0, true);
        // Posted after the refresh, so the event names the copy once it is already in the
        // composition.
        getEventBus().post(new SelectedAsset(copiedAsset));
    }

    /**
     * Opens the ZoomModeHandler menu for the current selection; does nothing before showEditMenu
     * has created that handler.
     */
    private void applyFreeze() {
        SelectedAsset selectedAsset = getSelection();
        if (splitHandler != null) {
            splitHandler.showEditMenu(selectedAsset);
        }
    }

    /**
     * 定格当前画面：在后台截取当前帧
     */
    private void freezeCurrentFrame() {
        List<MediaAsset> assets = getComposition2().getAssets();
        int index = assets.indexOf(getSelectedMediaAsset());
        TemplateTimelineController.AssetTimePoint point = getEditor().getCurrentAssetTimePoint();
        // Goes ahead only when the selected asset is in the list and is also the asset under the
        // playhead; otherwise nothing happens and no loading dialog appears.
        if (index >= 0 && point != null && getSelectedMediaAsset() == point.getAsset()) {
            showLoading(LoadingType.NONE);
            // assets and index are captured now and used later on the main thread, so the
            // insertion relies on index still pointing at the selected asset when it runs.
            JFTBaseApplication.instance.getExecutor().execute(() -> exportFreezeFrame(point, assets, index));
        }
    }

    /**
     * Runs on a background thread. It grabs the frame at the point's timeline position from the
     * asset's URL, saves it as a uniquely named PNG in the editor's assets folder, then posts
     * either an error toast or the insertion to the main thread. Both paths dismiss the loading
     * dialog.
     */
    private void exportFreezeFrame(TemplateTimelineController.AssetTimePoint point, List<MediaAsset> assets, int index) {
        Bitmap bitmap = MediaFileHelper.getFrameBitmap(getComposition2().getUrl(point.getAsset()), point.getTimelinePosition());
        String imagePath = FileUtils.joinPaths(getComposition2().editorDirectory, "assets", UUID.randomUUID().toString() + ".png");
        if (!FileUtils.saveBitmapAsPng(bitmap, imagePath)) {
            MainThreadHelper.getInstance().runOnMain(() -> {
                dismissLoadingDialogAsync();
                getActivity2().showToast("定格出错了，看看存储空间是否充足。");
            });
            return;
        }
        MainThreadHelper.getInstance().runOnMain(() -> insertFreezeFrame(assets, index, point, imagePath));
    }

    /**
     * 将当前素材在定格点拆开，并在中间插入3秒的定格图片
     */
    private void insertFreezeFrame(List<MediaAsset> assets, int index, TemplateTimelineController.AssetTimePoint point, String imagePath) {
        // Read before the list changes, while the editor still holds the original asset, because
        // the length of the second half is taken from this range.
        TimeRange timeRange = getEditor().getAssetTimeRange(getSelectedMediaAsset());
        dismissLoadingDialogAsync();
        recordEdit("定格");
        // The selected asset itself leaves the list; before, after and frame are copies of it.
        assets.remove(index);
        MediaAsset before = getSelectedMediaAsset().copy(getComposition2().editorDirectory);
        MediaAsset after = getSelectedMediaAsset().copy(getComposition2().editorDirectory);
        before.keyframes = new ArrayList<>();
        after.keyframes = new ArrayList<>();
        // Ranges are in source time: the clip-time offset of the playhead is scaled by speed.
        // Example: source start 1,000,000, clip time 2,000,000 at speed 1.5 gives before starting
        // at 1,000,000 and lasting 3,000,000. With a timeline duration of 5,000,000, after starts
        // at 4,000,000 and lasts 4,500,000.
        before.range = TimeRange.fromMicrosecond(getSelectedMediaAsset().getRange().getStartTimeL(),
                (long) (point.getClipTime() * getSelectedMediaAsset().speed));
        after.range = TimeRange.fromMicrosecond(before.range.getEndTimeL(),
                (long) ((timeRange.getDurationL() - point.getClipTime()) * getSelectedMediaAsset().speed));
        MediaAsset frame = getSelectedMediaAsset().copy(getComposition2().editorDirectory);
        frame.speed = 1.0F;
        frame.volume = 0;
        frame.setRealPath(imagePath, getComposition2().editorDirectory, MediaAsset.AssetType.Asset);
        // The still image runs from 0 to 3.0 at speed 1 with volume 0, whatever the source asset's
        // speed and volume were.
        frame.range = new TimeRange(0.0, 3.0);
        // A half shorter than 0.1 is dropped, and the other half takes back the asset's full
        // original range. Freezing at the very start gives frame then whole clip, and freezing at
        // the very end gives whole clip then frame. Otherwise the list gets before, frame and
        // after at index, index + 1 and index + 2.
        if (before.range.duration < 0.1) {
            assets.add(index, frame);
            after.range = getSelectedMediaAsset().range;
            assets.add(index + 1, after);
        } else if (after.range.duration < 0.1) {
            before.range = getSelectedMediaAsset().range;
            assets.add(index, before);
            assets.add(index + 1, frame);
        } else {
            assets.add(index, before);
            assets.add(index + 1, frame);
            assets.add(index + 2, after);
        }
        refreshAll();
    }

    /**
     * 裁剪处理
     * @param time 时间线位置
     */
    private void cropAssetAt(long time) {
        // Images are cropped straight from their URL. For other media the current frame is first
        // written to a temporary PNG in the background. Both paths start the cropper with request
        // code 10021.
        TemplateTimelineController editor = getEditor();
        if (editor == null)
            return;
        MediaAsset asset = editor.getAssetAtTime(time);
        if (asset == null)
            return;
        if (asset.getMediaType() == MediaAsset.MediaType.IMAGE) {
            ImageCropper.Companion.startCrop(getActivity2(), getComposition2().getUrl(asset), "", 10021);
        } else {
            // The exported frame comes from the editor's current asset time point, not from the
            // asset found at time.
            TemplateTimelineController.AssetTimePoint point = editor.getCurrentAssetTimePoint();
            if (point == null)
                return;
            showLoading(LoadingType.NONE);
            JFTBaseApplication.instance.getExecutor().execute(() -> exportCropBitmap(point));
        }
    }

    /**
     * Background step. It saves the frame as a uniquely named PNG in the temporary download
     * directory; if that fails, only the loading dialog is dismissed, with no message. On success
     * the cropper opens on the main thread.
     */
    private void exportCropBitmap(TemplateTimelineController.AssetTimePoint point) {
        Bitmap bitmap = MediaFileHelper.getFrameBitmap(getComposition2().getUrl(point.getAsset()), point.getTimelinePosition());
        String imagePath = FileUtils.joinPaths(FileUtils.getTmpDownloadDir(), UUID.randomUUID().toString() + ".png");
        if (!FileUtils.saveBitmapAsPng(bitmap, imagePath)) {
            MainThreadHelper.getInstance().runOnMain(this::dismissLoadingDialogAsync);
            return;
        }
        // The result path is the same for every crop.
        String resultPath = FileUtils.getTmpDownloadDir() + "imgs/crop_imgimgPathResult.jpg";
        MainThreadHelper.getInstance().runOnMain(() -> openCropper(imagePath, resultPath));
    }

    private void openCropper(String imagePath, String resultPath) {
        dismissLoadingDialogAsync();
        ImageCropper.Companion.startCrop(getActivity2(), imagePath, resultPath, 10021);
    }

    /**
     * Only image assets open the image fix screen. Its result returns through onActivityResult
     * with the request code 10011 used here.
     */
    private void openImageFix() {
        MediaAsset asset = getSelectedMediaAsset();
        if (asset == null)
            return;
        if (asset.getMediaType() != MediaAsset.MediaType.IMAGE)
            return;
        ARouter.getInstance().build("/ui/edit/func/ImageFixActivity")
                .withString("imageUrl", asset.getRealPath())
                .withBoolean("fromEdit", true)
                .navigation(getActivity2(), 10011);
    }

    /**
     * The asset's origin path reaches the screen through the static QuickShearActivity.assetPaths
     * field, which is set before navigation. The asset id and editor directory travel as route
     * extras.
     */
    private void openQuickShear() {
        ArrayList<String> paths = new ArrayList<>();
        MediaAsset asset = getSelectedMediaAsset();
        if (asset == null)
            return;
        paths.add(asset.getOriginPath());
        QuickShearActivity.assetPaths = paths;
        ARouter.getInstance().build("/ui/quickshear/QuickShearActivity")
                .withBoolean("fromTool", false)
                .withString("selectedAssetId", asset.getId())
                .withString("editorDirectory", getComposition2().editorDirectory)
                .navigation(getActivity2(), QuickShearActivity.requestCode);
    }

    /**
     * 人像抠图
     */
    private void toggleBodySegment() {
        // Three outcomes. If the asset already has a video_body_segment effect, a dialog offers to
        // restore it. If getFileType returns 2, ImageSegmenter runs on the asset URL and
        // applySegmentation saves the result. Otherwise video segmentation starts, unless the
        // asset is already in face segment mode.
        MediaAsset asset = getSelectedMediaAsset();
        if (asset == null)
            return;
        MagicEffect magicEffect = asset.magicEffect;
        if (magicEffect != null && "video_body_segment".equals(magicEffect.type)) {
            confirmDialog = new InputDialog(getActivity2(), new InputDialog.InputCallback() {
                @Override
                public void cancel() {
                    confirmDialog.dismiss();
                }

                @Override
                public void sure(String content) {
                    // Restoring swaps in an empty MagicEffect, reloads the asset in the editor and
                    // ends the edit.
                    asset.magicEffect = new MagicEffect();
                    getEditor().reloadAsset(asset);
                    finishEdit();
                    confirmDialog.dismiss();
                }
            }, InputDialog.DialogType.EXIT, false);
            confirmDialog.setMessageText("智能抠图已存在，是否还原？")
                    .setTitleText("提示")
                    .setCancelText("还原");
            confirmDialog.show();
            return;
        }
        if (getFileType(asset) == 2) {
            ImageSegmenter.getInstance().segmentFromUrl(getActivity2(), getComposition2().getUrl(asset), mlImageSegmentation -> applySegmentation(asset, mlImageSegmentation));
            return;
        }
        if (asset.isInFaceSegmentMode(getComposition2().editorDirectory)) {
            getActivity2().showToast("视频已经分割，无法继续分割");
            return;
        }
        // The output URI is derived from the editor directory and the asset's composition URI. The
        // effect is attached to the asset only in onSuccess, so an error leaves the asset as it
        // was.
        MagicEffect magicEffect2 = new MagicEffect("video_body_segment", true);
        SegmentationEffect assetOfBody = new SegmentationEffect();
        assetOfBody.startSegmentation(getActivity2(), getComposition2().getUrl(asset), magicEffect2.createFileUri(getComposition2().editorDirectory, asset.getCompositionUri()), new SegmentationEffect.SegmentationListener() {
            @Override
            public void onSuccess(String path) {
                recordEdit("人像分割");
                asset.magicEffect = magicEffect2;
                getEditor().reloadAsset(asset);
                finishEdit();
            }

            @Override
            public void onError(String msg) {

            }
        });
    }

    /**
     * 保存图片分割结果并替换素材
     */
    private void applySegmentation(MediaAsset asset, MLImageSegmentation mlImageSegmentation) {
        // Success is decided by checking that the PNG exists on disk. Only then is the asset's
        // path switched to it and the asset reloaded; otherwise a failure toast is shown.
        String newFilePath = FileUtils.joinPaths(getComposition2().editorDirectory, "assets", FileUtils.generateRandomPngName());
        FileUtils.saveBitmapAsPng(mlImageSegmentation.foreground, newFilePath);
        File f = new File(newFilePath);
        if (f.exists()) {
            recordEdit("人像分割");
            asset.setRealPath(newFilePath, getComposition2().editorDirectory, MediaAsset.AssetType.Asset);
            getEditor().reloadAsset(asset);
            finishEdit();
        } else {
            getActivity2().showToast("分割失败");
        }
    }

    /**
     * 转交给主处理器
     */
    private void forwardAssetEdit(MediaAsset asset, int interval) {
        // Callback given to ClipOperationHandler; passes the asset and interval on to the main
        // canvas handler's animation method.
        if (host != null) {
            host.applyAnimationToAsset(asset, interval);
        }
    }

    /**
     * 应用音量
     * @param volume 音量
     * @param all 是否应用到全部素材
     */
    private void applyVolume(int volume, boolean all) {
        // Callback from VolumeHandler. Applying to all assets updates each one in the editor and
        // then calls finishEdit. Applying to one updates only the selected asset and leaves the
        // edit open. With no selection and all false, nothing changes.
        if (all) {
            for (MediaAsset asset : getComposition2().getAssets()) {
                asset.volume = volume;
                getEditor().updateVolume(asset);
            }
            finishEdit();
        } else if (getSelectedMediaAsset() != null) {
            getSelectedMediaAsset().volume = volume;
            getEditor().updateVolume(getSelectedMediaAsset());
        }
    }

    /**
     * 将当前素材的副本及其时间范围交给监听器
     */
    private void requestAssetRangeUpdate() {
        MediaAsset asset = getSelectedMediaAsset();
        TemplateTimelineController editor = getEditor();
        if (asset == null || editor == null) {
            return;
        }
        // The listener gets a separate MediaAsset built from the selected asset's JSON, with
        // bezier speed cleared and zoom mode set to none, together with the asset's current
        // timeline range from the editor.
        MediaAsset center = new MediaAsset((JsonObject) getSelectedMediaAsset().toJson(), getComposition2().editorDirectory, true);
        center.setBezierSpeed(null);
        center.zoomMode = MediaAsset.ZoomMode.none;
        TimeRange timeRange = editor.getAssetTimeRange(asset);
        if (assetRangeListener != null) {
            assetRangeListener.onAssetRangeRequested(center, timeRange);
        }
    }

    /**
     * Supplies the preview layout to MaskEditPresenter through its MaskHost callback.
     */
    private RelativeLayout getOverlayLayout() {
        return ((LayoutHandlerCallback)this.editTarget).getPreviewLayout();
    }

    @Override
    public float toLayoutScale(float editRatio) {
        // Returns a fixed 62 dp converted to pixels at the current activity's density.
        float layoutWidth = DensityUtils.dpToPx(getActivity2(), 62.0F);
        return layoutWidth;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.layout_video_edit;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles the image fix result only when both the request code and the result code are
        // 10011. The returned path becomes a MediaAsset whose resolved path and composition URI
        // are copied onto the selected asset.
        if (requestCode == 10011 && resultCode == 10011) {
            if (data == null) {
                return;
            }
            String imgPath = data.getStringExtra("fix_img_path");
            recordEdit("AI擦除");
            MediaAsset current = getSelectedMediaAsset();
            MediaAsset newAsset = new MediaAsset(imgPath, current.range, getComposition2().editorDirectory);
            // The update runs 500 ms later on the main thread. current and newAsset are captured
            // now, so the change goes to the asset that was selected when the result arrived.
            MainThreadHelper.getInstance().runOnMainDelayed(new Runnable() {
                @Override
                public void run() {
                    // The range start is set to 0, as in the replace action, so the new image is
                    // read from its start.
                    current.range.setStartTime(0);
                    current.setRealPath(newAsset.getRealPath());
                    System.out.println("aaa " + new File(current.getRealPath()).exists());
                    current.setCompositionUri(newAsset.getCompositionUri());
                    editState.setSelectedAsset(getSelection());
                    stopPlayback();
                }
            }, 500L);
        }
    }

    /**
     * Returns the KeyframeTransformHandler, which is null until showEditMenu has run.
     */
    public KeyframeTransformHandler<?> getCopyHandler() {
        return transformHandler;
    }

    /**
     * True only when MaskEditPresenter exists and reports its content as shown.
     */
    public boolean isTransitionActive() {
        return transitionHandler != null && transitionHandler.isContentShown();
    }

    @Override
    public void handleEvent(BaseEvent event) {
        super.handleEvent(event);
        // A delete event is handled as action 6, which removes the selected asset through
        // ClipOperationHandler when that handler exists.
        if (event instanceof DeleteMediaAsset) {
            statisticsFunc(6);
        }
    }

    @Override
    public void showEditMenu(SelectedAsset selectedAsset) {
        super.showEditMenu(selectedAsset);
        // Every item chosen in the VideoMain menu comes back into statisticsFunc.
        MenuManager.getInstance().push(FuncItemType.VideoMain, selectedAsset, this::statisticsFunc);
        //初始化handler
        if (maskHandler == null) {
            childHandlers.add(maskHandler = new ClipOperationHandler<>(editState, false, createEditCallback((ClipOperationHandler.ClipCallback) this::forwardAssetEdit)));
        }
        if (frameHandler == null) {
            childHandlers.add(frameHandler = new LutFilterHandler(editState, this.container, createEditCallback(new TimelineHost() {
                            })));
        }

        if (speedHandler == null) {
            childHandlers.add(speedHandler = new AnimationHandler(editState, this.container, createEditCallback(new TimelineHost() {
                            })));
        }
        if (filterHandler == null) {
            childHandlers.add(filterHandler = new AdjustHandler(editState, this.container, createEditCallback( new TimelineHost() {
            })));
        }
        if (keyframeHandler == null) {
            childHandlers.add(keyframeHandler = new FlipHandler(editState, createEditCallback(new TimelineHost() {
            })));
        }
        if (replaceHandler == null) {
            childHandlers.add(replaceHandler = new ClipCutHandler<>(editState, this.container, createEditCallback(EmptyHandlerCallback.INSTANCE)));
        }
        if (imageEditHandler == null) {
            childHandlers.add(imageEditHandler = new DurationHandler<>(editState, this.container, createEditCallback(new TimelineHost() {
            })));
        }
        if (reverseHandler == null) {
            childHandlers.add(reverseHandler = new ReverseHandler(editState, createEditCallback(new TimelineHost() {
            })));
        }
        if (zoomHandler == null) {
            childHandlers.add(zoomHandler = new SpeedEditHandler(editState, this.container, createEditCallback((SpeedEditHandler.SpeedPlayer) () -> {
            })));
        }
        if (trimHandler == null) {
            childHandlers.add(trimHandler = new ClipSplitHandler<>(editState, createEditCallback(new TimelineHost() {
            })));
        }
        if (volumeControl == null) {
            childHandlers.add(volumeControl = new VolumeHandler<>(editState, this.container, createEditCallback((VolumeHandler.VolumeListener)  (volume, all) -> {
                applyVolume(volume, all);
            })));
        }

        if (clipMaskHandler == null) {
            childHandlers.add(clipMaskHandler = new ExtractAudioHandler<>(editState, this.container, createEditCallback(new TimelineHost() {
            })));
        }
        if (effectHandler == null) {
            childHandlers.add(effectHandler = new ChromaKeyHandler<>(editState, this.container, createEditCallback(new TimelineHost() {
            })));
        }
        if (transitionHandler == null) {
            childHandlers.add(transitionHandler = new MaskEditPresenter<>(editState, this.container, false,
                    createEditCallback((MaskEditPresenter.MaskHost) () -> getOverlayLayout())));

        }
        if (transformHandler == null) {
            childHandlers.add(transformHandler = new KeyframeTransformHandler<>(editState, this.container, createEditCallback(new TimelineHost() {
            })));
        }
        if (duplicateHandler == null) {
            childHandlers.add(duplicateHandler = new OpacityHandler<>(editState, this.container, createEditCallback(new TimelineHost() {
            })));
        }
        if (freezeHandler == null) {
            childHandlers.add(freezeHandler = new RotateHandler(editState, createEditCallback(new TimelineHost() {
            })));
        }
        if (splitHandler == null) {
            childHandlers.add(splitHandler = new ZoomModeHandler<>(editState, this.container, createEditCallback(new TimelineHost() {
            })));
        }
        if (audioHandler == null) {
            childHandlers.add(audioHandler = new FaceBeautyHandler(editState, this.container, createEditCallback(new TimelineHost() {
            })));
        }
    }

    /**
     * Replaces any earlier listener; passing null turns off delivery for the range action.
     */
    public void setAssetRangeListener(AssetRangeListener assetRangeListener) {
        this.assetRangeListener = assetRangeListener;
    }

    /**
     * 接收当前素材的副本及其时间范围
     */
    public interface AssetRangeListener {
        void onAssetRangeRequested(MediaAsset asset, TimeRange timeRange);
    }

    /**
     * Host contract for this handler: a TimelineHost that also supplies the preview layout that
     * MaskEditPresenter reaches through getOverlayLayout.
     */
    public interface LayoutHandlerCallback extends TimelineHost {
        RelativeLayout getPreviewLayout();
    }
}
