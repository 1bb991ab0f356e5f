/*
 * Hosts a video editing screen that plays the single video passed in through routing and shows a
 * scrollable track under the player. initData builds the track helper first and then the clip
 * editor. The clip editor's ready callback attaches the track view, and its progress callbacks
 * update the time labels, the track position and the scroll offset. The play button toggles the
 * shared isPlaying flag and drives both helpers, while the track helper's stop callback resets
 * that flag. btn1 picks one media file and inserts it into the player at time zero as a selected,
 * touchable layer.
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
import com.lansosdk.box.LSOAsset;
import com.lansosdk.box.LSOLayer;
import com.lansosdk.box.LSORect;
import com.lansosdk.box.OnAddAssetProgressListener;
import com.lansosdk.videoeditor.LSOEditPlayer;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnResultCallbackListener;
import com.aldatro.video.R;
import com.aldatro.video.base.JFTBaseActivity;
import com.aldatro.video.ui.editor.clip.ClipEditor;
import com.aldatro.video.ui.editor.factory.TimelineController;
import com.aldatro.video.ui.edit.imagefix.AspectRatio;
import com.aldatro.video.utils.MediaFileUtils;
import com.aldatro.video.utils.StatusBarUtils;
import com.aldatro.video.utils.TimeFormatUtils;
import com.aldatro.video.widget.InputDialogBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Registered under this path so ARouter can open the screen; the generated injector then fills
 * videoUrl.
 */
@Route(path = "/ui/other/SchoolmateActivity")
public class SchoolmateActivity extends JFTBaseActivity {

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
    @BindView(R.id.addImage)
    TextView addImage;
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
    @BindView(R.id.btn1)
    Button btn1;
    @BindView(R.id.btn2)
    Button btn2;
    @BindView(R.id.llDemo)
    LinearLayout llDemo;
    /**
     * Built by initMusicTrack. The clip editor's callbacks call into it, so it must exist before
     * initTimeline runs.
     */
    private TimelineController musicTrackHelper;
    private ClipEditor timelineController;
    private View musicTrackView;
    /**
     * Set by the generated injector from the "videoUrl" intent extra. It is null when the extra is
     * missing, and initData still adds it to the file list.
     */
    @Autowired
    public String videoUrl;
    /**
     * Tracks whether playback runs: the play button flips it, and the track helper's onStopped
     * callback resets it to false.
     */
    private boolean isPlaying = false;


    /**
     * Creates the track helper over the player. Its seek requests move the player, and its stop
     * callback restores the play icon.
     */
    private void initMusicTrack() {
        musicTrackHelper = new TimelineController(SchoolmateActivity.this, concatCompView, new TimelineController.TimelineListener() {
            @Override
            public void seekTo(long currentTimeUs) {
                // Seeks past the end are ignored: with a 10,000,000 µs duration, a request for
                // 10,500,000 µs leaves the player where it is.
                if (currentTimeUs <= concatCompView.getDurationUs()) {
                    concatCompView.seekToTimeUs(currentTimeUs);
                }
            }

            @Override
            public void onStopped(String filepath) {
                isPlaying = false;
                ivVideoPlay.setImageResource(R.drawable.ic_play);
            }

            @Override
            public void onCutChanged(LSOLayer layer, long startUs, long endUs) {

            }

            @Override
            public void onLayerSelected(LSOLayer layer) {

            }

            @Override
            public void onProgress(long currentTimeUs, long durationUs) {
                // Dividing by 1000 passes milliseconds to formatClock, so 2,500,000 µs becomes
                // 2500.
                tvCurrentTime.setText(TimeFormatUtils.formatClock(currentTimeUs / 1000));
                tvCurrentTotal.setText(TimeFormatUtils.formatClock(durationUs / 1000));
                // Forwards progress to this listener's own seekTo, so the player follows the track
                // under the same duration check.
                seekTo(currentTimeUs);
            }

        });
        musicTrackHelper.setEditable(false);
    }

    /**
     * pausePlayback and startPlayback keep the icon, the clip editor and the track helper in step.
     * They never touch isPlaying, which the caller must set.
     */
    private void pausePlayback() {
        ivVideoPlay.setImageResource(R.drawable.ic_play);
        timelineController.pause();
        musicTrackHelper.setPlaying(false);
    }
    private void startPlayback() {
        ivVideoPlay.setImageResource(R.drawable.ic_pause);
        timelineController.play();
        musicTrackHelper.setPlaying(true);
    }

    /**
     * Shows a confirmation that back presses and outside touches cannot dismiss. The negative
     * button only closes the dialog; the positive one closes it and finishes the activity.
     */
    private void showExitDialog() {
        InputDialogBuilder dialog = new InputDialogBuilder(SchoolmateActivity.this);
        dialog.create();
        dialog.setCancelable(false);
        dialog.setNegativeButton(getResources().getString(R.string.ensure), v -> dialog.dismiss());
        dialog.setPositiveButton(getResources().getString(R.string.exit), v -> {
            dialog.dismiss();
            SchoolmateActivity.this.finish();
        });
        dialog.setTitle(getResources().getString(R.string.Form_message));
        dialog.setMessage(getResources().getString(R.string.Exit_message));
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Builds the clip editor over the given files with AspectRatio.RADIO_9_16. When its layers are
     * ready, the track view is built from them, and each progress tick updates the labels, the
     * track helper and the track scroll.
     */
    private void initTimeline(List<String> files) {
        timelineController = new ClipEditor(concatCompView, SchoolmateActivity.this, files, AspectRatio.RADIO_9_16, new ClipEditor.ConcatListener() {
            @Override
            public void onLayersReady(List<LSOLayer> layers) {
                showMusicTrack(layers);
            }

            @Override
            public void onProgress(long currentTimeUs, long durationUs) {
                tvCurrentTime.setText(TimeFormatUtils.formatClock(currentTimeUs / 1000));
                tvCurrentTotal.setText(TimeFormatUtils.formatClock(durationUs / 1000));
                musicTrackHelper.updateProgress(currentTimeUs, durationUs);
                // Scrolls the track container horizontally to the offset the track helper computes
                // for the current time, keeping the vertical scroll at zero.
                rlMusicContent.scrollTo(musicTrackHelper.computeScrollX(currentTimeUs, durationUs), 0);
            }

        });
    }

    @Override
    public void initData() {
        // The track helper must be built before initTimeline, because the clip editor's callbacks
        // dereference musicTrackHelper. Both constructors receive concatCompView, so it must
        // already be bound.
        super.initData();
        initMusicTrack();
        ArrayList<String> files = new ArrayList<>();
        // The timeline always starts with exactly this one entry.
        files.add(videoUrl);
        initTimeline(files);

        GestureDetector gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {


                return true;
            }

        });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_editor_schoolmate);
        // Binds the annotated fields and click handlers through the generated view binding; until
        // this runs, every bound field is null.
        ButterKnife.bind(this);
    }

    @OnClick({R.id.addImage, R.id.ivVideoPlay, R.id.ivClose, R.id.btn1, R.id.btnOutput, R.id.ivDelete})
    @Override
    public void onViewClick(View view) {
        // Dispatches on the clicked view's id; only the close, output, btn1 and play ids have
        // cases here.
        switch (view.getId()) {
            case R.id.ivClose:
                showExitDialog();
                break;
            case R.id.btnOutput:
                timelineController.export("");
                break;
            case R.id.btn1:
                // Opens the media picker for a single item and inserts the first result into the
                // player.
                MediaFileUtils.pickMedia(this, 1, new OnResultCallbackListener<LocalMedia>() {
                    @Override
                    public void onResult(List<LocalMedia> result) {
                        if (result!=null&&result.size()>0){
                            String filePath = result.get(0).getLocalPath();
                            LSOEditPlayer editPlayer = concatCompView;
                            if (editPlayer != null) {
                                try {
                                    // The asset goes in at 0 µs, the start of the concatenated
                                    // timeline. Any exception thrown here is caught below, logged
                                    // and reported with a toast.
                                    editPlayer.insertConcatAssetWithTime(Collections.singletonList(new LSOAsset(filePath)), 0, new OnAddAssetProgressListener() {
                                        @Override
                                        public void onAddAssetCompleted(List<LSOLayer> lsoLayers, boolean b) {
                                            // Only a null list is guarded. The first returned
                                            // layer is made selected and touchable, and btn1 is
                                            // hidden, so an invisible btn1 takes no further
                                            // clicks.
                                            if (lsoLayers == null)
                                                return;
                                            LSOLayer layer = lsoLayers.get(0);
                                            layer.setSelected(true);
                                            layer.setTouchEnable(true);
                                            btn1.setVisibility(View.INVISIBLE);
                                            layer.setCropRect(new LSORect(0, 0, 200, 200));
                                            layer.setScaledValue(200, 200);
                                        }

                                        @Override
                                        public void onAddAssetProgress(int index, int count, int percent) {

                                        }
                                    });
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    showToast("\u62b1\u6b49\uff0c\u6587\u4ef6\u7c7b\u578b\u4e0d\u652f\u6301");
                                }
                            }
                        }
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                break;
            case R.id.ivVideoPlay:
                // Flips the flag first: a click while paused sets isPlaying true and calls
                // startPlayback, and the next click sets it false and pauses.
                isPlaying = !isPlaying;
                ivVideoPlay.setImageResource(isPlaying?R.drawable.ic_pause:R.drawable.ic_play);
                if (isPlaying)
                    startPlayback();
                else
                    pausePlayback();
                break;


        }

    }

    @Override
    public void initViews(View... view) {
        super.initViews(view);
        setTitleVisible(false);
        StatusBarUtils.setStatusBarVisible(false, this);
    }

    /**
     * Creates the track view from the ready layers, adds it to llCenterMusic, and makes
     * rlMusicContent pass its touches and scroll changes to the helper. SuppressLint covers
     * View.setOnScrollChangeListener, which exists only from API level 23.
     */
    @SuppressLint("NewApi")
    private void showMusicTrack(List<LSOLayer> layers) {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        musicTrackView = musicTrackHelper.createTimelineView(SchoolmateActivity.this, concatCompView, layers);
        llCenterMusic.addView(musicTrackView);
        HorizontalScrollView view = musicTrackHelper.getScrollView();

        // Touches and scrolls on the track container are passed on to the timeline's scroll view
        View.OnTouchListener onTouchListener = getTouchListener(view);
        rlMusicContent.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The helper's listener may be null, so it is checked on each event. Returning
                // false leaves the event unconsumed, so rlMusicContent still handles it itself.
                if (onTouchListener != null) {
                    onTouchListener.onTouch(v, event);
                }
                return false;
            }
        });
        rlMusicContent.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // Reports the scroll against the helper's own scroll view rather than
                // rlMusicContent, passing the coordinates through unchanged.
                if (musicTrackHelper.getScrollChangeListener() != null) {
                    musicTrackHelper.getScrollChangeListener().onScrollChange(view, scrollX, scrollY, oldScrollX, oldScrollY);
                }
            }
        });

        // Waits for the player's first layout so its width is known, then removes itself so the
        // resize runs only once.
        concatCompView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                concatCompView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                int vWidth=concatCompView.getWidth();
                ViewGroup.LayoutParams params = btn1.getLayoutParams();
                // Both buttons share one params object, so each gets half the player width: a 1080
                // px player gives 540 px each.
                params.width=vWidth/2;
                btn1.setLayoutParams(params);
                btn2.setLayoutParams(params);
            }
        });

    }

}
