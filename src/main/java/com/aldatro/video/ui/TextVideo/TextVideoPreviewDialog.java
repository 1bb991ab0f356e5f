/*
 * Shows a bottom, full-width dialog that loops the preview video of one text-video template and
 * lets the user download the template and pick it. onStart builds a fresh MediaPlayer and, the
 * first time, registers the surface callback. surfaceCreated points the player at a proxied
 * preview URL and prepares it asynchronously; onPrepared then starts it when autoPlay is set and
 * hides the loading view. The lifecycle methods and the click handler share surfaceReady, prepared
 * and autoPlay to decide whether playback may start. A successful download passes the saved file
 * path to the OnSelectedListener and dismisses the dialog, and onDestroy unbinds the views,
 * releases the player and cancels any download.
 */
package com.aldatro.video.ui.TextVideo;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import base.media.app.download.DownloadManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.base.basetoolutilsmodule.log.LogUtils;
import com.base.basetoolutilsmodule.text.StringUtils2;
import com.maning.mndialoglibrary.MProgressBarDialog;
import com.aldatro.video.R;
import com.aldatro.video.base.JFTBaseActivity;
import com.aldatro.video.base.JFTBaseApplication;
import com.aldatro.video.model.TextVideo;
import com.aldatro.video.ui.editor.file.FileUtils;
import com.aldatro.video.utils.HashUtils;
import com.aldatro.video.utils.MainThreadHelper;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Locale;

@SuppressLint("NonConstantResourceId")
public class TextVideoPreviewDialog extends DialogFragment implements View.OnClickListener {

    private static final String TAG = TextVideoPreviewDialog.class.getSimpleName();

    @BindView(R.id.iv_ok)
    ImageView ivOk;
    @BindView(R.id.rl_preview)
    RelativeLayout rlPreview;
    @BindView(R.id.surface_view)
    SurfaceView surfaceView;
    private Unbinder unbinder;
    @BindView(R.id.av_loading)
    LinearLayout avLoading;
    @BindView(R.id.iv_pause)
    ImageView ivPause;
    @BindView(R.id.btn_download)
    Button btnDownload;
    /**
     * Replaced on every onStart and set to null by releasePlayer, so callbacks that can run after
     * a release check it for null first.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Set as soon as initSurface registers the callback, before any surface exists, so a later
     * onStart does not register it again; cleared when the surface is destroyed or the data source
     * fails to open.
     */
    private boolean surfaceReady = false;
    /** Whether the current player has prepared the preview; a new player has not. */
    private boolean prepared = false;
    /**
     * Playback position in milliseconds, saved by pausePlayback.
     */
    private int position = 0;
    /**
     * Starts true and is flipped by taps on the preview; while it is false, neither onPrepared nor
     * onResume starts playback.
     */
    private boolean autoPlay = true;
    /**
     * Template being previewed; with the no-argument constructor it stays null, previewUri is
     * never set and the download button does nothing.
     */
    private TextVideo.Item item;
    private MProgressBarDialog loadingDialog;
    private OnSelectedListener selectListener;
    private Uri previewUri;
    private SurfaceHolder surfaceHolder;

    public TextVideoPreviewDialog(TextVideo.Item item) {
        this.item = item;
    }

    /**
     * Lets the framework recreate the fragment; an instance made this way has no item.
     */
    public TextVideoPreviewDialog() {
    }

    public void cancelDownload() {
        if (this.item != null) {
            // Cancels by the item URL, the same key downloadItem downloads under.
            DownloadManager.cancel(this.item.url);
        }
    }

    /**
     * 初始化SurfaceView画板
     */
    private void initSurface() {
        this.surfaceReady = true;
        avLoading.setVisibility(View.VISIBLE);
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.setFormat(PixelFormat.TRANSPARENT);
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        // Removing first keeps the same callback from being registered twice on this holder.
        surfaceHolder.removeCallback(surfaceCallback);
        surfaceHolder.addCallback(surfaceCallback);
    }

    /**
     * 调整surface view的宽高
     */
    public void adjustSurfaceSize() {
        try {
            int mediaHeight = mediaPlayer.getVideoHeight();
            int mediaWidth = mediaPlayer.getVideoWidth();

            int orientation = getResources().getConfiguration().orientation;
            float scaleFactor;
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                // Dividing by the larger of the two ratios fits the video inside the surface and
                // keeps its aspect. For example, a 1080x1920 video on a 540x800 surface gives
                // ratios 2.0 and 2.4, so the scale is 2.4 and the view becomes 450x800, centered.
                scaleFactor = Math.max((float) mediaWidth / surfaceView.getWidth(), (float) mediaHeight / surfaceView.getHeight());
            } else {
                scaleFactor = Math.max((float) mediaWidth / surfaceView.getWidth(), (float) mediaHeight / surfaceView.getHeight());
            }
            // 实际要显示的宽和高
            int layoutHeight = (int) Math.ceil(mediaHeight / scaleFactor);
            int layoutWidth = (int) Math.ceil(mediaWidth / scaleFactor);

            // 调整 SurfaceView 的宽和高
            ViewGroup.LayoutParams params = new RelativeLayout.LayoutParams(layoutWidth, layoutHeight);
            ((RelativeLayout.LayoutParams) params).addRule(RelativeLayout.CENTER_IN_PARENT);
            surfaceView.setLayoutParams(params);
        } catch (Exception e) {
            LogUtils.exception(TAG, e);
        }
    }

    private final SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(final SurfaceHolder holder) {
            try {
                surfaceReady = true;
                // Recreates the player when releasePlayer has cleared it before the surface came
                // back.
                if (mediaPlayer == null) {
                    mediaPlayer = new MediaPlayer();
                }

                mediaPlayer.setDisplay(surfaceHolder);
                // reset returns the player to the idle state, so setDataSource is allowed even if
                // the player was prepared or stopped before.
                mediaPlayer.reset();
                // The preview is read through the app's proxy URL for item.preview, not from
                // item.preview directly.
                String preparePath = JFTBaseApplication.getProxy(getActivity()).getProxyUrl(item.preview);
                mediaPlayer.setDataSource(getActivity(), Uri.parse(preparePath));
                mediaPlayer.setVideoScalingMode(MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT);
                mediaPlayer.setDisplay(surfaceView.getHolder());
                mediaPlayer.setLooping(true);
                // Preparation runs asynchronously, and onPrepared completes the start.
                mediaPlayer.prepareAsync();
                mediaPlayer.setOnPreparedListener(TextVideoPreviewDialog.this::onPrepared);
                mediaPlayer.setOnErrorListener((mp, what, extra) -> false);
            } catch (IOException e) {
                // Cleared so that the next onStart runs initSurface again.
                surfaceReady = false;
                LogUtils.exception(TAG, e);
            }
        }

        @Override
        public void surfaceChanged(final SurfaceHolder holder, final int format, final int width, final int height) {
        }

        @Override
        public void surfaceDestroyed(final SurfaceHolder holder) {
            surfaceReady = false;
            if (mediaPlayer != null) {
                // A stopped player must be prepared again before it can play; surfaceCreated does
                // this when the surface returns.
                mediaPlayer.stop();
            }
        }
    };

    private void onVideoReady() {
        if (avLoading != null) {
            avLoading.setVisibility(View.GONE);
        }
        if (surfaceView != null) {
            surfaceView.setBackgroundColor(Color.parseColor("#00000000"));
        }
    }

    private void onPrepared(MediaPlayer mp) {
        // The player may have been released while it was still preparing.
        if (mediaPlayer == null) {
            return;
        }
        prepared = true;
        if (autoPlay) {
            mediaPlayer.start();
        }
        // The loading view is hidden on the main thread 100 ms after preparation.
        MainThreadHelper.getInstance().runOnMainDelayed(this::onVideoReady, 100L);
    }

    private void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        // Registered in onStart, so the view is resized each time the player reports the video
        // size.
        adjustSurfaceSize();
    }

    private void startPlayback(int position, Uri prepareUri) {
        try {
            if (mediaPlayer != null) {
                mediaPlayer.start();
            }
            ivPause.setVisibility(View.GONE);
        } catch (Exception e) {
            LogUtils.exception(TAG, e);
        }
    }

    public void pausePlayback() {
        try {
            if (mediaPlayer != null) {
                // The position is saved before pausing, and the pause icon appears only when a
                // player exists.
                position = mediaPlayer.getCurrentPosition();
                mediaPlayer.pause();
                ivPause.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            LogUtils.exception(TAG, e);
        }
    }

    public void releasePlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            // Cleared so that onPrepared and the click handler see no player, and surfaceCreated
            // builds a new one.
            mediaPlayer = null;
        }
    }

    /**
     * Nothing starts before the surface and player have been set up: a player not prepared yet
     * starts from onPrepared.
     */
    public void resumePlayback() {
        if (surfaceReady && prepared) {
            startPlayback(position, previewUri);
        }
    }

    private void bindClickListeners(View view) {
        ivOk.setOnClickListener(this);
        btnDownload.setOnClickListener(this);
        rlPreview.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_ok:
                // dismissAllowingStateLoss does not throw when the activity state has already been
                // saved.
                dismissAllowingStateLoss();
                break;
            case R.id.btn_download:
                if (item != null) {
                    downloadItem(item);
                }
                break;
            case R.id.rl_preview:
                if (mediaPlayer != null) {
                    // autoPlay is flipped first and then decides the action. A tap while playing
                    // sets it false and pauses; the next tap sets it true and, because the player
                    // is paused, starts it. onResume also checks autoPlay, so a video the user
                    // paused stays paused after the dialog comes back.
                    autoPlay = !autoPlay;
                    if (mediaPlayer.isPlaying() || !autoPlay) {
                        mediaPlayer.pause();
                        ivPause.setVisibility(View.VISIBLE);
                    } else {
                        mediaPlayer.start();
                        ivPause.setVisibility(View.GONE);
                    }
                }
                break;
        }
    }

    private void downloadItem(TextVideo.Item item) {
        // Disabled so a second tap cannot start another download before this one ends.
        btnDownload.setEnabled(false);
        btnDownload.setBackgroundResource(R.drawable.bg_tag_download);
        // The file goes into the text-video directory under a name hashed from the item id, so the
        // same template always gets the same file name.
        String dir = FileUtils.getTextVideoDir();
        DownloadManager.download(item.url, dir, HashUtils.md5Lower16(item.id), new DownloadManager.DownloadCallback() {
            @Override
            public void onFailure() {
                // Handed to the main thread by postErrorToast, which also restores the button.
                postErrorToast("下载失败");
            }

            @Override
            public void onSuccess(final String path) {
                // Restores the button before handing the path to the listener, then closes the
                // dialog.
                btnDownload.setEnabled(true);
                btnDownload.setText("选择此样式");
                btnDownload.setBackgroundResource(R.drawable.bg_text_download7);
                if (selectListener != null) {
                    selectListener.onSelected(path);
                }
                dismissAllowingStateLoss();
            }

            @Override
            public void onProgress(final float p) {
                // p is shown with no decimals, so 42.6 appears as 43%.
                btnDownload.setText(String.format(Locale.getDefault(), "%.0f%%", p));
            }
        });
    }

    private void postErrorToast(String msg) {
        MainThreadHelper.getInstance().runOnMain(() -> showErrorToast(msg));
    }

    public void setSelectListener(OnSelectedListener selectListener) {
        this.selectListener = selectListener;
    }

    public void showDialogSafely(FragmentManager fm, String tag) {
        try {
            if (this.isAdded()) {
                return;
            }
            // 通过反射设置 DialogFragment 的内部状态，以便用 commitAllowingStateLoss 显示
            Field mDismissed = DialogFragment.class.getDeclaredField("mDismissed");
            mDismissed.setAccessible(true);
            mDismissed.set(this, false);
            Field mShownByMe = DialogFragment.class.getDeclaredField("mShownByMe");
            mShownByMe.setAccessible(true);
            mShownByMe.set(this, true);

            FragmentTransaction transaction = fm.beginTransaction();
            transaction.add(this, tag);
            // Unlike commit, this does not throw when the activity has already saved its state.
            transaction.commitAllowingStateLoss();
        } catch (Exception e) {
            LogUtils.exception(TAG, e);
        }
    }

    /**
     * 显示错误信息
     */
    private void showErrorToast(String msg) {
        // The button is reset even when the activity is already gone.
        if (btnDownload != null) {
            btnDownload.setEnabled(true);
            btnDownload.setText("选择此样式");
            btnDownload.setBackgroundResource(R.drawable.bg_text_download7);
        }
        // The host activity must be a JFTBaseActivity, or this cast fails.
        JFTBaseActivity activity = (JFTBaseActivity) getActivity();
        if (activity == null) {
            return;
        }
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        // The failure text is passed as the fallback message.
        activity.showToast(StringUtils2.orDefault(msg, "下载失败"));
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Full-screen style with no title, anchored to the bottom at full width; touching outside
        // does not close it.
        Dialog dialog = new Dialog(getActivity(), R.style.full_dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = LayoutInflater.from(getContext()).inflate(R.layout.view_text_preview, null);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(false);
        Window window = dialog.getWindow();
        window.setWindowAnimations(R.style.dialog_animation);
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.BOTTOM;
        wlp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setAttributes(wlp);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.view_text_preview, null);
        // Views are bound here, so the fields can be used from onStart onward and are null after
        // onDestroy unbinds them.
        unbinder = ButterKnife.bind(this, view);
        bindClickListeners(view);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unbinder.unbind();
        // releasePlayer and cancelDownload do not touch views, so they can run after unbinding.
        releasePlayer();
        cancelDownload();
    }

    @Override
    public void onPause() {
        super.onPause();
        pausePlayback();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (autoPlay) {
            resumePlayback();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        try {
            if (mediaPlayer != null) {
                // Each start replaces the player and clears prepared, so onResume cannot start a
                // player that has no data source yet.
                mediaPlayer.release();
            }
            mediaPlayer = new MediaPlayer();
            prepared = false;
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnVideoSizeChangedListener(this::onVideoSizeChanged);

            if (item != null) {
                previewUri = Uri.parse(item.preview);
            }
            if (!surfaceReady) {
                initSurface();
            }
        } catch (Exception e) {
            LogUtils.exception(TAG, e);
        }
    }

    /**
     * Receives the local path of the downloaded template.
     */
    public interface OnSelectedListener {
        void onSelected(String path);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }
}
