package com.pribelio.sdk.decoder

import com.pribelio.sdk.composition.AVCompositionTrackSegment
import com.pribelio.sdk.lua.LuaContextManager
import com.pribelio.sdk.lua.LuaGlyph
import com.pribelio.sdk.opengl.OpenGLShaderExecutor
import com.pribelio.sdk.opengl.SimpleTextureShader
import com.pribelio.sdk.subtitle.GlyphAtlas
import com.pribelio.sdk.subtitle.Subtitle
import com.pribelio.sdk.subtitle.SubtitleCaption

import java.io.File

import kotlin.math.abs

class SubtitleVideoDecoder : VideoDecoder {

    // GPU 字体图集，查询字形度量。
    private var glyphAtlas: GlyphAtlas? = null

    // 单纹理四边形绘制器。
    private var simpleTextureShader: SimpleTextureShader? = null

    private var shaderExecutor: OpenGLShaderExecutor? = null
    private var scalarIndices: IntArray? = null
    private var width: Int = 0
    private var height: Int = 0

    // ── 每个片段的脚本滚动状态 ──
    private var currentSeekTime: Long = 0L
    private var currentCaptionEffectArgs: Map<String, String>? = null
    private var captionIntervals: List<SubtitleCaption>? = null
    private var captionGlyphInput: CaptionGlyphInput? = null
    private var captionGeneration: Long = 0L
    private var captionEffectBounds: FloatArray? = null

    // ── 下划线状态 ──
    private var underlineGlyphs: List<LuaGlyph>? = null

    /**
     * Warms the atlas for one segment and returns how many glyphs it fetched. seenKeys is shared
     * by the caller, so each font and glyph pair is fetched once. Returns 0 for a missing
     * subtitle, caption-driven input, empty text or a font that fails to load.
     */
    internal fun prewarmSegment(segment: AVCompositionTrackSegment, seenKeys: HashSet<String>): Int {
        val subtitle = segment.asset.subtitle ?: return 0
        if (hasCaptionInput(subtitle)) return 0
        val text = subtitle.text
        if (text.isEmpty()) return 0
        if (!ensureFontLoaded(subtitle.fontPath, text)) return 0
        ensureResourcesInitialized()

        val fontSizePx = getFontSizeInPixels(subtitle.fontSize)
        val (scaleFactor, _) = calculateScaleFactor(fontSizePx, subtitle.outlines)
        val layoutResult = layoutText(
            text,
            fontSizePx,
            subtitle.lineSpacing,
            subtitle.letterSpacing,
            subtitle.alignment,
            subtitle.tokens,
            subtitle.vertical
        )
        var warmed = 0
        for (pos in layoutResult.glyphs) {
            // Key such as "a.ttf#42"; the same glyph id in two fonts counts as two entries.
            val key = "${pos.fontPath}#${pos.id}"
            if (seenKeys.add(key)) {
                glyphAtlas?.getGlyph(pos.fontPath, pos.id, pos.codePoint, scaleFactor)
                warmed++
            }
        }
        return warmed
    }

    // ==================== 用户 Lua 自定义效果 ====================

    /**
     * 运行 Lua 的 onLayout 方法得到可见字形，
     * 然后应用逐字形变换。
     */
    private fun prepareCaptionGlyphs(
        subtitle: Subtitle,
        layoutResult: TextLayoutResult,
        segment: AVCompositionTrackSegment,
        scaleFactor: Int,
        scale: Float
    ): List<LuaGlyph> {
        val anim = subtitle.animation ?: return emptyList()
        val ctx = LuaContextManager.getContext(anim.luaPath) ?: return emptyList()
        ctx.setCanvasSize(width, height)
        shaderExecutor?.let { ctx.setShaderExecutor(it) }
        val fontPx = getFontSizeInPixels(subtitle.fontSize).toFloat()
        // A new list with equal content only swaps the reference. The generation, and so
        // layoutKey, changes only when the captions really differ.
        if (captionIntervals !== anim.captions) {
            if (captionIntervals != anim.captions) captionGeneration++
            captionIntervals = anim.captions
        }
        // Built from the first layout and then reused for later frames; beginFrame refreshes it
        // per frame.
        val captionInput = captionGlyphInput
            ?: CaptionGlyphInput(layoutResult.glyphs, scalarIndices).also { captionGlyphInput = it }
        captionInput.beginFrame(subtitle, fontPx)
        val context = anim.args + mapOf(
            "baseFont" to subtitle.fontSize.toString(),
            "positionX" to subtitle.x.toString(),
            "positionY" to subtitle.y.toString(),
            "textColor" to subtitle.color.toString(),
            "textOpacity" to subtitle.opacity.toString(),
            "layoutKey" to "${System.identityHashCode(this)}:$captionGeneration"
        )
        currentCaptionEffectArgs = context
        val result = ctx.onLayout(
            captionInput,
            (currentSeekTime / 1E6).toFloat(),
            (segment.targetStartTimeUs / 1E6).toFloat(),
            (segment.targetTimeRange.end / 1E6).toFloat(),
            (anim.duration / 1E6).toFloat(),
            context,
            anim.captions
        )
        captionEffectBounds = result?.bounds
        // With no result or no visible list, every glyph is shown in input order.
        val visibleIndices = result?.visibleGlyphs ?: captionInput.indices.toList()
        val converted = ArrayList<LuaGlyph>()

        for (index in visibleIndices) {
            val g = captionInput[index]
            // Glyphs with non-finite values or zero or negative alpha are dropped, not drawn.
            if (!g.x.isFinite() || !g.y.isFinite() ||
                !g.scaleX.isFinite() || !g.scaleY.isFinite() ||
                !g.alpha.isFinite() || g.alpha <= 0f
            ) continue
            if (isBlankGlyph(g.codePoint, g.charCode)) continue
            val glyphMeta = glyphAtlas?.getGlyph(g.fontPath, g.charCode, g.codePoint, scaleFactor) ?: continue
            val glyphScale = g.fontScale * scale
            // 缩放围绕锚点进行，因此按缩放量平移位置
            val anchorOffsetX = (glyphMeta.bearingX + glyphMeta.width * g.anchorX) * glyphScale
            val anchorOffsetY = (-glyphMeta.bearingY + glyphMeta.height * g.anchorY) * glyphScale
            // Scaling is about the anchor, so the position moves by (scale - 1) times the anchor
            // offset.
            g.x += (g.scaleX - 1f) * anchorOffsetX
            // Flips Y to bottom-up, e.g. height 1080 and y 100 give 980 when scaleY is 1.
            g.y = height - (g.y + (g.scaleY - 1f) * anchorOffsetY)
            g.originX = g.x
            g.originY = g.y
            // The Y flip mirrors the plane, so rotation angles change sign.
            g.rotation = -g.rotation
            g.rotationX = -g.rotationX
            g.width = glyphMeta.width * glyphScale
            g.height = glyphMeta.height * glyphScale
            g.centerOffsetX = (glyphMeta.bearingX + glyphMeta.width * 0.5f) * glyphScale
            g.centerOffsetY = (glyphMeta.bearingY - glyphMeta.height * 0.5f) * glyphScale
            // 0 is the same value prepareLuaGlyphs uses when no token sets a colour.
            if (g.color == subtitle.color) g.color = 0
            // Visible indices must be valid in layoutResult.glyphs as well as in captionInput.
            g.sourceIndex = layoutResult.glyphs[index].sourceIndex
            converted += g
        }
        // Copied before animation runs, so underlines use the laid-out positions; empty when
        // nothing is underlined.
        val underlineSnapshot = if (subtitle.underline || subtitle.tokens.any { it.underline == true }) {
            converted.map { copyForUnderline(it) }
        } else emptyList()
        underlineGlyphs = underlineSnapshot

        // Here subtitle.animation drives onLayout, so it is not counted as an extra animation.
        val hasAnimations = subtitle.incomingAnimation != null || subtitle.loopAnimation != null ||
            subtitle.outgoingAnimation != null || colorTextLuaAnim(subtitle, 1L) != null
        if (hasAnimations) {
            applyLuaAnimation(converted, subtitle, segment)
        }

        return converted
    }

    private fun prepareLuaGlyphs(
        subtitle: Subtitle,
        layoutResult: TextLayoutResult,
        segment: AVCompositionTrackSegment,
        scaleFactor: Int,
        scale: Float
    ): List<LuaGlyph> {
        if (hasCaptionInput(subtitle)) return prepareCaptionGlyphs(subtitle, layoutResult, segment, scaleFactor, scale)
        // 以字幕位置为中心，计算布局的平移量
        val layoutWidth = layoutResult.width
        // Centres the layout on subtitle.x, e.g. width 1920, x 0.5 and layout 400 give 760.
        val translateX = width * subtitle.x - layoutWidth / 2f
        val visibleCenterY = calculateVisibleCenterY(layoutResult, scaleFactor, scale)
        // subtitle.y is measured from the top, e.g. y 0.25 on 1080 gives 810 minus the visible
        // centre.
        val translateY = height * (1f - subtitle.y) - visibleCenterY

        val glyphs = ArrayList<LuaGlyph>()
        var charIndex = 0
        for (pos in layoutResult.glyphs) {
            val lg = LuaGlyph()
            lg.x = pos.x + translateX
            lg.y = pos.y + translateY
            lg.originX = lg.x
            lg.originY = lg.y
            val glyphMeta = glyphAtlas?.getGlyph(pos.fontPath, pos.id, pos.codePoint, scaleFactor)
            // A glyph missing from the atlas is kept with zero size, unlike the caption path,
            // which skips it.
            lg.width = (glyphMeta?.width ?: 0) * scale
            lg.height = (glyphMeta?.height ?: 0) * scale
            val effectiveScale = pos.fontScale * scale
            lg.centerOffsetX = ((glyphMeta?.bearingX ?: 0) + (glyphMeta?.width ?: 0) * 0.5f) * effectiveScale
            lg.centerOffsetY = -((glyphMeta?.bearingY ?: 0) - (glyphMeta?.height ?: 0) * 0.5f) * effectiveScale
            lg.scaleX = 1f
            lg.scaleY = 1f
            lg.fontScale = pos.fontScale
            lg.rotation = 0f
            lg.alpha = 1f
            // The first token whose [charStart, charEnd) range holds the glyph wins.
            val glyphToken = subtitle.tokens.firstOrNull { token ->
                pos.sourceIndex >= token.charStart && pos.sourceIndex < token.charEnd
            }
            lg.color = glyphToken?.color ?: 0
            lg.charIndex = charIndex
            lg.sourceIndex = pos.sourceIndex
            lg.charCode = pos.id
            lg.codePoint = pos.codePoint
            lg.fontPath = pos.fontPath
            lg.lineIndex = pos.lineIndex
            lg.advance = pos.advance
            lg.isItalic = glyphToken?.italic ?: subtitle.isItalic
            glyphs += lg
            charIndex++
        }
        val underlineSnapshot = if (subtitle.underline || subtitle.tokens.any { it.underline == true }) {
            glyphs.map { copyForUnderline(it) }
        } else {
            emptyList()
        }
        underlineGlyphs = underlineSnapshot
        // Unlike the caption path, a set subtitle.animation alone is enough to run
        // applyLuaAnimation.
        val noAnimation =
            subtitle.animation == null &&
                subtitle.incomingAnimation == null &&
                subtitle.loopAnimation == null &&
                subtitle.outgoingAnimation == null &&
                colorTextLuaAnim(subtitle, 1L) == null
        if (noAnimation) {
            return glyphs
        }
        applyLuaAnimation(glyphs, subtitle, segment)
        return glyphs
    }

    private fun renderBackgroundGroup(
        path: String,
        glyphs: List<LuaGlyph>,
        scaleFactor: Int,
        scale: Float,
        mvpMatrix: FloatArray,
        line: Subtitle,
        globalOpacity: Int
    ) {
        // If the texture cannot be found, nothing in this group is drawn.
        val texInfo = (if (File(path).isAbsolute) {
            getTextureInfoByAbsolutePath(path)
        } else {
            getTextureInfo(path, line)
        }) ?: return
        val textureId = texInfo.id

        for (g in glyphs) {
            if (isBlankGlyph(g.codePoint, g.charCode)) continue
            val glyphMeta = glyphAtlas?.getGlyph(g.fontPath, g.charCode, g.codePoint, scaleFactor) ?: continue
            
            // 1. 字符矩形（相对字形原点）
            val gx = glyphMeta.bearingX * scale
            val gy = (glyphMeta.bearingY - glyphMeta.height) * scale
            val gw = glyphMeta.width * scale
            val gh = glyphMeta.height * scale
            val gcx = gx + gw / 2f
            val gcy = gy + gh / 2f

            // 2. 计算背景框宽高 (gbw, gbh) 和中心坐标 (gbCx, gbCy)
            var gbw: Float
            var gbh: Float
            var gbCx: Float
            var gbCy: Float
            
            if (g.backgroundRectWidth > 0f && texInfo.width > 0 && texInfo.height > 0) {
                // 使用预设的背景框
                val texW = texInfo.width.toFloat()
                val texH = texInfo.height.toFloat()
                var rw = g.backgroundRectWidth
                var rh = g.backgroundRectHeight
                var rx = g.backgroundRectX
                var ry = g.backgroundRectY
                
                // Values of 1 or less are fractions of the texture, e.g. 0.5 of 200 px is 100 px.
                val isAbsolutePixel = rw > 1f || rh > 1f
                if (!isAbsolutePixel) {
                    rw *= texW; rh *= texH; rx *= texW; ry *= texH
                }
                
                // Keeps the ratio below finite when the rectangle has zero size.
                rw = rw.coerceAtLeast(0.0001f)
                rh = rh.coerceAtLeast(0.0001f)
                
                // 使用最大值作为等比例，确保“完全包含”字符
                val ratio = maxOf(gw / rw, gh / rh)
                gbw = texW * ratio
                gbh = texH * ratio
                
                // 根据中心点的差异反向偏移
                val cx = rx + rw / 2f
                val cy = ry + rh / 2f
                gbCx = gcx - (cx - texW / 2f) * ratio
                gbCy = gcy + (cy - texH / 2f) * ratio // 原生OpenGL Y轴向上
            } else {
                // 兜底方案：使用通用scaleX/scaleY和OffSet
                if (texInfo.width > 0 && texInfo.height > 0) {
                    val aspect = texInfo.width.toFloat() / texInfo.height
                    // Equal scales follow the texture's aspect ratio instead of the glyph's.
                    if (abs(g.backgroundScaleX - g.backgroundScaleY) < 0.001f) {
                        // 当 scaleX 和 scaleY 相等时，强制保持图片原始纵横比
                        gbh = gh * g.backgroundScaleY
                        gbw = gbh * aspect
                    } else {
                        gbw = gw * g.backgroundScaleX
                        gbh = gh * g.backgroundScaleY
                    }
                } else {
                    gbw = gw * g.backgroundScaleX
                    gbh = gh * g.backgroundScaleY
                }
                // Offsets are in units of the larger background side.
                val gsize = maxOf(gbw, gbh)
                gbCx = gcx + g.backgroundOffsetX * gsize
                gbCy = gcy + g.backgroundOffsetY * gsize
            }

            // 3. 构建四边形顶点（确定背景矩形的四个角）
            val xl = gbCx - gbw / 2f; val xr = xl + gbw
            val yb = gbCy - gbh / 2f; val yt = yb + gbh
            val p0 = floatArrayOf(xl, yt); val p1 = floatArrayOf(xl, yb)
            val p2 = floatArrayOf(xr, yb); val p3 = floatArrayOf(xr, yt)

            // Corners take the glyph's own transform about the glyph centre.
            transformPoint(p0, g, gcx, gcy, 1f)
            transformPoint(p1, g, gcx, gcy, 1f)
            transformPoint(p2, g, gcx, gcy, 1f)
            transformPoint(p3, g, gcx, gcy, 1f)

            val quad = TransformedQuad(p0, p1, p2, p3)
            val bLeft = 0f; val bRight = 1f; val bBottom = 0f; val bTop = 1f

            // Clamped so that opacity or alpha values over 1 cannot brighten the quad.
            val finalOpacity = (line.opacity * g.alpha).coerceIn(0f, 1f)

            // Six floats per vertex: x, y, u, v and two zeros. Bottom corners get v = 1, so the
            // texture is flipped vertically.
            getVertexBuffer().clear()
            getVertexBuffer().put(quad.p1[0]).put(quad.p1[1]).put(bLeft).put(bTop)
                       .put(0f).put(0f)
            getVertexBuffer().put(quad.p2[0]).put(quad.p2[1]).put(bRight).put(bTop)
                       .put(0f).put(0f)
            getVertexBuffer().put(quad.p0[0]).put(quad.p0[1]).put(bLeft).put(bBottom)
                       .put(0f).put(0f)
            getVertexBuffer().put(quad.p3[0]).put(quad.p3[1]).put(bRight).put(bBottom)
                       .put(0f).put(0f)
            getVertexBuffer().flip()

            simpleTextureShader?.draw(
                mvpMatrix, textureId, getVertexBuffer(), getIndexBuffer(), 1, finalOpacity
            )
        }
    }
}
