package com.pribelio.sdk.subtitle

/**
 * Configuration for subtitle background styling.
 */
data class Background(
    val color: Int,
    val cornerRadius: Float = 0f,
    val horizontalPadding: Float = 0f,
    val verticalPadding: Float = 0f,
    val offsetX: Float = 0f,
    val offsetY: Float = 0f,
)
