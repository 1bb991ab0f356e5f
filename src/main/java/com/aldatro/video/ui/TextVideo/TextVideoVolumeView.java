/*
 * Shows a panel with two volume sliders, one for AI-sourced attached audio and one for all other
 * attached music, and reports both values each time a drag ends. The constructor sorts the
 * composition's attached music by source type before inflating the views, and a slider is disabled
 * when its list is empty. A drag start calls the preview's stopIfRecording, and the close button
 * removes the panel from the container it was given.
 */
package com.aldatro.video.ui.TextVideo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.aldatro.video.base.JFTBaseActivity;
import com.aldatro.video.ui.template.model.MediaAssetsComposition;
import com.warkiz.widget.IndicatorSeekBar;
import com.warkiz.widget.OnSeekChangeListener;
import com.warkiz.widget.SeekParams;

import java.util.ArrayList;
import java.util.List;

public class TextVideoVolumeView extends LinearLayout {

    public interface VolumeFinishListener {
        void onVolumeChanged(int musicVol, int aiVol);
    }

    private TextVideoComposition composition;
    private TextVideoPreviewController previewController;
    private IndicatorSeekBar aiVolumeSeekBar;
    private IndicatorSeekBar musicVolumeSeekBar;
    private ViewGroup container;
    private ImageView closeButton;
    /**
     * Filled once in the constructor; only emptiness is used, to enable or disable the matching
     * slider.
     */
    private List<MediaAssetsComposition.AttachedMusic> musicAudios = new ArrayList<>();
    private List<MediaAssetsComposition.AttachedMusic> aiAudios = new ArrayList<>();
    /**
     * The last released slider values; both are sent together because the listener always receives
     * the pair.
     */
    private int musicVolume = 100;
    private int aiVolume = 100;
    private VolumeFinishListener volumeFinishListener;

    public TextVideoVolumeView(
            JFTBaseActivity context,
            ViewGroup parent,
            TextVideoComposition comp,
            TextVideoPreviewController ctrl,
            int initMusic,
            int initAi) {
        super(context);
        this.container = parent;
        this.composition = comp;
        this.previewController = ctrl;
        this.musicVolume = initMusic;
        this.aiVolume = initAi;

        for (MediaAssetsComposition.AttachedMusic audio : comp.getAttachedMusic()) {
            // Anything not marked as AI, whatever its source, is grouped with the music audio.
            if (audio.sourceType == MediaAssetsComposition.SourceType.AI) {
                aiAudios.add(audio);
            } else {
                musicAudios.add(audio);
            }
        }
        initViews(context);
    }

    private void initViews(Context context) {
        // Inflation must come before the lookups below, which find views inside the inflated
        // layout.
        LayoutInflater.from(context).inflate(2131493577, this);
        closeButton = findViewById(2131297237);
        aiVolumeSeekBar = findViewById(2131296658);
        musicVolumeSeekBar = findViewById(2131296659);

        aiVolumeSeekBar.setProgress(aiVolume);
        aiVolumeSeekBar.setOnSeekChangeListener(new OnSeekChangeListener() {
            @Override
            public void onSeeking(SeekParams seekParams) {
            }

            @Override
            public void onStartTrackingTouch(IndicatorSeekBar seekBar) {
                // Calls stopIfRecording on the preview as a drag starts.
                previewController.stopIfRecording();
            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar seekBar) {
                // Only the released value is stored and reported; intermediate seeking values are
                // ignored.
                aiVolume = seekBar.getProgress();
                if (volumeFinishListener != null) {
                    volumeFinishListener.onVolumeChanged(musicVolume, aiVolume);
                }
            }
        });
        aiVolumeSeekBar.setIndicatorTextFormat("${PROGRESS}%");

        musicVolumeSeekBar.setProgress(musicVolume);
        musicVolumeSeekBar.setOnSeekChangeListener(new OnSeekChangeListener() {
            @Override
            public void onSeeking(SeekParams seekParams) {
            }

            @Override
            public void onStartTrackingTouch(IndicatorSeekBar seekBar) {
                previewController.stopIfRecording();
            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar seekBar) {
                musicVolume = seekBar.getProgress();
                if (volumeFinishListener != null) {
                    volumeFinishListener.onVolumeChanged(musicVolume, aiVolume);
                }
            }
        });
        musicVolumeSeekBar.setIndicatorTextFormat("${PROGRESS}%");

        // Disabling is applied after the initial progress and listeners are set, so a slider with
        // no matching audio still shows its initial value.
        aiVolumeSeekBar.setEnabled(!aiAudios.isEmpty());
        musicVolumeSeekBar.setEnabled(!musicAudios.isEmpty());

        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Only removes this view from the container passed to the constructor, so it must have been
     * added to that container.
     */
    public void dismiss() {
        container.removeView(this);
    }

    public void setiVolumeFinishCallback(VolumeFinishListener listener) {
        this.volumeFinishListener = listener;
    }
}
