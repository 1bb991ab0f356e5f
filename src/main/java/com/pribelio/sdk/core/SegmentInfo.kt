/*
 * Pairs an asset path with source and target time ranges; both flags default to false.
 */
package com.pribelio.sdk.core

data class SegmentInfo(
    val assetPath: String,
    val sourceTimeRange: TimeRange,
    val targetTimeRange: TimeRange,
    val allowsContinuousCursor: Boolean = false,
    val transitionFromPrevious: Boolean = false
)
