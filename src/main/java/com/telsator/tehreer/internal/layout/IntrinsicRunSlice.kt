package com.telsator.tehreer.internal.layout

import com.telsator.tehreer.collections.FloatList
import com.telsator.tehreer.collections.IntList
import com.telsator.tehreer.collections.PointList

/**
 * The part of [intrinsicRun] that covers characters [charStart, charEnd), with the glyph offsets
 * the line resolver passed along.
 */
class IntrinsicRunSlice(
    private val intrinsicRun: IntrinsicRun,
    override val charStart: Int,
    override val charEnd: Int,
    val glyphOffsetList: List<Any>,
) : TextRun {
    private val glyphStart = intrinsicRun.clusters[charStart - intrinsicRun.charStart]
    private val glyphEnd =
        if (charEnd >= intrinsicRun.charEnd) intrinsicRun.ids.size
        else intrinsicRun.clusters[charEnd - intrinsicRun.charStart]

    override val glyphCount: Int get() = glyphEnd - glyphStart
    override val glyphIds get() = IntList(intrinsicRun.ids, glyphStart, glyphCount)
    override val glyphOffsets get() = PointList(intrinsicRun.offsets, glyphStart * 2, glyphCount)
    override val glyphAdvances get() = FloatList(intrinsicRun.advances, glyphStart, glyphCount)
    override val clusterMap
        get() = IntList(IntArray(charEnd - charStart) { intrinsicRun.clusters[charStart - intrinsicRun.charStart + it] - glyphStart })
    override val ascent: Float get() = intrinsicRun.ascent
    override val descent: Float get() = intrinsicRun.descent
    override val leading: Float get() = intrinsicRun.leading
    override val width: Float get() = intrinsicRun.computeRangeDistance(charStart, charEnd)

    override fun computeRangeDistance(fromIndex: Int, toIndex: Int): Float =
        intrinsicRun.computeRangeDistance(fromIndex, toIndex)
}
