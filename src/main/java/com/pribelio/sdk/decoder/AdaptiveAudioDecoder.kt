/*
 * Wraps an AudioDecoder for one file path that tries the MediaCodec-based decoder first and
 * switches to the FFmpeg-based decoder when initialization or a PCM read fails. Every call is
 * forwarded to currentDecoder, and isUsingFFmpeg records which implementation holds it.
 * initialize() must be called first; until then, data reads return null and the properties return
 * 0.
 */
package com.pribelio.sdk.decoder

import com.pribelio.sdk.utils.Logger
import java.io.IOException

/**
 * 自适应音频解码器
 *
 * 优先使用 MediaCodecAudioDecoder，
 * 当其初始化失败或解码出错时，自动切换到 FFmpegAudioDecoder。
 */
class AdaptiveAudioDecoder(private val audioPath: String) : AudioDecoder {

    companion object {
        private const val TAG = "AdaptiveAudioDecoder"
    }

    private var currentDecoder: AudioDecoder? = null
    /**
     * Once true, it stays true until a new initialize() call, so the switch to FFmpeg happens at
     * most once per initialization.
     */
    private var isUsingFFmpeg = false

    @Throws(IOException::class)
    override fun initialize(): Boolean {
        // 首先尝试 MediaCodec
        val mediaCodecDecoder = MediaCodecAudioDecoder(audioPath)
        currentDecoder = mediaCodecDecoder
        isUsingFFmpeg = false

        // A false return and a thrown exception are handled the same way: both go to
        // fallbackToFFmpeg().
        return try {
            if (mediaCodecDecoder.initialize()) {
                true
            } else {
                Logger.w(TAG, "MediaCodec initialize returned false, falling back to FFmpeg")
                fallbackToFFmpeg()
            }
        } catch (e: Exception) {
            Logger.w(TAG, "MediaCodec initialize threw exception, falling back to FFmpeg", e)
            fallbackToFFmpeg()
        }
    }

    private fun fallbackToFFmpeg(): Boolean {
        if (isUsingFFmpeg) {
            // 已经在使用 FFmpeg 了
            return true
        }

        // The MediaCodec decoder is released before it is replaced, so its resources are not left
        // open.
        currentDecoder?.release()

        val ffmpegDecoder = FFmpegAudioDecoder(audioPath)
        currentDecoder = ffmpegDecoder

        return try {
            if (ffmpegDecoder.initialize()) {
                isUsingFFmpeg = true
                Logger.i(TAG, "Successfully fell back to FFmpeg audio decoder")
                true
            } else {
                Logger.e(TAG, "FFmpeg audio fallback also returned false of $audioPath")
                // Clearing the field makes the properties report 0 and getPCMData return null.
                currentDecoder = null
                ffmpegDecoder.release()
                false
            }
        } catch (e: Exception) {
            Logger.e(TAG, "FFmpeg audio fallback threw exception", e)
            currentDecoder = null
            ffmpegDecoder.release()
            false
        }
    }

    override fun getPCMData(startUs: Long, endUs: Long): ShortArray? {
        val decoder = currentDecoder ?: return null

        return try {
            decoder.getPCMData(startUs, endUs)
        } catch (e: Exception) {
            Logger.w(TAG, "getPCMData failed with ${if (isUsingFFmpeg) "FFmpeg" else "MediaCodec"}, trying fallback", e)
            // 如果当前是 MediaCodec 出错了，尝试切换到 FFmpeg
            if (!isUsingFFmpeg) {
                try {
                    fallbackToFFmpeg()
                    // If the fallback failed, currentDecoder is now null, so this evaluates to
                    // null.
                    currentDecoder?.getPCMData(startUs, endUs)
                } catch (fallbackException: Exception) {
                    Logger.e(TAG, "Fallback during getPCMData also failed", fallbackException)
                    null
                }
            } else {
                null
            }
        }
    }

    override val durationUs: Long get() = currentDecoder?.durationUs ?: 0L

    override val sampleRate: Int get() = currentDecoder?.sampleRate ?: 0

    override val channelCount: Int get() = currentDecoder?.channelCount ?: 0

    override fun release() {
        currentDecoder?.release()
        currentDecoder = null
    }

    override fun reset() {
        // Reset leaves the current choice of decoder unchanged.
        currentDecoder?.reset()
    }
}
