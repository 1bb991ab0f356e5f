package com.telsator.tehreer.layout

import com.telsator.tehreer.internal.layout.TextRun

/** A run of glyphs placed on a line, starting at [originX]. */
class GlyphRun(private val textRun: TextRun) {
    var originX: Float = 0f

    val charStart: Int get() = textRun.charStart
    val charEnd: Int get() = textRun.charEnd
    val glyphCount: Int get() = textRun.glyphCount
    val glyphIds get() = textRun.glyphIds
    val glyphOffsets get() = textRun.glyphOffsets
    val glyphAdvances get() = textRun.glyphAdvances
    val clusterMap get() = textRun.clusterMap
    val ascent: Float get() = textRun.ascent
    val descent: Float get() = textRun.descent
    val leading: Float get() = textRun.leading
    val width: Float get() = textRun.width

    fun computeRangeDistance(fromIndex: Int, toIndex: Int): Float = textRun.computeRangeDistance(fromIndex, toIndex)
}
