package com.pribelio.sdk.decoder

import android.opengl.GLES20
import android.opengl.GLES30
import android.opengl.Matrix
import com.pribelio.sdk.composition.AVCompositionTrackSegment
import com.pribelio.sdk.core.RenderEngine
import com.pribelio.sdk.lua.LuaContext
import com.pribelio.sdk.lua.LuaContextManager
import com.pribelio.sdk.lua.LuaGlyph
import com.pribelio.sdk.lua.LuaSubtitle
import com.pribelio.sdk.opengl.OpenGLShaderExecutor
import com.pribelio.sdk.subtitle.GlyphAtlas
import com.pribelio.sdk.subtitle.Subtitle
import com.pribelio.sdk.subtitle.SubtitleAnimation
import com.pribelio.sdk.subtitle.SubtitleJfaShader
import com.pribelio.sdk.subtitle.SubtitleOutline
import com.pribelio.sdk.subtitle.SubtitleRenderedBounds
import com.pribelio.sdk.subtitle.SubtitleSeedShader
import com.pribelio.sdk.subtitle.UnionMaskShader

import java.io.File
import java.util.HashSet

import kotlin.math.cos
import kotlin.math.sin

class SubtitleVideoDecoder(
    private val renderEngine: RenderEngine,
    private val MAX_QUADS: Int
) : VideoDecoder {

    private var width = 0
    private var height = 0

    private var fboId = 0
    private var textureId = 0

    private var shaderExecutor: OpenGLShaderExecutor? = null

    private var glyphAtlas: GlyphAtlas? = null

    // Union mask pipeline state (FBO + textures + shaders)
    private var unionMaskFboId = 0
    private var unionMaskTextureId = 0
    private var distTexA = 0
    private var distTexB = 0
    private var distFboA = 0
    private var distFboB = 0
    private var unionMaskShader: UnionMaskShader? = null
    private var seedShader: SubtitleSeedShader? = null
    private var jfaShader: SubtitleJfaShader? = null

    private var currentSeekTime = 0L

    // True when the Lua effects of the last frame left straight (non-premultiplied) alpha.
    private var lastFrameStraightAlpha = false

    // Text-only AABB of the quad corners from the most recent buildVertexBuffer call.
    private var lastTextBboxMinX = 0f
    private var lastTextBboxMinY = 0f
    private var lastTextBboxW = 0f
    private var lastTextBboxH = 0f

    // Invalidated whenever the FBO contents are wiped.
    private var baseCacheValid = false

    private class PrewarmGlyph(
        val fontPath: String,
        val glyphId: Int,
        val codePoint: Int
    )

    // ==========================================
    // LUA ANIMATION PIPELINE
    // ==========================================

    /**
     * Runs the per-glyph `as.lua` color-text Lua via `onColorText`. Glyph Y coordinates are
     * flipped into canvas space for the script and flipped back afterwards; a relative mask
     * path set by the script is resolved against the script's directory.
     */
    private fun applyLuaColorText(list: List<LuaGlyph>, subtitle: Subtitle, s: String): LuaSubtitle? {
        val cNum: LuaContext = LuaContextManager.getContext(s)
            ?: return null
        val executor = shaderExecutor
        if (executor != null) {
            cNum.setShaderExecutor(executor)
        }
        cNum.setCanvasSize(this.width, this.height)
        for (glyph in list) {
            // The script sees y measured from the bottom of the canvas.
            glyph.y = this.height - glyph.y
            glyph.originY = this.height - glyph.originY
            // Color is reset before the script runs, so any color comes from the script.
            glyph.color = 0
        }
        val luaSubtitle: LuaSubtitle = LuaSubtitle(subtitle)
        cNum.onColorText(list, luaSubtitle)

        val maskPathAfterEffect: String? = luaSubtitle.maskPath
        if (maskPathAfterEffect != null && maskPathAfterEffect.length != 0) {
            val maskFile = File(maskPathAfterEffect)
            if (!maskFile.isAbsolute) {
                // A relative mask path is replaced only when the file exists next to the script.
                // Otherwise the script's value is kept as it is.
                val baseDir = File(s).parent
                val resolved = File(baseDir, maskPathAfterEffect)
                if (resolved.exists()) {
                    luaSubtitle.maskPath = resolved.absolutePath
                }
            }
        }
        for (glyph3 in list) {
            // Only y is flipped back. originY keeps the value set in the loop above.
            glyph3.y = this.height - glyph3.y
        }
        return luaSubtitle
    }

    /**
     * Runs the subtitle's Lua animation stages (and the color-text Lua effect, if it has one)
     * over the text texture. Returns null when there is nothing to apply, otherwise the
     * resulting texture ID.
     */
    private fun applyLuaEffects(subtitle: Subtitle, segment: AVCompositionTrackSegment): Int? {
        // A bundled animation has a Lua script but no inline shader source
        fun isBundled(animation: SubtitleAnimation?): Boolean =
            animation != null && animation.luaPath.isNotEmpty() && !animation.args.containsKey("shaderSource")

        fun animPremult(animation: SubtitleAnimation?): Boolean {
            if (animation == null || animation.luaPath.isEmpty()) return false
            return LuaContextManager.getContext(animation.luaPath)?.outputAlphaPremultiplied() ?: false
        }

        val animation = subtitle.animation
        val incomingAnimation = subtitle.incomingAnimation
        val loopAnimation = subtitle.loopAnimation
        val outgoingAnimation = subtitle.outgoingAnimation
        val luaPath = subtitle.colorText?.luaPath
            ?.takeIf { it.isNotEmpty() && !it.endsWith(".json", ignoreCase = true) }
        val hasColorTextEffect = luaPath != null && LuaContextManager.getContext(luaPath)?.hasOnEffect() == true
        if (animation == null && incomingAnimation == null && loopAnimation == null &&
            outgoingAnimation == null && !hasColorTextEffect
        ) {
            return null
        }

        // Segment and seek times are in microseconds, and the stages receive seconds.
        val startSec = (segment.targetStartTimeUs / 1e6).toFloat()
        val endSec = (segment.targetTimeRange.end / 1e6).toFloat()
        val nowSec = (currentSeekTime / 1e6).toFloat()
        val colorTextAnimation =
            if (hasColorTextEffect) colorTextLuaAnim(subtitle, ((endSec - startSec) * 1e6).toLong()) else null

        val bundled = isBundled(animation) || isBundled(incomingAnimation) || isBundled(loopAnimation) ||
            isBundled(outgoingAnimation) || isBundled(colorTextAnimation)
        // Premultiplication is checked only when a bundled Lua animation is involved. Otherwise
        // the flag stays false.
        val premultiplied = bundled && (animPremult(animation) || animPremult(incomingAnimation) ||
            animPremult(loopAnimation) || animPremult(outgoingAnimation) || animPremult(colorTextAnimation))

        var texture = flipInputPremult(textureId)
        val x = subtitle.x
        val y = subtitle.y
        val rotation = subtitle.rotation
        if (animation != null && animation.luaPath.isNotEmpty()) {
            texture = runAnimStage(animation, texture, nowSec, startSec, endSec, x, y, rotation)
        }
        // The incoming stage runs only during its own duration from the segment start.
        if (incomingAnimation != null && incomingAnimation.luaPath.isNotEmpty() &&
            nowSec <= startSec + (incomingAnimation.duration / 1e6).toFloat()
        ) {
            texture = runAnimStage(incomingAnimation, texture, nowSec, startSec, endSec, x, y, rotation)
        }
        if (loopAnimation != null && loopAnimation.luaPath.isNotEmpty()) {
            texture = runAnimStage(loopAnimation, texture, nowSec, startSec, endSec, x, y, rotation)
        }
        if (outgoingAnimation != null && outgoingAnimation.luaPath.isNotEmpty()) {
            // The outgoing stage runs only in the final window of its duration, and its start time
            // is shifted to the start of that window.
            val outgoingStartSec = endSec - (outgoingAnimation.duration / 1e6).toFloat()
            if (nowSec >= outgoingStartSec) {
                texture = runAnimStage(outgoingAnimation, texture, nowSec, outgoingStartSec, endSec, x, y, rotation)
            }
        }
        // The color-text stage always runs last, after all animation stages, and before the single
        // vertical flip.
        val result = flipVertical(
            if (colorTextAnimation != null)
                runAnimStage(colorTextAnimation, texture, nowSec, startSec, endSec, x, y, rotation)
            else texture
        )
        // Straight alpha is reported only when a bundled stage ran and none of the stages
        // premultiply.
        lastFrameStraightAlpha = bundled && !premultiplied
        return result
    }

    // ==========================================
    // UNION MASK PIPELINE: Seed → JFA distance field → Glow
    // ==========================================

    /**
     * Run Seed+JFA passes to produce a distance field texture ready for the glow shader.
     * Requires the union mask (unionMaskTextureId) to have been rendered first.
     * Returns 0 on failure, or the distance field texture ID on success.
     */
    private fun buildDistanceField(r: Float): Int {
        val seedShader = this.seedShader ?: return 0
        val jfaShader  = this.jfaShader  ?: return 0
        if (distFboA == 0 || distFboB == 0 || unionMaskTextureId == 0) return 0

        // Blending is off so each seed or JFA pass replaces the target pixels instead of being
        // mixed with them. It is switched back on unconditionally at the end.
        GLES20.glDisable(GLES20.GL_BLEND)

        // Seed pass from the union mask
        renderEngine.getGlHelper().bindFBO(distFboA)
        GLES20.glViewport(0, 0, this.width, this.height)
        GLES20.glClearColor(0f, 0f, 0f, 0f)
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT)
        seedShader.draw(unionMaskTextureId)

        // JFA passes with halving step sizes, alternating ping-pong between distFboA and distFboB
        val rMax = kotlin.math.max(1, kotlin.math.ceil(r.toDouble()).toInt())
        var step = 1
        while (step < rMax) step = step shl 1
        // The first pass must read distTexA, because that is where the seed pass wrote. Starting
        // with pingPong false would read a texture that was never filled.
        var pingPong = true  // true: A→B, false: B→A

        while (step >= 1) {
            renderEngine.getGlHelper().bindFBO(if (pingPong) distFboB else distFboA)
            GLES20.glViewport(0, 0, this.width, this.height)
            GLES20.glClearColor(0f, 0f, 0f, 0f)
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT)
            jfaShader.draw(if (pingPong) distTexA else distTexB, this.width, this.height, step)
            pingPong = !pingPong
            step = step shr 1
        }

        // Restore state
        GLES20.glEnable(GLES20.GL_BLEND)

        // pingPong toggles after each write, so after the loop:
        // When pingPong==true, last write was to distFboA (texture A) → result is distTexA.
        // When pingPong==false, last write was to distFboB (texture B) → result is distTexB.
        return if (pingPong) distTexA else distTexB
    }

    /**
     * Render the glyph quads into unionMaskFboId using max blend equation.
     * Overlapping glyphs produce the same alpha regardless of draw order.
     *
     * @param fs Ortho projection matrix (same as vertex buffer builder)
     * @param i  Quad count from buildVertexBuffer
     */
    private fun buildUnionMask(fs: FloatArray, i: Int) {
        val unionMaskShader = this.unionMaskShader ?: return
        val glyphAtlas = this.glyphAtlas ?: return
        if (unionMaskFboId == 0 || i <= 0) return

        // Render into FBO with MAX blend
        renderEngine.getGlHelper().bindFBO(unionMaskFboId)
        GLES20.glViewport(0, 0, this.width, this.height)
        GLES20.glClearColor(0f, 0f, 0f, 0f)
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT)

        // Max blend: output = max(src, dst) per channel
        GLES20.glEnable(GLES20.GL_BLEND)
        // GL_MAX is an ES 3.0 blend equation and ignores the blend factors. This is what makes the
        // mask independent of draw order.
        GLES20.glBlendEquation(GLES30.GL_MAX)
        unionMaskShader.draw(fs, glyphAtlas.getTextureId(), getVertexBuffer(), getIndexBuffer(), i)

        // Restore blend equation
        GLES20.glBlendEquation(GLES20.GL_FUNC_ADD)

        // Restore FBO
        renderEngine.getGlHelper().bindFBO(this.fboId)
        GLES20.glViewport(0, 0, this.width, this.height)
        // The MAX pass never set the blend function. This resets it to premultiplied-alpha "over"
        // for later drawing into fboId.
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA)
    }

    // ==========================================
    // TEXT LAYOUT AND VERTEX BUILDING
    // ==========================================

    private fun buildVertexBuffer(
        list: List<LuaGlyph>,
        i: Int,
        f1: Float,
        f2: Float = 1.0f,
        subtitle: Subtitle? = null
    ): VertexBufferResult {
        val orthoMatrix = FloatArray(16)
        // With bottom = height and top = 0, the origin is the top-left corner and y grows
        // downward.
        Matrix.orthoM(orthoMatrix, 0, 0f, width.toFloat(), height.toFloat(), 0f, -1f, 1f)

        getVertexBuffer().clear()
        var quadCount = 0

        // Derive transform from subtitle:
        // x is 0..1 fraction → multiply by width. y is 0..1 fraction of screen HEIGHT (not width).
        val rotateRad = if (subtitle != null) subtitle.rotation else 0f
        val hasRotate = Math.abs(rotateRad) > 1e-5f
        val cosR = if (hasRotate) cos(rotateRad.toDouble()).toFloat() else 1f
        val sinR = if (hasRotate) sin(rotateRad.toDouble()).toFloat() else 0f
        val transX = this.width  * (subtitle?.x ?: 0.5f)
        // Subtitle y is measured from the bottom, while this projection has y growing downward.
        // For example, y = 0.25 on a 1080-pixel-high canvas gives transY = 810.
        val transY = this.height * (1f - (subtitle?.y ?: 0.5f))

        // Lua bbox: rotated corners of visible glyphs, used for the rendered bounds.
        // Item bbox: raw quad corners of all drawn glyphs, used for the text-only bbox.
        var bboxMinLuaX = Float.MAX_VALUE
        var bboxMaxLuaX = -Float.MAX_VALUE
        var bboxMinLuaY = Float.MAX_VALUE
        var bboxMaxLuaY = -Float.MAX_VALUE
        var bboxMinItemX = Float.MAX_VALUE
        var bboxMinItemY = Float.MAX_VALUE
        var bboxMaxItemX = -Float.MAX_VALUE
        var bboxMaxItemY = -Float.MAX_VALUE

        for (luaGlyph in list) {
            if (isBlankGlyph(luaGlyph.codePoint, luaGlyph.charCode)) continue

            // If no atlas exists, every glyph is skipped and quadCount stays 0.
            val glyphAtlas = this.glyphAtlas ?: continue
            val glyphMetadata = glyphAtlas.getGlyph(luaGlyph.fontPath, luaGlyph.charCode, luaGlyph.codePoint, i) ?: continue

            val quad = transformGlyphQuad(luaGlyph, glyphMetadata, f1, f2)

            // Text-only corners — apply rotate (no scale/mask) to capture
            // Lua-mutated text footprint in screen coords.
            for (c in arrayOf(quad.p0, quad.p1, quad.p2, quad.p3)) {
                if (c[0] < bboxMinItemX) bboxMinItemX = c[0]
                if (c[0] > bboxMaxItemX) bboxMaxItemX = c[0]
                if (c[1] < bboxMinItemY) bboxMinItemY = c[1]
                if (c[1] > bboxMaxItemY) bboxMaxItemY = c[1]
                // This only skips the Lua bbox update. All corners, including those of invisible
                // glyphs, still extend the item bbox above.
                if (!(luaGlyph.alpha > 0.02f)) continue  // skip nearly invisible glyph corners so bbox spans visible text only
                val dx = c[0] - transX
                val dy = c[1] - transY
                val wx = if (hasRotate) transX + cosR * dx - sinR * dy else c[0]
                // The corner is rotated about the subtitle anchor (transX, transY) using the
                // standard 2D rotation.
                val wy = if (hasRotate) dx * sinR + transY + dy * cosR else c[1]
                bboxMinLuaX = Math.min(bboxMinLuaX, wx)
                bboxMaxLuaX = Math.max(bboxMaxLuaX, wx)
                bboxMinLuaY = Math.min(bboxMinLuaY, wy)
                bboxMaxLuaY = Math.max(bboxMaxLuaY, wy)
            }

            // Glyphs at zero alpha are measured but never drawn. Glyphs with alpha in (0, 0.02]
            // are drawn but left out of the rendered bounds.
            if (luaGlyph.alpha <= 0f) continue

            val bitmapMode = glyphMetadata.bitmapMode
            val alpha      = luaGlyph.alpha

            // Vertex order: p1 p2 p0 p3
            getVertexBuffer().put(quad.p1[0]).put(quad.p1[1]).put(glyphMetadata.u0).put(glyphMetadata.v1).put(0f).put(1f).put(bitmapMode).put(alpha)
            getVertexBuffer().put(quad.p2[0]).put(quad.p2[1]).put(glyphMetadata.u1).put(glyphMetadata.v1).put(1f).put(1f).put(bitmapMode).put(alpha)
            getVertexBuffer().put(quad.p0[0]).put(quad.p0[1]).put(glyphMetadata.u0).put(glyphMetadata.v0).put(0f).put(0f).put(bitmapMode).put(alpha)
            getVertexBuffer().put(quad.p3[0]).put(quad.p3[1]).put(glyphMetadata.u1).put(glyphMetadata.v0).put(1f).put(0f).put(bitmapMode).put(alpha)

            // After MAX_QUADS quads, any remaining glyphs are neither drawn nor included in either
            // bbox.
            if (++quadCount >= MAX_QUADS) break
        }

        // The buffer switches from writing to reading, so its limit equals 8 floats × 4 vertices ×
        // quadCount.
        getVertexBuffer().flip()

        // Publish text-only bbox (quadCount>0 implies corners were recorded).
        if (quadCount > 0) {
            lastTextBboxMinX = bboxMinItemX
            lastTextBboxMinY = bboxMinItemY
            // A width or height of at least 1 avoids a zero-sized box when all corners coincide.
            // When no quad is drawn, the previous bbox is kept.
            lastTextBboxW = (bboxMaxItemX - bboxMinItemX).coerceAtLeast(1f)
            lastTextBboxH = (bboxMaxItemY - bboxMinItemY).coerceAtLeast(1f)
        }

        val renderedBounds: SubtitleRenderedBounds?
        if (bboxMinLuaX > bboxMaxLuaX || bboxMinLuaY > bboxMaxLuaY) {
            renderedBounds = null
        } else {
            val minX = bboxMinLuaX.coerceIn(0f, width.toFloat())
            val maxX = bboxMaxLuaX.coerceIn(minX, width.toFloat())
            // Bounds are flipped back to bottom-up fractions. Clamping max to at least min keeps
            // the width and height non-negative after clipping to the canvas.
            val minY = (height - bboxMaxLuaY).coerceIn(0f, height.toFloat())
            val maxY = (height - bboxMinLuaY).coerceIn(minY, height.toFloat())
            renderedBounds = SubtitleRenderedBounds(
                minX / width.toFloat(),
                minY / height.toFloat(),
                (maxX - minX) / width.toFloat(),
                (maxY - minY) / height.toFloat(),
                currentSeekTime
            )
        }
        return VertexBufferResult(quadCount, orthoMatrix, renderedBounds)
    }

    /**
     * Compute the Y coordinate at the center of the union of all visible glyph ink bboxes.
     *
     * Each glyph's ink spans y ∈ [bearingY - height, bearingY] (scaled by f1) relative to
     * the glyph's layout Y. Falls back to the layout's bounds center when no glyph is found.
     */
    private fun calculateVisibleCenterY(
        layout: TextLayoutResult,
        i: Int,
        f1: Float
    ): Float {
        var minY = Float.POSITIVE_INFINITY
        var maxY = Float.NEGATIVE_INFINITY
        for (p in layout.glyphs) {
            if (isBlankGlyph(p.codePoint, p.id)) continue
            val meta = glyphAtlas?.getGlyph(p.fontPath, p.id, p.codePoint, i) ?: continue
            val baselineY = p.y
            // The top is bearingY - height, scaled by f1 and offset from the glyph's y.
            val glyphTop = baselineY + (meta.bearingY - meta.height) * f1
            val glyphBottom = baselineY + meta.bearingY * f1
            minY = Math.min(minY, glyphTop)
            maxY = Math.max(maxY, glyphBottom)
        }
        // If no glyph has atlas metadata, minY is still +∞, so the layout's own center is used.
        return if (minY <= maxY) (minY + maxY) * 0.5f else layout.boundsCenterY
    }

    private fun calculateScaleFactor(i: Int, list: List<SubtitleOutline>): ScaleFactorResult {
        // The base size is fixed at 96, so the scale is linear. For example, i = 48 gives a scale
        // of 0.5.
        return ScaleFactorResult(96, i.toFloat() / 96f)
    }

    /** Collect the unique per-glyph prewarm keys for the text of the segment's subtitle. */
    private fun collectSegmentGlyphs(segment: AVCompositionTrackSegment, seen: HashSet<String>, out: MutableList<PrewarmGlyph>) {
        val subtitle = segment.asset.subtitle ?: return
        // Caption-input subtitles are skipped, as is an empty text or a font that fails to load.
        if (hasCaptionInput(subtitle)) return
        val text = subtitle.text
        if (text.isEmpty()) return
        if (!ensureFontLoaded(subtitle.fontPath, text)) return
        val textLayout = layoutText(text, getFontSizeInPixels(subtitle.fontSize), subtitle.lineSpacing, subtitle.letterSpacing, subtitle.alignment, subtitle.tokens, subtitle.vertical)
        for (p in textLayout.glyphs) {
            // The font path and glyph id are the key, and seen is shared by the caller. A glyph
            // reused across segments is therefore prewarmed once, with the codePoint of its first
            // occurrence.
            val key = "${p.fontPath}#${p.id}"
            if (seen.add(key)) out.add(PrewarmGlyph(p.fontPath, p.id, p.codePoint))
        }
    }

    private fun clearFBO() {
        // The FBO texture is being wiped — the cached base no longer matches it.
        baseCacheValid = false
        if (textureId != 0) {
            // The offscreen surface is made current before any GL call on the FBO.
            renderEngine.switchToOffScreenSurface()
            renderEngine.getGlHelper().bindFBO(fboId)
            GLES20.glClearColor(0f, 0f, 0f, 0f)
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT)
            renderEngine.getGlHelper().unbindFBO()
        }
    }

    /** Wraps the color-text Lua script (non-JSON) as an animation spanning the given duration. */
    private fun colorTextLuaAnim(subtitle: Subtitle, durationUs: Long): SubtitleAnimation? {
        val luaPath = subtitle.colorText?.luaPath
        if (!luaPath.isNullOrEmpty() && !luaPath.endsWith(".json", ignoreCase = true)) {
            // The duration is clamped to at least 1 µs, so a zero-length segment still gives a
            // positive duration.
            return SubtitleAnimation(durationUs.coerceAtLeast(1L), luaPath)
        }
        return null
    }

    /** Copies the layout fields of a glyph (position, metrics, indices and font). */
    private fun copyForUnderline(glyph: LuaGlyph): LuaGlyph {
        // Alpha, color and originY are not copied, so the copy keeps the defaults of a new
        // LuaGlyph.
        val copy = LuaGlyph()
        copy.x = glyph.x
        copy.y = glyph.y
        copy.rotation = glyph.rotation
        copy.fontScale = glyph.fontScale
        copy.advance = glyph.advance
        copy.lineIndex = glyph.lineIndex
        copy.sourceIndex = glyph.sourceIndex
        copy.charIndex = glyph.charIndex
        copy.charCode = glyph.charCode
        copy.codePoint = glyph.codePoint
        copy.fontPath = glyph.fontPath
        return copy
    }

}
