/*
 * Fades all text runs together: each run's alpha is set to progress divided by duration,
 * unclamped, so alpha rises linearly from 0 to 1.
 */
package com.aldatro.video.b.motion;

import com.aldatro.video.effect.Effect;

import java.util.List;

public class OpacityEffect implements Effect {
    @Override
    public Output apply(Input input) {
        float progress = input.getProgressRatio();
        List<TextRun> characters = input.collectRuns();
        for (TextRun character : characters) {
            character.alpha = progress;
        }
        return new Output(input.layers, input.size);
    }
}
