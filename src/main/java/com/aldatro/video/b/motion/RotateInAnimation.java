/*
 * Spins the layer in on a canvas 1.5 times the input size, scaling it by the eased progress and
 * rotating it back to zero as that progress reaches 1.
 */
package com.aldatro.video.b.motion;

import android.util.Size;

import com.aldatro.video.effect.Effect;
import com.aldatro.video.ui.template.animation.Easing;

public class RotateInAnimation implements Effect {

    @Override
    public Output apply(Input input) {

        //输出纹理扩大1.5倍
        Output output = new Output(input.layers, new Size((int) (input.size.getWidth() * 1.5), (int) (input.size.getHeight() * 1.5)));
        float progressRatio = input.getProgressRatio();
        float percent = Easing.instance.easeEntrance(progressRatio);
        //缩放
        output.scale = percent;
        //旋转两圈回正
        output.rotation = (float) (-(Math.PI * 2.0f * 2.0f) * (1.0f - output.scale));

        return output;
    }
}
