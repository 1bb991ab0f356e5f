package com.pribelio.sdk.encoder

import android.media.MediaCodec
import android.media.MediaCodecInfo
import android.media.MediaFormat
import android.view.Surface
import com.pribelio.sdk.utils.Logger

/**
 * H.264 encoder fed through an input [Surface]: the caller draws each frame into the surface and
 * calls [encodeFrame] to move finished output into the [muxer]; [finish] ends the stream.
 */
class VideoEncoder(
    private val muxer: MuxerWrapper,
    private val width: Int,
    private val height: Int,
    private val bitRate: Int,
    private val frameRate: Int
) {
    companion object {
        private const val TAG = "VideoEncoder"
        private const val MIME = MediaFormat.MIMETYPE_VIDEO_AVC

        /** Rounds [value] down to an even number, as 4:2:0 encoders need; at least 2. */
        @JvmStatic
        fun alignTo2(value: Int): Int = (value and 1.inv()).coerceAtLeast(2)
    }

    private var codec: MediaCodec? = null
    private var inputSurface: Surface? = null
    private var trackIndex = -1
    private val bufferInfo = MediaCodec.BufferInfo()

    /** The size the encoder accepted, which can be smaller than the requested one. */
    var actualWidth = width
        private set
    var actualHeight = height
        private set

    /** Configures and starts the encoder; returns the surface to draw frames into. */
    fun initialize(): Surface {
        val encoder = MediaCodec.createEncoderByType(MIME)
        val capabilities = encoder.codecInfo.getCapabilitiesForType(MIME).videoCapabilities
        if (capabilities != null && !capabilities.isSizeSupported(actualWidth, actualHeight)) {
            // Scales down into the supported range, keeping the aspect and even sizes.
            val scale = minOf(
                capabilities.supportedWidths.upper.toFloat() / actualWidth,
                capabilities.supportedHeights.upper.toFloat() / actualHeight,
                1f
            )
            actualWidth = alignTo2((actualWidth * scale).toInt() / capabilities.widthAlignment * capabilities.widthAlignment)
            actualHeight = alignTo2((actualHeight * scale).toInt() / capabilities.heightAlignment * capabilities.heightAlignment)
        }
        val format = MediaFormat.createVideoFormat(MIME, actualWidth, actualHeight).apply {
            setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface)
            setInteger(MediaFormat.KEY_BIT_RATE, bitRate)
            setInteger(MediaFormat.KEY_FRAME_RATE, frameRate)
            setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1)
        }
        encoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE)
        val surface = encoder.createInputSurface()
        encoder.start()
        codec = encoder
        inputSurface = surface
        Logger.i(TAG, "Encoder started ${actualWidth}x$actualHeight @${bitRate}bps ${frameRate}fps")
        return surface
    }

    /** Moves every output buffer that is ready to the muxer; [timeUs] is the frame just drawn. */
    fun encodeFrame(timeUs: Long) {
        drain(endOfStream = false)
    }

    /** Signals the end of input and writes the remaining output. */
    fun finish() {
        val encoder = codec ?: return
        encoder.signalEndOfInputStream()
        drain(endOfStream = true)
    }

    private fun drain(endOfStream: Boolean) {
        val encoder = codec ?: return
        while (true) {
            val index = encoder.dequeueOutputBuffer(bufferInfo, if (endOfStream) 10_000L else 0L)
            when {
                index == MediaCodec.INFO_TRY_AGAIN_LATER -> if (!endOfStream) return
                index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED -> trackIndex = muxer.addTrack(encoder.outputFormat)
                index >= 0 -> {
                    val data = encoder.getOutputBuffer(index)
                    if (bufferInfo.flags and MediaCodec.BUFFER_FLAG_CODEC_CONFIG != 0) bufferInfo.size = 0
                    if (data != null && bufferInfo.size > 0 && trackIndex >= 0) {
                        data.position(bufferInfo.offset)
                        data.limit(bufferInfo.offset + bufferInfo.size)
                        muxer.writeSampleData(trackIndex, data, bufferInfo)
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
        inputSurface?.release()
        inputSurface = null
    }
}
