package com.telsator.tehreer.collections

/** A read-only view of floats, such as the glyph advances of a run. */
class FloatList(private val values: FloatArray, private val offset: Int = 0, private val size: Int = values.size - offset) {
    fun size(): Int = size

    operator fun get(index: Int): Float {
        if (index !in 0 until size) throw IndexOutOfBoundsException("index $index, size $size")
        return values[offset + index]
    }
}
