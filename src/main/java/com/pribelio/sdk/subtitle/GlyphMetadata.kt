package com.pribelio.sdk.subtitle

/**
 * UVs are fractions of the atlas size. isEmoji is true for every bitmap glyph, text fallbacks
 * included.
 */
data class GlyphMetadata(
    val u0: Float, // Left
    val v0: Float, // Top
    val u1: Float, // Right
    val v1: Float, // Bottom
    val width: Int,
    val height: Int,
    val bearingX: Int,
    val bearingY: Int,
    val advance: Int,
    val isEmoji: Boolean = false,  // 是否为位图字形
    val bitmapMode: Int = 0        // 0=SDF, 1=彩色emoji位图, 2=文本位图
)
