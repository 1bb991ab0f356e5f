package com.pribelio.sdk.effects

import com.pribelio.sdk.core.RenderSize
import com.pribelio.sdk.core.TimeRange
import com.pribelio.sdk.core.VideoFrame
import com.pribelio.sdk.opengl.OpenGLHelper
import com.pribelio.sdk.opengl.OpenGLShaderExecutor

/**
 * Context passed to effect's apply() method.
 * Provides OpenGL helpers, output size, and time range information.
 */
class EffectContext internal constructor(
    val glHelper: OpenGLHelper,
    val renderSize: RenderSize,
    val effectRange: TimeRange,
    val shaderExecutor: OpenGLShaderExecutor,
    /** Returns a texture id for the given slot index, width and height. */
    val textureProvider: (Int, Int, Int) -> Int
) {
    /**
     * Pre-decoded frame; null until set.
     */
    var decodedFrame: VideoFrame? = null
        /**
         * Only SDK-internal code assigns the frame; effects can read it but not replace it.
         */
        internal set
}
