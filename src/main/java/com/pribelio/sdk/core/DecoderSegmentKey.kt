package com.pribelio.sdk.core

/** Identifies one segment of a track by the track and the segment's timeline start. */
internal data class DecoderSegmentKey(val trackId: Int, val targetStartTimeUs: Long)
