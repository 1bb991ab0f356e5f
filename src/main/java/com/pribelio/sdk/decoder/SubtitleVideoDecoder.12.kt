package com.pribelio.sdk.decoder

import com.pribelio.sdk.composition.AVMutableCompositionTrack
import com.pribelio.sdk.core.RenderEngine
import com.pribelio.sdk.lua.LuaGlyph
import com.pribelio.sdk.subtitle.Subtitle
import com.pribelio.sdk.subtitle.SubtitleToken

import java.io.File
import java.io.RandomAccessFile
import java.util.HashSet
import java.util.concurrent.atomic.AtomicInteger

import kotlin.math.max
import kotlin.math.min

/**
 * Decoder for subtitle tracks.
 */
class SubtitleVideoDecoder(
    private val renderEngine: RenderEngine,
    internal val track: AVMutableCompositionTrack,
    private val width: Int = 1920,
    private val height: Int = 1080
) : VideoDecoder {

    companion object {
        private const val TAG = "SubVideoDecoder"

        private val activePrewarmCount = AtomicInteger(0)

        val isPrewarming: Boolean
            get() = activePrewarmCount.get() > 0

        private const val PLATFORM_MACINTOSH = 1
        private const val MACINTOSH_ENGLISH_LANGUAGE = 0

        // nameID groups checked in the font's name table.
        private val TEHREER_NAME_GROUPS = arrayOf(
            intArrayOf(16, 1), // Typographic, Font Family
            intArrayOf(17, 2), // Typographic, Font Subfamily
            intArrayOf(4) // Full Name
        )

        /**
         * Reads the sfnt name table of [file]. Returns 0 when every name group has an
         * English record or the file can't be read as a font, 1 when a group only has
         * records in other languages or a record is invalid, and 2 when a group has
         * no usable record.
         */
        private fun checkNameTable(file: File): Int {
            return try {
                RandomAccessFile(file, "r").use { font ->
                    val fileLength = font.length()
                    // The sfnt header is 12 bytes, and the table directory begins right after it
                    // at offset 12. Shorter files are treated as unreadable and return 0.
                    if (fileLength < 12L) return 0
                    val version = font.readInt()
                    if (version != 0x00010000 && version != 0x4F54544F && version != 0x74727565) return 0
                    val tableCount = font.readUnsignedShort()
                    // Each directory record is 16 bytes. For example, 10 tables need 10 * 16 + 12
                    // = 172 bytes.
                    if (tableCount * 16L + 12L > fileLength) return 0
                    font.seek(12L)
                    var nameOffset = -1L
                    var nameLength = -1L
                    // Every record is read so the stream ends past the directory. If the tag
                    // appears more than once, the last match wins.
                    repeat(tableCount) {
                        val tag = font.readInt()
                        font.skipBytes(4)
                        // readInt is signed, so the offset and length are masked to their unsigned
                        // 32-bit values.
                        val offset = font.readInt().toLong() and 0xFFFF_FFFFL
                        val length = font.readInt().toLong() and 0xFFFF_FFFFL
                        if (tag == 0x6E616D65) {
                            nameOffset = offset
                            nameLength = length
                        }
                    }
                    if (nameOffset < 0L) return 0

                    // The name header has three unsigned shorts: format, count and storage offset.
                    // Seeking to +2 skips the format.
                    val headerEnd = nameOffset + 6L
                    if (headerEnd > fileLength) return 0
                    font.seek(nameOffset + 2L)
                    val recordCount = font.readUnsignedShort()
                    val storageOffset = font.readUnsignedShort() + nameOffset
                    // Name records are 12 bytes each. For example, 20 records need 240 bytes past
                    // the header.
                    if (headerEnd + recordCount * 12L > fileLength) return 0
                    // A zero table length falls back to the file end, and the end is never past
                    // the file length.
                    val tableEnd = min(fileLength, if (nameLength > 0L) nameOffset + nameLength else fileLength)

                    val foundEnglish = BooleanArray(TEHREER_NAME_GROUPS.size)
                    val foundAnyPlatform = BooleanArray(TEHREER_NAME_GROUPS.size)
                    var hasInvalidRecord = false
                    repeat(recordCount) {
                        // The skipped short is the encoding ID. The six shorts read per record
                        // consume exactly 12 bytes.
                        val platformId = font.readUnsignedShort(); font.skipBytes(2)
                        val languageId = font.readUnsignedShort(); val nameId = font.readUnsignedShort()
                        val length = font.readUnsignedShort(); val stringOffset = font.readUnsignedShort()
                        // Macintosh records with language IDs 0x97..0x7FFF count as invalid.
                        val invalidLibrariesIgnoredBeforeRangeValidation =
                            platformId == PLATFORM_MACINTOSH && languageId in 0x97..0x7FFF
                        // An invalid record is skipped without counting as found for any group.
                        // The loop still continues with the next record.
                        if (invalidLibrariesIgnoredBeforeRangeValidation ||
                            stringOffset + storageOffset + length > tableEnd) { hasInvalidRecord = true; return@repeat }
                        // An empty string is neither English nor another-platform evidence.
                        if (length == 0) return@repeat
                        // Name IDs 16 or 1 map to group 0, 17 or 2 to group 1, and 4 to group 2.
                        // Other IDs are ignored.
                        val group = TEHREER_NAME_GROUPS.indexOfFirst { nameId in it }
                        if (group < 0) return@repeat
                        if (isEnglishNameRecord(platformId, languageId)) foundEnglish[group] = true
                        else if (platformId == 0 || platformId == 1 || platformId == 3) foundAnyPlatform[group] = true
                    }

                    var state = if (hasInvalidRecord) 1 else 0
                    for (i in TEHREER_NAME_GROUPS.indices) {
                        if (foundEnglish[i]) continue
                        // Once any group has no record at all, the state is 2 and stays 2, because
                        // later groups only raise it with max. For example, groups (English,
                        // other-language only, none) give 2.
                        state = if (foundAnyPlatform[i]) max(state, 1) else 2
                    }
                    state
                }
            } catch (e: Exception) { 0 }
        }

        /**
         * For platform 3 only the low 10 bits (the primary language) are compared, so any English
         * sublanguage matches.
         */
        private fun isEnglishNameRecord(platformId: Int, languageId: Int): Boolean =
            (platformId == 0 && languageId == 0) ||
                (platformId == 1 && languageId == MACINTOSH_ENGLISH_LANGUAGE) ||
                (platformId == 3 && (languageId and 0x3FF) == 9)
    }

    private class CaptionGlyphInput(
        private val positions: List<GlyphPos>,
        private val scalars: IntArray
    ) : AbstractList<LuaGlyph>() {
        /**
         * Glyphs are created lazily once per index and then reused across frames.
         */
        private val values = arrayOfNulls<LuaGlyph>(positions.size)
        /**
         * -1 never equals a frame number, so the first get of each index always fills the glyph.
         */
        private val frames = LongArray(positions.size) { -1L }
        private var frame = 0L
        private lateinit var subtitle: Subtitle
        private var fontSize = 1f

        override val size: Int get() = positions.size

        /**
         * This must run before get, because subtitle is lateinit.
         */
        fun beginFrame(subtitle: Subtitle, fontSize: Float) {
            this.subtitle = subtitle
            this.fontSize = fontSize
            frame++
        }

        override fun get(index: Int): LuaGlyph {
            val glyph = values[index] ?: LuaGlyph().also { values[index] = it }
            // Within one frame the same glyph is returned untouched, so changes made by the caller
            // persist until the next beginFrame.
            if (frames[index] == frame) return glyph
            frames[index] = frame
            val position = positions[index]
            glyph.x = position.x
            glyph.originX = position.x
            // Y is negated relative to the layout position.
            glyph.y = -position.y
            glyph.originY = glyph.y
            glyph.advance = position.advance
            glyph.width = glyph.advance
            glyph.height = fontSize * position.fontScale
            glyph.scaleX = 1f
            glyph.scaleY = 1f
            glyph.rotation = 0f
            glyph.rotationX = 0f
            glyph.rotationY = 0f
            glyph.perspective = 0f
            glyph.anchorX = 0.5f
            glyph.anchorY = 0.5f
            glyph.alpha = 1f
            glyph.color = subtitle.color
            glyph.charIndex = index
            // A sourceIndex outside scalars gives 0.
            glyph.sourceIndex = position.sourceIndex.takeIf { it >= 0 && it <= scalars.lastIndex }
                ?.let { scalars[it] } ?: 0
            glyph.charCode = position.id
            glyph.codePoint = position.codePoint
            glyph.lineIndex = position.lineIndex
            glyph.fontScale = position.fontScale
            glyph.fontPath = position.fontPath
            glyph.centerOffsetX = 0f
            glyph.centerOffsetY = 0f
            glyph.backgroundTexturePath = null
            glyph.backgroundScaleX = 1f
            glyph.backgroundScaleY = 1f
            glyph.backgroundOffsetX = 0f
            glyph.backgroundOffsetY = 0f
            glyph.backgroundRectX = 0f
            glyph.backgroundRectY = 0f
            glyph.backgroundRectWidth = 0f
            glyph.backgroundRectHeight = 0f
            // The first token whose half-open range [charStart, charEnd) holds sourceIndex
            // decides; otherwise the subtitle default is used.
            glyph.isItalic = subtitle.tokens.firstOrNull {
                position.sourceIndex >= it.charStart && position.sourceIndex < it.charEnd
            }?.italic ?: subtitle.isItalic
            return glyph
        }
    }

    private data class CaptionLayoutKey(
        val text: String,
        val font: String?,
        val size: Int,
        val lineSpacing: Float,
        val letterSpacing: Float,
        val alignment: Int,
        val tokens: List<SubtitleToken>,
        val vertical: Boolean
    )

        @Volatile private var asyncPrewarmStarted = false
        @Volatile private var asyncPrewarmCancelled = false
        private val prewarmToken = Any()

        private var currentSeekTime: Long = 0L

        override fun seekTo(timestamp: Long, type: Int) {
            currentSeekTime = timestamp
        }

        fun startAsyncPrewarm() {
            // Prewarm runs at most once per decoder, since the started flag is never cleared.
            if (asyncPrewarmStarted) return
            val segments = track.segments
            if (segments.isEmpty()) return
            asyncPrewarmStarted = true
            asyncPrewarmCancelled = false
            // The counter rises once here and drops exactly once: either on cancel or when all
            // segments are done. An empty track never touches it.
            activePrewarmCount.incrementAndGet()

            val seen = HashSet<Int>()
            val startedAt = System.currentTimeMillis()
            var index = 0
            var collected = 0
            var slices = 0
            // Held in a var so the runnable can repost itself.
            var slice: Runnable? = null

            // Walks the segments in short time slices, reposting itself until done or cancelled.
            slice = Runnable {
                if (asyncPrewarmCancelled) {
                    activePrewarmCount.decrementAndGet()
                    return@Runnable
                }

                slices++
                val sliceStart = System.currentTimeMillis()
                // The budget is checked only after a whole segment, so one long text can overrun 8
                // ms.
                val sliceBudget = 8L

                while (index < segments.size) {
                    val text = segments[index].subtitleText
                    index++
                    if (text != null) {
                        var offset = 0
                        while (offset < text.length) {
                            // codePointAt joins surrogate pairs, and the offset then advances by 1
                            // or 2 chars.
                            val codePoint = Character.codePointAt(text, offset)
                            // seen removes duplicates across all segments, so collected counts
                            // distinct non-blank code points.
                            if (!isBlankGlyph(codePoint, 0) && seen.add(codePoint)) collected++
                            offset += Character.charCount(codePoint)
                        }
                    }
                    // No repost is made after the last segment; completion happens in this same
                    // slice.
                    if (index < segments.size && System.currentTimeMillis() - sliceStart >= sliceBudget) {
                        renderEngine.post(prewarmToken, slice!!)
                        return@Runnable
                    }
                }

                activePrewarmCount.decrementAndGet()
                val elapsed = System.currentTimeMillis() - startedAt
                PLAYBACK_DEBUG.log(TAG, "[subtitle-prewarm] done in ${elapsed}ms slices=$slices glyphs=$collected")
            }

            renderEngine.post(prewarmToken, slice)
        }

        override fun start() {}
        override fun pause() {}
        override fun release() {
            log("Releasing SubtitleVideoDecoder<${track.trackID}>")
                // This only flags cancellation. A pending slice sees the flag on its next run and
                // releases the prewarm count.
                asyncPrewarmCancelled = true
        }

        /**
         * Whitespace, tab, line breaks, zero-width characters and the BOM count as blank.
         * A zero code point falls back to the paired character.
         */
        private fun isBlankGlyph(codePoint: Int, fallbackCodePoint: Int): Boolean {
            // With a zero fallback, a zero code point is not blank.
            val value = if (codePoint == 0) fallbackCodePoint else codePoint
            return value == 32 || value == 9 || value == 10 || value == 13 || value == 8203 ||
                value == 8204 || value == 8205 || value == 8288 || value == 65279
        }

        // Interpolates one 8-bit channel, selected by shift, between two packed colors.
        private fun lerp(from: Int, to: Int, fraction: Float, shift: Int): Int {
            val start = (from ushr shift) and 0xFF
            // The + 0.5 rounds to nearest. For example, 0x00 to 0xFF at 0.5 gives 127.5 + 0.5 =
            // 128.
            return (start + (((to ushr shift) and 0xFF) - start) * fraction + 0.5f).toInt() and 0xFF
        }

        override fun renderAt(cmTime: AVAudioTime): AVDecoderFrame? {
            // Host time is taken as nanoseconds. Sample time is divided by the sample rate, or by
            // 1.0 when the rate is null.
            val currentSeconds = if (cmTime.isHostTime) {
                (cmTime.hostTime / 1000000000.0)
            } else {
                (cmTime.sampleTime / (cmTime.sampleRate ?: 1.0))
            }

            val currentKey = track.value.keyframeAtTime(currentSeconds)
            if (currentKey is SubtitleKey) {
                 val seg = track.segments.find { it.id == currentKey.segmentID }

                 if (seg != null) {
                                                // 1. Fast Path: Check Cache
                         if (BuildConfig.MOHO_CAPTION_TUNING_BYPASS_CACHE) {
                             Unit
                         } else {
                         // The cache is keyed by segment ID and always accessed under its own
                         // lock. A texture ID of 0 means no usable texture.
                         val cachedFrame = synchronized(subtitleCache) { subtitleCache[seg.id] }
                         if (cachedFrame != null && cachedFrame.textureId != 0) {
                             return Texture2DFrame(cachedFrame.textureId, 0, width, height)
                         }
                         }

                     // 2. Render via Engine
                     if (seg.renderType == RenderType.SUBTITLE) {
                         var lang: String? = null

                         // Subtitle Text Handling
                         val textToRender = seg.subtitleText
                         if (textToRender != null) {
                             if (BuildConfig.DEBUG) PLAYBACK_DEBUG.log(TAG, "Rendering dynamic subtitle: $textToRender")

                             // Request Render from Core
                             if (BuildConfig.MOHO_CAPTION_TUNING_BYPASS_CACHE) return null
                             val texId = if (BuildConfig.MOHO_CAPTION_TUNING_SKIP_TRACK_RENDER) 0 else renderEngine.renderText(textToRender, width, height, lang)
                             
                             // A zero texture ID is not cached, so the next call tries to render
                             // again.
                             if (texId != 0) {
                                 synchronized(subtitleCache) { subtitleCache[seg.id] = SpriteInfo(texId, 0, 0.0, 0.0) }
                                 return Texture2DFrame(texId, 0, width, height)
                             }
                         }
                     }
                 }
            }

            return null
        }

        override fun recycleTexture(textureId: Int, width: Int, height: Int) {
        }

        fun getFrame(timeSeconds: Double): CaptionSprite? {
            val currentSeconds = timeSeconds
            val key = track.value.keyframeAtTime(currentSeconds)
            if (key is SubtitleKey) {
                val seg = track.segments.find { it.id == key.segmentID }
                if (seg != null) {
                    if (BuildConfig.MOHO_CAPTION_TUNING_BYPASS_CACHE) {
                        Unit
                    } else {
                    val cached = synchronized(subtitleCache) { subtitleCache[seg.id] }
                    if (cached != null && cached.textureId != 0) return cached
                    }

                    // Text Rendering
                    val textToRender = seg.subtitleText
                    if (textToRender != null) {
                        if (BuildConfig.DEBUG) PLAYBACK_DEBUG.log(TAG, "Rendering dynamic subtitle: $textToRender")
                        // Unlike renderAt, no language is passed here, and the cache-bypass flag
                        // forces a zero texture instead of returning early.
                        val texId = if (BuildConfig.MOHO_CAPTION_TUNING_BYPASS_CACHE || BuildConfig.MOHO_CAPTION_TUNING_SKIP_TRACK_RENDER) 0 else renderEngine.renderText(textToRender, width, height, null)
                        if (texId != 0) {
                            val sprite = SpriteInfo(texId, 0, 0.0, 0.0)
                            synchronized(subtitleCache) { subtitleCache[seg.id] = sprite }
                            return sprite
                        }
                    }
                }
            }
            return null
        }

    data class GlyphPos(
        val x: Float,
        val y: Float,
        val advance: Float,
        val width: Float,
        val height: Float,
        val id: Int,
        val codePoint: Int,
        val fontPath: String?,
        val lineIndex: Int,
        val fontScale: Float,
        val sourceIndex: Int
    )
}
