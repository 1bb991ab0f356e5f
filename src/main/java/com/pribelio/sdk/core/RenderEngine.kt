package com.pribelio.sdk.core

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.media.MediaFormat
import android.opengl.EGLSurface
import android.opengl.GLES11Ext
import android.opengl.GLES20
import android.opengl.GLUtils
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import com.pribelio.sdk.opengl.OpenGLHelper
import com.pribelio.sdk.utils.Logger
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.FloatBuffer
import java.util.concurrent.CountDownLatch
import java.util.concurrent.atomic.AtomicInteger

/**
 * Owns one GL render thread with its EGL context and an off-screen surface; all GL work of the
 * SDK runs on this thread through [post] or [runSynchronously]. An engine built with a
 * [sharedEngine] shares that engine's EGL context, so textures pass between them.
 */
class RenderEngine(private val sharedEngine: RenderEngine?) {

    companion object {
        private const val TAG = "RenderEngine"

        /** Application context, for engine users that need a cache directory. */
        @JvmStatic
        @Volatile
        var appContext: Context? = null

        /** The process-wide engine shared by generators and previews that bring none. */
        @JvmStatic
        val main: RenderEngine by lazy { RenderEngine(null) }

        private const val YUV_VERTEX = """
            attribute vec4 aPosition;
            attribute vec2 aTexCoord;
            varying vec2 vTexCoord;
            uniform mat4 uRotation;
            void main() {
                gl_Position = uRotation * aPosition;
                vTexCoord = aTexCoord;
            }
        """

        private const val OES_VERTEX = """
            attribute vec4 aPosition;
            attribute vec4 aTexCoord;
            varying vec2 vTexCoord;
            uniform mat4 uTexMatrix;
            void main() {
                gl_Position = aPosition;
                vTexCoord = (uTexMatrix * aTexCoord).xy;
            }
        """

        // PQ (ST 2084) and HLG signals decoded to linear light, 1.0 being SDR reference white.
        private const val HDR_DECODE = """
            const mat3 bt2020to709 = mat3(
                1.6605, -0.1246, -0.0182,
                -0.5876, 1.1329, -0.1006,
                -0.0728, -0.0083, 1.1187);
            vec3 pqToLinear(vec3 e) {
                vec3 p = pow(max(e, vec3(0.0)), vec3(1.0 / 78.84375));
                vec3 l = pow(max(p - 0.8359375, vec3(0.0)) / (18.8515625 - 18.6875 * p), vec3(1.0 / 0.1593017578125));
                return l * (10000.0 / 203.0);
            }
            vec3 hlgToLinear(vec3 e) {
                vec3 low = e * e / 3.0;
                vec3 high = (exp((e - 0.55991073) / 0.17883277) + 0.28466892) / 12.0;
                return mix(low, high, step(0.5, e)) * (1000.0 / 203.0);
            }
        """

        private fun yuvToRgb(sampleY: String, sampleU: String, sampleV: String) = """
                float y = ($sampleY - 0.0625) * 1.1644;
                float u = $sampleU - 0.5;
                float v = $sampleV - 0.5;
                vec3 rgb = vec3(y + yuvCoef.x * v, y - yuvCoef.y * u - yuvCoef.z * v, y + yuvCoef.w * u);
        """

        /** Fragment shader body that writes [rgbExpr] as SDR, or tone-maps it for an HDR transfer. */
        private fun output(rgbExpr: String, transfer: Int): String = when (transfer) {
            MediaFormat.COLOR_TRANSFER_ST2084 -> "vec3 linear = pqToLinear($rgbExpr);\n" + HdrToneMap.glslTail
            MediaFormat.COLOR_TRANSFER_HLG -> "vec3 linear = hlgToLinear($rgbExpr);\n" + HdrToneMap.glslTail
            else -> "gl_FragColor = vec4($rgbExpr, 1.0);"
        }

        private fun yuvFragment(transfer: Int) = """
            precision highp float;
            varying vec2 vTexCoord;
            uniform sampler2D uTexY;
            uniform sampler2D uTexU;
            uniform sampler2D uTexV;
            const vec4 yuvCoef = ${if (transfer == MediaFormat.COLOR_TRANSFER_ST2084 || transfer == MediaFormat.COLOR_TRANSFER_HLG) "vec4(1.6787, 0.1873, 0.6504, 2.1418)" else "vec4(1.7927, 0.2132, 0.5329, 2.1124)"};
            $HDR_DECODE
            void main() {
                ${yuvToRgb("texture2D(uTexY, vTexCoord).r", "texture2D(uTexU, vTexCoord).r", "texture2D(uTexV, vTexCoord).r")}
                ${output("rgb", transfer)}
            }
        """

        private fun oesFragment(transfer: Int) = """
            #extension GL_OES_EGL_image_external : require
            precision highp float;
            varying vec2 vTexCoord;
            uniform samplerExternalOES uTexture;
            $HDR_DECODE
            void main() {
                vec4 color = texture2D(uTexture, vTexCoord);
                ${if (transfer == MediaFormat.COLOR_TRANSFER_ST2084 || transfer == MediaFormat.COLOR_TRANSFER_HLG) output("color.rgb", transfer) else "gl_FragColor = color;"}
            }
        """
    }

    /** The RGBA texture and framebuffer an OES frame was converted into. */
    data class OESConversionResult(val rgbaTextureId: Int, val conversionFBO: Int)

    private val thread = HandlerThread("RenderEngine").apply { start() }

    val handler: Handler = Handler(thread.looper)

    val glHelper: OpenGLHelper = OpenGLHelper()

    /** The pbuffer surface made current whenever no window surface is bound. */
    val sharedOffScreenSurface: EGLSurface?
        get() {
            start()
            return glHelper.offScreenSurface
        }

    @Volatile
    private var started = false

    @Volatile
    private var isShutdown = false

    private val mainUses = AtomicInteger(0)

    /** Conversion programs by shader kind and transfer function. */
    private val programs = HashMap<String, Int>()

    private val quad: FloatBuffer = ByteBuffer.allocateDirect(16 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer()
        .put(floatArrayOf(-1f, -1f, 0f, 0f, 1f, -1f, 1f, 0f, -1f, 1f, 0f, 1f, 1f, 1f, 1f, 1f))

    /** Creates the EGL context on the render thread; later calls return at once. */
    fun start() {
        if (started) return
        runSynchronously {
            if (!started) {
                glHelper.initialize(sharedEngine?.also { it.start() }?.glHelper?.getEGLContext())
                started = true
            }
        }
    }

    /**
     * Runs [block] on the render thread and returns its result; runs inline when already on it.
     * An exception thrown by the block is rethrown to the caller.
     */
    fun <T> runSynchronously(block: () -> T): T {
        if (Looper.myLooper() == thread.looper) return block()
        val latch = CountDownLatch(1)
        var result: Result<T>? = null
        val posted = handler.post {
            result = runCatching(block)
            latch.countDown()
        }
        check(posted) { "RenderEngine is shut down" }
        latch.await()
        return result!!.getOrThrow()
    }

    fun post(block: () -> Unit): Boolean = handler.post(block)

    fun post(runnable: Runnable): Boolean = handler.post(runnable)

    /** Posts [runnable] tagged with [token], so [removeCallbacks] can drop it before it runs. */
    fun post(token: Any, runnable: Runnable): Boolean =
        handler.postAtTime(runnable, token, android.os.SystemClock.uptimeMillis())

    fun removeCallbacks(token: Any) {
        handler.removeCallbacksAndMessages(token)
    }

    /** Makes the off-screen pbuffer surface current, starting the engine if needed. */
    fun switchToOffScreenSurface() {
        if (!started) {
            glHelper.initialize(sharedEngine?.also { it.start() }?.glHelper?.getEGLContext())
            started = true
        }
        glHelper.offScreenSurface?.let { glHelper.makeCurrent(it) }
    }

    fun createTexture(width: Int, height: Int): Int = glHelper.createTexture(width, height)

    fun createFBO(textureId: Int, width: Int, height: Int): Int =
        glHelper.createFBO(textureId, width, height)

    fun deleteTexture(textureId: Int) = glHelper.deleteTexture(textureId)

    fun deleteFBO(fboId: Int) = glHelper.deleteFBO(fboId)

    /** Uploads [bitmap] into a new linear-filtered texture. */
    fun createTextureFromBitmap(bitmap: Bitmap): Int {
        val textureId = glHelper.createTexture(bitmap.width, bitmap.height)
        updateTextureFromBitmap(textureId, bitmap)
        return textureId
    }

    /** Same as [createTextureFromBitmap], for bitmaps decoded from image files. */
    fun createTextureFromBitmapFile(bitmap: Bitmap): Int = createTextureFromBitmap(bitmap)

    fun updateTextureFromBitmap(textureId: Int, bitmap: Bitmap) {
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId)
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0)
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0)
    }

    /** Draws [text] centred on a transparent [width] x [height] texture; returns its id. */
    fun renderText(text: String, width: Int, height: Int, language: String?): Int {
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.WHITE
            textSize = height / 12f
            textAlign = Paint.Align.CENTER
            if (language != null) textLocale = java.util.Locale.forLanguageTag(language)
        }
        val baseline = height - paint.textSize * 1.5f
        Canvas(bitmap).drawText(text, width / 2f, baseline, paint)
        return runSynchronously {
            switchToOffScreenSurface()
            createTextureFromBitmap(bitmap)
        }.also { bitmap.recycle() }
    }

    /**
     * Converts the Y, U and V planes of one decoded frame into RGB in the texture behind [fboId],
     * rotated by [rotation] degrees; HDR transfers ([colorTransfer] PQ or HLG) are tone-mapped.
     */
    fun renderYUVToTexture(
        y: ByteBuffer, u: ByteBuffer, v: ByteBuffer,
        yTextureId: Int, uTextureId: Int, vTextureId: Int,
        codecWidth: Int, codecHeight: Int,
        rotation: Int,
        fboId: Int, textureWidth: Int, textureHeight: Int,
        colorTransfer: Int
    ) {
        uploadPlane(yTextureId, y, codecWidth, codecHeight)
        uploadPlane(uTextureId, u, codecWidth / 2, codecHeight / 2)
        uploadPlane(vTextureId, v, codecWidth / 2, codecHeight / 2)
        val program = programs.getOrPut("yuv$colorTransfer") {
            glHelper.createShaderProgram(YUV_VERTEX, yuvFragment(colorTransfer))
        }
        glHelper.bindFBO(fboId)
        glHelper.setViewport(0, 0, textureWidth, textureHeight)
        GLES20.glUseProgram(program)
        val rotationMatrix = FloatArray(16)
        android.opengl.Matrix.setRotateM(rotationMatrix, 0, -rotation.toFloat(), 0f, 0f, 1f)
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "uRotation"), 1, false, rotationMatrix, 0)
        intArrayOf(yTextureId, uTextureId, vTextureId).forEachIndexed { unit, texture ->
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + unit)
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture)
            GLES20.glUniform1i(GLES20.glGetUniformLocation(program, arrayOf("uTexY", "uTexU", "uTexV")[unit]), unit)
        }
        drawQuad(program)
        glHelper.unbindFBO()
    }

    /** A new external (OES) texture for a decoder's SurfaceTexture. */
    fun createOESTexture(): Int {
        val ids = IntArray(1)
        GLES20.glGenTextures(1, ids, 0)
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, ids[0])
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR)
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR)
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE)
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE)
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, 0)
        return ids[0]
    }

    /**
     * Draws the OES frame through its SurfaceTexture [transformMatrix] into an RGBA texture of
     * [width] x [height]; the given texture and framebuffer are reused, missing ones are created.
     */
    fun convertOESToRGBA(
        oesTextureId: Int,
        transformMatrix: FloatArray,
        width: Int,
        height: Int,
        targetRgbaTextureId: Int?,
        targetFboId: Int?,
        transferFunction: Int
    ): OESConversionResult {
        val rgbaTextureId = targetRgbaTextureId ?: glHelper.createTexture(width, height)
        val fboId = targetFboId ?: glHelper.createFBO(rgbaTextureId, width, height)
        val program = programs.getOrPut("oes$transferFunction") {
            glHelper.createShaderProgram(OES_VERTEX, oesFragment(transferFunction))
        }
        glHelper.bindFBO(fboId)
        glHelper.setViewport(0, 0, width, height)
        GLES20.glUseProgram(program)
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0)
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, oesTextureId)
        GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "uTexture"), 0)
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "uTexMatrix"), 1, false, transformMatrix, 0)
        drawQuad(program)
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, 0)
        glHelper.unbindFBO()
        return OESConversionResult(rgbaTextureId, fboId)
    }

    private fun drawQuad(program: Int) {
        val position = GLES20.glGetAttribLocation(program, "aPosition")
        val texCoord = GLES20.glGetAttribLocation(program, "aTexCoord")
        quad.position(0)
        GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 16, quad)
        GLES20.glEnableVertexAttribArray(position)
        quad.position(2)
        GLES20.glVertexAttribPointer(texCoord, 2, GLES20.GL_FLOAT, false, 16, quad)
        GLES20.glEnableVertexAttribArray(texCoord)
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4)
        GLES20.glDisableVertexAttribArray(position)
        GLES20.glDisableVertexAttribArray(texCoord)
    }

    private fun uploadPlane(textureId: Int, plane: ByteBuffer, width: Int, height: Int) {
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId)
        GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1)
        GLES20.glTexImage2D(
            GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE, width, height, 0,
            GLES20.GL_LUMINANCE, GLES20.GL_UNSIGNED_BYTE, plane.position(0)
        )
    }

    /** Pins [main] while a borrower uses it. */
    fun retainMainUse() {
        mainUses.incrementAndGet()
    }

    /**
     * Drops one pin taken by [retainMainUse]; with [drainAfterRelease] the call waits until the
     * tasks already queued on the render thread have run.
     */
    fun releaseMainUse(drainAfterRelease: Boolean) {
        if (mainUses.decrementAndGet() < 0) mainUses.set(0)
        if (drainAfterRelease && !isShutdown) runSynchronously { }
    }

    /**
     * Releases the EGL context and stops the render thread. [main] stays alive while pinned.
     * With [sync] the call returns after the GL objects are gone.
     */
    @JvmOverloads
    fun shutdown(sync: Boolean = false) {
        if (isShutdown || (this === main && mainUses.get() > 0)) return
        isShutdown = true
        val release = Runnable {
            programs.values.forEach(glHelper::deleteProgram)
            programs.clear()
            glHelper.release()
            thread.quitSafely()
        }
        if (sync && Looper.myLooper() != thread.looper) {
            val latch = CountDownLatch(1)
            if (handler.post { release.run(); latch.countDown() }) latch.await()
        } else {
            handler.post(release)
        }
    }
}
