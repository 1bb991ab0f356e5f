package com.aldatro.video.ui.edit.view;

import org.greenrobot.eventbus.EventBus;

/**
 * Event bus shared by the screens of one editing session (the editor and the screens it opens, such
 * as the cover screen). reset() ends the session's subscriptions.
 */
public final class EditorEventBus {
    public static final EditorEventBus INSTANCE = new EditorEventBus();
    private EventBus bus = new EventBus();

    private EditorEventBus() {
    }

    public EventBus getBus() {
        return bus;
    }

    public void reset() {
        bus = new EventBus();
    }
}
