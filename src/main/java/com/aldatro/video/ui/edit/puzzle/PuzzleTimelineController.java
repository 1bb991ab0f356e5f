/*
 * Drives puzzle editing. It builds a TemplateTimelineController over the composition, plays it in
 * the live window, and routes toolbar actions, trim gestures and bus events to the editor and to
 * child edit handlers. Construction builds the timeline and registers a ClipOperationHandler and a
 * CanvasBackgroundHandler; the other handlers are created the first time their toolbar action
 * arrives. Selection lives in editState. While a media asset is selected, durations, progress
 * reports, scroll offsets and the thumbnail strip are measured against that asset's range, and
 * playback stops at its end. Trims and replacements update TimeRange values, resync sibling layers
 * through PuzzleUtils, and then rebuild the editor and strip.
 */
package com.aldatro.video.ui.edit.puzzle;

import android.annotation.SuppressLint;
import android.util.Size;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.base.basetoolutilsmodule.text.StringUtils2;
import com.base.basetoolutilsmodule.density.DensityUtils;
import com.base.basetoolutilsmodule.log.LogUtils;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnResultCallbackListener;
import com.aldatro.video.model.BaseEvent;
import com.aldatro.video.model.FuncItemType;
import com.aldatro.video.model.ReConnectLiveWindowModule;
import com.aldatro.video.model.RefreshRectPositionEvent;
import com.aldatro.video.model.SelectedAsset;
import com.aldatro.video.ui.edit.handler.BaseEditHandler;
import com.aldatro.video.ui.edit.handler.BorderWidthHandler;
import com.aldatro.video.ui.edit.handler.CanvasBackgroundHandler;
import com.aldatro.video.ui.edit.handler.ClipOperationHandler;
import com.aldatro.video.ui.edit.handler.VolumeHandler;
import com.aldatro.video.ui.edit.handler.callback.ReadyTimelineHost;
import com.aldatro.video.ui.edit.handler.canvas.AbstractPlaybackHandler;
import com.aldatro.video.ui.edit.imagefix.AspectRatio;
import com.aldatro.video.ui.edit.imagefix.CompositionHistoryManager;
import com.aldatro.video.ui.edit.menu.MenuManager;
import com.aldatro.video.ui.edit.session.EditState;
import com.aldatro.video.ui.edit.view.ThumbSlideView;
import com.aldatro.video.ui.edit.view.TimelineEditorLayout;
import com.aldatro.video.ui.edit.view.TimelineSpanView;
import com.aldatro.video.ui.template.model.LayerAssetComposition;
import com.aldatro.video.ui.template.model.MediaAsset;
import com.aldatro.video.ui.template.model.MediaAssetsComposition;
import com.aldatro.video.ui.template.model.Puzzle;
import com.aldatro.video.ui.template.model.TemplateMediaAssetsComposition;
import com.aldatro.video.ui.template.model.TimeRange;
import com.aldatro.video.ui.template.model.VideoTextEntity;
import com.aldatro.video.ui.template.timeline.ExportController;
import com.aldatro.video.ui.template.timeline.TemplateTimelineController;
import com.aldatro.video.utils.MainThreadHelper;
import com.aldatro.video.utils.MediaFileUtils;
import com.meicam.sdk.NvsClip;
import com.meicam.sdk.NvsLiveWindowExt;
import com.meicam.sdk.NvsStreamingContext;
import com.meicam.sdk.NvsTimeline;

import java.util.Collections;
import java.util.List;

public class PuzzleTimelineController<T extends ReadyTimelineHost> extends AbstractPlaybackHandler<T, TemplateTimelineController> {
    private final static String TAG = "c0";
    /**
     * Engine instance used to reconnect the live window, read the live playback position and run
     * exports.
     */
    private final NvsStreamingContext streamingContext4;
    /**
     * Only read and written through getPlayerMode and setPlayerMode; switchPlayerMode leaves it
     * unchanged.
     */
    @MediaAssetsComposition.PlayerMode
    private int playerMode;
    protected ClipOperationHandler<ClipOperationHandler.ClipCallback> mediaHandler;
    private BorderWidthHandler<BorderWidthHandler.BorderWidthListener> replaceHandler;
    private CanvasBackgroundHandler<CanvasBackgroundHandler.BackgroundListener> positionHandler;
    private VolumeHandler<VolumeHandler.VolumeListener> volumeHandler;

    public PuzzleTimelineController(EditState state,
                                    NvsLiveWindowExt liveWindow,
                                    RelativeLayout containerLayout,
                                    TimelineEditorLayout timeline,
                                    TemplateMediaAssetsComposition composition,
                                    Size canvasScale,
                                    Size trackContainerSize,
                                    T editTarget) {
        // The TemplateTimelineController created here is what getEditor() returns, so its timeline
        // is built before any child handler is registered.
        super(state, new TemplateTimelineController(state.getActivity(), composition, liveWindow, containerLayout, trackContainerSize),
                liveWindow, containerLayout, timeline, canvasScale, trackContainerSize, editTarget);
        this.playerMode = 0;
        this.streamingContext4 = NvsStreamingContext.getInstance();
        this.containerLayout = containerLayout;
        getEditor().buildTimeline();
        initEditHandlers();
    }

    /**
     * Every action first stops playback if it is running; codes other than the listed ones do
     * nothing beyond that.
     */
    private void handleToolbarAction(int action) {
        stopIfPlaying();
        switch (action) {
            case 94:
                // Created once and then reused. Unlike the volume and canvas handlers, it is never
                // added to childHandlers, so updateHandlersPosition does not move it and
                // unregisterEvents does not unregister it.
                if (replaceHandler == null) {
                    replaceHandler = new BorderWidthHandler<>(editState, editTarget.getContentLayout(),
                            createEditCallback(new BorderWidthHandler.BorderWidthListener() {
                                @Override
                                public void onBorderWidthChanged() {
                                    if (editTarget != null) {
                                        editTarget.onReady();
                                    }
                                }
                            }));
                }
                replaceHandler.showEditMenu(getSelection());
                break;
            case 93:
                // Posting an empty SelectedAsset clears the selection through handleEvent and
                // onAssetSelected.
                getEventBus().post(SelectedAsset.createEmpty());
                break;
            case 25:
                // Added to childHandlers, so it follows the timeline inset and is unregistered
                // with the others; its callback writes the volume through setClipVolume.
                if (volumeHandler == null) {
                    childHandlers.add(volumeHandler = new VolumeHandler<>(editState, editTarget.getContentLayout(),
                            createEditCallback((VolumeHandler.VolumeListener) (volume, completed) -> setClipVolume(volume, completed))));
                }
                // Needs a selected clip; with none, getSelectedMediaAsset().volume throws.
                volumeHandler.bindVolume(getSelection(), getComposition2().getUrl(getSelectedMediaAsset()),
                        getSelectedMediaAsset().volume, getSelectedMediaAsset().range);
                break;
            case 10:
                // positionHandler exists only when initEditHandlers ran with a non-null
                // editTarget; otherwise this action does nothing.
                if (positionHandler != null) {
                    positionHandler.refreshPanels(getSelection(), true);
                }
                break;
            case 74:
                // Replacement flow: the picked item is ignored when its path equals the selected
                // asset's URL. Otherwise the old asset and its sibling layers are removed, the
                // main duration is resynced, and the new media is placed into the same puzzle
                // rect.
                MediaFileUtils.openAllMediaPickerWithDuration(getActivity2(),
                        0L,
                        new OnResultCallbackListener<LocalMedia>() {
                            @Override
                            public void onResult(List<LocalMedia> result) {
                                try {
                                    LocalMedia media = result.get(0);
                                    String localPath = media.getLocalPath();
                                    MediaAsset oldAsset = getSelectedMediaAsset();
                                    if (StringUtils2.isEqual(getComposition2().getUrl(oldAsset), localPath)) {
                                        return;
                                    }
                                    // The rect and the sibling list are read from the old layer
                                    // before anything is removed, because they cannot be looked up
                                    // once it is gone.
                                    LayerAssetComposition oldLayer = getEditor().findLayerOfAsset(oldAsset);
                                    Puzzle.PuzzleRect puzzleRect = PuzzleUtils.getRectOfLayer(oldLayer);
                                    List<LayerAssetComposition> listLayer = PuzzleUtils.findSiblingLayers(getComposition2(), oldLayer);
                                    
                                    // 删除资源
                                    getEditor().removeAsset(oldAsset);
                                    PuzzleUtils.releaseLayers(listLayer);
                                    PuzzleUtils.syncMainDuration(getComposition2());

                                    //添加到分屏
                                    LayerAssetComposition addLayer = PuzzleUtils.addMediaToRect(getComposition2(), media, puzzleRect);

                                    // Playback is stopped, the target refreshed, the timeline
                                    // refreshed and the new asset selected only when
                                    // addMediaToRect returned a layer.
                                    if (addLayer != null) {
                                        stopPlayback();
                                        editTarget.onReady();
                                        getEditor().refreshTimeline();
                                        getEventBus().post(new SelectedAsset(addLayer.getAsset()));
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
            case 6:
                //移除相关的Rect
                List<LayerAssetComposition> listLayer = PuzzleUtils.findSiblingLayers(getComposition2(), getEditor().findLayerOfAsset(getSelectedMediaAsset()));
                if (listLayer != null) {
                    getEditor().removeLayers(listLayer);
                    if (PuzzleUtils.syncMainDuration(getComposition2())) {
                        getEditor().buildTimeline();
                    }
                    PuzzleUtils.releaseLayers(listLayer);

                    if (editTarget != null) {
                        editTarget.onReady();
                    }
                    getEventBus().post(SelectedAsset.createEmpty());
                }
                break;
        }

    }

    /**
     * The completion flag is not used: every callback value is written into the selected asset and
     * pushed to the editor at once.
     */
    private void setClipVolume(int volume, boolean b) {
        if (getSelectedMediaAsset() != null) {
            getSelectedMediaAsset().volume = volume;
            getEditor().updateVolume(getSelectedMediaAsset());
        }
    }

    /**
     * Exports the separate cover timeline. tempTimeline is removed again on success, failure and cancel.
     */
    private void applyCoverTitle(ExportController exportController, NvsTimeline tempTimeline, String savePath) {
        exportController.setListener(new ExportController.ExportListener() {
            @Override
            public void onSuccess(String exportPath) {
                mediaHandler.getEditor().removeTimeline(tempTimeline);
            }

            @Override
            public void onFailed() {
                mediaHandler.getEditor().removeTimeline(tempTimeline);
            }

            @Override
            public void onCancel() {
                mediaHandler.getEditor().removeTimeline(tempTimeline);
            }
        });
        // The listener is set before the export starts, so it is in place for whichever outcome is
        // reported.
        exportController.exportWithDefaultParams(savePath, tempTimeline, streamingContext4);
    }

    /**
     * Runs after a canvas ratio change. It applies the ratio, refits all sibling layers, restarts
     * the editor and resumes playback, and posts a RefreshRectPositionEvent 300 ms later.
     */
    private void onTimelineEdited(AspectRatio ratio) {
        applyCanvasRatio(ratio.getId(), false);
        PuzzleUtils.refitAllSiblings(getComposition2());
        getEditor().restart();

        MainThreadHelper.getInstance().runOnMainDelayed(new Runnable() {
            @Override
            public void run() {
                getEventBus().post(new RefreshRectPositionEvent());
            }
        }, 300L);

        resumePlayback();
    }

    private void updateTimelineItemOffset() {
        // The pixel width of getDuration2 plus the edge offset. With an asset selected this is the
        // asset's range duration, not the whole timeline.
        int offset = MediaFileUtils.timeToPixels(getDuration2(), getActivity2()) + DensityUtils.getEdgeOffset(getActivity2());
        timeline.getTimelineItemView().setAllWidths(offset);
    }


    @Override
    protected void bindTrimListeners(MediaAsset clip, ThumbSlideView clipView) {
        if (clip == null || clipView == null) {
            return;
        }
        //左侧拉动
        clipView.setmOnTrimInChangeListener(new TimelineSpanView.TrimInChangeListener() {
            @Override
            public void onTrimChanged(long start, boolean isFinished) {
                //⚠️要过滤掉中间过程的滑动
                if (!isFinished) {
                    return;
                }
                TimeRange oriRange = clip.getRange();
                // The old end is the range start plus the asset's duration on the timeline.
                // Example: start 2,000,000 and timeline duration 4,000,000 give oldEnd 6,000,000.
                // Dragging to 3,000,000 gives a duration of 3,000,000, which is stored as
                // 6,000,000 at speed 2.
                long oldEnd = oriRange.getStartTimeL() + getEditor().getAssetTimeRange(clip).getDurationL();
                long duration = oldEnd - start;
                if (!isValidRange(start, oldEnd)) {
                    return;
                }
                oriRange.setStartTime(start);
                oriRange.setDuration(((long)(duration * clip.speed)));

                //同一个Layer对齐
                PuzzleUtils.syncLayerDurations(editState.getTemplateComposition(), getEditor().findLayerOfAsset(getSelectedMediaAsset()), false);

                // Rebuild first, then redraw the strip and thumbnails from the new ranges. The
                // seek is posted to the main thread and lands on the asset's new start.
                getEditor().rebuildAll();
                setupTimeline();
                refreshThumbnails();

                MainThreadHelper.getInstance().runOnMain(() -> seekToStart());
            }


            @Override
            public void onTrimEnd() {
            }

            private void seekToStart() {
                if (editState != null && editState.getSelectedMediaAsset() != null) {
                    seek(getEditor().getAssetTimeRange(editState.getSelectedMediaAsset()).getStartTimeL(), 0, true);
                }
            }
        });

        //右侧拉动
        clipView.setmOnTrimOutChangeListener(new TimelineSpanView.TrimOutChangeListener() {
            @Override
            public void onTrimChanged(long end, boolean isFinished) {
                //⚠️要过滤掉中间过程的滑动
                if (!isFinished) {
                    return;
                }
                TimeRange oriRange = clip.getRange();
                long startPoint = oriRange.getStartTimeL();
                // The start stays fixed and only the length changes. Example: start 1,000,000 and
                // end 4,000,000 give 3,000,000, which is stored as 1,500,000 at speed 0.5.
                long duration = end - startPoint;
                if (!isValidRange(startPoint, end)) {
                    return;
                }
                oriRange.setDuration((long) (duration * clip.speed));

                //同一个Layer对齐
                PuzzleUtils.syncLayerDurations(editState.getTemplateComposition(), getEditor().findLayerOfAsset(getSelectedMediaAsset()), true);

                getEditor().rebuildAll();
                setupTimeline();
                refreshThumbnails();

                // After the rebuild, the seek lands on the asset's new end.
                MainThreadHelper.getInstance().runOnMain(() -> seekToEnd());
            }


            @Override
            public void onTrimEnd() {
            }

            private void seekToEnd() {
                if (editState != null && editState.getSelectedMediaAsset() != null) {
                    seek(getEditor().getAssetTimeRange(editState.getSelectedMediaAsset()).getEndTimeL(), 0, true);
                }
            }
        });
    }


    /**
     * Playback is stopped only when applyPlayOrder reports a change. Whenever editTarget exists,
     * the view then seeks to 0 and reports position 0 against getDuration2.
     */
    public void switchPlayerMode(@MediaAssetsComposition.PlayerMode int mode) {
        if (PuzzleUtils.applyPlayOrder(getComposition2(), mode)) {
            stopPlayback();
        }
        if (editTarget != null) {
            seekTo(0, 0);
            editTarget.onPositionChanged(0, getDuration2());
        }
    }


    @Override
    public long getCurrentTime() {
        return super.getCurrentTime();
    }

    public void updateHandlersPosition(long timelinePos) {
        // Maps timeline time to pixels proportionally. Example: 5,000,000 of 20,000,000 on an 800
        // px sequence gives 200, which is passed to each non-null child handler.
        int offset = Math.round((timelinePos / (float) getTimeline().getDuration()) * timeline.getSequenceWidth());
        for (BaseEditHandler<?> handler : childHandlers) {
            if (handler != null) {
                handler.onInsetChanged(offset);
            }
        }
    }

    public void onToolbarAction(int action) {
        handleToolbarAction(action);
    }

    /**
     * Does nothing without mediaHandler. With a cover asset, it builds a separate timeline and
     * exports it 400 ms later through applyCoverTitle; otherwise it exports the main timeline at
     * once.
     */
    public void applyCoverAnimation(String savePath) {
        if (mediaHandler != null) {
            if (getComposition2().coverAsset != null) {
                NvsTimeline tempTimeline = mediaHandler.getEditor().createAssetTimeline(getComposition2().coverAsset);
                ExportController exportController = new ExportController(getActivity2(), mediaHandler.getEditor());
                getActivity2().handler.postDelayed(() -> applyCoverTitle(exportController, tempTimeline, savePath), 400L);
            } else {
                new ExportController(getActivity2(), compositor).exportWithDefaultParams(savePath, getTimeline(), streamingContext4);
            }
        }
    }

    @Override
    public void unregisterEvents() {
        super.unregisterEvents();
        // Child handlers are unregistered before the shared composition history is cleared.
        for (BaseEditHandler<?> child : childHandlers) {
            if (child != null) child.unregisterEvents();
        }
        CompositionHistoryManager.Companion.getInstance().clear();
    }

    public int getPlayerMode() {
        return playerMode;
    }


    /**
     * Without editTarget no handler is created, so mediaHandler and positionHandler stay null and
     * applyCoverAnimation does nothing.
     */
    protected void initEditHandlers() {
        if (editTarget == null) {
            return;
        }
        initMediaHandler();
        childHandlers.add(positionHandler = new CanvasBackgroundHandler<>(editState, editTarget.getContentLayout(),
                createEditCallback((CanvasBackgroundHandler.BackgroundListener) it -> onTimelineEdited(it))));

    }

    @Override
    public void scrollToTime(long timeUs) {
        if (timeline == null || getTimeline() == null) {
            return;
        }
        MediaAsset clip = editState.getSelectedMediaAsset();
        // By default the offset is proportional to the whole timeline. With a selection it is
        // measured from the asset's start against its range duration. Example: asset start
        // 10,000,000, range duration 5,000,000 and time 12,500,000 give half the sequence width.
        int totalOffset = Math.round((timeUs / (float) getTimeline().getDuration()) * timeline.getSequenceWidth());
        //选中素材时按素材时长换算位置
        if (clip != null) {
            long assetStart = getEditor().getAssetTimeRange(clip).getStartTimeL();
            totalOffset = Math.round(((timeUs - assetStart) / (float)clip.getRange().getDurationL()) * timeline.getSequenceWidth());
        }
        timeline.setJumpTo(true);
        timeline.scrollTo(totalOffset, 0);
        timeline.setJumpTo(false);
    }


    //媒体素材操作
    protected void initMediaHandler() {
        childHandlers.add(mediaHandler = new ClipOperationHandler(editState,
                createEditCallback((ClipOperationHandler.ClipCallback) (asset, position) -> onClipSelected(asset, position))));
    }


    @Override
    public void seekTo(long timeUs, int seekFlag) {
        super.seekTo(timeUs, seekFlag);
    }

    @Override
    public void seek(long timeUs, int seekFlag, boolean reset) {
        super.seek(timeUs, seekFlag, reset);
        // Besides the base seek, reports the position against getDuration2, so with a selection
        // the total is the asset's range duration.
        if (playbackListener != null && getTimeline() != null) {
            playbackListener.onPositionChanged(timeUs, getDuration2());
        }
    }


    @Override
    public void handleEvent(BaseEvent event) {
        super.handleEvent(event);
        if (event instanceof SelectedAsset) {
            onAssetSelected((SelectedAsset) event);
        } else if (event instanceof ReConnectLiveWindowModule) {
            // Reattaches the timeline to the live window and stores the cached position in
            // editState before the target is updated and the seek runs.
            streamingContext4.connectTimelineWithLiveWindowExt(getTimeline(), liveWindow);
            editState.setCurrentTime(((ReConnectLiveWindowModule) event).cachePlayPosition);
            if (editTarget != null) {
                editTarget.updateTimeRange(getTimeline().getDuration(), getCurrentTime());
            }
            seek(((ReConnectLiveWindowModule) event).cachePlayPosition, 0, true);
        }
    }


    public void onAssetSelected(SelectedAsset selectedAsset) {
        // Only records the selection in editState.
        editState.setSelectedAsset(selectedAsset);
        if (getSelectedMediaAsset() != null) {
            //不在列表中
            if (!getComposition2().getAssets().contains(getSelectedMediaAsset())) {
            }
        }

    }

    public void setPlayerMode(int mode) {
        this.playerMode = mode;
    }


    public void onClipSelected(MediaAsset clip, int position) {
        // When the asset has an engine clip, seeks to that clip's out point. If something was
        // already selected, the selection is cleared and the menu is pushed back to NONE.
        NvsClip nvsClip = getEditor().getClipOfAsset(clip);
        if (nvsClip != null) {
            seek(nvsClip.getOutPoint(), 0, true);
        }
        if (getSelectedMediaAsset() != null) {
            getEventBus().post(SelectedAsset.createEmpty());
            MenuManager.getInstance().push(FuncItemType.NONE, SelectedAsset.createEmpty(), this::statisticsFunc);
        }
    }

    @Override
    public void onPlaybackTimelinePosition(NvsTimeline timeline, long timestamp) {
        long duration;
        MediaAsset selectedAsset = editState.getSelectedMediaAsset();
        if (selectedAsset == null) {
            // With no selection, progress is reported against the whole timeline.
            duration = timeline.getDuration();
            if (playbackListener != null) {
                playbackListener.onPositionChanged(timestamp, duration);
            }
        } else {
            // With a selection, progress is measured against that asset's range, and streaming
            // stops once the timestamp reaches its end.
            duration = selectedAsset.getRange().getDurationL();

            if (playbackListener != null) {
                playbackListener.onPositionChanged(timestamp, duration);
            }
            if (timestamp >= getEditor().getAssetTimeRange(selectedAsset).getEndTimeL()) {
                stopStreaming();
            }
        }
        // In both cases the time is stored and the strip is scrolled to follow it.
        editState.setCurrentTime(timestamp);
        scrollToTime(timestamp);
    }

    @Override
    public long getDuration2() {
        // Same rule as the progress reports: the selected asset's range duration, or the base
        // duration when nothing is selected.
        MediaAsset selectedAsset = editState.getSelectedMediaAsset();
        if (selectedAsset != null) {
            return selectedAsset.getRange().getDurationL();
        }
        return super.getDuration2();
    }

    @Override
    public void onPlaybackPreloadingCompletion(NvsTimeline timeline) {

    }

    @Override
    public void finishEdit() {
        // Only when the engine is not playing: it re-seeks to the live position and tells the
        // target that playback stopped.
        if (getEngineState() != NvsStreamingContext.STREAMING_ENGINE_STATE_PLAYBACK) {
            if (getTimeline() == null) {
                return;
            }
            // Reads the engine's live position rather than the time stored in editState.
            long currentPos = streamingContext4.getTimelineCurrentPosition(getTimeline());
            seekTo(currentPos, 0);
            if (editTarget != null && getTimeline() != null) {
                editTarget.onPlaybackPaused();
                editTarget.updateTimeRange(getTimeline().getDuration(), getCurrentTime());
            }
        }
    }

    @Override
    public void setupTimeline() {
        // Only runs with a selection; the strip then shows that single asset.
        MediaAsset clip = editState.getSelectedMediaAsset();
        if (clip == null) {
            return;
        }
        updateTimelineItemOffset();

        List<MediaAsset> list = Collections.singletonList(clip);
        //添加单个素材
        timeline.bindComposition(getComposition2(), list, MediaFileUtils.getScreenWidth(getActivity2()) / 2, 1.0f, new TimelineEditorLayout.TimelineDataProvider() {
            @Override
            public TimeRange getTextRange(VideoTextEntity textEntity) {
                return getEditor().getTextTimeRange(textEntity);
            }

            @Override
            public long[] getAssetTimes(MediaAsset clip) {
                //单个素材，直接返回一个Thumbnail，宽度按变速换算
                return new long[]{(long) (timeline.getVideoRawDurationOrDefault(clip) / clip.speed)};
            }

            @Override
            public long getDuration() {
                if (editState.getSelectedMediaAsset() == null) {
                    return getTimeline().getDuration();
                }
                return editState.getSelectedMediaAsset().getRange().getDurationL();
            }

            @Override
            public TimeRange getAssetRange(MediaAsset asset) {
                TimeRange range = getEditor().getAssetTimeRange(asset);
                //行播放时从0开始
                if (getComposition2().getPuzzle().getPlayOrder() == 1) {
                    return new TimeRange(0.0, range.getDuration());
                }
                return range;
            }


            @Override
            public long getCurrentTime() {
                // A negative current time is clamped to 0.
                return Math.max(0L, PuzzleTimelineController.this.getCurrentTime());
            }

            @Override
            public boolean isSeparatorActive(int position) {
                return false;
            }
        });


        timeline.setThumbnailTouchListener(new View.OnTouchListener() {
            // The detector is created on the first touch. onTouch always returns true, so the
            // strip consumes every touch.
            private GestureDetector gestureDetector;

            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (gestureDetector == null) {
                    gestureDetector = new GestureDetector(getActivity2(), new GestureDetector.SimpleOnGestureListener() {
                        @Override
                        public boolean onSingleTapUp(MotionEvent e) {
                            // Tapping the clip that is already selected posts an empty selection,
                            // which toggles it off.
                            SelectedAsset selectedAsset = new SelectedAsset(clip);
                            if (editState.getSelectedMediaAsset() == clip) {
                                //切换单个视屏素材，点击重复选择的时候，切换到无选择
                                selectedAsset = SelectedAsset.createEmpty();
                            }
                            getEventBus().post(selectedAsset);
                            return super.onSingleTapUp(e);
                        }
                    });
                }
                gestureDetector.onTouchEvent(event);
                return true;
            }
        });

        TimeRange range = getEditor().getAssetTimeRange(clip);
        // If the current time is at or past the asset's end, the playhead moves to 10,000 before
        // the end so it stays inside the range. A time before the start triggers no seek. Inside
        // the range, the position is only reported.
        if (!range.contains(getCurrentTime())) {
            if (getCurrentTime() >= range.getEndTimeL()) {
                seek(range.getEndTimeL() - 10000L, 0, true);
                if (playbackListener != null) {
                    playbackListener.onPositionChanged(range.getEndTimeL() - 10000L, clip.getRange().getDurationL());
                }

            }
        } else {
            if (playbackListener != null) {
                playbackListener.onPositionChanged(getCurrentTime(), clip.getRange().getDurationL());
            }

        }

        //行 播放的时候timeline从0开始
        if (getComposition2().getPuzzle().getPlayOrder() == 1) {
            // The engine seeks to the asset's real start, but the strip scrolls to 0, matching
            // getAssetRange, which starts ranges at 0 in this mode.
            long time = range.getStartTimeL();
            seekTo(time, 0);
            scrollToTime(0);

            //处理下时间轴
            if (playbackListener != null) {
                playbackListener.onPositionChanged(getCurrentTime(), clip.getRange().getDurationL());
            }
        }

    }

}
