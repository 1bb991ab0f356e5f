/*
 * Slides each text run in horizontally over half of input.duration, with start times staggered by
 * half a slot per run. Offsets are written onto the runs, and the output canvas is twice the frame
 * width. With no runs the input size is returned unchanged.
 */
package com.aldatro.video.b.motion;

import android.util.Size;

import com.aldatro.video.effect.Effect;
import com.aldatro.video.ui.template.animation.Easing;

import java.util.List;

public class StaggerOffsetEffect implements Effect {
    @Override
    public Output apply(Input input) {
        List<TextRun> runs = input.collectRuns();
        int size = runs.size();
        if (size == 0) {
            return new Output(input.layers, input.size);
        }
        // fraction is one run's share of the duration; consecutive runs start fraction / 2 apart.
        float fraction = input.duration / size;
        for (int i = 0; i < size; i++) {
            TextRun run = runs.get(i);
            // each run starts half a slot after the previous one
            double start = i * fraction / 2.0;
            float end = input.duration / 2;
            // end is a length, not a time. For example, with duration 4 and 4 runs, run 2 starts
            // at 1.0, and at progress 2 its ratio is (2 − 1) / 2 = 0.5. Before a run's start the
            // ratio is negative.
            float ratio = (float) ((input.progress - start) / end);
            if (ratio >= 1) {
                // A finished run is skipped, so its offset keeps whatever it was last set to.
                continue;
            }
            float easingRatio = Easing.instance.easeOut(ratio);
            // Offset goes from 1.2 at ratio 0 to 0 when easeOut reaches 1.
            run.offset.x = 1.2f * (1 - easingRatio);
        }
        return new Output(input.layers, new Size(input.size.getWidth() * 2, input.size.getHeight()));
    }
}
