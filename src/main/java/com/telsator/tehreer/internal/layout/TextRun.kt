package com.telsator.tehreer.internal.layout

import com.telsator.tehreer.collections.FloatList
import com.telsator.tehreer.collections.IntList
import com.telsator.tehreer.collections.PointList

/** Shaped glyphs of the characters [charStart, charEnd) in one font, size and direction. */
interface TextRun {
    val charStart: Int
    val charEnd: Int
    val glyphCount: Int
    val glyphIds: IntList
    val glyphOffsets: PointList
    val glyphAdvances: FloatList
    /** For each character of the run, the index of the glyph it was shaped into. */
    val clusterMap: IntList
    val ascent: Float
    val descent: Float
    val leading: Float
    val width: Float

    /** Sum of the advances of the glyphs of characters [fromIndex, toIndex). */
    fun computeRangeDistance(fromIndex: Int, toIndex: Int): Float
}
