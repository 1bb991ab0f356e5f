/*
 * Wraps an existing render request so that exactly one layer is rendered from one given frame. The
 * render context and time are copied from the wrapped request, and so is every field of its
 * instruction except the layer list. That list is replaced by a single RenderReqAInstruction
 * around the layer.
 */
package com.pribelio.sdk.core

import com.pribelio.sdk.composition.DefaultVideoCompositionInstruction

internal class RenderCompositionRequestA(
    req: VideoCompositionRenderRequest,
    layer: VideoCompositionLayerInstruction,
    frame: VideoFrame
) : VideoCompositionRenderRequest {
    override val renderContext = req.renderContext
    /**
     * Holds a single entry, keyed by the layer's trackID, so a lookup for any other track ID finds
     * nothing.
     */
    override val sourceFrameByTrackID: HashMap<Int, VideoFrame> =
        HashMap<Int, VideoFrame>().also { it.put(layer.trackID, frame) }
    override val instruction: DefaultVideoCompositionInstruction = DefaultVideoCompositionInstruction(
        req.instruction.timeRange,
        req.instruction.enablePostProcessing,
        req.instruction.containsTweening,
        req.instruction.requiredSourceTrackIDs,
        req.instruction.backgroundColor,
        req.instruction.background,
        req.instruction.globalEffects,
        listOf<VideoCompositionLayerInstruction>(
            RenderReqAInstruction(layer)
        )
    )
    override val timeUs = req.timeUs
    /**
     * All three finish callbacks are empty, so finishing this request never reaches the wrapped
     * request's callbacks.
     */
    override fun finishCancelled() {}
    override fun finishWithComposedVideoFrame(frame: VideoFrame) {}
    override fun finishWithError(error: Exception) {}
}
