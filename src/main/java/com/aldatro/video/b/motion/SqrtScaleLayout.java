/*
 * Scales runs up from zero one after another, each by the square root of an ease-out curve, hiding
 * runs that have not started yet.
 */
package com.aldatro.video.b.motion;

import android.util.Size;

import com.aldatro.video.effect.Effect;
import com.aldatro.video.ui.template.animation.Easing;

import java.util.List;

public class SqrtScaleLayout implements Effect {

    @Override
    public Output apply(Input input) {
        float duration = input.duration;
        float progress = input.progress;
        List<TextRun> runs = input.collectRuns();
        int count = runs.size();
        if (count == 0) {
            return new Output(input.layers, input.size);
        }
        // The duration splits into count+3 parts. Run i starts at part i and lasts 3 parts, so all
        // runs finish by part count+2. With 2 runs over 10, run 1 spans 2 to 8.
        float part = duration / (float) (count + 3);
        for (int i = 0; i < count; i++) {
            TextRun run = runs.get(i);
            float r = (progress - part * i) / (part * 3);
            if (r < 0) {
                run.alpha = 0;
                continue;
            }
            if (r > 1) continue;
            run.yScale = run.xScale = (float) Math.sqrt(Easing.instance.easeOut(r));
        }
        Size initSize = input.size;
        // Output height adds 1.2 first-run heights, with rect.height taken as a fraction of the
        // input height.
        Size size = new Size(initSize.getWidth(), (int) (initSize.getHeight() + runs.get(0).rect.height * initSize.getHeight() * 1.2));
        return new Output(input.layers, size);
    }
}
