/*
 * Wraps a native decoder reached through a long handle. initialize creates and opens the decoder,
 * then copies its sample rate, channel count and duration into read-only properties. getPCMData
 * fills a Kotlin short buffer from the native side, and release frees the handle. One reentrant
 * lock serializes every method, so no native call in this class runs while another thread releases
 * the handle. A handle of zero means not created or already released; getPCMData then returns
 * null. The native library is loaded when the companion object initializes, and a load failure is
 * only logged.
 */
package com.pribelio.sdk.decoder

import com.pribelio.sdk.utils.Logger
import java.io.IOException
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

class FFmpegAudioDecoder(
    private val audioPath: String,
    private val targetOutputSampleRate: Int = DEFAULT_OUTPUT_SAMPLE_RATE
) : AudioDecoder {

    private var nativeHandle: Long = 0L
    private val lock = ReentrantLock()

    override var sampleRate: Int = 0
        private set
    override var channelCount: Int = 0
        private set
    override var durationUs: Long = 0L
        private set

    @Throws(IOException::class)
    override fun initialize(): Boolean {
        lock.withLock {
            nativeHandle = nativeCreate(audioPath, targetOutputSampleRate)
            // A zero handle means creation failed, so there is nothing to free.
            if (nativeHandle == 0L) return false
            if (!nativeInitialize(nativeHandle)) {
                // release takes the lock this thread already holds, which ReentrantLock allows,
                // and zeroes the handle.
                release()
                return false
            }
            val info = nativeGetAudioInfo(nativeHandle) ?: run {
                release()
                return false
            }
            sampleRate = info.sampleRate
            channelCount = info.channelCount
            durationUs = info.durationUs
            return true
        }
    }

    override fun getPCMData(startUs: Long, endUs: Long): ShortArray? {
        lock.withLock {
            if (nativeHandle == 0L) return null

            // Frames for the requested span plus 1024 spare frames, interleaved per channel
            val frameCount = ((endUs * sampleRate) / 1_000_000L).toInt() + 1024
            // Example: endUs 2_000_000 at 44100 Hz stereo gives 88200 + 1024 = 89224 frames, so
            // the buffer holds 178448 shorts.
            val buffer = ShortArray(frameCount * channelCount)
            val written = nativeGetPCMData(nativeHandle, startUs, endUs, buffer)
            if (written <= 0) return null
            // Trims the buffer to the count the native side reports, so callers never see
            // unwritten zeros.
            return if (written == buffer.size) buffer else buffer.copyOf(written)
        }
    }

    override fun release() {
        lock.withLock {
            if (nativeHandle != 0L) {
                nativeRelease(nativeHandle)
                nativeHandle = 0L
            }
        }
    }

    override fun reset() {}

    private fun nativeCreate(audioPath: String, targetSampleRate: Int): Long =
        FFmpegAudioDecoderNatives.nativeCreate(audioPath, targetSampleRate)
    private external fun nativeInitialize(handle: Long): Boolean
    private external fun nativeGetAudioInfo(handle: Long): AudioDecoder.AudioInfo?
    private external fun nativeGetPCMData(handle: Long, startUs: Long, endUs: Long, outBuffer: ShortArray): Int
    private external fun nativeRelease(handle: Long)

    companion object {
        const val DEFAULT_OUTPUT_SAMPLE_RATE = 44100

        init {
            try {
                System.loadLibrary("ffmpegdecoder")
            } catch (e: UnsatisfiedLinkError) {
                Logger.e("FFmpegAudioDecoder", "Failed to load ffmpegdecoder library: ${e.message}")
            }
        }
    }
}
