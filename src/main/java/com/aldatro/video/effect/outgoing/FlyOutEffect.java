package com.aldatro.video.effect.outgoing;

import com.aldatro.video.b.motion.ArcFadeLayout;

/**
 * 螺旋下降: the runs spin, shrink and drop away, the random fly-in played backwards.
 */
public class FlyOutEffect extends ArcFadeLayout {
    @Override
    public Output apply(Input input) {
        return super.apply(Reverse.of(input));
    }
}
