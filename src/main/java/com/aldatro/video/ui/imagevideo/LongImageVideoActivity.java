/*
 * Builds the long-image video screen around the shared canvas that EditorManager holds. Once the
 * video container has been measured, setupEditCanvas sizes the edit canvas and shrinks the
 * container to it. It then inserts a preview view and creates the editor presenter, whose
 * callbacks drive the play icon and the time labels. The speed seek bar resizes the canvas while
 * it is dragged; on release it commits keyframes, seeks to the start and refreshes. The editor
 * field stays null until that first measured layout pass has run.
 */
package com.aldatro.video.ui.imagevideo;

import android.util.Size;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.base.basetoolutilsmodule.log.LogUtils;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.aldatro.video.R;
import com.aldatro.video.base.JFTBaseActivity;
import com.aldatro.video.base.JFTBaseApplication;
import com.aldatro.video.databinding.ActivityLongImageVideoBinding;
import com.aldatro.video.model.EnumCenterItemType;
import com.aldatro.video.ui.edit.view.TimelineEditorLayout;
import com.pribelio.sdk.preview.VideoPreviewView;
import com.widget.BubbleSeekBar;

import com.base.basetoolutilsmodule.density.DensityUtils;
import com.aldatro.video.ui.template.model.TemplateMediaAssetsComposition;

import presenter.EditorPresenterImpl;

import keyframe.KeyframeController;

import manager.EditorManager;

import timeline.TimelineCallback;

import com.aldatro.video.utils.MainThreadHelper;
import com.aldatro.video.utils.StatusBarUtils;
import com.aldatro.video.utils.TimeFormatUtils;

/**
 * 功能作用：长图视频页面
 */
@Route(path = "/ui/imagevideo/LongImageVideoActivity")
public class LongImageVideoActivity extends JFTBaseActivity<ActivityLongImageVideoBinding> {

    /**
     * Created by addPreviewView and handed to the presenter; stays null if creating the view
     * throws.
     */
    private VideoPreviewView previewView;
    // The views LongImageVideoActivity_ViewBinding binds by ButterKnife; the screen itself reads them through binding.
    View ivClose;
    RelativeLayout rlVideo;
    TextView tvCurrentTime;
    TextView tvTotalTime;
    ImageView ivVideoPlay;
    TextView tv_cut;
    TextView tv_select;
    BubbleSeekBar bsr_speed;
    /**
     * Assigned only inside the one-shot layout listener, so it is null before the container has a
     * non-zero size.
     */
    private EditorPresenterImpl editor;
    /**
     * The space setupEditCanvas measured before it shrank videoLayout to the canvas.
     */
    private Size availableSize;

    /**
     * Guards against clicks that arrive before setupEditCanvas has created the presenter.
     */
    private void refreshEditor() {
        if (editor != null) {
            editor.refresh();
        }
    }

    /**
     * Defers all canvas work to a layout pass, because the container's height is unknown until it
     * has been measured.
     */
    private void setupEditCanvas(TemplateMediaAssetsComposition canvas) {
        binding.rlVideo.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Passes with a zero width or height are skipped, and the listener stays
                // registered until a measured pass arrives.
                if (binding.rlVideo.getHeight() <= 0 || binding.rlVideo.getWidth() <= 0) {
                    return;
                }
                // Removed at once so the canvas, preview view and presenter are built exactly
                // once, even though resizing the container below triggers more layout passes.
                binding.rlVideo.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // The width is the full screen width, while the height comes from the container as
                // laid out before it is shrunk.
                Size screenSize = new Size(DensityUtils.getScreenWidth(getApplicationContext()),
                        binding.rlVideo.getHeight());
                availableSize = screenSize;
                // 先根据已知信息计算 editCanvasSize
                Size editCanvasSize = canvas.getEditCanvasSize(screenSize.getWidth(), screenSize.getHeight());
                // The current seek-bar progress is applied together with the canvas size, so the
                // initial canvas matches the bar's starting position.
                EditorManager.getInstance().applyCanvas(editCanvasSize, binding.bsrSpeed.getProgress());
                // The container is resized to the canvas, and from then on its own size no longer
                // shows the space that was available.
                ViewGroup.LayoutParams lp = binding.rlVideo.getLayoutParams();
                lp.width = editCanvasSize.getWidth();
                lp.height = editCanvasSize.getHeight();
                binding.rlVideo.setLayoutParams(lp);
                // The preview goes into the container only after the container has taken the
                // canvas size.
                addPreviewView(binding.rlVideo);
                // The canvas width is converted from pixels to dp before migrate receives it.
                int videoEditWidth = DensityUtils.pxToDp(JFTBaseApplication.instance, editCanvasSize.getWidth());
                canvas.migrate(videoEditWidth);
                editor = new EditorPresenterImpl(new KeyframeController(LongImageVideoActivity.this),
                        previewView,
                        binding.rlVideo,
                        new TimelineEditorLayout(LongImageVideoActivity.this), canvas, screenSize,
                        editCanvasSize, new TimelineCallback() {
                    // This screen supplies no scroll, keyframe, center, preview or timeline
                    // layouts to the presenter; only the playback and time callbacks do work.
                    @Override
                    public ScrollView getScrollView() {
                        return null;
                    }

                    @Override
                    public RelativeLayout getKeyframeLayout() {
                        return null;
                    }

                    @Override
                    public ViewGroup getCenterView(EnumCenterItemType enumCenterItemType) {
                        return null;
                    }

                    @Override
                    public void onPreviewEnd() {
                        // Both the end and the stop of playback reset the button to the play icon,
                        // and onPlayStart switches it to pause.
                        binding.ivVideoPlay.setImageResource(R.drawable.icon_video_play);
                    }

                    @Override
                    public void onTimeChanged(long pos, long duration) {
                        // Both values are divided by 1000 before formatting; for example, a
                        // position of 65000 is passed on as 65.
                        binding.tvCurrentTime.setText(TimeFormatUtils.formatClock(pos / 1000));
                        binding.tvTotalTime.setText(TimeFormatUtils.formatClock(duration / 1000));
                    }

                    @Override
                    public void onToolSelected(int i) {

                    }


                    @Override
                    public void onPreviewStop() {
                        binding.ivVideoPlay.setImageResource(R.drawable.icon_video_play);
                    }

                    @Override
                    public void onPlayStart() {
                        binding.ivVideoPlay.setImageResource(R.drawable.icon_video_pause);
                    }

                    @Override
                    public RelativeLayout getPreviewLayout() {
                        return null;
                    }

                    @Override
                    public RelativeLayout getTimelineLayout() {
                        return null;
                    }

                    @Override
                    public void onTimeDragging(long startTime, long endTime) {

                    }

                    @Override
                    public void onKeyframeChanged() {

                    }
                });
                // A single refresh is posted 400 ms after the presenter has been built.
                MainThreadHelper.getInstance().runOnMainDelayed(() -> editor.refresh(), 400);
            }
        });
        // Forces a layout pass so the listener above fires even if the view hierarchy is already
        // laid out.
        binding.rlVideo.requestLayout();
    }

    /**
     * 添加播放控件
     */
    private void addPreviewView(RelativeLayout layout) {
        // Any Exception or Error while creating the view is logged and swallowed, so the presenter
        // may receive a null preview.
        try {
            previewView = new VideoPreviewView(this);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            // Index 0 places the preview beneath any children the container already has, centered
            // at full height.
            layout.addView(previewView, 0, params);
        } catch (Exception | Error e) {
            LogUtils.log(logTag, e);
        }
    }

    /*******重写父类的方法 START********/
    @Override
    public void bindListeners() {
        super.bindListeners();
        // Registers the layout listener that builds the presenter; everything below relies on it
        // having run.
        setupEditCanvas(EditorManager.getInstance().getCanvas());
        binding.bsrSpeed.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListener() {
            @Override
            public void onProgressChanged(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat, boolean fromUser) {
                super.onProgressChanged(bubbleSeekBar, progress, progressFloat, fromUser);
                // The canvas is fitted into the space setupEditCanvas measured, not into
                // videoLayout, which it has since shrunk to the canvas; videoLayout follows.
                Size screenSize = availableSize != null ? availableSize
                        : new Size(DensityUtils.getScreenWidth(getApplicationContext()), binding.rlVideo.getHeight());
                // 先根据已知信息计算 editCanvasSize
                Size editCanvasSize = EditorManager.getInstance().getCanvas().getEditCanvasSize(screenSize.getWidth(), screenSize.getHeight());
                // Runs on every progress change during a drag, so the canvas and container follow
                // the bar continuously; keyframes are committed only on release.
                EditorManager.getInstance().applyCanvas(editCanvasSize, binding.bsrSpeed.getProgress());
                ViewGroup.LayoutParams lp = binding.rlVideo.getLayoutParams();
                lp.width = editCanvasSize.getWidth();
                lp.height = editCanvasSize.getHeight();
                binding.rlVideo.setLayoutParams(lp);
            }

            @Override
            public void getProgressOnActionUp(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat) {
                // On release, keyframes are committed and playback is sought back to the start. A
                // refresh is then posted 200 ms later.
                super.getProgressOnActionUp(bubbleSeekBar, progress, progressFloat);
                // 更新keyframe，并刷新视图
                editor.getKeyframeController().commit();
                editor.seekTo(0, 0);
                MainThreadHelper.getInstance().runOnMainDelayed(() -> refreshPreview(), 200);
            }

            private void refreshPreview() {
                editor.refresh();
            }
        });
        // All three buttons route to onViewClick, which tells them apart by identity.
        binding.ivClose.setOnClickListener(this::onViewClick);
        binding.ivVideoPlay.setOnClickListener(this::onViewClick);
        binding.btnExport.setOnClickListener(this::onViewClick);
    }

    @Override
    public void initViews(View... view) {
        super.initViews(view);
        // Sets a white status bar, hides the left title image and switches the status bar to
        // non-light mode.
        setStatusBarColor(R.color.white);
        setTitleText2(getString(R.string.long_image_video_title));
        getLeftImage().setVisibility(View.GONE);
        StatusBarUtils.setLightStatusBar(false, this);
    }

    /**
     * 创建 <p>ViewBinding</p> 实例
     *
     * @return a <p>ViewBinding</p> instance
     */
    @Override
    public ActivityLongImageVideoBinding createBinding() {
        return ActivityLongImageVideoBinding.inflate(getLayoutInflater());
    }

    /**
     * 控件单击事件
     *
     * @param view 控件对象
     */
    @Override
    public void onViewClick(View view) {
        super.onViewClick(view);
        // The shared editor state in EditorManager is released before the screen finishes, because
        // that singleton outlives this activity.
        if (view == binding.ivClose) {
            //关闭页面
            EditorManager.getInstance().release();
            finish();
        } else if (view == binding.ivVideoPlay) {
            // The play button only asks the presenter to refresh; the icon changes come from the
            // presenter's callbacks.
            refreshEditor();
        } else if (view == binding.btnExport) {
            // Export receives this screen's presenter.
            EditorManager.getInstance().export(this, editor);
        }
    }

}
