package com.pribelio.sdk.lua

import com.pribelio.sdk.subtitle.SubtitleCaption
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.nio.file.Files

@RunWith(RobolectricTestRunner::class)
class LuaEffectTest {

    @Test
    fun layoutScriptMovesGlyphsAndPicksTheVisibleOnes() {
        val script = Files.createTempFile("wave", ".lua").toFile().apply {
            writeText(
                """
                function onLayout(glyphs, x, y, w, h, args)
                  for i = 1, #glyphs do
                    glyphs[i].y = glyphs[i].y + 10 * i
                    glyphs[i].alpha = 0.5
                  end
                  return { visibleGlyphs = { 0, 2, 2.5, 7 }, bounds = { 1, 2, 30, 40 } }
                end
                """.trimIndent()
            )
        }
        val glyphs = List(3) { LuaGlyph() }
        val captions = listOf(SubtitleCaption("abc", 0.0, 1.0, 0, 3))

        val result = LuaContextManager.getContext(script.path)!!
            .onLayout(glyphs, 0f, 0f, 100f, 50f, emptyMap(), captions)!!

        assertEquals(listOf(10f, 20f, 30f), glyphs.map { it.y })
        assertEquals(0.5f, glyphs[1].alpha, 0f)
        // Fractional and out-of-range indices are dropped.
        assertEquals(listOf(0, 2), result.visibleGlyphs)
        assertArrayEquals(floatArrayOf(1f, 2f, 30f, 40f), result.bounds, 0f)
    }

    @Test
    fun numberFromUpdateTextScriptKeepsTheCaption() {
        val script = Files.createTempFile("count", ".lua").toFile().apply {
            writeText("function onUpdateText(elapsed, time, clip, duration) return 3 end")
        }

        val text = LuaContextManager.getContext(script.path)!!.resolveDisplayText("abc", 1f, 1f, 2f, 2f)

        assertEquals("abc", text)
    }
}
