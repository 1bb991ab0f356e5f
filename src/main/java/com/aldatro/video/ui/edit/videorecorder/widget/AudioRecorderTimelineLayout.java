/*
 * Audio-recording version of the timeline editor. Empty overrides switch off the base layout's
 * edit tools, insert and volume buttons, separators and cover view. The base content row is
 * collapsed to zero height, and an AudioRecorderContentView is laid over the item layout 30dp
 * below its top. That content view is created only in initTimelineItemView, so before that every
 * forwarding method does nothing and getSelectedAudioItemView returns null. bindComposition keeps
 * the composition and pushes its attached music into the content view.
 */
package com.aldatro.video.ui.edit.videorecorder.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.base.basetoolutilsmodule.density.DensityUtils;
import com.aldatro.video.ui.edit.view.TimelineEditorLayout;
import com.aldatro.video.ui.template.model.MediaAsset;
import com.aldatro.video.ui.template.model.MediaAssetsComposition;
import com.aldatro.video.ui.template.model.TemplateMediaAssetsComposition;

import java.util.List;

public class AudioRecorderTimelineLayout extends TimelineEditorLayout {

    /**
     * Composition from the last bindComposition call; its attached music list is what the content
     * view shows.
     */
    private TemplateMediaAssetsComposition composition2;
    private AudioRecorderContentView contentView2;

    public AudioRecorderTimelineLayout(Context context) {
        super(context);
    }

    public AudioRecorderTimelineLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The update is skipped when the composition or the content view is missing, or when there is
     * no attached music, so an empty list leaves the items already shown.
     */
    private void refreshAttachedMusic() {
        if (composition2 != null && contentView2 != null) {
            List<MediaAssetsComposition.AttachedMusic> list = composition2.getAttachedMusic();
            if (list.isEmpty()) {
                return;
            }
            contentView2.setAudioList(composition2, list);
        }
    }

    @Override
    public void refreshThumbnailRanges() {
        super.refreshThumbnailRanges();
    }

    /**
     * Runs the base binding first, then stores the composition so the music refresh and
     * refreshAudioItems read the newly bound one.
     */
    @Override
    public void bindComposition(TemplateMediaAssetsComposition composition, List<MediaAsset> thumbnails, int width, float strRatio, TimelineDataProvider dataProvider) {
        super.bindComposition(composition, thumbnails, width, strRatio, dataProvider);
        composition2 = composition;
        refreshAttachedMusic();
    }

    /**
     * These empty overrides stop the base layout from building or updating its edit tools, insert
     * button, volume button, separators and cover view on this timeline.
     */
    @Override
    protected void initEditTools(RelativeLayout layout) {}

    @Override
    protected void updateEditToolsAndLayout() {}

    @Override
    public void refreshEditTools() {}

    @Override
    protected void addInsertButton() {}

    @Override
    protected void initVolumeButton() {}

    @Override
    protected void rebuildSeparators() {}

    @Override
    public void initCoverView() {}

    public void loadWaveform(MediaAssetsComposition.AttachedMusic audio, byte[] data, AudioRecorderContentView.DurationListener listener) {
        if (contentView2 != null) {
            contentView2.appendRecording(audio, data, listener);
        }
    }

    /**
     * Removes the given waveform item view from the content view; it does not select it.
     */
    public void setSelectedAudioItemView(AudioRecorderItemWaveformView waveformView) {
        if (contentView2 != null) {
            contentView2.removeItemView(waveformView);
        }
    }

    public void refreshAudioItems() {
        if (contentView2 != null) {
            // Clears the selection before passing the current attached music to
            // removeStaleItemViews; composition2 is read without a null check, so bindComposition
            // must have run first.
            selectAudioItem(null);
            contentView2.removeStaleItemViews(composition2.getAttachedMusic());
        }
    }

    public void clearSelectedWaveform() {
        if (contentView2 != null) {
            contentView2.clearSelection();
        }
    }

    public void selectAudioItem(MediaAssetsComposition.AttachedMusic audio) {
        if (contentView2 != null) {
            contentView2.selectItem(audio);
        }
    }

    public AudioRecorderItemWaveformView getSelectedAudioItemView() {
        if (contentView2 != null) {
            return contentView2.getSelectedAudioItemView();
        }
        return null;
    }

    public void setWaveformViewOnItemViewClick(AudioRecorderContentView.ItemViewClickListener listener) {
        if (contentView2 != null) {
            contentView2.setOnItemViewClick(listener);
        }
    }

    @Override
    public void initTimelineItemView(RelativeLayout layout) {
        super.initTimelineItemView(layout);
        LinearLayout contentLayout = getContentView();
        if (contentLayout != null) {
            ViewGroup.LayoutParams params = contentLayout.getLayoutParams();
            // Zero height hides the base content row, so the audio content view added below is the
            // only visible track.
            params.height = 0;
            contentLayout.setLayoutParams(params);
        }
        this.contentView2 = new AudioRecorderContentView(getContext());
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        );
        // The overlay fills the layout but starts 30dp down, converted to pixels for the screen
        // density.
        lp.topMargin = DensityUtils.dip2px(getContext(), 30.0f);
        layout.addView(contentView2, lp);
    }
}
