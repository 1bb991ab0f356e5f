package com.aldatro.video.ui.edit.handler;

/**
 * Shared no-op host. The private constructor keeps INSTANCE as the only instance.
 */
public final class EmptyHandlerCallback implements HandlerHost.TimelineHost {
    public static final EmptyHandlerCallback INSTANCE = new EmptyHandlerCallback();

    private EmptyHandlerCallback() {
    }
}
