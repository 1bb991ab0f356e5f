/*
 * Delegates every member of a layer instruction except transitionInfo, which is always null here.
 */
package com.pribelio.sdk.core

import com.pribelio.sdk.composition.TransitionInfo

/**
 * 委托给原 VideoCompositionLayerInstruction，但 transitionInfo 置空
 */
internal class RenderReqAInstruction(
    instruction: VideoCompositionLayerInstruction
) : VideoCompositionLayerInstruction by instruction {
    override val transitionInfo: TransitionInfo? = null
}
