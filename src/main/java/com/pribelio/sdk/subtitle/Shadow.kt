package com.pribelio.sdk.subtitle

/**
 * Shadow configuration for subtitle text
 * @param color Shadow color (including alpha)
 * @param angle Shadow angle
 * @param distance Shadow distance
 * @param blur Blur radius
 */
data class Shadow(
    val color: Int,
    val angle: Float,
    val distance: Float,
    val blur: Float
)
