package com.pribelio.sdk.decoder

import android.opengl.GLES20
import android.opengl.Matrix
import com.telsator.tehreer.graphics.Typeface
import com.pribelio.sdk.composition.AVCompositionTrackSegment
import com.pribelio.sdk.composition.AVMutableCompositionTrack
import com.pribelio.sdk.core.RenderEngine
import com.pribelio.sdk.lua.LuaContextManager
import com.pribelio.sdk.lua.LuaEffectContext
import com.pribelio.sdk.lua.LuaGlyph
import com.pribelio.sdk.opengl.OpenGLShaderExecutor
import com.pribelio.sdk.subtitle.GlyphAtlas
import com.pribelio.sdk.subtitle.GlyphMetadata
import com.pribelio.sdk.subtitle.Subtitle
import com.pribelio.sdk.subtitle.SubtitleAnimation
import com.pribelio.sdk.subtitle.SubtitleToken
import com.pribelio.sdk.utils.Logger
import com.pribelio.sdk.vision.FaceEffectDriver
import java.util.concurrent.RejectedExecutionException
import kotlin.math.abs
import kotlin.math.ceil

class SubtitleVideoDecoder(
    private val renderEngine: RenderEngine,
    val track: AVMutableCompositionTrack
) : VideoDecoder {

    private var fboId: Int = 0
    
    private var width: Int = 0
    private var height: Int = 0
    private var captionRotationTextureId: Int = 0
    private var captionRotationFboId: Int = 0
    private var textMaskTextureId: Int = 0
    private var lastTextPxWidth: Int = 0
    private var lastTextPxHeight: Int = 0
    private var lyricEffectBounds: FloatArray? = null
    private var typeface: Typeface? = null
    private var fontPath: String? = null
    private var shaderExecutor: OpenGLShaderExecutor? = null
    private val prewarmToken: Any = Any()
    @Volatile private var asyncPrewarmCancelled: Boolean = false
    private var currentSeekTime: Long = 0L
    private val fallbackPathByCodePoint = HashMap<Int, String>()
    private var currentCaptionEffectArgs: Map<String, String> = emptyMap()

    private fun resolveDisplayText(subtitle: Subtitle, segment: AVCompositionTrackSegment): String {
        val fullText = subtitle.text
        val activeLua = resolveActiveLuaAnimation(subtitle, segment) ?: return fullText
        val anim = activeLua.first
        val timeUs = activeLua.second
        val ctx = LuaContextManager.getContext(anim.luaPath) ?: return fullText
        shaderExecutor?.let { ctx.setShaderExecutor(it) }
        ctx.setCanvasSize(width, height)
        // All times reach Lua in seconds, converted from microseconds. The clip duration passed is
        // the end of the segment's target range, not its length.
        val innerElapsed = (currentSeekTime / 1e6).toFloat()
        val clipDuration = (segment.targetTimeRange.end / 1e6).toFloat()
        val animDuration = (anim.duration / 1e6).toFloat()
        return ctx.resolveDisplayText(fullText, innerElapsed, (timeUs / 1e6).toFloat(), clipDuration, animDuration)
    }

    private fun resolveGlyphFont(codePoint: Int): Pair<Typeface, String>? {
        val base = typeface ?: return null
        val basePath = fontPath ?: ""
        // Fast paths: whitespace/control + known emoji + base font already covers it.
        if (codePoint == 0x20 || codePoint == 0x0A || codePoint == 0x09 || codePoint == 0x0D ||
                GlyphAtlas.isEmoji(codePoint) || base.getGlyphId(codePoint) != 0) {
            return base to basePath
        }
        // Cached fallback decision for this code point.
        fallbackPathByCodePoint[codePoint]?.let { cached ->
            if (cached.isEmpty()) return base to basePath
            // If the cached path no longer loads a typeface, this falls through and walks the
            // candidates again.
            cachedTypeface(cached)?.let { return it to cached }
        }
        // Walk fallback fonts in priority order; pick the first that covers the code point.
        val candidates = fallbackCandidateList()
        for (candidatePath in candidates) {
            // The base font was already checked in the fast path, so it is skipped here.
            if (candidatePath == basePath) continue
            val cand = cachedTypeface(candidatePath) ?: continue
            if (cand.getGlyphId(codePoint) != 0) {
                fallbackPathByCodePoint[codePoint] = candidatePath
                return cand to candidatePath
            }
        }
        // Records the miss so later lookups for this code point skip the candidate walk and go
        // straight to the base font.
        fallbackPathByCodePoint[codePoint] = ""
        Logger.w("SubtitleDecoder",
            "No embedded/system font covers U+%04X -> Android bitmap fallback".format(codePoint))
        return base to basePath
    }

    private fun resolveToken(subtitle: Subtitle, position: Int): SubtitleToken? {
        if (subtitle.tokens.isEmpty()) return null
        // charEnd is exclusive. If tokens overlap, the first one in list order wins.
        return subtitle.tokens.firstOrNull { position >= it.charStart && position < it.charEnd }
    }

    /**
     * Render the subtitle texture into [captionRotationTextureId] with a model transform that
     * rotates about the subtitle's anchor point, then return the rendered texture id. Returns the
     * source texture unchanged when the rotation is not finite or negligible. Uses a sub-pass with
     * a dedicated FBO so it doesn't clobber the caller's main render target.
     */
    private fun rotateCaptionTexture(
        sourceTextureId: Int,
        subtitle: Subtitle
    ): Int {
        val rotation = subtitle.rotation
        // Rotation is in radians. Values of 0.0001 or less, and non-finite values, skip the extra
        // pass entirely.
        if (rotation.isInfinite() || rotation.isNaN() || abs(rotation) <= 0.0001f) {
            return sourceTextureId
        }
        val executor = shaderExecutor ?: return sourceTextureId
        if (captionRotationTextureId == 0) {
            // Created once at the current width and height on first use and reused after that.
            captionRotationTextureId = executor.glHelper.createTexture(width, height)
            captionRotationFboId = executor.glHelper.createFBO(captionRotationTextureId, width, height)
        }

        // Pivot at the caption anchor in NDC coords; rotate text about this point so the
        // subtitle rotates in place.
        val cx = subtitle.x * 2f - 1f
        val cy = subtitle.y * 2f - 1f
        val matrix = FloatArray(16)
        Matrix.setIdentityM(matrix, 0)
        Matrix.translateM(matrix, 0, cx, cy, 0f)
        // Applied to a vertex, these steps run bottom-up. Translate by -c, scale NDC to half-pixel
        // units, rotate, scale back to NDC, then translate by +c. Rotating in pixel-proportional
        // space keeps glyphs from shearing when width and height differ.
        Matrix.scaleM(matrix, 0, 2f / width.toFloat(), 2f / height.toFloat(), 1f)
        // The angle is negated, so a positive subtitle rotation turns the text clockwise on
        // screen.
        Matrix.rotateM(matrix, 0, -Math.toDegrees(rotation.toDouble()).toFloat(), 0f, 0f, 1f)
        Matrix.scaleM(matrix, 0, width * 0.5f, height * 0.5f, 1f)
        Matrix.translateM(matrix, 0, -cx, -cy, 0f)

        val programId = executor.getOrCreateProgram(
            "subtitle_layer_transform",
            """
            attribute vec4 aPosition;
            attribute vec2 aTexCoord;
            varying vec2 vTexCoord;
            uniform mat4 uMVPMatrix;
            void main() {
                gl_Position = uMVPMatrix * aPosition;
                vTexCoord = aTexCoord;
            }
        """,
            """
precision highp float;
varying vec2 vTexCoord;
uniform sampler2D uTexture;
void main() {
  gl_FragColor = texture2D(uTexture, vTexCoord);
}
"""
        )
        executor.glHelper.bindFBO(captionRotationFboId)
        executor.glHelper.setViewport(0, 0, width, height)
        executor.glHelper.clearColor(0f, 0f, 0f, 0f)
        // Disable blending so the RGBA-in-RGBA-out transform copies transparent pixels faithfully.
        val wasBlending = GLES20.glIsEnabled(GLES20.GL_BLEND)
        GLES20.glDisable(GLES20.GL_BLEND)
        executor.useProgram(programId) { program ->
            GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "uMVPMatrix"), 1, false, matrix, 0)
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0)
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, sourceTextureId)
            GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "uTexture"), 0)
        }
        if (wasBlending) GLES20.glEnable(GLES20.GL_BLEND)
        executor.glHelper.unbindFBO()
        return captionRotationTextureId
    }

    private fun runAnimLayoutStage(anim: SubtitleAnimation, glyphs: MutableList<LuaGlyph>, quadW: Float, quadH: Float, innerElapsed: Float) {
        if (anim.luaPath.isEmpty()) return
        val ctx = LuaContextManager.getContext(anim.luaPath) ?: return
        shaderExecutor?.let { ctx.setShaderExecutor(it) }
        ctx.setCanvasSize(width, height)
        ctx.onLayout(glyphs, quadW, quadH, innerElapsed, (anim.duration / 1e6).toFloat(), anim.args)
    }

    private fun runAnimStage(anim: SubtitleAnimation, inputTextureId: Int, time: Float, animStart: Float, innerElapsed: Float,
        textCenterX: Float = 0.5f, textCenterY: Float = 0.5f, subtitleRotation: Float = 0f): Int {
        if (anim.luaPath.isEmpty()) return inputTextureId
        val ctx = LuaContextManager.getContext(anim.luaPath) ?: return inputTextureId
        shaderExecutor?.let { ctx.setShaderExecutor(it) }
        ctx.setCanvasSize(this.width, this.height)
        val effectCtx = LuaEffectContext(inputTextureId, time, animStart, innerElapsed, (anim.duration / 1e6).toFloat())
        effectCtx.textureWidth = this.width
        effectCtx.textureHeight = this.height
        // Caption animations always get zero rotation. The other animations receive the subtitle's
        // rotation.
        effectCtx.rotation = if (anim.captions.isNotEmpty()) 0f else subtitleRotation
        // Falls back to the full canvas size when no text size has been measured yet.
        effectCtx.textWidth = if (lastTextPxWidth > 0) lastTextPxWidth else this.width
        effectCtx.textHeight = if (lastTextPxHeight > 0) lastTextPxHeight else this.height
        effectCtx.textCenterX = textCenterX
        effectCtx.textCenterY = textCenterY
        // Bounds are pixel x, y, w, h, clamped to the canvas, with right >= left and bottom >=
        // top. For example, [100, 50, 200, 40] on 1000x500 gives a 200x40 text box. Its center x
        // is 0.2, and its center y is 1 - 70/500 = 0.86, because y is flipped to a bottom origin.
        lyricEffectBounds?.let { bounds ->
            val left = bounds[0].coerceIn(0f, this.width.toFloat())
            val right = (bounds[0] + bounds[2]).coerceIn(left, this.width.toFloat())
            val top = bounds[1].coerceIn(0f, this.height.toFloat())
            val bottom = (bounds[1] + bounds[3]).coerceIn(top, this.height.toFloat())
            if (right > left && bottom > top) {
                effectCtx.textWidth = ceil(right - left).toInt()
                effectCtx.textHeight = ceil(bottom - top).toInt()
                effectCtx.textCenterX = (left + right) * 0.5f / this.width
                effectCtx.textCenterY = 1f - (top + bottom) * 0.5f / this.height
            }
        }
        effectCtx.textTextureId = if (anim.captions.isNotEmpty()) textMaskTextureId else 0
        effectCtx.setArgs(
            if (anim.captions.isNotEmpty()) anim.args + currentCaptionEffectArgs else anim.args
        )
        if (ctx.requiresFace()) {
            val driver = FaceEffectDriver.shared()
            val executor = shaderExecutor
            // Face detection runs only with a driver, an executor and a non-empty canvas. The time
            // is passed in microseconds.
            if (driver != null && executor != null && this.width > 0 && this.height > 0) {
                effectCtx.setFaces(
                    driver.detect(
                        executor,
                        inputTextureId,
                        this.width,
                        this.height,
                        (time * 1e6).toLong()
                    )
                )
            }
        }
        return ctx.onEffect(effectCtx)
    }

    private fun setupRenderState() {
        renderEngine.switchToOffScreenSurface()
        renderEngine.glHelper.bindFBO(fboId)
        GLES20.glViewport(0, 0, width, height)
        GLES20.glClearColor(0f, 0f, 0f, 0f)
        // Clears to fully transparent so areas without subtitles stay see-through.
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT)

        GLES20.glEnable(GLES20.GL_BLEND)
        // ONE / ONE_MINUS_SRC_ALPHA expects premultiplied-alpha sources.
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA)
    }

    /**
     * 两阶段异步预热：
     * - 第一步：经 renderEngine 按约 4ms 一个 slice 遍历段，收集 [PrewarmGlyph] 列表。
     * - 第二步：把每批字形投到预热线程池跑 [GlyphAtlas.warmGlyphSdfOnWorkerThread]，每字形自带
     *   try/catch；任一失败只丢这一个字形。
     */
    private fun startAsyncPrewarm(sourceSegments: List<AVCompositionTrackSegment>) {
        var segIdx = 0
        var slices = 0
        // Shared across all slices so each glyph is collected only once for the whole track.
        val warmedCodePoints = HashSet<String>()
        val tAll = System.currentTimeMillis()
        var totalGlyphs = 0
        // lateinit lets the runnable re-post itself under prewarmToken.
        lateinit var slice: Runnable
        slice = Runnable {
            if (asyncPrewarmCancelled) {
                finishPrewarm(); return@Runnable
            }
            slices++
            val tSlice = System.currentTimeMillis()
            val sliceGlyphs = ArrayList<PrewarmGlyph>()
            try {
                // Each slice handles at least one segment, then yields once about 4 ms have
                // passed.
                while (segIdx < sourceSegments.size) {
                    collectSegmentGlyphs(sourceSegments[segIdx], warmedCodePoints, sliceGlyphs)
                    segIdx++
                    if (System.currentTimeMillis() - tSlice >= 4L) break
                }
            } catch (error: Exception) {
                Logger.w("SubtitlePerf", "asyncPrewarm track=${track.trackID} failed at seg=$segIdx: ${error.javaClass.simpleName}: ${error.message}")
                // Any failure ends collection for the remaining segments. Glyphs already collected
                // in this slice are still submitted.
                segIdx = sourceSegments.size
            }
            if (sliceGlyphs.isNotEmpty()) {
                totalGlyphs += sliceGlyphs.size
                // Each slice builds a fresh list, so the worker never shares a list with the next
                // slice.
                submitPrewarmBatch(sliceGlyphs)
            }
            if (segIdx < sourceSegments.size && !asyncPrewarmCancelled) {
                renderEngine.post(prewarmToken, slice)
            } else {
                val elapsed = System.currentTimeMillis() - tAll
                Logger.i("SubtitlePerf", "asyncPrewarm track=${track.trackID} layout done glyphs=${totalGlyphs} segments=${sourceSegments.size} slices=$slices took ${elapsed}ms (SDF 生成在后台线程继续)")
                finishPrewarm()
            }
        }
        renderEngine.post(prewarmToken, slice)
    }

    private fun submitPrewarmBatch(batch: List<PrewarmGlyph>) {
        try {
            prewarmExecutor.execute {
                for (glyph in batch) {
                    // Cancellation is checked between glyphs, so a batch can stop part way
                    // through.
                    if (asyncPrewarmCancelled) break
                    try {
                        GlyphAtlas.warmGlyphSdfOnWorkerThread(glyph.fontPath, glyph.glyphId, glyph.codePoint)
                    } catch (throwable: Throwable) {
                        Logger.w("SubtitlePerf", "warm glyph failed: ${throwable.message}")
                    }
                }
            }
        } catch (_: RejectedExecutionException) {
            // 预热线程池拒绝任务时丢弃这一批。
        }
    }

    /** 该 subtitle 是否有任何动画或颜色链路走 Lua（颜色链路的 .json 不算）。 */
    private fun subtitleHasLuaEffect(subtitle: Subtitle): Boolean {
        return hasLuaAnim(subtitle.animation)
            || hasLuaAnim(subtitle.incomingAnimation)
            || hasLuaAnim(subtitle.loopAnimation)
            || hasLuaAnim(subtitle.outgoingAnimation)
            || (subtitle.colorText?.luaPath?.let { it.isNotEmpty() && !it.endsWith(".json", ignoreCase = true) } ?: false)
    }

    /**
     * Transform one LuaGlyph's local-space quad about its anchor via [transformPoint]. The
     * corners are passed to [TransformedQuad] in the order tl, bl, br, tr.
     */
    private fun transformGlyphQuad(
        lg: LuaGlyph,
        info: GlyphMetadata,
        capSize: Float,
        baselineY: Float = 1.0f
    ): TransformedQuad {
        val gs = lg.fontScale * capSize
        val minX = info.bearingX * gs
        val minY = (info.bearingY - info.height) * gs
        val glyphW = info.width * gs
        val glyphH = info.height * gs
        // Anchors are clamped to 0..1. anchorY is measured from the top: 0 maps to maxY and 1 maps
        // to minY.
        val sx = lg.anchorX.coerceIn(0f, 1f)
        val sy = lg.anchorY.coerceIn(0f, 1f)
        val anchorXpx = minX + sx * glyphW
        val anchorYpx = (1f - sy) * glyphH + minY
        val maxY = minY + glyphH
        val maxX = minX + glyphW
        val tl = floatArrayOf(minX, maxY)
        val bl = floatArrayOf(minX, minY)
        val br = floatArrayOf(maxX, minY)
        val tr = floatArrayOf(maxX, maxY)
        if (lg.isItalic) {
            // Italic: shift the top edge to the right.
            val skewFactor = glyphH * 0.2f
            tl[0] += skewFactor
            tr[0] += skewFactor
        }
        transformPoint(tl, lg, anchorXpx, anchorYpx, baselineY)
        transformPoint(bl, lg, anchorXpx, anchorYpx, baselineY)
        transformPoint(br, lg, anchorXpx, anchorYpx, baselineY)
        transformPoint(tr, lg, anchorXpx, anchorYpx, baselineY)
        return TransformedQuad(tl, bl, br, tr)
    }

    /** Prewarm 工作项：交给工作线程生成 SDF 的字形。 */
    private class PrewarmGlyph(
        val fontPath: String,
        val glyphId: Int,
        val codePoint: Int
    )
}
