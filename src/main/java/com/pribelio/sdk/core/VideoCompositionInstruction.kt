package com.pribelio.sdk.core

import com.pribelio.sdk.composition.VideoBackground
import com.pribelio.sdk.effects.Effect

/**
 * Covers one time range: background, layers, global effects and the source track IDs it needs.
 */
interface VideoCompositionInstruction {
    val background: VideoBackground?

    val backgroundColor: Int

    val containsTweening: Boolean

    val enablePostProcessing: Boolean

    val globalEffects: List<Effect>

    val layers: List<VideoCompositionLayerInstruction>

    val requiredSourceTrackIDs: List<Int>

    val timeRange: TimeRange
}
