/*
 * Rotates the layer on a canvas 1.5 times the input size from -π/4 radians back to zero as the
 * eased progress goes from 0 to 1; at 0.5 the angle is -π/8.
 */
package com.aldatro.video.b.motion;

import android.util.Size;

import com.aldatro.video.effect.Effect;
import com.aldatro.video.ui.template.animation.Easing;

/**
 * 微倾图片转换动画。
 * <p>
 * 图片从 45 度倾斜旋转回正
 */
public class TiltAnimation implements Effect {

    @Override
    public Output apply(Input input) {
        //输出纹理扩大1.5倍
        Output output = new Output(input.layers, new Size((int) (input.size.getWidth() * 1.5), (int) (input.size.getHeight() * 1.5)));
        float progressRatio = input.getProgressRatio();
        float percent = Easing.instance.easeEntrance(progressRatio);
        output.rotation = (float) (-(Math.PI * 0.25f) * (1.0f - percent));
        return output;
    }
}
