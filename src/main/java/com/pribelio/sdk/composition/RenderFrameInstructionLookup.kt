package com.pribelio.sdk.composition

import com.pribelio.sdk.core.VideoCompositionInstruction

internal class RenderFrameInstructionLookup(
    private val item: AVPlayerItem,
) : (Long) -> VideoCompositionInstruction? {
    /**
     * Returns the instruction for time timeUs, or null if none matches.
     */
    override fun invoke(timeUs: Long): VideoCompositionInstruction? =
        item.findInstructionForTime(timeUs)
}
