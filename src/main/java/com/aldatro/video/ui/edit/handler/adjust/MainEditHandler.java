/*
 * Runs a page-based video editing screen on a Meicam NvsTimeline. It builds the timeline from a
 * template composition, creates the child edit handlers, and keeps a horizontal strip of page
 * thumbnails in step with the playhead. Copy, delete and add-media edits change the composition's
 * asset, layer and text lists. After such an edit the code refreshes the ClipOperationHandler,
 * lays out the transitions again, and rebuilds the page strip. transitionScale, currentAsset,
 * lastAsset and pageAdapter are shared across these methods. setupPageList must run before
 * refreshPageList, refreshPageThumbnails or scrollToTime, because all three use pageAdapter.
 */
package com.aldatro.video.ui.edit.handler.adjust;

import android.annotation.SuppressLint;
import android.util.Size;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import com.base.basemodule.baseadapter.RecyclerAdapter;
import com.base.basemodule.baseadapter.RecyclerViewHelper;
import com.base.basetoolutilsmodule.log.LogUtils;
import com.luck.picture.lib.entity.LocalMedia;
import com.aldatro.video.R;
import com.aldatro.video.model.BaseEvent;
import com.aldatro.video.model.BookPageBean;
import com.aldatro.video.model.DeleteMediaAsset;
import com.aldatro.video.model.SelectedAsset;
import com.aldatro.video.model.VevEditBean;
import com.aldatro.video.model.VevEditorBean;
import com.aldatro.video.ui.edit.handler.BaseEditHandler;
import com.aldatro.video.ui.edit.handler.ClipOperationHandler;
import com.aldatro.video.ui.edit.handler.TextEditHandler2;
import com.aldatro.video.ui.edit.handler.callback.TimelineHost;
import com.aldatro.video.ui.edit.handler.canvas.AbstractPlaybackHandler;
import com.aldatro.video.ui.edit.imagefix.CompositionHistoryManager;
import com.aldatro.video.ui.edit.imagefix.KeyframeEditor;
import com.aldatro.video.ui.edit.session.EditState;
import com.aldatro.video.ui.edit.view.TimelineEditorLayout;
import com.aldatro.video.ui.editor.bitmap.MediaFileHelper;
import com.aldatro.video.ui.template.model.LayerAssetComposition;
import com.aldatro.video.ui.template.model.MediaAsset;
import com.aldatro.video.ui.template.model.TemplateMediaAssetsComposition;
import com.aldatro.video.ui.template.model.TimeRange;
import com.aldatro.video.ui.template.model.VideoTextEntity;
import com.aldatro.video.ui.template.timeline.ExportController;
import com.aldatro.video.ui.template.timeline.TemplateTimelineController;
import com.aldatro.video.utils.DimensionUtils;
import com.aldatro.video.utils.MainThreadHelper;
import com.aldatro.video.utils.MediaUtils2;
import com.meicam.sdk.NvsClip;
import com.meicam.sdk.NvsLiveWindowExt;
import com.meicam.sdk.NvsRational;
import com.meicam.sdk.NvsStreamingContext;
import com.meicam.sdk.NvsTimeline;
import com.meicam.sdk.NvsVideoClip;

import java.util.ArrayList;
import java.util.List;

/**
 * Generic over the host view T, which supplies the container layout and the progress display.
 * Playback and timeline access come from AbstractPlaybackHandler, using a
 * TemplateTimelineController as the editor.
 */
public class MainEditHandler<T extends MainEditHandler.EditorHost> extends AbstractPlaybackHandler<T, TemplateTimelineController> {

    /**
     * Template layer parsed from the composition's first layer. addLocalMedia clones it, and
     * PictureInPictureHandler gets it through getComposition. It stays null when the composition
     * has no layers.
     */
    private LayerAssetComposition layerComposition;
    /**
     * Holds the ClipOperationHandler. Its video track and editor are what applyTransitions walks.
     * It stays null when initControllers returns early.
     */
    protected ClipOperationHandler<ClipOperationHandler.ClipCallback> transitionController;
    private TextEditHandler2<TextEditHandler2.TextEditCallback> textController;
    private FilterHandler<FilterHandler.Callback> filterController;
    private AudioHandler<AudioHandler.AudioHost> effectController;
    private PictureInPictureHandler<PictureInPictureHandler.Callback> layerController;
    private DurationHandler<DurationHandler.Callback> speedController;
    /**
     * Holds a FrameCaptureHandler, which tool type 73 triggers.
     */
    private FrameCaptureHandler<?> audioController;
    /**
     * Holds a MediaReplaceHandler, which handleEvent opens when a layer's asset is tapped.
     */
    private MediaReplaceHandler<MediaReplaceHandler.Callback> stickerController;

    private RecyclerAdapter<VevEditorBean> toolAdapter;
    private LinearLayoutManager pageLayoutManager;
    private RecyclerView pageRecyclerView;
    private RecyclerAdapter<BookPageBean> pageAdapter;

    /**
     * Shared streaming context, used for every frame grab and for reading the current timeline
     * position.
     */
    private final NvsStreamingContext streamingContext2 = NvsStreamingContext.getInstance();
    /**
     * Transition length in seconds. It defaults to 1, may be loaded from the first asset, and
     * DurationHandler overwrites it.
     */
    private double transitionScale = 1;

    public MainEditHandler(EditState editState, NvsLiveWindowExt liveWindow, RelativeLayout cp, TimelineEditorLayout timeline, TemplateMediaAssetsComposition assetsComposition, Size processSize, Size rate,  T t) {
        super(editState, new TemplateTimelineController(editState.getActivity(), assetsComposition, liveWindow, cp, rate), liveWindow, cp, timeline, processSize, rate, t);
        // Stores the container on the field inherited from the base handler.
        this.containerLayout = cp;
        // The timeline is built first, so clips already exist when later steps look up or grab
        // frames from them.
        getEditor().buildTimeline();
        if(getComposition2().getLayers().size()>0) {
            layerComposition = new LayerAssetComposition((JsonObject) getComposition2().getLayers().get(0).toJson(), assetsComposition.editorDirectory);
        }
        // Must run before initControllers, because DurationHandler receives transitionScale as a
        // value when it is constructed.
        loadTransitionScale();
        initControllers();
        // Needs the ClipOperationHandler that initControllers just created; without it nothing is
        // refreshed.
        refreshPreview();
    }


    /**
     * Puts one transition after every clip except the last. The length is min(transitionScale,
     * half the asset's range), raised to at least 1 second. Example: scale 2 and an asset of 3 s
     * give min(2, 1.5) = 1.5 s. Scale 2 and an asset of 1 s give min(2, 0.5) = 0.5, which is
     * raised to 1 s. When scaleOnly is false, an existing transInfo keeps its duration and only
     * its start time and frames are recomputed. An exception is logged and stops the loop at that
     * clip.
     */
    private void applyTransitions(boolean scaleOnly) {
        try {
            int clipCount = transitionController.getVideoTrack().getClipCount();
            // With zero or one clip there is no pair of neighbours to join.
            if (clipCount <= 1) {
                return;
            }
            for (int i = 0; i < clipCount - 1; i++) {
                NvsVideoClip vClip = transitionController.getVideoTrack().getClipByIndex(i);
                MediaAsset vA = transitionController.getEditor().getMediaAssetOf(vClip);
                vA.videoTranslationPair.transWithPInP = true;
                // range.duration is in seconds here, the same unit as transitionScale.
                double maxDuration = Math.min(transitionScale, vA.range.duration / 2);
                double valueSecond = Math.max(1, maxDuration);
                if (vA.videoTranslationPair.transInfo == null) {
                    //第一次设置默认值
                    vA.videoTranslationPair.transInfo = new MediaAsset.ClipTranslationPair.TransInfo();
                    vA.videoTranslationPair.transInfo.duration = (long) (valueSecond * microsPerSecond);
                } else if (scaleOnly) {
                    vA.videoTranslationPair.transInfo.duration = (long) (valueSecond * microsPerSecond);
                }
                // Centres the transition on the clip's out point. Example: an out point at 5 s
                // with a 1 s duration starts the transition at 4.5 s, in timeline units.
                vA.videoTranslationPair.transInfo.startTime = vClip.getOutPoint() - vA.videoTranslationPair.transInfo.duration / 2;
                grabTransitionFrames(vA.videoTranslationPair, i);
            }
        } catch (Exception e) {
            LogUtils.error("handler", e.getMessage());
        }
    }

    private void grabTransitionFrames(MediaAsset.ClipTranslationPair clipTranslationPair, int index) {
        // Stores two still images per transition. The "from" image is taken 300000 timeline units
        // before startTime, and the "to" image at startTime plus duration. Both use a 1:1
        // proportional scale.
        clipTranslationPair.transInfo.fromFilePath = streamingContext2.grabImageFromTimeline(transitionController.getTimeline(), clipTranslationPair.transInfo.startTime - 300000L, new NvsRational(1, 1));
        clipTranslationPair.transInfo.toFilePath = streamingContext2.grabImageFromTimeline(transitionController.getTimeline(), clipTranslationPair.transInfo.startTime + clipTranslationPair.transInfo.duration, new NvsRational(1, 1));
    }


    private void copyAsset() {
        // Duplicates the page under the playhead, appending the copy to the end of the asset list,
        // along with the layers and text entities active at that time.
        long captureTime = getCurrentTime();
        MediaAsset mediaAsset = getEditor().getAssetAtTime(captureTime);
        if (mediaAsset == null) {
            getActivity2().showToast("复制错误");
            return;
        }
        // The copy is built from the asset's JSON.
        MediaAsset newMediaAsset = new MediaAsset((JsonObject) mediaAsset.toJson(), getComposition2().editorDirectory, true);
        getComposition2().getAssets().add(newMediaAsset);
        List<LayerAssetComposition> layerAssets = getEditor().getLayersAtTime(captureTime);
        if (layerAssets != null) {
            for (LayerAssetComposition layerAsset : layerAssets) {
                LayerAssetComposition newLayerAsset = new LayerAssetComposition((JsonObject) layerAsset.toJson(), getComposition2().editorDirectory);
                // The timeline duration is read before any refresh, so it equals the old end of
                // the timeline, which is where the appended copy starts. It is divided by
                // microsPerSecond to give seconds.
                newLayerAsset.showingTime = (double) getTimeline().getDuration() / microsPerSecond;
                getComposition2().layers.add(newLayerAsset);
            }
        }
        List<VideoTextEntity> videoTextEntities = getEditor().getTextEntitiesAtTime(captureTime);
        if (videoTextEntities != null) {
            for (VideoTextEntity videoTextEntity : videoTextEntities) {
                VideoTextEntity newVideoTextEntity = new VideoTextEntity((JsonObject) videoTextEntity.toJson(), true);
                // A copied text entity keeps its duration but is moved to start at the old
                // timeline end.
                newVideoTextEntity.setTimeRange(TimeRange.fromMicrosecond(getTimeline().getDuration(), newVideoTextEntity.getTimeRange().getDurationL()));
                getComposition2().videoTextEntities.add(newVideoTextEntity);
            }
        }
        // The first refresh puts the new asset on the track so applyTransitions can find its clip.
        // The second refresh rebuilds the track with the recalculated transition data.
        if(transitionController!=null){
            transitionController.refreshAll();
            applyTransitions(false);
            transitionController.refreshAll();
        }
        refreshPageList();
    }

    /**
     * Handles three cases, checked in order. A selected text entity is removed. Otherwise a
     * selected media asset is removed. Otherwise the page under the playhead is deleted, together
     * with its layers and text, and everything after it is shifted left. finishEdit runs after any
     * branch that does not return early.
     */
    private void deleteAsset() {
        try {
            if (getSelectedTextEntity() != null) {
                getEditor().removeTextEntities(getSelectedTextEntity());
                getEventBus().post(SelectedAsset.createEmpty());
            } else if (getSelectedMediaAsset() != null) {
                getEditor().removeAsset(getSelectedMediaAsset());
                getEventBus().post(SelectedAsset.createEmpty());
            } else {
                // The composition must keep at least one page, so a single remaining asset is
                // never deleted.
                if (getComposition2().getAssets().size() <= 1) {
                    getActivity2().showToast("至少保留一个素材");
                    return;
                }
                long captureTime = getCurrentTime() + 0 * microsPerSecond; //微秒
                MediaAsset mediaAsset = getEditor().getAssetAtTime(captureTime);
                if (mediaAsset == null || transitionController == null) {
                    return;
                }
                // Layers and text active at the playhead belong to the deleted page and are
                // removed with it.
                List<LayerAssetComposition> layerAssets = getEditor().getLayersAtTime(captureTime);
                if (layerAssets != null) {
                    for (LayerAssetComposition layerComposition : layerAssets) {
                        getEditor().removeAsset(layerComposition.asset);
                    }
                }
                List<VideoTextEntity> videoTextEntities = getEditor().getTextEntitiesAtTime(captureTime);
                if (videoTextEntities != null) {
                    for (VideoTextEntity videoTextEntity : videoTextEntities) {
                        getEditor().removeTextEntities(videoTextEntity);
                    }
                }
                NvsClip clip = getEditor().getClipOfAsset(mediaAsset);
                double startTime = (double) clip.getOutPoint() / microsPerSecond;
                // Items starting at or after the end of the deleted clip move earlier by the
                // asset's duration in seconds. Example: deleting a page at 3–6 s moves a layer at
                // 7 s to 4 s and a layer at 6 s to 3 s.
                for (LayerAssetComposition layerAsset : getComposition2().layers) {
                    if (layerAsset.showingTime >= startTime) {
                        layerAsset.showingTime = layerAsset.showingTime - mediaAsset.range.duration;
                    }
                }
                for (VideoTextEntity textEntity : getComposition2().videoTextEntities) {
                    if (textEntity.getTimeRange().getStartTime() >= startTime) {
                        TimeRange timeRange = new TimeRange( textEntity.getStartTime() - mediaAsset.range.duration, textEntity.getTimeRange().getDuration());
                        textEntity.setTimeRange(timeRange);
                    }
                }
                if (mediaAsset != null) {
                    transitionController.removeAsset(mediaAsset);
                    // Clears transInfo on whatever asset is now last, since applyTransitions never
                    // gives the final clip a transition.
                    getComposition2().getAssets().get(getComposition2().getAssets().size() - 1).videoTranslationPair.transInfo = null;
                }
                if (transitionController != null) {
                    applyTransitions(false);
                    transitionController.refreshAll();
                }
                refreshPageList();
            }
            // Resyncs the seek position and the host's progress display after the edit.
            finishEdit();
        } catch (Exception e) {
            LogUtils.error("handler", e.getMessage());
        }
    }

    private void initControllers() {
        if (editTarget == null) {
            return;
        }
        // Every child handler is registered in childHandlers, which unregisterEvents walks later.
        // Each callback is passed through createEditCallback.
        ClipOperationHandler<ClipOperationHandler.ClipCallback> clipOperationHandler = new ClipOperationHandler<>(editState, createEditCallback((videoClip, startTime) -> {

        }));
        childHandlers.add(transitionController = clipOperationHandler);
        childHandlers.add(textController = new TextEditHandler2(editState, editTarget.getContainerLayout(), createEditCallback(new TextEditHandler2.TextEditCallback() {
            @Override
            public void addEntity(VideoTextEntity videoTextEntity) {
                // A new text entity is timed to cover the whole page under the playhead, starting
                // at that clip's in point and lasting the asset's duration.
                MediaAsset mediaAsset = getEditor().getAssetAtTime(getCurrentTime());
                NvsClip clip = getEditor().getClipOfAsset(mediaAsset);
                TimeRange timeRange = TimeRange.fromMicrosecond(clip.getInPoint(), mediaAsset.range.getDurationL());
                videoTextEntity.setTimeRange(timeRange);
            }

            @Override
            public void updateEntity(VideoTextEntity videoTextEntity) {

            }

            @Override
            public void removeEntity(VideoTextEntity videoTextEntity) {
                // Type 6 clears and removes the selected text in statisticsFunc before the preview
                // is refreshed.
                statisticsFunc(6);
                refreshPreview();
            }
        })));
        childHandlers.add(filterController = new FilterHandler(editState, editTarget.getContainerLayout(), createEditCallback(new FilterHandler.Callback() {
            @Override
            public void onConfirm() {
               finishEdit();
            }

            @Override
            public void onChanged() {
                // applyTransitions re-grabs the transition frames, so they reflect the filter
                // change.
                applyTransitions(false);
            }
        })));
        // When audio changes while playing, the whole timeline is played from 0; otherwise
        // playback resumes from the current position.
        childHandlers.add(effectController = new AudioHandler(editState, editTarget.getContainerLayout(), createEditCallback(new AudioHandler.AudioHost() {
            @Override
            public void pausePreview() {
                stopIfPlaying();
            }

            @Override
            public void onAudioChanged(boolean playing) {
                if (playing) {
                    playRange(0, getTimeline().getDuration());
                } else {
                    resumePlayback();
                }
            }
        })));
        childHandlers.add(layerController = new PictureInPictureHandler(editState, editTarget.getContainerLayout(), createEditCallback(new PictureInPictureHandler.Callback() {
            @Override
            public void onDismiss() {
                refreshPageThumbnails();
            }

            @Override
            public LayerAssetComposition getComposition() {
                return layerComposition;
            }
        })));
        // A new duration updates transitionScale and then rescales every existing transition,
        // because scaleOnly is true.
        childHandlers.add(speedController = new DurationHandler(editState, editTarget.getContainerLayout(), transitionScale, createEditCallback(new DurationHandler.Callback() {
            @Override
            public void onDurationChanged(double durationSeconds) {
                transitionScale = durationSeconds;
                applyTransitions(true);
            }

            @Override
            public void onDurationConfirmed() {
                finishEdit();
            }
        })));
        childHandlers.add(audioController = new FrameCaptureHandler(editState, editTarget.getContainerLayout(), createEditCallback(new TimelineHost() {

        })));
        // A replaced medium clears the transition selection and refreshes the page thumbnails.
        childHandlers.add(stickerController = new MediaReplaceHandler(editState, editTarget.getContainerLayout(), createEditCallback(new MediaReplaceHandler.Callback() {
            @Override
            public void onMediaChanged() {
                clearTransitionSelection();
                refreshPageThumbnails();
            }
        })));
        // Sets the initial currentAsset from the playhead; it may be null.
        updateSelectedAsset(getCurrentTime());
    }

    /**
     * Converts the first asset's stored transition duration back to seconds. Example: 1.5 ×
     * microsPerSecond gives 1.5. Otherwise the default of 1 is kept.
     */
    private void loadTransitionScale() {
        if (getComposition2().getAssets().size() > 0) {
            MediaAsset firstAsset = getComposition2().getAssets().get(0);
            if (firstAsset.videoTranslationPair != null && firstAsset.videoTranslationPair.transInfo != null) {
                transitionScale = (double) firstAsset.videoTranslationPair.transInfo.duration / microsPerSecond;
            }
        }
    }

    private void refreshTimeline() {
        finishEdit();
    }

    private void clearTransitionSelection() {
        if (transitionController != null) {
            transitionController.refreshEdit(false);
        }
    }

    /**
     * Rebuilds every page bean from the asset list and marks the asset under the playhead as
     * selected. It then clears the selection and seeks back to the time saved on entry.
     */
    private void refreshPageList() {
        long currentTime = getCurrentTime();
        List<BookPageBean> ds = new ArrayList<>();
        // Assets are compared by identity. A null result leaves every page unselected.
        MediaAsset selectedAsset = getEditor().getAssetAtTime(getCurrentTime());
        for (MediaAsset asset : getComposition2().getAssets()) {
            BookPageBean bean = new BookPageBean();
            bean.mMediaAsset = asset;
            if (selectedAsset == asset) {
                bean.isSelected = true;
            }
            NvsClip clip = getEditor().getClipOfAsset(asset);
            if (clip != null) {
                // The thumbnail is taken at the clip's in point plus half the asset's duration.
                // Example: an in point of 4 s and a duration of 2 s grab at 5 s. Assets without a
                // clip get no bitmap.
                bean.mBitmap = streamingContext2.grabImageFromTimeline(getTimeline(), clip.getInPoint() + asset.range.getDurationL() / 2, new NvsRational(1, 1));
            }
            ds.add(bean);
        }
        pageAdapter.replaceData(ds);
        getEventBus().post(SelectedAsset.createEmpty());
        seekTo(currentTime, 0);
    }

    /**
     * The asset last chosen, either from the playhead or by tapping a page.
     */
    private MediaAsset currentAsset;

    /**
     * The asset scrollToTime last matched, used to skip redundant redraws.
     */
    private MediaAsset lastAsset;

    private void updateSelectedAsset(long captureTime) {
        MediaAsset mediaAsset = getEditor().getAssetAtTime(captureTime);
        currentAsset = mediaAsset;
    }

    /**
     * After stopping, currentAsset follows the position where playback halted.
     */
    @Override
    public void stopStreaming() {
        super.stopStreaming();
        updateSelectedAsset(getCurrentTime());
    }

    /**
     * For type 6 with a text entity selected, the text is set to empty, the effect is updated, the
     * entity is removed, and a null selection is posted.
     */
    @Override
    public void statisticsFunc(int type) {
        super.statisticsFunc(type);
        if (type == 6) {
            if (getSelectedTextEntity() != null) {
                getSelectedTextEntity().setText("");
                getEditor().updateTextEffect(getSelectedTextEntity());
                getEditor().removeTextEntities(getSelectedTextEntity());
                getEventBus().post(new SelectedAsset((MediaAsset) null));
            }
        }
    }

    /**
     * Does nothing until initControllers has created the AudioHandler. The music is inserted at
     * the playhead.
     */
    public void addLocalAudio(MediaFileHelper.FileInfo media) {
        if (effectController != null) {
            effectController.onMusicSelected(media, getCurrentTime());
        }
    }

    /**
     * Hides the timeline view and shows the page strip in its place. At least one asset is
     * required, since the first bean is marked selected without a check.
     */
    public void setupPageList(RecyclerView recyclerView) {
        timeline.setVisibility(View.GONE);
        pageRecyclerView = recyclerView;
        List<BookPageBean> ds = new ArrayList<>();
        int screenWidth = DimensionUtils.getScreenWidth(getActivity2());
        // Half the screen width, used as the left margin of the first item and the right margin of
        // the last item.
        int dpToPx = (screenWidth / 2);
        int centerLeft = DimensionUtils.dpToPx(getActivity2(), 15.0);
        int normalWidth = DimensionUtils.dpToPx(getActivity2(), 100.0);
        int normalHeight = DimensionUtils.dpToPx(getActivity2(), 60.0);
        for (MediaAsset mediaAsset : getComposition2().getAssets()) {
            BookPageBean bean = new BookPageBean();
            bean.mMediaAsset = mediaAsset;
            NvsClip clip = getEditor().getClipOfAsset(mediaAsset);
            if (clip != null) {
                bean.mBitmap = streamingContext2.grabImageFromTimeline(getTimeline(), clip.getInPoint() + mediaAsset.range.getDurationL() / 2, new NvsRational(1, 1));
            }
            ds.add(bean);
        }
        BookPageBean firstPage = ds.get(0);
        firstPage.isSelected = true;
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity2(), RecyclerView.HORIZONTAL, false);
        pageLayoutManager = layoutManager;
        recyclerView.setLayoutManager(layoutManager);
        pageAdapter = new RecyclerAdapter<BookPageBean>(getActivity2(), ds, new int[]{R.layout.item_book_list}) {

            @Override
            protected void bindItem(RecyclerViewHelper helper, BookPageBean item) {
                try {
                    RelativeLayout root = helper.getView(R.id.cont);
                    RelativeLayout.LayoutParams mLayoutParams = (RelativeLayout.LayoutParams) root.getLayoutParams();
                    if (item.isSelected) {
                        // A selected item is drawn 1.2 times larger. Example: 100×60 dp becomes
                        // 120×72 dp, the number text goes from 12 to 15, and the left gap becomes
                        // 15 dp / 1.2 = 12.5 dp, truncated to whole pixels.
                        double scale = 1.2;
                        mLayoutParams.width = (int) (normalWidth * scale);
                        mLayoutParams.height = (int) (normalHeight * scale);
                        helper.setTextSize2(R.id.num_tv, 15);
                        if (helper.getLayoutPosition() == 0) {
                            mLayoutParams.leftMargin = dpToPx;
                        } else {
                            mLayoutParams.leftMargin = (int) (centerLeft * 1.0F / scale);
                        }
                    } else {
                        mLayoutParams.width = normalWidth;
                        mLayoutParams.height = normalHeight;
                        helper.setTextSize2(R.id.num_tv, 12);
                        if (helper.getLayoutPosition() == 0) {
                            mLayoutParams.leftMargin = dpToPx;
                        } else {
                            mLayoutParams.leftMargin = centerLeft;
                        }
                    }
                    // Only the last item gets the trailing margin; all others reset it to 0, since
                    // views are recycled.
                    if (helper.getLayoutPosition() + 1 == getItemCount()) {
                        mLayoutParams.rightMargin = dpToPx;
                    } else {
                        mLayoutParams.rightMargin = 0;
                    }
                    root.setLayoutParams(mLayoutParams);

                    if (item.mBitmap != null) {
                        helper.setImageBitmap2(R.id.img_cover, item.mBitmap);
                    }
                    // Page numbers start at 1.
                    helper.setText2(R.id.num_tv, "" + (helper.getAdapterPosition() + 1));
                    helper.getRootView().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                // Only one page is selected at a time.
                                for (BookPageBean bean : getData()) {
                                    bean.isSelected = false;
                                }
                                item.isSelected = true;
                                notifyDataSetChanged();

                                long time = microsPerSecond;
                                int position = helper.getLayoutPosition();
                                currentAsset = item.mMediaAsset;
                                getEventBus().post(SelectedAsset.createEmpty());
                                NvsClip clip = getEditor().getClipOfAsset(item.mMediaAsset);
                                if (clip != null) {
                                    // Seeks 500000 timeline units into the clip. If the asset has
                                    // a transition, it seeks half the transition duration instead.
                                    // Example: a 1 s transition seeks to the in point plus 0.5 s.
                                    long seekTimeMs = clip.getInPoint() + 500000L;
                                    if (item.mMediaAsset.videoTranslationPair != null && item.mMediaAsset.videoTranslationPair.transInfo != null) {
                                        seekTimeMs = (long) (clip.getInPoint() + item.mMediaAsset.videoTranslationPair.transInfo.duration * 0.5);
                                    }
                                    // Sets the edit state's time along with the engine seek, so
                                    // both agree before finishEdit reads the position.
                                    editState.setCurrentTime(seekTimeMs);
                                    seekTo(seekTimeMs, 0);
                                    finishEdit();
                                }
                            } catch (Exception e) {
                                LogUtils.exception(logTag, e);
                            }
                        }
                    });
                } catch (Exception e) {
                    LogUtils.exception(logTag, e);
                }
            }
        };
        recyclerView.setAdapter(pageAdapter);
        refreshPageThumbnails();
    }


    /**
     * Runs only when the engine is not playing. It re-seeks to the engine's own position, then
     * reports the total duration and the current time to the host. beforeProgressUpdate is called
     * first.
     */
    @Override
    public void finishEdit() {
        if (getEngineState() != NvsStreamingContext.STREAMING_ENGINE_STATE_PLAYBACK) {
            seekTo(streamingContext2.getTimelineCurrentPosition(getTimeline()), 0);
            if(editTarget!=null){
                editTarget.beforeProgressUpdate();
                editTarget.updateProgress(getTimeline().getDuration(), getCurrentTime());
            }
        }
    }

    /**
     * The tool list comes from VevEditBean. Each tool's type is sent to onToolClicked after the
     * activity's click handler runs. Exceptions are logged.
     */
    public void setupToolList(RecyclerView recyclerView) {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity2());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        toolAdapter = new RecyclerAdapter<VevEditorBean>(getActivity2(), VevEditBean.getInstance().getSelectedBookCell(getActivity2()), new int[]{R.layout.item_bottom_editor_cell}) {

            @Override
            protected void bindItem(RecyclerViewHelper helper, VevEditorBean item) {
                helper.setText2(R.id.title, item.getName());
                MediaUtils2.setVectorImageWithColorRes(getActivity2(), helper.getView(R.id.icon_iv), item.getResId(), R.color.white);
                helper.setImageResource2(R.id.icon_iv, item.getResId());
                // Type 72, the duration tool, is disabled and drawn at half opacity while the
                // composition has no assets.
                if (item.getType() == 72) {
                    if (getComposition2().getAssets().size() > 0) {
                        helper.getRootView().setEnabled(true);
                        helper.getRootView().setAlpha(1.0F);
                    } else {
                        helper.getRootView().setEnabled(false);
                        helper.getRootView().setAlpha(0.5F);
                    }
                } else {
                    helper.getRootView().setEnabled(true);
                    helper.getRootView().setAlpha(1.0F);
                }
                helper.getRootView().setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        getActivity2().onViewClick(v);
                        try {
                            onToolClicked(item.getType());
                        } catch (Exception e) {
                            LogUtils.error("MainHandler", e.getMessage());
                        }
                    }
                });
                KeyframeEditor.setPressFeedback(helper.getRootView());
            }
        };
        recyclerView.setAdapter(toolAdapter);
    }

    /**
     * Refreshes, lays out the transitions again without rescaling, and refreshes once more. After
     * 500 ms it calls finishEdit on the main thread. It is a no-op when no ClipOperationHandler
     * exists.
     */
    public void refreshPreview() {
        if (transitionController != null) {
            transitionController.refreshEdit(false);
            applyTransitions(false);
            transitionController.refreshEdit(false);
            MainThreadHelper.getInstance().runOnMainDelayed(this::refreshTimeline, 500);
        }
    }

    /**
     * For each picked file, clones the last asset as a new page and adds a layer showing the file,
     * plus copies of the text active at the old timeline end. The pages are chained end to end.
     */
    public void addLocalMedia(List<LocalMedia> data) {
        MediaAsset selectedAsset = getComposition2().getAssets().get(getComposition2().getAssets().size() - 1);
        if (selectedAsset == null) {
            getActivity2().showToast("添加错误");
            return;
        }
        // Timeline units. It is divided by microsPerSecond to get a layer's showingTime in
        // seconds.
        long captureTime = getDuration2();
        // Read once, before the loop, so every new page copies the text active at the original
        // end.
        List<VideoTextEntity> videoTextEntities = getEditor().getTextEntitiesAtTime(captureTime);
        for (LocalMedia localMedia : data) {
            String localPath = localMedia.getLocalPath();
            // The clone keeps the source asset's composition URI.
            MediaAsset newAudioAsset = new MediaAsset((JsonObject) selectedAsset.toJson(), getComposition2().editorDirectory, true);
            newAudioAsset.setCompositionUri(selectedAsset.getCompositionUri());
            getComposition2().getAssets().add(newAudioAsset);
            LayerAssetComposition layerAssetComposition = null;
            // Without a template layer, a fresh layer asset is built from the file's real path
            // over 0 to the new page's duration. With a template, it is cloned from JSON.
            if (layerComposition == null) {
                final MediaAsset layerAsset = new MediaAsset(localMedia.getRealPath(), new TimeRange(0, newAudioAsset.range.duration), getComposition2().editorDirectory);
                layerAssetComposition = new LayerAssetComposition(layerAsset, false);
            } else {
                layerAssetComposition = new LayerAssetComposition((JsonObject) layerComposition.toJson(), getComposition2().editorDirectory);
            }
            // Starts the layer at the beginning of its page, and the next lines make it last the
            // page's duration.
            layerAssetComposition.showingTime = (double) captureTime / microsPerSecond;
            layerAssetComposition.asset.range.setStartTime(0l);
            layerAssetComposition.asset.range.setDuration(newAudioAsset.range.duration);
            layerAssetComposition.asset.setRealPath(localPath, getComposition2().editorDirectory, MediaAsset.AssetType.Asset);
            layerAssetComposition.asset.setOriginPath(localMedia.getRealPath());
            getComposition2().getLayers().add(layerAssetComposition);
            if (videoTextEntities != null) {
                for (VideoTextEntity videoTextEntity : videoTextEntities) {
                    VideoTextEntity newVideoTextEntity = new VideoTextEntity((JsonObject) videoTextEntity.toJson(), true);
                    // Each copied text entity spans exactly the new page.
                    TimeRange timeRange = TimeRange.fromMicrosecond(captureTime, newAudioAsset.range.getDurationL());
                    newVideoTextEntity.setTimeRange(timeRange);
                    getComposition2().videoTextEntities.add(newVideoTextEntity);
                }
            }
            // Example: a 10 s timeline and two picks whose cloned pages are 3 s each place the
            // layers at 10 s and 13 s.
            captureTime = captureTime + newAudioAsset.range.getDurationL();
        }
        // Uses the same double refresh as copyAsset, so the new pages get transitions.
        if(transitionController!=null){
            transitionController.refreshAll();
            applyTransitions(false);
            transitionController.refreshAll();
        }
        refreshPageList();
        seekTo(getCurrentTime(), 0);
    }

    /**
     * Records the tool use and stops playback before dispatching. 66 text, 67 filter, 68 audio, 69
     * picture-in-picture, 70 copy, 71 delete, 72 duration, 73 frame capture. Other types do
     * nothing.
     */
    public void onToolClicked(int type) {
        VevEditBean.getInstance().statisticsEditFunc(getActivity2(), type);
        stopIfPlaying();
        switch (type) {
            case 66:
                if (textController != null) {
                    textController.showEditMenu(getSelection());
                }
                break;
            case 67:
                if (filterController != null) {
                    filterController.showEditMenu(getSelection());
                }
                break;
            case 68:
                if (effectController != null) {
                    effectController.showEditMenu(getSelection());
                }
                break;
            case 69:
                if (layerController != null) {
                    layerController.showEditMenu(getSelection());
                }
                break;
            case 70:
                copyAsset();
                break;
            case 71:
                deleteAsset();
                break;
            case 72:
                if (speedController != null) {
                    speedController.showEditMenu(getSelection());
                }
                break;
            case 73:
                if (audioController != null) {
                    audioController.captureFrame();
                }
                break;
        }
    }

    /**
     * Passes the text, timeline and streaming context to ExportController.exportWithDefaultParams.
     * It does nothing when no ClipOperationHandler exists.
     */
    public void addTextToTimeline(String text) {
        if (transitionController != null) {
            ExportController exportController = new ExportController(getActivity2(), getEditor());
            exportController.exportWithDefaultParams(text, getTimeline(), streamingContext2);
        }
    }

    @Override
    public void unregisterEvents() {
        super.unregisterEvents();
        // Clears the shared composition history singleton before the child handlers unregister.
        CompositionHistoryManager.Companion.getInstance().clear();
        for (BaseEditHandler handler : childHandlers) {
            if (handler != null) {
                handler.unregisterEvents();
            }
        }
    }

    /**
     * Selects the page whose asset contains the given time, but only when that asset differs from
     * the one matched last time.
     */
    @SuppressLint("NotifyDataSetChanged")
    @Override
    public void scrollToTime(long timeMs) {
        super.scrollToTime(timeMs);
        // Skips the redraw when the asset under the time has not changed.
        if (lastAsset == getEditor().getAssetAtTime(timeMs)) {
            return;
        }
        // lastAsset is updated even when the result is null. Moving from a gap back onto the same
        // asset therefore selects it again.
        lastAsset = getEditor().getAssetAtTime(timeMs);
        if (lastAsset == null) {
            return;
        }
        // Pages are matched to the asset by identity. Every other page is deselected.
        for (int i = 0; i < pageAdapter.getSize(); i++) {
            BookPageBean item = pageAdapter.getItem(i);
            if (item.mMediaAsset == lastAsset) {
                item.isSelected = true;
            } else {
                item.isSelected = false;
            }
        }
        if (pageAdapter != null) {
            pageAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Reacts to SelectedAsset and DeleteMediaAsset events from the bus. Exceptions are logged.
     */
    @Override
    public void handleEvent(BaseEvent event) {
        super.handleEvent(event);
        try {
            if (event instanceof SelectedAsset) {
                // Opens the text menu only when the tapped entity is the current selection, the
                // event came from a touch, and the text panel is not already attached to a window.
                SelectedAsset selectedAsset = (SelectedAsset) event;
                //点击选中了字幕
                if (getSelectedTextEntity() != null && selectedAsset.entity == getSelectedTextEntity() && selectedAsset.isTouchSend) {
                    if (textController != null && (textController.getContentView() == null || !textController.getContentView().isAttachedToWindow())) {
                        textController.handleEvent(event);
                        textController.showEditMenu(getSelection());
                    }
                }
                //点击选中了贴纸
                if (selectedAsset.entity == null && selectedAsset.selectedMediaAsset != null) {
                    // When a media asset without a text entity is selected and it belongs to one
                    // of the layers, the picture-in-picture panel is closed and the replace menu
                    // opened. In every other case the replace view is reset.
                    List<LayerAssetComposition> layers = getComposition2().getLayers();
                    if (layers != null) {
                        for (LayerAssetComposition layer : layers) {
                            if (layer.asset == selectedAsset.selectedMediaAsset) {
                                if (stickerController != null) {
                                    layerController.onCloseClick();
                                    stickerController.showEditMenu(getSelection());
                                }
                            }
                        }
                    }
                } else {
                    if (stickerController != null) {
                        stickerController.resetView();
                    }
                }
                refreshPageThumbnails();
            } else if (event instanceof DeleteMediaAsset) {
                onToolClicked(71);
            }
        } catch (Exception e) {
            LogUtils.exception(logTag, e);
        }
    }

    /**
     * Re-grabs each page's thumbnail at the midpoint of its clip, then seeks back to the time
     * saved on entry. Example: in 4 s, out 8 s grabs at 6 s.
     */
    public void refreshPageThumbnails() {
        long currentTime = getCurrentTime();
        List<BookPageBean> data = pageAdapter.getData();
        for (BookPageBean item : data) {
            NvsClip clip = getEditor().getClipOfAsset(item.mMediaAsset);
            if (clip != null) {
                item.mBitmap = streamingContext2.grabImageFromTimeline(getTimeline(), clip.getInPoint() + (clip.getOutPoint() - clip.getInPoint()) / 2, new NvsRational(1, 1));
            }
        }
        pageAdapter.notifyDataSetChanged();
        seekTo(currentTime, 0);
    }

    /**
     * Playing stops playback. Otherwise playback runs from the current position to the end.
     */
    @Override
    public void togglePlayback() {
        if (getEngineState() == NvsStreamingContext.STREAMING_ENGINE_STATE_PLAYBACK) {
            stopStreaming();
        } else {
            if (getTimeline() == null) {
                return;
            }
            long currentPos = streamingContext2.getTimelineCurrentPosition(getTimeline());
            long duration = getTimeline().getDuration();
            // Playback restarts from 0 when the position is at or past the end.
            if (currentPos >= duration)
                currentPos = 0;
            playRange(currentPos, duration);
        }
    }

    @Override
    public void onPlaybackTimelinePosition(NvsTimeline timeline, long position) {
        super.onPlaybackTimelinePosition(timeline, position);
    }

    @Override
    public void stopIfPlaying() {
        if (getEngineState() == NvsStreamingContext.STREAMING_ENGINE_STATE_PLAYBACK) {
            stopStreaming();
        }
    }


    /**
     * Same restart rule as togglePlayback, but it never stops playback that is already running.
     */
    @Override
    public void resumePlayback() {
        if (getEngineState() != NvsStreamingContext.STREAMING_ENGINE_STATE_PLAYBACK) {
            if (getTimeline() == null) {
                return;
            }
            long currentPosition = streamingContext2.getTimelineCurrentPosition(getTimeline());
            long duration = getTimeline().getDuration();
            if (currentPosition >= duration)
                currentPosition = 0;
            playRange(currentPosition, duration);
        }
    }


    /**
     * Implemented by the screen that hosts this handler.
     */
    public interface EditorHost extends AbstractPlaybackHandler.PlaybackView {

        /**
         * The container every child handler's panel is attached to.
         */
        RelativeLayout getContainerLayout();

        /**
         * Called by finishEdit with the timeline duration and the current time.
         */
        void updateProgress(long length, long currentTime);

        /**
         * Called by finishEdit just before updateProgress.
         */
        void beforeProgressUpdate();

    }
}
