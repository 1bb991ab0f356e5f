/*
 * Decodes the first audio track of a media file into interleaved 16-bit PCM and serves it in time
 * windows given in microseconds. initialize opens a MediaExtractor, selects the track and starts a
 * MediaCodec; getPCMData then feeds compressed samples to the codec and drains decoded output. It
 * tracks how far decoding has reached, seeking only when a request falls outside the decoded
 * range. Output past the requested length is kept in a residue buffer and used first by the next
 * call. All public calls share one lock; release frees the codec and extractor, and reset forces
 * the next read to seek.
 */
package com.pribelio.sdk.decoder

import android.media.AudioFormat
import android.media.MediaCodec
import android.media.MediaExtractor
import android.media.MediaFormat
import com.pribelio.sdk.utils.Logger
import java.io.IOException
import java.nio.ByteOrder
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock
import kotlin.math.min

/**
 * Media Codec based audio decoder.
 *
 * - Finds the first audio track instead of assuming track 0
 * - Re-reads sample rate, channel count and PCM encoding on INFO_OUTPUT_FORMAT_CHANGED
 *   and drops the residue buffer
 * - Caches decoded samples that exceed the request for the next call
 * - Asks the decoder for 16-bit PCM and converts float PCM output if it is produced anyway
 */
class MediaCodecAudioDecoder(
    private val audioPath: String
) : AudioDecoder {

    /**
     * Both are null until initialize succeeds and again after release.
     */
    private var extractor: MediaExtractor? = null
    private var decoder: MediaCodec? = null
    /**
     * Cleared by release and when dequeueOutputBuffer throws, so getPCMData returns null until
     * initialize rebuilds the decoder.
     */
    private var isInitialized = false
    /**
     * Every public method holds this lock, so decoding, reset and release never interleave.
     */
    private val lock = ReentrantLock()

    /**
     * Filled from the track format, then overwritten when the codec reports a new output format.
     */
    override var sampleRate = 0
        private set
    override var channelCount = 0
        private set
    override var durationUs = 0L
        private set
    private var format: MediaFormat? = null
    @Volatile
    private var currentDecoderTimeUs = -1L
    /**
     * Decoded interleaved samples not yet returned; they end at currentDecoderTimeUs.
     */
    private var residueBuffer: ShortArray? = null

    // Actual PCM encoding reported by the decoder output
    @Volatile
    private var outputPcmEncoding = AudioFormat.ENCODING_PCM_16BIT

    @Throws(IOException::class)
    override fun initialize(): Boolean {
        // Idempotent: a second call returns true without reopening the file.
        val r = lock.withLock {
        if (isInitialized) return@withLock true

        val ext = MediaExtractor()
        try {
            ext.setDataSource(audioPath)

            var audioTrackFound = false
            // The first track whose MIME type starts with "audio/" is used; the rest are ignored.
            for (i in 0 until ext.trackCount) {
                val trackFormat = ext.getTrackFormat(i)
                val mimeType = trackFormat.getString(MediaFormat.KEY_MIME) ?: continue
                if (mimeType.startsWith("audio/")) {
                    ext.selectTrack(i)
                    format = trackFormat
                    sampleRate = trackFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE)
                    channelCount = trackFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT)
                    // Duration is optional in the container, so 0 is stored when it is missing.
                    durationUs = if (trackFormat.containsKey(MediaFormat.KEY_DURATION)) {
                        trackFormat.getLong(MediaFormat.KEY_DURATION)
                    } else 0L
                    prepareDecoder(trackFormat, mimeType)
                    audioTrackFound = true
                    break
                }
            }

            if (!audioTrackFound) {
                ext.release()
                return@withLock false
            }

            extractor = ext
            isInitialized = true

            true
        } catch (e: Exception) {
            Logger.e("MediaCodecAudioDecoder", "Failed to initialize: ${e.message}")
            ext.release()
            false
        }
        }
        return r
    }

    override fun getPCMData(timeUs: Long, lengthUs: Long): ShortArray? = lock.withLock {
        if (!isInitialized) return null

        val ext = extractor ?: return null
        val codec = decoder ?: return null

        // Duration of the cached residue, e.g. 4410 shorts in stereo at 44100 Hz gives 2205
        // frames, 50000 µs; currentRequestTime is then the timestamp of the first cached sample.
        val residueTimeUs = (residueBuffer?.size ?: 0) / channelCount * 1000000L / sampleRate
        val currentRequestTime = currentDecoderTimeUs - residueTimeUs
        // A seek is considered when nothing is decoded yet, the request starts before the cached
        // data, or it starts more than 100 ms past the decoder position.
        val needSeek =
            currentDecoderTimeUs < 0 ||
                timeUs < currentRequestTime ||
                timeUs > currentDecoderTimeUs + 100000L

        if (needSeek) {
            val gapUs = timeUs - currentRequestTime
            // Small forward gaps are decoded through instead of seeking
            if (currentDecoderTimeUs <= 0L || gapUs <= 0L || gapUs >= 100000L) {
                Logger.d("MediaCodecAudioDecoder", "Seeking to $timeUs")
                // SEEK_TO_PREVIOUS_SYNC can land before timeUs; the extra decoded audio is trimmed
                // in the output loop. flush discards buffers queued for the old position.
                ext.seekTo(timeUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC)
                codec.flush()
                currentDecoderTimeUs = ext.sampleTime
                residueBuffer = null
            }
        }

        // When no seek happened, the request may start inside the residue; its leading part is
        // dropped. Example: 20 ms in at 44100 Hz stereo skips 882 frames, 1764 shorts.
        residueBuffer?.let { residue ->
            if (timeUs > currentRequestTime) {
                val skipSamples = ((timeUs - currentRequestTime) * sampleRate / 1000000L).toInt() * channelCount
                if (skipSamples > 0) {
                    residueBuffer = if (skipSamples < residue.size) {
                        residue.copyOfRange(skipSamples, residue.size)
                    } else null
                }
            }
        }

        // Request size in interleaved shorts, e.g. 100000 µs at 44100 Hz stereo is 4410 frames,
        // 8820 shorts.
        val requestSamples = (sampleRate * lengthUs / 1000000L).toInt() * channelCount
        val resultChunks = mutableListOf<ShortArray>()
        var totalCollected = 0

        // Cached samples are used before any new decoding so output stays continuous across calls.
        residueBuffer?.let { residue ->
            if (residue.isNotEmpty()) {
                val use = min(residue.size, requestSamples)
                resultChunks.add(residue.copyOfRange(0, use))
                totalCollected += use
                residueBuffer = if (use < residue.size) residue.copyOfRange(use, residue.size) else null
            }
        }

        val bufferInfo = MediaCodec.BufferInfo()
        // EOS has been queued to the decoder; stop feeding input
        var extractorEof = false
        var outputEos = false
        // No more input will arrive (EOS queued or extractor out of samples)
        var inputEnded = false
        // Consecutive rounds without input or output progress
        var stallCount = 0

        while (totalCollected < requestSamples && !outputEos) {
            var madeProgress = false
            if (!extractorEof) {
                val inputIndex = codec.dequeueInputBuffer(1000L)
                if (inputIndex >= 0) {
                    val inputBuffer = codec.getInputBuffer(inputIndex)
                    if (inputBuffer != null) {
                        val sampleSize = ext.readSampleData(inputBuffer, 0)
                        if (sampleSize < 0) {
                            // An empty buffer flagged END_OF_STREAM lets the codec emit its last
                            // frames and then an EOS output.
                            codec.queueInputBuffer(inputIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM)
                            extractorEof = true
                            inputEnded = true
                        } else {
                            // The codec gets the extractor timestamp, but position tracking relies
                            // only on counting decoded samples.
                            codec.queueInputBuffer(inputIndex, 0, sampleSize, ext.sampleTime, 0)
                            ext.advance()
                        }
                        madeProgress = true
                    }
                } else if (currentDecoderTimeUs >= 0L && ext.sampleTime < 0L) {
                    // No input buffer and the extractor has no more samples.
                    inputEnded = true
                }
            }

            // Some codecs throw IllegalStateException here; the decoder is then treated as dead.
            var outputIndex = MediaCodec.INFO_TRY_AGAIN_LATER
            try {
                outputIndex = codec.dequeueOutputBuffer(bufferInfo, 1000L)
                if (outputIndex >= 0) {
                    madeProgress = true
                }
            } catch (e: IllegalStateException) {
                Logger.w("MediaCodecAudioDecoder", "dequeueOutputBuffer failed, marking decoder dead: ${e.message}")
                // Breaking here still returns whatever was collected in this call.
                isInitialized = false
                break
            }

            // Drain all output buffers that are available right now.
            while (outputIndex >= 0) {
                if ((bufferInfo.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    outputEos = true
                }
                if (bufferInfo.size > 0) {
                    val buffer = codec.getOutputBuffer(outputIndex)
                    if (buffer != null) {
                        // Position and limit restrict the view to the valid bytes; codec PCM is in
                        // native byte order.
                        buffer.position(bufferInfo.offset)
                        buffer.limit(bufferInfo.offset + bufferInfo.size)
                        buffer.order(ByteOrder.nativeOrder())

                        val currentEncoding = outputPcmEncoding
                        val pcmShorts: ShortArray = if (currentEncoding == AudioFormat.ENCODING_PCM_FLOAT) {
                            // Float PCM: 4 bytes per sample, range [-1.0, 1.0] → convert to short
                            val floatCount = bufferInfo.size / 4
                            val floatData = FloatArray(floatCount)
                            buffer.asFloatBuffer().get(floatData)
                            ShortArray(floatCount) { i ->
                                val v = (floatData[i] * 32767f).toInt()
                                when {
                                    v > Short.MAX_VALUE -> Short.MAX_VALUE
                                    v < Short.MIN_VALUE -> Short.MIN_VALUE
                                    else -> v.toShort()
                                }
                            }
                        } else {
                            // Default: PCM 16-bit
                            val data = ShortArray(bufferInfo.size / 2)
                            buffer.asShortBuffer().get(data)
                            data
                        }

                        // Decoder time advances by the duration of the decoded samples.
                        val decodedDurationUs = pcmShorts.size / channelCount * 1000000L / sampleRate
                        val decoderStartUs = currentDecoderTimeUs
                        currentDecoderTimeUs = decoderStartUs + decodedDurationUs

                        // Skip samples before requested time
                        val trimmed: ShortArray? = if (decoderStartUs + decodedDurationUs > timeUs) {
                            if (decoderStartUs < timeUs) {
                                val skipOffset = ((timeUs - decoderStartUs) * sampleRate / 1000000L).toInt() * channelCount
                                if (skipOffset < pcmShorts.size) {
                                    pcmShorts.copyOfRange(skipOffset, pcmShorts.size)
                                } else null
                            } else pcmShorts
                        } else null

                        if (trimmed != null && trimmed.isNotEmpty()) {
                            val needed = requestSamples - totalCollected
                            if (needed > 0) {
                                val use = min(trimmed.size, needed)
                                resultChunks.add(trimmed.copyOfRange(0, use))
                                totalCollected += use
                                // Keep leftover samples for the next call
                                if (use < trimmed.size) {
                                    // Appended after any existing residue so sample order is kept.
                                    appendResidue(trimmed.copyOfRange(use, trimmed.size))
                                }
                            } else {
                                // All budget consumed, save entire trimmed chunk for next call
                                appendResidue(trimmed)
                            }
                        }
                    }
                }
                // Every dequeued index is returned to the codec, including empty and EOS buffers;
                // false means nothing is rendered.
                codec.releaseOutputBuffer(outputIndex, false)

                // Output still inside the codec stays there for the next call.
                if (totalCollected >= requestSamples) break

                try {
                    // Zero timeout: only buffers that are already available are drained.
                    outputIndex = codec.dequeueOutputBuffer(bufferInfo, 0L)
                } catch (e: IllegalStateException) {
                    Logger.w("MediaCodecAudioDecoder", "dequeueOutputBuffer (inner) failed, marking decoder dead: ${e.message}")
                    isInitialized = false
                    // outputEos ends the outer loop, and collected samples are still returned.
                    outputEos = true
                    outputIndex = MediaCodec.INFO_TRY_AGAIN_LATER
                }
            }

            // This status is negative, so it always ends the drain loop and is handled here.
            if (outputIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                // Re-read the output format and drop samples decoded with the old one.
                val newFormat = codec.outputFormat
                sampleRate = newFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE)
                channelCount = newFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT)
                outputPcmEncoding = if (newFormat.containsKey(MediaFormat.KEY_PCM_ENCODING))
                    newFormat.getInteger(MediaFormat.KEY_PCM_ENCODING)
                else AudioFormat.ENCODING_PCM_16BIT
                // Residue from the old format would be misread with the new rate, channel count or
                // encoding.
                if (residueBuffer != null) {
                    residueBuffer = null
                }
                madeProgress = true
            }

            // Progress means an input was queued, an output was dequeued or the format changed.
            if (!madeProgress) {
                stallCount++
                // Sleep only after several rounds without progress
                if (stallCount > 5) {
                    // Each round already waits up to 1 ms per dequeue; the extra sleep only starts
                    // after more than five idle rounds.
                    Thread.sleep(1)
                }
                // Once input has ended, give up after a few rounds without output
                if (inputEnded) {
                    // After EOS is queued, more than three idle rounds end the call; without a
                    // queued EOS more than five are allowed.
                    val maxStalls = if (extractorEof) 3 else 5
                    if (stallCount > maxStalls) {
                        break
                    }
                }
            } else {
                stallCount = 0
            }
        }

        // Null rather than an empty array, e.g. at end of stream or right after a decoder failure.
        if (totalCollected == 0) return null

        // Joins the residue chunk and decoded chunks in collection order.
        val result = ShortArray(totalCollected)
        var offset = 0
        for (chunk in resultChunks) {
            System.arraycopy(chunk, 0, result, offset, chunk.size)
            offset += chunk.size
        }

        return result
    }


    override fun release() {
        lock.withLock {
            // stop precedes release; nulling the fields lets a later initialize build new ones.
            decoder?.stop()
            decoder?.release()
            decoder = null

            extractor?.release()
            extractor = null

            residueBuffer = null

            isInitialized = false
        }
    }

    override fun reset() {
        lock.withLock {
            try {
                // flush can throw IllegalStateException when the codec is not running; reset still
                // clears the state below.
                decoder?.flush()
            } catch (e: IllegalStateException) {
                Logger.w("MediaCodecAudioDecoder", "reset flush ignored: ${e.message}")
            }
            residueBuffer = null
            // -1 makes the next getPCMData seek to its requested time.
            currentDecoderTimeUs = -1L
        }
    }

    // --- Helper methods ---

    /**
     * Cache excess PCM samples from a decoded chunk for the next call.
     */
    private fun appendResidue(data: ShortArray) {
        // Concatenation copies both arrays, so each append costs the whole residue size.
        val existing = residueBuffer
        if (existing == null) {
            residueBuffer = data
            return
        }

        val merged = ShortArray(existing.size + data.size)
        System.arraycopy(existing, 0, merged, 0, existing.size)
        System.arraycopy(data, 0, merged, existing.size, data.size)
        residueBuffer = merged
    }

    private fun prepareDecoder(format: MediaFormat, mimeType: String) {
        val codec = MediaCodec.createDecoderByType(mimeType)
        // Ask the decoder for 16-bit PCM output
        try {
            // The codec may ignore this request, so the actual encoding is read back afterwards.
            // This also changes the MediaFormat stored in format.
            format.setInteger(MediaFormat.KEY_PCM_ENCODING, AudioFormat.ENCODING_PCM_16BIT)
        } catch (_: Exception) {
        }
        try {
            codec.configure(format, null, null, 0)
            codec.start()
        } catch (e: Exception) {
            // The codec is released before rethrowing so initialize only has to release the
            // extractor.
            codec.release()
            throw e
        }
        decoder = codec
        // May read 16-bit here and learn float later through INFO_OUTPUT_FORMAT_CHANGED in
        // getPCMData.
        outputPcmEncoding = readOutputPcmEncoding(codec)
    }

    private fun readOutputPcmEncoding(codec: MediaCodec): Int {
        return try {
            val outputFormat = codec.outputFormat
            // A missing key or any exception falls back to 16-bit, the codec default.
            if (outputFormat.containsKey(MediaFormat.KEY_PCM_ENCODING)) {
                outputFormat.getInteger(MediaFormat.KEY_PCM_ENCODING)
            } else {
                AudioFormat.ENCODING_PCM_16BIT
            }
        } catch (_: Exception) {
            AudioFormat.ENCODING_PCM_16BIT
        }
    }
}
