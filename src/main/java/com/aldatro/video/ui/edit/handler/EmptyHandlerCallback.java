/*
 * Stateless no-op TimelineHost singleton, shared through INSTANCE; the private constructor
 * prevents other instances.
 */
package com.aldatro.video.ui.edit.handler;

import com.aldatro.video.ui.edit.handler.callback.TimelineHost;

public final class EmptyHandlerCallback implements TimelineHost {
    public static final EmptyHandlerCallback INSTANCE = new EmptyHandlerCallback();

    private EmptyHandlerCallback() {
    }
}
