/*
 * Rocks the whole output about a pivot at (0, 0.5) once per loop of input.fraction. It uses an
 * eased quarter from 0 to −20 degrees, an eased half from −20 to 20, and an eased quarter back to
 * 0. With no text runs, an untouched full-size output is returned.
 */
package com.aldatro.video.b.effect;

import android.util.Size;

import com.aldatro.video.effect.Effect;
import com.aldatro.video.ui.template.animation.Easing;
import com.aldatro.video.ui.template.model.Point;

import java.util.List;

public class TiltEffect implements Effect {
    @Override
    public Output apply(Input input) {
        Output output = new Output(input.layers, new Size(input.size.getWidth(), input.size.getHeight()));
        List<TextRun> runs = input.collectRuns();
        int size = runs.size();
        if (size == 0) {
            return output;
        }

        // swings 0 -> -20 -> 20 -> 0 degrees over one loop
        float progress = input.progress % input.fraction;
        // Holds degrees; it is converted to radians below.
        float rad;
        // The first quarter eases out, so it starts fast. For example, a 4-second loop ends this
        // segment at progress 1.
        if (progress < input.fraction / 4) {
            rad = -20 * Easing.instance.easeOut(progress / (input.fraction / 4));
        } else if (progress < input.fraction / 4 + input.fraction / 2) {
            // The middle segment spans 1/4 to 3/4 of the loop; its local ratio is divided by half
            // a loop.
            rad = -20 + 40 * Easing.instance.easeInOut((progress - input.fraction / 4) / (input.fraction / 2));
        } else {
            rad = 20 - 20 * Easing.instance.easeIn((progress - input.fraction / 4 - input.fraction / 2) / (input.fraction / 4));
        }
        output.rotation = (float)(rad * Math.PI / 180);
        // Pivot at (0, 0.5), in the coordinates Output.pivot uses.
        output.pivot = new Point(0, 0.5);
        return output;
    }
}
