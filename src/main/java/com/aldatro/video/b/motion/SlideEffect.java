/*
 * Slides text runs in one after another from an offset of 2 down toward 0. The slide runs along y
 * when orientation is 3 and along x otherwise, and the output is reported twice the input width.
 */
package com.aldatro.video.b.motion;

import android.util.Size;

import com.aldatro.video.effect.Effect;
import com.aldatro.video.ui.template.animation.Easing;

import java.util.List;

public class SlideEffect implements Effect {
    @Override
    public Output apply(Input input) {
        List<TextRun> characters = input.collectRuns();
        int length = characters.size();
        if (length == 0) {
            return new Output(input.layers, input.size);
        }
        float progress = input.progress;
        for (int i = 0; i < length; i++) {
            TextRun character = characters.get(i);
            float t = input.duration;
            double count = (float) length;
            double index = (float) (i + 1);
            // Run i uses index i + 1 out of count: it waits until 0.67 * duration * index / count,
            // then moves over 0.33 * duration * index / count. For example duration 1000 with 2
            // runs gives the first run 335 and 165.
            float scaleT = (float) (t * 0.33 / count * index);
            float translateT = (float) (t * 0.67 / count * index);

            // Before its start the run is hidden, and the negative offset clamps time to 0 below.
            if (progress <= translateT) {
                character.alpha = 0;
            }

            float offset = progress - translateT;
            if (offset > scaleT) {
                continue;
            }

            float time = offset / scaleT;
            time = Easing.instance.clamp01(time);
            // Once the move is complete the offset is not written, so the run keeps whatever
            // offset it already has.
            if (time >= 1) {
                continue;
            }
            float eased = Easing.instance.easeOut(time);

            boolean vertical = input.orientation == 3;
            if (vertical) {
                character.offset.y = (1 - eased) * 2;
            } else {
                character.offset.x = (1 - eased) * 2;
            }
        }
        return new Output(input.layers, new Size(input.size.getWidth() * 2, input.size.getHeight()));
    }
}
