/*
 * Bundles the inputs for fetching one track's frame: output keys, segment and decoder asset, three
 * timestamps, speed and mode; reason defaults to CONTINUOUS.
 */
package com.pribelio.sdk.core

internal data class ResolvedLayerFrameRequest(
    val outputKeys: List<Int>,
    val trackID: Int,
    val segmentKey: DecoderSegmentKey,
    val decoderAssetKey: String,
    val segmentInfo: SegmentInfo,
    val timelineTimeUs: Long,
    val relativeTimeUs: Long,
    val sourceTimeUs: Long,
    val currentSpeed: Float,
    val mode: FrameProviderMode,
    val isTransitionFrame: Boolean,
    val reason: PreviewDecodeReason = PreviewDecodeReason.CONTINUOUS
)
