/*
 * Brings each text run in from far off along y and sideways along x to its place on an ease-in-out
 * curve, over a zoom-blur shader composition set up in prepare. computeOffsets builds one start
 * time and x shift per run, line by line, with center runs starting first and outer runs later.
 * apply pairs entry i with the i-th run from collectRuns, so both must list runs in the same
 * line-then-run order.
 */
package com.aldatro.video.b.motion;

import android.util.Size;

import com.aldatro.video.effect.BaseEffect;
import com.aldatro.video.effect.ShaderSources;
import com.aldatro.video.ui.template.animation.Easing;
import com.aldatro.video.ui.template.glbase.RemoteShaderEffect;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class OffsetTemplate extends BaseEffect {

    /***
     * 调整单个文字出现动画
     * @param input 场景输入
     * @param run 文字run
     * @param offset 开始动画时间
     * @param duration 动画时长, < input.duration;
     * @param progress 当前时间
     * @param shift 偏移距离
     */
    private void applyOffset(Input input, TextRun run, float offset,  float duration, float progress, float shift) {
        float r = (progress - offset)  / duration;
        if (r > 1) return;
        float x = Easing.instance.easeInOut(r);
        // The run starts ten of its heights away in negative y and at shift in x. Both reach 0 at
        // r = 1; beyond that the helper leaves the offset unchanged.
        float increase = - run.rect.height * 10;
        run.offset.x = shift * (1 - x);
        run.offset.y = increase * (1 - x);
    }

    private List<OffsetPair> computeOffsets(Input input, float scale) {
        List<TextLine> lines = input.layers;
        int count = lines.size();
        if (count == 0) return Collections.emptyList();
        List<OffsetPair> result = new ArrayList<>();
        float interval = input.duration * scale;
        float part = (float)(1.0 / count);
        for (int i = 0; i < count; i++) {
            TextLine line = lines.get(i);
            List<TextRun> runs = line.runs;
            boolean even = runs.size() % 2 == 0;
            // 1. 找到居中的文字
            List<Integer> id = new ArrayList<>();
            if (even) {
                // For an even count the two middle runs are both centers, e.g. runs 1 and 2 of
                // four. For an odd count it is the single middle run, e.g. run 2 of five.
                id.add(runs.size() / 2 - 1);
                id.add(runs.size() / 2);
            } else {
                id.add((runs.size() + 1) / 2 - 1);
            }
            // 2. 计算每一段效果的时间片段
            float startTime = i * interval * part;
            // 3. 从外到内
            float offsetSpace = (float) ((interval - startTime) / Math.ceil((float) (line.runs.size() / 2)));
            for (int j = 0; j < runs.size(); j++) {
                TextRun run = runs.get(j);
                int begin = id.get(0);
                int end = id.get(id.size() - 1);
                float subOffsetStart = startTime;
                float subOffsetShift = 0;
                if (id.contains(j)) {
                    // 中间文字
                    if (begin != end) {
                        // Of an even pair, the left run starts one width to the left and the right
                        // run one width to the right; an odd center run has no shift.
                        int shift = begin != j ? 1 : -1;
                        subOffsetShift = run.rect.width * shift;
                    }
                } else {
                    // non-center
                    subOffsetStart += offsetSpace * Math.abs(j - begin);
                    if (j < begin) {
                        // 计算偏移量
                        for (int k = j; k <= begin ; k++) { subOffsetShift -= runs.get(k).rect.width; }
                    } else {
                        for (int k = end; k <= j; k++) { subOffsetShift += runs.get(k).rect.width; }
                    }
                }
                result.add(new OffsetPair(subOffsetStart, subOffsetShift));
            }
        }
        return result;
    }

    @Override
    public Output apply(Input initInput) {
        Output output = super.apply(initInput);
        List<TextRun> runs = initInput.collectRuns();
        int count = runs.size();
        if (count == 0) return output;
        float progress = initInput.progress;
        List<OffsetPair> offsetList = computeOffsets(initInput, 0.45f);
        for (int i = 0; i < count; i++) {
            TextRun run = runs.get(i);
            // The latest start is interval, 0.45 of the duration, so with 0.55 every run settles
            // by input.duration.
            float duration = 0.55f * initInput.duration;
            // 获取当前文字的偏移时间和空间
            OffsetPair offsetPair = offsetList.get(i);
            // 0. 初始时刻不显示移出画面的文字
            if (progress < offsetPair.offsetStart) {
                run.alpha = 0;
                continue;
            }
            applyOffset(initInput, run, offsetPair.offsetStart, duration, progress, offsetPair.offsetShift);
        }

        return output;
    }

    @Override
    protected Size outputSize(Input input) {
        return new Size(input.size.getWidth() * 2,  input.size.getHeight() * 4);
    }

    @Override
    public void prepare() {
        composition = new RemoteShaderEffect(Collections.emptyList(), ShaderSources.Companion.getZoomBlurSource());
        composition.initBuffer();
    }

    private static class OffsetPair {
        float offsetStart;
        float offsetShift;

        public OffsetPair(float offsetStart, float offsetShift) {
            this.offsetStart = offsetStart;
            this.offsetShift = offsetShift;
        }
    }
}
