/*
 * Neutral layer instruction with no track, identity transform, full opacity, no crop, segment,
 * effects or transition, but with the blend mode copied from the given instruction.
 */
package com.pribelio.sdk.core

import android.graphics.RectF
import com.pribelio.sdk.composition.AVCompositionTrackSegment
import com.pribelio.sdk.composition.BlendMode
import com.pribelio.sdk.composition.TransitionInfo
import com.pribelio.sdk.effects.Effect

/**
 * Only blendMode is read from the instruction, once at construction, and no reference to it is
 * kept.
 */
internal class IdentityBlendLayer(instruction: VideoCompositionLayerInstruction) : VideoCompositionLayerInstruction {
    override val trackID: Int = -1
    override val transform = Transform.IDENTITY
    override val opacity: Float = 1.0f
    override val blendMode: BlendMode = instruction.blendMode
    override val cropRectangle: RectF? = null
    override val segment: AVCompositionTrackSegment? = null
    override val effects: List<Effect> = emptyList()
    override val trackEffects: List<Effect> = emptyList()
    override val transitionInfo: TransitionInfo? = null
}
