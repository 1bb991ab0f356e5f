package com.pribelio.sdk.decoder

/** 세로 layout 에 배치된 glyph. */
internal data class VerticalPlacedGlyph(
    val id: Int,
    val codePoint: Int,
    val advance: Float,
    val srcIdx: Int,
    val fontScale: Float,
    val baselineY: Float,
    val fontPath: String
)
