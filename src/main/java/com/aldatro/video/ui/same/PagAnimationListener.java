/*
 * Responds to PAGView animation events. The start event begins the activity's time updater. Each
 * repeat restarts the background music, and first stops playback when exporting outside concat
 * mode. End and cancel do nothing.
 */
package com.aldatro.video.ui.same;

import org.libpag.PAGView;

class PagAnimationListener implements PAGView.PAGViewListener {
    final PagCompositionTask task;

    PagAnimationListener(PagCompositionTask task) {
        this.task = task;
    }

    @Override
    public void onAnimationStart(PAGView view) {
        task.loader.activity.startTimeUpdater();
    }

    @Override
    public void onAnimationEnd(PAGView view) {
    }

    @Override
    public void onAnimationCancel(PAGView view) {
    }

    @Override
    public void onAnimationRepeat(PAGView view) {
        if (task.loader.activity.isExporting) {
            if (!task.loader.activity.isConcatMode) {
                task.loader.activity.stopPlayback();
            }
        }
        task.loader.activity.restartBgm();
    }
}
