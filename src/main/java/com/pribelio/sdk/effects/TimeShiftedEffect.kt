package com.pribelio.sdk.effects

import com.pribelio.sdk.core.RenderSize
import com.pribelio.sdk.core.TimeRange
import com.pribelio.sdk.core.VideoFrame

/**
 * Effect wrapper that automatically adjusts timeUs by offset before delegating to wrapped effect.
 */
internal class TimeShiftedEffect(
    internal val originalEffect: Effect,
    internal val offsetTimeUs: Long
) : Effect {

    /**
     * Converts composition time to time relative to the offset. With offset 2_000_000 and
     * presentation time 5_000_000, the wrapped effect receives 3_000_000.
     */
    override fun apply(effectContext: EffectContext, frame: VideoFrame, presentationTimeUs: Long): VideoFrame {
        // Adjust timeUs to time relative to the offset
        val relativeTimeUs = presentationTimeUs - offsetTimeUs
        // Render size comes from the frame, and effectRange is the wrapped effect's own unshifted
        // range, matching the relative time it receives.
        val shiftedContext = EffectContext(
            glHelper = effectContext.glHelper,
            renderSize = RenderSize(frame.textureWidth, frame.textureHeight),
            effectRange = originalEffect.range,
            shaderExecutor = effectContext.shaderExecutor,
            textureProvider = effectContext.textureProvider
        ).apply {
            // Carries over the pre-decoded frame so the wrapped effect sees the same one as the
            // outer context.
            this.decodedFrame = effectContext.decodedFrame
        }
        return originalEffect.apply(shiftedContext, frame, relativeTimeUs)
    }

    override fun copy(): Effect = TimeShiftedEffect(originalEffect.copy(), offsetTimeUs)

    /**
     * The range is shifted into composition time. An inner start of 1_000_000 with offset
     * 2_000_000 gives a start of 3_000_000, and the duration is unchanged.
     */
    override val range: TimeRange get() = TimeRange(
        start = originalEffect.range.start + offsetTimeUs,
        duration = originalEffect.range.duration
    )

    override val name: String get() = originalEffect.name

    override fun onDispose() {
        originalEffect.onDispose()
    }
}

/**
 * Moves every effect that starts at or after [fromInclusive] by [deltaUs], in place: the effect is
 * wrapped in a [TimeShiftedEffect], or an existing wrapper gets [deltaUs] added to its offset.
 */
fun MutableList<Effect>.shiftEffectsInPlace(fromInclusive: Long, deltaUs: Long) {
    if (deltaUs == 0L) return
    for (i in indices) {
        val effect = this[i]
        if (effect.range.start < fromInclusive) continue
        this[i] = if (effect is TimeShiftedEffect) {
            TimeShiftedEffect(effect.originalEffect, effect.offsetTimeUs + deltaUs)
        } else {
            TimeShiftedEffect(effect, deltaUs)
        }
    }
}
