/*
 * Screen that lays bitmap layers, added through a sticker panel, over a single video and exports
 * the result. onCreate inflates and binds the layout. initData then builds a playback timeline
 * controller, a layer editor and a sticker editor before handing the video to a ClipEditor, whose
 * callbacks report ready layers and playback progress. When layers are ready, addLayerViews builds
 * the timeline strip and ties its scrolling to the playback controller. Taps go through
 * onViewClick, which drives play and pause, export, the exit dialog and the layer tools, with the
 * layer controller holding the current selection.
 */
package com.aldatro.video.ui.editor.view;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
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
import com.aldatro.video.R;
import com.aldatro.video.base.JFTBaseActivity;
import com.aldatro.video.ui.editor.clip.ClipEditor;
import com.aldatro.video.ui.editor.factory.FilterEditor;
import com.aldatro.video.ui.editor.factory.StickerController;
import com.aldatro.video.ui.editor.factory.TimelineController;
import com.aldatro.video.ui.edit.imagefix.AspectRatio;
import com.aldatro.video.utils.StatusBarUtils;
import com.aldatro.video.utils.TimeFormatUtils;
import com.aldatro.video.widget.InputDialogBuilder;

import java.util.ArrayList;
import java.util.List;

@Route(path = "/ui/other/EmotionActivity")
public class TextAndEmoticonActivity extends JFTBaseActivity {
    /**
     * Filled from the "videoUrl" intent extra by the ARouter injector class; initData passes it as
     * the only entry of the clip list, so a missing extra puts a null in that list.
     */
    @Autowired
    public String videoUrl;
    ImageView ivClose;
    Button btnOutput;
    RelativeLayout videoView;
    LSOEditPlayer concatCompView;
    RelativeLayout rlMainVideo;
    TextView tvCurrentTotal;
    TextView tvSplit;
    TextView tvCurrentTime;
    ImageView ivVideoPlay;
    TextView addImage;
    LinearLayout llCenterBitmap;
    LinearLayout llCenterMusic;
    RelativeLayout rlAllImgs;
    HorizontalScrollView rlMusicContent;
    ViewGroup rlClipContainer;
    RelativeLayout rlCenterParent;
    ImageView ivDelete;
    LinearLayout llEditContainer;
    RelativeLayout rlEditParent;
    RelativeLayout rlAnimParent;
    ImageView ivSize;
    ImageView ivEdit;
    AdView bottomAdView;
    FrameLayout bannerContainer;
    ImageView ivAnim;
    /**
     * Set in initTimeline; pausePlayback, startPlayback and the export button all call it, so they
     * need initData to have run.
     */
    private ClipEditor timelineEditor;
    private TimelineController playbackController;
    private FilterEditor layerController;
    private StickerController stickerController;
    /**
     * Stays null until addLayerViews runs from onLayersReady; createLayer passes it to
     * addBitmapLayer, so a layer created before then gets null there.
     */
    private View musicTimelineView;
    /**
     * Holds the last state chosen by the play button; onViewClick flips it and the end of playback
     * clears it, so calling pausePlayback or startPlayback directly leaves it unchanged.
     */
    private boolean playing = false;

    /**
     * Builds the three controllers on the same player view. The layer controller's selection
     * callback reads stickerController, which is assigned last here, so it relies on no layer
     * being selected before this method returns.
     */
    private void initControllers() {
        playbackController = new TimelineController<>(this, concatCompView, new TimelineController.TimelineListener() {
            @Override
            public void seekTo(long l) {
                // Seeks only to times up to the player's duration; with a 10,000,000 µs clip, a
                // request for 12,000,000 is ignored rather than passed on.
                if (l <= concatCompView.getDurationUs()) {
                    concatCompView.seekToTimeUs(l);
                }
            }

            @Override
            public void onProgress(long currentTime, long totalTime) {
                // Times arrive in microseconds and are divided by 1000 before formatting, so
                // 2,500,000 becomes 2500.
                tvCurrentTime.setText(TimeFormatUtils.formatClock(currentTime / 1000));
                tvCurrentTotal.setText(TimeFormatUtils.formatClock(totalTime / 1000));
                // Moves the player to the reported time, going through the duration check above.
                seekTo(currentTime);
            }

            @Override
            public void onStopped(String error) {
                // Clears the toggle state and shows the play icon, so the next tap on the play
                // button starts playback instead of pausing.
                playing = false;
                ivVideoPlay.setImageResource(R.mipmap.video_play);
            }

            @Override
            public void onLayerSelected(LSOLayer layer) {

            }

            @Override
            public void onCutChanged(LSOLayer layer, long start, long end) {

            }
        });
        // The strip is instead scrolled by the ClipEditor progress callback in initTimeline, which
        // calls rlMusicContent.scrollTo.
        playbackController.setAutoScroll(false);
        layerController = new FilterEditor<>(this, concatCompView, new FilterEditor.ImageClipListener<LSOLayer>() {
            @Override
            public void onProgress(long start, long end) {

            }

            @Override
            public void seekTo(long timeUs) {

            }

            @Override
            public void onStopped(String error) {

            }

            @Override
            public void onLayerSelected(LSOLayer layer) {
                // All three layer tools are shown only when the sticker controller reports the
                // selected layer as editable, and are hidden with GONE otherwise.
                ivSize.setVisibility(stickerController.isEditable(layer) ? View.VISIBLE : View.GONE);
                ivEdit.setVisibility(stickerController.isEditable(layer) ? View.VISIBLE : View.GONE);
                ivAnim.setVisibility(stickerController.isEditable(layer) ? View.VISIBLE : View.GONE);
            }
        });

        stickerController = new StickerController<>(this, concatCompView, new StickerController.StickerCallback() {
            @Override
            public LSOLayer createLayer(Bitmap bitmap, String path) {
                // Layer creation is handed to the layer controller, together with the timeline
                // scroll view, its containers and the strip built in addLayerViews, plus the
                // bitmap and its path.
                return layerController.addBitmapLayer(rlMusicContent, llCenterBitmap,
                        rlCenterParent, musicTimelineView, bitmap, path);
            }

            @Override
            public void onSeek(long start, long width) {
                // Seeks the player, updates the clock (microseconds divided by 1000), then passes
                // start and width on to updateLayerTime.
                concatCompView.seekToTimeUs(start);
                tvCurrentTime.setText(TimeFormatUtils.formatClock(start / 1000));
                layerController.updateLayerTime(start, width);
            }

            @Override
            public void onDeleteLayer() {
                layerController.deleteSelectedLayer();
            }

            @Override
            public void onFinish() {

            }
        });
    }

    /**
     * Asks before leaving. The dialog can't be cancelled by back or by an outside touch, so only
     * its buttons close it, and only the positive one finishes the activity.
     */
    private void showExitDialog() {
        InputDialogBuilder dialog = new InputDialogBuilder(this);
        dialog.create();
        dialog.setCancelable(false);
        dialog.setNegativeButton(getResources().getString(R.string.cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setPositiveButton(getResources().getString(R.string.finish), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finish();
            }
        });
        dialog.setTitle(getResources().getString(R.string.sure_to_exit));
        dialog.setMessage(getResources().getString(R.string.final_exit));
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Shows the play icon, pauses the ClipEditor and tells the playback controller; needs both
     * initControllers and initTimeline to have run.
     */
    public void pausePlayback() {
        ivVideoPlay.setImageResource(R.mipmap.video_play);
        timelineEditor.pause();
        playbackController.setPlaying(false);
    }

    public void startPlayback() {
        ivVideoPlay.setImageResource(R.mipmap.video_pause);
        timelineEditor.play();
        playbackController.setPlaying(true);
    }


    /**
     * Order matters: initControllers must run before initTimeline, since the ClipEditor callbacks
     * and addLayerViews read playbackController.
     */
    @Override
    public void initData() {
        super.initData();
        initControllers();
        List<String> list = new ArrayList<>();
        list.add(videoUrl);
        initTimeline(list);
        // A single tap on the player clears the layer selection; the touch listener below returns
        // true, so the player's own touch handling never sees these events.
        final GestureDetector gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (layerController != null) {
                    layerController.clearSelection();
                }
                return true;
            }
        });
        concatCompView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                gestureDetector.onTouchEvent(event);
                return true;
            }
        });
    }

    /**
     * setContentView must come before ButterKnife.bind, whose binding looks up every required view
     * and throws if one is missing. The banner is loaded and then hideAd is called on the same
     * container.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_emotion_layout);
        ButterKnife.bind(this);
        setTitleText2(getResources().getString(R.string.text_and_sticker));
        loadBannerAd(bannerContainer, getResources().getString(R.string.main_page_banner_ad_id), 300, 45);
        hideAd(bannerContainer);
    }

    @Override
    public void onViewClick(View view) {
        switch (view.getId()) {
            case R.id.iv_track_video_close:
                showExitDialog();
                break;
            case R.id.btn_track_video_output:
                timelineEditor.export(getResources().getString(R.string.text_and_sticker));
                break;
            case R.id.iv_video_play:
                // Flips the stored state; the icon set here is set again by startPlayback or
                // pausePlayback.
                playing = !playing;
                ivVideoPlay.setImageResource(playing ? R.mipmap.video_pause : R.mipmap.video_play);
                if (playing) {
                    startPlayback();
                } else {
                    pausePlayback();
                }
                break;
            case R.id.tv_track_video_add_bitmap:
                stickerController.showAddPanel(llEditContainer, rlEditParent);
                break;
            case R.id.iv_edit:
                // Passes whatever the layer controller has selected, which may be null.
                stickerController.editLayer(layerController.getSelectedLayer());
                break;
            case R.id.iv_anim:
                // The animation panel opens only when a layer is selected; otherwise a toast is
                // shown.
                if (layerController.getSelectedLayer() != null) {
                    layerController.showAnimPanel(rlAnimParent);
                } else {
                    showToast("请选择文字");
                }
                break;
            case R.id.iv_size:
                stickerController.showSizePanel(llEditContainer, layerController.getSelectedLayer());
                break;
            case R.id.iv_delete:
                layerController.deleteSelectedLayer();
                break;
        }
    }

    /**
     * Creates the ClipEditor for the given paths in a 9:16 frame. Its listener builds the timeline
     * views once layers are ready. On each progress tick it updates both clocks, the playback
     * controller and the strip's scroll position.
     */
    private void initTimeline(List<String> uris) {
        timelineEditor = new ClipEditor(concatCompView, this, uris, AspectRatio.RADIO_9_16, new ClipEditor.ConcatListener() {
            @Override
            public void onLayersReady(List<LSOLayer> layers) {
                addLayerViews(layers);
            }

            @Override
            public void onProgress(long currentTimeUs, long totalTimeUs) {
                tvCurrentTime.setText(TimeFormatUtils.formatClock(currentTimeUs / 1000));
                tvCurrentTotal.setText(TimeFormatUtils.formatClock(totalTimeUs / 1000));
                playbackController.updateProgress(currentTimeUs, totalTimeUs);
                // The horizontal offset comes from the playback controller's computeScrollX for
                // the current and total time, so the strip follows playback.
                rlMusicContent.scrollTo(playbackController.computeScrollX(currentTimeUs, totalTimeUs), 0);
            }
        });
    }

    @Override
    public void initViews(View... views) {
        super.initViews(views);
        setTitleVisible(false);
        StatusBarUtils.setLightStatusBar(false, this);
    }

    /**
     * Runs from onLayersReady. It adds the controller-built timeline view to llCenterMusic, then
     * forwards rlMusicContent's touches and scrolls to the controller.
     */
    @SuppressLint({"ClickableViewAccessibility", "NewApi"})
    private void addLayerViews(final List<LSOLayer> layers) {

        RelativeLayout.LayoutParams videoContainerParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        videoContainerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        musicTimelineView = playbackController.createTimelineView(this, concatCompView, layers);
        llCenterMusic.addView(musicTimelineView);
        HorizontalScrollView view = playbackController.getScrollView();
        // getTouchListener is given the controller's scroll view; the listener it returns may be
        // null, which the wrapper below checks.
        final View.OnTouchListener touchListener = getTouchListener(view);
        rlMusicContent.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (touchListener != null) {
                    touchListener.onTouch(v, event);
                }

                // Returning false leaves the event unconsumed, so rlMusicContent still handles it
                // and scrolls as usual.
                return false;
            }
        });
        // View.setOnScrollChangeListener needs API level 23, which is why this method suppresses
        // NewApi.
        rlMusicContent.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // Forward scrolling to the timeline's own scroll listener
                if (playbackController.getScrollChangeListener() != null) {
                    // Passes the controller's scroll view as the source in place of
                    // rlMusicContent, together with rlMusicContent's offsets.
                    playbackController.getScrollChangeListener().onScrollChange(view, scrollX, scrollY, oldScrollX, oldScrollY);
                }
            }
        });
    }
}
