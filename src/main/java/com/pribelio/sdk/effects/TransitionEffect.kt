package com.pribelio.sdk.effects

import com.pribelio.sdk.core.VideoFrame
import com.pribelio.sdk.opengl.OpenGLHelper

/**
 * A transition between two layers: draws the mix of [apply]'s two frames at a progress from 0
 * (only the outgoing frame) to 1 (only the incoming one).
 */
interface TransitionEffect {
    fun apply(
        context: EffectContext,
        fromFrame: VideoFrame,
        toFrame: VideoFrame,
        progress: Float,
        timeUs: Long
    ): VideoFrame

    fun copy(): TransitionEffect

    /** Frees the GL objects the transition holds; returns how many it freed. */
    fun releaseResources(glHelper: OpenGLHelper): Int
}
