/*
 * Presents one VideoDecoder that starts on a MediaCodec decoder and switches once, one way, to an
 * FFmpeg decoder when hardware decoding throws, flags suspect output, runs too slowly, or keeps
 * returning no frame. decodeFrame times each call and counts nulls and slow decodes. Any trigger
 * adds the path to a shared failed set, then degradeDecoder releases the hardware decoder,
 * initializes FFmpeg, seeks it back into place, and the same call is retried. Companion maps are
 * shared by all instances, so a later decoder for a failed path starts on FFmpeg. initialize
 * creates the inner decoder unless videoInfo already did, and prepare and decodeFrame do nothing
 * until one exists.
 */
package com.pribelio.sdk.decoder

import android.media.MediaExtractor
import com.pribelio.sdk.core.RenderEngine
import com.pribelio.sdk.core.RenderSize
import com.pribelio.sdk.core.VideoFrame
import com.pribelio.sdk.utils.Logger
import java.io.File
import java.io.IOException
import java.util.concurrent.ConcurrentHashMap

/**
 * Each factory call builds a new inner decoder, which this class then owns and releases on
 * fallback or in release.
 */
class AdaptiveVideoDecoder(
    private val videoPath: String,

    private val mediaCodecFactory: () -> VideoDecoder,

    private val ffmpegFactory: () -> VideoDecoder
) : VideoDecoder {

    /**
     * The setter forwards the deadline to the live inner decoder, and decoders created later copy
     * it when they are built.
     */
    @Volatile
    override var decodeDeadlineNs: Long = 0L
        set(value) {
            field = value
            currentDecoder?.decodeDeadlineNs = value
        }

    /**
     * Reading this may create the initial decoder as a side effect, without initializing it. It
     * yields null while the file counts as missing.
     */
    override val videoInfo: VideoDecoder.VideoInfo?
        get() {
            val decoder = currentDecoder
            return if (decoder == null) {
                if (fileMissing()) return null
                createInitialDecoder().videoInfo
            } else {
                decoder.videoInfo
            }
        }

    /**
     * Both factories share the same render engine, path and texture cap, so the fallback tier
     * renders into the same engine.
     */
    constructor(
        renderEngine: RenderEngine,
        videoPath: String,
        maxTextureSize: RenderSize? = null
    ) : this(
        videoPath = videoPath,
        mediaCodecFactory = { MediaCodecVideoDecoder(renderEngine, videoPath, maxTextureSize) },
        ffmpegFactory = { FFmpegVideoDecoder(renderEngine, videoPath, maxTextureSize) }
    )

    private var currentDecoder: VideoDecoder? = null

    /**
     * Holds the presentation time of the last frame returned, or -1 before any frame. It is the
     * restore point when no seek is pending.
     */
    private var lastDecodedTimeUs: Long = -1L

    /**
     * Holds the pending seek target, cleared to -1 by the next non-null frame. While it is set,
     * decodeFrame uses the looser post-seek thresholds.
     */
    private var lastSeekTimeUs: Long = -1L

    private var lastSeekMode: Int = MediaExtractor.SEEK_TO_PREVIOUS_SYNC

    /**
     * Never reset, not even by a seek, so the from-start null check applies only until the first
     * frame ever.
     */
    private var hasProducedAnyFrame = false

    private var consecutiveNullAfterSeek = 0

    private var consecutiveNullsFromStart = 0

    private var consecutiveSlowDecodes = 0

    /**
     * Once true, it is never set back to false. This makes degradeDecoder a no-op, so there is
     * never a second fallback.
     */
    private var isUsingFFmpeg = false

    /**
     * Chooses the tier from hwFailedPaths, copies the deadline and stores the result as current.
     * The caller must still initialize it.
     */
    private fun createInitialDecoder(): VideoDecoder {
        val shortPath = videoPath.substringAfterLast('/').takeLast(40)
        return if (videoPath in hwFailedPaths) {
            Logger.w(TAG, "HW decode previously failed for $shortPath, start with FFmpeg directly.")
            ffmpegFactory().also {
                it.decodeDeadlineNs = decodeDeadlineNs
                isUsingFFmpeg = true
                currentDecoder = it
            }
        } else {
            mediaCodecFactory().also {
                it.decodeDeadlineNs = decodeDeadlineNs
                currentDecoder = it
            }
        }
    }

    /**
     * Returns silently if the file is missing or FFmpeg is already active, leaving currentDecoder
     * as it was. currentDecoder is cleared before release, so a release that throws cannot leave a
     * released decoder in use.
     */
    private fun degradeDecoder() {
        if (fileMissing()) return
        if (isUsingFFmpeg) {
            return
        }

        val previous = currentDecoder
        currentDecoder = null
        try {
            previous?.release()
        } catch (e: Exception) {
            Logger.w(TAG, "Releasing previous decoder during fallback failed", e)
        }

        val ffmpeg = ffmpegFactory()
        try {
            ffmpeg.initialize()
            ffmpeg.decodeDeadlineNs = decodeDeadlineNs

            // Resume from the pending seek target, or else from the last decoded frame.
            val restorePoint = if (lastSeekTimeUs >= 0) lastSeekTimeUs else lastDecodedTimeUs
            // For example, a pending seek to 5000000 makes FFmpeg seek there with the recorded
            // mode. With no seek and a last frame at 3200000, it seeks there. On a fresh start
            // both are -1 and no seek is done.
            if (restorePoint >= 0) {
                ffmpeg.seekTo(restorePoint, lastSeekMode)
            }

            currentDecoder = ffmpeg
            isUsingFFmpeg = true
            val shortPath = videoPath.substringAfterLast('/').takeLast(40)
            Logger.w(
                "VideoExporter",
                "SOFTWARE decoder fallback: $shortPath switched directly from MediaCodec to FFmpeg."
            )
            Logger.i(TAG, "Successfully fell back to FFmpeg decoder")
        } catch (e: Exception) {
            Logger.e(TAG, "FFmpeg fallback also failed", e)
            try {
                ffmpeg.release()
            } catch (releaseErr: Exception) {
                Logger.w(TAG, "Releasing failed FFmpeg decoder failed", releaseErr)
            }
            // currentDecoder stays null here, so later decodeFrame calls return null and prepare
            // does nothing.
            throw IOException("Both MediaCodec and FFmpeg decoders failed for videoPath: $videoPath", e)
        }
    }

    /**
     * Clears all counters for the new decoder and retries with the same shouldRender. Any
     * exception, including the IOException from degradeDecoder, becomes null. If degradeDecoder
     * returned early, the retry runs on the unchanged decoder.
     */
    private fun fallbackAndRetry(shouldRender: (Long) -> Boolean): VideoFrame? = try {
        degradeDecoder()
        consecutiveNullAfterSeek = 0
        consecutiveNullsFromStart = 0
        consecutiveSlowDecodes = 0
        currentDecoder?.decodeFrame(shouldRender)
    } catch (e: Exception) {
        Logger.e(TAG, "FFmpeg retry after fallback failed", e)
        null
    }

    /**
     * A missing verdict is cached per path for two seconds across instances. For example, a miss
     * at 0 s makes a call at 1.5 s return true without touching the file system. At 2.5 s the file
     * is checked again: a still-missing file refreshes the timestamp without another error log,
     * and a file that has reappeared clears the entry.
     */
    private fun fileMissing(): Boolean {
        val lastCheck = missingPathLastCheckNs[videoPath]
        val now = System.nanoTime()
        if (lastCheck != null && now - lastCheck < MISSING_PATH_RECHECK_NS) return true
        if (File(videoPath).exists()) {
            if (lastCheck != null && missingPathLastCheckNs.remove(videoPath) != null) {
                Logger.w(TAG, "videoPath reappeared, resuming decode: $videoPath")
            }
            return false
        }
        missingPathLastCheckNs[videoPath] = now
        if (lastCheck == null) {
            Logger.e(TAG, "videoPath not exist: $videoPath")
        }
        return true
    }

    /**
     * The set is static and nothing shown removes entries, so the path stays on FFmpeg for every
     * later decoder in the process.
     */
    private fun markCurrentTierFailed() {
        hwFailedPaths.add(videoPath)
    }

    /**
     * Only the after-seek null count restarts here. The slow and from-start counters carry on.
     */
    private fun recordSeek(timeUs: Long, mode: Int) {
        lastSeekTimeUs = timeUs
        lastSeekMode = mode
        consecutiveNullAfterSeek = 0
    }

    /**
     * Checks run in a fixed order: exceptions, suspect hardware output, timing, then null
     * counting. Timing can trigger fallback even when a frame was returned, and that frame is then
     * dropped in favour of the retry.
     */
    override fun decodeFrame(shouldRender: (Long) -> Boolean): VideoFrame? {
        val decoder = currentDecoder ?: return null

        val start = System.nanoTime()
        val frame: VideoFrame? = try {
            decoder.decodeFrame(shouldRender)
        } catch (e: VideoFrameRenderException) {
            val shortPath = videoPath.substringAfterLast('/').takeLast(40)
            Logger.w(
                TAG,
                "Frame render (GL) failed on current tier for $shortPath, rebuilding decoder on next tier",
                e
            )
            // The path is not marked failed here, and this branch is taken on FFmpeg too. On
            // FFmpeg degradeDecoder does nothing, so the retry uses the same decoder, and a null
            // retry rethrows the original exception.
            return fallbackAndRetry(shouldRender) ?: throw e
        } catch (e: Exception) {
            Logger.w(TAG, "Decode frame failed with ${if (!isUsingFFmpeg) "MediaCodec" else "FFmpeg"}", e)
            if (!isUsingFFmpeg) markCurrentTierFailed()
            // On FFmpeg there is no further tier, so the exception is swallowed and the call
            // reports no frame.
            return if (!isUsingFFmpeg) fallbackAndRetry(shouldRender) else null
        }
        val elapsedNs = System.nanoTime() - start

        if (!isUsingFFmpeg) {
            // The suspect-output check only applies when the inner decoder really is a
            // MediaCodecVideoDecoder.
            val mediaCodecDecoder = decoder as? MediaCodecVideoDecoder
            if (mediaCodecDecoder?.hardwareOutputSuspect == true) {
                val shortPath = videoPath.substringAfterLast('/').takeLast(40)
                Logger.w(
                    TAG,
                    "⚠️ Vendor HW codec output suspect for $shortPath " +
                        "(multi-sublayer HEVC, flat-green first frame) — degrading to next tier"
                )
                markCurrentTierFailed()
                return fallbackAndRetry(shouldRender)
            }
        }

        if (!isUsingFFmpeg) {
            val shortPath = videoPath.substringAfterLast('/').takeLast(40)
            val decoderName = "vendor HW codec"
            val isPostSeek = lastSeekTimeUs >= 0L

            // The instant limit is 2 s normally and 6 s after a seek. For example, a 3 s post-seek
            // decode passes this check but counts as slow against the 2.5 s post-seek limit.
            val instantThreshold = if (isPostSeek) POST_SEEK_INSTANT_FALLBACK_NS else INSTANT_FALLBACK_NS_THRESHOLD
            if (elapsedNs >= instantThreshold) {
                Logger.w(
                    TAG,
                    "⚠️ Single decode took ${elapsedNs / 1_000_000}ms for $shortPath on $decoderName" +
                        (if (isPostSeek) " (post-seek catch-up)" else "") +
                        " — instant degrade to FFmpeg (source likely exceeds codec spec)."
                )
                markCurrentTierFailed()
                return fallbackAndRetry(shouldRender)
            }

            val slowThreshold = if (isPostSeek) POST_SEEK_SLOW_DECODE_NS else SLOW_DECODE_NS_THRESHOLD
            // Post-seek slow decodes add only to the per-path total, which all instances share.
            // For example, normal decodes of 1.2 s, 1.5 s and 1.1 s in a row reach consecutive 3
            // and degrade. Slow, fast, slow leaves consecutive at 1 and the total at 1.
            if (elapsedNs > slowThreshold) {
                if (!isPostSeek) consecutiveSlowDecodes++
                val totalSlowForPath = slowDecodeCountByPath.merge(videoPath, 1, Int::plus) ?: 1
                Logger.w(
                    TAG,
                    "⚠️ Slow decode on $decoderName for $shortPath: ${elapsedNs / 1_000_000}ms" +
                        (if (isPostSeek) " (post-seek catch-up)" else "") +
                        " (consecutive=$consecutiveSlowDecodes/${CONSECUTIVE_SLOW_DECODES_THRESHOLD}, " +
                        "total=$totalSlowForPath)"
                )
                if (consecutiveSlowDecodes >= CONSECUTIVE_SLOW_DECODES_THRESHOLD ||
                    totalSlowForPath >= CONSECUTIVE_SLOW_DECODES_THRESHOLD
                ) {
                    Logger.w(
                        TAG,
                        "⚠️ vendor HW codec catastrophically slow for $shortPath " +
                            "(consecutive=$consecutiveSlowDecodes/total=$totalSlowForPath slow frames). " +
                            "Degrading to FFmpeg. Source likely exceeds codec spec (high level/resolution/fps)."
                    )
                    markCurrentTierFailed()
                    return fallbackAndRetry(shouldRender)
                }
            } else if (!isPostSeek) {
                consecutiveSlowDecodes = 0
                // A fast decode lowers the per-path slow count; the entry goes away at zero.
                slowDecodeCountByPath.computeIfPresent(videoPath) { _, c -> if (c <= 1) null else c - 1 }
            }
        }

        // A frame ends post-seek mode by clearing the pending seek, and it becomes the restore
        // point.
        if (frame != null) {
            consecutiveNullAfterSeek = 0
            consecutiveNullsFromStart = 0
            hasProducedAnyFrame = true
            lastDecodedTimeUs = frame.presentationTimeStamp
            lastSeekTimeUs = -1L
            return frame
        }

        // After a seek, 16 nulls in a row trigger fallback. Before the first frame ever, 3 nulls
        // do. One call can raise both counters.
        if (!isUsingFFmpeg && lastSeekTimeUs >= 0) {
            consecutiveNullAfterSeek++
            if (consecutiveNullAfterSeek >= NULL_FRAMES_AFTER_SEEK_THRESHOLD) {
                markCurrentTierFailed()
                Logger.w(
                    TAG,
                    "MediaCodec returned null ${consecutiveNullAfterSeek}x after seek to ${lastSeekTimeUs}us; falling back to FFmpeg"
                )
                return fallbackAndRetry(shouldRender)
            }
        }

        if (!isUsingFFmpeg && !hasProducedAnyFrame) {
            consecutiveNullsFromStart++
            if (consecutiveNullsFromStart >= NULL_FRAMES_FROM_START_THRESHOLD) {
                markCurrentTierFailed()
                Logger.w(
                    TAG,
                    "MediaCodec returned null ${consecutiveNullsFromStart}x before any frame produced; falling back to FFmpeg"
                )
                return fallbackAndRetry(shouldRender)
            }
        }

        return null
    }

    /**
     * If the file is missing, no decoder is created, so later decodeFrame calls return null. An
     * FFmpeg init failure, including a path that started on FFmpeg, propagates. A hardware failure
     * degrades instead, and degradeDecoder initializes FFmpeg itself.
     */
    override fun initialize() {
        if (fileMissing()) return
        val decoder = currentDecoder ?: createInitialDecoder()
        try {
            decoder.initialize()
        } catch (e: Exception) {
            if (isUsingFFmpeg) throw e
            markCurrentTierFailed()
            Logger.w(TAG, "MediaCodec initialize failed, falling back to FFmpeg", e)
            degradeDecoder()
        }
    }

    /**
     * After a hardware failure, FFmpeg is prepared once here, and its exception propagates to the
     * caller.
     */
    override fun prepare() {
        val decoder = currentDecoder ?: return
        try {
            decoder.prepare()
        } catch (e: Exception) {
            if (isUsingFFmpeg) throw e
            markCurrentTierFailed()
            Logger.w(TAG, "MediaCodec prepare failed, falling back to FFmpeg", e)
            degradeDecoder()
            currentDecoder?.prepare()
        }
    }

    override fun recycleTexture(textureId: Int, width: Int, height: Int) {
        currentDecoder?.recycleTexture(textureId, width, height)
    }

    /**
     * Counters and isUsingFFmpeg are kept, so a later videoInfo or initialize builds a fresh
     * decoder chosen by hwFailedPaths.
     */
    override fun release() {
        currentDecoder?.release()
        currentDecoder = null
    }

    /**
     * The seek is recorded even when no decoder exists, so a later fallback still restores to it.
     */
    override fun seekTo(timeUs: Long, mode: Int) {
        currentDecoder?.seekTo(timeUs, mode)
        recordSeek(timeUs, mode)
    }

    /**
     * The hardware decoder uses its own sync-frame seek. Any other decoder gets a plain seekTo in
     * previous-sync mode, and that mode is what a fallback will reuse.
     */
    internal fun seekToSyncFrame(timeUs: Long) {
        val activeDecoder = currentDecoder
        if (activeDecoder is MediaCodecVideoDecoder) {
            activeDecoder.seekToSyncFrame(timeUs)
        } else {
            activeDecoder?.seekTo(timeUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC)
        }
        recordSeek(timeUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC)
    }

    companion object {
        private const val TAG = "AdaptiveVideoDecoder"

        private const val NULL_FRAMES_AFTER_SEEK_THRESHOLD = 16
        private const val NULL_FRAMES_FROM_START_THRESHOLD = 3
        private const val SLOW_DECODE_NS_THRESHOLD = 1_000_000_000L

        private const val CONSECUTIVE_SLOW_DECODES_THRESHOLD = 3

        private const val INSTANT_FALLBACK_NS_THRESHOLD = 2_000_000_000L

        private const val POST_SEEK_SLOW_DECODE_NS = 2_500_000_000L

        private const val POST_SEEK_INSTANT_FALLBACK_NS = 6_000_000_000L

        /**
         * Holds the slow-decode count per path, shared by all instances. Fast normal decodes lower
         * it, and three slow ones force fallback.
         */
        private val slowDecodeCountByPath = ConcurrentHashMap<String, Int>()

        // Paths whose hardware decode failed; later decoders for them start with FFmpeg.
        private val hwFailedPaths: MutableSet<String> =
            ConcurrentHashMap.newKeySet()

        /**
         * Maps each path to the System.nanoTime of its last failed existence check. This is read
         * against MISSING_PATH_RECHECK_NS.
         */
        private val missingPathLastCheckNs = ConcurrentHashMap<String, Long>()
        private const val MISSING_PATH_RECHECK_NS = 2_000_000_000L
    }
}
