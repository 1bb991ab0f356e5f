package com.pribelio.sdk.vision

/**
 * Detector settings and one model source per slot. A source is given either
 * as a path or as an in-memory buffer; unset slots stay null.
 */
data class VisionOptions(
    val faceDetectorModel: ModelSource? = null,
    val faceLandmarkModel: ModelSource? = null,
    val palmModel: ModelSource? = null,
    val handLandmarkModel: ModelSource? = null,
    val gestureEmbedderModel: ModelSource? = null,
    val gestureClassifierModel: ModelSource? = null,
    val segmentationModel: ModelSource? = null,
    val objectModel: ModelSource? = null,
    val maxFaces: Int = 1,
    val maxHands: Int = 2,
    val minDetectionConfidence: Float = 0.5f,
    val minTrackingConfidence: Float = 0.5f,
    val enableSmoothing: Boolean = true,
    val numThreads: Int = 2,
)
