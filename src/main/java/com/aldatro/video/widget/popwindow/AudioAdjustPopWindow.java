/*
 * Plays an audio file in a popup and lets the user pick a start position and a volume on two
 * BubbleSeekBars, then reports both through AdjustListener when the play button is tapped. load()
 * builds a fresh MediaPlayer and resets the volume to the middle of its range. Seek-bar listeners
 * update the labels and the shared selectedPositionMs and volume fields, and also drive the live
 * player. A background loop, while playing is true, repeatedly posts positionUpdater to the main
 * thread to move the position bar. dismiss() clears playing and releases the player.
 */
package com.aldatro.video.widget.popwindow;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.base.basetoolutilsmodule.log.LogUtils;
import com.aldatro.video.R;
import com.aldatro.video.utils.MainThreadHelper;
import com.aldatro.video.utils.TimeFormatUtils;
import com.widget.BubbleSeekBar;

import java.io.File;

public class AudioAdjustPopWindow extends BasePopWindow {

    private ImageView playButton;
    private TextView positionText;
    private TextView volumeText;
    private BubbleSeekBar positionSeekBar;
    private BubbleSeekBar volumeSeekBar;
    private AdjustListener listener;
    /**
     * Starts as an unconfigured player; load() releases and replaces it, and releasePlayer() sets
     * it to null, so every use checks for null first.
     */
    private MediaPlayer mediaPlayer = new MediaPlayer();
    /**
     * Gates both playLoop and positionUpdater; setting it false ends the loop at its next check
     * and makes any queued update do nothing.
     */
    private boolean playing = false;
    /**
     * Position chosen on the position bar, in milliseconds, handed to onAdjusted.
     */
    private long selectedPositionMs;
    /**
     * Raw volume bar progress; the player receives this value divided by 100, so 50 means player
     * volume 0.5.
     */
    private int volume;
    /**
     * Runs off the main thread and polls every 10 ms for as long as playing stays true.
     */
    private Runnable playLoop = new Runnable() {
        @Override
        public void run() {
            while (playing) {
                try {
                    Thread.sleep(10L);
                    // Removing any pending update before posting a new one keeps at most one
                    // positionUpdater queued, so updates do not pile up on a busy main thread.
                    MainThreadHelper.getInstance().cancel(positionUpdater);
                    MainThreadHelper.getInstance().runOnMain(positionUpdater);
                } catch (InterruptedException e) {
                    // An interrupt is only logged; the loop keeps going while playing is still
                    // true.
                    LogUtils.exception(TAG, e);
                }
            }
        }
    };

    public AudioAdjustPopWindow(Context context) {
        super(context);
    }

    /*
     * ------------------------------------------------------------------------------------------------------------------
     * overrides
     * ------------------------------------------------------------------------------------------------------------------
     */
    @Override
    protected int getContentLayoutRes() {
        return R.layout.dialog_audio_adjust;
    }

    @Override
    protected void initContent() {
        // Position bar: labels and selectedPositionMs follow the drag, and the player seeks only
        // when the finger is lifted.
        positionSeekBar.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListener() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onProgressChanged(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat, boolean fromUser) {
                super.onProgressChanged(bubbleSeekBar, progress, progressFloat, fromUser);
                // The float bar value is shown with formatClock and scaled by 1000 into
                // milliseconds, for example 12.5 becomes 12500.
                positionText.setText(TimeFormatUtils.formatClock((long) progressFloat));
                selectedPositionMs = (long) (progressFloat*1000F);
            }

            @Override
            public void getProgressOnActionUp(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat) {
                // On release, playing is cleared so the poller stops moving the bar, then the
                // player restarts from the integer progress, which seekTo reads as milliseconds.
                super.getProgressOnActionUp(bubbleSeekBar, progress, progressFloat);
                // Skipped when releasePlayer() has already set the player to null.
                if (mediaPlayer != null) {
                    playing = false;
                    mediaPlayer.pause();
                    mediaPlayer.seekTo(progress);
                    mediaPlayer.start();
                }
            }
        });
        volumeSeekBar.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListener() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onProgressChanged(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat, boolean fromUser) {
                // Volume bar: the label and the volume field take the integer progress, and the
                // player gets the float value over 100 for both channels, for example 75 gives
                // 0.75.
                super.onProgressChanged(bubbleSeekBar, progress, progressFloat, fromUser);
                volumeText.setText(progress + "");
                volume = progress;
                if (mediaPlayer != null) {
                    mediaPlayer.setVolume(progressFloat/100F, progressFloat/100F);
                }
            }
        });
    }

    @Override
    protected void bindListeners() {
        playButton.setOnClickListener(this);
    }

    @Override
    public void dismiss() {
        // playing is cleared before the release so the polling loop exits and stops posting
        // updates for a freed player.
        super.dismiss();
        playing = false;
        releasePlayer();
    }

    @Override
    protected void findViews(View contentView) {
        // The fields set here are dereferenced by initContent() and bindListeners(), so those
        // depend on this having run first.
        playButton = contentView.findViewById(R.id.icon_edit);
        positionText = contentView.findViewById(R.id.text_position);
        volumeText = contentView.findViewById(R.id.text_volume);
        positionSeekBar = contentView.findViewById(R.id.seekbar_position);
        volumeSeekBar = contentView.findViewById(R.id.seekbar_volume);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.icon_edit:
                // Dismissing releases the player, but the values reported below are plain fields
                // and stay valid afterwards.
                dismiss();
                if (listener != null) {
                    listener.onAdjusted(selectedPositionMs, volume);
                }
                break;
        }
    }

    /*
     * ------------------------------------------------------------------------------------------------------------------
     * event operation
     * ------------------------------------------------------------------------------------------------------------------
     */

    @SuppressLint("SetTextI18n")
    public void play(String filePath, String desc) {
        // Plays once with no looping; desc is passed through to load().
        load(filePath, desc, false);
    }

    @SuppressLint("SetTextI18n")
    public void load(String filePath, String desc, boolean loop) {
        // A previous player is released before a new one is made, so only one native player is
        // held at a time.
        try {
            File file = new File(filePath);
            if (mediaPlayer != null) {
                mediaPlayer.release();
            }
            mediaPlayer = new MediaPlayer();
            // Player volume and volume bar both start at the midpoint, 0.5 and 50, matching the
            // divide-by-100 mapping.
            mediaPlayer.setVolume(0.5f, 0.5f);
            volumeSeekBar.setProgress(50.0F);
            mediaPlayer.setDataSource(file.getPath());
            mediaPlayer.setLooping(loop);
            // prepare() is synchronous and blocks until the source is ready or throws.
            mediaPlayer.prepare();
            // When called, this sizes the position bar to the duration in milliseconds and starts
            // playback.
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer player) {
                    positionSeekBar.setMax(player.getDuration());
                    mediaPlayer.start();
                }
            });
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer player) {

                }
            });
        } catch (Exception e) {
            LogUtils.exception(TAG, e);
        }
    }

    public void releasePlayer() {
        // Pending bar updates are cancelled first so none runs against the released player; after
        // the player is nulled, repeated calls do nothing.
        MainThreadHelper.getInstance().cancel(positionUpdater);
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    public void setListener(AdjustListener listener) {
        this.listener = listener;
    }

    /**
     * Runs on the main thread and copies the player's current position and duration onto the
     * position bar; errors from a player in a bad state are logged.
     */
    private Runnable positionUpdater = new Runnable() {
        @Override
        public void run() {
            try {
                if (playing && mediaPlayer != null) {
                    int position = mediaPlayer.getCurrentPosition();
                    int duration = mediaPlayer.getDuration();
                    positionSeekBar.setMax(duration);
                    positionSeekBar.setProgress(position);
                }
            } catch (Exception e) {
                LogUtils.exception(TAG, e);
            }
        }
    };

    /**
     * Receives the chosen position in milliseconds and the raw volume bar value.
     */
    public interface AdjustListener {
        void onAdjusted(long positionMs, int volume);
    }
}
