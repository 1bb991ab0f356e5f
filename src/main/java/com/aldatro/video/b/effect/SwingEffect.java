/*
 * Slides the whole output horizontally across the frame once per loop of input.fraction, then
 * jumps back to the start when the loop wraps. The travel distance depends on the frame width and
 * input.padding.
 */
package com.aldatro.video.b.effect;

import android.util.Size;

import com.aldatro.video.effect.Effect;

import java.util.List;

public class SwingEffect implements Effect {
    @Override
    public Output apply(Input input) {
        Output output = new Output(input.layers, new Size(input.size.getWidth(), input.size.getHeight()));
        List<TextRun> runs = input.collectRuns();
        int size = runs.size();
        if (size == 0) {
            return output;
        }
        float ratio = (input.progress % input.fraction / input.fraction);
        // For example, width 1000 and padding 20 give offset 3 × 520 = 1560. At loop ratio 0.25,
        // offset.x = 1560 − 3120 × 0.25 = 780.
        float offset = 3 * (input.padding + input.size.getWidth() / 2);
        // moves linearly from +offset to -offset over one loop
        float x0 = offset;
        float x1 = -offset;
        output.offset.x = x0 + (x1 - x0) * ratio;
        return output;
    }
}
