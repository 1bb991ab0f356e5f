package com.aldatro.video.effect.outgoing;

import com.aldatro.video.b.motion.StaggerOffsetEffect;

/**
 * 舒适右出: the eased slide from the right played backwards.
 */
public class SlideEaseOutEffect extends StaggerOffsetEffect {
    @Override
    public Output apply(Input input) {
        return super.apply(Reverse.of(input));
    }
}
