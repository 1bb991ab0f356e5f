/*
 * Immutable timing limits in microseconds, plus an attempt count, for preview decoding.
 */
package com.pribelio.sdk.core

data class PreviewDecodeBudget(
    val nominalSourceFrameUs: Long,
    val previewSourceStepUs: Long,
    val matchToleranceUs: Long,
    val cacheAheadToleranceUs: Long,
    val decodeAttemptLimit: Int,
    val earlySeekThresholdUs: Long

)
