package com.pribelio.sdk.decoder

import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Paint
import android.opengl.GLES20
import android.opengl.GLES30
import android.opengl.Matrix
import com.pribelio.sdk.composition.AVCompositionTrackSegment
import com.pribelio.sdk.composition.AVMutableCompositionTrack
import com.pribelio.sdk.core.AlphaMode
import com.pribelio.sdk.core.DefaultVideoFrame
import com.pribelio.sdk.core.RenderEngine
import com.pribelio.sdk.core.VideoFrame
import com.pribelio.sdk.lua.ColorTextJsonParser
import com.pribelio.sdk.lua.LuaContext
import com.pribelio.sdk.lua.LuaContextManager
import com.pribelio.sdk.lua.LuaEffectContext
import com.pribelio.sdk.lua.LuaGlyph
import com.pribelio.sdk.lua.LuaSubtitle
import com.pribelio.sdk.opengl.OpenGLShaderExecutor
import com.pribelio.sdk.opengl.SimpleTextureShader
import com.pribelio.sdk.subtitle.ColorText
import com.pribelio.sdk.subtitle.EachWordImage
import com.pribelio.sdk.subtitle.GlyphAtlas
import com.pribelio.sdk.subtitle.GlyphMetadata
import com.pribelio.sdk.subtitle.Gradient
import com.pribelio.sdk.subtitle.RoundedRectShader
import com.pribelio.sdk.subtitle.SDFShader
import com.pribelio.sdk.subtitle.Shadow
import com.pribelio.sdk.subtitle.Subtitle
import com.pribelio.sdk.subtitle.SubtitleAnimation
import com.pribelio.sdk.subtitle.SubtitleCaption
import com.pribelio.sdk.subtitle.SubtitleJfaShader
import com.pribelio.sdk.subtitle.SubtitleKeyframe
import com.pribelio.sdk.subtitle.SubtitleOutline
import com.pribelio.sdk.subtitle.SubtitleOutlineDistanceShader
import com.pribelio.sdk.subtitle.SubtitleRenderedBounds
import com.pribelio.sdk.subtitle.SubtitleSeedShader
import com.pribelio.sdk.subtitle.SubtitleToken
import com.pribelio.sdk.subtitle.UnionMaskShader
import com.pribelio.sdk.utils.Logger
import com.pribelio.sdk.utils.SystemFontUtils
import com.pribelio.sdk.vision.FaceEffectDriver
import com.telsator.tehreer.collections.IntList
import com.telsator.tehreer.graphics.Typeface
import com.telsator.tehreer.layout.ComposedLine
import com.telsator.tehreer.layout.GlyphRun
import com.telsator.tehreer.layout.Typesetter
import java.io.File
import java.io.RandomAccessFile
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.FloatBuffer
import java.nio.ShortBuffer
import java.util.Collections
import java.util.HashSet
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.RejectedExecutionException
import java.util.concurrent.ThreadFactory
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import kotlin.math.abs
import kotlin.math.ceil
import kotlin.math.cos
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * Decoder for subtitle tracks.
 */
class SubtitleVideoDecoder(
    private val renderEngine: RenderEngine,
    internal val track: AVMutableCompositionTrack,
    private var width: Int,
    private var height: Int
) : VideoDecoder {

    /**
     * Color texture of the main render target fboId. It stays 0 until ensureResourcesInitialized
     * first runs, which treats 0 as "nothing created yet", and goes back to 0 in release;
     * decodeFrame turns a 0 result into a null frame.
     */
    private var textureId: Int = 0

    /**
     * Framebuffer with textureId attached. Every body, outline, background and underline pass
     * draws into it, and helper passes that render into other framebuffers bind it again
     * afterwards.
     */
    private var fboId: Int = 0

    /**
     * Cleared by finishRender at the end of each completed render pass; a decoder that has not
     * rendered yet starts with true.
     */
    private var isDirty = true

    /**
     * Set once by initialize(); decodeFrame calls initialize() only while this is still false, so
     * later frames skip it.
     */
    private var initialized = false

    companion object {
        // Verbose anim-debug logging switch.
        private const val DEBUG_ANIM_LOG = false

        /**
         * Names for the three results of checkNameTable: usable as is, needs sanitizing, unusable.
         * sanitizeFontIfNeeded branches on the same numbers written as literals.
         */
        private const val NAME_OK = 0

        private const val NAME_SANITIZE = 1

        private const val NAME_UNSAFE = 2

        /**
         * Fragment shader that samples uTexture without changing it. flipInputPremult,
         * flipVertical and rotateCaptionTexture compile the same source inline under their own
         * program keys.
         */
        private const val PASSTHROUGH_FRAG =
            "\nprecision highp float;\nvarying vec2 vTexCoord;\nuniform sampler2D uTexture;\nvoid main() {\n  gl_FragColor = texture2D(uTexture, vTexCoord);\n}\n"

        // Time budget for one prewarm slice.
        private const val PREWARM_SLICE_BUDGET_MS = 4L

        // Version of the sanitized font output.
        private const val SANITIZE_VERSION = 3

        /**
         * Vertex shader that multiplies positions by uMVPMatrix; rotateCaptionTexture compiles an
         * equivalent inline source for its rotation pass.
         */
        private const val TRANSFORM_TEXTURE_VERT =
            "\n            attribute vec4 aPosition;\n            attribute vec2 aTexCoord;\n            varying vec2 vTexCoord;\n            uniform mat4 uMVPMatrix;\n            void main() {\n                gl_Position = uMVPMatrix * aPosition;\n                vTexCoord = aTexCoord;\n            }\n        "

        // Version of the cached TTC face-index entries.
        private val TTF_FACE_VERSION = 1

        // Converts premultiplied colour back to straight alpha.
        private const val UNPREMULT_FRAG =
            "\nprecision highp float;\nvarying vec2 vTexCoord;\nuniform sampler2D uTexture;\nvoid main() {\n  vec4 c = texture2D(uTexture, vTexCoord);\n  gl_FragColor = vec4(c.a > 0.0 ? c.rgb / c.a : c.rgb, c.a);\n}\n"

        /**
         * Vertex shader that passes clip-space positions through with no matrix; it pairs with
         * UNPREMULT_FRAG, and unpremultiply compiles the same two sources inline.
         */
        private const val UNPREMULT_VERT =
            "\nattribute vec4 aPosition;\nattribute vec2 aTexCoord;\nvarying vec2 vTexCoord;\nvoid main() {\n  gl_Position = aPosition;\n  vTexCoord = aTexCoord;\n}\n"

        // Typeface loading
        private val typefaceCache = ConcurrentHashMap<String, Typeface>()

        // Fonts that have failed to load
        private val failedFonts: MutableSet<String> = Collections.newSetFromMap(
            ConcurrentHashMap<String, Boolean>()
        )

        // Sanitized font cache — source paths mapped to sanitized files
        private val sanitizedFontCache = ConcurrentHashMap<String, File>()

        /**
         * Serializes Typeface construction across threads. cachedTypeface reads the cache again
         * inside this lock, so constructions never overlap, and a thread that enters after another
         * thread has cached the path reuses that typeface.
         */
        private val typefaceConstructLock = Any()

        /**
         * Folder for sanitized fonts and materialized TTC faces under the app's code cache
         * directory, resolved once on first use. When RenderEngine.appContext is null the value is
         * null, and File(null, name) then treats the file name as a relative path.
         */
        private val sanitizedFontDir: File? by lazy {
            RenderEngine.appContext?.let { File(it.codeCacheDir, "sanitized_fonts") }
        }

        // Shared pool for background prewarm work.
        private val prewarmExecutor: ExecutorService by lazy {
            // The pool is created on first use. Its threads are daemon threads, so they don't keep
            // the process alive, and they run at minimum priority. A cached pool adds a thread
            // whenever a batch arrives and no idle thread is free.
            Executors.newCachedThreadPool(ThreadFactory { r ->
                Thread(r, "subtitle-prewarm").apply {
                    isDaemon = true
                    priority = Thread.MIN_PRIORITY
                }
            })
        }

        // Counter of in-flight prewarm tasks.
        private val activePrewarmCount = AtomicInteger(0)

        /**
         * Maps a full font reference (path plus face index, as split by
         * SystemFontUtils.splitFontRef) to the path of its materialized single-face file. All
         * decoders share it, and each entry is checked on disk before it is reused.
         */
        private val ttcFaceCache = ConcurrentHashMap<String, String>()

        /**
         * Groups of name IDs that checkNameTable and ensureEnglishNameRecords inspect. A group is
         * satisfied when any one of its IDs has an English record, so each inner array is an
         * either-or set, and the outer array lists groups that must all be satisfied.
         */
        private val TEHREER_NAME_GROUPS = arrayOf(intArrayOf(16, 1), intArrayOf(17, 2), intArrayOf(4))

        private const val TAG = "SubVideoDecoder"

        /**
         * True while any decoder in the process has a prewarm that has neither finished nor been
         * cancelled, because the counter behind it lives in the companion and all instances share
         * it.
         */
        val isPrewarming: Boolean
            get() = activePrewarmCount.get() > 0

        /**
         * Macintosh platform ID; checkNameTable counts records on this platform with language IDs
         * 0x97..0x7FFF as invalid.
         */
        private const val PLATFORM_MACINTOSH = 1

        /**
         * The Macintosh language ID that isEnglishNameRecord accepts as English.
         */
        private const val MACINTOSH_ENGLISH_LANGUAGE = 0

        /**
         * Reads the sfnt name table of [file]. Returns 0 when every name group has an
         * English record or the file can't be read as a font, 1 when a group only has
         * records in other languages or a record is invalid, and 2 when a group has
         * no usable record.
         */
        private fun checkNameTable(file: File): Int {
            // Every I/O or parse exception maps to 0. A file this reader cannot handle is passed
            // on unchanged, and Typeface construction then accepts or rejects it.
            return try {
                // RandomAccessFile.readInt and readUnsignedShort read big-endian, which is the
                // byte order of sfnt headers, so no byte swapping is needed anywhere below.
                RandomAccessFile(file, "r").use { font ->
                    val fileLength = font.length()
                    // Fewer than 12 bytes cannot hold the sfnt header. Here 0 means "no name-table
                    // verdict"; cachedTypeface has already run isLikelyValidFont before it asks.
                    if (fileLength < 12L) return 0
                    val version = font.readInt()
                    // Only the three single-font sfnt versions are parsed. Any other header, a TTC
                    // collection included, returns 0 and reaches Typeface without sanitizing.
                    if (version != 0x00010000 && version != 0x4F54544F && version != 0x74727565) return 0
                    val tableCount = font.readUnsignedShort()
                    // The directory holds 16 bytes per table after the 12-byte header, so 10
                    // tables need at least 172 bytes; a shorter file is not parsed further.
                    if (tableCount * 16L + 12L > fileLength) return 0
                    font.seek(12L)
                    var nameOffset = -1L
                    var nameLength = -1L
                    // Each directory entry is read as tag, checksum (skipped), offset and length,
                    // with offset and length masked to unsigned 32-bit. Every entry is read, and
                    // if the name tag appears twice the later entry wins.
                    repeat(tableCount) {
                        val tag = font.readInt()
                        font.skipBytes(4)
                        val offset = font.readInt().toLong() and 0xFFFF_FFFFL
                        val length = font.readInt().toLong() and 0xFFFF_FFFFL
                        if (tag == 0x6E616D65) {
                            nameOffset = offset
                            nameLength = length
                        }
                    }
                    if (nameOffset < 0L) return 0

                    // The name-table header holds format, record count and string-storage offset,
                    // two bytes each, so records start six bytes into the table.
                    val headerEnd = nameOffset + 6L
                    if (headerEnd > fileLength) return 0
                    font.seek(nameOffset + 2L)
                    val recordCount = font.readUnsignedShort()
                    // Seeking to nameOffset + 2 and reading two shorts leaves the file pointer at
                    // the first record, which the loop below reads in sequence. The storage offset
                    // is relative to the table, hence the addition.
                    val storageOffset = font.readUnsignedShort() + nameOffset
                    // Records are 12 bytes each. For example, 20 records need 240 bytes after the
                    // header, or the file is passed as is.
                    if (headerEnd + recordCount * 12L > fileLength) return 0
                    // String data must end inside the name table when its length is declared, and
                    // inside the file otherwise. With nameOffset 1000, nameLength 500 and a
                    // 4000-byte file the limit is 1500.
                    val tableEnd = min(fileLength, if (nameLength > 0L) nameOffset + nameLength else fileLength)

                    // One pair of flags per group: an English record was seen, or a usable record
                    // in another language on platform 0, 1 or 3 was seen.
                    val foundEnglish = BooleanArray(TEHREER_NAME_GROUPS.size)
                    val foundAnyPlatform = BooleanArray(TEHREER_NAME_GROUPS.size)
                    var hasInvalidRecord = false
                    // Each record is platform, encoding (skipped), language, name ID, string
                    // length and string offset, read in that order so the pointer lands on the
                    // next record.
                    repeat(recordCount) {
                        val platformId = font.readUnsignedShort(); font.skipBytes(2)
                        val languageId = font.readUnsignedShort(); val nameId = font.readUnsignedShort()
                        val length = font.readUnsignedShort(); val stringOffset = font.readUnsignedShort()
                        // Macintosh records with language IDs 0x97..0x7FFF count as invalid.
                        val invalidLibrariesIgnoredBeforeRangeValidation =
                            platformId == PLATFORM_MACINTOSH && languageId in 0x97..0x7FFF
                        // A record with a bad Macintosh language, or with a string past tableEnd,
                        // marks the whole table as needing sanitizing and does not count toward
                        // any group.
                        if (invalidLibrariesIgnoredBeforeRangeValidation ||
                            stringOffset + storageOffset + length > tableEnd) { hasInvalidRecord = true; return@repeat }
                        // An empty string neither satisfies a group nor gives it a donor.
                        if (length == 0) return@repeat
                        // indexOfFirst finds the group whose array contains nameId; IDs that
                        // belong to no group are ignored.
                        val group = TEHREER_NAME_GROUPS.indexOfFirst { nameId in it }
                        if (group < 0) return@repeat
                        // A non-English record counts as a possible donor only on platform 0, 1 or
                        // 3, the platforms that ensureEnglishNameRecords can relabel.
                        if (isEnglishNameRecord(platformId, languageId)) foundEnglish[group] = true
                        else if (platformId == 0 || platformId == 1 || platformId == 3) foundAnyPlatform[group] = true
                    }

                    // The result starts at 1 if any record was invalid. For each group without
                    // English, a donor keeps the result at least 1 and no donor sets it to 2, and
                    // max keeps a later group with a donor from lowering an earlier 2. Example:
                    // groups [English, donor only, nothing] give 0, then 1, then 2.
                    var state = if (hasInvalidRecord) 1 else 0
                    for (i in TEHREER_NAME_GROUPS.indices) {
                        if (foundEnglish[i]) continue
                        state = if (foundAnyPlatform[i]) max(state, 1) else 2
                    }
                    state
                }
            } catch (e: Exception) { 0 }
        }

        /**
         * English means language 0 on the Unicode or Macintosh platform, or a Windows language
         * whose low 10 bits equal 9, so both 0x0409 and 0x0809 count.
         */
        private fun isEnglishNameRecord(platformId: Int, languageId: Int): Boolean =
            (platformId == 0 && languageId == 0) ||
                (platformId == 1 && languageId == MACINTOSH_ENGLISH_LANGUAGE) ||
                (platformId == 3 && (languageId and 0x3FF) == 9)

        /**
         * 确保每个 name id 组都至少有一条英文记录：没有时把最合适的 donor 记录改标为英文。
         * 直接修改传入的字节数组，返回是否有改动。
         */
        private fun ensureEnglishNameRecords(bs: ByteArray): Boolean {
            // Runs the same header and bounds checks as stripBadMacNameRecords on the in-memory
            // bytes; any failed check leaves the array untouched and returns false.
            if (bs.size < 12) return false
            val tag = readU32(bs, 0)
            val isSfnt = tag == 0x00010000L || tag == 0x4F54544FL || tag == 0x74727565L
            if (!isSfnt) return false
            val numTables = readU16(bs, 4)
            if (12 + numTables * 16 > bs.size) return false
            var nameOff = -1
            var nameLen = -1L
            for (i in 0 until numTables) {
                val r = 12 + i * 16
                if (readU32(bs, r) == 0x6E616D65L) {
                    // readU32 returns an unsigned Long. toInt turns offsets of 2^31 and above
                    // negative, and the nameOff < 0 test below rejects them.
                    nameOff = readU32(bs, r + 8).toInt()
                    nameLen = readU32(bs, r + 12)
                }
            }
            if (nameOff < 0 || nameOff + 6 > bs.size) return false
            val nameCount = readU16(bs, nameOff + 2)
            val recsStart = nameOff + 6
            val stringOffset = nameOff + readU16(bs, nameOff + 4)
            if (recsStart + nameCount * 12 > bs.size) return false
            // The same string limit as tableEnd in checkNameTable: the end of the name table when
            // its length is set, otherwise the end of the data.
            val safeEnd = minOf(bs.size.toLong(), if (nameLen > 0L) nameOff + nameLen else bs.size.toLong())
            var changed = false
            // Groups are handled one at a time. Each group relabels at most one record, and a
            // relabel made for one group is already in the bytes when the next group is scanned.
            for (group in TEHREER_NAME_GROUPS) {
                var foundEnglish = false
                var donorRecordPos = -1
                var donorPlatform = -1
                for (i in 0 until nameCount) {
                    val rec = recsStart + i * 12
                    val pid = readU16(bs, rec)
                    val langId = readU16(bs, rec + 4)
                    val nameId = readU16(bs, rec + 6)
                    val len = readU16(bs, rec + 8)
                    val off = readU16(bs, rec + 10)
                    if (nameId !in group) continue
                    if (len == 0) continue
                    if (pid == 1 && langId in 0x0097..0x7FFF) continue
                    if (stringOffset + off + len > safeEnd) continue
                    // An English record that passes the same skips as checkNameTable (empty, bad
                    // Macintosh language, out of bounds) ends the search, and the group needs no
                    // change.
                    if (isEnglishNameRecord(pid, langId)) {
                        foundEnglish = true
                        break
                    }
                    // Donors are ranked Windows over Unicode over Macintosh. donorPlatform starts
                    // at -1, which ranks 0, and the comparison is strict, so other platforms are
                    // never picked and among equal ranks the earliest record wins.
                    if (donorPidRank(pid) > donorPidRank(donorPlatform)) {
                        donorPlatform = pid
                        donorRecordPos = rec
                    }
                }
                // Only the record header is rewritten in place, never the string bytes. A group
                // with neither an English record nor a donor is left as is; checkNameTable has
                // already reported it as 2.
                if (!foundEnglish && donorRecordPos >= 0) {
                    when (donorPlatform) {
                        3 -> putU16(bs, donorRecordPos + 4, 0x0409)  // Win -> Win/en-US
                        0 -> {                                       // Unicode -> Win/en-US
                            putU16(bs, donorRecordPos + 0, 3)
                            putU16(bs, donorRecordPos + 2, 1)
                            putU16(bs, donorRecordPos + 4, 0x0409)
                        }
                        1 -> putU16(bs, donorRecordPos + 4, 0x0000)  // Mac -> Mac en
                    }
                    changed = true
                }
            }
            return changed
        }

        /**
         * Writes the low 16 bits of v as two big-endian bytes at idx and idx + 1.
         */
        private fun putU16(a: ByteArray, idx: Int, v: Int) {
            a[idx] = ((v ushr 8) and 0xFF).toByte()
            a[idx + 1] = (v and 0xFF).toByte()
        }

        /**
         * Big-endian unsigned 16-bit read; masking each byte with 0xFF stops sign extension of
         * negative bytes.
         */
        private fun readU16(a: ByteArray, i: Int): Int = ((a[i].toInt() and 0xFF) shl 8) or (a[i + 1].toInt() and 0xFF)

        /**
         * Big-endian unsigned 32-bit read returned as a Long, so values of 2^31 and above stay
         * positive.
         */
        private fun readU32(a: ByteArray, i: Int): Long =
            ((a[i].toLong() and 0xFF) shl 24) or ((a[i + 1].toLong() and 0xFF) shl 16) or
            ((a[i + 2].toLong() and 0xFF) shl 8) or (a[i + 3].toLong() and 0xFF)

        /**
         * 轻量级 sfnt 验证：只检查魔数、table 目录边界以及必须存在的 head/name 表。
         */
        private fun isLikelyValidFont(file: File): Boolean {
            // Any Throwable while reading means "not a font", and cachedTypeface then records the
            // path as failed.
            return try {
            val len = file.length()
            if (len < 12) return false
            RandomAccessFile(file, "r").use { r ->
                val tag = r.readInt()
                // Besides the three single-font versions, the TTC collection tag and one further
                // tag are accepted as font headers.
                val isSfnt = tag == 0x00010000 || tag == 0x4F54544F ||
                    tag == 0x74727565 || tag == 0x74746366 || tag == 0x74797031
                if (!isSfnt) {
                    return false
                }
                // A collection passes with just 16 bytes and no check of its faces;
                // materializeTtcFace and Typeface construction do the rest.
                if (tag == 0x74746366) return len >= 16
                val numTables = r.readUnsignedShort()
                // Between 1 and 4096 tables are accepted, and the whole directory must fit in the
                // file.
                if (numTables <= 0 || numTables > 4096) return false
                if (12L + numTables.toLong() * 16L > len) return false
                r.seek(12L)
                var hasHead = false
                var hasName = false
                for (i in 0 until numTables) {
                    val t = r.readInt()
                    r.skipBytes(4)
                    val off = r.readInt().toLong() and 0xFFFFFFFFL
                    val tl = r.readInt().toLong() and 0xFFFFFFFFL
                    // Any table whose offset plus length runs past the end of the file rejects the
                    // whole font: offset 900 with length 200 in a 1000-byte file fails.
                    if (off + tl > len) return false
                    if (t == 0x68656164) hasHead = true
                    if (t == 0x6E616D65) hasName = true
                }
                // Both the head and the name table must appear in the directory; no other table is
                // required here.
                hasHead && hasName
            }
        } catch (_: Throwable) {
            false
        }
        }

        /**
         * 把 TTC 中指定索引的字体物化为只含该字体的单字体 .ttc：
         * 整份拷贝后把 TTC 头改为只包含一个字体，并指向所选字体的偏移。
         * 结果写入 sanitizedFontDir，按路径、大小和索引复用。
         * @return 可直接传给 tehreer Typeface 的绝对路径；失败返回 null（调用方回退 index 0）。
         */
        private fun materializeTtcFace(file: File, wantedIndex: Int): String? {
            try {
                // A collection needs at least its 16-byte header, which holds one face offset.
                if (!file.exists() || file.length() < 16) return null
                // The cache key combines the hash of the absolute path, the file size and the face
                // index, plus a version suffix, so a different source size or face gets its own
                // output file.
                val key = Integer.toHexString(file.absolutePath.hashCode()) +
                    "_" + file.length() + "_f$wantedIndex" + "_v1"
                val out = File(sanitizedFontDir, "ttcface_$key.ttc")  // 单字体 TTC
                // An existing output is reused when its length equals the source's, which holds
                // for a finished output because the file is copied whole.
                if (out.exists() && out.length() == file.length()) return out.absolutePath

                // 读 wantedIndex 的偏移
                val ttc = RandomAccessFile(file, "r").use { r ->
                    if (r.readInt() != 0x74746366) return null
                    r.skipBytes(4)
                    val numFonts = r.readInt()
                    // wantedIndex must name an existing face, and collections that claim more than
                    // 64 faces are refused.
                    if (numFonts <= wantedIndex || numFonts > 64) return null
                    // Face offsets start at byte 12, four bytes each, so face 2 is read from byte
                    // 20.
                    r.seek(12L + wantedIndex * 4L)
                    r.readInt().toLong() and 0xFFFFFFFFL
                }
                // The chosen face must start inside the file and not at byte 0.
                if (ttc <= 0 || ttc >= file.length()) return null

                // 整个拷贝（表目录中的偏移保持有效），再把 TTC 头改为版本 1.0、1 个字体、偏移指向所选字体。
                val tmp = File(sanitizedFontDir, "ttcface_${key}_${System.nanoTime()}.tmp")
                // The temp name includes nanoTime so that concurrent callers write separate files;
                // the rename then puts a complete file in place in one step when it succeeds.
                file.copyTo(tmp, overwrite = true)
                RandomAccessFile(tmp, "rw").use { o ->
                    o.seek(4L)
                    o.writeInt(0x00010000)
                    o.writeInt(1)
                    o.writeInt(ttc.toInt())
                }
                // If the rename fails, for example because another thread already created the
                // output, a copy is tried and its own failure ignored; the temp file is deleted in
                // both cases.
                if (!tmp.renameTo(out)) { runCatching { tmp.copyTo(out, true) }; tmp.delete() }
                Logger.i("SubtitleDecoder", "Materialized ttc face #$wantedIndex of ${file.name} -> ${out.name} (${out.length()} bytes)")
                return out.absolutePath
            } catch (e: Exception) {
                Logger.w("SubtitleDecoder", "materializeTtcFace failed (${file.name} #$wantedIndex), use face 0", e)
                return null
            }
        }

        /**
         * 字体名字表清洗：删除异常的 macRoman(pid=1) 记录和越界记录，并补全英文名记录。
         * 返回清洗后文件；无需清洗或失败时返回原文件；name 表缺少必需记录时返回 null。
         */
        private fun sanitizeFontIfNeeded(file: File): File? {
            // A sanitized file recorded earlier is reused only while it still exists on disk;
            // otherwise the checks below run again.
            sanitizedFontCache[file.absolutePath]?.let { if (it.exists()) return it }

            return try {
                // Result 0 returns the original file, 2 returns null so that cachedTypeface marks
                // the path failed, and 1 produces or reuses a sanitized copy.
                when (checkNameTable(file)) {
                    0 -> file
                    2 -> null
                    else -> {
                    // The output name uses the path hash and the file size; its "_v3" suffix has
                    // the same number as SANITIZE_VERSION.
                    val tag = Integer.toHexString((file.absolutePath.hashCode())) +
                        "_" + file.length() + "_v3"
                    val outFile = File(sanitizedFontDir, "san_$tag.ttf")

                    // A non-empty output from an earlier call or an earlier process run is reused
                    // without reading the source again.
                    if (!outFile.exists() || outFile.length() == 0L) {
                        val bytes = file.readBytes()
                        // Bad records are removed first, and English labels are then added to the
                        // stripped copy, or to a fresh copy when nothing was stripped.
                        val stripped = stripBadMacNameRecords(bytes)
                        val target = stripped ?: bytes.copyOf(bytes.size)
                        val retagged = ensureEnglishNameRecords(target)
                        // Nothing changed, so the original file is used and not cached; the next
                        // call checks the file again.
                        if (stripped == null && !retagged) return file // 无需任何改动
                        val tmp = File(sanitizedFontDir, "san_${tag}_${System.nanoTime()}.tmp")
                        tmp.writeBytes(target)
                        if (!tmp.renameTo(outFile)) { runCatching { tmp.copyTo(outFile, true) }; tmp.delete() }
                        Logger.w("SubtitleDecoder", "Sanitized font name table (stripped=${stripped != null}, retaggedEnglish=$retagged) to avoid Tehreer crash: ${file.name}")
                    }

                    // Cached only once the output exists, keyed by the source path.
                    sanitizedFontCache[file.absolutePath] = outFile
                    outFile
                    }
                }
            } catch (e: Exception) {
                Logger.w("SubtitleDecoder", "Font sanitize failed, using original: ${file.name}", e)
                file
            }
        }

        /**
         * 删除 name 表中 platformId=1 且语言 ID 在 0x0097..0x7FFF 的记录，以及字符串越出 name 表范围的记录。
         * 仅修改记录元数据（不碰字符串区），保留的记录前移并收缩计数字段。
         * 返回 null 表示文件不是简单表目录格式或没有需要删除的记录。
         */
        private fun stripBadMacNameRecords(bs: ByteArray): ByteArray? {
            if (bs.size < 12) return null
            val tag = readU32(bs, 0)
            val isSfnt = tag == 0x00010000L || tag == 0x4F54544FL || tag == 0x74727565L
            if (!isSfnt) return null
            val numTables = readU16(bs, 4)
            if (12 + numTables * 16 > bs.size) return null
            var nameOff = -1
            var nameLen = -1L
            for (i in 0 until numTables) {
                val r = 12 + i * 16
                if (readU32(bs, r) == 0x6E616D65L) {
                    nameOff = readU32(bs, r + 8).toInt()
                    nameLen = readU32(bs, r + 12)
                }
            }
            if (nameOff < 0 || nameOff + 6 > bs.size) return null
            val nameCount = readU16(bs, nameOff + 2)
            val recsStart = nameOff + 6
            val stringOffset = nameOff + readU16(bs, nameOff + 4)
            if (recsStart + nameCount * 12 > bs.size) return null
            // 字符串的有效上界：name 表末尾与文件末尾取较小者
            val safeEnd = minOf(bs.size.toLong(), if (nameLen > 0L) nameOff + nameLen else bs.size.toLong())
            val keepIdx = ArrayList<Int>(nameCount)
            for (i in 0 until nameCount) {
                val rec = recsStart + i * 12
                val plat = readU16(bs, rec)
                val lang = readU16(bs, rec + 4)
                val len = readU16(bs, rec + 8)
                val off = readU16(bs, rec + 10)
                val bad = (plat == 1 && lang in 0x0097..0x7FFF) || stringOffset + off + len > safeEnd
                if (!bad) keepIdx.add(i)
            }
            if (keepIdx.size == nameCount) return null
            val out = bs.copyOf(bs.size)
            out[nameOff + 2] = ((keepIdx.size ushr 8) and 0xFF).toByte()
            out[nameOff + 3] = (keepIdx.size and 0xFF).toByte()
            var w = 0
            for (src in keepIdx) {
                System.arraycopy(bs, recsStart + src * 12, out, recsStart + w * 12, 12)
                w++
            }
            return out
        }

        /**
         * 获取字体文件对应的 Typeface，未缓存时加载并缓存
         * @param path 字体文件路径
         * @return Typeface 对象，加载失败返回 null
         */
        fun cachedTypeface(path: String): Typeface? {
            // Typefaces are cached under the path the caller passed, not under the sanitized file
            // that was actually opened.
            typefaceCache[path]?.let { return it }
            // Failures are remembered for the life of the process; nothing here removes a path
            // from failedFonts.
            if (failedFonts.contains(path)) return null

            val file = File(path)
            // A missing file is marked failed too, so later calls for the same path return null at
            // once.
            if (!file.exists()) {
                failedFonts.add(path)
                return null
            }
            if (!isLikelyValidFont(file)) {
                Logger.w("SubtitleDecoder", "Skip invalid/corrupt font (sfnt validation failed): $path")
                failedFonts.add(path)
                return null
            }

            return try {
                // Returns the original file, a sanitized copy, or null when the name table cannot
                // be repaired.
                val effective = sanitizeFontIfNeeded(file)
                if (effective == null) {
                    Logger.w("SubtitleDecoder", "Skip font: name table missing required records, Tehreer would abort: $path")
                    failedFonts.add(path)
                    return null
                }
                // The cache is checked again inside the lock. If another thread has cached the
                // path meanwhile, the non-local return hands that typeface back and skips
                // construction.
                val typeface = synchronized(typefaceConstructLock) {
                    typefaceCache[path]?.let { return it }
                    Typeface(effective)
                }
                // Stored outside the lock; a concurrent put for the same path replaces the entry
                // with a typeface built from the same file.
                typefaceCache[path] = typeface
                typeface
            } catch (e: Throwable) {
                Logger.w("SubtitleDecoder", "Failed to load font (will skip next time): $path", e)
                failedFonts.add(path)
                null
            }
        }

        /** Preference rank of a font name-table name ID; higher is preferred, 0 means unused. */
        private fun donorPidRank(pid: Int): Int = when (pid) {
            // Windows ranks 3, Unicode 2 and Macintosh 1; ensureEnglishNameRecords replaces its
            // current donor only when a record ranks strictly higher.
            0 -> 2
            1 -> 1
            3 -> 3
            else -> 0
        }

        /**
         * Resolves a font reference to a usable font file path. A reference to a face inside a
         * TTC collection is materialized once as a standalone file and cached; if that fails,
         * the collection path is returned.
         */
        fun resolveFontRef(ref: String): String {
            // A face index of 0 or below returns the plain path, so only faces after the first in
            // a collection get materialized.
            val (srcPath, faceIndex) = SystemFontUtils.splitFontRef(ref)
            if (faceIndex <= 0) return srcPath
            val cached = ttcFaceCache[ref]
            // A cached face file is reused only while it exists; a deleted one is materialized
            // again.
            if (cached != null && File(cached).exists()) return cached
            // A failure is not cached, so the next call tries again.
            val out = materializeTtcFace(File(srcPath), faceIndex) ?: return srcPath
            ttcFaceCache[ref] = out
            return out
        }

    }

    /**
     * Volatile because submitPrewarmBatch reads it on pool threads to stop a batch between glyphs,
     * while cancelAsyncPrewarm writes it from the caller's thread.
     */
    @Volatile private var asyncPrewarmCancelled = false

    /**
     * Makes startAsyncPrewarm one-shot per decoder; cancelAsyncPrewarm does nothing unless a
     * prewarm was started.
     */
    @Volatile private var asyncPrewarmStarted = false

    /**
     * Lets finishPrewarm decrement the shared activePrewarmCount at most once, although both the
     * last slice and cancellation call it.
     */
    private val prewarmFinished = AtomicBoolean(false)

    /**
     * Token attached to every posted prewarm slice, so removeCallbacks drops this decoder's
     * pending slices and nothing else.
     */
    private val prewarmToken = Any()

    /**
     * Hash of the last static subtitle drawn into the FBO. With baseCacheSegStartUs and
     * baseCacheValid it lets renderTextToFBO return the texture without drawing again.
     */
    private var baseCacheContentHash: Int = 0

    /**
     * Cleared by clearFBO and release, set after a static subtitle has rendered completely.
     */
    private var baseCacheValid = false

    /**
     * Start time of the segment the cached content belongs to, so a new segment whose subtitle
     * hashes the same still renders.
     */
    private var baseCacheSegStartUs: Long = Long.MIN_VALUE

    /**
     * Incremented when the caption layout is rebuilt or the captions list changes in content, and
     * sent to Lua inside "layoutKey" so scripts can tell layouts apart.
     */
    private var captionGeneration: Long = 0L

    /**
     * Layout reused for captions while captionLayoutKey matches; plain subtitles are laid out on
     * every render.
     */
    private var captionLayout: TextLayoutResult? = null

    private var captionLayoutKey: CaptionLayoutKey? = null

    /**
     * Target of rotateCaptionTexture, created the first time a caption needs rotating.
     */
    private var captionRotationFboId: Int = 0

    private var captionRotationTextureId: Int = 0

    /**
     * Ping-pong targets of buildDistanceField, created with nearest filtering so the stored values
     * are read back without interpolation.
     */
    private var distFboA: Int = 0

    private var distFboB: Int = 0

    private var distTexA: Int = 0

    private var distTexB: Int = 0

    /**
     * True only when the seed, JFA and outline-distance shaders and both targets were created and
     * min/max blending is available; otherwise renderMergedOutline uses its SDF path.
     */
    private var distanceFieldSupported = false

    /**
     * Built on first use by fallbackCandidateList and kept for this decoder's life, so fonts
     * installed later are not seen by it.
     */
    private var fallbackCandidatesCache: List<String>? = null

    /**
     * Atlas of the current font, taken from glyphAtlasCache; glyphAtlasFontPath records which font
     * it was made for.
     */
    private var glyphAtlas: GlyphAtlas? = null

    private var glyphAtlasFontPath: String? = null

    private var jfaShader: SubtitleJfaShader? = null

    /**
     * Set by applyLuaEffects and read by decodeFrame to choose between straight and premultiplied
     * alpha for the frame.
     */
    private var lastFrameStraightAlpha = false

    /**
     * Tells decodeFrame whether the last render produced its texture through Lua effects.
     */
    private var lastRenderRanLuaEffects = false

    /**
     * Text of the last successful ensureFontLoaded call, so coverage is tested again only when the
     * text changes.
     */
    private var lastResolvedText: String? = null

    /**
     * Size of the laid-out text in pixels; runAnimStage uses it as the text size when it is
     * positive and the canvas size otherwise.
     */
    private var lastTextPxHeight: Int = 0

    private var lastTextPxWidth: Int = 0

    /**
     * Text bbox width in pixels from buildVertexBuffer, at least 1. With lastTextBboxMinX/Y and
     * lastTextBboxH it forms the text bounds for the SDF passes and the quad renderMergedOutline
     * draws.
     */
    private var lastTextBboxW: Float = 1.0f

    private var lastTextBboxH: Float = 1.0f

    /**
     * Caption glyph bounds as x, y, width and height in pixels. Reset at the start of each render;
     * when set, they override the text size and centre in runAnimStage.
     */
    private var lyricEffectBounds: FloatArray? = null

    private var outlineDistShader: SubtitleOutlineDistanceShader? = null

    private var roundedRectShader: RoundedRectShader? = null

    private var sdfShader: SDFShader? = null

    private var seedShader: SubtitleSeedShader? = null

    private var shaderExecutor: OpenGLShaderExecutor? = null

    /**
     * Alpha-only text mask for caption effects, created by renderEffectTextMask on first use and
     * passed to Lua as textTextureId.
     */
    private var textMaskFboId: Int = 0

    private var textMaskTextureId: Int = 0

    /**
     * Union-mask target; buildUnionMask draws glyph quads into it with max blending so overlaps
     * don't add up.
     */
    private var unionMaskFboId: Int = 0

    private var unionMaskShader: UnionMaskShader? = null

    /**
     * True when the GL extension list mentions blend_minmax, which the GL_MAX equation in
     * buildUnionMask needs.
     */
    private var unionMaskSupported = false

    private var unionMaskTextureId: Int = 0

    /**
     * flipInputPremult and unpremultiply both render into unpremultTex through this framebuffer.
     */
    private var unpremultFbo: Int = 0

    private var unpremultTex: Int = 0

    /**
     * Maps each UTF-16 index of the caption text to the ordinal of its code point, with one extra
     * entry at text.length; CaptionGlyphInput uses it to turn layout indices into code point
     * indices.
     */
    private var scalarIndices = IntArray(0)

    /**
     * Arguments last sent to the caption onLayout call; runAnimStage appends them to the args of
     * caption animation stages.
     */
    private var currentCaptionEffectArgs: Map<String, String> = emptyMap()

    /**
     * One atlas per font path, owned by this decoder and released in release.
     */
    private val glyphAtlasCache = HashMap<String, GlyphAtlas>()

    /**
     * Starts as a value no caller passes, null included, so the first ensureFontLoaded call always
     * loads a font.
     */
    private var lastRequestedFont: String? = "\u0001__uninit__"

    /**
     * Copies of the glyphs taken before any animation stage moves them, so underlines follow the
     * unanimated layout.
     */
    private var underlineGlyphs: List<LuaGlyph> = emptyList()

    /**
     * Measures advances of emoji and of code points that only Android's own fallback can draw.
     */
    private val measurementPaint = Paint(Paint.ANTI_ALIAS_FLAG)

    /**
     * Image textures keyed by absolute path. Entries are never evicted, only deleted in release.
     */
    private val textureCache: MutableMap<String, TextureInfo> = LinkedHashMap()

    /**
     * Fallback font path chosen per code point by resolveGlyphFont, or an empty string when no
     * candidate covers the code point.
     */
    private val fallbackPathByCodePoint = HashMap<Int, String>()

    private var simpleTextureShader: SimpleTextureShader? = null

    private var lastTextBboxMinX: Float = 0f

    private var lastTextBboxMinY: Float = 0f

    /**
     * Path of the loaded font; loadFontRaw and loadFont always set it together with typeface.
     */
    private var fontPath: String? = null

    private var typeface: Typeface? = null

    /**
     * Captions list seen by the last prepareCaptionGlyphs call, compared by identity first and by
     * content second.
     */
    private var captionIntervals: List<SubtitleCaption>? = null

    /**
     * LuaGlyph view of the caption layout; renderTextToFBO resets it to null whenever the caption
     * layout is rebuilt.
     */
    private var captionGlyphInput: CaptionGlyphInput? = null  // SDK-native per-glyph view

    /**
     * Bounds returned by the caption script's onLayout, as x, y, width and height in pixels.
     */
    private var captionEffectBounds: FloatArray? = null

    /**
     * Composition time in microseconds set by seekTo; segment lookup and all animation times
     * derive from it.
     */
    private var currentSeekTime: Long = 0L

    /**
     * Start time of the last segment whose Lua effect has run once, so decodeFrame renders twice
     * only on that segment's first frame.
     */
    private var luaWarmedSegKey: Long = Long.MIN_VALUE

    /**
     * Target of flipVertical. It is separate from unpremultTex, so the Lua chain's input copy and
     * its output are different textures.
     */
    private var flipBackFbo: Int = 0

    private var flipBackTex: Int = 0

    override val isStatic: Boolean

    init {
        isStatic = true
    }

    /**
     * Capacity of vertexBuffer and indexBuffer in quads. buildVertexBuffer stops after this many
     * glyphs, and 1000 quads need vertex indices only up to 3999, well within Short.
     */
    private val MAX_QUADS = 1000

    // 4 vertices per quad, 8 floats per vertex.
    private val vertexBuffer: FloatBuffer by lazy {
        // 1000 quads × 4 vertices × 8 floats × 4 bytes = 128,000 bytes, direct and in native order
        // so GL can read it.
        ByteBuffer.allocateDirect(MAX_QUADS * 4 * 8 * 4)
            .order(ByteOrder.nativeOrder())
            .asFloatBuffer()
    }

    /**
     * Holds the single quad that renderMergedOutline draws around the text bbox, separate from
     * vertexBuffer so the glyph vertices stay intact for later passes.
     */
    private val bboxQuadBuffer: FloatBuffer by lazy {
        ByteBuffer.allocateDirect(4 * 4 * 4)
            .order(ByteOrder.nativeOrder())
            .asFloatBuffer()
    }

    // Two triangles per quad: (0, 1, 2) and (2, 1, 3).
    private val indexBuffer: ShortBuffer by lazy {
        // Quad 2, for example, uses vertices 8..11 and gets the indices 8, 9, 10, 10, 9, 11.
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
        // Flipped so readers start at position 0 with the limit at 6000 indices.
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
        // Tracking and the fallback measurements are expressed against this pixel size.
        val sizePx = fontSize.toFloat()
        // Shapes the whole segment as a single line with no wrapping; the caller has already split
        // lines on newlines.
        val line: ComposedLine = Typesetter(text, typeface, sizePx).createSimpleLine(0, text.length)
        var penX = startX
        var clusterIdx = -1
        for (run: GlyphRun in line.runs) {
            // Substring of the run, so that cluster indices can be turned into code points; a run
            // with an invalid range gives an empty string and code point 0.
            val runText = if (run.charStart >= 0 && run.charEnd <= text.length && run.charStart < run.charEnd) {
                text.substring(run.charStart, run.charEnd)
            } else {
                ""
            }
            val clusterMap: IntList = run.clusterMap
            // First character index of each glyph's cluster, -1 if none.
            val firstCharOfGlyph = IntArray(run.glyphCount) { -1 }
            // clusterMap maps each character index of the run to a glyph; keeping only the first
            // character for each glyph inverts that map.
            for (c in 0 until clusterMap.size()) {
                val g = clusterMap.get(c)
                if (g >= 0 && g < run.glyphCount && firstCharOfGlyph[g] == -1) {
                    firstCharOfGlyph[g] = c
                }
            }
            for (g in 0 until run.glyphCount) {
                val x = penX + run.glyphOffsets.getX(g)
                val offsetY = run.glyphOffsets.getY(g)
                // A glyph with no character of its own inherits clusterIdx from the glyph before
                // it, so the parts of a multi-glyph cluster share one code point and one char
                // index.
                if (firstCharOfGlyph[g] != -1) {
                    clusterIdx = firstCharOfGlyph[g]
                }
                // clusterIdx is relative to runText, so codePointAt reads the right character even
                // when the run starts in the middle of the text.
                val codePoint = if (clusterIdx >= 0 && clusterIdx < runText.length) {
                    runText.codePointAt(clusterIdx)
                } else {
                    0
                }
                var glyphId = run.glyphIds.get(g)
                var advance = run.glyphAdvances.get(g)
                val glyphFontPath: String
                // Emoji are measured with the Android paint and carry their code point in place of
                // a glyph ID.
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
                    glyphFontPath = "__android_native_fallback__"
                    glyphId = codePoint
                }
                // Absolute UTF-16 index into the whole subtitle: line offset 10, run start 3 and
                // cluster 1 give 14. Tokens and sourceIndex use this index.
                val charIndex = charOffset + run.charStart + clusterIdx
                // The first token that covers the character and has a positive fontScale sets the
                // scale; other glyphs keep 1.
                val token = tokens.firstOrNull {
                    charIndex >= it.charStart && charIndex < it.charEnd && it.fontScale > 0.0f
                }
                val fontScale = token?.fontScale ?: 1.0f
                // Tracking is a fraction of the font size added to each glyph: advance 30 with
                // fontScale 1 and tracking 0.1 at 48 px gives 34.8.
                val scaledAdvance = advance * fontScale + tracking * sizePx
                glyphs.add(
                    GlyphPos(
                        glyphId, x, baselineY + offsetY, lineIdx, codePoint,
                        charIndex, fontScale, glyphFontPath, scaledAdvance
                    )
                )
                // The pen moves by the scaled advance including tracking, so the returned position
                // carries tracking after the last glyph too.
                penX += scaledAdvance
            }
        }
        return penX
    }

    private fun applyColorText(glyphs: List<LuaGlyph>, subtitle: Subtitle): LuaSubtitle? {
        // Returns null when there is no color text or no path, and the caller then keeps the
        // original subtitle.
        val colorText: ColorText = subtitle.colorText ?: return null
        val luaPath = colorText.luaPath
        if (luaPath.isEmpty()) return null
        // A .json path is parsed as data; any other path is run as a Lua script.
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
        // Returns without change when the subtitle has no per-word images.
        val eachWordImage: EachWordImage = subtitle.eachWordImage ?: return
        if (eachWordImage.paths.isEmpty()) return
        val size = eachWordImage.paths.size
        for (glyph in glyphs) {
            if (glyph.backgroundTexturePath.isNullOrEmpty()) {
                // The double modulo keeps the index non-negative: charIndex -1 with three paths
                // picks path 2.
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
        // Time since the segment start, in seconds; keyframe times are relative to the segment.
        val timeSec = ((currentSeekTime - segment.targetStartTimeUs) / 1e6).toFloat()
        var from: SubtitleKeyframe = keyframes.first()
        var to: SubtitleKeyframe = keyframes.last()
        // Times before the first keyframe or after the last one clamp to that keyframe with no
        // interpolation.
        val keyframe: SubtitleKeyframe = if (timeSec <= from.timeSec) {
            from
        } else if (timeSec >= to.timeSec) {
            to
        } else {
            // Keyframes are read in list order. The first keyframe at or after t becomes to and
            // the one before it from: times 0, 1 and 3 with t = 2 give from 1, to 3 and a fraction
            // of 0.5.
            for (i in 1 until keyframes.size) {
                if (keyframes[i].timeSec >= timeSec) {
                    from = keyframes[i - 1]
                    to = keyframes[i]
                    break
                }
            }
            val span = to.timeSec - from.timeSec
            // A zero span uses the from keyframe's values unchanged.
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
        // A keyframe font size of 0 or less keeps the current size; position, rotation and opacity
        // are written in every case.
        if (keyframe.fontSize > 0.0f) {
            subtitle.fontSize = keyframe.fontSize
        }
        subtitle.rotation = keyframe.rotation
        subtitle.opacity = keyframe.opacity
    }

    private fun applyLuaAnimation(glyphs: List<LuaGlyph>, subtitle: Subtitle, segment: AVCompositionTrackSegment) {
        // Segment start, segment end and seek time, all as absolute seconds.
        val startSec = (segment.targetStartTimeUs / 1e6).toFloat()
        val endSec = (segment.targetTimeRange.end / 1e6).toFloat()
        val nowSec = (currentSeekTime / 1e6).toFloat()
        // Animations run with a flipped y axis.
        for (glyph in glyphs) {
            // Flips glyph y into the canvas space the Lua scripts work in.
            val h = height
            glyph.y = h - glyph.y
            glyph.originY = h - glyph.originY
        }
        // When the color-text script is Lua, it runs last as an animation spanning the whole
        // segment.
        val colorTextAnimation: SubtitleAnimation? = colorTextLuaAnim(subtitle, ((endSec - startSec) * 1e6).toLong())
        // Captions already ran the base animation's onLayout in prepareCaptionGlyphs, so it is not
        // run twice.
        if (!hasCaptionInput(subtitle)) {
            subtitle.animation?.let { runAnimLayoutStage(it, glyphs, nowSec, startSec, endSec) }
        }
        val incomingAnimation = subtitle.incomingAnimation
        // The incoming stage runs only during the first duration of the segment: start 10 s with
        // duration 0.5 s runs it while now is at most 10.5 s.
        if (incomingAnimation != null && nowSec <= (incomingAnimation.duration / 1e6).toFloat() + startSec) {
            runAnimLayoutStage(incomingAnimation, glyphs, nowSec, startSec, endSec)
        }
        subtitle.loopAnimation?.let { runAnimLayoutStage(it, glyphs, nowSec, startSec, endSec) }
        val outgoingAnimation = subtitle.outgoingAnimation
        if (outgoingAnimation != null) {
            // The outgoing stage runs during the segment's last duration and receives outStartSec
            // as its start.
            val outStartSec = endSec - (outgoingAnimation.duration / 1e6).toFloat()
            if (nowSec >= outStartSec) {
                runAnimLayoutStage(outgoingAnimation, glyphs, nowSec, outStartSec, endSec)
            }
        }
        if (colorTextAnimation != null) {
            runAnimLayoutStage(colorTextAnimation, glyphs, nowSec, startSec, endSec)
        }
        // Back to the render coordinate space.
        for (glyph in glyphs) {
            // Mirroring the y axis reverses the direction of rotations, so rotation and rotationX
            // are negated together with the flip back.
            glyph.y = height - glyph.y
            glyph.rotation = -glyph.rotation
            glyph.rotationX = -glyph.rotationX
        }
    }

    /**
     * One glyph to warm in the background: the font, the glyph ID and the code point that
     * GlyphAtlas.warmGlyphSdfOnWorkerThread needs.
     */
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
    private fun applyLuaColorText(list: List<LuaGlyph>, subtitle: Subtitle, luaPath: String): LuaSubtitle? {
        /**
         * Returns null when no context exists for the script, so the caller keeps the original
         * subtitle.
         */
        val luaContext: LuaContext = LuaContextManager.getContext(luaPath)
            ?: return null
        val executor = shaderExecutor
        if (executor != null) {
            luaContext.setShaderExecutor(executor)
        }
        luaContext.setCanvasSize(this.width, this.height)
        /**
         * Each glyph's color is set to 0 before the script runs, and later passes read 0 as "use
         * the subtitle color".
         */
        for (glyph in list) {
            glyph.y = this.height - glyph.y
            glyph.originY = this.height - glyph.originY
            glyph.color = 0
        }
        val luaSubtitle: LuaSubtitle = LuaSubtitle(subtitle)
        luaContext.onColorText(list, luaSubtitle)

        val maskPathAfterEffect: String? = luaSubtitle.maskPath
        /**
         * A relative mask path is resolved against the script's folder only when that file exists;
         * otherwise it is kept as the script set it.
         */
        if (maskPathAfterEffect != null && maskPathAfterEffect.length != 0) {
            val maskFile = File(maskPathAfterEffect)
            if (!maskFile.isAbsolute) {
                val baseDir = File(luaPath).parent
                val resolved = File(baseDir, maskPathAfterEffect)
                if (resolved.exists()) {
                    luaSubtitle.maskPath = resolved.absolutePath
                }
            }
        }
        /**
         * Only y is flipped back here; the caller goes on in render space.
         */
        for (glyph3 in list) {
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

        // True when the stage's script reports premultiplied output; a missing context counts as
        // false.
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
        // The color-text script joins the effect chain only when it defines onEffect.
        val hasColorTextEffect = luaPath != null && LuaContextManager.getContext(luaPath)?.hasOnEffect() == true
        // Nothing to run: null tells renderTextToFBO to use textureId directly.
        if (animation == null && incomingAnimation == null && loopAnimation == null &&
            outgoingAnimation == null && !hasColorTextEffect
        ) {
            return null
        }

        val startSec = (segment.targetStartTimeUs / 1e6).toFloat()
        val endSec = (segment.targetTimeRange.end / 1e6).toFloat()
        val nowSec = (currentSeekTime / 1e6).toFloat()
        val colorTextAnimation =
            if (hasColorTextEffect) colorTextLuaAnim(subtitle, ((endSec - startSec) * 1e6).toLong()) else null

        // Straight alpha is reported only when a bundled stage exists and no stage reports
        // premultiplied output: one bundled stage alone gives STRAIGHT, and adding a
        // premultiplying stage gives PREMULTIPLIED.
        val bundled = isBundled(animation) || isBundled(incomingAnimation) || isBundled(loopAnimation) ||
            isBundled(outgoingAnimation) || isBundled(colorTextAnimation)
        val premultiplied = bundled && (animPremult(animation) || animPremult(incomingAnimation) ||
            animPremult(loopAnimation) || animPremult(outgoingAnimation) || animPremult(colorTextAnimation))

        // The base texture is first copied into unpremultTex, so the stages never read the FBO
        // that renderTextToFBO draws into.
        var texture = flipInputPremult(textureId)
        val x = subtitle.x
        val y = subtitle.y
        val rotation = subtitle.rotation
        // Stages chain in a fixed order (base, incoming, loop, outgoing, then color text), each
        // taking the previous stage's output texture.
        if (animation != null && animation.luaPath.isNotEmpty()) {
            texture = runAnimStage(animation, texture, nowSec, startSec, endSec, x, y, rotation)
        }
        if (incomingAnimation != null && incomingAnimation.luaPath.isNotEmpty() &&
            nowSec <= startSec + (incomingAnimation.duration / 1e6).toFloat()
        ) {
            texture = runAnimStage(incomingAnimation, texture, nowSec, startSec, endSec, x, y, rotation)
        }
        if (loopAnimation != null && loopAnimation.luaPath.isNotEmpty()) {
            texture = runAnimStage(loopAnimation, texture, nowSec, startSec, endSec, x, y, rotation)
        }
        if (outgoingAnimation != null && outgoingAnimation.luaPath.isNotEmpty()) {
            val outgoingStartSec = endSec - (outgoingAnimation.duration / 1e6).toFloat()
            if (nowSec >= outgoingStartSec) {
                texture = runAnimStage(outgoingAnimation, texture, nowSec, outgoingStartSec, endSec, x, y, rotation)
            }
        }
        // The last output is copied into flipBackTex; without a shader executor the texture passes
        // through unchanged.
        val result = flipVertical(
            if (colorTextAnimation != null)
                runAnimStage(colorTextAnimation, texture, nowSec, startSec, endSec, x, y, rotation)
            else texture
        )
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
    private fun buildDistanceField(expandPx: Float): Int {
        // Returns 0 without drawing when a shader or any target is missing.
        val seedShader = this.seedShader ?: return 0
        val jfaShader  = this.jfaShader  ?: return 0
        if (distFboA == 0 || distFboB == 0 || unionMaskTextureId == 0) return 0

        // Seed and JFA writes must replace texels rather than blend with them.
        GLES20.glDisable(GLES20.GL_BLEND)

        // Seed pass from the union mask
        renderEngine.glHelper.bindFBO(distFboA)
        GLES20.glViewport(0, 0, this.width, this.height)
        GLES20.glClearColor(0f, 0f, 0f, 0f)
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT)
        seedShader.draw(unionMaskTextureId)

        // JFA passes with halving step sizes, alternating ping-pong between distFboA and distFboB
        val rMax = kotlin.math.max(1, kotlin.math.ceil(expandPx.toDouble()).toInt())
        // step becomes the smallest power of two at or above ceil(expandPx), with a minimum of 1:
        // expandPx 10.5 gives 16 and passes with steps 16, 8, 4, 2 and 1.
        var step = 1
        while (step < rMax) step = step shl 1
        // The first JFA pass reads the seed in A and writes B; each later pass swaps direction.
        var pingPong = true  // true: A→B, false: B→A

        while (step >= 1) {
            renderEngine.glHelper.bindFBO(if (pingPong) distFboB else distFboA)
            GLES20.glViewport(0, 0, this.width, this.height)
            GLES20.glClearColor(0f, 0f, 0f, 0f)
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT)
            // The shader receives the canvas size and the current step in pixels.
            jfaShader.draw(if (pingPong) distTexA else distTexB, this.width, this.height, step.toFloat())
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
     * @param projection Ortho projection matrix (same as vertex buffer builder)
     * @param quadCount  Quad count from buildVertexBuffer
     */
    private fun buildUnionMask(projection: FloatArray, quadCount: Int) {
        // Returns without drawing when the shader, atlas or target is missing or when there are no
        // quads.
        val unionMaskShader = this.unionMaskShader ?: return
        val glyphAtlas = this.glyphAtlas ?: return
        if (unionMaskFboId == 0 || quadCount <= 0) return

        // Render into FBO with MAX blend
        renderEngine.glHelper.bindFBO(unionMaskFboId)
        GLES20.glViewport(0, 0, this.width, this.height)
        GLES20.glClearColor(0f, 0f, 0f, 0f)
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT)

        // Max blend: output = max(src, dst) per channel
        GLES20.glEnable(GLES20.GL_BLEND)
        // GL_MAX needs min/max blending, which is why callers check unionMaskSupported first.
        GLES20.glBlendEquation(GLES30.GL_MAX)
        unionMaskShader.draw(projection, glyphAtlas.textureId, vertexBuffer, indexBuffer, quadCount)

        // Restore blend equation
        GLES20.glBlendEquation(GLES20.GL_FUNC_ADD)

        // Restore FBO
        renderEngine.glHelper.bindFBO(this.fboId)
        GLES20.glViewport(0, 0, this.width, this.height)
        // Leaves the main FBO bound with premultiplied "over" blending, the state that the outline
        // and body passes after it expect.
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA)
    }

    // ==========================================
    // TEXT LAYOUT AND VERTEX BUILDING
    // ==========================================

    private fun buildVertexBuffer(
        list: List<LuaGlyph>,
        requestedFontSize: Int,
        actualScaleFactor: Float,
        distanceScale: Float = 1.0f,
        subtitle: Subtitle? = null
    ): VertexBufferResult {
        // Maps x 0..width and y 0..height to clip space, with y = 0 at the top of clip space; the
        // matrix is returned in the result.
        val orthoMatrix = FloatArray(16)
        Matrix.orthoM(orthoMatrix, 0, 0f, width.toFloat(), height.toFloat(), 0f, -1f, 1f)

        // vertexBuffer is shared by every pass; clearing resets its position and limit, so any
        // later pass that draws glyphs must rebuild it first.
        vertexBuffer.clear()
        var quadCount = 0

        // Derive transform from subtitle:
        // x is 0..1 fraction → multiply by width. y is 0..1 fraction of screen HEIGHT (not width).
        val rotateRad = if (subtitle != null) subtitle.rotation else 0f
        // Only captions pass a subtitle here; other text is rotated through the MVP in
        // renderTextToFBO instead.
        val hasRotate = Math.abs(rotateRad) > 1e-5f
        val cosR = if (hasRotate) cos(rotateRad.toDouble()).toFloat() else 1f
        val sinR = if (hasRotate) sin(rotateRad.toDouble()).toFloat() else 0f
        val transX = this.width  * (subtitle?.x ?: 0.5f)
        // subtitle.y counts from the opposite edge: y 0.2 on a 1000 px canvas gives 800.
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
            // Spaces, line breaks and zero-width characters get neither quads nor bbox corners.
            if (isBlankGlyph(luaGlyph.codePoint, luaGlyph.charCode)) continue

            val glyphAtlas = this.glyphAtlas ?: continue
            // Glyphs the atlas cannot provide are skipped; the atlas may mark itself overflowed
            // meanwhile.
            val glyphMetadata = glyphAtlas.getGlyph(luaGlyph.fontPath, luaGlyph.charCode, luaGlyph.codePoint, requestedFontSize) ?: continue

            // actualScaleFactor sizes the glyph, and distanceScale enlarges it around its anchor
            // for subtitle layers.
            val quad = transformGlyphQuad(luaGlyph, glyphMetadata, actualScaleFactor, distanceScale)

            // Text-only corners — apply rotate (no scale/mask) to capture
            // Lua-mutated text footprint in screen coords.
            for (c in arrayOf(quad.p0, quad.p1, quad.p2, quad.p3)) {
                if (c[0] < bboxMinItemX) bboxMinItemX = c[0]
                if (c[0] > bboxMaxItemX) bboxMaxItemX = c[0]
                if (c[1] < bboxMinItemY) bboxMinItemY = c[1]
                if (c[1] > bboxMaxItemY) bboxMaxItemY = c[1]
                // The item bbox takes every corner, but the rendered bounds count only glyphs with
                // alpha above 0.02.
                if (!(luaGlyph.alpha > 0.02f)) continue  // skip nearly invisible glyph corners so bbox spans visible text only
                val dx = c[0] - transX
                val dy = c[1] - transY
                // Corners are rotated about (transX, transY) by the caption's rotation so the
                // bounds match the rotated caption.
                val wx = if (hasRotate) transX + cosR * dx - sinR * dy else c[0]
                val wy = if (hasRotate) dx * sinR + transY + dy * cosR else c[1]
                bboxMinLuaX = Math.min(bboxMinLuaX, wx)
                bboxMaxLuaX = Math.max(bboxMaxLuaX, wx)
                bboxMinLuaY = Math.min(bboxMinLuaY, wy)
                bboxMaxLuaY = Math.max(bboxMaxLuaY, wy)
            }

            // Invisible glyphs still widened the item bbox but emit no quad.
            if (luaGlyph.alpha <= 0f) continue

            // Each vertex is 8 floats: position, atlas UV, a 0/1 corner coordinate, bitmap mode
            // and alpha. Corners go in as bl, br, tl, tr, so the index triangles (0,1,2) and
            // (2,1,3) cover the quad.
            val bitmapMode = glyphMetadata.bitmapMode.toFloat()
            val alpha      = luaGlyph.alpha

            // Vertex order: p1 p2 p0 p3
            vertexBuffer.put(quad.p1[0]).put(quad.p1[1]).put(glyphMetadata.u0).put(glyphMetadata.v1).put(0f).put(1f).put(bitmapMode).put(alpha)
            vertexBuffer.put(quad.p2[0]).put(quad.p2[1]).put(glyphMetadata.u1).put(glyphMetadata.v1).put(1f).put(1f).put(bitmapMode).put(alpha)
            vertexBuffer.put(quad.p0[0]).put(quad.p0[1]).put(glyphMetadata.u0).put(glyphMetadata.v0).put(0f).put(0f).put(bitmapMode).put(alpha)
            vertexBuffer.put(quad.p3[0]).put(quad.p3[1]).put(glyphMetadata.u1).put(glyphMetadata.v0).put(1f).put(0f).put(bitmapMode).put(alpha)

            // Glyphs beyond MAX_QUADS are dropped.
            if (++quadCount >= MAX_QUADS) break
        }

        // flip sets the limit to the floats written and rewinds for the shader.
        vertexBuffer.flip()

        // Publish text-only bbox (quadCount>0 implies corners were recorded).
        if (quadCount > 0) {
            // Updated only when a quad was emitted; otherwise the previous frame's bbox stays.
            lastTextBboxMinX = bboxMinItemX
            lastTextBboxMinY = bboxMinItemY
            lastTextBboxW = (bboxMaxItemX - bboxMinItemX).coerceAtLeast(1f)
            lastTextBboxH = (bboxMaxItemY - bboxMinItemY).coerceAtLeast(1f)
        }

        val renderedBounds: SubtitleRenderedBounds?
        if (bboxMinLuaX > bboxMaxLuaX || bboxMinLuaY > bboxMaxLuaY) {
            // No visible corner, so no rendered bounds.
            renderedBounds = null
        } else {
            // Bounds are clamped into the canvas, y is flipped as height minus y, and all values
            // become fractions: on 1000×1000, corners at x 100..300 and y 600..700 give (0.1, 0.3,
            // 0.2, 0.1).
            val minX = bboxMinLuaX.coerceIn(0f, width.toFloat())
            val maxX = bboxMaxLuaX.coerceIn(minX, width.toFloat())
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
        // The returned matrix is the plain ortho; callers that rotate use their own MVP.
        return VertexBufferResult(quadCount, orthoMatrix, renderedBounds)
    }

    /**
     * Compute the Y coordinate at the center of the union of all visible glyph ink bboxes.
     *
     * Each glyph's ink spans y ∈ [bearingY - height, bearingY] (scaled by actualScaleFactor) relative to
     * the glyph's layout Y. Falls back to the layout's bounds center when no glyph is found.
     */
    private fun calculateVisibleCenterY(
        layout: TextLayoutResult,
        requestedFontSize: Int,
        actualScaleFactor: Float
    ): Float {
        // Blank glyphs and glyphs missing from the atlas are ignored.
        var minY = Float.POSITIVE_INFINITY
        var maxY = Float.NEGATIVE_INFINITY
        for (p in layout.glyphs) {
            if (isBlankGlyph(p.codePoint, p.id)) continue
            val meta = glyphAtlas?.getGlyph(p.fontPath, p.id, p.codePoint, requestedFontSize) ?: continue
            val baselineY = p.y
            // The top is bearingY - height, scaled by actualScaleFactor and offset from the glyph's y.
            val glyphTop = baselineY + (meta.bearingY - meta.height) * actualScaleFactor
            // Ink spans from baseline + (bearingY − height) × scale up to baseline + bearingY ×
            // scale: baseline 100, bearingY 40, height 50 and scale 0.5 give 95..120, centre
            // 107.5.
            val glyphBottom = baselineY + meta.bearingY * actualScaleFactor
            minY = Math.min(minY, glyphTop)
            maxY = Math.max(maxY, glyphBottom)
        }
        // With no inked glyph the layout's own centre is used.
        return if (minY <= maxY) (minY + maxY) * 0.5f else layout.boundsCenterY
    }

    private fun calculateScaleFactor(fontSizePx: Int, outlines: List<SubtitleOutline>): ScaleFactorResult {
        // The base size is fixed at 96, so the scale is linear. For example, fontSizePx = 48 gives a scale
        // of 0.5.
        return ScaleFactorResult(96, fontSizePx.toFloat() / 96f)
    }

    /** Collect the unique per-glyph prewarm keys for the text of the segment's subtitle. */
    private fun collectSegmentGlyphs(segment: AVCompositionTrackSegment, seen: HashSet<String>, out: MutableList<PrewarmGlyph>) {
        // Mirrors the first steps of prewarmSegment but only collects keys; captions and empty
        // text add nothing.
        val subtitle = segment.asset.subtitle ?: return
        if (hasCaptionInput(subtitle)) return
        val text = subtitle.text
        if (text.isEmpty()) return
        // Loads the segment's font as a side effect, replacing this decoder's current typeface and
        // fontPath.
        if (!ensureFontLoaded(subtitle.fontPath, text)) return
        val textLayout = layoutText(text, getFontSizeInPixels(subtitle.fontSize), subtitle.lineSpacing, subtitle.letterSpacing, subtitle.alignment, subtitle.tokens, subtitle.vertical)
        for (p in textLayout.glyphs) {
            // Keys combine font path and glyph ID, so a glyph shared by several segments is
            // collected once.
            val key = "${p.fontPath}#${p.id}"
            if (seen.add(key)) out.add(PrewarmGlyph(p.fontPath, p.id, p.codePoint))
        }
    }

    private fun clearFBO() {
        // The FBO texture is being wiped — the cached base no longer matches it.
        baseCacheValid = false
        // There is nothing to clear before resources exist.
        if (textureId != 0) {
            renderEngine.switchToOffScreenSurface()
            renderEngine.glHelper.bindFBO(fboId)
            GLES20.glClearColor(0f, 0f, 0f, 0f)
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT)
            renderEngine.glHelper.unbindFBO()
        }
    }

    /** Wraps the color-text Lua script (non-JSON) as an animation spanning the given duration. */
    private fun colorTextLuaAnim(subtitle: Subtitle, durationUs: Long): SubtitleAnimation? {
        val luaPath = subtitle.colorText?.luaPath
        if (!luaPath.isNullOrEmpty() && !luaPath.endsWith(".json", ignoreCase = true)) {
            // The duration is at least 1 µs, so a zero-length segment still yields an animation.
            return SubtitleAnimation(durationUs.coerceAtLeast(1L), luaPath)
        }
        return null
    }

    /** Copies the layout fields of a glyph (position, metrics, indices and font). */
    private fun copyForUnderline(glyph: LuaGlyph): LuaGlyph {
        // Only layout fields are copied; alpha, scales, colors and background fields keep
        // LuaGlyph's defaults.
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

    /**
     * False at the first visible code point the font maps to glyph 0; tab, LF, CR, space and emoji
     * are exempt.
     */
    private fun glyphCoverageOk(tf: Typeface, text: String): Boolean {
        var i = 0
        while (i < text.length) {
            val cp = text.codePointAt(i)
            i += Character.charCount(cp)
            if (cp == 9 || cp == 10 || cp == 13 || cp == 32) continue
            if (GlyphAtlas.isEmoji(cp)) continue
            if (tf.getGlyphId(cp) == 0) return false
        }
        return true
    }

    /** Counts code points (whitespace and emoji excluded) that [tf] has a glyph for. */
    private fun glyphCoverageCount(tf: Typeface, text: String): Int {
        // Same exemptions as glyphCoverageOk, but counts covered code points instead of stopping
        // at the first gap.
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
        // Cached after the first call for this decoder.
        fallbackCandidatesCache?.let { return it }
        // LinkedHashSet keeps first-insertion order and drops duplicates: the preferred CJK font
        // (resolved through resolveFontRef), the CJK candidates, then every system font sorted by
        // path so the order is the same on every run.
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
        // Segments are half-open [start, end); when segments overlap, the first in track order
        // wins.
        return track.segments.firstOrNull {
            currentSeekTime >= it.targetStartTimeUs && currentSeekTime < it.targetTimeRange.end
        }
    }

    private fun getFontSizeInPixels(fontSizeVw: Float): Int {
        // Size is a fraction of the canvas height: 0.05 on a 1920 px canvas gives 96 px, with a
        // minimum of 1 px.
        return (fontSizeVw * height).toInt().coerceAtLeast(1)
    }

    private fun getTextureInfo(textureRef: String, color: Subtitle): TextureInfo? {
        // Relative texture names resolve against the folder of the color-text script; without a
        // script nothing is loaded.
        val luaPath = color.colorText?.luaPath
        if (luaPath.isNullOrEmpty()) return null

        val luaFile = File(luaPath)
        val dir = luaFile.parentFile ?: return null
        val textureFile = File(dir, textureRef)
        val absolutePath = textureFile.absolutePath

        // Only successful loads are cached, so a missing file is retried and logged on each call.
        if (textureCache.containsKey(absolutePath)) {
            return textureCache[absolutePath]
        }

        if (!textureFile.exists()) {
            Logger.e("SubtitleVideoDecoder", "Texture file not found: $absolutePath")
            return null
        }
        try {
            // Decodes the full pixels, not only the bounds.
            val options = BitmapFactory.Options().apply { inJustDecodeBounds = false }
            val bitmap = BitmapFactory.decodeFile(absolutePath, options) ?: return null
            val width = bitmap.width
            val height = bitmap.height

            // The bitmap is recycled right after upload; only the GL texture is kept.
            val textureId = renderEngine.createTextureFromBitmapFile(bitmap)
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
        // Shares textureCache with getTextureInfo, so the same file is loaded once whichever way
        // it is named.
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
        // Only the first call per prewarm goes on, although the last slice and cancellation both
        // call it.
        if (!prewarmFinished.compareAndSet(false, true)) return
        // Other decoders are still prewarming, so the warm generators stay.
        if (activePrewarmCount.decrementAndGet() > 0) return
        // Release the warm glyph generators on the prewarm executor; if it rejects the task they stay.
        try {
            prewarmExecutor.execute {
                // Checked again on the worker thread because a new prewarm may have started since
                // the count reached zero.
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
        // Uses the shader executor's GL helper; without an executor, or on a zero-size canvas, the
        // input is returned.
        val executor = shaderExecutor ?: return inputTexture
        if (width == 0 || height == 0) return inputTexture
        // The target is created on first use and then reused; if creation fails the input is
        // returned and creation is tried again next time.
        if (unpremultTex == 0) {
            val tex = executor.glHelper.createTexture(width, height)
            if (tex == 0) return inputTexture
            val fbo = executor.glHelper.createFBO(tex, width, height)
            if (fbo == 0) return inputTexture
            unpremultTex = tex
            unpremultFbo = fbo
        }
        val key = "subtitle_passthrough"
        // getOrCreateProgram compiles once per key, so flipVertical uses the same program under
        // the same key.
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
        executor.glHelper.clearColor(0f, 0f, 0f, 0f)
        executor.useProgram(program) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0)
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, inputTexture)
        }
        executor.glHelper.unbindFBO()
        return unpremultTex
    }

    private fun flipVertical(inputTexture: Int): Int {
        // The same pass as flipInputPremult, into its own target, so the chain's output never
        // overwrites its input copy.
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

    private fun effectiveOutlines(
        subtitle: Subtitle,
        glyph: LuaGlyph,
    ): List<SubtitleOutline> {
        // A token's own outline replaces all subtitle outlines for that glyph; renderTextToFBO
        // uses the result as a grouping key, so equal lists group together.
        val token: SubtitleToken? = resolveToken(subtitle, glyph.sourceIndex)
        return token?.outline?.let { listOf(it) } ?: subtitle.outlines
    }

    /**
     * Loads the font when none is loaded, the requested font changed, or no font was requested
     * and the current typeface lacks glyphs for new text.
     */
    private fun ensureFontLoaded(fontName: String?, resolvedText: String): Boolean {
        // Comparing against lastRequestedFont also catches a change back to null.
        val wantOrChanged = fontName != lastRequestedFont
        // A reload for coverage happens only when no font was requested, the text changed, and the
        // current font misses a glyph of it.
        val coverageSuspicious =
            fontName.isNullOrEmpty() && typeface != null && resolvedText != lastResolvedText &&
                !glyphCoverageOk(typeface!!, resolvedText)
        if (typeface == null || wantOrChanged || coverageSuspicious) {
            loadFont(fontName, resolvedText)
            // Recorded even when loading failed; a null typeface still forces another attempt on
            // the next call.
            lastRequestedFont = fontName
        }
        if (typeface == null) {
            Logger.d("SubtitleVideoDecoder", "failed to load font")
            return false
        }
        // Recorded only after success, so after a failure the coverage test runs again next time.
        lastResolvedText = resolvedText
        return true
    }

    /** Creates GL textures, FBO, shaders, and glyph atlas on first use. */
    private fun ensureResourcesInitialized() {
        // textureId 0 marks first use, so everything in this block is created once per decoder
        // until release.
        if (textureId == 0) {
            renderEngine.switchToOffScreenSurface()
            sdfShader = SDFShader().also { it.compile() }
            simpleTextureShader = SimpleTextureShader().also { it.compile() }
            roundedRectShader = RoundedRectShader().also { it.compile() }
            shaderExecutor = OpenGLShaderExecutor(renderEngine.glHelper)
            // Full-canvas texture and FBO sized to the decoder's width and height.
            textureId = renderEngine.glHelper.createTexture(width, height)
            fboId = renderEngine.glHelper.createFBO(textureId, width, height)

            unionMaskShader = UnionMaskShader().also { it.compile() }
            unionMaskTextureId = renderEngine.glHelper.createTexture(width, height)
            unionMaskFboId = renderEngine.glHelper.createFBO(unionMaskTextureId, width, height)
            // A null extension string counts as no extensions.
            val ext = GLES20.glGetString(GLES20.GL_EXTENSIONS) ?: ""
            unionMaskSupported = ext.contains("blend_minmax")
            // A shader compile or target failure here only disables the distance-field path; the
            // rest of rendering continues.
            try {
                seedShader = SubtitleSeedShader().also { it.compile() }
                jfaShader = SubtitleJfaShader().also { it.compile() }
                outlineDistShader = SubtitleOutlineDistanceShader().also { it.compile() }
                distTexA = renderEngine.glHelper.createTexture(
                    width, height, GLES20.GL_NEAREST, GLES20.GL_NEAREST
                )
                distFboA = renderEngine.glHelper.createFBO(distTexA, width, height)
                distTexB = renderEngine.glHelper.createTexture(
                    width, height, GLES20.GL_NEAREST, GLES20.GL_NEAREST
                )
                distFboB = renderEngine.glHelper.createFBO(distTexB, width, height)
                // The distance field is seeded from the union mask, so it is enabled only when the
                // union mask works.
                distanceFieldSupported = unionMaskSupported
            } catch (e: Exception) {
                distanceFieldSupported = false
                Logger.e("SubtitleDecoder", "Distance field init failed, fallback", e)
            }

            Logger.d("SubtitleVideoDecoder", "Created FBO: $fboId, texture: $textureId, size: ${width}x${height}")
        }

        // Checked on every call: a font change swaps in that font's atlas, creating one when none
        // is cached.
        if (glyphAtlas == null || glyphAtlasFontPath != fontPath) {
            renderEngine.switchToOffScreenSurface()
            // Callers run ensureFontLoaded first, which returns false unless a font is loaded, and
            // loading sets fontPath together with typeface.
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
        // Captions are read only from the base animation.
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
        return luaPath.isNullOrEmpty() || luaPath.endsWith(".json", ignoreCase = true)
    }

    private fun isCodePointUncovered(codePoint: Int): Boolean {
        // Emoji and whitespace never count as uncovered.
        if (GlyphAtlas.isEmoji(codePoint)) return false
        if (codePoint == 9 || codePoint == 10 || codePoint == 13 || codePoint == 32) return false
        // Without a loaded font nothing counts as uncovered.
        val tf = typeface ?: return false
        if (tf.getGlyphId(codePoint) != 0) return false
        // Runs the fallback search, which records a decision in fallbackPathByCodePoint for this
        // code point.
        resolveGlyphFont(codePoint)
        // The empty-string marker means no fallback font covers the code point, so it will be
        // drawn through Android's native fallback.
        return fallbackPathByCodePoint[codePoint] == ""
    }

    private fun layoutText(
        text: String,
        fontSize: Int,
        lineSpacing: Float,
        spacing: Float,
        alignment: Int = 1,
        srcTokens: List<SubtitleToken> = emptyList(),
        vertical: Boolean = false
    ): TextLayoutResult {
        // A laid-out line: its glyphs, its width without trailing tracking, and its baseline y.
        data class LineData(
            val glyphs: List<GlyphPos>, val width: Float, val baselineY: Float
        )

        val out = ArrayList<GlyphPos>()
        // Without a font the layout is empty with zero size.
        val tface = typeface ?: return TextLayoutResult(emptyList(), 0f, 0f, 0f)
        val allLines = text.split("\n")
        if (allLines.isEmpty()) return TextLayoutResult(emptyList(), 0f, 0f, 0f)

        val fs = fontSize.toFloat()
        // Font line metrics via Typesetter
        val tempLm = Typesetter("Mg", tface, fs)
        // Ascent and descent come from a shaped "Mg" line at this size.
        val dummyLine = tempLm.createSimpleLine(0, 2)
        val ascent = dummyLine.ascent
        val descent = dummyLine.descent
        val lh = ascent + descent
        // The line step is the font size plus lineSpacing times it: 48 px with 0.2 gives 57.6.
        val lineAdvance = fs + lineSpacing * fs

        // Vertical text uses the same metrics but its own column layout.
        if (vertical) {
            return layoutVertical(allLines, fontSize, lineSpacing, spacing, alignment, srcTokens, tface, ascent, lh)
        }

        val lines = ArrayList<LineData>()
        // The first line's baseline is highest and each line steps down, so y grows upward: three
        // lines with ascent 40 and step 57.6 sit at 155.2, 97.6 and 40.
        var curY = ascent + (allLines.size - 1) * lineAdvance
        var maxW = 0f
        var totalH = 0f
        var charOff = 0

        for (lineIdx in allLines.indices) {
            val lineText = allLines[lineIdx]
            // An empty line keeps its vertical slot and uses one character offset for its newline.
            if (lineText.isEmpty()) {
                lines.add(LineData(emptyList(), 0f, curY))
                curY -= lineAdvance; totalH += lineAdvance; charOff++; continue
            }
            val glyphs = ArrayList<GlyphPos>()
            var cx = 0f
            var pos = 0

            // The line is split into runs that resolve to the same font path; each run is shaped
            // on its own, and the pen carries over between runs.
            while (pos < lineText.length) {
                val cp0 = lineText.codePointAt(pos)
                // Without a decision the base font and its path are used.
                val decision = resolveGlyphFont(cp0) ?: (tface to (fontPath ?: ""))
                val segTface = decision.first
                val segFpath = decision.second

                val segEnd = run {
                    var end = pos + Character.charCount(cp0)
                    while (end < lineText.length) {
                        val nextCp = lineText.codePointAt(end)
                        val nd = resolveGlyphFont(nextCp) ?: (tface to (fontPath ?: ""))
                        // A run ends where the next code point resolves to a different path.
                        if (nd.second != segFpath) break
                        end += Character.charCount(nextCp)
                    }
                    end
                }
                cx = appendHorizontalSegment(
                    glyphs, lineText.substring(pos, segEnd), segTface, segFpath,
                    fontSize, spacing, srcTokens, lineIdx, charOff + pos, curY, cx
                )
                pos = segEnd
            }

            // Removes the tracking added after the last glyph: pen 300 with spacing 0.1 at 48 px
            // gives a width of 295.2.
            val totalAdv = if (glyphs.isNotEmpty()) cx - spacing * fs else 0f
            maxW = max(maxW, totalAdv)
            lines.add(LineData(glyphs, totalAdv, curY))
            curY -= lineAdvance; totalH += lineAdvance
            // Moves past the line and its newline.
            charOff += lineText.length + 1
        }

        for (ln in lines) {
            // Alignment 0 is left, 2 is right and anything else is centre: maxW 200 with a 150 px
            // line centres at an offset of 25.
            val xOff = when (alignment) {
                0 -> 0f
                2 -> maxW - ln.width
                else -> (maxW - ln.width) * 0.5f
            }
            for (g in ln.glyphs) {
                out.add(GlyphPos(
                    g.id, g.x + xOff, g.y, g.lineIndex, g.codePoint, g.sourceIndex, g.fontScale, g.fontPath, g.advance
                ))
            }
        }

        // Height is the sum of the line steps, and the centre is half of it.
        return TextLayoutResult(out, maxW, totalH, totalH * 0.5f)
    }

    // ── vertical layout ──
    private fun layoutVertical(
        lines: List<String>,
        fontSize: Int,
        lineSpacing: Float,
        spacing: Float,
        alignment: Int,
        srcTokens: List<SubtitleToken>,
        typeface: Typeface,
        ascent: Float,
        lh: Float
    ): TextLayoutResult {
        val fs = fontSize.toFloat()

        // Columns step along x, glyphs within a column step along y.
        val colAdvance = fs * (lineSpacing + 1f)
        // Columns are font size × (1 + lineSpacing) apart along x and glyphs font size × (1 +
        // spacing) apart along y: 48 px with line spacing 0.5 places columns 72 px apart.
        val rowAdvance = fs * (spacing + 1f)

        // A glyph placed in a column, with its own baseline y.
        data class VPlaced(val id: Int, val codePoint: Int, val advance: Float, val srcIdx: Int, val fontScale: Float, val baselineY: Float, val fontPath: String)
        data class ColData(val glyphs: List<VPlaced>, val height: Float)

        val cols = ArrayList<ColData>()
        var globalOff = 0
        var maxH = 0f

        for (col in lines.indices) {
            val colText = lines[col]
            if (colText.isEmpty()) {
                cols.add(ColData(emptyList(), 0f)); globalOff++; continue
            }

            val glyphs = ArrayList<VPlaced>()
            var pos = 0
            // The first glyph's baseline is at ascent, and each following glyph moves down by
            // rowAdvance.
            var curBaseline = ascent

            while (pos < colText.length) {
                val cp0 = colText.codePointAt(pos)
                val decision = resolveGlyphFont(cp0) ?: (typeface to (fontPath ?: ""))
                val segTface = decision.first
                val segFpath = decision.second

                val segEnd = run {
                    var end = pos + Character.charCount(cp0)
                    while (end < colText.length) {
                        val nextCp = colText.codePointAt(end)
                        val nd = resolveGlyphFont(nextCp) ?: (typeface to (fontPath ?: ""))
                        if (nd.second != segFpath) break
                        end += Character.charCount(nextCp)
                    }
                    end
                }
                val segmentText = colText.substring(pos, segEnd)
                val globalSegBase = globalOff + pos
                val shaper = Typesetter(segmentText, segTface, fontSize.toFloat())
                val shaped = shaper.createSimpleLine(0, segmentText.length)
                var prevClusterOffset = -1
                for (run in shaped.runs) {
                    // Run substring as in appendHorizontalSegment; an invalid range gives code
                    // point 0.
                    val runText = if (run.charStart in 0..segmentText.length && run.charEnd <= segmentText.length && run.charStart < run.charEnd) segmentText.substring(run.charStart, run.charEnd) else ""
                    val map = run.clusterMap
                    val glyphCount = run.glyphCount
                    val glyphToCluster = IntArray(glyphCount) { -1 }
                    for (i in 0 until map.size()) {
                        val gi = map[i]
                        if (gi in 0 until run.glyphCount && glyphToCluster[gi] == -1) {
                            glyphToCluster[gi] = i
                        }
                    }
                    for (gi in 0 until glyphCount) {
                        // A glyph without its own cluster reuses the previous glyph's cluster,
                        // carried across runs of the segment; -1 before any assignment gives code
                        // point 0.
                        val clIdx = glyphToCluster[gi].let { if (it == -1) prevClusterOffset else it }
                        prevClusterOffset = clIdx
                        val cp = if (clIdx in runText.indices) runText.codePointAt(clIdx) else 0
                        var gid = run.glyphIds[gi]
                        var adv = run.glyphAdvances[gi]
                        var gFpath = segFpath
                        // Emoji and uncovered code points store the code point as glyph ID and are
                        // measured with the Android paint.
                        if (GlyphAtlas.isEmoji(cp)) {
                            gid = cp
                            measurementPaint.textSize = fs
                            adv = measurementPaint.measureText(String(Character.toChars(cp)))
                        } else if (isCodePointUncovered(cp)) {
                            // Codepoint not covered by the segment font: drawn and measured with the platform paint.
                            gid = cp
                            gFpath = "__android_native_fallback__"
                            measurementPaint.textSize = fs
                            adv = measurementPaint.measureText(String(Character.toChars(cp)))
                        }
                        // Absolute UTF-16 index: run start + the segment's start in the full text
                        // + cluster index.
                        val absIdx = run.charStart + globalSegBase + clIdx
                        // The first token with a positive fontScale that covers the character.
                        val tok = srcTokens.find { absIdx in it.charStart until it.charEnd && it.fontScale > 0f }
                        val scaleAdv = tok?.fontScale ?: 1f
                        // Each glyph takes one full row cell regardless of its own advance.
                        glyphs.add(VPlaced(gid, cp, adv, absIdx, scaleAdv, curBaseline, gFpath))
                        curBaseline -= rowAdvance
                    }
                }
                pos = segEnd
            }

            // n glyphs take n font-size cells with spacing between them: 3 glyphs at 48 px with
            // spacing 0.1 give 153.6. This measured height drives alignment, while placement steps
            // by rowAdvance.
            val colH = if (glyphs.isNotEmpty()) {
                glyphs.size.let { n -> n * fs + (n - 1) * spacing * fs }
            } else 0f
            maxH = max(maxH, colH)
            cols.add(ColData(glyphs, colH))
            // +1 for the newline between columns.
            globalOff += colText.length + 1
        }

        val out = ArrayList<GlyphPos>()
        val colCount = cols.size
        for (col in 0 until colCount) {
            val cd = cols[col]
            // Column 0 (first input line) sits rightmost; each following line is one column further left.
            val x = (colCount - 1 - col) * colAdvance
            // Alignment 0 keeps columns at the top, 2 pushes shorter columns down by the full
            // height difference, and other values by half of it.
            val yOff = when (alignment) {
                0 -> 0f // top
                2 -> -(maxH - cd.height) // bottom
                else -> -(maxH - cd.height) * 0.5f // center
            }
            for (g in cd.glyphs) {
                // Center the glyph horizontally within the font-size cell.
                val xOffsetCol = (fs - g.advance) * 0.5f
                // lineIndex carries the column index; advance includes fontScale and tracking as
                // in horizontal layout.
                out.add(GlyphPos(g.id, x + xOffsetCol, g.baselineY + yOff, col, g.codePoint, g.srcIdx, g.fontScale, g.fontPath, g.advance * g.fontScale + spacing * fs))
            }
        }

        // Columns times colAdvance minus the trailing line spacing: 3 columns of 72 px with 0.5 ×
        // 48 gives 192.
        val totalW = if (colCount > 0) (colCount * colAdvance - lineSpacing * fs) else 0f
        return TextLayoutResult(out, totalW, maxH, maxH * 0.5f)
    }

    private fun loadFont(fontName: String?, text: String) {
        // A selected font is used as is when it loads.
        if (!fontName.isNullOrEmpty() && loadFontRaw(fontName)) {
            // A requested font that loads is used even when it lacks glyphs; fallback fonts fill
            // the gaps per code point during layout.
            Logger.i("SubtitleDecoder", "Loaded selected font: $fontName")
            return
        }

        // Candidates in order: the preferred system CJK font, the CJK font candidates,
        // then every system font file.
        val iosFont = SystemFontUtils.getBestSystemFontPath(
            SystemFontUtils.preferredCjkLanguage()
        )

        // The same order as fallbackCandidateList, built fresh here.
        val orderedCandidates = LinkedHashSet<String>()
        if (iosFont != null) orderedCandidates.add(Companion.resolveFontRef(iosFont))
        orderedCandidates.addAll(SystemFontUtils.getCjkFontCandidates())
        for (file in SystemFontUtils.listAllSystemFontFiles().sortedBy { it.absolutePath }) {
            orderedCandidates.add(file.absolutePath)
        }

        for (path in orderedCandidates) {
            // loadFontRaw replaces typeface and fontPath on each success, so a font that loads but
            // misses glyphs is replaced by the next candidate that loads.
            if (loadFontRaw(path) && glyphCoverageOk(typeface!!, text)) {
                Logger.i("SubtitleDecoder", "Loaded system default font (covers text): $path")
                return
            }
        }

        // No candidate covers the whole text: pick the one covering the most codepoints.
        val totalCodepoints = visibleCharCount(text)
        var bestPath: String? = null
        var bestTypeface: Typeface? = null
        var bestCov = -1
        // Keeps the first candidate with the highest covered count; fonts loaded in the pass above
        // come from the cache.
        for (path in orderedCandidates) {
            val tf = Companion.cachedTypeface(path) ?: continue
            val cov = glyphCoverageCount(tf, text)
            if (cov > bestCov) {
                bestCov = cov; bestPath = path; bestTypeface = tf
                if (cov >= totalCodepoints) break  // perfect coverage, stop scanning
            }
        }
        val totalCount = totalCodepoints
        // The best font is set even with partial coverage.
        if (bestTypeface != null) {
            typeface = bestTypeface; fontPath = bestPath
            Logger.i("SubtitleDecoder", "Loaded best-coverage font ($bestCov/$totalCount): $bestPath")
            return
        }

        // Reached only when no candidate loaded at all.
        typeface = null
        Logger.e("SubtitleDecoder", "No valid font found!")
    }

    /**
     * Returns false without touching the current font when the path cannot be loaded.
     */
    private fun loadFontRaw(fontName: String): Boolean {
        val tf = Companion.cachedTypeface(fontName) ?: return false
        typeface = tf
        fontPath = fontName
        return true
    }

    private fun mergeCaptionBounds(bounds: SubtitleRenderedBounds?, subtitle: Subtitle): SubtitleRenderedBounds? {
        // Plain subtitles keep the glyph bounds from buildVertexBuffer.
        if (!hasCaptionInput(subtitle)) return bounds
        // A nearly invisible caption reports no bounds.
        if (subtitle.opacity <= 0.02f) return null

        val effectBounds = captionEffectBounds ?: return bounds
        // Text alpha is the color's alpha channel times opacity: alpha 0x80 with opacity 0.5 gives
        // about 0.25.
        val textAlpha = ((subtitle.color ushr 24).toFloat() / 255f) * subtitle.opacity
        val effectAlpha = if (textAlpha > 0.02f) effectBounds else null
        if (effectAlpha == null) return bounds

        // The effect rect's corners are rotated about the subtitle anchor in pixels before they
        // join the glyph bounds.
        val centerX = subtitle.x * width
        val centerY = subtitle.y * height
        val cosA = cos(subtitle.rotation)
        val sinA = sin(subtitle.rotation)

        var minX = bounds?.let { it.x * width } ?: Float.POSITIVE_INFINITY
        var maxX = bounds?.let { (it.x + it.width) * width } ?: Float.NEGATIVE_INFINITY
        var minY = bounds?.let { it.y * height } ?: Float.POSITIVE_INFINITY
        var maxY = bounds?.let { (it.y + it.height) * height } ?: Float.NEGATIVE_INFINITY

        // The four corners: x and x + width crossed with y and y + height of the effect rect.
        for (dx in listOf(0f, effectAlpha[2])) {
            for (dy in listOf(0f, effectAlpha[3])) {
                val absX = effectAlpha[0] + dx
                val absY = effectAlpha[1] + dy
                val relX = absX - centerX
                val relY = absY - centerY
                val rotX = centerX + cosA * relX + sinA * relY
                val rotY = centerY - sinA * relX + cosA * relY
                minX = minOf(minX, rotX)
                maxX = maxOf(maxX, rotX)
                minY = minOf(minY, rotY)
                maxY = maxOf(maxY, rotY)
            }
        }

        // Clamped into the canvas and then turned into fractions of it.
        minX = minX.coerceIn(0f, width.toFloat())
        maxX = maxX.coerceIn(minX, width.toFloat())
        minY = minY.coerceIn(0f, height.toFloat())
        maxY = maxY.coerceIn(minY, height.toFloat())

        return SubtitleRenderedBounds(
            minX / width, minY / height,
            (maxX - minX) / width, (maxY - minY) / height,
            currentSeekTime
        )
    }

    internal fun prewarmSegment(segment: AVCompositionTrackSegment, seenKeys: HashSet<String>): Int {
        // Returns how many new font#glyph keys this segment added to seenKeys; captions and empty
        // text add none.
        val subtitle = segment.asset.subtitle ?: return 0
        if (hasCaptionInput(subtitle)) return 0
        val text = subtitle.text
        if (text.isEmpty()) return 0
        // Switches this decoder's font to the segment's font.
        if (!ensureFontLoaded(subtitle.fontPath, text)) return 0
        ensureResourcesInitialized()

        val fontSizePx = getFontSizeInPixels(subtitle.fontSize)
        // The first component is the fixed base size 96, the size the render path requests from
        // the atlas, so the warmed entries are the ones rendering will look up.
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
            // Same key format as collectSegmentGlyphs, so both prewarm paths deduplicate the same
            // way.
            val key = "${pos.fontPath}#${pos.id}"
            if (seenKeys.add(key)) {
                // Asking the atlas for the glyph creates it when missing; the returned metadata is
                // not needed.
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
        // No base animation or no script context means no visible glyphs.
        val anim = subtitle.animation ?: return emptyList()
        val ctx = LuaContextManager.getContext(anim.luaPath) ?: return emptyList()
        ctx.setCanvasSize(width, height)
        shaderExecutor?.let { ctx.setShaderExecutor(it) }
        val fontPx = getFontSizeInPixels(subtitle.fontSize).toFloat()
        // When identity differs, the generation is bumped only if the content differs too, and the
        // new list is remembered.
        if (captionIntervals !== anim.captions) {
            if (captionIntervals != anim.captions) captionGeneration++
            captionIntervals = anim.captions
        }
        // Reused across frames until renderTextToFBO rebuilds the layout and drops it.
        val captionInput = captionGlyphInput
            ?: CaptionGlyphInput(layoutResult.glyphs, scalarIndices).also { captionGlyphInput = it }
        // Starts a new frame so each glyph is reset when it is first read.
        captionInput.beginFrame(subtitle, fontPx)
        // Later map entries win, so these values override keys of the same name in the animation's
        // args.
        val context = anim.args + mapOf(
            "baseFont" to subtitle.fontSize.toString(),
            "positionX" to subtitle.x.toString(),
            "positionY" to subtitle.y.toString(),
            "textColor" to subtitle.color.toString(),
            "textOpacity" to subtitle.opacity.toString(),
            "layoutKey" to "${System.identityHashCode(this)}:$captionGeneration"
        )
        currentCaptionEffectArgs = context
        // Times in seconds: now, segment start and segment end as absolute composition times, plus
        // the animation duration.
        val result = ctx.onLayout(
            captionInput,
            (currentSeekTime / 1E6).toFloat(),
            (segment.targetStartTimeUs / 1E6).toFloat(),
            (segment.targetTimeRange.end / 1E6).toFloat(),
            (anim.duration / 1E6).toFloat(),
            context,
            anim.captions
        )
        // Bounds and visible glyph indices come from the script; a null result shows every glyph.
        captionEffectBounds = result?.bounds
        val visibleIndices = result?.visibleGlyphs ?: captionInput.indices.toList()
        val converted = ArrayList<LuaGlyph>()

        for (index in visibleIndices) {
            val g = captionInput[index]
            // Glyphs with non-finite geometry or no opacity are dropped.
            if (!g.x.isFinite() || !g.y.isFinite() ||
                !g.scaleX.isFinite() || !g.scaleY.isFinite() ||
                !g.alpha.isFinite() || g.alpha <= 0f
            ) continue
            if (isBlankGlyph(g.codePoint, g.charCode)) continue
            // Glyphs missing from the atlas are dropped too.
            val glyphMeta = glyphAtlas?.getGlyph(g.fontPath, g.charCode, g.codePoint, scaleFactor) ?: continue
            val glyphScale = g.fontScale * scale
            // 缩放围绕锚点进行，因此按缩放量平移位置
            val anchorOffsetX = (glyphMeta.bearingX + glyphMeta.width * g.anchorX) * glyphScale
            // Scaling happens around the anchor, so the position moves by (scale − 1) × anchor
            // offset: an anchor offset of 10 px with scaleX 1.5 shifts x by 5 px.
            val anchorOffsetY = (-glyphMeta.bearingY + glyphMeta.height * g.anchorY) * glyphScale
            g.x += (g.scaleX - 1f) * anchorOffsetX
            // Undoes the negation from CaptionGlyphInput and flips against the canvas height: a
            // layout y of 40 that the script leaves alone becomes height + 40.
            g.y = height - (g.y + (g.scaleY - 1f) * anchorOffsetY)
            g.originX = g.x
            g.originY = g.y
            // Rotations are negated together with the y flip.
            g.rotation = -g.rotation
            g.rotationX = -g.rotationX
            g.width = glyphMeta.width * glyphScale
            g.height = glyphMeta.height * glyphScale
            g.centerOffsetX = (glyphMeta.bearingX + glyphMeta.width * 0.5f) * glyphScale
            g.centerOffsetY = (glyphMeta.bearingY - glyphMeta.height * 0.5f) * glyphScale
            // A color equal to the subtitle's is stored as 0, which later passes read as "default
            // color".
            if (g.color == subtitle.color) g.color = 0
            // sourceIndex goes back to the layout's UTF-16 index, which tokens use; the script saw
            // a code point index.
            g.sourceIndex = layoutResult.glyphs[index].sourceIndex
            converted += g
        }
        // Underline copies are taken from the script's layout output, before any animation stage
        // moves the glyphs.
        val underlineSnapshot = if (subtitle.underline || subtitle.tokens.any { it.underline == true }) {
            converted.map { copyForUnderline(it) }
        } else emptyList()
        underlineGlyphs = underlineSnapshot

        // The base animation is not listed because its onLayout already ran above.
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
        // Captions take the script-driven path; the code below handles plain subtitles.
        if (hasCaptionInput(subtitle)) return prepareCaptionGlyphs(subtitle, layoutResult, segment, scaleFactor, scale)
        // 以字幕位置为中心，计算布局的平移量
        val layoutWidth = layoutResult.width
        // Centres the layout on subtitle.x: canvas 1080, x 0.5 and layout width 400 give 340.
        val translateX = width * subtitle.x - layoutWidth / 2f
        // Vertical centring uses the ink of the visible glyphs rather than the line box.
        val visibleCenterY = calculateVisibleCenterY(layoutResult, scaleFactor, scale)
        // subtitle.y counts from the opposite edge, so y 0.3 on a 1000 px canvas puts the ink
        // centre at 700.
        val translateY = height * (1f - subtitle.y) - visibleCenterY

        val glyphs = ArrayList<LuaGlyph>()
        var charIndex = 0
        for (pos in layoutResult.glyphs) {
            val lg = LuaGlyph()
            lg.x = pos.x + translateX
            lg.y = pos.y + translateY
            lg.originX = lg.x
            lg.originY = lg.y
            // Missing metadata gives zero size and offsets instead of skipping the glyph.
            val glyphMeta = glyphAtlas?.getGlyph(pos.fontPath, pos.id, pos.codePoint, scaleFactor)
            lg.width = (glyphMeta?.width ?: 0) * scale
            lg.height = (glyphMeta?.height ?: 0) * scale
            // Centre offsets include the token fontScale; width and height use the base scale
            // only.
            val effectiveScale = pos.fontScale * scale
            lg.centerOffsetX = ((glyphMeta?.bearingX ?: 0) + (glyphMeta?.width ?: 0) * 0.5f) * effectiveScale
            lg.centerOffsetY = -((glyphMeta?.bearingY ?: 0) - (glyphMeta?.height ?: 0) * 0.5f) * effectiveScale
            lg.scaleX = 1f
            lg.scaleY = 1f
            lg.fontScale = pos.fontScale
            lg.rotation = 0f
            lg.alpha = 1f
            // The first token covering the glyph's source character supplies its color and italic
            // flag.
            val glyphToken = subtitle.tokens.firstOrNull { token ->
                pos.sourceIndex >= token.charStart && pos.sourceIndex < token.charEnd
            }
            lg.color = glyphToken?.color ?: 0
            // charIndex is the glyph's ordinal in the layout; sourceIndex is its character index
            // in the text.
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
        // Copies are taken before animation moves the glyphs.
        val underlineSnapshot = if (subtitle.underline || subtitle.tokens.any { it.underline == true }) {
            glyphs.map { copyForUnderline(it) }
        } else {
            emptyList()
        }
        underlineGlyphs = underlineSnapshot
        // With no animation of any kind, the glyphs keep their layout positions.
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

    /**
     * renderBackgrounds passes requestedFontSize as scaleFactor and actualScaleFactor as scale.
     */
    private fun renderBackgroundGroup(
        path: String,
        glyphs: List<LuaGlyph>,
        scaleFactor: Int,
        scale: Float,
        mvpMatrix: FloatArray,
        line: Subtitle,
        globalOpacity: Int
    ) {
        // Absolute paths load directly; relative ones resolve against the color-text script's
        // folder.
        val texInfo = (if (File(path).isAbsolute) {
            getTextureInfoByAbsolutePath(path)
        } else {
            getTextureInfo(path, line)
        }) ?: return
        val textureId = texInfo.id

        // One quad per glyph, each uploaded and drawn on its own.
        for (g in glyphs) {
            if (isBlankGlyph(g.codePoint, g.charCode)) continue
            val glyphMeta = glyphAtlas?.getGlyph(g.fontPath, g.charCode, g.codePoint, scaleFactor) ?: continue
            
            // 1. 字符矩形（相对字形原点）
            val gx = glyphMeta.bearingX * scale
            // The glyph ink rect relative to the glyph origin, with y measured upward from the
            // baseline.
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
            
            // A configured rect is used when the image has a known size; otherwise the scale and
            // offset fields decide the size.
            if (g.backgroundRectWidth > 0f && texInfo.width > 0 && texInfo.height > 0) {
                // 使用预设的背景框
                val texW = texInfo.width.toFloat()
                val texH = texInfo.height.toFloat()
                var rw = g.backgroundRectWidth
                var rh = g.backgroundRectHeight
                var rx = g.backgroundRectX
                var ry = g.backgroundRectY
                
                // Values of at most 1 in both dimensions are fractions of the image: width 0.5 on
                // a 200 px image becomes 100 px.
                val isAbsolutePixel = rw > 1f || rh > 1f
                if (!isAbsolutePixel) {
                    rw *= texW; rh *= texH; rx *= texW; ry *= texH
                }
                
                // The floor keeps the ratio below finite.
                rw = rw.coerceAtLeast(0.0001f)
                rh = rh.coerceAtLeast(0.0001f)
                
                // 使用最大值作为等比例，确保“完全包含”字符
                val ratio = maxOf(gw / rw, gh / rh)
                // The larger ratio makes the rect cover the glyph: a 40×50 glyph in a 100×100 rect
                // gives ratio 0.5, so a 300×300 image is drawn at 150×150.
                gbw = texW * ratio
                gbh = texH * ratio
                
                // 根据中心点的差异反向偏移
                val cx = rx + rw / 2f
                val cy = ry + rh / 2f
                // Shifts the image so that the rect's centre lands on the glyph centre; y is added
                // because image rows grow downward while these coordinates grow upward.
                gbCx = gcx - (cx - texW / 2f) * ratio
                gbCy = gcy + (cy - texH / 2f) * ratio // 原生OpenGL Y轴向上
            } else {
                // 兜底方案：使用通用scaleX/scaleY和OffSet
                if (texInfo.width > 0 && texInfo.height > 0) {
                    val aspect = texInfo.width.toFloat() / texInfo.height
                    // Equal scales keep the image's aspect, with the size taken from the glyph
                    // height.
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
                // Offsets are fractions of the larger background side.
                val gsize = maxOf(gbw, gbh)
                gbCx = gcx + g.backgroundOffsetX * gsize
                gbCy = gcy + g.backgroundOffsetY * gsize
            }

            // 3. 构建四边形顶点（确定背景矩形的四个角）
            val xl = gbCx - gbw / 2f; val xr = xl + gbw
            // Corners in glyph-local space, top-left first.
            val yb = gbCy - gbh / 2f; val yt = yb + gbh
            val p0 = floatArrayOf(xl, yt); val p1 = floatArrayOf(xl, yb)
            val p2 = floatArrayOf(xr, yb); val p3 = floatArrayOf(xr, yt)

            // Each corner gets the glyph's scale, rotations and perspective about the glyph
            // centre, and then the glyph position.
            transformPoint(p0, g, gcx, gcy, 1f)
            transformPoint(p1, g, gcx, gcy, 1f)
            transformPoint(p2, g, gcx, gcy, 1f)
            transformPoint(p3, g, gcx, gcy, 1f)

            val quad = TransformedQuad(p0, p1, p2, p3)
            // The whole image is mapped onto the quad.
            val bLeft = 0f; val bRight = 1f; val bBottom = 0f; val bTop = 1f

            // Opacity combines the subtitle's and the glyph's, clamped to 0..1.
            val finalOpacity = (line.opacity * g.alpha).coerceIn(0f, 1f)

            // These vertices use 6 floats each, the layout the simple texture shader is given
            // here.
            vertexBuffer.clear()
            vertexBuffer.put(quad.p1[0]).put(quad.p1[1]).put(bLeft).put(bTop)
                       .put(0f).put(0f)
            vertexBuffer.put(quad.p2[0]).put(quad.p2[1]).put(bRight).put(bTop)
                       .put(0f).put(0f)
            vertexBuffer.put(quad.p0[0]).put(quad.p0[1]).put(bLeft).put(bBottom)
                       .put(0f).put(0f)
            vertexBuffer.put(quad.p3[0]).put(quad.p3[1]).put(bRight).put(bBottom)
                       .put(0f).put(0f)
            vertexBuffer.flip()

            simpleTextureShader?.draw(
                mvpMatrix, textureId, vertexBuffer, indexBuffer, 1, finalOpacity
            )
        }
    }

    private fun renderBackgrounds(
        glyphs: List<LuaGlyph>, quadVertexCount: Int, aspectRatio: Float, effectMatrix: FloatArray,
        subtitle: Subtitle, combinedOpacityInt: Int
    ) {
        // Only glyphs with a background path are drawn, grouped so each image is looked up once
        // per group.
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
        // Bold text uses a lower body threshold, and each outline below lowers the threshold
        // further.
        val bodyThreshold = if (isBold) 0.42f else 0.50f
        val layers = mutableListOf<Layer>()
        // A transparent body adds no layer, so outlines can be drawn on their own.
        if (bodyColor != Color.TRANSPARENT) layers.add(Layer(bodyColor, bodyThreshold, animTexture ?: maskPath, gradient))
        var currentThreshold = bodyThreshold

        val fontSizeForOutline = 12 * aspectRatio
        outlines.forEach { outline ->
            val thresholdOffset = (outline.width * combinedOpacityInt / fontSizeForOutline) * 0.5f

            // Callers pass the font size in pixels as combinedOpacityInt and px / 96 as
            // aspectRatio, so each outline lowers the threshold by width × 4: width 0.1 takes 0.5
            // to 0.1. The floor is 0.01.
            currentThreshold -= thresholdOffset
            if (currentThreshold < 0.01f) currentThreshold = 0.01f
            layers.add(Layer(outline.color, currentThreshold, outline.maskPath, outline.gradient))
        }
        // Ascending thresholds: the lowest, outermost layer draws first, and the body, which has
        // the highest threshold, draws last.
        if (layers.size > 1) layers.sortBy { it.threshold }

        // At most five layers are drawn; with more, the highest thresholds are left out.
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
            // How far the layer sits below the 0.5 threshold.
            val distance = 0.5f - layer.threshold

            val devicePixelsPerEm = aspectRatio

            val perceptualThreshold = 0.03f / devicePixelsPerEm

            // Anti-aliasing widens with that distance: threshold 0.1 at aspect 1 gives 0.03 × 1.8
            // = 0.054.
            val aaRange = perceptualThreshold * (1.0f + max(distance, 0.0f) * 2.0f)
            var maskTexId = 0
            var maskAspect = 0f
            // Only absolute mask paths are loaded here; other paths leave the layer unmasked.
            if (layer.maskPath != null) {
                val info = if (layer.maskPath.isNotEmpty() && File(layer.maskPath).isAbsolute) {
                    getTextureInfoByAbsolutePath(layer.maskPath)
                } else null
                if (info != null) {
                    maskTexId = info.id
                    if (info.height > 0) maskAspect = info.width.toFloat() / info.height
                }

            }
            // Requires the atlas; the bbox from the last buildVertexBuffer call is passed as the
            // text bounds.
            sdfShader?.draw(mvpMatrix, glyphAtlas!!.textureId, vertexBuffer, indexBuffer, quadVertexCount, colorFloats, featherValue, 1, aaRange, -1.0f, maskTexId, width.toFloat(), height.toFloat(), layer.gradient, opacity, floatArrayOf(lastTextBboxMinX, lastTextBboxMinY, lastTextBboxW, lastTextBboxH), maskAspect)
        }
    }

    private fun renderEffectTextMask(
        glyphs: List<LuaGlyph>, subtitle: Subtitle, mvpMatrix: FloatArray,
        quadVertexCount: Int, aspectRatio: Float, combinedOpacityInt: Int
    ) {
        // The target is created on first use and kept until release.
        if (textMaskTextureId == 0) {
            textMaskTextureId = renderEngine.glHelper.createTexture(width, height)
            textMaskFboId = renderEngine.glHelper.createFBO(textMaskTextureId, width, height)
        }

        // The mask uses the same glyph quads as the body.
        val maskResult = buildVertexBuffer(glyphs, quadVertexCount, aspectRatio)
        val maskQuadCount = maskResult.quadCount

        renderEngine.glHelper.bindFBO(textMaskFboId)
        renderEngine.glHelper.setViewport(0, 0, width, height)
        renderEngine.glHelper.clearColor(0f, 0f, 0f, 0f)

        val extrudedMatrix = mvpMatrix.clone()
        // Negating elements 1, 5, 9 and 13, the second row in column-major order, flips the output
        // y.
        intArrayOf(1, 5, 9, 13).forEach { idx -> extrudedMatrix[idx] = -extrudedMatrix[idx] }

        // Inverted matrix for FBO vertical flip

        GLES20.glEnable(GLES20.GL_BLEND)
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA)

        // White body, no outlines and full opacity: an alpha-only mask of the text shape.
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
        // Glyphs without a token color draw first, with the subtitle's color, gradient and mask.
        val defaultGlyphs = glyphs.filter { resolveToken(subtitle, it.sourceIndex)?.color == null }
        val (defaultQuadCount) = buildVertexBuffer(defaultGlyphs, quadVertexCount, aspectRatio)
        if (defaultQuadCount > 0) {
            renderBodyAndOutlines(emptyList(), subtitle.color, subtitle.gradient, defaultQuadCount, mvpMatrix, aspectRatio, subtitle.isBold, subtitle.maskPath, subtitle.opacity, null, combinedOpacityInt)
        }

        // Grouped by resolved token; the group without a token color was drawn above and is
        // skipped.
        val tokenGroups = glyphs.groupBy { resolveToken(subtitle, it.sourceIndex) }
        for ((token, tokenGlyphs) in tokenGroups) {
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

        // Restores the full glyph buffer for the passes that follow.
        buildVertexBuffer(glyphs, quadVertexCount, aspectRatio)
    }

    private fun renderGlyphColorBodies(
        glyphs: List<LuaGlyph>, subtitle: Subtitle, quadVertexCount: Int,
        aspectRatio: Float, mvpMatrix: FloatArray, combinedOpacityInt: Int,
        resolvedOutlines: List<SubtitleOutline>
    ) {
        var gi = 0
        while (gi < glyphs.size) {
            // A glyph color of 0 means the subtitle color.
            val glyphColor = if (glyphs[gi].color != 0) glyphs[gi].color else subtitle.color
            // Groups consecutive glyphs with the same effective color: colors A, A, B, A give
            // three groups and three draws.
            val groupGlyphs = mutableListOf(glyphs[gi]); gi++
            while (gi < glyphs.size && (if (glyphs[gi].color != 0) glyphs[gi].color else subtitle.color) == glyphColor) {
                groupGlyphs.add(glyphs[gi]); gi++
            }
            val (groupQuadCount) = buildVertexBuffer(groupGlyphs, quadVertexCount, aspectRatio)
            if (groupQuadCount > 0) {
                renderBodyAndOutlines(resolvedOutlines, glyphColor, null, groupQuadCount, mvpMatrix, aspectRatio, subtitle.isBold, subtitle.maskPath, subtitle.opacity, null, combinedOpacityInt)
            }
        }
        // Restores the full glyph buffer.
        buildVertexBuffer(glyphs, quadVertexCount, aspectRatio)
    }

    private fun renderMaskBand(
        subtitle: Subtitle, layout: TextLayoutResult,
        mvpMatrix: FloatArray, textBodyBboxPx: FloatArray? = null
    ) {
        val mask = subtitle.mask ?: return
        // The band is as wide as the canvas diagonal, so it spans the canvas at any angle.
        val screenDiag = sqrt(width.toFloat() * width + height.toFloat() * height)
        val bandWidth = screenDiag
        // Height comes from the caption bbox, else the layout height, else the font size, and the
        // band is 1.2 times that.
        val textH = textBodyBboxPx?.get(3) ?: if (layout.height > 0f) layout.height else getFontSizeInPixels(subtitle.fontSize).toFloat()
        val bandHeight = textH * 1.2f
        // Centre from the caption bbox, else the subtitle anchor with y measured from the opposite
        // edge.
        val textCX = textBodyBboxPx?.let { it[0] + it[2] * 0.5f } ?: (width * subtitle.x)
        val textCY = textBodyBboxPx?.let { it[1] + it[3] * 0.5f } ?: (height * (1f - subtitle.y))
        val mvp = mvpMatrix.clone()
        Matrix.translateM(mvp, 0, textCX, textCY, 0f)

        val halfW = bandWidth / 2f
        val halfH = bandHeight / 2f

        // 2 px of padding on each side of the quad beyond the band size given to the shader.
        val padding = 2f
        val left = -halfW - padding
        val right = halfW + padding
        val bottom = -halfH - padding
        val top = halfH + padding

        // Four 6-float vertices in local space around the band centre.
        vertexBuffer.clear()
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
        onStripDrawn: ((Float, Int) -> Unit)? = null
    ) {
        // No outlines or no union-mask target: nothing is drawn.
        if (resolvedOutlines.isEmpty()) return
        if (unionMaskTextureId == 0) return


        // The body threshold, lowered per outline as in renderBodyAndOutlines.
        var currentThreshold = if (subtitle.isBold) 0.42f else 0.50f
        val fontSizeForOutline = 12 * aspectRatio

        // Collect outline info
        val outlineWidths = mutableListOf<Float>()    // cumulative px widths
        val outlineColors = mutableListOf<Int>()
        val outlineThresholds = mutableListOf<Float>()
        val outlineGradients = mutableListOf<Gradient?>()

        var cumulativePx = 0f
        for (ol in resolvedOutlines) {
            // Zero-width outlines are skipped entirely.
            if (ol.width <= 0f) continue
            // Callers pass the font size in pixels as quadVertexCount, so widths are relative to
            // the font: 0.05 and 0.1 at 96 px give cumulative widths of 4.8 and 14.4 px.
            val wPx = ol.width * quadVertexCount
            cumulativePx += wPx
            outlineWidths.add(cumulativePx)  // cumulative px from edge
            // The threshold drop uses the same formula as renderBodyAndOutlines.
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
        // The quad covers the text bbox grown by all outlines plus 4 px: a bbox from 100 to 300
        // with 14.4 px of outline spans 81.6 to 318.4.
        val quadLeft = lastTextBboxMinX - expandPx
        val quadBottom = lastTextBboxMinY - expandPx
        val quadRight = lastTextBboxMinX + lastTextBboxW + expandPx
        val quadTop = lastTextBboxMinY + lastTextBboxH + expandPx

        // 8 floats per vertex, as in buildVertexBuffer: position, atlas UV 0, the 0/1 corner
        // coordinate, bitmap mode 0 and alpha 1.
        bboxQuadBuffer.clear()
        bboxQuadBuffer.put(quadLeft).put(quadBottom).put(0f).put(0f).put(0f).put(0f).put(0f).put(1f)
        bboxQuadBuffer.put(quadLeft).put(quadTop).put(0f).put(0f).put(0f).put(1f).put(0f).put(1f)
        bboxQuadBuffer.put(quadRight).put(quadBottom).put(0f).put(0f).put(1f).put(0f).put(0f).put(1f)
        bboxQuadBuffer.put(quadRight).put(quadTop).put(0f).put(0f).put(1f).put(1f).put(0f).put(1f)
        bboxQuadBuffer.flip()

        // The distance-field path needs min/max blending and the outline-distance shader.
        val outlineDistShader = this.outlineDistShader
        if (distanceFieldSupported && outlineDistShader != null) {
            // Build distance field
            val dfTex = buildDistanceField(expandPx)
            // If the field cannot be built, no outline is drawn this frame.
            if (dfTex == 0) return

            renderEngine.glHelper.bindFBO(fboId)
            GLES20.glViewport(0, 0, width, height)
            GLES20.glEnable(GLES20.GL_BLEND)
            GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA)

            // Draw strips from OUTERMOST to INNERMOST for correct layering
            for (i in outlineWidths.indices.reversed()) {
                // Drawn outermost first so each inner strip covers the one outside it; widths are
                // cumulative pixel distances from the glyph edge.
                outlineDistShader.draw(
                    mvpMatrix, dfTex, bboxQuadBuffer, indexBuffer,
                    width, height, outlineWidths[i], outlineColors[i],
                    outlineGradients[i], subtitle.opacity, unionMaskTextureId
                )
                // The hook receives the cumulative width back in font-size units, the unit that
                // renderTokenUnderlines uses for strokeWidth.
                if (onStripDrawn != null) {
                    onStripDrawn(outlineWidths[i] / quadVertexCount, outlineColors[i])
                }
            }
        } else {
            // SDF path: each level's threshold decides its extent, and the union mask limits it to
            // the merged text shape.
            val sdfShader = this.sdfShader ?: return
            // Outermost level first, innermost last
            for (i in outlineColors.indices.reversed()) {
                // The same anti-aliasing widening as renderBodyAndOutlines.
                val levelThreshold = outlineThresholds[i]
                val baseAa = 0.03f / aspectRatio
                val levelAa = baseAa * (1f + max(0.5f - levelThreshold, 0f) * 2f)

                sdfShader.draw(
                    mvpMatrix, 0, bboxQuadBuffer, indexBuffer, 1,
                    floatArrayOf(
                        Color.red(outlineColors[i]) / 255f,
                        Color.green(outlineColors[i]) / 255f,
                        Color.blue(outlineColors[i]) / 255f,
                        Color.alpha(outlineColors[i]) / 255f
                    ),
                    floatArrayOf(levelThreshold), 1, levelAa,
                    gradient = outlineGradients[i], globalAlpha = subtitle.opacity,
                    textBounds = floatArrayOf(lastTextBboxMinX, lastTextBboxMinY, lastTextBboxW, lastTextBboxH),
                    useUnionMask = true, unionTexture = unionMaskTextureId
                )
                if (onStripDrawn != null) {
                    onStripDrawn(outlineWidths[i] / quadVertexCount, outlineColors[i])
                }
            }
        }
    }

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
        // The angle is negated and the distance is a fraction of the font size: distance 0.05 at
        // 96 px is 4.8 px, and angle 90 gives dx 0 and dy −4.8.
        val dx = (cos(angleRad) * offsetPx).toFloat()
        val dy = (offsetPx * sin(angleRad)).toFloat()
        // The shadow is the current glyph buffer drawn through a shifted copy of the matrix.
        val m = baseMatrix.clone()
        Matrix.translateM(m, 0, dx, dy, 0f)
        val r = Color.red(shadow.color) / 255f
        val g = Color.green(shadow.color) / 255f
        val b = Color.blue(shadow.color) / 255f
        val a = Color.alpha(shadow.color) / 255f
        val color = floatArrayOf(r, g, b, a)
        // Bold glyphs use the lower threshold, as the body does.
        val thresh = if (isBold) 0.42f else 0.5f
        // 阴影模糊值加上随缩放变化的基础扩张
        val blur = 0.03f / scaleFactor + shadow.blur
        // Blur is the shadow's own value plus 0.03 / scale: scale 0.5 adds 0.06.
        sdfShader?.draw(
            mvpMatrix = m,
            texture = glyphAtlas!!.textureId,
            vertexBuffer = vertexBuffer,
            indexBuffer = indexBuffer,
            indexCount = indexCount,
            layerColors = color,
            layerThresholds = floatArrayOf(thresh),
            layerCount = 1,
            maskTexture = 0,
            smoothing = blur,
            screenWidth = width.toFloat(),
            screenHeight = height.toFloat(),
            globalAlpha = alpha
        )
    }

    /** 渲染子标题分层 */
    private fun renderSubtitleLayers(
        subtitle: Subtitle,
        baseMatrix: FloatArray,
        baseScaleFactor: Float,
        scaleRatio: Float,
        positions: List<LuaGlyph>
    ) {
        // Subtitle layers are extra copies of the text, drawn before the main shadow and body.
        if (subtitle.layers.isEmpty()) {
            // 没有分层则直接返回
            return
        }

        // Layer sizes and offsets are relative to this base size in pixels.
        val baseFontSizePx = getFontSizeInPixels(subtitle.fontSize)

        // 渲染每个子标题分层
        subtitle.layers.reversed().forEach { layer ->
            // 按 distance 放大本层字号（可以是小数）
            val layerDistanceScale = layer.distance + 1f
            // distance enlarges the layer: distance 0.2 at 96 px gives 115.2 px.
            val layerFontSizePx = baseFontSizePx * layerDistanceScale
            // The first component is the fixed base size 96.
            val (layerScaleFactorUsed, _) = calculateScaleFactor(layerFontSizePx.toInt(), layer.outlines)
            // Passed to the SDF passes as the layer's scale: 115.2 / 96 = 1.2.
            val layerScaleRatio = layerFontSizePx / layerScaleFactorUsed
            // 使用子标题分层的距离来生成顶点数据
            val (layerIndexCount, _) = buildVertexBuffer(
                positions,
                layerScaleFactorUsed,
                baseFontSizePx.toFloat() / layerScaleFactorUsed,
                layerDistanceScale
            )

            // Layers with no drawable glyph are skipped.
            if (layerIndexCount != 0) {
                val layerBaseMatrix = baseMatrix.clone()
                // renderTextToFBO passes the subtitle anchor in pixels as baseScaleFactor and
                // scaleRatio; moving there and back around the offset cancels, so the net
                // transform is a shift of (offsetX, −offsetY) pixels.
                android.opengl.Matrix.translateM(layerBaseMatrix, 0, baseScaleFactor, scaleRatio, 0f)
                // 使用水平和垂直偏移实现平移（转换为像素单位）
                val offsetX = layer.offsetX * baseFontSizePx // 水平偏移（+表示右移，-表示左移）
                val offsetY = layer.offsetY * baseFontSizePx // 垂直偏移（+表示下移，-表示上移）
                // Offsets are fractions of the base font size, with y negated.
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
                    // The base font size in pixels goes into the quadVertexCount slot, which
                    // scales the outline widths.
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
            // Rebuilds the main glyph buffer at the base size; renderTextToFBO rebuilds it again
            // afterwards as well.
            val (mainScaleFactorUsed, mainScaleRatio) = calculateScaleFactor(baseFontSizePx, subtitle.outlines)
            buildVertexBuffer(positions, mainScaleFactorUsed, mainScaleRatio)
        }
    }

    /** 渲染文字底板 */
    private fun renderTextBackground(subtitle: Subtitle, layoutInfo: TextLayoutResult, baseMatrix: FloatArray, absoluteRect: FloatArray? = null) {
        // No background configured: nothing is drawn.
        val background = subtitle.background ?: return

        // 计算文字区域中心
        val textX: Float = absoluteRect?.let { it[0] + it[2] * 0.5f } ?: (width * subtitle.x)
        // Centre from the caption bbox when one is given, else the subtitle anchor with y measured
        // from the opposite edge.
        val textY: Float = absoluteRect?.let { it[1] + it[3] * 0.5f } ?: (height * (1f - subtitle.y))
        // 如果使用排版引擎结果（绝对矩形），直接用其宽高；否则退回到文本测量
        val baseTextWidth = absoluteRect?.get(2) ?: layoutInfo.width
        // Size from the caption bbox when one is given, else the layout size.
        val baseTextHeight = absoluteRect?.get(3) ?: layoutInfo.height

        // Padding and offsets below are fractions of this size.
        val fontSizePx = getFontSizeInPixels(subtitle.fontSize)

        // 计算文字板的大小（基于字号）
        val paddingLeftRight = 0.3f // 左右边距
        val paddingTopBottom = 0.1f // 上下边距
        // 底板的左右/上下边距（以字号比例表示）
        val bgHorizontalPadding = background.horizontalPadding
        val bgVerticalPadding = background.verticalPadding

        // Fixed padding of 0.3 and 0.1 font sizes is added to the configured padding: 400×60 text
        // at 48 px with padding 0.2 and 0.1 gives a 424×69.6 box.
        val backgroundWidth = baseTextWidth + fontSizePx * (paddingLeftRight + bgHorizontalPadding)
        val backgroundHeight = baseTextHeight + fontSizePx * (paddingTopBottom + bgVerticalPadding)

        // 应用偏移（左右、上下）
        val offsetX = background.offsetX
        val offsetY = background.offsetY

        // Offsets are fractions of the font size: 0.5 at 48 px moves the box 24 px.
        val finalX = textX + offsetX * fontSizePx
        val finalY = textY + offsetY * fontSizePx

        val halfWidth = backgroundWidth / 2f
        val halfHeight = backgroundHeight / 2f

        // 构建矩阵
        val bgMatrix = baseMatrix.clone()
        // Local origin at the box centre.
        Matrix.translateM(bgMatrix, 0, finalX, finalY, 0f)

        // 构建顶点数据，裁剪矩形向外扩 2 像素
        val pad = 2f // 像素
        // The quad reaches 2 px past the box on each side.
        val xMin = -halfWidth - pad
        val yMin = -halfHeight - pad
        val xMax = halfWidth + pad
        val yMax = halfHeight + pad
        vertexBuffer.clear()
        vertexBuffer.put(xMin).put(yMin).put(0f).put(0f).put(0f).put(0f)
        vertexBuffer.put(xMin).put(yMax).put(0f).put(0f).put(0f).put(0f)
        vertexBuffer.put(xMax).put(yMin).put(0f).put(0f).put(0f).put(0f)
        vertexBuffer.put(xMax).put(yMax).put(0f).put(0f).put(0f).put(0f)
        vertexBuffer.flip()

        // Corner radius is a fraction of the shorter side: 0.5 on a 424×69.6 box gives 34.8.
        roundedRectShader?.draw(
            mvpMatrix = bgMatrix,
            vertexBuffer = vertexBuffer,
            indexBuffer = indexBuffer,
            width = backgroundWidth,
            height = backgroundHeight,
            color = background.color,
            radius = background.cornerRadius * minOf(backgroundWidth, backgroundHeight),
            globalAlpha = subtitle.opacity
        )
    }

    /** 渲染文本背景图 - 图片等比缩放填充文字区域，保持原始比例 */
    private fun renderTextBackgroundImage(subtitle: Subtitle, layoutInfo: TextLayoutResult, baseMatrix: FloatArray, absoluteRect: FloatArray? = null) {
        val textBgImage = subtitle.textBackgroundImage ?: return
        // An empty path draws nothing.
        if (textBgImage.imagePath.isEmpty()) return

        // 获取纹理
        val textureInfo = getTextureInfoByAbsolutePath(textBgImage.imagePath) ?: return
        // An image without a size draws nothing.
        if (textureInfo.width <= 0 || textureInfo.height <= 0) return

        // 计算最终显示区域
        val textX: Float = absoluteRect?.let { it[0] + it[2] * 0.5f } ?: (width * subtitle.x)
        val textY: Float = absoluteRect?.let { it[1] + it[3] * 0.5f } ?: (height * (1f - subtitle.y))

        val baseTextWidth = absoluteRect?.get(2) ?: layoutInfo.width
        val baseTextHeight = absoluteRect?.get(3) ?: layoutInfo.height

        // 字模空间显示矩形（归一化坐标）
        val normalizedRectWidth = (textBgImage.textRectWidth).coerceAtLeast(0.0001f)
        // The normalized text rect inside the image, floored so the divisions below stay finite.
        val normalizedRectHeight = (textBgImage.textRectHeight).coerceAtLeast(0.0001f)

        // 建立"字模空间→可视文字区域"的等比缩放（不改变图片原始像素宽高比）
        val visibleWidthBase = (baseTextWidth * 1.0f)
        val visibleHeightBase = (baseTextHeight * 1.0f)
        // Scales that map the rect onto the text size: text 400×100 with a 0.5×0.25 rect of a
        // 1000×800 image gives 0.8 and 0.5.
        val widthScale = visibleWidthBase / (normalizedRectWidth * textureInfo.width)
        val heightScale = visibleHeightBase / (normalizedRectHeight * textureInfo.height)

        // 使用较大的缩放因子以保证可见区域尺寸不缩小，从而四边不出现空白
        val uniformScale = maxOf(widthScale, heightScale)

        // 等比缩放后的实际宽高
        val baseImageWidth = textureInfo.width * uniformScale
        // The larger scale, 0.8 in the example, applies to both axes, so the rect covers the text
        // and the image keeps its aspect at 800×640.
        val baseImageHeight = textureInfo.height * uniformScale

        // 渲染矩形中心点（字模空间）
        val rectX = (textBgImage.textRectX + normalizedRectWidth / 2f)
        // Centre of the text rect as fractions of the image.
        val rectY = (textBgImage.textRectY + normalizedRectHeight / 2f)
        val finalRectX = rectX
        val finalRectY = rectY

        // 最终的渲染位置
        val finalX = textX - (finalRectX - 0.5f) * baseImageWidth
        // Shifts the image so the rect centre lands on the text centre: a rect centre x of 0.5
        // gives no shift, and 0.6 with an 800 px image moves it 80 px left.
        val finalY = textY - (finalRectY - 0.5f) * baseImageHeight

        // 构建矩阵
        val imgMatrix = baseMatrix.clone()
        // Local origin at the image centre.
        Matrix.translateM(imgMatrix, 0, finalX, finalY, 0f)

        val finalImgWidth = baseImageWidth
        val finalImgHeight = baseImageHeight
        val halfWidth = finalImgWidth / 2f
        val halfHeight = finalImgHeight / 2f

        // 构造顶点数据
        vertexBuffer.clear()

        // 左上
        vertexBuffer.put(-halfWidth).put(halfHeight)
            .put(0f).put(0f)
            .put(0f).put(0f)
        // 右上
        vertexBuffer.put(halfWidth).put(halfHeight)
            .put(1f).put(0f)
            .put(0f).put(0f)
        // 左下
        vertexBuffer.put(-halfWidth).put(-halfHeight)
            .put(0f).put(1f)
            .put(0f).put(0f)
        // 右下
        vertexBuffer.put(halfWidth).put(-halfHeight)
            .put(1f).put(1f)
            .put(0f).put(0f)

        // Four 6-float vertices with the top-left UV at 0, 0, so the image's first row maps to the
        // top edge.
        vertexBuffer.flip()

        // 渲染图片
        simpleTextureShader?.draw(
            mvpMatrix = imgMatrix,
            textureId = textureInfo.id,
            vertexBuffer = vertexBuffer,
            indexBuffer = indexBuffer,
            quadCount = 1,
            alpha = subtitle.opacity
        )
    }

    // Renders the active subtitle into the FBO and returns the texture to display.
    // Skips rendering when the cached static base content is still valid.
    private fun renderTextToFBO(): Int {
        // Per-frame outputs are reset before any early return.
        lyricEffectBounds = null
        lastFrameStraightAlpha = false
        lastRenderRanLuaEffects = false
        val activeSegment = findActiveSegment()
        if (activeSegment == null) {
            // No segment at this time: the FBO is cleared and its empty texture returned.
            clearFBO(); return textureId
        }
        // A segment without a subtitle returns the FBO as it is.
        val subtitle = activeSegment.asset.subtitle ?: return textureId
        val segStartUs = activeSegment.targetStartTimeUs
        // Only content with no keyframes and no Lua can be cached between frames.
        val static = isBaseStatic(subtitle)
        val contentHash = if (static) subtitle.hashCode() else 0

        // Same static content in the same segment, and the FBO not cleared since: the previous
        // drawing is still valid.
        if (static && baseCacheValid && baseCacheSegStartUs == segStartUs && baseCacheContentHash == contentHash) {
            return textureId
        }

        // Keyframes write position, size, rotation and opacity into the subtitle before anything
        // else reads them.
        applyKeyframeTransform(subtitle, activeSegment)

        // May differ from subtitle.text when an active Lua animation resolves the displayed text.
        val text = resolveDisplayText(subtitle, activeSegment)
        if (text.isEmpty()) { clearFBO(); return textureId }

        if (!ensureFontLoaded(subtitle.fontPath, text)) { clearFBO(); return textureId }
        // The font must be loaded first because the atlas is chosen by fontPath.
        ensureResourcesInitialized()
        // Binds and clears the main FBO and sets premultiplied blending.
        setupRenderState()
        val fontSizeInPixels = getFontSizeInPixels(subtitle.fontSize)
        // requestedFontSize is the atlas size 96, and actualScaleFactor converts it to the real
        // size: 48 px gives 0.5.
        val (requestedFontSize, actualScaleFactor) = calculateScaleFactor(fontSizeInPixels, subtitle.outlines)
        // Caption layouts are cached under every input that affects layout; tokens are copied so
        // the key does not change when the subtitle's list changes.
        val captionKey = if (!hasCaptionInput(subtitle)) null else CaptionLayoutKey(
            text,
            fontPath,
            fontSizeInPixels,
            subtitle.lineSpacing,
            subtitle.letterSpacing,
            subtitle.alignment,
            subtitle.tokens.toList(),
            subtitle.vertical
        )
        // Unchanged caption input reuses the previous layout.
        val tl = if (captionKey != null && captionKey == captionLayoutKey && captionLayout != null) {
            captionLayout!!
        } else {
            layoutText(
                text,
                fontSizeInPixels,
                subtitle.lineSpacing,
                subtitle.letterSpacing,
                subtitle.alignment,
                subtitle.tokens,
                subtitle.vertical
            ).also {
                // A new caption layout drops the glyph input and bumps the generation.
                if (captionKey != null) {
                    captionLayoutKey = captionKey
                    captionLayout = it
                    captionGlyphInput = null
                    captionGeneration += 1L
                    // One entry per UTF-16 unit plus one: "a", a surrogate pair and "b" give 0, 1,
                    // 1, 2 and an end entry of 3.
                    val scalarLength = text.length + 1
                    val nextScalarIndices = IntArray(scalarLength)
                    scalarIndices = nextScalarIndices
                    var glyphIndex = 0
                    var scalarIndex = 0
                    while (scalarIndex < text.length) {
                        val codepointLength = Character.charCount(text.codePointAt(scalarIndex))
                        for (j in 0 until codepointLength) {
                            nextScalarIndices[scalarIndex + j] = glyphIndex
                        }
                        scalarIndex += codepointLength
                        glyphIndex++
                    }
                    nextScalarIndices[text.length] = glyphIndex
                }
            }
        }
        val textPxW = tl.width
        val textPxH = tl.height
        lastTextPxWidth = textPxW.toInt()
        lastTextPxHeight = textPxH.toInt()

        // An overflowed atlas is reset before this frame's glyphs are requested.
        if (glyphAtlas?.overflowed == true) {
            glyphAtlas?.reset()
        }
        var luaGlyphs = prepareLuaGlyphs(subtitle, tl, activeSegment, requestedFontSize, actualScaleFactor)
        // If this frame's glyphs overflowed it, the atlas is reset and filled once more with only
        // these glyphs.
        if (glyphAtlas?.overflowed == true) {
            glyphAtlas?.reset()
            luaGlyphs = prepareLuaGlyphs(subtitle, tl, activeSegment, requestedFontSize, actualScaleFactor)
            if (glyphAtlas?.overflowed == true) {
                Logger.w(TAG, "glyphs of one segment exceed empty atlas, partial text")
            }
        }
        // No visible glyph: bounds are cleared and the cleared FBO is returned.
        if (luaGlyphs.isEmpty()) {
            // No glyph was generated: clear the rendered bounds.
            subtitle.renderedBounds = null
            finishRender()
            return textureId
        }

        // Apply color-text effects
        var finalSubtitle = subtitle
        // Color text may return a replacement subtitle; most later passes use it, while keyframe
        // position and per-word images come from the original.
        if (subtitle.colorText != null) {
            val colorResult = applyColorText(luaGlyphs, subtitle)
            if (colorResult != null) {
                finalSubtitle = colorResult.toSubtitle()
            }
        }

        // The same ortho projection as buildVertexBuffer.
        val orthoProj = FloatArray(16)
        Matrix.orthoM(orthoProj, 0, 0f, width.toFloat(), height.toFloat(), 0f, -1f, 1f)

        val lyricRotMvp = FloatArray(16)
        Matrix.setIdentityM(lyricRotMvp, 0)

        // Ortho times identity, so mvp starts as the plain projection.
        val mvp = FloatArray(16)
        Matrix.multiplyMM(mvp, 0, orthoProj, 0, lyricRotMvp, 0)

        // Non-caption text rotates around its anchor point.
        if (!hasCaptionInput(finalSubtitle) && abs(finalSubtitle.rotation) > 0.0001f) {
            // The rotation pivot is the anchor in pixels, with y measured from the opposite edge;
            // captions skip this and are rotated as a texture at the end.
            val cx = width * finalSubtitle.x
            val cy = height * (1f - finalSubtitle.y)
            Matrix.translateM(mvp, 0, cx, cy, 0f)
            Matrix.rotateM(mvp, 0, Math.toDegrees(finalSubtitle.rotation.toDouble()).toFloat(), 0f, 0f, 1f)
            Matrix.translateM(mvp, 0, -cx, -cy, 0f)
        }

        // Captions measure their visible glyph bounds for mask and background placement.
        val hasCaptionContent = hasCaptionInput(finalSubtitle)
        // Caption bounds are measured only when a mask band or a background needs them.
        val contentBounds = if (hasCaptionContent &&
            (finalSubtitle.mask != null ||
                finalSubtitle.background != null ||
                finalSubtitle.textBackgroundImage != null)
        ) {
            visibleContentBounds(luaGlyphs, requestedFontSize, actualScaleFactor)
        } else {
            null
        }

        // ═══ LAYER 0: MASK BAND ═══
        if (finalSubtitle.mask != null) {
            // Draw order from back to front: mask band, background image, solid background,
            // per-glyph images, token backgrounds, then shadow, outlines, body and underline.
            renderMaskBand(finalSubtitle, tl, mvp, contentBounds)
        }
        // ═══ LAYER 0.5: TextBackground image ═══
        if (finalSubtitle.textBackgroundImage != null) {
            // Drawn after the mask band and before the solid background.
            renderTextBackgroundImage(finalSubtitle, tl, mvp, contentBounds)
        }
        // ═══ LAYER 0.7: TextBackground solid ═══
        if (finalSubtitle.background != null) {
            renderTextBackground(finalSubtitle, tl, mvp, contentBounds)
        }
        // Per-word images are assigned just before the glyph backgrounds are drawn.
        applyEachWordImage(subtitle, luaGlyphs)

        // ═══ BACKGROUND RECTANGLES ═══
        renderBackgrounds(luaGlyphs, requestedFontSize, actualScaleFactor, mvp, subtitle, fontSizeInPixels)
        // Per-token backgrounds.
        renderTokenBackgrounds(luaGlyphs, finalSubtitle, requestedFontSize, actualScaleFactor, mvp, fontSizeInPixels)

        // Body vertex buffer; non-empty glyph list is guaranteed by the early return above.
        val body = buildVertexBuffer(
            luaGlyphs,
            requestedFontSize,
            actualScaleFactor,
            subtitle = if (hasCaptionInput(finalSubtitle)) finalSubtitle else null
        )
        // Quad count of the full body buffer; later passes rebuild the buffer to this state before
        // drawing with it.
        val visA = body.quadCount
        // For captions, the script's effect bounds are merged into the glyph bounds.
        subtitle.renderedBounds = mergeCaptionBounds(body.bounds, subtitle)
        // Caption effects get the visible bbox, measured here if it was not measured above.
        if (hasCaptionInput(finalSubtitle)) {
            lyricEffectBounds = contentBounds ?: visibleContentBounds(luaGlyphs, requestedFontSize, actualScaleFactor)
        }

        // Nothing visible: no shadow, outline or body pass runs.
        if (visA > 0) {
            val originX = width * subtitle.x
            val originY = height * (1f - subtitle.y)

            renderSubtitleLayers(finalSubtitle, mvp, originX, originY, luaGlyphs)
            // Layers overwrite the vertex buffer, so rebuild the body buffer.
            if (finalSubtitle.layers.isNotEmpty()) {
                // Layers overwrite the vertex buffer, so the body buffer is rebuilt.
                buildVertexBuffer(luaGlyphs, requestedFontSize, actualScaleFactor)
            }
            // The main shadow uses the full body buffer.
            finalSubtitle.shadow?.let {
                renderSingleShadow(it, visA, mvp, actualScaleFactor, finalSubtitle.isBold, finalSubtitle.opacity, fontSizeInPixels)
            }
            val anyTokenColor = finalSubtitle.tokens.any { it.color != null }
            val anyTokenOutline = finalSubtitle.tokens.any { it.outline != null }
            // Outlines exist when the subtitle or any token defines one.
            val outlineEffective = finalSubtitle.outlines.isNotEmpty() || anyTokenOutline
            // Underlines are drawn before the body passes, which reuse the same vertex buffer.
            val hasUnderline = underlineGlyphs.isNotEmpty()
            // When outlines come only from the subtitle and the union path is available, the
            // underline's outline strips are drawn inside the merged outline pass through its
            // hook; otherwise they are drawn separately here.
            val underlineUnionFree =
                hasUnderline && outlineEffective && unionMaskSupported &&
                    finalSubtitle.outlines.isNotEmpty() && !anyTokenOutline
            // Separate underline strips are needed whenever underlines exist and cannot go through
            // the merged outline hook.
            val drawUnderlineSeparate = hasUnderline && !underlineUnionFree
            // One underline outline strip: baseZ is the cumulative width, used as strokeWidth, and
            // layerBase is the strip color.
            val ulLayer = { baseZ: Float, layerBase: Int ->
                renderTokenUnderlines(
                    underlineGlyphs, finalSubtitle, requestedFontSize, actualScaleFactor, mvp,
                    fontSizeInPixels, false, baseZ, layerBase
                )
            }
            // The underline fill, in the text color, gradient or mask.
            val ulFill = {
                renderTokenUnderlines(
                    underlineGlyphs, finalSubtitle, requestedFontSize, actualScaleFactor, mvp,
                    fontSizeInPixels, true
                )
            }
            // Separate strips are drawn before any outline or body pass, so those passes draw over
            // them.
            if (drawUnderlineSeparate) {
                // One underline pass per outline layer, widest first.
                var cumulative = 0f
                // Cumulative outline widths with their colors, skipping zero widths: 0.05 and 0.1
                // give 0.05 and 0.15.
                val layers = finalSubtitle.outlines.mapNotNull { outline ->
                    if (outline.width <= 0f) return@mapNotNull null
                    cumulative += outline.width
                    cumulative to outline.color
                }
                // Widest first, so inner strips cover outer ones.
                for (layerIndex in layers.indices.reversed()) {
                    ulLayer(layers[layerIndex].first, layers[layerIndex].second)
                }
                if (layers.isNotEmpty()) {
                    // Underline drawing overwrote the vertex buffer.
                    buildVertexBuffer(luaGlyphs, requestedFontSize, actualScaleFactor)
                }
            }
            // Union path: one merged outline per distinct outline set.
            if (outlineEffective && unionMaskSupported) {
                // Union-mask outline: group glyphs by their effective outline set and draw one
                // merged outline per group.
                val groups = linkedMapOf<List<SubtitleOutline>, MutableList<LuaGlyph>>()
                // Insertion-ordered map keyed by each glyph's effective outline list.
                luaGlyphs.forEach { lg -> groups.getOrPut(effectiveOutlines(finalSubtitle, lg)) { mutableListOf() }.add(lg) }
                for ((outlinesSet, group) in groups) {
                    if (outlinesSet.isEmpty()) continue
                    // Nearly invisible glyphs are left out of the mask.
                    val emitted = group.filter { it.alpha > 0.01f }
                    if (emitted.isEmpty()) continue
                    val (emittedCount) = buildVertexBuffer(emitted, requestedFontSize, actualScaleFactor)
                    if (emittedCount == 0) continue
                    // The mask holds only this group's glyphs.
                    buildUnionMask(mvp, emittedCount)
                    // The underline hook attaches only to the group that uses the subtitle's own
                    // outlines.
                    val underlineHook = if (underlineUnionFree && outlinesSet == finalSubtitle.outlines) ulLayer else null
                    renderMergedOutline(finalSubtitle, outlinesSet, mvp, actualScaleFactor, fontSizeInPixels, underlineHook)
                }
                // Restore the full body buffer for the following passes.
                buildVertexBuffer(luaGlyphs, requestedFontSize, actualScaleFactor)
            } else if (outlineEffective) {
                // Without union masking, the subtitle's outlines (or else the first token outline)
                // are drawn with body color 0, which is Color.TRANSPARENT, so only outline layers
                // show.
                val outlines = finalSubtitle.outlines.ifEmpty { finalSubtitle.tokens.firstNotNullOfOrNull { it.outline }?.let { listOf(it) } ?: emptyList() }
                if (outlines.isNotEmpty()) renderBodyAndOutlines(outlines, 0, null, visA, mvp, actualScaleFactor, finalSubtitle.isBold, null, finalSubtitle.opacity, null, fontSizeInPixels)
            }
            if (anyTokenColor) {
                // Token colors take precedence over per-glyph Lua colors.
                renderColorTokenBodies(luaGlyphs, finalSubtitle, requestedFontSize, actualScaleFactor, mvp, fontSizeInPixels)
            } else {
                // Outlines already drawn above are not drawn again with the body.
                val outlinesForBody = if (outlineEffective) emptyList() else finalSubtitle.outlines
                // Per-glyph colors exist when Lua set a color other than 0 and other than the
                // subtitle's.
                val perGlyphColors =
                    luaGlyphs.any { it.color != 0 && it.color != finalSubtitle.color }
                if (perGlyphColors) {
                    renderGlyphColorBodies(luaGlyphs, finalSubtitle, requestedFontSize, actualScaleFactor, mvp, fontSizeInPixels, outlinesForBody)
                } else {
                    // visA (quadCount from buildVertexBuffer above), same buffer.
                    renderBodyAndOutlines(outlinesForBody, finalSubtitle.color, finalSubtitle.gradient, visA, mvp, actualScaleFactor, finalSubtitle.isBold, finalSubtitle.maskPath, finalSubtitle.opacity, null, fontSizeInPixels)
                }
            }
            // The underline fill is drawn last, above the body.
            if (hasUnderline) ulFill()
        }
        // Unbinds the FBO and marks the render finished before the texture-level passes below.
        finishRender()
        // The cache is marked only after a full static render.
        if (static) { baseCacheValid = true; baseCacheSegStartUs = segStartUs; baseCacheContentHash = contentHash }

        // Separate alpha-only text mask for the caption just rendered.
        if (hasCaptionInput(finalSubtitle)) {
            // Captions also get a white text mask for effect stages that read textTextureId.
            renderEffectTextMask(luaGlyphs, finalSubtitle, mvp, requestedFontSize, actualScaleFactor, fontSizeInPixels)
        }
        val effTex = applyLuaEffects(finalSubtitle, activeSegment)
        lastRenderRanLuaEffects = effTex != null
        // Without effects, the FBO texture is the result.
        val baseTex = effTex ?: textureId

        // Captions are rotated here as a whole texture about their anchor.
        return if (hasCaptionInput(finalSubtitle)) rotateCaptionTexture(baseTex, finalSubtitle) else baseTex
    }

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
        // No tokens, no shader, or a non-positive line height: nothing is drawn.
        if (subtitle.tokens.isEmpty()) return
        val shader = roundedRectShader ?: return
        if (lineHeight <= 0) return

        for (i in laidOut.indices) {
            val glyph = laidOut[i]
            // Only glyphs inside a token with a backgroundColor get a rect.
            val token = resolveToken(subtitle, glyph.sourceIndex) ?: continue
            val bgColor = token.backgroundColor ?: continue
            // renderTextToFBO passes the font size in pixels as lineHeight.
            val effectiveScale = glyph.fontScale * targetScale
            val metadata = glyphAtlas?.getGlyph(glyph.fontPath, glyph.charCode, glyph.codePoint, fontSize)

            // 宽度：到同行下一个 glyph 的起点；行尾 glyph 用本 glyph 的 advance 兜底。
            val next = if (i + 1 < laidOut.size) laidOut[i + 1] else null
            // Width runs to the next glyph on the same line, so neighbouring rects touch; the last
            // glyph of a line uses its ink right edge.
            val width = if (next != null && next.lineIndex == glyph.lineIndex) {
                next.x - glyph.x
            } else {
                val advance = (metadata?.bearingX ?: 0) + (metadata?.width ?: 0)
                advance * effectiveScale
            }
            // A zero or negative width, such as a next glyph to the left, skips the glyph.
            if (width <= 0f) continue

            // 高度 = 1.15 * lineHeight * token fontScale；中心 y 取字形 ink 中点。
            val height = lineHeight * 1.15f * glyph.fontScale
            // Height example: a 96 px font with fontScale 1 gives 110.4 px; the rect is centred
            // horizontally on the glyph's span.
            val cx = glyph.x + width * 0.5f
            // Centred vertically on the ink, or on the baseline without metadata.
            val cy = if (metadata != null) {
                glyph.y + (metadata.bearingY - metadata.height / 2f) * effectiveScale
            } else {
                glyph.y
            }

            // A copy, so each glyph's transform starts from the caller's matrix.
            val localM = origin.copyOf()
            Matrix.translateM(localM, 0, cx, cy, 0f)
            // Glyph rotation in degrees, as rotateM expects.
            if (Math.abs(glyph.rotation) > 0.0001f) {
                Matrix.rotateM(localM, 0, glyph.rotation, 0f, 0f, 1f)
            }

            // 局部空间的几何以矩形中心为原点，半尺寸 ±w/2 / ±h/2。
            val hw = width / 2f
            // Local rect centred on the origin.
            val hh = height / 2f
            vertexBuffer.clear()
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
            // A token's underline flag, when set, overrides the subtitle's.
            return resolveToken(subtitle, glyph.sourceIndex)?.underline ?: subtitle.underline
        }

        // The token's color, else the subtitle's.
        fun glyphColor(glyph: LuaGlyph): Int {
            val token = resolveToken(subtitle, glyph.sourceIndex)
            return token?.color ?: subtitle.color
        }

        // 单 glyph 的右缘：行内有下一个 glyph 则取其 x，否则用当前 glyph advance。
        fun glyphRight(idx: Int): Float {
            val g = laidOut[idx]
            val next = if (idx + 1 < laidOut.size) laidOut[idx + 1] else null
            // The next glyph on the same line gives the right edge; otherwise the ink right edge
            // does.
            if (next != null && next.lineIndex == g.lineIndex) return next.x
            val md = glyphAtlas?.getGlyph(g.fontPath, g.charCode, g.codePoint, fontSize)
            val advance = (md?.bearingX ?: 0) + (md?.width ?: 0)
            return g.x + advance * (targetScale * g.fontScale)
        }

        // Interpolates across N stops: 3 stops with t 0.75 give position 1.5, halfway between
        // stops 1 and 2.
        fun sampleGradient(colors: IntArray, t: Float): Int {
            // 按通道在两个 ARGB 颜色间线性插值
            fun lerp(c0: Int, c1: Int, f: Float, shift: Int): Int {
                // Channel interpolation truncates toward zero rather than rounding.
                val mask: Long = 0xFF
                val ch0 = (c0.toLong() shr shift) and mask
                val ch1 = (c1.toLong() shr shift) and mask
                val v = ch0 + (ch1 - ch0) * f
                return v.toInt()
            }

            // No colors gives transparent black; a single color is returned as is.
            if (colors.isEmpty()) return 0
            if (colors.size == 1) return colors[0]
            val ft = t.coerceIn(0f, 1f) * (colors.size - 1)
            // Capped so that t = 1 uses the last pair with a fraction of 1.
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

        // No shader, a non-positive line height or no glyphs: nothing is drawn.
        val shader = roundedRectShader ?: return
        if (lineHeight <= 0) return
        if (laidOut.isEmpty()) return

        // Binds the main FBO and blending because callers may arrive from passes that left another
        // target bound.
        renderEngine.glHelper.bindFBO(fboId)
        GLES20.glViewport(0, 0, width, height)
        GLES20.glEnable(GLES20.GL_BLEND)
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA)

        val gradient = subtitle.gradient
        // A gradient needs at least two stops.
        val hasGradient = gradient != null && gradient.colors.size >= 2
        val maskPath = subtitle.maskPath
        // A mask applies only to fills without a gradient; absolute paths load directly, relative
        // ones against the color script's folder.
        val maskId = if (fill && !hasGradient && !maskPath.isNullOrEmpty()) {
            val maskInfo = if (File(maskPath).isAbsolute) {
                getTextureInfoByAbsolutePath(maskPath)
            } else {
                getTextureInfo(maskPath, subtitle)
            }
            maskInfo?.id ?: 0
        } else 0
        // The mask path also needs the simple texture shader.
        val hasMask = maskId != 0 && simpleTextureShader != null

        // 全部 glyph 的 AABB，渐变与蒙版据此映射坐标
        var minX = Float.MAX_VALUE
        var maxX = -Float.MAX_VALUE
        var minY = Float.MAX_VALUE
        var maxY = -Float.MAX_VALUE
        // The text's ink box is needed only to map gradient and mask coordinates.
        if (fill && (hasGradient || hasMask)) {
            for (glyph in laidOut) {
                val metadata = glyphAtlas?.getGlyph(glyph.fontPath, glyph.charCode, glyph.codePoint, fontSize)
                    ?: continue
                val scale = glyph.fontScale * targetScale
                val inkLeft = glyph.x + metadata.bearingX * scale
                val inkRight = metadata.width * scale + inkLeft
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
            // Rect centred on the matrix origin, with 6-float vertices.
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
            // Position within the ink box as 0..1 fractions, guarded against a box of zero size.
            val u = (px - minX) / Math.max(0.001f, maxX - minX)
            val v = (py - minY) / Math.max(0.001f, maxY - minY)
            val rad = Math.toRadians(-grad.angle.toDouble())
            val cosA = Math.cos(rad).toFloat()
            val sinA = Math.sin(rad).toFloat()
            val du = u - 0.5f
            val dv = v - 0.5f
            // Projects onto the gradient direction; halfExtent makes the box corners map to 0 and
            // 1. At angle 0, u 0 gives 0 and u 1 gives 1.
            val projected = du * cosA + dv * sinA
            val halfExtent = 0.5f * (Math.abs(cosA) + Math.abs(sinA))
            val t = ((projected + halfExtent) / (2f * Math.max(1e-6f, halfExtent))).coerceIn(0f, 1f)
            return sampleGradient(grad.colors, t)
        }

        // 收集每行内部 runs（相邻 underlined glyph 段）。
        var i = 0
        // Walks the glyphs, collecting runs of consecutive underlined glyphs on one line.
        while (i < laidOut.size) {
            if (!isUnderlined(laidOut[i])) {
                i++
                continue
            }
            val firstGlyph = laidOut[i]
            val lineIdx = firstGlyph.lineIndex

            // 找紧邻的最后一个 underlined glyph（同行）
            var end = i
            // The right edge follows the last glyph of the run.
            var right = glyphRight(i)
            while (end + 1 < laidOut.size && laidOut[end + 1].lineIndex == lineIdx &&
                isUnderlined(laidOut[end + 1])) {
                end++
                right = glyphRight(end)
            }

            // The run spans from the first glyph's x to the last glyph's right edge.
            val left = firstGlyph.x
            val w = right - left
            if (w > 0f) {
                val lineH = lineHeight * firstGlyph.fontScale
                val thickness = lineH * 0.06f
                val offsetBelowBaseline = lineH * 0.22f
                val baselineY = firstGlyph.y - offsetBelowBaseline
                val cx = (left + right) * 0.5f
                // Only the first glyph's rotation applies to the whole run.
                val localM = origin.copyOf()
                Matrix.translateM(localM, 0, cx, baselineY, 0f)
                if (Math.abs(firstGlyph.rotation) > 0.0001f) {
                    Matrix.rotateM(localM, 0, firstGlyph.rotation, 0f, 0f, 1f)
                }

                if (!fill) {
                    // 描边：按 strokeWidth 外扩，角半径取短边一半
                    val expand = strokeWidth * lineH * 2f
                    // strokeWidth is a cumulative outline width in font units, doubled and scaled:
                    // 0.15 at 96 px adds 28.8 px to width and height; corners are fully round.
                    val strokeW = w + expand
                    val strokeH = thickness + expand
                    drawRect(localM, strokeW, strokeH, strokeColor, Math.min(strokeW, strokeH) * 0.5f)
                } else if (hasGradient) {
                    // 渐变下划线：按 glyph 分割画，每段用文字 AABB 采样渐变
                    for (gi in i..end) {
                        // Gradient: one rect per glyph, each colored by the gradient at its own
                        // centre.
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
                    // Mask UVs are fractions of the ink box, so the mask spans the whole text and
                    // the underline samples its own part of it.
                    val invW = 1f / Math.max(0.001f, maxX - minX)
                    val invH = 1f / Math.max(0.001f, maxY - minY)
                    val u0 = (left - minX) * invW
                    val u1 = (right - minX) * invW
                    // v 沿屏幕向上递增：y=minY 时 v=0，y=maxY 时 v=1
                    val v0 = ((baselineY - hh - minY) * invH).coerceIn(0f, 1f)
                    // v grows upward and is clamped to the mask.
                    val v1 = ((baselineY + hh - minY) * invH).coerceIn(0f, 1f)

                    val hw = w / 2f
                    vertexBuffer.clear()
                    // 局部坐标 ±hw / ±hh，UV 映射到 mask 纹理
                    vertexBuffer.put(-hw).put(hh).put(u0).put(v1).put(0f).put(0f)
                    vertexBuffer.put(hw).put(hh).put(u1).put(v1).put(0f).put(0f)
                    vertexBuffer.put(-hw).put(-hh).put(u0).put(v0).put(0f).put(0f)
                    vertexBuffer.put(hw).put(-hh).put(u1).put(v0).put(0f).put(0f)
                    vertexBuffer.flip()
                    // Drawn through the mask texture at the subtitle's opacity.
                    simpleTextureShader?.draw(localM, maskId, vertexBuffer, indexBuffer, 1, subtitle.opacity)
                } else {
                    // 纯色路径：一个 rect，复用 roundedRect shader
                    drawRect(localM, w, thickness, glyphColor(firstGlyph), 0f)
                }
            }
            // Continues after the run.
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
        // Priority is outgoing, then incoming, then loop, then base; each needs a script path.
        val startUs = segment.targetStartTimeUs
        val endUs = segment.targetTimeRange.end
        val durationUs = (endUs - startUs).coerceAtLeast(0L)
        // Time since the segment start, in microseconds.
        val elapsedUs = currentSeekTime - startUs

        subtitle.outgoingAnimation?.takeIf { it.luaPath.isNotEmpty() }?.let { anim ->
            val duration = anim.duration
            // Outgoing covers the segment's last duration: a 5 s segment with a 1 s outgoing
            // animation uses it from 4 s, with its start at end − 1 s.
            if (duration > 0L && elapsedUs >= durationUs - duration) {
                return anim to (endUs - duration)
            }
        }
        subtitle.incomingAnimation?.takeIf { it.luaPath.isNotEmpty() }?.let { anim ->
            val duration = anim.duration
            // Incoming covers the first duration of the segment.
            if (duration > 0L && elapsedUs < duration) {
                return anim to startUs
            }
        }
        subtitle.loopAnimation?.takeIf { it.luaPath.isNotEmpty() }?.let { anim ->
            return anim to startUs
        }
        subtitle.animation?.takeIf { it.luaPath.isNotEmpty() }?.let { anim ->
            return anim to startUs
        }
        // No scripted animation: the full text is shown.
        return null
    }

    private fun resolveDisplayText(subtitle: Subtitle, segment: AVCompositionTrackSegment): String {
        val fullText = subtitle.text
        val activeLua = resolveActiveLuaAnimation(subtitle, segment) ?: return fullText
        val anim = activeLua.first
        val timeUs = activeLua.second
        // No script context also shows the full text.
        val ctx = LuaContextManager.getContext(anim.luaPath) ?: return fullText
        shaderExecutor?.let { ctx.setShaderExecutor(it) }
        ctx.setCanvasSize(width, height)
        // Times are absolute composition seconds (now, the stage start and the segment end), plus
        // the animation length.
        val innerElapsed = (currentSeekTime / 1e6).toFloat()
        val clipDuration = (segment.targetTimeRange.end / 1e6).toFloat()
        val animDuration = (anim.duration / 1e6).toFloat()
        return ctx.resolveDisplayText(fullText, innerElapsed, (timeUs / 1e6).toFloat(), clipDuration, animDuration)
    }

    private fun resolveGlyphFont(codePoint: Int): Pair<Typeface, String>? {
        // No font means no decision; callers then use the base font.
        val base = typeface ?: return null
        val basePath = fontPath ?: ""
        // Fast paths: whitespace/control + known emoji + base font already covers it.
        if (codePoint == 0x20 || codePoint == 0x0A || codePoint == 0x09 || codePoint == 0x0D ||
                GlyphAtlas.isEmoji(codePoint) || base.getGlyphId(codePoint) != 0) {
            // Whitespace, emoji and code points the base font covers stay in the base font.
            return base to basePath
        }
        // Cached fallback decision for this code point.
        fallbackPathByCodePoint[codePoint]?.let { cached ->
            if (cached.isEmpty()) return base to basePath
            // A cached path whose typeface no longer loads falls through to a new search.
            cachedTypeface(cached)?.let { return it to cached }
        }
        // Walk fallback fonts in priority order; pick the first that covers the code point.
        val candidates = fallbackCandidateList()
        // Candidates in order; the first that covers the code point wins and is cached.
        for (candidatePath in candidates) {
            // The base font was already checked above.
            if (candidatePath == basePath) continue
            val cand = cachedTypeface(candidatePath) ?: continue
            if (cand.getGlyphId(codePoint) != 0) {
                fallbackPathByCodePoint[codePoint] = candidatePath
                return cand to candidatePath
            }
        }
        // Cached as empty, so the search runs once per code point per decoder.
        fallbackPathByCodePoint[codePoint] = ""
        Logger.w("SubtitleDecoder",
            "No embedded/system font covers U+%04X -> Android bitmap fallback".format(codePoint))
        return base to basePath
    }

    private fun resolveToken(subtitle: Subtitle, position: Int): SubtitleToken? {
        // The first token whose range covers the position; overlapping tokens resolve to the
        // earliest.
        if (subtitle.tokens.isEmpty()) return null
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
        // Non-finite or tiny rotations return the source texture.
        if (rotation.isInfinite() || rotation.isNaN() || abs(rotation) <= 0.0001f) {
            return sourceTextureId
        }
        val executor = shaderExecutor ?: return sourceTextureId
        // The target is created on first use.
        if (captionRotationTextureId == 0) {
            captionRotationTextureId = executor.glHelper.createTexture(width, height)
            captionRotationFboId = executor.glHelper.createFBO(captionRotationTextureId, width, height)
        }

        // Pivot at the caption anchor in NDC coords; rotate text about this point so the
        // subtitle rotates in place.
        val cx = subtitle.x * 2f - 1f
        // The anchor in NDC: x 0.5 and y 0.5 map to the centre.
        val cy = subtitle.y * 2f - 1f
        val matrix = FloatArray(16)
        Matrix.setIdentityM(matrix, 0)
        Matrix.translateM(matrix, 0, cx, cy, 0f)
        // Read from the right, the matrix moves the pivot to the origin, converts to pixels,
        // rotates, converts back and moves back, so rotation happens in square pixel units and the
        // canvas aspect does not shear the text.
        Matrix.scaleM(matrix, 0, 2f / width.toFloat(), 2f / height.toFloat(), 1f)
        // The angle is negated and converted to degrees for rotateM.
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
        // Blending is turned back on afterwards only if it was on.
        GLES20.glDisable(GLES20.GL_BLEND)
        // Sets the matrix and texture unit 0, then draws a full quad.
        executor.useProgram(programId) { val program = this.program
            GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "uMVPMatrix"), 1, false, matrix, 0)
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0)
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, sourceTextureId)
            GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "uTexture"), 0)
            drawQuad()
        }
        if (wasBlending) GLES20.glEnable(GLES20.GL_BLEND)
        executor.glHelper.unbindFBO()
        return captionRotationTextureId
    }

    /**
     * Callers pass the current time, the stage start and the segment end in the quadW, quadH and
     * innerElapsed slots, all in seconds.
     */
    private fun runAnimLayoutStage(anim: SubtitleAnimation, glyphs: List<LuaGlyph>, quadW: Float, quadH: Float, innerElapsed: Float) {
        if (anim.luaPath.isEmpty()) return
        val ctx = LuaContextManager.getContext(anim.luaPath) ?: return
        shaderExecutor?.let { ctx.setShaderExecutor(it) }
        ctx.setCanvasSize(width, height)
        // The script edits the glyphs in place.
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
        effectCtx.rotation = if (anim.captions.isNotEmpty()) 0f else subtitleRotation
        effectCtx.textWidth = if (lastTextPxWidth > 0) lastTextPxWidth else this.width
        effectCtx.textHeight = if (lastTextPxHeight > 0) lastTextPxHeight else this.height
        effectCtx.textCenterX = textCenterX
        effectCtx.textCenterY = textCenterY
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
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT)

        GLES20.glEnable(GLES20.GL_BLEND)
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
        val warmedCodePoints = HashSet<String>()
        val tAll = System.currentTimeMillis()
        var totalGlyphs = 0
        lateinit var slice: Runnable
        slice = Runnable {
            if (asyncPrewarmCancelled) {
                finishPrewarm(); return@Runnable
            }
            slices++
            val tSlice = System.currentTimeMillis()
            val sliceGlyphs = ArrayList<PrewarmGlyph>()
            try {
                while (segIdx < sourceSegments.size) {
                    collectSegmentGlyphs(sourceSegments[segIdx], warmedCodePoints, sliceGlyphs)
                    segIdx++
                    if (System.currentTimeMillis() - tSlice >= 4L) break
                }
            } catch (error: Exception) {
                Logger.w("SubtitlePerf", "asyncPrewarm track=${track.trackID} failed at seg=$segIdx: ${error.javaClass.simpleName}: ${error.message}")
                segIdx = sourceSegments.size
            }
            if (sliceGlyphs.isNotEmpty()) {
                totalGlyphs += sliceGlyphs.size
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
        scale: Float = 1.0f
    ): TransformedQuad {
        val gs = lg.fontScale * capSize
        val minX = info.bearingX * gs
        val minY = (info.bearingY - info.height) * gs
        val glyphW = info.width * gs
        val glyphH = info.height * gs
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
        transformPoint(tl, lg, anchorXpx, anchorYpx, scale)
        transformPoint(bl, lg, anchorXpx, anchorYpx, scale)
        transformPoint(br, lg, anchorXpx, anchorYpx, scale)
        transformPoint(tr, lg, anchorXpx, anchorYpx, scale)
        return TransformedQuad(tl, bl, br, tr)
    }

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
        if (Math.abs(glyph.rotation) > 1e-05f) {
            val radians = Math.toRadians(glyph.rotation.toDouble())
            val cos = Math.cos(radians).toFloat()
            val sin = Math.sin(radians).toFloat()
            val rotatedX = x * cos - y * sin
            y = y * cos + x * sin
            x = rotatedX
        }
        point[0] = x + originX + glyph.x
        point[1] = y + originY + glyph.y
    }

    // Renders the texture into the unpremultiply target; returns the source
    // texture unchanged when the pass cannot run.
    private fun unpremultiply(sourceTextureId: Int, flipY: Boolean): Int {
        val shaderExecutor = this.shaderExecutor ?: return sourceTextureId
        if (width != 0 && height != 0) {
            if (unpremultTex == 0) {
                val texture = shaderExecutor.glHelper.createTexture(width, height)
                if (texture == 0) return sourceTextureId
                val fbo = shaderExecutor.glHelper.createFBO(texture, width, height)
                if (fbo == 0) return sourceTextureId
                unpremultTex = texture
                unpremultFbo = fbo
            }
            val program = shaderExecutor.getOrCreateProgram(
                "subtitle_unpremult",
                "\nattribute vec4 aPosition;\nattribute vec2 aTexCoord;\nvarying vec2 vTexCoord;\nvoid main() {\n  gl_Position = aPosition;\n  vTexCoord = aTexCoord;\n}\n",
                "\nprecision highp float;\nvarying vec2 vTexCoord;\nuniform sampler2D uTexture;\nvoid main() {\n  vec4 c = texture2D(uTexture, vTexCoord);\n  gl_FragColor = vec4(c.a > 0.0 ? c.rgb / c.a : c.rgb, c.a);\n}\n"
            )
            shaderExecutor.glHelper.bindFBO(unpremultFbo)
            shaderExecutor.glHelper.setViewport(0, 0, width, height)
            shaderExecutor.glHelper.clearColor(0.0f, 0.0f, 0.0f, 0.0f)
            shaderExecutor.useProgram(program, UnpremultiplyProgram(sourceTextureId, flipY))
            shaderExecutor.glHelper.unbindFBO()
            return unpremultTex
        }
        return sourceTextureId
    }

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
            if (!(glyph.alpha <= 0.02f)) {
                val atlas = glyphAtlas
                if (atlas != null) {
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
        return if (minX <= maxX && minY <= maxY) floatArrayOf(minX, minY, maxX - minX, maxY - minY) else null
    }

    fun cancelAsyncPrewarm() {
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
            val hasEffect = if (segSubtitle != null && segStart != null) {
                segStart != luaWarmedSegKey && subtitleHasLuaEffect(segSubtitle)
            } else false
            val ranEffects = hasEffect
            val res = renderTextToFBO()
            if (ranEffects && lastRenderRanLuaEffects) {
                // The segment's Lua effect ran for the first time: mark it as
                // warmed and render again.
                luaWarmedSegKey = segStart!!
                return@runSynchronously renderTextToFBO()
            }
            res
        }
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

    override val videoInfo: VideoDecoder.VideoInfo?
        get() = VideoDecoder.VideoInfo(width, height, Long.MAX_VALUE, 30, 0)

    override fun initialize() {
        if (initialized) return
        initialized = true
    }


    override fun isTextureValid(textureId: Int): Boolean {
        return super.isTextureValid(textureId)
    }

    // Warms up the glyphs of all track segments on the render thread.
    fun prewarmGlyphs() {
        val segments = track.segments
        if (segments.isEmpty()) return
        renderEngine.runSynchronously(PrewarmGlyphsTask(segments, this))
    }

    override fun release() {
        cancelAsyncPrewarm()
        renderEngine.runSynchronously {
            renderEngine.switchToOffScreenSurface()
            baseCacheValid = false
            captionLayoutKey = null
            captionLayout = null
            scalarIndices = IntArray(0)
            captionGlyphInput = null
            captionIntervals = null
            currentCaptionEffectArgs = emptyMap()
            captionEffectBounds = null
            luaWarmedSegKey = Long.MIN_VALUE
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
            try { glyphAtlasCache.values.forEach { it.release() } }
            catch (e: Exception) { Logger.e("SubtitleDecoder", "Error releasing GlyphAtlas", e) }
            glyphAtlasCache.clear()
            glyphAtlas = null
            glyphAtlasFontPath = null
            sdfShader?.release()
            sdfShader = null
            shaderExecutor?.release()
            shaderExecutor = null
            simpleTextureShader?.release()
            simpleTextureShader = null
            roundedRectShader?.release()
            roundedRectShader = null
        }
    }

    override fun seekTo(timestamp: Long, type: Int) {
        currentSeekTime = timestamp
    }

    fun startAsyncPrewarm() {
        if (asyncPrewarmStarted) return
        val segments = track.segments
        if (segments.isEmpty()) return
        asyncPrewarmStarted = true
        asyncPrewarmCancelled = false
        activePrewarmCount.incrementAndGet()

        val seen = HashSet<Int>()
        val startedAt = System.currentTimeMillis()
        var index = 0
        var collected = 0
        var slices = 0
        var slice: Runnable? = null

        // Walks the segments in short time slices, reposting itself until done or cancelled.
        slice = Runnable {
            if (asyncPrewarmCancelled) {
                finishPrewarm()
                return@Runnable
            }

            slices++
            val sliceStart = System.currentTimeMillis()
            val sliceBudget = 8L

            while (index < segments.size) {
                val text = segments[index].asset.subtitle?.text
                index++
                if (text != null) {
                    var offset = 0
                    while (offset < text.length) {
                        val codePoint = Character.codePointAt(text, offset)
                        if (!isBlankGlyph(codePoint, 0) && seen.add(codePoint)) collected++
                        offset += Character.charCount(codePoint)
                    }
                }
                if (index < segments.size && System.currentTimeMillis() - sliceStart >= sliceBudget) {
                    renderEngine.post(prewarmToken, slice!!)
                    return@Runnable
                }
            }

            finishPrewarm()
            val elapsed = System.currentTimeMillis() - startedAt
            Logger.d(TAG, "[subtitle-prewarm] done in ${elapsed}ms slices=$slices glyphs=$collected")
        }

        renderEngine.post(prewarmToken, slice)
    }

    /**
     * Whitespace, tab, line breaks, zero-width characters and the BOM count as blank.
     * A zero code point falls back to the paired character.
     */
    private fun isBlankGlyph(codePoint: Int, fallbackCodePoint: Int): Boolean {
        val value = if (codePoint == 0) fallbackCodePoint else codePoint
        return value == 32 || value == 9 || value == 10 || value == 13 || value == 8203 ||
            value == 8204 || value == 8205 || value == 8288 || value == 65279
    }

    // Interpolates one 8-bit channel, selected by shift, between two packed colors.
    private fun lerp(from: Int, to: Int, fraction: Float, shift: Int): Int {
        val start = (from ushr shift) and 0xFF
        return (start + (((to ushr shift) and 0xFF) - start) * fraction + 0.5f).toInt() and 0xFF
    }

    override fun recycleTexture(textureId: Int, width: Int, height: Int) {
    }

    private class CaptionGlyphInput(
        private val positions: List<GlyphPos>,
        private val scalars: IntArray
    ) : AbstractList<LuaGlyph>() {
        private val values = arrayOfNulls<LuaGlyph>(positions.size)
        private val frames = LongArray(positions.size) { -1L }
        private var frame = 0L
        private lateinit var subtitle: Subtitle
        private var fontSize = 1f

        override val size: Int get() = positions.size

        fun beginFrame(subtitle: Subtitle, fontSize: Float) {
            this.subtitle = subtitle
            this.fontSize = fontSize
            frame++
        }

        override fun get(index: Int): LuaGlyph {
            val glyph = values[index] ?: LuaGlyph().also { values[index] = it }
            if (frames[index] == frame) return glyph
            frames[index] = frame
            val position = positions[index]
            glyph.x = position.x
            glyph.originX = position.x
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

    data class GlyphPos(
        val id: Int,
        val x: Float,
        val y: Float,
        val lineIndex: Int,
        val codePoint: Int = 0,
        val sourceIndex: Int = 0,
        val fontScale: Float = 1f,
        val fontPath: String = "",
        val advance: Float = 0f
    )

    data class TextLayoutResult(
        val glyphs: List<GlyphPos>,
        val width: Float,
        val height: Float,
        val boundsCenterY: Float
    )

    internal data class Layer(
        val color: Int,
        val threshold: Float,
        val maskPath: String? = null,
        val gradient: Gradient? = null
    )

    private data class ScaleFactorResult(
        val requestedFontSize: Int,
        val actualScaleFactor: Float
    )

    private data class TextureInfo(
        val id: Int,
        val width: Int,
        val height: Int
    )

    private data class TransformedQuad(
        val p0: FloatArray,
        val p1: FloatArray,
        val p2: FloatArray,
        val p3: FloatArray
    )

    private data class VertexBufferResult(
        val quadCount: Int,
        val mvp: FloatArray,
        val bounds: SubtitleRenderedBounds?
    )

}
