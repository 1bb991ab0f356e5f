package com.aldatro.video.effect.outgoing;

import com.aldatro.video.b.motion.RotateEffect;

/**
 * 水平旋出: the horizontal rotate-in played backwards.
 */
public class WordRotationOutEffect extends RotateEffect {
    @Override
    public Output apply(Input input) {
        return super.apply(Reverse.of(input));
    }
}
