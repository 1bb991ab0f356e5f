/*
 * Rolls runs in one after another. Each spins one turn, grows from zero scale and slides in from
 * 1.5 widths along x, all driven by e, which falls from 1 to 0 on an ease-in curve.
 */
package com.aldatro.video.b.motion;

import android.util.Size;

import com.aldatro.video.effect.Effect;
import com.aldatro.video.ui.template.animation.Easing;

import java.util.List;

public class ScaleRowLayout implements Effect {

    @Override
    public Output apply(Input input) {
        List<TextRun> runs = input.collectRuns();
        int count = runs.size();
        if (count == 0) return new Output(input.layers, input.size);
        float duration = input.duration / count;
        for (int i = 0; i < count; i++) {
            TextRun run = runs.get(i);
            // Run i starts at i*duration/(2*count) and lasts half the duration, so the last run
            // finishes before the end. At r <= 0 the run is hidden; at r >= 1 its values are left
            // as they are.
            float r = (float) ((input.progress - i * duration / 2.0) / (input.duration / 2.0f));
            float e = 1 - Easing.instance.easeIn(r);
            float shiftX = (float)(run.rect.width * e * 1.5);
            if (r <= 0) {
                run.alpha = 0;
            } else if (!(r >= 1)) {
                run.rotation = (float) (e * - 2 * Math.PI);
                run.xScale = run.yScale = (1 - e);
                run.offset.x = shiftX;
            }
        }
        return new Output(input.layers, new Size(input.size.getWidth() * 2, input.size.getHeight()));
    }
}
