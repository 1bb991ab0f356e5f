/*
 * Accepts a layer for prewarming only if it has a segment, an asset type that
 * shouldPrewarmPreviewSegment accepts, and a target start equal to the instruction's start, and if
 * the provider allows it for the current time and active layers.
 */
package com.pribelio.sdk.composition

import com.pribelio.sdk.core.SharedDecoderFrameProvider
import com.pribelio.sdk.core.VideoCompositionInstruction
import com.pribelio.sdk.core.VideoCompositionLayerInstruction

internal class PrewarmLayerFilter(
    private val inst: VideoCompositionInstruction,
    private val provider: SharedDecoderFrameProvider,
    private val currentTimeUs: Long,
    private val activeLayers: List<VideoCompositionLayerInstruction>,
) : (VideoCompositionLayerInstruction) -> Boolean {
    override fun invoke(layer: VideoCompositionLayerInstruction): Boolean {
        val seg = layer.segment
        // The checks short-circuit in order, so the provider is asked only about layers that
        // passed the cheaper checks; a segment that begins partway through the instruction is
        // rejected.
        return seg != null &&
            AVPlayerItem.shouldPrewarmPreviewSegment(seg.asset.type) &&
            seg.targetTimeRange.start == inst.timeRange.start &&
            provider.canPrewarmLayer(layer, currentTimeUs, activeLayers)
    }
}
