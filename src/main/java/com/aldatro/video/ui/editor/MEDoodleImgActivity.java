/*
 * Lets the user place pictures over one video shown at 9:16 in an LSOEditPlayer. initData builds
 * the TimelineController and a FilterEditor, then hands the single videoUrl path to a ClipEditor.
 * When ClipEditor reports layers, addLayers adds a timeline view and links the outer scroll view
 * to it, and each progress callback updates the labels, the timeline and the scroll position.
 * Clicks arrive through onViewClick for export, close, play/pause, picking a picture and deleting
 * the selected one. The playing flag is shared by the play button and the timeline's stop
 * callback, which keep it and the icon in step.
 */
package com.aldatro.video.ui.editor;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.google.android.gms.ads.AdView;
import com.lansosdk.box.LSOLayer;
import com.lansosdk.videoeditor.LSOEditPlayer;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnResultCallbackListener;
import com.aldatro.video.R;
import com.aldatro.video.base.JFTBaseActivity;
import com.aldatro.video.ui.editor.clip.ClipEditor;
import com.aldatro.video.ui.editor.factory.FilterEditor;
import com.aldatro.video.ui.editor.factory.TimelineController;
import com.aldatro.video.ui.edit.imagefix.AspectRatio;
import com.aldatro.video.utils.MediaFileUtils;
import com.aldatro.video.utils.StatusBarUtils;
import com.aldatro.video.utils.TimeFormatUtils;
import com.aldatro.video.widget.InputDialogBuilder;

import java.util.ArrayList;
import java.util.List;

@Route(path = "/ui/other/MEDoodleImgActivity")
public class MEDoodleImgActivity extends JFTBaseActivity {
    LSOEditPlayer concatCompView;
    Button btnOutput;
    RelativeLayout videoView;
    RelativeLayout rlMainVideo;
    TextView tvCurrentTotal;
    TextView tvSplit;
    TextView tvCurrentTime;
    LinearLayout llCenterBitmap;
    LinearLayout llCenterMusic;
    RelativeLayout rlAllImgs;
    HorizontalScrollView rlMusicContent;
    ViewGroup rlClipContainer;
    RelativeLayout rlCenterParent;

    ImageView ivClose;
    ImageView ivDelete;

    /**
     * Only this one path is put in the list for ClipEditor; a null extra is passed on as a null
     * entry.
     */
    public @Autowired
    String videoUrl;
    private TimelineController timelineController;
    FrameLayout bannerContainer;
    AdView bottomAdView;


    /**
     * True while playback was last started from the play button; onStopped sets it back to false.
     */
    private boolean playing = false;
    /**
     * Handles picture overlays: addImage adds one, iv_delete removes the selected one, and a
     * single tap on the player clears the selection.
     */
    private FilterEditor imageController;

    ImageView ivVideoPlay;
    TextView addImage;
    /**
     * Assigned in setupConcatPreview; export, play and pause all go through it.
     */
    private ClipEditor concatManager;
    /**
     * Timeline view created in addLayers and passed to addBitmapLayer; null until the layers are
     * ready.
     */
    private View layerView;

    @Override
    public void initData() {
        super.initData();
        // setupTimeline must come first, because the ClipEditor callbacks set up next use
        // timelineController.
        setupTimeline();
        List<String> paths = new ArrayList<>();
        paths.add(videoUrl);
        setupConcatPreview(paths);
        final GestureDetector tapDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (imageController != null) {
                    imageController.clearSelection();
                }
                return true;
            }
        });
        concatCompView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes every event, so the detector gets the full down and up
                // sequence that onSingleTapUp needs.
                tapDetector.onTouchEvent(event);
                return true;
            }
        });
    }


    /**
     * setOnScrollChangeListener exists only from API 23; the annotation silences lint's check for
     * it.
     */
    @SuppressLint("NewApi")
    private void addLayers(List<LSOLayer> colorMattingLayerList) {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layerView = timelineController.createTimelineView(this, concatCompView, colorMattingLayerList);
        llCenterMusic.addView(layerView);
        // The timeline's own scroll view and its touch listener are fetched once and captured by
        // the listeners below.
        HorizontalScrollView scrollView = timelineController.getScrollView();
        View.OnTouchListener touchListener = getTouchListener(scrollView);
        // Forward touches to the timeline's listener without consuming them
        rlMusicContent.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (touchListener != null) {
                    touchListener.onTouch(v, event);
                }
                return false;
            }
        });
        rlMusicContent.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(final View v, final int scrollX, final int scrollY,
                                       final int oldScrollX, final int oldScrollY) {
                // Scrolls of the outer view are passed on with the timeline's scroll view as the
                // source, and only when the controller has a listener.
                if (timelineController.getScrollChangeListener() != null) {
                    timelineController.getScrollChangeListener().onScrollChange(scrollView, scrollX, scrollY, oldScrollX, oldScrollY);
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_m_e_doodle_img);
        ButterKnife.bind(this);
        // The banner is requested into bannerContainer, and the container is then hidden straight
        // away.
        loadBannerAd(bannerContainer, getResources().getString(R.string.ad_draw_line), 300, 45);
        hideAd(bannerContainer);
    }

    @Override
    public void onViewClick(View view) {
        // Called by the debounced click listeners that MEDoodleImgActivity_ViewBinding sets on the
        // five handled ids.
        switch (view.getId()) {
            case R.id.btn_output:
                concatManager.export(getResources().getString(R.string.title_draw_line));
                break;
            case R.id.iv_close:
                showExitDialog();
                break;
            case R.id.iv_video_play:
                // The flag flips first, so the icon and the branch below both read the new state.
                playing = !playing;
                ivVideoPlay.setImageResource(playing ? R.drawable.ic_video_pause : R.drawable.ic_video_play);
                if (playing) {
                    startPlayback();
                } else {
                    pausePlayback();
                }
                break;
            case R.id.addImage:
                // Only the first returned item is used; a null or empty result does nothing, and
                // any exception while adding the layer is printed and dropped.
                MediaFileUtils.pickImage(this, 1, new OnResultCallbackListener<LocalMedia>() {
                    @Override
                    public void onResult(final List<LocalMedia> result) {
                        try {
                            if (result != null && result.size() > 0) {
                                LocalMedia localMedia = result.get(0);
                                imageController.addBitmapLayer(rlMusicContent, llCenterBitmap, rlCenterParent, layerView, localMedia);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                break;
            case R.id.iv_delete:
                imageController.deleteSelectedLayer();
                break;
        }
    }

    /**
     * Icon, player and timeline are moved together; the playing flag is left to the caller.
     */
    private void pausePlayback() {
        ivVideoPlay.setImageResource(R.drawable.ic_video_play);
        concatManager.pause();
        timelineController.setPlaying(false);
    }

    private void startPlayback() {
        ivVideoPlay.setImageResource(R.drawable.ic_video_pause);
        concatManager.play();
        timelineController.setPlaying(true);
    }

    private void setupTimeline() {
        timelineController = new TimelineController<>(this, concatCompView, new TimelineController.TimelineListener() {
            @Override
            public void onLayerSelected(LSOLayer layer) {

            }

            @Override
            public void onCutChanged(LSOLayer layer, long timePoint, long curDuration) {
            }

            @Override
            public void seekTo(long currentPositionUs) {
                // Seeks past the end are ignored: with a duration of 10,000,000 us, a request for
                // 10,000,001 us does nothing, while exactly 10,000,000 is accepted.
                if (currentPositionUs <= concatCompView.getDurationUs()) {
                    concatCompView.seekToTimeUs(currentPositionUs);
                }
            }

            @Override
            public void onProgress(long durationTimeUs, long totalDurationUs) {
                tvCurrentTime.setText(TimeFormatUtils.formatClock(durationTimeUs / 1000));
                tvCurrentTotal.setText(TimeFormatUtils.formatClock(totalDurationUs / 1000));
                // After the labels change, the same position goes through the bounds check in
                // seekTo above.
                this.seekTo(durationTimeUs);
            }

            @Override
            public void onStopped(String key) {
                // Resetting the flag means the next tap on play starts playback rather than
                // pausing.
                playing = false;
                ivVideoPlay.setImageResource(R.drawable.ic_video_play);
            }
        });
        // Applied right after construction, before addLayers creates any timeline view.
        timelineController.setEditable(false);

        // All four FilterEditor callbacks are empty; overlay work is driven by the addBitmapLayer
        // and deleteSelectedLayer calls in onViewClick.
        imageController = new FilterEditor<>(this, concatCompView, new FilterEditor.ImageClipListener() {

            @Override
            public void seekTo(long currentPositionUs) {

            }

            @Override
            public void onStopped(String key) {

            }

            @Override
            public void onProgress(long durationTimeUs, long totalDurationUs) {
            }

            @Override
            public void onLayerSelected(LSOLayer layer) {

            }
        });
    }

    @Override
    public void initViews(View... views) {
        super.initViews(views);
        // The title views are bound by super.initViews (at the first resume), not in onCreate.
        setTitleText2(getResources().getString(R.string.title_draw_line));
        setTitleVisible(false);
        StatusBarUtils.setLightStatusBar(false, this);

    }

    private void showExitDialog() {
        final InputDialogBuilder exitDialog = new InputDialogBuilder(MEDoodleImgActivity.this);
        exitDialog.create();
        // Back and outside-tap cancelling are both turned off, and confirm dismisses the dialog
        // before finishing the activity.
        exitDialog.setCancelable(false);
        exitDialog.setNegativeButton(getResources().getString(R.string.cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitDialog.dismiss();
            }
        });
        exitDialog.setPositiveButton(getResources().getString(R.string.confirm), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitDialog.dismiss();
                finish();
            }
        });
        exitDialog.setTitle(getResources().getString(R.string.cancel_edit));
        exitDialog.setMessage(getResources().getString(R.string.clip_cancel_tip));
        exitDialog.setCanceledOnTouchOutside(false);
        exitDialog.show();
    }

    private void setupConcatPreview(List<String> paths) {
        concatManager = new ClipEditor(concatCompView, this, paths, AspectRatio.RADIO_9_16, new ClipEditor.ConcatListener() {
            @Override
            public void onLayersReady(final List<LSOLayer> layerList) {
                addLayers(layerList);
            }

            @Override
            public void onProgress(long currentPositionUs, long durationUs) {
                tvCurrentTime.setText(TimeFormatUtils.formatClock(currentPositionUs / 1000));
                tvCurrentTotal.setText(TimeFormatUtils.formatClock(durationUs / 1000));
                // Each progress tick moves the timeline and scrolls the outer view to the matching
                // x, which in turn fires the scroll listener set in addLayers.
                timelineController.updateProgress(currentPositionUs, durationUs);
                rlMusicContent.scrollTo(timelineController.computeScrollX(currentPositionUs, durationUs), 0);
            }

        });
    }
}
