/*
 * Value holding a generation-current flag with ready and target preroll depths.
 */
package com.pribelio.sdk.composition

internal data class PreviewPrerollStatus(
    val generationCurrent: Boolean,
    val readyDepth: Int,
    val targetDepth: Int,
)
