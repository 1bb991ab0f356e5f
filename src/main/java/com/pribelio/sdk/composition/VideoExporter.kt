/*
 * Exports an AVMutableComposition to an output file by driving a dedicated AVPlayerItem that
 * renders video frames onto a VideoEncoder input surface and renders PCM audio chunks for an
 * AudioEncoder, with both encoders writing into one MuxerWrapper. export() starts a background
 * thread that calls runExport. runExport validates the input, logs device, memory and composition
 * details, and builds the muxer and encoders. Audio then runs inline for an audio-only export.
 * Otherwise it runs on its own thread while runVideoLoop renders frames on the export thread, with
 * at most three frames in flight, gated by a semaphore. Both loops share the isCancelled flag. The
 * audio thread also shares audioTimeUs, audioError and shouldStop with the export thread. A
 * finally block stops and joins the audio thread and releases everything in a fixed order before
 * the result is reported to the ExportListener.
 */
package com.pribelio.sdk.composition

import android.os.Build
import android.os.Debug
import android.view.Surface

import com.pribelio.sdk.core.RenderSize
import com.pribelio.sdk.effects.Effect
import com.pribelio.sdk.encoder.AudioEncoder
import com.pribelio.sdk.encoder.MuxerWrapper
import com.pribelio.sdk.encoder.VideoEncoder
import com.pribelio.sdk.utils.Logger

import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.concurrent.Semaphore
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference

/**
 * frameRate must be positive, because runExport divides one second in microseconds by it.
 * ownsComposition is passed to the export player as takeCompositionOwnership.
 */
class VideoExporter @JvmOverloads constructor(
    private val composition: AVMutableComposition,
    private val renderSize: RenderSize,
    private val frameRate: Int,
    private val ownsComposition: Boolean = false
) {
    /**
     * Throws IllegalStateException on the calling thread when the player item lacks a composition
     * or render size. The ownership flag keeps its default of false, so the export player is never
     * given the composition.
     */
    constructor(playerItem: AVPlayerItem) : this(
        playerItem.avComposition ?: throw IllegalStateException("AVPlayerItem has no composition"),
        playerItem.renderSize ?: throw IllegalStateException("AVPlayerItem has no renderSize"),
        playerItem.frameRate
    )

    companion object {
        private const val EXPORT_AUDIO_SAMPLE_RATE = 44100
        private const val STEREO_CHANNEL_COUNT = 2

        /**
         * 导出视频码率：约为 宽×高×帧率 的 **20%**，在 [4 Mbps, 80 Mbps] 内钳位。
         */
        private fun estimateVideoBitrate(
            width: Int,
            height: Int,
            frameRate: Int
        ): Int {
            // Long math keeps large frames from overflowing Int, and a frame rate below 1 counts
            // as 1. Example for 1920x1080 at 30 fps: 2,073,600 pixels × 30 = 62,208,000, and 20%
            // of that is 12,441,600 bits/s, which lies inside the range. For 640x360 at 30 fps:
            // 230,400 × 30 × 0.2 = 1,382,400, which is raised to 4,000,000.
            val pixels = width.toLong() * height.toLong()
            val bitsPerSecondAt1Bpp = pixels * frameRate.coerceAtLeast(1).toLong()
            val target = (bitsPerSecondAt1Bpp * 0.2).toLong()
            return target.coerceAtLeast(4_000_000L).coerceAtMost(80_000_000L).toInt()
        }
    }

    /**
     * Every callback from export() runs on its background thread. The one exception is onError for
     * "already in progress", which runs on the caller's thread. onProgress comes from the video
     * loop, or from the inline audio loop in an audio-only export, and its value is capped at 1.0.
     */
    interface ExportListener {
        fun onProgress(progress: Float)
        fun onComplete(outputPath: String)
        fun onError(error: Exception)
    }

    /**
     * Set atomically at the start of export() and cleared in that thread's finally block, so one
     * instance runs at most one export at a time.
     */
    private val isExporting = AtomicBoolean(false)
    /**
     * Set by cancel() from any thread and reset at the start of each export. Both loops poll it,
     * and runExport reads it again after cleanup to decide whether to delete the output and throw.
     */
    private var isCancelled = AtomicBoolean(false)

    /**
     * Reused direct ByteBuffer for audio PCM upload to audioEncoder.encode().
     * Only the audio loop uses it. Allocated lazily and replaced when a larger
     * frame is needed, then reused to avoid per-frame allocation.
     */
    private var reusablePcmByteBuffer: ByteBuffer? = null

    /**
     * Ensure [reusablePcmByteBuffer] holds at least [requiredBytes] capacity, allocating a new one
     * if needed. Returned buffer is reset to position=0, limit=capacity, byte order LITTLE_ENDIAN.
     */
    private fun obtainPcmByteBuffer(requiredBytes: Int): ByteBuffer {
        val existing = reusablePcmByteBuffer
        // A buffer that is too small is replaced, never shrunk. With the fixed 1024-sample stereo
        // chunks, every request is 4,096 bytes, so one allocation serves the whole lifetime of the
        // instance.
        if (existing != null && existing.capacity() >= requiredBytes) {
            existing.clear()
            existing.order(ByteOrder.LITTLE_ENDIAN)
            return existing
        }
        Logger.i("VideoExporter", "PCM buffer (re)alloc: bytes=$requiredBytes prevCap=${existing?.capacity() ?: -1}")
        val fresh = ByteBuffer.allocateDirect(requiredBytes)
        fresh.order(ByteOrder.LITTLE_ENDIAN)
        reusablePcmByteBuffer = fresh
        return fresh
    }

    /**
     * Process a single audio chunk: render → convert to ByteBuffer → encode → advance position.
     *
     * @param diag optional LongArray of size 5 collecting timing/quality stats. Indices:
     *             0 = cumulative renderAudioFrame ns
     *             1 = cumulative audioEncoder.encode ns
     *             2 = exact count (rendered.size == requiredLength, requiredLength in shorts)
     *             3 = padded count (rendered.size < requiredLength)
     *             4 = truncated count (rendered.size > requiredLength)
     * Pass null to skip metrics (e.g. tests).
     *
     * @throws Exception propagates to caller for proper error handling
     */
    private fun processAudioFrame(
        exportPlayer: AVPlayerItem,
        audioEncoder: AudioEncoder?,
        sampleTimeUs: Long,
        chunkDurationUs: Long,
        audioChunkSamples: Int,
        diag: LongArray? = null
    ): Long {
        // Failures are only logged here and then rethrown. On the audio thread the caller turns
        // them into audioError. In an audio-only export they propagate out of runExport to
        // onError.
        try {
            val tRender = System.nanoTime()
            // The result is treated as interleaved 16-bit stereo samples for the window starting
            // at sampleTimeUs.
            val rawRendered = exportPlayer.renderAudioFrame(sampleTimeUs, chunkDurationUs)
            if (diag != null) diag[0] += (System.nanoTime() - tRender)

            // Normalize to exactly `audioChunkSamples` shorts (stereo interleaved).
            // Handles both under-length (zero-pad) and over-length (truncate) cases.
            val requiredLength = audioChunkSamples * 2 // Stereo interleaved
            // Example with 2,048 required: 2,048 shorts pass through unchanged. 3,000 are cut to
            // the first 2,048. 1,500 are copied and followed by 548 zero samples.
            val pcmShorts = when {
                rawRendered.size == requiredLength -> {
                    diag?.let { it[2] = it[2] + 1 }
                    rawRendered
                }
                rawRendered.size > requiredLength -> {
                    diag?.let { it[4] = it[4] + 1 }
                    // Truncate to the required length.
                    rawRendered.copyOf(requiredLength)
                }
                else -> {
                    diag?.let { it[3] = it[3] + 1 }
                    // Zero-pad at the tail.
                    val padded = ShortArray(requiredLength)
                    // An empty render becomes a chunk of pure silence of full length, so the
                    // timeline still advances by one chunk.
                    if (rawRendered.isNotEmpty()) {
                        System.arraycopy(rawRendered, 0, padded, 0, rawRendered.size)
                    }
                    padded
                }
            }
            // 2,048 shorts give 4,096 bytes, the size the encoder receives.
            val bytesNeeded = pcmShorts.size * 2 // 2 bytes per short (16-bit)

            // Reuse a single direct ByteBuffer across audio frames to avoid per-frame allocation.
            val byteBuffer = obtainPcmByteBuffer(bytesNeeded)
            // The order must be set before asShortBuffer(), because the short view takes its byte
            // order from the buffer when it is created.
            byteBuffer.clear()
            byteBuffer.order(ByteOrder.LITTLE_ENDIAN)
            // The view starts at the byte buffer's position, which clear() has set to 0, so the
            // samples are written from the first byte.
            byteBuffer.asShortBuffer().put(pcmShorts)
            // The short view does not move this buffer's position; set the window explicitly
            // so audioEncoder.encode() sees exactly our frame.
            byteBuffer.position(0)
            byteBuffer.limit(bytesNeeded)

            val tEncode = System.nanoTime()
            // With no encoder, the chunk is rendered but dropped, and the timestamp still
            // advances.
            audioEncoder?.encode(byteBuffer, bytesNeeded, sampleTimeUs)
            if (diag != null) diag[1] += (System.nanoTime() - tEncode)

            // Timestamps accumulate in whole chunk steps, for example 0, 23,220, 46,440 µs, so
            // each chunk's presentation time is a multiple of the chunk duration.
            return sampleTimeUs + chunkDurationUs
        } catch (e: Exception) {
            Logger.e("VideoExporter", "Audio processing failed at $sampleTimeUs", e)
            throw e
        }
    }

    /**
     * Runs on the export thread. Any failure or a cancel ends in an exception, which export()
     * routes to onError. Only a full run that finalizes calls onComplete.
     */
    private fun runExport(
        outputPath: String,
        audioOnly: Boolean,
        listener: ExportListener
    ) {
        val exportStartNs = System.nanoTime()
        // Both sizes pass through VideoEncoder.alignTo2 before the positivity check below, so the
        // check applies to the values the encoder is given.
        val encoderWidth = VideoEncoder.alignTo2(renderSize.width)
        val encoderHeight = VideoEncoder.alignTo2(renderSize.height)
        val duration = composition.durationUs()
        // Integer division truncates. At 30 fps the step is 33,333 µs. A 1,000,000 µs composition
        // then gets 31 frames, because after 30 frames the time is 999,990, still below the
        // duration.
        val frameDurationUs = 1_000_000L / frameRate

        // These checks run before the try block, so nothing has been created yet and no cleanup is
        // needed.
        if (duration <= 0L) {
            throw IllegalStateException("Duration is 0")
        }

        if (encoderWidth <= 0 || encoderHeight <= 0) {
            throw IllegalStateException("Invalid dimensions: ${encoderWidth}x$encoderHeight")
        }

        Logger.i(
            "VideoExporter",
            "Starting export: requested ${encoderWidth}x$encoderHeight @ ${frameRate}fps, duration=${duration}us, audioOnly=$audioOnly"
        )

        // 设备与进程内存信息（无需用户权限）。
        val runtime = Runtime.getRuntime()
        // This heap ceiling in MB is logged and also used below to choose the decoder pool sizes.
        val maxMB = runtime.maxMemory() / 1024L / 1024L

        // 硬件信息；读取 SOC_MODEL 失败时记为 "?"。
        val model = Build.MODEL
        val manufacturer = Build.MANUFACTURER
        val hardware = Build.HARDWARE
        val board = Build.BOARD
        // runCatching covers Android releases where Build.SOC_MODEL does not exist and reading it
        // fails.
        val socModel = runCatching { Build.SOC_MODEL }.getOrElse { "?" }

        val osRelease = Build.VERSION.RELEASE
        val osSdk = Build.VERSION.SDK_INT
        val cpuCores = runtime.availableProcessors()

        Logger.i(
            "VideoExporter",
            "Device: model=$model mfr=$manufacturer hw=$hardware board=$board soc=$socModel " +
                "os=$osRelease(sdk=$osSdk) cores=$cpuCores " +
                "maxMem=${maxMB}MB freeMem=${(runtime.freeMemory() / 1024L / 1024L)}MB"
        )

        // 解码器池大小按 Java 堆上限选择：>= 768MB 视为高端机。
        val highEnd = maxMB >= 768L
        // Example: a 512 MB heap ceiling gives 2 video and 4 image decoders, and a 1024 MB ceiling
        // gives 6 and 8.
        val decoderMaxAliveVideo = if (highEnd) 6 else 2
        val decoderMaxAliveImage = if (highEnd) 8 else 4
        Logger.i(
            "VideoExporter",
            "Export decoder pool sizing: videoMaxAlive=$decoderMaxAliveVideo imageMaxAlive=$decoderMaxAliveImage " +
                "(maxMem=${maxMB}MB ${if (highEnd) "high-end" else "constrained"})"
        )

        // Log memory info at start
        val maxMemory = runtime.maxMemory()
        val initialTotal = runtime.totalMemory()
        val initialFree = runtime.freeMemory()
        val initialUsed = initialTotal - initialFree
        // This is the headroom left before the heap ceiling: the ceiling minus what the allocated
        // heap currently holds.
        val initialAvailable = maxMemory - initialUsed
        val nativeHeap = Debug.getNativeHeapAllocatedSize()

        Logger.i(
            "VideoExporter",
            "Memory: javaMax=${maxMemory / 1024 / 1024}MB javaTotal=${initialTotal / 1024 / 1024}MB javaUsed=${initialUsed / 1024 / 1024}MB javaFreeInAllocated=${initialFree / 1024 / 1024}MB javaAvailable=${initialAvailable / 1024 / 1024}MB nativeHeap=${nativeHeap / 1024 / 1024}MB"
        )
        // totalPss is reported in KB and divided to MB. The graphics stat is printed as the
        // returned string, in KB.
        val memInfo = Debug.MemoryInfo()
        Debug.getMemoryInfo(memInfo)
        Logger.i(
            "VideoExporter",
            "Memory: javaUsed=${(runtime.totalMemory() - runtime.freeMemory()) / 1024 / 1024}MB javaMax=${runtime.maxMemory() / 1024 / 1024}MB nativeHeap=${Debug.getNativeHeapAllocatedSize() / 1024 / 1024}MB pss=${memInfo.totalPss / 1024}MB graphics=${memInfo.getMemoryStat("summary.graphics")}KB"
        )

        // Maps each effect class name to the number of instances on tracks and segments. It is
        // used only for the inventory log line.
        val exportEffectCountByKey = HashMap<String, Int>()
        composition.tracks.forEach { track ->
            val trackEffects = track.effects
            Logger.i(
                "VideoExporter",
                "Track ${track.trackID}: type=${track.mediaType} segments=${track.segments.size} " +
                    "duration=${track.duration}us trackEffects=${trackEffects.size}"
            )
            // Track-level effects and each segment's own effects are counted in the same map, so
            // the totals cover both levels.
            trackEffects.forEach { countEffect(exportEffectCountByKey, it) }
            track.segments.forEachIndexed { idx, segment ->
                // 只打印文件名（最多 40 个字符）。
                val shortName = segment.asset.path.substringAfterLast('/').take(40)
                Logger.i(
                    "VideoExporter",
                    "  Track ${track.trackID} seg[$idx]: " +
                        "src=$shortName " +
                        "srcRange=[${segment.sourceTimeRange.start}..${segment.sourceTimeRange.end}]us " +
                        "tgtRange=[${segment.targetTimeRange.start}..${segment.targetTimeRange.end}]us " +
                        "segEffects=${segment.effects.size}"
                )
                segment.effects.forEach { countEffect(exportEffectCountByKey, it) }
            }
            val transitions = track.transitionsByPosition
            if (transitions.isNotEmpty()) {
                Logger.i("VideoExporter", "  Track ${track.trackID} transitions=${transitions.size}")
            }
        }
        if (exportEffectCountByKey.isNotEmpty()) {
            // Sorted by count with the largest first, so the line reads like "KeyA=3 KeyB=1".
            val inventory = exportEffectCountByKey.entries
                .sortedByDescending { it.value }
                .joinToString(" ") { "${it.key}=${it.value}" }
            Logger.i("VideoExporter", "Composition effect inventory (total instances): $inventory")
        } else {
            Logger.i("VideoExporter", "Composition effect inventory: (none)")
        }

        // Declared outside the try so the finally block can release whatever was created before a
        // failure. Any of them may still be null there.
        var muxer: MuxerWrapper? = null
        var videoEncoder: VideoEncoder? = null
        var audioEncoder: AudioEncoder? = null
        var audioThread: Thread? = null

        // Export uses its own player item with the same caching infrastructure as playback.
        val exportPlayer = AVPlayerItem()
        // Set only in the finally block. It makes the audio thread leave its loop and skip
        // finish() once cleanup begins.
        val shouldStop = AtomicBoolean(false)

        // Read from the muxer after release. A non-null value fails the export even when both
        // loops completed.
        var finalizeError: String? = null
        // Both default to the start time, so the summary can tell when initialization or the main
        // phase was never reached.
        var initDoneNs = exportStartNs
        var mainEndNs = exportStartNs
        try {
            // The decoder pool limits chosen above go in here. ownsComposition decides whether
            // this player takes the composition.
            exportPlayer.configure(
                composition = composition,
                renderSize = renderSize,
                frameRate = frameRate,
                useHardwareDecoder = true,
                deferPreviewVideoDecoderOpen = true,
                takeCompositionOwnership = ownsComposition,
                maxAliveVideo = decoderMaxAliveVideo,
                maxAliveImage = decoderMaxAliveImage
            )

            // Audio is exported when any audio or video track exists.
            val hasAudio = composition.tracks.any {
                it.mediaType == AVMediaType.AUDIO || it.mediaType == AVMediaType.VIDEO
            }

            if (audioOnly && !hasAudio) {
                throw IllegalStateException("Audio only export requested but no audio tracks found")
            }

            // 1. Initialize Muxer & Encoders (audioOnly skips VideoEncoder)
            val trackCount = if (audioOnly || !hasAudio) 1 else 2
            muxer = MuxerWrapper(outputPath, trackCount)
            if (!audioOnly) {
                val exportBitrate = estimateVideoBitrate(encoderWidth, encoderHeight, frameRate)
                videoEncoder = VideoEncoder(
                    muxer,
                    encoderWidth,
                    encoderHeight,
                    exportBitrate,
                    frameRate
                )
            }
            // Created whenever there is an audio source, including in an audio-only export.
            audioEncoder = if (hasAudio) AudioEncoder(muxer) else null

            // Initialize encoders (Get Surface)
            val inputSurface = videoEncoder?.initialize()
            initDoneNs = System.nanoTime()
            Logger.i(
                "VideoExporter",
                "Init done in ${(initDoneNs - exportStartNs) / 1_000_000L}ms (muxer + encoders + player)"
            )

            // The encoder may settle on a size other than the requested one. The effective size is
            // what the video loop renders at.
            var effectiveWidth = videoEncoder?.actualWidth ?: encoderWidth
            var effectiveHeight = videoEncoder?.actualHeight ?: encoderHeight

            if (effectiveWidth != encoderWidth || effectiveHeight != encoderHeight) {
                Logger.w(
                    "VideoExporter",
                    "Encoder adjusted size: requested ${encoderWidth}x$encoderHeight, using ${effectiveWidth}x$effectiveHeight"
                )
            }

            // 2. Audio runs on its own thread (video export) or inline (audio-only export).
            val audioError = AtomicBoolean(false)
            // Written by whichever thread runs the audio loop. The video loop reads it through the
            // { audioTimeUs } lambda only to log the audio–video lag.
            var audioTimeUs = 0L
            if (hasAudio) {
                val audioChunkSamples = 1024
                // Chunk duration in microseconds, rounded to the nearest value.
                val audioChunkDuration =
                    (audioChunkSamples * 1_000_000L + EXPORT_AUDIO_SAMPLE_RATE / 2) / EXPORT_AUDIO_SAMPLE_RATE
                // Audio sessions are started once, before either loop renders any audio.
                exportPlayer.startAudioSessions(audioChunkDuration)
                if (audioOnly) {
                    // Audio-only: run inline in the main thread and report progress from here.
                    val audioDiagSum = LongArray(5)
                    val audioStartNs = System.nanoTime()
                    // [0]=render ns [1]=encode ns [2]=exact [3]=padded [4]=truncated (per-window)
                    val audioDiagWin = LongArray(5)
                    var windowStartNs = audioStartNs
                    var windowFrameCount = 0L
                    var audioFrameCount = 0L
                    // shouldStop and audioError are not checked here, because this loop runs on
                    // the export thread itself and cannot race the finally block.
                    while (audioTimeUs < duration && !isCancelled.get()) {
                        val t0 = System.nanoTime()
                        // The window array is zeroed every log window, so per-frame costs come
                        // from the before and after difference, not from the raw values.
                        val prevRender = audioDiagWin[0]
                        val prevEncode = audioDiagWin[1]
                        audioTimeUs = processAudioFrame(
                            exportPlayer,
                            audioEncoder,
                            audioTimeUs,
                            audioChunkDuration,
                            audioChunkSamples,
                            audioDiagWin
                        )
                        audioDiagSum[0] += audioDiagWin[0] - prevRender
                        audioDiagSum[1] += audioDiagWin[1] - prevEncode
                        audioFrameCount++
                        windowFrameCount++

                        if (audioFrameCount <= 5L) {
                            Logger.i(
                                "VideoExporter",
                                "Audio frame #${audioFrameCount - 1}: " +
                                    "render=${(audioDiagWin[0] - prevRender) / 1_000}us " +
                                    "encode=${(audioDiagWin[1] - prevEncode) / 1_000}us " +
                                    "total=${(System.nanoTime() - t0) / 1_000}us " +
                                    "audioTime=${audioTimeUs}us"
                            )
                        }

                        val now = System.nanoTime()
                        // The first 5 chunks get their own log lines. After that a summary is
                        // printed each time more than 2 seconds pass, and the window counters
                        // start over.
                        if (audioFrameCount > 5L && now - windowStartNs > 2_000_000_000L) {
                            val windowElapsed = (now - windowStartNs) / 1_000_000L
                            val pct = String.format("%.1f", audioTimeUs.toFloat() / duration * 100)
                            // The divisor is held at 1 ms or more, so a window measured at 0 ms
                            // cannot divide by zero.
                            val fps = String.format("%.1f", windowFrameCount * 1000.0 / windowElapsed.coerceAtLeast(1L))
                            Logger.i(
                                "VideoExporter",
                                "Audio @${pct}% (a=${audioTimeUs / 1_000}ms/${duration / 1_000}ms) " +
                                    "win=${windowElapsed}ms frames=$windowFrameCount win_fps=$fps " +
                                    "render_avg=${if (windowFrameCount > 0) audioDiagWin[0] / windowFrameCount / 1_000 else 0}us " +
                                    "encode_avg=${if (windowFrameCount > 0) audioDiagWin[1] / windowFrameCount / 1_000 else 0}us " +
                                    "exact=${audioDiagWin[2]} padded=${audioDiagWin[3]} truncated=${audioDiagWin[4]}"
                            )
                            audioDiagWin.fill(0L)
                            windowFrameCount = 0L
                            windowStartNs = now
                        }

                        // In an audio-only export, progress is the audio position as a fraction of
                        // the composition duration.
                        listener.onProgress((audioTimeUs.toFloat() / duration).coerceAtMost(1.0f))
                    }
                    val wallElapsedMs = (System.nanoTime() - audioStartNs) / 1_000_000L
                    val avgFps = String.format("%.1f", audioFrameCount * 1000.0 / wallElapsedMs.coerceAtLeast(1L))
                    Logger.i(
                        "VideoExporter",
                        "Audio loop done: frames=$audioFrameCount wall=${wallElapsedMs}ms " +
                            "render_total=${audioDiagSum[0] / 1_000_000L}ms " +
                            "encode_total=${audioDiagSum[1] / 1_000_000L}ms " +
                            "avg_fps=$avgFps"
                    )
                    val finishStartNs = System.nanoTime()
                    audioEncoder?.finish()
                    val finishMs = (System.nanoTime() - finishStartNs) / 1_000_000L
                    Logger.i("VideoExporter", "audioEncoder.finish took ${finishMs}ms")
                } else {
                    // Shares audioTimeUs, audioError, shouldStop and isCancelled with the export
                    // thread. It must be joined before the encoders and muxer are released.
                    audioThread = Thread {
                        try {
                            val audioStartNs = System.nanoTime()
                            // [0]=render ns [1]=encode ns [2]=exact [3]=padded [4]=truncated (per-window)
                            val audioDiagWin = LongArray(5)
                            // Totals over the whole loop: [0]=render ns [1]=encode ns
                            val audioDiagSum = LongArray(5)
                            var windowStartNs = audioStartNs
                            var audioFrameCount = 0L
                            var windowFrameCount = 0L

                            // Leaves the loop on completion, on cancel, when cleanup has begun, or
                            // after an audio failure.
                            while (audioTimeUs < duration &&
                                !isCancelled.get() &&
                                !shouldStop.get() &&
                                !audioError.get()
                            ) {
                                val t0 = System.nanoTime()
                                val prevRender = audioDiagWin[0]
                                val prevEncode = audioDiagWin[1]
                                audioTimeUs = processAudioFrame(
                                    exportPlayer,
                                    audioEncoder,
                                    audioTimeUs,
                                    audioChunkDuration,
                                    audioChunkSamples,
                                    audioDiagWin
                                )
                                val frameRender = audioDiagWin[0] - prevRender
                                val frameEncode = audioDiagWin[1] - prevEncode
                                audioDiagSum[0] += frameRender
                                audioDiagSum[1] += frameEncode
                                audioFrameCount++
                                windowFrameCount++

                                if (audioFrameCount <= 5L) {
                                    val t1 = System.nanoTime()
                                    Logger.i(
                                        "VideoExporter",
                                        "Audio frame #${audioFrameCount - 1}: " +
                                            "render=${frameRender / 1_000}us " +
                                            "encode=${frameEncode / 1_000}us " +
                                            "total=${(t1 - t0) / 1_000}us " +
                                            "audioTime=${audioTimeUs}us"
                                    )
                                }

                                val now = System.nanoTime()
                                if (audioFrameCount > 5L && now - windowStartNs > 2_000_000_000L) {
                                    val windowElapsed = (now - windowStartNs) / 1_000_000L
                                    val pct = String.format("%.1f", audioTimeUs.toFloat() / duration * 100)
                                    val fps = String.format("%.1f", windowFrameCount * 1000.0 / windowElapsed.coerceAtLeast(1L))
                                    Logger.i(
                                        "VideoExporter",
                                        "Audio @${pct}% (a=${audioTimeUs / 1_000}ms/${duration / 1_000}ms) " +
                                            "win=${windowElapsed}ms frames=$windowFrameCount win_fps=$fps " +
                                            "render_avg=${if (windowFrameCount > 0) audioDiagWin[0] / windowFrameCount / 1_000 else 0}us " +
                                            "encode_avg=${if (windowFrameCount > 0) audioDiagWin[1] / windowFrameCount / 1_000 else 0}us " +
                                            "exact=${audioDiagWin[2]} padded=${audioDiagWin[3]} truncated=${audioDiagWin[4]}"
                                    )
                                    audioDiagWin.fill(0L)
                                    windowFrameCount = 0L
                                    windowStartNs = now
                                }
                            }
                            val wallElapsedMs = (System.nanoTime() - audioStartNs) / 1_000_000L
                            val avgFps = String.format("%.1f", audioFrameCount * 1000.0 / wallElapsedMs.coerceAtLeast(1L))
                            Logger.i(
                                "VideoExporter",
                                "Audio loop done: frames=$audioFrameCount wall=${wallElapsedMs}ms " +
                                    "render_total=${audioDiagSum[0] / 1_000_000L}ms " +
                                    "encode_total=${audioDiagSum[1] / 1_000_000L}ms " +
                                    "avg_fps=$avgFps"
                            )
                            // finish() runs only after a natural end. After a cancel, stop or
                            // failure the encoder is left for release() in the finally block.
                            if (!isCancelled.get() && !shouldStop.get() && !audioError.get()) {
                                val finishStartNs = System.nanoTime()
                                audioEncoder?.finish()
                                val finishMs = (System.nanoTime() - finishStartNs) / 1_000_000L
                                Logger.i("VideoExporter", "audioEncoder.finish took ${finishMs}ms")
                            }
                        } catch (e: Exception) {
                            // The exception is not rethrown. The video loop sees the flag on its
                            // next iteration and throws "Audio export failed".
                            Logger.e("VideoExporter", "Audio thread failed", e)
                            audioError.set(true)
                        }
                    }.apply { start() }

                    // 3. Video Loop (Main Thread)
                    runVideoLoop(
                        duration,
                        frameDurationUs,
                        effectiveWidth,
                        effectiveHeight,
                        exportPlayer,
                        inputSurface!!,
                        videoEncoder,
                        listener,
                        isCancelled,
                        { audioTimeUs },
                        { if (audioError.get()) throw RuntimeException("Audio export failed") }
                    )

                    val videoFinishStartNs = System.nanoTime()
                    // Called only after runVideoLoop has drained all in-flight frames, so no
                    // render callback is still feeding the encoder.
                    videoEncoder?.finish()
                    val videoFinishMs = (System.nanoTime() - videoFinishStartNs) / 1_000_000L
                    Logger.i("VideoExporter", "videoEncoder.finish took ${videoFinishMs}ms")

                    // Join the audio thread so audioEncoder.finish() completes before the muxer is released.
                    val audioJoinStartNs = System.nanoTime()
                    try {
                        // The join waits for the audio thread, including its own finish(), to end
                        // before the finally block aborts and releases the muxer.
                        audioThread?.join()
                    } catch (e: InterruptedException) {
                        Logger.e("VideoExporter", "Interrupted waiting for audio thread", e)
                        // Restores the interrupt status that join() cleared, so callers up the
                        // stack can still see it.
                        Thread.currentThread().interrupt()
                    }
                    val audioJoinMs = (System.nanoTime() - audioJoinStartNs) / 1_000_000L
                    Logger.i(
                        "VideoExporter",
                        "audioThread.join took ${audioJoinMs}ms (audio finished after video by this much)"
                    )
                }
            } else {
                // No audio source: video only.
                runVideoLoop(
                    duration,
                    frameDurationUs,
                    effectiveWidth,
                    effectiveHeight,
                    exportPlayer,
                    inputSurface!!,
                    videoEncoder,
                    listener,
                    isCancelled
                )
                val videoFinishStartNs = System.nanoTime()
                videoEncoder?.finish()
                val videoFinishMs = (System.nanoTime() - videoFinishStartNs) / 1_000_000L
                Logger.i("VideoExporter", "videoEncoder.finish took ${videoFinishMs}ms")
            }
            // Recorded only when the try completes normally. The clamps in the finally block cover
            // every other exit.
            mainEndNs = System.nanoTime()
        } finally {
            // CRITICAL: Clean up resources in order.
            // Signal audio thread to stop before cleanup so it does not keep writing
            // into a muxer or encoder that is being released.
            shouldStop.set(true)

            // Abort the muxer before releasing the encoders.
            muxer?.abort()

            // Wait for the audio thread before releasing the encoders.
            audioThread?.let {
                try {
                    it.join()
                } catch (e: InterruptedException) {
                    Logger.e("VideoExporter", "Interrupted waiting for audio thread", e)
                    Thread.currentThread().interrupt()
                }
            }

            // Release the export player and shut down its render engine.
            try {
                exportPlayer.release()
            } catch (e: Exception) {
                Logger.e("VideoExporter", "Failed to release export player", e)
            }

            try {
                exportPlayer.renderEngine.shutdown()
            } catch (e: Exception) {
                Logger.e("VideoExporter", "Failed to shutdown export render engine", e)
            }

            // Encoders are released before the muxer they write into.
            videoEncoder?.release()
            audioEncoder?.release()
            muxer?.release()
            finalizeError = muxer?.finalizeError
            val exportEndNs = System.nanoTime()
            // Clamp initDoneNs in case exception fired before it was set.
            if (initDoneNs == exportStartNs) initDoneNs = exportEndNs
            if (mainEndNs < initDoneNs) mainEndNs = initDoneNs
            val totalMs = (exportEndNs - exportStartNs) / 1_000_000L
            val outputMs = duration / 1000L
            // Example: a 60,000 ms composition exported in 20,000 ms gives a realtime_ratio of
            // 3.00.
            val rtRatio = if (totalMs > 0L) outputMs.toDouble() / totalMs.toDouble() else 0.0
            val initMs = (initDoneNs - exportStartNs) / 1_000_000L
            val mainMs = (mainEndNs - initDoneNs) / 1_000_000L
            val cleanupMs = (exportEndNs - mainEndNs) / 1_000_000L
            Logger.i(
                "VideoExporter",
                "Export summary: total=${totalMs}ms init=${initMs}ms main=${mainMs}ms cleanup=${cleanupMs}ms " +
                    "output_duration=${outputMs}ms realtime_ratio=${"%.2f".format(rtRatio)} " +
                    "cancelled=${isCancelled.get()} " +
                    "(详细 video_finish / audioThread.join 见上文单独日志)"
            )
        }

        // A cancel seen at any point up to here, even after both loops finished, deletes the
        // output and reports an InterruptedException through onError.
        if (isCancelled.get()) {
            // Cleanup output file
            File(outputPath).delete()
            throw InterruptedException("Export cancelled")
        }

        // This takes precedence over success. The listener gets onError instead of onComplete.
        if (finalizeError != null) {
            throw IllegalStateException("Export not finalized: $finalizeError")
        }

        listener.onComplete(outputPath)
    }

    /**
     * Feeds frames to the encoder surface with up to three frames in flight. It returns normally
     * only when all three pipeline slots are reclaimed and no render failure was recorded.
     */
    private fun runVideoLoop(
        duration: Long,
        frameDurationUs: Long,
        encoderWidth: Int,
        encoderHeight: Int,
        exportPlayer: AVPlayerItem,
        inputSurface: Surface,
        videoEncoder: VideoEncoder?,
        listener: ExportListener,
        cancelled: AtomicBoolean,
        audioTimeUs: () -> Long = { 0L },
        onAudioTick: () -> Unit = {}
    ) {
        fun throwRenderFailureIfAny(failure: AtomicReference<Exception?>) {
            // Rethrows the first render failure recorded by a frame callback.
            failure.get()?.let { throw it }
        }

        // Encode-time histogram buckets: <1ms, <10ms, <50ms, <200ms, >=200ms.
        fun bucketEncode(buckets: LongArray, ns: Long) {
            // Example: 37 ms falls in bucket 2, and 200 ms or more falls in bucket 4.
            val ms = ns / 1_000_000L
            val idx = when {
                ms < 1L -> 0
                ms < 10L -> 1
                ms < 50L -> 2
                ms < 200L -> 3
                else -> 4
            }
            buckets[idx]++
        }

        // Wait-time histogram buckets: <1ms, <10ms, <100ms, <1000ms, >=1000ms.
        fun bucketWait(buckets: LongArray, ns: Long) {
            // Example: 250 ms falls in bucket 3, and 1 second or more falls in bucket 4.
            val ms = ns / 1_000_000L
            val idx = when {
                ms < 1L -> 0
                ms < 10L -> 1
                ms < 100L -> 2
                ms < 1000L -> 3
                else -> 4
            }
            buckets[idx]++
        }

        // Each submitted frame holds one permit until its render callback releases it, which caps
        // in-flight frames at 3.
        val pipelineSemaphore = Semaphore(3)
        // compareAndSet keeps only the first failure, so later failed frames cannot overwrite it.
        val renderFailure = AtomicReference<Exception?>(null)
        var videoTimeUs = 0L
        var exportFrameCount = 0L
        val videoLoopStartNs = System.nanoTime()
        var logWindowStartNs = videoLoopStartNs
        var logWindowFrames = 0L
        // Per-window histograms, logged and reset with each progress line.
        val encodeBuckets = LongArray(5)
        val waitBuckets = LongArray(5)
        // lifetime accumulators
        var totalEncodeNs = 0L
        var totalEncodeCount = 0L
        var totalDrainWaitNs = 0L
        // Pipeline window stats:
        // - windowDrainWaitNs accumulates time spent in tryAcquire(10ms) for submitting frame N+1.
        // - windowEncodeNs accumulates encodeFrame() time during backpressure waits + post-submit encode.
        // - writerStalledFrames counts frames that actually had to spin/wait for pipeline capacity.
        var windowEncodeNs = 0L
        var windowEncodeCount = 0L
        var windowMaxEncodeNs = 0L
        var windowDrainWaitNs = 0L
        var writerStalledFrames = 0L
        var windowMaxDrainWaitNs = 0L

        // Render the first frame once before the loop to warm up the render pipeline.
        val prewarmStart = System.nanoTime()
        exportPlayer.prewarmForExport(0L)
        val prewarmMs = (System.nanoTime() - prewarmStart) / 1_000_000L
        Logger.i("VideoExporter", "Prewarm for first frame took ${prewarmMs}ms")

        // Warm subtitle glyph rasterization before the first export frame.
        val subtitlePrewarmStart = System.nanoTime()
        exportPlayer.prewarmSubtitlesForExport()
        val subtitlePrewarmMs = (System.nanoTime() - subtitlePrewarmStart) / 1_000_000L
        Logger.i("VideoExporter", "Prewarm subtitle glyphs took ${subtitlePrewarmMs}ms")

        // Ends at the duration or on cancel. Breaks on render failure still go through the final
        // flush below.
        videoLoop@ while (videoTimeUs < duration && !cancelled.get()) {
            // Throws when the audio thread has failed, which leaves this method and runExport
            // without a flush.
            onAudioTick()
            // Stop if a frame render already failed
            if (renderFailure.get() != null) {
                break
            }

            // Backpressure: up to 3 frames in flight; each render callback releases a slot.
            // We retry with a short timeout and drain the encoder while we wait.
            val waitStart = System.nanoTime()
            var waitedMicroseconds = 0L
            var pipelineWaitDrained = false
            // Each failed 10 ms attempt also drains encoder output. The counter grows by 10 per
            // attempt, so the timeout comes after 3,001 failed attempts, roughly 30 seconds plus
            // encode time.
            while (!pipelineSemaphore.tryAcquire(10, TimeUnit.MILLISECONDS)) {
                val tEnc0 = System.nanoTime()
                videoEncoder?.encodeFrame(videoTimeUs)
                val dt = System.nanoTime() - tEnc0
                totalEncodeNs += dt
                totalEncodeCount++
                windowEncodeNs += dt
                windowEncodeCount++
                if (dt > windowMaxEncodeNs) windowMaxEncodeNs = dt
                bucketEncode(encodeBuckets, dt)
                pipelineWaitDrained = true
                if (cancelled.get()) break
                // Leaves the outer loop directly. No permit was acquired on this path, so none
                // needs returning.
                if (renderFailure.get() != null) break@videoLoop
                waitedMicroseconds += 10
                if (waitedMicroseconds > 30_000) {
                    throw IllegalStateException("Timed out waiting for video pipeline at ${videoTimeUs}us")
                }
            }
            val waitNs = System.nanoTime() - waitStart
            windowDrainWaitNs += waitNs
            totalDrainWaitNs += waitNs
            if (pipelineWaitDrained) writerStalledFrames++
            if (waitNs > windowMaxDrainWaitNs) windowMaxDrainWaitNs = waitNs
            bucketWait(waitBuckets, waitNs)
            if (cancelled.get()) {
                break
            }
            if (renderFailure.get() != null) {
                // Returns the permit just taken, so the final flush can still collect all three.
                pipelineSemaphore.release()
                break
            }

            // Render the current frame; the callback records a failure and frees the pipeline slot.
            val frameTimeUs = videoTimeUs
            exportPlayer.renderFrameAtTimeForExport(
                videoTimeUs,
                inputSurface,
                encoderWidth,
                encoderHeight,
                requireExactEmit = true
            ) { emitTimeUs ->
                if (emitTimeUs < 0L) {
                    renderFailure.compareAndSet(
                        null,
                        IllegalStateException("Failed to render export frame at ${frameTimeUs}us")
                    )
                }
                pipelineSemaphore.release()
            }

            // Drain the encoder right after submitting the frame.
            val tEnc1 = System.nanoTime()
            // Drains encoder output right after each submission, passing the submitted frame's
            // time.
            videoEncoder?.encodeFrame(videoTimeUs)
            val encDt = System.nanoTime() - tEnc1
            totalEncodeNs += encDt
            totalEncodeCount++
            windowEncodeNs += encDt
            windowEncodeCount++
            if (encDt > windowMaxEncodeNs) windowMaxEncodeNs = encDt
            bucketEncode(encodeBuckets, encDt)
            exportFrameCount++
            logWindowFrames++
            if (exportFrameCount == 1L) {
                val firstFrameMs = (System.nanoTime() - videoLoopStartNs) / 1_000_000L
                Logger.i("VideoExporter", "First frame submitted: ${firstFrameMs}ms after loop start")
            }
            if (exportFrameCount <= 10L) {
                Logger.i(
                    "VideoExporter",
                    "Frame #${exportFrameCount - 1}: " +
                        "wait=${waitNs / 1_000_000L}ms " +
                        "encode=${encDt / 1_000_000L}ms " +
                        "drainCallsDuringWait=${if (pipelineWaitDrained) "yes" else "no"} " +
                        "videoTime=${videoTimeUs}us"
                )
            }
            // Frame times accumulate in fixed steps, so a 30 fps export places frames at 0,
            // 33,333, 66,666 µs and so on.
            videoTimeUs += frameDurationUs

            listener.onProgress((videoTimeUs.toFloat() / duration).coerceAtMost(1.0f))

            val logNow = System.nanoTime()
            // After the first 10 frames, a window summary is logged each time more than 2 seconds
            // pass. The lag is video time minus audio time, which is 0 for audio when there is no
            // audio thread.
            if (exportFrameCount > 10L && logNow - logWindowStartNs > 2_000_000_000L) {
                val windowMs = (logNow - logWindowStartNs) / 1_000_000L
                val audioTime = audioTimeUs()
                val pct = String.format("%.1f", (videoTimeUs.toFloat() / duration * 100))
                val fps = String.format(
                    "%.1f",
                    (logWindowFrames.toDouble() * 1000.0 / windowMs.coerceAtLeast(1L).toDouble())
                )
                val encAvgUs =
                    if (windowEncodeCount > 0L) windowEncodeNs / windowEncodeCount / 1_000L else 0L
                val encMaxMs = windowMaxEncodeNs / 1_000_000L
                val waitAvgMs =
                    if (logWindowFrames > 0L) windowDrainWaitNs / logWindowFrames / 1_000_000L else 0L
                val waitMaxMs = windowMaxDrainWaitNs / 1_000_000L
                Logger.i(
                    "VideoExporter",
                    "Video @${pct}% " +
                        "(v=${videoTimeUs / 1_000}ms/${duration / 1_000}ms, a=${audioTime / 1_000}ms, " +
                        "lag=${(videoTimeUs - audioTime) / 1_000}ms) " +
                        "win=${windowMs}ms frames=$logWindowFrames win_fps=$fps " +
                        "encode_avg=${encAvgUs}us encode_max=${encMaxMs}ms encode_calls=$windowEncodeCount " +
                        "wait_avg=${waitAvgMs}ms wait_max=${waitMaxMs}ms stalled=$writerStalledFrames/$logWindowFrames " +
                        "enc_b=[${encodeBuckets.joinToString(",")}] wait_b=[${waitBuckets.joinToString(",")}]"
                )
                encodeBuckets.fill(0L)
                waitBuckets.fill(0L)
                logWindowFrames = 0L
                logWindowStartNs = logNow
                // All per-window counters restart together, so each summary covers only its own
                // window.
                windowEncodeNs = 0L; windowEncodeCount = 0L; windowMaxEncodeNs = 0L
                windowDrainWaitNs = 0L; writerStalledFrames = 0L; windowMaxDrainWaitNs = 0L
            }
        }

        // Drain all remaining export frames before sending EOS.
        // We need to acquire all 3 slots to ensure no callback is still using the encoder.
        // Reuse the same back-off strategy so encodeFrame() keeps the output drained;
        // the timeout restarts after each acquired slot.
        val tFlush0 = System.nanoTime()
        var flushEncodeNs = 0L
        var flushEncodeCount = 0L
        var acquiredAllExportSlots = 0
        var drainWaitedMicroseconds = 0L
        // Holding all 3 permits proves that every render callback has finished. The timeout
        // counter restarts after each acquired slot, allowing up to 3,001 failed attempts per
        // slot.
        while (acquiredAllExportSlots < 3) {
            if (pipelineSemaphore.tryAcquire(10, TimeUnit.MILLISECONDS)) {
                acquiredAllExportSlots++
                drainWaitedMicroseconds = 0L
            } else {
                val tEnc2 = System.nanoTime()
                videoEncoder?.encodeFrame(videoTimeUs)
                val dt = System.nanoTime() - tEnc2
                flushEncodeNs += dt
                flushEncodeCount++
                totalEncodeNs += dt
                totalEncodeCount++

                drainWaitedMicroseconds += 10
                if (drainWaitedMicroseconds > 30_000) {
                    throw IllegalStateException("Timed out waiting for final video pipeline flush")
                }
            }
        }
        // A recorded render failure surfaces only after the pipeline is empty, so runExport never
        // calls videoEncoder.finish() for a failed export.
        throwRenderFailureIfAny(renderFailure)
        val flushEndNs = System.nanoTime()
        val flushMs = (flushEndNs - tFlush0) / 1_000_000L
        val loopElapsedMs = (flushEndNs - videoLoopStartNs) / 1_000_000L
        Logger.i(
            "VideoExporter",
            "Video pipeline flush took ${flushMs}ms " +
                "(encode_calls=$flushEncodeCount encode_total=${flushEncodeNs / 1_000_000L}ms)"
        )
        // The frame rate here is averaged over the whole loop including the flush, with the
        // elapsed time held at 1 ms or more.
        val loopFps = String.format("%.1f", exportFrameCount * 1000.0 / loopElapsedMs.coerceAtLeast(1L))
        Logger.i(
            "VideoExporter",
            "Video loop done: frames=$exportFrameCount wall=${loopElapsedMs}ms " +
                "avg_fps=$loopFps " +
                "encode_total=${totalEncodeNs / 1_000_000L}ms encode_calls=$totalEncodeCount " +
                "wait_total=${totalDrainWaitNs / 1_000_000L}ms " +
                "encode_avg=${if (totalEncodeCount > 0L) totalEncodeNs / totalEncodeCount / 1000 else 0}us " +
                "wait_avg=${if (exportFrameCount > 0L) totalDrainWaitNs / exportFrameCount / 1_000_000L else 0}ms"
        )
    }

    private fun countEffect(map: HashMap<String, Int>, effect: Effect) {
        // Anonymous classes have an empty simple name, so the fully qualified name is used as the
        // key instead.
        val key = effect.javaClass.simpleName.ifEmpty { effect.javaClass.name }
        map[key] = (map[key] ?: 0) + 1
    }

    fun cancel() {
        // Only sets the flag. Loops stop at their next check, and the next export() clears it, so
        // a cancel made before export() has no effect.
        isCancelled.set(true)
    }

    fun export(outputPath: String, listener: ExportListener, audioOnly: Boolean = false) {
        // getAndSet makes the check and the claim one atomic step. A second call is rejected at
        // once on the caller's thread.
        if (isExporting.getAndSet(true)) {
            listener.onError(IllegalStateException("Export already in progress"))
            return
        }

        isCancelled.set(false)

        // export() returns immediately. All rendering, encoding, cleanup and callbacks happen on
        // this new thread.
        Thread {
            try {
                runExport(outputPath, audioOnly, listener)
            } catch (e: Exception) {
                Logger.e("VideoExporter", "Export failed", e)
                listener.onError(e)
            } finally {
                // Cleared on every outcome, so the instance can run another export afterwards.
                isExporting.set(false)
            }
        }.start()
    }
}
