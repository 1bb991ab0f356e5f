package com.aldatro.video.ui.edit.handler;

/**
 * A TimelineHost with no behaviour. The private constructor makes INSTANCE the only object.
 */
public final class NoOpClipCutCallback implements HandlerHost.TimelineHost {
        public static final NoOpClipCutCallback INSTANCE = new NoOpClipCutCallback();
        private NoOpClipCutCallback() {}

    }
