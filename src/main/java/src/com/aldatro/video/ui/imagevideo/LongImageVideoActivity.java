/*
 * Shows the long-image video preview screen. Once the video container has a real size, it sizes
 * the canvas through the shared LongImageVideoManager's engine, inserts a VideoPreviewView and
 * creates an ImageVideoEditor, which reports play state and progress back to the controls.
 * Releasing the seek bar pauses, seeks to 0 and calls togglePlay after a delay. Finishing a seek
 * bar change sends the new value to the manager with a recomputed canvas size and resizes the
 * container. The play button calls togglePlay, export hands the editor to the manager, and back
 * releases the manager before finishing.
 */
package com.aldatro.video.ui.imagevideo;

import android.util.Size;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.aldatro.video.R;
import com.aldatro.video.base.JFTBaseActivity;
import com.aldatro.video.base.JFTBaseApplication;
import com.aldatro.video.databinding.ActivityLongImageVideoBinding;
import com.aldatro.video.model.EnumCenterItemType;
import com.aldatro.video.ui.edit.view.TimelineEditorLayout;
import com.pribelio.sdk.preview.VideoPreviewView;
import com.widget.BubbleSeekBar;

import com.base.basetoolutilsmodule.log.LogUtils;
import com.base.basetoolutilsmodule.density.DensityUtils;
import engine.EditEngine;

import imageeditor.ImageVideoEditor;

import host.EditorHost;

import callback.EditorCallback;

import longimage.LongImageVideoManager;

import com.aldatro.video.utils.StatusBarUtils;
import com.aldatro.video.utils.MainThreadHelper;
import com.aldatro.video.utils.TimeFormatUtils;

@Route(path = "/ui/imagevideo/LongImageVideoActivity")
public class LongImageVideoActivity extends JFTBaseActivity<ActivityLongImageVideoBinding> {

    /**
     * Null until the first layout pass with a non-zero container size creates it.
     */
    private ImageVideoEditor editor;
    private VideoPreviewView previewView;
    /**
     * Screen width and container height from the first real layout. They are kept so later seek
     * bar changes size against the same space, even after the container was shrunk to the canvas.
     */
    private Size availableSize;

    /**
     * Called by the play button; it calls togglePlay, and the EditorCallback then swaps the
     * play/pause icon. Does nothing before the editor exists.
     */
    private void stopPlayback() {
        if (editor != null) {
            editor.togglePlay();
        }
    }

    private void setupPreview(EditEngine mEditEngine) {
        binding.videoContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener fires on every layout pass; it waits for one where the container
                // has real dimensions.
                if (binding.videoContainer.getHeight() <= 0 || binding.videoContainer.getWidth() <= 0) {
                    return;
                }
                // Removed first so that resizing the container below, which triggers another
                // layout, does not run this setup twice.
                binding.videoContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                // The width comes from the screen rather than the container, while the height is
                // limited to the container.
                Size canvasSize = new Size(DensityUtils.getScreenWidth(getApplicationContext()),
                        binding.videoContainer.getHeight());
                availableSize = canvasSize;
                // The engine fits its canvas into the available area, and the container is then
                // set to exactly that size.
                Size size = mEditEngine.getEditCanvasSize(canvasSize.getWidth(), canvasSize.getHeight());
                LongImageVideoManager.getInstance().updateCanvasSize(size, binding.seekBar.getProgress());

                ViewGroup.LayoutParams vp = binding.videoContainer.getLayoutParams();
                vp.width = size.getWidth();
                vp.height = size.getHeight();
                binding.videoContainer.setLayoutParams(vp);

                addPreviewView(binding.videoContainer);

                // The engine receives the canvas width converted from pixels to dp.
                mEditEngine.migrate(DensityUtils.pxToDp(JFTBaseApplication.instance, size.getWidth()));
                editor = new ImageVideoEditor(new EditorHost(LongImageVideoActivity.this), previewView, binding.videoContainer,
                        new TimelineEditorLayout(LongImageVideoActivity.this), mEditEngine,
                        canvasSize, size, new EditorCallback() {
                    @Override
                    public void onPlayStart() {
                        binding.play.setImageResource(R.drawable.icon_video_pause);
                    }

                    @Override
                    public void onPlayPause() {
                        binding.play.setImageResource(R.drawable.icon_video_play);
                    }

                    @Override
                    public void onStateChanged(int result) {
                    }

                    @Override
                    public void onPlayEnd() {
                        binding.play.setImageResource(R.drawable.icon_video_play);
                    }

                    @Override
                    public void onPositionChanged(long current, long max) {
                    }

                    @Override
                    public void onPrepared() {

                    }

                    @Override
                    public void onProgressUpdate(long current, long max) {
                        // Both values are divided by 1000 before formatting, so 65000 becomes 65.
                        binding.currentTime.setText(TimeFormatUtils.formatClock(current / 1000L));
                        binding.totalTime.setText(TimeFormatUtils.formatClock(max / 1000L));
                    }

                    @Override
                    public ViewGroup getCenterItemView(EnumCenterItemType type) {
                        return null;
                    }

                    @Override
                    public RelativeLayout getOperationContainer() {
                        return null;
                    }

                    @Override
                    public RelativeLayout getMenuContainer() {
                        return null;
                    }

                    @Override
                    public RelativeLayout getPreviewContainer() {
                        return null;
                    }

                    @Override
                    public ScrollView getScrollView() {
                        return null;
                    }
                });

                // togglePlay is posted 400 ms later on the main thread instead of being called
                // right after the editor is built.
                MainThreadHelper.getInstance().runOnMainDelayed(this::refreshEditor, 400);
            }

            private void refreshEditor() {
                editor.togglePlay();
            }
        });
        // Forces a layout pass so the listener above fires even if the container was already laid
        // out.
        binding.videoContainer.requestLayout();
    }


    private void addPreviewView(RelativeLayout videoCoverFrame) {
        try {
            previewView = new VideoPreviewView(this);
            RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            rl.addRule(RelativeLayout.CENTER_IN_PARENT);
            // Index 0 places the preview behind the container's other children. Any exception or
            // error while creating it is only logged, and previewView is then handed to the editor
            // as it stands.
            videoCoverFrame.addView(previewView, 0, rl);
        } catch (Exception | Error e) {
            LogUtils.error(TAG, e);
        }

    }

    @Override
    public void initListeners() {
        super.initListeners();
        // Uses the engine held by the shared manager, the same manager that export and back act on
        // later.
        setupPreview(LongImageVideoManager.getInstance().getEditEngine());
        binding.seekBar.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListener() {
            @Override
            public void onActionUp(BubbleSeekBar bubbleSeekBar, int i, float v) {
                super.onActionUp(bubbleSeekBar, i, v);
                // On release the player is paused and sent to position 0, and togglePlay runs 200
                // ms later.
                editor.getPlayer().pause();
                editor.seekTo(0, 0);
                MainThreadHelper.getInstance().runOnMainDelayed(this::refreshEditor, 200);
            }

            @Override
            public void onProgressFinished(BubbleSeekBar bubbleSeekBar, int i, float v, boolean b) {
                super.onProgressFinished(bubbleSeekBar, i, v, b);
                // Prefers the area saved at first layout. The fallback reads the container's
                // current height, which may already be the resized canvas height.
                Size canvasSize = availableSize != null ? availableSize
                        : new Size(DensityUtils.getScreenWidth(getApplicationContext()), binding.videoContainer.getHeight());
                Size size = LongImageVideoManager.getInstance().getEditEngine().getEditCanvasSize(canvasSize.getWidth(), canvasSize.getHeight());
                // The new seek bar progress goes to the manager together with the recomputed size,
                // and the container is then resized to match.
                LongImageVideoManager.getInstance().updateCanvasSize(size, binding.seekBar.getProgress());
                ViewGroup.LayoutParams vp = binding.videoContainer.getLayoutParams();
                vp.width = size.getWidth();
                vp.height = size.getHeight();
                binding.videoContainer.setLayoutParams(vp);
            }

            private void refreshEditor() {
                editor.togglePlay();
            }
        });
        binding.back.setOnClickListener(this::onViewClick);
        binding.play.setOnClickListener(this::onViewClick);
        binding.export.setOnClickListener(this::onViewClick);
    }

    @Override
    public void initData(View... views) {
        super.initData(views);
        setTitleBarColor(R.color.white);
        setTitleText(getString(R.string.long_image_video_title));
        setBackVisible(false);
        StatusBarUtils.setLightStatusBar(false, this);
    }

    @Override
    public void onViewClick(View view) {
        super.onViewClick(view);
        if (view == binding.back) {
            // Releases the shared manager before the activity finishes.
            LongImageVideoManager.getInstance().release();
            finish();
        } else if (view == binding.play) {//播放预览
            stopPlayback();
        } else if (view == binding.export) {
            LongImageVideoManager.getInstance().export(this, editor);
        }
    }

    @Override
    public ActivityLongImageVideoBinding inflateBinding() {
        return ActivityLongImageVideoBinding.inflate(getLayoutInflater());
    }
}
