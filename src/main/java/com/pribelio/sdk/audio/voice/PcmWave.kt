/*
 * Reads a 16-bit PCM WAV file, mono or stereo, as interleaved little-endian samples. The
 * constructor walks the RIFF chunks, validates the fmt chunk, records where the data chunk starts
 * and leaves the file positioned there. read then streams whole frames from the first sample
 * onward. rms uses this reader to compute the root-mean-square level of a whole file.
 */
package com.pribelio.sdk.audio.voice

import java.io.Closeable
import java.io.File
import java.io.RandomAccessFile

import kotlin.math.sqrt

internal class PcmWave(file: File) : Closeable {
    val channels: Int
    val rate: Int
    val frames: Long
    private val input = RandomAccessFile(file, "r")
    private var remaining: Long
    private val bytes = ByteArray(16384)

    init {
        try {
        var offset = -1L
        var size = 0L
        var channels = 0
        var rate = 0
        // "RIFF"
        require(input.readInt() == 0x52494646) { "Unsupported WAV container" }
        input.skipBytes(4)
        // "WAVE"
        require(input.readInt() == 0x57415645) { "Invalid WAV" }

        // Stops once fewer than eight bytes remain for a chunk header; if several data chunks
        // appear, the last one wins.
        while (input.filePointer + 8 <= input.length()) {
            val tag = input.readInt()
            val chunkSize = uint32(input)
            // Chunks are padded to an even length.
            val next = input.filePointer + chunkSize + (chunkSize and 1L)
            // Tolerates a missing final pad byte: an odd-sized chunk at the very end puts next one
            // byte past the file length.
            require(next <= input.length() + 1L) { "Truncated WAV chunk" }
            when (tag) {
                // "fmt "
                0x666d7420 -> {
                    require(chunkSize >= 16L)
                    val format = ushort(input)
                    channels = ushort(input)
                    // Rates above Int.MAX_VALUE turn negative here and are then rejected by rate >
                    // 0.
                    rate = uint32(input).toInt()
                    input.skipBytes(6)
                    val bits = ushort(input)
                    require(format == 1 && bits == 16 && channels in 1..2 && rate > 0) {
                        "Expected mono/stereo PCM16"
                    }
                }
                // "data"
                0x64617461 -> {
                    offset = input.filePointer
                    size = chunkSize
                }
            }
            input.seek(next)
        }

        // The data size must hold whole frames: stereo needs a multiple of 4 bytes, so 10 bytes
        // fails.
        require(offset >= 0L && channels in 1..2 && rate > 0 && size % (channels * 2L) == 0L)
        this.channels = channels
        this.rate = rate
        frames = size / (channels * 2L)
        remaining = size
        input.seek(offset)
        } catch (error: Throwable) {
            input.close()
            throw error
        }
    }

    override fun close() = input.close()

    fun read(samples: ShortArray): Int {
        val wanted = minOf(remaining, bytes.size.toLong(), samples.size * 2L).toInt()
        // Rounds down to whole frames, so stereo with a 10-byte limit reads 8 bytes and returns 2
        // frames.
        val size = wanted / (channels * 2) * (channels * 2)
        if (size == 0) return 0
        input.readFully(bytes, 0, size)
        remaining -= size
        for (i in 0 until size / 2) {
            val low = bytes[i * 2].toInt() and 0xff
            samples[i] = (bytes[i * 2 + 1].toInt() shl 8 or low).toShort()
        }
        return size / (channels * 2)
    }

    companion object {
        private fun uint32(file: RandomAccessFile) = java.lang.Integer.reverseBytes(file.readInt()).toLong() and 0xffff_ffffL

        private fun ushort(file: RandomAccessFile) = java.lang.Short.reverseBytes(file.readShort()).toInt() and 0xffff

        fun rms(
            file: File,
            check: () -> Unit,
        ): Double = PcmWave(file).use { wave ->
            val buffer = ShortArray(wave.channels * 4096)
            var energy = 0.0
            var count = 0L
            while (true) {
                // check runs before each block and may throw to abort the scan.
                check()
                val frames = wave.read(buffer)
                if (frames == 0) break
                for (i in 0 until frames * wave.channels) {
                    // Scales samples into [-1, 1), so a file made only of -32768 samples gives an
                    // RMS of 1.0.
                    val sample = buffer[i] / 32768.0
                    energy += sample * sample
                }
                count += frames * wave.channels
            }
            if (count > 0L) sqrt(energy / count) else 0.0
        }
    }
}
