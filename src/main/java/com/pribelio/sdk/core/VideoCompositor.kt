package com.pribelio.sdk.core

interface VideoCompositor {

    fun cancelAllPendingVideoCompositionRequests()

    fun getRequiredPixelBufferAttributesForRenderContext(): Map<String, Any>

    fun getSourcePixelBufferAttributes(): Map<String, Any>

    val supportsWideColorSourceFrames: Boolean

    fun release(force: Boolean)

    fun startRequest(request: VideoCompositionRenderRequest)

    companion object {
        const val PROPERTY_COMPOSITION = "composition"
        const val PROPERTY_SOURCE_TRACK_ID = "sourceTrackID"
        const val PROPERTY_TIME_RANGE = "timeRange"
    }
}
