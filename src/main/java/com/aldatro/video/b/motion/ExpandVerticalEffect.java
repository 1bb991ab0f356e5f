/*
 * Slides the output in vertically over the whole effect duration, on a canvas twice the frame
 * height.
 */
package com.aldatro.video.b.motion;

import android.util.Size;

import com.aldatro.video.effect.Effect;
import com.aldatro.video.ui.template.animation.Easing;

public class ExpandVerticalEffect implements Effect {
    @Override
    public Output apply(Input input) {
        Output output = new Output(input.layers, new Size(input.size.getWidth(), input.size.getHeight() * 2));
        // Easing is applied twice. For example, an eased value of 0.5 with a 1280-pixel height
        // gives offset.y = 768; an eased 1 gives 0.
        float ratio = Easing.instance.ease(Easing.instance.ease(input.getProgressRatio()));
        output.offset.y = 1.2 * input.size.getHeight() * (1 - ratio);
        return output;
    }
}
