package com.aldatro.video.ui.edit.triplecover;

import android.util.Size;

import com.aldatro.video.base.JFTBaseActivity;
import com.aldatro.video.ui.template.model.MediaAsset;
import com.aldatro.video.ui.template.model.TemplateMediaAssetsComposition;
import com.aldatro.video.ui.template.model.VideoTextEntity;

/**
 * The text scene of the triple cover: the cover composition at its render size, a still picture whose assets all
 * start at time 0 (what the keyframe controller of its text editor reads), and the listener of its text changes.
 */
public class CoverRenderer {
    public interface OnEntityChangedListener {
        void onEntityChanged(VideoTextEntity entity);
    }

    private OnEntityChangedListener listener;

    /** The cover is rendered at renderSize: the composition's texts are laid out for it. */
    public CoverRenderer(JFTBaseActivity activity, TemplateMediaAssetsComposition composition, Size renderSize) {
        composition.setVideoPreviewSize(renderSize);
    }

    public void setOnEntityChangedListener(OnEntityChangedListener listener) {
        this.listener = listener;
    }

    /** A still cover: every asset of it is shown at time 0. */
    public long getAssetStartUs(MediaAsset asset) {
        return 0L;
    }

    public void release() {
        listener = null;
    }
}
