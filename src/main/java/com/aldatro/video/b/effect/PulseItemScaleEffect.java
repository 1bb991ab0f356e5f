/*
 * Pulses one text run at a time. The loop input.fraction is split into equal slots, one per run.
 * The run owning the current slot grows from 1.0 to 1.2 and back over its slot, by writing xScale
 * and yScale directly on that TextRun.
 */
package com.aldatro.video.b.effect;

import android.util.Size;

import com.aldatro.video.effect.Effect;

import java.util.List;

public class PulseItemScaleEffect implements Effect {
    @Override
    public Output apply(Input input) {
        Output output = new Output(input.layers, new Size(input.size.getWidth(), input.size.getHeight()));
        List<TextRun> runs = input.collectRuns();
        int size = runs.size();
        if (size == 0) {
            return output;
        }
        // one run at a time grows to 1.2x and back
        float duration = input.fraction / size;
        // Slot index is floor(progress / duration) wrapped by the run count. For example, a
        // 3-second loop with 3 runs gives duration 1; at progress 4.25 the active run is 4 % 3 = 1
        // at ratio 0.25, so its scale is 1.1.
        TextRun run = runs.get((int)(input.progress / duration) % size);
        float ratio = (input.progress % duration) / duration;
        float scale;
        if (ratio < 0.5) {
            scale = (float) (1 + 0.4 * ratio);
        } else {
            scale = (float) (1.2 - 0.2 * (ratio - 0.5) * 2);
        }
        // Only the selected run's scale is written here.
        run.xScale = run.yScale = scale;
       return new Output(input.layers, input.size);
    }
}
