/*
 * Sets render parameters; frame rate defaults to 30, compositor to OpenGLVideoCompositor.
 */
package com.pribelio.sdk.core

data class VideoComposition(
    val frameRate: Int = 30,
    val renderSize: RenderSize,
    val instructions: List<VideoCompositionInstruction>,
    val compositorClass: Class<out VideoCompositor> = OpenGLVideoCompositor::class.java
)
