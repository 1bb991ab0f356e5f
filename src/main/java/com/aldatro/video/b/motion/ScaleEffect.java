/*
 * Moves the whole text block within an output twice the input height. Progress is eased in twice,
 * and offset.y is lowered by (1 - eased) * 1.2 * input height, so an eased value of 0 with height
 * 100 gives -120.
 */
package com.aldatro.video.b.motion;

import android.util.Size;

import com.aldatro.video.effect.Effect;
import com.aldatro.video.ui.template.animation.Easing;

public class ScaleEffect implements Effect {
    @Override
    public Output apply(Input input) {
        Output output = new Output(input.layers, new Size(input.size.getWidth(), input.size.getHeight() * 2));
        float progress = input.getProgressRatio();
        progress = Easing.instance.easeIn(progress);
        progress = Easing.instance.easeIn(progress);
        output.offset.y -= (1 - progress) * 1.2 * input.size.getHeight();
        return output;
    }
}
