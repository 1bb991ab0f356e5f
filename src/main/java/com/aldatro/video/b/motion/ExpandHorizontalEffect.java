/*
 * Slides the output in from the right over the whole effect duration, on a canvas twice the frame
 * width.
 */
package com.aldatro.video.b.motion;

import android.util.Size;

import com.aldatro.video.effect.Effect;
import com.aldatro.video.ui.template.animation.Easing;

public class ExpandHorizontalEffect implements Effect {
    @Override
    public Output apply(Input input) {
        Output output = new Output(input.layers, new Size(input.size.getWidth() * 2, input.size.getHeight()));
        // Easing is applied twice to sharpen the curve. For example, an eased value of 0.5 with a
        // 720-pixel width gives offset.x = 540; an eased 1 gives 0.
        float ratio = Easing.instance.ease(Easing.instance.ease(input.getProgressRatio()));
        output.offset.x = 1.5 * (1 - ratio) * input.size.getWidth();
        return output;
    }
}
