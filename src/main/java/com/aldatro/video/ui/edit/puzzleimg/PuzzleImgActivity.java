/*
 * Runs the image-puzzle editing screen. After the views are bound, the listeners are wired and the
 * composition loads on a background executor. That load adds a three-second default image asset,
 * then returns to the main thread to transcode assets. Once the video container has a real size,
 * the PuzzleImageEditor controller is built, and later callbacks and event handlers rely on it.
 * Until then, most handlers check for a null controller. EventBus selection events drive the drag
 * overlay and which menu items are enabled. Lifecycle methods stop playback, refresh the preview
 * and release shared singletons.
 */
package com.aldatro.video.ui.edit.puzzleimg;

import android.annotation.SuppressLint;
import android.content.Intent;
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

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.base.basemodule.baseadapter.RecyclerAdapter;
import com.base.basemodule.baseadapter.RecyclerViewHelper;
import com.base.basetoolutilsmodule.density.DensityUtils;
import com.base.basetoolutilsmodule.log.LogUtils;
import com.aldatro.video.R;
import com.aldatro.video.base.JFTBaseApplication;
import com.aldatro.video.model.EnumCenterItemType;
import com.aldatro.video.model.BaseEvent;
import com.aldatro.video.model.ExportVipCheckEvent;
import com.aldatro.video.model.KeyBoardEvent;
import com.aldatro.video.model.ParamsSettingBean;
import com.aldatro.video.model.SelectedAsset;
import com.aldatro.video.model.VevEditBean;
import com.aldatro.video.model.VevEditorBean;
import com.aldatro.video.ui.edit.data.GBData;
import com.aldatro.video.ui.edit.handler.callback.ReadyTimelineHost;
import com.aldatro.video.ui.edit.imagefix.CompositionHistoryManager;
import com.aldatro.video.ui.edit.imagefix.KeyframeEditor;
import com.aldatro.video.ui.edit.imagefix.TimelineUtils;
import com.aldatro.video.ui.edit.imagefix.TextRenderer;
import com.aldatro.video.ui.edit.imagefix.TranscodeManager;
import com.aldatro.video.ui.edit.menu.MenuManager;
import com.aldatro.video.ui.edit.puzzleimg.editor.PuzzleImgPanel;
import com.aldatro.video.ui.edit.puzzleimg.editor.PuzzleImageEditor;
import com.aldatro.video.ui.edit.puzzleimg.render.PuzzleBitmapRenderer;
import com.aldatro.video.ui.edit.session.EditState;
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
import com.aldatro.video.ui.template.model.MediaAsset;
import com.aldatro.video.ui.template.model.MediaAssetsComposition;
import com.aldatro.video.ui.template.model.TemplateMediaAssetsComposition;
import com.aldatro.video.ui.template.model.TimeRange;
import com.aldatro.video.ui.template.model.VideoTextEntity;
import com.aldatro.video.utils.MediaFileUtils;
import com.aldatro.video.utils.MediaUtils2;
import com.aldatro.video.utils.StatusBarUtils;
import com.aldatro.video.utils.PathConfig;
import com.aldatro.video.utils.UserSession;
import com.aldatro.video.widget.InputDialog;
import com.meicam.sdk.NvsStreamingContext;

import java.io.File;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The controller field comes from the base class and stays null until the layout callback in
 * setupLayoutListener builds it, so most code paths that can run earlier check it first.
 */
@SuppressLint("NonConstantResourceId")
@Route(path = "/ui/edit/ActivityPuzzleImg")
public class PuzzleImgActivity extends BasePuzzleImgActivity<PuzzleImageEditor> {


    /**
     * Main timeline layout. It and the item view's observable scroll view mirror each other's
     * horizontal scroll offset.
     */
    @BindView(R.id.id_timeline_EditorLayout)
    TimelineEditorLayout mTimeLineEditorLayout;

    @BindView(R.id.id_PreviewView)
    View mPreviewView;
    @BindView(R.id.rl_edit_parent)
    RelativeLayout rlEditParent, rlVideo, rlMainVideo, rlItemView;


    @BindView(R.id.v_resolution)
    ResolutionView vResolution;
    @BindView(R.id.iv_close)
    ImageView ivClose, ivResolution;
    @BindView(R.id.tv_resolution)
    TextView tvResolution;
    @BindView(R.id.ll_resolution)
    LinearLayout llResolution;
    @BindView(R.id.bannerContainer)
    FrameLayout bannerContainer;
    @BindView(R.id.vipTipsView)
    VipTipView vipTipsView;
    @BindView(R.id.btn_output)
    TextView btnOutput;
    @BindView(R.id.menuRV)
    RecyclerView menuRV;
    /**
     * Filled from the "type_radio" extra by the injector and stays null when that extra is absent.
     */
    @Autowired(name = "type_radio")
    public String typeRadio;
    /**
     * Path of the working template. loadComposition replaces it with the result of
     * MediaFileHelper.getOrCreateOutputPath, and confirming the exit dialog deletes whatever lies
     * at this path recursively.
     */
    @Autowired(name = "type_template_file")
    public String templateFile = "";
    /**
     * Menu action to run once the controller is built. The default -1, and also 0, skip it,
     * because only values above zero are performed.
     */
    @Autowired(name = "tools_init_selected")
    public int toolsInitSelected = -1;
    private TimelineItemView timelineItemView;
    /**
     * A fresh default settings object created in initViews and read only to choose the resolution
     * label.
     */
    private ParamsSettingBean paramsSetting;
    /**
     * Kept as a field so that selection changes and controller setup can rebind the rows, which
     * recomputes item enablement.
     */
    private RecyclerAdapter<VevEditorBean> menuAdapter;
    /**
     * When true, updateDragVisibility and onRootTouch leave the drag overlay alone. handEvent
     * resets it to false on each SelectedAsset event.
     */
    private boolean suppressDrag = false;
    /**
     * Handler for the custom exit dialog. Confirming deletes the template path recursively before
     * finishing, and cancelling keeps the editor open.
     */
    private InputDialog.InputCallback exitCallback = new InputDialog.InputCallback() {

        @Override
        public void sure(String input) {
            FileUtils.deleteRecursively(templateFile);
            finish();
        }

        @Override
        public void cancel() {
        }
    };

    /**
     * Links the timeline editor layout to the item view's observable scroll view, so that position
     * changes seek playback. It also installs a touch listener that stops playback and feeds a
     * gesture detector. timelineItemView must already be assigned.
     */
    private void setupTimelineListeners() {
        ObservableScrollView secondScrollView = timelineItemView.getObservableScrollView();
        mTimeLineEditorLayout.setSecondScrollView(secondScrollView);
        mTimeLineEditorLayout.addPositionChangeListener((current, x) -> seekTimeline(secondScrollView, current, x));
        mTimeLineEditorLayout.addTouchListener(new View.OnTouchListener() {
            private GestureDetector gestureDetector;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any touch on the timeline pauses playback before the gesture is interpreted.
                if (controller != null) {
                    controller.stopIfPlaying();
                }
                // The detector is built on the first touch and reused for all later ones.
                if (gestureDetector == null) {
                    gestureDetector = new GestureDetector(PuzzleImgActivity.this, new GestureDetector.SimpleOnGestureListener() {
                        @Override
                        public boolean onSingleTapUp(MotionEvent event) {
                            // While a drag dialog is open, taps are consumed without changing the
                            // selection.
                            if (findViewById(R.id.item_drag_dialog) != null) return true;
                            if (controller == null) return super.onSingleTapUp(event);
                            MediaAsset selectedMediaAsset = controller.getSelectedMediaAsset();
                            if (selectedMediaAsset != null) {
                                // If the selected asset no longer belongs to any layer, an empty
                                // selection is posted, and handEvent turns that into hiding the
                                // drag overlay.
                                if (controller.getEditor().findLayerOfAsset(selectedMediaAsset) == null) {
                                    getEventBus().post(SelectedAsset.createEmpty());
                                }
                            }
                            return super.onSingleTapUp(event);
                        }
                    });
                }
                gestureDetector.onTouchEvent(event);
                // Returning false lets the layout continue its own handling of the event.
                return false;
            }
        });
    }

    /**
     * Mirrors KeyBoardEvent.keyBoardNeedHide. While it is false, isTouchOutsideEditText always
     * reports false.
     */
    private boolean touchEnabled = true;

    @Override
    public boolean isTouchOutsideEditText(View event, MotionEvent motionEvent) {
        if (touchEnabled) return super.isTouchOutsideEditText(event, motionEvent);
        return false;
    }

    /**
     * Used by the output button. It closes the resolution panel if open, then asks the controller
     * to export an image with an empty argument. Without a controller, only the panel is hidden.
     */
    private void hideResolution() {
        if (vResolution.getVisibility() == View.VISIBLE) {
            vResolution.setVisibility(View.GONE);
        }
        if (controller != null)
            controller.exportImage("");
    }

    /**
     * Sizes the timeline strips to the timeline duration in pixels plus one screen width. For
     * example, a duration of 1000 pixels on a screen 1080 pixels wide gives 2080.
     */
    private void updateTimelineOffset() {
        if (controller != null && controller.getTimeline() != null) {
            int duration = MediaFileUtils.timeToPixels(controller.getTimeline().getDuration(), this) +
                    DensityUtils.getScreenWidth(this);
            timelineItemView.setAllWidths(duration);
        }
    }

    /**
     * Shows the drag overlay only when the playhead lies inside the time range of the current
     * selection. The selection is checked in order: media asset, then attached music, then text
     * entity. With nothing selected, the range stays a default TimeRange. A text selection sets
     * type 1, which the switch does not handle, so only asset, music or empty selections change
     * visibility. Any exception, including one from a null controller, is logged.
     */
    private void updateDragVisibility() {
        try {
            if (suppressDrag) return;
            if (controller.getTimeline() == null) return;
            TimeRange timeRange = new TimeRange();
            int type = 0;
            if (controller.getSelectedMediaAsset() != null) {
                timeRange = controller.getEditor().getAssetTimeRange(controller.getSelectedMediaAsset());
            } else if (controller.getAttachedMusic2() != null) {
                timeRange = controller.getEditor().getMusicTimeRange(controller.getAttachedMusic2());
            } else if (controller.getSelectedTextEntity() != null) {
                timeRange = controller.getSelectedTextEntity().getTimeRange();
                type = 1;
            }
            long startTimeL = timeRange.getStartTimeL();
            long endTimeL = timeRange.getEndTimeL();
            long displayTime = controller.getCurrentTime();
            // An open drag dialog owns the overlay, so nothing is changed while it is shown.
            if (findViewById(R.id.item_drag_dialog) != null) {
                return;
            }
            // Rebuilds the range from its start and length in microseconds. For example, start
            // 1,000,000 and end 4,000,000 give a three-second range, and a playhead at 2,500,000
            // falls inside it.
            TimeRange newTimeRange = TimeRange.fromMicrosecond(startTimeL, endTimeL - startTimeL);
            boolean inRange = newTimeRange.contains(displayTime); //合法区间

            switch (type) {
                case 0:
                    if (inRange) {
                        rlDragParent.setVisibility(View.VISIBLE);
                    } else {
                        rlDragParent.setVisibility(View.INVISIBLE);
                    }
                    break;
            }
        } catch (Exception e) {
            LogUtils.exception(logTag, e);
        }
    }

    /**
     * Both back and close lead here. With no controller, or no PuzzleImgPanel handler, the screen
     * finishes at once. Otherwise the confirmation dialog appears only when the panel reports
     * selected images.
     */
    private void exitEditor() {
        if (controller == null) {
            finish();
            return;
        }
        PuzzleImgPanel generalPanel = (PuzzleImgPanel) controller.findHandler(PuzzleImgPanel.class);
        if (generalPanel == null) {
            finish();
            return;
        }
        if (generalPanel.hasSelectedImages()) {
            showCustomExitDialog(exitCallback);
        } else {
            finish();
        }
    }

    /**
     * Runs loadComposition on the application's shared executor, off the main thread.
     * loadComposition then posts back through handler for the view work.
     */
    private void loadTemplateAsync() {
        JFTBaseApplication.instance.getExecutor().execute(() -> loadComposition());
    }

    /**
     * Builds the horizontal bottom menu from the puzzle item list. Each bind recomputes
     * enablement, and a disabled row gets a grey title and icon and does not accept input.
     */
    private void setupMenu() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        menuRV.setLayoutManager(layoutManager);
        menuAdapter = new RecyclerAdapter<VevEditorBean>(this, VevEditBean.getInstance().getImgPuzzle(this), new int[]{R.layout.item_edit_bottom_menu}) {
            @Override
            protected void bindItem(RecyclerViewHelper holder, VevEditorBean item) {
                TextView tvMenu = (TextView) holder.getView(R.id.tv_item_menu_title);
                tvMenu.setText(item.getName());
                boolean enable = isMenuItemEnabled(item);
                tvMenu.setTextColor(getResources().getColor(enable ? R.color.white : R.color.appGray));
                MediaUtils2.setVectorImageWithColorRes(PuzzleImgActivity.this, (ImageView) holder.getView(R.id.iv_item_icon), item.getResId(), !enable ? R.color.appGray : R.color.white);
                holder.getRootView().setEnabled(enable);
                holder.getRootView().setOnClickListener(v -> onItemClick(item, v));
                KeyframeEditor.setPressFeedback(holder.getRootView());
            }

            // Exceptions from the controller, including a null controller before setup, are logged
            // as errors instead of breaking the click.
            private void onItemClick(VevEditorBean item, View view) {

                try {
                    controller.performMenuAction(item.getType());
                } catch (Exception e) {
                    LogUtils.error(logTag, e.getMessage());
                }
            }
        };
        menuRV.setAdapter(menuAdapter);
    }

    /**
     * Every item is enabled before the controller or edit state exists, and also when a media
     * asset is selected. Otherwise item types 6, 25 and 74 are disabled, so they need a selected
     * asset.
     */
    private boolean isMenuItemEnabled(VevEditorBean item) {
        if (controller == null) return true;
        EditState editState = controller.getEditState();
        if (editState == null) return true;
        if (editState.getSelectedMediaAsset() != null) return true;
        int type = item.getType();
        return type != 6 && type != 25 && type != 74;
    }

    /**
     * Runs after transcoding finishes. It registers the one-shot layout listener that builds the
     * controller, then refreshes VIP and ad visibility through onLoginSuccess.
     */
    private void onAssetsReady() {
        setupLayoutListener();
        onLoginSuccess();
    }

    /**
     * Converts the composition's assets through the shared TranscodeManager and continues with
     * onAssetsReady from its completion callback. mediaComposition must already be set by
     * loadComposition.
     */
    private void prepareAssets() {
        TranscodeManager transcodeManager = TranscodeManager.getInstance();
        TemplateMediaAssetsComposition composition = mediaComposition;
        transcodeManager.convertAssets(this, composition, composition.getAssets(), () -> onAssetsReady());
    }

    /**
     * Runs on the executor thread. It resolves the output path, creates the composition with a
     * custom ratio of 1.0, and adds a three-second background image asset. It then sets a plain
     * background colour with no image, records the ratio as the original, and hands off to the
     * main thread.
     */
    private void loadComposition() {
        templateFile = MediaFileHelper.getOrCreateOutputPath(templateFile);
        (mediaComposition = new TemplateMediaAssetsComposition(templateFile)).setCustomRatio(1.0);
        MediaAssetsComposition composition = mediaComposition;
        float pixelPerMicrosecondFactor = composition.pixelPerMicrosecondFactor;
        // A factor of 0 or -0.5 gives a scale of 1, while a factor of 2.5 is used as is.
        PathConfig.scale = pixelPerMicrosecondFactor <= 0.0F ? 1.0F : pixelPerMicrosecondFactor;
        // The empty flag is read before the default asset is added, so it reflects only the assets
        // loaded from the template.
        boolean empty = composition.getAssets().isEmpty();
        // append a three-second default image asset
        List<MediaAsset> assets = mediaComposition.getAssets();
        String imagePath = MediaUtils2.getBackgroundImagePath(this);
        MediaAsset asset = new MediaAsset(imagePath, TimelineUtils.getDefaultTimeRange(imagePath), mediaComposition.editorDirectory);
        asset.getRange().setDuration(3.0);
        assets.add(asset);
        // Fires only when the template started with no assets. The ratio is then recomputed from
        // the dimension of the image just added.
        if (empty && !mediaComposition.getAssets().isEmpty()) {
            mediaComposition.customRatio = mediaComposition.quality.applyRatio(mediaComposition.getAssets().get(0).getDimension());
        }
        MediaAssetsComposition.BackgroundEnv backgroundEnv = mediaComposition.getBackgroundEnv();
        backgroundEnv.imageLocalFilePath = "";
        backgroundEnv.color = "#ff141416";
        // The ratio is recorded as the original after any recomputation, so the original is either
        // the 1.0 set above or the image-derived value.
        mediaComposition.setOriginCustomRatio(mediaComposition.customRatio);
        // The transcoding step runs on the main thread, so the chain continues through handler.
        handler.post(() -> prepareAssets());
    }

    /**
     * Calls the base version first. It then loads the banner ad and hides it straight away, and
     * sets composition type 5 for history. It wires the close, timeline, menu, scroll and canvas
     * touch listeners, and finally starts the asynchronous template load. It reads
     * timelineItemView, so that field must already be assigned.
     */
    @Override
    @SuppressLint("ClickableViewAccessibility")
    public void bindListeners() {
        super.bindListeners();
        loadBannerAd(bannerContainer, UserSession.getInstance().getAdText(3), 300, 45);
        hideAd(bannerContainer);
        CompositionHistoryManager.Companion.setCompositionType(5);

        // initViews also sets a click listener on ivClose. Whichever call runs later decides
        // whether close always confirms or goes through exitEditor.
        ivClose.setOnClickListener(v -> {
            confirmExit(v);
        });
        setupTimelineListeners();
        setupMenu();
        ScrollView scrollView = timelineItemView.getScrollView();
        if (scrollView != null) {
            // Tracks whether a touch moved more than 10 raw pixels horizontally. A lift without
            // such movement while a menu is selected clears the selection and pops the menu.
            scrollView.setOnTouchListener(new View.OnTouchListener() {
                private float downX;
                boolean moved = false;

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            moved = false;
                            downX = event.getRawX();
                            break;
                        case MotionEvent.ACTION_MOVE:
                            if (Math.abs(event.getRawX() - downX) > 10) {
                                moved = true;
                            }
                            break;
                        case MotionEvent.ACTION_UP:
                            // Every lift re-enables scrolling of the observable scroll view.
                            PuzzleImgActivity.this.setTimelineScrollEnabled(true);
                            if (!moved && MenuManager.getInstance().isCurrentSelected()) {
                                getEventBus().post(SelectedAsset.createEmpty());
                                MenuManager.getInstance().pop();
                            }
                            break;
                        default:
                            break;
                    }
                    // Returning false leaves the scrolling itself to the scroll view.
                    return false;
                }

            });
        }
        ObservableScrollView secondScrollView = timelineItemView.getObservableScrollView();
        if (secondScrollView != null) {
            // This is the reverse of the link made in setupTimelineListeners, so each view knows
            // the other.
            secondScrollView.setSecondScrollView(mTimeLineEditorLayout);
            secondScrollView.setCanScroll(true);
            secondScrollView.setScrollViewListener((scrollView1, x, y, oldx, oldy) -> onTimelineScrolled(scrollView1, x, y, oldx, oldy));
        }
        // onRootTouch returns true in every path, so the canvas container consumes every touch.
        rlMainVideo.setOnTouchListener((v, event) -> {
            return onRootTouch(v, event);
        });
        loadTemplateAsync();
    }


    /**
     * Toggles whether the observable timeline scroll view may scroll. It does nothing when that
     * view is null.
     */
    public void setTimelineScrollEnabled(boolean isSelected) {
        if (timelineItemView.getObservableScrollView() != null) {
            timelineItemView.getObservableScrollView().setCanScroll(isSelected);
        }
    }

    /**
     * Caches the timeline item view and sets up the live window. It stops the drag layout from
     * moving and prepares the template directories. It also fills the resolution label and
     * attaches the resolution panel callbacks.
     */
    @Override
    public void initViews(View... view) {
        super.initViews(view);
        setTitleVisible(false);
        StatusBarUtils.setLightStatusBar(false, this);
        timelineItemView = mTimeLineEditorLayout.getTimelineItemView();
        mPreviewView.setOnClickListener(v -> onPreviewClick(v));
        liveWindow.setOpaque(false);
        liveWindow.setBackgroundColor(0.078431375f, 0.078431375f, 0.08627451f); //更改窗口背景
        dragLayout.setCanMove(false);
        JFTBaseApplication.instance.getTemplateManager().prepareDirectories(this, null);
        bindTouchLayer(rlVideo);
        // paramsSetting is never null at this point, so the label comes from compileVideoRes. The
        // mapping is 960 to 480P, 1280 to 720P, 1920 to 1080P and 4096 to 2k/4k. Any other value
        // keeps the 1080P default.
        paramsSetting = new ParamsSettingBean();
        String resolution = "1080P";
        if (paramsSetting != null) {
            int res = paramsSetting.compileVideoRes;
            switch (res) {
                case 960:
                    resolution = "480P";
                    break;
                case 1280:
                    resolution = "720P";
                    break;
                case 1920:
                    resolution = "1080P";
                    break;
                case 4096:
                    resolution = "2k/4k";
                    break;
                default:
                    break;
            }
        }
        if (tvResolution != null) {
            tvResolution.setText(resolution);
        }
        vResolution.setISelectedCallback(new ResolutionView.ResolutionCallback() {
            @Override
            public void onFpsChanged(int position) {
                if (mediaComposition != null) {
                    mediaComposition.setCompileFPS(position);
                }
                if (controller != null) {
                    controller.setupTimeline();
                }
            }

            @Override
            public void onResolutionChanged(String resolution) {
                if (tvResolution != null) {
                    tvResolution.setText(resolution);
                }
            }

            // hide and show only swap the arrow icon next to the resolution label.
            @Override
            public void hide() {
                if (ivResolution != null) {
                    ivResolution.setImageResource(R.drawable.edit_compile_setting_down);
                }
            }

            @Override
            public void show() {
                if (ivResolution != null) {
                    ivResolution.setImageResource(R.drawable.edit_compile_setting_top);
                }
            }
        });
        ivClose.setOnClickListener(v -> onCloseButtonClick(v));
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Waits for rlVideo to be laid out with a non-zero size, then removes the listener so the
     * setup runs once. It sizes rlVideo to the composition's edit canvas for the screen width and
     * container height, and builds the controller. The controller gets a host that answers layout
     * queries with this screen's views.
     */
    public void setupLayoutListener() {
        rlVideo.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressLint("NotifyDataSetChanged")
            @Override
            public void onGlobalLayout() {
                // Layout passes with a zero width or height are ignored, and the listener stays
                // registered until a real size arrives.
                if (rlVideo.getHeight() > 0 && rlVideo.getWidth() > 0) {
                    rlVideo.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                    Size windowSize = new Size(DensityUtils.getScreenWidth(getApplicationContext()), rlVideo.getHeight()); //视频
                    Size renderSize = mediaComposition.getEditCanvasSize(windowSize.getWidth(), windowSize.getHeight());

                    ViewGroup.LayoutParams param2 = rlVideo.getLayoutParams();
                    param2.width = renderSize.getWidth();
                    param2.height = renderSize.getHeight();
                    rlVideo.setLayoutParams(param2);

                    // migrate takes the render width in dp, converted from pixels here.
                    mediaComposition.migrate(DensityUtils.px2dip(JFTBaseApplication.instance, renderSize.getWidth()));
                    EditState editState = new EditState(PuzzleImgActivity.this);
                    // From here on, controller is non-null, which lets the guarded handlers act.
                    // The host routes readiness to refreshSelectedView and change notices to
                    // updateDragVisibility.
                    controller = new PuzzleImageEditor<>(editState, liveWindow, rlVideo, mTimeLineEditorLayout, mediaComposition, windowSize, renderSize, new ReadyTimelineHost() {
                        @Override
                        public void onPlaybackPaused() {
                        }

                        @Override
                        public void onReady() {
                            refreshSelectedView();
                        }

                        @Override
                        public void updateTimeRange(long st, long et) {
                        }

                        @Override
                        public void onPositionChanged(long position, long duration) {
                        }

                        @Override
                        public void onPlaybackEnded() {
                        }

                        @Override
                        public RelativeLayout getContentLayout() {
                            return rlEditParent;
                        }


                        @Override
                        public void onPlaybackStarted() {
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

                        @Override
                        public void notifyChanged() {
                            updateDragVisibility();
                        }
                    });
                    MenuManager.getInstance().setEditor(editState);
                    controller.setLoopEnabled(false);
                    bindTransformCallbacks(controller);
                    updateTimelineOffset();

                    if (vResolution != null) {
                        vResolution.setNvsTimeline(controller.getTimeline());
                    }
                    getEventBus().post(new ExportVipCheckEvent());
                    CompositionHistoryManager.Companion.getInstance().setLatestComposition(mediaComposition);
                    // When the editor directory has no composition.json yet, the preview is
                    // refreshed once here.
                    File file = new File(FileUtils.joinPaths(mediaComposition.editorDirectory, "composition.json"));
                    if(!file.exists()) {
                        refreshPreview(null);
                    }
                    // The routed initial tool runs only for positive values, and it runs before
                    // action 92, which always ends the setup.
                    if (toolsInitSelected > 0) {
                        controller.performMenuAction(toolsInitSelected);
                    }
                    mTimeLineEditorLayout.setCompositionType(2);
                    if (menuAdapter != null) {
                        menuAdapter.notifyDataSetChanged();
                    }
                    controller.performMenuAction(92);
                }
            }
        });
        // Asks for a layout pass so that the global layout listener above gets a callback.
        rlVideo.requestLayout();
    }

    /**
     * Handles events after the base class does. A SelectedAsset event does the following: it
     * re-enables drag updates and stores the selection in the edit state. It clears the renderer's
     * selected shape. It shows the drag overlay for an asset or text entity, or hides it when both
     * are null. Only a non-empty selection rebuilds the timeline. The menu rows are rebound so
     * enablement follows the selection. For ExportVipCheckEvent, the export label depends on
     * needVip. Exceptions, such as a null controller, are logged.
     */
    @Override
    @SuppressLint("NotifyDataSetChanged")
    public void handEvent(BaseEvent event) {
        super.handEvent(event);
        try {
            if (event instanceof SelectedAsset) {
                suppressDrag = false;
                controller.getEditState().setSelectedAsset((SelectedAsset) event);
                MediaAsset asset = ((SelectedAsset) event).selectedMediaAsset;
                VideoTextEntity entity = ((SelectedAsset) event).entity;
                PuzzleBitmapRenderer.getInstance().setSelectedShape(null);
                if (asset == null && entity == null) {
                    rlDragParent.setVisibility(View.INVISIBLE);
                } else {
                    rlDragParent.setVisibility(View.VISIBLE);
                    // When both are set, the asset takes priority over the text entity.
                    if (asset != null) {
                        refreshSelection(asset);
                    } else {
                        refreshSelection(entity);
                    }
                    controller.setupTimeline();
                }
                if (menuAdapter != null) {
                    menuAdapter.notifyDataSetChanged();
                }
            } else if (event instanceof ExportVipCheckEvent) {
                if (mediaComposition.needVip()) {
                    btnOutput.setText("VIP 导出");
                } else {
                    btnOutput.setText("导出");
                }

            }
        } catch (Exception e) {
            LogUtils.exception(logTag, e);
        }

    }

    /**
     * Runs on the main thread. It stores the keyboard flag that gates isTouchOutsideEditText.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handKeyBoardHideEvent(KeyBoardEvent event) {
        touchEnabled = event.keyBoardNeedHide;
    }

    /**
     * After a successful payment, hides the banner and the VIP icon when each is present.
     */
    @Override
    protected void onPaySuccess() {
        super.onPaySuccess();
        if (bannerContainer != null) bannerContainer.setVisibility(View.GONE);
        View vipView = findViewById(R.id.iv_vip_icon);
        if (vipView != null) vipView.setVisibility(View.GONE);
    }

    /**
     * Forwards results to the controller's own handling. Results are dropped while the controller
     * is not built yet.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (controller != null) {
            controller.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Inflates the layout and binds the views before onDataReady, so that the bound fields are set
     * first. It then registers the clipboard watcher and starts downloading puzzles with the
     * session's extra parameter.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_puzzle_img);
        ButterKnife.bind(this);
        loadRewardVideoIfEnabled(UserSession.getInstance().getAdText(1));
        onDataReady();
        MusicShareHelper.registerClipboardWatcher(this);
        PuzzleImgManager.getInstance().downloadPuzzles(UserSession.getInstance().getExtraParam());
    }

    /**
     * Unregisters the controller's events. It also resets or releases the shared singletons used
     * while editing: MenuManager, TranscodeManager, the thumbnail loader, DraftManager, the
     * streaming context cache, TextRenderer bitmaps and GBData.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (controller != null) {
            controller.unregisterEvents();
        }
        MenuManager.getInstance().reset();
        TranscodeManager.getInstance().cancel();
        VideoThumbnailLoader.instance.reset();
        DraftManager.getInstance().release();
        NvsStreamingContext.getInstance().clearCachedResources(false);
        TextRenderer.getInstance().releaseBitmaps();
        GBData.release();
    }

    /**
     * Back is handled on key-up. Any pending loading indicator is dismissed, and exitEditor
     * chooses between finishing and confirming. Returning true stops the default back handling.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            dismissLoadingLater();
            exitEditor();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }


    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * On every resume, calls finishEdit on the controller when it exists, then rechecks VIP and ad
     * visibility.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (controller != null) controller.finishEdit();
        onLoginSuccess();
    }

    /**
     * Stops playback and refreshes the preview when the screen stops. Any exception, including one
     * from super.onStop, is logged instead of thrown.
     */
    @Override
    protected void onStop() {

        try {
            super.onStop();
            if (controller != null) {
                controller.stopIfPlaying();
            }
            refreshPreview(null);
        } catch (Exception e) {
            LogUtils.exception(logTag, e);
        }
    }


    /**
     * Always shows the confirmation dialog, whereas exitEditor may finish directly.
     */
    private void confirmExit(View v) {
        showCustomExitDialog(exitCallback);
    }


    /**
     * A user drag on the item scroll view stops playback. While the editor layout is null,
     * scrolling or jumping, only the selected view is refreshed. Otherwise the editor layout is
     * moved to the same x offset.
     */
    private void onTimelineScrolled(ObservableScrollView scrollView, int x, int y, int oldx, int oldy) {

        if (mTimeLineEditorLayout != null) {
            if (scrollView.isTouching() && controller != null && controller.isPlaying()) {
                controller.stopIfPlaying();
            }
        }
        if (mTimeLineEditorLayout == null || mTimeLineEditorLayout.isScrolling() || mTimeLineEditorLayout.isJumping()) {
            refreshSelectedView();
        } else {
            mTimeLineEditorLayout.scrollTo(x, 0);
        }
    }

    /**
     * On lift or cancel, shows the drag overlay when three things hold: a media asset is selected,
     * no drag dialog is open and drag updates are not suppressed. The cases fall through to the
     * same code. It returns true in every path, including after a logged exception.
     */
    private boolean onRootTouch(View v, MotionEvent event) {
        try {
            switch (event.getAction()) {
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (controller != null && !suppressDrag) {
                        if (controller.getSelectedMediaAsset() != null && findViewById(R.id.item_drag_dialog) == null) {
                            rlDragParent.setVisibility(View.VISIBLE);
                        }
                    }
            }
            return true;
        } catch (Exception e) {
            LogUtils.exception(logTag, e);
        }
        return true;
    }

    /**
     * Fast repeated clicks are ignored. The output button hides the resolution panel and starts
     * the export. The resolution row toggles the panel only once the controller and its timeline
     * exist.
     */
    @Override
    @OnClick
    @SuppressLint("NonConstantResourceId")
    public void onViewClick(View view) {
        if (cn.forward.androids.utils.ClickUtils.isFastClick()) return;
        switch (view.getId()) {
            case R.id.btn_output:
                hideResolution();
                break;
            case R.id.ll_resolution:
                if (vResolution == null || controller == null || controller.getTimeline() == null)
                    return;
                vResolution.toggleWithTimeline(controller.getTimeline());
                break;
            default:
                break;
        }
    }

    /**
     * Tapping the preview clears the selection, unless a drag dialog is open.
     */
    private void onPreviewClick(View v) {
        if (findViewById(R.id.item_drag_dialog) != null) return;
        getEventBus().post(new SelectedAsset((MediaAsset) null));

    }

    private void onCloseButtonClick(View v) {
        exitEditor();
    }

    /**
     * Called when the editor layout's position changes. It refreshes the selected view and scrolls
     * the item scroll view to the same x unless that view is already scrolling. It then seeks to
     * current: seekTo during playback, or seek with its true flag when paused.
     */
    private void seekTimeline(ObservableScrollView secondScrollView, long current, int i) {
        refreshSelectedView();
        if (controller != null) {
            if (secondScrollView != null && !secondScrollView.isScrolling()) {
                secondScrollView.scrollTo(i, 0);
            }
            if (controller.isPlaying()) {
                controller.seekTo(current, 0);
            } else {
                controller.seek(current, 0, true);
            }
        }

    }

    /**
     * Opens the VIP page with "VipTopTips" as its argument.
     */
    private void showVipTips() {
        showVipPage("VipTopTips");
    }

    /**
     * When the session is ready, or before the composition exists, the tips view, banner and VIP
     * icon are hidden. Otherwise the tips view is shown only when the composition needs VIP. The
     * tips callback is set again on every call.
     */
    @Override
    public void onLoginSuccess() {
        super.onLoginSuccess();
        if (UserSession.getInstance().isReady() || mediaComposition == null) {
            vipTipsView.setVisibility(View.GONE);
            if (bannerContainer != null) bannerContainer.setVisibility(View.GONE);
            View vipView = findViewById(R.id.iv_vip_icon);
            if (vipView != null) vipView.setVisibility(View.GONE);
        } else {
            if (!mediaComposition.needVip()) {
                vipTipsView.setVisibility(View.GONE);
            } else {
                vipTipsView.setVisibility(View.VISIBLE);
            }
        }
        vipTipsView.setCallback(() -> showVipTips());
    }

}
