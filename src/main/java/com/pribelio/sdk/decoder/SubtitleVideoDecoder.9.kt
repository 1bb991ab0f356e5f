package com.pribelio.sdk.decoder

import android.opengl.GLES20
import android.opengl.Matrix
import com.pribelio.sdk.composition.AVCompositionTrackSegment
import com.pribelio.sdk.core.RenderEngine
import com.pribelio.sdk.lua.LuaGlyph
import com.pribelio.sdk.opengl.SimpleTextureShader
import com.pribelio.sdk.subtitle.GlyphAtlas
import com.pribelio.sdk.subtitle.RoundedRectShader
import com.pribelio.sdk.subtitle.Subtitle
import com.pribelio.sdk.subtitle.SubtitleAnimation
import java.io.File

class SubtitleVideoDecoder(
    private val renderEngine: RenderEngine
) : VideoDecoder {

    private var width = 0
    private var height = 0

    private var currentSeekTime: Long = 0

    private var simpleTextureShader: SimpleTextureShader? = null

    private var roundedRectShader: RoundedRectShader? = null

    private var glyphAtlas: GlyphAtlas? = null

    private var fboId = 0

    private var fontPath: String? = null

    /**
     * token 级背景矩形绘制：对每个带 `backgroundColor` 的 token 的 glyph 画一个圆角矩形。
     *
     * 几何约定：
     *  - 宽度取到同行下一个 glyph 的 x；行尾 glyph 用 (bearingX + width) * scale 兜底。
     *  - 高度 = lineHeight * 1.15 * fontScale；中心 y 对齐字形 ink 中点。
     */
    private fun renderTokenBackgrounds(
        laidOut: List<LuaGlyph>,
        subtitle: Subtitle,
        fontSize: Int,
        targetScale: Float,
        origin: FloatArray,
        lineHeight: Int
    ) {
        if (subtitle.tokens.isEmpty()) return
        val shader = roundedRectShader ?: return
        if (lineHeight <= 0) return

        for (i in laidOut.indices) {
            val glyph = laidOut[i]
            val token = resolveToken(subtitle, glyph.sourceIndex) ?: continue
            val bgColor = token.backgroundColor ?: continue
            val effectiveScale = glyph.fontScale * targetScale
            val metadata = glyphAtlas?.getGlyph(glyph.fontPath, glyph.charCode, glyph.codePoint, fontSize)

            // 宽度：到同行下一个 glyph 的起点；行尾 glyph 用本 glyph 的 advance 兜底。
            val next = if (i + 1 < laidOut.size) laidOut[i + 1] else null
            // Measuring to the next pen x includes spacing, so adjacent backgrounds on a line
            // touch without gaps.
            val width = if (next != null && next.lineIndex == glyph.lineIndex) {
                next.x - glyph.x
            } else {
                val advance = (metadata?.bearingX ?: 0) + (metadata?.width ?: 0)
                advance * effectiveScale
            }
            // Skips zero or negative widths, for example when the next glyph starts left of this
            // one.
            if (width <= 0f) continue

            // 高度 = 1.15 * lineHeight * token fontScale；中心 y 取字形 ink 中点。
            val height = lineHeight * 1.15f * glyph.fontScale
            val cx = glyph.x + width * 0.5f
            val cy = if (metadata != null) {
                // This is the vertical middle of the ink box (top = bearingY, bottom = bearingY -
                // height), scaled like the glyph.
                glyph.y + (metadata.bearingY - metadata.height / 2f) * effectiveScale
            } else {
                glyph.y
            }

            // The origin is copied per glyph so each translate and rotate starts from the shared
            // base matrix.
            val localM = origin.copyOf()
            Matrix.translateM(localM, 0, cx, cy, 0f)
            if (Math.abs(glyph.rotation) > 0.0001f) {
                Matrix.rotateM(localM, 0, glyph.rotation, 0f, 0f, 1f)
            }

            // 局部空间的几何以矩形中心为原点，半尺寸 ±w/2 / ±h/2。
            val hw = width / 2f
            val hh = height / 2f
            vertexBuffer.clear()
            // Six floats per vertex: x, y, then four zeros that this shader does not need.
            vertexBuffer.put(-hw).put(-hh).put(0f).put(0f).put(0f).put(0f)
            vertexBuffer.put(-hw).put(hh).put(0f).put(0f).put(0f).put(0f)
            vertexBuffer.put(hw).put(-hh).put(0f).put(0f).put(0f).put(0f)
            vertexBuffer.put(hw).put(hh).put(0f).put(0f).put(0f).put(0f)
            vertexBuffer.flip()

            shader.draw(
                localM,
                vertexBuffer,
                indexBuffer,
                width,
                height,
                bgColor,
                0f,
                subtitle.opacity
            )
        }
    }

    /**
     * 给带下划线的相邻 glyph 画一条横线。
     * 粗细为 lineHeight * fontScale 的 6%，位于基线下方 lineHeight * fontScale 的 22% 处。
     * [fill] 为 false 时按 [strokeWidth] 外扩、用 [strokeColor] 画描边；
     * 为 true 时支持渐变/蒙版/纯色填充。
     */
    private fun renderTokenUnderlines(
        laidOut: List<LuaGlyph>,
        subtitle: Subtitle,
        fontSize: Int,
        targetScale: Float,
        origin: FloatArray,
        lineHeight: Int,
        fill: Boolean,
        strokeWidth: Float = 0f,
        strokeColor: Int = 0,
    ) {
        // token 下划线综合判断：token.underline 优先，subtitle.underline 兜底。
        fun isUnderlined(glyph: LuaGlyph): Boolean {
            return resolveToken(subtitle, glyph.sourceIndex)?.underline ?: subtitle.underline
        }

        fun glyphColor(glyph: LuaGlyph): Int {
            val token = resolveToken(subtitle, glyph.sourceIndex)
            return token?.color ?: subtitle.color
        }

        // 单 glyph 的右缘：行内有下一个 glyph 则取其 x，否则用当前 glyph advance。
        fun glyphRight(idx: Int): Float {
            val g = laidOut[idx]
            val next = if (idx + 1 < laidOut.size) laidOut[idx + 1] else null
            if (next != null && next.lineIndex == g.lineIndex) return next.x
            val md = glyphAtlas?.getGlyph(g.fontPath, g.charCode, g.codePoint, fontSize)
            val advance = (md?.bearingX ?: 0) + (md?.width ?: 0)
            return g.x + advance * (targetScale * g.fontScale)
        }

        fun sampleGradient(colors: IntArray, t: Float): Int {
            // 按通道在两个 ARGB 颜色间线性插值
            fun lerp(c0: Int, c1: Int, f: Float, shift: Int): Int {
                val mask: Long = 0xFF
                // Each channel is masked to 0..255 after shifting, so a negative ARGB Int (alpha
                // >= 0x80) does not leak sign bits. The blend truncates toward zero.
                val ch0 = (c0.toLong() shr shift) and mask
                val ch1 = (c1.toLong() shr shift) and mask
                val v = ch0 + (ch1 - ch0) * f
                return v.toInt()
            }

            if (colors.isEmpty()) return 0
            if (colors.size == 1) return colors[0]
            val ft = t.coerceIn(0f, 1f) * (colors.size - 1)
            // Capping idx at size - 2 keeps idx + 1 in range. With 3 colours, t = 0.75 gives ft =
            // 1.5, idx = 1, f = 0.5. t = 1 gives ft = 2, idx = 1, f = 1, which is exactly
            // colors[2].
            val idx = ft.toInt().coerceAtMost(colors.size - 2)
            val f = ft - idx
            val c0 = colors[idx]
            val c1 = colors[idx + 1]
            val a = lerp(c0, c1, f, 24)
            val r = lerp(c0, c1, f, 16)
            val g = lerp(c0, c1, f, 8)
            val b = lerp(c0, c1, f, 0)
            return (a shl 24) or (r shl 16) or (g shl 8) or b
        }

        // These early exits happen before any FBO, viewport or blend state is changed.
        val shader = roundedRectShader ?: return
        if (lineHeight <= 0) return
        if (laidOut.isEmpty()) return

        renderEngine.glHelper.bindFBO(fboId)
        GLES20.glViewport(0, 0, width, height)
        GLES20.glEnable(GLES20.GL_BLEND)
        // GL_ONE as the source factor assumes the shaders output premultiplied-alpha colour.
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA)

        val gradient = subtitle.gradient
        val hasGradient = gradient != null && gradient.colors.size >= 2
        val maskPath = subtitle.maskPath
        // The mask is only looked up for fills without a usable gradient, so a gradient always
        // takes precedence. Texture id 0 means no mask.
        val maskId = if (fill && !hasGradient && !maskPath.isNullOrEmpty()) {
            val maskInfo = if (File(maskPath).isAbsolute) {
                getTextureInfoByAbsolutePath(maskPath)
            } else {
                getTextureInfo(maskPath, subtitle)
            }
            maskInfo?.id ?: 0
        } else 0
        // Without simpleTextureShader a mask is ignored and the run falls through to the
        // solid-colour path.
        val hasMask = maskId != 0 && simpleTextureShader != null

        // 全部 glyph 的 AABB，渐变与蒙版据此映射坐标
        var minX = Float.MAX_VALUE
        var maxX = -Float.MAX_VALUE
        var minY = Float.MAX_VALUE
        var maxY = -Float.MAX_VALUE
        // The AABB is only needed to map gradient or mask coordinates, so it is skipped otherwise.
        if (fill && (hasGradient || hasMask)) {
            for (glyph in laidOut) {
                val metadata = glyphAtlas?.getGlyph(glyph.fontPath, glyph.charCode, glyph.codePoint, fontSize)
                    ?: continue
                val scale = glyph.fontScale * targetScale
                val inkLeft = glyph.x + metadata.bearingX * scale
                val inkRight = metadata.width * scale + inkLeft
                // Y grows upward. Ink top is the pen y plus bearingY, and the bottom lies height
                // below it.
                val inkTop = glyph.y + metadata.bearingY * scale
                val inkBottom = inkTop - metadata.height * scale
                if (inkLeft < minX) minX = inkLeft
                if (inkRight > maxX) maxX = inkRight
                if (inkBottom < minY) minY = inkBottom
                if (inkTop > maxY) maxY = inkTop
            }
        }

        // 画一个以 m 为中心的圆角矩形，角半径为 radius。
        fun drawRect(
            m: FloatArray,
            w: Float,
            h: Float,
            color: Int,
            radius: Float
        ) {
            val hw = w * 0.5f
            val hh = h * 0.5f
            vertexBuffer.clear()
            vertexBuffer.put(-hw).put(-hh).put(0f).put(0f).put(0f).put(0f)
            vertexBuffer.put(-hw).put(hh).put(0f).put(0f).put(0f).put(0f)
            vertexBuffer.put(hw).put(-hh).put(0f).put(0f).put(0f).put(0f)
            vertexBuffer.put(hw).put(hh).put(0f).put(0f).put(0f).put(0f)
            vertexBuffer.flip()
            shader.draw(
                m,
                vertexBuffer,
                indexBuffer,
                w,
                h,
                color,
                radius,
                subtitle.opacity
            )
        }

        // 渐变在文字 AABB 上采样，用线性角向量投影 UV。支持任意 N 节点渐变。
        fun gradColorAt(px: Float, py: Float): Int {
            val grad = gradient!!
            val u = (px - minX) / Math.max(0.001f, maxX - minX)
            val v = (py - minY) / Math.max(0.001f, maxY - minY)
            // The angle is negated before projection, which reverses the rotation direction
            // relative to grad.angle.
            val rad = Math.toRadians(-grad.angle.toDouble())
            val cosA = Math.cos(rad).toFloat()
            val sinA = Math.sin(rad).toFloat()
            val du = u - 0.5f
            val dv = v - 0.5f
            val projected = du * cosA + dv * sinA
            val halfExtent = 0.5f * (Math.abs(cosA) + Math.abs(sinA))
            // halfExtent is the largest projection of a unit-square corner, so t spans 0..1
            // exactly across the AABB. Angle 0 gives cos 1, sin 0, halfExtent 0.5 and t = u, which
            // runs left to right.
            val t = ((projected + halfExtent) / (2f * Math.max(1e-6f, halfExtent))).coerceIn(0f, 1f)
            return sampleGradient(grad.colors, t)
        }

        // 收集每行内部 runs（相邻 underlined glyph 段）。
        var i = 0
        // Runs never cross lines, and i = end + 1 visits each glyph once.
        while (i < laidOut.size) {
            if (!isUnderlined(laidOut[i])) {
                i++
                continue
            }
            val firstGlyph = laidOut[i]
            val lineIdx = firstGlyph.lineIndex

            // 找紧邻的最后一个 underlined glyph（同行）
            var end = i
            var right = glyphRight(i)
            while (end + 1 < laidOut.size && laidOut[end + 1].lineIndex == lineIdx &&
                isUnderlined(laidOut[end + 1])) {
                end++
                right = glyphRight(end)
            }

            // The run starts at the first glyph's pen x, not its ink left edge.
            val left = firstGlyph.x
            val w = right - left
            if (w > 0f) {
                val lineH = lineHeight * firstGlyph.fontScale
                val thickness = lineH * 0.06f
                val offsetBelowBaseline = lineH * 0.22f
                // Y is up, so subtracting moves the line below the baseline. Example: lineHeight
                // 40, fontScale 1 gives thickness 2.4 centred 8.8 below the baseline.
                val baselineY = firstGlyph.y - offsetBelowBaseline
                val cx = (left + right) * 0.5f
                val localM = origin.copyOf()
                Matrix.translateM(localM, 0, cx, baselineY, 0f)
                if (Math.abs(firstGlyph.rotation) > 0.0001f) {
                    Matrix.rotateM(localM, 0, firstGlyph.rotation, 0f, 0f, 1f)
                }

                if (!fill) {
                    // 描边：按 strokeWidth 外扩，角半径取短边一半
                    val expand = strokeWidth * lineH * 2f
                    val strokeW = w + expand
                    val strokeH = thickness + expand
                    drawRect(localM, strokeW, strokeH, strokeColor, Math.min(strokeW, strokeH) * 0.5f)
                } else if (hasGradient) {
                    // 渐变下划线：按 glyph 分割画，每段用文字 AABB 采样渐变
                    for (gi in i..end) {
                        val g = laidOut[gi]
                        val gl = g.x
                        val gr = glyphRight(gi)
                        val gw = gr - gl
                        if (gw <= 0f) continue
                        val gh = g.fontScale * lineHeight * 0.06f
                        val ggcx = (gl + gr) * 0.5f
                        val ggcy = g.y - g.fontScale * lineHeight * 0.22f
                        val gm = origin.copyOf()
                        Matrix.translateM(gm, 0, ggcx, ggcy, 0f)
                        if (Math.abs(g.rotation) > 0.0001f) {
                            Matrix.rotateM(gm, 0, g.rotation, 0f, 0f, 1f)
                        }
                        drawRect(gm, gw, gh, gradColorAt(ggcx, ggcy), 0f)
                    }
                } else if (hasMask) {
                    // 蒙版下划线：单个矩形，自定义 UV 映射到 mask
                    val hh = thickness / 2f
                    val invW = 1f / Math.max(0.001f, maxX - minX)
                    val invH = 1f / Math.max(0.001f, maxY - minY)
                    val u0 = (left - minX) * invW
                    val u1 = (right - minX) * invW
                    // v 沿屏幕向上递增：y=minY 时 v=0，y=maxY 时 v=1
                    val v0 = ((baselineY - hh - minY) * invH).coerceIn(0f, 1f)
                    val v1 = ((baselineY + hh - minY) * invH).coerceIn(0f, 1f)

                    val hw = w / 2f
                    vertexBuffer.clear()
                    // 局部坐标 ±hw / ±hh，UV 映射到 mask 纹理
                    vertexBuffer.put(-hw).put(hh).put(u0).put(v1).put(0f).put(0f)
                    vertexBuffer.put(hw).put(hh).put(u1).put(v1).put(0f).put(0f)
                    vertexBuffer.put(-hw).put(-hh).put(u0).put(v0).put(0f).put(0f)
                    vertexBuffer.put(hw).put(-hh).put(u1).put(v0).put(0f).put(0f)
                    vertexBuffer.flip()
                    // The whole run uses the first glyph's rotation.
                    simpleTextureShader?.draw(localM, maskId, vertexBuffer, indexBuffer, 1, subtitle.opacity)
                } else {
                    // 纯色路径：一个 rect，复用 roundedRect shader
                    drawRect(localM, w, thickness, glyphColor(firstGlyph), 0f)
                }
            }
            i = end + 1
        }
    }

    /**
     * 当前帧生效的 Lua 动画及其起始时间：出场期内取出场动画，入场期内取入场动画，
     * 否则依次取循环动画、普通动画；luaPath 为空的动画跳过。
     */
    private fun resolveActiveLuaAnimation(
        subtitle: Subtitle,
        segment: AVCompositionTrackSegment
    ): Pair<SubtitleAnimation, Long>? {
        val startUs = segment.targetStartTimeUs
        val endUs = segment.targetTimeRange.end
        // Clamped so an inverted range counts as zero length.
        val durationUs = (endUs - startUs).coerceAtLeast(0L)
        val elapsedUs = currentSeekTime - startUs

        subtitle.outgoingAnimation?.takeIf { it.luaPath.isNotEmpty() }?.let { anim ->
            val duration = anim.duration
            // Outgoing is checked before incoming, so it wins when both windows overlap on a short
            // segment. Example: segment 0..3,000,000 us with a 500,000 us outgoing animation
            // becomes active at elapsed 2,500,000 and is timed from endUs - duration = 2,500,000.
            if (duration > 0L && elapsedUs >= durationUs - duration) {
                return anim to (endUs - duration)
            }
        }
        subtitle.incomingAnimation?.takeIf { it.luaPath.isNotEmpty() }?.let { anim ->
            val duration = anim.duration
            // Incoming applies only while elapsed time is within its own duration and starts at
            // the segment start. A zero duration disables it.
            if (duration > 0L && elapsedUs < duration) {
                return anim to startUs
            }
        }
        // Loop and plain animations cover the whole segment from startUs. The loop animation takes
        // precedence.
        subtitle.loopAnimation?.takeIf { it.luaPath.isNotEmpty() }?.let { anim ->
            return anim to startUs
        }
        subtitle.animation?.takeIf { it.luaPath.isNotEmpty() }?.let { anim ->
            return anim to startUs
        }
        return null
    }
}
