/*
 * Drives the main video editing screen: it owns a TemplateTimelineController built from the
 * template composition, builds its timeline, and creates child edit handlers, a few eagerly in
 * initHandlers and most on first use. Menu function codes arrive through openFunction and are
 * routed in dispatchFunction to the matching handler, which is then shown for the current
 * selection or asked to act. Every child handler is added to childHandlers, so unregisterEvents
 * and playhead moves (onInsetChanged) reach all of them. Selection, live-window reconnects and
 * keyframe rebuilds travel as EventBus events. Undo and redo swap in a whole composition from
 * CompositionHistoryManager, and cover export reports attached hifi music after a successful
 * export.
 */
package com.aldatro.video.ui.edit.handler.canvas;

import android.os.Build;
import android.text.TextUtils;
import android.util.Size;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.alibaba.android.arouter.launcher.ARouter;
import com.base.basetoolutilsmodule.text.StringUtils2;
import com.base.basetoolutilsmodule.density.DensityUtils;
import com.base.basetoolutilsmodule.log.LogUtils;
import com.base.networkmodule.f.RequestOptions;
import com.huawei.hms.mlsdk.imgseg.MLImageSegmentation;
import com.luck.picture.lib.entity.LocalMedia;
import com.aldatro.video.model.BaseEvent;
import com.aldatro.video.model.EnumCenterItemType;
import com.aldatro.video.model.FuncItemType;
import com.aldatro.video.model.HifiMusicFeedback;
import com.aldatro.video.model.ParamsSettingBean;
import com.aldatro.video.model.ReConnectLiveWindowModule;
import com.aldatro.video.model.RebuildAllKeyframeView;
import com.aldatro.video.model.ResetCompositionEvent;
import com.aldatro.video.model.SelectedAsset;
import com.aldatro.video.ui.audiofx.ImageSegmenter;
import com.aldatro.video.ui.edit.handler.BaseEditHandler;
import com.aldatro.video.ui.edit.handler.CanvasBackgroundHandler;
import com.aldatro.video.ui.edit.handler.ClipOperationHandler;
import com.aldatro.video.ui.edit.handler.ClipSplitHandler;
import com.aldatro.video.ui.edit.handler.EditHandler;
import com.aldatro.video.ui.edit.handler.EffectsHandler;
import com.aldatro.video.ui.edit.handler.MusicEditHandler;
import com.aldatro.video.ui.edit.handler.OrderHandler;
import com.aldatro.video.ui.edit.handler.PinPEditHandler;
import com.aldatro.video.ui.edit.handler.ProgressEditHandler;
import com.aldatro.video.ui.edit.handler.ShapeEditHandler;
import com.aldatro.video.ui.edit.handler.StickerHandler;
import com.aldatro.video.ui.edit.handler.TextEditHandler;
import com.aldatro.video.ui.edit.handler.TransitionHandler;
import com.aldatro.video.ui.edit.handler.VolumeHandler;
import com.aldatro.video.ui.edit.handler.adjust.FrameCaptureHandler;
import com.aldatro.video.ui.edit.handler.callback.TimelineHost;
import com.aldatro.video.ui.edit.handler.callback.ZoomableTimelineHost;
import com.aldatro.video.ui.edit.handler.water.WatermarkingHandler;
import com.aldatro.video.ui.edit.imagefix.AspectRatio;
import com.aldatro.video.ui.edit.imagefix.CompositionHistoryManager;
import com.aldatro.video.ui.edit.imagefix.KeyframeEditor;
import com.aldatro.video.ui.edit.menu.MenuManager;
import com.aldatro.video.ui.edit.session.EditState;
import com.aldatro.video.ui.edit.view.TimelineEditorLayout;
import com.aldatro.video.ui.editor.bitmap.MediaFileHelper;
import com.aldatro.video.ui.editor.file.FileUtils;
import com.aldatro.video.ui.template.model.Keyframe;
import com.aldatro.video.ui.template.model.LayerAssetComposition;
import com.aldatro.video.ui.template.model.MediaAsset;
import com.aldatro.video.ui.template.model.MediaAssetsComposition;
import com.aldatro.video.ui.template.model.TemplateMediaAssetsComposition;
import com.aldatro.video.ui.template.model.TimeRange;
import com.aldatro.video.ui.template.timeline.ExportController;
import com.aldatro.video.ui.template.timeline.TemplateTimelineController;
import com.meicam.sdk.NvsAVFileInfo;
import com.meicam.sdk.NvsClip;
import com.meicam.sdk.NvsLiveWindowExt;
import com.meicam.sdk.NvsStreamingContext;
import com.meicam.sdk.NvsTimeline;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.List;
import java.util.stream.Collectors;

/**
 * editTarget is cast to ZoomableTimelineHost throughout to reach its content, canvas and header
 * layouts, its center item views, its zoom level and its time-range display.
 */
public class VideoMainHandler<T extends ZoomableTimelineHost> extends AbstractPlaybackHandler<T, TemplateTimelineController> {
    private static final String TAG = "b0";

    /**
     * Created first, in initMaterialHandler. OrderHandler receives it, and applyTemplateCover and
     * reportHifiMusic read its editor, so those paths depend on it being set.
     */
    protected ClipOperationHandler<ClipOperationHandler.ClipCallback> materialHandler;

    /**
     * Created together with compositionHandler in initHandlers, so showVideoMainMenu can read
     * compositionHandler whenever pipHandler is non-null.
     */
    private EditHandler<EditHandler.LayoutHandlerCallback> pipHandler;
    private CanvasBackgroundHandler<CanvasBackgroundHandler.BackgroundListener> compositionHandler;
    private TransitionHandler<?> animationHandler;
    private TextEditHandler<?> textEmojiHandler;
    private MusicEditHandler<?> musicHandler;
    private ClipSplitHandler<?> seekHandler;
    private ProgressEditHandler<?> filterHandler;
    private EffectsHandler<EffectsHandler.EffectsHost> effectHandler;
    private StickerHandler<StickerHandler.StickerHost> bitmapHandler;
    private WatermarkingHandler<WatermarkingHandler.WatermarkingHost> watermarkHandler;
    private PinPEditHandler<PinPEditHandler.ContainerProvider> pinInPicHandler;
    private ShapeEditHandler<?> shaperHandler;
    private VolumeHandler<VolumeHandler.VolumeListener> volumeHandler;
    private OrderHandler<?> orderHandler;
    private FrameCaptureHandler<?> frameCaptureHandler;

    /**
     * The shared streaming context from getInstance. It is used to read the playhead position,
     * export timelines and reconnect the live window.
     */
    private final NvsStreamingContext streamingContext3 = NvsStreamingContext.getInstance();


    /**
     * The controller passed to super wraps the template composition and the live window. After the
     * superclass is set up, the timeline is built and then the child handlers are created.
     */
    public VideoMainHandler(EditState editState,
                            NvsLiveWindowExt liveWindow,
                            RelativeLayout containerLayout,
                            TimelineEditorLayout timelineEditorLayout,
                            TemplateMediaAssetsComposition templateComposition,
                            Size screenSize,
                            Size outputSize,
                            T editTarget) {
        super(editState,
                new TemplateTimelineController(editState.getActivity(),
                        templateComposition,
                        liveWindow,
                        containerLayout,
                        outputSize),
                liveWindow, containerLayout, timelineEditorLayout,
                screenSize, outputSize, editTarget);
        this.containerLayout = containerLayout;
        getEditor().buildTimeline();
        // initHandlers returns without creating any handler when editTarget is null.
        initHandlers();
    }

    /**
     * clipType is not read here. The pip edit menu opens only when neither pipHandler nor
     * compositionHandler is already showing content, and nothing happens at all while pipHandler
     * is null.
     */
    private void showVideoMainMenu(int clipType) {
        if (pipHandler != null) {
            if (pipHandler.getContentView() == null && compositionHandler.getContentView() == null) {
                pipHandler.showEditMenu(getSelection());
            }
            // The VideoMain menu entry is pushed even when the pip menu was not reopened. Picking
            // an item in it goes to applySpeedFromMenu.
            MenuManager.getInstance().push(FuncItemType.VideoMain, getSelection(), this::applySpeedFromMenu);
        }
    }

    /**
     * Segmentation works on the selected asset's URL and runs asynchronously. Its result arrives
     * in saveSegmentedForeground.
     */
    private void segmentHumanFromVideo() {
        MediaAsset selection = getSelectedMediaAsset();
        if (selection == null) {
            return;
        }
        // Only assets whose getFileType is 2 are segmented. Any other type shows a toast and
        // stops.
        if (getFileType(selection) != 2) {
            getActivity2().showToast("暂不支持视频人像分割");
            return;
        }
        ImageSegmenter.getInstance().segmentFromUrl(getActivity2(),
                getComposition2().getUrl(selection),
                mlImageSegmentation -> saveSegmentedForeground(selection, mlImageSegmentation));
    }

    /**
     * Every function first stops playback. Most branches create their handler once, keep it in a
     * field and add it to childHandlers, and later calls reuse that instance. Codes that match no
     * branch do nothing beyond stopping playback.
     */
    private void dispatchFunction(int func) {
        stopIfPlaying();
        if (func == 49) {
            if (compositionHandler != null) {
                compositionHandler.showEditMenu(getSelection());
            }
        } else if (func == 99) {
            // ProgressEditHandler gets an empty TimelineHost, so only the default methods of that
            // interface are available to it.
            if (filterHandler == null) {
                childHandlers.add(filterHandler = new ProgressEditHandler<>(editState, ((ZoomableTimelineHost) editTarget).getContentLayout(), createEditCallback(new TimelineHost() {
                })));
            }
            filterHandler.showEditMenu(getSelection());

        } else if (func == 5) {
            if (seekHandler == null) {
                childHandlers.add(seekHandler = new ClipSplitHandler<>(editState, createEditCallback(new TimelineHost() {
                })));
            }
            // The split happens at the playhead position read from the engine, not at the position
            // cached in editState.
            long timelineCurrentPosition = streamingContext3.getTimelineCurrentPosition(getTimeline());
            seekHandler.splitClip(timelineCurrentPosition);
        } else if (func == 37) {
            segmentHumanFromVideo();
        } else if (func == 8) {
            if (bitmapHandler == null) {
                // Stickers are placed on the canvas layout, through getBitmapContainer, and the
                // handler also gets the BitmapView center item.
                childHandlers.add(bitmapHandler = new StickerHandler<>(editState, ((ZoomableTimelineHost) editTarget).getContentLayout(),
                        createEditCallback((StickerHandler.StickerHost) this::getBitmapContainer
                        , ((ZoomableTimelineHost) editTarget).getCenterItemView(EnumCenterItemType.BitmapView))));
            }
            bitmapHandler.showEditMenu(getSelection());
        } else if (func == 109) {
            if (watermarkHandler == null) {
                childHandlers.add(watermarkHandler = new WatermarkingHandler(editState, ((ZoomableTimelineHost) editTarget).getContentLayout(), createEditCallback((WatermarkingHandler.WatermarkingHost) this::getWatermarkContainer, ((ZoomableTimelineHost) editTarget).getCenterItemView(EnumCenterItemType.WatermarkingView))));
            }
            // The watermark from getWatermark is edited at index 0. The fourth argument becomes
            // true when the composition has no watermarks yet.
            watermarkHandler.editWatermark(getSelection(),
                    getWatermark(), 0,
                    func == 1 || getComposition2().getWatermarks().isEmpty(),
                    true);
        } else if (func == 12) {
            if (effectHandler == null) {
                // The effects host returns the canvas layout and forwards center-item lookups to
                // editTarget, so any EnumCenterItemType can be requested, not only EffectView.
                childHandlers.add(effectHandler = new EffectsHandler<>(editState, ((ZoomableTimelineHost) editTarget).getContentLayout(), createEditCallback(new EffectsHandler.EffectsHost() {
                    @Override
                    public RelativeLayout getLayout() {
                        return ((ZoomableTimelineHost) VideoMainHandler.this.editTarget).getCanvasLayout();
                    }

                    @Override
                    public ViewGroup getCenterItemView(EnumCenterItemType itemType) {
                        return ((ZoomableTimelineHost) VideoMainHandler.this.editTarget).getCenterItemView(itemType);
                    }

                }, ((ZoomableTimelineHost) editTarget).getCenterItemView(EnumCenterItemType.EffectView))));
            }
            effectHandler.showEditMenu(getSelection());
        } else if (func == 4) {
            if (musicHandler == null) {
                // Music editing also receives the host's scroll view.
                childHandlers.add(musicHandler = new MusicEditHandler(editState, ((ZoomableTimelineHost) editTarget).getContentLayout(), ((ZoomableTimelineHost) editTarget).getScrollView(), createEditCallback(new MusicCallback(this), ((ZoomableTimelineHost) editTarget).getCenterItemView(EnumCenterItemType.MusicView))));
            }
            musicHandler.showEditMenu(getSelection());
        } else if (func == 3) {
            if (textEmojiHandler == null) {
                // This branch creates a handler only if textEmojiHandler is still null, which
                // initHandlers normally prevents. Here the callback is an EffectCallback, whereas
                // initHandlers uses a TextEmojiCallback.
                childHandlers.add(textEmojiHandler = new TextEditHandler<>(editState, ((ZoomableTimelineHost) editTarget).getContentLayout(),
                        ((ZoomableTimelineHost) editTarget).getHeaderLayout(),
                        createEditCallback(new EffectCallback(this), ((ZoomableTimelineHost) editTarget).getCenterItemView(EnumCenterItemType.TextEmojiView))));
            }
            textEmojiHandler.showEditMenu(getSelection());

        } else if (func == 32) {
            if (pinInPicHandler == null) {
                childHandlers.add(pinInPicHandler = new PinPEditHandler(
                        editState,
                        ((ZoomableTimelineHost) editTarget).getContentLayout(),
                        createEditCallback(
                                (PinPEditHandler.ContainerProvider) this::getPinPContainer,
                                ((ZoomableTimelineHost) editTarget).getCenterItemView(EnumCenterItemType.PInPView))));
            }
            pinInPicHandler.showEditMenu(getSelection());
        } else if (func == 25) {
            if (volumeHandler == null) {
                childHandlers.add(volumeHandler = new VolumeHandler<>(editState, ((ZoomableTimelineHost) editTarget).getContentLayout(), createEditCallback((VolumeHandler.VolumeListener) this::applyVolume)));
            }
            volumeHandler.showEditMenu(getSelection());
        } else if (func == 31) {
            if (shaperHandler == null) {
                childHandlers.add(shaperHandler = new ShapeEditHandler(editState, ((ZoomableTimelineHost) editTarget).getContentLayout(), createEditCallback(new TimelineHost() {
                }, ((ZoomableTimelineHost) editTarget).getCenterItemView(EnumCenterItemType.ShaperView))));
            }
            shaperHandler.showEditMenu(getSelection());
        } else if (func == 21) {
            // Only opens another screen through ARouter; no handler is involved.
            ARouter.getInstance().build("/ui/other/SelectEditorFuncActivity").navigation();
        } else if (func == 64) {
            // taps one pixel beside the playhead line (mid-screen), on the side where a clip is, to select the clip under the playhead
            if (getCurrentTime() == 0) {
                // For example, on a 1080-pixel-wide screen the tap lands at x = 541 when the
                // playhead is at time 0, and at x = 539 otherwise.
                onTimelineTap(DensityUtils.getScreenWidth(getActivity2()) / 2 + 1);
            } else {
                onTimelineTap(DensityUtils.getScreenWidth(getActivity2()) / 2 - 1);
            }
        } else if (func == 53) {
            if (orderHandler == null) {
                // OrderHandler shares the same materialHandler instance, so reordering acts on the
                // clips that handler manages.
                childHandlers.add(orderHandler = new OrderHandler(editState, ((ZoomableTimelineHost) editTarget).getContentLayout(), materialHandler, createEditCallback(new TimelineHost() {

                })));
            }
            orderHandler.showEditMenu(getSelection());
        } else if (func == 65) {
            // The composition is saved to history before the cover editor opens. The result comes
            // back to the activity under request code 10082, and the editor directory is passed as
            // the template file.
            CompositionHistoryManager.Companion.getInstance().saveCompositionJson(getComposition2());
            ARouter.getInstance().build("/ui/edit/ActivityCoverEditor")
                    .withString("type_template_file", getComposition2().editorDirectory)
                    .navigation(getActivity2(), 10082);
        } else if (func == 73) {
            if (frameCaptureHandler == null) {
                childHandlers.add(frameCaptureHandler = new FrameCaptureHandler(editState, ((ZoomableTimelineHost) editTarget).getContentLayout(), createEditCallback(new TimelineHost() {
                })));
            }
            // Frame capture acts immediately instead of opening a menu.
            frameCaptureHandler.captureFrame();
        }
    }

    /**
     * Builds one feedback per attached music with a non-empty hifiMusicId, capping its length at
     * the timeline length. For example, 200 s of music on a 45 s timeline reports 45. Any
     * exception is logged, not thrown.
     */
    private void reportHifiMusic() {
        try {
            TemplateTimelineController timelineController = materialHandler.getEditor();
            List<HifiMusicFeedback> feedbacks = null;
            // Below Android N the list stays null and nothing is sent. On N and above, an empty
            // list is still sent.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                feedbacks = timelineController.composition.getAttachedMusic().stream()
                        .filter(attachedMusic -> attachedMusic.music != null && StringUtils2.isNotEmpty(attachedMusic.music.hifiMusicId))
                        .map(attachedMusic -> new HifiMusicFeedback(attachedMusic.music.hifiMusicId, Math.min(attachedMusic.music.duration, (int) timelineController.getTimelineDurationSeconds())))
                        .collect(Collectors.toList());
            }
            if (feedbacks == null) {
                return;
            }
            getActivity2().activityHelper.sendHifiFeedback(feedbacks, new RequestOptions(false, false, getActivity2()));
        } catch (Exception e) {
            LogUtils.exception(TAG, e);
        }

    }

    /**
     * The foreground bitmap is written as a PNG with a random name under the composition's editor
     * directory, in "assets".
     */
    private void saveSegmentedForeground(MediaAsset mediaAsset, MLImageSegmentation mlImageSegmentation) {
        String savePath = FileUtils.joinPaths(getComposition2().editorDirectory, "assets",
                FileUtils.generateRandomPngName());
        FileUtils.saveBitmapAsPng(mlImageSegmentation.foreground, savePath);
        // Whether the file exists afterwards is the only success check. A missing file shows a
        // failure toast.
        if (new File(savePath).exists()) {
            if (mediaAsset != null) {
                // The edit is recorded before the asset's path changes. The asset then points at
                // the PNG as an Asset type and is reloaded into the timeline.
                recordEdit("人像分割");
                mediaAsset.setRealPath(savePath, getComposition2().editorDirectory, MediaAsset.AssetType.Asset);
                getEditor().reloadAsset(mediaAsset);
                finishEdit();
            }
        } else {
            getActivity2().showToast("分割失败");
        }
    }

    private RelativeLayout getBitmapContainer() {
        return ((ZoomableTimelineHost) editTarget).getCanvasLayout();
    }

    private RelativeLayout getPinPContainer() {
        return ((ZoomableTimelineHost) editTarget).getCanvasLayout();
    }

    private RelativeLayout getWatermarkContainer() {
        return ((ZoomableTimelineHost) editTarget).getHeaderLayout();
    }

    /**
     * Sets the selected asset's volume and reloads it on every callback, whether or not the
     * gesture has finished. It does nothing when nothing is selected.
     */
    private void applyVolume(int volume, boolean finished) {
        if (getSelectedMediaAsset() != null) {
            getSelectedMediaAsset().volume = volume;
            getEditor().reloadAsset(getSelectedMediaAsset());
        }
    }

    /**
     * Exports the cover timeline built in applyTemplateCover. That temporary timeline is removed
     * on success, failure or cancel. Hifi music is reported only on success.
     */
    private void playCoverThenTemplate(ExportController exportController, TemplateTimelineController timelineController, NvsTimeline nvsTimeline, String savePath, ParamsSettingBean paramsSettingBean) {
        // The listener is set before the export starts. Every outcome removes the temporary cover
        // timeline, so it never stays in the controller.
        exportController.setListener(new ExportController.ExportListener() {
            @Override
            public void onSuccess(String path) {
                timelineController.removeTimeline(nvsTimeline);
                reportHifiMusic();
            }

            @Override
            public void onFailed() {
                timelineController.removeTimeline(nvsTimeline);
            }

            @Override
            public void onCancel() {
                timelineController.removeTimeline(nvsTimeline);
            }
        });
        exportController.exportTimeline(savePath, paramsSettingBean,
                nvsTimeline,
                streamingContext3);
    }

    private RelativeLayout getEffectContainer() {
        return ((ZoomableTimelineHost) editTarget).getCanvasLayout();
    }

    /**
     * Applies the chosen ratio's id, refreshes the view through finishEdit, then resumes playback.
     */
    private void onTemplateRefresh(AspectRatio ratio) {
        applyCanvasRatio(ratio.getId(), true);
        finishEdit();
        resumePlayback();
    }

    /**
     * Announces the new selection and a composition reset. Outside cover mode, it pushes a
     * PINPItem menu that reuses the click callback of the menu currently on top.
     */
    private void postSelectedAsset(MediaAsset mediaAsset) {
        SelectedAsset selectedAsset = new SelectedAsset(mediaAsset);
        EventBus.getDefault().post(selectedAsset);
        EventBus.getDefault().post(new ResetCompositionEvent(getComposition2()));
        if (!getComposition2().isCover) {
            MenuManager.getInstance().push(FuncItemType.PINPItem, selectedAsset, MenuManager.getInstance().getCurrentInfo().getClickCallback());
        }
    }

    /**
     * Turns an asset and a time range into a new layer. Null for either input does nothing.
     */
    private void addLayerFromAsset(MediaAsset asset, TimeRange timeRange) {
        if (asset == null || timeRange == null) {
            return;
        }
        // The current menu is popped and the selection cleared before the edit is recorded.
        MenuManager.getInstance().pop();
        EventBus.getDefault().post(SelectedAsset.createEmpty());
        recordEdit("切画中画");
        LayerAssetComposition layer = new LayerAssetComposition(asset, false);
        // The layer's size comes from the asset scaled against the editor's resolution.
        layer.size = KeyframeEditor.getAssetScale(asset, getEditor().getResolutionSize());
        // The start time is divided by 1E06, so a start of 2,500,000 gives a showingTime of 2.5.
        layer.showingTime = timeRange.getStartTimeL() / 1E06;
        editState.getTemplateComposition().layers.add(layer);
        getEditor().addLayer(layer);
        // The PiP handler is opened first. Selecting the asset is posted to the content layout so
        // it runs on a later UI pass.
        openFunction(32);
        ((ZoomableTimelineHost) editTarget).getContentLayout().post(() -> postSelectedAsset(asset));
    }

    /**
     * Disabled buttons are dimmed to half alpha, and null views are skipped. canUndo and canRedo
     * must be non-null because they are unboxed.
     */
    static void updateUndoRedoButtons(ImageView ivUndo, ImageView ivRedo, Boolean canUndo, Boolean canRedo) {
        if (ivUndo != null) {
            ivUndo.setEnabled(canUndo);
            ivUndo.setAlpha(canUndo ? 1.0F : 0.5F);
        }
        if (ivRedo != null) {
            ivRedo.setEnabled(canRedo);
            ivRedo.setAlpha(canRedo ? 1.0F : 0.5F);
        }
    }

    /**
     * Forwards the menu item picked in the VideoMain menu to pipHandler.
     */
    private void applySpeedFromMenu(int selectedItem) {
        pipHandler.statisticsFunc(selectedItem);
    }

    /**
     * Used as the click callback of the NONE menu: the picked item becomes the host's zoom level.
     */
    private void applyMenuSelection(int selectedItem) {
        ((ZoomableTimelineHost) editTarget).setZoomLevel(selectedItem);
    }

    /**
     * Scales the asset against the live window's current pixel size, filling when isFill is true,
     * then reloads it.
     */
    private void scaleAssetToFullScreen(MediaAsset asset, boolean isFill) {
        getComposition2().scaleToFullScree(asset, new Size(liveWindow.getWidth(),
                liveWindow.getHeight()), isFill);
        getEditor().reloadAsset(asset);
    }

    /**
     * Serves as the ClipCallback of materialHandler. It first seeks synchronously to the clip's
     * out point, when the asset has a clip.
     */
    public void applyAnimationToAsset(MediaAsset asset, int index) {
        NvsClip clip = getEditor().getClipOfAsset(asset);
        if (clip != null) {
            seek(clip.getOutPoint(), 0, true);
        }
        // An existing selection is cleared, and a NONE menu is pushed whose clicks set the zoom
        // level.
        if (getSelectedMediaAsset() != null) {
            getEventBus().post(SelectedAsset.createEmpty());
            MenuManager.getInstance().push(FuncItemType.NONE, SelectedAsset.createEmpty(), this::applyMenuSelection);
        }
        // When its content is already showing, the transition handler is re-initialised for the
        // clip. Otherwise the clip is only bound to it.
        if (animationHandler != null) {
            if (animationHandler.isContentShown()) {
                animationHandler.initForClip(getSelection(), index);
            } else {
                animationHandler.bindClip(getSelection(), index);
            }
        }
    }

    /**
     * Once musicHandler exists, adding music is left to it. Before that, the AttachedMusic is
     * built here at the current playhead.
     */
    public void addMusic(MediaFileHelper.FileInfo fileInfo, String url) {
        if (musicHandler != null) {
            musicHandler.addMusicFromAsset(fileInfo, url, getCurrentTime());
        } else {
            recordEdit("添加音乐");
            MediaAssetsComposition.AttachedMusic attachedMusic = new MediaAssetsComposition.AttachedMusic();
            // startTime is the current time divided by microsPerSecond.
            attachedMusic.startTime = (double) getCurrentTime() / microsPerSecond;
            attachedMusic.musicTrimRange.setStartTime(0);
            // A missing duration is read from the file. getDuration is divided by 1000 to match
            // fileInfo.duration's unit.
            if (fileInfo.duration <= 0) {
                final NvsAVFileInfo avFileInfo = KeyframeEditor.getAvFileInfo(fileInfo.path);
                if (avFileInfo != null) {
                    fileInfo.duration = avFileInfo.getDuration() / 1000;
                }
            }
            // The trim duration is fileInfo.duration times 1000.
            attachedMusic.musicTrimRange.setDuration(fileInfo.duration * 1000);
            attachedMusic.music.setUrl(fileInfo.path,
                    getComposition2().editorDirectory);
            attachedMusic.music.name = fileInfo.name;
            // The label becomes hifiMusicId, which is the field reportHifiMusic filters on.
            attachedMusic.music.hifiMusicId = fileInfo.label;
            // music.duration rounds up, so 12,345 gives 13.
            attachedMusic.music.duration = (int) Math.ceil(fileInfo.duration / 1000d);
            // Lyrics are formatted from url only when it is non-empty, spanning from the current
            // time to the current time plus the trim duration.
            if (!TextUtils.isEmpty(url)) {
                attachedMusic.musicText.formatLrcText(getCurrentTime(), getCurrentTime() + attachedMusic.musicTrimRange.getDurationL(), url);
            }
            // The music is added to the composition and to the editor, so both stay in step, and
            // then the export VIP check is posted.
            getComposition2().getAttachedMusic().add(attachedMusic);
            getEditor().addAttachedMusic(attachedMusic);
            postExportVipCheck();
        }
    }

    public void openFunction(int func) {
        dispatchFunction(func);
    }

    /**
     * Does nothing while materialHandler is null. With a cover asset, a separate timeline is built
     * for it and exported. Otherwise the main timeline is exported.
     */
    public void applyTemplateCover(String coverPath, ParamsSettingBean settingModule) {
        if (materialHandler != null) {
            if (getComposition2().coverAsset != null) {
                TemplateTimelineController timelineController = materialHandler.getEditor();
                NvsTimeline nvsTimeline = timelineController.createAssetTimeline(getComposition2().coverAsset);
                ExportController exportController = new ExportController(getActivity2(), timelineController);
                // The export of the cover timeline starts 400 ms later, on the activity's handler.
                getActivity2().handler.postDelayed(() -> playCoverThenTemplate(exportController, timelineController, nvsTimeline, coverPath, settingModule), 400L);
            } else {
                // This export runs on compositor and the main timeline. Its listener only reports
                // hifi music on success and ignores cancel and failure.
                ExportController exportController = new ExportController(getActivity2(), compositor);
                exportController.exportTimeline(coverPath,
                        settingModule, getTimeline(),
                        streamingContext3);
                exportController.setListener(new ExportController.ExportListener() {
                    @Override
                    public void onSuccess(String path) {
                        reportHifiMusic();
                    }

                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onFailed() {

                    }
                });
            }
        }
    }

    /**
     * Creates the material, pip, canvas background, text and transition handlers, in that order.
     * The material handler comes first so later handlers can use it.
     */
    protected void initHandlers() {
        if (editTarget == null) {
            return;
        }
        initMaterialHandler();
        childHandlers.add(pipHandler = new EditHandler<>(editState, this, ((ZoomableTimelineHost) editTarget).getContentLayout(), createEditCallback(
                (EditHandler.LayoutHandlerCallback) this::getEffectContainer)));
        childHandlers.add(compositionHandler = new CanvasBackgroundHandler<>(editState, ((ZoomableTimelineHost) editTarget).getContentLayout(),
                createEditCallback(
                        (CanvasBackgroundHandler.BackgroundListener) this::onTemplateRefresh)));
        childHandlers.add(textEmojiHandler = new TextEditHandler<>(editState, ((ZoomableTimelineHost) editTarget).getContentLayout(), ((ZoomableTimelineHost) editTarget).getHeaderLayout(), createEditCallback(new TextEmojiCallback(this), ((ZoomableTimelineHost) editTarget).getCenterItemView(EnumCenterItemType.TextEmojiView))));
        if (animationHandler == null) {
            childHandlers.add(animationHandler = new TransitionHandler<>(editState, ((ZoomableTimelineHost) editTarget).getContentLayout(), createEditCallback(new TimelineHost() {
            })));
        }
        // Ranges chosen in pipHandler become new layers through addLayerFromAsset.
        pipHandler.setAssetRangeListener(this::addLayerFromAsset);

    }

    protected void initMaterialHandler() {
        childHandlers.add(materialHandler = new ClipOperationHandler<>(editState, createEditCallback((ClipOperationHandler.ClipCallback) this::applyAnimationToAsset)));
    }

    @Override
    public void finishEdit() {
        // Skipped while the engine plays, and when there is no timeline yet.
        if (getEngineState() == NvsStreamingContext.STREAMING_ENGINE_STATE_PLAYBACK) {
            return;
        }
        if (getTimeline() == null) {
            return;
        }
        // Seeks to the engine's own playhead position to redraw the current frame. The host's list
        // and time range are then refreshed.
        seekTo(streamingContext3.getTimelineCurrentPosition(getTimeline()), 0);

        if (editTarget != null && getTimeline() != null) {
            ((ZoomableTimelineHost) editTarget).notifyChanged();
            ((ZoomableTimelineHost) editTarget).updateTimeRange(getTimeline().getDuration(), getCurrentTime());
        }
    }

    /**
     * Inserts the picked media through materialHandler. It does nothing when that handler is null.
     */
    public void addMediaAssets(int imagChannel, List<LocalMedia.DeliveryModel> models, boolean replaceAll) {
        if (materialHandler != null) {
            materialHandler.insertAssets(imagChannel, models, replaceAll);
        }
    }


    @Override
    public void unregisterEvents() {
        // The superclass is unregistered before each child handler. The shared undo history is
        // cleared last, so it does not outlive this screen.
        super.unregisterEvents();
        for (BaseEditHandler<?> handler : childHandlers) {
            if (handler != null) {
                handler.unregisterEvents();
            }
        }
        CompositionHistoryManager.Companion.getInstance().clear();
    }

    @Override
    public void seek(long microSeconds, int continuousSeeking, boolean sync) {
        // After the base seek, the listener gets the target time and the timeline duration.
        // Nothing is reported when there is no listener or no timeline.
        super.seek(microSeconds, continuousSeeking, sync);
        if (playbackListener != null) {
            if (getTimeline() != null) {
                playbackListener.onPositionChanged(microSeconds, getTimeline().getDuration());
            }
        }
    }

    @Override
    public void handleEvent(BaseEvent event) {
        super.handleEvent(event);

        if (event instanceof SelectedAsset) {
            onAssetSelected((SelectedAsset) event);
        } else if (event instanceof ReConnectLiveWindowModule) {
            // The timeline is reconnected to the live window, and the cached play position is
            // restored into editState before the host's range is updated. The seek is synchronous.
            streamingContext3.connectTimelineWithLiveWindowExt(getTimeline(), liveWindow);
            editState.setCurrentTime(((ReConnectLiveWindowModule) event).cachePlayPosition);
            if (editTarget != null) {
                ((ZoomableTimelineHost) editTarget).updateTimeRange(getTimeline().getDuration(), getCurrentTime());
            }
            seek(((ReConnectLiveWindowModule) event).cachePlayPosition, 0, true);
        }
    }

    /**
     * True when any of the PiP, pip transition or sticker handlers reports itself active. Handlers
     * not yet created count as idle.
     */
    public boolean isAnyHandlerBusy() {
        boolean subPinPVisible = pinInPicHandler != null && pinInPicHandler.isControllerActive();
        boolean compositionVideo = pipHandler != null && pipHandler.isTransitionActive();
        boolean displaySeries = bitmapHandler != null && bitmapHandler.isItemHandlerActive();
        return subPinPVisible || compositionVideo || displaySeries;
    }

    public void onPlayheadMoved(long microseconds) {
        // convert the playhead time into a pixel offset on the timeline
        int pixel = Math.round((float) microseconds / (float) getTimeline().getDuration() * timeline.getSequenceWidth());
        // For example, 5,000,000 µs on a 20,000,000 µs timeline with a sequence width of 800 gives
        // pixel 200, which is passed to every child handler.
        for (BaseEditHandler<?> handler : childHandlers) {
            if (handler != null) {
                handler.onInsetChanged(pixel);
            }
        }
    }

    /**
     * The selection is always stored first. A menu is shown only for assets in the composition's
     * main asset list, and other selections are stored without opening one.
     */
    public void onAssetSelected(SelectedAsset selectedAsset) {
        editState.setSelectedAsset(selectedAsset);
        if (getSelectedMediaAsset() != null) {
            if (!getComposition2().getAssets().contains(getSelectedMediaAsset())) {
                return;
            }
            // getFileType 0 maps to menu type 1, and any other type maps to 2.
            if (getFileType(getSelectedMediaAsset()) == 0) {
                showVideoMainMenu(1);
            } else {
                showVideoMainMenu(2);
            }
        }
    }

    /**
     * Resets the voice view only after the music handler has been created.
     */
    public void stopMusicPlayback() {
        if (musicHandler != null) {
            musicHandler.getVoiceHandler().resetView();
        }
    }

    /**
     * Steps the history forward with redo, updating the buttons through the callback, which
     * returns null as its Unit result. A restored composition takes over the current editor
     * directory before being applied.
     */
    public void applyTemplateFromImages(ImageView ivUndo, ImageView ivRedo) {
        TemplateMediaAssetsComposition comp = CompositionHistoryManager.Companion.getInstance().redo(
                getComposition2(), (canUndo, canRedo) -> {
                    updateUndoRedoButtons(ivUndo, ivRedo, canUndo, canRedo);
                    return null;
                });
        if (comp != null) {
            comp.editorDirectory = getComposition2().editorDirectory;
            setComposition(comp);
            onSelectionChanged();
        }
    }

    /**
     * Steps the history back with undo. Button updates and directory handling are the same as in
     * applyTemplateFromImages.
     */
    public void applyTemplateFromVideoImages(ImageView ivUndo, ImageView ivRedo) {
        TemplateMediaAssetsComposition comp = CompositionHistoryManager.Companion.getInstance().undo(
                getComposition2(), (canUndo, canRedo) -> {
                    updateUndoRedoButtons(ivUndo, ivRedo, canUndo, canRedo);
                    return null;
                });
        if (comp != null) {
            comp.editorDirectory = getComposition2().editorDirectory;
            setComposition(comp);
            onSelectionChanged();
        }
    }

    /**
     * Returns early unless an asset or text is selected, or the current effect supports keyframes.
     * An asset is handled before text, and text before an effect.
     */
    public void removeKeyframe(Keyframe keyframe) {
        if (getSelectedMediaAsset() == null && getSelectedTextEntity() == null &&
                (getEffects2() == null || !getEffects2().supportKeyFrame())) {
            return;
        }
        // Removing a keyframe from an asset re-sorts its keyframes before the timeline keyframes
        // are updated and the asset is reloaded.
        if (getSelectedMediaAsset() != null) {
            getSelectedMediaAsset().keyframes.remove(keyframe);
            getSelectedMediaAsset().sort();
            timeline.updateKeyFrameForAsset(getSelectedMediaAsset());
            getEditor().reloadAsset(getSelectedMediaAsset());
        } else if (getSelectedTextEntity() != null) {
            getSelectedTextEntity().getKeyframes().remove(keyframe);
            timeline.addTextKeyFrame(getSelectedTextEntity());
            getEditor().updateTextEffect(getSelectedTextEntity());
        } else if (getEffects2() != null) {
            getEffects2().getKeyframes().remove(keyframe);
            timeline.addEffectKeyFrame(getEffects2());
            getEditor().updateEffect(getEffects2());
        }
        // Every removal posts a rebuild event so all keyframe views redraw.
        getEventBus().post(new RebuildAllKeyframeView());
    }

    /**
     * Returns false, without scaling anything, when no asset is selected, even if applyToAll is
     * true. Otherwise it scales one asset or all main assets and refreshes once.
     */
    public boolean scaleAssets(boolean applyToAll, boolean isFill) {
        if (getSelectedMediaAsset() == null) {
            return false;
        }
        if (applyToAll) {
            for (MediaAsset mediaAsset : getComposition2().getAssets()) {
                scaleAssetToFullScreen(mediaAsset, isFill);
            }
        } else {
            scaleAssetToFullScreen(getSelectedMediaAsset(), isFill);
        }
        finishEdit();
        return true;
    }
}
