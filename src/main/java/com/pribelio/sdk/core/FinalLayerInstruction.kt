/*
 * Wraps a layer instruction and delegates every member to it except transform and opacity, which
 * come from the given TransformAndOpacity.
 */
package com.pribelio.sdk.core

import com.pribelio.sdk.composition.TransformAndOpacity

/**
 * 包装 VideoCompositionLayerInstruction，以 TransformAndOpacity 覆盖 transform / opacity（final layer）
 */
internal class FinalLayerInstruction(
    instruction: VideoCompositionLayerInstruction,
    transformAndOpacity: TransformAndOpacity
) : VideoCompositionLayerInstruction by instruction {
    /**
     * Both values are read once, at construction, and are not refreshed afterwards.
     */
    override val transform: Transform = transformAndOpacity.transform
    override val opacity: Float = transformAndOpacity.opacity
}
