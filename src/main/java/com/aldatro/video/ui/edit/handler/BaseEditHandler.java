/*
 * Serves as the shared base for the editor's bottom-panel handlers. It inflates a panel layout
 * chosen by the subclass into a container, wires the panel's standard buttons, and tears the panel
 * down again in resetView. All editing state lives in the shared EditState: composition, engine
 * timeline, playhead time, selection and event bus. The handler reaches the streaming engine
 * through that state to seek, rebuild and refresh the timeline view after edits. Selection and
 * play state arrive as EventBus events handled on the main thread, and changes go out as posted
 * events. Keyframe insertion at the playhead and drag-to-trim listeners on the selected clip's
 * slide view also live here.
 */
package com.aldatro.video.ui.edit.handler;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.base.basetoolutilsmodule.log.LogUtils;
import com.aldatro.video.R;
import com.aldatro.video.base.JFTBaseActivity;
import com.base.basetoolutilsmodule.density.DensityUtils;
import com.aldatro.video.model.BaseEvent;
import com.aldatro.video.model.ExportVipCheckEvent;
import com.aldatro.video.model.FuncItemType;
import com.aldatro.video.model.ItemViewLayoutChangeEvent;
import com.aldatro.video.model.PauseEvent;
import com.aldatro.video.model.RebuildAllItemView;
import com.aldatro.video.model.RebuildAllKeyframeView;
import com.aldatro.video.model.ScrollPauseEvent;
import com.aldatro.video.model.SelectedAsset;
import com.aldatro.video.model.StartEvent;
import com.aldatro.video.model.VevEditBean;
import com.aldatro.video.model.VideoPreviewModeEvent;
import com.aldatro.video.ui.edit.handler.callback.TimelineHandler;
import com.aldatro.video.ui.edit.handler.callback.TimelineHost;
import com.aldatro.video.ui.edit.imagefix.CompositionHistoryManager;
import com.aldatro.video.ui.edit.menu.MenuManager;
import com.aldatro.video.ui.edit.session.EditState;
import com.aldatro.video.ui.edit.view.ThumbSlideView;
import com.aldatro.video.ui.edit.view.TimelineEditorLayout;
import com.aldatro.video.ui.edit.view.TimelineSpanView;
import com.aldatro.video.ui.template.model.Keyframe;
import com.aldatro.video.ui.template.model.LayerAssetComposition;
import com.aldatro.video.ui.template.model.LayerMask;
import com.aldatro.video.ui.template.model.MediaAsset;
import com.aldatro.video.ui.template.model.MediaAssetsComposition;
import com.aldatro.video.ui.template.model.Point;
import com.aldatro.video.ui.template.model.TemplateMediaAssetsComposition;
import com.aldatro.video.ui.template.model.TimeRange;
import com.aldatro.video.ui.template.model.VideoAdjust;
import com.aldatro.video.ui.template.model.VideoEffects;
import com.aldatro.video.ui.template.model.VideoTextEntity;
import com.aldatro.video.ui.template.model.WatermarkingEntity;
import com.aldatro.video.ui.template.model.WordsKeyframe;
import com.aldatro.video.ui.template.timeline.TemplateTimelineController;
import com.aldatro.video.utils.MainThreadHelper;
import com.aldatro.video.utils.MediaFileUtils;
import com.aldatro.video.utils.UserSession;
import com.aldatro.video.widget.CardMessageDialog;
import com.aldatro.video.widget.LoadingDialog;
import com.meicam.sdk.NvsAVFileInfo;
import com.meicam.sdk.NvsClip;
import com.meicam.sdk.NvsStreamingContext;
import com.meicam.sdk.NvsTimeline;
import com.meicam.sdk.NvsTimelineVideoFx;
import com.meicam.sdk.NvsVideoClip;
import com.meicam.sdk.NvsVideoTrack;

import io.reactivex.rxjava3.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Generic over the host type T that the callback exposes. Subclasses pick their panel by
 * overriding getLayoutRes and can react to an apply through onAfterApply.
 */
public class BaseEditHandler<T extends TimelineHost> {
    /**
     * Taken from the runtime class, so log lines carry the subclass name rather than this base
     * class.
     */
    protected final String logTag = getClass().getSimpleName();
    /**
     * Scale between keyframe times and the microsecond playhead positions. It is also the duration
     * the timeline view gets when there is no video track.
     */
    protected long microsPerSecond = 1000000;
    protected long tickMillis = 1000;
    protected RelativeLayout container;
    protected ViewGroup contentView;
    /**
     * Child handlers only receive onActivityResult calls forwarded from here.
     */
    protected List<BaseEditHandler<?>> childHandlers = new ArrayList<>();
    protected EditState editState;
    private boolean alignBottom = true;
    /**
     * When true, showEditMenu installs a layout transition on both the panel and its container.
     */
    protected boolean showLoadingAnimation = true;
    /**
     * When true, showEditMenu adds a full-size mask view whose empty click listener consumes taps
     * beneath the panel.
     */
    protected boolean blockTouches = false;
    /**
     * Stays null for handlers built with the timeline-and-target constructor. In that case
     * finishEdit skips refresh, refreshEdit returns at once, and onTimelineTap skips its seek.
     */
    protected TimelineHandler<T> editCallback;
    protected T editTarget;
    /**
     * Replaced with a fresh instance in showEditMenu because resetView disposes this one. A
     * disposed CompositeDisposable disposes anything added to it afterwards.
     */
    protected CompositeDisposable disposables = new CompositeDisposable();
    public TimelineEditorLayout timeline;
    /**
     * Pixel position set by the first TrimInListener created while the value is still zero; later
     * listeners leave it alone.
     */
    public long snapTime;
    private LinearLayout maskLayout;
    /**
     * Notified after resetView when the panel built by showEditMenu is applied or closed.
     */
    private PanelCallback dismissListener;
    protected CardMessageDialog loadingDialog;

    private LoadingDialog tipDialog;

    public BaseEditHandler(EditState editState, RelativeLayout container, TimelineHandler<T> callback) {
        this(editState, callback);
        this.container = container;
    }

    /**
     * Pulls the host and the timeline view from the callback, so the callback must already answer
     * getHost and getTimelineLayout.
     */
    public BaseEditHandler(EditState editState, TimelineHandler<T> callback) {
        this.editState = editState;
        this.editCallback = callback;
        this.editTarget = callback.getHost();
        this.timeline = callback.getTimelineLayout();
    }

    /**
     * Leaves editCallback and container unset; only the state, timeline view and target are
     * stored.
     */
    public BaseEditHandler(EditState editState, TimelineEditorLayout timeline, T editTarget) {
        this.editState = editState;
        this.timeline = timeline;
        this.editTarget = editTarget;
    }

    /**
     * Posting an empty selection lets every registered subscriber, this handler included through
     * handleEvent, drop its current selection.
     */
    private void clearSelectedAsset(View v) {
        getEventBus().post(SelectedAsset.createEmpty());
    }

    /**
     * 显示loading蒙层
     */
    private void showLoadingDialog(LoadingType loadingType) {
        // Creates the dialog lazily on first use and afterwards reuses it, updating only its
        // message text.
        if (loadingDialog == null)
            loadingDialog = new CardMessageDialog(getActivity2());
        loadingDialog.setMessage(loadingType.message);
    }

    private void showTipDialog(LoadingType loadingType) {
        if (tipDialog == null)
            tipDialog = new LoadingDialog(getActivity2());
        tipDialog.setMessage(loadingType.message);
    }

    /**
     * The isRegistered check on the state's bus guards both registrations. unregisterEventBus
     * removes the handler from both buses again.
     */
    private void registerEventBus() {
        if (!getEventBus().isRegistered(this)) {
            getEventBus().register(this);
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Returns where the selected asset starts on the composition timeline. If a layer holds the
     * same asset instance, that layer's showing time is used; otherwise the start of the asset's
     * main-track range; with no selection, 0.
     */
    private long getAssetShowingStart() {
        MediaAsset mediaAsset = getSelectedMediaAsset();
        if (mediaAsset == null) return 0;
        for (LayerAssetComposition composition : getComposition2().layers) {
            if (composition.asset == mediaAsset)
                return composition.getShowingTimeL();
        }
        return getEditor().getAssetTimeRange(mediaAsset).getStartTimeL();
    }

    /**
     * Converts a source-time trim point to timeline time. It works on a fresh MediaAsset filled by
     * copyProperty whose range duration is replaced with the raw media duration from the timeline
     * view.
     */
    private long calcTrimmedTime(MediaAsset mediaAsset, long duration) {
        long trimmedDuration = timeline.getVideoRawDurationOrDefault(mediaAsset);
        MediaAsset trimmedAsset = new MediaAsset();
        mediaAsset.copyProperty(trimmedAsset);
        trimmedAsset.getRange().setDuration(trimmedDuration);
        return getEditor().convertToTimelinePosition(trimmedAsset, duration);
    }

    private void dismissLoadingDialog() {
        if (loadingDialog != null)
            loadingDialog.dismiss();
    }

    private void unregisterEventBus() {
        getEventBus().unregister(this);
        EventBus.getDefault().unregister(this);
    }

    private void dismissTipDialog() {
        if (tipDialog != null)
            tipDialog.dismiss();
    }

    /**
     * seek returns before scrolling when the target equals the stored playhead. So this call
     * refreshes the engine frame, and scrolls only if the stored time was out of range and got
     * clamped.
     */
    private void seekToCurrent() {
        seek(getCurrentTime(), 0, true);
    }

    /**
     * The mask fills the parent in both directions, and its empty click listener consumes taps
     * that would otherwise reach the views underneath.
     */
    private void addMaskView() {
        if (blockTouches) {
            RelativeLayout.LayoutParams maskParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
            maskLayout = new LinearLayout(getActivity2());
            maskLayout.setLayoutParams(maskParams);
            // swallow clicks so the views below stay untouched
            maskLayout.setOnClickListener(v -> {
            });
            container.addView(maskLayout);
        }
    }

    private void onCloseButtonClick(PanelCallback onFinish, View v) {
        finishAction(onFinish);
    }

    /**
     * Rejects a playhead past the text effect's out point with a toast. Otherwise it records an
     * undo step, inserts a keyframe at the playhead and pushes the updated entity to the engine.
     */
    private void addTextKeyframe(VideoTextEntity entity) {
        NvsTimelineVideoFx videoFx = getEditor().getTextFx(entity);
        if (videoFx == null) return;
        long endTime = videoFx.getOutPoint();
        if (getCurrentTime() > endTime) {
            getActivity2().showToast("关键帧范围不合法");
            return;
        }
        recordEdit("关键帧");
        List<WordsKeyframe> keyframes = entity.getKeyframes();
        long position = getCurrentTime();
        // Counts the keyframes whose time, scaled by microsPerSecond, is at or before the
        // playhead, giving the insert position in a sorted list. With keyframes at 1 and 2 and the
        // playhead at 1,500,000, the index ends at 1.
        int indexBefore = 0;
        for (Keyframe kf : keyframes) {
            if (kf.time * microsPerSecond > position) break;
            indexBefore++;
        }

        // Copies size, rotation, center and opacity from the keyframe in effect at the playhead,
        // so the new keyframe matches what is shown. With no such keyframe, the entity's base
        // values are used.
        WordsKeyframe currentKeyframe = entity.getPlayKeyframeInfo(getCurrentTime());
        WordsKeyframe kf = new WordsKeyframe();
        kf.setTimeL(getCurrentTime());
        if (currentKeyframe != null) {//继承属性
            kf.setFontSizeInPercent(currentKeyframe.getFontSizeInPercent());
            kf.rotation = currentKeyframe.rotation;
            // A new Point is built here, so the new keyframe holds its own center object rather
            // than the source keyframe's.
            kf.center = new Point(currentKeyframe.center.x, currentKeyframe.center.y);
            kf.opacity = currentKeyframe.opacity;
        } else {
            kf.setFontSizeInPercent(entity.getFontSizeInPercent());
            kf.rotation = entity.getAngle();
            kf.center = entity.getPosition();
            kf.opacity = entity.getTextAlpha();
        }
        keyframes.add(indexBefore, kf);
        // Pushes the edited entity to the engine, then posts RebuildAllKeyframeView so keyframe
        // markers are rebuilt from the new list.
        getEditor().updateTextEntity(entity, false);
        getEventBus().post(new RebuildAllKeyframeView());
    }

    /**
     * 记录一次编辑操作
     */
    public void recordEdit(String editTitle) {
        // Template compositions keep no undo history. Otherwise the whole composition is pushed,
        // with the given title, onto the shared history singleton.
        if (getComposition2().isTemplate) return;
        CompositionHistoryManager.Companion.getInstance().pushComposition(getComposition2(), editTitle);
    }

    public JFTBaseActivity getActivity2() {
        return editState.getActivity();
    }

    /**
     * Removes the panel and mask from the container, unregisters from both buses and disposes
     * subscriptions. Each view removal is null-checked, so a second call only repeats the
     * unregister and dispose.
     */
    public void resetView() {
        if (container != null) {
            if (contentView != null)
                container.removeView(contentView);
        }
        if (container != null) {
            if (maskLayout != null)
                container.removeView(maskLayout);
        }
        unregisterEventBus();
        // A null contentView makes isContentShown() false.
        contentView = null;
        maskLayout = null;
        disposables.dispose();
        // An export VIP check is requested whenever the user session is not ready at teardown.
        if (!UserSession.getInstance().isReady()) {
            postExportVipCheck();
        }
    }

    /**
     * 统计功能使用
     */
    public void statisticsFunc(int func) {
        VevEditBean.getInstance().statisticsEditFunc(getActivity2(), func);
    }

    /**
     * Posts the seek to the main thread through MainThreadHelper, so callers on other threads can
     * request it.
     */
    public void seekToCurrentAsync() {
        MainThreadHelper.getInstance().runOnMain(this::seekToCurrent);
    }

    private void onApplyButtonClick(PanelCallback onFinish, View v) {
        applyAndExit(onFinish, true);
    }

    /**
     * Map from current timeline to selected asset
     */
    private long mapToAssetTime(long compositionTime) {
        MediaAsset asset = getSelectedMediaAsset();
        // -1 means no selection, or a time outside the asset's visible span; addKeyframeWithAdjust
        // checks for this value.
        if (asset == null) return -1;

        // Builds the asset's visible span from its showing start and composited length (seconds
        // scaled to microseconds). A time inside the span maps to source time as range start plus
        // speed times offset. Example: showing start 2,000,000, range start 500,000, speed 2 and
        // time 3,000,000 give 500,000 + 2 × 1,000,000 = 2,500,000.
        long timeOffset = getAssetShowingStart();
        TimeRange showingRange = TimeRange.fromMicrosecond(timeOffset, (long) (asset.getCompositedTime(getEditor()) * 1000000L));
        if (showingRange.contains(compositionTime)) {
            return (long) (asset.range.getStartTimeL() + asset.speed * (compositionTime - timeOffset));
        }
        return -1;
    }

    private void onBackButtonClick(PanelCallback onFinish, View v) {
        finishAction(onFinish);
    }

    /**
     * The confirm and close-edit buttons both land here with the same effect: the menu is popped,
     * the selection cleared and the panel torn down.
     */
    private void closeMenu(boolean isOk) {
        MenuManager.getInstance().pop();
        getEventBus().post(SelectedAsset.createEmpty());
        resetView();
    }

    private void onCloseEditClick(View view) {
        closeMenu(false);
    }

    private void onConfirmEditClick(View view) {
        closeMenu(true);
    }

    public void dismissTipDialogAsync() {
        MainThreadHelper.getInstance().runOnMain(this::dismissTipDialog);
    }

    /**
     * The close and back buttons take this path; the apply button goes through applyAndExit
     * instead. The callback closes first, then the panel is torn down and preview mode is turned
     * off.
     */
    protected void finishAction(PanelCallback onFinish) {
        if (onFinish != null)
            onFinish.close();
        resetView();
        getEventBus().post(new VideoPreviewModeEvent(false));
    }

    /**
     * The method's own T shadows the class parameter, so the callback can wrap any TimelineHost,
     * not just this handler's. The container is the first vararg, or null when none is passed, and
     * seeks go through this handler's seek with flag 0.
     */
    public <T extends TimelineHost> TimelineHandler<T> createEditCallback(T editable, ViewGroup... contentView) {
        return new TimelineHandler<T>() {
            @Override
            public T getHost() {
                return editable;
            }

            @Override
            public ViewGroup getContainer() {
                return contentView != null && contentView.length > 0 ? contentView[0] : null;
            }

            @Override
            public TimelineEditorLayout getTimelineLayout() {
                return timeline;
            }

            @Override
            public void refresh() {
                getEditor().refreshTimeline();
            }

            @Override
            public void seekTo(long time, boolean scroll) {
                BaseEditHandler.this.seek(time, 0, scroll);
            }
        };
    }

    /**
     * Every button id is optional, so one method serves every panel layout; ids missing from the
     * inflated view are skipped.
     */
    public void bindButtons(View view, PanelCallback onFinish) {
        View closeButton = view.findViewById(R.id.close);
        if (closeButton != null)
            closeButton.setOnClickListener(v -> onCloseButtonClick(onFinish, v));
        View applyButton = view.findViewById(R.id.apply);
        if (applyButton != null)
            applyButton.setOnClickListener(v -> onApplyButtonClick(onFinish, v));
        View backButton = view.findViewById(R.id.back);
        if (backButton != null)
            backButton.setOnClickListener(v -> onBackButtonClick(onFinish, v));

        View closeEdit = view.findViewById(R.id.close_edit);
        if (closeEdit != null)
            closeEdit.setOnClickListener(v -> onCloseEditClick(v));
        View confirmEdit = view.findViewById(R.id.confirm_edit);
        if (confirmEdit != null)
            confirmEdit.setOnClickListener(v -> onConfirmEditClick(v));

        View clearAsset = view.findViewById(R.id.clear_asset);
        if (clearAsset != null)
            clearAsset.setOnClickListener(v -> clearSelectedAsset(v));
    }

    /**
     * Forwards the result to each child handler; with no children nothing happens.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (childHandlers.isEmpty()) return;
        for (BaseEditHandler<?> childHandler : childHandlers) {
            childHandler.onActivityResult(requestCode, resultCode, data);
        }
    }

    public TemplateMediaAssetsComposition getComposition2() {
        return editState.getTemplateComposition();
    }

    /**
     * Rebinds the timeline view to the composition, then posts ItemViewLayoutChangeEvent so item
     * views lay themselves out again.
     */
    public void refreshTimelineLayout() {
        setupTimeline();
        getEventBus().post(new ItemViewLayoutChangeEvent());
    }

    public long getCurrentTime() {
        return editState.getCurrentTime();
    }

    public void refreshCurrentAsset() {
        refreshAssetView(editState.getSelectedMediaAsset());
    }

    public EditState getEditState() {
        return editState;
    }

    /**
     * Updates the asset's layout in the timeline view, then reads the engine's current position
     * back into EditState. The stored playhead therefore matches the engine before thumbnails
     * refresh.
     */
    public void refreshAssetView(MediaAsset asset) {
        timeline.updateAssetLayoutWithoutCover(asset);
        long position = NvsStreamingContext.getInstance().getTimelineCurrentPosition(getTimeline());
        editState.setCurrentTime(position);
        refreshThumbnails();
    }

    public EventBus getEventBus() {
        return editState.getEventBus();
    }

    /**
     * Rebuilds the engine timeline and re-posts the selection, preferring the media asset over the
     * text entity. When neither is selected, nothing is posted.
     */
    public void refreshAfterEdit() {
        getEditor().rebuildAll();
        refreshCurrentAsset();
        if (editState.getSelectedMediaAsset() != null)
            getEventBus().post(new SelectedAsset(editState.getSelectedMediaAsset()));
        else if (editState.getSelectedTextEntity() != null)
            getEventBus().post(new SelectedAsset(editState.getSelectedTextEntity()));
    }

    public void refreshAssetAfterEdit(MediaAsset asset) {
        getEditor().rebuildAll();
        refreshAssetView(asset);
    }

    /**
     * -1 means the handler has no panel, and showEditMenu then only registers for events.
     * Subclasses return a layout resource to get a panel.
     */
    protected int getLayoutRes() {
        return -1;
    }

    public void onInsetChanged(int inset) {
    }

    public NvsTimeline getTimeline() {
        return editState.getTimeline();
    }

    /**
     * refresh runs only when a callback exists. The play-state toggles update and the main-thread
     * seek follow either way.
     */
    public void finishEdit() {
        if (editCallback != null)
            editCallback.refresh();
        updateMenuPlayState();
        seekToCurrentAsync();
    }

    public NvsVideoTrack getVideoTrack() {
        return editState.getVideoTrack();
    }

    // 连续两次前进一帧
    private final Runnable frameTickTask = new Runnable() {
        @Override
        public void run() {
            // Each seekTo reads the playhead again, so the two calls advance it by 1 µs and then
            // by another 1 µs. seekTo does not scroll the timeline, and seek clamps both steps at
            // the timeline end.
            seekTo(getCurrentTime() + 1, 0);
            seekTo(getCurrentTime() + 1, 0);
        }
    };

    /**
     * Asks MainThreadHelper to cancel a pending tick before posting a new one to run after
     * durationByMs milliseconds.
     */
    public void scheduleFrameTick(long durationByMs) {
        MainThreadHelper.getInstance().cancel(frameTickTask);
        MainThreadHelper.getInstance().runOnMainDelayed(frameTickTask, durationByMs);
    }

    public ViewGroup getContentView() {
        return contentView;
    }

    public void postExportVipCheck() {
        getEventBus().post(new ExportVipCheckEvent());
    }

    public MediaAsset getSelectedMediaAsset() {
        return editState.getSelectedMediaAsset();
    }

    /**
     * Stops engine playback, then rebuilds the timeline and re-posts the selection through
     * refreshAfterEdit.
     */
    public void stopPlayback() {
        NvsStreamingContext.getInstance().stop(4);
        refreshAfterEdit();
    }

    public WatermarkingEntity getWatermark() {
        return editState.getWatermarkingEntity();
    }

    /**
     * Order matters here. The engine timeline is rebuilt and the view rebound before checking
     * whether the selected asset still has a clip, so an asset whose clip the edit removed is
     * found missing and deselected.
     */
    public void onSelectionChanged() {
        getEditor().rebuildAll();
        refreshTimelineLayout();
        // 片段已不存在时取消选中
        if (editState.getSelectedMediaAsset() != null
                && getEditor().getClipOfAsset(editState.getSelectedMediaAsset()) == null) {
            editState.setSelectedAsset(null);
        }

        if (editState.getSelectedMediaAsset() != null) {
            refreshCurrentAsset();
            getEventBus().post(new SelectedAsset(editState.getSelectedMediaAsset()));
        } else if (editState.getSelectedTextEntity() != null) {
            refreshCurrentAsset();
            getEventBus().post(new SelectedAsset(editState.getSelectedTextEntity()));
        } else {
            getEventBus().post(SelectedAsset.createEmpty());
            // When nothing is selected and the menu reports a current selection, its top entry is
            // popped so the menu matches the empty selection.
            if (MenuManager.getInstance().isCurrentSelected())
                MenuManager.getInstance().pop();
        }
    }

    public SelectedAsset getSelection() {
        return editState.getSelectedAsset();
    }

    /**
     * Picks a time range for the selection plus a wider limit range, then sets the menu's two
     * toggle states from where the playhead falls. With no selection, or one of none of the four
     * handled kinds such as a watermark, it returns without touching the menu.
     */
    public void updateMenuPlayState() {
        TimeRange timeRange = null;
        TimeRange limitRange = new TimeRange();
        SelectedAsset selectedAsset = getSelection();
        if (selectedAsset == null) return;

        if (selectedAsset.selectedMediaAsset != null) {
            timeRange = getEditor().getAssetTimeRange(selectedAsset.selectedMediaAsset);
            //限制最大范围
            limitRange.setStartTime(timeRange.getStartTimeL() - selectedAsset.selectedMediaAsset.range.getStartTimeL());
            NvsAVFileInfo assetInfo = selectedAsset.selectedMediaAsset.getFileInfo();
            if (assetInfo != null) {
                // A video inside a layer is limited to its own timeline range, and any other video
                // to its file duration. Non-video media get a limit starting at 0 with
                // Integer.MAX_VALUE length. Without file info, only the start set above applies.
                if (selectedAsset.selectedMediaAsset.getMediaType() == MediaAsset.MediaType.VIDEO) {
                    LayerAssetComposition composition = getEditor().findLayerOfAsset(selectedAsset.selectedMediaAsset);
                    if (composition != null) {
                        limitRange.setStartTime(timeRange.getStartTime());
                        limitRange.setDuration(timeRange.getDuration());
                    } else {
                        limitRange.setDuration(assetInfo.getDuration());
                    }
                } else {
                    limitRange.setStartTime(0);
                    limitRange.setDuration(Integer.MAX_VALUE);
                }
            }
        } else if (selectedAsset.selectedAttachedMusic != null) {
            timeRange = new TimeRange(selectedAsset.selectedAttachedMusic.startTime,
                    selectedAsset.selectedAttachedMusic.musicTrimRange.getDuration());
            // Music follows the media case. The limit start is the music's start minus its trim
            // start, and the limit length is the file duration when file info is found.
            limitRange.setStartTime(timeRange.getStartTimeL() - selectedAsset.selectedAttachedMusic.musicTrimRange.getStartTimeL());
            NvsAVFileInfo assetInfo = selectedAsset.selectedAttachedMusic.getFileInfo(editState.getTemplateComposition().getUrl(selectedAsset.selectedAttachedMusic));
            if (assetInfo != null)
                limitRange.setDuration(assetInfo.getDuration());
        } else if (selectedAsset.entity != null) {
            timeRange = getEditor().getTextTimeRange(selectedAsset.entity);
            limitRange.setStartTime(0);
            limitRange.setDuration(Integer.MAX_VALUE);
        } else if (selectedAsset.selectedVideoEffects != null) {
            timeRange = new TimeRange(selectedAsset.selectedVideoEffects.getRange().getStartTime(),
                    selectedAsset.selectedVideoEffects.getRange().getDuration());
            limitRange.setStartTime(0);
            limitRange.setDuration(Integer.MAX_VALUE);
        }

        if (timeRange == null) return;

        // The checks run in this order: inside the range gives (true, true); before the limit
        // start (false, false); between limit start and range start (true, false); past the limit
        // end (false, false); between range end and limit end (false, true). For a text entity
        // spanning 2,000,000 to 4,000,000 with the playhead at 1,000,000, the result is (true,
        // false).
        if (timeRange.contains(getCurrentTime()))
            MenuManager.getInstance().updateToggleStates(true, true);
        else if (getCurrentTime() < limitRange.getStartTimeL())
            MenuManager.getInstance().updateToggleStates(false, false);
        else if (getCurrentTime() < timeRange.getStartTimeL())
            MenuManager.getInstance().updateToggleStates(true, false);
        else if (getCurrentTime() > limitRange.getEndTimeL())
            MenuManager.getInstance().updateToggleStates(false, false);
        else if (getCurrentTime() > timeRange.getEndTimeL())
            MenuManager.getInstance().updateToggleStates(false, true);
        else MenuManager.getInstance().updateToggleStates(false, false);
    }

    public MediaAssetsComposition.AttachedMusic getAttachedMusic2() {
        return editState.getSelectedAttachedMusic();
    }

    /**
     * 根据composition 设置view
     */
    public void setupTimeline() {
        // Binds the composition and its assets to the timeline view, passing half the screen
        // width. A data provider lets the view query ranges, durations, frames and the playhead
        // from the engine and EditState on demand.
        timeline.bindComposition(getComposition2(), getComposition2().getAssets(),
                MediaFileUtils.getScreenWidth(getActivity2()) / 2, 1, new TimelineEditorLayout.TimelineDataProvider() {
                    @Override
                    public TimeRange getTextRange(VideoTextEntity textEntity) {
                        return getEditor().getTextTimeRange(textEntity);
                    }

                    @Override
                    public long[] getAssetTimes(MediaAsset asset) {
                        // Measures with the asset's raw media duration, set on a property copy,
                        // and asks the engine for per-segment speed times. If that returns null or
                        // throws, it falls back to one span of raw duration divided by speed; for
                        // example, 10,000,000 at speed 2 gives {5,000,000}.
                        long realTargetDuration = timeline.getVideoRawDurationOrDefault(asset);
                        long[] frames;
                        try {
                            MediaAsset retimedAsset = new MediaAsset();
                            asset.copyProperty(retimedAsset);
                            retimedAsset.getRange().setDuration(realTargetDuration);
                            frames = getEditor().computeSpeedRange(retimedAsset, asset.getRange());
                            if (frames == null)
                                return new long[]{(long) (realTargetDuration / asset.speed)};
                        } catch (Exception e) {
                            LogUtils.error(logTag, e.getMessage());
                            return new long[]{(long) (realTargetDuration / asset.speed)};
                        }
                        return frames;
                    }

                    @Override
                    public boolean isSeparatorActive(int index) {
                        // A separator counts as active when the track has a transition at that
                        // source clip index; with no video track, none is.
                        return getVideoTrack() == null ? false : (getVideoTrack().getTransitionBySourceClipIndex(index) != null);
                    }

                    @Override
                    public long getDuration() {
                        // Without a video track, one second (microsPerSecond) is reported instead
                        // of a track duration.
                        return getVideoTrack() == null ? microsPerSecond : getVideoTrack().getDuration();
                    }

                    @Override
                    public TimeRange getAssetRange(MediaAsset asset) {
                        return getEditor().getAssetTimeRange(asset);
                    }

                    @Override
                    public long getCurrentTime() {
                        return editState.getCurrentTime();
                    }
                });

        // Touch handling is attached again after every bind.
        setupThumbnailTouch();
    }

    public VideoTextEntity getSelectedTextEntity() {
        return editState.getSelectedTextEntity();
    }

    /**
     * Always passes the currently selected media asset, not a caller-given one. Trim listeners
     * call this on every drag update.
     */
    public void updateAssetRange(long timelinePosition, TimeRange updatedRange, boolean changeClip, boolean isFromService) {
        timeline.updateAssetDuration(editState.getSelectedMediaAsset(), timelinePosition, updatedRange, changeClip, isFromService);
    }

    public VideoEffects getEffects2() {
        return editState.getSelectedVideoEffects();
    }

    public void unregisterEvents() {
        unregisterEventBus();
    }

    public String getEditorDirectory() {
        return editState.getTemplateComposition().editorDirectory;
    }

    /**
     * The parameter named timeline is a time in microseconds and shadows the field, hence
     * this.timeline for the view. Scroll position is time over total duration times sequence
     * width: 5,000,000 of 20,000,000 with width 4,000 scrolls to 1,000 px. Jump mode is on only
     * around the scrollTo call.
     */
    public void scrollToTime(long timeline) {
        if (this.timeline == null || getTimeline() == null) return;
        int progressUnit = this.timeline.getSequenceWidth();
        float progressF = (float) timeline / getTimeline().getDuration();
        int progress = Math.round(progressF * progressUnit);
        this.timeline.setJumpTo(true);
        this.timeline.scrollTo(progress, 0);
        this.timeline.setJumpTo(false);
    }

    public TemplateTimelineController getEditor() {
        return editState.getTemplateSession();
    }

    public void seekTo(long position, int flag) {
        seek(position, flag, false);
    }

    /**
     * Returns the engine's AV file type, or -1 when the asset has no file info.
     */
    public int getFileType(MediaAsset mediaAsset) {
        NvsAVFileInfo avFileInfo = mediaAsset.getFileInfo();
        if (avFileInfo == null) return -1;
        return avFileInfo.getAVFileType();
    }

    /**
     * Clamps the target into 0..duration, so a request of -5 becomes 0, then seeks the engine.
     * Only when the clamped time differs from the stored playhead does it save the time and, if
     * asked, scroll. With no timeline it does nothing.
     */
    public void seek(long time_us, int seekFlag, boolean andScroll) {
        if (time_us < 0)
            time_us = 0L;
        if (getTimeline() == null) return;
        if (time_us > getTimeline().getDuration())
            time_us = getTimeline().getDuration();
        NvsStreamingContext.getInstance().seekTimeline(getTimeline(), time_us, 1, seekFlag);
        if (editState.getCurrentTime() == time_us) return;
        editState.setCurrentTime(time_us);
        if (andScroll)
            scrollToTime(time_us);
    }

    /**
     * Reports EditState's locked flag, which handleEvent sets true on StartEvent and false on
     * PauseEvent.
     */
    public boolean isPlaying() {
        return editState.isLockedState();
    }

    public boolean isPlaybackEnabled() {
        return editState.isPreviewEnabled();
    }

    /**
     * Dialog work is posted to the main thread, so callers on other threads can use it.
     */
    public void showLoading(LoadingType loadingType) {
        MainThreadHelper.getInstance().runOnMain(() -> showLoadingDialog(loadingType));
    }

    public void showTip(LoadingType loadingType) {
        MainThreadHelper.getInstance().runOnMain(() -> showTipDialog(loadingType));
    }

    public void setDismissListener(PanelCallback callback) {
        this.dismissListener = callback;
    }

    /**
     * Maps the raw tap x to a timeline time and looks up the asset there; a tap on no asset
     * changes nothing.
     */
    protected void onTimelineTap(float rawX) {
        int snapedX = (int) rawX;
        final long t = timeline.xToTime(snapedX);
        MediaAsset mediaAsset = getEditor().getAssetAtTime(t);

        if (mediaAsset != null) {
            // Tapping the already selected asset again deselects it and resets the menu.
            if (editState.getSelectedMediaAsset() == mediaAsset) {
                editState.setSelectedAsset(null);
                MenuManager.getInstance().reset();
            } else {
                editState.setSelectedAsset(new SelectedAsset(mediaAsset));
                // Keeps the playhead inside the newly selected clip: a playhead past the out point
                // jumps to the out point, one before the in point jumps to the in point, and both
                // cases scroll.
                if (editCallback != null) {
                    NvsClip clip = getEditor().getClipOfAsset(editState.getSelectedMediaAsset());
                    if (this.getCurrentTime() > clip.getOutPoint()) {
                        editCallback.seekTo(clip.getOutPoint(), true);
                    } else if (this.getCurrentTime() < clip.getInPoint()) {
                        editCallback.seekTo(clip.getInPoint(), true);
                    }
                }
                MenuManager.getInstance().push(FuncItemType.VideoMain, new SelectedAsset(mediaAsset), this::statisticsFunc);
            }
            // Posts a SelectedAsset built from the new selection, which holds a null media asset
            // after a deselect.
            refreshThumbnails();
            getEventBus().post(new SelectedAsset(editState.getSelectedMediaAsset()));
        }
    }

    public void setPlaybackEnabled(boolean enable) {
        editState.setPreviewEnabled(enable);
    }

    public boolean hasSelection() {
        SelectedAsset selectedAsset = getSelection();
        if (selectedAsset == null) return false;
        return selectedAsset.selectedAttachedMusic != null ||
                selectedAsset.selectedMediaAsset != null ||
                selectedAsset.entity != null ||
                selectedAsset.selectedVideoEffects != null ||
                selectedAsset.watermarkingEntity != null;
    }

    public void setAlignBottom(boolean align) {
        alignBottom = align;
    }

    /**
     * True from a showEditMenu call that inflated a layout until the next resetView.
     */
    public boolean isContentShown() {
        return contentView != null;
    }

    /**
     * A null argument keeps the current selection.
     */
    public void showEditMenu(SelectedAsset currentSelection) {
        if (currentSelection != null)
            editState.setSelectedAsset(currentSelection);
        disposables = new CompositeDisposable();
        // Registration happens before the layout check, so handlers without a layout
        // (getLayoutRes returns -1) still receive events.
        registerEventBus();
        int resId = getLayoutRes();
        if (resId <= -1) return;

        // Any panel or mask left from an earlier show is removed before inflating a new one, so
        // repeated calls do not stack views.
        if (contentView != null)
            container.removeView(contentView);
        if (maskLayout != null) {
            container.removeView(maskLayout);
        }
        // Inflated with a null parent, so layout params are set explicitly below before the view
        // is added.
        contentView = (ViewGroup) LayoutInflater.from(getActivity2()).inflate(resId, null);
        // The panel's own callback tears the view down first, then forwards to dismissListener if
        // one is set.
        bindButtons(contentView, new PanelCallback() {
            @Override
            public void onApply() {
                resetView();
                if (dismissListener != null)
                    dismissListener.onApply();
            }

            @Override
            public void close() {
                resetView();
                if (dismissListener != null)
                    dismissListener.close();
            }
        });
        // 249 dp, converted to pixels and passed through toLayoutScale, sets the size for both
        // layout transitions.
        if (showLoadingAnimation)
            setLayoutAnimation(DensityUtils.dp2px(getActivity2(), 249));
        // The mask is added before the panel, so the panel sits above it and the mask covers only
        // the views underneath.
        addMaskView();
        RelativeLayout.LayoutParams contentParam = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Bottom-aligned unless setAlignBottom(false) was called; width fills the container and
        // height wraps the content.
        if (alignBottom)
            contentParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        contentView.setLayoutParams(contentParam);
        container.addView(contentView);
    }

    /**
     * Applies through the callback and, when asked, runs the onAfterApply hook. With a null
     * callback neither runs, but preview mode is still turned off.
     */
    protected void applyAndExit(PanelCallback onFinish, boolean notifyApplied) {
        if (onFinish != null) {
            onFinish.onApply();
            if (notifyApplied)
                onAfterApply();
        }
        getEventBus().post(new VideoPreviewModeEvent(false));
    }

    protected void onAfterApply() {
    }

    /**
     * Each selected kind gets its own keyframe independently, so a media asset and a text entity
     * selected together both receive one.
     */
    public void addKeyframesForSelection() {
        MediaAsset mediaAsset = getSelectedMediaAsset();
        VideoTextEntity entity = getSelectedTextEntity();
        VideoEffects videoEffects = getEffects2();

        if (mediaAsset != null)
            addKeyframe(mediaAsset);
        if (entity != null)
            addTextKeyframe(entity);
        if (videoEffects != null)
            addEffectKeyframe(videoEffects);
    }

    /**
     * Does nothing until both a panel and a container exist. Each then gets its own transition
     * built from the same scaled size.
     */
    public void setLayoutAnimation(float size) {
        if (contentView != null && container != null) {
            contentView.setLayoutTransition(MediaFileUtils.createLayoutTransition(getActivity2(), toLayoutScale(size)));
            container.setLayoutTransition(MediaFileUtils.createLayoutTransition(getActivity2(), toLayoutScale(size)));
        }
    }

    /**
     * Returns the size unchanged; subclasses can override it to scale the transition size.
     */
    public float toLayoutScale(float size) {
        return size;
    }

    /**
     * With no media or text selection, the slide view and keyframes are hidden. A selected media
     * asset gets an updated slide view with trim listeners bound. A text selection alone hides
     * only the slide view.
     */
    public void refreshThumbnails() {
        if (editState.getSelectedMediaAsset() == null && editState.getSelectedTextEntity() == null) {
            timeline.hideSlideViewAndKeyFrames();
        } else {
            if (editState.getSelectedMediaAsset() != null) {
                ThumbSlideView view = timeline.updateSlideView(editState.getSelectedMediaAsset());
                if (view != null)
                    bindTrimListeners(editState.getSelectedMediaAsset(), view);
            } else {
                if (editState.getSelectedTextEntity() != null) {
                    timeline.hideSlideViewOnly();
                }
            }
        }
    }

    /**
     * The GestureDetector is created on the first touch and reused after that. The listener
     * returns true, so it consumes every touch event on the thumbnails. Cover compositions ignore
     * both long presses and taps.
     */
    protected void setupThumbnailTouch() {
        timeline.setThumbnailTouchListener(new View.OnTouchListener() {
            private GestureDetector gestureDetector;

            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (gestureDetector == null)
                    gestureDetector = new GestureDetector(getActivity2(), new GestureDetector.SimpleOnGestureListener() {
                        @Override
                        public void onLongPress(MotionEvent e) {
                            if (getComposition2().isCover) return;
                            // A long press asks the timeline's edit-tool listener for tool 53, but
                            // only when that listener is set.
                            if (timeline != null && timeline.getOnEditToolClick() != null)
                                timeline.getOnEditToolClick().onToolSelected(53);
                        }

                        @Override
                        public boolean onSingleTapUp(MotionEvent e) {
                            if (!getComposition2().isCover)
                                onTimelineTap(e.getRawX());
                            return super.onSingleTapUp(e);
                        }
                    });
                gestureDetector.onTouchEvent(event);
                return true;
            }
        });
    }

    /**
     * Each bind creates new listeners, which capture the asset's range, timeline range and clip as
     * they are at bind time.
     */
    protected void bindTrimListeners(MediaAsset asset, ThumbSlideView slideView) {
        if (asset != null && slideView != null) {
            slideView.setmOnTrimInChangeListener(new TrimInListener(asset));
            slideView.setmOnTrimOutChangeListener(new TrimOutListener(asset));
        }
    }

    /**
     * 隐藏正在加载提示窗
     */
    public void dismissLoadingDialogAsync() {
        MainThreadHelper.getInstance().runOnMain(this::dismissLoadingDialog);
    }

    /**
     * Shorthand for refreshEdit with a layout rebind.
     */
    public void refreshAll() {
        refreshEdit(true);
    }

    /**
     * Does nothing without an editCallback. Otherwise it rebuilds the engine timeline, optionally
     * rebinds the view, seeks to the stored time without scrolling, reattaches touch handling and
     * refreshes. The playhead is read back from the engine last.
     */
    public void refreshEdit(boolean updateLayout) {
        if (editCallback == null) return;
        editState.getTemplateSession().rebuildAll();
        if (updateLayout)
            refreshTimelineLayout();
        editCallback.seekTo(getCurrentTime(), false);
        setupThumbnailTouch();
        editCallback.refresh();
        // The check is for any selection, but the posted event carries only the media asset.
        if (editState.getSelectedAsset() != null)
            getEventBus().post(new SelectedAsset(editState.getSelectedMediaAsset()));
        long position = NvsStreamingContext.getInstance().getTimelineCurrentPosition(getTimeline());
        editState.setCurrentTime(position);
    }

    /**
     * The default listener clears the selection on both apply and close.
     */
    public void setDefaultDismissListener() {
        setDismissListener(new PanelCallback() {

            @Override
            public void onApply() {
                getEventBus().post(SelectedAsset.createEmpty());
            }

            @Override
            public void close() {
                getEventBus().post(SelectedAsset.createEmpty());
            }
        });

    }

    /**
     * Both ends must be non-negative and in order, and equal ends pass: start 5 with end 5 is
     * valid, start 6 with end 5 is not.
     */
    protected boolean isValidRange(long start, long end) {
        return start >= 0 && end >= 0 && end >= start;
    }

    public interface ValueCallback<T> {
        void accept(T value);
    }

    public interface PanelCallback {
        void onApply();

        void close();
    }

    /**
     * Rejects a playhead after the effect's end (showing start plus range duration). Otherwise it
     * records an undo step, inserts a keyframe and pushes the effect to the engine.
     */
    public void addEffectKeyframe(VideoEffects videoEffects) {
        long startTime = videoEffects.getShowingTimeL();
        long endTime = videoEffects.getShowingTimeL() + videoEffects.range.getDurationL();
        if (getCurrentTime() > endTime) {
            getActivity2().showToast("关键帧范围不合法");
            return;
        }

        recordEdit("关键帧");
        List<Keyframe> keyframes = videoEffects.keyframes;
        long playPosition = getCurrentTime();
        int indexBefore = 0;
        for (Keyframe kf : keyframes) {
            if (kf.time * microsPerSecond > playPosition) break;
            indexBefore++;
        }

        Keyframe kf = new Keyframe();
        // The keyframe time is in effect-range terms: playhead minus showing start plus range
        // start. Showing start 2,000,000, range start 500,000 and playhead 3,000,000 give
        // 1,500,000.
        kf.setTimeL(getCurrentTime() - startTime + videoEffects.range.getStartTimeL());
        // Filter intensity is copied only from a valid filter.
        if (videoEffects.filter.isValid())
            kf.filterIntensity = videoEffects.filter.intensity;
        keyframes.add(indexBefore, kf);
        // The list is sorted again after the insert, because the index above compares against the
        // absolute playhead while the new keyframe holds a range-relative time.
        videoEffects.sort();
        getEditor().updateEffect(videoEffects);
        getEventBus().post(new RebuildAllKeyframeView());
    }

    /**
     * Uses the asset's own videoAdjust as the adjust source.
     */
    public Keyframe addKeyframe(MediaAsset mediaAsset) {
        return addKeyframeWithAdjust(mediaAsset, mediaAsset.videoAdjust);
    }

    /**
     * Bounds come from the asset's main-track clip or, for a layer asset, from the layer's showing
     * time plus the range duration. With neither it returns null, and a playhead after the end
     * shows a toast and also returns null.
     */
    public Keyframe addKeyframeWithAdjust(MediaAsset mediaAsset, VideoAdjust videoAdjust) {
        long startTime;
        long endTime;
        NvsClip clip = getEditor().getClipOfAsset(mediaAsset);
        if (clip != null) {
            startTime = clip.getInPoint();
            endTime = clip.getOutPoint();
        } else {
            LayerAssetComposition composition = getEditor().findLayerOfAsset(mediaAsset);
            if (composition == null) return null;
            startTime = composition.getShowingTimeL();
            endTime = composition.getShowingTimeL() + mediaAsset.range.getDurationL();
        }
        if (getCurrentTime() > endTime) {
            getActivity2().showToast("关键帧范围不合法");
            return null;
        }

        recordEdit("关键帧");
        List<Keyframe> keyframes = mediaAsset.keyframes;
        long playPosition = getCurrentTime();
        int indexBefore = 0;
        for (Keyframe kf : keyframes) {
            if (kf.time * microsPerSecond > playPosition) break;
            indexBefore++;
        }

        MediaAsset.Metadata originMetadata = mediaAsset.metadata;
        Keyframe kf = new Keyframe();
        // Layer assets store keyframe time relative to the layer's showing start. Main-track
        // assets store it relative to the clip in point, offset by the source range start.
        LayerAssetComposition composition = getEditor().findLayerOfAsset(mediaAsset);
        if (composition != null)
            kf.setTimeL(getCurrentTime() - composition.getShowingTimeL());
        else {
            kf.setTimeL(getCurrentTime() - startTime + mediaAsset.range.getStartTimeL());
        }
        // Transform values come from the asset's current metadata. Opacity always comes from the
        // asset's own videoAdjust, whichever adjust is passed in.
        kf.scale = originMetadata.scale;
        kf.scaleX = originMetadata.scaleX;
        kf.scaleY = originMetadata.scaleY;
        kf.rotation = originMetadata.rotation;
        kf.center = originMetadata.center;
        kf.opacity = (float) mediaAsset.videoAdjust.getOpacity();
        // When the asset has a mask keyframe, the new one interpolates the mask at the mapped
        // source time. If the playhead maps outside the asset, it starts with an empty mask
        // keyframe instead.
        if (originMetadata.maskKeyframe != null) {
            long assetTime = mapToAssetTime(getCurrentTime());
            if (assetTime == -1)
                kf.maskKeyframe = new LayerMask.Keyframe();
            else
                kf.maskKeyframe = mediaAsset.interpolateMask(assetTime);
        }
        if (mediaAsset.filter.isValid())
            kf.filterIntensity = mediaAsset.filter.intensity;

        // The given adjust's properties are copied into the keyframe's own videoAdjust.
        videoAdjust.copyProperty(kf.videoAdjust);
        keyframes.add(indexBefore, kf);
        mediaAsset.sort();
        // After sorting, the timeline view's keyframe markers and the engine asset are refreshed
        // before keyframe views are rebuilt.
        timeline.updateKeyFrameForAsset(mediaAsset);
        getEditor().reloadAsset(mediaAsset);
        getEventBus().post(new RebuildAllKeyframeView());
        return kf;
    }

    /**
     * Receives every BaseEvent on the main thread once showEditMenu has registered this handler.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBusEvent(BaseEvent event) {
        handleEvent(event);
    }

    /**
     * Subclasses can override this to handle more events. ScrollPauseEvent sets the locked flag to
     * the opposite of its isPause value.
     */
    public void handleEvent(BaseEvent e) {
        if (e instanceof SelectedAsset)
            editState.setSelectedAsset((SelectedAsset) e);
        else if (e instanceof PauseEvent)
            editState.setLockedState(false);
        else if (e instanceof StartEvent)
            editState.setLockedState(true);
        else if (e instanceof ScrollPauseEvent)
            editState.setLockedState(!((ScrollPauseEvent) e).isPause);
    }

    /**
     * Each constant carries the message set by showLoading or showTip.
     */
    public enum LoadingType {
        Video_Cmp("第一次合并稍慢，请耐心等待"),
        Auto_Reg("翻译中，请稍等"),
        Add_Reg_Text("文字添加中，请稍等"),
        Style_Text("文字处理中，请稍等"),
        Book_Text("书单处理中，请稍等"),
        Split_Music("提取音频中，请稍等"),
        Video_Async("视频解析中，请稍等"),
        Video_Crop("视频裁剪中，请稍等"),
        Copy_Drafts("复制草稿中，请稍等"),
        Search_File("文件查询中，请稍等"),
        AI_TEXT("智能生成中..."),
        EXPORT_IMG("导出中..."),
        Matting_Text("抠图处理中，请稍等"),
        Vocal_Separation("人声分离中，请稍等"),
        Image_Fix("图片修复中，请稍等"),
        Importing("导入中..."),
        Login_Waiting("登陆中，请稍等"),
        Common_Waiting("处理中, 请稍后"),
        Audio_Separate_Waiting("音频分离中, 请稍后"),
        NONE("");

        public final String message;

        LoadingType(String message) {
            this.message = message;
        }
    }

    /**
     * Handles drags of the clip's start edge. Timestamps are in source time, and the original end
     * stays fixed.
     */
    private class TrimInListener implements TimelineSpanView.OnSpanChangeListener {
        public MediaAsset asset;
        public TimeRange initialRange;
        public TimeRange timelineRange;
        NvsVideoClip clip;

        public TrimInListener(MediaAsset asset) {
            this.asset = asset;
            this.initialRange = asset.getRange();
            this.timelineRange = getEditor().getAssetTimeRange(asset);
            this.clip = getEditor().getClipOfAsset(asset);
            if (snapTime == 0)
                snapTime = MediaFileUtils.timeToPixels(asset.range.getEndTimeL(), getActivity2());
        }

        /**
         * Posted to the main thread after a committed trim, so the playhead lands at the trimmed
         * clip's new start on the timeline.
         */
        private void seekToStart() {
            if (editState == null || editState.getSelectedMediaAsset() == null) return;
            seek(getEditor().getAssetTimeRange(editState.getSelectedMediaAsset()).getStartTimeL(), 0, true);
        }

        @Override
        public void onChange(long timestamp, boolean end) {
            // The end stays put: the original end is timeline duration plus source start, and the
            // new span runs from the drag timestamp to it. Timeline duration 4,000,000 with source
            // start 1,000,000 gives an end of 5,000,000, so a drag to 2,000,000 leaves 3,000,000.
            long originEndTime = timelineRange.getDurationL() + initialRange.getStartTimeL();
            long duration = (originEndTime - timestamp);
            // Only a finished drag with a valid range, on a clip that still exists in the engine,
            // commits. Drags still in progress only update the view below.
            if (end && isValidRange(timestamp, originEndTime) && clip != null) {
                if (getEditor().getClipOfAsset(asset) == null) return;
                recordEdit("时长");
                seek(clip.getInPoint(), 0, true);
                MediaAsset.BezierSpeed bezierSpeed = asset.getBezierSpeed();

                // Bezier speed needs engine conversion of both start and length. Constant speed
                // scales the length by speed, so 3,000,000 at speed 2 becomes 6,000,000 from start
                // 2,000,000.
                if (bezierSpeed != null && bezierSpeed.isValid()) {
                    long trimmedStartTime = calcTrimmedTime(asset, timestamp);
                    initialRange.setStartTime(trimmedStartTime);
                    initialRange.setDuration(getEditor().convertToTimelinePosition(asset, duration));
                } else {
                    initialRange.setStartTime(timestamp);
                    initialRange.setDuration((long) (duration * asset.speed));
                }
                // After the range changes, relative asset times are refreshed, the engine is
                // rebuilt, and thumbnail ranges and item views are redrawn before the seek is
                // posted.
                getComposition2().refreshAllRelativeAssetTime();
                getEditor().rebuildAll();
                timeline.refreshThumbnailRanges();
                getEventBus().post(new RebuildAllItemView());
                MainThreadHelper.getInstance().runOnMain(() -> seekToStart());
            }
            // Runs on every drag update, committed or not, so the timeline view reflects each new
            // start and length.
            updateAssetRange(timestamp, TimeRange.fromMicrosecond(timestamp, duration), true, false);

            if (end)
                refreshCurrentAsset();
        }

        @Override
        public void onEnd() {
            timeline.onTrimEnd();
        }
    }

    /**
     * Handles drags of the clip's end edge, with the start fixed at the captured source start.
     */
    private class TrimOutListener implements TimelineSpanView.OnSpanTrimListener {
        public MediaAsset asset;
        public TimeRange initialRange;
        public TimeRange timelineRange;
        NvsVideoClip clip;

        public TrimOutListener(MediaAsset asset) {
            this.asset = asset;
            this.initialRange = asset.getRange();
            this.timelineRange = getEditor().getAssetTimeRange(asset);
            this.clip = getEditor().getClipOfAsset(asset);
        }

        private void seekToEnd() {
            if (editState == null || editState.getSelectedMediaAsset() == null) return;
            seek(getEditor().getAssetTimeRange(editState.getSelectedMediaAsset()).getEndTimeL(), 0, true);
        }

        @Override
        public void onChange(long timestamp, boolean end) {
            long startTime = initialRange.getStartTimeL();
            // The new length is the drag timestamp minus the start. Start 1,000,000 and timestamp
            // 4,000,000 give 3,000,000, which at constant speed 0.5 is stored as 1,500,000.
            long duration = (timestamp - startTime);
            // Unlike the start-edge listener, no captured clip is required, but the asset must
            // still have a clip in the engine.
            if (end && isValidRange(startTime, timestamp)) {
                if (getEditor().getClipOfAsset(asset) == null) return;
                recordEdit("时长");
                MediaAsset.BezierSpeed bezierSpeed = asset.getBezierSpeed();
                if (bezierSpeed != null && bezierSpeed.isValid())
                    initialRange.setDuration(getEditor().convertToTimelinePosition(asset, duration));
                else
                    initialRange.setDuration((long) (duration * asset.speed));
                editState.getTemplateComposition().refreshAllRelativeAssetTime();
                getEditor().rebuildAll();
                timeline.refreshThumbnailRanges();
                getEventBus().post(new RebuildAllItemView());
                MainThreadHelper.getInstance().runOnMain(() -> seekToEnd());
            }
            // Reports the unchanged start and passes false for changeClip, where the start-edge
            // listener passes true.
            updateAssetRange(initialRange.getStartTimeL(), TimeRange.fromMicrosecond(initialRange.getStartTimeL(), duration), false, false);

            if (end)
                refreshCurrentAsset();
        }

        @Override
        public void onEnd() {
            timeline.onTrimEnd();
        }
    }
}
