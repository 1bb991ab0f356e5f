package com.pribelio.sdk.decoder

import com.pribelio.sdk.subtitle.Gradient
import com.pribelio.sdk.subtitle.SubtitleRenderedBounds
import com.pribelio.sdk.utils.SystemFontUtils
import java.io.File
import java.util.concurrent.ConcurrentHashMap

class SubtitleVideoDecoder : VideoDecoder {

    private var fontPath: String = ""
    private var width = 0
    private var height = 0

    data class GlyphPos(
        val id: Int,
        val x: Float,
        val y: Float,
        val lineIndex: Int,
        val codePoint: Int = 0,
        val sourceIndex: Int = 0,
        val fontScale: Float = 1f,
        val fontPath: String = "",
        val advance: Float = 0f
    )

    data class TextLayoutResult(
        val glyphs: List<GlyphPos>,
        val width: Float,
        val height: Float,
        val boundsCenterY: Float
    )

    internal data class Layer(
        val color: Int,
        val threshold: Float,
        val maskPath: String? = null,
        val gradient: Gradient? = null
    )

    private class PrewarmGlyph(
        val fontPath: String,
        val glyphId: Int,
        val codePoint: Int
    )

    private data class ScaleFactorResult(
        val requestedFontSize: Int,
        val actualScaleFactor: Float
    )

    private data class TextureInfo(
        val id: Int,
        val width: Int,
        val height: Int
    )

    private data class TransformedQuad(
        val p0: FloatArray,
        val p1: FloatArray,
        val p2: FloatArray,
        val p3: FloatArray
    )

    private data class VertexBufferResult(
        val quadCount: Int,
        val mvp: FloatArray,
        val bounds: SubtitleRenderedBounds?
    )

    companion object {
        /** Cache of materialized TTC faces, keyed by the original font reference. */
        private val ttcFaceCache = ConcurrentHashMap<String, String>()

        /** Preference rank of a font name-table name ID; higher is preferred, 0 means unused. */
        private fun donorPidRank(pid: Int): Int = when (pid) {
            // Order is 3, then 0, then 1; any other value ranks 0 and counts as unused.
            0 -> 2
            1 -> 1
            3 -> 3
            else -> 0
        }

        /** Whether a name record is English: Windows/en-US (3, 1033) or Macintosh/English (1, 0). */
        private fun isEnglishNameRecord(platformId: Int, languageId: Int): Boolean =
            platformId == 3 && languageId == 1033 || platformId == 1 && languageId == 0

        /**
         * Resolves a font reference to a usable font file path. A reference to a face inside a
         * TTC collection is materialized once as a standalone file and cached; if that fails,
         * the collection path is returned.
         */
        fun resolveFontRef(ref: String): String {
            val (srcPath, faceIndex) = SystemFontUtils.splitFontRef(ref)
            // Face index 0 or below needs no extraction, so the source path is used as is and
            // nothing is cached.
            if (faceIndex <= 0) return srcPath
            val cached = ttcFaceCache[ref]
            // A cached file that has since been deleted is extracted again rather than returned.
            if (cached != null && File(cached).exists()) return cached
            // A failed extraction is not cached, so the next call retries; until then callers get
            // the whole collection file.
            val out = materializeTtcFace(File(srcPath), faceIndex) ?: return srcPath
            // Keyed by the full reference, so each face of one collection gets its own entry.
            ttcFaceCache[ref] = out
            return out
        }
    }
}
