/*
 * A TimelineHost that only keeps, in a public final field, the VideoMainHandler that created it.
 */
package com.aldatro.video.ui.edit.handler.canvas;

import com.aldatro.video.ui.edit.handler.callback.TimelineHost;

public final class EffectCallback implements TimelineHost {
    public final VideoMainHandler owner;

    public EffectCallback(VideoMainHandler owner) {
        this.owner = owner;
    }
}
