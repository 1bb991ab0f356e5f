/*
 * Identifies one scheduled decode by generation, stream and frame time.
 */
package com.pribelio.sdk.composition

internal data class PreviewDecodeRequestKey(
    val generation: Long,
    val stream: PreviewFrameStreamKey,
    val timelineTimeUs: Long,
)
