/*
 * Animates each text run in on its own staggered clock. Start times spread over the first 60% of
 * the duration are shuffled using each run's text hash, and each run's window is its remaining
 * time scaled by a hash-derived factor. Inside its window a run spins, scales by the eased
 * progress and slides from a far offset back to rest; runs not yet started get alpha 0, and
 * started runs keep their alpha. The output canvas is twice as wide and four times as tall as the
 * input.
 */
package com.aldatro.video.b.motion;

import android.util.Size;

import com.aldatro.video.effect.Effect;
import com.aldatro.video.ui.template.animation.Easing;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 乱序输出
 */
public class ShuffleAnimation implements Effect {


    @Override
    public Output apply(Input input) {

        List<TextRun> list = input.collectRuns();
        int length = list.size();
        if (length == 0) {
            return new Output(input.layers, input.size);
        }

        List<Float> offsets = computeOffsets(input, list);
        for (int i = 0; i < length; i++) {
            TextRun run = list.get(i);

            //随机(0.5~1)的速度,计算拖尾动画时长

            int trail = run.textHash() + i * 5;

            // For a non-negative trail the factor is 0.5 plus 0.05 per unit of trail % 10, so
            // trail 13 gives 0.65; a negative trail has a remainder in -9..0 and gives 0.05 to
            // 0.5.
            float yspeed = (int) ((trail % 10) * 500.f / 10 + 500) * 0.001f;

            // Duration 10, offset 4 and factor 0.65 give a window of (10 - 4) * 0.65 = 3.9.
            float duration = (input.duration - offsets.get(i)) * yspeed;

            float offset = offsets.get(i);

            if (input.progress < offset) {
                //在起点之前,不显示,alpha为0
                run.alpha = 0f;
                continue;
            }

            applyRotation(input, run, offset, duration, input.progress);
            applyScale(input, run, offset, duration, input.progress);
            applyOffset(input, run, offset, duration, input.progress);

        }

        //输出尺寸放大
        Size newSize = new Size(input.size.getWidth() * 2, input.size.getHeight() * 4);

        return new Output(input.layers, newSize);
    }


    private List<Float> computeOffsets(Input input, List<TextRun> list) {
        int length = list.size();
        if (length == 0) {
            return Collections.emptyList();
        }
        List<Float> offsets = new ArrayList<>();
        float factor = input.duration * 0.6f;
        // With one run aroundFactor is 0 and its start is 0; otherwise starts are spaced evenly
        // from 0 to 0.6 of the duration, e.g. four runs over 10 give 0, 2, 4, 6.
        float aroundFactor = length > 1 ? 1 / (float) (length - 1) : 0f;
        for (int i = 0; i < length; i++) {
            offsets.add(i * factor * aroundFactor);
        }

        //打乱起始时间
        for (int i = 0; i < length; i++) {
            int trail = list.get(i).textHash() + i * 5;

            // The double modulo keeps x in 0..length-1 even when the hash is negative; swaps run
            // in order, so later ones act on already swapped entries.
            int x = ((trail % length) + length) % length;

            if (x + 2 < length) {
                Collections.swap(offsets, x, x + 2);
            }
        }
        return offsets;
    }

    private void applyOffset(Input input, TextRun run, float offset, float duration, float progress) {
        // Maps global progress into this run's window, so 0 is its start and 1 its end; the same
        // mapping is repeated in applyRotation and applyScale.
        progress = (progress - offset) / duration;

        if (progress > 1.f) {
            //已经完成，跳过
            return;
        }
        float eased = Easing.instance.easeMotion(progress);

        //根据宽度和高度
        float height = run.rect.height;
        float width = run.rect.width;


        //上移5倍高度
        float factorY = -height * 5;
        //X轴移动10倍宽度
        float factorX = width * 10;

        // At eased 0 the run sits 10 widths along x and 5 heights along negative y; at eased 1
        // both offsets are 0.
        run.offset.x = factorX * (1 - eased);
        run.offset.y = factorY * (1 - eased);


    }

    private void applyRotation(Input input, TextRun run, float offset, float duration, float progress) {

        progress = (progress - offset) / duration;

        if (progress > 1.f) {
            //已经完成，跳过
            return;
        }

        //减少到缓动
        //正好转2次,360*2,720度
        double totoal = Math.PI * 2 * 2;
        run.rotation = (float) (Easing.instance.easeMotion(progress) * totoal);
    }

    private void applyScale(Input input, TextRun run, float offset, float duration, float progress) {

        progress = (progress - offset) / duration;

        if (progress > 1.f) {
            //已经完成，跳过
            return;
        }

        //减少到缓动
        float scaleX = Easing.instance.easeMotion(progress);
        float scaleY = Easing.instance.easeScaleY(progress);

        run.xScale = scaleX;
        run.yScale = scaleY;
    }
}
