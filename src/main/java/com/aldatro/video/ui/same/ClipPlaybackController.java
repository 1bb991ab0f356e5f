/*
 * Connects editor playback and clip-editing events to SameEditorActivity. Progress updates refresh
 * both time labels and seek the concat view, and a stop toggles play. Clip selection and colour
 * changes recompose the clip bitmap. It stores the selected index, the selection flag, the fill
 * colour and the latest bitmap callback, and ClipMoveTouchListener and ClipResetBitmapCallback
 * read these fields later.
 */
package com.aldatro.video.ui.same;

import com.aldatro.video.ui.editor.factory.EditorFactory;
import com.aldatro.video.ui.img.bitmap.BitmapCompositor;
import com.aldatro.video.utils.TimeFormatUtils;

class ClipPlaybackController implements EditorFactory.PlaybackListener {
    /**
     * Starts at 0; the first selection always composes, whatever its index.
     */
    private int clipIndex;
    private boolean hasSelection;
    EditorFactory.BitmapCallback callback;
    int fillColor;
    final SameEditorActivity activity;

    ClipPlaybackController(SameEditorActivity activity) {
        this.activity = activity;
        this.fillColor = -16777216;
    }

    @Override
    public void disableMove() {
        this.activity.svgMoveLayout.setCanMove(false);
    }

    @Override
    public void seekTo(long timeUs) {
        if (this.activity.concatCompView != null) {
            this.activity.concatCompView.seekToTimeUs(timeUs);
            this.activity.layerManager.updateProgress(timeUs , this.activity.concatCompView.getDurationUs());
        }
    }

    @Override
    public void updateProgress(long position, long total) {
        // position also goes to seekTo and on to seekToTimeUs. Dividing by 1000 turns a value such
        // as 65,000,000 into 65,000 before formatClock.
        this.activity.tvCurrentTime.setText(TimeFormatUtils.formatClock(Long.valueOf(position / 1000)));
        this.activity.tvCurrentTotal.setText(TimeFormatUtils.formatClock(Long.valueOf(total / 1000)));
        seekTo(position);
    }

    @Override
    public void onPlayStopped(String path) {

        this.activity.isPaused = false;
        this.activity.togglePlay();
    }

    @Override
    public void showMoveLayout(int index, EditorFactory.BitmapCallback bitmapCallback) {
        this.callback = bitmapCallback;
        // The bitmap is recomposed only on the first selection or when the index changes.
        // Selecting the same clip again composes nothing, but the callback is still replaced
        // above.
        if (!this.hasSelection || this.clipIndex != index) {
            this.hasSelection = true;
            this.clipIndex = index;
            BitmapCompositor.compose(this.activity, this.activity.clipLayout, this.activity.svgMoveLayout, index, this.fillColor, new ClipBitmapCallback(this, bitmapCallback));
        }
        if (this.activity.svgMoveLayout.getOnMoveLayoutTouchListener() == null) {
            this.activity.svgMoveLayout.setOnMoveLayoutTouchListener(new ClipMoveTouchListener(this, index, bitmapCallback));
        }
    }

    @Override
    public void setColor(int color) {
        this.fillColor = color;
        // This uses the stored clipIndex, so before any selection it composes index 0. The result
        // reaches whichever callback is current when it arrives.
        BitmapCompositor.compose(this.activity, this.activity.clipLayout, this.activity.svgMoveLayout, this.clipIndex, this.fillColor, new ClipResetBitmapCallback(this));
    }
}
