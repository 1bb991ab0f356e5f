package com.aldatro.video.effect.outgoing;

import com.aldatro.video.b.motion.PlainTextEffect;

/**
 * 水平滚动 (out): the horizontal wipe run from the end to the start.
 */
public class MaskOutEffect extends PlainTextEffect {
    /**
     * Plays the shader's time backwards.
     */
    @Override
    public boolean shouldAnimate() {
        return false;
    }
}
