package com.aldatro.video.effect.outgoing;

import com.aldatro.video.b.motion.DissolveEffect;

/**
 * 溶解 (out): the dissolve shader run from the end to the start.
 */
public class DissolveOutEffect extends DissolveEffect {
    /**
     * Plays the shader's time backwards.
     */
    @Override
    public boolean shouldAnimate() {
        return false;
    }
}
