/*
 * Holds overlay settings (paths, frameInterval, upsidedown) and forwards apply and onDispose to
 * the render effect. copy duplicates render through its own copy but passes the same paths list.
 */
package com.pribelio.sdk.effects

import com.pribelio.sdk.core.TimeRange
import com.pribelio.sdk.core.VideoFrame

/**
 * Base class for video/image overlay effects.
 * Delegates frame rendering to the [render] effect.
 */
open class EffectVideoImage(
    override val name: String,
    override val range: TimeRange,
    val paths: List<String>,
    val frameInterval: Long = 0L,
    val render: Effect,
    val upsidedown: Boolean = false
) : Effect {

    /**
     * Wraps a single path in a one-element list, using the defaults for frameInterval and
     * upsidedown.
     */
    constructor(
        name: String,
        range: TimeRange,
        path: String,
        render: Effect
    ) : this(name, range, listOf(path), render = render)

    override fun apply(effectContext: EffectContext, frame: VideoFrame, presentationTimeUs: Long): VideoFrame =
        render.apply(effectContext, frame, presentationTimeUs)

    override fun copy(): Effect = EffectVideoImage(
        name = name,
        range = range,
        paths = paths,
        frameInterval = frameInterval,
        render = render.copy(),
        upsidedown = upsidedown
    )

    /**
     * Empty string when paths is empty.
     */
    val path: String
        get() = paths.firstOrNull() ?: ""

    override fun onDispose() {
        render.onDispose()
    }
}
