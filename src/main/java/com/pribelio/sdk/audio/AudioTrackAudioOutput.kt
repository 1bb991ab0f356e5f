package com.pribelio.sdk.audio

import android.media.AudioAttributes
import android.media.AudioFormat
import android.media.AudioTrack

/**
 * Plays the source through a streaming [AudioTrack], written from its own thread in chunks of
 * the track's minimum buffer size.
 */
internal class AudioTrackAudioOutput(
    private val format: AudioOutputFormat,
    private val source: AudioPcmSource,
    private val onFailure: (AudioOutputFailure) -> Unit,
) : AudioOutput {
    private val lock = Any()
    private var track: AudioTrack? = null
    private var writer: Thread? = null
    @Volatile private var active = false
    private var released = false

    override val name = "AudioTrack"

    override fun start(): AudioOutputFailure? =
        synchronized(lock) {
            if (released) return@synchronized AudioOutputFailure(name, "released")
            if (active) return@synchronized null
            try {
                val channelMask =
                    if (format.channelCount == 1) AudioFormat.CHANNEL_OUT_MONO else AudioFormat.CHANNEL_OUT_STEREO
                val minBytes = AudioTrack.getMinBufferSize(format.sampleRate, channelMask, AudioFormat.ENCODING_PCM_16BIT)
                if (minBytes <= 0) return@synchronized AudioOutputFailure(name, "buffer", minBytes)
                val audioTrack = track ?: AudioTrack.Builder()
                    .setAudioAttributes(
                        AudioAttributes.Builder()
                            .setUsage(AudioAttributes.USAGE_MEDIA)
                            .setContentType(AudioAttributes.CONTENT_TYPE_MOVIE)
                            .build()
                    )
                    .setAudioFormat(
                        AudioFormat.Builder()
                            .setSampleRate(format.sampleRate)
                            .setChannelMask(channelMask)
                            .setEncoding(AudioFormat.ENCODING_PCM_16BIT)
                            .build()
                    )
                    .setBufferSizeInBytes(minBytes * 2)
                    .setTransferMode(AudioTrack.MODE_STREAM)
                    .build()
                track = audioTrack
                if (audioTrack.state != AudioTrack.STATE_INITIALIZED) {
                    val state = audioTrack.state
                    audioTrack.release()
                    track = null
                    return@synchronized AudioOutputFailure(name, "create", state)
                }
                audioTrack.play()
                active = true
                val frames = minBytes / format.bytesPerFrame
                writer = Thread({ writeLoop(audioTrack, frames) }, "preview-audio-track").apply { start() }
                null
            } catch (error: Exception) {
                active = false
                AudioOutputFailure(name, "start", cause = error)
            }
        }

    private fun writeLoop(audioTrack: AudioTrack, frames: Int) {
        while (active) {
            val samples = try {
                source.render(frames)
            } catch (error: Throwable) {
                fail(AudioOutputFailure(name, "render", cause = error))
                return
            }
            if (samples.isEmpty()) continue
            val written = audioTrack.write(samples, 0, samples.size)
            if (written < 0) {
                fail(AudioOutputFailure(name, "write", written))
                return
            }
        }
    }

    private fun fail(failure: AudioOutputFailure) {
        if (active) {
            active = false
            onFailure(failure)
        }
    }

    override fun stop() {
        val thread: Thread?
        synchronized(lock) {
            active = false
            thread = writer
            writer = null
            track?.let {
                it.pause()
                it.flush()
            }
        }
        if (thread != null && thread !== Thread.currentThread()) thread.join(500)
    }

    override fun release() {
        synchronized(lock) {
            if (released) return
            released = true
        }
        stop()
        synchronized(lock) {
            track?.release()
            track = null
        }
    }
}
