package com.pribelio.sdk.subtitle

/**
 * Image overlay: the images at [paths] and the rect they are drawn into.
 */
data class EachWordImage(
    val paths: List<String>,
    val rectX: Float = 0f,
    val rectY: Float = 0f,
    val rectWidth: Float = 1f,
    val rectHeight: Float = 1f
)
