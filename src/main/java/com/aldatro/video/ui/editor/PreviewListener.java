/*
 * Connects the subtitle EditorFactory to the activity. Playback callbacks update the time labels
 * and seek the shared player. The move-layout callbacks compose clipLayout plus svgMoveLayout into
 * bitmaps through BitmapCompositor. It keeps the last selected index, the current colour and the
 * latest button callback, which SelectBitmapCallback and MoveTouchListener read back.
 */
package com.aldatro.video.ui.editor;

import android.graphics.Color;

import com.aldatro.video.R;
import com.aldatro.video.ui.editor.factory.EditorFactory;
import com.aldatro.video.ui.img.bitmap.BitmapCompositor;
import com.aldatro.video.utils.TimeFormatUtils;

class PreviewListener implements EditorFactory.PlaybackListener {
    /**
     * Replaced on every showMoveLayout call. SelectBitmapCallback reads whichever callback is held
     * when its bitmap arrives.
     */
    EditorFactory.BitmapCallback callback;
    /**
     * Starts at 0; the first showMoveLayout always composes, whatever its index.
     */
    private int selectedIndex;
    private boolean hasSelected;
    final EditorActivity activity;
    /**
     * Starts as black. Each later composition, including those made during drags, uses the latest
     * value.
     */
    int color;

    PreviewListener(EditorActivity editorActivity) {
        this.activity = editorActivity;
        this.color = Color.BLACK;
    }

    @Override
    public void disableMove() {
        activity.svgMoveLayout.setCanMove(false);
    }

    @Override
    public void seekTo(long currentPositionUs) {
        if (activity.concatCompView != null) {
            activity.concatCompView.seekToTimeUs(currentPositionUs);
            activity.mainVideoController.updateProgress(currentPositionUs, activity.concatCompView.getDurationUs());
        }
    }

    @Override
    public void updateProgress(long currentPositionUs, long totalDurationUs) {

        activity.tvCurrentTime.setText(TimeFormatUtils.formatClock(currentPositionUs / 1000));
        activity.tvCurrentTotal.setText(TimeFormatUtils.formatClock(totalDurationUs / 1000));
        if (activity.isWechatMode()) {
            activity.effectHelper.refresh();
        }
        // Each progress report also seeks the player and then pushes the position to the main
        // timeline.
        seekTo(currentPositionUs);
    }

    @Override
    public void onPlayStopped(String desc) {
        activity.ivVideoPlay.setImageResource(R.mipmap.icon_stop);
    }

    @Override
    public void showMoveLayout(int index, EditorFactory.BitmapCallback buttonCallback) {
        this.callback = buttonCallback;

        // Composes only on the first call or when the index changes. Calling with 2 and then 2
        // again composes once.
        if (!hasSelected || selectedIndex != index) {
            hasSelected = true;
            selectedIndex = index;
            BitmapCompositor.compose(activity, activity.clipLayout, activity.svgMoveLayout,
                    index, color, new PreviewBitmapCallback(this, buttonCallback));
        }

        // The move listener is installed only once, so its index and callback stay those of the
        // first call even after the selection changes.
        if (activity.svgMoveLayout.getOnMoveLayoutTouchListener() == null) {
            activity.svgMoveLayout.setOnMoveLayoutTouchListener(new MoveTouchListener(this, index, buttonCallback));
        }
    }

    @Override
    public void setColor(int c) {
        this.color = c;
        // Recomposes at once at the current selectedIndex, with the result going to
        // SelectBitmapCallback.
        BitmapCompositor.compose(activity, activity.clipLayout, activity.svgMoveLayout,
                selectedIndex, color, new SelectBitmapCallback(this));
    }
}
