package com.pribelio.sdk.core

import android.graphics.RectF
import android.opengl.GLES20
import android.opengl.Matrix
import com.pribelio.sdk.composition.AVCompositionTrackSegment
import com.pribelio.sdk.composition.AVMediaType
import com.pribelio.sdk.composition.BlendMode
import com.pribelio.sdk.composition.TransitionInfo
import com.pribelio.sdk.effects.ContentInputEffect
import com.pribelio.sdk.effects.Effect
import com.pribelio.sdk.effects.EffectContext
import com.pribelio.sdk.effects.EffectVideoImage
import com.pribelio.sdk.effects.TimeShiftedEffect
import com.pribelio.sdk.effects.TransitionEffect
import com.pribelio.sdk.license.LicenseManager
import com.pribelio.sdk.opengl.OpenGLHelper
import com.pribelio.sdk.opengl.OpenGLShaderExecutor
import com.pribelio.sdk.utils.Logger
import com.pribelio.sdk.opengl.GlobalFbo
import java.util.Collections
import java.util.IdentityHashMap
import java.util.concurrent.ConcurrentHashMap
import kotlin.math.min

/**
 * OpenGL-based video compositor implementation
 *
 * Renders each composition frame with OpenGL:
 * - Support for transform, opacity, cropping, blending modes and other attributes
 * - Support for local and global effects
 * - Support for background color and background mode
 * - Support for transition effects
 */
class OpenGLVideoCompositor(private val renderEngine: RenderEngine) : VideoCompositor {

    companion object {
        /**
         * Slot number reserved in an EffectVideoImage's slot map for its vertically flipped
         * decoded frame.
         */
        private const val EFFECT_VIDEO_IMAGE_VERTICAL_FLIP_SLOT = 9001
    }

    /**
     * A concurrent map gives weakly consistent iteration, so cancellation can walk the keys while
     * startRequest adds or removes entries.
     */
    private val pendingRequests = ConcurrentHashMap<VideoCompositionRenderRequest, Boolean>()

    private val glHelper: OpenGLHelper = renderEngine.glHelper
    private val shaderExecutor = OpenGLShaderExecutor(renderEngine.glHelper)
    private val globalFbo: GlobalFbo = renderEngine.glHelper.globalFbo

    // Textures owned by each effect instance, keyed by slot number.
    private val effectTextureSlots = IdentityHashMap<Any, HashMap<Int, Int>>()
    // End time of every transition seen during export, used to release its resources once it has passed.
    private val exportSeenTransitionEndTimeUs = IdentityHashMap<TransitionEffect, Long>()

    /**
     * Maps an effect texture id to its packed size from effectSizeKey; an id without an entry is
     * never pooled.
     */
    private val effectTextureSizeKey = HashMap<Int, Long>()

    /**
     * Free effect textures grouped by packed size, reused before any new texture is created.
     */
    private val freeEffectTextures = HashMap<Long, ArrayDeque<Int>>()

    private val backgroundRenderer: BackgroundRenderer

    private val effectVideoImageFrameProvider: EffectVideoImageFrameProvider

    override val supportsWideColorSourceFrames: Boolean = true

    // Save current render resolution to detect changes
    private var currentSize: RenderSize? = null

    /**
     * Holds a copy of the destination for blend modes other than NORMAL; created lazily at the
     * current render size.
     */
    internal var blendBaseTexture: Int = 0

    init {
        // The background renderer draws its layers through renderLayer
        backgroundRenderer = BackgroundRenderer(glHelper, shaderExecutor).apply {
            setRenderLayerCallback { frame, layer, size, targetTexture ->
                renderLayer(frame, layer, size, targetTexture)
            }
        }
        effectVideoImageFrameProvider = EffectVideoImageFrameProvider(renderEngine)
    }

    override fun startRequest(request: VideoCompositionRenderRequest) {
        // Recording the request lets cancelAllPendingVideoCompositionRequests finish it. Whoever
        // removes it first (the render, its error, or the cancel) finishes it; the finally block
        // removes it after any other throwable.
        pendingRequests[request] = true

        try {
            // Render synchronously while holding the GL helper lock
            val composedFrame = synchronized(glHelper) {
                composeFrame(request)
            }
            if (pendingRequests.remove(request) != null) {
                request.finishWithComposedVideoFrame(composedFrame)
            }
        } catch (e: Exception) {
            if (pendingRequests.remove(request) != null) {
                request.finishWithError(e)
            }
        } finally {
            pendingRequests.remove(request)
        }
    }

    /**
     * Returns the pixel buffer attributes required for the rendered output.
     */
    override fun getRequiredPixelBufferAttributesForRenderContext(): Map<String, Any> {
        return mapOf(
            "pixelFormat" to PixelFormat.RGBA_8888,
            "width" to "variable",
            "height" to "variable"
        )
    }

    /**
     * Returns the source pixel buffer attributes required by the compositor, from which it will take source pixel buffers in order to process them.
     */
    override fun getSourcePixelBufferAttributes(): Map<String, Any> {
        return mapOf(
            "pixelFormat" to listOf(PixelFormat.RGBA_8888, PixelFormat.YUV_420_888),
            "width" to "variable",
            "height" to "variable"
        )
    }

    /**
     * Called as an indication to cancel all pending composition requests.
     */
    override fun cancelAllPendingVideoCompositionRequests() {
        // Cancel all pending requests
        pendingRequests.keys.forEach { request ->
            if (pendingRequests.remove(request) != null) {
                request.finishCancelled()
            }
        }
    }

    /**
     * Releases GL resources. Called when compositor is no longer needed.
     */
    override fun release(force: Boolean) {
        // Requests are cancelled before any GL resource is freed, and the fields are zeroed last
        // so the next composeFrame starts from an uninitialized state without deleting stale ids.
        cancelAllPendingVideoCompositionRequests()
        cleanupGLResources()

        shaderExecutor.release()
        // Release all effect textures
        releaseAllEffectTextures()
        // Release transition effect resources
        releaseSeenTransitionResources()

        // Reset state
        initialized = false
        currentSize = null
        renderTexture0 = 0
        renderTexture1 = 0
        currentBufferIndex = 0
        transitionTextureA = 0
        transitionTextureB = 0
        layerTexture = 0
        blendBaseTexture = 0
    }

    /**
     * Check license validity.
     */
    private fun checkLicense() {
        val status = LicenseManager.status
        if (status != LicenseManager.Status.OK) {
            throw IllegalStateException("License check failed: $status")
        }
    }

    /**
     * Cleanup GL resources
     */
    private fun cleanupGLResources() {
        // If GL environment not initialized, do nothing
        if (!glHelper.isInitialized) {
            // When the helper is not initialized nothing is deleted here; release still zeroes the
            // ids afterwards.
            return
        }

        // Delete each texture and invalidate its FBO attachment and cached size key
        try {
            deleteTextureAndInvalidate(renderTexture0)
            renderTexture0 = 0
            deleteTextureAndInvalidate(renderTexture1)
            renderTexture1 = 0
            deleteTextureAndInvalidate(transitionTextureA)
            transitionTextureA = 0
            deleteTextureAndInvalidate(transitionTextureB)
            transitionTextureB = 0
            deleteTextureAndInvalidate(layerTexture)
            layerTexture = 0
            deleteTextureAndInvalidate(blendBaseTexture)
            blendBaseTexture = 0
            backgroundRenderer.release()
            effectVideoImageFrameProvider.release()
        } catch (e: Exception) {
        }
    }

    /**
     * Collect active effect keys within instruction time range.
     * Includes the [TransitionEffect] of every layer that has transition info.
     */
    private fun collectActiveEffectKeys(
        instruction: VideoCompositionInstruction,
        timeUs: Long
    ): Set<Any> {
        // An identity set because effects are tracked per instance, not by equals.
        val keys = Collections.newSetFromMap(IdentityHashMap<Any, Boolean>())
        fun collect(effect: Effect) {
            if (timeUs >= effect.range.start && timeUs < effect.range.end) {
                keys.add(effect.unwrap() as Any)
            }
        }
        instruction.globalEffects.forEach { collect(it) }
        instruction.layers.forEach { layer ->
            layer.effects.forEach { collect(it) }
            layer.trackEffects.forEach { collect(it) }
            layer.transitionInfo?.let { info ->
                keys.add(info.transitionEffect)
            }
        }
        return keys
    }

    /**
     * Main rendering method - render a single frame
     */
    private fun composeFrame(request: VideoCompositionRenderRequest): VideoFrame {
        val size = request.renderContext.size

        // Initialize or update GL resources if resolution changed.
        if (!initialized || currentSize != size) {
            // Delete the textures of the previous size while the GL context is current.
            if (initialized && glHelper.isInitialized) {
                if (renderTexture0 != 0) {
                    deleteTextureAndInvalidate(renderTexture0)
                }
                if (renderTexture1 != 0) {
                    deleteTextureAndInvalidate(renderTexture1)
                }
                if (transitionTextureA != 0) {
                    deleteTextureAndInvalidate(transitionTextureA)
                }
                if (transitionTextureB != 0) {
                    deleteTextureAndInvalidate(transitionTextureB)
                }
                if (layerTexture != 0) {
                    deleteTextureAndInvalidate(layerTexture)
                }
                if (blendBaseTexture != 0) {
                    deleteTextureAndInvalidate(blendBaseTexture)
                }

                releaseAllEffectTextures()
            }

            initialized = true
            currentSize = size
            effectVideoImageFrameProvider.maxTextureSize = size

            renderTexture0 = 0
            renderTexture1 = 0
            currentBufferIndex = 0

            transitionTextureA = 0
            transitionTextureB = 0

            layerTexture = 0

            blendBaseTexture = 0

            // Cached programs are dropped together with the textures on every size change.
            shaderExecutor.clearCache()
        }

        return renderComposition(request, size)
    }

    /**
     * Release one tracked texture and, in the same place, remove its GlobalFbo attachment and size-cache entry.
     */
    private fun deleteTextureAndInvalidate(textureId: Int) {
        // Detach before deleting so the FBO never holds a deleted id, and drop the size entry
        // because GL may hand the same id out again for a new texture.
        globalFbo.detachTexture(textureId)
        glHelper.deleteTexture(textureId)
        effectTextureSizeKey.remove(textureId)
    }


    /**
     * Render composition
     */
    private fun renderComposition(
        request: VideoCompositionRenderRequest,
        size: RenderSize
    ): VideoFrame {
        val instruction = request.instruction
        // ============================================
        // Performance instrumentation (window stats)
        // ============================================
        frameStatsCount += 1
        val layerCount = instruction.layers.size
        val srcCount = request.sourceFrameByTrackID.size
        frameStatsLayerSum += layerCount.toLong()
        if (layerCount > frameStatsLayerMax) frameStatsLayerMax = layerCount
        frameStatsSourceSum += srcCount.toLong()
        if (srcCount > frameStatsSourceMax) frameStatsSourceMax = srcCount

        val hasTransitionThisFrame = instruction.layers.any { it.transitionInfo != null }
        if (hasTransitionThisFrame) frameStatsHasTransitionCount += 1
        frameStatsGlobalEffectsSum += instruction.globalEffects.size.toLong()

        val nowNs = System.nanoTime()
        if (frameStatsLastLogNs == 0L) frameStatsLastLogNs = nowNs
        // Counters cover a window of a little over two seconds and are reset after each log line.
        if (nowNs - frameStatsLastLogNs > 2_000_000_000L) {
            val n = frameStatsCount
            val avgLayers = if (n > 0) frameStatsLayerSum.toDouble() / n else 0.0
            val avgSources = if (n > 0) frameStatsSourceSum.toDouble() / n else 0.0
            val avgGlobal = if (n > 0) frameStatsGlobalEffectsSum.toDouble() / n else 0.0
            Logger.i(
                "VideoExporter",
                "Compose stats: frames=$n layers_avg=${"%.2f".format(avgLayers)} layers_max=$frameStatsLayerMax " +
                    "active_src_avg=${"%.2f".format(avgSources)} active_src_max=$frameStatsSourceMax " +
                    "transition_frames=$frameStatsHasTransitionCount global_fx_avg=${"%.2f".format(avgGlobal)}"
            )
            frameStatsCount = 0
            frameStatsLayerSum = 0L
            frameStatsLayerMax = 0
            frameStatsSourceSum = 0L
            frameStatsSourceMax = 0
            frameStatsHasTransitionCount = 0L
            frameStatsGlobalEffectsSum = 0L
            frameStatsLastLogNs = nowNs
        }

        try {
            // The finally below unbinds the FBO even when rendering throws.
            return renderFrameLayers(request, instruction, size)
        } finally {
            // Unbind FBO
            globalFbo.unbind()
        }
    }

    private fun renderFrameLayers(
        request: VideoCompositionRenderRequest,
        instruction: VideoCompositionInstruction,
        size: RenderSize
    ): VideoFrame {
        try {
            // Ping-pong buffering: alternate between two render textures from frame to frame
            if (renderTexture0 == 0) {
                renderTexture0 = glHelper.createTexture(size.width, size.height)
            }
            if (renderTexture1 == 0) {
                renderTexture1 = glHelper.createTexture(size.width, size.height)
            }

            // Get current write texture (ping-pong)
            val currentRenderTexture = if (currentBufferIndex == 0) {
                renderTexture0
            } else {
                renderTexture1
            }

            // Bind the current write texture to the global FBO
            globalFbo.bind(currentRenderTexture, size)

            // 1. Clear screen and set background color
            if (size.width <= 0 || size.height <= 0) {
                throw RuntimeException("Invalid render size: ${size.width}x${size.height}")
            }

            // Clear GL error state
            glHelper.clearGLErrors()

            // Set clear color
            glHelper.clearColor(instruction.backgroundColor)

            // 2. Render background block
            backgroundRenderer.renderBackground(instruction.background, size, currentRenderTexture, request)

            // Enable blending
            glHelper.enableBlend()

            val effectiveTransition = instruction.layers.filter { it.transitionInfo != null }
            // The two-texture transition path is taken only when exactly two layers carry
            // transition info; with zero, one or three or more, every layer is drawn in plain
            // order.
            if (effectiveTransition.size != 2) {
                renderInstructionsLayers(request, instruction, size, currentRenderTexture)
            } else {
                // Get two transition layers
                val layerA = effectiveTransition[0] // First layer (outgoing)
                val layerB = effectiveTransition[1] // Second layer (incoming)

                // Get transition information (from the first layer, falling back to the second)
                val transitionInfo = layerA.transitionInfo ?: layerB.transitionInfo
                    ?: throw RuntimeException("Transition info is null for transition layers")

                if (instruction.timeRange.start > 44466666 && instruction.timeRange.end < 116966666) {
                    Logger.d("OpenGLVideoCompositor", "TransitionAlphaFade: $transitionInfo")
                }

                // Get source frames corresponding to these two layers
                val sourceFrameA = request.sourceFrameByTrackID[layerA.trackID * 1000 + 0]
                    ?: request.sourceFrameByTrackID[layerA.trackID]
                val sourceFrameB = request.sourceFrameByTrackID[layerB.trackID * 1000 + 1]
                    ?: request.sourceFrameByTrackID[layerB.trackID]

                // Check if there are two source frames
                if (sourceFrameA != null && sourceFrameB != null) {
                    // Ensure transition textures are created
                    ensureTransitionBuffers(size)

                    // Render source frame A (lower layer) to texture A (with blendBackground)
                    glHelper.clearGLErrors()
                    globalFbo.bind(transitionTextureA, size)
                    glHelper.clearColor(0)
                    // Request that only exposes layer A's source frame
                    val transitionRenderRequest = object : VideoCompositionRenderRequest by request {
                        override val sourceFrameByTrackID: Map<Int, VideoFrame> = mapOf(layerA.trackID to sourceFrameA)
                    }
                    backgroundRenderer.renderBackground(request.instruction.background, size, transitionTextureA, transitionRenderRequest)

                    // Render source frame A (lower layer, don't clear FBO, keep blendBackground)
                    renderLayerWithEffects(sourceFrameA, layerA, size, transitionTextureA, request.timeUs)

                    // Create premultiplied VideoFrame (frameA)
                    val frameA = DefaultVideoFrame(transitionTextureA, size.width, size.height, sourceFrameA.presentationTimeStamp, AlphaMode.PREMULTIPLIED)

                    // Render source frame B (upper layer) to texture B (with blendBackground)
                    globalFbo.bind(transitionTextureB, size)
                    glHelper.clearColor(0)
                    // Request that only exposes layer B's source frame
                    val transitionBackgroundRequestB = object : VideoCompositionRenderRequest by request {
                        override val sourceFrameByTrackID: Map<Int, VideoFrame> = mapOf(layerB.trackID to sourceFrameB)
                    }
                    backgroundRenderer.renderBackground(request.instruction.background, size, transitionTextureB, transitionBackgroundRequestB)
                    renderLayerWithEffects(sourceFrameB, layerB, size, transitionTextureB, request.timeUs)

                    // Create premultiplied VideoFrame (frameB)
                    val frameB = DefaultVideoFrame(transitionTextureB, size.width, size.height, sourceFrameB.presentationTimeStamp, AlphaMode.PREMULTIPLIED)

                    // Bind to render texture (current write texture) to perform compositing
                    globalFbo.bind(currentRenderTexture, size)

                    // Compute the transition progress and range
                    val transitionTimeUs = request.timeUs
                    val transitionEffect = transitionInfo.transitionEffect
                    val transitionRange = TimeRange(transitionInfo.transitionStartTimeUs, transitionInfo.durationUs)
                    // Progress runs from 0 at the transition start to 1 at its end; for start
                    // 1_000_000, duration 500_000 and time 1_250_000 it is 0.5, and times outside
                    // the window are clamped below.
                    val transitionProgress = (transitionTimeUs - transitionInfo.transitionStartTimeUs).toFloat() / transitionInfo.durationUs.toFloat()
                    val clampedProgress = transitionProgress.coerceIn(0.0f, 1.0f)

                    // Call transition effect's apply method (need to match layer effect handling, with blend state protection)
                    val blendTransition = GLES20.glIsEnabled(GLES20.GL_BLEND)
                    val savedBlendTransition = IntArray(4)
                    if (blendTransition) {
                        GLES20.glGetIntegerv(GLES20.GL_BLEND_SRC_RGB, savedBlendTransition, 0)
                        GLES20.glGetIntegerv(GLES20.GL_BLEND_DST_RGB, savedBlendTransition, 1)
                        GLES20.glGetIntegerv(GLES20.GL_BLEND_SRC_ALPHA, savedBlendTransition, 2)
                        GLES20.glGetIntegerv(GLES20.GL_BLEND_DST_ALPHA, savedBlendTransition, 3)
                        GLES20.glDisable(GLES20.GL_BLEND)
                    }
                    val transitionFrame = try {
                        transitionEffect.apply(
                            EffectContext(renderEngine.glHelper, size, transitionRange, shaderExecutor) { slot, width, height ->
                                getEffectTexture(transitionEffect, slot, width, height)
                            },
                            frameA,
                            frameB,
                            clampedProgress,
                            transitionTimeUs,
                        )
                    } finally {
                        if (blendTransition) {
                            GLES20.glEnable(GLES20.GL_BLEND)
                            // Restore original blend state
                            GLES20.glBlendFuncSeparate(
                                savedBlendTransition[0],
                                savedBlendTransition[1],
                                savedBlendTransition[2],
                                savedBlendTransition[3]
                            )
                        } else {
                            GLES20.glDisable(GLES20.GL_BLEND)
                        }
                    }

                    // The transition result already fills the frame, so it is drawn with an identity layer
                    val identityLayer = object : VideoCompositionLayerInstruction {
                        override val trackID: Int = 0
                        override val effects: List<Effect> = emptyList()
                        override val trackEffects: List<Effect> = emptyList()
                        override val blendMode: BlendMode = BlendMode.NORMAL
                        override val transform: Transform = Transform()
                        override val opacity: Float = 1.0f
                        override val cropRectangle: RectF? = null
                        override val segment: AVCompositionTrackSegment? = null
                        override val transitionInfo: TransitionInfo? = null
                    }

                    // Render the transition result to the current FBO
                    renderLayer(
                        transitionFrame,
                        identityLayer,
                        size,
                        currentRenderTexture
                    )
                } else {
                    // If only one frame, render normally
                    if (sourceFrameA != null) {
                        renderLayerWithEffects(sourceFrameA, layerA, size, currentRenderTexture, request.timeUs)
                    } else if (sourceFrameB != null) {
                        renderLayerWithEffects(sourceFrameB, layerB, size, currentRenderTexture, request.timeUs)
                    } else {
                        renderInstructionsLayers(request, instruction, size, currentRenderTexture)
                    }
                }

                // ============================================
                // Render non-transition layers (using original instruction.layers order, ensure correct layer relationships)
                // ============================================
                if (sourceFrameA != null || sourceFrameB != null) instruction.layers.filter { it.transitionInfo == null }.forEach {
                    if (isSubtitleLayer(it)) return@forEach
                    val trackID1 = it.trackID
                    val sourceFrame1 = request.sourceFrameByTrackID[trackID1]
                        ?: return@forEach

                    // Render frame (according to transform, opacity, etc. from Instruction)
                    renderLayerWithEffects(
                        sourceFrame1,
                        it,
                        size,
                        currentRenderTexture,
                        request.timeUs
                    )
                }
            }

            // 5. Ensure all GL operations are completed
            glHelper.flush()

            // Check if texture is valid
            if (!GLES20.glIsTexture(currentRenderTexture)) {
                Logger.e("OpenGLVideoCompositor", "renderTexture is invalid: $currentRenderTexture")
                throw RuntimeException("renderTexture is invalid")
            }

            // Switch texture for next frame
            currentBufferIndex = 1 - currentBufferIndex

            // Check again if texture is valid
            if (!GLES20.glIsTexture(currentRenderTexture)) {
                Logger.e(
                    "OpenGLVideoCompositor",
                    "Result texture became invalid after unbind: $currentRenderTexture"
                )
                throw RuntimeException("Result texture became invalid after unbind")
            }

            // Calculate presentation time
            val presentationTimeStamp = (System.nanoTime() / 1000) // Convert nanoseconds to microseconds

            // Apply global effects (if any)
            val tempFrame = DefaultVideoFrame(currentRenderTexture, size.width, size.height, presentationTimeStamp, AlphaMode.PREMULTIPLIED)
            val finalFrame = applyGlobalEffects(tempFrame, instruction, size, request.timeUs)

            // ============================================
            // Subtitle layer rendering (after main rendering completes)
            // ============================================
            if (finalFrame.textureId != 0) {
                renderSubtitleLayers(request, instruction, size, finalFrame.textureId)
            }

            // License check (as last step)
            checkLicense()

            return finalFrame

        } catch (e: Exception) {
            Logger.e("OpenGLVideoCompositor", "Frame render failed after ${e.message}")
            throw e
        }
    }

    private fun renderInstructionsLayers(
        request: VideoCompositionRenderRequest,
        instruction: VideoCompositionInstruction,
        size: RenderSize,
        currentRenderTexture: Int
    ) {
        // Normal composition: iterate through all layers in array order
        // (subtitle layers skipped, handled separately after main rendering)
        for (layer in instruction.layers) {
            if (isSubtitleLayer(layer)) continue
            var sourceFrame = request.sourceFrameByTrackID[layer.trackID]

            // If not found and it's a tweening content, try to get tweening frame
            if (sourceFrame == null) {
                // Without containsTweening, a layer missing its plain trackID frame is skipped.
                if (instruction.containsTweening) {
                    // If containsTweening, try to get tweening frame
                    sourceFrame = request.sourceFrameByTrackID[layer.trackID * 1000 + 0]
                        ?: // Try to get top tweening frame
                        request.sourceFrameByTrackID[layer.trackID * 1000 + 1]
                }
            }

            // If source frame exists, render it
            if (sourceFrame != null) {
                renderLayerWithEffects(sourceFrame, layer, size, currentRenderTexture, request.timeUs)
            }
        }
    }

    /**
     * Render single layer
     */
    private fun renderLayer(
        sourceFrame: VideoFrame,
        layer: VideoCompositionLayerInstruction,
        size: RenderSize,
        targetTexture: Int
    ) {
        val startTime = System.nanoTime()

        globalFbo.bind(targetTexture, size)

        // Clear GL error state
        glHelper.clearGLErrors()

        // disable depth test and cull face
        glHelper.disableDepthTest()
        glHelper.disableCullFace()

        // Validate textures
        val sourceTextureID = sourceFrame.textureId
        // An invalid source texture or a non-positive size skips the layer silently, leaving the
        // target as it was.
        if (!GLES20.glIsTexture(sourceTextureID) || sourceFrame.textureWidth <= 0 || sourceFrame.textureHeight <= 0) {
            Logger.e(
                "OpenGLVideoCompositor",
                "Invalid texture or size in renderLayer: ID=$sourceTextureID, Size=${sourceFrame.textureWidth}x${sourceFrame.textureHeight}, trackID=${layer.trackID}"
            )
            return
        }

        // Calculate MVP matrix (cropping + center-fit scale + layer transform):
        //   gl_Position = ortho * T(tx*W, ty*H) * R(rotation) * S(sx, sy) * S(fitScale) * T(cropOffset) * S(texW/2, texH/2) * a_Position
        val currentTexWidth = sourceFrame.textureWidth.toFloat()
        val currentTexHeight = sourceFrame.textureHeight.toFloat()
        val width = size.width.toFloat()
        val height = size.height.toFloat()

        // Calculate crop size and center offset
        var cropOffset = Pair(0f, 0f) // cropOffset (texture pixel dimensions), default 0
        var cropSize = Pair(currentTexWidth, currentTexHeight) // cropSize (texture pixel dimensions), default full texture

        if (layer.cropRectangle != null) {
            val crop = layer.cropRectangle!!
            // Values are normalized (0-1 range) relative to the original image
            cropSize = Pair(
                (crop.right - crop.left).coerceIn(0.0f, 1.0f) * currentTexWidth,
                (crop.bottom - crop.top).coerceIn(0.0f, 1.0f) * currentTexHeight
            )
            // Calculate offset from center: layerCenterX = 0.5, cropCenterX = (crop.left + crop.right) / 2.0
            cropOffset = Pair(
                (0.5f - (crop.left + crop.right) / 2.0f) * currentTexWidth,
                (0.5f - (crop.top + crop.bottom) / 2.0f) * currentTexHeight
            )
        }

        // Calculate scale to fit crop region into screen
        val scalex = width / cropSize.first
        val scaley = height / cropSize.second
        val scale = min(scalex, scaley)  // min so the cropped content is fully visible (aspect-fit)

        // Matrix.translateM/rotateM/scaleM post-multiply, so the last step is applied to the vertex first
        val matrixMVP = FloatArray(16)
        // The ortho projection centres the render size on the origin, so the translation below is
        // a pixel offset: tx 0.1 at width 1920 moves the layer 192 pixels.
        Matrix.orthoM(matrixMVP, 0, -width / 2f, width / 2f, -height / 2f, height / 2f, -1f, 1f)
        val uTextureMatrix = matrixMVP

        // TRANSLATE: transform.tx / ty are scaled by the render size to a pixel offset from the render center
        Matrix.translateM(uTextureMatrix, 0, layer.transform.tx * width, layer.transform.ty * height, 0f)
        // ROTATE: transform.rotation is an angle in radians
        Matrix.rotateM(uTextureMatrix, 0, Math.toDegrees(layer.transform.rotation.toDouble()).toFloat(), 0f, 0f, 1f)
        // Step 1: Apply layer transform scales (transform.sx, sy)
        Matrix.scaleM(uTextureMatrix, 0, layer.transform.sx, layer.transform.sy, 1f)
        // Step 2: Apply fit scale
        Matrix.scaleM(uTextureMatrix, 0, scale, scale, 1f)
        // Step 3: Apply crop offset translation (only when cropping)
        if (layer.cropRectangle != null) {
            Matrix.translateM(uTextureMatrix, 0, cropOffset.first, cropOffset.second, 0f)
        }
        // Step 4: unit quad -> pixels (×w/2, h/2)
        Matrix.scaleM(uTextureMatrix, 0, currentTexWidth / 2f, currentTexHeight / 2f, 1f)

        // Select shader program based on blend mode
        val blendMode = layer.blendMode
        val needsBlend = blendMode != BlendMode.NORMAL

        // Determine if texture data is premultiplied alpha
        val isPremultipliedAlpha = sourceFrame.alphaMode == AlphaMode.PREMULTIPLIED

        // The blend shader composites against a copy of the destination itself, so GL blending is
        // turned off for this draw; the next normal layer sets its funcs again through
        // enableBlendSeparate.
        if (needsBlend) {
            // For blend mode, we need to read destination texture
            // Note: In OpenGL ES 2.0, we cannot directly read from texture while rendering to it
            // We need to copy the destination texture to a temporary texture first
            // Disable blending before copy to avoid issues
            glHelper.disableBlend()
            ensureBlendBaseBuffer(size)
            // Copies what is already in the bound FBO, which the shader then samples at
            // gl_FragCoord / uScreenSize; this needs blendBaseTexture to be the same size as the
            // render target.
            glHelper.copyTextureFromCurrentFbo(blendBaseTexture, size.width, size.height)
        } else {
            // The simple shader multiplies rgb by opacity only for premultiplied input, so the
            // output matches ONE, ONE_MINUS_SRC_ALPHA; straight alpha keeps rgb and uses SRC_ALPHA
            // instead.
            if (isPremultipliedAlpha) {
                // Premultiplied blending: ONE, ONE_MINUS_SRC_ALPHA
                glHelper.enableBlendSeparate(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA)
            } else {
                // Non-premultiplied (straight alpha): use standard alpha blending
                glHelper.enableBlendSeparate(
                    GLES20.GL_SRC_ALPHA,
                    GLES20.GL_ONE_MINUS_SRC_ALPHA
                )
            }
        }

        // Choose shader
        val program = if (needsBlend) {
            getBlendShaderProgram()
        } else {
            getSimpleShaderProgram()
        }

        // A missing program skips the layer after the blend state above has already been changed.
        if (program == 0) return

        // Use normalized crop rectangle (0-1 range) for shader, not texture coordinates
        val cropRect: FloatArray
        if (layer.cropRectangle != null) {
            val crop = layer.cropRectangle!!
            cropRect = floatArrayOf(
                crop.left.coerceIn(0.0f, 1.0f),
                crop.top.coerceIn(0.0f, 1.0f),
                crop.right.coerceIn(0.0f, 1.0f),
                crop.bottom.coerceIn(0.0f, 1.0f)
            )
        } else {
            // A negative x is the shaders' marker for no crop; any real crop is clamped into 0..1
            // so it never takes that branch.
            cropRect = floatArrayOf(-1.0f, -1.0f, -1.0f, -1.0f)
        }

        // blendBaseTexture already holds the destination frame, copied via copyTextureFromCurrentFbo;
        // the blend shader samples it on unit 1 at gl_FragCoord.xy / uScreenSize.
        shaderExecutor.useProgram(
            program,
            LayerShaderSetup(
                sourceTextureID, needsBlend, this, blendMode, width, height, layer,
                isPremultipliedAlpha, cropRect, uTextureMatrix
            )
        )

        glHelper.flush()

        val duration = (System.nanoTime() - startTime) / 1_000_000.0
        // Only layers that take more than 5 ms are logged.
        if (duration > 5.0) {
            Logger.d("OpenGLVideoCompositor", "Layer render time: ${"%.2f".format(duration)}ms (TrackID: ${layer.trackID}")
        }
    }


    private fun getSimpleShaderProgram(): Int {
        return shaderExecutor.getOrCreateProgram(
            "simple",
            // Vertex shader
            """
            attribute vec4 aPosition;
            attribute vec2 aTexCoord;
            uniform mat4 uMVPMatrix;
            varying vec2 vTexCoord;

            void main() {
                gl_Position = uMVPMatrix * aPosition;
                vTexCoord = aTexCoord;
            }
        """,
            // Fragment shader - discards fragments outside the crop rectangle
            """
            precision mediump float;
            uniform sampler2D uTexture;
            uniform float uOpacity;
            uniform int uPremultipliedAlpha;
            uniform vec4 uCropRect; // (left, top, right, bottom) in normalized coordinates [0,1]
            // 如果 uCropRect.x < 0，表示没有裁剪
            varying vec2 vTexCoord;
            
            void main() {
                // 检查裁剪矩形（如果 uCropRect.x < 0，表示没有裁剪）
                if (uCropRect.x >= 0.0) {
                    // 有裁剪矩形，检查纹理坐标是否在裁剪区域内
                    // 注意：纹理坐标系统是左下(0,0)，右上(1,1)
                    if (vTexCoord.x < uCropRect.x || vTexCoord.x > uCropRect.z ||
                        vTexCoord.y < uCropRect.y || vTexCoord.y > uCropRect.w) {
                        discard; // 丢弃片段
                    }
                }
                
                // GLUtils.texImage2D 上传 Bitmap 时，会自动处理坐标系统
                // Bitmap 的第一行对应纹理的顶部（v=1），最后一行对应底部（v=0）
                // 所以使用 GLUtils 上传的纹理，纹理坐标不需要翻转
                // 但顶点坐标中，我们定义的纹理坐标是：左下(0,0)，右下(1,0)，左上(0,1)，右上(1,1)
                // 这与 OpenGL 标准纹理坐标系统一致，所以直接使用即可
                vec4 texColor = texture2D(uTexture, vTexCoord);
                float outA = texColor.a * uOpacity;
                if (uPremultipliedAlpha == 1) {
                    gl_FragColor = vec4(texColor.rgb * uOpacity, outA);
                } else {
                    gl_FragColor = vec4(texColor.rgb, outA);
                }
            }
        """
        )
    }

    private fun getBlendShaderProgram(): Int {
        return shaderExecutor.getOrCreateProgram(
            "blend",
            // Vertex shader
            """
            attribute vec4 aPosition;
            attribute vec2 aTexCoord;
            uniform mat4 uMVPMatrix;
            varying vec2 vTexCoord;
            
            void main() {
                gl_Position = uMVPMatrix * aPosition;
                vTexCoord = aTexCoord;
            }
        """,
            // Fragment shader - crop discard and blend modes
            """
            precision mediump float;
            uniform sampler2D uTexture;
            uniform sampler2D uDstTexture;
            uniform float uOpacity;
            uniform int uPremultipliedAlpha;
            uniform int uBlendMode;
            uniform vec4 uCropRect; // (left, top, right, bottom) in normalized coordinates [0,1]
            uniform vec2 uScreenSize; // (width, height) in pixels
            varying vec2 vTexCoord;
            
            vec3 blendMultiply(vec3 s, vec3 d) {
                return s * d;
            }
            
            vec3 blendScreen(vec3 s, vec3 d) {
                return 1.0 - (1.0 - s) * (1.0 - d);
            }
            
            vec3 blendOverlay(vec3 s, vec3 d) {
                vec3 low = 2.0 * s * d;
                vec3 high = 1.0 - 2.0 * (1.0 - s) * (1.0 - d);
                return mix(low, high, step(0.5, d));
            }
            
            vec3 blendDarken(vec3 s, vec3 d) {
                return min(s, d);
            }
            
            vec3 blendLighten(vec3 s, vec3 d) {
                return max(s, d);
            }
            
            vec3 blendAdd(vec3 s, vec3 d) {
                return min(s + d, vec3(1.0));
            }
            
            vec3 blendSubtract(vec3 s, vec3 d) {
                return max(d - s, vec3(0.0));
            }
            
            vec3 blendDifference(vec3 s, vec3 d) {
                return abs(d - s);
            }
            
            vec3 blendDodge(vec3 s, vec3 d) {
                // Color Dodge: min(1.0, d / (1.0 - s))
                // 当 s >= 1.0 时，结果为 1.0
                vec3 result = vec3(0.0);
                result.r = (s.r >= 1.0) ? 1.0 : min(1.0, d.r / (1.0 - s.r));
                result.g = (s.g >= 1.0) ? 1.0 : min(1.0, d.g / (1.0 - s.g));
                result.b = (s.b >= 1.0) ? 1.0 : min(1.0, d.b / (1.0 - s.b));
                return result;
            }
            
            vec3 blendHardLight(vec3 s, vec3 d) {
                // Hard Light: 基于源颜色，如果 s < 0.5 则 Multiply，否则 Screen
                vec3 low = 2.0 * s * d;
                vec3 high = 1.0 - 2.0 * (1.0 - s) * (1.0 - d);
                return mix(low, high, step(0.5, s));
            }
            
            vec3 blendSoftLight(vec3 s, vec3 d) {
                // Soft Light: 更柔和的混合
                // 当 s < 0.5: 2 * s * d + s * s * (1 - 2 * d)
                // 当 s >= 0.5: sqrt(d) * (2 * s - 1) + 2 * d * (1 - s)
                vec3 low = 2.0 * s * d + s * s * (1.0 - 2.0 * d);
                vec3 high = sqrt(d) * (2.0 * s - 1.0) + 2.0 * d * (1.0 - s);
                return mix(low, high, step(0.5, s));
            }
            
            vec3 blendColorBurn(vec3 s, vec3 d) {
                // Color Burn: 1.0 - (1.0 - d) / s
                // 当 s <= 0.0 时，结果为 0.0
                vec3 result = vec3(0.0);
                result.r = (s.r <= 0.0) ? 0.0 : max(0.0, 1.0 - (1.0 - d.r) / s.r);
                result.g = (s.g <= 0.0) ? 0.0 : max(0.0, 1.0 - (1.0 - d.g) / s.g);
                result.b = (s.b <= 0.0) ? 0.0 : max(0.0, 1.0 - (1.0 - d.b) / s.b);
                return result;
            }
            
            void main() {
                if (uCropRect.x >= 0.0) {
                    if (vTexCoord.x < uCropRect.x || vTexCoord.x > uCropRect.z ||
                        vTexCoord.y < uCropRect.y || vTexCoord.y > uCropRect.w) {
                        discard;
                    }
                }
                
                vec4 src = texture2D(uTexture, vTexCoord);
                // Use screen coordinates to sample the destination texture (blend base)
                // gl_FragCoord.xy is in screen pixel coordinates, convert to normalized [0,1]
                // This ensures we blend with the layer's bottom content at the correct position, not the entire video
                vec2 screenCoord = gl_FragCoord.xy / uScreenSize;
                // Flip Y coordinate (gl_FragCoord has Y=0 at bottom, texture has Y=0 at top)
                vec4 dst = texture2D(uDstTexture, screenCoord);
                
                float srcA = src.a * uOpacity;
                vec3 srcRGB = src.rgb;
                if (uPremultipliedAlpha == 1 && src.a > 0.0) {
                    srcRGB = clamp(src.rgb / src.a, 0.0, 1.0);
                }
                vec3 dstRGB = dst.a > 0.0 ? clamp(dst.rgb / dst.a, 0.0, 1.0) : vec3(0.0);
                
                vec3 blended = srcRGB;
                if (uBlendMode == 1) {
                    blended = blendMultiply(srcRGB, dstRGB);
                } else if (uBlendMode == 2) {
                    blended = blendScreen(srcRGB, dstRGB);
                } else if (uBlendMode == 3) {
                    blended = blendOverlay(srcRGB, dstRGB);
                } else if (uBlendMode == 4) {
                    blended = blendDarken(srcRGB, dstRGB);
                } else if (uBlendMode == 5) {
                    blended = blendLighten(srcRGB, dstRGB);
                } else if (uBlendMode == 6) {
                    blended = blendAdd(srcRGB, dstRGB);
                } else if (uBlendMode == 7) {
                    blended = blendSubtract(srcRGB, dstRGB);
                } else if (uBlendMode == 8) {
                    blended = blendDifference(srcRGB, dstRGB);
                } else if (uBlendMode == 9) {
                    blended = blendDodge(srcRGB, dstRGB);
                } else if (uBlendMode == 10) {
                    blended = blendHardLight(srcRGB, dstRGB);
                } else if (uBlendMode == 11) {
                    blended = blendSoftLight(srcRGB, dstRGB);
                } else if (uBlendMode == 12) {
                    blended = blendColorBurn(srcRGB, dstRGB);
                }
                
                vec3 outRGB = blended * srcA + dstRGB * dst.a * (1.0 - srcA);
                float outA = srcA + dst.a * (1.0 - srcA);
                
                gl_FragColor = vec4(outRGB, outA);
            }
        """
        )
    }

    /**
     * Ensure layer buffers are created
     */
    private fun ensureLayerBuffers(size: RenderSize) {
        if (layerTexture == 0) {
            layerTexture = glHelper.createTexture(size.width, size.height)
        }
    }

    /**
     * Ensure and create transition buffers
     */
    private fun ensureTransitionBuffers(size: RenderSize) {
        if (transitionTextureA == 0) {
            transitionTextureA = glHelper.createTexture(size.width, size.height)
        }
        if (transitionTextureB == 0) {
            transitionTextureB = glHelper.createTexture(size.width, size.height)
        }
    }

    /**
     * Ensure and create blend base buffer (for reading destination texture during blend)
     */
    private fun ensureBlendBaseBuffer(size: RenderSize) {
        if (blendBaseTexture == 0) {
            blendBaseTexture = glHelper.createTexture(size.width, size.height)
        }
    }

    private var initialized: Boolean = false

    // Ping-pong buffering for rendering: alternate between two textures to avoid feedback loops
    private var renderTexture0: Int = 0
    private var renderTexture1: Int = 0
    /**
     * Toggled after each successful frame; reset to 0 whenever the textures are reallocated.
     */
    private var currentBufferIndex: Int = 0 // 0 or 1, indicates which texture to use for current frame

    // Transition temporary textures: used to store two source frames in transition
    private var transitionTextureA: Int = 0
    private var transitionTextureB: Int = 0

    // Layer temporary texture: used when a layer has track effects
    private var layerTexture: Int = 0

    /**
     * Render layer with effects
     */
    private fun renderLayerWithEffects(
        sourceFrame: VideoFrame,
        layer: VideoCompositionLayerInstruction,
        size: RenderSize,
        targetTexture: Int,
        time: Long
    ) {
        var currentTexture: VideoFrame = sourceFrame

        // Apply all layer effects active at this time
        for (effect in layer.effects) {
            // Effect ranges are half-open: an effect ending at 2_000_000 is not applied at time
            // 2_000_000.
            if (time >= effect.range.start && time < effect.range.end) {
                // Calculate effect internal time
                val effectTime = (time - effect.range.start).coerceIn(
                    0L,
                    effect.range.duration
                )

                val context = buildEffectContext(effect, size, effect.range).apply {
                    // For EffectVideoImage, retrieve decoded video frame and set to context
                    val effectImpl = effect.unwrap()
                    if (effectImpl is EffectVideoImage) {
                        // The decoded frame is fetched with the current chain output as
                        // sourceFrame, so it reflects the effects applied before this one.
                        decodedFrame = maybeFlipEffectDecodedFrame(
                            effectImpl,
                            effectVideoImageFrameProvider.getFrame(
                                effect = effectImpl,
                                effectRange = effect.range,
                                position = effectTime,
                                sourceFrame = currentTexture,
                            ),
                        )
                    }
                }
                currentTexture = timedEffect(effect) {
                    // effect.apply may enable alpha blending internally, clear it before the next effect
                    withBlendDisabled {
                        effect.apply(context, currentTexture, time)
                    }
                }
            }
        }

        // Apply keyframe animation (if exists)
        val finalLayer = layer.segment?.let {
            // If there are keyframes, get interpolated values at current time
            if (it.keyframes.isNotEmpty()) {
                val interpolated = it.getTransformAndOpacityAt(time)
                object : VideoCompositionLayerInstruction by layer {
                    override val transform: Transform = interpolated.transform
                    override val opacity: Float = interpolated.opacity
                }
            } else {
                layer
            }
        } ?: layer

        // Track effects that use content input are applied to the source frame before rendering.
        layer.trackEffects.forEach {
            val effectImpl = it.unwrap()
            // These effects run on the unpositioned source frame, so their context uses the source
            // texture size, not the render size.
            if (effectImpl is ContentInputEffect && effectImpl.usesContentInput() && time >= it.range.start && time < it.range.end) {
                val context = buildEffectContext(
                    it,
                    RenderSize(currentTexture.textureWidth, currentTexture.textureHeight),
                    it.range
                )
                currentTexture = timedEffect(it) {
                    withBlendDisabled {
                        it.apply(context, currentTexture, time)
                    }
                }
            }
        }

        // If there are no track effects, render directly to target
        if (layer.trackEffects.isEmpty()) {
            // With no track effects the layer goes straight to the target with its own transform,
            // opacity and crop.
            renderLayer(currentTexture, finalLayer, size, targetTexture)
            return
        }

        // Otherwise render to temporary texture first
        ensureLayerBuffers(size)
        globalFbo.bind(layerTexture, size)
        glHelper.clearColor(0)
        // The layer is positioned, cropped and faded into the full-frame temporary texture first,
        // so the remaining track effects see the layer as it will appear on screen.
        renderLayer(currentTexture, finalLayer, size, layerTexture)
        // The result is treated as premultiplied because the simple shader writes premultiplied
        // color when drawing over the cleared texture.
        currentTexture = DefaultVideoFrame(layerTexture, size.width, size.height, time, AlphaMode.PREMULTIPLIED)

        // Apply track effects
        layer.trackEffects.forEach {
            val effectImpl = it.unwrap()
            // Content-input effects were already run in the first pass when active, so they are
            // skipped here whatever the time.
            if (effectImpl is ContentInputEffect && effectImpl.usesContentInput()) {
                // Already applied in the first pass.
            } else if (time >= it.range.start && time < it.range.end) {
                // Calculate effect internal time
                val effectTime = (time - it.range.start).coerceIn(
                    0L,
                    it.range.duration
                )

                val context = buildEffectContext(it, size, it.range).apply {
                    // For EffectVideoImage, retrieve decoded video frame and set to context
                    val effectImpl = it.unwrap()
                    if (effectImpl is EffectVideoImage) {
                        decodedFrame = maybeFlipEffectDecodedFrame(
                            effectImpl,
                            effectVideoImageFrameProvider.getFrame(
                                effect = effectImpl,
                                effectRange = it.range,
                                position = effectTime,
                                sourceFrame = currentTexture,
                            ),
                        )
                    }
                }
                currentTexture = timedEffect(it) {
                    // effect.apply may enable alpha blending internally, clear it before the next effect
                    withBlendDisabled {
                        it.apply(context, currentTexture, time)
                    }
                }
            }
        }

        // The temporary texture already carries the layer's transform, opacity and crop
        val layerSelf = object : VideoCompositionLayerInstruction by layer {
            override val transform: Transform = Transform()
            override val opacity: Float = 1.0f
            override val cropRectangle: RectF? = null
        }

        // Render final result to target
        renderLayer(currentTexture, layerSelf, size, targetTexture)
    }

    /**
     * Render subtitle layers
     * Subtitle layers are rendered on top of all other content
     */
    private fun renderSubtitleLayers(
        request: VideoCompositionRenderRequest,
        instruction: VideoCompositionInstruction,
        size: RenderSize,
        targetTexture: Int
    ) {
        instruction.layers
            .filter { it.transitionInfo == null && isSubtitleLayer(it) }
            .forEach {
                val trackID = it.trackID
                var sourceFrame = request.sourceFrameByTrackID[trackID]

                // If not found and it's a tweening content, try to get tweening frame
                if (sourceFrame == null) {
                    // Tweening frames are tried as trackID * 1000 first, then trackID * 1000 + 1.
                    if (instruction.containsTweening) {
                        // If containsTweening, try to get tweening frame
                        sourceFrame = request.sourceFrameByTrackID[trackID * 1000 + 0]
                            ?: request.sourceFrameByTrackID[trackID * 1000 + 1]
                    }
                }

                if (sourceFrame != null) {
                    // Apply layer effects to subtitle frame
                    renderLayerWithEffects(sourceFrame, it, size, targetTexture, request.timeUs)
                }
            }
    }

    /**
     * Check if layer is subtitle layer
     */
    private fun isSubtitleLayer(layer: VideoCompositionLayerInstruction): Boolean {
       // A layer with no segment or no asset is never treated as a subtitle.
       return layer.segment?.asset?.type == AVMediaType.SUBTITLE
    }

    /**
     * Apply global effects in order
     * Global effects apply to the whole composited result:
     * 1. Each layer with its local effects is composited into a temporary result first
     * 2. Then global effects are applied to this composited result
     */
    private fun applyGlobalEffects(
        baseFrame: VideoFrame,
        instruction: VideoCompositionInstruction,
        size: RenderSize,
        time: Long
    ): VideoFrame {
        var currentTexture = baseFrame

        // Apply all global effects active at this time
        for (effect in instruction.globalEffects) {
            // Global effects chain in list order, each taking the previous output; effect-local
            // time is computed only for video image effects that need it.
            if (time >= effect.range.start && time < effect.range.end) {
                val context = buildEffectContext(effect, size, effect.range).apply {
                    // For EffectVideoImage, retrieve decoded video frame and set to context
                    val effectImpl = effect.unwrap()
                    if (effectImpl is EffectVideoImage) {
                        // Calculate effect internal time
                        val effectTime = (time - effect.range.start).coerceIn(
                            0L,
                            effect.range.duration
                        )
                        decodedFrame = maybeFlipEffectDecodedFrame(
                            effectImpl,
                            effectVideoImageFrameProvider.getFrame(
                                effect = effectImpl,
                                effectRange = effect.range,
                                position = effectTime,
                                sourceFrame = currentTexture,
                            ),
                        )
                    }
                }
                currentTexture = timedEffect(effect) {
                    // effect.apply may enable alpha blending internally, clear it before the next effect
                    withBlendDisabled {
                        effect.apply(context, currentTexture, time)
                    }
                }
            }
        }

        return currentTexture
    }


    /**
     * Release all effect textures, including the pooled free textures.
     */
    internal fun releaseAllEffectTextures() {
        // Slot textures are deleted, then every pooled texture, and the size map is cleared last
        // because both deletions skip it.
        val liveEffectKeys = effectTextureSlots.keys.toList()
        for (key in liveEffectKeys) {
            releaseEffectTextureSlots(key)
        }
        effectTextureSlots.clear()

        freeEffectTextures.values.forEach { deque ->
            for (textureId in deque) {
                glHelper.deleteTexture(textureId)
            }
        }
        freeEffectTextures.clear()
        effectTextureSizeKey.clear()
    }

    /** Release and evict resources owned by a single effect instance. */
    internal fun releaseEffectTextures(effect: Effect) {
        // Keyed by the unwrapped instance, matching how getEffectTexture stores owners.
        val key = effect.unwrap() as Any
        releaseEffectTextureSlots(key)
    }

    /**
     * Keep resources for effects active at [timeUs] and for transitions that have not ended yet;
     * release textures of all other effects, finished transitions and unused video image assets.
     */
    internal fun releaseInactiveEffectResourcesForExport(
        instruction: VideoCompositionInstruction,
        timeUs: Long,
    ) {
        val active = Collections.newSetFromMap(IdentityHashMap<Any, Boolean>())
        val activeVideoImageAssetKeys = HashSet<String>()
        fun collectEffect(effect: Effect) {
            if (timeUs >= effect.range.start && timeUs < effect.range.end) {
                val key = effect.unwrap() as Any
                active.add(key)
                if (key is EffectVideoImage) {
                    val assetKey = effectVideoImageFrameProvider.assetKeyFor(key)
                    // An empty asset key is never added, so releaseAssetsExcept treats such
                    // effects as holding no asset.
                    if (assetKey.isNotEmpty()) {
                        activeVideoImageAssetKeys.add(assetKey)
                    }
                }
            }
        }

        // Only effects active at timeUs are kept; every transition named by a layer is kept
        // regardless of time.
        instruction.globalEffects.forEach(::collectEffect)
        instruction.layers.forEach { layer ->
            layer.effects.forEach(::collectEffect)
            layer.trackEffects.forEach(::collectEffect)
            val info = layer.transitionInfo ?: return@forEach
            val key = info.transitionEffect
            active.add(key)
            // A transition's end time is its start plus duration; start 4_000_000 with duration
            // 1_000_000 ends at 5_000_000, and only the latest end seen for an instance is kept.
            val endUs = info.transitionStartTimeUs + info.durationUs
            val lastSeen = exportSeenTransitionEndTimeUs[key]
            if (lastSeen == null || endUs > lastSeen) exportSeenTransitionEndTimeUs[key] = endUs
        }

        // Slot textures of every effect not active at timeUs are deleted outright here, unlike
        // releaseInactiveEffectTextures, which returns them to the pool.
        val inactiveEffects = effectTextureSlots.keys.filterNot(active::contains)
        // A transition is released only once its latest end time is at or before timeUs and no
        // layer of this instruction still refers to it.
        val inactiveTransitions = exportSeenTransitionEndTimeUs.entries
            .filter { it.value <= timeUs && it.key !in active }
            .map { it.key }

        inactiveEffects.forEach(::releaseEffectTextureSlots)
        inactiveTransitions.forEach { key ->
            key.releaseResources(glHelper)
            exportSeenTransitionEndTimeUs.remove(key)
        }
        effectVideoImageFrameProvider.releaseAssetsExcept(activeVideoImageAssetKeys)
    }

    /**
     * Return cached effect textures whose owners are not active at [timeUs] to the free pool.
     *
     * Textures owned by active effects are retained for the next frame.
     */
    internal fun releaseInactiveEffectTextures(
        instruction: VideoCompositionInstruction,
        timeUs: Long,
    ): Int {
        // Transitions are always counted as active here, whatever timeUs is, so their textures
        // stay assigned while any layer still names them.
        val activeKeys = collectActiveEffectKeys(instruction, timeUs)
        var released = 0
        val inactiveKeys = effectTextureSlots.keys.filterNot { it in activeKeys }
        // Textures go back to the free pool instead of being deleted; the return value counts
        // recycled textures, not effects.
        inactiveKeys.forEach { key ->
            val slots = effectTextureSlots.remove(key) ?: return@forEach
            slots.values.forEach { textureId ->
                recycleEffectTexture(textureId)
                released++
            }
        }
        return released
    }

    // Per-effect timing statistics, logged roughly every two seconds
    private val effectStats = HashMap<String, EffectStat>()
    private val effectInventoryLogged = HashSet<String>()
    private var effectGlobalCallCount = 0L
    private var effectWinStartNs = 0L
    private var effectLastLogNs = 0L

    // Coarse render telemetry (to detect peaks in active layers / textures)
    private var frameStatsCount = 0L
    private var frameStatsLayerSum = 0L
    private var frameStatsLayerMax = 0
    private var frameStatsSourceSum = 0L
    private var frameStatsSourceMax = 0
    private var frameStatsHasTransitionCount = 0L
    private var frameStatsGlobalEffectsSum = 0L
    private var frameStatsLastLogNs = 0L

    private inline fun <T> timedEffect(effect: Effect, block: () -> T): T {
        val t0 = System.nanoTime()
        // If the block throws, nothing is recorded for this call.
        val r = block()
        val dt = System.nanoTime() - t0

        // Stats are grouped by the unwrapped class name, falling back to the wrapper's name when
        // the simple name is empty, as it is for anonymous classes.
        val type = effect.unwrap().javaClass.simpleName
            .ifEmpty { effect.javaClass.simpleName }
        val st = effectStats.getOrPut(type) { EffectStat() }
        st.calls++
        st.totalNs += dt
        if (dt > st.maxNs) st.maxNs = dt

        effectGlobalCallCount++
        if (effectInventoryLogged.add(type)) {
            Logger.i("VideoExporter", "Effect first-seen: $type")
        }

        val now = System.nanoTime()
        if (effectWinStartNs == 0L) {
            effectWinStartNs = now
            effectLastLogNs = now
        }
        // log every ~2s
        if (now - effectLastLogNs > 2_000_000_000L) {
            val elapsedMs = (now - effectWinStartNs) / 1_000_000

            // sort by totalNs
            val top = effectStats.entries
                .sortedByDescending { it.value.totalNs }
                .take(8)
                .joinToString(" ") {
                    val totalMs = it.value.totalNs / 1_000_000
                    val maxMs = it.value.maxNs / 1_000_000
                    "${it.key}:tot=${totalMs}ms max=${maxMs}ms calls=${it.value.calls}"
                }

            Logger.i(
                "VideoExporter",
                "Effect win=${elapsedMs}ms total_calls=${effectGlobalCallCount} top: $top"
            )

            // reset window
            for ((_, v) in effectStats) {
                v.calls = 0
                v.totalNs = 0
                v.maxNs = 0
            }
            effectGlobalCallCount = 0
            effectWinStartNs = now
            effectLastLogNs = now
        }
        return r
    }

    /**
     * Saves the enable flag and all four separate blend funcs and restores them in finally, so a
     * throwing effect cannot leave blending changed.
     */
    private inline fun <T> withBlendDisabled(block: () -> T): T {
        // Run the block with blending disabled, then restore the previous blend state.
        val blendEnabled = GLES20.glIsEnabled(GLES20.GL_BLEND)
        val srcRgb = IntArray(1)
        val dstRgb = IntArray(1)
        val srcA = IntArray(1)
        val dstA = IntArray(1)
        if (blendEnabled) {
            GLES20.glGetIntegerv(GLES20.GL_BLEND_SRC_RGB, srcRgb, 0)
            GLES20.glGetIntegerv(GLES20.GL_BLEND_DST_RGB, dstRgb, 0)
            GLES20.glGetIntegerv(GLES20.GL_BLEND_SRC_ALPHA, srcA, 0)
            GLES20.glGetIntegerv(GLES20.GL_BLEND_DST_ALPHA, dstA, 0)
            GLES20.glDisable(GLES20.GL_BLEND)
        }
        return try {
            block()
        } finally {
            if (blendEnabled) {
                GLES20.glEnable(GLES20.GL_BLEND)
                GLES20.glBlendFuncSeparate(srcRgb[0], dstRgb[0], srcA[0], dstA[0])
            } else {
                GLES20.glDisable(GLES20.GL_BLEND)
            }
        }
    }

    internal class EffectStat {
        var calls: Long = 0L
        var totalNs: Long = 0L
        var maxNs: Long = 0L
    }

    /**
     * Returns the input unchanged when it is null, not marked upsidedown, has a non-positive size
     * or a dead texture, or the simple program is missing.
     */
    private fun maybeFlipEffectDecodedFrame(
        action: EffectVideoImage,
        sourceFrame: VideoFrame?,
    ): VideoFrame? {
        if (sourceFrame == null || !action.upsidedown) return sourceFrame

        val width = sourceFrame.textureWidth
        val height = sourceFrame.textureHeight
        val sourceTextureId = sourceFrame.textureId
        if (width <= 0 || height <= 0 || !GLES20.glIsTexture(sourceTextureId)) {
            return sourceFrame
        }

        // The flipped copy lives in this action's own slot map under a fixed slot number, so it is
        // reused from frame to frame while the size stays the same.
        val flippedTextureId = getEffectTexture(
            key = action,
            slot = EFFECT_VIDEO_IMAGE_VERTICAL_FLIP_SLOT,
            width = width,
            height = height,
        )
        val size = RenderSize(width, height)
        // This leaves the global FBO bound to the flip texture; renderLayer rebinds its own target
        // before drawing.
        globalFbo.bind(flippedTextureId, size)
        glHelper.clearGLErrors()
        glHelper.disableDepthTest()
        glHelper.disableCullFace()
        glHelper.clearColor(0)

        val program = getSimpleShaderProgram()
        if (program == 0) return sourceFrame

        val premultiplied = sourceFrame.alphaMode == AlphaMode.PREMULTIPLIED
        val blendWasEnabled = GLES20.glIsEnabled(GLES20.GL_BLEND)
        if (blendWasEnabled) {
            glHelper.disableBlend()
        }
        try {
            // Draws the source texture upside down into the flip texture.
            shaderExecutor.useProgram(program, FlipFrameShaderSetup(sourceTextureId, premultiplied))
        } finally {
            if (blendWasEnabled) {
                GLES20.glEnable(GLES20.GL_BLEND)
            }
        }
        glHelper.flush()

        // The alpha mode is kept because, with opacity 1 and blending off, the shader copies rgb
        // and alpha unchanged in both modes.
        return DefaultVideoFrame(
            textureId = flippedTextureId,
            textureWidth = width,
            textureHeight = height,
            presentationTimeStamp = sourceFrame.presentationTimeStamp,
            alphaMode = sourceFrame.alphaMode,
        )
    }

    private fun buildEffectContext(effect: Effect, size: RenderSize, range: TimeRange): EffectContext {
        // Each effect gets an allocator bound to its own slot map, so textures it requests stay
        // owned by that instance across frames.
        return EffectContext(renderEngine.glHelper, size, range, shaderExecutor) {
            slot: Int,
            width: Int,
            height: Int ->
            getEffectTexture(effect, slot, width, height)
        }
    }

    private fun effectSizeKey(width: Int, height: Int): Long {
        // Packs width into the high 32 bits and height into the low 32 bits, so 1920x1080 becomes
        // 0x0000078000000438; masking the height keeps a negative value from overwriting the width
        // bits.
        return (width.toLong() shl 32) or (height.toLong() and 0xffffffffL)
    }

    private fun getEffectTexture(key: Any, slot: Int, width: Int, height: Int): Int {
        // Wrappers and their unwrapped effect share one slot map because the owner is keyed by the
        // unwrapped instance.
        val ownerKey: Any = if (key is Effect) key.unwrap() else key
        val slots = effectTextureSlots.getOrPut(ownerKey) { HashMap() }
        val existing = slots[slot]
        val wantedSize = effectSizeKey(width, height)
        // A slot texture is reused only if it is still a live texture of the requested packed
        // size; otherwise it is recycled and replaced.
        if (existing != null && GLES20.glIsTexture(existing)) {
            val existingSize = effectTextureSizeKey[existing]
            if (existingSize == wantedSize) return existing
        }

        existing?.let { recycleEffectTexture(it) }
        return obtainEffectTexture(width, height).also { slots[slot] = it }
    }

    private fun obtainEffectTexture(width: Int, height: Int): Int {
        val sizeKey = effectSizeKey(width, height)
        // Pooled textures are taken last-in first-out; ids that are no longer textures are dropped
        // along with their size entry.
        freeEffectTextures[sizeKey]?.let { free ->
            while (free.isNotEmpty()) {
                val texture = free.removeLast()
                if (GLES20.glIsTexture(texture)) {
                    effectTextureSizeKey[texture] = sizeKey
                    return texture
                }
                effectTextureSizeKey.remove(texture)
            }
        }

        return glHelper.createTexture(width, height).also { texture ->
            effectTextureSizeKey[texture] = sizeKey
        }
    }

    private fun recycleEffectTexture(texture: Int) {
        if (texture == 0) return
        // Detached from the global FBO before pooling so a pooled texture is never still attached
        // as a render target.
        globalFbo.detachTexture(texture)
        val sizeKey = effectTextureSizeKey[texture]
        // Only a live texture with a known size can be pooled; anything else is deleted, and a
        // zero id is ignored above.
        if (sizeKey != null && GLES20.glIsTexture(texture)) {
            freeEffectTextures.getOrPut(sizeKey) { ArrayDeque() }.addLast(texture)
        } else {
            effectTextureSizeKey.remove(texture)
            glHelper.deleteTexture(texture)
        }
    }

    private fun releaseEffectTextureSlots(key: Any): Int {
        // Slot textures are deleted here, not pooled; the return value is the number of slots
        // freed, zero for an unknown owner.
        val slots = effectTextureSlots.remove(key) ?: return 0
        slots.values.forEach(::deleteTextureAndInvalidate)
        return slots.size
    }

    private fun releaseSeenTransitionResources(): Int {
        val keys = exportSeenTransitionEndTimeUs.keys.toList()
        val released = keys.sumOf { it.releaseResources(glHelper) }
        exportSeenTransitionEndTimeUs.clear()
        return released
    }
}

// Strips time-shift wrappers down to the original effect.
internal fun Effect.unwrap(): Effect {
    var current: Effect = this
    // Follows nested wrappers to the innermost effect; a non-wrapper is returned unchanged.
    while (current is TimeShiftedEffect) current = current.originalEffect
    return current
}
