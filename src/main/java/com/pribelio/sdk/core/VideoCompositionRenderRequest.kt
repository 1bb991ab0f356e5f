package com.pribelio.sdk.core

/**
 * Completes through one of three finish calls: cancelled, composed frame, or error.
 */
interface VideoCompositionRenderRequest {
    val instruction: VideoCompositionInstruction

    val sourceFrameByTrackID: Map<Int, VideoFrame>

    val timeUs: Long

    fun finishCancelled()

    fun finishWithComposedVideoFrame(frame: VideoFrame)

    fun finishWithError(error: Exception)

    val renderContext: VideoCompositionRenderContext
}
