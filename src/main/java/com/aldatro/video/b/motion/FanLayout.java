/*
 * Slides lines of text in horizontally from spread-out start positions to their resting places,
 * easing in quadratically on the input's progress ratio. layoutLines first builds a map from
 * 1-based line number to a start shift that grows outward from the middle line or lines, stepping
 * by lineExtent. It then sends the middle line of an odd count to placeLine, which fans its runs
 * out around the center. Every other line goes to placeLineRuns, which stacks its runs on one side
 * of the line's shift. Both end in placeRun, which writes offset.x.
 */
package com.aldatro.video.b.motion;

import android.util.Size;

import com.aldatro.video.effect.Effect;
import com.aldatro.video.ui.template.animation.Easing;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FanLayout implements Effect {

    private void placeRun(Input input, TextRun run, float x) {
        float r = input.getProgressRatio();
        float e = Easing.instance.easeInQuad(r);
        // offset.x starts at x and reaches 0 when the ratio reaches 1.
        run.offset.x = x * (1 - e);
    }

    private void placeLine(Input input, TextLine line) {
        List<TextRun> runs = line.runs;
        int count = runs.size();
        int middle = line.runs.size() / 2;
        // Exclusive bound of the right half. For five runs middle is 2 and right is 4, giving
        // offsets of -2, -1, 0, 1, 2 spaces. For four runs middle is 2 and right is 3, giving -2,
        // -1, 1, 2 with no center run.
        int right = line.runs.size() % 2 == 0 ? (middle + 1): middle + 2; // not include
        // All spacing uses the first run's width; a blank line has no runs to place.
        float space = count == 0 ? 0 : line.runs.get(0).rect.width;
        for (int i = 0; i < count; i++) {
            TextRun run = runs.get(i);
            if (i + 1 <= middle) {
                float x = - (middle - i) * space;
                placeRun(input, run, x);
            } else if(i  + 1 >= right) {
                float x = (i - middle + (line.runs.size() % 2 == 0 ? 1: 0)) * space;
                placeRun(input, run, x);
            } else {
                float x = 0;
                placeRun(input, run, x);
            }
        }
    }

    // 布局行
    private void layoutLines(Input input) {
        // index from 1
        Map<Integer, Float> shiftMap = new HashMap<>();
        List<TextLine> lines = input.layers;
        // 初始化字符位移
        if (lines.size() % 2 == 1) {
            // 奇数
            // left
            int s = (lines.size() + 1) / 2;
            for (int i = s; i >= 2; i--) {
                float shift = shiftMap.get(i) == null ? 0 : shiftMap.get(i);
                // Each line outward starts half the previous line's extent further away. For
                // example, line s-1 gets -extent(s)/2, since the middle line has no entry.
                shift -= lineExtent(input, i) / 2.0;
                shiftMap.put(i - 1, shift);
            }
            // right
            s = (lines.size() + 1) / 2;
            for (int i = s; i <= lines.size() - 1; i++) {
                float shift = shiftMap.get(i) == null ? 0 : shiftMap.get(i);
                shift += lineExtent(input, i) / 2.0;
                shiftMap.put(i + 1, shift);
            }
        } else {
            // 偶数
            // left
            int s = lines.size() / 2;
            // With an even count the two middle lines start apart by a quarter of their combined
            // extents, line s on the left and line s+1 on the right.
            float shift = (float) ((lineExtent(input, s) + lineExtent(input, s + 1)) * 0.125);
            shiftMap.put(s, -shift);
            for (int i = s; i >= 2; i--) {
                float shift1 = shiftMap.get(i) == null ? 0 : shiftMap.get(i);
                shift1 -= lineExtent(input, i) / 2.0;
                shiftMap.put(i - 1, shift1);
            }
            // right
            s = lines.size() / 2;
            shiftMap.put(s + 1, shift);
            for(int i = s + 1; i <= lines.size() - 1; i++) {
                float shift1 = shiftMap.get(i) == null ? 0 : shiftMap.get(i);
                shift1 += lineExtent(input, i) / 2.0;
                shiftMap.put(i + 1, shift1);
            }
        }

        // 布局
        for (int i = 0; i < lines.size(); i++) {
            TextLine line = lines.get(i);
            if (lines.size() % 2 == 1) {
                // 奇数
                if (i >= lines.size() / 2 && i <= lines.size() / 2) {
                    placeLine(input, line);
                } else {
                    float sftX = shiftMap.get(i + 1) == null ? 0 : shiftMap.get(i + 1);
                    placeLineRuns(input, line, sftX);
                }
            } else {
                float sftX = shiftMap.get(i + 1) == null ? 0 : shiftMap.get(i + 1);
                placeLineRuns(input, line, sftX);
            }
        }
    }

    private void placeLineRuns(Input input, TextLine line, float initShift) {
        List<TextRun> runs = line.runs;
        int count = runs.size();
        float width = count == 0 ? 0 : line.runs.get(0).rect.width / 2;
        for (int i = 0; i < count; i++) {
            float shift = 0;
            TextRun run = runs.get(i);
            // Zero or negative shifts take the second branch, which ends the last run half a
            // first-run width left of initShift. Positive shifts lay runs rightward from initShift
            // in half-width steps.
            if (initShift > 0) {
                shift = initShift + i * width;
            } else {
                shift = initShift - (line.runs.size() - i) * width;
            }
            placeRun(input, run, shift);
        }
    }

    private float lineExtent(Input input, int line) {
        float w = 0;
        int row = line - 1;
        if (row >= input.layers.size() || row < 0) return w;
        TextLine l = input.layers.get(row);
        if (l.runs.isEmpty()) return 0;
        List<TextRun> runs = l.runs;
        for (TextRun run : runs) {
            w += run.rect.width;
        }
        // Adds one unit per gap between runs.
        w += l.runs.size() - 1;
        return w;
    }

    @Override
    public Output apply(Input input) {
        layoutLines(input);
        return new Output(input.layers, new Size(input.size.getWidth() * 3, input.size.getHeight()));
    }
}
