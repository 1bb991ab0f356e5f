package com.pribelio.sdk.decoder

import android.graphics.BitmapFactory
import android.opengl.GLES20
import com.telsator.tehreer.graphics.Typeface
import com.pribelio.sdk.composition.AVCompositionTrackSegment
import com.pribelio.sdk.composition.AVMutableCompositionTrack
import com.pribelio.sdk.core.RenderEngine
import com.pribelio.sdk.lua.LuaGlyph
import com.pribelio.sdk.opengl.OpenGLShaderExecutor
import com.pribelio.sdk.opengl.SimpleTextureShader
import com.pribelio.sdk.subtitle.GlyphAtlas
import com.pribelio.sdk.subtitle.RoundedRectShader
import com.pribelio.sdk.subtitle.SDFShader
import com.pribelio.sdk.subtitle.Subtitle
import com.pribelio.sdk.subtitle.SubtitleAnimation
import com.pribelio.sdk.subtitle.SubtitleCaption
import com.pribelio.sdk.subtitle.SubtitleJfaShader
import com.pribelio.sdk.subtitle.SubtitleOutline
import com.pribelio.sdk.subtitle.SubtitleOutlineDistanceShader
import com.pribelio.sdk.subtitle.SubtitleSeedShader
import com.pribelio.sdk.subtitle.SubtitleToken
import com.pribelio.sdk.subtitle.UnionMaskShader
import com.pribelio.sdk.utils.Logger
import com.pribelio.sdk.utils.SystemFontUtils
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.FloatBuffer
import java.nio.ShortBuffer
import java.util.concurrent.RejectedExecutionException
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger

class SubtitleVideoDecoder(
    private val renderEngine: RenderEngine,
    internal val track: AVMutableCompositionTrack
) : VideoDecoder {

    /**
     * Full-screen quad, four floats per vertex (x, y, u, v), so the stride is 16 bytes. Clip-space
     * y = -1 maps to v = 0, so texture row 0 lands at the bottom of the target.
     */
    private val vertexBuffer: FloatBuffer by lazy {
        FloatBuffer.wrap(floatArrayOf(
            // x, y, u, v (position and texture coords)
            -1f, -1f, 0f, 0f,  // bottom-left
            1f, -1f, 1f, 0f,   // bottom-right
            -1f, 1f, 0f, 1f,   // top-left
            1f, 1f, 1f, 1f     // top-right
        ))
    }
    /**
     * 4 vertices x 4 floats x 4 bytes = 64 bytes. The buffer is direct and in native byte order so
     * GL can read it as a client-side vertex array.
     */
    private val bboxQuadBuffer: FloatBuffer by lazy {
        // x, y, u, v for four vertices
        ByteBuffer.allocateDirect(16 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer()
    }
    private val indexBuffer: ShortBuffer by lazy {
        // Both triangles are counter-clockwise and share the edge between vertices 1 and 2.
        ShortBuffer.wrap(shortArrayOf(
            0, 1, 2,  // first triangle
            1, 3, 2   // second triangle
        ))
    }
    private var width: Int = 0
    private var height: Int = 0
    private var shaderExecutor: OpenGLShaderExecutor? = null
    private var sdfShader: SDFShader? = null
    private var fontPath: String? = null
    private var typeface: Typeface? = null
    private var glyphAtlas: GlyphAtlas? = null
    private var glyphAtlasFontPath: String? = null
    private val glyphAtlasCache: HashMap<String, GlyphAtlas> = HashMap()
    /**
     * A zero here means the GL resources have not been created yet; ensureResourcesInitialized
     * uses it as its first-run check.
     */
    private var textureId: Int = 0
    private var fboId: Int = 0
    private var currentSeekTime: Long = 0
    private var isDirty: Boolean = false
    private var simpleTextureShader: SimpleTextureShader? = null

    // Cache for loaded textures (absolute path -> TextureInfo)
    private val textureCache: MutableMap<String, TextureInfo> = mutableMapOf()

    private var roundedRectShader: RoundedRectShader? = null
    private var lastResolvedText: String? = null
    /**
     * Stays set after a failed load, so an unchanged font name does not trigger a reload unless
     * typeface is still null.
     */
    private var lastRequestedFont: String? = null
    /** Guards [finishPrewarm] against decrementing `activePrewarmCount` more than once. */
    private val prewarmFinished: AtomicBoolean = AtomicBoolean(false)

    // OpenGL resources for the union mask pass
    private var unionMaskShader: UnionMaskShader? = null
    private var unionMaskTextureId: Int = 0
    private var unionMaskFboId: Int = 0
    private var unionMaskSupported: Boolean = false

    private var seedShader: SubtitleSeedShader? = null
    private var jfaShader: SubtitleJfaShader? = null
    private var outlineDistShader: SubtitleOutlineDistanceShader? = null
    private var distTexA: Int = 0
    private var distFboA: Int = 0
    private var distTexB: Int = 0
    private var distFboB: Int = 0
    private var distanceFieldSupported: Boolean = false

    private var unpremultTex: Int = 0
    private var unpremultFbo: Int = 0
    private var flipBackTex: Int = 0
    private var flipBackFbo: Int = 0

    private var fallbackCandidatesCache: List<String>? = null
    private val fallbackPathByCodePoint: HashMap<Int, String> = HashMap()

    private fun glyphCoverageOk(tf: Typeface, text: String): Boolean {
        var i = 0
        while (i < text.length) {
            // codePointAt plus charCount advances over a surrogate pair as one code point.
            val cp = text.codePointAt(i)
            i += Character.charCount(cp)
            // Tab, LF, CR and space are skipped, so text made only of these counts as covered.
            // Glyph id 0 means the typeface has no glyph for the code point.
            if (cp == 9 || cp == 10 || cp == 13 || cp == 32) continue
            if (GlyphAtlas.isEmoji(cp)) continue
            if (tf.getGlyphId(cp) == 0) return false
        }
        return true
    }

    /** Counts code points (whitespace and emoji excluded) that [tf] has a glyph for. */
    private fun glyphCoverageCount(tf: Typeface, text: String): Int {
        var i = 0
        var covered = 0
        while (i < text.length) {
            val cp = text.codePointAt(i)
            i += Character.charCount(cp)
            if (cp == 9 || cp == 10 || cp == 13 || cp == 32) continue
            if (GlyphAtlas.isEmoji(cp)) continue
            if (tf.getGlyphId(cp) != 0) covered++
        }
        return covered
    }

    private fun fallbackCandidateList(): List<String> {
        // The list is built once per decoder, so fonts installed later are not picked up.
        fallbackCandidatesCache?.let { return it }
        // LinkedHashSet keeps the first insertion and drops duplicates. Order is: preferred CJK
        // font, then CJK candidates, then every system font sorted by path so the order is stable.
        return LinkedHashSet<String>().apply {
            SystemFontUtils.getBestSystemFontPath(SystemFontUtils.preferredCjkLanguage())
                ?.let { add(resolveFontRef(it)) }
            addAll(SystemFontUtils.getCjkFontCandidates())
            SystemFontUtils.listAllSystemFontFiles()
                .sortedBy { it.absolutePath }
                .forEach { add(it.absolutePath) }
        }.toList().also { fallbackCandidatesCache = it }
    }

    private fun findActiveSegment(): AVCompositionTrackSegment? {
        // The range is half-open, [start, end). If segments overlap, the first one in list order
        // wins.
        return track.segments.firstOrNull {
            currentSeekTime >= it.targetStartTimeUs && currentSeekTime < it.targetTimeRange.end
        }
    }

    private fun getFontSizeInPixels(fontSizeVw: Float): Int {
        // Scales by height, not width: 0.033 x 1080 = 35.64, which truncates to 35 px. The result
        // is never below 1, even when height is 0.
        return (fontSizeVw * height).toInt().coerceAtLeast(1)
    }

    private fun getTextureInfo(textureRef: String, color: Subtitle): TextureInfo? {
        val luaPath = color.colorText?.luaPath
        if (luaPath.isNullOrEmpty()) return null

        // textureRef resolves against the directory that holds the Lua script.
        val luaFile = File(luaPath)
        val dir = luaFile.parentFile ?: return null
        val textureFile = File(dir, textureRef)
        val absolutePath = textureFile.absolutePath

        // Only successful loads are cached, so a missing or undecodable file is retried on every
        // call.
        if (textureCache.containsKey(absolutePath)) {
            return textureCache[absolutePath]
        }

        if (!textureFile.exists()) {
            Logger.e("SubtitleVideoDecoder", "Texture file not found: $absolutePath")
            return null
        }
        try {
            val options = BitmapFactory.Options().apply { inJustDecodeBounds = false }
            val bitmap = BitmapFactory.decodeFile(absolutePath, options) ?: return null
            val width = bitmap.width
            val height = bitmap.height

            val textureId = renderEngine.createTextureFromBitmapFile(bitmap)
            // The pixels already live in the GL texture, so the bitmap is freed right away.
            bitmap.recycle()

            val texInfo = TextureInfo(textureId, width, height)
            textureCache[absolutePath] = texInfo
            Logger.d("SubtitleVideoDecoder", "Loaded texture: $absolutePath -> $textureId (${width}x${height})")
            return texInfo

        } catch (e: Exception) {
            Logger.e("SubtitleVideoDecoder", "Failed to load texture: $absolutePath", e)
            return null
        }
    }

    /** Loads a background image by absolute path; same [textureCache] as [getTextureInfo]. */
    private fun getTextureInfoByAbsolutePath(absolutePath: String): TextureInfo? {
        if (absolutePath.isEmpty()) return null
        textureCache[absolutePath]?.let { return it }
        val file = File(absolutePath)
        if (!file.exists()) {
            Logger.e("SubtitleVideoDecoder", "Background image not found: $absolutePath")
            return null
        }
        return try {
            val options = BitmapFactory.Options().apply { inJustDecodeBounds = false }
            val bitmap = BitmapFactory.decodeFile(absolutePath, options) ?: return null
            val w = bitmap.width
            val h = bitmap.height
            val texId = renderEngine.createTextureFromBitmapFile(bitmap)
            bitmap.recycle()
            TextureInfo(texId, w, h).also { textureCache[absolutePath] = it }
        } catch (e: Exception) {
            Logger.e("SubtitleVideoDecoder", "Failed to load background image: $absolutePath", e)
            null
        }
    }

    private fun finishPrewarm() {
        // Only the first call per decoder counts. Repeated calls cannot push the shared counter
        // below its real value.
        if (!prewarmFinished.compareAndSet(false, true)) return
        // activePrewarmCount is shared by all decoders. Only the call that brings it to zero
        // schedules the release.
        if (activePrewarmCount.decrementAndGet() > 0) return
        // Release the warm glyph generators on the prewarm executor; if it rejects the task they stay.
        try {
            prewarmExecutor.execute {
                // This is checked again on the worker, because another prewarm may have started
                // after the decrement.
                if (activePrewarmCount.get() == 0) {
                    GlyphAtlas.releaseWarmGeneratorsOnWorkerThread()
                }
            }
        } catch (e: RejectedExecutionException) {
        }
    }

    private fun finishRender() {
        renderEngine.glHelper.unbindFBO()
        isDirty = false
    }

    /**
     * Copies [inputTexture] through the passthrough shader into a cached FBO texture. Returns
     * [inputTexture] unchanged if there is no executor, the size is zero or the target cannot be created.
     */
    private fun flipInputPremult(inputTexture: Int): Int {
        val executor = shaderExecutor ?: return inputTexture
        if (width == 0 || height == 0) return inputTexture
        // The target is created once at the current width x height and reused by later calls.
        if (unpremultTex == 0) {
            val tex = executor.glHelper.createTexture(width, height)
            if (tex == 0) return inputTexture
            val fbo = executor.glHelper.createFBO(tex, width, height)
            if (fbo == 0) return inputTexture
            unpremultTex = tex
            unpremultFbo = fbo
        }
        // flipVertical uses the same key, so the program is compiled only once.
        val key = "subtitle_passthrough"
        val program = executor.getOrCreateProgram(key, """
attribute vec4 aPosition;
attribute vec2 aTexCoord;
varying vec2 vTexCoord;
void main() {
  gl_Position = aPosition;
  vTexCoord = aTexCoord;
}
""", """
precision highp float;
varying vec2 vTexCoord;
uniform sampler2D uTexture;
void main() {
  gl_FragColor = texture2D(uTexture, vTexCoord);
}
""")
        executor.glHelper.bindFBO(unpremultFbo)
        executor.glHelper.setViewport(0, 0, width, height)
        // Clears to transparent so nothing from the previous frame shows through.
        executor.glHelper.clearColor(0f, 0f, 0f, 0f)
        executor.useProgram(program) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0)
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, inputTexture)
        }
        executor.glHelper.unbindFBO()
        // This texture is overwritten by the next call; copy it out before calling again.
        return unpremultTex
    }

    private fun flipVertical(inputTexture: Int): Int {
        val executor = shaderExecutor ?: return inputTexture
        if (width == 0 || height == 0) return inputTexture
        if (flipBackTex == 0) {
            val tex = executor.glHelper.createTexture(width, height)
            if (tex == 0) return inputTexture
            val fbo = executor.glHelper.createFBO(tex, width, height)
            if (fbo == 0) return inputTexture
            flipBackTex = tex
            flipBackFbo = fbo
        }
        val key = "subtitle_passthrough"
        val program = executor.getOrCreateProgram(key, """
attribute vec4 aPosition;
attribute vec2 aTexCoord;
varying vec2 vTexCoord;
void main() {
  gl_Position = aPosition;
  vTexCoord = aTexCoord;
}
""", """
precision highp float;
varying vec2 vTexCoord;
uniform sampler2D uTexture;
void main() {
  gl_FragColor = texture2D(uTexture, vTexCoord);
}
""")
        executor.glHelper.bindFBO(flipBackFbo)
        executor.glHelper.setViewport(0, 0, width, height)
        executor.glHelper.clearColor(0f, 0f, 0f, 0f)
        executor.useProgram(program) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0)
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, inputTexture)
        }
        executor.glHelper.unbindFBO()
        return flipBackTex
    }

    companion object {
        private val activePrewarmCount: AtomicInteger = AtomicInteger(0)
    }

    private fun effectiveOutlines(
        subtitle: Subtitle,
        glyph: LuaGlyph,
    ): List<SubtitleOutline> {
        val token: SubtitleToken? = resolveToken(subtitle, glyph.sourceIndex)
        // A token outline replaces the subtitle's whole outline list rather than adding to it.
        return token?.outline?.let { listOf(it) } ?: subtitle.outlines
    }

    /**
     * Loads the font when none is loaded, the requested font changed, or no font was requested
     * and the current typeface lacks glyphs for new text.
     */
    private fun ensureFontLoaded(fontName: String?, resolvedText: String): Boolean {
        val wantOrChanged = fontName != lastRequestedFont
        // The coverage scan runs only when no font was named and the text changed since the last
        // successful call. It triggers a reload when any non-whitespace, non-emoji code point has
        // no glyph.
        val coverageSuspicious =
            fontName.isNullOrEmpty() && typeface != null && resolvedText != lastResolvedText &&
                !glyphCoverageOk(typeface!!, resolvedText)
        // A null typeface forces a load on every call until one succeeds.
        if (typeface == null || wantOrChanged || coverageSuspicious) {
            loadFont(fontName, resolvedText)
            lastRequestedFont = fontName
        }
        if (typeface == null) {
            Logger.d("SubtitleVideoDecoder", "failed to load font")
            return false
        }
        // Updated only on success, so after a failure the coverage check runs again for the same
        // text.
        lastResolvedText = resolvedText
        return true
    }

    /** Creates GL textures, FBO, shaders, and glyph atlas on first use. */
    private fun ensureResourcesInitialized() {
        if (textureId == 0) {
            // Makes the off-screen GL context current before any shader or texture is created.
            renderEngine.switchToOffScreenSurface()
            sdfShader = SDFShader().also { it.compile() }
            simpleTextureShader = SimpleTextureShader().also { it.compile() }
            roundedRectShader = RoundedRectShader().also { it.compile() }
            shaderExecutor = OpenGLShaderExecutor(renderEngine.glHelper)
            textureId = renderEngine.glHelper.createTexture(width, height)
            fboId = renderEngine.glHelper.createFBO(textureId, width, height)

            unionMaskShader = UnionMaskShader().also { it.compile() }
            unionMaskTextureId = renderEngine.glHelper.createTexture(width, height)
            unionMaskFboId = renderEngine.glHelper.createFBO(unionMaskTextureId, width, height)
            // A null extension string counts as no extensions, which disables the union mask and
            // the distance field.
            val ext = GLES20.glGetString(GLES20.GL_EXTENSIONS) ?: ""
            // blend_minmax adds MIN/MAX blend equations. Without it the union-mask pass is marked
            // unsupported.
            unionMaskSupported = ext.contains("blend_minmax")
            try {
                seedShader = SubtitleSeedShader().also { it.compile() }
                jfaShader = SubtitleJfaShader().also { it.compile() }
                outlineDistShader = SubtitleOutlineDistanceShader().also { it.compile() }
                // NEAREST filtering stops neighbouring texels from being blended when the distance
                // textures are sampled.
                distTexA = renderEngine.glHelper.createTexture(
                    width, height, GLES20.GL_NEAREST, GLES20.GL_NEAREST
                )
                distFboA = renderEngine.glHelper.createFBO(distTexA, width, height)
                distTexB = renderEngine.glHelper.createTexture(
                    width, height, GLES20.GL_NEAREST, GLES20.GL_NEAREST
                )
                distFboB = renderEngine.glHelper.createFBO(distTexB, width, height)
                // The distance field path needs the union mask as well. Any exception during its
                // setup falls back with both flags left so it is not used.
                distanceFieldSupported = unionMaskSupported
            } catch (e: Exception) {
                distanceFieldSupported = false
                Logger.e("SubtitleDecoder", "Distance field init failed, fallback", e)
            }

            Logger.d("SubtitleVideoDecoder", "Created FBO: $fboId, texture: $textureId, size: ${width}x${height}")
        }

        // Atlases are cached per font path and never evicted here, so switching back to an earlier
        // font reuses its atlas.
        if (glyphAtlas == null || glyphAtlasFontPath != fontPath) {
            renderEngine.switchToOffScreenSurface()
            // fontPath must already be set, normally by a font load, before this point.
            val fp = fontPath!!
            val cached = glyphAtlasCache[fp]
            if (cached != null) {
                Logger.i("SubtitlePerf", "atlas REUSE for $fp")
                glyphAtlas = cached
            } else {
                val t0 = System.currentTimeMillis()
                val fresh = GlyphAtlas(renderEngine.glHelper, fp)
                glyphAtlasCache[fp] = fresh
                glyphAtlas = fresh
                Logger.i("SubtitlePerf", "atlas CREATE for $fp took ${System.currentTimeMillis() - t0}ms")
            }
            glyphAtlasFontPath = fp
        }
    }

    private fun hasCaptionInput(subtitle: Subtitle): Boolean {
        val captions: List<SubtitleCaption>? = subtitle.animation?.captions
        return !captions.isNullOrEmpty()
    }

    private fun hasLuaAnim(animation: SubtitleAnimation?): Boolean {
        return animation != null && animation.luaPath.isNotEmpty()
    }

    /** True when nothing animates the subtitle: no keyframes, no Lua animations and no Lua color script. */
    private fun isBaseStatic(subtitle: Subtitle): Boolean {
        if (subtitle.keyframes.isNotEmpty()) return false
        if (hasLuaAnim(subtitle.animation)) return false
        if (hasLuaAnim(subtitle.incomingAnimation)) return false
        if (hasLuaAnim(subtitle.outgoingAnimation)) return false
        if (hasLuaAnim(subtitle.loopAnimation)) return false
        val luaPath = subtitle.colorText?.luaPath
        // A colour script ending in .json counts as static; any other non-empty Lua path does not.
        return luaPath.isNullOrEmpty() || luaPath.endsWith(".json", ignoreCase = true)
    }

    private fun isCodePointUncovered(codePoint: Int): Boolean {
        // Emoji and whitespace never count as uncovered, and with no typeface loaded nothing does.
        if (GlyphAtlas.isEmoji(codePoint)) return false
        if (codePoint == 9 || codePoint == 10 || codePoint == 13 || codePoint == 32) return false
        val tf = typeface ?: return false
        if (tf.getGlyphId(codePoint) != 0) return false
        resolveGlyphFont(codePoint)
        return fallbackPathByCodePoint[codePoint] == ""
    }
}
