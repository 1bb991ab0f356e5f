package com.pribelio.sdk.decoder

import android.graphics.SurfaceTexture
import android.media.MediaCodec
import android.media.MediaCodecInfo
import android.media.MediaCodecList
import android.media.MediaExtractor
import android.media.MediaFormat
import android.media.MediaMetadataRetriever
import android.opengl.EGL14
import android.opengl.GLES20
import android.os.Build
import android.os.HandlerThread
import android.view.Surface
import com.pribelio.sdk.core.DefaultVideoFrame
import com.pribelio.sdk.core.RenderEngine
import com.pribelio.sdk.core.RenderSize
import com.pribelio.sdk.core.VideoFrame
import com.pribelio.sdk.utils.Logger
import com.pribelio.sdk.utils.VideoFileUtil
import java.io.IOException
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock
import kotlin.math.min

/**
 * MediaCodec video decoder used for both preview and export. GL work is run through
 * RenderEngine.runSynchronously.
 *
 * When maxTextureSize is specified, MediaCodec still decodes at full resolution, but the
 * OES-to-RGBA conversion outputs a texture scaled down to fit it.
 *
 * @param renderEngine Rendering engine for GPU operations
 * @param videoPath Absolute file path to the source video
 * @param maxTextureSize Optional maximum size of the RGBA output texture.
 *                      null = use the video resolution directly.
 */
internal class MediaCodecVideoDecoder(
    private val renderEngine: RenderEngine,
    private val videoPath: String,
    private val maxTextureSize: RenderSize? = null,
    // true = 强制使用系统软件解码器，绕过硬件解码器遍历
    // 默认 false（保持现有硬件优先行为）
    private val forceSoftware: Boolean = false,
) : VideoDecoder {
    // Components of this decoder
    private var extractor: MediaExtractor? = null
    private var decoder: MediaCodec? = null
    private var outputSurface: android.view.Surface? = null

    // Track state
    private val eosState = DecoderEosState()

    // Frame dequeue rendezvous with the SurfaceTexture callback Handler thread.
    private val frameAvailableLock = java.util.concurrent.locks.ReentrantLock()
    private val frameAvailableCondition = frameAvailableLock.newCondition()
    private val frameAvailable = AtomicBoolean(false)
    private var callbackHandler: android.os.Handler? = null
    private var callbackThread: android.os.HandlerThread? = null

    // Video info
    private var videoWidth = 0
    private var videoHeight = 0
    private var renderTextureW = 0   // Actual render texture width (may be scaled down)
    private var renderTextureH = 0   // Actual render texture height (may be scaled down)
    private var videoTrackIndex = -1

    // Textures
    private var oesTextureId = 0          // OES texture ID from SurfaceTexture (managed by this decoder)
    private var surfaceTexture: SurfaceTexture? = null
    private var rgbaTextureId = 0         // Cached RGBA texture ID
    private var conversionFBO = 0         // Cached FBO for OES-to-RGBA conversion

    // Decoder state
    private var format: MediaFormat? = null
    private var cachedVideoInfo: VideoDecoder.VideoInfo? = null
    private var decoderInitialized = false
    /**
     * -1 means no seek catch-up is pending.
     */
    private var pendingSeekTargetUs: Long = -1L
    /**
     * -1 means no output buffer is held.
     */
    private var heldCatchupOutputIndex: Int = -1
    private var heldCatchupPts: Long = 0L
    private var pendingWarmupSkips = 0

    // Decoder output color-transfer identity (lazy-cached). Used every frame to
    // decide whether the GL HDR→SDR shader should run.
    private var outputColorTransfer: Int = -1  // -1 = unknown, probed once

    // Synchronous decode deadline (System.nanoTime). 0 = no deadline.
    @Volatile override var decodeDeadlineNs: Long = 0L

    // HW decoder first-frame probe state (see initializeDecoder / probeRenderedFrameIsFlatGreen).
    private var startProbeBuffer: ByteBuffer? = null
    private var pendingStartProbe: Boolean = false

    // Set when the HW first-frame probe sees a flat-green frame.
    @Volatile
    var hardwareOutputSuspect: Boolean = false
        private set

    companion object {
        // flush / 打开解码器后丢弃的预热输出帧数
        private const val WARMUP_SKIP_AFTER_FLUSH = 2

        // HW first-frame probe sample size (16x16 centre crop).
        private const val START_PROBE_SAMPLE = 16

        // Process-lifetime cache of video paths that already passed the first-frame probe.
        private val hwProbePassedPaths = java.util.concurrent.ConcurrentHashMap.newKeySet<String>()

        /**
         * Max declared sublayer count for the HEVC stream in [buf]: scans for
         * start codes followed by NAL unit type 33 (SPS) and reads
         * sps_max_sub_layers_minus1. Returns 1 when unknown.
         */
        internal fun hevcMaxSubLayers(buf: ByteBuffer?): Int {
            // A stream with no csd-0 counts as single-layer, which disables the first-frame probe.
            buf ?: return 1
            // duplicate() gives an independent position, so the caller's buffer is not moved.
            // rewind() makes the scan start at index 0 whatever the source position was.
            val b = buf.duplicate().apply { rewind() }
            val len = b.remaining()
            if (len < 5) return 1
            val data = ByteArray(len)
            b.get(data)
            var i = 0
            while (i + 3 < len) {
                if (data[i].toInt() == 0 && data[i + 1].toInt() == 0 && data[i + 2].toInt() == 1) {
                    // Reading the sublayer byte needs index i+5, so a start code too close to the
                    // end stops the scan.
                    if (i + 5 >= len) break
                    // The NAL header starts right after the 3-byte start code, with the type in
                    // bits 1-6 of its first byte. For example, 0x42 gives (0x42 >> 1) & 0x3F = 33,
                    // which is an SPS.
                    val nalType = (data[i + 3].toInt() shr 1) and 0x3F // NAL header bit1-6
                    // The byte after the two header bytes holds a 4-bit VPS id, 3 bits of
                    // sps_max_sub_layers_minus1 and a nesting flag. For example, 0x01 gives 1
                    // sublayer and 0x05 gives ((5 >> 1) & 7) + 1 = 3.
                    if (nalType == 33) { // SPS_NUT
                        // sps_max_sub_layers_minus1 sits at byte 5 after the
                        // start of the 0x000001 start code (2 NAL hdr bytes, then vps_id)
                        return ((data[i + 5].toInt() and 0xFF) shr 1 and 0x07) + 1
                    }
                    // Skips the start code and the header byte; the scan resumes after them.
                    i += 4
                } else {
                    i++
                }
            }
            return 1
        }

        /**
         * Flat-green detector for the probe sample (RGBA bytes): every channel
         * spread ≤ 3, green ≥ 50, red and blue ≤ 30.
         */
        internal fun isFlatGreenSample(
            rgba: ByteArray,
            pixelCount: Int,
        ): Boolean {
            // A short buffer or a zero pixel count is reported as not green.
            if (pixelCount <= 0 || rgba.size < pixelCount * 4) return false
            var minR = 255
            var maxR = 0
            var minG = 255
            var maxG = 0
            var minB = 255
            var maxB = 0
            for (i in 0 until pixelCount * 4 step 4) {
                val r = rgba[i].toInt() and 0xFF
                val g = rgba[i + 1].toInt() and 0xFF
                val b = rgba[i + 2].toInt() and 0xFF
                if (r < minR) minR = r
                if (r > maxR) maxR = r
                if (g < minG) minG = g
                if (g > maxG) maxG = g
                if (b < minB) minB = b
                if (b > maxB) maxB = b
            }
            // Passes only for a uniform green patch. For example, every pixel within ±1 of (10,
            // 120, 12) is a hit; a single pixel with G = 49 or R = 31 is a miss.
            return (maxR - minR) <= 3 && (maxG - minG) <= 3 && (maxB - minB) <= 3 &&
                minG >= 50 && maxR <= 30 && maxB <= 30
        }
    }
    /**
     * Shared across calls and only filled while codecLock is held.
     */
    private val bufferInfo = MediaCodec.BufferInfo()

    // Transform matrix for OES texture
    private val transformMatrix = FloatArray(16)

    /**
     * Guards non-thread-safe [MediaCodec] (decodeFrame, seekTo, release).
     */
    private val codecLock = ReentrantLock()

    /** Source path for decode trace attribution (last segment only). */
    private val decPathTail: String = videoPath.substringAfterLast('/').takeLast(30)

    // 累积统计（按 2 秒窗口输出一次；前 10 帧每帧单独输出）
    private var decFrameCount: Long = 0
    private var decWinFrames: Long = 0
    private var decWinTotalNs: Long = 0
    private var decWinLockNs: Long = 0
    private var decWinWaitNs: Long = 0
    private var decWinSyncNs: Long = 0
    private var decWinIterTotal: Long = 0
    private var decWinStartNs: Long = 0
    private var decLastLogNs: Long = 0
    // window max：单帧的大 stall 不会被 avg 稀释掉
    private var decWinMaxLockNs: Long = 0
    private var decWinMaxWaitNs: Long = 0
    private var decWinMaxSyncNs: Long = 0

    private fun getDecoderEngine() = renderEngine

    /**
     * 构建带 `operating-rate`（该尺寸下 codec 支持的最大帧率）的配置格式。
     *
     * 软件解码、API < 29、部分 SoC、非硬件 codec 或能力查询失败时返回 null。
     */
    private fun createCatchUpFormat(
        codec: MediaCodec,
        srcFormat: MediaFormat,
        mime: String,
    ): MediaFormat? {
        if (forceSoftware || Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) return null

        // 这些 SoC 上不加 throughput hint（Build.SOC_MODEL 仅 API≥31 可用）
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S &&
            Build.SOC_MODEL in listOf("s5e8835", "SA8155P")
        ) return null

        return try {
            val caps = codec.codecInfo
            // This return leaves the function, so a codec that is not hardware-accelerated is
            // configured without a hint.
            if (!caps.isHardwareAccelerated) return null
            val mediaCaps = caps.getCapabilitiesForType(mime)
            val videoCaps = mediaCaps.videoCapabilities
            val width = srcFormat.getInteger(MediaFormat.KEY_WIDTH)
            val height = srcFormat.getInteger(MediaFormat.KEY_HEIGHT)
            val maxOp = videoCaps.getSupportedFrameRatesFor(width, height).upper.toFloat()
            // An unbounded or non-positive upper rate is not usable as an operating-rate.
            if (maxOp.isInfinite() || maxOp.isNaN() || maxOp <= 0f) return null

            // Copying keeps the hint out of fmt, which is reused untouched for the no-hint retry
            // and for the software fallback.
            val hintedFormat = MediaFormat(srcFormat)
            hintedFormat.setFloat(MediaFormat.KEY_OPERATING_RATE, maxOp)
            Logger.d("VideoDecoder", "Decoder throughput hint: codec=${codec.name} operating_rate=$maxOp")
            hintedFormat
        } catch (e: Exception) {
            Logger.w("VideoDecoder", "Decoder throughput capability unavailable; using default", e)
            null
        }
    }

    /**
     * 选 system software decoder。
     * 优先 c2.android.*，回退 OMX.google.*，最后 createDecoderByType。
     */
    private fun fallbackToSoftware(mime: String): MediaCodec {
        val list = android.media.MediaCodecList(android.media.MediaCodecList.ALL_CODECS)
        val swName =
            findByPrefix(list, mime, "c2.android.")
                ?: findByPrefix(list, mime, "OMX.google.")
        if (swName != null) {
            Logger.d("VideoDecoder", "System software decoder selected: $swName for $mime")
            return MediaCodec.createByCodecName(swName)
        }
        Logger.w("VideoDecoder", "No system software decoder found for $mime, falling back to createDecoderByType")
        // Here the platform picks its preferred decoder for the type, which is not necessarily a
        // software one.
        return MediaCodec.createDecoderByType(mime)
    }

    private fun findByPrefix(
        list: android.media.MediaCodecList,
        mimeType: String,
        namePrefix: String,
    ): String? {
        for (info in list.codecInfos) {
            // Encoders are skipped; the MIME type match ignores case.
            if (info.isEncoder || !info.name.startsWith(namePrefix)) continue
            if (info.supportedTypes.any { it.equals(mimeType, ignoreCase = true) }) return info.name
        }
        return null
    }

    @Throws(IOException::class)
    override fun initialize() {
        // The extractor is stored before the track search, so release() frees it even when no
        // video track is found.
        val ext = MediaExtractor()
        ext.setDataSource(videoPath)
        extractor = ext

        val numTracks = ext.trackCount

        // Find video track
        for (i in 0 until numTracks) {
            val trackFormat = ext.getTrackFormat(i)
            val mime = trackFormat.getString(MediaFormat.KEY_MIME)

            if (mime?.startsWith("video/") == true) {
                videoTrackIndex = i
                format = trackFormat
                // Selecting only this track makes readSampleData return samples from it alone.
                ext.selectTrack(videoTrackIndex)

                videoWidth = trackFormat.getInteger(MediaFormat.KEY_WIDTH)
                videoHeight = trackFormat.getInteger(MediaFormat.KEY_HEIGHT)

                // 读取旋转度数，将编码尺寸转换为显示尺寸。
                // 优先用 KEY_ROTATION，缺失时回退 MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION。
                val rotation =
                    when {
                        trackFormat.containsKey(MediaFormat.KEY_ROTATION) ->
                            trackFormat.getInteger(MediaFormat.KEY_ROTATION)
                        else -> {
                            val r = MediaMetadataRetriever()
                            try {
                                r.setDataSource(videoPath)
                                r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION)
                                    ?.toIntOrNull() ?: 0
                            } catch (e: Exception) {
                                0
                            } finally {
                                try {
                                    r.release()
                                } catch (e: Exception) {
                                }
                            }
                        }
                    }
                // Folds any angle into 0..359. For example, -90 becomes 270 and 450 becomes 90.
                val normalizedRotation = ((rotation % 360) + 360) % 360
                if (normalizedRotation == 90 || normalizedRotation == 270) {
                    val temp = videoWidth
                    videoWidth = videoHeight
                    videoHeight = temp
                }

                // Source-identity log (encoded dims / rotation / mime / fps / bitrate / profile / level).
                val srcFps = runCatching { trackFormat.getInteger(MediaFormat.KEY_FRAME_RATE) }.getOrDefault(-1)
                val srcBitrate = runCatching { trackFormat.getInteger(MediaFormat.KEY_BIT_RATE) }.getOrDefault(-1)
                val srcProfile = runCatching { trackFormat.getInteger(MediaFormat.KEY_PROFILE) }.getOrDefault(-1)
                val srcLevel = runCatching { trackFormat.getInteger(MediaFormat.KEY_LEVEL) }.getOrDefault(-1)
                Logger.i(
                    "VideoExporter",
                    "Source video init (${videoPath.substringAfterLast('/').takeLast(40)}): " +
                        "encoded=${trackFormat.getInteger(MediaFormat.KEY_WIDTH)}x${trackFormat.getInteger(MediaFormat.KEY_HEIGHT)} " +
                        "display=${videoWidth}x$videoHeight rotation=$normalizedRotation mime=$mime fps=$srcFps bitrate=$srcBitrate " +
                        "profile=$srcProfile level=$srcLevel",
                )

                // Apply max texture size constraint for high-res videos
                // IMPORTANT: MediaCodec decodes at FULL resolution (set during configure)
                // We only scale the OES-to-RGBA conversion output
                if (maxTextureSize != null) {
                    val scaleX = maxTextureSize.width.toFloat() / videoWidth
                    val scaleY = maxTextureSize.height.toFloat() / videoHeight
                    // Scale never exceeds 1. For example, 3840x2160 with a 1920x1920 limit gives
                    // scaleX 0.5 and scaleY 0.89, so the scale is 0.5 and the texture is
                    // 1920x1080.
                    val scale = minOf(scaleX, scaleY, 1.0f)

                    // Only scale DOWN, never up
                    renderTextureW = (videoWidth * scale).toInt().and(1.inv()).coerceAtLeast(2)  // Align to even
                    renderTextureH = (videoHeight * scale).toInt().and(1.inv()).coerceAtLeast(2)

                    Logger.d(
                        "MediaCodecVideoDecoder",
                        "Video ${videoWidth}x$videoHeight -> RGBA texture " +
                            "${renderTextureW}x$renderTextureH, scale=$scale",
                    )
                } else {
                    // No scaling - use original resolution
                    renderTextureW = videoWidth
                    renderTextureH = videoHeight
                }

                // The codec is created later, by prepare() or lazily by the first decodeFrame().
                decoderInitialized = false
                return
            }
        }

        throw IOException("No video track found")
    }

    override val videoInfo: VideoDecoder.VideoInfo?
        get() {
            // Cached after the first lookup
            return cachedVideoInfo ?: VideoFileUtil.getVideoInfo(videoPath).also { cachedVideoInfo = it }
        }

    override fun prepare() {
        if (decoderInitialized) return

        // Without a track format, meaning initialize() found no video track or never ran, this
        // returns without error.
        val fmt = format ?: return

        val decoderEngine = getDecoderEngine()
        // Codec setup runs on the engine's thread, because it may create the OES texture with GL.
        decoderEngine.runSynchronously {
            // Checked again inside, in case the codec was set up before this block ran.
            if (decoderInitialized) return@runSynchronously

            // Initialize decoder
            initializeDecoder(fmt)

            if (decoder == null) {
                throw IOException("Decoder was not created during prepare")
            }

            decoderInitialized = true
        }
    }

    override fun decodeFrame(shouldRender: (Long) -> Boolean): VideoFrame? {
        // After output EOS every call returns null until seekTo() resets eosState.
        if (eosState.outputEosSeen) return null

        if (!decoderInitialized) {
            val fmt = format ?: return null
            getDecoderEngine().runSynchronously {
                initializeDecoder(fmt)
            }
            if (decoder == null) {
                throw IOException("Decoder was not created during decodeFrame initialization")
            }
            decoderInitialized = true
        }

        if (decoder == null) return null
        val ext = extractor ?: return null

        var loopCount = 0
        // Each iteration can block for up to 10 ms on output and up to 500 ms on the frame wait,
        // so this cap bounds the time one call can take.
        val maxLoops = 1000  // Safety limit to prevent infinite loop
        val surfaceTex = surfaceTexture
        val stageNs = LongArray(4) // [0]=lock_dequeue [1]=wait_onFrameAvail [2]=updateTexImage+convert(sync_cd) [3]=iter_count
        val t0 = System.nanoTime()

        // Deadline 到期后中断追帧并返回 null；第一次循环不检查 deadline，保证至少做一次解码。
        val deadline = decodeDeadlineNs
        while (!eosState.outputEosSeen && loopCount < maxLoops) {
            loopCount++
            stageNs[3]++
            if (deadline > 0 && loopCount > 1 && System.nanoTime() >= deadline) {
                Logger.w(
                    "VideoDecoder",
                    "decodeFrame deadline hit at loop=$loopCount, $videoPath → 中断追帧",
                )
                // 释放可能持有的暂存 buffer 索引
                if (heldCatchupOutputIndex >= 0) {
                    try {
                        codecLock.withLock {
                            decoder?.releaseOutputBuffer(heldCatchupOutputIndex, false)
                        }
                    } catch (e: Exception) {
                        // Best effort: the codec may already be in an invalid state.
                    }
                    heldCatchupOutputIndex = -1
                    heldCatchupPts = 0L
                }
                // After an aborted catch-up, the next call treats outputs as normal frames instead
                // of continuing toward the old target.
                pendingSeekTargetUs = -1L
                return null
            }

            // Step 1: Feed input — must hold codecLock.
            // IllegalStateException from the codec is rethrown as IOException below.
            val step1Start = System.nanoTime()
            var outputPts: Long? = null
            try {
                codecLock.lock()
                try {
                    run output@{
                        val codec = decoder ?: return null
                        var feedIter = 0
                        // Input is fed without blocking (timeout 0), at most 8 samples per
                        // iteration, and stops as soon as no input buffer is free.
                        while (eosState.canFeedInput && feedIter < 8) {
                            feedIter++
                            val inputIndex = codec.dequeueInputBuffer(0)
                            if (inputIndex >= 0) {
                                val inputBuffer = codec.getInputBuffer(inputIndex)
                                val sampleSize = ext.readSampleData(inputBuffer!!, 0)

                                // A negative size means the extractor is exhausted, so an empty
                                // buffer carrying the EOS flag is queued instead.
                                if (sampleSize < 0) {
                                    // End of stream
                                    codec.queueInputBuffer(
                                        inputIndex,
                                        0,
                                        0,
                                        0,
                                        MediaCodec.BUFFER_FLAG_END_OF_STREAM,
                                    )
                                    eosState.markInputEosQueued()
                                } else {
                                    val presentationTime = ext.sampleTime
                                    codec.queueInputBuffer(
                                        inputIndex,
                                        0,
                                        sampleSize,
                                        presentationTime,
                                        0,
                                    )
                                    // The extractor advances only after its sample has been
                                    // queued.
                                    ext.advance()
                                }
                            } else {
                                break // No available input buffer
                            }
                        }

                        // Step 2: Check one output buffer
                        val outputIndex = codec.dequeueOutputBuffer(bufferInfo, 10000)

                        if (outputIndex < 0) {
                            // Negative values carry no buffer index to release, so nothing is
                            // freed. outputPts stays null and the outer loop iterates again.
                            return@output // No output available yet, loop will continue or eventually exit
                        }

                        if (bufferInfo.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM != 0) {
                            eosState.markOutputEosSeen()
                            // Only release if it's actually an empty EOS buffer.
                            // EOS with data means it's still a valid frame.
                            if (bufferInfo.size == 0) {
                                codec.releaseOutputBuffer(outputIndex, false)

                                // If the stream ends while a catch-up buffer is held, that buffer
                                // is the closest frame at or before the seek target, so it is
                                // rendered rather than returning nothing.
                                if (heldCatchupOutputIndex >= 0) {
                                    val releaseIndex = heldCatchupOutputIndex
                                    val releasePts = heldCatchupPts
                                    heldCatchupOutputIndex = -1
                                    heldCatchupPts = 0L
                                    pendingSeekTargetUs = -1L
                                    pendingWarmupSkips = 0
                                    frameAvailable.set(false)
                                    codec.releaseOutputBuffer(releaseIndex, true)
                                    outputPts = releasePts
                                    return@output
                                }

                                // Because run is inline, this returns null from decodeFrame
                                // itself; the finally block below still unlocks codecLock.
                                return null
                            }
                        }

                        val pts = bufferInfo.presentationTimeUs

                        // The first outputs after an open or a flush are dropped unrendered. When
                        // a probe is pending, the first of them is rendered instead, so the probe
                        // can read it, and the caller never receives it.
                        if (pendingWarmupSkips > 0) {
                            pendingWarmupSkips--
                            if (pendingStartProbe) {
                                // First HW frame after open: render it so it can be probed.
                                frameAvailable.set(false)
                                codec.releaseOutputBuffer(outputIndex, true)
                                outputPts = pts
                            } else {
                                codec.releaseOutputBuffer(outputIndex, false)
                            }
                            return@output
                        }

                        // Catch-up after a seek: outputs at or before the target are held, and
                        // each newer one releases the previous. With a target of 1000 ms and
                        // outputs at 960, 993 and 1026 ms, 960 is held and then released for 993.
                        // At 1026, that buffer is dropped and 993 is rendered, so the caller gets
                        // the last frame not after the target.
                        if (pendingSeekTargetUs != -1L) {
                            if (pts <= pendingSeekTargetUs) {
                                if (heldCatchupOutputIndex >= 0) {
                                    codec.releaseOutputBuffer(heldCatchupOutputIndex, false)
                                }
                                if (eosState.outputEosSeen) {
                                    // Last frame of the stream: no newer output follows, so render it now.
                                    heldCatchupOutputIndex = -1
                                    heldCatchupPts = 0L
                                    pendingSeekTargetUs = -1L
                                    frameAvailable.set(false)
                                    codec.releaseOutputBuffer(outputIndex, true)
                                    outputPts = pts
                                    return@output
                                }
                                heldCatchupOutputIndex = outputIndex
                                heldCatchupPts = pts
                                return@output
                            }

                            if (heldCatchupOutputIndex >= 0) {
                                codec.releaseOutputBuffer(outputIndex, false)

                                val releaseIndex = heldCatchupOutputIndex
                                val releasePts = heldCatchupPts
                                heldCatchupOutputIndex = -1
                                heldCatchupPts = 0L
                                pendingSeekTargetUs = -1L
                                frameAvailable.set(false)
                                codec.releaseOutputBuffer(releaseIndex, true)
                                outputPts = releasePts
                                return@output
                            } else {
                                // No held buffer: the seek target is passed, handle this frame normally
                                pendingSeekTargetUs = -1L
                            }
                        }

                        if (!shouldRender(pts)) {
                            // Skip frame: release WITHOUT rendering
                            codec.releaseOutputBuffer(outputIndex, false)
                            // Return an empty frame (texture 0) so the timeline advances.
                            return DefaultVideoFrame(
                                textureId = 0,
                                textureWidth = videoWidth,
                                textureHeight = videoHeight,
                                presentationTimeStamp = pts,
                            )
                        }

                        // Render this frame
                        frameAvailable.set(false)
                        // frameAvailable was cleared just before this render release. A callback
                        // left over from an earlier frame therefore cannot satisfy the wait for
                        // this one.
                        codec.releaseOutputBuffer(outputIndex, true)
                        outputPts = pts
                    }
                } finally {
                    codecLock.unlock()
                }
            } catch (e: IllegalStateException) {
                // 记录后以 IOException 抛出，不吞掉 codec 的非法状态。
                Logger.w("VideoDecoder", "Codec in invalid state, aborting decode", e)
                // The held index is dropped without release, because the codec can no longer take
                // calls.
                heldCatchupOutputIndex = -1
                heldCatchupPts = 0L
                stageNs[0] += System.nanoTime() - step1Start
                throw IOException("MediaCodec entered an invalid state and cannot continue", e)
            }
            stageNs[0] += System.nanoTime() - step1Start

            // Step 3: Handle rendering and decide if we should return this frame
            outputPts?.let { pts ->
                // Determine output color transfer once, BEFORE the render
                // closure captures it.
                val colorTransfer = resolveOutputColorTransfer()

                // Wait (up to 500ms) for the SurfaceTexture frame-available callback
                // before updateTexImage on the render thread.
                val waitStart = System.nanoTime()
                // On timeout, the buffer already released for rendering is not returned, and the
                // loop moves on to the next output.
                val gotFrame = waitForFrameAvailable(500)
                stageNs[1] += System.nanoTime() - waitStart
                if (gotFrame) {
                    try {
                        val syncStart = System.nanoTime()
                        var probedThisCall = false
                        val resultFrame =
                            getDecoderEngine().runSynchronously {
                                // Make sure a GL context is current before touching the OES texture.
                                if (EGL14.eglGetCurrentContext() == EGL14.EGL_NO_CONTEXT) {
                                    getDecoderEngine().switchToOffScreenSurface()
                                }

                                // Update OES texture and convert to RGBA
                                surfaceTex?.updateTexImage()
                                surfaceTex?.getTransformMatrix(transformMatrix)

                                // Cached ids are passed back, with 0 mapped to null, so the engine
                                // can reuse the same RGBA texture and FBO for every frame.
                                val result =
                                    getDecoderEngine().convertOESToRGBA(
                                        oesTextureId = oesTextureId,
                                        transformMatrix = transformMatrix,
                                        width = renderTextureW,
                                        height = renderTextureH,
                                        targetRgbaTextureId = rgbaTextureId.takeIf { it != 0 },
                                        targetFboId = conversionFBO.takeIf { it != 0 },
                                        transferFunction = colorTransfer,
                                    )

                                // Cache textures for reuse
                                rgbaTextureId = result.rgbaTextureId
                                conversionFBO = result.conversionFBO

                                // HW first-frame probe (HEVC multi-sublayer streams):
                                // sample the converted frame once per decoder open;
                                // a flat-green hit only flags the HW output as suspect.
                                if (pendingStartProbe) {
                                    pendingStartProbe = false // exactly one probe per open
                                    probedThisCall = true
                                    if (probeRenderedFrameIsFlatGreen()) {
                                        hardwareOutputSuspect = true
                                        Logger.i(
                                            "VideoDecoder",
                                            "HW first-frame probe hit for $decPathTail: flat green " +
                                                "at pts=${pts}us (HEVC multi-sublayer); " +
                                                "AdaptiveVideoDecoder decides the switch",
                                        )
                                    } else {
                                        // Later opens of this path, in any instance, skip the
                                        // probe for the rest of the process.
                                        hwProbePassedPaths.add(videoPath)
                                        Logger.i(
                                            "VideoDecoder",
                                            "HW first-frame probe passed for $decPathTail",
                                        )
                                    }
                                    // Probe frame is withheld from the caller.
                                    null
                                } else {
                                    // width and height are display dimensions after rotation;
                                    // renderWidth and renderHeight are the possibly scaled texture
                                    // size.
                                    DefaultVideoFrame(
                                        textureId = rgbaTextureId,
                                        textureWidth = videoWidth,
                                        textureHeight = videoHeight,
                                        presentationTimeStamp = pts,
                                        storageWidth = renderTextureW,
                                        storageHeight = renderTextureH,
                                    )
                                }
                            }
                        stageNs[2] += System.nanoTime() - syncStart
                        // The probe frame is never returned, so decoding restarts for the next
                        // real frame. This recursion goes at most one level deep, because
                        // pendingStartProbe was cleared inside the render block. The stage timings
                        // of this call are not recorded.
                        if (resultFrame == null && probedThisCall) {
                            // Probe took this frame — decode the next real one.
                            return decodeFrame(shouldRender)
                        }
                        recordDecodeFrameTrace(System.nanoTime() - t0, stageNs)
                        return resultFrame
                    } catch (e: Exception) {
                        // Any failure during render or probe clears the probe flag, so the next
                        // frame is not probed.
                        pendingStartProbe = false // don't re-probe a failing open
                        Logger.e("VideoDecoder", "updateTexImage failed", e)
                        throw VideoFrameRenderException(
                            "Failed to render decoded frame at ${pts}us for $videoPath",
                            e,
                        )
                    }
                } else if (pendingStartProbe) {
                    // Frame never arrived: drop the probe for this open.
                    pendingStartProbe = false
                    Logger.w("VideoDecoder", "HW first-frame probe skipped for $decPathTail: frame wait timed out")
                }
            }
        }

        return null
    }

    private fun initializeDecoder(fmt: MediaFormat) {
        val mime = fmt.getString(MediaFormat.KEY_MIME) ?: throw IllegalStateException("No MIME type")
        // Both calls edit fmt in place, which is the same object stored in format. Repeating them
        // on every reopen changes nothing further: Main10 is not rewritten, and the transfer
        // request is set to the same value.
        normalizeHdrProfile(fmt)
        requestSdrToneMapping(fmt)
        // Reset so the first frame after a reopen reads the transfer again from the new codec.
        outputColorTransfer = -1            // re-probe per format

        // Only probe HEVC streams declaring > 1 sublayer on the hardware path,
        // unless this path already passed the probe.
        val probeFirstFrame = !forceSoftware &&
            mime == MediaFormat.MIMETYPE_VIDEO_HEVC &&
            hevcMaxSubLayers(fmt.getByteBuffer("csd-0")) > 1 &&
            videoPath !in hwProbePassedPaths
        if (probeFirstFrame) {
            Logger.i(
                "VideoDecoder",
                "HEVC multi-sublayer stream ($decPathTail): first HW output frame will be probed " +
                    "for vendor decoder artifact",
            )
        }

        // Reuse OES texture; SurfaceTexture/Surface are created only when missing.
        if (outputSurface == null) {
            // Create OES texture only on first use
            if (oesTextureId == 0) {
                oesTextureId = getDecoderEngine().createOESTexture()
            }

            // Create SurfaceTexture for rendering
            val exec =
                HandlerThread("VideoDecoder-Callback").apply {
                    start()
                }
            callbackThread = exec
            callbackHandler = android.os.Handler(exec.looper)

            val st = SurfaceTexture(oesTextureId).apply {
                setOnFrameAvailableListener({ _ ->
                    frameAvailableLock.withLock {
                        frameAvailable.set(true)
                        frameAvailableCondition.signal()
                    }
                }, callbackHandler)
            }
            surfaceTexture = st
            outputSurface = Surface(st)
            Logger.d("VideoDecoder", "Internal SurfaceTexture created: $oesTextureId")
        }

        // Create and configure decoder (system-selected decoder unless forceSoftware)
        val codecList = MediaCodecList(MediaCodecList.ALL_CODECS)
        // A null result falls back to createDecoderByType, letting the platform choose.
        val codecName = if (forceSoftware) null else codecList.findDecoderForFormat(fmt)

        // MediaCodec 构造/配置后均可 throw；失败时在 catch 中释放已创建的 MediaCodec。
        var decoderCodec: MediaCodec? = null
        try {
            decoderCodec =
                if (forceSoftware) {
                    Logger.d("VideoDecoder", "forceSoftware=true, using system software decoder for $mime")
                    fallbackToSoftware(mime)
                } else if (codecName != null) {
                    Logger.d("VideoDecoder", "Using preferred decoder: $codecName")
                    MediaCodec.createByCodecName(codecName)
                } else {
                    MediaCodec.createDecoderByType(mime)
                }

            val catchUpFormat = createCatchUpFormat(decoderCodec, fmt, mime)
            val requestFmt = catchUpFormat ?: fmt
            try {
                decoderCodec.configure(requestFmt, outputSurface, null, 0)
                decoderCodec.start()
            } catch (e: Exception) {
                // Without a hint there is nothing to retry, and the error goes to the outer
                // software fallback. With a hint, a fresh instance of the same codec is created
                // and configured with the plain format. If that retry also throws, the outer catch
                // releases the new instance.
                if (catchUpFormat == null) throw e
                val decoderName = decoderCodec.name
                Logger.w("VideoDecoder", "Decoder throughput hint rejected; retrying $decoderName without hint", e)
                try {
                    decoderCodec.release()
                } catch (e1: Exception) {
                }
                decoderCodec = MediaCodec.createByCodecName(decoderName)
                decoderCodec.configure(fmt, outputSurface, null, 0)
                decoderCodec.start()
            }
            decoder = decoderCodec

            // 打开后丢弃前 WARMUP_SKIP_AFTER_FLUSH 个输出帧作预热。
            pendingWarmupSkips = WARMUP_SKIP_AFTER_FLUSH
            // Open-time deferred probe (see pendingStartProbe on the member).
            pendingStartProbe = probeFirstFrame
        } catch (e: Exception) {
            // 硬件 decoder 不可用时 fallback 一次 software。
            Logger.e("VideoDecoder", "Failed to start decoder, trying software fallback", e)
            if (decoderCodec != null) {
                try {
                    decoderCodec.release()
                } catch (e1: Exception) {
                    Logger.e("VideoDecoder", "Failed to release codec", e1)
                }
            }
            try {
                // The software retry uses the plain fmt without the throughput hint. With
                // forceSoftware set, this is a second software attempt.
                val swCodec = fallbackToSoftware(mime)
                swCodec.configure(fmt, outputSurface, null, 0)
                swCodec.start()
                decoder = swCodec
                pendingWarmupSkips = WARMUP_SKIP_AFTER_FLUSH
                Logger.d("VideoDecoder", "Software decoder started")
            } catch (e2: Exception) {
                Logger.e("VideoDecoder", "Failed to start software decoder", e2)
                throw IOException(
                    "Failed to start both hardware and software decoder",
                    e2,
                )
            }
        }

        if (decoder == null) {
            throw IOException("Decoder initialization finished without an active codec")
        }

        // Reset so that a reopen after EOS can feed input again.
        eosState.reset()
    }

    /**
     * 把 HDR10 / HDR10+ 的 HEVC profile 改为 HEVCProfileMain10，
     * 避免 CCodec 将其映射为 8-bit Main。
     */
    private fun normalizeHdrProfile(fmt: MediaFormat) {
        if (!fmt.containsKey(MediaFormat.KEY_PROFILE)) return
        val profile =
            runCatching { fmt.getInteger(MediaFormat.KEY_PROFILE) }.getOrNull() ?: return
        if (profile == MediaCodecInfo.CodecProfileLevel.HEVCProfileMain10HDR10 ||
            profile == MediaCodecInfo.CodecProfileLevel.HEVCProfileMain10HDR10Plus
        ) {
            fmt.setInteger(
                MediaFormat.KEY_PROFILE,
                MediaCodecInfo.CodecProfileLevel.HEVCProfileMain10,
            )
            Logger.w(
                "VideoDecoder",
                "Normalized HEVC profile $profile (HDR10 variant) → ${MediaCodecInfo.CodecProfileLevel.HEVCProfileMain10} (Main10) " +
                    "to avoid CCodec mapping it down to 8-bit Main.",
            )
        }
    }

    /**
     * Open-time first-frame probe: 16x16 centre-crop glReadPixels from the
     * conversion FBO, tested with [isFlatGreenSample]. Must run on the GL
     * thread (the caller is inside getDecoderEngine().runSynchronously).
     *
     * Returns true only on a flat-green hit; a failed read counts as a pass.
     */
    private fun probeRenderedFrameIsFlatGreen(): Boolean {
        val fbo = conversionFBO
        if (fbo == 0 || renderTextureW <= 0 || renderTextureH <= 0) return false
        // The sample is clipped for textures smaller than 16 pixels and centred. At 1920x1080 it
        // reads 16x16 pixels from (952, 532): 256 pixels, or 1024 bytes.
        val sizeX = min(START_PROBE_SAMPLE, renderTextureW)
        val sizeY = min(START_PROBE_SAMPLE, renderTextureH)
        val pixelCount = sizeX * sizeY
        val byteCount = pixelCount * 4
        // The buffer is allocated once at the full 16x16x4 size; smaller reads use only its head.
        val buffer = startProbeBuffer
            ?: ByteBuffer.allocateDirect(START_PROBE_SAMPLE * START_PROBE_SAMPLE * 4)
                .order(ByteOrder.nativeOrder()).also { startProbeBuffer = it }

        val prevFbo = IntArray(1)
        // The previous framebuffer binding is saved here and restored in finally, so the engine's
        // bound FBO is unchanged after the probe.
        GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, prevFbo, 0)
        return try {
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, fbo)
            buffer.clear()
            GLES20.glReadPixels(
                (renderTextureW - sizeX) / 2,
                (renderTextureH - sizeY) / 2,
                sizeX,
                sizeY,
                GLES20.GL_RGBA,
                GLES20.GL_UNSIGNED_BYTE,
                buffer,
            )
            // A GL error counts as a pass, not as a hit.
            if (GLES20.glGetError() != GLES20.GL_NO_ERROR) return false
            val rgba = ByteArray(byteCount)
            buffer.rewind()
            buffer.get(rgba, 0, byteCount)
            isFlatGreenSample(rgba, pixelCount)
        } catch (e: Exception) {
            Logger.w("VideoDecoder", "HW first-frame probe read failed, treating as pass", e)
            false
        } finally {
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, prevFbo[0])
        }
    }

    private fun recordDecodeFrameTrace(
        totalNs: Long,
        stageNs: LongArray,
    ) {
        // Post-increment, so the first frame logs as #0.
        val frameNo = decFrameCount++
        val lockNs = stageNs[0]
        val waitNs = stageNs[1]
        val syncNs = stageNs[2]
        val iterCount = stageNs[3]

        val now = System.nanoTime()
        if (decWinStartNs == 0L) {
            decWinStartNs = now
            decLastLogNs = now
        }
        decWinFrames++
        decWinTotalNs += totalNs
        decWinLockNs += lockNs
        decWinWaitNs += waitNs
        decWinSyncNs += syncNs
        decWinIterTotal += iterCount
        if (lockNs > decWinMaxLockNs) decWinMaxLockNs = lockNs
        if (waitNs > decWinMaxWaitNs) decWinMaxWaitNs = waitNs
        if (syncNs > decWinMaxSyncNs) decWinMaxSyncNs = syncNs

        // The first 10 frames are logged individually and are still counted in the current window.
        if (frameNo < 10) {
            // 前 10 帧每帧打 i 级日志
            Logger.i(
                "VideoExporter",
                "Decode #$frameNo (${decPathTail}): total=${totalNs / 1_000_000}ms " +
                    "lock=${lockNs / 1_000_000}ms wait=${waitNs / 1_000_000}ms " +
                    "sync_cd=${syncNs / 1_000_000}ms iters=$iterCount",
            )
            return
        }

        // A window summary is logged once more than 2 s have passed since the last one; all window
        // sums and maxima then restart.
        if (now - decLastLogNs > 2_000_000_000L) {
            val n = decWinFrames
            // The result is in microseconds. For example, 3 frames totalling 45,000,000 ns give
            // 15,000 us.
            val avg = { sum: Long -> if (n > 0) sum / n / 1000 else 0L }
            val avgIter = if (n > 0) decWinIterTotal.toDouble() / n else 0.0
            Logger.i(
                "VideoExporter",
                "Decode win (${decPathTail}) frames=$n total_avg=${avg(decWinTotalNs)}us " +
                    "lock_avg=${avg(decWinLockNs)}us lock_max=${decWinMaxLockNs / 1_000_000}ms " +
                    "wait_avg=${avg(decWinWaitNs)}us wait_max=${decWinMaxWaitNs / 1_000_000}ms " +
                    "sync_cd_avg=${avg(decWinSyncNs)}us sync_cd_max=${decWinMaxSyncNs / 1_000_000}ms " +
                    "iter_avg=${"%.2f".format(avgIter)}",
            )
            // iter_avg >= 10 且窗口内 frames >= 3 时告警 seek-thrashing
            if (avgIter >= 10.0 && n >= 3) {
                Logger.w(
                    "VideoExporter",
                    "\u26a0\ufe0f Heavy seek-thrashing: ${decPathTail} iter_avg=${"%.2f".format(avgIter)} " +
                        "(sync-frame \u7a00\u758f + \u9891\u7e41 evict \u91cd init,\u6bcf\u5e27\u6d6a\u8d39\u51e0\u5341\u6b21 warmup decode)",
                )
            }
            decWinFrames = 0
            decWinTotalNs = 0
            decWinLockNs = 0
            decWinWaitNs = 0
            decWinSyncNs = 0
            decWinIterTotal = 0
            decWinMaxLockNs = 0
            decWinMaxWaitNs = 0
            decWinMaxSyncNs = 0
            decWinStartNs = now
            decLastLogNs = now
        }
    }

    private fun requestSdrToneMapping(fmt: MediaFormat) {
        // KEY_COLOR_TRANSFER_REQUEST exists only on API 31 and above; older devices skip the
        // request.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) return

        try {
            // Ask the codec for SDR transfer so HDR streams can be tone-mapped by the decoder.
            fmt.setInteger(
                MediaFormat.KEY_COLOR_TRANSFER_REQUEST,
                MediaFormat.COLOR_TRANSFER_SDR_VIDEO,
            )
        } catch (e: Exception) {
            Logger.w("VideoDecoder", "Failed to request SDR tone mapping", e)
        }
    }

    /**
     * Probe decoder output color transfer once, lazy-cache it. Uses the
     * decoder's output format, falls back to the source [format]'s transfer,
     * and defaults to SDR.
     */
    private fun resolveOutputColorTransfer(): Int {
        // -1 means not probed yet; initializeDecoder resets it on each open.
        if (outputColorTransfer != -1) return outputColorTransfer
        val probed =
            try {
                decoder?.outputFormat
                    ?.takeIf { it.containsKey(MediaFormat.KEY_COLOR_TRANSFER) }
                    ?.getInteger(MediaFormat.KEY_COLOR_TRANSFER)
                    ?: format?.takeIf { it.containsKey(MediaFormat.KEY_COLOR_TRANSFER) }
                        ?.getInteger(MediaFormat.KEY_COLOR_TRANSFER)
                    ?: MediaFormat.COLOR_TRANSFER_SDR_VIDEO
            } catch (_: Exception) {
                // When the format cannot be read, SDR is assumed.
                MediaFormat.COLOR_TRANSFER_SDR_VIDEO
            }
        outputColorTransfer = probed
        // 记录 HDR 输出 / 输入的 transfer，便于诊断
        if (probed == MediaFormat.COLOR_TRANSFER_ST2084 ||
            probed == android.media.MediaFormat.COLOR_TRANSFER_HLG
        ) {
            Logger.i(
                "VideoDecoder",
                "HDR output not tone-mapped by decoder (transfer=$probed) — applying GL HDR→SDR in OES conversion",
            )
        } else {
            // Log the source transfer too so HDR input is visible even when
            // the decoder output reports SDR.
            val srcTransfer = try {
                format?.takeIf {
                    it.containsKey(MediaFormat.KEY_COLOR_TRANSFER)
                }?.getInteger(MediaFormat.KEY_COLOR_TRANSFER)
            } catch (_: Exception) {
                null
            }
            if (srcTransfer == MediaFormat.COLOR_TRANSFER_ST2084 ||
                srcTransfer == android.media.MediaFormat.COLOR_TRANSFER_HLG
            ) {
                Logger.i(
                    "VideoDecoder",
                    "HDR input (transfer=$srcTransfer) tone-mapped by decoder hardware (output=$probed)",
                )
            }
        }
        return probed
    }

    private fun waitForFrameAvailable(timeoutMs: Long): Boolean {
        frameAvailableLock.withLock {
            // Checking the flag first covers a callback that fired before this lock was taken.
            // await returns false when the timeout elapses without a signal.
            if (frameAvailable.get()) return true
            return frameAvailableCondition.await(timeoutMs, TimeUnit.MILLISECONDS)
        }
    }

    override fun seekTo(
        timeUs: Long,
        mode: Int,
    ) {
        try {
            // Takes the same lock as decodeFrame, so flush never overlaps a dequeue or a release.
            codecLock.withLock {
                extractor?.seekTo(timeUs, mode)

                // A held output index must be given back before flush(), because flush invalidates
                // every outstanding buffer index.
                if (heldCatchupOutputIndex >= 0) {
                    try {
                        decoder?.releaseOutputBuffer(heldCatchupOutputIndex, false)
                    } catch (e: IllegalStateException) {
                        Logger.w("VideoDecoder", "release held catch-up buffer failed during seek", e)
                    }
                    heldCatchupOutputIndex = -1
                    heldCatchupPts = 0L
                }

                // With a previous-sync seek mode, the extractor lands before timeUs. The catch-up
                // logic in decodeFrame uses this target to skip past those earlier frames.
                pendingSeekTargetUs = timeUs

                decoder?.flush()
                eosState.reset()
                // Cleared so that a frame-available signal from before the flush cannot satisfy
                // the next wait.
                frameAvailable.set(false)

                // flush 后丢弃前 WARMUP_SKIP_AFTER_FLUSH 个输出帧（decodeFrame 中 release(false) 不渲染）。
                pendingWarmupSkips = WARMUP_SKIP_AFTER_FLUSH
                // Open-time probe belongs to the first delivered frame only.
                pendingStartProbe = false
            }
        } catch (e: IllegalStateException) {
            // Not rethrown to the caller.
            Logger.w("VideoDecoder", "Codec in invalid state during seek", e)
        }
    }

    /**
     * Seeks to the sync frame at or before [timeUs] and delivers frames from that frame on,
     * without the catch-up to [timeUs] that [seekTo] sets up.
     */
    internal fun seekToSyncFrame(timeUs: Long) {
        seekTo(timeUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC)
        codecLock.withLock { pendingSeekTargetUs = -1L }
    }

    /**
     * Every returned frame carries rgbaTextureId, which is handed back to the engine on the next
     * conversion, so there is nothing to recycle per frame.
     */
    override fun recycleTexture(
        textureId: Int,
        width: Int,
        height: Int,
    ) {
        // No-op: textureId is internally managed by this decoder.
    }

    override fun release() {
        pendingStartProbe = false
        // Codec and extractor are released under codecLock, so a decodeFrame or seekTo already in
        // progress finishes first.
        codecLock.withLock {
            heldCatchupOutputIndex = -1
            heldCatchupPts = 0L

            // 各步骤均可 throw；前一步失败不应阻断后续释放
            try {
                decoder?.stop()
            } catch (e: Exception) {
                Logger.e("VideoDecoder", "stop failed", e)
            }
            try {
                decoder?.release()
            } catch (e: Exception) {
                Logger.w("VideoDecoder", "decoder.release failed (already released?)", e)
            } finally {
                // decoder is nulled even when release throws, so it is never released twice.
                decoder = null
            }
            try {
                extractor?.release()
            } catch (e: Exception) {
                Logger.w("VideoDecoder", "extractor.release failed", e)
            } finally {
                extractor = null
            }
        }

        // The listener is removed before release, so no callback signals afterwards.
        surfaceTexture?.setOnFrameAvailableListener(null)
        surfaceTexture?.release()
        surfaceTexture = null

        outputSurface?.release()
        outputSurface = null

        val exec = callbackThread
        if (exec != null) {
            callbackHandler?.removeCallbacksAndMessages(null)
            callbackHandler = null
            // quitSafely still delivers messages already due; the join waits at most 1 s.
            exec.quitSafely()
            try {
                exec.join(1000)
            } catch (e: InterruptedException) {
                Logger.w("VideoDecoder", "Interrupted while waiting for callback thread to exit")
            }
        }
        callbackThread = null

        // Delete cached textures and FBOs
        if (oesTextureId != 0) {
            getDecoderEngine().deleteTexture(oesTextureId)
        }
        if (rgbaTextureId != 0) {
            getDecoderEngine().deleteTexture(rgbaTextureId)
        }
        if (conversionFBO != 0) {
            getDecoderEngine().deleteFBO(conversionFBO)
        }
    }
}
