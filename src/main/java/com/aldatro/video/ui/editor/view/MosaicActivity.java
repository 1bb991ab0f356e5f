/*
 * Lets the user place a mosaic box over a single video and export the result. initData sets up a
 * tap detector on the player, builds the timeline and mosaic-layer controllers, then starts a
 * ClipEditor on the one URL from the intent. The editor's progress callback drives the time
 * labels, the timeline scroll and whether the mosaic overlay shows. Toolbar clicks all go through
 * onViewClick, which plays or pauses, exports, adds or deletes a mosaic layer, or resizes the
 * selected one. Dragging the MosaicView box turns its edges into an LSORect that is written to the
 * controller's mosaic layer.
 */
package com.aldatro.video.ui.editor.view;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.lansosdk.box.LSOLayer;
import com.lansosdk.box.LSORect;
import com.lansosdk.videoeditor.LSOEditPlayer;
import com.aldatro.video.R;
import com.aldatro.video.base.JFTBaseActivity;
import com.aldatro.video.ui.editor.clip.ClipEditor;
import com.aldatro.video.ui.editor.factory.TimelineController;
import com.aldatro.video.ui.editor.factory.MosaicLayerController;
import com.aldatro.video.ui.edit.imagefix.AspectRatio;
import com.aldatro.video.utils.TimeFormatUtils;
import com.aldatro.video.utils.StatusBarUtils;
import com.aldatro.video.widget.InputDialogBuilder;
import com.aldatro.video.widget.dragview.CropView;
import com.aldatro.video.widget.MosaicView;

import java.util.ArrayList;
import java.util.List;

/**
 * Registered at this path so the router can open it, with the video passed as the "videoUrl"
 * extra.
 */
@Route(path = "/ui/other/MosaicActivity")
public class MosaicActivity extends JFTBaseActivity {
    @BindView(R.id.ivClose)
    ImageView ivClose;
    @BindView(R.id.btnOutput)
    Button btnOutput;
    @BindView(R.id.videoView)
    RelativeLayout videoView;

    @BindView(R.id.concatCompView)
    LSOEditPlayer concatCompView;

    @BindView(R.id.rlMainVideo)
    RelativeLayout rlMainVideo;
    @BindView(R.id.tvCurrentTotal)
    TextView tvCurrentTotal;
    @BindView(R.id.tvSplit)
    TextView tvSplit;
    @BindView(R.id.tvCurrentTime)
    TextView tvCurrentTime;
    @BindView(R.id.ivVideoPlay)
    ImageView ivVideoPlay;
    @BindView(R.id.addMosaic)
    TextView addMosaic;
    @BindView(R.id.llCenterBitmap)
    LinearLayout llCenterBitmap;
    @BindView(R.id.llCenterMusic)
    LinearLayout llCenterMusic;
    @BindView(R.id.rlAllImgs)
    RelativeLayout rlAllImgs;
    @BindView(R.id.rlMusicContent)
    HorizontalScrollView rlMusicContent;
    @BindView(R.id.rlClipContainer)
    ViewGroup rlClipContainer;
    @BindView(R.id.rlCenterParent)
    RelativeLayout rlCenterParent;
    @BindView(R.id.ivDelete)
    ImageView ivDelete;
    @BindView(R.id.cropView)
    CropView cropView;
    @BindView(R.id.mosaicView)
    MosaicView mosaicView;
    @BindView(R.id.rb_show_rect)
    CheckBox rbShowRect;
    @BindView(R.id.ivSize)
    ImageView ivSize;
    @BindView(R.id.bannerContainer)
    FrameLayout bannerContainer;

    /**
     * Wraps the player for one clip list; created in setupPlayer and used for play, pause and
     * export.
     */
    private ClipEditor playbackController;
    private TimelineController timelineController;
    private MosaicLayerController mosaicLayerController;
    /**
     * Filled from the "videoUrl" intent extra by the router injector; initData passes it on as the
     * only source video.
     */
    @Autowired
    public String videoUrl;
    /**
     * Last box reported by MosaicView, as left, top, right and bottom; only onMove writes it.
     */
    private LSORect mosaicRect;
    /**
     * Whether the play button shows pause; flipped on each play click and reset by the timeline's
     * onStopped.
     */
    private boolean isPlaying = false;
    /**
     * Track view built in addMusicTrack; it stays null until the player reports its layers, and it
     * is handed to the mosaic controller when a layer is added.
     */
    private View musicTrackView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mosaic_movie);
        ButterKnife.bind(this);
        showRightText(getResources().getString(R.string.output));
        loadBannerAd(bannerContainer, getResources().getString(R.string.mosaic_banner_id), 300, 45);
        hideAd(bannerContainer);
    }

    @Override
    public void initViews(View... views) {
        super.initViews(views);
        setTitleVisible(false);
        StatusBarUtils.setLightStatusBar(false, this);
    }

    @Override
    public void initData() {
        super.initData();
        // Single taps on the player are forwarded to the mosaic controller; the null check skips
        // taps while no controller exists.
        final GestureDetector gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (mosaicLayerController != null)
                    mosaicLayerController.onSingleTap();
                return true;
            }
        });
        concatCompView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                gestureDetector.onTouchEvent(event);
                // Returning true consumes every touch, so the player view gets no other touch
                // handling, and the detector sees the whole sequence it needs to recognise a tap.
                return true;
            }
        });
        // Controllers must exist before the player starts, because the player's progress callback
        // reads timelineController and mosaicLayerController without null checks.
        initControllers();
        // The editor takes a list, here holding just the one intent URL; a missing extra puts null
        // in it.
        List<String> originList = new ArrayList<>();
        originList.add(videoUrl);
        setupPlayer(originList);
        // Shows or hides the box by hand; the next progress tick can override this, as onProgress
        // re-applies its own rule.
        rbShowRect.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mosaicView.setVisibility(View.VISIBLE);
                } else {
                    mosaicView.setVisibility(View.GONE);
                }
            }
        });
    }

    private void setupPlayer(List<String> originList) {
        // The clip is laid out at 9:16; onLayersReady builds the timeline track, and onProgress
        // keeps the screen in step with playback.
        playbackController = new ClipEditor(concatCompView, this, originList, AspectRatio.RADIO_9_16, new ClipEditor.ConcatListener(){
            @Override
            public void onLayersReady(List<LSOLayer> musicLayerList) {
                addMusicTrack(musicLayerList);
            }

            @Override
            public void onProgress(long currentPosition, long totalDurationUs) {
                // Positions are microseconds, since the timeline's seek compares them with
                // getDurationUs, so dividing by 1000 gives milliseconds: 5,500,000 becomes 5500
                // before formatting.
                tvCurrentTime.setText(TimeFormatUtils.formatClock(currentPosition / 1000));
                tvCurrentTotal.setText(TimeFormatUtils.formatClock(totalDurationUs / 1000));
                timelineController.updateProgress(currentPosition, totalDurationUs);
                // The timeline controller turns position and total into a pixel offset, so the
                // track scrolls along with the play head.
                rlMusicContent.scrollTo(timelineController.computeScrollX(currentPosition, totalDurationUs), 0);

                // The box shows only when the checkbox is ticked, a mosaic layer is selected and
                // that layer is the one under the play head; otherwise it is hidden on every tick.
                if(rbShowRect.isChecked() && mosaicLayerController.getSelectedLayer() != null) {
                    if (mosaicLayerController.getSelectedLayer() == timelineController.getCurrentLayer())
                        mosaicView.setVisibility(View.VISIBLE);
                    else
                        mosaicView.setVisibility(View.GONE);
                } else {
                    mosaicView.setVisibility(View.GONE);
                }
            }
        });

        concatCompView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                concatCompView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    /**
     * 设置音频轨
     */
    @SuppressLint("NewApi")
    private void addMusicTrack(List<LSOLayer> musicLayerList) {
        RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        // Builds the track view from the player's layers and adds it under llCenterMusic;
        // musicTrackView is kept for later mosaic layers.
        musicTrackView = timelineController.createTimelineView(this, concatCompView, musicLayerList);
        llCenterMusic.addView(musicTrackView);
        final HorizontalScrollView musicScrollView = timelineController.getScrollView();
        // Touches on the outer scroll view are copied to the listener built for the timeline's own
        // scroll view.
        final View.OnTouchListener touchListener = getTouchListener(musicScrollView);
        rlMusicContent.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (touchListener != null)
                    touchListener.onTouch(v, event);
                // Returning false lets rlMusicContent still handle the touch and scroll itself.
                return false;
            }
        });

        // View.setOnScrollChangeListener exists from API level 23, which is why lint's NewApi
        // check is suppressed on this method; each scroll is reported to the timeline as if its
        // own scroll view had moved.
        rlMusicContent.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                if (timelineController.getScrollChangeListener() != null)
                    timelineController.getScrollChangeListener().onScrollChange(musicScrollView, scrollX, scrollY, oldScrollX, oldScrollY);
            }
        });
    }

    @Override
    @OnClick({R.id.ivClose, R.id.ivVideoPlay, R.id.btnOutput, R.id.addMosaic, R.id.ivDelete, R.id.ivSize})
    public void onViewClick(View view) {
        switch (view.getId()) {
            case R.id.ivClose:
                showExitDialog();
                break;
            case R.id.ivVideoPlay:
                // The flag flips first, so true here means the user just asked to play;
                // startPlayback and pausePlayback set the icon again.
                isPlaying = !isPlaying;
                ivVideoPlay.setImageResource(isPlaying?R.drawable.pause: R.drawable.play);
                if(isPlaying) {// 播放
                    startPlayback();
                } else {// 暂停
                    pausePlayback();
                }
                break;
            case R.id.btnOutput:
                // Export is given the localized output label; what it produces is decided inside
                // ClipEditor.
                playbackController.export(getResources().getString(R.string.output));
                break;
            case R.id.addMosaic:
                // showMosaicEditor runs whether or not a new layer was added.
                tryAddMosaicLayer();
                showMosaicEditor();
                break;
            case R.id.ivDelete:
                mosaicLayerController.deleteSelectedLayer();
                break;
            case R.id.ivSize:
                // Resizing is only asked for when a layer is selected; deleting leaves that check
                // to the controller.
                if (mosaicLayerController.getSelectedLayer() != null) {
                    mosaicLayerController.adjustSelectedSize();
                }
                break;
        }
    }

    /**
     * The timeline's current layer decides whether a mosaic may be added; if not, a toast with the
     * already-mosaic tip is shown instead.
     */
    private void tryAddMosaicLayer() {
        if(mosaicLayerController.canAddMosaic(timelineController.getCurrentLayer())) {
            // musicTrackView is still null if the player has not yet reported its layers.
            mosaicLayerController.addMosaicLayer(rlMusicContent, llCenterBitmap, rlCenterParent, musicTrackView, timelineController.getCurrentLayer());
        } else {
            showToast(getString(R.string.already_mosaic_tip));
        }
    }

    private void showMosaicEditor() {
        // Both overlays take the player's current pixel size so their coordinates line up with the
        // video; before layout both sizes would be 0.
        ViewGroup.LayoutParams params = cropView.getLayoutParams();
        params.width = concatCompView.getWidth();
        params.height = concatCompView.getHeight();
        cropView.setLayoutParams(params);

        ViewGroup.LayoutParams params2 = mosaicView.getLayoutParams();
        params2.width = concatCompView.getWidth();
        params2.height = concatCompView.getHeight();
        mosaicView.setVisibility(View.VISIBLE);
        mosaicView.setLayoutParams(params2);
        mosaicView.setOnMoveListener(new MosaicView.OnMoveListener() {
            @Override
            public void onMove(float left, float top, float right, float bottom) {
                // Each move replaces mosaicRect with the box's new edges and, when the controller
                // has a mosaic layer, applies it to that layer at once; without one the box is
                // only stored.
                mosaicRect = new LSORect(left, top, right, bottom);
                if (mosaicLayerController.getMosaicLayer() != null) {
                    mosaicLayerController.getMosaicLayer().setMosaicRect(mosaicRect);
                }
            }
        });
    }

    /**
     * Pause and play keep the icon, the player and the timeline in step; onStopped resets only the
     * flag and the icon.
     */
    private void pausePlayback() {
        ivVideoPlay.setImageResource(R.drawable.play);
        playbackController.pause();
        timelineController.setPlaying(false);
    }

    private void startPlayback() {
        ivVideoPlay.setImageResource(R.drawable.pause);
        playbackController.play();
        timelineController.setPlaying(true);
    }

    /**
     * Builds the timeline, set not editable, and then the mosaic controller, both on the same
     * player view.
     */
    private void initControllers() {
        timelineController = new TimelineController<LSOLayer>(this, concatCompView, new TimelineController.TimelineListener<LSOLayer>(){
            @Override
            public void onProgress(long currentPositionUs, long totalDurationUs) {
                tvCurrentTime.setText(TimeFormatUtils.formatClock(currentPositionUs / 1000));
                tvCurrentTotal.setText(TimeFormatUtils.formatClock(totalDurationUs / 1000));
                // Progress reported by the timeline updates the labels and seeks the player to
                // that position.
                seekTo(currentPositionUs);
            }

            @Override
            public void onStopped(String deletePoint) {
                // When playback stops, the button returns to its play state, so the next click
                // starts playing again.
                isPlaying = false;
                ivVideoPlay.setImageResource(R.drawable.play);
            }

            @Override
            public void onLayerSelected(LSOLayer musicLayer) {}

            @Override
            public void onCutChanged(LSOLayer musicLayer, long startTimeUs, long stopTimeUs) {}

            @Override
            public void seekTo(long positionUs) {
                // Positions past the player's duration are ignored rather than clamped, and
                // nothing happens once concatCompView is null.
                if(concatCompView != null && positionUs <= concatCompView.getDurationUs())
                    concatCompView.seekToTimeUs(positionUs);
            }
        });
        timelineController.setEditable(false);

        mosaicLayerController = new MosaicLayerController<LSOLayer>(this, concatCompView, new MosaicLayerController.LayerSelectListener(){
            @Override
            public void onLayerSelected(LSOLayer mosaicLayer) {
                // postInvalidate posts a redraw of the box for the next frame and may be called
                // from any thread.
                mosaicLayerController.updateSelection();
                mosaicView.postInvalidate();
            }
        });
    }

    /**
     * Asks before leaving; the dialog cannot be dismissed by back or by an outside tap, so one of
     * its buttons must be chosen.
     */
    private void showExitDialog() {
        final InputDialogBuilder confirmDialog = new InputDialogBuilder(this);
        confirmDialog.create();
        confirmDialog.setCancelable(false);
        confirmDialog.setNegativeButton(getResources().getString(R.string.editor_cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDialog.dismiss();
            }
        });
        confirmDialog.setPositiveButton(getResources().getString(R.string.exit), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDialog.dismiss();
                // Exit dismisses the dialog first, then finishes the activity.
                finish();
            }
        });
        confirmDialog.setTitle(getResources().getString(R.string.tips));
        confirmDialog.setMessage(getResources().getString(R.string.cancel_edit_tips));
        confirmDialog.setCanceledOnTouchOutside(false);
        confirmDialog.show();
    }
}
