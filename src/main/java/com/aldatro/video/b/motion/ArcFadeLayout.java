/*
 * Animates text runs in at staggered times. Runs before their start are hidden; after it, each
 * spins two full turns, grows from zero scale and settles down onto its place, all on an
 * ease-in-out curve. apply takes per-run start times from computeStarts and derives a per-run
 * window from the run's text hash and index. It passes that same window to the three helpers,
 * which write rotation, scale and y offset onto the shared TextRun objects.
 */
package com.aldatro.video.b.motion;

import android.util.Size;

import com.aldatro.video.effect.Effect;
import com.aldatro.video.ui.template.animation.Easing;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ArcFadeLayout implements Effect {

    private void applyRotation(Input input, TextRun run, float offsetStart, float duration, float progress) {
        float r = (progress - offsetStart) / duration;
        // Past the window the helper returns without writing, so the run keeps whatever values it
        // already holds.
        if (r > 1) return;
        float e = Easing.instance.easeInOut(r);
        run.rotation = (float) (e * 2 * 2 * Math.PI);
    }

    private void applyScale(Input input, TextRun run, float offsetStart, float duration, float progress) {
        // Scale uses half of the window, so a run reaches full size midway through its rotation.
        float r = (progress - offsetStart) / (duration / 2);
        if (r > 1) return;
        float e = Easing.instance.easeInOut(r);
        run.xScale = run.yScale = e;
    }

    private void applyDrop(Input input, TextRun run, float offsetStart, float duration, float progress) {
        float r = (progress - offsetStart) / (duration);
        if (r > 1) return;
        float e = Easing.instance.easeInOut(r);
        // 位移
        float shift = (float) ((1.5 + run.textHash() % 10 / 10.0) * run.rect.height);
        run.offset.y = (1 - e) * shift;
    }

    @Override
    public Output apply(Input input) {
        List<TextRun> runs = input.collectRuns();
        int count = runs.size();
        if (count == 0) return new Output(input.layers, input.size);
        float progress = input.progress;
        List<Float> startTime = computeStarts(input, runs);
        for (int i = 0; i < count; i++) {
            TextRun run = runs.get(i);
            // For a non-negative hash this gives 500 to 950 in steps of 50. For example, hash 3 at
            // index 1 gives (3+5)%10 = 8 and 8*50+500 = 900, so r = 0.9 of the time left after the
            // run's start.
            int duration = (int) ((run.textHash() + i * 5) % 10 * 500.0f / 10.0 + 500.0);
            float r = (float) (duration * 0.001);
            float offsetStart = startTime.get(i);
            float singleDuration = r * (input.duration - offsetStart);
            /* 0. 延迟 */
            if (progress < offsetStart) {
                run.alpha = 0;
                continue;
            }
            applyRotation(input, run, offsetStart, singleDuration, progress);
            applyScale(input, run, offsetStart, singleDuration, progress);
            applyDrop(input, run, offsetStart, singleDuration, progress);
        }
        return new Output(input.layers, new Size(input.size.getWidth(), input.size.getHeight() * 3));
    }

    private List<Float> computeStarts(Input input, List<TextRun> runs) {
        int count = runs.size();
        List<Float> result = new ArrayList<>();
        float duration = (float) (input.duration * 0.6);
        // With one run this divides by zero (Infinity in double), which the next line replaces
        // with 0.5. Otherwise starts spread over the first 60%: five runs over 10 give 0, 1.5, 3,
        // 4.5, 6.
        float part = (float)(1.0 / (count - 1));
        if (count <= 1) part = 0.5f;
        for (int i = 0; i < count; i++) { result.add(i * duration * part); }
        // 顺序调整
        for (int i = 0; i < count; i++) {
            // The double modulo keeps pos in 0..count-1 even for a negative hash. Swaps run in
            // sequence, so a later swap can move a start that was already swapped.
            int pos = ((runs.get(i).textHash() + i * 5) % count + count) % count;
            if (pos + 2 < count) {
                Collections.swap(result, pos, pos + 2);
            }
        }
        return result;
    }
}
