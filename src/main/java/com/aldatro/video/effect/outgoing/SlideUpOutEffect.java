package com.aldatro.video.effect.outgoing;

import com.aldatro.video.b.motion.ExpandVerticalEffect;

/**
 * 底部划出: the slide up played backwards.
 */
public class SlideUpOutEffect extends ExpandVerticalEffect {
    @Override
    public Output apply(Input input) {
        return super.apply(Reverse.of(input));
    }
}
