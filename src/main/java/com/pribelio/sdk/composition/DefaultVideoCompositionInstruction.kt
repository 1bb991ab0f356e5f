package com.pribelio.sdk.composition

import android.graphics.Color
import com.pribelio.sdk.core.TimeRange
import com.pribelio.sdk.core.VideoCompositionInstruction
import com.pribelio.sdk.core.VideoCompositionLayerInstruction
import com.pribelio.sdk.effects.Effect

/**
 * 預設的 VideoCompositionInstruction 實現
 *
 * 單純的容器，用於承載指令配置
 */
class DefaultVideoCompositionInstruction(
    override val timeRange: TimeRange,
    override val enablePostProcessing: Boolean = false,
    override val containsTweening: Boolean = false,
    override val requiredSourceTrackIDs: List<Int> = emptyList(),
    override val backgroundColor: Int = Color.BLACK,
    override val background: VideoBackground? = null,
    override val globalEffects: List<Effect> = emptyList(),
    override val layers: List<VideoCompositionLayerInstruction> = emptyList(),
) : VideoCompositionInstruction
