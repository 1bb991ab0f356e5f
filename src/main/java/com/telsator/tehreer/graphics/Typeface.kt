package com.telsator.tehreer.graphics

import java.io.File
import java.io.IOException
import java.nio.ByteBuffer

/**
 * A font face read from an OpenType/TrueType file (the first face of a collection): its character
 * map, horizontal metrics and line metrics, in font units.
 */
class Typeface(file: File) {
    private val data: ByteBuffer
    private val tables = HashMap<String, Int>()
    private val cmap = HashMap<Int, Int>()
    private val advances: IntArray

    /** Font design units per em. */
    val unitsPerEm: Int
    /** Distance from baseline to the top of the line, in font units (positive). */
    val ascent: Int
    /** Distance from baseline to the bottom of the line, in font units (positive). */
    val descent: Int
    /** Extra gap between lines, in font units. */
    val leading: Int

    init {
        val bytes = file.readBytes()
        data = ByteBuffer.wrap(bytes)
        var base = 0
        if (bytes.size >= 16 && data.getInt(0) == 0x74746366) base = data.getInt(12) // 'ttcf'
        val numTables = u16(base + 4)
        for (i in 0 until numTables) {
            val record = base + 12 + i * 16
            val tag = String(bytes, record, 4, Charsets.ISO_8859_1)
            tables[tag] = data.getInt(record + 8)
        }
        val head = table("head")
        unitsPerEm = u16(head + 18).takeIf { it > 0 } ?: 1000
        val hhea = table("hhea")
        ascent = data.getShort(hhea + 4).toInt()
        descent = -data.getShort(hhea + 6).toInt()
        leading = data.getShort(hhea + 8).toInt()
        val numMetrics = u16(hhea + 34)
        val numGlyphs = tables["maxp"]?.let { u16(it + 4) } ?: numMetrics
        val hmtx = table("hmtx")
        advances = IntArray(maxOf(numGlyphs, numMetrics)) { glyph ->
            u16(hmtx + 4 * minOf(glyph, numMetrics - 1))
        }
        readCmap(table("cmap"))
    }

    /** The glyph of [codePoint] in this face; 0 (the missing glyph) when the face has none. */
    fun getGlyphId(codePoint: Int): Int = cmap[codePoint] ?: 0

    /** Horizontal advance of [glyphId] in font units. */
    fun getGlyphAdvance(glyphId: Int): Int = if (glyphId in advances.indices) advances[glyphId] else 0

    private fun table(tag: String): Int = tables[tag] ?: throw IOException("Font has no '$tag' table")

    private fun u16(offset: Int): Int = data.getShort(offset).toInt() and 0xFFFF

    private fun u32(offset: Int): Long = data.getInt(offset).toLong() and 0xFFFFFFFFL

    /** Reads the Unicode subtable: format 12 (full range) when present, else format 4 (BMP). */
    private fun readCmap(cmapOffset: Int) {
        var format4 = -1
        var format12 = -1
        for (i in 0 until u16(cmapOffset + 2)) {
            val record = cmapOffset + 4 + i * 8
            val platform = u16(record)
            val encoding = u16(record + 2)
            val subtable = cmapOffset + u32(record + 4).toInt()
            val unicode = platform == 0 || (platform == 3 && (encoding == 1 || encoding == 10))
            if (!unicode) continue
            when (u16(subtable)) {
                12 -> format12 = subtable
                4 -> if (format4 < 0) format4 = subtable
            }
        }
        if (format12 >= 0) {
            for (g in 0 until u32(format12 + 12).toInt()) {
                val group = format12 + 16 + g * 12
                val start = u32(group).toInt()
                val end = u32(group + 4).toInt()
                val glyph = u32(group + 8).toInt()
                for (c in start..end) cmap[c] = glyph + (c - start)
            }
        } else if (format4 >= 0) {
            val segments = u16(format4 + 6) / 2
            val ends = format4 + 14
            val starts = ends + segments * 2 + 2
            val deltas = starts + segments * 2
            val rangeOffsets = deltas + segments * 2
            for (s in 0 until segments) {
                val start = u16(starts + s * 2)
                val end = u16(ends + s * 2)
                val delta = u16(deltas + s * 2)
                val rangeOffset = u16(rangeOffsets + s * 2)
                for (c in start..end) {
                    if (c == 0xFFFF) continue
                    val glyph = if (rangeOffset == 0) {
                        (c + delta) and 0xFFFF
                    } else {
                        val index = u16(rangeOffsets + s * 2 + rangeOffset + (c - start) * 2)
                        if (index == 0) 0 else (index + delta) and 0xFFFF
                    }
                    if (glyph != 0) cmap[c] = glyph
                }
            }
        }
    }
}
