package com.aldatro.video.ui.template.effect;

import com.meicam.sdk.NvsCustomVideoFx;

/**
 * Transition of a remote package drawn by a PAG file, played once over the transition.
 */
public class PagTransition extends PagOverlayBase {

    public PagTransition(String pagPath) {
        super(pagPath);
    }

    @Override
    double progressAt(NvsCustomVideoFx.RenderContext context) {
        return CrossFadeTransition.progress(context.effectTime, context.effectStartTime,
                context.effectEndTime - context.effectStartTime);
    }
}
