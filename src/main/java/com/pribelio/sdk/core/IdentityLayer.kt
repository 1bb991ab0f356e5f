/*
 * Neutral layer instruction with identity transform, full opacity and no track, crop, segment,
 * effects or transition.
 */
package com.pribelio.sdk.core

import android.graphics.RectF
import com.pribelio.sdk.composition.AVCompositionTrackSegment
import com.pribelio.sdk.composition.BlendMode
import com.pribelio.sdk.composition.TransitionInfo
import com.pribelio.sdk.effects.Effect

internal class IdentityLayer : VideoCompositionLayerInstruction {
    override val trackID: Int = -1
    override val transform = Transform.IDENTITY
    override val opacity: Float = 1.0f
    /**
     * Fixed to NORMAL here, whereas IdentityBlendLayer copies the blend mode from another
     * instruction.
     */
    override val blendMode: BlendMode = BlendMode.NORMAL
    override val cropRectangle: RectF? = null
    override val segment: AVCompositionTrackSegment? = null
    override val effects: List<Effect> = emptyList()
    override val trackEffects: List<Effect> = emptyList()
    override val transitionInfo: TransitionInfo? = null
}
