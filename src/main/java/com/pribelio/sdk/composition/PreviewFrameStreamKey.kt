/*
 * Groups frames by decoder asset, track, segment start and transition flag.
 */
package com.pribelio.sdk.composition

internal data class PreviewFrameStreamKey(
    val decoderAssetKey: String,
    val trackID: Int,
    val segmentStartUs: Long,
    val transition: Boolean,
)
