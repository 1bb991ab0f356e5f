package com.telsator.tehreer.internal.layout

import com.telsator.tehreer.collections.FloatList
import com.telsator.tehreer.collections.IntList
import com.telsator.tehreer.collections.PointList

/** A run as the shaper produced it: one glyph per code point, left to right. */
class IntrinsicRun(
    override val charStart: Int,
    override val charEnd: Int,
    internal val ids: IntArray,
    internal val offsets: FloatArray,
    internal val advances: FloatArray,
    internal val clusters: IntArray,
    override val ascent: Float,
    override val descent: Float,
    override val leading: Float,
) : TextRun {
    override val glyphCount: Int get() = ids.size
    override val glyphIds get() = IntList(ids)
    override val glyphOffsets get() = PointList(offsets)
    override val glyphAdvances get() = FloatList(advances)
    override val clusterMap get() = IntList(clusters)
    override val width: Float get() = advances.sum()

    override fun computeRangeDistance(fromIndex: Int, toIndex: Int): Float {
        if (fromIndex >= toIndex) return 0f
        val first = clusters[fromIndex - charStart]
        val last = if (toIndex >= charEnd) ids.size else clusters[toIndex - charStart]
        var distance = 0f
        for (glyph in first until last) distance += advances[glyph]
        return distance
    }
}
