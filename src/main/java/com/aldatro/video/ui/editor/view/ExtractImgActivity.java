/*
 * Screen for pulling still frames out of one video: it previews the clip, lets the user scrub and
 * zoom a timeline, and captures frames into a horizontal thumbnail list. The composition is built
 * from videoUrl first, and after the first layout pass of rlVideo it feeds a FrameCaptureHandler,
 * which then owns playback, seeking, the captured-frame cache and export. The handler reports back
 * through a listener that refreshes the thumbnails, the play/pause icon and the time labels.
 * Because the handler exists only once that layout callback succeeds, every use of it checks for
 * null first. Captured frames leave the screen either through an export dialog gated by login,
 * user readiness and reward ads, or through a save-then-navigate path to the long-puzzle editor.
 */
package com.aldatro.video.ui.editor.view;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Size;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.base.basemodule.baseadapter.RecyclerAdapter;
import com.base.basemodule.baseadapter.RecyclerViewHelper;
import com.base.basemodule.cache.DataCache;
import com.base.basetoolutilsmodule.density.DensityUtils;
import com.base.basetoolutilsmodule.log.LogUtils;
import com.aldatro.video.R;
import com.aldatro.video.base.JFTBaseActivity;
import com.aldatro.video.ui.edit.imagefix.KeyframeEditor;
import com.aldatro.video.ui.edit.imagefix.TimelineUtils;
import com.aldatro.video.ui.edit.handler.FrameCaptureHandler;
import com.aldatro.video.ui.edit.puzzle2.PuzzleLongActivity;
import com.aldatro.video.ui.edit.timeline.TouchScaleView;
import com.aldatro.video.ui.edit.view.ObservableScrollView;
import com.aldatro.video.ui.edit.view.TimelineEditorLayout;
import com.aldatro.video.ui.editor.bitmap.MediaFileHelper;
import com.aldatro.video.ui.template.model.MediaAsset;
import com.aldatro.video.ui.template.model.TemplateMediaAssetsComposition;
import com.aldatro.video.utils.MainThreadHelper;
import com.aldatro.video.utils.MediaFileUtils;
import com.aldatro.video.utils.MediaUtils2;
import com.aldatro.video.utils.PathConfig;
import com.aldatro.video.utils.StatusBarUtils;
import com.aldatro.video.utils.TimeFormatUtils;
import com.aldatro.video.utils.UserSession;
import com.aldatro.video.widget.InputDialog;
import com.meicam.sdk.NvsLiveWindowExt;
import com.meicam.sdk.NvsStreamingContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Route(path = "/ui/other/ExtractImgActivity")
public class ExtractImgActivity extends JFTBaseActivity {
    @BindView(R.id.iv_close)
    ImageView ivClose;
    @BindView(R.id.btnOutput)
    Button btnOutput;
    @BindView(R.id.rl_main_video)
    RelativeLayout rlMainVideo;
    @BindView(R.id.rl_video)
    RelativeLayout rlVideo;
    @BindView(R.id.live_window)
    NvsLiveWindowExt liveWindow;
    @BindView(R.id.banner_container)
    FrameLayout bannerContainer;
    @BindView(R.id.tv_current_total)
    TextView tvCurrentTotal;
    @BindView(R.id.tv_current_time)
    TextView tvCurrentTime;
    @BindView(R.id.iv_video_play)
    ImageView ivVideoPlay;
    @BindView(R.id.preview_view)
    View mPreviewView;
    @BindView(R.id.rl_edit_parent)
    RelativeLayout rlEditParent;
    @BindView(R.id.rl_content_items)
    ObservableScrollView rlContentItems;
    @BindView(R.id.rl_content_preview_items)
    ObservableScrollView rlContentPreviewItems;
    @BindView(R.id.timeline_canvas)
    TimelineEditorLayout mTimeLineEditorLayout;
    @BindView(R.id.touch_scale_view)
    TouchScaleView touchScaleView;
    /**
     * Filled from the "videoUrl" intent extra by the generated ARouter autowiring class; it is
     * read by initComposition and by the video-info check in the layout callback.
     */
    @Autowired
    public String videoUrl;
    @BindView(R.id.llPuzzleImg)
    View llPuzzleImg;
    @BindView(R.id.rv_items)
    RecyclerView rvItems;
    @BindView(R.id.btnTrack)
    View btnTrack;

    /**
     * Holds exactly one MediaAsset built from videoUrl; its canvas sizing drives the preview size.
     */
    private TemplateMediaAssetsComposition composition;
    private InputDialog exportDialog;
    /**
     * Stays null until the first global layout of rlVideo, and stays null for good if the video
     * info lookup fails or setup throws.
     */
    private FrameCaptureHandler<FrameCaptureHandler.FrameCaptureListener> frameCaptureHandler;
    /**
     * Items are (capture time, bitmap) entries; the list is replaced only by onFramesChanged and
     * never edited directly.
     */
    private RecyclerAdapter<Map.Entry<Long, Bitmap>> itemAdapter;

    /**
     * Builds the composition for the single source video and derives its aspect ratio from that
     * video's dimensions through the quality setting, then records the same value as the original
     * ratio.
     */
    private void initComposition() {
        composition = new TemplateMediaAssetsComposition(MediaFileHelper.getOrCreateOutputPath(""));
        composition.getAssets().add(new MediaAsset(videoUrl, TimelineUtils.getDefaultTimeRange(videoUrl), composition.editorDirectory));
        // After the add, the list holds at least one asset, so index 0 is the video just added.
        if (!composition.getAssets().isEmpty()) {
            composition.customRatio = composition.quality.applyRatio(composition.getAssets().get(0).getDimension());
            composition.setOriginCustomRatio(composition.customRatio);
        }
    }

    /**
     * Defers all handler setup until rlVideo has been measured, because the canvas size depends on
     * its real height.
     */
    private void initPreview() {
        rlVideo.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                try {
                    // The listener removes itself first, so the setup below runs only once even
                    // though later layouts fire the same observer again.
                    rlVideo.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    if (KeyframeEditor.getAvFileInfo(videoUrl) == null) {//如果获取不到视频相关信息的，直接退出
                        return;
                    }
                    // The available area is the full screen width by rlVideo's measured height;
                    // the composition fits its ratio inside that, and rlVideo is then resized to
                    // the fitted size.
                    Size lcdSize = new Size(DensityUtils.getScreenWidth(getApplicationContext()), rlVideo.getHeight());
                    Size canvasSize = composition.getEditCanvasSize(lcdSize.getWidth(), lcdSize.getHeight());
                    ViewGroup.LayoutParams layoutParams = rlVideo.getLayoutParams();
                    layoutParams.width = canvasSize.getWidth();
                    layoutParams.height = canvasSize.getHeight();
                    rlVideo.setLayoutParams(layoutParams);

                    // The same fitted canvas size is passed for both size parameters.
                    frameCaptureHandler = new FrameCaptureHandler<>(ExtractImgActivity.this, liveWindow, rlVideo, mTimeLineEditorLayout,
                            composition, canvasSize, canvasSize, new FrameCaptureHandler.FrameCaptureListener() {
                        @Override
                        public void onFramesChanged(HashMap<Long, Bitmap> frames) {
                            if (itemAdapter != null) {
                                // Copies the map's entries into a fresh list, so thumbnails follow
                                // the HashMap's iteration order, then scrolls to the last
                                // position.
                                itemAdapter.replaceData(new ArrayList<>(frames.entrySet()));
                                rvItems.scrollToPosition(frames.size() - 1);
                            }
                        }

                        @Override
                        public void onPlaybackStarted() {
                            showPlayIcon();
                        }

                        @Override
                        public void onPlaybackPaused() {
                            showPauseIcon();
                        }

                        @Override
                        public void onPositionChanged(long currentPosition, long totalDuration) {
                            // Both values are divided by 1000 before being formatted as a clock
                            // string.
                            tvCurrentTime.setText(TimeFormatUtils.formatClock(currentPosition / 1000));
                            tvCurrentTotal.setText(TimeFormatUtils.formatClock(totalDuration / 1000));
                        }

                        @Override
                        public void onPlaybackEnded() {
                            showPlayIcon();
                        }
                    });
                    // Both scroll views have fling and user scrolling turned off; they are moved
                    // only through scrollTo in seekTo.
                    setScrollEnabled(rlContentItems);
                    setScrollEnabled(rlContentPreviewItems);

                    mTimeLineEditorLayout.showEditTools();
                    mTimeLineEditorLayout.setCanShowSlideView(false);
                } catch (Exception e) {
                    // Any failure during setup is only logged, which leaves frameCaptureHandler
                    // null and the screen without playback.
                    LogUtils.exception(logTag, e);
                }
            }
        });
        // Requests a layout pass so the one-shot listener above is triggered.
        rlVideo.requestLayout();
    }

    /**
     * Sets up the captured-frame strip: tapping a thumbnail seeks to its capture time and the
     * delete icon asks the handler to drop that frame. The visible list changes only when the
     * handler calls onFramesChanged.
     */
    private void initItemList() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rvItems.setLayoutManager(linearLayoutManager);
        itemAdapter = new RecyclerAdapter<Map.Entry<Long, Bitmap>>(this, new int[]{R.layout.item_subtitle_photo}) {

            private void seekToItem(Map.Entry<Long, Bitmap> item, View view) {
                if (frameCaptureHandler != null) {
                    frameCaptureHandler.seek(item.getKey(), 0, true);
                }
            }
            private void removeItem(Map.Entry<Long, Bitmap> item, View view) {
                if (frameCaptureHandler != null) {
                    frameCaptureHandler.removeFrame(item);
                }
            }
            @Override
            protected void bindItem(RecyclerViewHelper helper, Map.Entry<Long, Bitmap> item) {
                helper.setImageBitmap2(R.id.iv_thumb, item.getValue());
                helper.getRootView().setOnClickListener((v) -> seekToItem(item, v));
                helper.setOnClickListener2(R.id.iv_delete, (v) -> removeItem(item, v));
            }
        };
        rvItems.setAdapter(itemAdapter);
    }

    /**
     * Zoom factor shared by all pinch callbacks, clamped to the 0.05 to 20 range and mirrored into
     * PathConfig.scale.
     */
    private float zoomLevel = 1.0f;
    /**
     * Turns off both flinging and scrolling on the given view.
     */
    private void setScrollEnabled(ObservableScrollView scrollView) {
        scrollView.setCanFling(false);
        scrollView.setCanScroll(false);
    }
    private void initTouchScale() {
        touchScaleView.setTouchScaleListener(new TouchScaleView.ScaleListener() {
            // Playback time captured when a pinch begins; each scale step scrolls back to it so
            // zooming stays anchored on the same moment.
            private long startTime = 0;
            private void updateTimelinePosition() {
                if (frameCaptureHandler != null && frameCaptureHandler.getVideoTrack() != null) {
                    // The timeline width is one screen width plus the track duration converted to
                    // pixels, and it is recomputed after each zoom change.
                    int duration = MediaFileUtils.timeToPixels(frameCaptureHandler.getVideoTrack().getDuration(), ExtractImgActivity.this);
                    int w = DensityUtils.getScreenWidth(ExtractImgActivity.this) + duration;
                    mTimeLineEditorLayout.getTimelineItemView().setAllWidths(w);
                }
            }
            @Override
            public void onPinchStart() {
                if (frameCaptureHandler != null) {
                    this.startTime = frameCaptureHandler.getCurrentTime();
                }
            }

            @Override
            public void onScale(float factor) {
                // Returns early when the level is already at a bound and the step pushes further
                // past it, so repeated pinches at a limit do no timeline work.
                if ((zoomLevel * factor <= 0.05)  && zoomLevel * 100 == 5)
                    return;
                if ((zoomLevel * factor >= 20)  && zoomLevel == 20)
                    return;
                // Multiplies the level by the step and clamps it, for example 15 × 1.5 = 22.5,
                // which becomes 20.
                zoomLevel *= factor;
                if (zoomLevel > 20)
                    zoomLevel = 20;
                else if (zoomLevel < 0.05)
                    zoomLevel = 0.05f;
                PathConfig.scale = zoomLevel <= 0 ? 1 : zoomLevel;//缩放级别0.05---20

                // Order matters: widths are updated for the new scale first, then the handler
                // rebuilds the timeline and scrolls back to startTime, and only then are the
                // thumbnail ranges refreshed.
                updateTimelinePosition();

                if (frameCaptureHandler != null) {
                    frameCaptureHandler.setupTimeline();

                    frameCaptureHandler.scrollToTime(startTime);
                }

                mTimeLineEditorLayout.refreshThumbnailRanges();
            }
        });
    }

    /**
     * Called for every timeline position change and moves both scroll views to the same pixel
     * offset for the time. During playback it updates the labels and seeks the player; otherwise
     * it only updates the handler's progress.
     */
    private void seekTo(long timeStamp, int type) {
        //拖动时间轴
        rlContentItems.scrollTo(MediaFileUtils.timeToPixels(timeStamp, this), 0);
        rlContentPreviewItems.scrollTo(MediaFileUtils.timeToPixels(timeStamp, this), 0);
        if (frameCaptureHandler != null) {
            if (frameCaptureHandler.isPlaying()) {
                tvCurrentTime.setText(TimeFormatUtils.formatClock(timeStamp / 1000));
                tvCurrentTotal.setText(TimeFormatUtils.formatClock(frameCaptureHandler.getDuration2() / 1000));
                frameCaptureHandler.seekTo(timeStamp, 0);
            } else {
                frameCaptureHandler.updateProgress(timeStamp);
            }
        }
    }
    /**
     * Extra-button action of the export dialog: a logged-out user is sent to login, a logged-in
     * user whose session is not ready is sent to the VIP page, and nothing happens otherwise.
     */
    private void onExportClick(View view) {
        if (!isLoggedIn()) {
            requestLogin(true);
        } else if (!UserSession.getInstance().isReady()){
            showVipPage("ExtractImgActivity");
        }
    }

    /**
     * Exports all cached frames and sets the "isNotFirstExport" flag, which showExportDialog reads
     * to decide whether later exports go through the ad path.
     */
    private void onExportDone() {
        if (frameCaptureHandler == null)
            return;
        frameCaptureHandler.exportFrames();
        DataCache.getInstance().putBoolean("isNotFirstExport", true);
    }
    
    private void showPlayIcon() { ivVideoPlay.setImageResource(R.mipmap.icon_play); }

    private void showPauseIcon() { ivVideoPlay.setImageResource(R.mipmap.icon_pause); }

    private void showExitDialog() {
        new InputDialog(this, new InputDialog.InputCallback() {
            @Override
            public void sure(String msg) {
                finish();
            }

            @Override
            public void cancel() {
            }
        }, InputDialog.DialogType.EXIT, false).show();
    }

    /**
     * Export gate, checked in order: a handler must exist, at least one frame must be cached, and
     * a ready session exports straight away without a dialog. Otherwise a confirm dialog is shown.
     * For example, on a later export with the "isOutOfExportTime" throttle expired, confirming
     * plays a reward ad and exports when it closes, while on a first export confirming exports
     * directly.
     */
    private void showExportDialog(String adCode) {
        if (frameCaptureHandler == null) {
            return;
        }
        if (frameCaptureHandler.getCachedFrames().isEmpty()) {
            showToast("您需要先截取当前画面");
            return;
        }
        if (UserSession.getInstance().isReady()) {
            onExportDone();
            return;
        }
        boolean notFirstExport = DataCache.getInstance().getBoolean("isNotFirstExport");
        boolean isOutOfTime = MediaUtils2.isThrottleExpired("isOutOfExportTime");
        // The extra button also requires ads to be enabled, while the confirm branch below checks
        // only the first two flags.
        boolean showExtraButton = notFirstExport && isOutOfTime && isAdEnabled();
        exportDialog = new InputDialog(this, new InputDialog.InputCallback() {
            @Override
            public void sure(String msg) {
                if (notFirstExport && isOutOfTime) {// 广告逻辑
                    exportDialog.dismiss();
                    showRewardAd(new RewardCallback() {
                        @Override
                        public void onRewardVerified(Object bundle) {
                            // Both ad callbacks store the current time under the same key that
                            // isThrottleExpired reads, which restarts the throttle window.
                            DataCache.getInstance().putLong("isOutOfExportTime", System.currentTimeMillis());
                        }

                        @Override
                        public void onRewardClosed() {
                            onExportDone();
                            DataCache.getInstance().putLong("isOutOfExportTime", System.currentTimeMillis());
                        }
                    }, TextUtils.isEmpty(adCode) ? UserSession.getInstance().getAdText(2) : adCode);
                } else {
                    exportDialog.dismiss();
                    onExportDone();
                }
            }

            @Override
            public void cancel() {
            }
        }, InputDialog.DialogType.EXIT, showExtraButton);

        exportDialog.setHeadingText("全部导出？");

        exportDialog.setMessageText("全部导出的图片将使用无规则命名");

        exportDialog.setExtraButtonListener(this::onExportClick);
        // The cancel text switches between the two string resources depending on whether the extra
        // button is shown.
        exportDialog.setCancelText(getResources().getString(showExtraButton ? R.string.ad_image_to_template : R.string.export_setting));

        exportDialog.show();
    }

    /**
     * Requires at least two captured frames, saves them through the handler and hands the
     * resulting paths to the puzzle screen through its static field before navigating.
     */
    private void openPuzzleEditor() {
        if (frameCaptureHandler == null)
            return;
        if (frameCaptureHandler.getCachedFrames().size() <= 1) {
            showToast("请至少截取两张图片");
            return;
        }
        frameCaptureHandler.saveFrames(false, new FrameCaptureHandler.ExtractCallback() {
            @Override
            public void onResult(List<String> urls) {
                PuzzleLongActivity.selectedImagePaths = (ArrayList<String>) urls;
                // Navigation is posted to the main thread through MainThreadHelper.
                MainThreadHelper.getInstance().runOnMain(()-> ARouter.getInstance().build("/ui/func/PuzzleLongActivity").navigation());
            }
        });
    }

    @Override
    public void bindListeners() {
        super.bindListeners();

        // 初始化
        initComposition();
        initPreview();
    }

    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        setContentView(R.layout.activity_extract_img);
        // The @BindView fields are null until this bind, which needs the layout set on the line
        // above.
        ButterKnife.bind(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Listener teardown runs only if the handler was ever created; the shared streaming
        // context is stopped and its cached resources cleared in every case.
        if (frameCaptureHandler != null)
            frameCaptureHandler.unregisterEvents();
        NvsStreamingContext.getInstance().stop();
        NvsStreamingContext.getInstance().clearCachedResources(false);
    }

    @Override
    public void initViews(View... views) {
        super.initViews(views);
        setTitleVisible(false);
        StatusBarUtils.setLightStatusBar(false, this);

        // The banner is loaded into its container and then hidden right away.
        loadBannerAd(bannerContainer, UserSession.getInstance().getAdText(4), 300, 45);
        hideAd(bannerContainer);

        KeyframeEditor.setPressFeedback(llPuzzleImg);
        KeyframeEditor.setPressFeedback(btnTrack);

        initTouchScale();
        initItemList();

        // Every timeline position change is sent to seekTo; the type argument is passed through
        // unchanged.
        mTimeLineEditorLayout.addPositionChangeListener((l, type) -> seekTo(l, type));
        mTimeLineEditorLayout.addTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (frameCaptureHandler != null) {
                    // Any touch on the timeline enables playback on the handler; returning false
                    // leaves the touch event unconsumed for the timeline itself.
                    frameCaptureHandler.setPlaybackEnabled(true);
                }
                return false;
            }
        });
    }

    @Override
    @OnClick({R.id.iv_close, R.id.btnOutput, R.id.iv_video_play, R.id.llPuzzleImg, R.id.btnTrack})
    public void onViewClick(View view) {
        switch (view.getId()) {
            case R.id.iv_close:// 关闭当前页面
                showExitDialog();
                break;
            case R.id.btnOutput:
                // The export button passes the ad text at index 2 as the ad code for a possible
                // reward ad.
                showExportDialog(UserSession.getInstance().getAdText(2));
                break;
            case R.id.iv_video_play:
                if (frameCaptureHandler != null) {
                    frameCaptureHandler.togglePlayback();
                }
                break;
            case R.id.btnTrack:
                if (frameCaptureHandler != null) {
                    frameCaptureHandler.addCurrentFrame();
                }
                break;
            case R.id.llPuzzleImg:
                openPuzzleEditor();
                break;
        }
    }
}
