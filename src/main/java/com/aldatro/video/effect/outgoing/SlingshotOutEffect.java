package com.aldatro.video.effect.outgoing;

import com.aldatro.video.b.motion.TiltAnimation;

/**
 * 弹出: the slingshot entrance played backwards.
 */
public class SlingshotOutEffect extends TiltAnimation {
    @Override
    public Output apply(Input input) {
        return super.apply(Reverse.of(input));
    }
}
