package com.pribelio.sdk.utils

import android.media.MediaExtractor
import android.media.MediaFormat
import java.io.File
import java.util.concurrent.ConcurrentHashMap

/**
 * HDR 源视频识别 + 颜色参数读取。
 *
 *  - 用 MediaExtractor 读视频轨 [MediaFormat]，与 [VideoFileUtil.getAudioInfo] 一致风格；
 *  - 未标注 color-transfer 时按 SDR 处理；
 *  - 10bit 判定：profile 2 / 4096 / 8192；
 *  - 内部缓存：路径+size+mtime 当 key，文件被覆盖时自动失效。
 */
object HdrDetector {

    /** 视频文件的颜色参数。 */
    data class ColorInfo(val colorTransfer: Int, val isTenBit: Boolean) {
        /** HDR = HLG（7）/ PQ（6）或 10bit；其余按 SDR。 */
        val isHdr: Boolean
            get() = colorTransfer == MediaFormat.COLOR_TRANSFER_HLG ||
                    colorTransfer == MediaFormat.COLOR_TRANSFER_ST2084 ||
                    isTenBit
    }

    // 线程安全的路径级缓存
    private val cache = ConcurrentHashMap<String, ColorInfo>()
    // 复用同一份 SDR 实例，避免每次 probe 重复分配
    private val SDR = ColorInfo(MediaFormat.COLOR_TRANSFER_SDR_VIDEO, isTenBit = false)

    /** 探测视频颜色信息；任何异常（文件不存在 / 无视频轨 / 解码器缺失）→ SDR fallback。 */
    @JvmStatic
    fun detect(path: String): ColorInfo {
        // The key carries size and mtime, so a file overwritten at the same path gets a new key
        // and is probed again; old entries stay in the map. A missing file yields "path|0|0".
        val file = File(path)
        val key = "$path|${file.length()}|${file.lastModified()}"
        // Check and put are separate steps, so two threads missing together may both probe; the
        // last put wins.
        cache[key]?.let { return it }
        val info = probe(path)
        cache[key] = info
        return info
    }

    /** 是否 HDR 源。 */
    @JvmStatic
    fun isHdr(path: String): Boolean = detect(path).isHdr

    private fun probe(path: String): ColorInfo {
        var extractor: MediaExtractor? = null
        return try {
            extractor = MediaExtractor()
            extractor.setDataSource(path)
            for (i in 0 until extractor.trackCount) {
                val format = extractor.getTrackFormat(i)
                // A track with no mime is skipped rather than aborting the probe.
                val mime = format.getString(MediaFormat.KEY_MIME) ?: continue
                if (!mime.startsWith("video/")) continue
                // Only the first video track counts. Returning from inside try still runs the
                // finally release.
                return ColorInfo(
                    colorTransfer = readInt(format, MediaFormat.KEY_COLOR_TRANSFER)
                        ?: MediaFormat.COLOR_TRANSFER_SDR_VIDEO,
                    isTenBit = isTenBitProfile(readInt(format, MediaFormat.KEY_PROFILE), mime),
                )
            }
            // No video track at all also yields the shared SDR instance.
            SDR
        } catch (e: Exception) {
            com.pribelio.sdk.utils.Logger.w("HdrDetector", "detect failed for $path: ${e.message}")
            SDR
        } finally {
            // Release errors are swallowed so they cannot replace the value already being
            // returned.
            try { extractor?.release() } catch (_: Exception) {}
        }
    }

    /** 读 MediaFormat 的 int 键（未设置 → null）。 */
    private fun readInt(format: MediaFormat, key: String): Int? =
        if (format.containsKey(key)) runCatching { format.getInteger(key) }.getOrNull() else null

    /** 10-bit 判定：profile 为 2 / 4096 / 8192。 */
    private fun isTenBitProfile(profile: Int?, mime: String): Boolean = when (profile) {
        // Profile 2 means Main10 only for HEVC / AV1; a null profile gives false.
        2 -> mime == MediaFormat.MIMETYPE_VIDEO_HEVC || mime == MediaFormat.MIMETYPE_VIDEO_AV1 // HEVC Main10
        0x1000 -> true                              // 4096，HEVC Main10 HDR10
        0x2000 -> true                              // 8192，HEVC Main10 HDR10+
        else -> false
    }
}
