package com.aldatro.video.effect.outgoing;

import com.aldatro.video.b.motion.WideTemplate;

/**
 * 闭幕: the curtain opening run from the end to the start.
 */
public class FilmOutEffect extends WideTemplate {
    /**
     * Plays the shader's time backwards.
     */
    @Override
    public boolean shouldAnimate() {
        return false;
    }
}
