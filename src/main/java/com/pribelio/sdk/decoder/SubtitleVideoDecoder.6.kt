package com.pribelio.sdk.decoder

import android.graphics.Color
import android.opengl.GLES20
import android.opengl.Matrix
import com.pribelio.sdk.core.RenderEngine
import com.pribelio.sdk.lua.LuaGlyph
import com.pribelio.sdk.subtitle.GlyphAtlas
import com.pribelio.sdk.subtitle.Gradient
import com.pribelio.sdk.subtitle.RoundedRectShader
import com.pribelio.sdk.subtitle.SDFShader
import com.pribelio.sdk.subtitle.Subtitle
import com.pribelio.sdk.subtitle.SubtitleOutline
import com.pribelio.sdk.subtitle.SubtitleOutlineDistanceShader
import java.io.File
import kotlin.math.max
import kotlin.math.sqrt

class SubtitleVideoDecoder(
    private val renderEngine: RenderEngine
) : VideoDecoder {

    private var distanceFieldSupported = false
    private var fboId = 0
    private var glyphAtlas: GlyphAtlas? = null
    private var lastTextBboxMinX = 0f
    private var lastTextBboxMinY = 0f
    private var outlineDistShader: SubtitleOutlineDistanceShader? = null
    private var roundedRectShader: RoundedRectShader? = null
    private var sdfShader: SDFShader? = null
    private var textMaskFboId = 0
    private var textMaskTextureId = 0
    private var textureId = 0
    private var unionMaskTextureId = 0
    private var width = 0
    private var height = 0
    private var lastTextBboxW = 0f
    private var lastTextBboxH = 0f

    private fun renderBackgrounds(
        glyphs: List<LuaGlyph>, quadVertexCount: Int, aspectRatio: Float, effectMatrix: FloatArray,
        subtitle: Subtitle, combinedOpacityInt: Int
    ) {
        val bgGlyphs = glyphs.filter { it.backgroundTexturePath != null }
        if (bgGlyphs.isEmpty()) return

        val groups = bgGlyphs.groupBy { it.backgroundTexturePath!! }
        groups.forEach { (panelPath, groupGlyphs) ->
            renderBackgroundGroup(panelPath, groupGlyphs, quadVertexCount, aspectRatio, effectMatrix, subtitle, combinedOpacityInt)
        }
    }

    private fun renderBodyAndOutlines(
        outlines: List<SubtitleOutline>, bodyColor: Int, gradient: Gradient?,
        quadVertexCount: Int, mvpMatrix: FloatArray, aspectRatio: Float,
        isBold: Boolean, maskPath: String?, opacity: Float, animTexture: String?,
        combinedOpacityInt: Int
    ) {
        // Bold text starts from a lower threshold than regular. Each outline then lowers the
        // threshold further from this starting value.
        val bodyThreshold = if (isBold) 0.42f else 0.50f
        val layers = mutableListOf<Layer>()
        if (bodyColor != Color.TRANSPARENT) layers.add(Layer(bodyColor, bodyThreshold, animTexture ?: maskPath, gradient))
        var currentThreshold = bodyThreshold

        val fontSizeForOutline = 12 * aspectRatio
        outlines.forEach { outline ->
            val thresholdOffset = (outline.width * combinedOpacityInt / fontSizeForOutline) * 0.5f

            currentThreshold -= thresholdOffset
            if (currentThreshold < 0.01f) currentThreshold = 0.01f
            layers.add(Layer(outline.color, currentThreshold, outline.maskPath, outline.gradient))
        }
        // Layers are sorted by ascending threshold, so the lowest threshold is drawn first and
        // higher-threshold layers, such as the body, are blended over it.
        if (layers.size > 1) layers.sortBy { it.threshold }

        // Only the five lowest thresholds are drawn. When there are more layers, the highest ones,
        // including the body, are skipped.
        val layerCount = minOf(layers.size, 5)
        for (i in 0 until layerCount) {
            val layer = layers[i]

            val colorFloats = floatArrayOf(
                Color.red(layer.color) / 255f,
                Color.green(layer.color) / 255f,
                Color.blue(layer.color) / 255f,
                Color.alpha(layer.color) / 255f
            )

            val featherValue = floatArrayOf(layer.threshold)
            val distance = 0.5f - layer.threshold

            val devicePixelsPerEm = aspectRatio

            val perceptualThreshold = 0.03f / devicePixelsPerEm

            // The anti-aliasing range widens as the threshold falls below 0.5. For example,
            // aspectRatio 2 and threshold 0.42 give 0.015 * (1 + 0.08 * 2) = 0.0174.
            val aaRange = perceptualThreshold * (1.0f + max(distance, 0.0f) * 2.0f)
            var maskTexId = 0
            var maskAspect = 0f
            if (layer.maskPath != null) {
                // Only non-empty absolute paths are looked up. For any other path, maskTexId stays
                // 0.
                val info = if (layer.maskPath.isNotEmpty() && File(layer.maskPath).isAbsolute) {
                    getTextureInfoByAbsolutePath(layer.maskPath)
                } else null
                if (info != null) {
                    maskTexId = info.id
                    // maskAspect stays 0 when the texture height is 0, which avoids dividing by
                    // zero.
                    if (info.height > 0) maskAspect = info.width.toFloat() / info.height
                }

            }
            // Throws if glyphAtlas has not been set. The mask is placed using the last stored text
            // bbox.
            sdfShader?.draw(mvpMatrix, glyphAtlas!!.textureId, vertexBuffer, indexBuffer, quadVertexCount, colorFloats, featherValue, 1, aaRange, -1.0f, maskTexId, width.toFloat(), height.toFloat(), layer.gradient, opacity, floatArrayOf(lastTextBboxMinX, lastTextBboxMinY, lastTextBboxW, lastTextBboxH), maskAspect)
        }
    }

    private fun renderEffectTextMask(
        glyphs: List<LuaGlyph>, subtitle: Subtitle, mvpMatrix: FloatArray,
        quadVertexCount: Int, aspectRatio: Float, combinedOpacityInt: Int
    ) {
        // The texture and FBO are created once, at the size current on first use.
        if (textMaskTextureId == 0) {
            textMaskTextureId = renderEngine.glHelper.createTexture(width, height)
            textMaskFboId = renderEngine.glHelper.createFBO(textMaskTextureId, width, height)
        }

        val maskResult = buildVertexBuffer(glyphs, quadVertexCount, aspectRatio)
        val maskQuadCount = maskResult.quadCount

        renderEngine.glHelper.bindFBO(textMaskFboId)
        renderEngine.glHelper.setViewport(0, 0, width, height)
        renderEngine.glHelper.clearColor(0f, 0f, 0f, 0f)

        val extrudedMatrix = mvpMatrix.clone()
        // Android matrices are column-major, so indices 1, 5, 9 and 13 form the row that produces
        // y. Negating that row flips the output vertically.
        intArrayOf(1, 5, 9, 13).forEach { idx -> extrudedMatrix[idx] = -extrudedMatrix[idx] }

        // Inverted matrix for FBO vertical flip

        GLES20.glEnable(GLES20.GL_BLEND)
        // Source colour is added at full weight, so the colour is treated as premultiplied by
        // alpha.
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA)

        renderBodyAndOutlines(
            outlines = emptyList(), bodyColor = Color.WHITE, gradient = null,
            quadVertexCount = maskQuadCount, mvpMatrix = extrudedMatrix,
            aspectRatio = aspectRatio,
            isBold = subtitle.isBold,
            maskPath = null, opacity = 1.0f, animTexture = null,
            combinedOpacityInt = combinedOpacityInt
        )

        renderEngine.glHelper.unbindFBO()
    }

    private fun renderColorTokenBodies(
        glyphs: List<LuaGlyph>, subtitle: Subtitle, quadVertexCount: Int,
        aspectRatio: Float, mvpMatrix: FloatArray, combinedOpacityInt: Int
    ) {
        // Glyphs whose token has no colour are drawn first, together, with the subtitle's own
        // colour, gradient and mask.
        val defaultGlyphs = glyphs.filter { resolveToken(subtitle, it.sourceIndex)?.color == null }
        // buildVertexBuffer refills the shared vertexBuffer, so each draw must directly follow its
        // own build. The first component of the result is the quad count.
        val (defaultQuadCount) = buildVertexBuffer(defaultGlyphs, quadVertexCount, aspectRatio)
        if (defaultQuadCount > 0) {
            renderBodyAndOutlines(emptyList(), subtitle.color, subtitle.gradient, defaultQuadCount, mvpMatrix, aspectRatio, subtitle.isBold, subtitle.maskPath, subtitle.opacity, null, combinedOpacityInt)
        }

        val tokenGroups = glyphs.groupBy { resolveToken(subtitle, it.sourceIndex) }
        for ((token, tokenGlyphs) in tokenGroups) {
            // The null-colour group was already drawn above and is skipped here.
            val bodyVal = token?.color ?: continue
            val (tokenQuadCount) = buildVertexBuffer(tokenGlyphs, quadVertexCount, aspectRatio)
            if (tokenQuadCount != 0) {
                renderBodyAndOutlines(
                    emptyList(), bodyVal, null,
                    tokenQuadCount, mvpMatrix, aspectRatio,
                    token?.bold ?: subtitle.isBold,
                    null, subtitle.opacity, null, combinedOpacityInt
                )
            }
        }

        // Refills the buffer with all glyphs, so the caller is not left holding only the last
        // group's quads.
        buildVertexBuffer(glyphs, quadVertexCount, aspectRatio)
    }

    private fun renderGlyphColorBodies(
        glyphs: List<LuaGlyph>, subtitle: Subtitle, quadVertexCount: Int,
        aspectRatio: Float, mvpMatrix: FloatArray, combinedOpacityInt: Int,
        resolvedOutlines: List<SubtitleOutline>
    ) {
        var gi = 0
        while (gi < glyphs.size) {
            // A glyph colour of 0 means that glyph uses subtitle.color.
            val glyphColor = if (glyphs[gi].color != 0) glyphs[gi].color else subtitle.color
            val groupGlyphs = mutableListOf(glyphs[gi]); gi++
            while (gi < glyphs.size && (if (glyphs[gi].color != 0) glyphs[gi].color else subtitle.color) == glyphColor) {
                groupGlyphs.add(glyphs[gi]); gi++
            }
            val (groupQuadCount) = buildVertexBuffer(groupGlyphs, quadVertexCount, aspectRatio)
            if (groupQuadCount > 0) {
                renderBodyAndOutlines(resolvedOutlines, glyphColor, null, groupQuadCount, mvpMatrix, aspectRatio, subtitle.isBold, subtitle.maskPath, subtitle.opacity, null, combinedOpacityInt)
            }
        }
        buildVertexBuffer(glyphs, quadVertexCount, aspectRatio)
    }

    private fun renderMaskBand(
        subtitle: Subtitle, layout: TextLayoutResult,
        mvpMatrix: FloatArray, textBodyBboxPx: FloatArray? = null
    ) {
        val mask = subtitle.mask ?: return
        // The band is as long as the frame diagonal, so it is never shorter than any straight line
        // across the frame.
        val screenDiag = sqrt(width.toFloat() * width + height.toFloat() * height)
        val bandWidth = screenDiag
        // Text height comes from the body bbox if given, then from the layout height, then from
        // the font size.
        val textH = textBodyBboxPx?.get(3) ?: if (layout.height > 0f) layout.height else getFontSizeInPixels(subtitle.fontSize).toFloat()
        val bandHeight = textH * 1.2f
        val textCX = textBodyBboxPx?.let { it[0] + it[2] * 0.5f } ?: (width * subtitle.x)
        // Without a bbox, y is taken as 1 - subtitle.y, so subtitle.y = 0 maps to the full height.
        val textCY = textBodyBboxPx?.let { it[1] + it[3] * 0.5f } ?: (height * (1f - subtitle.y))
        val mvp = mvpMatrix.clone()
        Matrix.translateM(mvp, 0, textCX, textCY, 0f)

        val halfW = bandWidth / 2f
        val halfH = bandHeight / 2f

        val padding = 2f
        val left = -halfW - padding
        val right = halfW + padding
        val bottom = -halfH - padding
        val top = halfH + padding

        vertexBuffer.clear()
        // Corners go left-bottom, left-top, right-bottom, right-top, with 6 floats per vertex.
        // Only the first two floats carry a position.
        vertexBuffer.put(left).put(bottom).put(0f).put(0f).put(0f).put(0f)
        vertexBuffer.put(left).put(top).put(0f).put(0f).put(0f).put(0f)
        vertexBuffer.put(right).put(bottom).put(0f).put(0f).put(0f).put(0f)
        vertexBuffer.put(right).put(top).put(0f).put(0f).put(0f).put(0f)
        vertexBuffer.flip()

        roundedRectShader?.draw(mvp, vertexBuffer, indexBuffer, bandWidth, bandHeight, mask.color, 0f, subtitle.opacity * mask.alpha)
    }



    private fun renderMergedOutline(
        subtitle: Subtitle, resolvedOutlines: List<SubtitleOutline>,
        mvpMatrix: FloatArray, aspectRatio: Float, quadVertexCount: Int,
        onStripDrawn: ((Float, Any?) -> Unit)? = null
    ) {
        if (resolvedOutlines.isEmpty()) return
        // Nothing is drawn until the union mask texture exists.
        if (unionMaskTextureId == 0) return


        var currentThreshold = if (subtitle.isBold) 0.42f else 0.50f
        val fontSizeForOutline = 12 * aspectRatio

        // Collect outline info
        val outlineWidths = mutableListOf<Float>()    // cumulative px widths
        val outlineColors = mutableListOf<Int>()
        val outlineThresholds = mutableListOf<Float>()
        val outlineGradients = mutableListOf<Gradient?>()

        var cumulativePx = 0f
        for (ol in resolvedOutlines) {
            // Outlines with non-positive width are skipped, so every list below holds only
            // positive-width entries, all at the same index.
            if (ol.width <= 0f) continue
            // For example, widths 2 and 3 with quadVertexCount 4 give cumulative widths of 8 and
            // 20.
            val wPx = ol.width * quadVertexCount
            cumulativePx += wPx
            outlineWidths.add(cumulativePx)  // cumulative px from edge
            val offset = (wPx / fontSizeForOutline) * 0.5f
            currentThreshold -= offset
            if (currentThreshold < 0.01f) currentThreshold = 0.01f
            outlineThresholds.add(currentThreshold)
            outlineColors.add(ol.color)
            outlineGradients.add(ol.gradient)
        }

        if (outlineColors.isEmpty()) return

        // Expand bbox quad to cover the outer border
        val expandPx = cumulativePx + 4f
        val quadLeft = lastTextBboxMinX - expandPx
        val quadBottom = lastTextBboxMinY - expandPx
        val quadRight = lastTextBboxMinX + lastTextBboxW + expandPx
        val quadTop = lastTextBboxMinY + lastTextBboxH + expandPx

        bboxQuadBuffer.clear()
        // 8 floats per vertex, with the corner's 0/1 coordinates in floats 5 and 6 and the last
        // float always 1.
        bboxQuadBuffer.put(quadLeft).put(quadBottom).put(0f).put(0f).put(0f).put(0f).put(0f).put(1f)
        bboxQuadBuffer.put(quadLeft).put(quadTop).put(0f).put(0f).put(0f).put(1f).put(0f).put(1f)
        bboxQuadBuffer.put(quadRight).put(quadBottom).put(0f).put(0f).put(1f).put(0f).put(0f).put(1f)
        bboxQuadBuffer.put(quadRight).put(quadTop).put(0f).put(0f).put(1f).put(1f).put(0f).put(1f)
        bboxQuadBuffer.flip()

        val outlineDistShader = this.outlineDistShader
        if (distanceFieldSupported && outlineDistShader != null) {
            // Build distance field
            val dfTex = buildDistanceField(expandPx)
            // If no distance field was built, no outline is drawn.
            if (dfTex == 0) return

            renderEngine.glHelper.bindFBO(fboId)
            GLES20.glViewport(0, 0, width, height)
            GLES20.glEnable(GLES20.GL_BLEND)
            GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA)

            // Draw strips from OUTERMOST to INNERMOST for correct layering
            for (i in outlineWidths.indices.reversed()) {
                outlineDistShader.draw(
                    mvpMatrix, dfTex, bboxQuadBuffer, indexBuffer,
                    width, height, outlineWidths[i], outlineColors[i],
                    outlineGradients[i], subtitle.opacity, unionMaskTextureId
                )
                if (onStripDrawn != null) {
                    // The callback receives the cumulative width divided back by quadVertexCount.
                    onStripDrawn(outlineWidths[i] / quadVertexCount, outlineColors[i])
                }
            }
        } else {
            val sdfShader = this.sdfShader ?: return
            // Outermost level first, innermost last
            for (i in outlineColors.indices.reversed()) {
                val levelThreshold = outlineThresholds[i]
                val baseAa = 0.03f / aspectRatio
                val levelAa = baseAa * (1f + max(0.5f - levelThreshold, 0f) * 2f)

                // Texture id 0 is passed here, together with useUnionMask and the union mask
                // texture.
                sdfShader.draw(
                    mvpMatrix, 0, bboxQuadBuffer, indexBuffer, 1,
                    floatArrayOf(
                        Color.red(outlineColors[i]) / 255f,
                        Color.green(outlineColors[i]) / 255f,
                        Color.blue(outlineColors[i]) / 255f,
                        Color.alpha(outlineColors[i]) / 255f
                    ),
                    floatArrayOf(levelThreshold), 1, levelAa,
                    gradient = outlineGradients[i], opacity = subtitle.opacity,
                    useUnionMask = true, unionMaskTextureId = unionMaskTextureId
                )
                if (onStripDrawn != null) {
                    onStripDrawn(outlineWidths[i] / quadVertexCount, outlineColors[i])
                }
            }
        }
    }

}
