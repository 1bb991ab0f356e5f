/*
 * Wraps a native vision engine behind a Long handle. create() loads the native library once,
 * gathers the eight model sources in fixed slot order, passes each either as a file path or as a
 * direct buffer, and keeps those buffers referenced for the engine's lifetime. Each detect method
 * checks that the engine is open and the frame is direct, then decodes a flat float array whose
 * first element is the item count, followed by per-item fields. close() destroys the native engine
 * and zeroes the handle, after which detection throws while reset() and close() do nothing.
 */
package com.pribelio.sdk.vision

import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * Face, hand and object detection plus segmentation, backed by the native
 * "vevision" library. Model sources are supplied in VisionOptions.
 *
 * close() when done.
 */
class VisionEngine private constructor(
    private var handle: Long,
    // Keeps the direct model buffers reachable while the native engine exists.
    private val retainedModelBuffers: List<ByteBuffer>,
) : AutoCloseable {

    /**
     * The order of these slots must match the sources array in create(); SLOT_COUNT sizes the
     * parallel path and buffer arrays handed to nativeCreate.
     */
    companion object {
        private const val SLOT_FACE_DETECTOR = 0
        private const val SLOT_FACE_LANDMARK = 1
        private const val SLOT_PALM = 2
        private const val SLOT_HAND_LANDMARK = 3
        private const val SLOT_GESTURE_EMBEDDER = 4
        private const val SLOT_GESTURE_CLASSIFIER = 5
        private const val SLOT_SEGMENTATION = 6
        private const val SLOT_OBJECT = 7
        private const val SLOT_COUNT = 8

        @Volatile private var libraryLoaded = false

        /**
         * The volatile flag lets callers skip the lock once loaded, and the second check inside
         * synchronized stops two threads loading at once; if loadLibrary throws, the flag stays
         * false so a later create() tries again.
         */
        private fun ensureLibraryLoaded() {
            if (!libraryLoaded) synchronized(this) {
                if (!libraryLoaded) {
                    VisionEngineNatives.loadLibrary("vevision")
                    libraryLoaded = true
                }
            }
        }

        @JvmStatic
        fun create(options: VisionOptions): VisionEngine {
            ensureLibraryLoaded()
            val sources = arrayOf(
                options.faceDetectorModel, options.faceLandmarkModel,
                options.palmModel, options.handLandmarkModel,
                options.gestureEmbedderModel, options.gestureClassifierModel,
                options.segmentationModel, options.objectModel,
            )
            val paths = arrayOfNulls<String>(SLOT_COUNT)
            val buffers = arrayOfNulls<ByteBuffer>(SLOT_COUNT)
            val retained = mutableListOf<ByteBuffer>()
            // A null source leaves both entries of its slot null; a source with a buffer fills
            // only buffers[i], and its path is used only when buffer is null.
            for (i in 0 until SLOT_COUNT) {
                val source = sources[i] ?: continue
                source.buffer?.let { buffer ->
                    // The native side needs direct memory; heap buffers are copied.
                    val direct = if (buffer.isDirect) buffer else {
                        // Rewinding a duplicate copies from byte 0 up to the source limit without
                        // moving the caller's position; copy.rewind() then puts the copy's
                        // position back at 0 for the native side.
                        val copy = ByteBuffer.allocateDirect(buffer.capacity())
                            .order(ByteOrder.nativeOrder())
                        copy.put(buffer.duplicate().apply { rewind() })
                        copy.rewind()
                        copy
                    }
                    buffers[i] = direct
                    retained.add(direct)
                } ?: run { paths[i] = source.path }
            }
            // The single element may be filled by the native call with an error message; it is
            // read only when the returned handle is 0.
            val out = arrayOfNulls<String>(1)
            val handle = nativeCreate(
                paths, buffers,
                options.maxFaces, options.maxHands,
                options.minDetectionConfidence, options.minTrackingConfidence,
                options.enableSmoothing, options.numThreads, out,
            )
            // A zero handle means creation failed, and no engine object or retained buffers are
            // kept.
            if (handle == 0L) {
                throw IllegalStateException("VisionEngine create failed: ${out[0] ?: "unknown error"}")
            }
            return VisionEngine(handle, retained)
        }

        /**
         * Forwards its arguments unchanged to VisionEngineNatives, whereas the other native calls
         * are declared here as external functions.
         */
        @JvmStatic private fun nativeCreate(
            modelPaths: Array<String?>, modelBuffers: Array<ByteBuffer?>,
            maxFaces: Int, maxHands: Int,
            minDetConf: Float, minTrackConf: Float,
            enableSmoothing: Boolean, numThreads: Int,
            outError: Array<String?>,
        ): Long = VisionEngineNatives.nativeCreate(
            modelPaths, modelBuffers, maxFaces, maxHands, minDetConf, minTrackConf,
            enableSmoothing, numThreads, outError,
        )

        @JvmStatic private external fun nativeDestroy(handle: Long)
        @JvmStatic private external fun nativeDetectFaces(
            handle: Long, rgba: ByteBuffer, width: Int, height: Int,
            stride: Int, rotation: Int, timestampMs: Long,
        ): FloatArray?
        @JvmStatic private external fun nativeDetectHands(
            handle: Long, rgba: ByteBuffer, width: Int, height: Int,
            stride: Int, rotation: Int, timestampMs: Long,
        ): FloatArray?
        @JvmStatic private external fun nativeDetectObjects(
            handle: Long, rgba: ByteBuffer, width: Int, height: Int,
            stride: Int, rotation: Int,
        ): FloatArray?
        @JvmStatic private external fun nativeSegment(
            handle: Long, rgba: ByteBuffer, width: Int, height: Int,
            stride: Int, rotation: Int, dimensions: IntArray,
        ): ByteArray?
        @JvmStatic private external fun nativeReset(handle: Long)
    }

    /**
     * rgba must be a direct ByteBuffer.
     */
    fun detectHands(
        rgba: ByteBuffer, width: Int, height: Int,
        rowStride: Int = 0, rotation: Int = 0, timestampMs: Long = 0,
    ): List<HandResult> {
        // A closed engine throws IllegalStateException, a heap buffer throws
        // IllegalArgumentException, and a null native result yields an empty list.
        check(handle != 0L) { "VisionEngine is closed" }
        require(rgba.isDirect) { "rgba must be a direct ByteBuffer" }
        val result = nativeDetectHands(handle, rgba, width, height, rowStride, rotation, timestampMs)
            ?: return emptyList()
        // Layout: count, then per hand five scalars and two blocks of 63 floats.
        var idx = 1
        // getOrNull makes an empty array count as zero hands. Each hand takes 5 + 63 + 63 = 131
        // floats, so with two hands the array holds 263 floats and the second hand starts at index
        // 132.
        val handCount = (result.getOrNull(0) ?: 0f).toInt()
        val hands = ArrayList<HandResult>()
        repeat(handCount) {
            val confidence = result[idx++]
            val handedness = result[idx++].toInt()
            val gesture = GestureType.fromNative(result[idx++].toInt())
            val gestureConfidence = result[idx++]
            val trackId = result[idx++].toInt()
            // copyOfRange throws if the array is shorter than the count implies.
            val landmarks = result.copyOfRange(idx, idx + 63)
            idx += 63
            val worldLandmarks = result.copyOfRange(idx, idx + 63)
            idx += 63
            hands.add(HandResult(confidence, handedness, landmarks, worldLandmarks, gesture, gestureConfidence, trackId))
        }
        return hands
    }

    fun detectFaces(
        rgba: ByteBuffer, width: Int, height: Int,
        rowStride: Int = 0, rotation: Int = 0, timestampMs: Long = 0,
    ): List<FaceResult> {
        check(handle != 0L) { "VisionEngine is closed" }
        require(rgba.isDirect) { "rgba must be a direct ByteBuffer" }
        val result = nativeDetectFaces(handle, rgba, width, height, rowStride, rotation, timestampMs)
            ?: return emptyList()
        val faces = ArrayList<FaceResult>()
        var idx = 1
        // Faces vary in length because each carries its own landmark count. A face with 5
        // landmarks takes 1 + 4 + 1 + 1 + 15 = 22 floats, so the next face starts at idx 23.
        val faceCount = (result.getOrNull(0) ?: 0f).toInt()
        repeat(faceCount) {
            val confidence = result[idx++]
            val boundingBox = result.copyOfRange(idx, idx + 4)
            idx += 4
            val faceId = result[idx++].toInt()
            val landmarkCount = result[idx++].toInt()
            val landmarks = result.copyOfRange(idx, idx + landmarkCount * 3)
            idx += landmarkCount * 3
            faces.add(FaceResult(confidence, boundingBox, landmarks, faceId))
        }
        return faces
    }

    fun detectObjects(
        rgba: ByteBuffer, width: Int, height: Int,
        rowStride: Int = 0, rotation: Int = 0,
    ): List<ObjectResult> {
        check(handle != 0L) { "VisionEngine is closed" }
        require(rgba.isDirect) { "rgba must be a direct ByteBuffer" }
        val result = nativeDetectObjects(handle, rgba, width, height, rowStride, rotation) ?: return emptyList()
        val objects = ArrayList<ObjectResult>()
        var idx = 1
        // Each object takes a fixed 6 floats (confidence, class id and 4 box values), so object k
        // starts at index 1 + 6k; for example, k = 2 starts at 13.
        val objectCount = (result.getOrNull(0) ?: 0f).toInt()
        repeat(objectCount) {
            val confidence = result[idx++]
            val classId = result[idx++].toInt()
            val boundingBox = result.copyOfRange(idx, idx + 4)
            idx += 4
            objects.add(ObjectResult(confidence, classId, boundingBox))
        }
        return objects
    }

    fun segment(
        rgba: ByteBuffer, width: Int, height: Int,
        rowStride: Int = 0, rotation: Int = 0,
    ): SegmentationMask? {
        check(handle != 0L) { "VisionEngine is closed" }
        require(rgba.isDirect) { "rgba must be a direct ByteBuffer" }
        // The native call writes the mask's two dimensions into this array, and they are passed to
        // SegmentationMask in the same order. A null mask returns null rather than an empty mask.
        val dimensions = IntArray(2)
        val maskData = nativeSegment(handle, rgba, width, height, rowStride, rotation, dimensions)
            ?: return null
        return SegmentationMask(dimensions[0], dimensions[1], maskData)
    }

    /** Resets the native engine state. */
    fun reset() {
        // Unlike the detect methods, calling this on a closed engine is a silent no-op.
        if (handle != 0L) nativeReset(handle)
    }

    override fun close() {
        // Zeroing the handle makes a second close() do nothing and makes later detect calls fail
        // their check(). The retained buffers stay referenced until this object itself becomes
        // unreachable.
        if (handle != 0L) {
            nativeDestroy(handle)
            handle = 0L
        }
    }
}
