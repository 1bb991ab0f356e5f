package com.pribelio.sdk.decoder

/** 세로 layout 의 한 컬럼 (glyph 목록, 높이). */
internal data class VerticalColumn(
    val glyphs: List<VerticalPlacedGlyph>,
    val height: Float
)
