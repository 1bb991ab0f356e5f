/*
 * Shows a small audio player popup with a title, a play/pause toggle, a seek bar, a time label and
 * an optional close button. load() swaps in a new prepared MediaPlayer whose prepared callback
 * presses the play button, which starts playback and a background loop. While the volatile playing
 * flag is true that loop posts progressUpdater to the main thread every 10 ms to move the seek bar
 * and time label. A user drag on the seek bar pauses and seeks, which also clears playing and ends
 * the loop. dismiss() resets the icon and releases the player.
 */
package com.aldatro.video.widget.popwindow;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.base.basetoolutilsmodule.log.LogUtils;
import com.aldatro.video.R;
import com.aldatro.video.utils.MainThreadHelper;
import com.aldatro.video.utils.TimeFormatUtils;

import java.io.File;

public class AudioPlayPopWindow extends BasePopWindow {

    /**
     * Its value is a player position in milliseconds, and its maximum is set to the track
     * duration.
     */
    private SeekBar seekBar;
    private ImageView playButton;
    private TextView timeText;
    private TextView titleText;
    private View closeView;
    private AudioPlayListener listener;
    /**
     * Replaced by load() and set to null by releasePlayer(), so uses check for null.
     */
    private MediaPlayer mediaPlayer = new MediaPlayer();
    /**
     * Volatile because the background loop reads it while click and seek handlers on the main
     * thread write it.
     */
    private volatile boolean playing = false;
    /**
     * Background poller: every 10 ms while playing is true it posts one fresh progressUpdater,
     * cancelling any still-pending one so at most one is queued.
     */
    private Runnable progressLoop = new Runnable() {
        @Override
        public void run() {
            while (playing) {
                try {
                    Thread.sleep(10L);
                    MainThreadHelper.getInstance().cancel(progressUpdater);
                    MainThreadHelper.getInstance().runOnMain(progressUpdater);
                } catch (InterruptedException e) {
                    // An interrupt is only logged; the loop keeps running while playing is true.
                    LogUtils.exception(TAG, e);
                }
            }
        }
    };

    public AudioPlayPopWindow(Context context) {
        super(context);
    }

    /*
     * ------------------------------------------------------------------------------------------------------------------
     * overrides
     * ------------------------------------------------------------------------------------------------------------------
     */
    @Override
    protected int getContentLayoutRes() {
        return R.layout.dialog_audio_play;
    }

    @Override
    protected void initContent() {
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Updates made by progressUpdater arrive with fromUser false and are ignored here,
                // so only real drags cause a seek.
                if (!fromUser) {
                    return;
                }
                if (mediaPlayer != null) {
                    // A drag pauses playback and ends the polling loop; the user has to tap play
                    // again to resume from the new position.
                    playing = false;
                    mediaPlayer.pause();
                    playButton.setImageResource(R.drawable.ic_play);
                    timeText.setText(TimeFormatUtils.formatClock((long) progress));
                    mediaPlayer.seekTo(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    @Override
    protected void bindListeners() {
        playButton.setOnClickListener(this);
        closeView.setOnClickListener(this);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // playing is cleared before release so the loop stops posting updates against a freed
        // player.
        playing = false;
        playButton.setImageResource(R.drawable.ic_play);
        releasePlayer();
    }

    @Override
    protected void findViews(View contentView) {
        // The fields set here are dereferenced by initContent() and bindListeners(), so those
        // depend on this having run first.
        seekBar = contentView.findViewById(R.id.audio_played_progress);
        playButton = contentView.findViewById(R.id.play_pause);
        timeText = contentView.findViewById(R.id.tv_time);
        titleText = contentView.findViewById(R.id.text_name);
        closeView = contentView.findViewById(R.id.button_close);
    }

    @Override
    public void showAtBottom(int offset) {
        super.showAtBottom(offset);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        try {
            switch (v.getId()) {
                case R.id.play_pause:
                    // Toggles the state, for example false becomes true: the icon switches to
                    // pause, the player starts and a new polling loop is launched; true to false
                    // pauses and the running loop exits at its next check.
                    playing = !playing;
                    playButton.setImageResource(playing ? R.drawable.ic_pause : R.drawable.ic_play);
                    if (mediaPlayer != null) {
                        if (playing) {
                            mediaPlayer.start();
                            MainThreadHelper.getInstance().runOnBackground(progressLoop);
                        } else {
                            mediaPlayer.pause();
                        }
                    }
                    break;
                case R.id.button_close:
                    // The close button only acts when a listener is set; it pauses and hands
                    // closing to the listener, without dismissing the popup itself.
                    if (listener != null) {
                        playButton.setImageResource(R.drawable.ic_play);
                        // If the player was already released this throws, and the catch below logs
                        // it, so onClose is not called.
                        mediaPlayer.pause();
                        listener.onClose();
                    }
                    break;
            }
        } catch (Exception e) {
            LogUtils.exception(TAG, e);
        }
    }

    /*
     * ------------------------------------------------------------------------------------------------------------------
     * event operation
     * ------------------------------------------------------------------------------------------------------------------
     */

    @SuppressLint("SetTextI18n")
    public void play(String filePath, String desc) {
        // Loops the track, so the completion callback never dismisses the popup in this path.
        load(filePath, desc, true);
    }

    @SuppressLint("SetTextI18n")
    public void load(String filePath, String desc, boolean loop) {
        try {

            if (titleText != null) {
                // Concatenating with an empty string turns a null desc into the text "null"
                // instead of throwing.
                titleText.setText(desc + "");
            }
            File file = new File(filePath);
            if (mediaPlayer != null) {
                mediaPlayer.release();
            }
            mediaPlayer = new MediaPlayer();
            // An existing local file is used by its path; anything else is handed to setDataSource
            // as given, for example a URL.
            if (file.exists()) {
                mediaPlayer.setDataSource(file.getPath());
            } else {
                mediaPlayer.setDataSource(filePath);
            }
            mediaPlayer.setLooping(loop);
            // prepare() is synchronous and blocks until the source is ready or throws.
            mediaPlayer.prepare();
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer player) {
                    seekBar.setMax(player.getDuration());
                    // Going through performClick runs the same toggle as a user tap, so playback
                    // starts only if playing was false at that moment.
                    playButton.performClick();
                }
            });
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer player) {
                    // Without looping, the end of the track closes the popup, which also releases
                    // the player.
                    if (!loop) {
                        dismiss();
                    }
                }
            });
        } catch (Exception e) {
            LogUtils.exception(TAG, e);
        }
    }

    public void releasePlayer() {
        // Pending UI updates are cancelled first so none runs against the released player; once
        // the player is nulled, repeated calls do nothing.
        MainThreadHelper.getInstance().cancel(progressUpdater);
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    public void setListener(AudioPlayListener listener) {
        this.listener = listener;
        // The close button is shown only once a listener exists; if this runs before findViews(),
        // closeView is still null and the button keeps its layout visibility.
        if (closeView != null) {
            closeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Runs on the main thread: it copies position and duration onto the seek bar, and those
     * programmatic changes are skipped by the seek listener because fromUser is false.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            try {
                if (playing && mediaPlayer != null) {
                    int position = mediaPlayer.getCurrentPosition();
                    int duration = mediaPlayer.getDuration();
                    seekBar.setMax(duration);
                    seekBar.setProgress(position);
                    if (timeText != null) {
                        // The label change is posted again through the view, so it runs on a later
                        // main-thread pass using the position captured here.
                        timeText.post(new Runnable() {
                            @Override
                            public void run() {
                                timeText.setText(TimeFormatUtils.formatClock((long) position));
                            }
                        });
                    }
                }
            } catch (Exception e) {
                LogUtils.exception(TAG, e);
            }
        }
    };

    /**
     * Called when the user taps the close button, after playback has been paused.
     */
    public interface AudioPlayListener {
        void onClose();
    }
}
