package com.pribelio.sdk.subtitle

/**
 * Pixel bounding box of a rendered subtitle.
 *
 * @param x/y/width/height bounding box in pixels
 * @param timeUs timestamp in microseconds
 */
data class SubtitleRenderedBounds(
    val x: Float,
    val y: Float,
    val width: Float,
    val height: Float,
    val timeUs: Long
)
