package com.pribelio.sdk.subtitle

import com.pribelio.sdk.decoder.SubtitleVideoDecoder
import com.telsator.tehreer.layout.Typesetter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File
import java.nio.file.Files

@RunWith(RobolectricTestRunner::class)
class SubtitleLayoutTest {

    private fun font(): File {
        val file = Files.createTempFile("DroidSans", ".ttf").toFile()
        javaClass.classLoader!!.getResourceAsStream("fonts/DroidSans.ttf")!!.use { input ->
            file.outputStream().use { input.copyTo(it) }
        }
        return file
    }

    @Test
    fun captionLineIsShapedWithTheFontsGlyphsAndAdvances() {
        val typeface = SubtitleVideoDecoder.cachedTypeface(font().path)!!
        val text = "Hi you  "
        val line = Typesetter(text, typeface, 48f).createSimpleLine(0, text.length)

        val run = line.runs.single()
        assertEquals(text.length, run.glyphCount)
        (0 until run.glyphCount).forEach { assertNotEquals(0, run.glyphIds[it]) }
        var advances = 0f
        (0 until run.glyphCount).forEach { advances += run.glyphAdvances[it] }
        assertEquals(advances, line.width, 1e-3f)
        // The two trailing spaces are measured apart from the text.
        assertEquals(2 * run.glyphAdvances[2], line.trailingWhitespaceExtent, 1e-3f)
        // A code point the font does not map gets the missing glyph.
        assertEquals(0, typeface.getGlyphId(0x1F600))
    }
}
