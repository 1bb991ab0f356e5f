package com.aldatro.video.effect.outgoing;

import com.aldatro.video.b.motion.SpinEffect;

/**
 * 日出 (out): the rising scroll run from the end to the start.
 */
public class SlideUp2OutEffect extends SpinEffect {
    /**
     * Plays the shader's time backwards.
     */
    @Override
    public boolean shouldAnimate() {
        return false;
    }
}
