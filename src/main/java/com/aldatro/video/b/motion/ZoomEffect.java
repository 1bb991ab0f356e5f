/*
 * Scales the whole text with a damped spring, using the progress ratio and the default
 * DampedSpring settings. The scale starts at 0 and is about 1.002 at ratio 1. The output is 1.5
 * times the input size.
 */
package com.aldatro.video.b.motion;

import android.util.Size;

import com.aldatro.video.effect.Effect;

public class ZoomEffect implements Effect {
    @Override
    public Output apply(Input input) {
        float progress = input.getProgressRatio();
        progress = new DampedSpring().solve(progress);
        Output output = new Output(input.layers, new Size((int) (input.size.getWidth() * 1.5), (int) (input.size.getHeight() * 1.5)));
        output.scale = progress;
        return output;
    }
}
