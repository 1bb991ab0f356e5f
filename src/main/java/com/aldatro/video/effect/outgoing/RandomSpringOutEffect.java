package com.aldatro.video.effect.outgoing;

import com.aldatro.video.b.motion.SqrtScaleLayout;

/**
 * 随机弹出: the random spring entrance played backwards.
 */
public class RandomSpringOutEffect extends SqrtScaleLayout {
    @Override
    public Output apply(Input input) {
        return super.apply(Reverse.of(input));
    }
}
