package com.pribelio.sdk.decoder

import com.telsator.tehreer.graphics.Typeface
import com.pribelio.sdk.utils.Logger

import java.io.File
import java.io.RandomAccessFile
import java.util.Collections
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ExecutorService

/**
 * 字幕解码器
 * 负责 Typeface 加载和缓存管理
 */
class SubtitleVideoDecoder : VideoDecoder {

    companion object {
        /**
         * 字体 Typeface 缓存
         * key: 字体文件路径
         * value: tehreer Typeface 对象
         *
         * 目的：避免在每帧渲染时都重新加载字体
         */
        private val typefaceCache = ConcurrentHashMap<String, Typeface>()

        /**
         * 加载失败的字体集合（不再重复尝试）
         */
        private val failedFonts: MutableSet<String> = Collections.newSetFromMap(ConcurrentHashMap<String, Boolean>())

        /**
         * 清洗后字体文件缓存（原路径 -> 清洗后路径）
         */
        private val sanitizedFontCache = ConcurrentHashMap<String, File>()
        private val typefaceConstructLock = Any()

        /**
         * 清洗后字体存放目录
         */
        private val sanitizedFontDir: File by lazy {
            createSanitizedFontDir()
        }

        private val prewarmExecutor: ExecutorService by lazy {
            createPrewarmExecutor()
        }

        /**
         * 确保每个 name id 组都至少有一条英文记录：没有时把最合适的 donor 记录改标为英文。
         * 直接修改传入的字节数组，返回是否有改动。
         */
        private fun ensureEnglishNameRecords(bs: ByteArray): Boolean {
            if (bs.size < 12) return false
            val tag = readU32(bs, 0)
            // Only single-font sfnt headers are patched here; a collection header fails this check
            // and is left unchanged.
            val isSfnt = tag == 0x00010000L || tag == 0x4F54544FL || tag == 0x74727565L
            if (!isSfnt) return false
            val numTables = readU16(bs, 4)
            // The directory is a 12-byte header plus 16 bytes per table, so 10 tables need at
            // least 172 bytes.
            if (12 + numTables * 16 > bs.size) return false
            var nameOff = -1
            var nameLen = -1L
            for (i in 0 until numTables) {
                val r = 12 + i * 16
                // The loop does not break, so if the tag appears twice the last entry wins.
                if (readU32(bs, r) == 0x6E616D65L) {
                    // Offsets of 2^31 or more become negative after toInt and are rejected by the
                    // check below.
                    nameOff = readU32(bs, r + 8).toInt()
                    nameLen = readU32(bs, r + 12)
                }
            }
            if (nameOff < 0 || nameOff + 6 > bs.size) return false
            val nameCount = readU16(bs, nameOff + 2)
            val recsStart = nameOff + 6
            val stringOffset = nameOff + readU16(bs, nameOff + 4)
            if (recsStart + nameCount * 12 > bs.size) return false
            // Strings may not run past the end of the name table or the file. For example,
            // nameOff=1000, nameLen=500 and size 4000 give 1500. A zero length falls back to the
            // file end.
            val safeEnd = minOf(bs.size.toLong(), if (nameLen > 0L) nameOff + nameLen else bs.size.toLong())
            var changed = false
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
                    // Same rule as stripBadMacNameRecords: these records are never counted as
                    // English and never used as a donor.
                    if (pid == 1 && langId in 0x0097..0x7FFF) continue
                    if (stringOffset + off + len > safeEnd) continue
                    // One usable English record is enough for the whole group, so the scan stops
                    // there.
                    if (isEnglishNameRecord(pid, langId)) {
                        foundEnglish = true
                        break
                    }
                    if (donorPidRank(pid) > donorPidRank(donorPlatform)) {
                        donorPlatform = pid
                        donorRecordPos = rec
                    }
                }
                if (!foundEnglish && donorRecordPos >= 0) {
                    when (donorPlatform) {
                        // Only the language id changes; the platform and encoding ids stay as they
                        // were.
                        3 -> putU16(bs, donorRecordPos + 4, 0x0409)  // Win -> Win/en-US
                        0 -> {                                       // Unicode -> Win/en-US
                            // Only the ids are rewritten; the string bytes are not re-encoded.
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
         * Big-endian write with no bounds check; callers must first check that idx + 1 lies inside
         * the array.
         */
        private fun putU16(a: ByteArray, idx: Int, v: Int) {
            a[idx] = ((v ushr 8) and 0xFF).toByte()
            a[idx + 1] = (v and 0xFF).toByte()
        }

        private fun readU16(a: ByteArray, i: Int): Int = ((a[i].toInt() and 0xFF) shl 8) or (a[i + 1].toInt() and 0xFF)

        private fun readU32(a: ByteArray, i: Int): Long =
            ((a[i].toLong() and 0xFF) shl 24) or ((a[i + 1].toLong() and 0xFF) shl 16) or
            ((a[i + 2].toLong() and 0xFF) shl 8) or (a[i + 3].toLong() and 0xFF)

        /**
         * 轻量级 sfnt 验证：只检查魔数、table 目录边界以及必须存在的 head/name 表。
         */
        private fun isLikelyValidFont(file: File): Boolean = try {
            val len = file.length()
            if (len < 12) return false
            RandomAccessFile(file, "r").use { r ->
                val tag = r.readInt()
                val isSfnt = tag == 0x00010000 || tag == 0x4F54544F ||
                    tag == 0x74727565 || tag == 0x74746366 || tag == 0x74797031
                if (!isSfnt) {
                    return false
                }
                // For a collection only the header length is checked; the per-face table
                // directories are not walked.
                if (tag == 0x74746366) return len >= 16
                val numTables = r.readUnsignedShort()
                // Cap on the table count, so a corrupt header cannot trigger a huge directory
                // scan.
                if (numTables <= 0 || numTables > 4096) return false
                if (12L + numTables.toLong() * 16L > len) return false
                r.seek(12L)
                var hasHead = false
                var hasName = false
                for (i in 0 until numTables) {
                    val t = r.readInt()
                    r.skipBytes(4)
                    // Offset and length are unsigned 32-bit values, so they are masked to keep
                    // their sum from going negative.
                    val off = r.readInt().toLong() and 0xFFFFFFFFL
                    val tl = r.readInt().toLong() and 0xFFFFFFFFL
                    if (off + tl > len) return false
                    if (t == 0x68656164) hasHead = true
                    if (t == 0x6E616D65) hasName = true
                }
                hasHead && hasName
            }
        } catch (_: Throwable) {
            false
        }

        /**
         * 把 TTC 中指定索引的字体物化为只含该字体的单字体 .ttc：
         * 整份拷贝后把 TTC 头改为只包含一个字体，并指向所选字体的偏移。
         * 结果写入 sanitizedFontDir，按路径、大小和索引复用。
         * @return 可直接传给 tehreer Typeface 的绝对路径；失败返回 null（调用方回退 index 0）。
         */
        private fun materializeTtcFace(file: File, wantedIndex: Int): String? {
            try {
                if (!file.exists() || file.length() < 16) return null
                // Path hash, file length and face index together pick the cached output, so a
                // changed file of the same length reuses the old output.
                val key = Integer.toHexString(file.absolutePath.hashCode()) +
                    "_" + file.length() + "_f$wantedIndex" + "_v1"
                val out = File(sanitizedFontDir, "ttcface_$key.ttc")  // 单字体 TTC
                // The output is a full-size copy, so a matching length means a finished earlier
                // result.
                if (out.exists() && out.length() == file.length()) return out.absolutePath

                // 读 wantedIndex 的偏移
                val ttc = RandomAccessFile(file, "r").use { r ->
                    if (r.readInt() != 0x74746366) return null
                    r.skipBytes(4)
                    val numFonts = r.readInt()
                    // The index must exist, and the count is capped at 64 to limit damage from a
                    // corrupt header.
                    if (numFonts <= wantedIndex || numFonts > 64) return null
                    // Offsets are 4 bytes each after the 12-byte header; for example, index 2 is
                    // read at byte 20.
                    r.seek(12L + wantedIndex * 4L)
                    r.readInt().toLong() and 0xFFFFFFFFL
                }
                if (ttc <= 0 || ttc >= file.length()) return null

                // 整个拷贝（表目录中的偏移保持有效），再把 TTC 头改为版本 1.0、1 个字体、偏移指向所选字体。
                val tmp = File(sanitizedFontDir, "ttcface_${key}_${System.nanoTime()}.tmp")
                file.copyTo(tmp, overwrite = true)
                RandomAccessFile(tmp, "rw").use { o ->
                    o.seek(4L)
                    // Version, font count and first offset are overwritten in place; the file size
                    // does not change.
                    o.writeInt(0x00010000)
                    o.writeInt(1)
                    o.writeInt(ttc.toInt())
                }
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
            // A cached entry is used only while its file still exists.
            sanitizedFontCache[file.absolutePath]?.let { if (it.exists()) return it }

            return try {
                when (checkNameTable(file)) {
                    0 -> file
                    2 -> null
                    else -> {
                    // Same path and same length map to the same output file.
                    val tag = Integer.toHexString((file.absolutePath.hashCode())) +
                        "_" + file.length() + "_v3"
                    val outFile = File(sanitizedFontDir, "san_$tag.ttf")

                    if (!outFile.exists() || outFile.length() == 0L) {
                        val bytes = file.readBytes()
                        val stripped = stripBadMacNameRecords(bytes)
                        // ensureEnglishNameRecords edits in place, so the original bytes must be
                        // copied; stripped is already a fresh array.
                        val target = stripped ?: bytes.copyOf(bytes.size)
                        val retagged = ensureEnglishNameRecords(target)
                        // This branch is not cached, so the next call runs the checks again.
                        if (stripped == null && !retagged) return file // 无需任何改动
                        val tmp = File(sanitizedFontDir, "san_${tag}_${System.nanoTime()}.tmp")
                        tmp.writeBytes(target)
                        if (!tmp.renameTo(outFile)) { runCatching { tmp.copyTo(outFile, true) }; tmp.delete() }
                        Logger.w("SubtitleDecoder", "Sanitized font name table (stripped=${stripped != null}, retaggedEnglish=$retagged) to avoid Tehreer crash: ${file.name}")
                    }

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
                // Out-of-range records are dropped so that no string read can pass safeEnd.
                val bad = (plat == 1 && lang in 0x0097..0x7FFF) || stringOffset + off + len > safeEnd
                if (!bad) keepIdx.add(i)
            }
            // Nothing to drop, so null lets the caller keep the original bytes.
            if (keepIdx.size == nameCount) return null
            val out = bs.copyOf(bs.size)
            out[nameOff + 2] = ((keepIdx.size ushr 8) and 0xFF).toByte()
            out[nameOff + 3] = (keepIdx.size and 0xFF).toByte()
            var w = 0
            // Kept records move to the front in their original order. Stale records after the new
            // count are ignored. The string area is untouched, so the offsets stay valid.
            for (src in keepIdx) {
                System.arraycopy(bs, recsStart + src * 12, out, recsStart + w * 12, 12)
                w++
            }
            return out
        }

        /** 需要英文记录的 name id 分组 */
        private val TEHREER_NAME_GROUPS = arrayOf(
            intArrayOf(16, 1),   // 字体族名
            intArrayOf(17, 2),   // 子族名
            intArrayOf(4)        // 全名
        )

        /**
         * 获取字体文件对应的 Typeface，未缓存时加载并缓存
         * @param path 字体文件路径
         * @return Typeface 对象，加载失败返回 null
         */
        fun cachedTypeface(path: String): Typeface? {
            typefaceCache[path]?.let { return it }
            // A failure is remembered for the life of the process; the path is never retried.
            if (failedFonts.contains(path)) return null

            val file = File(path)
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
                val effective = sanitizeFontIfNeeded(file)
                if (effective == null) {
                    Logger.w("SubtitleDecoder", "Skip font: name table missing required records, Tehreer would abort: $path")
                    failedFonts.add(path)
                    return null
                }
                // Typeface construction is serialized across threads.
                val typeface = synchronized(typefaceConstructLock) {
                    // Check again under the lock so that a thread which lost the race returns the
                    // instance already cached.
                    typefaceCache[path]?.let { return it }
                    Typeface(effective)
                }
                typefaceCache[path] = typeface
                typeface
            } catch (e: Throwable) {
                Logger.w("SubtitleDecoder", "Failed to load font (will skip next time): $path", e)
                failedFonts.add(path)
                null
            }
        }
    }
}
