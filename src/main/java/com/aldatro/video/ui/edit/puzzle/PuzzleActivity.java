/*
 * Runs the puzzle editor screen, where media assets fill the cells of a grid and play on a
 * timeline. bindListeners wires the timeline, scroll views and tool menu, then starts
 * loadCompositionAsync. That parses the template on a background executor, adds any
 * pendingAssetPaths and posts initEditorData to the handler. Once the assets are converted,
 * setupVideoLayout waits for rlVideo to get a size, builds the PuzzleTimelineController in editor,
 * and sets up the grid and play order. After that, selection changes arrive as SelectedAsset
 * events in handEvent. handEvent switches between the drag frame and the sort bar and keeps the
 * grid cells and tool menu in step with the editor. Most handlers check editor for null because it
 * exists only after that first layout pass.
 */
package com.aldatro.video.ui.edit.puzzle;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Size;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.forward.androids.utils.ClickUtils;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.base.basemodule.baseadapter.RecyclerAdapter;
import com.base.basemodule.baseadapter.RecyclerViewHelper;
import com.base.basetoolutilsmodule.density.DensityUtils;
import com.base.basetoolutilsmodule.log.LogUtils;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnResultCallbackListener;
import com.aldatro.video.R;
import com.aldatro.video.base.JFTBaseApplication;
import com.aldatro.video.model.BaseEvent;
import com.aldatro.video.model.ExportVipCheckEvent;
import com.aldatro.video.model.ItemViewLayoutChangeEvent;
import com.aldatro.video.model.KeyBoardEvent;
import com.aldatro.video.model.ParamsSettingBean;
import com.aldatro.video.model.PauseEvent;
import com.aldatro.video.model.RefreshMainViewEvent;
import com.aldatro.video.model.RefreshRectPositionEvent;
import com.aldatro.video.model.RefreshTimeEvent;
import com.aldatro.video.model.ResetCompositionEvent;
import com.aldatro.video.model.SelectedAsset;
import com.aldatro.video.model.StartEvent;
import com.aldatro.video.model.VevEditBean;
import com.aldatro.video.model.VevEditorBean;
import com.aldatro.video.ui.edit.data.GBData;
import com.aldatro.video.ui.edit.handler.callback.ReadyTimelineHost;
import com.aldatro.video.ui.edit.imagefix.CompositionHistoryManager;
import com.aldatro.video.ui.edit.imagefix.KeyframeEditor;
import com.aldatro.video.ui.edit.imagefix.TextRenderer;
import com.aldatro.video.ui.edit.imagefix.TimelineUtils;
import com.aldatro.video.ui.edit.imagefix.TranscodeManager;
import com.aldatro.video.ui.edit.menu.MenuManager;
import com.aldatro.video.ui.edit.session.EditState;
import com.aldatro.video.model.EnumCenterItemType;
import com.aldatro.video.ui.edit.timeline.TimelineItemView;
import com.aldatro.video.ui.edit.view.ObservableScrollView;
import com.aldatro.video.ui.edit.view.ResolutionView;
import com.aldatro.video.ui.edit.view.TimelineEditorLayout;
import com.aldatro.video.ui.edit.view.VideoThumbnailLoader;
import com.aldatro.video.ui.edit.view.VipTipView;
import com.aldatro.video.ui.editor.bitmap.MediaFileHelper;
import com.aldatro.video.ui.editor.file.FileUtils;
import com.aldatro.video.ui.editor.music.MusicShareHelper;
import com.aldatro.video.ui.template.effect.DraftManager;
import com.aldatro.video.ui.template.model.LayerAssetComposition;
import com.aldatro.video.ui.template.model.MediaAsset;
import com.aldatro.video.ui.template.model.Puzzle;
import com.aldatro.video.ui.template.model.TemplateMediaAssetsComposition;
import com.aldatro.video.ui.template.model.TimeRange;
import com.aldatro.video.ui.template.model.VideoTextEntity;
import com.aldatro.video.utils.MediaFileUtils;
import com.aldatro.video.utils.MediaUtils2;
import com.aldatro.video.utils.PathConfig;
import com.aldatro.video.utils.StatusBarUtils;
import com.aldatro.video.utils.TimeFormatUtils;
import com.aldatro.video.utils.UserSession;
import com.meicam.sdk.NvsStreamingContext;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Registered under its route path so ARouter can open it. The generic argument makes the inherited
 * editor field a PuzzleTimelineController.
 */
@SuppressLint("NonConstantResourceId")
@Route(path = "/ui/edit/ActivityPuzzle")
public class PuzzleActivity extends BasePuzzleActivity<PuzzleTimelineController> {
    /**
     * Stays null unless the launching intent carries "type_radio"; the generated injector writes
     * it.
     */
    @Autowired(name = "type_radio")
    public String typeRadio;
    /**
     * loadComposition passes this through MediaFileHelper.getOrCreateOutputPath and stores the
     * result back before parsing it. An empty value therefore still goes through that call.
     */
    @Autowired(name = "type_template_file")
    public String templateFile = "";
    /**
     * setupVideoLayout forwards this to onToolbarAction only when it is above zero. The default -1
     * and a value of 0 both open no tool.
     */
    @Autowired(name = "tools_init_selected")
    public int initialToolIndex = -1;
    @BindView(R.id.banner_container)
    FrameLayout bannerContainer;
    @BindView(R.id.layout_sort)
    ViewGroup layoutSort;
    @BindView(R.id.btn_output)
    TextView btnOutput;
    @BindView(R.id.iv_close)
    ImageView ivClose;
    @BindView(R.id.tv_resolution)
    TextView tvResolution;
    @BindView(R.id.iv_resolution)
    ImageView ivResolution;
    @BindView(R.id.v_resolution)
    ResolutionView vResolution;
    @BindView(R.id.ll_resolution)
    LinearLayout llResolution;
    @BindView(R.id.tv_current_time)
    TextView tvCurrentTime;
    @BindView(R.id.tv_current_total)
    TextView tvCurrentTotal;
    @BindView(R.id.vipTipsView)
    VipTipView vipTipsView;
    @BindView(R.id.iv_order)
    ImageView ivOrder;
    @BindView(R.id.mTimeLineEditorLayout)
    TimelineEditorLayout mTimeLineEditorLayout;
    @BindView(R.id.menuView)
    RecyclerView menuRV;
    @BindView(R.id.rl_main_video)
    RelativeLayout rlMainVideo;
    @BindView(R.id.mPreviewView)
    View mPreviewView;
    @BindView(R.id.iv_video_play)
    ImageView ivVideoPlay;
    @BindView(R.id.rl_video)
    RelativeLayout rlVideo;
    @BindView(R.id.rl_item_view)
    RelativeLayout rlItemView;
    @BindView(R.id.rl_edit_parent)
    RelativeLayout rlEditParent;

    /**
     * Static, so it is shared by every instance. loadComposition appends each path as a MediaAsset
     * and then replaces the list with an empty one, so a path is added on one load only.
     */
    public static ArrayList<String> pendingAssetPaths;
    /**
     * Set in initViews from mTimeLineEditorLayout. bindListeners, initTimelineListeners and
     * setScrollEnabled dereference it without a check.
     */
    private TimelineItemView timelineItemView;
    /**
     * Built in initPuzzleMenu. It is notified after the editor is created and on every
     * SelectedAsset event, so each item's enabled state is worked out again by isPuzzleEnabled.
     */
    private RecyclerAdapter<VevEditorBean> puzzleAdapter;
    /**
     * Each SelectedAsset event resets this to false. While it is true, onMainVideoTouch and
     * updatePreviewVisibility leave the drag frame as it is.
     */
    private boolean dragSuppressed = false;
    /**
     * Updated from KeyBoardEvent. When it is false, isTouchOutsideEditText reports every touch as
     * inside the text field.
     */
    private boolean keyBoardNeedHide = true;

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void bindListeners() {
        super.bindListeners();
        loadBannerAd(bannerContainer, UserSession.getInstance().getAdText(3), 300, 45);
        hideAd(bannerContainer);
        // The same type value is passed to mTimeLineEditorLayout in setupVideoLayout.
        CompositionHistoryManager.Companion.setCompositionType(2);
        ivClose.setOnClickListener(this::onCloseClick);
        // Must come after timelineItemView is set, because initTimelineListeners reads its
        // ObservableScrollView.
        initTimelineListeners();
        initPuzzleMenu();

        ScrollView scrollView = timelineItemView.getScrollView();
        if (scrollView != null) {
            // Treats a gesture as a tap when the raw X never moves more than 10 pixels from the
            // down point. For example, going down at x=100 and moving to 108 still counts as a
            // tap, but a move to 111 marks it as moved.
            scrollView.setOnTouchListener(new View.OnTouchListener() {
                private float downX = 0;
                boolean moved = false;

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            downX = event.getRawX();
                            moved = false;
                            break;
                        case MotionEvent.ACTION_UP:
                            // Scrolling is turned back on at the end of every gesture. A tap with
                            // no movement clears the current menu selection and pops the menu.
                            setScrollEnabled(true);
                            if (!moved) {
                                if (MenuManager.getInstance().isCurrentSelected()) {
                                    getEventBus().post(SelectedAsset.createEmpty());
                                    MenuManager.getInstance().pop();
                                }
                            }
                            break;
                        case MotionEvent.ACTION_MOVE:
                            float moveX = event.getRawX();
                            if (Math.abs(moveX - downX) > 10) {
                                moved = true;
                            }
                            break;
                    }
                    // Returning false lets the scroll view handle the event itself, so scrolling
                    // still works.
                    return false;
                }
            });
        }

        ObservableScrollView observableScrollView = timelineItemView.getObservableScrollView();
        if (observableScrollView != null) {
            // Links the two scroll views in this direction; initTimelineListeners adds the link
            // from the timeline layout back to this view. Scroll changes here go to
            // onScrollChanged.
            observableScrollView.setSecondScrollView(mTimeLineEditorLayout);
            observableScrollView.setCanScroll(true);
            observableScrollView.setScrollViewListener(this::onScrollChanged);
        }

        rlMainVideo.setOnTouchListener(this::onMainVideoTouch);
        // Comes after all listeners are attached, because the load eventually builds the editor
        // that those listeners use.
        loadCompositionAsync();
    }

    /**
     * Connects the timeline editor layout to the item view's scroll view, to seek handling, to
     * tap-to-deselect, to the volume control and to the tool and tail buttons.
     */
    private void initTimelineListeners() {
        ObservableScrollView observableScrollView = timelineItemView.getObservableScrollView();
        mTimeLineEditorLayout.setSecondScrollView(observableScrollView);
        // Every playhead position change is handled by onTimelineSeek, which also receives the
        // scroll view it keeps in step.
        mTimeLineEditorLayout.addPositionChangeListener((timestamp, scrollX) -> onTimelineSeek(observableScrollView, timestamp, scrollX));
        mTimeLineEditorLayout.addTouchListener(new View.OnTouchListener() {
            private GestureDetector gestureDetector;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any touch on the timeline turns playback back on in the editor before the
                // gesture is checked.
                if (editor != null) {
                    editor.setPlaybackEnabled(true);
                }
                // The detector is created on the first touch and then reused for later events.
                if (gestureDetector == null) {
                    gestureDetector = new GestureDetector(PuzzleActivity.this, new GestureDetector.SimpleOnGestureListener() {
                        @Override
                        public boolean onSingleTapUp(MotionEvent e) {
                            // While the parameter panel rl_bottom_param is present, a tap is
                            // consumed and the selection is kept.
                            if (findViewById(R.id.rl_bottom_param) != null) {
                                return true;
                            }
                            MediaAsset selectMediaAsset = editor != null ? editor.getSelectedMediaAsset() : null;
                            // The selection is cleared only when the selected media asset has no
                            // layer in the editor.
                            if (selectMediaAsset != null && editor.getEditor().findLayerOfAsset(selectMediaAsset) == null) {
                                getEventBus().post(SelectedAsset.createEmpty());
                            }
                            return super.onSingleTapUp(e);
                        }
                    });
                }
                gestureDetector.onTouchEvent(event);
                // Returns false so the timeline layout goes on handling the touch itself.
                return false;
            }
        });
        mTimeLineEditorLayout.setOnVolumeClick(new TimelineEditorLayout.VolumeListener() {
            @Override
            public boolean isVolumeOn() {
                if (mediaComposition != null) {
                    // Reports whether every main asset is silent. It returns false until a
                    // composition is loaded.
                    return mediaComposition.isAllMainAssetSilence();
                }
                return false;
            }

            @Override
            public void onVolumeToggled() {
                try {
                    if (mediaComposition != null) {
                        // Works as a toggle: if every main asset is silent, all are unmuted,
                        // otherwise all are muted. A failure is logged and ignored.
                        boolean allMainAssetSilence = mediaComposition.isAllMainAssetSilence();
                        editor.getEditor().setAllMuted(!allMainAssetSilence);
                    }
                } catch (Exception e) {
                    LogUtils.exception(logTag, e);
                }
            }
        });

        // The tool click clears the selection; the clicked position is not used.
        mTimeLineEditorLayout.setOnEditToolClick(this::clearSelectedAsset);
        mTimeLineEditorLayout.setOnTailViewClick(this::openTailTemplate);

    }

    private void clearSelectedAsset(int position) {
        getEventBus().post(SelectedAsset.createEmpty());
    }

    private void openTailTemplate(View view) {
        // Uses request code 10084. This class's onActivityResult only passes the result to super.
        ARouter.getInstance().build("/ui/edit/TailTemplateActivity").navigation(this, 10084);
    }

    /**
     * Closes the resolution picker first. A composition that needs VIP cannot be exported before
     * the user session is ready; that path shows a toast and the VIP page instead. Otherwise the
     * export goes through checkExportAndRun, which calls startExport with a path.
     */
    private void onExportClick() {
        if (vResolution.getVisibility() == View.VISIBLE) {
            vResolution.setVisibility(View.GONE);
        }
        if (mediaComposition != null && mediaComposition.needVip() && !UserSession.getInstance().isReady()) {
            showToast("您使用了需要VIP才能导出的功能，需要先升级VIP");
            showVipPage("视频剪辑导出");
            return;
        }
        checkExportAndRun(UserSession.getInstance().getAdText(1), this::startExport);
    }

    private void startExport(String path) {
        showToast("开始导出");
        if (editor != null) {
            // The export itself is started through applyCoverAnimation with the path from
            // checkExportAndRun.
            editor.applyCoverAnimation(path);
        }
    }

    private void showVipTips() {
        showVipPage("VipTopTips");
    }

    /**
     * Sizes every timeline strip from the video track's duration plus one screen width of padding.
     * For example, a duration that maps to 3000 px on a 1080 px screen gives 4080 px. Nothing
     * happens until the editor and its track exist.
     */
    private void updateTimelinePosition() {
        if (editor == null || editor.getVideoTrack() == null) {
            return;
        }
        long duration = editor.getVideoTrack().getDuration();
        int width = MediaFileUtils.timeToPixels(duration, this) + DensityUtils.getScreenWidth(this);
        timelineItemView.setAllWidths(width);
    }

    private void setPlayOrder(boolean reverse) {
        // The Boolean tag is the stored play order that onViewClick reads to toggle it.
        ivOrder.setTag(reverse);
        int iconResId = reverse ? R.mipmap.icon_order_reverse : R.mipmap.icon_order_normal;
        ivOrder.setImageResource(iconResId);
        if (editor != null) {
            // Player mode 1 is reverse and 0 is normal. The editor also keeps it as the mode that
            // letting an asset go returns to.
            editor.setPlayerMode(reverse ? 1 : 0);
            editor.switchPlayerMode(reverse ? 1 : 0);
        }
    }

    /**
     * Resets each grid cell to clickable and not pressed, and makes bound cells unclickable. A
     * cell is marked chosen when its layer's asset is the editor's selected asset. Cells with no
     * layer keep their previous chosen flag. postInvalidate lets this run from the event and
     * callback paths without needing the UI thread.
     */
    private void refreshPuzzleRects() {
        List<PuzzleView.PuzzleCell> drawRects = puzzleView.getDrawRects();
        if (drawRects == null) {
            return;
        }
        for (PuzzleView.PuzzleCell rect : drawRects) {
            rect.clickable = true;
            rect.pressed = false;
            if (PuzzleUtils.isRectBound(rect.source)) {
                rect.clickable = false;
            }
            LayerAssetComposition layerAsset = PuzzleUtils.findLayerOfRect(rect.source);
            if (layerAsset == null) {
                continue;
            }
            if (editor != null && editor.getSelectedMediaAsset() == layerAsset.getAsset()) {
                rect.chosen = true;
            } else {
                rect.chosen = false;
            }
        }
        puzzleView.postInvalidate();
    }

    @Override
    public void initViews(View... views) {
        super.initViews(views);
        setTitleVisible(false);
        StatusBarUtils.setLightStatusBar(false, this);
        timelineItemView = mTimeLineEditorLayout.getTimelineItemView();
        mPreviewView.setOnClickListener(this::onPreviewClick);
        liveWindow.setOpaque(false);
        dragLayout.setCanMove(false);
        JFTBaseApplication.instance.getTemplateManager().prepareDirectories(this, null);
        setupTouchListeners(rlVideo);

        ParamsSettingBean paramsBean = new ParamsSettingBean();
        String msg = "1080P";
        // Turns the compile width into a label: 960 gives 480P, 1280 gives 720P, 1920 gives 1080P
        // and 4096 gives 2k/4k. Any other width keeps the "1080P" default.
        switch (paramsBean.compileVideoRes) {
            case 960:
                msg = "480P";
                break;
            case 1280:
                msg = "720P";
                break;
            case 1920:
                msg = "1080P";
                break;
            case 4096:
                msg = "2k/4k";
                break;
        }
        if (tvResolution != null) {
            tvResolution.setText(msg);
        }
        // A frame-rate change is written to the composition and then the editor timeline is
        // rebuilt, so the new rate takes effect. The hide and show callbacks flip the arrow icon.
        vResolution.setISelectedCallback(new ResolutionView.ResolutionCallback() {
            @Override
            public void onResolutionChanged(String msg) {
                if (tvResolution != null) {
                    tvResolution.setText(msg);
                }
            }

            @Override
            public void onFpsChanged(int msg) {
                if (mediaComposition != null) {
                    mediaComposition.setCompileFPS(msg);
                }
                if (editor != null) {
                    editor.setupTimeline();
                }
            }

            @Override
            public void hide() {
                if (ivResolution != null) {
                    ivResolution.setImageResource(R.mipmap.icon_arraw_bottom);
                }
            }

            @Override
            public void show() {
                if (ivResolution != null) {
                    ivResolution.setImageResource(R.mipmap.icon_arraw_top);
                }
            }
        });
    }

    public void showPlayIcon() {
        ivVideoPlay.setImageResource(R.mipmap.icon_video_play);
    }

    public void showPauseIcon() {
        ivVideoPlay.setImageResource(R.mipmap.icon_video_puase);
    }

    /**
     * Only the ObservableScrollView is toggled. The tap listener in bindListeners turns it back on
     * at each ACTION_UP.
     */
    public void setScrollEnabled(boolean isEnabled) {
        if (timelineItemView.getObservableScrollView() != null) {
            timelineItemView.getObservableScrollView().setCanScroll(isEnabled);
        }
    }

    @Override
    public boolean isTouchOutsideEditText(View v, MotionEvent ev) {
        if (keyBoardNeedHide) {
            return super.isTouchOutsideEditText(v, ev);
        } else {
            return false;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Gives the composition an empty Puzzle when it has none before reading the cell rects from
     * it. setupVideoLayout calls setPlayOrder with getPuzzle() right after this.
     */
    private void initPuzzleView() {
        if (puzzleView == null) {
            return;
        }
        puzzleView.setColor(Color.WHITE);
        if (mediaComposition.getPuzzle() == null) {
            mediaComposition.setPuzzle(new Puzzle());
        }
        puzzleView.setRects(mediaComposition.getPuzzle().getTempViewRect());
        puzzleView.setICallback(new PuzzleView.PuzzleCallback() {
            @Override
            public void onCellsChanged(List<PuzzleView.PuzzleCell> source) {
                refreshPuzzleRects();
            }

            @Override
            public void onCellsSwapped(PuzzleView.PuzzleCell target, PuzzleView.PuzzleCell dragFrom) {
                // The timeline and drag frame are refreshed only when swapRects reports that a
                // swap happened.
                if (PuzzleUtils.swapRects(mediaComposition, target, dragFrom)) {
                    if (editor != null) {
                        editor.refreshTimelineLayout();
                        refreshCurrentAsset();
                    }
                }
            }

            @Override
            public void onCellReleased(PuzzleView.PuzzleCell puzzleCell) {
                // The picker is limited to the number of empty slots. The chosen media is added
                // starting at the released cell's source, then the timeline layout, cells and
                // editor are rebuilt. Cancelling does nothing.
                MediaFileUtils.openAllMediaPickerWithPreview(PuzzleActivity.this, PuzzleUtils.emptySlotCount(mediaComposition), true, false, new OnResultCallbackListener<LocalMedia>() {
                    @Override
                    public void onResult(List<LocalMedia> result) {
                        try {
                            PuzzleUtils.addMediaList(mediaComposition, result, puzzleCell.source);
                            editor.refreshTimelineLayout();
                            refreshPuzzleRects();
                            editor.getEditor().rebuildAll();
                        } catch (Exception e) {
                            LogUtils.exception(logTag, e);
                        }
                    }

                    @Override
                    public void onCancel() {
                    }
                });
            }
        });

    }

    public void setupVideoLayout() {
        // Waits for a layout pass in which rlVideo has a non-zero size, then removes itself, so
        // the editor is built once. Earlier passes with zero size return and leave the listener in
        // place.
        rlVideo.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressLint("NotifyDataSetChanged")
            @Override
            public void onGlobalLayout() {
                if (rlVideo.getHeight() <= 0 || rlVideo.getWidth() <= 0) {
                    return;
                }
                rlVideo.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                int maxWidth = DensityUtils.getScreenWidth(getApplicationContext());
                int maxHeight = rlVideo.getHeight();
                Size previewSize = new Size(maxWidth, maxHeight);
                // The canvas is fitted inside the screen width by rlVideo's height, and rlVideo is
                // resized to that canvas. The composition is then migrated using the canvas width
                // in dp.
                Size adjustedSize = mediaComposition.getEditCanvasSize(previewSize.getWidth(), previewSize.getHeight());

                ViewGroup.LayoutParams params = rlVideo.getLayoutParams();
                params.width = adjustedSize.getWidth();
                params.height = adjustedSize.getHeight();
                rlVideo.setLayoutParams(params);
                mediaComposition.migrate(DensityUtils.px2dp(JFTBaseApplication.instance, adjustedSize.getWidth()));
                EditState eventNotifier = new EditState(PuzzleActivity.this);
                // The host callbacks keep the play icon and time labels in step with playback, and
                // give the controller the layouts it draws into.
                editor = new PuzzleTimelineController(eventNotifier, liveWindow, rlVideo, mTimeLineEditorLayout, mediaComposition, previewSize, adjustedSize, new ReadyTimelineHost() {
                    @Override
                    public void onPlaybackEnded() {
                        showPlayIcon();
                    }

                    @Override
                    public void onPlaybackPaused() {
                        showPlayIcon();
                    }

                    @Override
                    public void onPositionChanged(long currentTime, long duration) {
                        tvCurrentTime.setText(TimeFormatUtils.formatClock(Long.valueOf(currentTime / 1000)));
                        tvCurrentTotal.setText(TimeFormatUtils.formatClock(Long.valueOf(duration / 1000)));
                    }

                    @Override
                    public void onPlaybackStarted() {
                        showPauseIcon();
                    }

                    @Override
                    public void updateTimeRange(long totalDuration, long currentTime) {
                        tvCurrentTime.setText(TimeFormatUtils.formatClock(Long.valueOf(currentTime / 1000)));
                        tvCurrentTotal.setText(TimeFormatUtils.formatClock(Long.valueOf(totalDuration / 1000)));
                    }

                    @Override
                    public void onReady() {
                        // Once the timeline is ready, the grid cells and the drag frame are synced
                        // with the current selection.
                        refreshPuzzleRects();
                        refreshCurrentAsset();
                    }

                    @Override
                    public void notifyChanged() {
                        updatePreviewVisibility();
                    }

                    @Override
                    public RelativeLayout getContentLayout() {
                        return rlEditParent;
                    }

                    @Override
                    public RelativeLayout getCanvasLayout() {
                        return rlMainVideo;
                    }

                    @Override
                    public ViewGroup getCenterItemView(EnumCenterItemType itemType) {
                        return timelineItemView.getLayoutForType(itemType);
                    }

                    @Override
                    public ScrollView getScrollView() {
                        return timelineItemView.getScrollView();
                    }

                    @Override
                    public RelativeLayout getHeaderLayout() {
                        return rlEditParent;
                    }
                });
                MenuManager.getInstance().setEditor(eventNotifier);
                editor.setLoopEnabled(false);
                bindTouchListeners(editor);
                updateTimelinePosition();
                if (vResolution != null) {
                    vResolution.setNvsTimeline(editor.getTimeline());
                }
                getEventBus().post(new ExportVipCheckEvent());
                CompositionHistoryManager.Companion.getInstance().setLatestComposition(mediaComposition);
                // A thumbnail is captured here only when the editor directory has no
                // composition.json yet.
                if (!new File(FileUtils.joinPaths(mediaComposition.editorDirectory, "composition.json")).exists()) {
                    captureThumbnail(null);
                }
                if (initialToolIndex > 0) {
                    editor.onToolbarAction(initialToolIndex);
                }
                mTimeLineEditorLayout.setCompositionType(2);
                initPuzzleView();
                // A stored play order of 1 means reverse, which matches the player mode values in
                // setPlayOrder.
                setPlayOrder(mediaComposition.getPuzzle().getPlayOrder() == 1);
                // The menu is refreshed because isPuzzleEnabled enables every item while editor is
                // null.
                if (puzzleAdapter != null) {
                    puzzleAdapter.notifyDataSetChanged();
                }
            }
        });
        // Asks for a layout pass so the listener above can run.
        rlVideo.requestLayout();
    }

    /**
     * Consumes every touch on the canvas. On release or cancel it shows the drag frame when an
     * asset is selected, drag is not suppressed and the parameter panel is closed. Any exception
     * is logged.
     */
    private boolean onMainVideoTouch(View view, MotionEvent motionEvent) {
        try {
            int action = motionEvent.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (editor != null && !dragSuppressed) {
                        if (editor.getSelectedMediaAsset() != null && findViewById(R.id.rl_bottom_param) == null) {
                            rlDragParent.setVisibility(View.VISIBLE);
                        }
                    }
                    break;
            }
        } catch (Exception ex) {
            LogUtils.exception(logTag, ex);
        }
        return true;
    }

    @SuppressLint("NotifyDataSetChanged")
    @Override
    public void handEvent(BaseEvent eventBusEvent) {
        super.handEvent(eventBusEvent);
        try {
            if (eventBusEvent instanceof SelectedAsset) {
                // A selected asset that has a layer shows the drag frame and hides the sort bar.
                // The timeline is rebuilt, the puzzle's play order is stored as the player mode,
                // and playback switches to mode 0 before seeking to the asset. For example, order
                // 1 stores 1 and plays in mode 0. Otherwise the sort bar returns, the labels are
                // refreshed, and the stored mode is switched back in when it differs from the
                // puzzle's order.
                dragSuppressed = false;
                editor.getEditState().setSelectedAsset((SelectedAsset) eventBusEvent);
                MediaAsset selectedAsset = ((SelectedAsset) eventBusEvent).selectedMediaAsset;
                if (selectedAsset != null && editor.getEditor().findLayerOfAsset(selectedAsset) != null) {
                    rlDragParent.setVisibility(View.VISIBLE);
                    layoutSort.setVisibility(View.GONE);
                    showAssetDragLayout(selectedAsset);
                    editor.setupTimeline();
                    if (mediaComposition.getPuzzle().getPlayOrder() != 0) {
                        editor.setPlayerMode(mediaComposition.getPuzzle().getPlayOrder());
                        editor.switchPlayerMode(0);
                    }
                    editor.getEditor().seekToAsset(selectedAsset);
                } else {
                    rlDragParent.setVisibility(View.INVISIBLE);
                    layoutSort.setVisibility(View.VISIBLE);
                    tvCurrentTime.setText(TimeFormatUtils.formatClock(Long.valueOf(editor.getCurrentTime() / 1000)));
                    tvCurrentTotal.setText(TimeFormatUtils.formatClock(Long.valueOf(editor.getTimeline().getDuration() / 1000)));
                    if (editor.getPlayerMode() != mediaComposition.getPuzzle().getPlayOrder()) {
                        editor.switchPlayerMode(editor.getPlayerMode());
                    }
                    editor.getEditor().refreshTimeline();
                }
                // Both cases refresh the tool menu and the grid cells so they reflect the new
                // selection.
                if (puzzleAdapter != null) {
                    puzzleAdapter.notifyDataSetChanged();
                }
                refreshPuzzleRects();
            } else if (eventBusEvent instanceof RefreshTimeEvent) {
                RefreshTimeEvent e = (RefreshTimeEvent) eventBusEvent;
                tvCurrentTime.setText(TimeFormatUtils.formatClock(Long.valueOf(e.currentTime / 1000)));
                tvCurrentTotal.setText(TimeFormatUtils.formatClock(Long.valueOf(e.duration / 1000)));
            } else if (eventBusEvent instanceof StartEvent) {
                if (editor != null) {
                    editor.resumePlayback();
                }
            } else if (eventBusEvent instanceof PauseEvent) {
                if (editor != null) {
                    editor.stopIfPlaying();
                }
            } else if (eventBusEvent instanceof ResetCompositionEvent) {
                ResetCompositionEvent e = (ResetCompositionEvent) eventBusEvent;
                // The composition is replaced only when the event carries one.
                if (e.getComposition() != null) {
                    mediaComposition = e.getComposition();
                }
            } else if (eventBusEvent instanceof ItemViewLayoutChangeEvent) {
                updateTimelinePosition();
            } else if (eventBusEvent instanceof ExportVipCheckEvent) {
                // The label follows the same VIP condition that blocks export in onExportClick.
                if (mediaComposition != null && mediaComposition.needVip()
                        && !userManager.isReady()) {
                    btnOutput.setText("VIP 导出");
                } else {
                    btnOutput.setText("导出");
                }
            } else if (eventBusEvent instanceof RefreshMainViewEvent) {
                mTimeLineEditorLayout.showEditTools();
            } else if (eventBusEvent instanceof RefreshRectPositionEvent) {
                // Repositions the frame of the selected asset, or, when no asset is selected, the
                // frame of the selected text.
                if (editor.getSelectedMediaAsset() != null) {
                    refreshCurrentAsset();
                } else {
                    VideoTextEntity entity = editor.getSelectedTextEntity();
                    if (entity != null) {
                        updateTextDragLayout(entity);
                    }
                }

            }
        } catch (Exception e) {
            LogUtils.exception(logTag, e);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handKeyBoardHideEvent(KeyBoardEvent e) {
        keyBoardNeedHide = e.keyBoardNeedHide;
    }

    private void updatePreviewVisibility() {
        try {
            // The drag frame is left alone while suppressed, while nothing is selected, or
            // while the parameter panel is open.
            if (dragSuppressed) {
                return;
            }
            if (!editor.hasSelection()) {
                return;
            }
            // The range comes from the selected media asset first, then the selected text, then
            // effects2. With effects2 the frame's visibility is left unchanged.
            TimeRange timeRange = new TimeRange();
            boolean isEffects2 = false;

            if (editor.getSelectedMediaAsset() != null) {
                timeRange = editor.getEditor().getAssetTimeRange(editor.getSelectedMediaAsset());
            } else if (editor.getSelectedTextEntity() != null) {
                timeRange = editor.getEditor().getTextTimeRange(editor.getSelectedTextEntity());
            } else if (editor.getEffects2() != null) {
                timeRange = editor.getEffects2().getRange();
                isEffects2 = true;
            }
            long inPoint = timeRange.getStartTimeL();
            long outPoint = timeRange.getEndTimeL();
            long duration = outPoint - inPoint;
            long currentTime = editor.getCurrentTime();
            TimeRange timeRange2 = TimeRange.fromMicrosecond(inPoint, duration);
            if (findViewById(R.id.rl_bottom_param) != null) {
                return;
            }

            // The frame is shown only while the playhead lies inside the selection's range. For
            // example, a range from 2 s to 5 s with the playhead at 6 s hides it.
            boolean isContain = timeRange2.contains(currentTime);
            if (!isEffects2) {
                if (isContain) {
                    rlDragParent.setVisibility(View.VISIBLE);
                } else {
                    rlDragParent.setVisibility(View.INVISIBLE);
                }
            }
        } catch (Exception ex) {
            LogUtils.exception(logTag, ex);
        }
    }

    @Override
    protected void onPaySuccess() {
        super.onPaySuccess();
        if (bannerContainer != null) {
            bannerContainer.setVisibility(View.GONE);
        }
        View llProgress = findViewById(R.id.rl_export);
        if (llProgress != null) {
            llProgress.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_puzzle);
        // Must follow setContentView so that the @BindView fields find their views.
        ButterKnife.bind(this);
        loadRewardVideoIfEnabled(UserSession.getInstance().getAdText(1));
        onDataReady();
        MusicShareHelper.registerClipboardWatcher(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (editor != null) {
            editor.unregisterEvents();
        }
        PuzzleUtils.clearRectMap();
        MenuManager.getInstance().reset();
        TranscodeManager.getInstance().cancel();
        VideoThumbnailLoader.instance.reset();
        DraftManager.getInstance().clear();
        NvsStreamingContext.getInstance().clearCachedResources(false);
        TextRenderer.getInstance().releaseBitmaps();
        GBData.release();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The back key is consumed and saves the draft through exitEditor instead of taking the
        // default back handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            exitEditor();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    private void initEditorData() {
        // Converts the composition's assets, then calls onCompositionReady to build the editor.
        TranscodeManager.getInstance().convertAssets(this, mediaComposition, mediaComposition.getAssets(), this::onCompositionReady);
    }

    private void onCompositionReady() {
        // onLoginSuccess runs again here because the VIP tip depends on the composition, which
        // exists only now.
        setupVideoLayout();
        onLoginSuccess();
    }

    private void exitEditor() {
        saveDraft();
    }

    private void loadCompositionAsync() {
        // The composition is parsed on the executor returned by getExecutor(). loadComposition then
        // posts initEditorData through handler, so the editor is built off that executor.
        JFTBaseApplication.instance.getExecutor().execute(this::loadComposition);
    }

    private void loadComposition() {
        // Parses the template, rebuilds the rect map, and sets the global scale. The scale falls
        // back to 1 when the composition's factor is zero or negative.
        this.templateFile = MediaFileHelper.getOrCreateOutputPath(this.templateFile);
        mediaComposition = new TemplateMediaAssetsComposition(this.templateFile);
        PuzzleUtils.rebuildRectMap(mediaComposition);
        float factor = mediaComposition.pixelPerMicrosecondFactor;
        PathConfig.scale = factor <= 0 ? 1 : factor;
        // Checked before the pending paths are added. For example, a template with no assets plus
        // two pending paths counts as new, so its custom ratio comes from the first pending
        // asset's dimension.
        boolean isNewProject = mediaComposition.getAssets().isEmpty();
        if (pendingAssetPaths != null && pendingAssetPaths.size() > 0) {
            List<MediaAsset> mediaAssets = mediaComposition.getAssets();
            for (String assetFile : pendingAssetPaths) {
                mediaAssets.add(new MediaAsset(assetFile, TimelineUtils.getDefaultTimeRange(assetFile), mediaComposition.editorDirectory));
            }
        }
        pendingAssetPaths = new ArrayList<>();
        if (isNewProject && !mediaComposition.getAssets().isEmpty()) {
            mediaComposition.customRatio = mediaComposition.quality.applyRatio(mediaComposition.getAssets().get(0).getDimension());
        }
        // The current ratio is recorded as the original ratio whether or not it was just derived.
        mediaComposition.setOriginCustomRatio(mediaComposition.customRatio);
        handler.post(this::initEditorData);
    }

    private void onCloseClick(View v) {
        exitEditor();
    }

    private void onScrollChanged(ObservableScrollView scrollview, int x, int y, int oldx, int oldy) {
        // When the user drags the scroll view while playback is stopped, playback is turned back
        // on and the play icon is shown.
        if (mTimeLineEditorLayout != null) {
            if (scrollview.isTouching() && editor != null && editor.isPlaying() == false) {
                editor.setPlaybackEnabled(true);
                if (ivVideoPlay != null) {
                    ivVideoPlay.setImageResource(R.mipmap.icon_video_play);
                }
            }
        }
        // When the timeline layout is scrolling or jumping on its own, it is not scrolled to
        // match; only the selected asset's frame is refreshed.
        if (mTimeLineEditorLayout == null || mTimeLineEditorLayout.isScrolling() || mTimeLineEditorLayout.isJumping()) {
            refreshCurrentAsset();
            return;
        }
        mTimeLineEditorLayout.scrollTo(x, 0);
    }

    private void onPreviewClick(View view) {
        if (findViewById(R.id.rl_bottom_param) != null) {
            return;
        }
        // Clears the selection unless the parameter panel is open.
        getEventBus().post(new SelectedAsset((MediaAsset) null));
    }

    /**
     * Refreshes the drag frame and moves the item scroll view to match, unless it is scrolling
     * itself. When paused, only the handle positions move. When playing, the labels are updated
     * and the player seeks.
     */
    private void onTimelineSeek(ObservableScrollView scrollView, long position, int scrollX) {
        refreshCurrentAsset();
        if (editor != null) {
            if (scrollView != null && !scrollView.isScrolling()) {
                scrollView.scrollTo(scrollX, 0);
            }
            if (!editor.isPlaying()) {
                editor.updateHandlersPosition(position);
                return;
            }
            tvCurrentTime.setText(TimeFormatUtils.formatClock(Long.valueOf(position / 1000)));
            tvCurrentTotal.setText(TimeFormatUtils.formatClock(Long.valueOf(editor.getDuration2() / 1000)));
            editor.seekTo(position, 0);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Coming back to the screen ends any edit in progress and refreshes the VIP tip and banner
        // state.
        if (editor != null) {
            editor.finishEdit();
        }
        onLoginSuccess();
    }

    @Override
    protected void onStop() {
        // Stops playback and captures a thumbnail each time the screen stops. Any exception,
        // including one from super, is logged.
        try {
            super.onStop();
            if (editor != null) {
                editor.stopIfPlaying();
            }
            captureThumbnail(null);
        } catch (Exception e) {
            LogUtils.exception(logTag, e);
        }
    }

    /**
     * Builds the horizontal tool menu. Each item's text and icon are tinted white or dark from
     * isPuzzleEnabled, and a click passes the item's type to onToolbarAction. An exception there,
     * including one raised before the editor exists, is only logged.
     */
    private void initPuzzleMenu() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayout.HORIZONTAL);
        menuRV.setLayoutManager(layoutManager);
        puzzleAdapter = new RecyclerAdapter<VevEditorBean>(this, VevEditBean.getInstance().getVideoPuzzle(this), new int[]{R.layout.menu_item_text}) {
            @Override
            protected void bindItem(RecyclerViewHelper holder, final VevEditorBean item) {
                TextView tv = (TextView) holder.getView(R.id.tv);
                tv.setText(item.getName());
                boolean enable = isPuzzleEnabled(item);
                tv.setTextColor(getResources().getColor(enable ? R.color.white : R.color.dark_50));
                MediaUtils2.setVectorImageWithColorRes(PuzzleActivity.this, (ImageView) holder.getView(R.id.iv), item.getResId(), enable ? R.color.white : R.color.dark_50);
                holder.getRootView().setEnabled(enable);
                holder.getRootView().setOnClickListener(v -> onPuzzleItemClick(item, v));
                KeyframeEditor.setPressFeedback(holder.getRootView());
            }

            private void onPuzzleItemClick(VevEditorBean item, View v) {
                try {
                    editor.onToolbarAction(item.getType());
                } catch (Exception e) {
                    LogUtils.error(logTag, e.getMessage());
                }
            }
        };
        menuRV.setAdapter(puzzleAdapter);
    }

    /**
     * Every tool is enabled while the editor or its state is missing, or while a media asset is
     * selected. With no selection, types 6, 25 and 74 are disabled.
     */
    private boolean isPuzzleEnabled(VevEditorBean item) {
        if (editor == null) {
            return true;
        }
        EditState state = editor.getEditState();
        if (state == null) {
            return true;
        }
        if (state.getSelectedMediaAsset() != null) {
            return true;
        }
        int type = item.getType();
        if (type == 6 || type == 25 || type == 74) {
            return false;
        }
        return true;
    }

    @Override
    @OnClick
    @SuppressLint("NonConstantResourceId")
    public void onViewClick(View v) {
        // Ignore rapid repeated clicks
        if (ClickUtils.isFastClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.btn_output:
                onExportClick();
                break;
            case R.id.iv_video_play:
                if (editor != null) {
                    editor.togglePlayback();
                }
                break;
            case R.id.ll_play_order:
                // A missing tag counts as normal order, so the first tap selects reverse.
                Object o = ivOrder.getTag();
                setPlayOrder(!(o != null && (Boolean) o));
                break;
            case R.id.ll_resolution:
                if (vResolution != null && editor != null && editor.getTimeline() != null) {
                    vResolution.toggleWithTimeline(editor.getTimeline());
                }
                break;
        }
    }

    /**
     * The VIP tip is shown only when the session is not ready and a loaded composition needs VIP.
     * When the session is ready, or when no composition is loaded yet, the else branch hides the
     * tip, the banner and the export progress view. The tip's callback is set again on every call.
     */
    @Override
    public void onLoginSuccess() {
        super.onLoginSuccess();
        if (!UserSession.getInstance().isReady() && mediaComposition != null) {
            if (mediaComposition.needVip()) {
                vipTipsView.setVisibility(View.VISIBLE);
            } else {
                vipTipsView.setVisibility(View.GONE);
            }
        } else {
            vipTipsView.setVisibility(View.GONE);
            if (bannerContainer != null) {
                bannerContainer.setVisibility(View.GONE);
            }

            View llProgress = findViewById(R.id.rl_export);
            if (llProgress != null) {
                llProgress.setVisibility(View.GONE);
            }
        }
        vipTipsView.setCallback(this::showVipTips);
    }
}
