/*
 * Shows a full-screen preview of a template composition, with a play/pause button, a close button
 * and a seek bar. On startup, bindListeners starts parseComposition on a background executor. That
 * builds the composition and posts loadEditor back through the handler. loadEditor converts the
 * assets and then calls createEditor, which waits for the first real layout of rlVideo, sizes it,
 * builds clipHandler and then restores the position and play state passed in by the caller. The
 * playing and currentTime fields hold that state, and the click handler, the seek bar and the
 * delayed restore all update it. finish unregisters the handler and returns result 10085.
 */
package com.aldatro.video.ui.edit;

import android.annotation.SuppressLint;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.Size;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.base.basetoolutilsmodule.density.DensityUtils;
import com.aldatro.video.R;
import com.aldatro.video.base.JFTBaseActivity;
import com.aldatro.video.base.JFTBaseApplication;
import com.aldatro.video.model.EnumCenterItemType;
import com.aldatro.video.ui.edit.session.EditState;
import com.aldatro.video.ui.edit.imagefix.TranscodeManager;
import com.aldatro.video.ui.edit.handler.canvas.TemplateClipHandler;
import com.aldatro.video.ui.edit.view.TimelineEditorLayout;
import com.aldatro.video.ui.editor.bitmap.MediaFileHelper;
import com.aldatro.video.ui.template.model.TemplateMediaAssetsComposition;
import com.aldatro.video.utils.StatusBarUtils;
import com.aldatro.video.utils.PathConfig;
import com.meicam.sdk.NvsLiveWindowExt;
import com.widget.BubbleSeekBar;

@Route(path = "/ui/home/PreviewActivity")
@SuppressLint("NonConstantResourceId")
public class PreviewActivity extends JFTBaseActivity {
    /**
     * ButterKnife fills these view fields in onCreate. Unbinding can set them back to null, which
     * is why several uses check for null first.
     */
    @BindView(R.id.rlVideo)
    RelativeLayout rlVideo;
    @BindView(R.id.ivPlay)
    ImageView ivPlay;
    @BindView(R.id.ivClose)
    ImageView ivClose;

    @BindView(R.id.bubbleSeekBar)
    BubbleSeekBar bubbleSeekBar;
    @BindView(R.id.liveWindow)
    NvsLiveWindowExt liveWindow;
    @BindView(R.id.mTimeLineEditorView)
    TimelineEditorLayout mTimeLineEditorLayout;

    /**
     * The ARouter syringe fills these four fields from intent extras with the same key names. The
     * initializers are the defaults used when a key is absent.
     */
    @Autowired(name = "type_template_file")
    public String templateFile = "";
    @Autowired(name = "type_orientation_landscape")
    public boolean landscape = false;
    @Autowired(name = "type_is_playing")
    public boolean playing = false;
    @Autowired(name = "type_is_current_time")
    public long currentTime = 0;


    /**
     * Written by parseComposition on the executor thread and read on the main thread after
     * handler.post. It is also non-null by the time loadEditor and createEditor run.
     */
    private TemplateMediaAssetsComposition templateComposition;
    /**
     * Stays null until the first layout pass after createEditor that has a non-zero size. Every
     * use before that point has to check for null.
     */
    private TemplateClipHandler<TemplateClipHandler.TemplateClipHost> clipHandler;


    @Override
    @OnClick({R.id.ivPlay, R.id.ivClose})
    public void onViewClick(View v) {
        super.onViewClick(v);
        switch (v.getId()) {
            case R.id.ivPlay:
                // The flag flips even when clipHandler does not exist yet. In that case only the
                // icon changes and no playback call is made.
                playing = !playing;
                if (clipHandler != null) {
                    clipHandler.togglePlayback();
                }
                updatePlayButton();
                break;
            case R.id.ivClose:
                finish();
                break;
        }
    }

    /**
     * The template file is parsed off the main thread, on the executor exposed by the
     * application's logger. The result comes back through handler.
     */
    private void loadInBackground() {
        JFTBaseApplication.instance.getExecutor().execute(() -> parseComposition());
    }

    private void loadEditor() {
        // Passes the composition and its own asset list to the transcoder, with createEditor as
        // the callback.
        TranscodeManager.getInstance().convertAssets(this, templateComposition, templateComposition.getAssets(), this::createEditor);
    }

    private void parseComposition() {
        // The composition is loaded from the path that MediaFileHelper resolves or creates for
        // templateFile. It is not loaded from templateFile directly.
        templateComposition = new TemplateMediaAssetsComposition(MediaFileHelper.getOrCreateOutputPath(templateFile));
        // fall back to a factor of 1 when the composition has no valid one
        PathConfig.scale = templateComposition.pixelPerMicrosecondFactor <= 0 ? 1f : templateComposition.pixelPerMicrosecondFactor;

        if (templateComposition.getAssets().isEmpty()) {
            if (!templateComposition.getAssets().isEmpty()) {
                templateComposition.customRatio = templateComposition.quality.applyRatio(templateComposition.getAssets().get(0).getDimension());
            }
        }
        // Stores the current customRatio as the original ratio for the composition.
        templateComposition.setOriginCustomRatio(templateComposition.customRatio);
        // Parsing ran on the executor, so the next step is handed back through the activity's
        // handler. That handler is where loadEditor and the view work after it run.
        handler.post(() -> loadEditor());
    }

    private void updatePlayButton() {
        // When the views are not bound, the icon update is skipped instead of throwing.
        if (null != ivPlay) {
            ivPlay.setImageResource(playing ? R.drawable.icon_pause : R.drawable.icon_play);
        }
    }


    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void bindListeners() {
        super.bindListeners();
        loadInBackground();
    }


    @Override
    public void initViews(View... views) {
        super.initViews(views);
        setTitleVisible(true);
        StatusBarUtils.setLightStatusBar(false, this);
        // Only a true value forces landscape. False leaves whatever orientation the activity
        // already has.
        if (landscape) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        bubbleSeekBar.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListener() {
            @Override
            public void onProgressChanged(BubbleSeekBar seekBar, int progress, float progressFloat, boolean fromUser) {
                super.onProgressChanged(seekBar, progress, progressFloat, fromUser);
                // Only user drags cause a seek. Progress set from code, for example by
                // onPositionChanged or by the restore step, returns early, so position updates
                // cannot feed back into seeks.
                if (!fromUser) {
                    return;
                }
                if (clipHandler != null) {
                    // Playback stops and the button shows paused before the seek. Dragging
                    // therefore always leaves the preview paused.
                    clipHandler.stopIfPlaying();
                    playing = false;
                    updatePlayButton();
                    long duration = clipHandler.getDuration2();
                    // progressFloat runs from 0 to 100. For example, a duration of 8,000,000 and
                    // progressFloat 25 gives seekTo(2,000,000, 0).
                    clipHandler.seekTo((long) (duration * progressFloat / 100.0F), 0);
                }
            }
        });
    }

    public void createEditor() {

        templateComposition.isCover = false;

        rlVideo.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Layout passes with zero width or height are ignored. The listener removes itself
                // on the first measured pass, so clipHandler is built only once.
                if (rlVideo.getHeight() <= 0 || rlVideo.getWidth() <= 0) {
                    return;
                }
                rlVideo.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // size is the full available area: screen width by container height. s is the
                // canvas size that the composition computes for that area, and rlVideo is resized
                // to s. The handler receives both sizes.
                Size size = new Size(DensityUtils.getScreenWidth(getApplicationContext()), rlVideo.getHeight());
                Size s = templateComposition.getEditCanvasSize(DensityUtils.getScreenWidth(getApplicationContext()), rlVideo.getHeight());
                ViewGroup.LayoutParams lp = rlVideo.getLayoutParams();
                lp.width = s.getWidth();
                lp.height = s.getHeight();
                rlVideo.setLayoutParams(lp);
                clipHandler = new TemplateClipHandler<TemplateClipHandler.TemplateClipHost>(new EditState(PreviewActivity.this), liveWindow, rlVideo, mTimeLineEditorLayout,
                        templateComposition, size, s, new TemplateClipHandler.TemplateClipHost() {

                    @Override
                    public void onPlaybackStarted() {

                    }

                    @Override
                    public void onPlaybackPaused() {

                    }

                    @Override
                    public void updateTimeRange(long start, long endTime) {
                    }

                    @Override
                    public RelativeLayout getCanvasLayout() {
                        return rlVideo;
                    }

                    @Override
                    public ViewGroup getCenterItemView(EnumCenterItemType itemType) {
                        return null;
                    }

                    @Override
                    public void notifyChanged() {
                    }

                    @Override
                    public RelativeLayout getContentLayout() {
                        return rlVideo;
                    }

                    @Override
                    public ScrollView getScrollView() {
                        return null;
                    }

                    @Override
                    public RelativeLayout getHeaderLayout() {
                        return rlVideo;
                    }

                    @Override
                    public void onPlaybackEnded() {

                    }

                    @Override
                    public void onPositionChanged(long position, long duration) {
                        // Maps the position to a 0 to 100 seek-bar value. For example, position
                        // 3,000 of duration 12,000 gives 3,000 / 12,000 × 100 = 25.
                        float progress = position * 1.0f / duration * 100;
                        if (null != bubbleSeekBar) {
                            bubbleSeekBar.setProgress(progress);
                        }
                    }
                });
                // restore the position and play state handed over by the caller
                handler.postDelayed(() -> {
                    // Seeks to the time the caller handed over, then sets the seek bar to match.
                    // For example, currentTime 5,000 of a duration of 20,000 gives progress 25.
                    clipHandler.seekTo(currentTime, 0);
                    float progress = currentTime * 1.0f / clipHandler.getDuration2() * 100;
                    if (null != bubbleSeekBar) {
                        bubbleSeekBar.setProgress(progress);
                    }
                    // togglePlayback runs only when the caller passed a playing state. Otherwise
                    // the preview stays where the seek left it.
                    if (playing) {
                        clipHandler.togglePlayback();
                    }
                    updatePlayButton();
                }, 600);
            }
        });
        rlVideo.requestLayout();
    }

    @Override
    public void finish() {
        if (clipHandler != null) {
            clipHandler.unregisterEvents();
        }
        // The caller receives result code 10085 whichever way the screen is closed, because both
        // the close button and back-navigation through finish reach this line.
        setResult(10085);
        super.finish();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The full-screen flag is added before setContentView, and the views are bound right after
        // the layout is inflated.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_preview_video);
        ButterKnife.bind(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // On O_MR1 and later, any orientation requested in initViews is released when the activity
        // is destroyed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
    }
}
