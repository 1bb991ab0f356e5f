package com.pribelio.sdk.utils

import android.content.Context
import android.media.ImageReader
import android.media.MediaCodec
import android.media.MediaCodecInfo
import android.media.MediaExtractor
import android.media.MediaFormat
import android.os.Build
import android.os.SystemClock
import java.io.File

/**
 * Detects whether this device can **hardware-decode** HDR video by outcome (an actual decode probe),
 * caching the result per device in SharedPreferences.
 *
 * • `canHardwareDecodeHdr(context, samplePath)` — probe an HDR sample end-to-end, cache the result.
 * • `confirmHdrSupport(context, realHdrPath)` — one-shot sustained-throughput confirm on a real HDR source.
 * • `extractProbeSample(context)` — copies the bundled fallback HDR sample (used when no real file is handy).
 * • `reportRuntimeHwHdrFailure()` — a hardware HDR decode failed at runtime despite the probe passing;
 *   flips and persists the cached result to `false`.
 * • `prewarmAsync(context)` — call once at app start to warm the cache in the background.
 */
object HdrCapability {

    private const val TAG = "HdrCapability"
    private const val PREFS = "ve_hdr_capability"
    /**
     * Stored results live under this key only, so a result saved under an older key name is
     * ignored and the device is probed again.
     */
    private const val KEY_HW_HDR_OK = "hw_hdr_decode_ok_v3"           // bump to re-probe
    private const val KEY_HW_HDR_CONFIRMED = "hw_hdr_confirmed_v1"     // set once the cached value is final (deep confirm or runtime failure)
    private const val PROBE_ASSET = "ve_hdr_probe.mp4"   // bundled fallback HDR sample
    private const val PROBE_TIMEOUT_MS = 5000L

    private const val CONFIRM_MIN_FRAMES = 30
    private const val CONFIRM_DEADLINE_MS = 6000L
    // Sustained-throughput ceiling (avg ms/frame) for the deep confirm; a decoder slower than this
    // is treated as not confirmed.
    private const val CONFIRM_MAX_AVG_MS_PER_FRAME = 50L

    /**
     * Null means unknown. It is volatile so the unlocked fast paths see a value written by another
     * thread.
     */
    @Volatile private var cached: Boolean? = null
    /** Captured by [prewarmAsync] for [reportRuntimeHwHdrFailure]; left null if never prewarmed. */
    @Volatile private var appContext: Context? = null

    /**
     * Peek ONLY the persistent cache — never probes. Returns null when no result is cached yet.
     */
    @JvmStatic
    fun cachedResult(context: Context): Boolean? {
        // Lock-free read. It never probes, so it is cheap enough to call on any thread.
        cached?.let { return it }
        val prefs = context.applicationContext
            .getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        // contains() is checked first because getBoolean's default of false could not be told
        // apart from a stored false.
        if (prefs.contains(KEY_HW_HDR_OK)) {
            val v = prefs.getBoolean(KEY_HW_HDR_OK, false)
            cached = v
            return v
        }
        return null
    }

    /**
     * Returns whether the device can hardware-decode HDR, probing the given [samplePath] if
     * not yet cached. Blocking (a single-frame decode probe); call from a background thread.
     */
    @JvmStatic
    fun canHardwareDecodeHdr(context: Context, samplePath: String): Boolean {
        cached?.let { return it }
        synchronized(this) {
            // Checked again under the lock: another thread may have finished a probe while this
            // one waited.
            cached?.let { return it }
            val prefs = context.applicationContext
                .getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            if (prefs.contains(KEY_HW_HDR_OK)) {
                val v = prefs.getBoolean(KEY_HW_HDR_OK, false)
                cached = v
                return v
            }
            val t0 = System.nanoTime()
            val ok = probe(samplePath)
            val ms = (System.nanoTime() - t0) / 1_000_000
            Logger.w(TAG, "HDR hardware decode probe: ok=$ok (${ms}ms) — result cached for this device")
            // apply() writes to disk later. Setting cached right after makes the result visible
            // in-process at once.
            prefs.edit().putBoolean(KEY_HW_HDR_OK, ok).apply()
            cached = ok
            return ok
        }
    }

    /**
     * One-shot **deep confirm** of HDR hardware-decode capability against a REAL HDR [realHdrPath]:
     * requires [CONFIRM_MIN_FRAMES] frames within [CONFIRM_DEADLINE_MS] at a sustained rate of at most
     * [CONFIRM_MAX_AVG_MS_PER_FRAME] avg ms/frame.
     *
     * Runs at most ONCE per device; an already-confirmed value short-circuits. Blocking — call
     * from a background thread.
     */
    @JvmStatic
    fun confirmHdrSupport(context: Context, realHdrPath: String): Boolean {
        val ctx = context.applicationContext
        // The nested canHardwareDecodeHdr call locks the same monitor. JVM monitors are reentrant,
        // so this does not deadlock.
        return synchronized(this) {
            val prefs = ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            if (prefs.getBoolean(KEY_HW_HDR_CONFIRMED, false)) {
                val v = prefs.getBoolean(KEY_HW_HDR_OK, false)
                cached = v
                return@synchronized v
            }
            // A failing quick probe, or a cached false, is made final without running the 30-frame
            // check.
            if (!canHardwareDecodeHdr(ctx, realHdrPath)) {
                prefs.edit().putBoolean(KEY_HW_HDR_CONFIRMED, true).apply()
                return@synchronized false
            }
            val t0 = android.os.SystemClock.elapsedRealtime()
            // With 30 frames decoded, the average is span / 29. A 1450 ms span gives 50 ms/frame
            // and passes; 1500 ms gives 51 and fails.
            val ok = probe(realHdrPath,
                maxFrames = CONFIRM_MIN_FRAMES,
                timeoutMs = CONFIRM_DEADLINE_MS,
                maxAvgMsPerFrame = CONFIRM_MAX_AVG_MS_PER_FRAME)
            Logger.w(TAG, "HDR deep-confirm on real source (${realHdrPath.substringAfterLast('/').take(40)}): " +
                "good=$ok (${android.os.SystemClock.elapsedRealtime() - t0}ms) — final, cached for device")
            cached = ok
            // Both keys go in one editor, so the result and its final flag are committed together.
            prefs.edit().putBoolean(KEY_HW_HDR_OK, ok).putBoolean(KEY_HW_HDR_CONFIRMED, true).apply()
            ok
        }
    }

    /** Copies the bundled probe sample out of assets (if not already in the cache dir); null on failure. */
    private fun extractProbeSample(context: Context): File? {
        return try {
            val out = File(context.cacheDir, PROBE_ASSET)
            // A zero-length file is copied again rather than handed to the probe.
            if (!out.exists() || out.length() == 0L) {
                context.assets.open(PROBE_ASSET).use { input ->
                    out.outputStream().use { output -> input.copyTo(output) }
                }
            }
            out
        } catch (e: Exception) {
            Logger.w(TAG, "extract HDR probe sample failed: ${e.message}")
            try { File(context.cacheDir, PROBE_ASSET).delete() } catch (_: Exception) {}
            null
        }
    }

    /** Normalizes the HEVC HDR10/HDR10+ profiles to Main10 before configure. */
    private fun normalizeHdrProfile(format: MediaFormat) {
        if (!format.containsKey(MediaFormat.KEY_PROFILE)) {
            return
        }
        // A profile stored as a non-integer type makes getInteger throw; such a format is left
        // unchanged.
        val profile = runCatching { format.getInteger(MediaFormat.KEY_PROFILE) }.getOrNull() ?: return
        // Only these two profiles are rewritten. Any other profile passes through untouched.
        if (profile == MediaCodecInfo.CodecProfileLevel.HEVCProfileMain10HDR10 ||
            profile == MediaCodecInfo.CodecProfileLevel.HEVCProfileMain10HDR10Plus
        ) {
            format.setInteger(
                MediaFormat.KEY_PROFILE,
                MediaCodecInfo.CodecProfileLevel.HEVCProfileMain10
            )
        }
    }

    /**
     * Warms the persistent HDR capability cache on a background thread (cold/miss only). Never blocks
     * callers.
     */
    @JvmStatic
    fun prewarmAsync(context: Context) {
        val ctx = context.applicationContext
        // Captured before the thread starts, so reportRuntimeHwHdrFailure can persist even if this
        // probe fails. Without prewarm, a runtime failure changes memory only.
        appContext = ctx
        Thread({
            try {
                // Cheap early exit. canHardwareDecodeHdr checks again under the lock.
                if (cached != null) return@Thread
                val prefs = ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                if (prefs.contains(KEY_HW_HDR_OK)) {
                    cached = prefs.getBoolean(KEY_HW_HDR_OK, false)
                    Logger.i(TAG, "prewarm: cached hwHdrDecode=${cached}")
                    return@Thread
                }
                Logger.i(TAG, "prewarm: no cache, probing with bundled sample…")
                // If the sample can't be copied, nothing is cached, and a later call will probe.
                val sample = extractProbeSample(ctx) ?: return@Thread
                canHardwareDecodeHdr(ctx, sample.absolutePath)
            } catch (e: Throwable) {
                Logger.w(TAG, "HDR capability prewarm failed: ${e.message}")
            }
        }, "HdrCapabilityPrewarm").start()
    }

    /**
     * End-to-end HDR hardware-decode probe. Default is 1 frame within [PROBE_TIMEOUT_MS]. With
     * [maxFrames] > 1 it requires [maxFrames] frames within [timeoutMs] (unless the stream ends first)
     * AND, when [maxAvgMsPerFrame] > 0, a sustained rate of at most [maxAvgMsPerFrame] avg ms/frame.
     * Any error → false.
     */
    private fun probe(
        path: String,
        maxFrames: Int = 1,
        timeoutMs: Long = PROBE_TIMEOUT_MS,
        maxAvgMsPerFrame: Long = 0L
    ): Boolean {
        var extractor: MediaExtractor? = null
        var codec: MediaCodec? = null
        var reader: ImageReader? = null
        var framesDecoded = 0
        return try {
            extractor = MediaExtractor().apply { setDataSource(path) }
            var videoIndex = -1
            var format: MediaFormat? = null
            for (i in 0 until extractor.trackCount) {
                val f = extractor.getTrackFormat(i)
                if (f.getString(MediaFormat.KEY_MIME)?.startsWith("video/") == true) {
                    videoIndex = i; format = f; break
                }
            }
            // A file with no video track fails the probe; finally still releases the extractor.
            val fmt = format ?: return false
            val mime = fmt.getString(MediaFormat.KEY_MIME) ?: return false
            extractor.selectTrack(videoIndex)
            normalizeHdrProfile(fmt)
            // KEY_COLOR_TRANSFER_REQUEST exists from API 31. If setting it fails, that is only
            // logged and the probe goes on.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                try {
                    fmt.setInteger(MediaFormat.KEY_COLOR_TRANSFER_REQUEST,
                        MediaFormat.COLOR_TRANSFER_SDR_VIDEO)
                } catch (e: Exception) {
                    Logger.w(TAG, "set COLOR_TRANSFER_REQUEST failed: ${e.message}")
                }
            }
            // The reader exists only to give the decoder an output surface. Frames are dropped
            // with render=false, so its 3 images never fill.
            reader = ImageReader.newInstance(
                fmt.getInteger(MediaFormat.KEY_WIDTH),
                fmt.getInteger(MediaFormat.KEY_HEIGHT),
                android.graphics.ImageFormat.PRIVATE, 3
            )
            codec = MediaCodec.createDecoderByType(mime)
            codec.configure(fmt, reader.surface, null, 0)
            codec.start()
            val info = MediaCodec.BufferInfo()
            var inputDone = false
            var outputDone = false
            // elapsedRealtime is monotonic, so wall-clock changes can't stretch or cut the
            // deadline.
            val deadline = android.os.SystemClock.elapsedRealtime() + timeoutMs
            // Throughput window: first → latest decoded frame, to derive sustained ms/frame.
            var firstFrameTs = 0L
            var lastFrameTs = 0L
            while (android.os.SystemClock.elapsedRealtime() < deadline && framesDecoded < maxFrames && !outputDone) {
                if (!inputDone) {
                    // Timeout is 10,000 µs (10 ms), so no single wait can overrun the deadline by
                    // much.
                    val inIndex = codec.dequeueInputBuffer(10_000)
                    if (inIndex >= 0) {
                        val inBuf = codec.getInputBuffer(inIndex)
                        // A null input buffer is treated as end of stream.
                        val size = if (inBuf != null) extractor.readSampleData(inBuf, 0) else -1
                        if (size < 0) {
                            codec.queueInputBuffer(inIndex, 0, 0, 0,
                                MediaCodec.BUFFER_FLAG_END_OF_STREAM)
                            inputDone = true
                        } else {
                            codec.queueInputBuffer(inIndex, 0, size, extractor.sampleTime, 0)
                            extractor.advance()
                        }
                    }
                }
                // Negative indices, such as try-again or format-changed, are not frames and are
                // not counted.
                val outIndex = codec.dequeueOutputBuffer(info, 10_000)
                if (outIndex >= 0) {
                    codec.releaseOutputBuffer(outIndex, false)
                    framesDecoded++
                    lastFrameTs = android.os.SystemClock.elapsedRealtime()
                    if (framesDecoded == 1) firstFrameTs = lastFrameTs
                }
                if ((info.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) outputDone = true
            }
            if (framesDecoded == 0) {
                Logger.w(TAG, "HDR probe: no frame within ${timeoutMs}ms")
                return false
            }
            // Require all requested frames unless the stream ended first; a shortfall means the decoder stalled.
            if (framesDecoded < maxFrames && !outputDone) {
                Logger.w(TAG, "HDR probe: stalled at $framesDecoded/$maxFrames frames within ${timeoutMs}ms")
                return false
            }
            // Speed gate: avg ms/frame over the decoded span.
            if (maxAvgMsPerFrame > 0 && framesDecoded >= 2) {
                val avgMs = (lastFrameTs - firstFrameTs) / (framesDecoded - 1)
                if (avgMs > maxAvgMsPerFrame) {
                    Logger.w(TAG, "HDR probe: decodes but too slow (${avgMs}ms/frame > ${maxAvgMsPerFrame}ms over $framesDecoded frames)")
                    return false
                }
            }
            true
        } catch (e: Exception) {
            Logger.w(TAG, "HDR probe failed: ${e.message}")
            false
        } finally {
            // Each call is guarded so one failing release can't skip the rest; stop() throws if
            // the codec never started.
            codec?.let { try { it.stop() } catch (_: Exception) {}; try { it.release() } catch (_: Exception) {} }
            extractor?.let { try { it.release() } catch (_: Exception) {} }
            reader?.let { try { it.close() } catch (_: Exception) {} }
        }
    }

    /**
     * A hardware HDR decoder failed after [canHardwareDecodeHdr] returned `true`. Flips the cached
     * capability to `false` and persists it as final (if an app context was captured). Calls while
     * already false are silent no-ops.
     */
    @JvmStatic
    fun reportRuntimeHwHdrFailure() {
        // Repeat reports do no disk writes.
        if (cached == false) return
        cached = false
        appContext?.let { ctx ->
            try {
                ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                    .edit()
                    .putBoolean(KEY_HW_HDR_OK, false)
                    .putBoolean(KEY_HW_HDR_CONFIRMED, true)
                    .apply()
            } catch (e: Throwable) {
                Logger.w(TAG, "persist runtime HDR failure result failed: ${e.message}")
            }
        }
        Logger.w(TAG, "runtime HW HDR decode failure reported — hwHdrDecode=false, " +
            "future HDR imports will transcode")
    }

    /** Clears the in-memory and persisted probe result. */
    @JvmStatic
    fun resetCache(context: Context) {
        // The next canHardwareDecodeHdr call will probe again.
        cached = null
        context.applicationContext
            .getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .edit().remove(KEY_HW_HDR_OK).remove(KEY_HW_HDR_CONFIRMED).apply()
    }
}
