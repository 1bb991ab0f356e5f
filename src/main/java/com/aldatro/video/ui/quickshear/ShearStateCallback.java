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
    public final Object invoke(Object hasUndo, Object hasRedo) {
        this.activity.updateNavButtons((Boolean) hasUndo, (Boolean) hasRedo);
        return null;
    }
}
