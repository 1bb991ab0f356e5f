package com.pribelio.sdk.audio

import com.pribelio.sdk.audio.voice.VoiceChanger
import com.pribelio.sdk.audio.voice.VoiceEffect
import com.pribelio.sdk.audio.voice.VoiceStrength
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import java.io.File
import java.nio.file.Files

@RunWith(RobolectricTestRunner::class)
class AudioTest {

    @Test
    fun mixerSumsTracksByVolumeAfterItsLookahead() {
        val mixed = AudioMixer().mix(
            listOf(
                ShortArray(128) { 1000 } to 1f,
                ShortArray(128) { 2000 } to 0.5f,
                ShortArray(128) { 30000 } to 0f,
            )
        )
        // The limiter delays its output by 64 samples.
        assertTrue(mixed.take(64).all { it.toInt() == 0 })
        assertTrue(mixed.drop(64).all { it.toInt() == 2000 })
    }

    @Test
    fun mixerLimitsLoudSumsInsteadOfWrapping() {
        val mixed = AudioMixer().mix(listOf(ShortArray(2048) { 30000 } to 1f, ShortArray(2048) { 30000 } to 1f))
        assertTrue(mixed.drop(64).all { it in 1..32767 })
        assertTrue(mixed.last() > 30000)
    }

    @Test
    fun voiceChangeReportsFailureWhenTheSourceCannotBeDecoded() {
        val cache = Files.createTempDirectory("voice").toFile()
        val source = File(cache, "in.wav").apply { writeBytes(ByteArray(64)) }
        var failure: Throwable? = null
        VoiceChanger.render(source, cache, VoiceEffect.ROBOT, VoiceStrength.NORMAL, object : VoiceChanger.Callback<File> {
            override fun onSuccess(value: File) = Unit
            override fun onFailure(error: Throwable) {
                failure = error
            }
        })
        val deadline = System.currentTimeMillis() + 10_000
        while (failure == null && System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper()
            Thread.sleep(10)
        }
        assertEquals("Cannot read voice source", failure?.message)
        // The job's workspace is removed with the failure (by the worker, just after it posts the failure).
        while (cache.listFiles()!!.any { it.name.startsWith("voice-") } && System.currentTimeMillis() < deadline) {
            Thread.sleep(10)
        }
        assertTrue(cache.listFiles()!!.none { it.name.startsWith("voice-") })
    }

    @Test
    fun voiceEffectsClampPitchAndSplitLargeSpeedsIntoTempoSteps() {
        assertEquals(8.75f, VoiceEffect.CHIPMUNK.pitch(VoiceStrength.STRONG), 1e-6f)
        assertEquals(-10f, VoiceEffect.MONSTER.pitch(VoiceStrength.STRONG), 1e-6f)
        val filters = VoiceEffect.ORIGINAL.outputFilters(VoiceStrength.NORMAL, 44_100, 2, speed = 5.0)
        assertTrue(filters, filters.contains("atempo=2,atempo=2,atempo=1.25"))
        assertTrue(filters, filters.endsWith("apad=whole_len=44100,atrim=end_sample=44100,asetpts=N/SR/TB"))
    }
}
