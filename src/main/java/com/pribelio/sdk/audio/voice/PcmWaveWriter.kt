/*
 * Writes interleaved 16-bit PCM samples to a WAV file in little-endian order. Construction writes
 * a header with zero sizes, and close rewrites it from the running data size. The file is
 * therefore a complete WAV only after close has run.
 */
package com.pribelio.sdk.audio.voice

import java.io.Closeable
import java.io.File
import java.io.RandomAccessFile

internal class PcmWaveWriter(
    file: File,
    private val channels: Int,
    private val rate: Int,
) : Closeable {
    private val output = RandomAccessFile(file, "rw")
    private var dataSize = 0L
    private val bytes = ByteArray(channels * 4096 * 2)

    init {
        require(channels in 1..2 && rate > 0)
        output.setLength(0L)
        header()
    }

    override fun close() {
        try {
            header()
        } finally {
            output.close()
        }
    }

    fun write(
        samples: ShortArray,
        frames: Int,
    ) {
        val size = frames * channels
        // Each call can write only what fits in the byte buffer, which is at most 4096 frames.
        require(size >= 0 && size <= samples.size && size * 2 <= bytes.size)
        // The RIFF size field (data + 36) must fit in 32 bits.
        require(dataSize + size * 2L <= 0xffff_ffffL - 36L) { "WAV exceeds 4 GB" }
        for (i in 0 until size) {
            bytes[i * 2] = samples[i].toByte()
            bytes[i * 2 + 1] = (samples[i].toInt() shr 8).toByte()
        }
        output.write(bytes, 0, size * 2)
        dataSize += size * 2L
    }

    private fun header() {
        output.seek(0)
        output.writeBytes("RIFF")
        // 36 counts the bytes after this field up to the sample data: "WAVE", the 24-byte fmt
        // chunk and the 8-byte data chunk header.
        int(36 + dataSize)
        output.writeBytes("WAVEfmt ")
        int(16)
        short(1)
        short(channels)
        int(rate.toLong())
        // The byte rate is rate times channels times 2, so 48000 Hz stereo gives 192000.
        int(rate.toLong() * channels * 2)
        short(channels * 2)
        short(16)
        output.writeBytes("data")
        int(dataSize)
    }

    private fun int(value: Long) {
        output.writeInt(java.lang.Integer.reverseBytes(value.toInt()))
    }

    private fun short(value: Int) {
        output.writeShort(java.lang.Short.reverseBytes(value.toShort()).toInt())
    }
}
