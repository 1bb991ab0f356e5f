/*
 * Listens for a PAGView flush and unregisters itself from that view inside the callback, so it
 * handles at most one flush.
 */
package com.aldatro.video.ui.edit.handler;

import org.libpag.PAGView;

class PagFlushListener implements PAGView.PAGFlushListener {
        private final GifLoadTask loadTask;
        private final PAGView view;

        PagFlushListener(GifLoadTask task, PAGView view) {
            this.loadTask = task;
            this.view = view;
        }

        @Override
        public void onFlush() {
            view.removePAGFlushListener(this);

        }
    }
