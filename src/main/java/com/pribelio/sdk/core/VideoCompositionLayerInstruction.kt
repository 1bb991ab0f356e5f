package com.pribelio.sdk.core

import android.graphics.RectF

import com.pribelio.sdk.composition.AVCompositionTrackSegment
import com.pribelio.sdk.composition.BlendMode
import com.pribelio.sdk.composition.TransitionInfo
import com.pribelio.sdk.effects.Effect

/**
 * One layer's settings: crop, blend mode, opacity, transform and transition, with effects and
 * trackEffects as separate lists.
 */
interface VideoCompositionLayerInstruction {
    val cropRectangle: RectF?

    val blendMode: BlendMode

    val effects: List<Effect>

    val opacity: Float

    val segment: AVCompositionTrackSegment?

    val trackEffects: List<Effect>

    val trackID: Int

    val transform: Transform

    val transitionInfo: TransitionInfo?
}
