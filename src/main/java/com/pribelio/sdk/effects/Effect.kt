package com.pribelio.sdk.effects

import com.pribelio.sdk.core.TimeRange
import com.pribelio.sdk.core.VideoFrame

/**
 * Base interface for all video effects.
 */
interface Effect {
    /**
     * Display name for effect identification.
     */
    val name: String

    /**
     * Time range within composition where effect is active.
     */
    val range: TimeRange

    /**
     * Apply effect to a video frame.
     * @param context Rendering context with OpenGL resources
     * @param frame Input frame from previous pipeline stage
     * @param timeUs Current presentation timestamp in microseconds
     * @return Modified video frame (may be same or new object)
     */
    fun apply(context: EffectContext, frame: VideoFrame, timeUs: Long = 0L): VideoFrame

    /**
     * Create a deep copy of this effect with all state.
     */
    fun copy(): Effect

    /**
     * Release effect-held resources.
     */
    fun onDispose()
}
