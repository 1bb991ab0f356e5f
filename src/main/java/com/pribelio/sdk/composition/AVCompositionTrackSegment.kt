/*
 * Maps a window of a source asset onto a timeline position, either at a constant speed or along a
 * bezier speed curve. The mapping can add start and end freeze holds, looping and keyframed
 * transform and opacity. Setters check ranges, and the speed and curvesString setters reset each
 * other, using isInternalUpdate to mark the change they make. Assigning curvesString fills
 * parsedCurveNodes, and while that is set getSourceTimeAndSpeed, targetTimeRange and
 * getTimelineTime use the curve helpers instead of linear speed math. Effects live in a
 * copy-on-write list and are disposed inside the render engine's synchronous block.
 */
package com.pribelio.sdk.composition

import android.graphics.RectF

import com.pribelio.sdk.core.Interpolator
import com.pribelio.sdk.core.Keyframe
import com.pribelio.sdk.core.RenderEngine
import com.pribelio.sdk.core.TimeRange
import com.pribelio.sdk.core.Transform
import com.pribelio.sdk.effects.Effect
import com.pribelio.sdk.stabilization.StabilizationCache

import java.util.concurrent.CopyOnWriteArrayList

class AVCompositionTrackSegment(
    var asset: AVAsset,
    var sourceTimeRange: TimeRange,
    var targetStartTimeUs: Long,
    speed: Float = 1.0f,

    var transform: Transform = Transform.IDENTITY,
    opacity: Float = 1.0f,

    volume: Float = 1.0f,

    var cropRectangle: RectF? = null,

    var timePitchAlgorithm: TimePitchAlgorithm = TimePitchAlgorithm.TimeStretch,

    freezeDurationUs: Long = 0,
    endFreezeDurationUs: Long = 0
) : Attachment() {
    /**
     * The init block runs before the property initializers below, which assign the backing fields
     * directly and skip the setters, so it repeats the setters' range checks for the constructor
     * values.
     */
    init {
        require(speed > 0) { "speed must be positive" }
        require(freezeDurationUs >= 0) { "freezeDurationUs must be non-negative" }
        require(endFreezeDurationUs >= 0) { "endFreezeDurationUs must be non-negative" }
        require(opacity in 0.0f..1.0f) { "opacity must be between 0.0 and 1.0" }
        require(volume in 0.0f..10.0f) { "volume must be between 0.0 and 10.0" }
    }

    /**
     * Speed must stay positive because targetTimeRange and getTimelineTime divide by it.
     */
    var speed: Float = speed
        set(value) {
            require(value > 0) { "speed must be positive" }
            field = value

            // A constant speed replaces any speed curve.
            if (!isInternalUpdate && curvesString != null) {
                isInternalUpdate = true
                curvesString = null
                isInternalUpdate = false
            }
        }

    var opacity: Float = opacity
        set(value) {
            require(value in 0.0f..1.0f) { "opacity must be between 0.0 and 1.0" }
            field = value
        }

    var volume: Float = volume
        set(value) {
            require(value in 0.0f..10.0f) { "volume must be between 0.0 and 10.0" }
            field = value
        }

    var freezeDurationUs: Long = freezeDurationUs
        set(value) {
            require(value >= 0) { "freezeDurationUs must be non-negative" }
            field = value
        }

    var endFreezeDurationUs: Long = endFreezeDurationUs
        set(value) {
            require(value >= 0) { "endFreezeDurationUs must be non-negative" }
            field = value
        }

    @Volatile
    var stabilization: StabilizationCache.Reference? = null

    var audioSourcePath: String? = null

    var blendMode: BlendMode = BlendMode.NORMAL

    var fadeInDuration: Long = 0
        set(value) {
            require(value >= 0) { "fadeInDuration must be non-negative" }
            field = value
        }
    var fadeOutDuration: Long = 0
        set(value) {
            require(value >= 0) { "fadeOutDuration must be non-negative" }
            field = value
        }

    private var isInternalUpdate = false

    /**
     * Assigning reparses the curve and sets the cached duration to -1 so targetTimeRange
     * recomputes it. A non-null curve forces speed to 1.0, and the flag stops the speed setter
     * from clearing the curve just assigned, so after any setter call a curve only coexists with
     * speed 1.0.
     */
    var curvesString: String? = null
        set(value) {
            field = value
            parsedCurveNodes = CurveSpeedUtils.parseBezierCurve(value)
            cachedCurveDurationUs = -1L

            // A speed curve resets the constant speed to 1.0.
            if (!isInternalUpdate && value != null && speed != 1.0f) {
                isInternalUpdate = true
                speed = 1.0f
                isInternalUpdate = false
            }
        }

    /**
     * A null value puts every time mapping on the linear speed path.
     */
    private var parsedCurveNodes: List<CurveSpeedUtils.BezierNode>? = null
    /**
     * -1 means not computed, and cachedCurveSourceDurationUs records the source duration the
     * cached value was computed for.
     */
    private var cachedCurveDurationUs: Long = -1L
    private var cachedCurveSourceDurationUs: Long = -1L
    /**
     * The copy-on-write list lets the list be iterated while it is modified elsewhere.
     */
    val effects: MutableList<Effect> = CopyOnWriteArrayList()
    /**
     * Zero disables looping, and getSourceTimeAndSpeed only loops when no curve is set.
     */
    var loopPeriodUs: Long = 0
        set(value) {
            require(value >= 0) { "loopPeriodUs must be non-negative" }
            field = value
        }

    /**
     * The stabilization cache belongs to the old file, so it is dropped only when the path really
     * changes; type, duration and subtitle carry over to the new asset.
     */
    fun changeFilePath(filePath: String) {
        if (asset.path != filePath) {
            stabilization = null
        }
        asset = AVAsset(filePath, asset.type, asset.durationUs, asset.subtitle)
    }

    private val attachments = mutableMapOf<String, Any>()

    fun copy(): AVCompositionTrackSegment {
        // Subtitles without captions are not copied; the copy keeps the asset and its subtitle as
        // they are.
        var newSubtitle = asset.subtitle
        if (newSubtitle != null) {
            val caps = newSubtitle.animation?.captions
            if (caps.isNullOrEmpty()) {
                newSubtitle = null
            } else {
                newSubtitle = newSubtitle.copy()
            }
        }

        val assetToCopy = if (newSubtitle != null) {
            asset.copy(subtitle = newSubtitle)
        } else {
            asset
        }

        val newSegment = AVCompositionTrackSegment(
            assetToCopy,
            sourceTimeRange,
            targetStartTimeUs,
            speed = speed,
            transform = transform,
            opacity = opacity,
            volume = volume,
            cropRectangle = cropRectangle?.let { RectF(it) },
            timePitchAlgorithm = timePitchAlgorithm,
            freezeDurationUs = freezeDurationUs,
            endFreezeDurationUs = endFreezeDurationUs
        )

        newSegment.audioSourcePath = audioSourcePath
        // The copy shares the same stabilization reference rather than a new one.
        newSegment.stabilization = stabilization
        newSegment.blendMode = blendMode
        newSegment.fadeInDuration = fadeInDuration
        newSegment.fadeOutDuration = fadeOutDuration
        // The setter resets the copy's speed to 1.0 when a curve is present, which matches the
        // original because a curve never coexists with another speed.
        newSegment.curvesString = curvesString
        newSegment.loopPeriodUs = loopPeriodUs

        newSegment.effects.addAll(copyEffectList(effects))
        // The keyframe list is new, but the Keyframe objects are shared with the original.
        newSegment.keyframes.addAll(keyframes)

        newSegment.copyAttachmentsFrom(this)

        return newSegment
    }

    /**
     * The onDispose calls and the clear both run inside the engine's synchronous block, so the
     * list is emptied in the same step as the disposal.
     */
    internal fun disposeAllEffect(renderEngine: RenderEngine) {
        renderEngine.runSynchronously {
            effects.forEach { it.onDispose() }
            effects.clear()
        }
    }

    /**
     * offsetUs is a timeline time, because getSourceTimeAndSpeed subtracts targetStartTimeUs. For
     * example, offset 0 and duration 1000 sample 0, 250, 500, 750 and 1000, and samples inside a
     * freeze count as speed 0, which lowers the average.
     */
    fun getAverageSpeedForRange(offsetUs: Long, durationUs: Long): Float {
        if (parsedCurveNodes == null || durationUs <= 0) {
            return speed
        }

        // Samples the curve speed at five evenly spaced points of the range.
        val checkPoints = listOf(
            0L,
            durationUs / 4,
            durationUs / 2,
            3 * durationUs / 4,
            durationUs
        )

        val speeds = checkPoints.map { point ->
            val time = offsetUs + point
            getSourceTimeAndSpeed(time).second
        }

        return speeds.average().toFloat()
    }

    fun getOpacityAt(timeUs: Long): Float {
        val state = getTransformAndOpacityAt(timeUs)
        return state.opacity
    }

    fun getRelativeSourceTime(timeUs: Long): Long {
        val sourceTimePair = getSourceTimeAndSpeed(timeUs)
        return sourceTimePair.first - sourceTimeRange.start
    }

    /**
     * The loop check comes first, so a looping segment skips both freezes and any clamping. For
     * example, speed 2 and period 1000 map relativeTime 700 to raw 1400 and then 400, and
     * relativeTime -300 maps to raw -600 and also 400, because the double modulo keeps the offset
     * non-negative.
     */
    fun getSourceTimeAndSpeed(timeUs: Long): Pair<Long, Float> {
        val relativeTime = timeUs - targetStartTimeUs

        // Looping wraps the source offset into the loop period.
        if (loopPeriodUs > 0 && parsedCurveNodes == null && speed > 0) {
            val rawSourceOffset = (relativeTime * speed).toLong()
            val loopedOffset = ((rawSourceOffset % loopPeriodUs) + loopPeriodUs) % loopPeriodUs
            val mappedTimeUs = sourceTimeRange.start + loopedOffset
            return Pair(mappedTimeUs, speed)
        }

        // Start freeze holds the first source frame.
        if (freezeDurationUs > 0 && relativeTime < freezeDurationUs) {
            return Pair(sourceTimeRange.start, 0f)
        }

        // effectiveDuration is the animated part between the freezes. For example, source 0..1000
        // at speed 2 with freezes of 100 and 200 gives 800 - 300 = 500, so relativeTime 650
        // (animTime 550) falls in the end freeze and returns 999.
        val targetDur = targetTimeRange.duration
        val effectiveDuration = targetDur - freezeDurationUs - endFreezeDurationUs
        val animTime = relativeTime - freezeDurationUs

        // End freeze holds the last source frame.
        if (endFreezeDurationUs > 0 && animTime >= effectiveDuration) {
            // For an empty source range the end time coerces back to the start.
            val endTime = (sourceTimeRange.end - 1).coerceAtLeast(sourceTimeRange.start)
            return Pair(endTime, 0f)
        }

        if (parsedCurveNodes != null) {
            // A zero-length animated part maps to progress 0, and progress is clamped so times
            // outside it still map to the curve's ends.
            val progress = if (effectiveDuration > 0) {
                animTime.toDouble() / effectiveDuration.toDouble()
            } else {
                0.0
            }

            val result = CurveSpeedUtils.mapTargetToSource(
                progress.coerceIn(0.0, 1.0),
                parsedCurveNodes!!
            )

            val srcProgress = result.first
            val instSpeed = result.second
            // The curve helper returns a source progress and an instantaneous speed, and the
            // progress is scaled by the source duration.
            val mappedTimeUs = sourceTimeRange.start + (srcProgress * sourceTimeRange.duration).toLong()
            return Pair(mappedTimeUs, instSpeed)
        } else {
            // Before the start of the segment animTime is negative, and the clamp then pins the
            // result to the source start.
            val sourceOffsetUs = (animTime * speed).toLong()
            val mappedTimeUs = sourceTimeRange.start + sourceOffsetUs
            return Pair(
                mappedTimeUs.coerceIn(sourceTimeRange.start, sourceTimeRange.end),
                speed
            )
        }
    }

    /**
     * For example, source duration 1000 at speed 0.5 gives an animated part of 2000, and the
     * freezes are added on both sides. The division truncates toward zero.
     */
    val targetTimeRange: TimeRange
        get() {
            var animDuration: Long

            if (parsedCurveNodes != null) {
                // The cached value is reused until curvesString is assigned again or the source
                // duration changes.
                if (cachedCurveDurationUs < 0L || cachedCurveSourceDurationUs != sourceTimeRange.duration) {
                    cachedCurveSourceDurationUs = sourceTimeRange.duration
                    cachedCurveDurationUs = CurveSpeedUtils.calculateDurationFromCurve(
                        parsedCurveNodes!!,
                        sourceTimeRange.duration,
                        speed
                    )
                }
                animDuration = cachedCurveDurationUs
            } else {
                animDuration = (sourceTimeRange.duration / speed).toLong()
            }

            return TimeRange(
                targetStartTimeUs,
                freezeDurationUs + animDuration + endFreezeDurationUs
            )
        }

    /**
     * Inverse of the source mapping, which ignores looping and the end freeze. For example, source
     * start 500, time 900 and speed 2 give offset 400 and then 200, which is returned after
     * targetStartTimeUs plus the start freeze.
     */
    fun getTimelineTime(timeUs: Long): Long {
        if (parsedCurveNodes != null) {
            val sourceOffsetUs = timeUs.coerceIn(sourceTimeRange.start, sourceTimeRange.end) - sourceTimeRange.start
            val srcProgress = if (sourceTimeRange.duration > 0) {
                sourceOffsetUs.toDouble() / sourceTimeRange.duration.toDouble()
            } else 0.0

            val targetProgress = CurveSpeedUtils.mapSourceToTargetIntegral(
                srcProgress,
                parsedCurveNodes!!
            )

            // The curve's target progress is scaled by the source duration.
            val targetOffsetUs = (targetProgress * sourceTimeRange.duration).toLong()
            return targetStartTimeUs + freezeDurationUs + targetOffsetUs
        } else {
            val sourceOffsetUs = timeUs.coerceIn(sourceTimeRange.start, sourceTimeRange.end) - sourceTimeRange.start
            val targetOffsetUs = (sourceOffsetUs / speed).toLong()
            return targetStartTimeUs + freezeDurationUs + targetOffsetUs
        }
    }

    /**
     * Keyframe times are relative to targetStartTimeUs, and the lookup treats the first and last
     * entries as the earliest and latest, so the list must be sorted by timeUs.
     */
    val keyframes = ArrayList<Keyframe<TransformAndOpacity>>()

    fun getTransformAndOpacityAt(timeUs: Long): TransformAndOpacity {
        if (keyframes.isEmpty()) {
            return TransformAndOpacity(transform, opacity)
        }

        val relativeUs = timeUs - targetStartTimeUs

        // A single keyframe holds its value for the whole segment.
        if (keyframes.size == 1) {
            return keyframes[0].value
        }

        if (relativeUs <= keyframes.first().timeUs) {
            return keyframes.first().value
        }
        if (relativeUs >= keyframes.last().timeUs) {
            return keyframes.last().value
        }

        var start: Keyframe<TransformAndOpacity>? = null
        var end: Keyframe<TransformAndOpacity>? = null

        for (i in 0 until keyframes.size - 1) {
            val k1 = keyframes[i]
            val k2 = keyframes[i + 1]

            // The pairs are half-open ranges, so a pair with equal times matches nothing.
            if (relativeUs in k1.timeUs until k2.timeUs) {
                start = k1
                end = k2
                break
            }
        }

        if (start != null && end != null) {
            if (start.interpolator == Interpolator.HOLD) {
                return start.value
            }

            val duration = (end.timeUs - start.timeUs).toFloat()
            val passed = (relativeUs - start.timeUs).toFloat()
            // For example, keyframes at 0 and 1000 with relativeUs 250 give t = 0.25.
            val t = passed / duration

            return TransformAndOpacity.lerp(start.value, end.value, t)
        }

        // This is reached only when no adjacent pair brackets the time, for example with unsorted
        // keyframes.
        return TransformAndOpacity(transform, opacity)
    }

    fun getTransformAt(timeUs: Long): Transform = getTransformAndOpacityAt(timeUs).transform

    /**
     * Only the disposal runs inside the engine's block, and the removal from the list happens
     * after the block returns.
     */
    internal fun removeEffect(effect: Effect, renderEngine: RenderEngine) {
        renderEngine.runSynchronously {
            effect.onDispose()
        }
        effects.remove(effect)
    }

    /**
     * Unlike the single-argument overload, a change of media type alone also drops the
     * stabilization cache.
     */
    fun changeFilePath(filePath: String, type: AVMediaType) {
        if (asset.path != filePath || asset.type != type) {
            stabilization = null
        }
        asset = AVAsset(filePath, type, asset.durationUs, asset.subtitle)
    }
}
