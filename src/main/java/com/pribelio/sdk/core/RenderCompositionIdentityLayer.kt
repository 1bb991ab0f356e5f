/*
 * Provides one shared layer instruction whose values are all neutral: track ID -1, no crop, an
 * identity transform, opacity 1, the NORMAL blend mode, no effects of either kind, and no segment
 * or transition. Every caller gets the same instance because it is an object.
 */
package com.pribelio.sdk.core

import android.graphics.RectF
import com.pribelio.sdk.composition.AVCompositionTrackSegment
import com.pribelio.sdk.composition.BlendMode
import com.pribelio.sdk.composition.TransitionInfo
import com.pribelio.sdk.effects.Effect

internal object RenderCompositionIdentityLayer : VideoCompositionLayerInstruction {
    override val trackID: Int = -1
    override val cropRectangle: RectF? = null
    override val transform: Transform = Transform.IDENTITY
    override val opacity: Float = 1f
    override val blendMode: BlendMode = BlendMode.NORMAL
    override val effects: List<Effect> = emptyList()
    override val trackEffects: List<Effect> = emptyList()
    override val segment: AVCompositionTrackSegment? = null
    override val transitionInfo: TransitionInfo? = null
}
