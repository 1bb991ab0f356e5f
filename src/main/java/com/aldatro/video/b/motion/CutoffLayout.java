/*
 * Reveals runs one at a time by hiding every run whose slot has not come yet; visible runs keep
 * the alpha they already had.
 */
package com.aldatro.video.b.motion;

import com.aldatro.video.effect.Effect;

import java.util.List;

public class CutoffLayout implements Effect {
    @Override
    public Output apply(Input input) {
        float duration = input.duration;
        List<TextRun> runs = input.collectRuns();
        int count = runs.size();
        if (count == 0) {
            return new Output(input.layers, input.size);
        }
        // The duration splits into count+1 slots. With three runs over 4 seconds, progress 2.5
        // gives index 2, so runs 0 and 1 show.
        int index = (int)(input.progress / (float) (duration * 1.0 / (count + 1)));
        for (int i = 0; i < count; i++) {
            TextRun run = runs.get(i);
            if (i >= index) run.alpha = 0;
        }
        return new Output(input.layers, input.size);
    }
}
