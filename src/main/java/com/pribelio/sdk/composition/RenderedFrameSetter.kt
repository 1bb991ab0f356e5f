/*
 * Records each delivered frame in a shared Ref cell; when several frames arrive, only the last one
 * delivered remains.
 */
package com.pribelio.sdk.composition

import com.pribelio.sdk.core.VideoFrame

import kotlin.jvm.internal.Ref

internal class RenderedFrameSetter(
    private val renderedFrame: Ref.ObjectRef<VideoFrame?>,
) : (VideoFrame) -> Unit {
    override fun invoke(frame: VideoFrame) {
        renderedFrame.element = frame
    }
}
