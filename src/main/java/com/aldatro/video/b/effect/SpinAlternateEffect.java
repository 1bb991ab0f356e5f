/*
 * Tilts each text run by a fixed angle that switches halfway through every loop of input.fraction.
 * Neighbouring runs get opposite signs, and the result is written into each run's rotation in
 * radians. The returned output itself is unchanged.
 */
package com.aldatro.video.b.effect;

import android.util.Size;

import com.aldatro.video.effect.Effect;

import java.util.List;

public class SpinAlternateEffect implements Effect {
    @Override
    public Output apply(Input input) {
        Output output = new Output(input.layers, new Size(input.size.getWidth(), input.size.getHeight()));
        List<TextRun> runs = input.collectRuns();
        int size = runs.size();
        if (size == 0) {
            return output;
        }
        // floor(ratio + 0.5) is 0 for loop ratios below 0.5 and 1 from 0.5 on, so runs stand
        // upright for the first half and tilt 5 degrees for the second.
        float degree = (float) (5 * Math.floor((input.progress % input.fraction) / input.fraction + 0.5));


        // even runs tilt one way, odd runs the other
        for(int i = 0; i < size; i++) {
            TextRun run = runs.get(i);
            // Gives −1 for even indices and +1 for odd ones.
            float sign = (i % 2) * 2 - 1;
            float scaledDegree = sign * degree;
            run.rotation = (float)(scaledDegree * Math.PI / 180);
        }
        return output;
    }
}
