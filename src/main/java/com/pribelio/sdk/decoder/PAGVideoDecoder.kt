/*
 * Renders a PAG animation into a GL texture and returns it as a VideoFrame through the
 * VideoDecoder interface. All setup is deferred to lazyInit, which the first decodeFrame call runs
 * once the RenderEngine reports an EGL context: it builds a shared EGL context in the single
 * PagEGL instance, loads the file, creates a texture with a PAGSurface over it, and attaches a
 * PAGPlayer. seekTo only stores a time. decodeFrame turns that time into player progress, switches
 * to the PAG context, lets onPAGReplacement edit the file, flushes, and restores the previous
 * context. release drops per-decoder state so a later decodeFrame initializes again, while PagEGL
 * keeps the shared context and a font cache.
 */
package com.pribelio.sdk.decoder

import android.opengl.EGL14
import android.opengl.EGLConfig
import android.opengl.EGLContext
import android.opengl.EGLDisplay
import android.opengl.EGLSurface
import android.opengl.GLES20

import com.pribelio.sdk.core.DefaultVideoFrame
import com.pribelio.sdk.core.RenderEngine
import com.pribelio.sdk.core.VideoFrame
import com.pribelio.sdk.utils.Logger

import java.io.File
import java.io.IOException

import org.libpag.PAGFile
import org.libpag.PAGFont
import org.libpag.PAGPlayer
import org.libpag.PAGScaleMode
import org.libpag.PAGSurface

/**
 * lazyInit throws IOException until renderEngine.glHelper returns both an EGL context and a
 * display, so decodeFrame keeps returning null until then.
 */
class PAGVideoDecoder(
    private val renderEngine: RenderEngine,
    private val pagPath: String
) : VideoDecoder {
    
    private var pagFile: PAGFile? = null
    private var pagPlayer: PAGPlayer? = null
    private var pagSurface: PAGSurface? = null
    /**
     * Zero means no texture is held; release and the PAGSurface failure path delete only a nonzero
     * id.
     */
    private var textureId: Int = 0
    
    private var duration: Long = 0
    private var width: Int = 0
    private var height: Int = 0
    /**
     * Must be in the same unit as PAGFile.duration(), because calculateProgress divides one by the
     * other.
     */
    private var currentSeekTime: Long = 0
    /**
     * Set only as the last step of lazyInit, so an exception partway through leaves it false and
     * the next decodeFrame retries the whole setup.
     */
    private var initialized: Boolean = false
    private var cachedVideoInfo: VideoDecoder.VideoInfo? = null

    /**
     * Invoked with the PAG file right after it is loaded in [lazyInit].
     */
    var onDecodePag: ((PAGFile) -> Unit)? = null
    
    override val isStatic: Boolean
        get() = true
    /**
     * Read by lazyInit only to size the texture on first setup, and passed to onPAGReplacement on
     * every decodeFrame; release clears it.
     */
    var currentSourceFrame: VideoFrame? = null

    /**
     * Invoked before each flush with the PAG file, the seek time and the current source frame.
     */
    var onPAGReplacement: ((
            pagFile: PAGFile,
            time: Long,
            textureFrame: VideoFrame) -> Unit)? = null
    override fun initialize() {
        // Initialization is deferred until the EGL context is bound on the Render Thread.
    }
    
    /**
     * Uses three sources in order: the cache, the loaded pagFile, then a separate load of pagPath.
     * A file loaded here is not kept as pagFile. When that load fails, null is returned and
     * nothing is cached, so the next read tries the load again.
     */
    override val videoInfo: VideoDecoder.VideoInfo? get() {
        cachedVideoInfo?.let { return it }
        
        pagFile?.let {
            val info = createVideoInfo(it)
            cachedVideoInfo = info
            return info
        }

        // Not initialized yet: read the info straight from the file
        val file = PAGFile.Load(pagPath)
        if (file != null) {
            val info = createVideoInfo(file)
            cachedVideoInfo = info
            return info
        }
        
        return null
    }
    
    /**
     * Calculate progress value for PAG player
     */
    private fun calculateProgress(seekTime: Long, duration: Long): Double {
        // Example: duration 2000 and seekTime 500 give 0.25; seekTime 3000 is clamped to 1.0; a
        // negative seekTime gives 0.0; a duration of zero always gives 0.0.
        if (duration <= 0) return 0.0
        return (seekTime.toDouble() / duration).coerceIn(0.0, 1.0)
    }
    
    /**
     * Create VideoInfo from PAGFile
     */
    private fun createVideoInfo(file: PAGFile): VideoDecoder.VideoInfo {
        // frameRate is fixed at 30 and is not read from the file.
        return VideoDecoder.VideoInfo(
            width = file.width(),
            height = file.height(),
            duration = file.duration(),
            frameRate = 30 // Default frame rate for PAG
        )
    }

    /**
     * Shares the PAG EGL context with the RenderEngine's current context, if it has one.
     */
    private fun ensureEGLContext() {
        // createEGL returns early when its existing context on the same display is current or can
        // be made current, so this call may leave the PAG context current instead of rebuilding
        // it.
        val eglContext = renderEngine.glHelper.getEGLContext()
        val eglDisplay = renderEngine.glHelper.getEGLDisplay()
        val eglConfig = renderEngine.glHelper.getEGLConfig()
        if (eglContext != null && eglDisplay != null) {
            PagEGL.instance.createEGL(eglDisplay, eglContext, eglConfig)
        }
    }

    /**
     * Returns false when createEGL never completed or releaseEGL ran (any of context, display or
     * surface is null), and also when eglMakeCurrent fails.
     */
    private fun switchToPAGContext(): Boolean {
        val pagEGL = PagEGL.instance
        val eglContext = pagEGL.getEGLContext()
        val eglDisplay = pagEGL.getEGLDisplay()
        val eglSurface = pagEGL.getEGLSurface()
        if (eglContext != null && eglDisplay != null && eglSurface != null) {
            if (!EGL14.eglMakeCurrent(eglDisplay, eglSurface, eglSurface, eglContext)) {
                Logger.e(LOG_TAG, "Failed to make PAG EGL context current. EGL error: ${EGL14.eglGetError()}")
                return false
            }
            return true
        }
        return false
    }
    
    @Throws(IOException::class)
    fun lazyInit() {
        // Makes repeated calls free after a successful setup.
        if (initialized) return
        
        // Get EGL Context from VideoDecoder's RenderEngine
        val videoEglContext = renderEngine.glHelper.getEGLContext()
        val videoEglDisplay = renderEngine.glHelper.getEGLDisplay()
        val videoEglConfig = renderEngine.glHelper.getEGLConfig()

        // A shared PAG context can only be created from an existing context and display, so setup
        // stops here instead of rendering unshared.
        if (videoEglContext == null || videoEglDisplay == null) {
            throw IOException("Video decoder EGL context not initialized. Cannot create shared context for PAG.")
        }
        
        // createEGL reports failures only through the log, so a failed context shows up later as
        // switchToPAGContext returning false.
        PagEGL.instance.createEGL(videoEglDisplay, videoEglContext, videoEglConfig)
        
        // Load PAG file
        val file = PAGFile.Load(pagPath)
            ?: throw IOException("Failed to load PAG file: $pagPath")
        
        this.pagFile = file
        // Runs once per successful load, before the dimensions are read, so the callback sees the
        // file just as it was loaded.
        onDecodePag?.invoke(file)
        
        // Get PAG dimensions
        width = file.width()
        height = file.height()
        duration = file.duration()
        
        // Update cached video info with actual duration after file is loaded
        cachedVideoInfo?.let { existingInfo ->
            cachedVideoInfo = existingInfo.copy(duration = duration)
        } ?: run {
            // If cache is empty, create it now
            cachedVideoInfo = createVideoInfo(file)
        }
        
        // Create PAGSurface from Texture
        
        // Use the source frame's texture size when there is one, else the PAG size.
        val (textureWidth, textureHeight) = currentSourceFrame.let {
            // Example: a 1920x1080 source frame with a 720x1280 PAG gives a 1920x1080 texture, yet
            // decodeFrame builds its frame with the PAG size 720x1280. The texture size is fixed
            // here and does not follow later changes to currentSourceFrame.
            if (it == null) {
                width to height
            } else {
                it.textureWidth to it.textureHeight
            }
        }
        // Created through the RenderEngine's helper in whatever context is current, and readable
        // from the PAG context only because that context shares objects with the RenderEngine's.
        textureId = renderEngine.glHelper.createTexture(textureWidth, textureHeight)
        
        pagSurface = PAGSurface.FromTexture(textureId, textureWidth, textureHeight)
            ?: run {
                // The id is reset after deleting so that release does not delete the same texture
                // a second time.
                renderEngine.deleteTexture(textureId)
                textureId = 0
                throw IOException("Failed to create PAGSurface from texture")
            }
        
        // Create PAGPlayer
        pagPlayer = PAGPlayer().apply {
            setComposition(file)
            setSurface(pagSurface)
            // Zoom fills the surface while keeping the aspect ratio, so when the texture and PAG
            // aspect ratios differ, content is cropped.
            setScaleMode(PAGScaleMode.Zoom)
        }
        initialized = true;
        Logger.d(LOG_TAG, "Initialized PAG decoder: $pagPath, size=${width}x${height}, duration=$duration")
    }
    
    /**
     * Ignores shouldRender. On every call it re-checks the shared context, sets progress from the
     * last seek, flushes into the same texture, and returns a new frame object that wraps that
     * texture.
     */
    override fun decodeFrame(shouldRender: (Long) -> Boolean): VideoFrame? {
        if (!initialized) {
            try {
                lazyInit()
            } catch (e: Exception) {
                 Logger.e(LOG_TAG, "Failed to initialize in decodeFrame", e)
                 return null
            }
        }
        
        // These can only be null here if setup left them unset; release nulls them but also clears
        // initialized.
        val player = pagPlayer ?: return null
        val file = pagFile ?: return null

        // Ensure we are sharing with the current context providing the video texture
        ensureEGLContext()
        
        val progress = calculateProgress(currentSeekTime, duration)
        player.progress = progress
        
        // Frame wrapping the texture PAG renders into
        val renderedFrame = DefaultVideoFrame(textureId, width, height, currentSeekTime)
        
        // Save current context before switching to PAG EGL context
        val savedContext = renderEngine.glHelper.saveCurrentContext()
        try {
            // Make PAG EGL context current (needed for PAGPlayer/PAGSurface operations)
            if (!switchToPAGContext()) {
                Logger.e(LOG_TAG, "Failed to switch to PAG EGL context")
                return null
            }
            // Runs only when a source frame is set, with the PAG context current and before the
            // flush, so edits to the file appear in this frame.
            currentSourceFrame?.let {
                onPAGReplacement?.invoke(file, currentSeekTime, it)
            }
            // Flush to render frame
            val flushSuccess = player.flush()
            // A failed flush is only logged, and the frame is still returned with whatever the
            // texture held before.
            if (!flushSuccess) {
                Logger.w(LOG_TAG, "PAGPlayer flush failed at time $currentSeekTime")
            }
            
            return renderedFrame
        } finally {
            // Restore original EGL context so RenderEngine can continue working
            renderEngine.glHelper.restoreContext(savedContext)
        }
    }
    
    /**
     * mode is ignored; nothing is rendered until the next decodeFrame reads this time.
     */
    override fun seekTo(time: Long, mode: Int) {
        currentSeekTime = time
    }

    /**
     * Releases the player before the surface it draws into. It never calls PagEGL.releaseEGL, so
     * the shared context and font cache outlive this decoder.
     */
    override fun release() {
        pagPlayer?.release()
        pagPlayer = null
        
        pagSurface?.release()
        pagSurface = null
        
        pagFile = null
        if (textureId != 0) {
            // Release texture through RenderEngine
            renderEngine.deleteTexture(textureId)
            textureId = 0
        }
        initialized = false
        currentSeekTime = 0
        currentSourceFrame = null
        cachedVideoInfo = null
        width = 0
        height = 0
        duration = 0
    }

    /**
     * Empty: the texture stays owned by this decoder until release.
     */
    override fun recycleTexture(textureId: Int, width: Int, height: Int) {
    }
    
    /**
     * Holds the EGL context and 1x1 Pbuffer surface used for PAG rendering, shared with a
     * caller-supplied context, and caches fonts registered with PAG.
     *
     * Usage order:
     *   1. createEGL(shareDisplay, shareContext, eglConfig)
     *   2. releaseEGL()
     */
    class PagEGL {

        private var eglDisplay: EGLDisplay? = null
        private var eglContext: EGLContext? = null
        private var eglSurface: EGLSurface? = null
        private var eglConfig: EGLConfig? = null

        /**
         * Keyed by the exact path string, so two spellings of one file register it twice.
         */
        private val pagFontPaths: MutableMap<String, PAGFont> = HashMap()

        /**
         * Fast path when a context already exists on the same display; otherwise it tears down old
         * objects, picks a config, creates a context shared with shareContext and a 1x1 pbuffer,
         * and makes them current. Failures are logged and leave the context null.
         */
        fun createEGL(shareDisplay: EGLDisplay, shareContext: EGLContext, eglConfig: EGLConfig?) {
            // Example: on a second decodeFrame with the same display and the PAG context already
            // current, this returns at once and nothing is rebuilt.
            if (eglDisplay == shareDisplay && eglContext != null && eglSurface != null) {
                val currentContext = EGL14.eglGetCurrentContext()
                if (currentContext == eglContext) {
                    return
                }
                if (EGL14.eglMakeCurrent(eglDisplay, eglSurface, eglSurface, eglContext)) {
                    Logger.d("PagEGL", "Made existing EGL context current")
                    return
                }
                Logger.e("PagEGL", "Failed to make existing EGL context current. EGL error: ${EGL14.eglGetError()}")
            }

            // Reached for a new display or when the existing context could not be made current;
            // the old surface and context are destroyed before being replaced.
            if (eglSurface != null && eglDisplay != null) {
                EGL14.eglDestroySurface(eglDisplay, eglSurface)
                eglSurface = null
            }
            if (eglContext != null && eglDisplay != null) {
                EGL14.eglDestroyContext(eglDisplay, eglContext)
                eglContext = null
            }

            // Set before the config is chosen, so a config failure leaves a display with a null
            // context, which switchToPAGContext treats as unusable.
            eglDisplay = shareDisplay
            // Reusing the caller's config keeps the new context compatible with the one it shares.
            if (eglConfig != null) {
                this.eglConfig = eglConfig
            } else {
                // Fallback: 8 bits per RGBA channel, ES2, no multisampling, and pbuffer support,
                // since a pbuffer surface is created below.
                val configAttribs = intArrayOf(
                    EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                    EGL14.EGL_RED_SIZE, 8,
                    EGL14.EGL_GREEN_SIZE, 8,
                    EGL14.EGL_BLUE_SIZE, 8,
                    EGL14.EGL_ALPHA_SIZE, 8,
                    EGL14.EGL_SAMPLES, 0,
                    EGL14.EGL_SAMPLE_BUFFERS, 0,
                    EGL14.EGL_BUFFER_SIZE, 32,
                    EGL14.EGL_SURFACE_TYPE, EGL14.EGL_PBUFFER_BIT,
                    EGL14.EGL_NONE
                )
                val numConfigs = IntArray(1)
                val configs = arrayOfNulls<EGLConfig>(1)
                if (!EGL14.eglChooseConfig(shareDisplay, configAttribs, 0, configs, 0, configs.size, numConfigs, 0) ||
                    numConfigs[0] == 0
                ) {
                    Logger.e("PagEGL", "Failed to choose EGL config")
                    return
                }
                this.eglConfig = configs[0]
            }

            val contextAttribs = intArrayOf(
                EGL14.EGL_CONTEXT_CLIENT_VERSION, 2,
                EGL14.EGL_NONE
            )
            // Passing shareContext makes textures shared between the two contexts, which lets PAG
            // render into the texture the RenderEngine created.
            eglContext = EGL14.eglCreateContext(
                eglDisplay, this.eglConfig, shareContext, contextAttribs, 0
            )
            if (eglContext == null || eglContext == EGL14.EGL_NO_CONTEXT) {
                Logger.e("PagEGL", "Failed to create shared EGL context. EGL error: ${EGL14.eglGetError()}")
                return
            }

            // PAG needs a surface bound to this context even if we only render to an FBO.
            val surfaceAttribs = intArrayOf(
                EGL14.EGL_WIDTH, 1,
                EGL14.EGL_HEIGHT, 1,
                EGL14.EGL_NONE
            )
            eglSurface = EGL14.eglCreatePbufferSurface(eglDisplay, this.eglConfig, surfaceAttribs, 0)
            if (eglSurface == null || eglSurface == EGL14.EGL_NO_SURFACE) {
                Logger.e("PagEGL", "Failed to create Pbuffer surface. EGL error: ${EGL14.eglGetError()}")
                // The context is destroyed along with the failed surface so that context and
                // surface are always both set or both null.
                EGL14.eglDestroyContext(eglDisplay, eglContext)
                eglContext = null
                return
            }

            if (!EGL14.eglMakeCurrent(eglDisplay, eglSurface, eglSurface, eglContext)) {
                Logger.e("PagEGL", "Failed to make EGL context current. EGL error: ${EGL14.eglGetError()}")
                EGL14.eglDestroySurface(eglDisplay, eglSurface)
                EGL14.eglDestroyContext(eglDisplay, eglContext)
                eglSurface = null
                eglContext = null
                return
            }

            Logger.d("PagEGL", "Created shared EGL context successfully")
        }

        /**
         * Makes the PAG context current and leaves it current. Returns 0 with no context or when
         * eglMakeCurrent fails; otherwise an unfilled RGBA texture with nearest filtering and edge
         * clamping.
         */
        fun createTexture(width: Int, height: Int): Int {
            if (eglContext != null) {
                if (!EGL14.eglMakeCurrent(eglDisplay, eglSurface, eglSurface, eglContext)) {
                    return 0
                }
                val textures = IntArray(1)
                GLES20.glGenTextures(1, textures, 0)
                val texture = textures[0]
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture)
                GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_NEAREST.toFloat())
                GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST.toFloat())
                GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE.toFloat())
                GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE.toFloat())
                GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0, 
                    GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null)
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0)
                return texture
            } else {
                return 0
            }
        }
        
        /**
         * Register font file with PAG, caching registered fonts keyed by their file path.
         *
         * @param path Absolute file path of the font file.
         * @return PAGFont object if registration succeeded (or it was already registered), null otherwise.
         */
        fun ensureRegisterPagFont(path: String): PAGFont? {
            // Failed registrations are not cached, so a later call with the same path tries again.
            val cached = pagFontPaths[path]
            if (cached != null) {
                return cached // Already registered
            }
            val fontFile = File(path)
            if (!fontFile.exists()) {
                return null
            }
            // Registered only when the file exists at call time; a missing file returns null
            // without calling PAG.
            val regFont = PAGFont.RegisterFont(path)
            if (regFont != null) {
                pagFontPaths[path] = regFont
            }
            return regFont
        }

        fun getEGLContext(): EGLContext? {
            return eglContext
        }

        fun getEGLDisplay(): EGLDisplay? {
            return eglDisplay
        }

        fun getEGLSurface(): EGLSurface? {
            return eglSurface
        }
        
        /**
         * Release all EGL resources held by this instance and clear the font cache.
         *
         * Cleanup order: unbind context if current → destroy context → destroy surface →
         * reset state.
         */
        fun releaseEGL() {
            if (eglDisplay != null) {
                if (eglContext != null) {
                    val currentContext = EGL14.eglGetCurrentContext()
                    val currentDisplay = EGL14.eglGetCurrentDisplay()
                    // eglMakeCurrent acts on the calling thread, so the context is unbound only if
                    // it is current on this thread and display.
                    if (currentContext == eglContext && currentDisplay == eglDisplay) {
                        EGL14.eglMakeCurrent(
                            eglDisplay,
                            EGL14.EGL_NO_SURFACE,
                            EGL14.EGL_NO_SURFACE,
                            EGL14.EGL_NO_CONTEXT
                        )
                    }
                    EGL14.eglDestroyContext(eglDisplay, eglContext)
                }
                if (eglSurface != null) {
                    EGL14.eglDestroySurface(eglDisplay, eglSurface)
                }
            }

            // Clearing every field puts the instance back into its starting state, so a later
            // createEGL builds everything anew.
            eglDisplay = null
            eglContext = null
            eglSurface = null
            eglConfig = null

            // Only the map is cleared; fonts that were registered are not unregistered here.
            pagFontPaths.clear()
        }

        companion object {
            /**
             * One instance is shared by every decoder, and its fields are read and written without
             * synchronization.
             */
            val instance: PagEGL = PagEGL()
        }
    }
    
    companion object {
        private const val LOG_TAG = "PAGVideoDecoder"
    }
}
