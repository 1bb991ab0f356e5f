/*
 * Holds one track's segments in play order, a sorted map of transitions keyed by the index of
 * their left segment, and a list of track-level effects. Edits that change a segment's timeline
 * length (insert, remove, speed, curve, freeze) move the target starts of all later segments by
 * the same delta. They also keep transition keys pointing at the right pair, and shrink the
 * transitions next to an inserted or shortened segment so that together they use at most twice its
 * duration. Swaps instead repack every segment from 0 through refreshSegmentsTimeRange.
 * insertTimeRange and shiftSegmentTargetsFrom place or move segments by time and leave transition
 * keys alone.
 */
package com.pribelio.sdk.composition

import android.graphics.RectF

import com.pribelio.sdk.core.RenderEngine
import com.pribelio.sdk.core.TimeRange
import com.pribelio.sdk.core.Transform
import com.pribelio.sdk.effects.Effect
import com.pribelio.sdk.effects.TransitionEffect
import com.pribelio.sdk.effects.shiftEffectsInPlace
import com.pribelio.sdk.subtitle.Subtitle
import com.pribelio.sdk.subtitle.SubtitleAnimation
import com.pribelio.sdk.subtitle.SubtitleCaption
import com.pribelio.sdk.utils.Logger

import java.util.concurrent.ConcurrentSkipListMap
import java.util.concurrent.CopyOnWriteArrayList

/**
 * 可变轨道，支持插入、删除、换序等编辑操作
 *
 * ## Mutation Safety
 *
 * - [_segments] and [effects] are [CopyOnWriteArrayList] and [_transitionsByPosition] is a
 *   [ConcurrentSkipListMap], so reader paths can iterate safely even while they are mutated.
 */
class AVMutableCompositionTrack(
    val mediaType: AVMediaType,
    val trackID: Int
) : Attachment() {
    /**
     * Play order of the segments. Index i here pairs with key i in _transitionsByPosition, so
     * every insert or remove must shift the transition keys in step.
     */
    private val _segments = CopyOnWriteArrayList<AVCompositionTrackSegment>()
    /**
     * Key i holds the transition from segment i to segment i + 1. Keys stay sorted ascending, and
     * transitions and removeTransitionByIndex rely on that order.
     */
    private val _transitionsByPosition = ConcurrentSkipListMap<Int, TransitionDescriptor>()

    /**
     * Upper bound for a transition at position i: all transitions touching one segment may
     * together use at most twice its duration. The left neighbour (key i - 1) shares segment i,
     * and the right neighbour (key i + 1) shares segment i + 1. Example: from 1000, to 3000, left
     * neighbour 500 and no right neighbour give min(2000 - 500, 6000) = 1500. Returns 0 when the
     * pair doesn't exist or either segment has no length.
     */
    private fun maxAllowedTransitionDurationAt(sourceTrackIndex: Int): Long {
        val maxTransitionIndex = sourceTrackIndex + 1
        if (sourceTrackIndex < 0 || maxTransitionIndex >= _segments.size) return 0L

        val fromSegment = _segments[sourceTrackIndex]
        val toSegment = _segments[maxTransitionIndex]
        val fromDuration = fromSegment.targetTimeRange.duration
        val toDuration = toSegment.targetTimeRange.duration
        if (fromDuration <= 0L || toDuration <= 0L) return 0L

        val leftReserved = _transitionsByPosition[sourceTrackIndex - 1]?.durationUs ?: 0L
        // Key i + 1 only counts while a segment i + 2 exists for it to lead into.
        val rightReserved = if (maxTransitionIndex <= _segments.size - 2) {
            _transitionsByPosition[maxTransitionIndex]?.durationUs ?: 0L
        } else {
            0L
        }
        // Coerced so that a neighbour already longer than the budget yields 0 rather than a
        // negative cap.
        val maxByTo = (2L * fromDuration - leftReserved).coerceAtLeast(0L)
        val maxByFrom = (2L * toDuration - rightReserved).coerceAtLeast(0L)
        return minOf(maxByTo, maxByFrom)
    }

    /**
     * Restores the twice-the-duration budget for one segment after it was inserted or shortened,
     * touching only the transitions at keys segmentIndex - 1 and segmentIndex. Returns at once
     * when the index is out of range or neither transition exists.
     */
    private fun reclampTransitionsAroundSegment(segmentIndex: Int) {
        val segment = _segments.getOrNull(segmentIndex) ?: return
        val segmentDuration = segment.targetTimeRange.duration

        val leftIndex = segmentIndex - 1
        val left = if (leftIndex >= 0) _transitionsByPosition[leftIndex] else null
        // Key segmentIndex only counts when a following segment exists.
        val right = if (segmentIndex <= _segments.size - 2) _transitionsByPosition[segmentIndex] else null

        if (left == null && right == null) return

        if (segmentDuration <= 0L) {
            // No room for any transition around a zero-length segment.
            if (left != null) _transitionsByPosition.remove(leftIndex)
            if (right != null) _transitionsByPosition.remove(segmentIndex)
            Logger.w(
                TAG,
                "reclampTransitionsAroundSegment: dropped transitions around index=$segmentIndex (segDur<=0)"
            )
            return
        }

        val maxSum = 2L * segmentDuration
        val leftDur = left?.durationUs ?: 0L
        val rightDur = right?.durationUs ?: 0L
        val currentSum = leftDur + rightDur
        if (currentSum <= maxSum) return

        // Shrink proportionally to preserve *relative* transition lengths.
        val newLeft: Long
        val newRight: Long
        // A missing side gives the whole budget to the other side. Otherwise the left share is
        // floored and the right takes the remainder, so the two sum to exactly maxSum. Example:
        // duration 1000, left 1500, right 1000: sum 2500 > 2000, newLeft = 1500 * 2000 / 2500 =
        // 1200, newRight = 800.
        if (leftDur == 0L) {
            newLeft = 0L
            newRight = maxSum
        } else if (rightDur == 0L) {
            newLeft = maxSum
            newRight = 0L
        } else {
            newLeft = leftDur * maxSum / currentSum
            newRight = maxSum - newLeft
        }

        // A shrunk entry is rebuilt with the same effect and the new length. A length cut to 0
        // removes the entry instead.
        if (left != null && newLeft != leftDur) {
            if (newLeft > 0L) {
                _transitionsByPosition[leftIndex] = TransitionDescriptor(left.transitionEffect, newLeft)
            } else {
                _transitionsByPosition.remove(leftIndex)
            }
            Logger.w(
                TAG,
                "reclampTransitionsAroundSegment: left transition at position=$leftIndex shrunk from $leftDur " +
                    "to $newLeft (segDur=$segmentDuration)"
            )
        }
        if (right != null && newRight != rightDur) {
            if (newRight > 0L) {
                _transitionsByPosition[segmentIndex] = TransitionDescriptor(right.transitionEffect, newRight)
            } else {
                _transitionsByPosition.remove(segmentIndex)
            }
            Logger.w(
                TAG,
                "reclampTransitionsAroundSegment: right transition at position=$segmentIndex shrunk from $rightDur " +
                    "to $newRight (segDur=$segmentDuration)"
            )
        }
    }

    /**
     * Moves every transition at key >= insertSourceTrackIndex up by one key, so it follows its
     * segments past the new one. The transition at key insertSourceTrackIndex - 1 keeps its key
     * and therefore now leads into the inserted segment. Entries are snapshotted and all removed
     * before any is re-put, because shifting in place would overwrite key k + 1 before it had
     * moved. Example: keys 1, 2, 3 with an insert at 2 become 1, 3, 4.
     */
    private fun shiftTransitionsForInsert(insertSourceTrackIndex: Int) {
        val entries = _transitionsByPosition.entries
            .filter { it.key >= insertSourceTrackIndex }
            .map { it.key to it.value }
            .toList()
        if (entries.isEmpty()) return
        entries.forEach { (key, _) -> _transitionsByPosition.remove(key) }
        entries.forEach { (key, desc) -> _transitionsByPosition[key + 1] = desc }
    }

    /**
     * Example: removing index 2 with transitions at 0, 1, 2, 3 drops 1 and 2, moves 3 to 2 and
     * keeps 0. No transition is left between the segments that become neighbours.
     */
    private fun shiftTransitionsForRemove(removedSourceTrackIndex: Int) {
        // The two transitions touching the removed segment are dropped;
        // transitions to its right shift left by one.
        // Transitions physically before the removed segment keep their key.
        _transitionsByPosition.remove(removedSourceTrackIndex - 1)
        _transitionsByPosition.remove(removedSourceTrackIndex)
        val entries = _transitionsByPosition.entries
            .filter { it.key > removedSourceTrackIndex }
            .map { it.key to it.value }
            .toList()
        if (entries.isEmpty()) return
        entries.forEach { (key, _) -> _transitionsByPosition.remove(key) }
        entries.forEach { (key, desc) -> _transitionsByPosition[key - 1] = desc }
    }

    /**
     * Object form of addTransitionByPosition. The pair is found with indexOf (equality), and
     * toSegment must be the very next entry; otherwise IllegalArgumentException is thrown before
     * anything changes.
     */
    fun addTransition(
        fromSegment: AVCompositionTrackSegment,
        toSegment: AVCompositionTrackSegment,
        transitionEffect: TransitionEffect,
        durationUs: Long
    ) {
        val fromIndex = _segments.indexOf(fromSegment)
        require(fromIndex >= 0) { "fromSegment must be in this track" }
        require(fromIndex + 1 < _segments.size && _segments[fromIndex + 1] == toSegment) {
            "fromSegment and toSegment must be adjacent in this track"
        }
        addTransitionByPosition(fromIndex, transitionEffect, durationUs)
    }

    /**
     * Sets or replaces the transition at key sourceTrackIndex. Invalid arguments throw, but an
     * oversized duration is cut to maxAllowedTransitionDurationAt. That cap counts the neighbours
     * at keys i - 1 and i + 1, not any transition already stored at i, which is simply
     * overwritten.
     */
    fun addTransitionByPosition(
        sourceTrackIndex: Int,
        transitionEffect: TransitionEffect,
        durationUs: Long
    ) {
        require(durationUs > 0L) { "durationUs must be positive" }
        require(sourceTrackIndex >= 0) { "position must be non-negative" }
        // Checked before the range check so that a track with fewer than two segments gets this
        // message rather than an odd valid range.
        require(_segments.size >= 2) { "Track must have at least 2 segments to add a transition" }
        require(sourceTrackIndex + 1 < _segments.size) {
            "position ($sourceTrackIndex) is out of bounds. Valid range: [0, ${_segments.size - 2}]"
        }

        val fromSegment = _segments[sourceTrackIndex]
        val toSegment = _segments[sourceTrackIndex + 1]
        val fromDuration = fromSegment.targetTimeRange.duration
        val toDuration = toSegment.targetTimeRange.duration

        require(fromDuration > 0L && toDuration > 0L) {
            "Both segments must have positive duration (from=$fromDuration, to=$toDuration)"
        }

        // Auto-clamp: cap the transition duration at the maximum allowed by both segments
        // and the neighboring transitions.
        val maxAllowed = maxAllowedTransitionDurationAt(sourceTrackIndex)
        // Example: a request of 3000 against a cap of 1500 stores 1500 and logs the neighbour
        // durations that limited it.
        val clampedDuration = minOf(durationUs, maxAllowed)
        if (clampedDuration < durationUs) {
            val leftReserved = _transitionsByPosition[sourceTrackIndex - 1]?.durationUs ?: 0L
            val rightReserved = if (sourceTrackIndex + 1 <= _segments.size - 2) {
                _transitionsByPosition[sourceTrackIndex + 1]?.durationUs ?: 0L
            } else {
                0L
            }
            Logger.w(
                TAG,
                "addTransitionByPosition: shrinking transition duration from $durationUs to $clampedDuration " +
                    "to fit segments and neighbor transitions " +
                    "(position=$sourceTrackIndex, fromDuration=$fromDuration, " +
                    "toDuration=$toDuration, leftNeighborDur=$leftReserved, rightNeighborDur=$rightReserved)"
            )
        }

        // When the neighbours already take the whole budget, the slot ends up empty, so any
        // transition stored here is dropped rather than kept.
        if (clampedDuration <= 0L) {
            _transitionsByPosition.remove(sourceTrackIndex)
            return
        }

        _transitionsByPosition[sourceTrackIndex] = TransitionDescriptor(
            transitionEffect = transitionEffect,
            durationUs = clampedDuration
        )
    }

    /**
     * Empties segments and transitions together so that no transition key outlives its pair. Track
     * effects and attachments are left as they are.
     */
    fun clear() {
        _segments.clear()
        _transitionsByPosition.clear()
    }

    /**
     * Builds a new track with the same mediaType and trackID. Segments and transition effects go
     * through their own copy methods and keep their keys, track effects go through copyEffectList,
     * and attachments through copyAttachmentsFrom.
     */
    fun copy(): AVMutableCompositionTrack {
        val copiedTrack = AVMutableCompositionTrack(mediaType, trackID)
        for (seg in _segments) {
            copiedTrack._segments.add(seg.copy())
        }
        for ((k, v) in _transitionsByPosition) {
            copiedTrack._transitionsByPosition[k] = TransitionDescriptor(
                transitionEffect = v.transitionEffect.copy(),
                durationUs = v.durationUs
            )
        }
        copiedTrack.effects.addAll(copyEffectList(effects))
        copiedTrack.copyAttachmentsFrom(this)
        return copiedTrack
    }

    /**
     * Disposal and the clearing of the effect list all run inside one runSynchronously block on
     * the given engine. Track effects get onDispose first, then each segment disposes its own
     * effects with the same engine.
     */
    internal fun disposeAllEffect(renderEngine: RenderEngine) {
        renderEngine.runSynchronously {
            for (effect in effects) {
                effect.onDispose()
            }
            effects.clear()
            for (segment in segments) {
                segment.disposeAllEffect(renderEngine)
            }
        }
    }

    /**
     * 轨道上效果列表
     */
    val effects: MutableList<Effect> = CopyOnWriteArrayList()

    /**
     * 轨道的总时长，即最后一个 segment 的结束时间
     */
    val duration: Long
        get() {
            // Takes the largest end over all segments, not the end of the last one in the list, so
            // segments placed out of list order by insertTimeRange are still covered. An empty
            // track gives 0.
            var max = 0L
            // 遍历所有片段，获取最后一个片段的结束时间作为轨道总时长
            for (seg in _segments) {
                val end = seg.targetTimeRange.end
                if (end > max) max = end
            }
            return max
        }

    /**
     * 根据索引获取轨道片段。
     * 如果索引超出范围，则返回 null。
     */
    fun getSegmentByIndex(index: Int): AVCompositionTrackSegment? {
        // Checked against the live size. An index outside [0, size) returns null instead of
        // throwing.
        return if (index >= 0 && index < _segments.size) {
            _segments[index]
        } else {
            null
        }
    }

    /**
     * 根据目标时间（微秒）获取对应的轨道片段。
     * 如果未找到匹配的片段，则返回 null。
     */
    fun getSegmentByTime(timeUs: Long): AVCompositionTrackSegment? {
        // 遍历所有片段，查找包含给定时间点的片段
        for (seg in _segments) {
            // The range is half-open: a time equal to one segment's end matches the next segment.
            // When ranges overlap, the first segment in list order wins.
            val range = seg.targetTimeRange
            if (timeUs >= range.start && timeUs < range.end) {
                return seg
            }
        }
        return null
    }

    /**
     * 轨道片段列表（只读暴露）。
     */
    val segments: List<AVCompositionTrackSegment>
        get() = _segments

    /**
     * Null both when no segment pair exists at this index and when the pair has no transition. The
     * result is built fresh from the current segments.
     */
    fun getTransitionBySourceTrackIndex(sourceTrackIndex: Int): TransitionInfo? {
        if (sourceTrackIndex < 0 || sourceTrackIndex + 1 >= _segments.size) return null
        val desc = _transitionsByPosition[sourceTrackIndex] ?: return null
        return TransitionInfo(
            fromSegment = _segments[sourceTrackIndex],
            toSegment = _segments[sourceTrackIndex + 1],
            transitionEffect = desc.transitionEffect,
            durationUs = desc.durationUs
        )
    }

    /**
     * Builds a new list on each read, in ascending key order from the skip-list map. Keys whose
     * pair no longer exists (index + 1 >= size) are skipped.
     */
    val transitions: List<TransitionInfo>
        get() = _transitionsByPosition.entries
            .filter { (index, _) -> index + 1 < _segments.size }
            .map { (index, desc) ->
                TransitionInfo(
                    fromSegment = _segments[index],
                    toSegment = _segments[index + 1],
                    transitionEffect = desc.transitionEffect,
                    durationUs = desc.durationUs
                )
            }

    /**
     * Live view of the internal map, typed read-only. It reflects later edits and is not a
     * snapshot.
     */
    val transitionsByPosition: Map<Int, TransitionDescriptor>
        get() = _transitionsByPosition

    /**
     * 在指定片段之后插入新片段。
     *
     * @param afterSegment 插入位置前的片段，新片段将插入到该片段之后。
     * @param sourceTimeRange 从资源中截取的源时间范围。
     * @param asset 要插入的媒体或音频资源。
     * @param speed 播放速度（默认 1.0）。
     * @param transform 视图变换（默认无变换）。
     * @param opacity 不透明度（0~1，默认 1.0）。
     * @param volume 音量（0~10，默认 1.0）。
     * @param cropRect 裁剪区域（可选，默认传 null）。
     * @param timePitchAlgorithm 音频变速时的音调算法（默认 TimeStretch）。
     *
     * @return 新插入的 [AVCompositionTrackSegment] 实例。
     */
    fun insertSegmentAfter(
        afterSegment: AVCompositionTrackSegment,
        sourceTimeRange: TimeRange,
        asset: AVAsset,
        speed: Float = 1.0f,
        transform: Transform = Transform.IDENTITY,
        opacity: Float = 1.0f,
        volume: Float = 1.0f,
        cropRect: RectF? = null,
        timePitchAlgorithm: TimePitchAlgorithm = TimePitchAlgorithm.TimeStretch
    ): AVCompositionTrackSegment {

        // Unlike insertSegmentAtIndex and insertTimeRange, bad arguments throw here rather than
        // being coerced.
        require(afterSegment in _segments) { "afterSegment must be in this track" }
        require(speed > 0f) { "speed must be positive" }
        require(sourceTimeRange.duration > 0) { "sourceTimeRange.duration must be positive" }
        require(opacity in 0f..1f) { "opacity must be between 0.0 and 1.0" }
        require(volume in 0f..10f) { "volume must be between 0.0 and 10.0" }

        // 验证 sourceTimeRange 是否超出 asset 时长
        if (asset.type != AVMediaType.IMAGE && asset.durationUs > 0L) {
            // The end check is skipped for images and for assets whose duration is 0 or less,
            // since there is no length to bound against.
            if (sourceTimeRange.end > asset.durationUs) {
                throw IllegalArgumentException(
                    "sourceTimeRange (${sourceTimeRange.start}~${sourceTimeRange.end}) " +
                        "exceeds asset duration (${asset.durationUs})"
                )
            }
        }

        val index = _segments.indexOf(afterSegment)
        require(index != -1) { "afterSegment not found in this track" }

        // The new segment starts where afterSegment ends, so every later segment must be pushed
        // right by its full target duration.
        val targetStartTimeUs = afterSegment.targetTimeRange.end

        val newSegment = AVCompositionTrackSegment(
            asset = asset,
            sourceTimeRange = sourceTimeRange,
            targetStartTimeUs = targetStartTimeUs,
            speed = speed,
            transform = transform,
            opacity = opacity,
            volume = volume,
            cropRectangle = cropRect,
            timePitchAlgorithm = timePitchAlgorithm
        )

        // 插入到 afterSegment 之后
        val insertIndex = index + 1
        // Transition keys move before the segment goes in. The transition at key index stays and
        // now leads into the new segment.
        shiftTransitionsForInsert(insertIndex)
        _segments.add(insertIndex, newSegment)

        // Example: a new 2 s segment after one ending at 5 s starts at 5 s, and every later
        // segment moves 2 s to the right.
        val insertedDurationUs = newSegment.targetTimeRange.duration
        for (i in insertIndex + 1 until _segments.size) {
            val seg = _segments[i]
            seg.targetStartTimeUs += insertedDurationUs
        }
        // Only the transition at key index can touch the new segment, because the shift left key
        // insertIndex empty. That transition is shrunk if it exceeds twice the new duration.
        reclampTransitionsAroundSegment(insertIndex)
        return newSegment
    }

    /**
     * 在指定索引插入新片段。
     *
     * @param index 插入位置的索引，范围 [0, segments.size]。索引为 0 表示在轨道开头插入。
     * @param sourceTimeRange 从资源中截取的源时间范围。
     * @param asset 要插入的媒体或音频资源。
     *
     * @return 新插入的 [AVCompositionTrackSegment] 实例。
     */
    fun insertSegmentAtIndex(
        index: Int,
        sourceTimeRange: TimeRange,
        asset: AVAsset
    ): AVCompositionTrackSegment {
        // Delegates to the full overload with default styling. The pitch algorithm comes from that
        // overload's default.
        return insertSegmentAtIndex(
            index = index,
            sourceTimeRange = sourceTimeRange,
            asset = asset,
            speed = 1.0f,
            transform = Transform.IDENTITY,
            opacity = 1.0f,
            volume = 1.0f,
            cropRect = null
        )
    }

    /**
     * 插入时间片段
     *
     * @param sourceTimeRange 源资源中的时间范围
     * @param asset 要插入的资源
     * @param timeUs 在目标轨道中的起始位置
     * @param speed 播放速度，0-1 为减速，1 为正常
     * @param transform 视图变换
     * @param opacity 透明度 0.0~1.0，0 完全透明/不可见，1 完全不透明
     * @param volume 音量 0.0~10.0，1 原始音量
     * @param cropRect 裁剪区域
     * @param timePitchAlgorithm 时间拉伸算法，变速时可能影响音频音调
     */
    fun insertTimeRange(
        sourceTimeRange: TimeRange,
        asset: AVAsset,
        timeUs: Long,
        speed: Float = 1.0f,
        transform: Transform = Transform.IDENTITY,
        opacity: Float = 1f,
        volume: Float = 1f,
        cropRect: RectF? = null,
        timePitchAlgorithm: TimePitchAlgorithm = TimePitchAlgorithm.TimeStretch
    ): AVCompositionTrackSegment {
        // Written as !(speed > 0f) so that NaN also falls back to 1.
        val safeSpeed = if (!(speed > 0f)) {
            Logger.w(TAG, "insertTimeRange: invalid speed=$speed, fallback to 1.0")
            1f
        } else {
            speed
        }
        val safeOpacity = opacity.coerceIn(0f, 1f)
        val safeVolume = volume.coerceIn(0f, 10f)

        // Avoid adding new objects when range/duration is already valid.
        var safeStart = sourceTimeRange.start.coerceAtLeast(0L)
        var safeDuration = sourceTimeRange.duration
        // For non-image assets with a known length, the start is pulled inside the asset and the
        // length is cut to what remains. Example: asset 10000 us, start 12000, duration 5000 gives
        // start 9999 and duration 1.
        if (asset.type != AVMediaType.IMAGE && asset.durationUs > 0L) {
            safeStart = safeStart.coerceAtMost((asset.durationUs - 1L).coerceAtLeast(0L))
            val remaining = asset.durationUs - safeStart
            safeDuration = safeDuration.coerceAtMost(remaining)
        }
        if (safeDuration <= 0L) {
            Logger.w(
                TAG,
                "insertTimeRange: non-positive source duration (start=${sourceTimeRange.start}, " +
                    "duration=${sourceTimeRange.duration}, assetDuration=${asset.durationUs}), clamp to 1us"
            )
            safeDuration = 1L
        }
        // Reuses the caller's TimeRange when nothing was coerced.
        val safeRange = if (safeStart == sourceTimeRange.start && safeDuration == sourceTimeRange.duration) {
            sourceTimeRange
        } else {
            TimeRange(start = safeStart, duration = safeDuration)
        }

        // Appends at the end of the list with the caller's timeUs as its start. Later segments are
        // not shifted and transition keys are not touched, so list order and time order can
        // differ.
        _segments.add(
            AVCompositionTrackSegment(
                asset = asset,
                sourceTimeRange = safeRange,
                targetStartTimeUs = timeUs,
                speed = safeSpeed,
                transform = transform,
                opacity = safeOpacity,
                volume = safeVolume,
                cropRectangle = cropRect,
                timePitchAlgorithm = timePitchAlgorithm
            )
        )
        return _segments.last()
    }

    /**
     * Packs every segment back to back from 0 in list order, closing gaps and overlaps. Each start
     * depends on the previous segment's end, so the loop must run front to back.
     */
    fun refreshSegmentsTimeRange() {
        if (_segments.isEmpty()) return

        var currentTimeUs = 0L

        for (segment in _segments) {
            // 重新计算 targetStartTimeUs
            segment.targetStartTimeUs = currentTimeUs

            // 更新下一个片段的起点
            currentTimeUs = segment.targetTimeRange.end
        }
    }

    /**
     * The effect is disposed on the render engine and is only removed from the list after that
     * call returns.
     */
    internal fun removeEffect(effect: Effect, renderEngine: RenderEngine) {
        renderEngine.runSynchronously {
            effect.onDispose()
        }
        effects.remove(effect)
    }

    /**
     * 移除指定的轨道片段。
     *
     * @param segment 要移除的片段实例。
     */
    fun removeSegment(segment: AVCompositionTrackSegment) {
        require(segment in _segments) { "Segment must be in this track" }

        // 找到要删除的片段的索引
        val index = _segments.indexOf(segment)
        if (index == -1) return
        // Read before removal; it is the amount that later segments move left.
        val removedDurationUs = segment.targetTimeRange.duration

        // Transition keys are adjusted while index still refers to the removed segment.
        shiftTransitionsForRemove(index)
        // 删除片段
        _segments.removeAt(index)

        // Subtitle tracks keep later segments at their current start times, leaving a gap where
        // the removed segment was.
        if (mediaType == AVMediaType.SUBTITLE) {
            return
        }

        // 遍历当前片段之后的所有片段，调整它们的起始时间
        for (i in index until _segments.size) {
            val seg = _segments[i]
            seg.targetStartTimeUs -= removedDurationUs
        }
    }

    /**
     * 映射语义: 删除 timeline 上的第 [index] 条转场 (`index` 指 transitions 列表中的下标
     * ,按 sourceTrackIndex 升序排列).
     *
     * @throws IllegalArgumentException 当 [index] < 0 或 >= transitions.size.
     * @return 被移除的 [TransitionInfo].
     */
    fun removeTransitionByIndex(index: Int): TransitionInfo {
        require(index >= 0) { "index must be non-negative" }
        // index counts stored transitions in ascending key order, not segment positions. Example:
        // with keys 0, 3 and 5, index 1 removes the transition at key 3.
        val sortedKeys = _transitionsByPosition.keys.toList()
        require(index < sortedKeys.size) {
            "index ($index) is out of bounds. Valid range: [0, ${sortedKeys.size})"
        }
        val sourceTrackIndex = sortedKeys[index]
        val desc = _transitionsByPosition.remove(sourceTrackIndex)
            ?: error("Transition at position $sourceTrackIndex missing")
        return TransitionInfo(
            fromSegment = _segments[sourceTrackIndex],
            toSegment = _segments[sourceTrackIndex + 1],
            transitionEffect = desc.transitionEffect,
            durationUs = desc.durationUs
        )
    }

    /**
     * 映射语义: 删除 timeline 上 position 为 [sourceTrackIndex] 的转场 (即 from = `_segments[sourceTrackIndex]`,
     * to = `_segments[sourceTrackIndex + 1]`).
     *
     * @return 是否实际删除了转场.
     */
    fun removeTransitionByPosition(sourceTrackIndex: Int): Boolean {
        // There is no upper bound check. A position without a transition just returns false.
        require(sourceTrackIndex >= 0) { "position must be non-negative" }
        return _transitionsByPosition.remove(sourceTrackIndex) != null
    }

    /**
     * 将起始时间 >= [fromInclusiveUs] 的目标 segment 整体平移 [deltaUs]。
     *
     * 不调用 [refreshSegmentsTimeRange]。
     *
     * @param fromInclusiveUs 拐点（含）。
     * @param deltaUs 平移量（负数向左平移）。
     */
    fun shiftSegmentTargetsFrom(fromInclusiveUs: Long, deltaUs: Long) {
        // A zero delta returns before any captions, starts or effects are touched.
        if (deltaUs == 0L) return
        _segments.forEach { segment ->
            if (segment.targetStartTimeUs >= fromInclusiveUs) {
                // Only segments whose subtitle has a non-empty caption list get their captions
                // moved. All matching segments still get a new start below.
                val subtitle = segment.asset.subtitle
                val animation = subtitle?.animation
                if (subtitle != null && animation != null && animation.captions.isNotEmpty()) {
                    // Caption times are in seconds, so the microsecond delta is converted first.
                    // Example: deltaUs 1500000 adds 1.5 to each caption's start and end.
                    val deltaSec = deltaUs.toDouble() / 1_000_000.0
                    val shiftedCaptions = animation.captions.map { caption ->
                        caption.copy(
                            startTime = caption.startTime + deltaSec,
                            endTime = caption.endTime + deltaSec
                        )
                    }
                    // Asset, subtitle and animation are replaced with copies carrying the moved
                    // captions instead of being changed in place.
                    segment.asset = segment.asset.copy(
                        subtitle = subtitle.copy(
                            animation = animation.copy(captions = shiftedCaptions)
                        )
                    )
                }
                // Transition keys and list order stay unchanged; only the start time moves.
                segment.targetStartTimeUs += deltaUs
            }
        }
        // Track effects are moved with the same cut point and delta so they stay aligned with the
        // segments.
        shiftTrackEffectsFrom(fromInclusiveUs, deltaUs)
    }

    /** 轨道级特效与 segment 同步平移。 */
    fun shiftTrackEffectsFrom(fromInclusiveUs: Long, deltaUs: Long) {
        effects.shiftEffectsInPlace(fromInclusiveUs, deltaUs)
    }

    /**
     * Swaps list positions and repacks all segments from 0. Transitions stay at their keys, so
     * each one now sits between whatever segments occupy that pair, and none is reclamped.
     */
    fun swapSegments(segment1: AVCompositionTrackSegment, segment2: AVCompositionTrackSegment) {
        require(segment1 in _segments) { "segment1 must be in this track" }
        require(segment2 in _segments) { "segment2 must be in this track" }
        require(segment1 != segment2) { "Cannot swap a segment with itself" }

        val index1 = _segments.indexOf(segment1)
        val index2 = _segments.indexOf(segment2)

        // 执行交换
        _segments[index1] = segment2
        _segments[index2] = segment1

        refreshSegmentsTimeRange()
    }

    /**
     * 交换轨道上两个指定索引位置的片段。
     *
     * @param index1 第一个片段的索引（必须在 [0, segments.size) 范围内）。
     * @param index2 第二个片段的索引（必须在 [0, segments.size) 范围内）。
     *
     * @throws IllegalArgumentException 当索引超出范围，或两个索引指向同一片段时抛出。
     */
    fun swapSegmentsByIndex(index1: Int, index2: Int) {
        // 验证索引范围
        require(index1 in _segments.indices) {
            "index1 ($index1) is out of bounds [0, ${_segments.size})"
        }
        require(index2 in _segments.indices) {
            "index2 ($index2) is out of bounds [0, ${_segments.size})"
        }
        require(index1 != index2) {
            "Cannot swap a segment with itself (index1 == index2 == $index1)"
        }

        // 执行交换
        val temp = _segments[index1]
        // As in swapSegments, transition keys stay where they are, and refreshSegmentsTimeRange
        // repacks the whole track from 0, not only the two swapped segments.
        _segments[index1] = _segments[index2]
        _segments[index2] = temp

        // 交换后需要重新计算时间轴
        refreshSegmentsTimeRange()
    }

    /**
     * Assigning curvesString can change the segment's target duration. The difference is measured
     * around the assignment and added to every later start. Example: 4 s shrinking to 3 s gives a
     * delta of -1 s. Reclamping runs only when the segment shrinks, since a longer segment only
     * enlarges its transition budget.
     */
    fun updateSegmentCurve(
        segment: AVCompositionTrackSegment,
        curvesString: String?
    ) {
        require(segment in _segments) { "Segment must be in this track" }
        val segmentIndex = _segments.indexOf(segment)
        if (segmentIndex == -1) return

        val oldTargetDurationUs = segment.targetTimeRange.duration
        segment.curvesString = curvesString
        val newTargetDurationUs = segment.targetTimeRange.duration
        val deltaUs = newTargetDurationUs - oldTargetDurationUs
        if (deltaUs != 0L) {
            for (i in segmentIndex + 1 until _segments.size) {
                val next = _segments[i]
                next.targetStartTimeUs += deltaUs
            }
        }
        if (newTargetDurationUs < oldTargetDurationUs) {
            reclampTransitionsAroundSegment(segmentIndex)
        }
    }

    /**
     * Update the freeze-at-end duration for the given segment.
     *
     * Changing this value changes the segment's `targetTimeRange.duration` on track timeline.
     * All following segments are shifted to keep the track gap-free.
     */
    fun updateSegmentEndFreezeDuration(
        segment: AVCompositionTrackSegment,
        endFreezeDurationUs: Long
    ) {
        require(segment in _segments) { "Segment must be in this track" }
        require(endFreezeDurationUs >= 0L) { "endFreezeDurationUs must be non-negative" }

        // Negative values throw above. The same delta shift of later segments and the reclamp on
        // shrink follow, driven by the end freeze.
        val segmentIndex = _segments.indexOf(segment)
        if (segmentIndex == -1) return

        val oldTargetDurationUs = segment.targetTimeRange.duration
        segment.endFreezeDurationUs = endFreezeDurationUs
        val newTargetDurationUs = segment.targetTimeRange.duration

        val deltaUs = newTargetDurationUs - oldTargetDurationUs
        if (deltaUs != 0L) {
            for (i in segmentIndex + 1 until _segments.size) {
                val next = _segments[i]
                next.targetStartTimeUs += deltaUs
            }
        }
        if (newTargetDurationUs < oldTargetDurationUs) {
            reclampTransitionsAroundSegment(segmentIndex)
        }
    }

    /**
     * Update the freeze-at-start duration for the given segment.
     *
     * Changing this value changes the segment's `targetTimeRange.duration` on track timeline.
     * All following segments are shifted to keep the track gap-free.
     */
    fun updateSegmentFreezeDuration(
        segment: AVCompositionTrackSegment,
        freezeDurationUs: Long
    ) {
        require(segment in _segments) { "Segment must be in this track" }
        require(freezeDurationUs >= 0L) { "freezeDurationUs must be non-negative" }

        // Same steps as the end-freeze update, driven by the freeze at the start of the segment.
        val segmentIndex = _segments.indexOf(segment)
        if (segmentIndex == -1) return

        val oldTargetDurationUs = segment.targetTimeRange.duration
        segment.freezeDurationUs = freezeDurationUs
        val newTargetDurationUs = segment.targetTimeRange.duration

        val deltaUs = newTargetDurationUs - oldTargetDurationUs
        if (deltaUs != 0L) {
            for (i in segmentIndex + 1 until _segments.size) {
                val next = _segments[i]
                next.targetStartTimeUs += deltaUs
            }
        }
        if (newTargetDurationUs < oldTargetDurationUs) {
            reclampTransitionsAroundSegment(segmentIndex)
        }
    }

    fun updateSegmentSpeed(segment: AVCompositionTrackSegment, speed: Float) {
        require(segment in _segments) { "Segment must be in this track" }
        // NaN fails this check as well and throws.
        require(speed > 0) { "speed must be positive" }
        val segmentIndex = _segments.indexOf(segment)
        if (segmentIndex == -1) return

        val oldTargetDurationUs = segment.targetTimeRange.duration
        segment.speed = speed
        val newTargetDurationUs = segment.targetTimeRange.duration

        val deltaUs = newTargetDurationUs - oldTargetDurationUs
        if (deltaUs != 0L) {
            for (i in segmentIndex + 1 until _segments.size) {
                val next = _segments[i]
                next.targetStartTimeUs += deltaUs
            }
        }
        if (newTargetDurationUs < oldTargetDurationUs) {
            reclampTransitionsAroundSegment(segmentIndex)
        }
    }

    /**
     * 在轨道的指定索引位置插入片段。
     *
     * @param index 插入位置的索引，范围 [0, segments.size]。索引为 0 表示插入到轨道开头。
     * @param sourceTimeRange 从资源中截取的源时间范围。
     * @param asset 要插入的媒体或音频资源。
     * @param speed 播放速度（默认 1.0）。
     * @param transform 视图变换（默认无变换）。
     * @param opacity 不透明度（0~1，默认 1.0）。
     * @param volume 音量（0~10，默认 1.0）。
     * @param cropRect 裁剪区域（可选，默认传 null）。
     * @param timePitchAlgorithm 音频变速时的音调算法（默认 TimeStretch）。
     *
     * @return 新插入的 [AVCompositionTrackSegment] 实例。
     */
    fun insertSegmentAtIndex(
        index: Int,
        sourceTimeRange: TimeRange,
        asset: AVAsset,
        speed: Float = 1.0f,
        transform: Transform = Transform.IDENTITY,
        opacity: Float = 1.0f,
        volume: Float = 1.0f,
        cropRect: RectF? = null,
        timePitchAlgorithm: TimePitchAlgorithm = TimePitchAlgorithm.TimeStretch
    ): AVCompositionTrackSegment {
        // A negative index throws, but the other inputs are coerced the same way as in
        // insertTimeRange.
        require(index >= 0) { "index must be non-negative" }
        val safeSpeed = if (!(speed > 0f)) {
            Logger.w(TAG, "insertSegmentAtIndex: invalid speed=$speed, fallback to 1.0")
            1f
        } else {
            speed
        }
        val safeOpacity = opacity.coerceIn(0f, 1f)
        val safeVolume = volume.coerceIn(0f, 10f)

        // Avoid adding new objects when range/duration is already valid.
        var safeStart = sourceTimeRange.start.coerceAtLeast(0L)
        var safeDuration = sourceTimeRange.duration
        if (asset.type != AVMediaType.IMAGE && asset.durationUs > 0L) {
            safeStart = safeStart.coerceAtMost((asset.durationUs - 1L).coerceAtLeast(0L))
            val remaining = asset.durationUs - safeStart
            safeDuration = safeDuration.coerceAtMost(remaining)
        }
        // Prevent zero/near-zero duration segments from propagating into render engine time base.
        if (safeDuration <= 0L) {
            Logger.w(
                TAG,
                "insertSegmentAtIndex: non-positive source duration (start=${sourceTimeRange.start}, " +
                    "duration=${sourceTimeRange.duration}, assetDuration=${asset.durationUs}), clamp to 1us"
            )
            safeDuration = 1L
        }
        val safeRange = if (safeStart == sourceTimeRange.start && safeDuration == sourceTimeRange.duration) {
            sourceTimeRange
        } else {
            TimeRange(start = safeStart, duration = safeDuration)
        }

        // An index past the end is clamped to size, which appends. Example: size 3 and index 7
        // insert at 3.
        val clampedIndex = index.coerceIn(0, _segments.size)

        // Calculate target start time for the new segment, which is the end time of the previous segment
        val targetStartTimeUs = if (clampedIndex == 0) {
            // Index 0 starts at 0, not at the current first segment's start.
            0L
        } else {
            _segments[clampedIndex - 1].targetTimeRange.end
        }

        // Create the new segment
        val newSegment = AVCompositionTrackSegment(
            asset = asset,
            sourceTimeRange = safeRange,
            targetStartTimeUs = targetStartTimeUs,
            speed = safeSpeed,
            transform = transform,
            opacity = safeOpacity,
            volume = safeVolume,
            cropRectangle = cropRect,
            timePitchAlgorithm = timePitchAlgorithm
        )
        // Measured before insertion; every later segment moves right by this amount.
        val insertedDuration = newSegment.targetTimeRange.duration

        // Insert at the specified index
        shiftTransitionsForInsert(clampedIndex)
        // Keys were shifted just before, as in insertSegmentAfter, so the transition at key
        // clampedIndex - 1 now leads into the new segment.
        _segments.add(clampedIndex, newSegment)

        // Update target time ranges for all subsequent segments
        for (i in (clampedIndex + 1) until _segments.size) {
            val seg = _segments[i]
            seg.targetStartTimeUs += insertedDuration
        }
        // Only that transition at key clampedIndex - 1 can reach the new segment, and it is shrunk
        // to fit within twice its duration.
        reclampTransitionsAroundSegment(clampedIndex)

        return newSegment
    }

    companion object {
        /**
         * Tag for Logger warnings written by this class.
         */
        private const val TAG = "AVMutableCompositionTrack"
    }
}
