package com.aldatro.video.effect.outgoing;

import com.aldatro.video.effect.Effect;

/**
 * Outgoing text animations are their incoming counterparts played backwards: the text leaves the
 * way it came in.
 */
final class Reverse {
    private Reverse() {
    }

    /**
     * A copy of input whose progress runs from the end back to the start: progress p of duration d
     * becomes d - p. The runs are the same objects, so the effect still changes them in place.
     */
    static Effect.Input of(Effect.Input input) {
        Effect.Input reversed = new Effect.Input(input.layers, input.size, input.duration - input.progress, input.duration);
        reversed.fraction = input.fraction;
        reversed.startIndex = input.startIndex;
        reversed.endIndex = input.endIndex;
        reversed.orientation = input.orientation;
        reversed.padding = input.padding;
        reversed.gap = input.gap;
        reversed.stepCount = input.stepCount;
        reversed.repeat = input.repeat;
        reversed.label = input.label;
        reversed.variants = input.variants;
        reversed.startValue = input.startValue;
        reversed.endValue = input.endValue;
        return reversed;
    }
}
