/*
 * Eases the whole layer in by growing its scale from 0.9 to 1 while its vertical offset moves from
 * -0.15 of the height to zero as the eased progress rises.
 */
package com.aldatro.video.b.motion;

import com.aldatro.video.effect.Effect;
import com.aldatro.video.ui.template.animation.Easing;

public class FadeScaleAnimation implements Effect {


    @Override
    public Output apply(Input input) {
        float progressRatio = input.getProgressRatio();
        float percent = Easing.instance.easeEntrance(progressRatio);
        Output output = new Output(input.layers, input.size);
        //从0.9放大到1,同时纵向偏移回原位
        output.scale = (float) (percent * 0.1 + 0.9);
        output.offset.y = -0.15 * input.size.getHeight() * (1.0f - percent);
        return output;
    }
}
