/*
 * Expands one instruction into (instruction start, layer) pairs, one for each layer that
 * PrewarmLayerFilter accepts.
 */
package com.pribelio.sdk.composition

import com.pribelio.sdk.core.SharedDecoderFrameProvider
import com.pribelio.sdk.core.VideoCompositionInstruction
import com.pribelio.sdk.core.VideoCompositionLayerInstruction

internal class PrewarmInstructionMapper(
    private val provider: SharedDecoderFrameProvider,
    private val currentTimeUs: Long,
    private val activeLayers: List<VideoCompositionLayerInstruction>,
) : (VideoCompositionInstruction) -> Sequence<Pair<Long, VideoCompositionLayerInstruction>> {
    override fun invoke(inst: VideoCompositionInstruction): Sequence<Pair<Long, VideoCompositionLayerInstruction>> {
        val layerFilter = PrewarmLayerFilter(inst, provider, currentTimeUs, activeLayers)
        val pairMapper = PrewarmLayerPairMapper(inst)
        // The sequence is lazy, so canPrewarmLayer is consulted only when it is iterated, and it
        // reflects the provider's state at that moment rather than at construction.
        return inst.layers.asSequence().filter(layerFilter).map(pairMapper)
    }
}
