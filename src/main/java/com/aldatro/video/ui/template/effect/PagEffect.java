package com.aldatro.video.ui.template.effect;

import com.meicam.sdk.NvsCustomVideoFx;

/**
 * A clip's PAG animation (e.g. a GIF layer converted to PAG, or a clip's in animation), played
 * once over the first duration microseconds of the clip and held on its last frame after.
 */
public class PagEffect extends PagOverlayBase {
    private final long duration;

    public PagEffect(long duration, String pagPath) {
        super(pagPath);
        this.duration = duration;
    }

    @Override
    double progressAt(NvsCustomVideoFx.RenderContext context) {
        return CrossFadeTransition.progress(context.effectTime, context.effectStartTime, duration);
    }
}
