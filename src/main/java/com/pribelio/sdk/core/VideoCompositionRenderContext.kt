package com.pribelio.sdk.core

/**
 * Output size, color space, transform and edge widths for one render.
 */
interface VideoCompositionRenderContext {
    val renderTransform: Transform

    val size: RenderSize

    val colorSpace: String?

    val edgeWidths: EdgeWidths?

    val containsHighDynamicRangeContent: Boolean

    val pixelAspectRatio: Float
}
