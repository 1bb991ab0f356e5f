/*
 * Produces still bitmaps at requested timestamps, either by decoding a video file or by rendering
 * a composition or player item through OpenGL into an offscreen texture and reading it back. All
 * generation work runs one request at a time on a private single-thread executor, and composition
 * rendering is wrapped in `renderEngine.runSynchronously` calls. Each attempt's frame is
 * classified by sampling its pixels; near-black or flat frames trigger retries with a linear
 * backoff, keeping the best fallback seen so far. Cancellation uses a generation counter plus a
 * set of cancelled times, checked before and after each frame. `release()` must run last, and it
 * tears things down in a fixed order.
 */
package com.pribelio.sdk.decoder

import android.graphics.Bitmap
import android.graphics.SurfaceTexture
import android.opengl.EGLSurface
import android.opengl.GLES11Ext
import android.opengl.GLES20
import android.util.Size
import android.view.Surface

import com.pribelio.sdk.composition.AVDecoderType
import com.pribelio.sdk.composition.AVMutableComposition
import com.pribelio.sdk.composition.AVPlayerItem
import com.pribelio.sdk.core.RenderEngine
import com.pribelio.sdk.core.RenderSize
import com.pribelio.sdk.opengl.OpenGLHelper
import com.pribelio.sdk.opengl.OpenGLShaderExecutor
import com.pribelio.sdk.opengl.SimpleOpenGLShaderExecutor
import com.pribelio.sdk.utils.Logger

import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.Collections
import java.util.concurrent.Callable
import java.util.concurrent.CountDownLatch
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.RejectedExecutionException
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicLong

/**
 * The constructor used picks the source: a video path (optionally with a disk cache), a
 * composition rendered through a self-created player item, or an injected player item that this
 * class never releases.
 */
class VideoImageGenerator {

    enum class Result {
        SUCCEEDED, FAILED, CANCELLED
    }

    /**
     * Resolved on first access only: a player item's engine wins; otherwise the shared main engine
     * is borrowed and pinned. The video-path constructor leaves `playerItem` null, so it takes the
     * main engine if anything touches this property.
     */
    private val renderEngine: RenderEngine by lazy {
        playerItem?.renderEngine ?: RenderEngine.main.also {
            // Pin main's use count while we borrow it; released in `release()`.
            it.retainMainUse()
            ownsMainRetain = true
        }
    }

    /**
     * True iff this instance pinned `RenderEngine.main` via
     * `retainMainUse()` in the lazy `renderEngine` initializer.
     * `release()` reads this flag and calls `releaseMainUse()` on the way out.
     */
    private var ownsMainRetain: Boolean = false

    /**
     * Output size for composition rendering; null for the video-path constructor, whose size comes
     * from the decoder's video info instead.
     */
    private var renderSize: Size? = null

    /**
     * Present only when a cache directory was passed to the video-path constructor.
     */
    private var cache: VideoImageGeneratorCache? = null

    private var videoPath: String? = null

    /**
     * Set only by the player-item constructor; `release()` checks it so an injected player item is
     * left to its owner.
     */
    private var externalPlayerItem = false

    private var composition: AVMutableComposition? = null

    private var frameRate: Int = 30

    /**
     * Read through the engine on every access, so these always reflect the engine's current helper
     * and shared surface.
     */
    private val glHelper: OpenGLHelper get() = renderEngine.glHelper

    private val offScreenSurface: EGLSurface?
        get() = renderEngine.sharedOffScreenSurface

    /**
     * A single worker serializes every generation request, so decoder, GL and cache state are
     * never touched by two generations at once.
     */
    private val executor: ExecutorService = Executors.newSingleThreadExecutor()
    /**
     * Bumped by `cancelAllCGImageGeneration()`; a task whose captured value no longer matches
     * reports CANCELLED for its remaining times.
     */
    private val generationId = AtomicLong(0)
    /**
     * Synchronized because callers add times from their own threads while the executor thread
     * reads and removes them.
     */
    private val cancelledTimes = Collections.synchronizedSet(HashSet<Long>())

    /**
     * Created on the first video-path request and kept open across requests; freed in `release()`.
     */
    private var bitmapDecoder: FFmpegBitmapDecoder? = null

    internal var playerItem: AVPlayerItem? = null
        private set

    /**
     * GL texture backing `compositionSurfaceTexture`; 0 means not created, which `release()` uses
     * to skip deletion.
     */
    private var compositionTextureId = 0
    private var compositionSurfaceTexture: SurfaceTexture? = null
    private var compositionSurface: Surface? = null
    /**
     * Armed before each render attempt and counted down by the frame-available listener on the
     * engine's handler; volatile because that listener runs on another thread.
     */
    @Volatile
    private var pendingFrameLatch: CountDownLatch? = null
    /**
     * Output texture id kept across `renderToBitmap` calls so the same texture is passed back and
     * reused; 0 until first use.
     */
    private var reuseTextureId = 0
    /**
     * Set only after GL objects and shader executors exist; an early return in `ensureInitialized`
     * leaves it false so the next call retries.
     */
    private var initialized = false

    private var shaderExecutor: OpenGLShaderExecutor? = null
    private var simpleShaderExecutor: SimpleOpenGLShaderExecutor? = null

    /**
     * Upper bound for output size; a side that is zero or negative is unbounded, and null or both
     * sides ≤ 0 keeps the source size.
     */
    var maximumSize: Size? = null

    /**
     * Video-file source: no GL setup is needed, and frames come from the FFmpeg decoder.
     */
    constructor(videoPath: String, cacheDir: File? = null) {
        this.videoPath = videoPath
        if (cacheDir != null) {
            this.cache = VideoImageGeneratorCache(cacheDir)
        }
    }

    /**
     * Creates and owns its player item with the FFmpeg decoder forced; the composition is attached
     * to it later, in `ensureInitialized`.
     */
    constructor(composition: AVMutableComposition, renderSize: Size, frameRate: Int = 30) {
        this.composition = composition
        this.renderSize = renderSize
        this.frameRate = frameRate

        val item = AVPlayerItem(RenderEngine.main)
        item.forceDecoderType = AVDecoderType.FFMPEG
        this.playerItem = item
    }

    /**
     * Uses a caller-owned player item as is; the composition stays null, so `ensureInitialized`
     * does not reconfigure it.
     */
    constructor(playerItem: AVPlayerItem, renderSize: Size, frameRate: Int = 30) {
        this.playerItem = playerItem
        this.renderSize = renderSize
        this.frameRate = frameRate
        this.externalPlayerItem = true
    }

    /**
     * Callers rank these as VALID first, then DARK_WITH_VARIANCE, then FLAT_MONOCHROME when
     * choosing what to return after retries.
     */
    private enum class FrameClass {
        /** Real content. Return immediately. */
        VALID,

        /**
         * Completely flat (monochrome) frame: every channel stays within a narrow range.
         */
        FLAT_MONOCHROME,

        /**
         * Mostly near-black frame that still has some variance. Could be a real fade frame.
         */
        DARK_WITH_VARIANCE
    }

    /**
     * Returns whether the retry loop may continue. For arguments 1 through 7 it sleeps 20, 40, …,
     * 140 ms. At 8 it returns without sleeping, and the loop then ends on its own bound. An
     * interrupt restores the flag and returns false so the caller stops retrying.
     */
    private fun backoffBeforeNextAttempt(attempt: Int): Boolean {
        if (attempt >= MAX_BLACK_FRAME_RETRIES) return true
        return try {
            Thread.sleep(attempt * RENDER_RETRY_BACKOFF_STEP_MS)
            true
        } catch (ie: InterruptedException) {
            Thread.currentThread().interrupt()
            false
        }
    }

    /**
     * Scales down only, keeping the aspect ratio. Example: 1920x1080 with max 960x960 gives scaleW
     * 0.5 and scaleH 0.89, so the scale is 0.5 and the result is 960x540. With max 4000x4000 the
     * scale is ≥ 1, so the result stays 1920x1080.
     */
    private fun calculateTargetSize(sourceWidth: Int, sourceHeight: Int, maxSize: Size?): Size {
        if (maxSize == null) return Size(sourceWidth, sourceHeight)
        if (maxSize.width <= 0 && maxSize.height <= 0) return Size(sourceWidth, sourceHeight)

        val scaleW = if (maxSize.width > 0) maxSize.width.toFloat() / sourceWidth else Float.MAX_VALUE
        val scaleH = if (maxSize.height > 0) maxSize.height.toFloat() / sourceHeight else Float.MAX_VALUE
        val scale = minOf(scaleW, scaleH)

        // Never upscales: a bound larger than the source returns the source size unchanged.
        if (scale >= 1.0f) return Size(sourceWidth, sourceHeight)

        return Size((sourceWidth * scale).toInt(), (sourceHeight * scale).toInt())
    }

    /**
     * Samples 25 interior pixels and tracks per-channel min/max and the count of near-black
     * pixels. The flat test runs before the dark test, so an all-black frame is FLAT_MONOCHROME,
     * not DARK_WITH_VARIANCE. The 1x1 fallback bitmap from the render helpers is all zeros and
     * also classifies as flat.
     */
    private fun classifyFrame(bitmap: Bitmap): FrameClass {
        val w = bitmap.width
        val h = bitmap.height
        if (w <= 0 || h <= 0) return FrameClass.FLAT_MONOCHROME

        var darkCount = 0
        var totalSamples = 0
        var minR = 255
        var maxR = 0
        var minG = 255
        var maxG = 0
        var minB = 255
        var maxB = 0

        // Sample a 5x5 interior grid, skipping the edges.
        for (yi in 1..5) {
            // Points at 1/6 … 5/6 of each side; for h = 600 the rows are 100, 200, 300, 400 and
            // 500. The coercion keeps tiny bitmaps in bounds: with h = 1 every row is 0.
            val sy = (h * yi / 6).coerceIn(0, h - 1)
            for (xi in 1..5) {
                val sx = (w * xi / 6).coerceIn(0, w - 1)
                val pixel = bitmap.getPixel(sx, sy)
                // `getPixel` returns an ARGB color int, so red, green and blue are bits 16–23,
                // 8–15 and 0–7; alpha is ignored.
                val r = (pixel shr 16) and 0xFF
                val g = (pixel shr 8) and 0xFF
                val b = pixel and 0xFF

                if (r <= BLACK_PIXEL_CHANNEL_MAX &&
                    g <= BLACK_PIXEL_CHANNEL_MAX &&
                    b <= BLACK_PIXEL_CHANNEL_MAX
                ) {
                    darkCount++
                }
                if (r < minR) minR = r
                if (r > maxR) maxR = r
                if (g < minG) minG = g
                if (g > maxG) maxG = g
                if (b < minB) minB = b
                if (b > maxB) maxB = b
                totalSamples++
            }
        }
        if (totalSamples == 0) return FrameClass.FLAT_MONOCHROME

        // True when every channel's spread is below 6. Example: samples whose channels all lie
        // between 10 and 15 have a range of 5 in each, so the frame counts as flat.
        val variance =
            (maxR - minR) < FLAT_PIXEL_RANGE_MAX &&
                (maxG - minG) < FLAT_PIXEL_RANGE_MAX &&
                (maxB - minB) < FLAT_PIXEL_RANGE_MAX

        if (variance) return FrameClass.FLAT_MONOCHROME

        // With 25 samples and a 0.92 ratio, at least 23 samples must have every channel ≤ 16; 22
        // of 25 (0.88) gives VALID.
        val dark = darkCount.toFloat() / totalSamples >= BLACK_PIXEL_RATIO_THRESHOLD
        return if (dark) FrameClass.DARK_WITH_VARIANCE else FrameClass.VALID
    }

    /**
     * Must run inside `renderEngine.runSynchronously`, because it creates GL objects and makes the
     * shared offscreen surface current. Later calls only re-make that surface current.
     */
    private fun ensureInitialized() {
        if (initialized) {
            val surface = offScreenSurface
            if (surface == null || !glHelper.makeCurrent(surface)) {
                Logger.e("VideoImageGenerator", "Failed to make context current with shared surface")
            }
            return
        }

        renderEngine.start()

        // Returns with `initialized` still false, so GL setup is attempted again on the next
        // request.
        if (offScreenSurface == null) {
            Logger.e("VideoImageGenerator", "Failed to get shared offscreen surface")
            return
        }

        // The SurfaceTexture has a buffer size equal to `renderSize`, so the player item renders
        // into a consumer of exactly that size.
        if (playerItem != null) {
            val targetSize = renderSize!!
            compositionTextureId = glHelper.createTexture(targetSize.width, targetSize.height)
            compositionSurfaceTexture = SurfaceTexture(compositionTextureId).apply {
                setDefaultBufferSize(targetSize.width, targetSize.height)
            }
            compositionSurface = Surface(compositionSurfaceTexture)
            // The listener runs on the engine's handler and releases whichever latch
            // `generateBitmapFromComposition` armed for the current attempt.
            compositionSurfaceTexture?.setOnFrameAvailableListener(
                { _ ->
                    pendingFrameLatch?.countDown()
                },
                renderEngine.handler
            )
            // Only the composition constructor sets `composition`, so only a self-created player
            // item is configured here.
            composition?.let { asset ->
                val targetRenderSize = RenderSize(targetSize.width, targetSize.height)
                val safeItem = playerItem
                safeItem?.configure(asset, targetRenderSize, frameRate, false, true, false)
            }

        }

        // The simple executor wraps the full one, and `release()` frees them in that same nesting
        // order.
        shaderExecutor = OpenGLShaderExecutor(renderEngine.glHelper)
        simpleShaderExecutor = SimpleOpenGLShaderExecutor(shaderExecutor!!)

        initialized = true
    }

    /**
     * Renders at full `renderSize` into the surface, then reads back at the `maximumSize`-bounded
     * size. Each attempt waits for the render completion, then for the frame-available callback,
     * then copies the OES texture into a bitmap. Up to 8 attempts are made; the first dark and
     * first flat frame are kept as fallbacks, and later ones are recycled.
     */
    private fun generateBitmapFromComposition(timeUs: Long): Bitmap? {
        val item = playerItem ?: return null
        val encSurface = compositionSurface ?: return null
        val surfaceTexture = compositionSurfaceTexture ?: return null
        val size = renderSize ?: return null
        val textureId = compositionTextureId
        // Example: a 1920x1080 render size with maximumSize 960x960 is read back as 960x540
        // bitmaps.
        val targetSize = calculateTargetSize(size.width, size.height, maximumSize)

        var dark: Bitmap? = null
        var flat: Bitmap? = null
        var valid: Bitmap? = null

        for (attempt in 0 until MAX_BLACK_FRAME_RETRIES) {
            val latch = CountDownLatch(1)
            // Published before rendering so a frame callback that fires early still finds this
            // attempt's latch.
            pendingFrameLatch = latch

            val renderDone = CountDownLatch(1)
            val resultTimeUs = AtomicLong(Long.MIN_VALUE)
            // Blocks this thread on `renderDone` until the completion reports a timestamp; a
            // negative value means failure, and 0 for a nonzero request means a dropped frame.
            item.renderFrameAtTimeForExport(
                timeUs = timeUs,
                surface = encSurface,
                width = size.width,
                height = size.height,
                completion = { returnedTimeUs ->
                    resultTimeUs.set(returnedTimeUs)
                    renderDone.countDown()
                }
            )
            try {
                renderDone.await()
            } catch (e: InterruptedException) {
                Logger.w("VideoImageGenerator", "Interrupted while waiting for render")
                Thread.currentThread().interrupt()
                pendingFrameLatch = null
                break
            }

            val returnedTimeUs = resultTimeUs.get()
            if (returnedTimeUs < 0) {
                // Render failed: stop and fall back to the best candidate so far.
                pendingFrameLatch = null
                break
            }
            if (returnedTimeUs == 0L && timeUs != 0L) {
                // Frame was dropped: back off and try again.
                pendingFrameLatch = null
                if (!backoffBeforeNextAttempt(attempt + 1)) {
                    break
                }
                continue
            }

            // Waits up to 500 ms; a timeout or interrupt counts as not arrived, and the next
            // attempt starts without backoff.
            val arrived = try {
                latch.await(FRAME_AVAILABLE_TIMEOUT_MS, TimeUnit.MILLISECONDS)
            } catch (e: InterruptedException) {
                Thread.currentThread().interrupt()
                false
            }
            pendingFrameLatch = null

            if (!arrived) {
                continue
            }

            // Runs on the render engine so `updateTexImage` latches the newest frame into
            // `textureId` with the shared surface current.
            val result = renderEngine.runSynchronously {
                renderEngine.switchToOffScreenSurface()
                val surface = offScreenSurface
                if (surface != null && glHelper.makeCurrent(surface)) {
                    try {
                        surfaceTexture.updateTexImage()
                    } catch (e: Exception) {
                        Logger.w("VideoImageGenerator", "updateTexImage warning: ${e.message}")
                    }

                    // Reads until `GL_NO_ERROR`, which clears all queued GL error flags before the
                    // readback draws.
                    var err = GLES20.glGetError()
                    while (err != GLES20.GL_NO_ERROR) {
                        err = GLES20.glGetError()
                    }
                    renderOESToBitmap(textureId, targetSize.width, targetSize.height)
                } else {
                    Logger.e(
                        "VideoImageGenerator",
                        "Failed to make shared surface current"
                    )
                    null
                }
            } as Bitmap?

            if (result == null) {
                // A null readback, such as when the shared surface cannot be made current, also
                // retries with no backoff.
                continue
            }

            // VALID ends the loop at once; the other two classes keep only their first bitmap and
            // back off before the next attempt.
            when (classifyFrame(result)) {
                FrameClass.VALID -> {
                    valid = result
                    break
                }

                FrameClass.DARK_WITH_VARIANCE -> {
                    dark = if (dark == null) {
                        result
                    } else {
                        result.recycle()
                        dark
                    }
                    if (!backoffBeforeNextAttempt(attempt + 1)) {
                        break
                    }
                }

                FrameClass.FLAT_MONOCHROME -> {
                    // Could be a legitimate fade frame; keep it in case
                    // nothing better comes from the retries.
                    flat = if (flat == null) {
                        result
                    } else {
                        result.recycle()
                        flat
                    }
                    if (!backoffBeforeNextAttempt(attempt + 1)) {
                        break
                    }
                }
            }
        }

        pendingFrameLatch = null

        // Preference is valid, then dark, then flat. Any kept bitmap that is not returned is
        // recycled, so only the returned one stays alive.
        val toReturn = valid ?: dark ?: flat
        if (dark !== toReturn) dark?.recycle()
        if (flat !== toReturn) flat?.recycle()

        return toReturn
    }

    /**
     * Seeks once, then decodes successive frames until one is VALID or 8 attempts pass. Only the
     * first DARK_WITH_VARIANCE frame is kept as a fallback; flat frames are always recycled, so a
     * run of only flat frames returns null. A returned bitmap is written to the cache under (path,
     * mw, mh, timeUs).
     */
    private fun generateBitmapFromVideoPath(
        timeUs: Long,
        cacheKey: String?,
        mw: Int,
        mh: Int
    ): Bitmap? {
        val path = videoPath ?: return null

        // The decoder is initialized once, then stored for reuse by later requests on this
        // instance.
        val decoder = bitmapDecoder ?: FFmpegBitmapDecoder(path)
            .also { it.initialize(); bitmapDecoder = it }

        val info = decoder.getVideoInfo() ?: return null
        val targetSize = calculateTargetSize(info.width, info.height, maximumSize)
        // Keeps both sides at least 1, since a tiny bound can scale a side to 0; for example,
        // 1000x10 bounded to 50 wide becomes 50x0.
        val targetW = targetSize.width.coerceAtLeast(1)
        val targetH = targetSize.height.coerceAtLeast(1)

        decoder.seekTo(timeUs)

        var candidate: Bitmap? = null
        var bestCandidate: Bitmap? = null
        // Each attempt decodes the next frame after the previous one, not the seek target again,
        // so retries move forward through the video.
        for (attempt in 0 until MAX_BLACK_FRAME_RETRIES) {
            val result = decoder.decodeFrameToBitmap(targetW, targetH)
            if (result == null) {
                candidate = null
                break
            }
            candidate = result.bitmap
            val fc = classifyFrame(candidate)

            if (fc == FrameClass.VALID) {
                break
            }
            // Only the first dark frame is kept; later dark frames and all flat frames are
            // recycled at once, and `candidate` is cleared so it cannot be returned after being
            // recycled.
            if (fc == FrameClass.DARK_WITH_VARIANCE && bestCandidate == null) {
                bestCandidate = candidate
            } else {
                candidate.recycle()
            }
            candidate = null
        }
        // `candidate` is non-null only after a VALID break; otherwise the dark fallback, if any,
        // is returned.
        var bitmapToReturn = candidate ?: bestCandidate


        // Frees the dark fallback when a valid frame replaced it.
        if (bitmapToReturn !== bestCandidate) bestCandidate?.recycle()

        // `mw` and `mh` are the raw `maximumSize` sides (0 when unset), so entries made under
        // different bounds do not collide.
        if (bitmapToReturn != null && cacheKey != null) {
            cache?.save(cacheKey, mw, mh, timeUs, bitmapToReturn)
        }
        return bitmapToReturn
    }

    /**
     * Checks the cache first, then routes to the composition or video-path generator. Any
     * exception is logged and becomes null, so callers see FAILED rather than a throw.
     */
    private fun generateBitmapInternal(timeUs: Long): Bitmap? {
        try {
            val mw = maximumSize?.width ?: 0
            val mh = maximumSize?.height ?: 0
            // Equals `videoPath`, so composition and player-item sources have no key and never use
            // the cache.
            val key = effectiveCacheKey
            if (key != null && cache != null) {
                cache?.get(key, mw, mh, timeUs)?.let { return it }
            }
            if (playerItem != null) {
                // GL setup runs synchronously on the engine, but generation itself runs on the
                // executor thread. Only the GL readback inside it goes back through the engine.
                renderEngine.runSynchronously {
                    ensureInitialized()
                }
                return generateBitmapFromComposition(timeUs)
            }
            if (videoPath != null) {
                return generateBitmapFromVideoPath(timeUs, key, mw, mh)
            }
            return null
        } catch (e: Exception) {
            Logger.e("VideoImageGenerator", "generateBitmapInternal failed", e)
            return null
        }
    }

    /**
     * Copies a SurfaceTexture's external OES texture into a regular texture at the target size,
     * then reads it back. If the shader executors are missing, a blank 1x1 bitmap is returned
     * instead.
     */
    private fun renderOESToBitmap(textureId: Int, width: Int, height: Int): Bitmap {
        val simpleExecutor = simpleShaderExecutor
        if (simpleExecutor == null) {
            return Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)
        }
        val vertexShader = """
            attribute vec4 aPosition;
            attribute vec2 aTexCoord;
            varying vec2 vTexCoord;
            uniform mat4 uMVPMatrix;
            void main() {
                gl_Position = uMVPMatrix * aPosition;
                vTexCoord = aTexCoord;
            }
        """.trimIndent()

        // `samplerExternalOES` with the OES extension is needed because SurfaceTexture images live
        // in `GL_TEXTURE_EXTERNAL_OES` textures, which a plain `sampler2D` cannot sample.
        val fragmentShader = """
            #extension GL_OES_EGL_image_external : require
            precision mediump float;
            uniform samplerExternalOES uTexture;
            varying vec2 vTexCoord;
            void main() {
                gl_FragColor = texture2D(uTexture, vTexCoord);
            }
        """.trimIndent()

        // The input is bound to texture unit 0, and `uTexture` is set to 0 to match. No output id
        // is passed here, unlike `renderToBitmap`.
        val outputTextureId = simpleExecutor.processTexture(
            inputTextureId = textureId,
            width = width,
            height = height,
            vertexShader = vertexShader,
            fragmentShader = fragmentShader,
            cacheKey = "thumbnail_oes_generator",
            block = {
                GLES20.glActiveTexture(GLES20.GL_TEXTURE0)
                GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId)
                val locTexture = getUniformLocation("uTexture")
                if (locTexture >= 0) GLES20.glUniform1i(locTexture, 0)
                setIdentityMVPMatrix()
                drawQuad()
            }
        )

        // Reading at `width` x `height` is what applies the `maximumSize` downscale; the quad is
        // drawn to fill the output.
        return readPixelsFromTexture(outputTextureId, width, height)
    }

    /**
     * Same copy as `renderOESToBitmap` but for a regular 2D texture, reusing `reuseTextureId` as
     * the output so repeated calls share one texture.
     */
    private fun renderToBitmap(textureId: Int, width: Int, height: Int): Bitmap {
        val simpleExecutor = simpleShaderExecutor
        if (simpleExecutor == null) {
            return Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)
        }
        val vertexShader = """
            attribute vec4 aPosition;
            attribute vec2 aTexCoord;
            varying vec2 vTexCoord;
            uniform mat4 uMVPMatrix;
            void main() {
                gl_Position = uMVPMatrix * aPosition;
                vTexCoord = aTexCoord;
            }
        """.trimIndent()

        val fragmentShader = """
            precision mediump float;
            uniform sampler2D uTexture;
            varying vec2 vTexCoord;
            void main() {
                gl_FragColor = texture2D(uTexture, vTexCoord);
            }
        """.trimIndent()

        // The id returned is stored back, so the first call allocates the texture and later calls
        // pass it in. `release()` deletes it.
        reuseTextureId = simpleExecutor.processTexture(
            inputTextureId = textureId,
            outputTextureId = reuseTextureId,
            width = width,
            height = height,
            vertexShader = vertexShader,
            fragmentShader = fragmentShader,
            cacheKey = "thumbnail_generator",
            block = {
                setIdentityMVPMatrix()
                drawQuad()
            }
        )

        return readPixelsFromTexture(reuseTextureId, width, height)
    }

    /**
     * Must run with a GL context current, since it binds the global FBO and calls `glReadPixels`;
     * the `finally` unbinds even if allocation or readback throws.
     */
    private fun readPixelsFromTexture(textureId: Int, width: Int, height: Int): Bitmap {
        // Attach the texture to the global FBO so glReadPixels can read it back.
        glHelper.globalFbo.bind(textureId, RenderSize(width, height))
        try {
            // RGBA at 4 bytes per pixel; 960x540 needs 2,073,600 bytes, direct and in native
            // order, for the GL call.
            val buffer = ByteBuffer.allocateDirect(width * height * 4)
            buffer.order(ByteOrder.nativeOrder())
            GLES20.glReadPixels(
                0, 0, width, height,
                GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buffer
            )

            // The RGBA bytes are copied as is into the ARGB_8888 bitmap's pixel memory.
            val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            buffer.rewind()
            bitmap.copyPixelsFromBuffer(buffer)
            return bitmap
        } finally {
            glHelper.globalFbo.unbind()
        }
    }

    /**
     * Waits 2 s for queued tasks, then interrupts them and waits 1 more second. If the calling
     * thread is interrupted, it forces shutdown and restores the flag.
     */
    private fun shutdownExecutor() {
        executor.shutdown()
        try {
            if (!executor.awaitTermination(2L, TimeUnit.SECONDS)) {
                executor.shutdownNow()
                if (!executor.awaitTermination(1L, TimeUnit.SECONDS)) {
                    Logger.w("VideoImageGenerator", "Executor did not terminate")
                }
            }
        } catch (e: InterruptedException) {
            executor.shutdownNow()
            Thread.currentThread().interrupt()
        }
    }

    /**
     * Null unless the instance was built from a video path.
     */
    private val effectiveCacheKey: String?
        get() = videoPath

    /**
     * Clears the flag first, so repeated calls release the main engine's use count at most once.
     */
    private fun releaseMainRetainIfNeeded() {
        if (ownsMainRetain) {
            ownsMainRetain = false
            RenderEngine.main.releaseMainUse(drainAfterRelease = true)
        }
    }

    /**
     * Bumping the generation cancels every task submitted earlier, so individual cancelled times
     * are no longer needed and the set is cleared.
     */
    fun cancelAllCGImageGeneration() {
        generationId.incrementAndGet()
        cancelledTimes.clear()
    }

    /**
     * Applies to a time that is still waiting or still generating; it is checked before and after
     * that frame is produced.
     */
    fun cancelImageGeneration(timeUs: Long) {
        cancelledTimes.add(timeUs)
    }

    /**
     * Queues one task that handles `timesUs` in order on the executor. Every time gets exactly one
     * callback: SUCCEEDED with a bitmap, FAILED, or CANCELLED. Callbacks run on the executor
     * thread, or on the caller's thread if the executor is already shut down.
     */
    fun generateImagesAsynchronously(
        timesUs: List<Long>,
        completionHandler: (timeUs: Long, bitmap: Bitmap?, result: Result, error: Exception?) -> Unit
    ) {
        // Captured at submission, so a later `cancelAllCGImageGeneration()` cancels this batch
        // while a new batch gets the new generation value.
        val genId = generationId.get()
        // Clears stale cancellations so an earlier `cancelImageGeneration` of the same time does
        // not cancel this new request.
        for (t in timesUs) cancelledTimes.remove(t)
        val task = Runnable {
            for (t in timesUs) {
                if (generationId.get() != genId) {
                    completionHandler(t, null, Result.CANCELLED, null)
                    continue
                }
                if (cancelledTimes.contains(t)) {
                    cancelledTimes.remove(t)
                    completionHandler(t, null, Result.CANCELLED, null)
                    continue
                }
                try {
                    val bitmap = generateBitmapInternal(t)
                    // Rechecked after the slow generation step; a bitmap made for a cancelled
                    // request is recycled instead of handed out.
                    if (generationId.get() != genId) {
                        bitmap?.recycle()
                        completionHandler(t, null, Result.CANCELLED, null)
                        continue
                    }
                    if (cancelledTimes.contains(t)) {
                        cancelledTimes.remove(t)
                        bitmap?.recycle()
                        completionHandler(t, null, Result.CANCELLED, null)
                        continue
                    }
                    if (bitmap != null) {
                        completionHandler(t, bitmap, Result.SUCCEEDED, null)
                    } else {
                        completionHandler(
                            t,
                            null,
                            Result.FAILED,
                            Exception("Failed to generate image")
                        )
                    }
                } catch (e: Exception) {
                    // An exception after a cancel-all is reported as CANCELLED, not FAILED.
                    if (generationId.get() != genId) {
                        completionHandler(t, null, Result.CANCELLED, null)
                    } else {
                        completionHandler(t, null, Result.FAILED, e)
                    }
                }
            }
        }
        // The executor may already be shut down by release(); report every
        // pending time as CANCELLED so each requested time still gets a
        // completion callback.
        try {
            // Submitting after `release()` throws `RejectedExecutionException`, and the catch
            // reports every time as CANCELLED.
            executor.submit(task)
        } catch (e: RejectedExecutionException) {
            Logger.w(
                "VideoImageGenerator",
                "executor already shut down, cancel ${timesUs.size} pending thumbnail(s)"
            )
            for (t in timesUs) {
                completionHandler(t, null, Result.CANCELLED, null)
            }
        }
    }

    /**
     * Blocks the caller until the executor reaches this task, so it waits behind any queued async
     * batch. It returns null on cancel-all, failure, or an interrupted or rejected submit.
     */
    fun generateThumbnail(timeUs: Long): Bitmap? {
        try {
            val genId = generationId.get()
            if (generationId.get() != genId) return null
            val task = Callable {
                if (generationId.get() != genId) null else generateBitmapInternal(timeUs)
            }
            // `get()` rethrows task failures and interrupts as exceptions, which the catch turns
            // into null.
            return executor.submit(task).get()
        } catch (e: Exception) {
            Logger.e("VideoImageGenerator", "generateThumbnail failed", e)
            return null
        }
    }

    /**
     * Order matters: cancel pending work, stop the executor, free the decoder, free GL objects on
     * the render thread, then drop the main pin.
     */
    fun release() {
        // Cancelling first makes queued tasks report CANCELLED without generating, so the shutdown
        // wait is short.
        cancelAllCGImageGeneration()
        shutdownExecutor()

        bitmapDecoder?.release()
        bitmapDecoder = null

        // The video-path constructor never creates GL objects, because `ensureInitialized` needs a
        // player item, so it always returns here without touching `renderEngine`.
        if (!initialized && playerItem == null) {
            // Nothing was initialized: drop any main retain.
            releaseMainRetainIfNeeded()
            return
        }

        // GL textures, the surface and the shader executors are freed inside the engine block,
        // where the GL context they belong to is available.
        try {
            renderEngine.runSynchronously {
                if (compositionTextureId != 0) {
                    glHelper.deleteTexture(compositionTextureId)
                    compositionTextureId = 0
                }
                if (reuseTextureId != 0) {
                    glHelper.deleteTexture(reuseTextureId)
                    reuseTextureId = 0
                }
                compositionSurface?.release()
                compositionSurface = null
                compositionSurfaceTexture?.setOnFrameAvailableListener(null)
                compositionSurfaceTexture?.release()
                compositionSurfaceTexture = null
                pendingFrameLatch = null
                simpleShaderExecutor?.release()
                simpleShaderExecutor = null
                shaderExecutor?.release()
                shaderExecutor = null
                initialized = false

                // Release the playerItem only when we created it ourselves (the
                // composition constructor). An injected AVPlayerItem is released
                // by its owner.
                if (!externalPlayerItem) {
                    // The argument is passed through to the player item's own release.
                    playerItem?.release(true)
                    playerItem = null
                }
            }
        } catch (e: Exception) {
            Logger.e("VideoImageGenerator", "Release failed", e)
        } finally {
            // Drop our retainMainUse() count last so the runSynchronously
            // block above still runs on a live main engine.
            releaseMainRetainIfNeeded()
        }
    }

    /**
     * With these values a frame gets at most 8 attempts. Backoff can add up to 560 ms
     * (20+40+…+140), and each attempt can wait up to 500 ms for a frame.
     */
    companion object {
        /** Maximum render/decode attempts per frame. */
        private const val MAX_BLACK_FRAME_RETRIES = 8

        /**
         * Per-attempt wait for the frame-available callback after
         * `renderFrameAtTimeForExport`.
         */
        private const val FRAME_AVAILABLE_TIMEOUT_MS = 500L

        /** Linear backoff between attempts (`attempt * step`). */
        private const val RENDER_RETRY_BACKOFF_STEP_MS = 20L

        /**
         * Fraction of sampled pixels that must be near-black to treat the frame as dark.
         */
        private const val BLACK_PIXEL_RATIO_THRESHOLD = 0.92f

        /** Per-channel ceiling (0–255) — a pixel "looks black" if all channels are ≤ this. */
        private const val BLACK_PIXEL_CHANNEL_MAX = 16

        private const val WARMUP_DROP_FRAMES = 2

        /** Per-channel range below which the sampled pixels count as flat. */
        private const val FLAT_PIXEL_RANGE_MAX = 6
    }
}
