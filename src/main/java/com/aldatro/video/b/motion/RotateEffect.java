/*
 * Animates each text run in turn with a swing, a grow-in and a sideways slide. Run i starts i *
 * range / 4 into the effect, where range is duration / (runs + 1), and plays over half the
 * duration. Runs not yet started are hidden, and runs past their end keep their current values.
 */
package com.aldatro.video.b.motion;

import com.aldatro.video.effect.Effect;
import com.aldatro.video.ui.template.animation.Easing;

import java.util.List;

public class RotateEffect implements Effect {
    @Override
    public Output apply(Effect.Input input) {
        List<TextRun> characters = input.collectRuns();
        int length = characters.size();
        if (length == 0) {
            return new Output(input.layers, input.size);
        }
        float range = (float) (1.0 * input.duration / (characters.size() + 1));
        for (int i = 0; i < length; i++) {
            TextRun character = characters.get(i);
            // For example, duration 1000 with 3 runs gives range 250, so run 2 starts at 125 and
            // has local progress (p - 125) / 500.
            float progress = (float) ((input.progress - i * range / 4.0) / (input.duration / 2));
            if (progress < 0) {
                character.alpha = 0;
                continue;
            }
            if (progress > 1) {
                continue;
            }

            double t = progress;
            double stage = 0.26;
            // Until 0.26 the rotation is 20° minus 40° times the eased value; from 0.26 to 0.52 it
            // is -20° times the eased value of (0.52 - t) / 0.26, which is 1 at t = 0.26. Angles
            // are stored in radians.
            if (t < stage) {
                float bounce = Easing.instance.cubicBezier((float) (t / stage), new float[]{0f, 0f, 0.46f, 1});
                bounce = 20 - (bounce * 40);
                bounce = (float) (bounce * Math.PI / 180);
                character.rotation = bounce;
            } else if (t < stage * 2) {
                float bounce = Easing.instance.cubicBezier((float) ((stage * 2 - t) / stage), new float[]{0.17f, 0f, 0.46f, 1});
                bounce = -20 * bounce;
                bounce = (float) (bounce * Math.PI / 180);
                character.rotation = bounce;
            }
            // Scale follows the eased value during the first 0.26 and is not written afterwards.
            if (t <= stage) {
                float bounce = Easing.instance.cubicBezier((float) (t / stage), new float[]{0.25f, 0f, 0.99f, 1f});
                character.xScale = bounce;
                character.yScale = bounce;
            }
            // Offsets are in run widths, because width is multiplied by the output width and
            // divided back. An eased value of 0 puts the run one width left and 1 puts it half a
            // width right. After 0.52 that half width is scaled by the eased value of (1 - t) /
            // 0.48.
            if (t <= 0.52) {
                float bounce = Easing.instance.cubicBezier((float) (t / 0.52), new float[]{0.14f, 0f, 0.66f, 1f});
                // 1.5倍宽度移动到右边
                float width = character.rect.width * input.size.getWidth();
                character.offset.x = ((-width) + width * 1.5 * bounce) / input.size.getWidth();
            } else {
                float bounce = Easing.instance.cubicBezier((float) ((1 - t) / 0.48), new float[]{0.21f, 0f, 0.77f, 1f});
                float width = character.rect.width * input.size.getWidth();
                character.offset.x = (width * 0.5 * bounce) / input.size.getWidth();
            }
        }
        return new Output(input.layers, input.size);
    }
}
