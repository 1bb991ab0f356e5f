/*
 * Provides one shared TimelineHost, INSTANCE; the private constructor prevents any other
 * instances.
 */
package com.aldatro.video.ui.edit.handler;

import com.aldatro.video.ui.edit.handler.callback.TimelineHost;

public final class NoOpClipCutCallback implements TimelineHost {
        public static final NoOpClipCutCallback INSTANCE = new NoOpClipCutCallback();
        private NoOpClipCutCallback() {}

    }
