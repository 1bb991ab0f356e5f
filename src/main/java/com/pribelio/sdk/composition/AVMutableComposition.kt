package com.pribelio.sdk.composition

import android.graphics.RectF
import com.pribelio.sdk.core.RenderEngine
import com.pribelio.sdk.core.TimeRange
import com.pribelio.sdk.core.Transform
import com.pribelio.sdk.effects.Effect
import com.pribelio.sdk.effects.EffectCopyRelinker
import com.pribelio.sdk.effects.shiftEffectsInPlace
import java.util.concurrent.CopyOnWriteArrayList

/**
 * 可编辑的媒体合成。
 * 包含多条 [AVMutableCompositionTrack]。
 *
 * @see AVMutableCompositionTrack
 */
class AVMutableComposition : Attachment() {

    /**
     * Copy-on-write lets loops here run over a snapshot while tracks are added or removed. tracks
     * exposes this same list read-only.
     */
    private val _tracks = CopyOnWriteArrayList<AVMutableCompositionTrack>()

    /** 轨道列表。 */
    val tracks: List<AVMutableCompositionTrack>
        get() = _tracks

    private var nextTrackId = 1

    /** 全局特效。 */
    val effects: MutableList<Effect> = CopyOnWriteArrayList()

    var background: VideoBackground? = null

    /**
     * 添加可变轨道。
     *
     * @param mediaType 媒体类型
     * @param trackId 可选轨道 ID，若未指定则自动生成
     * @return 新创建的可变轨道
     * @throws IllegalArgumentException 如果 trackId 已存在
     */
    fun addMutableTrack(mediaType: AVMediaType,trackId: Int? = null): AVMutableCompositionTrack {
        // An explicit trackId is used as given. Otherwise the next automatic ID is taken, and it
        // is used up even if the check below fails.
        val actualTrackId = trackId ?: nextTrackId++
        require(_tracks.none { it.trackID == actualTrackId }) {
            "Track with ID $actualTrackId already exists"
        }
        val track = AVMutableCompositionTrack(mediaType,actualTrackId)
        _tracks.add(track)
        // Keeps automatic IDs above every ID in use. After an explicit ID 5, the next automatic ID
        // is 6.
        if (actualTrackId >= nextTrackId) {
            nextTrackId = actualTrackId + 1
        }
        return track
    }

    /**
     * 封面导出前：将全局特效后移 [shiftUs]；
     * [coverTrackId] 对应的轨道平移其轨级效果，其余轨道平移片段的目标时间。
     */
    fun applyCoverLeadInShift(coverTrackId: Int, shiftUs: Long) {
        // A zero shift changes nothing, so the walk over effects and tracks is skipped.
        if (shiftUs == 0L) return
        shiftGlobalEffectsFrom(0L, shiftUs)
        for (track in _tracks) {
            if (track.trackID == coverTrackId) {
                // On the cover track the segments keep their times and only the track-level
                // effects move later.
                track.shiftTrackEffectsFrom(0L, shiftUs)
            } else {
                // Every other track moves its segment target times by the same amount.
                track.shiftSegmentTargetsFrom(0L, shiftUs)
            }
        }
    }

    /**
     * 创建副本。
     *
     * @return 新的可变合成副本
     */
    fun copy(): AVMutableComposition {
        val composition = AVMutableComposition()
        _tracks.forEach { track ->
            composition._tracks.add(track.copy())
        }
        composition.effects.addAll(copyEffectList(effects))
        composition.background = background
        // Carrying the counter over stops new tracks in the copy from reusing an ID the source
        // already gave out.
        composition.nextTrackId = nextTrackId
        // Copy attachments as well, not only tracks/effects/background.
        composition.copyAttachmentsFrom(this)
        return composition
    }

    internal fun disposeAllEffect(renderEngine: RenderEngine) {
        // Disposal of global effects and of every track's effects all runs within one synchronous
        // call on the render engine.
        renderEngine.runSynchronously {
            for (effect in effects) {
                effect.onDispose()
            }
            for (track in tracks) {
                track.disposeAllEffect(renderEngine)
            }
        }
    }

    /**
     * 此合成的时间长度。
     * 等于第一条视频轨中片段结束时间的最大值；若没有视频轨则取所有轨片段结束时间的最大值。
     * @return 持续时间（微秒），如果没有任何片段则返回 0
     */
    fun durationUs(): Long {
        val videoTrack = _tracks.firstOrNull { it.mediaType == AVMediaType.VIDEO }
        val trackList = if (videoTrack != null) listOf(videoTrack) else _tracks
        // Only the first video track counts when one exists. If video ends at 10 s and audio at 12
        // s, the duration is 10 s. Negative ends are clamped to 0, and with no segments the result
        // is 0.
        val maxEnd = trackList.flatMap { it.segments }.maxOfOrNull { it.targetTimeRange.end }?.coerceAtLeast(0L) ?: 0L
        return maxEnd
    }

    /**
     * 按轨道 ID 与索引获取片段。
     *
     * @param trackId 轨道 ID
     * @param index 片段索引（从 0 开始）
     * @return 对应的片段；索引超出范围时为 null
     * @throws IllegalArgumentException 如果 trackId 不存在
     */
    fun getSegmentByIndex(trackId: Int, index: Int): AVCompositionTrackSegment? {
        val track = _tracks.find { it.trackID == trackId }
            ?: throw IllegalArgumentException("Track with ID $trackId not found")
        return track.getSegmentByIndex(index)
    }

    /**
     * 按时间点获取所有在该时间点的片段。
     * 不传 mediaType 时返回所有轨道在 [time] 的片段。
     *
     * @param time 时间点（微秒）
     * @param mediaType 可选媒体类型过滤
     * @return 在该时间点的片段列表
     */
    fun getSegmentByTime(time: Long, mediaType: AVMediaType? = null): List<AVCompositionTrackSegment> {
        val tracksToSearch = if (mediaType != null) _tracks.filter { it.mediaType == mediaType } else _tracks
        return tracksToSearch.flatMap { it.segments }
            .filter { seg ->
                time >= seg.targetTimeRange.start && time < seg.targetTimeRange.end
            }
    }

    /**
     * 获取片段所属的轨道。
     *
     * @param segment 目标片段
     * @return 包含该片段的轨道，若片段不在任何轨道中则返回 null
     */
    fun getTrackBySegment(segment: AVCompositionTrackSegment): AVMutableCompositionTrack? {
        return _tracks.find { it.segments.contains(segment) }
    }

    /**
     * 在指定片段之后插入新片段。
     *
     * @param afterSegment 新片段将插入到此片段之后
     * @param sourceTimeRange 新片段的源时间范围
     * @param asset 新片段的源资产
     * @param speedRate 播放速率
     * @param transform 变换
     * @param borderWidth 边框宽度
     * @param borderRadius 圆角半径
     * @param maskRegion 遮罩区域
     * @return 新插入的片段
     * @throws IllegalArgumentException 如果 afterSegment 不在任何轨道中
     */
    fun insertSegmentAfter(
        afterSegment: AVCompositionTrackSegment,
        sourceTimeRange: TimeRange,
        asset: AVAsset,
        speedRate: Float = 1f,
        transform: Transform = Transform.IDENTITY,
        borderWidth: Float = 1f,
        borderRadius: Float = 1f,
        maskRegion: RectF? = null
    ): AVCompositionTrackSegment {
        val track = getTrackBySegment(afterSegment)
            ?: throw IllegalArgumentException("Segment not found in any track")
        return track.insertSegmentAfter(afterSegment, sourceTimeRange, asset, speedRate, transform, borderWidth, borderRadius, maskRegion)
    }

    internal fun release(renderEngine: RenderEngine) {
        disposeAllEffect(renderEngine)
    }

    internal fun removeEffect(effect: Effect, renderEngine: RenderEngine) {
        for (track in _tracks) {
            track.removeEffect(effect, renderEngine)
            for (segment in track.segments) {
                segment.removeEffect(effect, renderEngine)
            }
        }
        // onDispose runs only when the effect was really in the global list, so a missing effect
        // is not disposed twice.
        if (effects.remove(effect)) {
            renderEngine.runSynchronously {
                effect.onDispose()
            }
        }
    }

    /**
     * 按片段删除：在所属轨道中移除该片段。
     * 若片段为所在轨道最后一段，则整轨被移除。
     *
     * @param segment 要删除的片段
     */
    fun removeSegment(segment: AVCompositionTrackSegment) {
        val track = _tracks.find { it.segments.contains(segment) } ?: return
        track.removeSegment(segment)
        if (track.segments.isEmpty()) {
            _tracks.remove(track)
        }
    }

    /**
     * 移除可变轨道。
     *
     * @param track 要移除的轨道
     * @throws IllegalArgumentException 如果轨道不在此合成中
     */
    fun removeTrack(track: AVMutableCompositionTrack, renderEngine: RenderEngine) {
        // The check comes before disposal, so a track from another composition is never disposed
        // here.
        require(_tracks.contains(track)) { "Track not found in this composition" }
        track.disposeAllEffect(renderEngine)
        _tracks.remove(track)
    }

    fun shiftGlobalEffectsFrom(fromUs: Long, shiftUs: Long) {
        effects.shiftEffectsInPlace(fromUs, shiftUs)
    }
}

/**
 * Deep-copies each effect in order, so copy i matches original i and the result has the input's
 * size.
 */
internal fun copyEffectList(effects: List<Effect>): List<Effect> {
    val copiedEffects = effects.map { it.copy() }
    // Copies that reference other effects re-point those references at the new copies.
    // Relinking starts only after every copy exists, since a copy may point at an effect later
    // in the list.
    copiedEffects.filterIsInstance<EffectCopyRelinker>().forEach {
        it.relinkCopiedEffects(effects, copiedEffects)
    }
    return copiedEffects
}
