/*
 * Accepts instructions that start strictly after currentTimeUs and no later than windowEnd, and
 * have no layer with transition info; for example, with 1000 and 3000 a start of 1000 is rejected
 * and 3000 is accepted.
 */
package com.pribelio.sdk.composition

import com.pribelio.sdk.core.VideoCompositionInstruction

internal class PrewarmCandidateFilter(
    private val currentTimeUs: Long,
    private val windowEnd: Long,
) : (VideoCompositionInstruction) -> Boolean {
    override fun invoke(it: VideoCompositionInstruction): Boolean {
        return it.timeRange.start > currentTimeUs &&
            it.timeRange.start <= windowEnd &&
            it.layers.none { layer -> layer.transitionInfo != null }
    }
}
