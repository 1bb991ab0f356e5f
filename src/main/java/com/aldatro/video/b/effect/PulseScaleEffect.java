/*
 * Scales the whole output around rest once per loop of length input.fraction. It uses the same
 * piecewise quadratic shape as the vertical bob, which dips to about 0.917, swells to 1.5 at
 * mid-loop and dips to about 0.917 again before returning to 1. Text runs are not consulted, so
 * even an empty run list is scaled.
 */
package com.aldatro.video.b.effect;

import android.util.Size;

import com.aldatro.video.effect.Effect;

public class PulseScaleEffect implements Effect {
    @Override
    public Output apply(Input input) {
        Output output = new Output(input.layers, new Size(input.size.getWidth(), input.size.getHeight()));
        float fraction = input.fraction / 2;
        float progress = input.progress % input.fraction;
        // piecewise quadratic curves: grow during the first half, shrink back during the second
        if (progress <= fraction) {
            float ratio = progress / fraction;
            double f;
            if (ratio < 0.25) {
                double ratio1 = ratio - 0.125;
                f = 32.0 / 3 * ratio1 * ratio1 - 1.0 / 6;
            } else {
                double ratio1 = ratio - 1.0;
                f = 1 - 16.0 / 9 * ratio1 * ratio1;
            }
            // f spans −1/6 to 1 here, so scale spans 1 − 1/12 to 1.5. For example, ratio 0.5 gives
            // f ≈ 0.556 and scale ≈ 1.278.
            output.scale = 1 + 0.5f * (float)f;
        } else {
            float ratio = (progress - fraction) / fraction;
            double f;
            if (ratio < 0.75) {
                f = 16.0 / 9 * ratio * ratio;
            } else {
                double ratio1 = ratio - 0.875;
                f = 7.0 / 6 - 32.0 / 3 * ratio1 * ratio1;
            }
            // f goes from 0 up to 7/6 and back to 1, so scale goes from 1.5 down to about 0.917
            // and ends at 1.0.
            output.scale = 1.5f - 0.5f * (float)f;
        }
        return output;
    }
}
