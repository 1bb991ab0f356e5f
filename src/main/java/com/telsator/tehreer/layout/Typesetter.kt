package com.telsator.tehreer.layout

import com.telsator.tehreer.graphics.Typeface
import com.telsator.tehreer.internal.layout.IntrinsicRun

/**
 * Shapes [text] with [typeface] at [typeSize] pixels: each code point becomes the glyph the font
 * maps it to, advanced by the font's horizontal metrics (no ligatures, kerning or reordering).
 */
class Typesetter(private val text: String, private val typeface: Typeface, private val typeSize: Float) {

    /** Lays characters [charStart, charEnd) out as one line without breaking. */
    fun createSimpleLine(charStart: Int, charEnd: Int): ComposedLine {
        val scale = typeSize / typeface.unitsPerEm
        val ids = ArrayList<Int>()
        val clusters = IntArray(charEnd - charStart)
        var index = charStart
        while (index < charEnd) {
            val codePoint = Character.codePointAt(text, index)
            val count = Character.charCount(codePoint)
            for (k in 0 until count) if (index + k < charEnd) clusters[index + k - charStart] = ids.size
            ids.add(typeface.getGlyphId(codePoint))
            index += count
        }
        val glyphIds = ids.toIntArray()
        val run = IntrinsicRun(
            charStart, charEnd, glyphIds, FloatArray(glyphIds.size * 2),
            FloatArray(glyphIds.size) { typeface.getGlyphAdvance(glyphIds[it]) * scale },
            clusters,
            typeface.ascent * scale, typeface.descent * scale, typeface.leading * scale
        )
        val glyphRun = LineResolverKt.createGlyphRun(run, charStart, charEnd, emptyArray<Any>())
        return LineResolverKt.createComposedLine(text, charStart, charEnd, listOf(glyphRun), 0)
    }
}
