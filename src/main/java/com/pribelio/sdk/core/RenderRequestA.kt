/*
 * Builds a render request holding one layer and its source frame, with the parent's context, time
 * and instruction settings, and with that layer's transition removed; its finish callbacks do
 * nothing.
 */
package com.pribelio.sdk.core

import com.pribelio.sdk.composition.DefaultVideoCompositionInstruction

/**
 * 以单个图层构造的本地渲染请求（仅含该图层 trackID 对应的源帧）
 */
internal class RenderRequestA(
    request: VideoCompositionRenderRequest,
    instruction1: VideoCompositionLayerInstruction,
    frame: VideoFrame
) : VideoCompositionRenderRequest {
    override val renderContext = request.renderContext
    /**
     * The frame is keyed by the layer's own trackID, so it is the only source frame the layer can
     * find.
     */
    override val sourceFrameByTrackID = HashMap<Int, VideoFrame>().apply { put(instruction1.trackID, frame) }
    override val timeUs: Long = request.timeUs
    /**
     * Every instruction field except the layer list is copied from the parent; the list holds only
     * the wrapped layer.
     */
    override val instruction = DefaultVideoCompositionInstruction(
        request.instruction.timeRange,
        request.instruction.enablePostProcessing,
        request.instruction.containsTweening,
        request.instruction.requiredSourceTrackIDs,
        request.instruction.backgroundColor,
        request.instruction.background,
        request.instruction.globalEffects,
        listOf(RenderReqAInstruction(instruction1))
    )
    /**
     * All three finish calls are no-ops, so nothing is reported back to the parent request.
     */
    override fun finishWithComposedVideoFrame(frame: VideoFrame) {}
    override fun finishWithError(error: Exception) {}
    override fun finishCancelled() {}
}
