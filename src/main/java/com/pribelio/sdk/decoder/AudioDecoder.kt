/*
 * Contract for decoding audio: initialize first, then fetch 16-bit PCM for a microsecond span,
 * then release. The default reset does nothing.
 */
package com.pribelio.sdk.decoder

import java.io.IOException

interface AudioDecoder {
    data class AudioInfo(val sampleRate: Int, val channelCount: Int, val durationUs: Long, val mime: String?)

    val sampleRate: Int
    val channelCount: Int
    val durationUs: Long

    @Throws(IOException::class)
    fun initialize(): Boolean
    fun getPCMData(startUs: Long, endUs: Long): ShortArray?
    fun release()
    fun reset() {}
}
