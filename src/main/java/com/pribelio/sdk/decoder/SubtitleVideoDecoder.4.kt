package com.pribelio.sdk.decoder

import android.graphics.Paint
import com.telsator.tehreer.graphics.Typeface
import com.telsator.tehreer.layout.Typesetter
import com.pribelio.sdk.subtitle.GlyphAtlas
import com.pribelio.sdk.subtitle.Subtitle
import com.pribelio.sdk.subtitle.SubtitleRenderedBounds
import com.pribelio.sdk.subtitle.SubtitleToken
import com.pribelio.sdk.utils.Logger
import com.pribelio.sdk.utils.SystemFontUtils
import kotlin.math.cos
import kotlin.math.max
import kotlin.math.sin

class SubtitleVideoDecoder : VideoDecoder {
    private val measurementPaint = Paint().apply {
        isAntiAlias = true
    }

    private var typeface: Typeface? = null
    private var fontPath: String? = null
    private var currentSeekTime: Long = 0L

    private var width = 0
    private var height = 0

    /** Caption effect bounds: x, y, width and height at indices 0-3. */
    private var captionEffectBounds: FloatArray? = null

    private fun layoutText(
        text: String,
        fontSize: Int,
        lineSpacing: Float,
        spacing: Float,
        alignment: Int = 1,
        srcTokens: List<SubtitleToken> = emptyList(),
        vertical: Boolean = false
    ): TextLayoutResult {
        data class LineData(
            val glyphs: List<GlyphPos>, val width: Float, val baselineY: Float
        )

        val out = ArrayList<GlyphPos>()
        val tface = typeface ?: return TextLayoutResult(emptyList(), 0f, 0f, 0f)
        val allLines = text.split("\n")
        if (allLines.isEmpty()) return TextLayoutResult(emptyList(), 0f, 0f, 0f)

        val fs = fontSize.toFloat()
        // Font line metrics via Typesetter
        val tempLm = Typesetter("Mg", tface, fs)
        val dummyLine = tempLm.createSimpleLine(0, 2)
        val ascent = dummyLine.ascent
        val descent = dummyLine.descent
        val lh = ascent + descent
        // The advance ignores ascent and descent. Example: fs 40 and lineSpacing 0.25 give 50.
        val lineAdvance = fs + lineSpacing * fs

        if (vertical) {
            return layoutVertical(allLines, fontSize, lineSpacing, spacing, alignment, srcTokens, tface, ascent, lh)
        }

        val lines = ArrayList<LineData>()
        // Baselines start at the top and step down. The last line sits at ascent. Example: 3
        // lines, fs 40, lineSpacing 0.5 give lineAdvance 60, so baselines are ascent+120,
        // ascent+60 and ascent.
        var curY = ascent + (allLines.size - 1) * lineAdvance
        var maxW = 0f
        var totalH = 0f
        var charOff = 0

        for (lineIdx in allLines.indices) {
            val lineText = allLines[lineIdx]
            if (lineText.isEmpty()) {
                lines.add(LineData(emptyList(), 0f, curY))
                // An empty line still takes a full line advance and counts its newline in charOff.
                curY -= lineAdvance; totalH += lineAdvance; charOff++; continue
            }
            val glyphs = ArrayList<GlyphPos>()
            var cx = 0f
            var pos = 0

            while (pos < lineText.length) {
                val cp0 = lineText.codePointAt(pos)
                // With no per-codepoint font, the loaded typeface is used, and an empty path if
                // none was recorded.
                val decision = resolveGlyphFont(cp0) ?: (tface to (fontPath ?: ""))
                val segTface = decision.first
                val segFpath = decision.second

                val segEnd = run {
                    var end = pos + Character.charCount(cp0)
                    while (end < lineText.length) {
                        val nextCp = lineText.codePointAt(end)
                        val nd = resolveGlyphFont(nextCp) ?: (tface to (fontPath ?: ""))
                        // Segments break only when the resolved font path changes. Code points
                        // that resolve to the same path are shaped together even if the typeface
                        // objects differ.
                        if (nd.second != segFpath) break
                        end += Character.charCount(nextCp)
                    }
                    end
                }
                cx = appendHorizontalSegment(
                    glyphs, lineText.substring(pos, segEnd), segTface, segFpath,
                    fontSize, spacing, srcTokens, lineIdx, charOff + pos, curY, cx
                )
                pos = segEnd
            }

            val totalAdv = if (glyphs.isNotEmpty()) cx - spacing * fs else 0f
            maxW = max(maxW, totalAdv)
            lines.add(LineData(glyphs, totalAdv, curY))
            curY -= lineAdvance; totalH += lineAdvance
            // The +1 counts the newline removed by split, so source indices stay aligned with the
            // original text.
            charOff += lineText.length + 1
        }

        for (ln in lines) {
            // 0 is left, 2 is right, and any other value centers. Example: maxW 200 and a line
            // width of 120 give offset 80 for right, 40 for center.
            val xOff = when (alignment) {
                0 -> 0f
                2 -> maxW - ln.width
                else -> (maxW - ln.width) * 0.5f
            }
            for (g in ln.glyphs) {
                out.add(GlyphPos(
                    g.id, g.x + xOff, g.y, g.lineIndex, g.codePoint, g.sourceIndex, g.fontScale, g.fontPath, g.advance
                ))
            }
        }

        return TextLayoutResult(out, maxW, totalH, totalH * 0.5f)
    }

    // ── vertical layout ──
    private fun layoutVertical(
        lines: List<String>,
        fontSize: Int,
        lineSpacing: Float,
        spacing: Float,
        alignment: Int,
        srcTokens: List<SubtitleToken>,
        typeface: Typeface,
        ascent: Float,
        lh: Float
    ): TextLayoutResult {
        val fs = fontSize.toFloat()

        // Columns step along x, glyphs within a column step along y.
        val colAdvance = fs * (lineSpacing + 1f)
        val rowAdvance = fs * (spacing + 1f)

        data class VPlaced(val id: Int, val codePoint: Int, val advance: Float, val srcIdx: Int, val fontScale: Float, val baselineY: Float, val fontPath: String)
        data class ColData(val glyphs: List<VPlaced>, val height: Float)

        val cols = ArrayList<ColData>()
        var globalOff = 0
        var maxH = 0f

        for (col in lines.indices) {
            val colText = lines[col]
            if (colText.isEmpty()) {
                cols.add(ColData(emptyList(), 0f)); globalOff++; continue
            }

            val glyphs = ArrayList<VPlaced>()
            var pos = 0
            var curBaseline = ascent

            while (pos < colText.length) {
                val cp0 = colText.codePointAt(pos)
                val decision = resolveGlyphFont(cp0) ?: (typeface to (fontPath ?: ""))
                val segTface = decision.first
                val segFpath = decision.second

                val segEnd = run {
                    var end = pos + Character.charCount(cp0)
                    while (end < colText.length) {
                        val nextCp = colText.codePointAt(end)
                        val nd = resolveGlyphFont(nextCp) ?: (typeface to (fontPath ?: ""))
                        if (nd.second != segFpath) break
                        end += Character.charCount(nextCp)
                    }
                    end
                }
                val segmentText = colText.substring(pos, segEnd)
                val globalSegBase = globalOff + pos
                val shaper = Typesetter(segmentText, segTface, fontSize.toFloat())
                val shaped = shaper.createSimpleLine(0, segmentText.length)
                var prevClusterOffset = -1
                for (run in shaped.runs) {
                    // A run whose character range falls outside the segment yields empty text, so
                    // every glyph of that run gets code point 0.
                    val runText = if (run.charStart in 0..segmentText.length && run.charEnd <= segmentText.length && run.charStart < run.charEnd) segmentText.substring(run.charStart, run.charEnd) else ""
                    val map = run.clusterMap
                    val glyphCount = run.glyphCount
                    val glyphToCluster = IntArray(glyphCount) { -1 }
                    // clusterMap is indexed by character and holds a glyph index. Only the first
                    // character pointing at a glyph is kept, so each glyph maps to the start of
                    // its cluster.
                    for (i in 0 until map.size()) {
                        val gi = map[i]
                        if (gi in 0 until run.glyphCount && glyphToCluster[gi] == -1) {
                            glyphToCluster[gi] = i
                        }
                    }
                    for (gi in 0 until glyphCount) {
                        // A glyph with no character mapped to it takes the previous glyph's
                        // cluster. The carried value persists across runs of one segment and
                        // starts at -1, so an unmapped first glyph gets code point 0.
                        val clIdx = glyphToCluster[gi].let { if (it == -1) prevClusterOffset else it }
                        prevClusterOffset = clIdx
                        val cp = if (clIdx in runText.indices) runText.codePointAt(clIdx) else 0
                        var gid = run.glyphIds[gi]
                        var adv = run.glyphAdvances[gi]
                        var gFpath = segFpath
                        if (GlyphAtlas.isEmoji(cp)) {
                            gid = cp
                            measurementPaint.textSize = fs
                            adv = measurementPaint.measureText(String(Character.toChars(cp)))
                        } else if (isCodePointUncovered(cp)) {
                            // Codepoint not covered by the segment font: drawn and measured with the platform paint.
                            gid = cp
                            gFpath = "__android_native_fallback__"
                            measurementPaint.textSize = fs
                            adv = measurementPaint.measureText(String(Character.toChars(cp)))
                        }
                        // Source index into the whole text: run start, plus the segment's offset,
                        // plus the cluster offset. It must line up with the token
                        // charStart/charEnd ranges.
                        val absIdx = run.charStart + globalSegBase + clIdx
                        // The first token covering this index with a positive fontScale wins. With
                        // no such token the scale is 1.
                        val tok = srcTokens.find { absIdx in it.charStart until it.charEnd && it.fontScale > 0f }
                        val scaleAdv = tok?.fontScale ?: 1f
                        // Each glyph takes one full row cell regardless of its own advance.
                        glyphs.add(VPlaced(gid, cp, adv, absIdx, scaleAdv, curBaseline, gFpath))
                        curBaseline -= rowAdvance
                    }
                }
                pos = segEnd
            }

            val colH = if (glyphs.isNotEmpty()) {
                // Height counts glyphs, not characters: n cells plus n-1 gaps. Example: 3 glyphs,
                // fs 40, spacing 0.1 give 120 + 8 = 128.
                glyphs.size.let { n -> n * fs + (n - 1) * spacing * fs }
            } else 0f
            maxH = max(maxH, colH)
            cols.add(ColData(glyphs, colH))
            globalOff += colText.length + 1
        }

        val out = ArrayList<GlyphPos>()
        val colCount = cols.size
        for (col in 0 until colCount) {
            val cd = cols[col]
            // Column 0 (first input line) sits rightmost; each following line is one column further left.
            val x = (colCount - 1 - col) * colAdvance
            val yOff = when (alignment) {
                0 -> 0f // top
                // Example: maxH 128 and column height 84 give -44 for bottom and -22 for center.
                2 -> -(maxH - cd.height) // bottom
                else -> -(maxH - cd.height) * 0.5f // center
            }
            for (g in cd.glyphs) {
                // Center the glyph horizontally within the font-size cell.
                val xOffsetCol = (fs - g.advance) * 0.5f
                // Placement centers on the unscaled advance, while the stored advance is scaled
                // and includes the spacing gap.
                out.add(GlyphPos(g.id, x + xOffsetCol, g.baselineY + yOff, col, g.codePoint, g.srcIdx, g.fontScale, g.fontPath, g.advance * g.fontScale + spacing * fs))
            }
        }

        // Example: 3 columns, fs 40, lineSpacing 0.5 give 180 - 20 = 160, which is three 40-wide
        // columns and two 20 gaps.
        val totalW = if (colCount > 0) (colCount * colAdvance - lineSpacing * fs) else 0f
        return TextLayoutResult(out, totalW, maxH, maxH * 0.5f)
    }

    private fun loadFont(fontName: String?, text: String) {
        // A selected font is used as is when it loads.
        if (!fontName.isNullOrEmpty() && loadFontRaw(fontName)) {
            Logger.i("SubtitleDecoder", "Loaded selected font: $fontName")
            return
        }

        // Candidates in order: the preferred system CJK font, the CJK font candidates,
        // then every system font file.
        val iosFont = SystemFontUtils.getBestSystemFontPath(
            SystemFontUtils.preferredCjkLanguage()
        )

        // Insertion order is preserved and duplicate paths are dropped, so no font is tried twice.
        val orderedCandidates = LinkedHashSet<String>()
        if (iosFont != null) orderedCandidates.add(Companion.resolveFontRef(iosFont))
        orderedCandidates.addAll(SystemFontUtils.getCjkFontCandidates())
        // Sorting by path makes the scan order repeatable.
        for (file in SystemFontUtils.listAllSystemFontFiles().sortedBy { it.absolutePath }) {
            orderedCandidates.add(file.absolutePath)
        }

        for (path in orderedCandidates) {
            // loadFontRaw returning true has just set typeface, so the !! holds. A candidate that
            // loads but fails the coverage check stays loaded until a later step replaces it.
            if (loadFontRaw(path) && glyphCoverageOk(typeface!!, text)) {
                Logger.i("SubtitleDecoder", "Loaded system default font (covers text): $path")
                return
            }
        }

        // No candidate covers the whole text: pick the one covering the most codepoints.
        val totalCodepoints = visibleCharCount(text)
        var bestPath: String? = null
        var bestTypeface: Typeface? = null
        var bestCov = -1
        for (path in orderedCandidates) {
            val tf = Companion.cachedTypeface(path) ?: continue
            val cov = glyphCoverageCount(tf, text)
            // The strict comparison keeps the earliest candidate on ties.
            if (cov > bestCov) {
                bestCov = cov; bestPath = path; bestTypeface = tf
                if (cov >= totalCodepoints) break  // perfect coverage, stop scanning
            }
        }
        val totalCount = totalCodepoints
        if (bestTypeface != null) {
            typeface = bestTypeface; fontPath = bestPath
            Logger.i("SubtitleDecoder", "Loaded best-coverage font ($bestCov/$totalCount): $bestPath")
            return
        }

        // With no typeface, layoutText returns an empty result.
        typeface = null
        Logger.e("SubtitleDecoder", "No valid font found!")
    }

    private fun loadFontRaw(fontName: String): Boolean {
        val tf = Companion.cachedTypeface(fontName) ?: return false
        typeface = tf
        fontPath = fontName
        return true
    }

    private fun mergeCaptionBounds(bounds: SubtitleRenderedBounds?, subtitle: Subtitle): SubtitleRenderedBounds? {
        if (!hasCaptionInput(subtitle)) return bounds
        // Near-zero opacity drops the bounds entirely, including the text bounds passed in.
        if (subtitle.opacity <= 0.02f) return null

        val effectBounds = captionEffectBounds ?: return bounds
        // Alpha is the top byte of the ARGB color times opacity. Example: alpha byte 0x80 at
        // opacity 0.5 gives about 0.25.
        val textAlpha = ((subtitle.color ushr 24).toFloat() / 255f) * subtitle.opacity
        val effectAlpha = if (textAlpha > 0.02f) effectBounds else null
        if (effectAlpha == null) return bounds

        val centerX = subtitle.x * width
        val centerY = subtitle.y * height
        val cosA = cos(subtitle.rotation)
        val sinA = sin(subtitle.rotation)

        // Incoming bounds are normalized and are converted to pixels here. Null bounds start at
        // infinities, so only the effect corners count.
        var minX = bounds?.let { it.x * width } ?: Float.POSITIVE_INFINITY
        var maxX = bounds?.let { (it.x + it.width) * width } ?: Float.NEGATIVE_INFINITY
        var minY = bounds?.let { it.y * height } ?: Float.POSITIVE_INFINITY
        var maxY = bounds?.let { (it.y + it.height) * height } ?: Float.NEGATIVE_INFINITY

        // Each corner of the effect rectangle is rotated, in radians, about the subtitle center in
        // pixels.
        for (dx in listOf(0f, effectAlpha[2])) {
            for (dy in listOf(0f, effectAlpha[3])) {
                val absX = effectAlpha[0] + dx
                val absY = effectAlpha[1] + dy
                val relX = absX - centerX
                val relY = absY - centerY
                val rotX = centerX + cosA * relX + sinA * relY
                val rotY = centerY - sinA * relX + cosA * relY
                minX = minOf(minX, rotX)
                maxX = maxOf(maxX, rotX)
                minY = minOf(minY, rotY)
                maxY = maxOf(maxY, rotY)
            }
        }

        minX = minX.coerceIn(0f, width.toFloat())
        // Clamping to at least minX keeps the width and height non-negative.
        maxX = maxX.coerceIn(minX, width.toFloat())
        minY = minY.coerceIn(0f, height.toFloat())
        maxY = maxY.coerceIn(minY, height.toFloat())

        return SubtitleRenderedBounds(
            minX / width, minY / height,
            (maxX - minX) / width, (maxY - minY) / height,
            currentSeekTime
        )
    }
}
