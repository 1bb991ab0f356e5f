/*
 * Maps each asset path, plus keys derived from path and track, to a decoder for the render engine,
 * and hands back the decoders that drop out of that map. prepareDecoders rebuilds the whole map on
 * each call. It first gives every subtitle track one shared decoder. It then gives each remaining
 * asset a GIF decoder or a pooled image or video wrapper, and finally adds per-track cursor
 * entries for video assets. The pooled wrappers draw on two VideoDecoderPool instances. The render
 * size each pool was last built for is remembered, and a change forces new entries. releaseAll
 * tears all of this down and clears the remembered sizes, so the next prepareDecoders call starts
 * from nothing.
 */
package com.pribelio.sdk.composition

import com.pribelio.sdk.core.RenderEngine
import com.pribelio.sdk.core.RenderSize
import com.pribelio.sdk.core.SharedDecoderFrameProvider
import com.pribelio.sdk.core.VideoComposition
import com.pribelio.sdk.decoder.AdaptiveVideoDecoder
import com.pribelio.sdk.decoder.FFmpegVideoDecoder
import com.pribelio.sdk.decoder.GIFDecoder
import com.pribelio.sdk.decoder.ImageVideoDecoder
import com.pribelio.sdk.decoder.MediaCodecVideoDecoder
import com.pribelio.sdk.decoder.SubtitleVideoDecoder
import com.pribelio.sdk.decoder.VideoDecoder
import com.pribelio.sdk.lua.LuaContextManager
import com.pribelio.sdk.utils.Logger

/**
 * 渲染图源 decoder 容器 + 创建策略
 *
 * 按 AVAsset.type 分支创建 decoder:
 * - SUBTITLE → 每个字幕 track 一个 [SubtitleVideoDecoder],该 track 所有段 asset 映射到同一 decoder
 * - GIF IMAGE → [GIFDecoder]
 * - IMAGE → [ImageVideoDecoder],经图片 LRU 池 [PooledVideoDecoder] 延迟创建
 * - 其他 → 按 decoderType 选 [FFmpegVideoDecoder] / [MediaCodecVideoDecoder] / [AdaptiveVideoDecoder],
 *   经视频 LRU 池延迟创建
 */
class DecoderManager(
    private val renderEngine: RenderEngine,
    private val videoPoolMaxAlive: Int = DEFAULT_VIDEO_POOL_MAX_ALIVE,
    private val imagePoolMaxAlive: Int = DEFAULT_IMAGE_POOL_MAX_ALIVE,
    private val forceDecoderType: AVDecoderType? = null,
) {

    /**
     * Default pool capacities, used when the constructor gets no explicit value.
     */
    companion object {
        const val DEFAULT_IMAGE_POOL_MAX_ALIVE = 8
        const val DEFAULT_VIDEO_POOL_MAX_ALIVE = 6
        const val MAX_VIDEO_POOL_MAX_ALIVE = 8
    }

    /**
     * Size the video pool entries were last built for. It is null before the first prepare and
     * after releaseAll, and null counts as reusable for any size.
     */
    private var videoPoolRenderSize: RenderSize? = null
    private var imagePoolRenderSize: RenderSize? = null
    /**
     * Width and height the cached subtitle decoders were built for. Any different pair empties
     * subtitleDecoderByTrack before tracks are walked.
     */
    private var subtitleDecoderSize: Pair<Int, Int>? = null

    /** 渲染图源池 —— 全部由 prepareDecoders 按需填入 */
    var videoDecoders: Map<String, VideoDecoder> = emptyMap()
        private set

    /**
     * Every video and cursor wrapper shares videoPool, and every non-GIF image wrapper shares
     * imagePool, so the capacities bound all entries together rather than each one.
     */
    private val videoPool = VideoDecoderPool(videoPoolMaxAlive)
    private val imagePool = VideoDecoderPool(imagePoolMaxAlive)
    /**
     * Keyed by trackID and kept across prepare calls, so a track whose size is unchanged keeps its
     * decoder. Entries here are also values in videoDecoders.
     */
    private val subtitleDecoderByTrack = LinkedHashMap<Int, SubtitleVideoDecoder>()

    /**
     * Returns a factory rather than a decoder, so the pool decides when to build it.
     * forceDecoderType overrides the asset's own type, and any value other than FFMPEG or
     * MEDIA_CODEC yields AdaptiveVideoDecoder.
     */
    private fun videoFactoryFor(size: RenderSize, asset: AVAsset): () -> VideoDecoder {
        val path = asset.path
        val decoderType = forceDecoderType ?: asset.decoderType
        return when (decoderType) {
            AVDecoderType.FFMPEG -> { -> FFmpegVideoDecoder(renderEngine, path, size) }
            AVDecoderType.MEDIA_CODEC -> { -> MediaCodecVideoDecoder(renderEngine, path, size) }
            else -> { -> AdaptiveVideoDecoder(renderEngine, path, size) }
        }
    }

    /**
     * 同步预热各字幕 decoder 的 glyph,失败只记录警告。
     */
    fun prewarmSubtitleGlyphs() {
        // Runs on the caller's thread. Each decoder's failure is caught on its own, so one bad
        // track does not stop prewarming of the rest.
        for (decoder in subtitleDecoderByTrack.values) {
            try { decoder.prewarmGlyphs() } catch (e: Exception) {
                Logger.w("VideoExporter", "Subtitle glyph prewarm failed: ${e.message}", e)
            }
        }
    }

    /**
     * 启动各字幕 decoder 的异步 glyph 预热,失败只记录警告。
     */
    fun startSubtitleGlyphPrewarm() {
        for (decoder in subtitleDecoderByTrack.values) {
            try { decoder.startAsyncPrewarm() } catch (e: Exception) {
                Logger.w("SubtitlePerf", "Subtitle glyph async prewarm failed: ${e.message}", e)
            }
        }
    }

    /**
     * Mirrors startSubtitleGlyphPrewarm over the same decoders, logging rather than throwing on
     * failure.
     */
    fun cancelSubtitleGlyphPrewarm() {
        for (decoder in subtitleDecoderByTrack.values) {
            try { decoder.cancelAsyncPrewarm() } catch (e: Exception) {
                Logger.w("SubtitlePerf", "Subtitle glyph prewarm cancel failed: ${e.message}", e)
            }
        }
    }

    /**
     * 按 asset 列表建立 decoder 映射;字幕/GIF decoder 立即 init 并在 renderEngine.handler 上 prepare。
     *
     * 同尺寸复用当前池;分辨率变化时重建对应池,派生 track cursor 与该分辨率 decoder 一起键控。
     *
     * @param assets 参与预创建的 AVAsset 列表
     * @param composition 提供输出尺寸
     * @param aspectComposition AVMutableComposition 视图;提供时字幕 decoder 按每个 track 的 segments
     *   登记**所有**段 asset 映射到同一个共享 decoder,视频 track 额外登记 preview cursor
     * @return 不再被新映射引用的旧 decoder
     */
    fun prepareDecoders(
        assets: List<AVAsset>,
        composition: VideoComposition,
        aspectComposition: AVMutableComposition?,
    ): List<Any> {
        // Assets sharing a path collapse to the first one, so that asset's type decides which
        // branch handles the path.
        val uniqueAssets = assets.distinctBy { it.path }
        val newVideoDecoders = LinkedHashMap<String, VideoDecoder>()
        val toPrepare = mutableListOf<VideoDecoder>()
        val notUsed = mutableListOf<Any>()
        val renderSize = RenderSize(composition.renderSize.width, composition.renderSize.height)
        // For example, pools built at 1920x1080 and a new size of 1280x720 give false, so every
        // video entry below is rebuilt. A null size, as on the first call, gives true.
        val videoPoolCanReuse = videoPoolRenderSize == null || videoPoolRenderSize == renderSize
        val imagePoolCanReuse = imagePoolRenderSize == null || imagePoolRenderSize == renderSize

        // For example, a.mp4 placed in video tracks 1 and 3 gives {a.mp4: {1, 3}}. With no
        // aspectComposition the map is empty, so no cursor entries are added later.
        val videoTrackIdsByPath = aspectComposition
            ?.tracks
            ?.filter { it.mediaType == AVMediaType.VIDEO }
            ?.flatMap { track -> track.segments.map { it.asset.path to track.trackID } }
            ?.groupBy({ it.first }, { it.second })
            ?.mapValues { it.value.toSet() }
            .orEmpty()

        // Paths already claimed by a subtitle track; the per-asset loop skips them.
        val registeredAssetPaths = mutableSetOf<String>()
        if (aspectComposition != null) {
            val glyphSize = Pair(
                renderSize.width,
                renderSize.height
            )
            // 分辨率变化→清空旧 decoder 重建
            if (subtitleDecoderSize != glyphSize) {
                // Only the cache is emptied here. The old decoders stay in videoDecoders and are
                // returned through notUsed once nothing new maps to them.
                subtitleDecoderByTrack.clear()
                subtitleDecoderSize = glyphSize
            }
            val seenTrackIds = mutableSetOf<Int>()
            for (track in aspectComposition.tracks.filter { it.mediaType == AVMediaType.SUBTITLE }) {
                seenTrackIds.add(track.trackID)
                var decoder = subtitleDecoderByTrack[track.trackID]
                Logger.i(
                    "SubtitlePerf",
                    "prepareDecoders track=${track.trackID} ${if (decoder != null) "REUSE" else "CREATE"} decoder"
                )
                if (decoder == null) {
                    val newDecoder = SubtitleVideoDecoder(
                        renderEngine,
                        track,
                        renderSize.width,
                        renderSize.height
                    )
                    // If initialize throws, decoder stays null and none of this track's segment
                    // paths are registered. A SUBTITLE asset with such a path then reaches the
                    // throw in the per-asset loop.
                    try {
                        newDecoder.initialize()
                        subtitleDecoderByTrack[track.trackID] = newDecoder
                        toPrepare.add(newDecoder)
                        decoder = newDecoder
                    } catch (e: Exception) {
                        Logger.w(
                            "VideoExporter",
                            "Subtitle decoder init failed for track ${track.trackID}: " +
                                "${e.javaClass.simpleName}: ${e.message}",
                            e
                        )
                        newDecoder.release()
                    }
                }
                // Each segment gets a track-specific key plus its bare path. putIfAbsent lets the
                // first track win the bare path when two tracks share an asset.
                decoder?.let { subtitleDecoder ->
                    track.segments.forEach { seg ->
                        newVideoDecoders[SharedDecoderFrameProvider.subtitleDecoderKey(
                            seg.asset.path,
                            track.trackID
                        )] = subtitleDecoder
                        newVideoDecoders.putIfAbsent(seg.asset.path, subtitleDecoder)
                        registeredAssetPaths.add(seg.asset.path)
                    }
                }
            }
            // track 被移除时清掉已不存在的 subtitleDecoderByTrack 条目
            subtitleDecoderByTrack.keys.retainAll(seenTrackIds)
        }

        for (asset in uniqueAssets) {
            val uri = asset.path
            if (uri in registeredAssetPaths) continue // 已被字幕 track 处理
            val existing = videoDecoders[uri]
            // Non-GIF images follow the image pool size check and non-subtitle, non-image assets
            // follow the video pool check. GIFs and subtitles are never forced to rebuild, so an
            // existing GIF decoder is kept across a size change.
            val shouldRecreate = when {
                asset.type == AVMediaType.IMAGE && !uri.endsWith(".gif", ignoreCase = true) ->
                    !imagePoolCanReuse
                asset.type != AVMediaType.IMAGE && asset.type != AVMediaType.SUBTITLE ->
                    !videoPoolCanReuse
                else -> false
            }
            if (existing != null && !shouldRecreate) {
                // 已有复用
                newVideoDecoders[uri] = existing
                // The "#transB" companion is copied along with its primary, so reusing a path
                // keeps both entries.
                val companionUri = "$uri#transB"
                videoDecoders[companionUri]?.let { newVideoDecoders[companionUri] = it }
                continue
            }
            when (asset.type) {
                AVMediaType.IMAGE -> {
                    if (uri.endsWith(".gif", ignoreCase = true)) {
                        val newDecoder = GIFDecoder(renderEngine, uri)
                        // A GIF that fails to initialize is released and left unmapped, so its
                        // path has no entry in the new map.
                        try {
                            newDecoder.initialize()
                            newVideoDecoders[uri] = newDecoder
                            toPrepare.add(newDecoder)
                        } catch (e: Exception) {
                            Logger.w("VideoExporter", "GIF decoder init failed for ${uri.substringAfterLast('/').take(40)}: ${e.javaClass.simpleName}: ${e.message}", e)
                            newDecoder.release()
                        }
                    } else {
                        newVideoDecoders[uri] = PooledVideoDecoder(
                            imagePool,
                            uri,
                            { ImageVideoDecoder(renderEngine, listOf(uri), 0L, renderSize) },
                            true,
                        )
                    }
                }
                // Any SUBTITLE asset reaching this point had no working track decoder.
                AVMediaType.SUBTITLE -> {
                    // 字幕应已在 aspectComposition.tracks 中登记
                    throw IllegalStateException("Subtitle asset found but not mapped to a track decoder: $uri")
                }
                else -> {
                    // One factory serves both the primary and the "#transB" key, but each key is
                    // its own pool entry, so two decoders can exist for one path.
                    val newFactory = videoFactoryFor(renderSize, asset)
                    newVideoDecoders[uri] = PooledVideoDecoder(videoPool, uri, newFactory)
                    val companionUri = "$uri#transB"
                    newVideoDecoders[companionUri] = PooledVideoDecoder(
                        videoPool,
                        companionUri,
                        newFactory,
                    )
                }
            }
        }

        // Cursor keys are made only for VIDEO assets and only for track IDs found in
        // aspectComposition.
        for (asset in uniqueAssets.filter { it.type == AVMediaType.VIDEO }) {
            val decoderFactory = videoFactoryFor(renderSize, asset)
            val pathTrackIds = videoTrackIdsByPath[asset.path].orEmpty()
            for (trackId in pathTrackIds) {
                val primaryCursor = SharedDecoderFrameProvider.previewCursorKey(asset.path, trackId)
                val secondaryCursor = "$primaryCursor#transB"
                // While the video pool is reusable, an existing cursor entry is carried over;
                // otherwise a fresh wrapper replaces it.
                newVideoDecoders[primaryCursor] = if (videoPoolCanReuse) {
                    videoDecoders[primaryCursor] ?: PooledVideoDecoder(videoPool, primaryCursor, decoderFactory)
                } else {
                    PooledVideoDecoder(videoPool, primaryCursor, decoderFactory)
                }
                newVideoDecoders[secondaryCursor] = if (videoPoolCanReuse) {
                    videoDecoders[secondaryCursor] ?: PooledVideoDecoder(videoPool, secondaryCursor, decoderFactory)
                } else {
                    PooledVideoDecoder(videoPool, secondaryCursor, decoderFactory)
                }
            }
        }

        // Uses identity, not equality. A decoder mapped under several keys is added once, and one
        // still mapped under any new key is kept. The caller gets these back; they are not
        // released here.
        for ((_, decoder) in videoDecoders) {
            if (newVideoDecoders.values.none { it === decoder } && notUsed.none { it === decoder }) {
                notUsed.add(decoder)
            }
        }

        videoDecoders = newVideoDecoders
        // Both sizes are recorded even when no asset of that kind was present.
        videoPoolRenderSize = renderSize
        imagePoolRenderSize = renderSize
        // Counts distinct decoder instances, so a subtitle decoder shared by many keys is counted
        // once.
        val typeCounts = newVideoDecoders.values.toSet()
            .groupingBy { it.javaClass.simpleName }
            .eachCount()
            .entries
            .sortedByDescending { it.value }
            .joinToString(" ") { "${it.key}=${it.value}" }
        Logger.i(
            "VideoExporter",
            "Decoder pool prepared: total=${newVideoDecoders.values.toSet().size} types: " +
                "$typeCounts videoPoolMaxAlive=${videoPool.maxAlive} imagePoolMaxAlive=${imagePool.maxAlive} " +
                "(视频/图片 decoder 已切换为 LRU 池化,真正 init 延迟到首次 decodeFrame)"
        )
        if (toPrepare.isNotEmpty()) {
            // Copies the list that the posted task will walk.
            val warmupDecoders = toPrepare.toList()
            // prepare runs later on the render handler, after this method has returned, and any
            // failure there is logged.
            renderEngine.handler.post {
                warmupDecoders.forEach { decoder ->
                    try {
                        decoder.prepare()
                    } catch (e: Exception) {
                        Logger.w(
                            "VideoExporter",
                            "Decoder prepare failed for ${decoder.javaClass.simpleName}: " +
                                "${e.javaClass.simpleName}: ${e.message}",
                            e
                        )
                    }
                }
            }
        }
        // Holds only decoders from the previous map that the new map no longer references.
        return notUsed
    }

    /**
     * Releases each distinct mapped decoder once, then Lua contexts on the render thread, logging
     * if that fails, then both pools. It then clears the remembered sizes and subtitle cache, so
     * the next prepareDecoders creates every decoder anew.
     */
    fun releaseAll() {
        videoDecoders.values.toSet().forEach { it.release() }
        try {
            renderEngine.runSynchronously {
                LuaContextManager.releaseAll()
            }
        } catch (e: Exception) {
            Logger.e("DecoderManager", "Error releasing Lua contexts", e)
        }
        videoPool.releaseAll()
        imagePool.releaseAll()
        videoPoolRenderSize = null
        imagePoolRenderSize = null
        videoDecoders = emptyMap()
        subtitleDecoderByTrack.clear()
        subtitleDecoderSize = null
    }
}
