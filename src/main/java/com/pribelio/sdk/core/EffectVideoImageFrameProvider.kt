/*
 * Serves frames for image, image-sequence, video and PAG effects by routing each effect occurrence
 * through one SharedDecoderFrameProvider as a virtual single-layer track with a negative track ID.
 * Decoders are shared per asset key, while contexts (track ID, virtual layer, instruction) are
 * kept per context key, which is the asset key or, for PAG, the asset key plus the effect's
 * identity. The first getFrame for a context creates the decoder and context and then rebuilds the
 * shared provider; later calls only map the position and decode. Per-track last-good frames and
 * bail counts let a repeatedly failing effect fall back to its previous frame, and release or
 * releaseAssets drop this state and rebuild the provider.
 */
package com.pribelio.sdk.core

import android.graphics.RectF
import com.pribelio.sdk.composition.AVCompositionTrackSegment
import com.pribelio.sdk.composition.AVMediaType
import com.pribelio.sdk.composition.BlendMode
import com.pribelio.sdk.composition.TransitionInfo
import com.pribelio.sdk.composition.VideoBackground
import com.pribelio.sdk.decoder.AdaptiveVideoDecoder
import com.pribelio.sdk.decoder.ImageVideoDecoder
import com.pribelio.sdk.decoder.PAGVideoDecoder
import com.pribelio.sdk.decoder.VideoDecoder
import com.pribelio.sdk.effects.Effect
import com.pribelio.sdk.effects.EffectPagVideo
import com.pribelio.sdk.effects.EffectVideoImage
import com.pribelio.sdk.utils.Logger
import com.pribelio.sdk.utils.MD5Utils
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger

/**
 * Shared provider for EffectVideoImage (image sequences and single videos/PAG).
 * Manages effect decoders and encapsulates their frame fetching and lifecycle.
 */
class EffectVideoImageFrameProvider(private val renderEngine: RenderEngine) {

    /**
     * Rebuilt from scratch by updateEffectFrameProvider whenever contexts or decoders change, and
     * null while no decoder exists.
     */
    private var effectFrameProvider: SharedDecoderFrameProvider? = null
    /**
     * Keyed by asset key; one decoder serves every context of that asset, and this class releases
     * it.
     */
    private val effectDecoders = ConcurrentHashMap<String, VideoDecoder>()
    /**
     * Context key to virtual track ID; an entry here makes ensureEffectDecoderAndProvider return
     * early for that context.
     */
    private val effectContextKeyToTrackID = ConcurrentHashMap<String, Int>()
    /**
     * Context key to asset key, used to find an asset's contexts on release and to pick the
     * decoder for each segment.
     */
    private val contextKeyToAssetKey = ConcurrentHashMap<String, String>()
    /**
     * Each new context takes the current value and then decrements it, so the first gets -1000 and
     * the next -1001; release resets it.
     */
    private val nextEffectTrackID = AtomicInteger(INITIAL_EFFECT_TRACK_ID)
    /**
     * Read only when a decoder is created, so changing it does not affect decoders that already
     * exist.
     */
    var maxTextureSize: RenderSize? = null

    private data class EffectContext(
        val trackID: Int,
        val decoder: VideoDecoder,
        val virtualLayer: VideoCompositionLayerInstruction,
        val virtualInstruction: MutableVirtualInstruction
    )

    /**
     * A hit here is the fast path in getFrame; a miss triggers context creation.
     */
    private val effectContextCache = ConcurrentHashMap<String, EffectContext>()

    /** Last decoded frame per track; returned by the skip-decode fast path and when a decode
     * yields no frame. */
    private val lastGoodFrameByTrack = ConcurrentHashMap<Int, VideoFrame>()
    /** Consecutive decodes per track that yielded no frame; at the threshold the effect keeps
     * showing its last good frame without decoding. */
    private val decodeBailCountByTrack = ConcurrentHashMap<Int, Int>()

    /**
     * Single-layer instruction for one virtual track; only timeRange changes, and getFrame sets it
     * to the effect range before every decode.
     */
    private class MutableVirtualInstruction(
        private val trackID: Int,
        private val layer: VideoCompositionLayerInstruction
    ) : VideoCompositionInstruction {
        override var timeRange: TimeRange = TimeRange(0, 0)
        override val requiredSourceTrackIDs: List<Int> = listOf(trackID)
        override val layers: List<VideoCompositionLayerInstruction> = listOf(layer)
        override val containsTweening: Boolean = false
        override val background: VideoBackground? = null
        override val backgroundColor: Int = 0
        override val enablePostProcessing: Boolean = false
        override val globalEffects: List<Effect> = emptyList()
    }

    companion object {
        private const val INITIAL_EFFECT_TRACK_ID = -1000
        private val IMAGE_EXTENSIONS = setOf("jpg", "jpeg", "png", "bmp", "webp", "gif")
        /**
         * Target range given to every segment so that the effect track covers any requested time.
         */
        private val LARGE_TIME_RANGE = TimeRange(0, Long.MAX_VALUE / 2)
        /**
         * Used as the segment length when a decoder reports a non-positive or Long.MAX_VALUE
         * duration.
         */
        private const val DEFAULT_IMAGE_DURATION_US = 3_000_000L

        /**
         * Per-frame wall-clock deadline for effect (PAG) decoding.
         */
        private const val EFFECT_DECODE_BUDGET_NS = 1_200_000_000L // 1.2 seconds

        /** Decodes without a frame before an effect degrades to the skip-decode fast path. */
        private const val SKIP_DECODE_AFTER_BAILS = 2
    }

    /**
     * Takes the text after the last dot in lowercase, so "dir/A.PNG" gives "png" and matches,
     * while a path without a dot gives "" and never matches.
     */
    private fun isImageFile(path: String): Boolean {
        val ext = path.substringAfterLast('.', "").lowercase(Locale.ROOT)
        return ext in IMAGE_EXTENSIONS
    }

    /**
     * Sequences are keyed by a hash of all paths joined with "|"; single assets use the path
     * itself, so an empty path yields an empty key and getFrame returns null.
     */
    internal fun assetKeyFor(effect: EffectVideoImage): String =
        if (effect.paths.size > 1) MD5Utils.md5(effect.paths.joinToString("|")) else effect.path

    fun getFrame(effect: EffectVideoImage, effectRange: TimeRange, position: Long, sourceFrame: VideoFrame? = null): VideoFrame? {
        val assetKey = assetKeyFor(effect)
        if (assetKey.isEmpty()) return null

        val isPAG = effect is EffectPagVideo
        // PAG effects get one context per effect instance, so two PAG effects on the same file
        // share a decoder but keep separate tracks, callbacks and fallback state; other effects
        // share one context per asset.
        val contextKey = if (isPAG) "${assetKey}_${System.identityHashCode(effect)}" else assetKey

        // Fast path: reuse cached decoder/context
        var ctx = effectContextCache[contextKey]
        if (ctx == null) {
            // Slow path: create decoder if needed (only on first frame of this effect)
            ensureEffectDecoderAndProvider(effect, assetKey, contextKey)
            ctx = effectContextCache[contextKey] ?: return null
        }

        val effectVideoInfo = ctx.decoder.videoInfo ?: return null
        val effectVideoDuration = effectVideoInfo.duration
        // Loops when the effect is shorter than its range: duration 2_000_000, range 5_000_000 and
        // position 4_500_000 give 500_000. Otherwise the position is clamped to 0..duration, and
        // an unbounded duration always maps to 0.
        val frameTimeMs = when {
            effectVideoDuration > 0 && effectVideoDuration < effectRange.duration && effectVideoDuration != Long.MAX_VALUE -> {
                position % effectVideoDuration
            }
            effectVideoDuration != Long.MAX_VALUE -> {
                position.coerceIn(0, effectVideoDuration)
            }
            else -> 0L
        }

        val provider = effectFrameProvider ?: return null

        var renderedFrame: VideoFrame? = null
        // The PAG callbacks and source frame are attached only for this call and detached on every
        // return path after the decode.
        if (isPAG && ctx.decoder is PAGVideoDecoder) {
            val pagDecoder = ctx.decoder as PAGVideoDecoder
            val pagEffect = effect as EffectPagVideo
            pagDecoder.onPAGReplacement = pagEffect.onPAGReplacement
            pagDecoder.onDecodePag = pagEffect.onDecodePag
            pagDecoder.currentSourceFrame = sourceFrame
        }
        ctx.virtualInstruction.timeRange = effectRange

        val trackID = ctx.trackID
        var lastGood = lastGoodFrameByTrack[trackID]
        val bailCount = decodeBailCountByTrack[trackID] ?: 0
        // After two consecutive decodes with no frame, a track with a previous frame stops
        // decoding. Its bail count is reset only by a successful decode, so it stays degraded
        // until its context is released. With no previous frame, decoding still runs.
        if (bailCount >= SKIP_DECODE_AFTER_BAILS && lastGood != null) {
            // Degraded effect: keep showing the last good frame and skip the decode.
            renderedFrame = lastGood
            if (isPAG && ctx.decoder is PAGVideoDecoder) {
                val pagDecoder = ctx.decoder as PAGVideoDecoder
                pagDecoder.currentSourceFrame = null
                pagDecoder.onPAGReplacement = null
                pagDecoder.onDecodePag = null
            }
            return renderedFrame
        }

        // Bounds this decode by wall-clock time; the finally block clears the deadline even if
        // getFrames throws.
        provider.decodeDeadlineNs = System.nanoTime() + EFFECT_DECODE_BUDGET_NS
        val frames = try {
            provider.getFrames(ctx.virtualInstruction, frameTimeMs, FrameProviderMode.PREVIEW)
        } finally {
            provider.decodeDeadlineNs = 0L
        }

        if (isPAG && ctx.decoder is PAGVideoDecoder) {
            val pagDecoder = ctx.decoder as PAGVideoDecoder
            pagDecoder.currentSourceFrame = null
            pagDecoder.onPAGReplacement = null
            pagDecoder.onDecodePag = null
        }

        // The provider returns frames keyed by track ID, and this instruction requests only this
        // context's track.
        val resultFrame = frames[trackID]
        if (resultFrame != null) {
            lastGoodFrameByTrack[trackID] = resultFrame
            decodeBailCountByTrack[trackID] = 0
            lastGood = resultFrame
        } else {
            // No frame decoded: count it toward the degradation threshold.
            decodeBailCountByTrack[trackID] = (decodeBailCountByTrack[trackID] ?: 0) + 1
        }
        // A failed decode still yields the last good frame, and null only when the track has never
        // produced one.
        renderedFrame = resultFrame ?: lastGood

        return renderedFrame
    }

    /**
     * Closes the provider first, then the decoders. The provider is built not to release decoders,
     * so they are released here, and track IDs restart at -1000.
     */
    fun release() {
        effectFrameProvider?.release()
        effectFrameProvider = null
        effectContextCache.clear()
        effectContextKeyToTrackID.clear()
        contextKeyToAssetKey.clear()
        lastGoodFrameByTrack.clear()
        decodeBailCountByTrack.clear()
        for (decoder in effectDecoders.values) {
            decoder.release()
        }
        effectDecoders.clear()
        nextEffectTrackID.set(INITIAL_EFFECT_TRACK_ID)
    }

    /**
     * Releases every asset that currently has a decoder and is not in the given set.
     */
    internal fun releaseAssetsExcept(activeAssetKeys: Set<String>) {
        releaseAssets(effectDecoders.keys.filterNot { it in activeAssetKeys })
    }

    /**
     * Empty keys are dropped and duplicates collapse. For each asset, every context mapped to it
     * is removed together with its track's frame state, and then its decoder is released. The
     * provider is rebuilt only if something was removed.
     */
    internal fun releaseAssets(assetKeys: Collection<String>) {
        val targetAssets = assetKeys.filter { it.isNotEmpty() }.toSet()
        if (targetAssets.isEmpty()) return

        var didRemove = false
        for (assetKey in targetAssets) {
            // Contexts are found by scanning all mappings, because several contexts (PAG
            // instances) can share one asset.
            val contextKeys = contextKeyToAssetKey.entries
                .filter { it.value == assetKey }
                .map { it.key }

            for (contextKey in contextKeys) {
                effectContextKeyToTrackID.remove(contextKey)?.let { trackID ->
                    lastGoodFrameByTrack.remove(trackID)
                    decodeBailCountByTrack.remove(trackID)
                }
                contextKeyToAssetKey.remove(contextKey)
                effectContextCache.remove(contextKey)
                didRemove = true
            }

            effectDecoders.remove(assetKey)?.let {
                it.release()
                didRemove = true
            }
        }

        if (didRemove) {
            updateEffectFrameProvider()
            Logger.d("EffectVideoImageFrameProvider", "Released expired effect assets: ${targetAssets.size}")
        }
    }

    /**
     * Safe to call repeatedly for the same context key: an existing track ID means the context is
     * already set up.
     */
    private fun ensureEffectDecoderAndProvider(effect: EffectVideoImage, assetKey: String, contextKey: String) {
        if (effectContextKeyToTrackID.containsKey(contextKey)) return

        // Only the asset decoder is shared by key (1 decoder per asset).
        // Each occurrence (context key) gets its own trackID.
        val effectDecoder = getOrCreateEffectDecoder(effect, assetKey)
        // With no decoder, no context is stored, so the next getFrame for this effect takes the
        // slow path and tries again.
        if (effectDecoder == null) return

        val effectTrackID = effectContextKeyToTrackID.getOrPut(contextKey) { nextEffectTrackID.getAndDecrement() }
        contextKeyToAssetKey[contextKey] = assetKey

        val virtualLayer = object : VideoCompositionLayerInstruction {
            override val trackID: Int = effectTrackID
            override val transform: Transform = Transform.IDENTITY
            override val opacity: Float = 1.0f
            override val cropRectangle: RectF? = null
            override val blendMode: BlendMode = BlendMode.NORMAL
            override val effects: List<Effect> = emptyList()
            override val segment: AVCompositionTrackSegment? = null
            override val transitionInfo: TransitionInfo? = null
            override val trackEffects: List<Effect> = emptyList()
        }
        val virtualInstruction = MutableVirtualInstruction(effectTrackID, virtualLayer)
        // The context is cached before the provider is rebuilt, so the rebuild sees its track
        // mapping and the next getFrame takes the fast path.
        effectContextCache[contextKey] = EffectContext(effectTrackID, effectDecoder, virtualLayer, virtualInstruction)

        updateEffectFrameProvider()
    }

    /**
     * Builds a sequence decoder only for more than one path with a positive frame interval;
     * otherwise it decodes effect.path alone. A decoder that fails to initialize is released and
     * not cached, so a later call retries it.
     */
    private fun getOrCreateEffectDecoder(effect: EffectVideoImage, assetKey: String): VideoDecoder? {
        effectDecoders[assetKey]?.let { return it }
        val decoder: VideoDecoder = if (effect.paths.size > 1 && effect.frameInterval > 0) {
            // Multi-image: create ImageVideoDecoder with all paths and frame interval
            ImageVideoDecoder(renderEngine, effect.paths, effect.frameInterval, maxTextureSize).also {
                try {
                    it.initialize()
                } catch (e: Exception) {
                    Logger.e("EffectVideoImageFrameProvider", "Failed to initialize sequence decoder", e)
                    it.release()
                    return null
                }
            }
        } else {
            val path = effect.path
            if (path.isEmpty()) return null
            val mediaType = if (isImageFile(path)) AVMediaType.IMAGE else AVMediaType.VIDEO
            // The PAG check on the extension comes first; other paths become a still image or a
            // video according to isImageFile.
            val createdDecoder = if (path.endsWith(".pag", ignoreCase = true)) {
                PAGVideoDecoder(renderEngine, path)
            } else {
                when (mediaType) {
                    AVMediaType.IMAGE -> ImageVideoDecoder(renderEngine, listOf(path), 0L, maxTextureSize)
                    AVMediaType.VIDEO -> AdaptiveVideoDecoder(renderEngine, path, maxTextureSize)
                    else -> return null
                }
            }
            try {
                createdDecoder.initialize()
            } catch (e: Exception) {
                Logger.e("EffectVideoImageFrameProvider", "Failed to initialize effect decoder for path: $path", e)
                createdDecoder.release()
                return null
            }
            createdDecoder
        }

        effectDecoders[assetKey] = decoder
        return decoder
    }

    /**
     * Rebuilds the shared provider with one segment per context whose asset decoder exists and
     * reports video info, mapping source 0..duration onto the large target range.
     */
    private fun updateEffectFrameProvider() {
        if (effectDecoders.isEmpty()) {
            effectFrameProvider?.release()
            effectFrameProvider = null
            return
        }

        val segments = effectContextKeyToTrackID.mapNotNull { (contextKey, trackID) ->
            val assetKey = contextKeyToAssetKey[contextKey] ?: return@mapNotNull null
            val decoder = effectDecoders[assetKey] ?: return@mapNotNull null
            val coreDuration = decoder.videoInfo?.duration ?: return@mapNotNull null
            // For example, a still image reporting 0 or an unbounded duration gets a 3_000_000
            // segment.
            val effectiveDuration = if (coreDuration <= 0 || coreDuration == Long.MAX_VALUE) {
                DEFAULT_IMAGE_DURATION_US
            } else {
                coreDuration
            }
            val segmentInfo = SegmentInfo(
                assetKey,
                sourceTimeRange = TimeRange(0, effectiveDuration),
                targetTimeRange = LARGE_TIME_RANGE
            )
            trackID to segmentInfo
        }

        // The old provider is released before the new one is built; decoders survive this because
        // it is told not to release them.
        effectFrameProvider?.release()
        effectFrameProvider = null

        // Passes the live decoder map, so the provider sees the same instances that this class
        // owns and releases.
        val decoderMap = effectDecoders

        effectFrameProvider = SharedDecoderFrameProvider(
            decodersByAsset = decoderMap,
            allSegments = segments,
            trackTimeRanges = segments.associate { it.first to it.second.targetTimeRange },
            glHelper = renderEngine.glHelper,
            previewFrameIntervalUs = 33333L,
            releaseDecodersOnRelease = false
        )
    }
}
