/*
 * Pulses text in on a canvas 1.5 times the input size: the layer's scale eases from 1.5 down to 1
 * while every text run's alpha follows the same eased progress.
 */
package com.aldatro.video.b.motion;

import android.util.Size;

import com.aldatro.video.effect.Effect;
import com.aldatro.video.ui.template.animation.Easing;

/**
 * 脉冲的动画效果
 *
 */
public class PulseAnimation implements Effect {


    @Override
    public Output apply(Input input) {
        //输出纹理扩大1.5倍
        Output output = new Output(input.layers, new Size((int) (input.size.getWidth() * 1.5), (int) (input.size.getHeight() * 1.5)));
        float progressRatio = input.getProgressRatio();
        float percent = Easing.instance.easeEntrance(progressRatio);
        //从1.5倍缩小到原始大小
        output.scale = 0.5f * (1.0f - percent) + 1.0f;

        // Same easing call with the same argument as percent, so alpha always equals percent.
        float alpha = Easing.instance.easeEntrance(progressRatio);
        for (TextRun run : input.collectRuns()) {
            run.alpha = alpha;
        }

        return output;
    }
}
