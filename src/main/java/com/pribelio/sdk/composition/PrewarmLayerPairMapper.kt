/*
 * Pairs each layer with the start of the instruction captured at construction, so every layer one
 * instance maps shares that start.
 */
package com.pribelio.sdk.composition

import com.pribelio.sdk.core.VideoCompositionInstruction
import com.pribelio.sdk.core.VideoCompositionLayerInstruction

internal class PrewarmLayerPairMapper(
    private val inst: VideoCompositionInstruction,
) : (VideoCompositionLayerInstruction) -> Pair<Long, VideoCompositionLayerInstruction> {
    override fun invoke(layer: VideoCompositionLayerInstruction): Pair<Long, VideoCompositionLayerInstruction> =
        inst.timeRange.start to layer
}
