/*
 * Decodes video frames through a native handle into ARGB_8888 bitmaps of a requested size, each
 * paired with a presentation timestamp. initialize must succeed first. It does nothing if a handle
 * is already open. It throws IOException, after freeing the handle, if opening the file or reading
 * the video info fails. seekTo and decodeFrameToBitmap act only while the handle is open. One lock
 * guards the handle, the cached video info and the shared timestamp array.
 */
package com.pribelio.sdk.decoder

import java.io.IOException
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

class FFmpegBitmapDecoder(
    private val videoPath: String
) {
    private var nativeHandle: Long = 0L
    private var currentVideoInfo: VideoDecoder.VideoInfo? = null
    private val lock = ReentrantLock()

    data class DecodedBitmap(val bitmap: android.graphics.Bitmap, val ptsUs: Long)

    /**
     * One-element array that the native decode writes the frame timestamp into. It is reused by
     * every call and read only while the lock is held.
     */
    private val outPts = LongArray(1)

    @Throws(IOException::class)
    fun initialize() {
        lock.withLock {
            if (nativeHandle != 0L) return
            nativeHandle = nativeCreate()
            if (!nativeInitialize(nativeHandle, videoPath)) {
                nativeRelease(nativeHandle)
                nativeHandle = 0L
                throw IOException("FFmpeg bitmap decoder failed to initialize: $videoPath")
            }
            val info = nativeGetVideoInfo(nativeHandle)
                ?: run {
                    nativeRelease(nativeHandle)
                    nativeHandle = 0L
                    throw IOException("Failed to get video info: $videoPath")
                }
            currentVideoInfo = info
        }
    }

    fun seekTo(timeUs: Long) {
        lock.withLock {
            if (nativeHandle != 0L) {
                nativeSeekTo(nativeHandle, timeUs)
            }
        }
    }

    fun decodeFrameToBitmap(targetWidth: Int, targetHeight: Int): DecodedBitmap? {
        lock.withLock {
            if (nativeHandle == 0L || targetWidth <= 0 || targetHeight <= 0) return null
            // Four bytes per pixel, so 1280x720 needs 3,686,400 bytes. A direct buffer gives
            // native code memory it can write into.
            val buffer = java.nio.ByteBuffer.allocateDirect(targetWidth * targetHeight * 4)
            val result = nativeDecodeFrameToRgba(nativeHandle, buffer, targetWidth, targetHeight, outPts)
            // Only a negative result counts as failure; zero or more goes on to build the bitmap.
            if (result < 0) return null
            val bitmap = android.graphics.Bitmap.createBitmap(targetWidth, targetHeight,
                android.graphics.Bitmap.Config.ARGB_8888)
            // Resets the position to zero so the pixel copy starts at the first byte.
            buffer.rewind()
            bitmap.copyPixelsFromBuffer(buffer)
            return DecodedBitmap(bitmap, outPts[0])
        }
    }

    fun getVideoInfo(): VideoDecoder.VideoInfo? = lock.withLock { currentVideoInfo }

    fun release() {
        lock.withLock {
            if (nativeHandle != 0L) {
                nativeRelease(nativeHandle)
                nativeHandle = 0L
            }
            // Clearing the info makes getVideoInfo return null once closed, and the zero handle
            // lets a later initialize reopen.
            currentVideoInfo = null
        }
    }

    private fun nativeCreate(): Long = FFmpegBitmapDecoderNatives.nativeCreate()
    private fun nativeInitialize(handle: Long, videoPath: String): Boolean =
        FFmpegBitmapDecoderNatives.nativeInitialize(handle, videoPath)
    private external fun nativeGetVideoInfo(handle: Long): VideoDecoder.VideoInfo?
    private external fun nativeDecodeFrameToRgba(handle: Long, buffer: java.nio.ByteBuffer,
                                                   targetWidth: Int, targetHeight: Int, outPts: LongArray): Int
    private external fun nativeSeekTo(handle: Long, timeUs: Long)
    private fun nativeRelease(handle: Long) = FFmpegBitmapDecoderNatives.nativeRelease(handle)

    companion object {
        init {
            FFmpegBitmapDecoderNatives.loadLibrary("ffmpegdecoder")
        }
    }
}
