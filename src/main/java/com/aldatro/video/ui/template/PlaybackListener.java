/*
 * Forwards preview playback events to the activity through the builder and its loader: each repeat
 * calls restartMusic and each start calls startProgressUpdates, while update, end and cancel do
 * nothing.
 */
package com.aldatro.video.ui.template;

import org.libpag.PAGView;

class PlaybackListener implements PAGView.PAGViewListener {
    final CompositionBuilder builder;

    PlaybackListener(CompositionBuilder ub) {
        builder = ub;
    }

    @Override
    public void onAnimationUpdate(PAGView view) {
    }

    @Override
    public void onAnimationEnd(PAGView view) {
    }

    @Override
    public void onAnimationCancel(PAGView view) {
    }

    @Override
    public void onAnimationRepeat(PAGView view) {
        builder.loader.activity.restartMusic();
    }

    @Override
    public void onAnimationStart(PAGView view) {
        builder.loader.activity.startProgressUpdates();
    }
}
