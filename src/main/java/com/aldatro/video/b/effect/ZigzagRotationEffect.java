/*
 * Rocks the whole output linearly once per loop of input.fraction: 0 to −15 degrees over the first
 * quarter, up to 15 over the middle half, and back to 0 over the last quarter. Rotation is written
 * in radians with no pivot set, and an empty run list returns an untouched output.
 */
package com.aldatro.video.b.effect;

import android.util.Size;

import com.aldatro.video.effect.Effect;

import java.util.List;

public class ZigzagRotationEffect implements Effect {
    @Override
    public Output apply(Input input) {
        Output output = new Output(input.layers, new Size(input.size.getWidth(), input.size.getHeight()));
        List<TextRun> runs = input.collectRuns();
        int size = runs.size();
        if (size == 0) {
            return output;
        }

        // linear swing 0 -> -15 -> 15 -> 0 degrees over one loop
        float progress = input.progress % input.fraction;
        float rad;
        if (progress < input.fraction / 4) {
            // For example, with a 2-second loop and progress 0.25, this gives −15 × 0.25 / 0.5 =
            // −7.5 degrees.
            rad = -15 * progress / (input.fraction / 4);
        } else if (progress < input.fraction * 3 / 4) {
            // With a 2-second loop and progress 1.0, this gives −15 + 30 × 0.5 / 1 = 0.
            rad = -15 + 30 * (progress - input.fraction / 4) / (input.fraction / 2);
        } else {
            // With a 2-second loop and progress 1.75, this gives 15 − 15 × 0.25 / 0.5 = 7.5
            // degrees.
            rad = 15 - 15 * (progress - input.fraction / 4 - input.fraction / 2) / (input.fraction / 4);
        }
        output.rotation = (float)(rad * Math.PI / 180);
        return output;
    }
}
