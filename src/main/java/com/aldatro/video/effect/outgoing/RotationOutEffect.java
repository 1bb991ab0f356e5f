package com.aldatro.video.effect.outgoing;

import com.aldatro.video.b.motion.RotateInAnimation;

/**
 * 旋出: the rotate-in played backwards.
 */
public class RotationOutEffect extends RotateInAnimation {
    @Override
    public Output apply(Input input) {
        return super.apply(Reverse.of(input));
    }
}
