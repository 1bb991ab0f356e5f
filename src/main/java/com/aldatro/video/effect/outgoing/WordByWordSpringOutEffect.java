package com.aldatro.video.effect.outgoing;

import com.aldatro.video.b.motion.WaveAnimation;

/**
 * 跳出: the springing word-by-word entrance played backwards.
 */
public class WordByWordSpringOutEffect extends WaveAnimation {
    @Override
    public Output apply(Input input) {
        return super.apply(Reverse.of(input));
    }
}
