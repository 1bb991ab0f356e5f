/*
 * Draws a composition's background into a framebuffer. The background can be a solid clear colour,
 * an image, or a blurred copy of the current video frame, and an image can optionally be blurred
 * and then either fitted or tiled. renderBackground picks the path by background type. The
 * fitted-image and blurred-video paths wrap their final frame in a synthetic layer instruction and
 * pass it to the callback stored by setRenderLayerCallback, so that callback must be set first or
 * those frames are never drawn. Tiled images are drawn directly with a pattern shader. Blur
 * effects draw into scratch textures cached per effect and slot until release.
 */
package com.pribelio.sdk.core

import android.graphics.BitmapFactory
import android.graphics.RectF
import android.opengl.GLES20
import com.pribelio.sdk.composition.AVCompositionTrackSegment
import com.pribelio.sdk.composition.BlendMode
import com.pribelio.sdk.composition.TransitionInfo
import com.pribelio.sdk.composition.VideoBackground
import com.pribelio.sdk.effects.Effect
import com.pribelio.sdk.effects.EffectContext
import com.pribelio.sdk.opengl.OpenGLHelper
import com.pribelio.sdk.opengl.OpenGLShaderExecutor
import com.pribelio.sdk.utils.Logger
import java.util.IdentityHashMap

/**
 * Background Renderer
 * Renders color, image and blurred video backgrounds
 */
class BackgroundRenderer(
    private val glHelper: OpenGLHelper,
    private val shaderExecutor: OpenGLShaderExecutor
) {
    /**
     * Supplies blur effects per radius, image textures and fit transforms; it is released together
     * with the effect textures in release().
     */
    private val backgroundResourceManager = BackgroundResourceManager(glHelper)

    // Per-effect, per-input textures used for effect rendering
    private data class CachedTexture(val id: Int, val width: Int, val height: Int)
    /**
     * Keyed by object identity rather than equals, so two effects that compare equal still keep
     * separate scratch textures; the inner map goes from slot index to texture.
     */
    private val effectTextureSlots = IdentityHashMap<Effect, HashMap<Int, CachedTexture>>()


    /**
     * Builds an instruction with no segment, trackID -1, no effects, no crop, normal blending and
     * full opacity, so the callback draws the frame shaped only by the given transform.
     */
    private fun createBackgroundLayerInstruction(transform: Transform): VideoCompositionLayerInstruction {
        return object : VideoCompositionLayerInstruction {
            override val segment: AVCompositionTrackSegment? = null
            override val trackID: Int = -1
            override val effects: List<Effect> = emptyList()
            override val trackEffects: List<Effect> = emptyList()
            override val transform: Transform = transform
            override val cropRectangle: RectF? = null
            override val blendMode: BlendMode = BlendMode.NORMAL
            override val opacity: Float = 1.0f
            override val transitionInfo: TransitionInfo? = null
        }
    }

    /**
     * Receives the frame, the synthetic instruction, the render size and the framebuffer index;
     * when it is null the fitted and blurred-video paths draw nothing.
     */
    private var renderLayerCallback: ((VideoFrame, VideoCompositionLayerInstruction, RenderSize, Int) -> Unit)? = null

    /**
     * Reuses the texture for this effect and slot only if it is still a live GL texture of the
     * same size; otherwise it deletes the old one and creates a new one. For example, slot 0
     * cached at 1920x1080 and requested at 960x540 is deleted and replaced with a 960x540 texture.
     */
    private fun getEffectTexture(effect: Effect, slot: Int, width: Int, height: Int): Int {
        val slots = effectTextureSlots.getOrPut(effect) { HashMap() }
        val cached = slots[slot]
        if (cached != null && GLES20.glIsTexture(cached.id) && cached.width == width && cached.height == height) {
            return cached.id
        }
        cached?.let { glHelper.deleteTexture(it.id) }
        val texId = glHelper.createTexture(width, height)
        slots[slot] = CachedTexture(texId, width, height)
        return texId
    }

    /**
     * Get or create the pattern shader program
     */
    private fun getPatternShaderProgram(): Int {
        // The fragment shader tiles the image: repeat = view / image size, fract wraps each tile,
        // and the result is scaled by image / texture size so padding beyond the image is never
        // sampled. For example, a 1080x1920 view with a 540x960 image gives 2x2 tiles; in a
        // 1024x1024 texture each tile samples up to about 0.527x0.9375.
        return shaderExecutor.getOrCreateProgram(
            key = "pattern",
            vertexShader = """
            attribute vec4 aPosition;
            attribute vec2 aTexCoord;
            varying vec2 vTexCoord;
            
            void main() {
                gl_Position = aPosition;
                vTexCoord = aTexCoord;
            }
        """,
            fragmentShader = """
            precision mediump float;
            uniform sampler2D uTexture;
            uniform float uOpacity;
            uniform vec2 uViewSize;    // 渲染画布大小
            uniform vec2 uImageSize;   // 图片原始大小
            uniform vec2 uTextureSize; // 纹理实际大小（可能大于图片）
            varying vec2 vTexCoord;
            
            void main() {
                // 根据画布大小与图片大小计算重复次数
                vec2 repeat = uViewSize / uImageSize;
                // 纹理有效区域比例（避免采样到 padding）
                vec2 texScale = uImageSize / uTextureSize;
                // 使用 fract 实现平铺，并映射到有效纹理区域
                vec2 patternCoord = fract(vTexCoord * repeat) * texScale;
                vec4 texColor = texture2D(uTexture, patternCoord);
                gl_FragColor = vec4(texColor.rgb, texColor.a * uOpacity);
            }
        """
        )
    }


    /**
     * Render blurred video background
     * Applies blur effect to the ACTUAL video frame at current time, not a static image
     * Uses source frames directly instead of VideoCompositionLayerInstruction texture
     */
    private fun renderBackgroundBlurred(
        blur: VideoBackground.BlurredVideo,
        size: RenderSize,
        fboIndex: Int,
        request: VideoCompositionRenderRequest
    ) {
        // Any exception is logged and swallowed, so a failed blur just leaves this frame without a
        // background.
        try {
            // Get the main video frame from the request
            val sourceFrameByTrackID = request.sourceFrameByTrackID
            
            // During a transition, use the outgoing frame before the midpoint and the incoming one after it
            val activeTransitionLayers = request.instruction.layers.filter { it.transitionInfo != null }
            var mainVideoFrame: VideoFrame? = null
            
            // A transition is recognised only when exactly two layers carry transitionInfo; any
            // other count falls through to the first-track lookup.
            if (activeTransitionLayers.size == 2) {
                val (fromLayer, toLayer) = activeTransitionLayers
                val transitionInfo = fromLayer.transitionInfo ?: toLayer.transitionInfo
                if (transitionInfo != null) {
                    // Elapsed time over duration, clamped to 0..1. For example, start 10,000,000
                    // µs, duration 1,000,000 µs and time 10,600,000 µs give 0.6, which selects the
                    // incoming frame.
                    val progress = ((request.timeUs - transitionInfo.transitionStartTimeUs).toFloat() / transitionInfo.durationUs).coerceIn(0f, 1f)
                    // Transition frames are looked up first under trackID*1000 plus 0 (outgoing)
                    // or 1 (incoming), falling back to the plain trackID; track 3 tries 3000, then
                    // 3.
                    val fromFrame = sourceFrameByTrackID[fromLayer.trackID * 1000 + 0] ?: sourceFrameByTrackID[fromLayer.trackID]
                    val toFrame = sourceFrameByTrackID[toLayer.trackID * 1000 + 1] ?: sourceFrameByTrackID[toLayer.trackID]
                    // Before the midpoint the outgoing frame is preferred, after it the incoming
                    // one; either side falls back to the other if its frame is missing.
                    mainVideoFrame = if (progress < 0.5f) fromFrame ?: toFrame else toFrame ?: fromFrame
                }
            }

            if (mainVideoFrame == null) {
                // Takes the first layer in instruction order whose trackID is below 1000 and uses
                // its source frame.
                val mainVideoTrackID = request.instruction.layers
                    .map { it.trackID }
                    .filter { it < 1000 }
                    .firstOrNull()
                
                if (mainVideoTrackID != null) {
                    mainVideoFrame = sourceFrameByTrackID[mainVideoTrackID]
                }
            }
            
            // With no source frame the background is skipped for this frame, with only a warning.
            if (mainVideoFrame == null) {
                Logger.w("BackgroundRenderer", "No main video frame for blurred background")
                return
            }
            
            // Apply BlurEffect to the video frame
            val blurEffect = backgroundResourceManager.getOrCreateBlurEffect(blur.blurRadius)
            // The range starts at 0 and ends far beyond any real timestamp, so the blur is treated
            // as active whatever time the effect checks.
            val timeRange = TimeRange(0, Long.MAX_VALUE / 2)
            // The textureProvider sends the effect's scratch-texture requests to getEffectTexture,
            // so the same textures are reused across frames while sizes stay the same.
            val blurredFrame = blurEffect.apply(
                EffectContext(
                    glHelper = glHelper,
                    renderSize = size,
                    effectRange = timeRange,
                    shaderExecutor = shaderExecutor,
                    textureProvider = { slot, width, height ->
                        getEffectTexture(blurEffect, slot, width, height)
                    }
                ),
                mainVideoFrame,
                0
            )
            
            // Calculate transform for the blurred frame
            val frameWidth = blurredFrame.textureWidth.toFloat()
            // The fit is computed from the blurred output's size, not the source frame's, and no
            // scale mode is passed, unlike the image path.
            val frameHeight = blurredFrame.textureHeight.toFloat()
            val viewWidth = size.width.toFloat()
            val viewHeight = size.height.toFloat()
            val transform = backgroundResourceManager.calculateBackgroundTransform(
                frameWidth, frameHeight, viewWidth, viewHeight, null
            )
            
            // Render the blurred frame
            renderBackgroundFrame(blurredFrame, transform, size, fboIndex)
        } catch (e: Exception) {
            Logger.e("BackgroundRenderer", "Error rendering blurred background: ${e.message}")
        }
    }

    /**
     * Drawing itself is left to the layer callback, so this background goes through the same layer
     * pipeline as video tracks.
     */
    private fun renderBackgroundFrame(
        frame: VideoFrame,
        transform: Transform,
        size: RenderSize,
        fboIndex: Int
    ) {
        // Create layer instruction using helper
        val layerInstruction = createBackgroundLayerInstruction(transform)
        
        // Delegate to the render layer callback
        renderLayerCallback?.invoke(frame, layerInstruction, size, fboIndex)
    }

    private fun renderBackgroundFramePattern(
        frame: VideoFrame,
        size: RenderSize,
        imgWidth: Int,   // 图片原始宽度
        imgHeight: Int,  // 图片原始高度
        fboIndex: Int
    ) {
        // The framebuffer is bound before validation, so an invalid texture returns with it bound
        // but nothing drawn.
        glHelper.globalFbo.bind(fboIndex, size)

        val textureId = frame.textureId
        // Rejects deleted textures and non-positive sizes; a failed bounds decode leaves sizes of
        // -1, which unblurred frames carry here.
        if (!GLES20.glIsTexture(textureId) || frame.textureWidth <= 0 || frame.textureHeight <= 0) {
            Logger.e("BackgroundRenderer", "Invalid texture or size in renderBackgroundFramePattern: ID=$textureId, Size=${frame.textureWidth}x${frame.textureHeight}")
            return
        }

        val textureWidth = frame.textureWidth.toFloat()
        val textureHeight = frame.textureHeight.toFloat()
        val viewWidth = size.width.toFloat()
        val viewHeight = size.height.toFloat()

        // Zero means no program could be obtained; nothing is drawn.
        val program = getPatternShaderProgram()
        if (program == 0) return

        shaderExecutor.useProgram(program) {
            setTexture("uTexture", GLES20.GL_TEXTURE0, textureId)
            setUniform("uOpacity", 1.0f)

            // 把 view 尺寸和纹理尺寸都传进去
            setUniform("uViewSize", viewWidth, viewHeight)
            // Image and texture sizes are passed separately because the sampled texture may be
            // larger than the image, as after blurring, and the shader limits sampling to the
            // image's share.
            setUniform("uImageSize", imgWidth.toFloat(), imgHeight.toFloat())
            setUniform("uTextureSize", textureWidth, textureHeight)
            drawQuad()
        }
        // Flushes so the drawn tiles are submitted before later passes.
        glHelper.flush()
    }

    /**
     * Render background image
     */
    private fun renderBackgroundImage(
        imageBackground: VideoBackground.Image,
        size: RenderSize,
        fboIndex: Int
    ) {
        try {
            // Get or create texture from cache
            val textureId = backgroundResourceManager.getOrLoadImageTexture(imageBackground.path)
            // Zero means the texture could not be loaded; the background is skipped.
            if (textureId == 0) return

            // Use cached size from manager if available, otherwise decode only the bounds
            val imageSize = backgroundResourceManager.getCachedImageSize()
                ?: BitmapFactory.Options().apply { inJustDecodeBounds = true }.let { options ->
                    BitmapFactory.decodeFile(imageBackground.path, options)
                    Pair(options.outWidth, options.outHeight)
                }

            // Declared var because an optional blur replaces it with the effect's output frame.
            var mainVideoFrame: VideoFrame = DefaultVideoFrame(
                textureId = textureId,
                textureWidth = imageSize.first,
                textureHeight = imageSize.second,
                presentationTimeStamp = 0
            )

            // Apply Blur if requested
            imageBackground.blurRadius?.let { radius ->
                val blurEffect = backgroundResourceManager.getOrCreateBlurEffect(radius)
                val timeRange = TimeRange(0, Long.MAX_VALUE / 2)
                mainVideoFrame = blurEffect.apply(
                    EffectContext(
                        glHelper = glHelper,
                        renderSize = size,
                        effectRange = timeRange,
                        shaderExecutor = shaderExecutor,
                        textureProvider = { slot, width, height ->
                            getEffectTexture(blurEffect, slot, width, height)
                        }
                    ),
                    mainVideoFrame,
                    0
                )
            }

            // Pattern images are tiled at their original image size and drawn directly; other
            // images are fitted by the manager's transform using the image's scaleMode and drawn
            // through the callback.
            if (imageBackground.isPatternImage) {
                    renderBackgroundFramePattern(
                        frame = mainVideoFrame,
                        size = size,
                        imgWidth = imageSize.first,
                        imgHeight = imageSize.second,
                        fboIndex = fboIndex
                    )
                 } else {
                    // Calculate transform based on frame size and scale mode
                    val transform = backgroundResourceManager.calculateBackgroundTransform(
                        mainVideoFrame.textureWidth.toFloat(),
                        mainVideoFrame.textureHeight.toFloat(),
                        size.width.toFloat(),
                        size.height.toFloat(),
                        imageBackground.scaleMode
                    )

                    renderBackgroundFrame(mainVideoFrame, transform, size, fboIndex)
            }
        } catch (e: Exception) {
            Logger.e(
                "BackgroundRenderer",
                "Error rendering background image: ${e.message}"
            )
        }
    }

    /**
     * Clean up resources
     */
    fun release() {
        // After the manager's resources, every cached effect texture is deleted and the map
        // cleared, so any later render recreates them from scratch.
        backgroundResourceManager.release()
        effectTextureSlots.values.forEach { slots ->
            slots.values.forEach { glHelper.deleteTexture(it.id) }
        }
        effectTextureSlots.clear()
    }

    fun renderBackground(
        background: VideoBackground?,
        size: RenderSize,
        fboIndex: Int,
        request: VideoCompositionRenderRequest
    ) {
        // A null background leaves the framebuffer contents untouched.
        if (background == null) return

        when (background) {
            is VideoBackground.Color -> {
                // This branch passes neither fboIndex nor size, so it clears through glHelper
                // alone.
                glHelper.clearColor(background.color)
            }

            is VideoBackground.Image -> {
                renderBackgroundImage(background, size, fboIndex)
            }
            is VideoBackground.BlurredVideo -> {
                renderBackgroundBlurred(background, size, fboIndex, request)
            }
        }
    }

    /**
     * Replaces any earlier callback; only the latest one receives background frames.
     */
    fun setRenderLayerCallback(callback: (VideoFrame, VideoCompositionLayerInstruction, RenderSize, Int) -> Unit) {
        renderLayerCallback = callback
    }
}
