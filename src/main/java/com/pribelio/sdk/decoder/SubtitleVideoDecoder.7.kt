package com.pribelio.sdk.decoder

import android.graphics.Color
import android.opengl.Matrix
import com.pribelio.sdk.lua.LuaGlyph
import com.pribelio.sdk.opengl.SimpleTextureShader
import com.pribelio.sdk.subtitle.GlyphAtlas
import com.pribelio.sdk.subtitle.RoundedRectShader
import com.pribelio.sdk.subtitle.SDFShader
import com.pribelio.sdk.subtitle.Shadow
import com.pribelio.sdk.subtitle.Subtitle
import kotlin.math.cos
import kotlin.math.sin

class SubtitleVideoDecoder : VideoDecoder {

    private var glyphAtlas: GlyphAtlas? = null
    private var roundedRectShader: RoundedRectShader? = null
    private var sdfShader: SDFShader? = null
    private var simpleTextureShader: SimpleTextureShader? = null
    private var textureId = 0
    private var unionMaskSupported = false           // 是否支持并集 Mask

    // 内部画布尺寸
    private var width = 0
    private var height = 0

    private fun renderSingleShadow(
        shadow: Shadow,
        indexCount: Int,
        baseMatrix: FloatArray,
        scaleFactor: Float,
        isBold: Boolean,
        alpha: Float,
        fontSizePx: Int
    ) {
        // 角度顺时针为正对应屏幕内角度逆时针，需要取负
        val angleRad = Math.toRadians(-shadow.angle.toDouble())
        // 距离为相对值 × 字号像素
        val offsetPx = (shadow.distance * fontSizePx).toDouble()
        // With distance 0.1 and a 40 px font the offset is 4 px; angle 0 gives (4, 0), angle 90
        // gives (0, -4) because the angle is negated.
        val dx = (cos(angleRad) * offsetPx).toFloat()
        val dy = (offsetPx * sin(angleRad)).toFloat()
        // Cloned so the caller's matrix is left untouched for the layers drawn after this one.
        val m = baseMatrix.clone()
        Matrix.translateM(m, 0, dx, dy, 0f)
        val r = Color.red(shadow.color) / 255f
        val g = Color.green(shadow.color) / 255f
        val b = Color.blue(shadow.color) / 255f
        val a = Color.alpha(shadow.color) / 255f
        val color = floatArrayOf(r, g, b, a)
        val thresh = if (isBold) 0.42f else 0.5f
        // 阴影模糊值加上随缩放变化的基础扩张
        val blur = 0.03f / scaleFactor + shadow.blur
        // Arguments after the safe call are evaluated only when sdfShader is set, so the atlas
        // must be non-null whenever the shader is, or this throws.
        sdfShader?.draw(
            modelMatrix = m,
            textureId = glyphAtlas!!.textureId,
            vertexBuffer = getVertexBuffer(),
            indexBuffer = getIndexBuffer(),
            indexCount = indexCount,
            color = color,
            params = floatArrayOf(thresh),
            subpixel = 1,
            blur = blur,
            dilation = -1f,
            width = width,
            height = height,
            alpha = alpha
        )
    }

    /** 渲染子标题分层 */
    private fun renderSubtitleLayers(
        subtitle: Subtitle,
        baseMatrix: FloatArray,
        baseScaleFactor: Float,
        scaleRatio: Float,
        positions: MutableList<LuaGlyph>
    ) {
        if (subtitle.layers.isEmpty()) {
            // 没有分层则直接返回
            return
        }

        val baseFontSizePx = getFontSizeInPixels(subtitle.fontSize)

        // 渲染每个子标题分层
        subtitle.layers.reversed().forEach { layer ->
            // 按 distance 放大本层字号（可以是小数）
            val layerDistanceScale = layer.distance + 1f
            // Layers are iterated in reverse, so the first layer is drawn last and ends up on top.
            // A distance of 0.5 on a 40 px base gives a 60 px layer.
            val layerFontSizePx = baseFontSizePx * layerDistanceScale
            val (layerScaleFactorUsed, _) = calculateScaleFactor(layerFontSizePx.toInt(), layer.outlines)
            val layerScaleRatio = layerFontSizePx / layerScaleFactorUsed
            // 使用子标题分层的距离来生成顶点数据
            val (layerIndexCount, _) = buildVertexBuffer(
                positions,
                layerScaleFactorUsed,
                baseFontSizePx.toFloat() / layerScaleFactorUsed,
                layerDistanceScale
            )

            // A zero index count means the layer produced no glyph geometry, so its shadow,
            // outline and body are all skipped.
            if (layerIndexCount != 0) {
                val layerBaseMatrix = baseMatrix.clone()
                android.opengl.Matrix.translateM(layerBaseMatrix, 0, baseScaleFactor, scaleRatio, 0f)
                // 使用水平和垂直偏移实现平移（转换为像素单位）
                val offsetX = layer.offsetX * baseFontSizePx // 水平偏移（+表示右移，-表示左移）
                val offsetY = layer.offsetY * baseFontSizePx // 垂直偏移（+表示下移，-表示上移）
                // Offsets are multiples of the base font size, so offsetY 0.5 at 40 px moves the
                // layer 20 px down.
                android.opengl.Matrix.translateM(layerBaseMatrix, 0, offsetX, -offsetY, 0f) // Y轴取反以匹配常规坐标系
                android.opengl.Matrix.translateM(layerBaseMatrix, 0, -baseScaleFactor, -scaleRatio, 0f)

                // 1. 渲染阴影
                layer.shadow?.let { shadow ->
                    renderSingleShadow(shadow, layerIndexCount, layerBaseMatrix, layerScaleRatio, subtitle.isBold, subtitle.opacity, baseFontSizePx)
                }

                // 2. 渲染合并描边
                if (layer.outlines.isNotEmpty() && unionMaskSupported) {
                    // 生成并集 Mask（按 glyph mesh 轮廓）
                    buildUnionMask(layerBaseMatrix, layerIndexCount)
                    // The order is shadow, then outline, then body, so each later pass covers the
                    // earlier one. The body is then given no outlines, so they are not drawn
                    // twice.
                    renderMergedOutline(subtitle, layer.outlines, layerBaseMatrix, layerScaleRatio, baseFontSizePx)
                }

                // 3. 渲染正文；描边已合并绘制时正文不再带描边
                renderBodyAndOutlines(
                    if (layer.outlines.isNotEmpty() && unionMaskSupported) emptyList() else layer.outlines,
                    layer.color,
                    null,
                    layerIndexCount,
                    layerBaseMatrix,
                    layerScaleRatio,
                    subtitle.isBold,
                    null,
                    subtitle.opacity,
                    null,
                    baseFontSizePx
                )
            }
        }

        // 恢复原始字体大小
        if (subtitle.layers.isNotEmpty()) {
            // The layer passes rebuilt the vertex buffer at layer sizes. It is rebuilt at the main
            // size so that later draws of the main text use the correct geometry.
            val (mainScaleFactorUsed, mainScaleRatio) = calculateScaleFactor(baseFontSizePx, subtitle.outlines)
            buildVertexBuffer(positions, mainScaleFactorUsed, mainScaleRatio)
        }
    }

    /** 渲染文字底板 */
    private fun renderTextBackground(subtitle: Subtitle, layoutInfo: TextLayoutResult, baseMatrix: FloatArray, absoluteRect: FloatArray? = null) {
        val background = subtitle.background ?: return

        // 计算文字区域中心
        val textX: Float = absoluteRect?.let { it[0] + it[2] * 0.5f } ?: (width * subtitle.x)
        // The absolute rect is (x, y, w, h). Without it, y is normalized from the bottom, so y 0.2
        // on a 1080 px canvas gives 864.
        val textY: Float = absoluteRect?.let { it[1] + it[3] * 0.5f } ?: (height * (1f - subtitle.y))
        // 如果使用排版引擎结果（绝对矩形），直接用其宽高；否则退回到文本测量
        val baseTextWidth = absoluteRect?.get(2) ?: layoutInfo.width
        val baseTextHeight = absoluteRect?.get(3) ?: layoutInfo.height

        val fontSizePx = getFontSizeInPixels(subtitle.fontSize)

        // 计算文字板的大小（基于字号）
        val paddingLeftRight = 0.3f // 左右边距
        val paddingTopBottom = 0.1f // 上下边距
        // 底板的左右/上下边距（以字号比例表示）
        val bgHorizontalPadding = background.horizontalPadding
        val bgVerticalPadding = background.verticalPadding

        // The base padding and the background padding both scale with font size. A 300 px text at
        // 40 px with padding 0.2 gives 300 + 40 × 0.5 = 320.
        val backgroundWidth = baseTextWidth + fontSizePx * (paddingLeftRight + bgHorizontalPadding)
        val backgroundHeight = baseTextHeight + fontSizePx * (paddingTopBottom + bgVerticalPadding)

        // 应用偏移（左右、上下）
        val offsetX = background.offsetX
        val offsetY = background.offsetY

        val finalX = textX + offsetX * fontSizePx
        val finalY = textY + offsetY * fontSizePx

        val halfWidth = backgroundWidth / 2f
        val halfHeight = backgroundHeight / 2f

        // 构建矩阵
        val bgMatrix = baseMatrix.clone()
        Matrix.translateM(bgMatrix, 0, finalX, finalY, 0f)

        // 构建顶点数据，裁剪矩形向外扩 2 像素
        val pad = 2f // 像素
        // The quad is 2 px larger on each side than the width and height given to the shader.
        val xMin = -halfWidth - pad
        val yMin = -halfHeight - pad
        val xMax = halfWidth + pad
        val yMax = halfHeight + pad
        getVertexBuffer().clear()
        getVertexBuffer().put(xMin).put(yMin).put(0f).put(0f).put(0f).put(0f)
        getVertexBuffer().put(xMin).put(yMax).put(0f).put(0f).put(0f).put(0f)
        getVertexBuffer().put(xMax).put(yMin).put(0f).put(0f).put(0f).put(0f)
        getVertexBuffer().put(xMax).put(yMax).put(0f).put(0f).put(0f).put(0f)
        getVertexBuffer().flip()

        roundedRectShader?.draw(
            modelMatrix = bgMatrix,
            vertexBuffer = getVertexBuffer(),
            indexBuffer = getIndexBuffer(),
            width = backgroundWidth,
            height = backgroundHeight,
            color = background.color,
            radius = background.cornerRadius * minOf(backgroundWidth, backgroundHeight),
            alpha = subtitle.opacity
        )
    }

    /** 渲染文本背景图 - 图片等比缩放填充文字区域，保持原始比例 */
    private fun renderTextBackgroundImage(subtitle: Subtitle, layoutInfo: TextLayoutResult, baseMatrix: FloatArray, absoluteRect: FloatArray? = null) {
        val textBgImage = subtitle.textBackgroundImage ?: return
        if (textBgImage.imagePath.isEmpty()) return

        // 获取纹理
        val textureInfo = getTextureInfoByAbsolutePath(textBgImage.imagePath) ?: return
        // This guard and the coerceAtLeast below keep the divisions in the scale step away from
        // zero.
        if (textureInfo.width <= 0 || textureInfo.height <= 0) return

        // 计算最终显示区域
        val textX: Float = absoluteRect?.let { it[0] + it[2] * 0.5f } ?: (width * subtitle.x)
        val textY: Float = absoluteRect?.let { it[1] + it[3] * 0.5f } ?: (height * (1f - subtitle.y))

        val baseTextWidth = absoluteRect?.get(2) ?: layoutInfo.width
        val baseTextHeight = absoluteRect?.get(3) ?: layoutInfo.height

        // 字模空间显示矩形（归一化坐标）
        val normalizedRectWidth = (textBgImage.textRectWidth).coerceAtLeast(0.0001f)
        val normalizedRectHeight = (textBgImage.textRectHeight).coerceAtLeast(0.0001f)

        // 建立"字模空间→可视文字区域"的等比缩放（不改变图片原始像素宽高比）
        val visibleWidthBase = (baseTextWidth * 1.0f)
        val visibleHeightBase = (baseTextHeight * 1.0f)
        val widthScale = visibleWidthBase / (normalizedRectWidth * textureInfo.width)
        val heightScale = visibleHeightBase / (normalizedRectHeight * textureInfo.height)

        // 使用较大的缩放因子以保证可见区域尺寸不缩小，从而四边不出现空白
        val uniformScale = maxOf(widthScale, heightScale)

        // 等比缩放后的实际宽高
        val baseImageWidth = textureInfo.width * uniformScale
        val baseImageHeight = textureInfo.height * uniformScale

        // 渲染矩形中心点（字模空间）
        val rectX = (textBgImage.textRectX + normalizedRectWidth / 2f)
        val rectY = (textBgImage.textRectY + normalizedRectHeight / 2f)
        val finalRectX = rectX
        val finalRectY = rectY

        // 最终的渲染位置
        val finalX = textX - (finalRectX - 0.5f) * baseImageWidth
        val finalY = textY - (finalRectY - 0.5f) * baseImageHeight

        // 构建矩阵
        val imgMatrix = baseMatrix.clone()
        Matrix.translateM(imgMatrix, 0, finalX, finalY, 0f)

        val finalImgWidth = baseImageWidth
        val finalImgHeight = baseImageHeight
        val halfWidth = finalImgWidth / 2f
        val halfHeight = finalImgHeight / 2f

        // 构造顶点数据
        getVertexBuffer().clear()

        // 左上
        getVertexBuffer().put(-halfWidth).put(halfHeight)
            .put(0f).put(0f)
            .put(0f).put(0f)
        // 右上
        getVertexBuffer().put(halfWidth).put(halfHeight)
            .put(1f).put(0f)
            .put(0f).put(0f)
        // 左下
        getVertexBuffer().put(-halfWidth).put(-halfHeight)
            .put(0f).put(1f)
            .put(0f).put(0f)
        // 右下
        getVertexBuffer().put(halfWidth).put(-halfHeight)
            .put(1f).put(1f)
            .put(0f).put(0f)

        getVertexBuffer().flip()

        // 渲染图片
        simpleTextureShader?.draw(
            modelMatrix = imgMatrix,
            textureId = textureInfo.id,
            vertexBuffer = getVertexBuffer(),
            indexBuffer = getIndexBuffer(),
            indexCount = 1,
            alpha = subtitle.opacity
        )
    }

}
