package com.pribelio.sdk.decoder

import android.graphics.Paint
import com.telsator.tehreer.collections.IntList
import com.telsator.tehreer.graphics.Typeface
import com.telsator.tehreer.layout.ComposedLine
import com.telsator.tehreer.layout.GlyphRun
import com.telsator.tehreer.layout.Typesetter
import com.pribelio.sdk.composition.AVCompositionTrackSegment
import com.pribelio.sdk.composition.AVMutableCompositionTrack
import com.pribelio.sdk.core.RenderEngine
import com.pribelio.sdk.lua.ColorTextJsonParser
import com.pribelio.sdk.lua.LuaGlyph
import com.pribelio.sdk.lua.LuaSubtitle
import com.pribelio.sdk.opengl.OpenGLShaderExecutor
import com.pribelio.sdk.opengl.SimpleTextureShader
import com.pribelio.sdk.subtitle.ColorText
import com.pribelio.sdk.subtitle.EachWordImage
import com.pribelio.sdk.subtitle.GlyphAtlas
import com.pribelio.sdk.subtitle.RoundedRectShader
import com.pribelio.sdk.subtitle.SDFShader
import com.pribelio.sdk.subtitle.Subtitle
import com.pribelio.sdk.subtitle.SubtitleAnimation
import com.pribelio.sdk.subtitle.SubtitleCaption
import com.pribelio.sdk.subtitle.SubtitleJfaShader
import com.pribelio.sdk.subtitle.SubtitleKeyframe
import com.pribelio.sdk.subtitle.SubtitleOutlineDistanceShader
import com.pribelio.sdk.subtitle.SubtitleSeedShader
import com.pribelio.sdk.subtitle.SubtitleToken
import com.pribelio.sdk.subtitle.UnionMaskShader
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.FloatBuffer
import java.nio.ShortBuffer
import java.util.Collections
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.ThreadFactory
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger

class SubtitleVideoDecoder(
    private val renderEngine: RenderEngine,
    private val track: AVMutableCompositionTrack,
    private var width: Int,
    private var height: Int
) : VideoDecoder {

    private var textureId: Int = 0
    private var fboId: Int = 0

    private var isDirty = true
    private var initialized = false

    companion object {
        // Verbose anim-debug logging switch.
        private const val DEBUG_ANIM_LOG = false

        private const val NAME_OK = 0
        private const val NAME_SANITIZE = 1
        private const val NAME_UNSAFE = 2

        private const val PASSTHROUGH_FRAG =
            "\nprecision highp float;\nvarying vec2 vTexCoord;\nuniform sampler2D uTexture;\nvoid main() {\n  gl_FragColor = texture2D(uTexture, vTexCoord);\n}\n"

        // Time budget for one prewarm slice.
        private const val PREWARM_SLICE_BUDGET_MS = 4L

        // Version of the sanitized font output.
        private const val SANITIZE_VERSION = 3

        private const val TRANSFORM_TEXTURE_VERT =
            "\n            attribute vec4 aPosition;\n            attribute vec2 aTexCoord;\n            varying vec2 vTexCoord;\n            uniform mat4 uMVPMatrix;\n            void main() {\n                gl_Position = uMVPMatrix * aPosition;\n                vTexCoord = aTexCoord;\n            }\n        "

        // Version of the cached TTC face-index entries.
        private val TTF_FACE_VERSION = 1

        // Converts premultiplied colour back to straight alpha.
        private const val UNPREMULT_FRAG =
            "\nprecision highp float;\nvarying vec2 vTexCoord;\nuniform sampler2D uTexture;\nvoid main() {\n  vec4 c = texture2D(uTexture, vTexCoord);\n  gl_FragColor = vec4(c.a > 0.0 ? c.rgb / c.a : c.rgb, c.a);\n}\n"
        /**
         * Positions pass through unchanged, so quads must already be in clip space.
         */
        private const val UNPREMULT_VERT =
            "\nattribute vec4 aPosition;\nattribute vec2 aTexCoord;\nvarying vec2 vTexCoord;\nvoid main() {\n  gl_Position = aPosition;\n  vTexCoord = aTexCoord;\n}\n"

        // Typeface loading
        private val typefaceCache = ConcurrentHashMap<String, Typeface>()
        // Fonts that have failed to load
        private val failedFonts: Set<String> = Collections.newSetFromMap(
            ConcurrentHashMap<String, Boolean>()
        )

        // Sanitized font cache — source paths mapped to sanitized files
        private val sanitizedFontCache = ConcurrentHashMap<String, File>()
        private val typefaceConstructLock = Any()
        /**
         * Lazy means this is computed once. If appContext is null at first access, it stays null.
         */
        private val sanitizedFontDir: File? by lazy {
            RenderEngine.appContext?.let { File(it.codeCacheDir, "sanitized_fonts") }
        }

        // Shared pool for background prewarm work.
        private val prewarmExecutor: ExecutorService by lazy {
            Executors.newCachedThreadPool(ThreadFactory { r ->
                Thread(r, "subtitle-prewarm").apply {
                    // Daemon threads do not keep the process alive, and minimum priority keeps
                    // prewarm behind rendering.
                    isDaemon = true
                    priority = Thread.MIN_PRIORITY
                }
            })
        }
        // Counter of in-flight prewarm tasks.
        private val activePrewarmCount = AtomicInteger(0)

        private val ttcFaceCache = ConcurrentHashMap<String, String>()

        private val TEHREER_NAME_GROUPS = arrayOf(intArrayOf(16, 1), intArrayOf(17, 2), intArrayOf(4))
    }

    @Volatile private var asyncPrewarmCancelled = false
    @Volatile private var asyncPrewarmStarted = false
    private val prewarmFinished = AtomicBoolean(false)
    private val prewarmToken = Any()

    private var baseCacheContentHash: Int = 0
    private var baseCacheValid = false
    private var baseCacheSegStartUs: Long = Long.MIN_VALUE
    private var captionGeneration: Long = 0L
    private var captionLayout: TextLayoutResult? = null
    private var captionLayoutKey: CaptionLayoutKey? = null
    private var captionRotationFboId: Int = 0
    private var captionRotationTextureId: Int = 0
    private var distFboA: Int = 0
    private var distFboB: Int = 0
    private var distTexA: Int = 0
    private var distTexB: Int = 0
    private var distanceFieldSupported = false
    private var fallbackCandidatesCache: List<String>? = null
    private var glyphAtlas: GlyphAtlas? = null
    private var glyphAtlasFontPath: String? = null
    private var jfaShader: SubtitleJfaShader? = null
    private var lastFrameStraightAlpha = false
    private var lastRenderRanLuaEffects = false
    private var lastResolvedText: String? = null
    private var lastTextPxHeight: Int = 0
    private var lastTextPxWidth: Int = 0
    private var lastTextBboxW: Float = 1.0f
    private var lastTextBboxH: Float = 1.0f
    private var lyricEffectBounds: FloatArray? = null
    private var outlineDistShader: SubtitleOutlineDistanceShader? = null
    private var roundedRectShader: RoundedRectShader? = null
    private var sdfShader: SDFShader? = null
    private var seedShader: SubtitleSeedShader? = null
    private var shaderExecutor: OpenGLShaderExecutor? = null
    private var textMaskFboId: Int = 0
    private var textMaskTextureId: Int = 0
    private var unionMaskFboId: Int = 0
    private var unionMaskShader: UnionMaskShader? = null
    private var unionMaskSupported = false
    private var unionMaskTextureId: Int = 0
    private var unpremultFbo: Int = 0
    private var unpremultTex: Int = 0
    private var scalarIndices = IntArray(0)
    private var currentCaptionEffectArgs: Map<String, String> = emptyMap()
    private val glyphAtlasCache = HashMap<String, GlyphAtlas>()
    private var lastRequestedFont: String = "\u0001__uninit__"
    private var underlineGlyphs: List<LuaGlyph> = emptyList()
    private val measurementPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val textureCache: MutableMap<String, TextureInfo> = LinkedHashMap()
    private val fallbackPathByCodePoint = HashMap<Int, String>()

    private var simpleTextureShader: SimpleTextureShader? = null
    private var lastTextBboxMinX: Float = 0f
    private var lastTextBboxMinY: Float = 0f
    private var fontPath: String? = null
    private var typeface: Typeface? = null
    private var captionIntervals: List<SubtitleCaption>? = null
    private var captionGlyphInput: CaptionGlyphInput? = null  // SDK-native per-glyph view
    private var captionEffectBounds: FloatArray? = null

    private var currentSeekTime: Long = 0L
    private var luaWarmedSegKey: Long = Long.MIN_VALUE

    private var flipBackFbo: Int = 0
    private var flipBackTex: Int = 0

    private val isStatic: Boolean

    init {
        // isStatic is assigned only here and is always true.
        isStatic = true
    }

    private val MAX_QUADS = 1000

    // 4 vertices per quad, 8 floats per vertex.
    private val vertexBuffer: FloatBuffer by lazy {
        // 1000 quads × 4 vertices × 8 floats × 4 bytes = 128000 bytes.
        ByteBuffer.allocateDirect(MAX_QUADS * 4 * 8 * 4)
            .order(ByteOrder.nativeOrder())
            .asFloatBuffer()
    }

    private val bboxQuadBuffer: FloatBuffer by lazy {
        // This holds 16 floats: 4 vertices of 4 floats each.
        ByteBuffer.allocateDirect(4 * 4 * 4)
            .order(ByteOrder.nativeOrder())
            .asFloatBuffer()
    }

    // Two triangles per quad: (0, 1, 2) and (2, 1, 3).
    private val indexBuffer: ShortBuffer by lazy {
        // This makes 6000 indices. The highest vertex index, 3999, fits in a Short.
        val indices = ShortArray(MAX_QUADS * 6)
        for (i in 0 until MAX_QUADS) {
            val offset = i * 6
            val valBase = i * 4
            indices[offset + 0] = (valBase + 0).toShort()
            indices[offset + 1] = (valBase + 1).toShort()
            indices[offset + 2] = (valBase + 2).toShort()
            indices[offset + 3] = (valBase + 2).toShort()
            indices[offset + 4] = (valBase + 1).toShort()
            indices[offset + 5] = (valBase + 3).toShort()
        }
        // flip() sets the limit to 6000 and the position to 0, so the buffer is ready to be read.
        ByteBuffer.allocateDirect(indices.size * 2)
            .order(ByteOrder.nativeOrder())
            .asShortBuffer()
            .put(indices).apply { flip() }
    }

    /**
     * Shapes [text] on one horizontal line and appends its glyphs to [glyphs],
     * starting at pen position [startX]. Returns the pen position after the last glyph.
     */
    private fun appendHorizontalSegment(
        glyphs: MutableList<GlyphPos>,
        text: String,
        typeface: Typeface,
        fontPath: String,
        fontSize: Int,
        tracking: Float,
        tokens: List<SubtitleToken>,
        lineIdx: Int,
        charOffset: Int,
        baselineY: Float,
        startX: Float
    ): Float {
        val sizePx = fontSize.toFloat()
        // The whole text is laid out as a single line, with no wrapping.
        val line: ComposedLine = Typesetter(text, typeface, sizePx).createSimpleLine(0, text.length)
        var penX = startX
        var clusterIdx = -1
        for (run: GlyphRun in line.runs) {
            // An out-of-range or empty run gives an empty runText, so every glyph in it gets code
            // point 0.
            val runText = if (run.charStart >= 0 && run.charEnd <= text.length && run.charStart < run.charEnd) {
                text.substring(run.charStart, run.charEnd)
            } else {
                ""
            }
            val clusterMap: IntList = run.clusterMap
            // First character index of each glyph's cluster, -1 if none.
            val firstCharOfGlyph = IntArray(run.glyphCount) { -1 }
            // clusterMap maps each character to its glyph. Ligatures map several characters to one
            // glyph, so only the first character seen for a glyph is kept.
            for (c in 0 until clusterMap.size()) {
                val g = clusterMap.get(c)
                if (g >= 0 && g < run.glyphCount && firstCharOfGlyph[g] == -1) {
                    firstCharOfGlyph[g] = c
                }
            }
            for (g in 0 until run.glyphCount) {
                val x = penX + run.glyphOffsets.getX(g)
                val offsetY = run.glyphOffsets.getY(g)
                // A glyph that starts no cluster reuses the previous clusterIdx, which carries
                // over from earlier glyphs and earlier runs.
                if (firstCharOfGlyph[g] != -1) {
                    clusterIdx = firstCharOfGlyph[g]
                }
                val codePoint = if (clusterIdx >= 0 && clusterIdx < runText.length) {
                    // codePointAt returns the full code point for a surrogate pair.
                    runText.codePointAt(clusterIdx)
                } else {
                    0
                }
                var glyphId = run.glyphIds.get(g)
                var advance = run.glyphAdvances.get(g)
                val glyphFontPath: String
                // For emoji and for code points the primary font does not cover, glyphId holds the
                // code point itself, not a font glyph id, and the advance comes from Paint
                // measurement.
                if (GlyphAtlas.isEmoji(codePoint)) {
                    measurementPaint.textSize = sizePx
                    advance = measurementPaint.measureText(String(Character.toChars(codePoint)))
                    glyphFontPath = fontPath
                    glyphId = codePoint
                } else if (!isCodePointUncovered(codePoint)) {
                    glyphFontPath = fontPath
                } else {
                    // Not covered by the primary font: draw through Android's native fallback.
                    measurementPaint.textSize = sizePx
                    advance = measurementPaint.measureText(String(Character.toChars(codePoint)))
                    // This path marks the glyph for the native fallback rather than naming a font
                    // file.
                    glyphFontPath = "__android_native_fallback__"
                    glyphId = codePoint
                }
                // If no cluster has been seen yet, clusterIdx is still -1, so charIndex lands one
                // before the run's first character.
                val charIndex = charOffset + run.charStart + clusterIdx
                // The first token covering the character wins. Tokens with a zero or negative
                // fontScale are skipped, and the scale falls back to 1.
                val token = tokens.firstOrNull {
                    charIndex >= it.charStart && charIndex < it.charEnd && it.fontScale > 0.0f
                }
                val fontScale = token?.fontScale ?: 1.0f
                // Tracking is a fraction of the font size. For example, advance 20, fontScale 1.5,
                // tracking 0.05 and size 40 give 30 + 2 = 32.
                val scaledAdvance = advance * fontScale + tracking * sizePx
                glyphs.add(
                    GlyphPos(
                        glyphId, x, baselineY + offsetY, lineIdx, codePoint,
                        charIndex, fontScale, glyphFontPath, scaledAdvance
                    )
                )
                penX += scaledAdvance
            }
        }
        // The returned pen includes the tracking added after the last glyph.
        return penX
    }

    private fun applyColorText(glyphs: List<LuaGlyph>, subtitle: Subtitle): LuaSubtitle? {
        val colorText: ColorText = subtitle.colorText ?: return null
        val luaPath = colorText.luaPath
        // An empty path means no colour text, the same as a missing one.
        if (luaPath.isEmpty()) return null
        // A .json path is parsed directly instead of being run as Lua.
        if (luaPath.endsWith(".json", ignoreCase = true)) {
            return ColorTextJsonParser.parse(subtitle, luaPath)
        }
        return applyLuaColorText(glyphs, subtitle, luaPath)
    }

    /**
     * Gives every glyph without a background texture one of the per-word images,
     * cycling through them by character index.
     */
    private fun applyEachWordImage(subtitle: Subtitle, glyphs: List<LuaGlyph>) {
        val eachWordImage: EachWordImage = subtitle.eachWordImage ?: return
        // Returning here on an empty list also prevents a modulo by zero below.
        if (eachWordImage.paths.isEmpty()) return
        val size = eachWordImage.paths.size
        for (glyph in glyphs) {
            if (glyph.backgroundTexturePath.isNullOrEmpty()) {
                // Adding size before the second modulo keeps the index non-negative even for a
                // negative charIndex. For example, charIndex -1 with 3 paths gives (-1 % 3 + 3) %
                // 3 = 2, not -1.
                val idx = (glyph.charIndex % size + size) % size
                glyph.backgroundTexturePath = eachWordImage.paths[idx]
                glyph.backgroundRectX = eachWordImage.rectX
                glyph.backgroundRectY = eachWordImage.rectY
                glyph.backgroundRectWidth = eachWordImage.rectWidth
                glyph.backgroundRectHeight = eachWordImage.rectHeight
            }
        }
    }

    /**
     * Linearly interpolates the subtitle's keyframes at the current seek time and
     * writes the result into its position, size, rotation and opacity.
     */
    private fun applyKeyframeTransform(subtitle: Subtitle, segment: AVCompositionTrackSegment) {
        val keyframes = subtitle.keyframes
        if (keyframes.isEmpty()) return
        // This is the time since the segment starts on the timeline, in seconds.
        val timeSec = ((currentSeekTime - segment.targetStartTimeUs) / 1e6).toFloat()
        var from: SubtitleKeyframe = keyframes.first()
        var to: SubtitleKeyframe = keyframes.last()
        // Times before the first keyframe or after the last one clamp to that keyframe. This
        // relies on keyframes being sorted by timeSec.
        val keyframe: SubtitleKeyframe = if (timeSec <= from.timeSec) {
            from
        } else if (timeSec >= to.timeSec) {
            to
        } else {
            // Here timeSec lies strictly between the first and last keyframes, so a match is found
            // at some i of 1 or more, and i - 1 is valid.
            for (i in 1 until keyframes.size) {
                if (keyframes[i].timeSec >= timeSec) {
                    from = keyframes[i - 1]
                    to = keyframes[i]
                    break
                }
            }
            val span = to.timeSec - from.timeSec
            // Keyframes with equal times would give a zero span, so t falls back to 0 and the
            // earlier keyframe is used. For example, x=100 at 1s and x=300 at 3s give x=200 at 2s.
            val t = if (span > 1e-6f) (timeSec - from.timeSec) / span else 0.0f
            SubtitleKeyframe(
                timeSec,
                from.x + (to.x - from.x) * t,
                from.y + (to.y - from.y) * t,
                from.fontSize + (to.fontSize - from.fontSize) * t,
                from.rotation + (to.rotation - from.rotation) * t,
                from.opacity + (to.opacity - from.opacity) * t
            )
        }
        subtitle.x = keyframe.x
        subtitle.y = keyframe.y
        // A fontSize of zero or less leaves the subtitle's current size unchanged.
        if (keyframe.fontSize > 0.0f) {
            subtitle.fontSize = keyframe.fontSize
        }
        subtitle.rotation = keyframe.rotation
        subtitle.opacity = keyframe.opacity
    }

    private fun applyLuaAnimation(glyphs: List<LuaGlyph>, subtitle: Subtitle, segment: AVCompositionTrackSegment) {
        // All three times are absolute timeline seconds, unlike the segment-relative time used for
        // keyframes.
        val startSec = (segment.targetStartTimeUs / 1e6).toFloat()
        val endSec = (segment.targetTimeRange.end / 1e6).toFloat()
        val nowSec = (currentSeekTime / 1e6).toFloat()
        // Animations run with a flipped y axis.
        for (glyph in glyphs) {
            // y' = h - y. Applying it twice restores the original value, which the final loop
            // relies on.
            val h = height
            glyph.y = h - glyph.y
            glyph.originY = h - glyph.originY
        }
        // The duration is passed in microseconds.
        val colorTextAnimation: SubtitleAnimation? = colorTextLuaAnim(subtitle, ((endSec - startSec) * 1e6).toLong())
        // When caption input is present, the base animation stage is skipped.
        if (!hasCaptionInput(subtitle)) {
            subtitle.animation?.let { runAnimLayoutStage(it, glyphs, nowSec, startSec, endSec) }
        }
        val incomingAnimation = subtitle.incomingAnimation
        // The incoming stage runs only during its first duration seconds after the segment start.
        if (incomingAnimation != null && nowSec <= (incomingAnimation.duration / 1e6).toFloat() + startSec) {
            runAnimLayoutStage(incomingAnimation, glyphs, nowSec, startSec, endSec)
        }
        subtitle.loopAnimation?.let { runAnimLayoutStage(it, glyphs, nowSec, startSec, endSec) }
        val outgoingAnimation = subtitle.outgoingAnimation
        if (outgoingAnimation != null) {
            // The outgoing stage gets its own start time, duration seconds before the segment end.
            val outStartSec = endSec - (outgoingAnimation.duration / 1e6).toFloat()
            if (nowSec >= outStartSec) {
                runAnimLayoutStage(outgoingAnimation, glyphs, nowSec, outStartSec, endSec)
            }
        }
        // The stages run in a fixed order: base, incoming, loop, outgoing, colour text. Each later
        // stage sees the glyphs already moved by the earlier ones.
        if (colorTextAnimation != null) {
            runAnimLayoutStage(colorTextAnimation, glyphs, nowSec, startSec, endSec)
        }
        // Back to the render coordinate space.
        for (glyph in glyphs) {
            glyph.y = height - glyph.y
            // Flipping y reverses the direction of rotation, so angles are negated along with the
            // flip back.
            glyph.rotation = -glyph.rotation
            glyph.rotationX = -glyph.rotationX
        }
    }
}
