package com.pribelio.sdk.encoder

import android.media.MediaCodec
import android.media.MediaCodecInfo
import android.media.MediaFormat
import com.pribelio.sdk.utils.Logger
import java.nio.ByteBuffer

/**
 * AAC-LC encoder of interleaved 16-bit PCM into the [muxer]: [encode] queues one chunk and moves
 * finished output along, [finish] ends the stream.
 */
class AudioEncoder @JvmOverloads constructor(
    private val muxer: MuxerWrapper,
    private val sampleRate: Int = 44100,
    private val channelCount: Int = 2,
    private val bitRate: Int = 128_000
) {
    companion object {
        private const val TAG = "AudioEncoder"
        private const val MIME = MediaFormat.MIMETYPE_AUDIO_AAC
        private const val TIMEOUT_US = 10_000L
    }

    private val bufferInfo = MediaCodec.BufferInfo()
    private var trackIndex = -1
    private var codec: MediaCodec? = MediaCodec.createEncoderByType(MIME).apply {
        val format = MediaFormat.createAudioFormat(MIME, sampleRate, channelCount).apply {
            setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC)
            setInteger(MediaFormat.KEY_BIT_RATE, bitRate)
            setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 64 * 1024)
        }
        configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE)
        start()
    }

    /** Queues [size] bytes of PCM from [data] stamped [presentationTimeUs]. */
    fun encode(data: ByteBuffer, size: Int, presentationTimeUs: Long) {
        val encoder = codec ?: return
        var offset = 0
        while (offset < size) {
            val index = encoder.dequeueInputBuffer(TIMEOUT_US)
            if (index < 0) {
                drain(endOfStream = false)
                continue
            }
            val input = encoder.getInputBuffer(index) ?: continue
            input.clear()
            val chunk = minOf(size - offset, input.remaining())
            val slice = data.duplicate()
            slice.position(data.position() + offset)
            slice.limit(data.position() + offset + chunk)
            input.put(slice)
            val frameOffsetUs = offset.toLong() / (2 * channelCount) * 1_000_000L / sampleRate
            encoder.queueInputBuffer(index, 0, chunk, presentationTimeUs + frameOffsetUs, 0)
            offset += chunk
        }
        drain(endOfStream = false)
    }

    /** Signals the end of input and writes the remaining output. */
    fun finish() {
        val encoder = codec ?: return
        val index = encoder.dequeueInputBuffer(TIMEOUT_US * 10)
        if (index >= 0) {
            encoder.queueInputBuffer(index, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM)
            drain(endOfStream = true)
        } else {
            Logger.w(TAG, "No input buffer for end of stream")
        }
    }

    private fun drain(endOfStream: Boolean) {
        val encoder = codec ?: return
        while (true) {
            val index = encoder.dequeueOutputBuffer(bufferInfo, if (endOfStream) TIMEOUT_US else 0L)
            when {
                index == MediaCodec.INFO_TRY_AGAIN_LATER -> if (!endOfStream) return
                index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED -> trackIndex = muxer.addTrack(encoder.outputFormat)
                index >= 0 -> {
                    val out = encoder.getOutputBuffer(index)
                    if (bufferInfo.flags and MediaCodec.BUFFER_FLAG_CODEC_CONFIG != 0) bufferInfo.size = 0
                    if (out != null && bufferInfo.size > 0 && trackIndex >= 0) {
                        out.position(bufferInfo.offset)
                        out.limit(bufferInfo.offset + bufferInfo.size)
                        muxer.writeSampleData(trackIndex, out, bufferInfo)
                    }
                    encoder.releaseOutputBuffer(index, false)
                    if (bufferInfo.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM != 0) return
                }
            }
        }
    }

    fun release() {
        try {
            codec?.stop()
        } catch (e: IllegalStateException) {
            Logger.w(TAG, "stop on a codec that is not running", e)
        }
        codec?.release()
        codec = null
    }
}
