package com.telsator.tehreer.collections

/** A read-only view of ints, such as the glyph ids or the cluster map of a run. */
class IntList(private val values: IntArray, private val offset: Int = 0, private val size: Int = values.size - offset) {
    fun size(): Int = size

    operator fun get(index: Int): Int {
        if (index !in 0 until size) throw IndexOutOfBoundsException("index $index, size $size")
        return values[offset + index]
    }
}
