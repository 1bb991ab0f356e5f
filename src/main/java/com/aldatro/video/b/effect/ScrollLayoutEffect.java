/*
 * Scrolls all text runs upward through tracks of equal height, one per layer, advancing one track
 * per loop of input.fraction. The scroll position is capped and centred on a three-track window.
 * Each run gets the same normalized vertical offset, and the returned output is only as tall as
 * that window.
 */
package com.aldatro.video.b.effect;

import android.util.Size;

import com.aldatro.video.effect.Effect;

import java.util.List;

public class ScrollLayoutEffect implements Effect {
    @Override
    public Output apply(Input input) {
        Output output = new Output(input.layers, new Size(input.size.getWidth(), input.size.getHeight()));
        List<TextRun> textRuns = input.collectRuns();
        int size = textRuns.size();
        if (size == 0) {
            return output;
        }
        float progress = input.progress;
        float duration = input.fraction;
        // Each layer gets an equal share of the frame height.
        float trackHeight = (float) input.size.getHeight() / input.layers.size();
        // Whole loops plus the fraction of the current loop, times trackHeight. For example, with
        // height 1000 and 5 layers, trackHeight is 200 and 2.5 loops give y = 500.
        float y = (int)(progress / duration) * trackHeight + progress % duration / duration * trackHeight;
        y = (float) Math.min(y, input.size.getHeight() * 1.2);
        // keep the visible window of three tracks centred
        if (input.size.getHeight() > trackHeight * 3) {
            // Continuing that example, the excess over 600 is 400, so y drops by 200 to 300 and
            // each run's offset.y becomes −0.3.
            y -= (input.size.getHeight() - trackHeight * 3) / 2;
        }
        for(int i = 0; i < size; i++) {
            TextRun run = textRuns.get(i);
            run.offset.y = -y / input.size.getHeight();
        }
        // The output height is the smaller of the frame height and three tracks, which is 600 in
        // the example.
        return new Output(input.layers, new Size(input.size.getWidth(), Math.min(input.size.getHeight(), (int)(trackHeight * 3))));
    }
}
