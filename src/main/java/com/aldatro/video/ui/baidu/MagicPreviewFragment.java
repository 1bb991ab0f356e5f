/*
 * Plays a looping preview video for one face-magic item and runs the job that generates a new
 * video from a user file. onStart creates the MediaPlayer and registers the surface callback. When
 * the surface exists, the player is prepared from a proxy URL, seeks to the saved position, and
 * starts if autoPlay allows. generateFace submits the file, counts down the server's wait, then
 * loops pollJobResult with ResultListener and ResultPollTimer until a video URL arrives, which is
 * downloaded and saved. progressDialog, processCallback and the player state are shared across
 * these stages.
 */
package com.aldatro.video.ui.baidu;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import base.media.app.download.DownloadManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.android.volley.VolleyError;
import com.base.basemodule.activity.BaseAbstractActivity;
import com.base.basetoolutilsmodule.text.StringUtils2;
import com.base.basetoolutilsmodule.log.LogUtils;
import com.base.networkmodule.f.RequestOptions;
import com.base.networkmodule.g.ResponseCallback;
import com.base.networkmodule.request.ServerMessageError;
import com.aldatro.video.R;
import com.aldatro.video.base.JFTBaseActivity;
import com.aldatro.video.base.JFTBaseApplication;
import com.aldatro.video.base.JFTBaseFragment;
import com.aldatro.video.model.MagicDoBean;
import com.aldatro.video.ui.edit.handler.BaseEditHandler;
import com.aldatro.video.ui.editor.file.FileUtils;
import com.aldatro.video.utils.MainThreadHelper;
import com.aldatro.video.utils.MediaSaveHelper;
import com.aldatro.video.utils.MediaUtils2;
import com.aldatro.video.utils.StatusBarUtils;

import java.io.IOException;

/*
 * 模型预览界面
 * */
@SuppressLint("NonConstantResourceId")
public class MagicPreviewFragment extends JFTBaseFragment {
    /**
     * Bound in onCreateView by the generated binding class, which also routes taps on this view to
     * onViewClick.
     */
    @BindView(R.id.surfaceView)
    SurfaceView surfaceView;
    /**
     * Held so onDestroyView can clear the bound views once the view hierarchy goes away.
     */
    private Unbinder unbinder;
    @BindView(R.id.avLoading)
    LinearLayout avLoading;
    @BindView(R.id.tvTitle)
    TextView tvTitle;
    @BindView(R.id.tvDesc)
    TextView tvDesc;
    @BindView(R.id.ivPause)
    ImageView ivPause;
    /**
     * Set only by newInstance; its preview URL feeds the player and its id names the generation
     * request.
     */
    private com.aldatro.video.model.MagicListBean.FaceMagic faceMagic;
    private Uri previewUri;
    /*记录播放器退到后台的位置*/
    private int seekPosition = 0;
    /**
     * Created in onStart or surfaceCreated, whichever runs first with none present, and nulled by
     * releasePlayer; other methods null-check it before use.
     */
    private MediaPlayer mediaPlayer;
    private SurfaceHolder surfaceHolder;
    /**
     * Set by initSurface and cleared by surfaceDestroyed or a failed setup; it gates
     * resumePlayback and stops onStart from registering the callback again.
     */
    private boolean surfaceReady = false;
    /**
     * Decides whether playback starts after a seek completes and on onResume; pausePlayback clears
     * it and each tap on the surface flips it.
     */
    private boolean autoPlay = true;

    /**
     * Kept in a field so initSurface can remove and re-add this same instance, leaving exactly one
     * registration.
     */
    private final SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            surfaceReady = true;
            if (mediaPlayer == null) {
                mediaPlayer = new MediaPlayer();
            }
            mediaPlayer.setDisplay(surfaceHolder);
            try {
                // reset returns the player to the idle state, which setDataSource requires, even
                // after an earlier preparation or a stop from surfaceDestroyed.
                mediaPlayer.reset();
                // The preview is read through the application's caching proxy URL rather than
                // straight from faceMagic.preview.
                final String httpProxyCacheUrl = JFTBaseApplication.getProxy(getActivity()).getProxyUrl(faceMagic.preview);
                mediaPlayer.setDataSource(getActivity(), Uri.parse(httpProxyCacheUrl));
                // Crop scaling fills the surface while keeping the video's aspect ratio.
                mediaPlayer.setVideoScalingMode(MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING);
                mediaPlayer.setDisplay(surfaceView.getHolder());
                mediaPlayer.setLooping(true);
                // Preparation finishes later and reports through onPrepared; nothing plays until
                // then.
                mediaPlayer.prepareAsync();
                mediaPlayer.setOnPreparedListener(mediaPlayer1 -> onPrepared(mediaPlayer1));
                //捕获播放视频错误回调方法
                mediaPlayer.setOnErrorListener((mp, what, extra) -> {
                    hideLoading();
                    return false;
                });
            } catch (IOException | RuntimeException e) {
                // Clearing surfaceReady makes resumePlayback skip start on a player that never got
                // prepared.
                surfaceReady = false;
                hideLoading();
                LogUtils.exception(tag, e);
            }
        }

        // Playback waits for the seek to complete, so a resumed preview restarts at the position
        // saved in onPause rather than jumping there mid-play.
        private void onPrepared(MediaPlayer player) {
            if (mediaPlayer == null) return;
            mediaPlayer.seekTo(seekPosition);
            mediaPlayer.setOnSeekCompleteListener(mp -> onSeekComplete(mp));
        }

        private void onSeekComplete(MediaPlayer mp) {
            if (autoPlay) {
                mediaPlayer.start();
            }
            // The loading indicator stays up for 500 ms after the seek before it is hidden on the
            // main thread.
            MainThreadHelper.getInstance().runOnMainDelayed(() -> hideLoading(), 500L);
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            surfaceReady = false;
            if (mediaPlayer != null) {
                // The player is stopped but kept; the next surfaceCreated resets and prepares it
                // again from the saved position.
                mediaPlayer.stop();
            }
        }

        private void hideLoading() {
            // avLoading becomes null after unbind, so a late player callback must not touch it.
            if (avLoading != null)
                avLoading.setVisibility(View.GONE);
        }
    };

    /**
     * Shows the loading indicator and hooks surfaceCallback to the holder; the player is set up
     * only once surfaceCreated fires.
     */
    private void initSurface() {
        surfaceReady = true;
        avLoading.setVisibility(View.VISIBLE);
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.setFormat(PixelFormat.TRANSPARENT);
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        // Removing before adding keeps repeated calls from registering the callback twice.
        surfaceHolder.removeCallback(surfaceCallback);
        surfaceHolder.addCallback(surfaceCallback);
    }

    private boolean pendingPlay = false;

    /**
     * Starts the player only when one exists and pendingPlay is set; resumePlayback still checks
     * surfaceReady.
     */
    public void resumeIfPendingPlayback() {
        if (mediaPlayer != null && pendingPlay) {
            resumePlayback();
        }
    }

    /**
     * Reached through the size listener that onStart registers, so the layout follows each size
     * the player reports.
     */
    private void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        adjustSurfaceSize();
    }

    /**
     * Fits the whole video inside the view by dividing both sides by the larger ratio. For
     * example, a 1920x1080 video in a 1080x1920 view gives ratios 1.78 and 0.56, so the video is
     * shown at 1080x608 and centered. If the player is null or a size is missing, the exception is
     * logged and the layout stays as it was.
     */
    public void adjustSurfaceSize() {
        try {
            int videoWidth = mediaPlayer.getVideoWidth();
            int videoHeight = mediaPlayer.getVideoHeight();

            float max;
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                //竖屏模式
                max = Math.max((float) videoWidth / (float) surfaceView.getWidth(),
                        (float) videoHeight / (float) surfaceView.getHeight());
            } else {
                //横屏模式
                max = Math.max(((float) videoWidth / (float) surfaceView.getWidth()),
                        (float) videoHeight / (float) surfaceView.getHeight());
            }
            //视频宽高分别/最大倍数值 计算出放大后的视频尺寸
            videoWidth = (int) Math.ceil((float) videoWidth / max);
            videoHeight = (int) Math.ceil((float) videoHeight / max);

            //将计算的视频尺寸设置到surfaceView指定大小
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(videoWidth, videoHeight);
            // The new params replace the view's old ones and assume a RelativeLayout parent;
            // centering splits the spare space evenly.
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            surfaceView.setLayoutParams(layoutParams);
        } catch (Exception e) {
            LogUtils.exception(tag, e);
        }
    }

    /**
     * Network callbacks such as ResultListener call this, and onFailure touches the dialog and
     * shows toasts, so the work is moved onto the main thread.
     */
    final void postFailure(final String desc) {
        MainThreadHelper.getInstance().runOnMain(() -> onFailure(desc));
    }

    /*结果轮洵*/
    final void pollJobResult(final String jobId) {
        try {
            if (progressDialog == null) {
                progressDialog = MediaUtils2.buildLoadingDialog(getActivity());
            }
            final JFTBaseActivity activity = (JFTBaseActivity) getActivity();
            // With no attached activity the request is never sent, so the polling loop simply
            // stops.
            if (activity == null) return;
            activity.activityHelper.getMagicResult(jobId, new RequestOptions(false, false, new ResultListener(this, jobId)));
        } catch (Exception e) {
            LogUtils.exception(this.tag, e);
        }
    }

    /**
     * Ends a failed job by dismissing and dropping the shared dialog, showing the message, and
     * reporting false to processCallback.
     */
    private void onFailure(String desc) {
        final BaseAbstractActivity activity = (JFTBaseActivity) getActivity();
        if (activity == null) return;
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        // Errors that are not ServerMessageError arrive here with an empty desc and fall back to
        // the default text.
        activity.showToast(StringUtils2.orDefault(desc, "制作失败"));
        if (processCallback != null) {
            processCallback.onFinished(false, "制作失败");
        }
        onLoginStateChanged();
    }

    /**
     * Set by generateFace for the current job; in the shown calls the second argument of
     * onFinished carries a message or an empty string.
     */
    ProcessCallback processCallback;

    /**
     * onStatus reports an intermediate stage, and onFinished reports the end of a job with its
     * outcome.
     */
    public interface ProcessCallback {
        void onFinished(boolean status, String url);

        void onStatus(String status);
    }

    /**
     * Shared by generation, polling and download. Each finishing path calls dismiss() and sets it to
     * null, and each stage rebuilds it when it is null.
     */
    com.maning.mndialoglibrary.MProgressBarDialog progressDialog;

    /*将视频下载到本地*/
    final void downloadVideo(String url) {
        // The dialog may have been dismissed and nulled by polling, so it is rebuilt here before
        // progress is shown.
        if (progressDialog == null) {
            progressDialog = MediaUtils2.buildLoadingDialog(getActivity());
        }
        final DownloadManager.DownloadListener downloadListener = new DownloadManager.DownloadCallback() {
            @Override
            public void onFailure() {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                if (processCallback != null) {
                    processCallback.onFinished(false, "下载失败");
                }
            }

            @Override
            public void onSuccess(String localPath) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                saveAndFinish(localPath);
            }

            @Override
            public void onProgress(float progress) {
                if (progressDialog != null) {
                    // Progress is truncated for display, so 42.7 appears as 42 with the label
                    // "42/100".
                    progressDialog.showProgress((int) progress, 100, (int) progress + "/" + 100);
                }
            }
        };
        // The file is written to the temporary download directory; only onSuccess receives its
        // local path.
        DownloadManager.download(url, FileUtils.getTmpDownloadDir(), downloadListener);
    }

    /**
     * Hands the downloaded file to MediaSaveHelper, then posts onProcessDone to the main thread
     * because it touches the dialog and the callback.
     */
    private void saveAndFinish(String localPath) {
        MediaSaveHelper.saveVideoAndShare(localPath, this.getActivity());
        MainThreadHelper.getInstance().runOnMain(() -> this.onProcessDone());
    }

    private void onProcessDone() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        if (processCallback != null) {
            processCallback.onFinished(true, "");
        }
    }

    /**
     * The item is stored on the instance directly; onStart reads it for the texts and
     * surfaceCreated uses its preview URL.
     */
    public static MagicPreviewFragment newInstance(com.aldatro.video.model.MagicListBean.FaceMagic faceMagic) {
        MagicPreviewFragment fragment = new MagicPreviewFragment();
        fragment.faceMagic = faceMagic;
        return fragment;
    }

    @Override
    public void initData() {
        super.initData();
        // The dialog is built up front, so the first stage of generateFace can show progress on
        // it.
        progressDialog = MediaUtils2.buildLoadingDialog(getActivity());
    }

    @Override
    public void initViews(View... views) {
        super.initViews(views);
        setTitleVisible(false);
        StatusBarUtils.setLightStatusBar(false, getActivity());
    }

    private void createDialog2() {
        progressDialog = MediaUtils2.buildLoadingDialog(getActivity());
    }

    /*生成视频*/
    public void generateFace(final String filePath, final ProcessCallback processCallback) {
        try {
            // This also clears autoPlay, so onResume and a completed seek leave the preview paused
            // while the job runs.
            pausePlayback();
            this.processCallback = processCallback;
            if (progressDialog == null) {
                // Dialog creation is posted through the handler instead of being run inline.
                handler.post(() -> createDialog2());
            }
            final JFTBaseActivity activity = (JFTBaseActivity) getActivity();
            if (activity == null) return;
            showLoading(BaseEditHandler.LoadingType.AI_TEXT);
            activity.activityHelper.doMagic(faceMagic.id, filePath, new RequestOptions(false, false, new ResponseCallback() {
                @Override
                public void onSuccess(final Object object, String curl, ResponseCallback listener) {
                    try {
                        onLoginStateChanged();
                        if (object instanceof MagicDoBean) {
                            final MagicDoBean bean = (MagicDoBean) object;
                            // Only the code "0" continues; any other code shows the server's desc
                            // and reports failure.
                            if (!"0".equals(bean.code)) {
                                activity.showToast("" + bean.desc);
                                if (processCallback != null)
                                    processCallback.onFinished(false, "");
                            } else {
                                // fetchTime is the wait in seconds before the first poll; zero or
                                // below is treated as a failed job.
                                if (bean.data.fetchTime <= 0) {
                                    if (progressDialog != null) {
                                        progressDialog.dismiss();
                                        progressDialog = null;
                                    }
                                    activity.showToast("制作失败");
                                    if (processCallback != null)
                                        processCallback.onFinished(false, "制作失败");
                                    return;
                                }
                                // Counts down fetchTime seconds, ticking each second; for example,
                                // fetchTime 30 gives a 30000 ms timer, then polling starts.
                                new CountDownTimer((long) (bean.data.fetchTime * 1000), 1000) {
                                    @Override
                                    public void onFinish() {
                                        pollJobResult(bean.data.jobId);
                                    }

                                    @Override
                                    public void onTick(long millisUntilFinished) {
                                        // Elapsed ms is total minus remaining; with 30000 total
                                        // and 21000 left this is 9000, shown as 9 of 30 with 21
                                        // seconds in the label.
                                        final int mills = (int) ((((long) (bean.data.fetchTime * 1000)) - millisUntilFinished));
                                        MagicPreviewFragment.this.handler.post(() -> {
                                            if (progressDialog != null) {
                                                progressDialog.showProgress(mills / 1000, (int) bean.data.fetchTime, "制作中..." + millisUntilFinished / 1000);
                                            }
                                        });
                                    }
                                }.start();
                            }
                        }
                    } catch (Exception e) {
                        LogUtils.exception(tag, e);
                    }
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    // Only a ServerMessageError carries a message worth showing; other errors use
                    // the default failure text.
                    if (error instanceof ServerMessageError) {
                        postFailure(error.getMessage());
                    } else {
                        postFailure("");
                    }
                }

                @Override
                public void onResponse(Object result) {
                }
            }));
        } catch (Exception e) {
            LogUtils.exception(tag, e);
        }
    }

    @Override
    public View createContentView() {
        return getLayoutInflater().inflate(R.layout.magic_preview_fragment, null);
    }

    /**
     * Does nothing until the surface callback is registered and has not been torn down or failed.
     */
    public void resumePlayback() {
        if (surfaceReady) {
            startPlayback(seekPosition, previewUri);
        }
    }

    /**
     * start throws IllegalStateException if the player is not prepared, started or paused; that
     * exception is logged, and the pause icon is hidden only when start succeeds.
     */
    private void startPlayback(int position, Uri uri) {
        try {
            if (mediaPlayer != null) {
                mediaPlayer.start();
            }
            ivPause.setVisibility(View.GONE);
        } catch (Exception e) {
            LogUtils.exception(tag, e);
        }
    }

    private void showPauseIcon() {
        ivPause.setVisibility(View.VISIBLE);
    }

    /**
     * Called from onPause; the saved position is what onPrepared seeks to when the surface is
     * created again.
     */
    public void savePositionAndPause() {
        try {
            //保存播放点并停止播放
            if (mediaPlayer != null) {
                seekPosition = mediaPlayer.getCurrentPosition();
                mediaPlayer.pause();
                showPauseIcon();
            }
        } catch (Exception e) {
            LogUtils.exception(tag, e);
        }
    }

    /**
     * A released player cannot be reused, so the field is nulled and onStart creates a fresh one.
     */
    public void releasePlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    private void pausePlayback() {
        autoPlay = false;
        try {
            mediaPlayer.pause();
        } catch (IllegalStateException e) {
            LogUtils.exception(tag, e);
        }
        // The icon update is queued on the view's thread.
        ivPause.post(this::showPauseIcon);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = super.onCreateView(inflater, container, savedInstanceState);
        // Binding must follow the base class's view creation because it looks the views up inside
        // that hierarchy.
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The player outlives view teardown and is released only here, so surfaceCreated can reuse
        // it while the fragment exists.
        releasePlayer();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The generated unbinder throws if it is called twice, and it nulls every bound view.
        unbinder.unbind();
    }

    @Override
    public void onPause() {
        super.onPause();
        savePositionAndPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Respects a pause made by a tap or by generateFace; otherwise playback starts again if
        // the surface is ready.
        if (autoPlay) {
            resumePlayback();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        try {
            // A player is created on start when none exists; surfaceCreated reuses this instance
            // rather than making its own.
            if (mediaPlayer == null) {
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            }
            // Registered on each start so the surface layout follows the video size via
            // adjustSurfaceSize.
            mediaPlayer.setOnVideoSizeChangedListener((mp, width, height) -> onVideoSizeChanged(mp, width, height));
            if (faceMagic != null) {
                previewUri = Uri.parse(faceMagic.preview);
                tvDesc.setText(faceMagic.desc);
                tvTitle.setText(faceMagic.title);
            }
            // The surface background is set to fully transparent.
            surfaceView.setBackgroundColor(Color.parseColor("#00000000"));
            // Runs the surface setup only when no registration is currently active.
            if (!surfaceReady) {
                initSurface();
            }
        } catch (Exception e) {
            LogUtils.exception(tag, e);
        }
    }

    /**
     * Flips autoPlay first, then pauses if the player was playing or autoPlay is now off, and
     * otherwise starts it. A playing preview tapped goes from true to false and pauses; tapping it
     * again goes back to true and starts, because the player is not playing.
     */
    @OnClick(R.id.surfaceView)
    @Override
    public void onViewClick(View view) {
        super.onViewClick(view);
        if (view.getId() == R.id.surfaceView) {
            if (mediaPlayer != null) {
                autoPlay = !autoPlay;
                if (mediaPlayer.isPlaying() || !autoPlay) {
                    mediaPlayer.pause();
                    ivPause.setVisibility(View.VISIBLE);
                } else {
                    mediaPlayer.start();
                    ivPause.setVisibility(View.GONE);
                }
            }
        }
    }
}
