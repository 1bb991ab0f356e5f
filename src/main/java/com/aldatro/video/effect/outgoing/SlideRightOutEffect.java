package com.aldatro.video.effect.outgoing;

import com.aldatro.video.b.motion.ExpandHorizontalEffect;

/**
 * 右出: the slide in from the right played backwards.
 */
public class SlideRightOutEffect extends ExpandHorizontalEffect {
    @Override
    public Output apply(Input input) {
        return super.apply(Reverse.of(input));
    }
}
