package com.telsator.tehreer.collections

/** A read-only view of (x, y) pairs stored one after the other, such as glyph offsets. */
class PointList(private val values: FloatArray, private val offset: Int = 0, private val size: Int = (values.size - offset) / 2) {
    fun size(): Int = size

    fun getX(index: Int): Float = values[offset + checked(index) * 2]

    fun getY(index: Int): Float = values[offset + checked(index) * 2 + 1]

    private fun checked(index: Int): Int {
        if (index !in 0 until size) throw IndexOutOfBoundsException("index $index, size $size")
        return index
    }
}
