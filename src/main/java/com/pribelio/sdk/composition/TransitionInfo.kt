/*
 * Transition window between two segments, centred on the outgoing segment's end.
 */
package com.pribelio.sdk.composition

import com.pribelio.sdk.core.TimeRange
import com.pribelio.sdk.effects.TransitionEffect

data class TransitionInfo(
    val fromSegment: AVCompositionTrackSegment,
    val toSegment: AVCompositionTrackSegment,
    val transitionEffect: TransitionEffect,
    val durationUs: Long,
) {
    /**
     * Starts half the duration before the outgoing end: end 10000000 with duration 1000000 gives
     * 9500000, ending 10500000.
     */
    val transitionStartTimeUs: Long
        get() = fromSegment.targetTimeRange.end - durationUs / 2

    val transitionEndTimeUs: Long
        get() = transitionStartTimeUs + durationUs

    val transitionTimeRange: TimeRange
        get() = TimeRange(transitionStartTimeUs, durationUs)
}
