/*
 * Makes text runs rise in a staggered wave: each run starts at its own offset, its vertical scale
 * is the square root of the eased progress, and it is shifted by up to 1.2 of its height until
 * full scale. Start offsets repeat with period length / 2 and are then swapped between neighbours
 * by text hash. Runs before their start get alpha 0, runs past the end are left as they are, and
 * the output grows taller by a factor from the first run's height.
 */
package com.aldatro.video.b.motion;

import android.util.Size;

import com.aldatro.video.effect.Effect;
import com.aldatro.video.ui.template.animation.Easing;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 波浪动画
 */
public class WaveAnimation implements Effect {


    @Override
    public Output apply(Input input) {
        List<TextRun> list = input.collectRuns();
        int length = list.size();
        if (length == 0) {
            return new Output(input.layers, input.size);
        }
        float progress = input.progress;
        List<Float> offsets = computeOffsets(input, list);
        // A single run gives an empty offset list, so it is returned unanimated at the input size.
        if (offsets.isEmpty()) {
            return new Output(input.layers, input.size);
        }
        for (int i = 0; i < length; i++) {
            TextRun run = list.get(i);
            float offset = i < offsets.size() ? offsets.get(i) : 0.f;
            float localProgress = progress - offset;
            // Each run gets the full duration after its own offset, so absoluteProgress reaches 1
            // at offset + duration.
            float absoluteProgress = localProgress / input.duration;
            if (absoluteProgress < 0) {
                //在起点之前,不显示,alpha为0
                run.alpha = 0f;
                continue;
            }
            if (absoluteProgress > 1.f) {
                //忽略
                continue;
            }

            //偏移量为字符高度的倍数,scaleY越大,移动量越小
            float eased = Easing.instance.easeWave(absoluteProgress);
            float scaleY = (float) Math.sqrt(eased);
            // At eased 0.25 scaleY is 0.5 and the offset is 0.6 of the run height; at eased 1
            // scale is 1 and the offset 0.
            double offsetY = (1 - scaleY) * 1.2 * run.rect.height;
            run.yScale = scaleY;
            run.offset.y = offsetY;
        }

        // Input height 100 with a first-run height of 0.2 gives 120.
        int height = (int) (input.size.getHeight() * (1.0f + input.collectRuns().get(0).rect.height));
        Size newSize = new Size(input.size.getWidth(), height);


        return new Output(input.layers, newSize);
    }

    /**
     * 计算偏移量
     */
    private List<Float> computeOffsets(Input input, List<TextRun> list) {
        int length = list.size();
        if (length <= 1) {
            return Collections.emptyList();
        }
        List<Float> offsets = new ArrayList<>();
        float factor = (float) (input.duration * 0.6);
        float aroundFactor = (float) (1.0 / length);
        for (int i = 0; i < length; i++) {
            // Six runs over duration 10 give factor 6 and aroundFactor 1/6, so starts are 0, 1, 2,
            // 0, 1, 2.
            offsets.add((i % (length / 2)) * factor * aroundFactor);
        }

        for (int i = 0; i < length; i++) {
            int trail = list.get(i).textHash() + i;
            // The double modulo keeps x in range even for a negative hash.
            int x = ((trail % length) + length) % length;
            if (x + 1 < length) {
                //交换相邻偏移
                Collections.swap(offsets, x, x + 1);
            }
        }
        return offsets;
    }
}
