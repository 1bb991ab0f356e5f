/*
 * Moves the whole output up and down once per loop of length input.fraction. Each half-loop uses
 * two quadratic pieces that join smoothly, so the motion dips slightly past rest before rising to
 * 0.6 × frame height, then falls back and dips again at the end. With no text runs it returns an
 * untouched full-size output.
 */
package com.aldatro.video.b.effect;

import android.util.Size;

import com.aldatro.video.effect.Effect;

import java.util.List;

public class BobEffect implements Effect {
    @Override
    public Output apply(Input input) {
        Output output = new Output(input.layers, new Size(input.size.getWidth(), input.size.getHeight()));
        List<TextRun> runs = input.collectRuns();
        int size = runs.size();
        if (size == 0) {
            return output;
        }
        // fraction is half a loop and progress is the time within the current loop, so each half
        // is normalized to its own ratio in [0, 1].
        float fraction = input.fraction / 2;
        float progress = input.progress % input.fraction;
        // piecewise quadratic curves: rise during the first half, fall back during the second
        if (progress <= fraction) {
            float ratio = progress / fraction;
            double f;
            // The two pieces meet at ratio 0.25, where both give f = 0. The first dips to −1/6 at
            // ratio 0.125. The second rises to 1 at ratio 1. For example, at ratio 0.5, f = 1 −
            // 16/9 × 0.25 ≈ 0.556, so a 1000-pixel height gives offset.y ≈ 333.
            if (ratio < 0.25) {
                double ratio1 = ratio - 0.125;
                f = 32.0 / 3 * ratio1 * ratio1 - 1.0 / 6;
            } else {
                double ratio1 = ratio - 1.0;
                f = 1 - 16.0 / 9 * ratio1 * ratio1;
            }
            output.offset.y = (float)(input.size.getHeight() * 0.6 * (float) f);
        } else {
            float ratio = (progress - fraction) / fraction;
            double f;
            // Mirror of the first half: f reaches 1 at ratio 0.75, peaks at 7/6 at 0.875 and
            // returns to 1 at ratio 1. That means 1 − f ends at 0 after dipping to −1/6.
            if (ratio < 0.75) {
                f = 16.0 / 9 * ratio * ratio;
            } else {
                double ratio1 = ratio - 0.875;
                f = 7.0 / 6 - 32.0 / 3 * ratio1 * ratio1;
            }
            output.offset.y = (float)(input.size.getHeight() * 0.6 * (1 - (float) f));
        }
        return output;
    }
}
