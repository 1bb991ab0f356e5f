package com.pribelio.sdk.decoder

/** 텍스트 layout 의 한 줄 (glyph 목록, 폭, baseline). */
internal data class TextLine(
    val glyphs: List<SubtitleVideoDecoder.GlyphPos>,
    val width: Float,
    val baselineY: Float
)
