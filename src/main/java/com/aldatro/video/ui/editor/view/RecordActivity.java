/*
 * Records audio as a 16000 Hz WAV file in the cache's audio folder, after a three-second
 * countdown. The first tap on the record view starts the countdown. At its end it posts
 * PauseEvent, spins ivRecordDoing and starts or resumes the shared recorder through
 * toggleRecording. While a timer object exists, a tap cancels it, hides the countdown and spinner,
 * and stops recording. FFT data is thinned into the waveform view, and the finished file's path is
 * shown in a toast. onStop cancels the countdown and stops, onResume resets and registers the
 * callbacks again, and onDestroy clears them.
 */
package com.aldatro.video.ui.editor.view;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.aldatro.video.R;
import com.aldatro.video.base.JFTBaseActivity;
import com.aldatro.video.base.JFTBaseApplication;
import com.aldatro.video.model.PauseEvent;
import com.aldatro.video.ui.editor.bitmap.MediaFileHelper;
import com.aldatro.video.utils.StatusBarUtils;
import com.aldatro.video.widget.WaveView;
import com.zlw.main.recorderlib.RecordManager;
import com.zlw.main.recorderlib.recorder.RecordConfig;
import com.zlw.main.recorderlib.recorder.RecordHelper;
import com.zlw.main.recorderlib.recorder.listener.RecordSoundSizeListener;
import com.zlw.main.recorderlib.recorder.listener.RecordStateListener;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;

@Route(path = "/ui/other/RecordActivity")
public class RecordActivity extends JFTBaseActivity {

    /**
     * Shared instance from getInstance(). The listeners set here are removed in onDestroy.
     */
    final RecordManager recorder = RecordManager.getInstance();
    /**
     * recording is true from a start or resume until the next pause or stop. paused is set by a
     * pause and cleared only by stopRecording, so it decides whether the next start calls resume()
     * or start().
     */
    private boolean recording = false;
    private boolean paused = false;
    /**
     * Non-null from the first tap until the next tap. Even after the countdown has finished it
     * stays set, so the next tap stops recording rather than counting down again.
     */
    private CountDownTimer countDownTimer;
    @BindView(R.id.banner_container)
    FrameLayout bannerContainer;
    @BindView(R.id.iv_close)
    ImageView ivClose;
    @BindView(R.id.btn_output)
    Button btnOutput;
    @BindView(R.id.audioView)
    WaveView audioView;
    @BindView(R.id.rl_top)
    RelativeLayout rlTop;
    @BindView(R.id.tv_time)
    TextView tvTime;
    @BindView(R.id.iv_record)
    ImageView ivRecord;
    @BindView(R.id.iv_record_doing)
    ImageView ivRecordDoing;
    @BindView(R.id.iv_start)
    ImageView ivStart;
    @BindView(R.id.tv_num)
    TextView tvNum;
    @BindView(R.id.rl_record)
    RelativeLayout rlRecord;
    @BindView(R.id.iv_resume)
    ImageView ivResume;
    @BindView(R.id.iv_cmp)
    ImageView ivCmp;

    /**
     * Each call takes the other branch. After a stop the first call takes start(). After any
     * pause, later starts take resume() until stopRecording runs.
     */
    private void toggleRecording() {
        if (recording) {
            recorder.pause();
            paused = true;
            recording = false;
        } else {
            if (paused) {
                recorder.resume();
            } else {
                recorder.start();
            }
            recording = true;
        }
    }

    /**
     * Resets both flags, so the next toggle takes the start() branch again.
     */
    private void stopRecording() {
        recorder.stop();
        paused = false;
        recording = false;
    }

    @Override
    public void bindListeners() {
        super.bindListeners();
        initRecorder();
    }

    /**
     * Runs from bindListeners, after the base class has bound its own listeners.
     */
    private void initRecorder() {
        recorder.init(JFTBaseApplication.instance, false);
        // Each setting reads the current configuration from getRecordConfig() and writes it back
        // through changeRecordConfig().
        recorder.changeRecordConfig(recorder.getRecordConfig()
        .setSampleRate(16000));
        recorder.changeFormat(RecordConfig.RecordFormat.WAV);
        recorder.changeRecordConfig(recorder.getRecordConfig()
        .setEncodingConfig(2));
        // Recordings are written under the activity's cache path plus "/audio".
        String path = MediaFileHelper.getCacheDirPath(this) + "/audio";
        recorder.changeRecordDir(path);
        setRecorderCallbacks();

        ivRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (countDownTimer == null) {
                    // Counts down 3000 ms, ticking once each 1000 ms.
                    countDownTimer = new CountDownTimer(3000, 1000) {
                        @Override
                        @SuppressLint("SetTextI18n")
                        public void onTick(long millisUntilFinished) {// 毫秒
                            // tvNum becomes null once the view bindings are cleared, so a late
                            // tick does nothing.
                            if (tvNum == null) {
                                return;
                            }
                            // The first tick swaps the start icon for the countdown number.
                            if (tvNum.getVisibility() == View.GONE) {
                                tvNum.setVisibility(View.VISIBLE);
                                ivStart.setVisibility(View.GONE);
                            }
                            // Whole seconds left, rounded down. For example, 2400 ms shows "2".
                            tvNum.setText("" + millisUntilFinished / 1000);
                        }

                        @Override
                        public void onFinish() {
                            if (tvNum == null) {
                                return;
                            }
                            tvNum.setVisibility(View.GONE);
                            // The spinner appears and the start icon comes back as the countdown
                            // text hides.
                            ivRecordDoing.setVisibility(View.VISIBLE);
                            ivStart.setVisibility(View.VISIBLE);
                            EventBus.getDefault()
                            .post(new PauseEvent());
                            startRecording();
                        }

                        private void startRecording() {
                            try {

                                RotateAnimation rotateAnimation = new RotateAnimation(0, 360,
                                        Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                                rotateAnimation.setDuration(1000);
                                rotateAnimation.setFillAfter(true);
                                // An INFINITE repeat count keeps the spin going until clearAnimation
                                // is called.
                                rotateAnimation.setRepeatCount(Animation.INFINITE);
                                rotateAnimation.setInterpolator(new AccelerateInterpolator());
                                ivRecordDoing.startAnimation(rotateAnimation);
                                new SimpleDateFormat("yyyyMMddhhmmss").format(new Date());
                                toggleRecording();
                            } catch (Exception e) {
                                // If starting fails, PauseEvent is posted again, the error text is
                                // shown and the spin stops.
                                EventBus.getDefault()
                                .post(new PauseEvent());
                                showToast(e.getMessage());
                                ivRecordDoing.clearAnimation();
                            }
                        }
                    }.start();
                } else {
                    // Dropping the timer lets the next tap start a new countdown.
                    countDownTimer.cancel();
                    countDownTimer = null;
                    tvNum.setVisibility(View.GONE);
                    ivRecordDoing.setVisibility(View.GONE);
                    ivRecordDoing.clearAnimation();
                    ivStart.setImageResource(2131231704);
                    // Also clears paused, so the next recording begins with start().
                    stopRecording();
                }
            }
        });
    }

    /**
     * Called from initRecorder and each onResume, replacing the listeners registered before.
     */
    private void setRecorderCallbacks() {
        recorder.setRecordStateListener(new RecordStateListener() {
            @Override
            public void onError(String error) {
                com.zlw.main.recorderlib.utils.Logger.e(logTag, "onError %s", error);
            }

            @Override
            public void onStateChange(RecordHelper.RecordState state) {

            }
        });
        recorder.setRecordSoundSizeListener(new RecordSoundSizeListener() {
            @Override
            public void onSoundSize(int volume) {
            }
        });
        recorder.setRecordResultListener(new com.zlw.main.recorderlib.recorder.listener.RecordResultListener() {
            @Override
            public void onResult(File file) {
                showToast("录音文件： " + file.getAbsolutePath());
            }
        });
        recorder.setRecordFftDataListener(new com.zlw.main.recorderlib.recorder.listener.RecordFftDataListener() {
            @Override
            public void onFftData(byte[] data) {
                // Takes every 80th byte. For example, a 400-byte array gives 5 points, from
                // indices 0, 80, 160, 240 and 320.
                for (int i = 0; i < data.length; i += 80) {
                    audioView.addData((short) data[i]);
                }
            }
        });
    }

    @Override
    public void initViews(View... views) {
        super.initViews(views);
        setTitleVisible(false);
        StatusBarUtils.setLightStatusBar(false, this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131492939);
        // Binding follows setContentView, so the annotated views exist in the layout.
        ButterKnife.bind(this);
    }

    /**
     * Every resume starts from a stopped state and registers the callbacks again. A countdown that
     * onStop cancelled (its number still shows) starts again.
     */
    @Override
    protected void onResume() {
        super.onResume();
        stopRecording();
        setRecorderCallbacks();
        if (countDownTimer != null && tvNum.getVisibility() == View.VISIBLE) {
            countDownTimer.start();
        }
    }

    /**
     * Recording and a running countdown end whenever the screen stops being visible.
     */
    @Override
    protected void onStop() {
        super.onStop();
        // Cancelling keeps the timer object, so onResume can restart it and a tap still counts as
        // a stop.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        stopRecording();
    }

    @Override
    public void onDestroy() {
        // The shared recorder is given null listeners before the base class destroys the activity.
        recorder.setRecordStateListener(null);
        recorder.setRecordSoundSizeListener(null);
        recorder.setRecordResultListener(null);
        recorder.setRecordFftDataListener(null);
        super.onDestroy();
    }
}
