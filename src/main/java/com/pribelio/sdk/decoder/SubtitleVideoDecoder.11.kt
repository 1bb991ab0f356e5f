package com.pribelio.sdk.decoder

import com.pribelio.sdk.composition.AVMutableCompositionTrack
import com.pribelio.sdk.core.AlphaMode
import com.pribelio.sdk.core.DefaultVideoFrame
import com.pribelio.sdk.core.RenderEngine
import com.pribelio.sdk.core.VideoFrame
import com.pribelio.sdk.lua.LuaGlyph
import com.pribelio.sdk.opengl.OpenGLShaderExecutor
import com.pribelio.sdk.opengl.SimpleTextureShader
import com.pribelio.sdk.subtitle.GlyphAtlas
import com.pribelio.sdk.subtitle.RoundedRectShader
import com.pribelio.sdk.subtitle.SDFShader
import com.pribelio.sdk.subtitle.SubtitleCaption
import com.pribelio.sdk.subtitle.SubtitleJfaShader
import com.pribelio.sdk.subtitle.SubtitleOutlineDistanceShader
import com.pribelio.sdk.subtitle.SubtitleSeedShader
import com.pribelio.sdk.subtitle.UnionMaskShader
import com.pribelio.sdk.utils.Logger

class SubtitleVideoDecoder(
    private val renderEngine: RenderEngine,
    internal val track: AVMutableCompositionTrack
) : VideoDecoder {

    private var width = 0
    private var height = 0
    private var initialized = false
    private val isStatic = false
    private var currentSeekTime = 0L
    private var fboId = 0
    private var textureId = 0

    /**
     * Volatile so a cancel from one thread is seen by the prewarm running on another.
     */
    @Volatile
    private var asyncPrewarmCancelled = false
    @Volatile
    private var asyncPrewarmStarted = false
    /**
     * Identity token for posting the prewarm continuation, so cancelAsyncPrewarm can remove
     * exactly those callbacks.
     */
    private val prewarmToken = Any()

    private var baseCacheValid = false
    private var captionEffectBounds: FloatArray? = null
    private var captionGlyphInput: CaptionGlyphInput? = null
    private var captionIntervals: List<SubtitleCaption>? = null
    private var captionLayout: TextLayoutResult? = null
    private var captionLayoutKey: CaptionLayoutKey? = null
    private var scalarIndices = IntArray(0)
    private var currentCaptionEffectArgs: Map<String, String> = emptyMap()
    private var lastFrameStraightAlpha = false
    private var lastRenderRanLuaEffects = false
    /**
     * Target start time (µs) of the segment whose Lua effect has already been warmed;
     * Long.MIN_VALUE means none, so any segment start compares unequal.
     */
    private var luaWarmedSegKey = Long.MIN_VALUE

    // Shaders
    private var shaderExecutor: OpenGLShaderExecutor? = null
    private var sdfShader: SDFShader? = null
    private var simpleTextureShader: SimpleTextureShader? = null
    private var glyphAtlas: GlyphAtlas? = null
    private var glyphAtlasFontPath: String? = null
    private val glyphAtlasCache = HashMap<String, GlyphAtlas>()

    private val textureCache = mutableMapOf<String, TextureInfo>()
    private var roundedRectShader: RoundedRectShader? = null

    // Union mask FBO
    private var unionMaskFboId = 0
    private var unionMaskTextureId = 0
    private var unionMaskShader: UnionMaskShader? = null

    // Jump Flooding Algorithm (JFA) ping-pong targets and shaders.
    private var distFboA = 0
    private var distTexA = 0
    private var distFboB = 0
    private var distTexB = 0
    private var seedShader: SubtitleSeedShader? = null
    private var jfaShader: SubtitleJfaShader? = null
    private var outlineDistShader: SubtitleOutlineDistanceShader? = null

    // Caption-rotation FBO.
    private var captionRotationFboId = 0
    private var captionRotationTextureId = 0

    // Caption text mask FBO.
    private var textMaskFboId = 0
    private var textMaskTextureId = 0

    // FBO + texture for the unpremultiply pass.
    private var unpremultFbo = 0
    private var unpremultTex = 0

    // Flip-back FBO + texture.
    private var flipBackFbo = 0
    private var flipBackTex = 0

    override fun prepare() {
        super.prepare()
    }

    // Applies the glyph's scale, X/Y rotation, perspective and Z rotation around
    // (originX, originY), then offsets the point by the glyph position.
    private fun transformPoint(point: FloatArray, glyph: LuaGlyph, originX: Float, originY: Float, scale: Float) {
        val dx = point[0] - originX
        val dy = point[1] - originY
        var x = dx * (glyph.scaleX * scale)
        val scaledY = dy * (glyph.scaleY * scale)
        var y: Float
        var z: Float
        // Rotations under 1e-5 degrees are skipped; rotating about X starts from z = 0, so z picks
        // up only scaledY * sin.
        if (Math.abs(glyph.rotationX) > 1e-05f) {
            val radians = Math.toRadians(glyph.rotationX.toDouble())
            val cos = Math.cos(radians).toFloat()
            val sin = Math.sin(radians).toFloat()
            y = scaledY * cos - sin * 0.0f
            z = scaledY * sin + cos * 0.0f
        } else {
            y = scaledY
            z = 0.0f
        }
        if (Math.abs(glyph.rotationY) > 1e-05f) {
            val radians = Math.toRadians(glyph.rotationY.toDouble())
            val cos = Math.cos(radians).toFloat()
            val sin = Math.sin(radians).toFloat()
            val rotatedX = x * cos + z * sin
            z = z * cos + -x * sin
            x = rotatedX
        }
        val perspective = glyph.perspective
        // Perspective applies only when it exceeds 1 and the point has left the z = 0 plane. With
        // perspective 800 and z 100, factor = 800 / 700 ≈ 1.143, so points turned toward the
        // viewer grow.
        if (perspective > 1.0f && Math.abs(z) > 1e-05f) {
            val depth = glyph.perspective - z
            // Keep the divisor at least 1 in magnitude
            val safeDepth = if (Math.abs(depth) < 1.0f) {
                if (depth < 0.0f) -1.0f else 1.0f
            } else depth
            val factor = glyph.perspective / safeDepth
            x *= factor
            y *= factor
        }
        // Z rotation runs after the projection, so it spins the projected shape in screen space.
        if (Math.abs(glyph.rotation) > 1e-05f) {
            val radians = Math.toRadians(glyph.rotation.toDouble())
            val cos = Math.cos(radians).toFloat()
            val sin = Math.sin(radians).toFloat()
            val rotatedX = x * cos - y * sin
            y = y * cos + x * sin
            x = rotatedX
        }
        // The origin subtracted at the start is added back, then the glyph offset.
        point[0] = x + originX + glyph.x
        point[1] = y + originY + glyph.y
    }

    // Renders the texture into the unpremultiply target; returns the source
    // texture unchanged when the pass cannot run.
    private fun unpremultiply(sourceTextureId: Int, flipY: Boolean): Int {
        val shaderExecutor = this.shaderExecutor ?: return sourceTextureId
        // With no known size there is nothing to allocate, so the source passes through.
        if (width != 0 && height != 0) {
            // The target is made once at the current width and height and reused on later calls.
            if (unpremultTex == 0) {
                val texture = shaderExecutor.glHelper.createTexture(width, height)
                if (texture == 0) return sourceTextureId
                val fbo = shaderExecutor.glHelper.createFBO(texture, width, height)
                if (fbo == 0) return sourceTextureId
                unpremultTex = texture
                unpremultFbo = fbo
            }
            // Turns premultiplied colour into straight colour. (0.25, 0.25, 0.25, 0.5) becomes
            // (0.5, 0.5, 0.5, 0.5); fully transparent texels keep their rgb so nothing divides by
            // zero.
            val program = shaderExecutor.getOrCreateProgram(
                "subtitle_unpremult",
                "\nattribute vec4 aPosition;\nattribute vec2 aTexCoord;\nvarying vec2 vTexCoord;\nvoid main() {\n  gl_Position = aPosition;\n  vTexCoord = aTexCoord;\n}\n",
                "\nprecision highp float;\nvarying vec2 vTexCoord;\nuniform sampler2D uTexture;\nvoid main() {\n  vec4 c = texture2D(uTexture, vTexCoord);\n  gl_FragColor = vec4(c.a > 0.0 ? c.rgb / c.a : c.rgb, c.a);\n}\n"
            )
            shaderExecutor.glHelper.bindFBO(unpremultFbo)
            shaderExecutor.glHelper.setViewport(0, 0, width, height)
            shaderExecutor.glHelper.clearColor(0.0f, 0.0f, 0.0f, 0.0f)
            shaderExecutor.useProgram(program, UnpremultiplyPass(sourceTextureId, flipY))
            shaderExecutor.glHelper.unbindFBO()
            return unpremultTex
        }
        return sourceTextureId
    }

    /**
     * Counts code points rather than chars, so a surrogate pair counts once; "a b\n" gives 2.
     */
    private fun visibleCharCount(text: String): Int {
        var index = 0
        var count = 0
        while (index < text.length) {
            val codePoint = text.codePointAt(index)
            index += Character.charCount(codePoint)
            // Skip tab, LF, CR, space and emoji
            if (codePoint != 9 && codePoint != 10 && codePoint != 13 && codePoint != 32
                && !GlyphAtlas.isEmoji(codePoint)
            ) {
                count++
            }
        }
        return count
    }

    // Bounding box (x, y, width, height) of all transformed glyph quads that are
    // visible, or null when there are none.
    private fun visibleContentBounds(glyphs: List<LuaGlyph>, fontSize: Int, scale: Float): FloatArray? {
        var minX = Float.POSITIVE_INFINITY
        var maxX = Float.NEGATIVE_INFINITY
        var maxY = Float.NEGATIVE_INFINITY
        var minY = Float.POSITIVE_INFINITY
        for (glyph in glyphs) {
            // Glyphs with alpha at or below 0.02 count as invisible and do not widen the box.
            if (!(glyph.alpha <= 0.02f)) {
                val atlas = glyphAtlas
                if (atlas != null) {
                    // Glyphs missing from the atlas are skipped instead of failing the whole box.
                    val metadata = atlas.getGlyph(glyph.fontPath, glyph.charCode, glyph.codePoint, fontSize)
                        ?: continue
                    val quad = transformGlyphQuad(glyph, metadata, scale)
                    val corners = arrayOf(quad.p0, quad.p1, quad.p2, quad.p3)
                    for (index in 0 until 4) {
                        val corner = corners[index]
                        minX = Math.min(minX, corner[0])
                        maxX = Math.max(maxX, corner[0])
                        minY = Math.min(minY, corner[1])
                        maxY = Math.max(maxY, corner[1])
                    }
                }
            }
        }
        // Corners spanning x 10..50 and y 20..30 give [10, 20, 40, 10]. With no atlas, or nothing
        // visible, the infinities never cross and the result is null.
        return if (minX <= maxX && minY <= maxY) floatArrayOf(minX, minY, maxX - minX, maxY - minY) else null
    }

    fun cancelAsyncPrewarm() {
        // Runs once, and only after a prewarm has started.
        if (!asyncPrewarmStarted || asyncPrewarmCancelled) return
        asyncPrewarmCancelled = true
        // Drop the pending prewarm continuation.
        renderEngine.removeCallbacks(prewarmToken)
        finishPrewarm()
    }

    override fun decodeFrame(shouldRender: (Long) -> Boolean): VideoFrame? {
        if (!initialized) {
            initialize()
        }
        val textureId = renderEngine.runSynchronously {
            val seg = findActiveSegment()
            val segSubtitle = seg?.asset?.subtitle
            val segStart = seg?.targetStartTimeUs
            // True only the first time a segment with a Lua effect is rendered; after that its
            // start time is stored in luaWarmedSegKey.
            val hasEffect = if (segSubtitle != null && segStart != null) {
                segStart != luaWarmedSegKey && subtitleHasLuaEffect(segSubtitle)
            } else false
            val ranEffects = hasEffect
            val res = renderTextToFBO()
            // Both flags must hold: the segment was not yet warmed and this render actually ran
            // Lua effects. segStart is non-null here because hasEffect requires it.
            if (ranEffects && lastRenderRanLuaEffects) {
                // The segment's Lua effect ran for the first time: mark it as
                // warmed and render again.
                luaWarmedSegKey = segStart!!
                return@runSynchronously renderTextToFBO()
            }
            res
        }
        // A zero texture means nothing was rendered, so no frame is produced.
        if (textureId == 0) return null

        return DefaultVideoFrame(
            textureId,
            width,
            height,
            currentSeekTime,
            if (lastFrameStraightAlpha) AlphaMode.STRAIGHT else AlphaMode.PREMULTIPLIED
        )
    }

    override fun decodeNextFrame(): VideoFrame? {
        return super.decodeNextFrame()
    }

    override fun getDecodeDeadlineNs(): Long {
        return super.getDecodeDeadlineNs()
    }

    override fun getVideoInfo(): VideoDecoder.VideoInfo {
        return VideoDecoder.VideoInfo(width, height, Long.MAX_VALUE, 30, 0)
    }

    override fun initialize() {
        // Repeated calls are no-ops.
        if (initialized) return
        initialized = true
    }

    override fun isStatic(): Boolean = isStatic

    override fun isTextureValid(textureId: Int): Boolean {
        return super.isTextureValid(textureId)
    }

    // Warms up the glyphs of all track segments on the render thread.
    fun prewarmGlyphs() {
        val segments = track.segments
        // With no segments no render-thread work is queued.
        if (segments.isEmpty()) return
        renderEngine.runSynchronously(PrewarmGlyphsTask(segments, this))
    }

    override fun release() {
        // Cancelled before the GL teardown, so no queued prewarm runs against released objects.
        cancelAsyncPrewarm()
        renderEngine.runSynchronously {
            // GL objects are deleted with the off-screen surface bound on the render thread.
            renderEngine.switchToOffScreenSurface()
            baseCacheValid = false
            captionLayoutKey = null
            captionLayout = null
            scalarIndices = IntArray(0)
            captionGlyphInput = null
            captionIntervals = null
            currentCaptionEffectArgs = emptyMap()
            captionEffectBounds = null
            // Reset so that, after release, the next segment with a Lua effect gets its warm-up
            // render again.
            luaWarmedSegKey = Long.MIN_VALUE
            // Each handle is zeroed after deletion, so a second release never deletes the same id
            // twice.
            if (textureId != 0) {
                renderEngine.deleteTexture(textureId)
                textureId = 0
            }
            if (fboId != 0) {
                renderEngine.deleteFBO(fboId)
                fboId = 0
            }
            if (unionMaskFboId != 0) {
                renderEngine.deleteFBO(unionMaskFboId)
                unionMaskFboId = 0
            }
            if (unionMaskTextureId != 0) {
                renderEngine.deleteTexture(unionMaskTextureId)
                unionMaskTextureId = 0
            }
            unionMaskShader?.release()
            unionMaskShader = null
            if (distFboA != 0) { renderEngine.deleteFBO(distFboA); distFboA = 0 }
            if (distTexA != 0) { renderEngine.deleteTexture(distTexA); distTexA = 0 }
            if (distFboB != 0) { renderEngine.deleteFBO(distFboB); distFboB = 0 }
            if (distTexB != 0) { renderEngine.deleteTexture(distTexB); distTexB = 0 }
            seedShader?.release(); seedShader = null
            jfaShader?.release(); jfaShader = null
            outlineDistShader?.release(); outlineDistShader = null
            if (captionRotationFboId != 0) {
                renderEngine.deleteFBO(captionRotationFboId)
                captionRotationFboId = 0
            }
            if (captionRotationTextureId != 0) {
                renderEngine.deleteTexture(captionRotationTextureId)
                captionRotationTextureId = 0
            }
            if (textMaskFboId != 0) { renderEngine.deleteFBO(textMaskFboId); textMaskFboId = 0 }
            if (textMaskTextureId != 0) { renderEngine.deleteTexture(textMaskTextureId); textMaskTextureId = 0 }
            if (unpremultFbo != 0) { renderEngine.deleteFBO(unpremultFbo); unpremultFbo = 0 }
            if (unpremultTex != 0) { renderEngine.deleteTexture(unpremultTex); unpremultTex = 0 }
            if (flipBackFbo != 0) { renderEngine.deleteFBO(flipBackFbo); flipBackFbo = 0 }
            if (flipBackTex != 0) { renderEngine.deleteTexture(flipBackTex); flipBackTex = 0 }
            for (info in textureCache.values) {
                renderEngine.deleteTexture(info.id)
            }
            textureCache.clear()
            // An atlas that throws is logged, and the rest of the teardown still runs.
            try { glyphAtlasCache.values.forEach { it.release() } }
            catch (e: Exception) { Logger.e("SubtitleDecoder", "Error releasing GlyphAtlas", e) }
            glyphAtlasCache.clear()
            glyphAtlas = null
            glyphAtlasFontPath = null
            sdfShader = null
            shaderExecutor?.release()
            shaderExecutor = null
            simpleTextureShader?.release()
            simpleTextureShader = null
            roundedRectShader?.release()
            roundedRectShader = null
        }
    }
}
