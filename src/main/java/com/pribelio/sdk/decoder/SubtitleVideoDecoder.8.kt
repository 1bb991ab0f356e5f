package com.pribelio.sdk.decoder

import android.opengl.Matrix
import com.pribelio.sdk.lua.LuaGlyph
import com.pribelio.sdk.subtitle.GlyphAtlas
import com.pribelio.sdk.subtitle.SubtitleOutline
import com.pribelio.sdk.utils.Logger
import kotlin.math.abs
import te.n_2

class SubtitleVideoDecoder : VideoDecoder {

    companion object {
        private const val TAG = "GlyphAtlas"
    }

    private var captionLayoutKey: CaptionLayoutKey? = null
    private var captionLayout: TextLayoutResult? = null
    private var captionGlyphInput: CaptionGlyphInput? = null
    private var captionGeneration: Long = 0

    // Maps each UTF-16 index of the caption text to its code point index;
    // the last entry holds the code point count.
    private var scalarIndices: IntArray? = null

    private var width = 0
    private var height = 0
    private var textureId = 0
    private var fontPath: String? = null

    private var glyphAtlas: GlyphAtlas? = null

    // Cache of the last statically rendered base content.
    private var baseCacheValid = false
    private var baseCacheSegStartUs = -1L
    private var baseCacheContentHash = 0
    // Whether the union-mask outline path can be used.
    private var unionMaskSupported = false

    // Text size in pixels of the last layout.
    private var lastTextPxWidth: Int = 0
    private var lastTextPxHeight: Int = 0

    // Whether the last render applied Lua effects.
    private var lastRenderRanLuaEffects: Boolean = false

    private var lastFrameStraightAlpha: Boolean = false

    // Visible content bounds of the last caption render.
    private var lyricEffectBounds: FloatArray? = null

    private var underlineGlyphs: List<LuaGlyph> = emptyList()

    // Renders the active subtitle into the FBO and returns the texture to display.
    // Skips rendering when the cached static base content is still valid.
    private fun renderTextToFBO(): Int {
        // Per-frame state is reset first so that every early return below leaves no values from
        // the previous frame.
        lyricEffectBounds = null
        lastFrameStraightAlpha = false
        lastRenderRanLuaEffects = false
        val activeSegment = findActiveSegment()
        if (activeSegment == null) {
            clearFBO(); return textureId
        }
        val subtitle = activeSegment.asset.subtitle ?: return textureId
        val segStartUs = activeSegment.targetStartTimeUs
        val static = isBaseStatic(subtitle)
        // Only static content is hashed. Non-static content uses 0 and never reaches the cache
        // check, because that check requires static.
        val contentHash = if (static) subtitle.hashCode() else 0

        // A cache hit returns the FBO texture as it is. The Lua effects and caption rotation
        // further down are not run again for that frame.
        if (static && baseCacheValid && baseCacheSegStartUs == segStartUs && baseCacheContentHash == contentHash) {
            return textureId
        }

        applyKeyframeTransform(subtitle, activeSegment)

        val text = resolveDisplayText(subtitle, activeSegment)
        if (text.isEmpty()) { clearFBO(); return textureId }

        if (!ensureFontLoaded(subtitle.fontPath, text)) { clearFBO(); return textureId }
        ensureResourcesInitialized()
        setupRenderState()
        val fontSizeInPixels = getFontSizeInPixels(subtitle.fontSize)
        val (requestedFontSize, actualScaleFactor) = calculateScaleFactor(fontSizeInPixels, subtitle.outlines)
        val captionKey = if (!hasCaptionInput(subtitle)) null else CaptionLayoutKey(
            text,
            fontPath,
            fontSizeInPixels,
            subtitle.lineSpacing,
            subtitle.letterSpacing,
            subtitle.alignment,
            n_2.r0(subtitle.tokens),
            subtitle.vertical
        )
        // The layout is reused only for captions whose key matches the cached one. Non-caption
        // text has a null key and is laid out on every render.
        val tl = if (captionKey != null && captionKey == captionLayoutKey && captionLayout != null) {
            captionLayout!!
        } else {
            layoutText(
                text,
                fontSizeInPixels,
                subtitle.lineSpacing,
                subtitle.letterSpacing,
                subtitle.alignment,
                subtitle.tokens,
                subtitle.vertical
            ).also {
                if (captionKey != null) {
                    captionLayoutKey = captionKey
                    captionLayout = it
                    // The glyph input from the old layout is dropped and the generation is bumped,
                    // so holders of the old layout can tell it changed.
                    captionGlyphInput = null
                    captionGeneration += 1L
                    // There is one slot per UTF-16 unit plus one trailing slot. For "a😀b" (4
                    // units, 3 code points) the array is [0, 1, 1, 2, 3].
                    val scalarLength = text.length + 1
                    val nextScalarIndices = IntArray(scalarLength)
                    scalarIndices = nextScalarIndices
                    var glyphIndex = 0
                    var scalarIndex = 0
                    while (scalarIndex < text.length) {
                        // A surrogate pair gives charCount 2, so both of its units map to the same
                        // code point index.
                        val codepointLength = Character.charCount(text.codePointAt(scalarIndex))
                        for (j in 0 until codepointLength) {
                            nextScalarIndices[scalarIndex + j] = glyphIndex
                        }
                        scalarIndex += codepointLength
                        glyphIndex++
                    }
                    nextScalarIndices[text.length] = glyphIndex
                }
            }
        }
        val textPxW = tl.width
        val textPxH = tl.height
        // The conversion to Int truncates the fraction, so a width of 123.7 is stored as 123.
        lastTextPxWidth = textPxW.toInt()
        lastTextPxHeight = textPxH.toInt()

        // An atlas that overflowed on an earlier frame is emptied before glyphs are prepared.
        if (glyphAtlas?.overflowed == true) {
            glyphAtlas?.reset()
        }
        var luaGlyphs = prepareLuaGlyphs(subtitle, tl, activeSegment, requestedFontSize, actualScaleFactor)
        // Glyph preparation is retried once on an empty atlas. If it still overflows, some glyphs
        // are missing and the text renders only in part.
        if (glyphAtlas?.overflowed == true) {
            glyphAtlas?.reset()
            luaGlyphs = prepareLuaGlyphs(subtitle, tl, activeSegment, requestedFontSize, actualScaleFactor)
            if (glyphAtlas?.overflowed == true) {
                Logger.w(TAG, "glyphs of one segment exceed empty atlas, partial text")
            }
        }
        if (luaGlyphs.isEmpty()) {
            // No glyph was generated: clear the rendered bounds.
            subtitle.renderedBounds = null
            finishRender()
            return textureId
        }

        // Apply color-text effects
        var finalSubtitle = subtitle
        if (subtitle.colorText != null) {
            val colorResult = applyColorText(luaGlyphs, subtitle)
            if (colorResult != null) {
                finalSubtitle = colorResult.toSubtitle()
            }
        }

        val orthoProj = FloatArray(16)
        // Top is 0 and bottom is height, so y grows downward. That is why y positions are flipped
        // with (1 - y).
        Matrix.orthoM(orthoProj, 0, 0f, width.toFloat(), height.toFloat(), 0f, -1f, 1f)

        val lyricRotMvp = FloatArray(16)
        Matrix.setIdentityM(lyricRotMvp, 0)

        val mvp = FloatArray(16)
        Matrix.multiplyMM(mvp, 0, orthoProj, 0, lyricRotMvp, 0)

        // Non-caption text rotates around its anchor point.
        if (!hasCaptionInput(finalSubtitle) && abs(finalSubtitle.rotation) > 0.0001f) {
            val cx = width * finalSubtitle.x
            val cy = height * (1f - finalSubtitle.y)
            // Translating, rotating about z and translating back turns the text around (cx, cy).
            // Rotation is stored in radians and converted to degrees here.
            Matrix.translateM(mvp, 0, cx, cy, 0f)
            Matrix.rotateM(mvp, 0, Math.toDegrees(finalSubtitle.rotation.toDouble()).toFloat(), 0f, 0f, 1f)
            Matrix.translateM(mvp, 0, -cx, -cy, 0f)
        }

        // Captions measure their visible glyph bounds for mask and background placement.
        val hasCaptionContent = hasCaptionInput(finalSubtitle)
        val contentBounds = if (hasCaptionContent &&
            (finalSubtitle.mask != null ||
                finalSubtitle.background != null ||
                finalSubtitle.textBackgroundImage != null)
        ) {
            visibleContentBounds(luaGlyphs, requestedFontSize, actualScaleFactor)
        } else {
            null
        }

        // ═══ LAYER 0: MASK BAND ═══
        if (finalSubtitle.mask != null) {
            renderMaskBand(finalSubtitle, tl, mvp, contentBounds)
        }
        // ═══ LAYER 0.5: TextBackground image ═══
        if (finalSubtitle.textBackgroundImage != null) {
            renderTextBackgroundImage(finalSubtitle, tl, mvp, contentBounds)
        }
        // ═══ LAYER 0.7: TextBackground solid ═══
        if (finalSubtitle.background != null) {
            renderTextBackground(finalSubtitle, tl, mvp, contentBounds)
        }
        applyEachWordImage(subtitle, luaGlyphs)

        // ═══ BACKGROUND RECTANGLES ═══
        renderBackgrounds(luaGlyphs, requestedFontSize, actualScaleFactor, mvp, subtitle, fontSizeInPixels)
        // Per-token backgrounds.
        renderTokenBackgrounds(luaGlyphs, finalSubtitle, requestedFontSize, actualScaleFactor, mvp, fontSizeInPixels)

        // Body vertex buffer; non-empty glyph list is guaranteed by the early return above.
        val body = buildVertexBuffer(
            luaGlyphs,
            requestedFontSize,
            actualScaleFactor,
            subtitle = if (hasCaptionInput(finalSubtitle)) finalSubtitle else null
        )
        // visA is the body quad count. It is valid only while the vertex buffer holds the full
        // body, so every pass that replaces the buffer rebuilds it afterwards.
        val visA = body.quadCount
        subtitle.renderedBounds = mergeCaptionBounds(body.bounds, subtitle)
        if (hasCaptionInput(finalSubtitle)) {
            // Bounds measured above for mask or background are reused. Otherwise they are measured
            // here.
            lyricEffectBounds = contentBounds ?: visibleContentBounds(luaGlyphs, requestedFontSize, actualScaleFactor)
        }

        if (visA > 0) {
            val originX = width * subtitle.x
            val originY = height * (1f - subtitle.y)

            renderSubtitleLayers(finalSubtitle, mvp, originX, originY, luaGlyphs)
            // Layers overwrite the vertex buffer, so rebuild the body buffer.
            if (finalSubtitle.layers.isNotEmpty()) {
                buildVertexBuffer(luaGlyphs, requestedFontSize, actualScaleFactor)
            }
            finalSubtitle.shadow?.let {
                renderSingleShadow(it, visA, mvp, actualScaleFactor, finalSubtitle.isBold, finalSubtitle.opacity, fontSizeInPixels)
            }
            val anyTokenColor = finalSubtitle.tokens.any { it.color != null }
            val anyTokenOutline = finalSubtitle.tokens.any { it.outline != null }
            val outlineEffective = finalSubtitle.outlines.isNotEmpty() || anyTokenOutline
            // Underlines are drawn before the body passes, which reuse the same vertex buffer.
            val hasUnderline = underlineGlyphs.isNotEmpty()
            // Underlines are folded into the merged outline only when the subtitle has its own
            // outlines and no token overrides them. In every other case they get separate passes.
            val underlineUnionFree =
                hasUnderline && outlineEffective && unionMaskSupported &&
                    finalSubtitle.outlines.isNotEmpty() && !anyTokenOutline
            val drawUnderlineSeparate = hasUnderline && !underlineUnionFree
            val ulLayer = { baseZ: Float, layerBase: Int ->
                renderTokenUnderlines(
                    underlineGlyphs, finalSubtitle, requestedFontSize, actualScaleFactor, mvp,
                    fontSizeInPixels, false, baseZ, layerBase
                )
            }
            val ulFill = {
                renderTokenUnderlines(
                    underlineGlyphs, finalSubtitle, requestedFontSize, actualScaleFactor, mvp,
                    fontSizeInPixels, true
                )
            }
            if (drawUnderlineSeparate) {
                // One underline pass per outline layer, widest first.
                var cumulative = 0f
                val layers = finalSubtitle.outlines.mapNotNull { outline ->
                    if (outline.width <= 0f) return@mapNotNull null
                    cumulative += outline.width
                    cumulative to outline.color
                }
                for (layerIndex in layers.indices.reversed()) {
                    ulLayer(layers[layerIndex].first, layers[layerIndex].second)
                }
                // The underline passes replaced the vertex buffer, so the body is rebuilt.
                if (layers.isNotEmpty()) {
                    buildVertexBuffer(luaGlyphs, requestedFontSize, actualScaleFactor)
                }
            }
            if (outlineEffective && unionMaskSupported) {
                // Union-mask outline: group glyphs by their effective outline set and draw one
                // merged outline per group.
                val groups = linkedMapOf<List<SubtitleOutline>, MutableList<LuaGlyph>>()
                // linkedMapOf keeps groups in the order their first glyph appears, so outline
                // groups are drawn in glyph order.
                luaGlyphs.forEach { lg -> groups.getOrPut(effectiveOutlines(finalSubtitle, lg)) { mutableListOf() }.add(lg) }
                for ((outlinesSet, group) in groups) {
                    if (outlinesSet.isEmpty()) continue
                    // Glyphs with alpha of 0.01 or less add nothing to the union outline.
                    val emitted = group.filter { it.alpha > 0.01f }
                    if (emitted.isEmpty()) continue
                    val (emittedCount) = buildVertexBuffer(emitted, requestedFontSize, actualScaleFactor)
                    if (emittedCount == 0) continue
                    buildUnionMask(mvp, emittedCount)
                    // The underline hook is passed only to the group whose outline set is the
                    // subtitle's own.
                    val underlineHook = if (underlineUnionFree && outlinesSet == finalSubtitle.outlines) ulLayer else null
                    renderMergedOutline(finalSubtitle, outlinesSet, mvp, actualScaleFactor, fontSizeInPixels, underlineHook)
                }
                // Restore the full body buffer for the following passes.
                buildVertexBuffer(luaGlyphs, requestedFontSize, actualScaleFactor)
            } else if (outlineEffective) {
                // Without subtitle outlines, the first token outline found stands in for all
                // glyphs.
                val outlines = finalSubtitle.outlines.ifEmpty { finalSubtitle.tokens.firstNotNullOfOrNull { it.outline }?.let { listOf(it) } ?: emptyList() }
                if (outlines.isNotEmpty()) renderBodyAndOutlines(outlines, 0, null, visA, mvp, actualScaleFactor, finalSubtitle.isBold, null, finalSubtitle.opacity, null, fontSizeInPixels)
            }
            if (anyTokenColor) {
                renderColorTokenBodies(luaGlyphs, finalSubtitle, requestedFontSize, actualScaleFactor, mvp, fontSizeInPixels)
            } else {
                // Outlines already drawn above are not drawn again with the body.
                val outlinesForBody = if (outlineEffective) emptyList() else finalSubtitle.outlines
                val perGlyphColors =
                    luaGlyphs.any { it.color != 0 && it.color != finalSubtitle.color }
                if (perGlyphColors) {
                    renderGlyphColorBodies(luaGlyphs, finalSubtitle, requestedFontSize, actualScaleFactor, mvp, fontSizeInPixels, outlinesForBody)
                } else {
                    // visA (quadCount from buildVertexBuffer above), same buffer.
                    renderBodyAndOutlines(outlinesForBody, finalSubtitle.color, finalSubtitle.gradient, visA, mvp, actualScaleFactor, finalSubtitle.isBold, finalSubtitle.maskPath, finalSubtitle.opacity, null, fontSizeInPixels)
                }
            }
            if (hasUnderline) ulFill()
        }
        finishRender()
        // The cache is marked valid only after a complete static render has finished.
        if (static) { baseCacheValid = true; baseCacheSegStartUs = segStartUs; baseCacheContentHash = contentHash }

        // Separate alpha-only text mask for the caption just rendered.
        if (hasCaptionInput(finalSubtitle)) {
            renderEffectTextMask(luaGlyphs, finalSubtitle, mvp, requestedFontSize, actualScaleFactor, fontSizeInPixels)
        }
        val effTex = applyLuaEffects(finalSubtitle, activeSegment)
        lastRenderRanLuaEffects = effTex != null
        val baseTex = effTex ?: textureId

        // Captions are rotated as a whole texture, while non-caption text was already rotated
        // through mvp above.
        return if (hasCaptionInput(finalSubtitle)) rotateCaptionTexture(baseTex, finalSubtitle) else baseTex
    }

}
