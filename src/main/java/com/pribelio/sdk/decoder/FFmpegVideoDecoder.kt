/*
 * Decodes a video file through a native handle into three direct byte buffers, one for each Y, U
 * and V plane. The render engine then draws those planes, rotated and colour-converted, into a
 * single FBO-backed output texture. initialize() must run first: it opens the native decoder,
 * reads the size and rotation, sizes the buffers and textures, and creates the GL objects on the
 * render thread. decodeFrame() reuses these same buffers and textures on every call. A
 * ReentrantLock keeps decode, seek and release from interleaving on the handle and buffers.
 */
package com.pribelio.sdk.decoder

import com.pribelio.sdk.core.DefaultVideoFrame
import com.pribelio.sdk.core.RenderEngine
import com.pribelio.sdk.core.RenderSize
import com.pribelio.sdk.core.VideoFrame
import com.pribelio.sdk.utils.HdrDetector
import com.pribelio.sdk.utils.Logger
import java.io.IOException
import java.nio.ByteBuffer
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

/**
 * FFmpeg-based video decoder.
 *
 * Decodes frames via the native FFmpeg layer, uploads YUV planes to GPU textures,
 * then the render engine converts them into an RGB texture.
 */
class FFmpegVideoDecoder(
    private val renderEngine: RenderEngine,
    private val videoPath: String,
    private val maxTextureSize: RenderSize? = null
) : VideoDecoder {

    /**
     * Zero means no native decoder is open: decodeFrame returns null, seekTo does nothing, and
     * release frees the handle only when it is non-zero.
     */
    private var nativeHandle: Long = 0L
    private val lock = ReentrantLock()

    /**
     * HDR detection runs lazily. It happens the first time a frame is accepted for rendering,
     * because colorTransfer is only read as an argument to renderYUVToTexture, and the result is
     * kept for later frames.
     */
    private val colorTransfer: Int by lazy {
        HdrDetector.detect(videoPath).colorTransfer
    }

    private var fboId: Int = 0
    private var textureId: Int = 0

    // Reusable output array for nativeDecodeFrame (avoids per-frame LongArray allocation)
    private val outPts = LongArray(1)

    // YUV buffers (allocated once at initialization, reused per frame)
    private var yBuffer: ByteBuffer? = null
    private var uBuffer: ByteBuffer? = null
    private var vBuffer: ByteBuffer? = null

    // Separate YUV plane textures
    private var yTextureId: Int = 0
    private var uTextureId: Int = 0
    private var vTextureId: Int = 0

    /**
     * Only 90 and 270 change anything here: they swap width and height to get the codec plane
     * size, and the value is passed to the renderer on every frame.
     */
    private var rotation: Int = 0
    // Actual codec dimensions (without rotation)
    private var codecW: Int = 0
    private var codecH: Int = 0
    // Output texture dimensions (with rotation)
    private var texW: Int = 0
    /**
     * Allocated size of the output texture, which can be smaller than videoInfo's width and height
     * once maxTextureSize forces a downscale.
     */
    private var texH: Int = 0

    @Throws(IOException::class)
    override fun initialize() {
        lock.withLock {
            nativeHandle = nativeCreate()
            if (!nativeInitialize(nativeHandle, videoPath)) {
                // A failed open frees the handle and zeroes it before throwing, so a later
                // decodeFrame sees no decoder instead of a half-initialized one.
                nativeRelease(nativeHandle)
                nativeHandle = 0L
                throw IOException("FFmpeg failed to initialize: $videoPath")
            }

            val info = nativeGetVideoInfo(nativeHandle)
            if (info == null) {
                nativeRelease(nativeHandle)
                nativeHandle = 0L
                throw IOException("Failed to get video info: $videoPath")
            }

            videoInfo = info
            rotation = info.rotation
            // Determine actual codec dimensions (without rotation)
            if (rotation == 90 || rotation == 270) {
                // For example, info of 1080x1920 with rotation 90 gives codec planes of 1920x1080,
                // which is the size the native decoder fills.
                codecW = info.height
                codecH = info.width
            } else {
                codecW = info.width
                codecH = info.height
            }

            // Chroma planes are half the luma size in each dimension, rounded up, so an odd width
            // of 1281 gives a uvW of 641.
            val uvW = (codecW + 1) / 2
            val uvH = (codecH + 1) / 2

            // Allocate YUV buffers at actual codec dimensions (allocateDirect for DirectByteBuffer)
            yBuffer = ByteBuffer.allocateDirect(codecW * codecH)
            uBuffer = ByteBuffer.allocateDirect(uvW * uvH)
            vBuffer = ByteBuffer.allocateDirect(uvW * uvH)

            // Output texture dimensions with rotation
            val outW = info.width
            val outH = info.height

            // Downscale to fit maxTextureSize (even dimensions, at least 2)
            if (maxTextureSize != null) {
                val scaleW = maxTextureSize.width.toFloat() / outW
                val scaleH = maxTextureSize.height.toFloat() / outH
                // The outer minOf with 1f means the texture is never upscaled. For example, a
                // 3840x2160 video with a 1920x1080 limit gets 0.5 and becomes 1920x1080.
                val scaleFactor = minOf(1f, minOf(scaleW, scaleH))

                // Masking with 1.inv() clears the lowest bit, rounding down to even, so 721
                // becomes 720; coerceAtLeast then lifts results such as 0 up to 2. The else branch
                // keeps the size unrounded.
                texW = (outW * scaleFactor).toInt() and 1.inv()
                texH = (outH * scaleFactor).toInt() and 1.inv()
                texW = texW.coerceAtLeast(2)
                texH = texH.coerceAtLeast(2)
            } else {
                texW = outW
                texH = outH
            }

            // Create GL resources on render thread
            renderEngine.runSynchronously {
                textureId = renderEngine.createTexture(texW, texH)
                fboId = renderEngine.createFBO(textureId, texW, texH)

                // The Y texture matches the codec size and the U and V textures match the chroma
                // size, so each plane buffer uploads one byte per texel.
                yTextureId = createLuminanceTexture(codecW, codecH)
                uTextureId = createLuminanceTexture(uvW, uvH)
                vTextureId = createLuminanceTexture(uvW, uvH)
            }
        }
    }

    /**
     * Returns null when not initialized, at end of stream, on a native error, or after 150 frames
     * in a row are rejected. Rejected frames are decoded but never uploaded, so a caller can skip
     * ahead cheaply to a target timestamp.
     */
    override fun decodeFrame(shouldRender: (Long) -> Boolean): VideoFrame? {
        lock.withLock {
            val handle = nativeHandle
            if (handle == 0L) return null

            val y = yBuffer ?: return null
            val u = uBuffer ?: return null
            val v = vBuffer ?: return null

            // Inner loop: skip frames until shouldRender accepts one
            repeat(150) {  // max 150 frames per decodeFrame call
                // A non-negative result means the planes and outPts[0] were filled. Negative
                // results are checked against the EOF constant, and any other negative value is
                // logged as an error.
                val result = nativeDecodeFrame(handle, y, u, v, outPts)
                when {
                    result >= 0 -> {
                        val pts = outPts[0]

                        if (shouldRender(pts)) {
                            // Upload YUV planes and render them as RGB into the FBO
                            renderEngine.renderYUVToTexture(
                                y, u, v,
                                yTextureId, uTextureId, vTextureId,
                                codecW, codecH,
                                rotation,
                                fboId, texW, texH,
                                colorTransfer
                            )

                            // The texture size reported is the display size from videoInfo, while
                            // the storage size is the real allocated size. Every frame shares the
                            // same textureId, so rendering the next frame overwrites it.
                            return DefaultVideoFrame(
                                textureId = textureId,
                                textureWidth = videoInfo!!.width,
                                textureHeight = videoInfo!!.height,
                                presentationTimeStamp = pts,
                                storageWidth = texW,
                                storageHeight = texH
                            )
                        }
                        // Frame skipped — continue to next frame
                    }
                    result == AVERROR_EOF_VALUE -> return null
                    else -> {
                        Logger.e("FFmpegVideoDecoder", "Decode frame error: $result")
                        return null
                    }
                }
            }

            // Reached only when all 150 iterations decoded successfully but shouldRender rejected
            // every frame.
            Logger.w("FFmpegVideoDecoder", "Skipped ${150} frames without rendering, aborting loop")
        }
        return null
    }

    override fun release() {
        lock.withLock {
            if (nativeHandle != 0L) {
                nativeRelease(nativeHandle)
                nativeHandle = 0L
            }
            // Clear fields, then delete GL resources on render thread
            val fbo = fboId; fboId = 0
            val yTex = yTextureId; yTextureId = 0
            val uTex = uTextureId; uTextureId = 0
            val vTex = vTextureId; vTextureId = 0
            val tex = textureId; textureId = 0
            renderEngine.runSynchronously {
                if (fbo != 0) renderEngine.deleteFBO(fbo)
                if (yTex != 0) renderEngine.deleteTexture(yTex)
                if (uTex != 0) renderEngine.deleteTexture(uTex)
                if (vTex != 0) renderEngine.deleteTexture(vTex)
                if (tex != 0) renderEngine.deleteTexture(tex)
            }
            yBuffer = null
            uBuffer = null
            vBuffer = null
            rotation = 0
        }
    }

    /**
     * The one output texture is redrawn for every frame, so there is nothing to return to a pool.
     */
    override fun recycleTexture(textureId: Int, width: Int, height: Int) {
        // No-op: single FBO, no pooling
    }

    override fun seekTo(timestampUs: Long, mode: Int) {
        lock.withLock {
            val handle = nativeHandle
            if (handle != 0L) {
                // Runs under the lock so a seek cannot change the native decoder in the middle of
                // a decodeFrame loop.
                nativeSeekTo(handle, timestampUs)
            }
        }
    }

    /** Create a luminance-only texture for YUV plane upload */
    private fun createLuminanceTexture(width: Int, height: Int): Int {
        // Storage is allocated with no initial pixel data, and the texture is unbound at the end
        // so later GL calls do not change it by accident.
        val textures = IntArray(1)
        android.opengl.GLES20.glGenTextures(1, textures, 0)
        android.opengl.GLES20.glBindTexture(android.opengl.GLES20.GL_TEXTURE_2D, textures[0])
        android.opengl.GLES20.glTexParameteri(android.opengl.GLES20.GL_TEXTURE_2D, android.opengl.GLES20.GL_TEXTURE_MIN_FILTER, android.opengl.GLES20.GL_LINEAR)
        android.opengl.GLES20.glTexParameteri(android.opengl.GLES20.GL_TEXTURE_2D, android.opengl.GLES20.GL_TEXTURE_MAG_FILTER, android.opengl.GLES20.GL_LINEAR)
        android.opengl.GLES20.glTexParameteri(android.opengl.GLES20.GL_TEXTURE_2D, android.opengl.GLES20.GL_TEXTURE_WRAP_S, android.opengl.GLES20.GL_CLAMP_TO_EDGE)
        android.opengl.GLES20.glTexParameteri(android.opengl.GLES20.GL_TEXTURE_2D, android.opengl.GLES20.GL_TEXTURE_WRAP_T, android.opengl.GLES20.GL_CLAMP_TO_EDGE)
        // GL_LUMINANCE for single-plane YUV
        android.opengl.GLES20.glTexImage2D(
            android.opengl.GLES20.GL_TEXTURE_2D, 0, android.opengl.GLES20.GL_LUMINANCE,
            width, height, 0,
            android.opengl.GLES20.GL_LUMINANCE, android.opengl.GLES20.GL_UNSIGNED_BYTE, null
        )
        android.opengl.GLES20.glBindTexture(android.opengl.GLES20.GL_TEXTURE_2D, 0)
        return textures[0]
    }

    // Native methods
    private fun nativeCreate(): Long = FFmpegVideoDecoderNatives.nativeCreate()
    private fun nativeInitialize(handle: Long, path: String): Boolean = FFmpegVideoDecoderNatives.nativeInitialize(handle, path)
    /**
     * Unlike the delegating wrappers, these are external members of this class, so the loaded
     * library must provide JNI symbols for this class.
     */
    private external fun nativeGetVideoInfo(handle: Long): VideoDecoder.VideoInfo?
    private external fun nativeDecodeFrame(
        handle: Long,
        yBuffer: ByteBuffer,
        uBuffer: ByteBuffer,
        vBuffer: ByteBuffer,
        outPts: LongArray
    ): Int
    private fun nativeRelease(handle: Long) = FFmpegVideoDecoderNatives.nativeRelease(handle)
    private external fun nativeSeekTo(handle: Long, timestampUs: Long)

    companion object {
        // Runs when the class is first initialized, so the library is loaded before any instance
        // can make a native call.
        init {
            FFmpegVideoDecoderNatives.loadLibrary("ffmpegdecoder")
        }

        @JvmStatic
        private fun nativeGetErrorEof(): Int = FFmpegVideoDecoderNatives.nativeGetErrorEof()

        /** FFmpeg AVERROR_EOF value (queried once from native) */
        private val AVERROR_EOF_VALUE: Int by lazy { nativeGetErrorEof() }
    }

    /**
     * Assigned only in initialize(); decodeFrame reads its width and height with !!.
     */
    override var videoInfo: VideoDecoder.VideoInfo? = null
        private set
}
