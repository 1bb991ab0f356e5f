/*
 * Wraps a layer in a neutral layer instruction that keeps only its blend mode. The track ID is -1,
 * there is no crop, the transform is identity, opacity is 1, and there are no effects, segment or
 * transition.
 */
package com.pribelio.sdk.core

import android.graphics.RectF
import com.pribelio.sdk.composition.AVCompositionTrackSegment
import com.pribelio.sdk.composition.BlendMode
import com.pribelio.sdk.composition.TransitionInfo
import com.pribelio.sdk.effects.Effect

internal class RenderLayerWithEffectsIdentityLayer(
    layer: VideoCompositionLayerInstruction
) : VideoCompositionLayerInstruction {
    override val trackID: Int = -1
    override val cropRectangle: RectF? = null
    override val transform: Transform = Transform.IDENTITY
    override val opacity: Float = 1f
    /**
     * This is the only value taken from the wrapped layer. It is read once, at construction.
     */
    override val blendMode: BlendMode = layer.blendMode
    override val effects: List<Effect> = emptyList()
    override val trackEffects: List<Effect> = emptyList()
    override val segment: AVCompositionTrackSegment? = null
    override val transitionInfo: TransitionInfo? = null
}
