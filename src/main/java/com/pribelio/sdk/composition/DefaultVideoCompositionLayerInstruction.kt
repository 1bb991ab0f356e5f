/*
 * Resolves a layer's appearance from its optional segment: transform, opacity, crop rectangle and
 * blend mode each use the segment's value and fall back to the constructor default when the
 * segment is null or yields null. trackID, trackEffects and transitionInfo are returned exactly as
 * passed in. effects come only from the segment, and the list is empty when no segment is set.
 */
package com.pribelio.sdk.composition

import android.graphics.RectF
import com.pribelio.sdk.core.Transform
import com.pribelio.sdk.core.VideoCompositionLayerInstruction
import com.pribelio.sdk.effects.Effect
import com.pribelio.sdk.effects.TimeShiftedEffect

/**
 * 預設的 VideoCompositionLayerInstruction 實現
 *
 * 混合實現：
 * - 從 segment 獲取基礎配置
 * - 提供預設值作為後備
 */
class DefaultVideoCompositionLayerInstruction(
    override val trackID: Int,
    override val segment: AVCompositionTrackSegment? = null,
    private val _transform: Transform = Transform.IDENTITY,
    private val _opacity: Float = 1.0f,
    private val _cropRectangle: RectF? = null,
    private val _blendMode: BlendMode = BlendMode.NORMAL,
    override val trackEffects: List<Effect> = emptyList(),
    override val transitionInfo: TransitionInfo? = null
) : VideoCompositionLayerInstruction {

    /**
     * 變換：優先從 segment 獲取，否則使用預設值
     */
    override val transform: Transform
        get() = segment?.transform ?: _transform

    /**
     * 不透明度：優先從 segment 獲取，否則使用預設值
     */
    override val opacity: Float
        get() = segment?.opacity ?: _opacity

    /**
     * 裁剪矩形：優先從 segment 獲取，否則使用預設值
     */
    override val cropRectangle: RectF?
        get() = segment?.cropRectangle ?: _cropRectangle

    /**
     * 混合模式：優先從 segment 獲取，否則使用預設值
     */
    override val blendMode: BlendMode
        get() = segment?.blendMode ?: _blendMode

    /**
     * 效果列表：從 segment 獲取
     */
    override val effects: List<Effect>
        get() = segment?.effects?.map {
            // segment can be used without a null check here because it is a val already checked by
            // the safe call. Each read of effects builds a new list, wrapping every segment effect
            // with the segment's targetStartTimeUs.
            TimeShiftedEffect(it, segment.targetStartTimeUs)
        } ?: emptyList()
}
