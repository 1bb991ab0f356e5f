/*
 * Fades text runs in one after another. Each run fades over a step t = 2 * duration / (runs + 1),
 * and run i starts at i * t / 2. Negative progress hides every run.
 */
package com.aldatro.video.b.motion;

import com.aldatro.video.effect.Effect;
import com.aldatro.video.ui.template.animation.Easing;

import java.util.List;

public class StaggerFadeEffect implements Effect {
    @Override
    public Output apply(Input input) {
        float progress = input.progress;
        List<TextRun> characters = input.collectRuns();
        float duration = input.duration;
        int length = characters.size();
        if (length == 0) {
            return new Output(input.layers, input.size);
        }

        float t = 2 * duration / (length + 1);
        for (int i = 0; i < length; i++) {
            TextRun character = characters.get(i);
            if (progress < 0) {
                character.alpha = 0;
            } else {
                // This reduces to 0.5 * i * t; duration 900 with 2 runs gives t = 600, so run 1
                // starts at 300 and has alpha 0.5 at progress 600.
                float offset = (float) ((i * t) - (t * 0.5 * i));
                float start = Math.max(offset, 0);
                if (progress <= start) {
                    character.alpha = 0;
                } else if (!((start + t) < progress)) {
                    float ratio = (progress - start) / t;
                    character.alpha = Easing.instance.clamp01(ratio);
                }
            }
        }
        return new Output(input.layers, input.size);
    }
}
