package com.aldatro.video.ui.quickshear;

import e.x.c.p;

/**
 * Forwards both arguments, cast to Boolean, to onShearStateChanged and always returns null.
 */
public final class ShearStateCallback implements p {
    public final QuickShearActivity activity;

    public ShearStateCallback(QuickShearActivity quickShearActivity) {
        this.activity = quickShearActivity;
    }

    @Override // e.x.c.p
    public final Object invoke(Object obj, Object obj2) {
        this.activity.onShearStateChanged((Boolean) obj, (Boolean) obj2);
        return null;
    }
}
