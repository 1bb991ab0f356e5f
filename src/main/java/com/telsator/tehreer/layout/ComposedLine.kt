package com.telsator.tehreer.layout

/** One line of glyph runs with its metrics; [trailingWhitespaceExtent] is the width of its trailing spaces. */
class ComposedLine(
    val charStart: Int,
    val charEnd: Int,
    val paragraphLevel: Byte,
    val ascent: Float,
    val descent: Float,
    val leading: Float,
    val width: Float,
    val trailingWhitespaceExtent: Float,
    val runs: List<GlyphRun>,
)
