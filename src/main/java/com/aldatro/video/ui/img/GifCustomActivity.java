/*
 * Lets the user preview one video, optionally crop it, choose a scale percentage and a frame rate,
 * and export the result as a GIF saved to the album. Setup starts in initViews: the source path
 * becomes a MediaAsset, a composition holding it is built on a background executor, its assets are
 * converted, and once the preview container has a real size a looping player is created. Cropping
 * grabs the current frame, opens an image cropper, and on return stores the crop both in pixels
 * (cropRect, read by export and the size label) and as fractions on the asset metadata (read by
 * the preview). Export builds an FFmpeg filter of optional crop then scale, runs it off the main
 * thread, and shows progress and the outcome on the main thread. The fields fps, rateScale and
 * cropRect are the state shared between the controls, the size label and the export.
 */
package com.aldatro.video.ui.img;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Size;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.base.basetoolutilsmodule.density.DensityUtils;
import com.base.basetoolutilsmodule.log.LogUtils;
import com.pribelio.sdk.utils.FFmpegCmd;
import com.pribelio.sdk.utils.OnHandleListener;
import com.maning.mndialoglibrary.MProgressBarDialog;
import com.aldatro.video.R;
import com.aldatro.video.base.JFTBaseActivity;
import com.aldatro.video.base.JFTBaseApplication;
import com.aldatro.video.ui.TextVideo.TextVideoComposition;
import com.aldatro.video.ui.edit.handler.BaseEditHandler;
import com.aldatro.video.ui.edit.imagefix.ConvertFileManager;
import com.aldatro.video.ui.edit.imagefix.ImageCropper;
import com.aldatro.video.ui.edit.imagefix.KeyframeEditor;
import com.aldatro.video.ui.edit.imagefix.TimelineUtils;
import com.aldatro.video.ui.edit.imagefix.TranscodeManager;
import com.aldatro.video.ui.edit.view.VideoThumbnailLoader;
import com.aldatro.video.ui.editor.bitmap.MediaFileHelper;
import com.aldatro.video.ui.editor.file.FileUtils;
import com.aldatro.video.ui.template.model.MediaAsset;
import com.aldatro.video.ui.template.model.Rect;
import com.aldatro.video.ui.template.model.TemplateMediaAssetsComposition;
import com.aldatro.video.ui.template.timeline.TemplatePlayer;
import com.aldatro.video.ui.template.timeline.TemplateTimelineController;
import com.aldatro.video.utils.HashUtils;
import com.aldatro.video.utils.MainThreadHelper;
import com.aldatro.video.utils.MediaUtils2;
import com.aldatro.video.utils.FileSizeUtils;
import com.aldatro.video.utils.StatusBarUtils;
import com.meicam.sdk.NvsAVFileInfo;
import com.meicam.sdk.NvsLiveWindowExt;
import com.meicam.sdk.NvsStreamingContext;
import com.warkiz.widget.IndicatorSeekBar;
import com.warkiz.widget.OnSeekChangeListener;
import com.warkiz.widget.SeekParams;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@SuppressLint("NonConstantResourceId")
@Route(path = "/ui/img/GigCustomActivity")
public class GifCustomActivity extends JFTBaseActivity implements TemplatePlayer.PlaybackStateListener {
    /**
     * Source video path read from the "videoUrl" extra; if it is null, initViews stops right after
     * creating the output directory, so no player, listeners or size label are set up.
     */
    @Autowired(name = "videoUrl")
    String videoPath;//视频地址
    @BindView(R.id.iv_close)
    ImageView ivClose;
    @BindView(R.id.btn_crop)
    TextView btnCrop;
    @BindView(R.id.live_window_video)
    NvsLiveWindowExt liveWindow;//主页面播放器
    @BindView(R.id.rl_main_video)
    RelativeLayout rlMainVideo;
    @BindView(R.id.rl_video)
    RelativeLayout rlVideo;
    @BindView(R.id.iv_video_play)
    ImageView ivVideoPlay;//视频播放图标
    @BindView(R.id.sizeTextView)
    TextView sizeTextView;
    @BindView(R.id.rateTextView)
    TextView rateTextView;
    @BindView(R.id.rateSeekBar)
    IndicatorSeekBar rateSeekBar;
    @BindView(R.id.fpsSeekBar)
    IndicatorSeekBar fpsSeekBar;
    @BindView(R.id.actionButton)
    LinearLayout actionButton;
    private MediaAsset mediaAsset;
    private TemplateMediaAssetsComposition composition;
    /**
     * Null until the assets are converted and the preview container has been laid out, so the play
     * toggle, stop, seek bar and resume paths check for null first.
     */
    private RestartableTemplatePlayer player;
    private String workDir;
    /**
     * Taken from rlVideo at its first non-empty layout and never replaced, so resizing the
     * container afterwards does not change the base used for the edit size.
     */
    private Size canvasSize;
    /**
     * Frame rate passed to FFmpeg with -r; the fps seek bar overwrites it with its integer
     * progress.
     */
    private float fps = 12.0f;
    /**
     * Factor applied to both output dimensions, where 1.0 means 100%; the rate seek bar sets it as
     * progress divided by 100.
     */
    private float rateScale = 1.00f;

    /**
     * Created anew by each startExport and dismissed on both the rejection path and the completion
     * path of exportGif.
     */
    private MProgressBarDialog gifProgressDialog;

    @Override
    public void initViews(View... views) {
        super.initViews(views);
        setTitleVisible(false);
        // 设置状态栏
        StatusBarUtils.setLightStatusBar(false, this);

        // 准备输出目录与素材
        initMediaAsset();
        // Later steps read mediaAsset (updateSizeText calls its getters), so without a source they
        // are skipped entirely.
        if (mediaAsset == null) return;

        // Must run after initMediaAsset because the size label is derived from the asset's file
        // and dimensions.
        applySeekBarValues();
        loadCompositionAsync();
        bindListeners2();
    }

    private void applySeekBarValues() {
        fpsSeekBar.setProgress(fps);
        updateSizeText(rateScale);
    }

    private void loadCompositionAsync() {
        // Composition building runs on the shared executor; createComposition hands the next step
        // to handler instead of continuing on the worker thread.
        JFTBaseApplication.instance.getExecutor().execute(this::createComposition);
    }

    private void bindListeners2() {
        // 播放/暂停切换
        rlMainVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePlayback();
            }
        });

        // 关闭按钮
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                releasePlayer();
                finish();
            }
        });

        // 裁剪
        btnCrop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startCrop();
            }
        });

        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 说明：即使未裁剪过，cropRect 也应有默认值（0,0,0,0），等同于“全帧”，不影响导出
                startExport();
            }
        });

        // 缩放比例
        rateSeekBar.setOnSeekChangeListener(new OnSeekChangeListener() {
            @Override
            public void onStartTrackingTouch(IndicatorSeekBar indicatorSeekBar) {
                // Starting a drag on either bar stops any running preview.
                if (player != null) {
                    player.stopIfRecording();
                }
            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar indicatorSeekBar) {
            }

            @Override
            public void onSeeking(SeekParams seekParams) {
                // Example: a progress of 50.0 gives rateScale 0.5, which halves both output
                // dimensions in the label and the export.
                rateScale = seekParams.progressFloat / 100.0f;
                updateSizeText(rateScale);
            }
        });
        //初始化Seekbar
        rateSeekBar.setDecimalScale(1);
        // The indicator shows the progress followed by a percent sign.
        rateSeekBar.setIndicatorTextFormat("${PROGRESS}%");

        //帧率
        fpsSeekBar.setOnSeekChangeListener(new OnSeekChangeListener() {
            @Override
            public void onStartTrackingTouch(IndicatorSeekBar indicatorSeekBar) {
                if (player != null) {
                    player.stopIfRecording();
                }
            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar indicatorSeekBar) {
            }

            @Override
            public void onSeeking(SeekParams seekParams) {
                // Only the integer progress is used, so fps holds a whole number such as 15.0,
                // which reaches FFmpeg as the text "15.0".
                fps = seekParams.progress;
            }
        });

        fpsSeekBar.setIndicatorTextFormat("${PROGRESS}");
    }

    private void initMediaAsset() {
        // 输出目录
        workDir = MediaFileHelper.getOrCreateOutputPath("");
        if (videoPath != null) {
            // The asset covers the file's default time range and keeps the original path
            // separately; updateSizeText later reads that path for the file name and size.
            MediaAsset asset = new MediaAsset(videoPath, TimelineUtils.getDefaultTimeRange(videoPath), workDir);
            asset.setOriginPath(videoPath);
            mediaAsset = asset;
        }
    }

    private void togglePlayback() {
        // Clicks that arrive before the player exists are ignored.
        if (player == null) {
            return;
        }
        if (player.isPlaying()) {
            // 当前在播放，点击后暂停
            ivVideoPlay.setVisibility(View.VISIBLE);
            player.stopIfRecording();
        } else {
            // 当前暂停，点击后（准备）播放
            ivVideoPlay.setVisibility(View.INVISIBLE);

            long pos = player.getCurrentPosition();
            long dur = player.timeline.getDuration();

            // 若暂停位置距离结尾很近（<=100ms），则从头开始播放
            if (Math.abs(pos - dur) <= 100_000L) {
                pos = 0;
            }
            // 以当前或从头开始播放到结尾
            player.playRange(pos, dur);
        }
    }

    private void createComposition() {
        // A single-asset composition; openTemplateEditor is posted through handler rather than
        // called on this worker thread.
        composition = new TextVideoComposition(workDir);
        List<MediaAsset> assetList = new ArrayList<>();
        assetList.add(mediaAsset);
        composition.setAssets(assetList);
        handler.post(() -> openTemplateEditor());
    }

    private void openTemplateEditor() {
        // When conversion of the composition's assets finishes, the callback waits for layout and
        // then builds the player.
        TranscodeManager.getInstance().convertAssets(this, composition, composition.getAssets(),
                () -> setupPlayerOnLayout());
    }

    private void setupPlayerOnLayout() {
        // Layout may not have happened yet, so the listener keeps firing until rlVideo has a
        // non-zero width and height, then removes itself so the player is built only once.
        rlVideo.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (rlVideo.getHeight() > 0 && rlVideo.getWidth() > 0) {
                    rlVideo.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                    if (canvasSize == null) {
                        canvasSize = new Size(rlVideo.getWidth(), rlVideo.getHeight());
                    }

                    int screenWidth = DensityUtils.getScreenWidth(getApplicationContext());

                    // 以屏幕宽度为基准，使用画布高度计算编辑区尺寸
                    Size editSize = composition.getEditCanvasSize(screenWidth, canvasSize.getHeight());
                    composition.refreshAllBindAsset();

                    // 设置容器布局尺寸
                    ViewGroup.LayoutParams lp = rlVideo.getLayoutParams();
                    lp.width = editSize.getWidth();
                    lp.height = editSize.getHeight();
                    rlVideo.setLayoutParams(lp);

                    // 创建并配置播放器
                    player = new RestartableTemplatePlayer(GifCustomActivity.this, composition, liveWindow, rlVideo, editSize);
                    player.setStateListener(GifCustomActivity.this);
                    player.setLooping(true);
                    player.buildTimeline();
                    ivVideoPlay.setVisibility(View.INVISIBLE);
                }
            }
        });
        // Forces a layout pass so the listener above gets a chance to fire.
        rlVideo.requestLayout();
    }

    /**
     * Only stops playback; the player object is kept, so a later toggle can start it again.
     */
    private void releasePlayer() {
        if (player != null) {
            player.stopIfRecording();
        }
    }

    private void setViewEnabled(View view, boolean enabled) {
        view.setEnabled(enabled);
        // Disabled views are dimmed to 75% opacity.
        view.setAlpha(enabled ? 1.0f : 0.75f);
    }

    private void startCrop() {
        releasePlayer();
        setViewEnabled(btnCrop, false);
        // A null file-info result means the streaming SDK cannot read the file, so cropping is
        // refused and the button is enabled again.
        if (KeyframeEditor.getAvFileInfo(videoPath) != null) {
            showLoadingDelayed(BaseEditHandler.LoadingType.NONE);
            JFTBaseApplication.instance.getExecutor().execute(this::prepareCropImage);
        } else {
            showToast("视频格式不支持，请重新选择");
            setViewEnabled(btnCrop, true);
        }
    }

    private void startExport() {
        releasePlayer();
        setViewEnabled(actionButton, false);
        // A fresh dialog is shown at 3 of 100 before FFmpeg reports any progress.
        gifProgressDialog = MediaUtils2.buildLoadingDialog(this);
        gifProgressDialog.showProgress(3, 100, "3/100");
        // The button stays disabled until exportGif dismisses the dialog.
        JFTBaseApplication.instance.getExecutor().execute(this::exportGif);
    }

    private Size getOutputSize() {
        // A zero width or height means no crop has been applied, so the asset's full dimensions
        // are used; otherwise the crop's pixel size is used.
        if (cropRect.width == 0 || cropRect.height == 0) {
            return mediaAsset.calculateDimension();
        } else {
            return new Size((int) cropRect.width, (int) cropRect.height);
        }
    }

    private void updateSizeText(float rateScale) {
        String fileName = FileUtils.getFileName(mediaAsset.getOriginPath());
        double fileSize = FileSizeUtils.getFileSize(mediaAsset.getOriginPath(), 3);
        String text = String.format(Locale.getDefault(), "%s %.1f MB", fileName, fileSize);
        sizeTextView.setText(text);

        Size size = getOutputSize();
        // Example: an output of 1080 x 1920 with rateScale 0.5 shows "50.0% (540 x 960)".
        String rateText = String.format(Locale.getDefault(), "%.1f%% (%.0f x %.0f)", 100 * rateScale, size.getWidth() * rateScale, size.getHeight() * rateScale);
        rateTextView.setText(rateText);
    }

    /**
     * Crop in source pixels as x, y, width and height; all zeros means the full frame. Only
     * onActivityResult replaces it.
     */
    public Rect cropRect = new Rect(0, 0, 0, 0);

    private void prepareCropImage() {
        RestartableTemplatePlayer currentPlayer = player;
        // The frame is grabbed at the current preview position, or at 0 when no player exists yet.
        long position = currentPlayer != null ? currentPlayer.getCurrentPosition() : 0;
        Bitmap bitmap = MediaFileHelper.getFrameBitmap(videoPath, position);
        final String originTempPath = FileUtils.saveImageWithPrefix(bitmap, "crop_img");
        // A fixed result path, so each crop overwrites the previous result image.
        final String resultTempPath = FileUtils.getTmpDownloadDir() + "imgs/crop_imgimgPathResult.jpg";
        // Frame extraction and saving stay on the executor; opening the cropper happens back on
        // the main thread.
        MainThreadHelper.getInstance().runOnMain(() -> startCropActivity(originTempPath, resultTempPath));
    }

    private void startCropActivity(String originTempPath, String resultTempPath) {
        setViewEnabled(btnCrop, true);
        dismissLoadingLater();
        ImageCropper.Companion.setLastCropPath(videoPath);
        // Request code 10021 must match the check in onActivityResult, or the crop result is
        // ignored.
        ImageCropper.Companion.startCropToDestination(GifCustomActivity.this, originTempPath, resultTempPath, 10021);
    }

    private void exportGif() {
        NvsAVFileInfo avFileInfo = KeyframeEditor.getAvFileInfo(videoPath);
        // Only files the SDK reports with type 0 are accepted; any other type, or an unreadable
        // file, ends the export here and restores the button.
        if (avFileInfo == null || avFileInfo.getAVFileType() != 0) {
            // 音频或其他
            showToast("文件不合法");
            MainThreadHelper.getInstance().runOnMain(new Runnable() {
                @Override
                public void run() {
                    gifProgressDialog.dismiss();
                    setViewEnabled(actionButton, true);
                }
            });
            return;
        }

        // The name comes from a hash of the source path, so exporting the same video again
        // overwrites the same file (see -y below).
        String output = MediaFileHelper.getExportDir(this) + "/" + HashUtils.md5Lower16(videoPath) + ".gif";
        StringBuilder scaleRate = new StringBuilder();
        // 先裁剪，再缩放
        if (cropRect.width > 0 && cropRect.height > 0) {
            float w = cropRect.width;
            float h = cropRect.height;
            float x = cropRect.x;
            float y = cropRect.y;
            scaleRate.append(String.format(Locale.getDefault(),
                    "crop=%.0f:%.0f:%.0f:%.0f,", w, h, x, y));
        }
        scaleRate.append("scale=iw*" + rateScale + ":ih*" + rateScale);

        // FFmpegCmd runs the command and reports through the listener; both callbacks post their
        // UI work to the main thread.
        FFmpegCmd.execute(new String[]{"ffmpeg", "-i", videoPath,
                "-r", "" + fps,
                "-vf", scaleRate.toString(),
                "-y", output}, new OnHandleListener() {
            @Override
            public void onEnd(boolean success, String resultMsg) {
                // The dialog and button are restored before success is checked, so a failed run
                // still leaves the screen usable.
                MainThreadHelper.getInstance().runOnMain(() -> {
                    gifProgressDialog.dismiss();
                    setViewEnabled(actionButton, true);

                    if (!success) {
                        showToast("转换异常");
                        return;
                    }
                    // The first 8 characters of a hash of the current time give each album copy
                    // its own name, unlike the fixed export file name.
                    String fileHash = HashUtils.md5Lower16(System.currentTimeMillis() + "")
                            .substring(0, 8);
                    ConvertFileManager.getInstance().saveToAlbum(GifCustomActivity.this, fileHash,
                            output, ConvertFileManager.OutputFormat.GIF, savedPath -> showSaveDialog(savedPath));
                });
            }

            @Override
            public void onProgress(int progress, int duration) {
                // 更新导出进度
                MainThreadHelper.getInstance().runOnMain(() -> {
                    // The dialog is always scaled to 100, so progress is treated as a percentage;
                    // duration is not used.
                    gifProgressDialog.showProgress(progress, 100, progress + "/100");
                });
            }

            private void showSaveDialog(String savedPath) {
                ConvertFileManager.getInstance().showSaveDialog(GifCustomActivity.this, savedPath);
            }
        });
    }

    /**
     * Pausing and reaching the end both show the play icon with the same image.
     */
    @Override
    public void onPlaybackPaused() {
        ivVideoPlay.setVisibility(View.VISIBLE);
        ivVideoPlay.setImageResource(R.drawable.canvas_video_stop);
    }

    @Override
    public void onPlaybackStarted() {
        ivVideoPlay.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onPositionChanged(long timestamp, long duration) {
    }

    @Override
    public void onPlaybackEnded() {
        ivVideoPlay.setVisibility(View.VISIBLE);
        ivVideoPlay.setImageResource(R.drawable.canvas_video_stop);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful crop request is handled; cancelled or other results leave cropRect
        // unchanged and keep the temporary images.
        if (requestCode == 10021 && resultCode == RESULT_OK) {
            if (data != null) {
                // The cropper returns fractions of the frame; e.g. crop_x 0.1 and crop_width 0.5
                // on a 1080 px wide video give x 108 and a width of 540 pixels.
                float x = data.getFloatExtra("crop_x", 0f);
                float y = data.getFloatExtra("crop_y", 0f);
                float w = data.getFloatExtra("crop_width", 0f);
                float h = data.getFloatExtra("crop_height", 0f);
                Size size = mediaAsset.calculateDimension();
                if (size != null) {
                    cropRect = new Rect(x * size.getWidth(), y * size.getHeight(), w * size.getWidth(), h * size.getHeight());
                }
                updateSizeText(rateScale);
                // The preview gets the fractional crop through the asset metadata, while export
                // uses the pixel cropRect.
                mediaAsset.metadata.croppedRect = new com.aldatro.video.ui.template.model.Rect(x, y, w, h);
                // After the asset is reloaded, togglePlayback runs 100 ms later, which starts
                // playback if the player is stopped at that point.
                player.reloadAsset(mediaAsset);

                MainThreadHelper.getInstance().runOnMainDelayed(new Runnable() {
                    @Override
                    public void run() {
                        togglePlayback();
                    }
                }, 100L);
            }
            // Temporary frame images saved with the crop_img prefix are removed even when no data
            // came back.
            FileUtils.deleteImagesWithPrefix("crop_img");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gif_custom);
        // Fills the @BindView fields from the layout that was just set.
        ButterKnife.bind(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels any running asset conversion and clears the thumbnail loader and the streaming
        // SDK caches when the screen is destroyed.
        TranscodeManager.getInstance().cancel();
        VideoThumbnailLoader.instance.reset();
        NvsStreamingContext.getInstance().clearCachedResources(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (player != null)
            player.refreshTimeline();
    }

    @Override
    protected void onStop() {
        // Exceptions from stopping are logged instead of propagated.
        try {
            super.onStop();
            releasePlayer();
        } catch (Exception e) {
            LogUtils.exception(logTag, e);
        }
    }

    /**
     * 重启模板播放器
     */
    private static class RestartableTemplatePlayer extends TemplateTimelineController {
        /**
         * Passes everything straight to TemplateTimelineController; only seekToStart behaves
         * differently.
         */
        public RestartableTemplatePlayer(JFTBaseActivity activity, TemplateMediaAssetsComposition composition, NvsLiveWindowExt liveWindow, RelativeLayout playView, Size editSize) {
            super(activity, composition, liveWindow, playView, editSize);
        }

        @Override
        protected void seekToStart() {
            // Seeks to 0 and reports that position, so the listener sees the reset before playback
            // resumes.
            streamingContext.seekTimeline(timeline, 0, 1, 0);
            if (stateListener != null)
                stateListener.onPositionChanged(0, timeline.getDuration());
            // After 100 ms the whole timeline, from 0 to its duration, is played again.
            MainThreadHelper.getInstance().runOnMainDelayed(
                    new Runnable() {
                        @Override
                        public void run() {
                            playRange(0, timeline.getDuration());
                        }
                    }, 100);
        }
    }
}
