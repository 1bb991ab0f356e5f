package com.aldatro.video.effect.outgoing;

import com.aldatro.video.b.motion.OpacityEffect;

/**
 * 淡出: the fade-in played backwards.
 */
public class FadeOutEffect extends OpacityEffect {
    @Override
    public Output apply(Input input) {
        return super.apply(Reverse.of(input));
    }
}
