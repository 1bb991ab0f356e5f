package com.pribelio.sdk.subtitle

/**
 * Caption text with its start/end time and its start/end index range.
 */
data class SubtitleCaption(
    val text: String,
    val startTime: Double,
    val endTime: Double,
    val startIndex: Int,
    val endIndex: Int
)
