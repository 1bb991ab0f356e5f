/*
 * Screen for choosing a project cover, either a frame grabbed from the video timeline or an image
 * from the album. bindListeners links scrolling and touch handling, then loads the composition on
 * the application executor. loadComposition posts back to the main handler, TranscodeManager
 * converts the assets, and onCompositionReady waits for rlVideo to be laid out before creating the
 * CoverEditHandler and storing it in both editor and the inherited editHandler. Until then editor
 * is null, which is why most handlers check it. Confirming grabs a frame on a background thread,
 * and applyCoverPath saves the composition and returns the path, album flag and checkbox state
 * under result code 10132. Closing returns the existing cover the same way.
 */
package com.aldatro.video.ui.edit;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Size;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.base.basetoolutilsmodule.text.StringUtils2;
import com.base.basetoolutilsmodule.density.DensityUtils;
import com.base.basetoolutilsmodule.log.LogUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.aldatro.video.R;
import com.aldatro.video.model.EnumCenterItemType;
import com.aldatro.video.base.JFTBaseApplication;
import com.aldatro.video.model.BaseEvent;
import com.aldatro.video.model.RefreshRectPositionEvent;
import com.aldatro.video.model.SelectedAsset;
import com.aldatro.video.ui.edit.handler.BaseEditHandler;
import com.aldatro.video.ui.edit.handler.canvas.CoverEditHandler;
import com.aldatro.video.ui.edit.imagefix.CompositionHistoryManager;
import com.aldatro.video.ui.edit.imagefix.TranscodeManager;
import com.aldatro.video.ui.edit.session.EditState;
import com.aldatro.video.ui.edit.view.ObservableScrollView;
import com.aldatro.video.ui.edit.view.ResolutionView;
import com.aldatro.video.ui.edit.view.TimelineEditorLayout;
import com.aldatro.video.ui.edit.view.VideoThumbnailLoader;
import com.aldatro.video.ui.editor.bitmap.MediaFileHelper;
import com.aldatro.video.ui.editor.file.FileUtils;
import com.aldatro.video.ui.template.model.MediaAsset;
import com.aldatro.video.ui.template.model.TemplateMediaAssetsComposition;
import com.aldatro.video.ui.template.model.TimeRange;
import com.aldatro.video.ui.template.model.VideoTextEntity;
import com.aldatro.video.utils.MediaFileUtils;
import com.aldatro.video.utils.MainThreadHelper;
import com.aldatro.video.utils.PathConfig;
import com.aldatro.video.utils.StatusBarUtils;
import com.aldatro.video.utils.TimeFormatUtils;
import com.aldatro.video.utils.UserSession;
import com.aldatro.video.widget.dragview.CropView;
import com.meicam.sdk.NvsRational;
import com.meicam.sdk.NvsStreamingContext;

import java.io.File;
import java.util.List;
import java.util.UUID;

@SuppressLint("NonConstantResourceId")
@Route(path = "/ui/edit/ActivityCoverEditor")
public class CoverActivity extends BaseEditorActivity {

    @Autowired(name = "type_radio") public String typeRadio;
    /**
     * Passed to MediaFileHelper.getOrCreateOutputPath in loadComposition to locate the
     * composition. Defaults to empty so it is non-null when the extra is absent.
     */
    @Autowired(name = "type_template_file") public String templateFile = "";

    @BindView(R.id.tv_ok) View btnFinish;
    @BindView(R.id.btn_no_cover) View btnDelete;
    @BindView(R.id.view_center_position) View viewCenterPosition;
    @BindView(R.id.rl_item_view) RelativeLayout rlItemView;
    @BindView(R.id.resolution_view) ResolutionView vResolution;

    @BindView(R.id.ll_action) LinearLayout llBottomAction;
    @BindView(R.id.rl_action) RecyclerView rlBottomAction;
    @BindView(R.id.ll_bottom_tip) View rlTipLayout;
    @BindView(R.id.timeline_layout) TimelineEditorLayout mTimeLineEditorLayout;
    @BindView(R.id.iv_play) ImageView ivVideoPlay;
    @BindView(R.id.ivCoverImage) ImageView ivCoverImage;
    @BindView(R.id.tv_video_time) TextView tvCurrentTime;
    @BindView(R.id.tv_video_time_total) TextView tvCurrentTotal;
    @BindView(R.id.rl_main_video) RelativeLayout rlMainVideo;
    @BindView(R.id.iv_recall_pre) ImageView ivRecallPre;
    @BindView(R.id.iv_recall_next) ImageView ivRecallNext;

    @BindView(R.id.rl_edit_parent) RelativeLayout rlEditParent; //编辑时候的容器
    @BindView(R.id.rl_edit_parent2) RelativeLayout rlEditParent2; //编辑时候的容器

    @BindView(R.id.cb_change) CheckBox cbChange;
    @BindView(R.id.ll_effect) LinearLayout llEffect;  //效果
    @BindView(R.id.ll_pip) LinearLayout llPIp;  //画中画
    @BindView(R.id.ll_mosaic) LinearLayout llMosaic; //马赛克
    @BindView(R.id.ll_shape) LinearLayout llShape;  //手绘
    @BindView(R.id.ll_sticker) LinearLayout llSticker;  //贴纸
    @BindView(R.id.ll_music) LinearLayout llMusic;  //添加音频
    @BindView(R.id.ll_txt) LinearLayout llTxt;  //文字
    @BindView(R.id.rlPickColor) FrameLayout rlPickColor;

    @BindView(R.id.btn_output) TextView btnOutput;

    @BindView(R.id.ObservableScrollView) ObservableScrollView observableScrollViewItems;

    @BindView(R.id.banner_container) FrameLayout bannerContainer;
    @BindView(R.id.ns_view_above) NestedScrollView nsViewAbove;
    @BindView(R.id.scrollView) ScrollView mScrollView;

    @BindView(R.id.rg_function) RadioGroup rgFunction;
    @BindView(R.id.iv_close) ImageView ivClose;
    @BindView(R.id.ivPickCircle) ImageView ivPickCircle;
    @BindView(R.id.rl_video_view) RelativeLayout rlVideo;  //视频控件
    @BindView(R.id.tv_oom_tips) TextView tvOOMTips;

    @BindView(R.id.viewPreview) View mPreviewView;

    /**
     * Created only inside onCompositionReady's layout callback, so it stays null while assets
     * load. The same object is also assigned to editHandler.
     */
    private CoverEditHandler<CoverEditHandler.CoverEditView> editor;
    /**
     * Reset to false on every SelectedAsset event. While it is false, updateDragVisibility and
     * onMainVideoTouch may show rlDragParent.
     */
    private boolean drag = false;

    @Override
    @OnClick({R.id.btn_no_cover, R.id.iv_play, R.id.iv_image, R.id.tv_ok})
    @SuppressLint("NonConstantResourceId")
    public void onViewClick(View v) {
        // btn_no_cover returns an empty cover path, iv_play toggles playback, iv_image asks the
        // editor to pick a cover with argument 1, and tv_ok starts frame capture.
        switch (v.getId()) {
            case R.id.btn_no_cover:
                // Clears any text selection before applyCoverPath removes the cover and its text
                // entities.
                getEventBus().post(SelectedAsset.createEmpty());
                applyCoverPath("");
                break;
            case R.id.iv_play:
                if (null != editor) {
                    editor.togglePlayback();
                }
                break;
            case R.id.iv_image:
                if (null != editor) {
                    editor.pickCover(1);
                }
                break;
            case R.id.tv_ok:
                onCoverCaptureClick();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cover_edit);
        // Must follow setContentView so the @BindView ids resolve against the inflated layout.
        ButterKnife.bind(this);
    }

    @Override
    protected boolean isTextSelectionEnabled() {
        return true;
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public void bindListeners() {
        super.bindListeners();
        loadBannerAd(bannerContainer, UserSession.getInstance().getAdText(3), 300, 45);
        // The banner is loaded and then immediately hidden.
        hideAd(bannerContainer);
        // Sets composition type 0 on the history manager before anything is saved from this
        // screen.
        CompositionHistoryManager.Companion.setCompositionType(0);
        ivClose.setOnClickListener(this::onCloseClick);
        // Together with observableScrollViewItems.setSecondScrollView below, this links the
        // timeline and the items row in both directions, so scrolling one can move the other.
        mTimeLineEditorLayout.setSecondScrollView(observableScrollViewItems);
        mTimeLineEditorLayout.addPositionChangeListener(this::onTimelineSeek);
        mTimeLineEditorLayout.setOnInternalScrollChangeListener(this::scrollResolutionTo);
        // Any touch on the timeline re-enables playback. A single tap clears the selection unless
        // the text edit panel (fl_edit_content) is open. Returning false lets the timeline keep
        // handling the gesture.
        mTimeLineEditorLayout.addTouchListener(new View.OnTouchListener() {

            private GestureDetector gestureDetector;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (editor != null) {
                    editor.setPlaybackEnabled(true);
                }
                // The detector is created lazily on the first touch and reused for later touches.
                if (gestureDetector == null) {
                    gestureDetector = new GestureDetector(CoverActivity.this, new GestureDetector.SimpleOnGestureListener() {
                        @Override
                        public boolean onSingleTapUp(MotionEvent event) {
                            // While the edit panel view is present, taps are swallowed so the
                            // current selection is kept.
                            if (findViewById(R.id.fl_edit_content) != null) {
                                return true;
                            }
                            CoverActivity.this.getEventBus().post(new SelectedAsset((MediaAsset) null));
                            return super.onSingleTapUp(event);
                        }
                    });
                }
                gestureDetector.onTouchEvent(event);
                return false;
            }

        });
        if (mScrollView != null) {
            // Tells a tap from a drag. Any MOVE more than 10 px horizontally from the DOWN point
            // marks the touch as moved, and only an unmoved touch clears the selection on UP. For
            // example, down at x=100 and up at x=105 clears it, while a move to x=115 does not.
            mScrollView.setOnTouchListener(new View.OnTouchListener() {

                private float startX = 0.0f;
                boolean moved = false;

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    int action = event.getAction();
                    switch (action) {
                        case MotionEvent.ACTION_DOWN:
                            moved = false;
                            startX = event.getRawX();
                            break;
                        case MotionEvent.ACTION_UP:
                            // Item scrolling is re-enabled on every release, whether or not the
                            // touch moved.
                            setItemsScrollEnabled(true);
                            if (!moved) {
                                getEventBus().post(SelectedAsset.createEmpty());
                            }
                            break;
                        case MotionEvent.ACTION_MOVE:
                            if (Math.abs(event.getRawX() - startX) > 10.0f) {
                                moved = true;
                            }
                            break;
                    }
                    // Returning false leaves normal scroll handling to the ScrollView.
                    return false;
                }
            });
        }

        if (observableScrollViewItems != null) {
            observableScrollViewItems.setSecondScrollView(mTimeLineEditorLayout);
            observableScrollViewItems.setCanScroll(true);
            // Scroll callbacks from the items row go to onItemsScrolled, which keeps the timeline
            // following.
            observableScrollViewItems.setScrollViewListener(this::onItemsScrolled);
        }

        // Vertical scroll of the upper nested view is mirrored to the timeline position.
        nsViewAbove.setOnScrollChangeListener((NestedScrollView.OnScrollChangeListener) this::onNestedScrollChanged);

        rlMainVideo.setOnTouchListener(this::onMainVideoTouch);

        // Loading starts last. editor stays null until onCompositionReady runs later on the main
        // thread.
        loadCompositionAsync();
    }

    private void onNestedScrollChanged(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        // The nested view's scrollY is reused as the timeline scroll position; scrollResolutionTo
        // does the reverse.
        mTimeLineEditorLayout.scrollToPosition(scrollY);
    }

    /**
     * On release or cancel, when not dragging, a cover clip exists and no edit panel is open, the
     * drag parent is shown and the crop view hidden. Every path returns true, so the canvas
     * consumes each touch sequence, and exceptions are only logged.
     */
    private boolean onMainVideoTouch(View v, MotionEvent event) {
        try {
            int action = event.getAction();
            //当没有素材未选中或未拖动时显示
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                if (null != editor && !drag && editor.getCoverClip() != null && findViewById(R.id.fl_edit_content) == null) {
                    rlDragParent.setVisibility(View.VISIBLE);
                    cropView.setVisibility(View.GONE);
                }
            }
        } catch (Exception exception) {
            LogUtils.exception(logTag, exception);
        }
        return true;
    }

    @Override
    public void initViews(View... views) {
        super.initViews(views);
        setTitleVisible(false);
        StatusBarUtils.setLightStatusBar(false, CoverActivity.this);
        mPreviewView.setOnClickListener(this::onPreviewClick);
        liveWindow.setOpaque(true);
        // The drag layout is fixed in place and the crop view allows a free aspect ratio.
        dragLayout.setCanMove(false);
        // Prepares template directories before any composition is loaded.
        JFTBaseApplication.instance.getTemplateManager().prepareDirectories(this, null);
        cropView.setCropMode(CropView.CropMode.FREE);
        setupTouchListeners(rlVideo);
        llBottomAction.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                llBottomAction.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
        // Radio changes switch the cover mode only once editor exists. The rgFunction.check call
        // in onCompositionReady can fire this as well, so switchCoverMode may run twice with the
        // same id.
        rgFunction.setOnCheckedChangeListener(this::onFunctionChecked);
    }

    private void onPreviewClick(View view) {
        // Preview taps are ignored while the text edit panel is open; otherwise they clear the
        // selection.
        if (findViewById(R.id.fl_edit_content) != null) {
            return;
        }
        getEventBus().post(new SelectedAsset((MediaAsset) null));
    }

    private void onFunctionChecked(RadioGroup group, int checkedId) {
        if (editor == null) {
            return;
        }
        switchCoverMode(checkedId);
    }

    public void showPauseButton() {
        ivVideoPlay.setImageResource(R.drawable.btn_bottom_menu_puase);
    }

    public void showPlayButton() {
        ivVideoPlay.setImageResource(R.drawable.btn_bottom_menu_play);
    }

    @Override
    protected void deleteSelectedItem(BaseEditHandler handler) {
        // Only text entities are deleted here, and nothing happens when none is selected. The
        // selection is cleared first, then the entity is removed and the timeline refreshed so the
        // text disappears.
        VideoTextEntity entity = handler.getSelectedTextEntity();
        if (entity == null) {
            return;
        }
        getEventBus().post(SelectedAsset.createEmpty());
        editor.getEditor().removeTextEntities(entity);
        editor.getEditor().refreshTimeline();
    }

    public void setItemsScrollEnabled(boolean scrollEnabled) {
        if (observableScrollViewItems != null) {
            observableScrollViewItems.setCanScroll(scrollEnabled);
        }
    }

    @Override
    protected List<VideoTextEntity> getVideoTextEntities() {
        // Returns the composition's cover-specific text list, which applyCoverPath clears when the
        // cover is removed.
        return mediaAssetsComposition.coverVideoTextEntities;
    }

    @Override
    public void setCenterLinesVisibility(int mode) {
        try {
            // Mode 1 shows both guides, 2 shows only the X guide, 3 shows only the Y guide, and
            // any other value hides both.
            switch (mode) {
                case 1:
                    rlYCenter.setVisibility(View.VISIBLE);
                    rlXCenter.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    rlYCenter.setVisibility(View.GONE);
                    rlXCenter.setVisibility(View.VISIBLE);
                    break;
                case 3:
                    rlYCenter.setVisibility(View.VISIBLE);
                    rlXCenter.setVisibility(View.GONE);
                    break;
                default:
                    rlYCenter.setVisibility(View.GONE);
                    rlXCenter.setVisibility(View.GONE);
                    break;
            }
        } catch (Exception e) {
            LogUtils.exception(logTag, e);
        }
    }

    @Override
    public void handEvent(BaseEvent event) {
        super.handEvent(event);
        try {
            // Every selection change hides the crop view. The visibility set just below is then
            // overridden: the drag layout and its parent stay visible only when a text entity is
            // selected, and the drag frame is then placed on that entity.
            if (event instanceof SelectedAsset) {
                drag = false;
                SelectedAsset selection = (SelectedAsset) event;
                VideoTextEntity entity = selection.entity;
                cropView.setVisibility(View.INVISIBLE);
                rlDragParent.setVisibility(View.VISIBLE);
                if (entity != null) {
                    dragLayout.setVisibility(View.VISIBLE);
                    rlDragParent.setVisibility(View.VISIBLE);
                } else {
                    dragLayout.setVisibility(View.INVISIBLE);
                    rlDragParent.setVisibility(View.INVISIBLE);
                }
                if (entity != null) {
                    refreshDragLayoutForItem(entity);
                }
            } else if (event instanceof RefreshRectPositionEvent) {
                // Re-aligns the drag frame with the text currently selected in editHandler, which
                // is the same object as editor.
                VideoTextEntity entity = editHandler.getSelectedTextEntity();
                if (entity != null) {
                    updateDragLayoutForText(entity);
                }
            }
        } catch (Exception exception) {
            LogUtils.exception(logTag, exception);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (null != editor) {
            // Each resume after the editor exists ends any edit state in progress.
            editor.finishEdit();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (editor != null) {
            // Playback is stopped when the screen is no longer visible.
            editor.stopIfPlaying();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void finish() {
        // Runs on every exit path, including applyCoverPath and returnCoverResult, so after
        // applyCoverPath unregisterEvents is called a second time here.
        getEventBus().post(SelectedAsset.createEmpty());
        if (editor != null) {
            editor.unregisterEvents();
        }
        super.finish();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The back key-up is consumed, so the default back handling in super.onKeyUp does not run;
        // leaving goes through the close or confirm buttons.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    // region do actions
    public void onCoverCaptureClick() {
        // Loading is shown first because grabbing and saving the frame run off the main thread.
        showLoadingDelayed(BaseEditHandler.LoadingType.NONE);
        MainThreadHelper.getInstance().runOnBackground(() -> generateCoverFrame());
    }

    private void onCloseClick(View view) {
        returnCoverResult();
    }

    /**
     * Returns the current cover unchanged. Extras are added only when a cover asset exists, and
     * otherwise an empty intent is still sent with code 10132. Thumbnail views are released before
     * finishing.
     */
    private void returnCoverResult() {
        Intent intent = new Intent();
        if (mediaAssetsComposition != null && mediaAssetsComposition.coverAsset != null) {
            intent.putExtra("cover_file_path", mediaAssetsComposition.getUrl(mediaAssetsComposition.coverAsset));
            intent.putExtra("cover_file_path_is_from_photo", mediaAssetsComposition.coverImageFromAlbum);
            intent.putExtra("cover_file_as_wechat", cbChange.isChecked());
        }
        VideoThumbnailLoader.instance.releaseViews();
        setResult(10132, intent);
        finish();
    }

    private void onTimelineSeek(long position, int newItemPos) {
        // Each timeline position change hides the upper nested view, updates drag visibility, and
        // moves the items row unless it is already scrolling. It then shows the current and total
        // times and seeks the editor. Times are divided by 1000 before formatting, so 2,500,000
        // becomes 2500.
        nsViewAbove.setVisibility(View.GONE);
        if (null != editor) {
            updateDragVisibility();
            if (observableScrollViewItems != null && !observableScrollViewItems.isScrolling()) {
                observableScrollViewItems.smoothScrollTo(newItemPos, 0);
            }
            tvCurrentTime.setText(TimeFormatUtils.formatClock(position / 1000L));
            tvCurrentTotal.setText(TimeFormatUtils.formatClock(editor.getDuration2() / 1000L));
            editor.seekTo(position, 0);
        }
    }

    /**
     * The drag frame is shown only while the playhead lies inside the cover clip's range,
     * inclusive at both ends. For a range of 0 to 100,000, position 100,000 shows it and 100,001
     * hides it. It is left unchanged while dragging, without a cover clip, or while the edit panel
     * is open.
     */
    private void updateDragVisibility() {
        try {
            if (!drag) {
                if (null != editor && editor.getCoverClip() != null) {
                    if (null == editor.getCoverClip()) {
                        return;
                    }
                    TimeRange assetRange = editor.getEditor().getAssetTimeRange(editor.getCoverClip());
                    long start = assetRange.getStartTimeL();
                    long end = assetRange.getEndTimeL();
                    long position = editor.getCurrentTime();
                    if (findViewById(R.id.fl_edit_content) != null) {
                        return;
                    }
                    if (position >= start && position <= end) {
                        rlDragParent.setVisibility(View.VISIBLE);
                    } else {
                        rlDragParent.setVisibility(View.INVISIBLE);
                    }
                }
            }
        } catch (Exception exception) {
            LogUtils.exception(logTag, exception);
        }
    }

    private void scrollResolutionTo(int newX) {
        // Applies the horizontal timeline offset as the nested view's vertical scroll, the mirror
        // of onNestedScrollChanged.
        nsViewAbove.scrollTo(0, newX);
    }

    private void onItemsScrolled(ObservableScrollView scrollView, int newX, int newItemPos, int oldX, int oldY) {
        // 如果正在此ScrollView中左右拖动
        if (mTimeLineEditorLayout != null && scrollView.isTouching()) {
            // Dragging the items row by hand re-enables playback on a non-playing editor and shows
            // the pause icon.
            if (editor != null && !editor.isPlaying()) {
                editor.setPlaybackEnabled(true);
                if (ivVideoPlay != null) {
                    ivVideoPlay.setImageResource(R.drawable.btn_bottom_menu_puase);
                }
            }
        }
        // 如果没有进行scroll操作则跟随滚动
        if (mTimeLineEditorLayout != null && !mTimeLineEditorLayout.isScrolling() && !mTimeLineEditorLayout.isJumping()) {
            // The timeline follows the items row only while it is neither scrolling nor jumping,
            // so the two linked views do not keep driving each other.
            mTimeLineEditorLayout.smoothScrollTo(newItemPos, 0);
        }
    }

    // endregion

    // region prepare result

    private void applyCoverPath(final String localPath) {
        dismissLoadingLater();
        // Without an editor nothing is saved and no result is set; the loading indicator is still
        // dismissed.
        if (editor == null) {
            return;
        }
        // The old cover asset is taken out of the editor before the composition's cover is
        // replaced.
        editor.removeCoverAsset();
        if (!TextUtils.isEmpty(localPath)) {
            // A new cover asset starts at 0 and lasts 0.5 when cbChange is checked, 0.1 when it is
            // not.
            mediaAssetsComposition.coverAsset = new MediaAsset(localPath, new TimeRange(0.0, cbChange.isChecked() ? 0.5 : 0.1), mediaAssetsComposition.editorDirectory);
        } else {
            mediaAssetsComposition.coverAsset = null;
        }
        // Reset first so an empty path always reports false. A non-empty path takes the flag from
        // whether the album radio button is checked.
        mediaAssetsComposition.coverImageFromAlbum = false;
        if (!TextUtils.isEmpty(localPath)) {
            mediaAssetsComposition.coverImageFromAlbum = rgFunction.getCheckedRadioButtonId() == R.id.rb_select_from_photo;
        } else {
            // Removing the cover also drops its text entities.
            mediaAssetsComposition.coverVideoTextEntities.clear();
        }
        // The composition is saved before the result intent is built, so the stored state matches
        // the returned path.
        CompositionHistoryManager.Companion.getInstance().saveComposition(mediaAssetsComposition, null, false);
        editor.unregisterEvents();
        Intent intent = new Intent();
        intent.putExtra("cover_file_path", localPath);
        intent.putExtra("cover_file_path_is_from_photo", mediaAssetsComposition.coverImageFromAlbum);
        intent.putExtra("cover_file_as_wechat", cbChange.isChecked());
        setResult(10132, intent);
        finish();
    }

    // endregion

    public void onCompositionReady() {
        // Runs as the TranscodeManager completion callback. The listener skips layout passes where
        // rlVideo has zero width or height and removes itself on the first sized pass, so the
        // editor is built once. The canvas is resized to getEditCanvasSize for the screen width
        // and current height, and both sizes go to the handler.
        mediaAssetsComposition.isCover = true;
        rlVideo.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (rlVideo.getHeight() > 0 && rlVideo.getWidth() > 0) {
                    rlVideo.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    Size originSize = new Size(DensityUtils.getScreenWidth(getApplicationContext()), rlVideo.getHeight());
                    Size resultSize = mediaAssetsComposition.getEditCanvasSize(DensityUtils.getScreenWidth(getApplicationContext()), rlVideo.getHeight());

                    ViewGroup.LayoutParams layoutParams = rlVideo.getLayoutParams();
                    layoutParams.width = resultSize.getWidth();
                    layoutParams.height = resultSize.getHeight();
                    rlVideo.setLayoutParams(layoutParams);
                    // The CoverEditView callbacks route playback state to the play icon and
                    // positions to the time labels, and supply the layouts the handler draws into.
                    editor = new CoverEditHandler<>(new EditState(CoverActivity.this), liveWindow, rlVideo,
                            mTimeLineEditorLayout, mediaAssetsComposition, originSize, resultSize, new CoverEditHandler.CoverEditView() {
                        @Override
                        public void setCoverUrl(String coverImagePath) {
                            if (ivCoverImage != null) {
                                // Memory and disk caching are off so a changed file at the same
                                // path is loaded again.
                                Glide.with(getBaseContext()).load(coverImagePath).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).into(ivCoverImage);
                            }
                        }

                        @Override
                        public void onPlaybackStarted() {
                            showPauseButton();
                        }

                        @Override
                        public void onPlaybackPaused() {
                            showPlayButton();
                        }

                        @Override
                        public void onPositionChanged(long position, long totalDuration) {
                            tvCurrentTime.setText(TimeFormatUtils.formatClock(position / 1000L));
                            tvCurrentTotal.setText(TimeFormatUtils.formatClock(totalDuration / 1000L));
                        }

                        @Override
                        public void onPlaybackEnded() {
                            showPlayButton();
                        }

                        @Override
                        public RelativeLayout getHeaderLayout() {
                            return rlEditParent2;
                        }

                        @Override
                        public void updateTimeRange(long start, long endTime) {
                            tvCurrentTime.setText(TimeFormatUtils.formatClock(endTime / 1000L));
                            tvCurrentTotal.setText(TimeFormatUtils.formatClock(start / 1000L));
                        }

                        @Override
                        public RelativeLayout getCanvasLayout() {
                            return rlMainVideo;
                        }

                        @Override
                        public ViewGroup getCenterItemView(EnumCenterItemType itemType) {
                            return rlItemView;
                        }

                        @Override
                        public void notifyChanged() {
                        }

                        @Override
                        public RelativeLayout getContentLayout() {
                            return rlEditParent;
                        }

                        @Override
                        public ScrollView getScrollView() {
                            return mScrollView;
                        }
                    });
                    // editHandler is the base-class reference that handEvent reads, so it must
                    // point at this same handler.
                    editHandler = editor;
                    editor.initCoverList(rlBottomAction);
                    setupDragLayout(editor);
                    llBottomAction.setLayoutTransition(MediaFileUtils.createLayoutTransition(CoverActivity.this, DensityUtils.dp2px(CoverActivity.this, 62.0f)));
                    if (vResolution != null) {
                        vResolution.setNvsTimeline(editor.getTimeline());
                    }
                    // The editor starts stopped. The saved album flag then picks the radio button
                    // and mode, and an album cover is shown and handed to the editor only when its
                    // asset exists.
                    editor.stopPlayback();
                    if (mediaAssetsComposition.coverImageFromAlbum) {
                        if (mediaAssetsComposition.coverAsset != null) {
                            Glide.with(getBaseContext()).load(mediaAssetsComposition.getUrl(mediaAssetsComposition.coverAsset)).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).into(ivCoverImage);
                            editor.setCoverPath(mediaAssetsComposition.getUrl(mediaAssetsComposition.coverAsset));
                        }
                        rgFunction.check(R.id.rb_select_from_photo);
                    } else {
                        rgFunction.check(R.id.rb_select_from_video);
                    }
                    switchCoverMode(mediaAssetsComposition.coverImageFromAlbum ? R.id.rb_select_from_photo : R.id.rb_select_from_video);
                }
            }
        });
        rlVideo.requestLayout();
    }

    /**
     * Album mode (setMode 1) stops playback and shows the static cover image in place of the
     * timeline. Video mode (setMode 0) shows the timeline and center marker. The play button is
     * hidden in both, and any other id changes nothing. editor must be non-null.
     */
    private void switchCoverMode(int checkId) {
        if (checkId == R.id.rb_select_from_photo) {
            editor.stopIfPlaying();
            ivVideoPlay.setVisibility(View.GONE);
            viewCenterPosition.setVisibility(View.GONE);
            editor.setMode(1);
            mTimeLineEditorLayout.setVisibility(View.GONE);
            ivCoverImage.setVisibility(View.VISIBLE);
        } else if (checkId == R.id.rb_select_from_video) {
            ivVideoPlay.setVisibility(View.GONE);
            viewCenterPosition.setVisibility(View.VISIBLE);
            editor.setMode(0);
            mTimeLineEditorLayout.setVisibility(View.VISIBLE);
            ivCoverImage.setVisibility(View.GONE);
        }
    }

    private void loadCompositionAsync() {
        // Composition loading runs on the application executor, and loadComposition posts back to
        // handler for UI work.
        JFTBaseApplication.instance.getExecutor().execute(this::loadComposition);
    }

    private void loadComposition() {
        // Runs off the main thread. The composition is opened from the output path for
        // templateFile and marked as a cover composition.
        mediaAssetsComposition = new TemplateMediaAssetsComposition(MediaFileHelper.getOrCreateOutputPath(templateFile));
        mediaAssetsComposition.isCover = true;
        // A non-positive factor falls back to 1: 0 or -2 gives scale 1, while 1.5 is kept.
        PathConfig.scale = mediaAssetsComposition.pixelPerMicrosecondFactor <= 0 ? 1f : mediaAssetsComposition.pixelPerMicrosecondFactor;
        if (mediaAssetsComposition.getAssets().isEmpty() && !mediaAssetsComposition.getAssets().isEmpty()) {
            mediaAssetsComposition.customRatio = mediaAssetsComposition.quality.applyRatio(mediaAssetsComposition.getAssets().get(0).getDimension());
        }
        mediaAssetsComposition.setOriginCustomRatio(mediaAssetsComposition.customRatio);
        // When an original-image file exists at the stored cover path with coverImg.jpg replaced
        // by assets/coverImg_origin.jpg (replaceAll reads the first argument as a regular
        // expression), the cover asset is rebuilt on it, starting at 0 and keeping the old
        // duration.
        if (mediaAssetsComposition.coverAsset != null) {
            String path = mediaAssetsComposition.getUrl(mediaAssetsComposition.coverAsset);
            String srcPath = path.replaceAll("coverImg.jpg", "assets/coverImg_origin.jpg");
            File file = new File(srcPath);
            if (file.exists()) {
                mediaAssetsComposition.coverAsset = new MediaAsset(srcPath, new TimeRange(0, mediaAssetsComposition.coverAsset.range.duration), mediaAssetsComposition.editorDirectory);
            }
        }
        // UI-thread work resumes through handler, and the TranscodeManager call made there passes
        // onCompositionReady as its completion callback.
        handler.post(this::openMediaPicker);
    }

    private void openMediaPicker() {
        TranscodeManager.getInstance().convertAssets(this, mediaAssetsComposition,
                mediaAssetsComposition.getAssets(), this::onCompositionReady);
    }

    /**
     * Runs on a background thread. The grab time is clamped to 1000 before the timeline end: with
     * duration 5,000,000 and playhead 5,000,000 it gives 4,999,000, while a playhead of 2,000,000
     * is used as is.
     */
    private void generateCoverFrame() {
        try {
            long currentTime = Math.min(editor.getTimeline().getDuration() - 1000L, editor.getCurrentTime());
            Bitmap bitmap = NvsStreamingContext.getInstance().grabImageFromTimeline(editor.getTimeline(), currentTime, new NvsRational(1, 1));
            // An empty editor directory is replaced by the default output path so the file has a
            // destination.
            if (TextUtils.isEmpty(mediaAssetsComposition.editorDirectory)) {
                mediaAssetsComposition.editorDirectory = MediaFileHelper.getOrCreateOutputPath("");
            }
            // The previous cover file is deleted only after the new one is written.
            String sourcePath = null;
            if (mediaAssetsComposition.coverAsset != null) {
                sourcePath = mediaAssetsComposition.getUrl(mediaAssetsComposition.coverAsset);
            }
            // A random UUID name keeps the new file from overwriting the previous cover, which is
            // deleted only after the save succeeds.
            String coverFilePath = UUID.randomUUID().toString() + ".jpg";
            if (MediaFileUtils.saveBitmap(this, bitmap, mediaAssetsComposition.editorDirectory, coverFilePath, false)) {
                if (sourcePath != null && StringUtils2.isFileExists(sourcePath)) {
                    new File(sourcePath).delete();
                }
                // Composition and UI changes run back on the main thread. On a failed save or any
                // exception, only the loading indicator is dismissed and the previous cover stays.
                MainThreadHelper.getInstance().runOnMain(() -> {
                    applyCoverPath(FileUtils.joinPaths(mediaAssetsComposition.editorDirectory, coverFilePath));
                });
            } else {
                MainThreadHelper.getInstance().runOnMain(() -> dismissLoadingLater());
            }
        } catch (Exception exception) {
            LogUtils.exception(logTag, exception);
            MainThreadHelper.getInstance().runOnMain(() -> dismissLoadingLater());
        }
    }
}
