/*
 * Describes a slice of a recording to preview: where it starts, how long it runs in source time
 * and at what speed it plays. The constructor rejects ranges whose played length, duration /
 * speed, is over about 5. fromTimeline maps a playhead position onto the recording and always
 * keeps the slice inside it.
 */
package com.pribelio.sdk.audio.voice

import kotlin.math.max
import kotlin.math.min

data class VoicePreviewRange(
    val start: Double,
    val duration: Double,
    val speed: Double = 1.0,
    val pitchWithSpeed: Boolean = false,
) {
    init {
        require(
            start.isFinite() &&
                start >= 0.0 &&
                duration.isFinite() &&
                duration > 0.0 &&
                speed.isFinite() &&
                speed in 0.1..10.0 &&
                duration / speed <= 5.001,
        )
    }

    companion object {
        @JvmStatic
        fun fromTimeline(
            playhead: Double,
            recordingStart: Double,
            recordingDuration: Double,
            speed: Double,
            cyclePlayback: Boolean,
            sourceDuration: Double,
            pitchWithSpeed: Boolean,
        ): VoicePreviewRange {
            require(
                playhead.isFinite() &&
                    recordingStart.isFinite() &&
                    recordingStart >= 0.0 &&
                    recordingDuration.isFinite() &&
                    recordingDuration > 0.0,
            )
            // Capping at 4 × speed keeps duration / speed at 4 or less, within the constructor's
            // limit of about 5.
            val timelineDuration = min(
                4 * speed,
                recordingDuration,
            )
            // Only the time past sourceDuration counts, scaled by speed; a non-finite
            // sourceDuration starts at 0.
            val timelineEnd = if (sourceDuration.isFinite()) {
                max(0.0, playhead - sourceDuration) * speed
            } else {
                0.0
            }
            // With recordingDuration 10 and speed 1 the duration is 4. A playhead 22 past
            // sourceDuration wraps to 2 when cycling; without cycling it is capped at 10 - 4 = 6.
            val timelineOffset = if (cyclePlayback) {
                timelineEnd % recordingDuration
            } else {
                timelineEnd
            }.coerceAtMost(max(0.0, recordingDuration - timelineDuration))
            return VoicePreviewRange(
                start = recordingStart + timelineOffset,
                duration = timelineDuration,
                speed = speed,
                pitchWithSpeed = pitchWithSpeed,
            )
        }
    }
}
