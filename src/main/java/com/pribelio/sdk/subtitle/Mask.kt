/*
 * Holds a color int and a separate alpha that defaults to 1.0.
 */
package com.pribelio.sdk.subtitle

data class Mask(
    val color: Int,
    val alpha: Float = 1.0f
)
