/*
 * Event carrying a template composition set at construction. It has only a getter, so the
 * reference cannot be replaced from outside afterwards.
 */
package com.aldatro.video.model;

import com.aldatro.video.ui.template.model.TemplateMediaAssetsComposition;

public class ResetCompositionEvent extends BaseEvent {
    private TemplateMediaAssetsComposition composition;

    public ResetCompositionEvent(TemplateMediaAssetsComposition composition) {
        this.composition = composition;
    }

    public TemplateMediaAssetsComposition getComposition() {
        return composition;
    }
}
