/*
 * Resolves a video composition instruction at a timeline time into at most one decoded frame per
 * output key, drawing on decoders shared per source asset under keys that may carry track,
 * subtitle or secondary-transition markers. resolveFrameRequests maps each layer to a segment, a
 * decoder key and a source time, then decodeResolvedRequest locks that key and runs
 * getFrameFromDecoderLocked. That method tries the segment's cached frame, then the key's last
 * renderable frame, else seeks or decodes forward within a mode-dependent attempt budget. Position
 * and cache state live in concurrent maps; resetForSeek clears them and forces seeks, release
 * clears them and may release decoders.
 */
package com.pribelio.sdk.core

import com.pribelio.sdk.composition.AVCompositionTrackSegment
import com.pribelio.sdk.composition.PooledVideoDecoder
import com.pribelio.sdk.decoder.KeyframeIndex
import com.pribelio.sdk.decoder.VideoDecoder
import com.pribelio.sdk.opengl.OpenGLHelper
import com.pribelio.sdk.utils.Logger
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicLong
import kotlin.math.abs
import kotlin.math.ceil
import kotlin.math.max
import kotlin.math.min

/**
 * A frame provider that manages multiple shared decoders (one per source asset).
 * This class encapsulates the complexity of:
 * - Segment mapping (timeline position to local source time)
 * - Transition handling (between two video segments)
 * - Decoder lifecycle management
 *
 */
class SharedDecoderFrameProvider(
    private val decodersByAsset: Map<String, VideoDecoder>,
    private val allSegments: List<Pair<Int, SegmentInfo>>,
    private val compositionSegments: List<Pair<Int, AVCompositionTrackSegment>> =
        emptyList(),
    private val trackTimeRanges: Map<Int, TimeRange>,
    private val glHelper: OpenGLHelper? = null,
    val previewFrameIntervalUs: Long = 33_333L,
    val maxPreviewCatchUpFrames: Int = 12,
    val fastPreviewSpeedThreshold: Float = 4.0f,
    // When set, a cached frame of the segment is returned once the decoder reaches
    // the end of the stream.
    private val extendLastFrameOnEos: Boolean = false,
    // When false, release() only clears this provider's own caches and leaves the
    // decoders in decodersByAsset to their owner.
    private val releaseDecodersOnRelease: Boolean = true
) : FrameProvider {
    /**
     * Every helper in this companion depends only on its arguments and the constants below, so
     * decoder key assignment and decode budgets can be computed without an instance.
     */
    companion object {
        /**
         * Appended to an asset path with a track id by previewCursorKey, giving a per-track
         * decoder key such as "clip.mp4#previewTrack=3"; it is used only when decodersByAsset
         * actually contains that key.
         */
        const val PREVIEW_CURSOR_TRACK_MARKER: String = "#previewTrack="
        /**
         * A decoder key ending with this suffix is a second decoder for the same asset;
         * getFrameFromDecoderLocked gives such keys the larger transition budget even outside a
         * transition window.
         */
        const val TRANSITION_SECONDARY_SUFFIX: String = "#transB"
        /**
         * Subtitle keys win over cursor keys in buildSegmentDecoderAssetKeys, survive every mode
         * in selectDecoderAssetKey and are matched by invalidateAssetCache.
         */
        private const val SUBTITLE_TRACK_MARKER = "#subtitleTrack="

        private const val TAG = "SharedDecoderFrameProvider"
        /**
         * Early seek distance for export and thumbnail decodes; non-fast preview raises its
         * threshold to PREVIEW_SEEK_THRESHOLD.
         */
        private const val SEEK_THRESHOLD = 1_000_000L // 1 second in microseconds
        /**
         * Used as is outside preview; non-transition preview widens it to at least 50ms (five
         * times this value).
         */
        private const val BACKWARD_SEEK_TOLERANCE = 10_000L // 10ms tolerance for backward seek
        private const val SEEK_RESET_DISTANCE_US = 300_000L
        /**
         * Non-fast preview seeks only when the target is at least 2s past the last decoded frame;
         * one tenth of it (200ms) is also the floor of the preview cache-ahead tolerance.
         */
        private const val PREVIEW_SEEK_THRESHOLD = 2_000_000L
        private const val DEFAULT_SOURCE_FRAME_US = 33_333L
        /**
         * A first post-seek frame is recorded as first reachable only if it lands more than this,
         * or the cache-ahead tolerance when larger, past the request.
         */
        private const val FIRST_REACHABLE_MIN_GAP_US = 200_000L
        /**
         * Largest source gap, in either timeline-adjacent same-asset segment, that still counts as
         * continuous; MAX_SHORT_CLIP_SOURCE_GAP_US replaces it when the earlier segment lasts
         * under 500ms on the timeline.
         */
        private const val MAX_SEQUENTIAL_SOURCE_GAP_US = 500_000L
        private const val MAX_SHORT_CLIP_SOURCE_GAP_US = 1_000_000L
        // Minimum number of source frames between the last decoded frame and the
        // preceding sync frame before a forward jump is done by seeking.
        private const val SYNC_JUMP_MIN_SKIP_FRAMES = 8L

        /**
         * Assigns a decoder key to every (track, target start) pair, alternating between primary
         * and secondary decoders on same-asset cuts. Example on one track with "a.mp4" and
         * "a.mp4#transB" available: segment 1 has no predecessor, so it gets "a.mp4"; segment 2
         * continues it, so it keeps "a.mp4"; segment 3 jumps in the source, so it flips to
         * "a.mp4#transB"; a later cut flips back.
         */
        internal fun buildSegmentDecoderAssetKeys(
            allSegments: List<Pair<Int, SegmentInfo>>,
            availableDecoderKeys: Set<String>
        ): Map<DecoderSegmentKey, String> {
            // LinkedHashMap keeps keys in track-then-timeline insertion order; the result is only
            // read by key lookups.
            val decoderKeys = LinkedHashMap<DecoderSegmentKey, String>()
            // Alternation state is per track, so segments of different tracks never influence each
            // other's primary/secondary choice.
            allSegments.groupBy { it.first }.forEach { (trackId, trackSegments) ->
                var previous: SegmentInfo? = null
                var useSecondary = false
                // Sorting by target start makes previous the timeline predecessor no matter how
                // allSegments is ordered.
                for (info in trackSegments.map { it.second }.sortedBy { it.targetTimeRange.start }) {
                    val assetPath = info.assetPath
                    val subtitleKey = subtitleDecoderKey(assetPath, trackId)
                    val cursorKey = previewCursorKey(assetPath, trackId)
                    // The primary key prefers a subtitle decoder, then a per-track cursor decoder,
                    // and falls back to the bare asset path even when no decoder exists under it.
                    val primaryKey = when {
                        availableDecoderKeys.contains(subtitleKey) -> subtitleKey
                        availableDecoderKeys.contains(cursorKey) -> cursorKey
                        else -> assetPath
                    }
                    // The secondary key extends whichever primary was chosen, e.g.
                    // "a.mp4#previewTrack=3#transB".
                    val secondaryKey = primaryKey + TRANSITION_SECONDARY_SUFFIX
                    val sameAsset = previous?.assetPath == assetPath
                    // Negative values mean the source ranges overlap; null only for the first
                    // segment of the track.
                    val sourceGapUs = previous?.let { info.sourceTimeRange.start - it.sourceTimeRange.end }
                    val maxSourceGapUs = if (previous != null && previous.targetTimeRange.duration < 500_000L) {
                        MAX_SHORT_CLIP_SOURCE_GAP_US
                    } else {
                        MAX_SEQUENTIAL_SOURCE_GAP_US
                    }
                    // Continuity needs a same-asset predecessor, both segments allowing a
                    // continuous cursor, no transition, non-empty previous ranges, timeline starts
                    // within 1µs of the previous end and a source gap from -1µs up to the allowed
                    // maximum. Example: previous source 0–1,000,000 and target 0–1,000,000; next
                    // target starts at 1,000,001 and source at 1,300,000, so the gap is 300,000 ≤
                    // 500,000 and it is continuous.
                    val continuous = sameAsset &&
                        previous != null &&
                        previous.allowsContinuousCursor &&
                        info.allowsContinuousCursor &&
                        !info.transitionFromPrevious &&
                        previous.sourceTimeRange.duration > 0L &&
                        previous.targetTimeRange.duration > 0L &&
                        abs(info.targetTimeRange.start - previous.targetTimeRange.end) <= 1L &&
                        sourceGapUs != null &&
                        sourceGapUs in -1L..maxSourceGapUs
                    // Same-asset cuts alternate between the primary and the secondary decoder;
                    // continuous segments keep the current one.
                    useSecondary = if (sameAsset && availableDecoderKeys.contains(secondaryKey)) {
                        if (continuous) useSecondary else !useSecondary
                    } else {
                        // A change of asset, or no secondary decoder, resets to the primary, so
                        // the next non-continuous same-asset cut after that moves to the
                        // secondary.
                        false
                    }
                    // If two segments of a track share a target start, the later one in timeline
                    // order overwrites the earlier assignment.
                    decoderKeys[DecoderSegmentKey(trackId, info.targetTimeRange.start)] =
                        if (useSecondary) secondaryKey else primaryKey
                    previous = info
                }
            }
            return decoderKeys
        }

        internal fun previewCursorKey(
            assetPath: String,
            trackId: Int
        ): String = "$assetPath$PREVIEW_CURSOR_TRACK_MARKER$trackId"

        internal fun subtitleDecoderKey(
            assetPath: String,
            trackId: Int
        ): String = "$assetPath$SUBTITLE_TRACK_MARKER$trackId"

        /**
         * Maps the key assigned at construction to the key used in a given mode. Preview keeps it.
         * Export and thumbnail drop cursor markers: a non-transition layer uses the bare path, and
         * a transition layer whose assigned key ends with the secondary suffix uses path plus
         * suffix. Example: assigned "a.mp4#previewTrack=2#transB" becomes "a.mp4#transB" for an
         * export transition and "a.mp4" for a plain export frame.
         */
        internal fun selectDecoderAssetKey(
            assetPath: String,
            assignedDecoderAssetKey: String,
            mode: FrameProviderMode,
            isTransition: Boolean
        ): String {
            // Subtitle decoder keys are kept in every mode so the subtitle path keeps its own decoder.
            if (assignedDecoderAssetKey.startsWith("$assetPath$SUBTITLE_TRACK_MARKER")) {
                return assignedDecoderAssetKey
            }
            return when (mode) {
                FrameProviderMode.PREVIEW -> assignedDecoderAssetKey
                FrameProviderMode.EXPORT, FrameProviderMode.THUMBNAIL -> {
                    if (!isTransition) {
                        assetPath
                    } else {
                        // A secondary transition layer uses assetPath + TRANSITION_SECONDARY_SUFFIX
                        if (assignedDecoderAssetKey.endsWith(TRANSITION_SECONDARY_SUFFIX)) {
                            "$assetPath$TRANSITION_SECONDARY_SUFFIX"
                        } else {
                            assetPath
                        }
                    }
                }
            }
        }

        /**
         * Lets export reuse a cached frame that is already ahead of the request while requests
         * move forward, so output is not pushed backward. Example: previous request 1,000,000, now
         * 1,020,000, cached PTS 1,033,333 gives true; any non-export mode or first request gives
         * false.
         */
        internal fun shouldHoldMonotonicExportAheadFrame(
            mode: FrameProviderMode,
            hasPrevious: Boolean,
            previousRequestUs: Long,
            sourceTimeUs: Long,
            cachedPtsUs: Long
        ): Boolean =
            mode == FrameProviderMode.EXPORT &&
                hasPrevious &&
                sourceTimeUs >= previousRequestUs &&
                cachedPtsUs > sourceTimeUs

        /**
         * The caller passes the requested source time as lastDecodedUs. Example: request
         * 5,000,000, decoded 5,400,000, tolerance 200,000: the gap of 400,000 exceeds max(200,000,
         * 200,000), so it is recorded; a decoded PTS at or before the request never is.
         */
        internal fun shouldRecordFirstReachable(
            lastDecodedUs: Long,
            decodedPtsUs: Long,
            cacheAheadToleranceUs: Long
        ): Boolean = decodedPtsUs > lastDecodedUs &&
            decodedPtsUs - lastDecodedUs > max(FIRST_REACHABLE_MIN_GAP_US, cacheAheadToleranceUs)

        /**
         * Widens the base attempt limit per mode. Thumbnail allows enough frames to read 12s of
         * source; export keeps the limit; preview caps by a catch-up budget and grows with the lag
         * or with a pending seek, and never returns below decodeAttemptLimit.
         */
        internal fun calculateEffectiveDecodeAttemptLimit(
            mode: FrameProviderMode,
            decodeAttemptLimit: Int,
            nominalSourceFrameUs: Long,
            lagUs: Long,
            needsSeek: Boolean,
            useTransitionBudget: Boolean,
            maxPreviewCatchUpFrames: Int
        ): Int {
            if (mode == FrameProviderMode.THUMBNAIL) {
                val maxReadSizeUs = 12_000_000L
                // At 30fps (33,333µs per frame) this is 360, so a thumbnail may try up to
                // max(limit, 368) frames; the floor of 1 avoids division by zero.
                val dynamicLimit = (maxReadSizeUs / nominalSourceFrameUs.coerceAtLeast(1L)).toInt()
                return max(decodeAttemptLimit, dynamicLimit + 8)
            }

            if (mode == FrameProviderMode.EXPORT) {
                return decodeAttemptLimit
            }
            // Transitions get three times the catch-up budget with a floor of 24, e.g. 36 for the
            // default 12.
            val previewLimit = if (useTransitionBudget) max(maxPreviewCatchUpFrames * 3, 24) else maxPreviewCatchUpFrames
            val budgetBound = previewLimit.coerceAtLeast(decodeAttemptLimit)
            val estimatedLagAttempts = if (lagUs > 0) {
                ((lagUs + nominalSourceFrameUs - 1L) / nominalSourceFrameUs).coerceAtMost(Int.MAX_VALUE.toLong()).toInt()
            } else {
                0
            }
            val lagBound = estimatedLagAttempts.takeIf { it > 0 }?.plus(2) ?: 0
            val seekBound = if (needsSeek) budgetBound else 0
            // Example with limit 3, maxPreviewCatchUpFrames 12, frame 33,333: lag 100,000 without
            // seek gives lagBound 6, so max(3, min(12, 6)) = 6; with a seek the seek bound lifts
            // it to 12.
            return max(decodeAttemptLimit, min(budgetBound, max(lagBound, seekBound)))
        }

        /**
         * Export and thumbnail budget: a one-frame step and half-frame match tolerance regardless
         * of speed, at least 60 attempts, and a 1s early seek. Example at 30fps with interval
         * 33,333 and speed 4: step 133,332, neededAttempts 4, limit max(60, 12) = 60.
         */
        internal fun calculateExportDecodeBudget(
            intervalUs: Long,
            speed: Float,
            frameRate: Int?
        ): PreviewDecodeBudget {
            // A missing or non-positive frame rate is treated as 30fps, giving 33,333µs per frame.
            val fps = frameRate?.takeIf { it > 0 } ?: 30
            val nominalSourceFrameUs = (1_000_000L / fps).coerceAtLeast(1L)
            val safeIntervalUs = intervalUs.coerceAtLeast(1L)
            val speedClamped = speed.coerceAtLeast(0.01f)
            val sourceStepUs = max(nominalSourceFrameUs, (safeIntervalUs * speedClamped).toLong().coerceAtLeast(1L))
            val neededAttempts = ceil(sourceStepUs.toDouble() / nominalSourceFrameUs).toInt()
            val decodeAttemptLimit = max(60, neededAttempts + 8)
            val frameTolerance = (nominalSourceFrameUs / 2).coerceAtLeast(1L)
            return PreviewDecodeBudget(
                nominalSourceFrameUs = nominalSourceFrameUs,
                previewSourceStepUs = nominalSourceFrameUs,
                matchToleranceUs = frameTolerance,
                cacheAheadToleranceUs = nominalSourceFrameUs,
                decodeAttemptLimit = decodeAttemptLimit,
                earlySeekThresholdUs = SEEK_THRESHOLD
            )
        }

        /**
         * Preview budget scaled by playback speed. Example at 30fps, interval 33,333, speed 1:
         * step 33,333, match tolerance 16,666, cache-ahead 200,000, attempts min(12, 1+2) = 3,
         * seek threshold 1s. At speed 8 with threshold 4: step 266,664, tolerance 133,332,
         * cache-ahead 266,664, attempts 8+4 = 12, seek threshold max(800,000, 799,992) = 800,000.
         */
        internal fun calculatePreviewDecodeBudget(
            intervalUs: Long,
            speed: Float,
            frameRate: Int?,
            maxPreviewCatchUpFrames: Int,
            fastPreviewSpeedThreshold: Float
        ): PreviewDecodeBudget {
            val nominalFps = frameRate?.takeIf { it > 0 } ?: 30
            val nominalSourceFrameUs = (1_000_000L / nominalFps).coerceAtLeast(1L)
            val safeIntervalUs = intervalUs.coerceAtLeast(1L)
            val speedClamped = speed.coerceAtLeast(0.01f)
            val previewSourceStepUs = max(
                nominalSourceFrameUs,
                (safeIntervalUs * speedClamped).toLong().coerceAtLeast(1L)
            )
            // Tolerances scale with the larger of one source frame and one preview step, so fast
            // playback accepts coarser matches; cache-ahead never drops below 200ms.
            val matchToleranceUs = max(nominalSourceFrameUs / 2, previewSourceStepUs / 2)
            val cacheAheadToleranceUs = max(PREVIEW_SEEK_THRESHOLD / 10, previewSourceStepUs)
            val isFastPlayback = speedClamped >= fastPreviewSpeedThreshold
            val decodeAttemptLimit = if (isFastPlayback) {
                // When scrubbing/HFR, the stepped interval is much larger than nominalSourceFrameUs.
                // If we don't increase the decode attempts, we will fail to find the required frames.
                val baseAttempts = ceil(previewSourceStepUs.toDouble() / nominalSourceFrameUs).toInt() + 4
                // Enforce minimum of 8 attempts for fast playback
                max(baseAttempts, 8)
            } else {
                // Normal-speed attempts are ceil(step / frame) + 2, capped at
                // maxPreviewCatchUpFrames and never below 2, even if the cap is configured lower.
                min(
                    maxPreviewCatchUpFrames.coerceAtLeast(2),
                    ceil(previewSourceStepUs.toDouble() / nominalSourceFrameUs).toInt() + 2
                ).coerceAtLeast(2)
            }
            // Fast playback seeks once the target is at least three source steps (800ms minimum) ahead.
            val earlySeekThresholdUs = if (isFastPlayback) {
                max(800_000L, 3L * previewSourceStepUs)
            } else {
                SEEK_THRESHOLD
            }
            return PreviewDecodeBudget(
                nominalSourceFrameUs = nominalSourceFrameUs,
                previewSourceStepUs = previewSourceStepUs,
                matchToleranceUs = matchToleranceUs,
                cacheAheadToleranceUs = cacheAheadToleranceUs,
                decodeAttemptLimit = decodeAttemptLimit,
                earlySeekThresholdUs = earlySeekThresholdUs
            )
        }

        /**
         * How far behind the last decoded frame a request may fall before forcing a seek. Example
         * at 30fps, speed 1: preview non-transition is max(50,000, 16,666) = 50,000; preview
         * transition is max(100,000, 200,000) = 200,000; export and thumbnail use 10,000.
         */
        internal fun calculatePreviewBackwardSeekToleranceUs(
            mode: FrameProviderMode,
            cacheAheadToleranceUs: Long,
            matchToleranceUs: Long,
            isTransition: Boolean
        ): Long =
            if (mode != FrameProviderMode.PREVIEW) {
                BACKWARD_SEEK_TOLERANCE
            } else if (isTransition) {
                // Transitions use a wider window so small backward jitter does not force a seek.
                max(100_000L, cacheAheadToleranceUs)
            } else {
                max(BACKWARD_SEEK_TOLERANCE * 5, matchToleranceUs)
            }
    }

    /**
     * Wall-clock deadline (System.nanoTime) for decoding; values <= 0 disable it.
     */
    @Volatile
    var decodeDeadlineNs: Long = 0L

    /**
     * Read only for fast preview, where it is floored at previewFrameIntervalUs before scaling by
     * speed; updatePreviewSeekIntervalHintUs replaces it.
     */
    private val previewSeekIntervalHintUs =
        AtomicLong(previewFrameIntervalUs)

    /**
     * Computed once from the constructor's segments and decoder keys; later changes to either are
     * not reflected.
     */
    private val decoderAssetKeyBySegment =
        buildSegmentDecoderAssetKeys(allSegments, decodersByAsset.keys)

    /**
     * Gives the source time and speed for a timeline position. With a composition segment it
     * delegates to getSourceTimeAndSpeed on timeUs; otherwise it maps linearly from the segment's
     * ranges. Example: a 10s source range on a 5s target range gives speed 2.0, so relativeUs
     * 1,000,000 maps to source start + 2,000,000. relativeUs is not clamped here.
     */
    private fun computeSourceTiming(
        segment: AVCompositionTrackSegment?,
        info: SegmentInfo,
        timeUs: Long,
        relativeUs: Long
    ): SourceTiming {
        // Prefer the segment's own source time and speed mapping when available.
        if (segment != null) {
            val (sourceTimeUs, currentSpeed) = segment.getSourceTimeAndSpeed(timeUs)
            return SourceTiming(sourceTimeUs, currentSpeed)
        }

        val sourceDurationUs = info.sourceTimeRange.duration
        val targetDurationUs = info.targetTimeRange.duration
        val rawSpeed = if (targetDurationUs > 0) {
            sourceDurationUs.toDouble() / targetDurationUs.toDouble()
        } else {
            1.0
        }
        // Zero target duration, speeds at or below 0.001 or above 100, NaN or infinity all fall
        // back to 1.0.
        val currentSpeed = if (rawSpeed <= 0.001 || rawSpeed.isNaN() || rawSpeed.isInfinite() || rawSpeed > 100.0) 1.0 else rawSpeed
        return SourceTiming(
            sourceTimeUs = info.sourceTimeRange.start + (relativeUs * currentSpeed).toLong(),
            currentSpeed = currentSpeed.toFloat()
        )
    }

    private data class SourceTiming(
        val sourceTimeUs: Long,
        val currentSpeed: Float
    )

    // Per-asset locks serialize access to each decoder
    private val decoderLocksByAsset = ConcurrentHashMap<String, Any>()

    /**
     * Segments absent from the precomputed map, such as a layer segment missing from allSegments,
     * fall back to the bare asset path.
     */
    private fun decoderAssetKeyForSegment(trackId: Int, info: SegmentInfo): String =
        decoderAssetKeyBySegment[DecoderSegmentKey(trackId, info.targetTimeRange.start)] ?: info.assetPath

    private fun estimateSourceTime(info: SegmentInfo, timeUs: Long): Long {
        val targetDurationUs = info.targetTimeRange.duration
        val sourceDurationUs = info.sourceTimeRange.duration
        val relativeUs = (timeUs - info.targetTimeRange.start).coerceIn(0L, targetDurationUs.coerceAtLeast(0L))
        if (targetDurationUs > 0L && sourceDurationUs > 0L) {
            return info.sourceTimeRange.start + (relativeUs * (sourceDurationUs.toDouble() / targetDurationUs)).toLong()
        }
        return info.sourceTimeRange.start
    }

    /** One segment's frames: a track's segment starting at [targetStartUs] on [assetPath]. */
    private data class CacheKey(val trackId: Int, val assetPath: String, val targetStartUs: Long)

    /**
     * Last accepted frame per segment with its PTS; entries are written only for frames with a
     * non-zero texture id and removed when their texture is found stale.
     */
    private val frameCache =
        ConcurrentHashMap<CacheKey, Pair<VideoFrame?, Long>>()
    /**
     * Most recent requested source time per segment; put returns the prior value, which export
     * uses to detect forward motion.
     */
    private val lastRequestedTimeBySegment =
        ConcurrentHashMap<CacheKey, Long>()

    /**
     * Last decoded PTS per decoder key, shared by every segment on that key; -1 after a seek or
     * absence means unknown and forces the next decode to seek.
     */
    private val lastDecodedTimeByAsset =
        ConcurrentHashMap<String, Long>()

    /**
     * Earliest PTS a seek on this segment actually landed on when it overshot the request; earlier
     * requests reuse the cached frame instead of seeking again.
     */
    private val firstReachablePtsBySegment =
        ConcurrentHashMap<CacheKey, Long>()

    /**
     * Remaining forced trace logs per decoder key after a seek in fast preview.
     */
    private val fastPreviewTraceBudgetByAsset =
        ConcurrentHashMap<String, AtomicInteger>()

    /**
     * Last frame with a non-zero texture per decoder key, reused across segments as a pre-decode
     * shortcut and as the final fallback.
     */
    private val lastRenderableFrameByAsset =
        ConcurrentHashMap<String, Pair<VideoFrame, Long>>()

    /**
     * While true, every seek uses seek mode 2, as fast preview does.
     */
    private val scrubbing = AtomicBoolean(false)

    // Decoder assets that bypass the cached frames and seek on their next decode.
    private val forceSeekOnNextDecodeByAsset: MutableSet<String> =
        ConcurrentHashMap.newKeySet()

    /**
     * Carries the last decoded position and last renderable frame over from an earlier provider,
     * but only for keys where both providers hold the identical decoder instance, so a reused
     * decoder can continue without a seek. Frame caches, first-reachable PTS and forced seeks are
     * not copied.
     */
    fun adoptPositionTracking(old: SharedDecoderFrameProvider) {
        for ((assetKey, decoder) in decodersByAsset) {
            if (old.decodersByAsset[assetKey] !== decoder) continue
            old.lastDecodedTimeByAsset[assetKey]?.let { lastDecodedTimeByAsset[assetKey] = it }
            old.lastRenderableFrameByAsset[assetKey]?.let { lastRenderableFrameByAsset[assetKey] = it }
        }
    }

    /**
     * Returns true only when the layer has a segment, a decoder exists under its key, and no
     * segment active at timeUs, from allSegments or from activeLayers, resolves to that same
     * decoder key.
     */
    fun canPrewarmLayer(
        layer: VideoCompositionLayerInstruction,
        timeUs: Long,
        activeLayers: List<VideoCompositionLayerInstruction> = emptyList()
    ): Boolean {
        val segment = layer.segment ?: return false
        val prewarmInfo = SegmentInfo(segment.asset.path, segment.sourceTimeRange, segment.targetTimeRange)
        val warmDecoderKey = decoderAssetKeyForSegment(layer.trackID, prewarmInfo)
        if (!decodersByAsset.containsKey(warmDecoderKey)) return false

        // Activity is half-open: a segment ending exactly at timeUs does not count.
        val activeDecoderKeys = buildSet {
            allSegments
                .filter { (_, info) -> timeUs >= info.targetTimeRange.start && timeUs < info.targetTimeRange.end }
                .forEach { (trackId, info) -> add(decoderAssetKeyForSegment(trackId, info)) }
            activeLayers.forEach { activeLayer ->
                activeLayer.segment?.let { activeSegment ->
                    add(
                        decoderAssetKeyForSegment(
                            activeLayer.trackID,
                            SegmentInfo(
                                activeSegment.asset.path,
                                activeSegment.sourceTimeRange,
                                activeSegment.targetTimeRange
                            )
                        )
                    )
                }
            }
        }
        return warmDecoderKey !in activeDecoderKeys
    }

    /**
     * Get the current frame for a given time.
     */
    override fun getFrames(
        instruction: VideoCompositionInstruction,
        timeUs: Long,
        mode: FrameProviderMode
    ): Map<Int, VideoFrame> {
        // One frame may be stored under several keys, such as a transition from-layer's combined
        // key and its plain track id; layers that produce no frame are absent, and a later request
        // with the same key overwrites an earlier one.
        val decodedFramesByOutputKey = mutableMapOf<Int, VideoFrame>()

        for (request in resolveFrameRequests(instruction, timeUs, mode)) {
            val frame = decodeResolvedRequest(request) ?: continue
            request.outputKeys.forEach { key -> decodedFramesByOutputKey[key] = frame }
        }

        return decodedFramesByOutputKey
    }

    /**
     * Matches only the bare path and its subtitle-marked keys, so cursor and secondary keys of the
     * asset keep their cache entries. Removed entries are not recycled, and no seek is forced; the
     * cleared last decoded time makes the next decode seek.
     */
    override fun invalidateAssetCache(assetPath: String) {
        val assetKeys = decodersByAsset.keys
            .filter { it == assetPath || it.startsWith("$assetPath$SUBTITLE_TRACK_MARKER") }
            .toSet() + assetPath
        frameCache.keys
            .filter { assetKeys.contains(it.assetPath) }
            .forEach { cacheKey -> frameCache.remove(cacheKey) }
        assetKeys.forEach { assetKey ->
            lastRenderableFrameByAsset.remove(assetKey)
            lastDecodedTimeByAsset.remove(assetKey)
        }
    }

    /**
     * Textures are recycled through the decoder whose key matches the cache entry before the maps
     * are cleared; an entry whose key has no decoder is dropped without recycling.
     */
    override fun release() {
        for ((key, cacheEntry) in frameCache.entries) {
            val frame = cacheEntry.first
            if (frame != null) {
                decodersByAsset[key.assetPath]?.recycleTexture(frame.textureId, frame.textureWidth, frame.textureHeight)
            }
        }

        frameCache.clear()
        lastRequestedTimeBySegment.clear()
        lastRenderableFrameByAsset.clear()
        lastDecodedTimeByAsset.clear()
        firstReachablePtsBySegment.clear()

        // Decoders owned by another component are left alive when releaseDecodersOnRelease is false.
        if (releaseDecodersOnRelease) {
            for (decoder in decodersByAsset.values) decoder.release()
        }
    }

    /**
     * Clearing lastDecodedTimeByAsset makes the next decode on any key seek, and the forced-seek
     * set also makes it skip the frame cache and the last renderable frame until that seek runs.
     */
    override fun resetForSeek(timeUs: Long?) {
        fastPreviewTraceBudgetByAsset.clear()
        frameCache.clear()
        lastRequestedTimeBySegment.clear()
        lastRenderableFrameByAsset.clear()
        lastDecodedTimeByAsset.clear()
        firstReachablePtsBySegment.clear()
        forceSeekOnNextDecodeByAsset.clear()
        forceSeekOnNextDecodeByAsset.addAll(decodersByAsset.keys)
    }

    /**
     * Resolves a composition instruction into concrete per-asset decode requests.
     */
    internal fun resolveFrameRequests(
        instruction: VideoCompositionInstruction,
        timeUs: Long,
        mode: FrameProviderMode = FrameProviderMode.PREVIEW,
        reason: PreviewDecodeReason = PreviewDecodeReason.CONTINUOUS
    ): List<ResolvedLayerFrameRequest> {
        // Exactly two transition layers are treated as a pair: index 0 is the from-layer and index
        // 1 the to-layer, regardless of their segments. With any other count, each layer goes
        // through the ordinary path, which still warps time for a layer inside its transition
        // window.
        val requests = mutableListOf<ResolvedLayerFrameRequest>()
        val transitionLayers = instruction.layers.filter { it.transitionInfo != null }

        if (transitionLayers.size == 2) {
            // Combined keys are trackID * 1000 + index, e.g. track 2 yields 2000 and 2001; the
            // from-layer is also published under 2, so plain consumers of the track see it.
            transitionLayers.forEachIndexed { layerIndex, layer ->
                val layerTrackId = layer.trackID * 1000 + layerIndex
                val request = resolveFrameRequestForLayer(
                    instructionLayer = layer,
                    timeUs = timeUs,
                    mode = mode,
                    outputKeys = if (layerIndex == 0) {
                        listOf(layerTrackId, layer.trackID)
                    } else {
                        listOf(layerTrackId)
                    },
                    preferFromSegment = layerIndex == 0,
                    reason = reason
                )
                if (request != null) requests.add(request)
            }
            // Non-transition layers of the same instruction are resolved after the pair and keep
            // their own track ids.
            requests += instruction.layers
                .filter { it.transitionInfo == null }
                .mapNotNull { layer ->
                    resolveFrameRequestForLayer(layer, timeUs, mode, listOf(layer.trackID), reason = reason)
                }
        } else {
            instruction.layers.forEach { layer ->
                val request = resolveFrameRequestForLayer(layer, timeUs, mode, listOf(layer.trackID), reason = reason)
                if (request != null) requests.add(request)
            }
        }

        return requests
    }

    /**
     * Returns null when the track has no time range, timeUs is outside its half-open range, a
     * transition layer has no segment, or no segment covers timeUs. Inside a transition window the
     * timeline time is warped per side; otherwise the layer's own segment is used when it covers
     * timeUs, else the track's first matching segment.
     */
    private fun resolveFrameRequestForLayer(
        instructionLayer: VideoCompositionLayerInstruction,
        timeUs: Long,
        mode: FrameProviderMode,
        outputKeys: List<Int>,
        preferFromSegment: Boolean? = null,
        reason: PreviewDecodeReason = PreviewDecodeReason.CONTINUOUS
    ): ResolvedLayerFrameRequest? {
        val trackId = instructionLayer.trackID
        val trackRange = trackTimeRanges[trackId] ?: return null
        if (timeUs < trackRange.start || timeUs >= trackRange.end) return null

        val transitionInfo = instructionLayer.transitionInfo
        if (transitionInfo != null &&
            timeUs >= transitionInfo.transitionStartTimeUs &&
            timeUs < transitionInfo.transitionEndTimeUs
        ) {
            val transitionOffset = timeUs - transitionInfo.transitionStartTimeUs
            val halfDuration = transitionInfo.durationUs / 2
            val currentSegment = instructionLayer.segment ?: return null
            // An explicit preference wins; otherwise the layer is the from side only when its
            // segment equals the transition's fromSegment.
            val isFromSegment = preferFromSegment ?: (currentSegment == transitionInfo.fromSegment)
            val timelineTimeUs = if (isFromSegment) {
                // The from side plays from half a transition before its segment end, and the to
                // side from the start of its segment.
                val transStartA = transitionInfo.fromSegment.targetTimeRange.end - halfDuration
                mapTransitionTime(transitionOffset, halfDuration, transStartA, isFrom = true)
            } else {
                val transStartB = transitionInfo.toSegment.targetTimeRange.start
                mapTransitionTime(transitionOffset, halfDuration, transStartB, isFrom = false)
            }
            val assent = currentSegment.asset
            val inferredDecoderAssetKey = decoderAssetKeyForSegment(
                trackId,
                SegmentInfo(assent.path, currentSegment.sourceTimeRange, currentSegment.targetTimeRange)
            )
            val transitionDecoderAssetKey = selectDecoderAssetKey(
                assetPath = assent.path,
                assignedDecoderAssetKey = inferredDecoderAssetKey,
                mode = mode,
                isTransition = true
            )
            // The decoder key replaces the path in SegmentInfo, so cache keys and locks follow the
            // decoder rather than the file.
            val info = SegmentInfo(transitionDecoderAssetKey, currentSegment.sourceTimeRange, currentSegment.targetTimeRange)
            val relativeTimeUs = timelineTimeUs - info.targetTimeRange.start
            val sourceTiming = computeSourceTiming(currentSegment, info, timelineTimeUs, relativeTimeUs)
            // timelineTimeUs keeps the unwarped request time, while relative and source times come
            // from the warped time.
            return ResolvedLayerFrameRequest(
                outputKeys = outputKeys,
                trackID = trackId,
                segmentKey = DecoderSegmentKey(trackId, info.targetTimeRange.start),
                decoderAssetKey = transitionDecoderAssetKey,
                segmentInfo = info,
                timelineTimeUs = timeUs,
                relativeTimeUs = relativeTimeUs,
                sourceTimeUs = sourceTiming.sourceTimeUs,
                currentSpeed = sourceTiming.currentSpeed,
                mode = mode,
                isTransitionFrame = true,
                reason = reason
            )
        }

        // The layer's own segment is used only when it covers timeUs; otherwise the track's
        // segment list is searched, which yields null in a gap.
        val inRangeSegment = instructionLayer.segment?.takeIf { timeUs >= it.targetTimeRange.start && timeUs < it.targetTimeRange.end }
        val segmentInfo = inRangeSegment?.let { SegmentInfo(it.asset.path, it.sourceTimeRange, it.targetTimeRange) }
            ?: findSegmentForTrack(trackId, timeUs) ?: return null

        val inferredDecoderAssetKey = decoderAssetKeyForSegment(trackId, segmentInfo)
        val decoderAssetKey = selectDecoderAssetKey(
            assetPath = segmentInfo.assetPath,
            assignedDecoderAssetKey = inferredDecoderAssetKey,
            mode = mode,
            isTransition = false
        )
        // The copy carries the decoder key as assetPath, so later cache and lock keys follow the
        // decoder key.
        val adjustedInfo = if (decoderAssetKey == segmentInfo.assetPath) {
            segmentInfo
        } else {
            segmentInfo.copy(assetPath = decoderAssetKey)
        }
        val relativeTimeUs = timeUs - adjustedInfo.targetTimeRange.start
        // The unadjusted segmentInfo is passed so the lookup compares the real file path, not a
        // marked decoder key.
        val timingSegment = inRangeSegment ?: findCompositionSegment(trackId, segmentInfo)
        val sourceTiming = computeSourceTiming(timingSegment, adjustedInfo, timeUs, relativeTimeUs)
        return ResolvedLayerFrameRequest(
            outputKeys = outputKeys,
            trackID = trackId,
            segmentKey = DecoderSegmentKey(trackId, adjustedInfo.targetTimeRange.start),
            decoderAssetKey = decoderAssetKey,
            segmentInfo = adjustedInfo,
            timelineTimeUs = timeUs,
            relativeTimeUs = relativeTimeUs,
            sourceTimeUs = sourceTiming.sourceTimeUs,
            currentSpeed = sourceTiming.currentSpeed,
            mode = mode,
            isTransitionFrame = false,
            reason = reason
        )
    }

    /**
     * Resolves in preview mode tagged as a prewarm; false becomes null, so the from side is then
     * chosen by segment equality instead of forced.
     */
    internal fun resolvePreviewPrewarmRequest(
        layer: VideoCompositionLayerInstruction,
        timeUs: Long,
        preferFromSegment: Boolean = false
    ): ResolvedLayerFrameRequest? =
        resolveFrameRequestForLayer(
            instructionLayer = layer,
            timeUs = timeUs,
            mode = FrameProviderMode.PREVIEW,
            outputKeys = listOf(layer.trackID),
            preferFromSegment = if (preferFromSegment) true else null,
            reason = PreviewDecodeReason.PREWARM
        )

    /**
     * Returns null without decoding when no decoder is registered under the request's decoder key.
     */
    internal fun decodeResolvedRequest(
        request: ResolvedLayerFrameRequest,
        onFrameReady: ((VideoFrame) -> Unit)? = null
    ): VideoFrame? {
        val decoder = decodersByAsset[request.decoderAssetKey] ?: return null
        return getFrameFromDecoder(
            decoder = decoder,
            info = request.segmentInfo,
            trackId = request.trackID,
            relativeTimeUs = request.relativeTimeUs,
            sourceTimeUs = request.sourceTimeUs,
            currentSpeed = request.currentSpeed,
            mode = request.mode,
            isTransitionFrame = request.isTransitionFrame,
            onFrameReady = onFrameReady
        )
    }

    /**
     * Maps a transition offset to a timeline time.
     */
    private fun mapTransitionTime(
        offset: Long,
        halfDuration: Long,
        startSourceTime: Long,
        isFrom: Boolean
    ): Long {
        val firstHalfRatio = if (isFrom) 0.9 else 0.1
        val secondHalfRatio = 1.0 - firstHalfRatio

        return startSourceTime + if (offset < halfDuration) {
            (offset.toDouble() / halfDuration * (halfDuration * firstHalfRatio)).toLong()
        } else {
            ((firstHalfRatio * halfDuration) +
                ((offset - halfDuration).toDouble() / halfDuration *
                    (halfDuration * secondHalfRatio))).toLong()
        }
    }

    /**
     * Find segment for a track at a specific time
     */
    private fun findSegmentForTrack(
        trackId: Int,
        timeUs: Long
    ): SegmentInfo? {
        val info = allSegments.firstOrNull { (id, info) ->
            id == trackId && timeUs >= info.targetTimeRange.start && timeUs < info.targetTimeRange.end
        }?.second

        if (info == null) {
            Logger.v(TAG, "No segment found for trackID=$trackId, timeUs=$timeUs (Gap)")
        }

        return info
    }

    /**
     * Matches by track, file path and exact target start; any difference in start yields null and
     * falls back to linear timing.
     */
    private fun findCompositionSegment(trackId: Int, info: SegmentInfo): AVCompositionTrackSegment? =
        this.compositionSegments.firstOrNull { (id, segment) ->
            id == trackId &&
                segment.asset.path == info.assetPath &&
                segment.targetTimeRange.start == info.targetTimeRange.start
        }?.second

    /**
     * Preview only: seeks forward when the nearest sync frame before the target lies at least
     * eight source frames past the last decoded frame, so decoding from that sync frame is
     * shorter. Example at 30fps: last 1,000,000, target 3,000,000, sync 2,500,000 gives a skip of
     * 1,500,000 ≥ 266,664, so it seeks; sync 1,100,000 gives 100,000 and it decodes forward. A
     * negative index result disables the jump.
     */
    private fun shouldJumpForwardViaSyncIndex(
        mode: FrameProviderMode,
        assetKey: String,
        lastDecodedUs: Long,
        sourceTimeUs: Long,
        nominalSourceFrameUs: Long
    ): Boolean {
        if (mode != FrameProviderMode.PREVIEW) return false
        // The keyframe index is keyed by the plain asset path, without decoder key markers.
        val syncBeforeUs = KeyframeIndex.syncBeforeUs(assetKey.substringBefore('#'), sourceTimeUs)
        if (syncBeforeUs < 0L) return false
        val skipUs = syncBeforeUs - lastDecodedUs
        if (skipUs < SYNC_JUMP_MIN_SKIP_FRAMES * nominalSourceFrameUs) return false
        Logger.i(
            TAG,
            "sync-jump seek: skip ~${skipUs / nominalSourceFrameUs.coerceAtLeast(1L)} frames " +
                "(lastDecoded=$lastDecodedUs prevSync=$syncBeforeUs target=$sourceTimeUs)"
        )
        return true
    }

    /**
     * Get frame from decoder for specific SourceTime and specific Asset.
     */
    private fun getFrameFromDecoder(
        decoder: VideoDecoder,
        info: SegmentInfo,
        trackId: Int,
        relativeTimeUs: Long,
        sourceTimeUs: Long,
        currentSpeed: Float,
        mode: FrameProviderMode,
        isTransitionFrame: Boolean = false,
        onFrameReady: ((VideoFrame) -> Unit)? = null
    ): VideoFrame? {
        // Get asset-specific lock to prevent concurrent access to the same decoder
        val assetPath = info.assetPath
        // Kotlin's getOrPut on a ConcurrentMap stores only the first value, so concurrent callers
        // for one key end up sharing one lock object.
        val decoderLock = decoderLocksByAsset.getOrPut(assetPath) { Any() }

        val decodeAndNotify = {
            val frame = getFrameFromDecoderLocked(
                decoder = decoder,
                info = info,
                trackId = trackId,
                relativeTimeUs = relativeTimeUs,
                sourceTimeUs = sourceTimeUs,
                currentSpeed = currentSpeed,
                mode = mode,
                isTransitionFrame = isTransitionFrame
            )
            if (frame != null && frame.textureId != 0) {
                onFrameReady?.invoke(frame)
            }
            frame
        }
        return synchronized(decoderLock) {
            if (decoder is PooledVideoDecoder) {
                decoder.withPinnedUse(decodeAndNotify)
            } else {
                decodeAndNotify()
            }
        }
    }

    /**
     * Core decode for one request. It builds the mode's budget and seek thresholds, returns a
     * cached or last renderable frame when close enough, decides whether to seek, then decodes up
     * to the effective attempt count, accepting a frame near the target or the closest valid one.
     * It records the last decoded PTS and any first reachable PTS, falls back to a recent
     * renderable frame, logs fast-preview traces, and caches a frame with a non-zero texture.
     */
    private fun getFrameFromDecoderLocked(
        decoder: VideoDecoder,
        info: SegmentInfo,
        trackId: Int,
        relativeTimeUs: Long,
        sourceTimeUs: Long,
        currentSpeed: Float,
        mode: FrameProviderMode,
        isTransitionFrame: Boolean
    ): VideoFrame? {
        // Secondary decoder keys use the transition budget even for ordinary frames, since they
        // serve same-asset cuts.
        val isSecondary = info.assetPath.endsWith(TRANSITION_SECONDARY_SUFFIX)
        val useTransitionBudget = isTransitionFrame || isSecondary

        // Thumbnail shares the export budget; the thumbnail-specific attempt limit is applied
        // later.
        val decodeBudget = if (mode == FrameProviderMode.PREVIEW) {
            calculatePreviewDecodeBudget(
                intervalUs = previewFrameIntervalUs,
                speed = currentSpeed,
                frameRate = decoder.videoInfo?.frameRate,
                maxPreviewCatchUpFrames = this.maxPreviewCatchUpFrames,
                fastPreviewSpeedThreshold = this.fastPreviewSpeedThreshold
            )
        } else {
            calculateExportDecodeBudget(
                intervalUs = previewFrameIntervalUs,
                speed = currentSpeed,
                frameRate = decoder.videoInfo?.frameRate
            )
        }

        // Timing for the fast preview trace log.
        val isFastPreview = mode == FrameProviderMode.PREVIEW &&
            currentSpeed >= this.fastPreviewSpeedThreshold
        val decodeStartNs = if (isFastPreview) System.nanoTime() else 0L

        // Fast preview seeks once the target is three source steps (800ms minimum) ahead,
        // using the hinted seek interval when it is larger than the frame interval.
        val earlySeekThresholdUs = if (isFastPreview) {
            // Example: hint 100,000, interval 33,333, speed 8 gives a step of 800,000 and a
            // threshold of max(800,000, 2,400,000) = 2,400,000.
            val sourceStepUs = previewSeekIntervalHintUs.get().coerceAtLeast(previewFrameIntervalUs)
            val sourceStep = max(
                decodeBudget.nominalSourceFrameUs,
                (sourceStepUs * currentSpeed.coerceAtLeast(0.01f)).toLong().coerceAtLeast(1L)
            )
            800_000L.coerceAtLeast(sourceStep * 3L)
        } else if (mode == FrameProviderMode.PREVIEW) {
            // The non-fast preview budget carries 1s, so this is 2s in practice.
            max(PREVIEW_SEEK_THRESHOLD, decodeBudget.earlySeekThresholdUs)
        } else {
            decodeBudget.earlySeekThresholdUs
        }
        val backwardSeekToleranceUs = calculatePreviewBackwardSeekToleranceUs(
            mode,
            decodeBudget.cacheAheadToleranceUs,
            decodeBudget.matchToleranceUs,
            useTransitionBudget
        )

        // Check Cache / Hold
        val cacheKey =
            CacheKey(trackId, info.assetPath, info.targetTimeRange.start)
        // Recorded before any early return, so even cache hits update the last requested time for
        // this segment.
        val previousRequestedTime =
            lastRequestedTimeBySegment.put(cacheKey, sourceTimeUs)
        // The forced flag is only cleared when a seek runs, so a call that returns earlier leaves
        // it set.
        val forceSeekThisCall =
            forceSeekOnNextDecodeByAsset.contains(info.assetPath)
        val cachedFrameEntry = frameCache[cacheKey]
        // Cache hit eligibility:
        //   - forceSeek bypasses the cache so the decoder resolves a fresh frame.
        //   - otherwise the cached PTS must be within tolerance, slightly ahead in preview,
        //     held monotonically in export, or the request lies before the first reachable PTS.
        if (cachedFrameEntry != null && !forceSeekThisCall) {
            val (cachedFrame, cachedPtsUs) = cachedFrameEntry
            val timeDiff = abs(cachedPtsUs - sourceTimeUs)
            // Preview tolerates a cached frame slightly ahead, e.g. up to 200,000µs at normal
            // speed.
            val cacheAhead = mode == FrameProviderMode.PREVIEW &&
                cachedPtsUs > sourceTimeUs &&
                timeDiff < decodeBudget.cacheAheadToleranceUs
            val exportMonotonicAhead = shouldHoldMonotonicExportAheadFrame(
                mode = mode,
                hasPrevious = previousRequestedTime != null,
                previousRequestUs = previousRequestedTime ?: 0L,
                sourceTimeUs = sourceTimeUs,
                cachedPtsUs = cachedPtsUs
            )

            // Requests before the first PTS reachable after a seek on this segment reuse the
            // cached frame, since seeking again cannot produce an earlier frame.
            val firstReachableUs =
                firstReachablePtsBySegment[cacheKey] ?: Long.MIN_VALUE
            // Only applies once a seek on this segment has recorded an overshooting first frame;
            // otherwise firstReachableUs is Long.MIN_VALUE and this is false.
            val holdBeforeFirstReachable = cachedFrame != null &&
                sourceTimeUs < firstReachableUs
            if (timeDiff < decodeBudget.matchToleranceUs || cacheAhead || exportMonotonicAhead ||
                holdBeforeFirstReachable
            ) {
                // A null or zero-texture entry is returned as is; a valid texture is returned; a
                // stale texture falls through to invalidation and a fresh decode.
                if (cachedFrame == null || cachedFrame.textureId == 0 || decoder.isTextureValid(cachedFrame.textureId)) {
                    return cachedFrame
                }
                // Removing the last decoded time makes lastDecodedUs -1 below, so this same call
                // seeks.
                invalidateStaleDecoderTexture(cacheKey, info.assetPath)
            }
        }
        // Reuses the decoder key's last renderable frame when its PTS is at or ahead of the
        // request by at most the cache-ahead tolerance, even if it came from another segment.
        // Example at 1x preview: request 1,000,000 and renderable 1,150,000 differ by 150,000 ≤
        // 200,000. Thumbnail mode skips this.
        if (
            (mode == FrameProviderMode.PREVIEW || mode == FrameProviderMode.EXPORT) &&
            !forceSeekThisCall
        ) {
            val renderable = lastRenderableFrameByAsset[info.assetPath]
            if (renderable != null) {
                val (renderableFrame, renderablePtsUs) = renderable
                if (renderablePtsUs - sourceTimeUs in 0L..decodeBudget.cacheAheadToleranceUs &&
                    renderableFrame.textureId != 0
                ) {
                    if (decoder.isTextureValid(renderableFrame.textureId)) {
                        return renderableFrame
                    }
                    invalidateStaleDecoderTexture(cacheKey, info.assetPath)
                }
            }
        }

        // -1 also covers keys never decoded or cleared by a seek, reset or stale texture.
        val lastDecodedUs = lastDecodedTimeByAsset[info.assetPath] ?: -1L
        // Seek when nothing was decoded yet, for static decoders, when the target is too far
        // ahead or behind the last decoded frame, or when a later sync frame lies far enough ahead.
        val gap = sourceTimeUs - lastDecodedUs
        // Example at 1x preview: last 1,000,000, target 3,100,000 is 2,100,000 ahead and seeks;
        // target 960,000 is 40,000 behind, within the 50,000 tolerance, so it decodes forward. A
        // static decoder seeks on every call.
        val needsSeek = lastDecodedUs < 0 ||
            decoder.isStatic ||
            gap >= earlySeekThresholdUs ||
            gap < -backwardSeekToleranceUs ||
            shouldJumpForwardViaSyncIndex(
                mode, info.assetPath, lastDecodedUs, sourceTimeUs, decodeBudget.nominalSourceFrameUs
            )
        // Lag is zero when the position is unknown or the target is behind, so only forward
        // distance widens the budget.
        val lagUs =
            if (lastDecodedUs >= 0) (sourceTimeUs - lastDecodedUs).coerceAtLeast(0L) else 0L
        val effectiveDecodeAttempts = calculateEffectiveDecodeAttemptLimit(
            mode = mode,
            decodeAttemptLimit = decodeBudget.decodeAttemptLimit,
            nominalSourceFrameUs = decodeBudget.nominalSourceFrameUs,
            lagUs = lagUs,
            needsSeek = needsSeek,
            useTransitionBudget = useTransitionBudget,
            maxPreviewCatchUpFrames = this.maxPreviewCatchUpFrames
        )

        // After the seek the position is unknown; if no frame is decoded below it stays -1 and the
        // next call seeks again.
        if (needsSeek) {
            if (!decoder.isStatic) {
                Logger.d(
                    TAG,
                    "Seeking decoder: trackID=$trackId, assetPath=${info.assetPath}, from=$lastDecodedUs to=$sourceTimeUs"
                )
            }
            // Seek mode 2 for fast preview and scrubbing, 0 otherwise.
            val seekMode = if (isFastPreview || scrubbing.get()) 2 else 0
            decoder.seekTo(sourceTimeUs, seekMode)
            // The seek consumes the forced seek and invalidates the last decoded position.
            forceSeekOnNextDecodeByAsset.remove(info.assetPath)
            lastDecodedTimeByAsset[info.assetPath] = -1L
        }

        // bestFrame is the closest frame with a non-zero texture seen so far; decodedFrame is the
        // accepted result.
        var bestFrame: VideoFrame? = null
        var decodedFrame: VideoFrame? = null
        var lastDecodedPtsUs = -1L
        var bestPtsErrorUs = Long.MAX_VALUE
        var attempts = 0
        var skippedFrameCount = 0
        // The deadline is copied to the decoder each call, so decodeFrame sees the current value.
        decoder.decodeDeadlineNs = decodeDeadlineNs
        while (attempts < effectiveDecodeAttempts) {
            // Wall-clock deadline: a tick that can't reach target inside its budget
            // breaks with current state, holding the best frame so far instead of
            // continuing to decode.
            val nowNs = decodeDeadlineNs
            // Zero or negative disables the check; when it fires, the loop exits and the fallbacks
            // below supply the frame.
            if (nowNs > 0L && System.nanoTime() >= nowNs) {
                Logger.w(
                    TAG,
                    "Decode wall-clock deadline hit: asset=${info.assetPath.substringAfterLast('/')}, attempts=$attempts, sourceTime=$sourceTimeUs → 用兜底帧"
                )
                break
            }

            val frameFromDecoder = try {
                // The callback returns true for every thumbnail frame and, in fast or transition
                // preview, during the last four attempts while nothing within match tolerance has
                // been seen; otherwise true only when the PTS is no earlier than the target minus
                // match tolerance, e.g. ≥ 983,334 for target 1,000,000 at 16,666.
                decoder.decodeFrame(onFrameReadyCheck@{ ptsUs ->
                    if (isFastPreview || (mode == FrameProviderMode.PREVIEW && useTransitionBudget)) {
                        if (attempts >= effectiveDecodeAttempts - 4 &&
                            bestPtsErrorUs > decodeBudget.matchToleranceUs
                        ) {
                            return@onFrameReadyCheck true
                        }
                    }
                    if (mode == FrameProviderMode.THUMBNAIL) return@onFrameReadyCheck true
                    ptsUs >= (sourceTimeUs - decodeBudget.matchToleranceUs)
                })
            } catch (e: Exception) {
                // Export and thumbnail propagate decode errors; preview logs them and continues.
                if (mode != FrameProviderMode.PREVIEW) throw e
                Logger.e(
                    TAG,
                    "Decode frame failed: trackID=$trackId, relativeTime=$relativeTimeUs, sourceTime=$sourceTimeUs",
                    e
                )
                null
            }
            val frame = frameFromDecoder

            if (frame == null) {
                // 手动提取帧耗尽时，检查是否存在可延伸到未来的合法缓存帧。
                if (bestFrame == null && extendLastFrameOnEos) {
                    // Returns the segment's cached frame only when nothing usable was decoded yet;
                    // this early return leaves the last decoded time and caches unchanged.
                    val cached = frameCache[cacheKey]?.first
                    if (cached != null && cached.textureId != 0) {
                        Logger.d(TAG, "Returning cached frame at EOS for trackID=$trackId")
                        return cached
                    }
                }
                break
            }

            // Set for zero-texture frames too, so the decoder position advances even when nothing
            // renderable came out.
            lastDecodedPtsUs = frame.presentationTimeStamp

            val errorUs = abs(lastDecodedPtsUs - sourceTimeUs)

            // Zero-texture frames are counted for the trace log and never become bestFrame.
            if (frame.textureId == 0) {
                skippedFrameCount++
            }
            if (frame.textureId != 0 && errorUs < bestPtsErrorUs) {
                // Only consider valid frames (textureId != 0) for best frame
                bestFrame = frame
                bestPtsErrorUs = errorUs
            }
            // Export accepts the first frame with a non-zero texture whatever its error; other
            // modes accept one within match tolerance. Frames before the target cost an attempt
            // and continue. Past the target by more than one step, a closer best frame no more
            // than one step early wins. Example at 1x: target 1,000,000, frame 966,667 continues;
            // frame 1,050,000 loses to 966,667.
            if ((mode != FrameProviderMode.EXPORT || frame.textureId == 0) &&
                (frame.textureId == 0 || errorUs >= decodeBudget.matchToleranceUs)
            ) {
                if (lastDecodedPtsUs < sourceTimeUs) {
                    attempts++
                    continue
                }
                // Past the target: prefer an earlier, closer valid frame if one was seen.
                if (frame.textureId == 0 || lastDecodedPtsUs > sourceTimeUs + decodeBudget.previewSourceStepUs) {
                    val best = bestFrame
                    if (best != null) {
                        val bestPtsUs = best.presentationTimeStamp
                        if (abs(bestPtsUs - sourceTimeUs) < errorUs &&
                            bestPtsUs >= sourceTimeUs - decodeBudget.previewSourceStepUs
                        ) {
                            decodedFrame = best
                            break
                        }
                    }
                    if (frame.textureId == 0) {
                        attempts++
                        continue
                    }
                }
            }

            decodedFrame = frame
            break
        }

        // Only runs when at least one frame, even without a texture, was decoded in this call.
        if (lastDecodedPtsUs >= 0) {
            lastDecodedTimeByAsset[info.assetPath] = lastDecodedPtsUs
            // Record the first reachable PTS only after a seek whose first frame landed well past
            // the requested time; the smallest value is kept.
            if (needsSeek &&
                shouldRecordFirstReachable(
                    sourceTimeUs,
                    lastDecodedPtsUs,
                    decodeBudget.cacheAheadToleranceUs
                )) {
                val current = firstReachablePtsBySegment[cacheKey]
                if (current == null || lastDecodedPtsUs < current) {
                    firstReachablePtsBySegment[cacheKey] = lastDecodedPtsUs
                }
            }
        }

        // Fall back to the closest valid frame seen when no frame was accepted.
        if (decodedFrame == null && bestFrame != null) {
            decodedFrame = bestFrame!!
            Logger.d(
                TAG, "Using best frame: trackID=$trackId, relativeTime=$relativeTimeUs, " +
                        "sourceTime=$sourceTimeUs, bestFrameTime=${bestFrame?.presentationTimeStamp}, " +
                        "error=${bestPtsErrorUs}"
            )
        }

        // Otherwise fall back to the last renderable frame of the asset if it lags by less than
        // the allowed window (wider for transitions and export).
        if (decodedFrame == null) {
            val fallbackCachedFrame = when (mode) {
                FrameProviderMode.PREVIEW,
                FrameProviderMode.EXPORT -> lastRenderableFrameByAsset[info.assetPath]
                else -> null
            }

            // Transitions allow max(500,000, twice cache-ahead), export 1,000,000 and normal
            // preview the cache-ahead tolerance, e.g. 200,000 at 1x; lag counts in both
            // directions.
            fallbackCachedFrame?.let { (candidate, lastDecodedUsAtFallback) ->
                val maxFallbackLagUs = if (useTransitionBudget) {
                    max(500_000L, decodeBudget.cacheAheadToleranceUs * 2L)
                } else {
                    if (mode == FrameProviderMode.EXPORT) {
                        1_000_000L
                    } else {
                        decodeBudget.cacheAheadToleranceUs
                    }
                }
                val fallbackLagUs = abs(sourceTimeUs - lastDecodedUsAtFallback)
                // Texture validity is checked here only for static decoders; other decoders'
                // candidates are accepted on id and lag alone.
                if (candidate.textureId != 0 &&
                    fallbackLagUs <= maxFallbackLagUs &&
                    !(decoder.isStatic && !decoder.isTextureValid(candidate.textureId))
                ) {
                    Logger.d(
                        TAG,
                        "Using fallback frame: trackID=$trackId, relativeTime=$relativeTimeUs, " +
                            "sourceTime=$sourceTimeUs, fallbackTime=$lastDecodedUsAtFallback, " +
                            "lagUs=$fallbackLagUs, secondary=$isSecondary"
                    )
                    decodedFrame = candidate
                }
            }
        }

        if (decodedFrame == null) {
            Logger.w(
                TAG,
                "No frame found from decoder: trackID=$trackId, relativeTime=$relativeTimeUs, sourceTime=$sourceTimeUs, " +
                    "lastDecoded=${lastDecodedTimeByAsset[info.assetPath]}, attempts=$attempts/$effectiveDecodeAttempts, " +
                    "transition=$isTransitionFrame, secondary=$isSecondary"
            )
        }

        // FastPreviewTrace: log the decode when it sought, missed, was slow (>=16ms),
        // skipped frames, or the asset still has trace budget left after a seek.
        if (isFastPreview) {
            // A seek or a first decode on the key resets the budget to five, so up to five
            // following decodes are logged even when fast and on target.
            if (needsSeek) fastPreviewTraceBudgetByAsset[info.assetPath] = AtomicInteger(5)
            else if (lastDecodedUs < 0L) fastPreviewTraceBudgetByAsset[info.assetPath] = AtomicInteger(5)

            val elapsedNs = System.nanoTime() - decodeStartNs
            // A decode taking 16ms or more counts as slow.
            val slow = elapsedNs >= 16_000_000L
            val hadBacklog = skippedFrameCount > 0
            val traceBudget = fastPreviewTraceBudgetByAsset[info.assetPath]
            val hasBudget = traceBudget != null && traceBudget.get() > 0
            if (slow || hadBacklog || needsSeek || hasBudget || decodedFrame == null) {
                val elapsedMs = elapsedNs / 1_000_000.0
                val gap = if (lastDecodedUs >= 0) sourceTimeUs - lastDecodedUs else Long.MIN_VALUE
                val bestPtsLog = bestFrame?.presentationTimeStamp ?: -1L
                val finalPtsLog = decodedFrame?.presentationTimeStamp ?: -1L
                Logger.d(
                    TAG,
                    "FastPreview decode: trackID=$trackId, speed=$currentSpeed, needsSeek=$needsSeek, " +
                        "forceTrace=$hasBudget, attempts=$attempts/${decodeBudget.decodeAttemptLimit}, " +
                        "skipped=$skippedFrameCount, effectiveAttempts=$effectiveDecodeAttempts, " +
                        "transition=$isTransitionFrame, secondary=$isSecondary, " +
                        "lagBeforeUs=$gap, earlySeekThresholdUs=$earlySeekThresholdUs, " +
                        "sourceTime=$sourceTimeUs, lastDecodedBefore=$lastDecodedUs, " +
                        "lastDecodedAfter=$lastDecodedPtsUs, bestPts=$bestPtsLog, resultPts=$finalPtsLog, " +
                        "costMs=$elapsedMs"
                )
                if (hasBudget && traceBudget != null) {
                    traceBudget.decrementAndGet()
                }
            }
        }

        // A frame with a non-zero texture is stored both for the segment and as the key's last
        // renderable frame, including a reused fallback frame under its own PTS.
        val resultFrame = decodedFrame ?: bestFrame
        if (resultFrame != null) {
            val resultPtsUs = resultFrame.presentationTimeStamp
            if (resultFrame.textureId != 0) {
                frameCache[cacheKey] = Pair(resultFrame, resultPtsUs)
                lastRenderableFrameByAsset[info.assetPath] = Pair(resultFrame, resultPtsUs)
            }
        } else {
            Logger.d(TAG, "Frame found: none")
        }

        return resultFrame
    }

    /**
     * Drops the segment's cached frame and the key's renderable frame and position, so the next
     * decode seeks; the forced-seek flag also bypasses both caches until that seek runs.
     */
    private fun invalidateStaleDecoderTexture(cacheKey: CacheKey, assetPath: String) {
        frameCache.remove(cacheKey)
        lastRenderableFrameByAsset.remove(assetPath)
        lastDecodedTimeByAsset.remove(assetPath)
        forceSeekOnNextDecodeByAsset.add(assetPath)
    }

    /**
     * Read whenever a seek runs, so it affects seeks made while the flag is set.
     */
    override fun setScrubbing(value: Boolean) {
        scrubbing.set(value)
    }

    /**
     * Values below 1 are raised to 1; at use the hint is further floored at
     * previewFrameIntervalUs.
     */
    fun updatePreviewSeekIntervalHintUs(timeUs: Long) {
        previewSeekIntervalHintUs.set(timeUs.coerceAtLeast(1L))
    }
}
