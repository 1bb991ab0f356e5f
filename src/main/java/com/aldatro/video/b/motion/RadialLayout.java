/*
 * Grows runs in vertically one after another. Each stretches its y scale from 0 to 1 by the square
 * root of linear progress while its y offset shrinks from 1.2 run heights to 0; runs not yet
 * started are hidden.
 */
package com.aldatro.video.b.motion;

import android.util.Size;

import com.aldatro.video.effect.Effect;
import com.aldatro.video.ui.template.animation.Easing;
import com.aldatro.video.ui.template.model.Point;

import java.util.List;

public class RadialLayout implements Effect {
    @Override
    public Output apply(Input input) {
        float duration = input.duration;
        float progress = input.progress;
        List<TextRun> runs = input.collectRuns();
        int count = runs.size();
        if (count == 0) return new Output(input.layers, input.size);
        float part = duration / (float) (count + 1);
        for (int i = 0; i < count; i++) {
            TextRun run = runs.get(i);
            // Run i starts at part*i/2 and animates over half the duration. The last start is
            // below duration/2, so every run finishes by the end.
            float r = (progress - part * i / (float) 2) / (duration / 2.0f);
            if (r < 0 ) {
                run.alpha = 0;
                continue;
            }
            if (r > 1) continue;
            float scale = (float) Math.sqrt(Easing.instance.easeLinear(r));
            double shiftX = 0;
            double shiftY = run.rect.height * 1.2 * (1 - scale);
            run.xScale = 1;
            run.yScale = scale;
            run.offset = new Point(shiftX, shiftY);
        }
        Size initSize = input.size;
        // Height grows by 1.2 first-run heights, with rect.height taken as a fraction of the input
        // height: a height of 1000 and a run height of 0.1 give 1120.
        Size size = new Size(initSize.getWidth(), (int) (initSize.getHeight() + runs.get(0).rect.height * initSize.getHeight() * 1.2));
        return new Output(input.layers, size);
    }
}
