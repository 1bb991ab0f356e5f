package com.pribelio.sdk.opengl

import android.graphics.Color
import android.opengl.EGL14
import android.opengl.EGLConfig
import android.opengl.EGLContext
import android.opengl.EGLDisplay
import android.opengl.EGLExt
import android.opengl.EGLSurface
import android.opengl.GLES20
import android.opengl.GLES30
import android.view.Surface
import com.pribelio.sdk.utils.Logger

/**
 * EGL context and GL object helper of one render thread: textures, framebuffers, programs,
 * window and pbuffer surfaces. All calls but [initialize] expect the context to be current.
 */
class OpenGLHelper {

    companion object {
        private const val TAG = "OpenGLHelper"
        private const val EGL_RECORDABLE_ANDROID = 0x3142

        /**
         * Resets the vertex input state that client-side vertex arrays rely on: no vertex array
         * object and no array or element buffer bound. [tag] names the caller in the log.
         */
        @JvmStatic
        fun ensureDefaultVertexState(tag: String) {
            try {
                GLES30.glBindVertexArray(0)
            } catch (e: Throwable) {
                // GLES 2 contexts have no vertex array objects.
            }
            GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0)
            GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, 0)
            val error = GLES20.glGetError()
            if (error != GLES20.GL_NO_ERROR) Logger.w(TAG, "$tag: vertex state reset error 0x${Integer.toHexString(error)}")
        }
    }

    /** The context, display and surface current before [saveCurrentContext]. */
    class SavedContext(val display: EGLDisplay?, val draw: EGLSurface?, val read: EGLSurface?, val context: EGLContext?)

    // Null as well as EGL_NO_* means none: the EGL constants themselves are null without EGL.
    private var eglDisplay: EGLDisplay? = EGL14.EGL_NO_DISPLAY
    private var eglContext: EGLContext? = EGL14.EGL_NO_CONTEXT
    private var eglConfig: EGLConfig? = null

    /** The 1x1 pbuffer made current when no window surface is in use. */
    var offScreenSurface: EGLSurface? = null
        private set

    @Volatile
    var isInitialized = false
        private set

    val globalFbo = GlobalFbo(this)

    /**
     * Creates the display, a GLES 3 (else 2) context sharing [sharedContext] and the off-screen
     * pbuffer, and makes them current. Failure leaves [isInitialized] false.
     */
    fun initialize(sharedContext: EGLContext?) {
        if (isInitialized) return
        val display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY)
        if (display == null || display == EGL14.EGL_NO_DISPLAY) {
            Logger.e(TAG, "eglGetDisplay failed")
            return
        }
        val version = IntArray(2)
        if (!EGL14.eglInitialize(display, version, 0, version, 1)) {
            Logger.e(TAG, "eglInitialize failed")
            return
        }
        eglDisplay = display
        val share = sharedContext ?: EGL14.EGL_NO_CONTEXT
        for (glVersion in intArrayOf(3, 2)) {
            val renderable = if (glVersion == 3) EGLExt.EGL_OPENGL_ES3_BIT_KHR else EGL14.EGL_OPENGL_ES2_BIT
            val configs = arrayOfNulls<EGLConfig>(1)
            val count = IntArray(1)
            val attributes = intArrayOf(
                EGL14.EGL_RED_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8, EGL14.EGL_BLUE_SIZE, 8,
                EGL14.EGL_ALPHA_SIZE, 8, EGL14.EGL_RENDERABLE_TYPE, renderable,
                EGL14.EGL_SURFACE_TYPE, EGL14.EGL_PBUFFER_BIT or EGL14.EGL_WINDOW_BIT,
                EGL_RECORDABLE_ANDROID, 1, EGL14.EGL_NONE
            )
            if (!EGL14.eglChooseConfig(display, attributes, 0, configs, 0, 1, count, 0) || count[0] == 0) continue
            val context = EGL14.eglCreateContext(
                display, configs[0], share,
                intArrayOf(EGL14.EGL_CONTEXT_CLIENT_VERSION, glVersion, EGL14.EGL_NONE), 0
            )
            if (context == null || context == EGL14.EGL_NO_CONTEXT) continue
            eglConfig = configs[0]
            eglContext = context
            break
        }
        if (eglContext == null || eglContext == EGL14.EGL_NO_CONTEXT) {
            Logger.e(TAG, "eglCreateContext failed")
            return
        }
        offScreenSurface = EGL14.eglCreatePbufferSurface(
            display, eglConfig, intArrayOf(EGL14.EGL_WIDTH, 1, EGL14.EGL_HEIGHT, 1, EGL14.EGL_NONE), 0
        )
        isInitialized = offScreenSurface != null && offScreenSurface != EGL14.EGL_NO_SURFACE &&
            EGL14.eglMakeCurrent(display, offScreenSurface, offScreenSurface, eglContext)
        if (!isInitialized) Logger.e(TAG, "EGL off-screen surface could not be made current")
    }

    fun getEGLDisplay(): EGLDisplay? = eglDisplay

    fun getEGLContext(): EGLContext? = eglContext

    fun getEGLConfig(): EGLConfig? = eglConfig

    /** Makes [surface] current for drawing and reading; false when EGL refuses. */
    fun makeCurrent(surface: EGLSurface): Boolean =
        isInitialized && EGL14.eglMakeCurrent(eglDisplay, surface, surface, eglContext)

    /** A window surface for [surface] (a preview or encoder input), or null when EGL refuses. */
    fun createWindowSurface(surface: Surface?): EGLSurface? {
        if (surface == null || eglConfig == null) return null
        val windowSurface = EGL14.eglCreateWindowSurface(eglDisplay, eglConfig, surface, intArrayOf(EGL14.EGL_NONE), 0)
        return windowSurface?.takeIf { it != EGL14.EGL_NO_SURFACE }
    }

    fun destroySurface(surface: EGLSurface?) {
        if (surface == null) return
        if (surface == EGL14.eglGetCurrentSurface(EGL14.EGL_DRAW)) {
            offScreenSurface?.let { makeCurrent(it) }
        }
        EGL14.eglDestroySurface(eglDisplay, surface)
    }

    fun swapBuffers(surface: EGLSurface): Boolean = EGL14.eglSwapBuffers(eglDisplay, surface)

    fun setPresentationTime(surface: EGLSurface, timestampNs: Long) {
        EGLExt.eglPresentationTimeANDROID(eglDisplay, surface, timestampNs)
    }

    fun saveCurrentContext(): SavedContext = SavedContext(
        EGL14.eglGetCurrentDisplay(),
        EGL14.eglGetCurrentSurface(EGL14.EGL_DRAW),
        EGL14.eglGetCurrentSurface(EGL14.EGL_READ),
        EGL14.eglGetCurrentContext()
    )

    fun restoreContext(saved: SavedContext) {
        if (saved.display != null && saved.display != EGL14.EGL_NO_DISPLAY) {
            EGL14.eglMakeCurrent(saved.display, saved.draw, saved.read, saved.context)
        }
    }

    /** An RGBA texture of [width] x [height], clamped to edge, with the given filters. */
    @JvmOverloads
    fun createTexture(
        width: Int,
        height: Int,
        minFilter: Int = GLES20.GL_LINEAR,
        magFilter: Int = GLES20.GL_LINEAR
    ): Int {
        val ids = IntArray(1)
        GLES20.glGenTextures(1, ids, 0)
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, ids[0])
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, minFilter)
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, magFilter)
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE)
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE)
        GLES20.glTexImage2D(
            GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0,
            GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null
        )
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0)
        return ids[0]
    }

    fun deleteTexture(textureId: Int) {
        if (textureId == 0) return
        globalFbo.detachTexture(textureId)
        GLES20.glDeleteTextures(1, intArrayOf(textureId), 0)
    }

    fun bindTexture(textureId: Int) = GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId)

    fun unbindTexture() = GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0)

    /** A framebuffer with [textureId] as its colour attachment; 0 when it is incomplete. */
    fun createFBO(textureId: Int, width: Int, height: Int): Int {
        val ids = IntArray(1)
        GLES20.glGenFramebuffers(1, ids, 0)
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, ids[0])
        GLES20.glFramebufferTexture2D(
            GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, textureId, 0
        )
        val status = GLES20.glCheckFramebufferStatus(GLES20.GL_FRAMEBUFFER)
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0)
        if (status != GLES20.GL_FRAMEBUFFER_COMPLETE) {
            Logger.e(TAG, "createFBO($textureId, ${width}x$height) incomplete: 0x${Integer.toHexString(status)}")
            GLES20.glDeleteFramebuffers(1, ids, 0)
            return 0
        }
        return ids[0]
    }

    fun bindFBO(fboId: Int) = GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, fboId)

    fun unbindFBO() = GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0)

    fun deleteFBO(fboId: Int) {
        if (fboId != 0) GLES20.glDeleteFramebuffers(1, intArrayOf(fboId), 0)
    }

    fun getCurrentFBO(): Int {
        val fbo = IntArray(1)
        GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, fbo, 0)
        return fbo[0]
    }

    /** Copies the bound framebuffer's lower-left [width] x [height] into [textureId]. */
    fun copyTextureFromCurrentFbo(textureId: Int, width: Int, height: Int) {
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId)
        GLES20.glCopyTexSubImage2D(GLES20.GL_TEXTURE_2D, 0, 0, 0, 0, 0, width, height)
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0)
    }

    fun setViewport(x: Int, y: Int, width: Int, height: Int) = GLES20.glViewport(x, y, width, height)

    /** Clears the colour buffer to the packed ARGB [color]. */
    fun clearColor(color: Int) = clearColor(
        Color.red(color) / 255f, Color.green(color) / 255f, Color.blue(color) / 255f, Color.alpha(color) / 255f
    )

    fun clearColor(red: Float, green: Float, blue: Float, alpha: Float) {
        GLES20.glClearColor(red, green, blue, alpha)
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT)
    }

    fun enableBlend() {
        GLES20.glEnable(GLES20.GL_BLEND)
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA)
    }

    /** Blends colour with [srcFactor]/[dstFactor] and alpha with ONE/ONE_MINUS_SRC_ALPHA. */
    fun enableBlendSeparate(srcFactor: Int, dstFactor: Int) {
        GLES20.glEnable(GLES20.GL_BLEND)
        GLES20.glBlendFuncSeparate(srcFactor, dstFactor, GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA)
    }

    fun disableBlend() = GLES20.glDisable(GLES20.GL_BLEND)

    fun disableDepthTest() = GLES20.glDisable(GLES20.GL_DEPTH_TEST)

    fun disableCullFace() = GLES20.glDisable(GLES20.GL_CULL_FACE)

    fun flush() = GLES20.glFlush()

    /** Logs and clears pending GL errors; true when there was one. */
    fun checkGLError(operation: String): Boolean {
        var failed = false
        var error = GLES20.glGetError()
        while (error != GLES20.GL_NO_ERROR) {
            Logger.e(TAG, "$operation: glError 0x${Integer.toHexString(error)}")
            failed = true
            error = GLES20.glGetError()
        }
        return failed
    }

    fun clearGLErrors() {
        @Suppress("ControlFlowWithEmptyBody")
        while (GLES20.glGetError() != GLES20.GL_NO_ERROR) {
        }
    }

    /** Compiles and links a program; 0 when either shader or the link fails. */
    fun createShaderProgram(vertexSource: String, fragmentSource: String): Int {
        val vertex = compileShader(GLES20.GL_VERTEX_SHADER, vertexSource)
        val fragment = compileShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource)
        if (vertex == 0 || fragment == 0) {
            if (vertex != 0) GLES20.glDeleteShader(vertex)
            if (fragment != 0) GLES20.glDeleteShader(fragment)
            return 0
        }
        val program = GLES20.glCreateProgram()
        GLES20.glAttachShader(program, vertex)
        GLES20.glAttachShader(program, fragment)
        GLES20.glLinkProgram(program)
        GLES20.glDeleteShader(vertex)
        GLES20.glDeleteShader(fragment)
        val linked = IntArray(1)
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linked, 0)
        if (linked[0] == 0) {
            Logger.e(TAG, "link failed: ${GLES20.glGetProgramInfoLog(program)}")
            GLES20.glDeleteProgram(program)
            return 0
        }
        return program
    }

    private fun compileShader(type: Int, source: String): Int {
        val shader = GLES20.glCreateShader(type)
        GLES20.glShaderSource(shader, source)
        GLES20.glCompileShader(shader)
        val compiled = IntArray(1)
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0)
        if (compiled[0] == 0) {
            Logger.e(TAG, "compile failed: ${GLES20.glGetShaderInfoLog(shader)}")
            GLES20.glDeleteShader(shader)
            return 0
        }
        return shader
    }

    fun deleteProgram(program: Int) {
        if (program != 0) GLES20.glDeleteProgram(program)
    }

    /** Deletes the global framebuffer and destroys the EGL context and off-screen surface. */
    fun release() {
        globalFbo.release()
        if (isInitialized) {
            EGL14.eglMakeCurrent(eglDisplay, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT)
            offScreenSurface?.let { EGL14.eglDestroySurface(eglDisplay, it) }
            EGL14.eglDestroyContext(eglDisplay, eglContext)
        }
        offScreenSurface = null
        eglContext = EGL14.EGL_NO_CONTEXT
        eglDisplay = EGL14.EGL_NO_DISPLAY
        isInitialized = false
    }
}
