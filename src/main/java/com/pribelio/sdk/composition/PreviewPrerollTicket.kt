/*
 * Pairs a preroll generation number with nested lists of resolved layer frame requests.
 */
package com.pribelio.sdk.composition

import com.pribelio.sdk.core.ResolvedLayerFrameRequest

internal data class PreviewPrerollTicket(
    val generation: Long,
    val bundles: List<List<ResolvedLayerFrameRequest>>,
)
