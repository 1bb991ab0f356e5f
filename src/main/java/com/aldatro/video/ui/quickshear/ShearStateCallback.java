package com.aldatro.video.ui.quickshear;

import kotlin.jvm.functions.Function2;

/**
 * Forwards both arguments, cast to Boolean, to updateNavButtons and always returns null.
 */
public final class ShearStateCallback implements Function2 {
    public final QuickShearActivity activity;

    public ShearStateCallback(QuickShearActivity quickShearActivity) {
        this.activity = quickShearActivity;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        this.activity.updateNavButtons((Boolean) obj, (Boolean) obj2);
        return null;
    }
}
