package com.pribelio.sdk.audio

/** A device audio sink that pulls 16-bit PCM from an [AudioPcmSource] while started. */
internal interface AudioOutput {
    val name: String

    /** Starts playback; null on success, else why it failed. */
    fun start(): AudioOutputFailure?

    fun stop()

    fun release()
}

/** Why output [outputName] failed at [stage], with a platform [code] or a [cause] when known. */
internal data class AudioOutputFailure(
    val outputName: String,
    val stage: String,
    val code: Int = 0,
    val cause: Throwable? = null,
)

/** Interleaved 16-bit PCM at [sampleRate] with [channelCount] channels. */
internal class AudioOutputFormat(val sampleRate: Int, val channelCount: Int) {
    val bytesPerFrame: Int
        get() = channelCount * 2
}

/** Supplies the next frames of interleaved PCM for an output; [render] may return fewer. */
internal class AudioPcmSource(private val renderFrames: (Int) -> ShortArray) {
    fun render(frames: Int): ShortArray = renderFrames(frames)
}

/** Builds the output called [name]; the output reports runtime failures to the given callback. */
internal class AudioOutputFactory(
    val name: String,
    private val builder: ((AudioOutputFailure) -> Unit) -> AudioOutput,
) {
    fun create(onFailure: (AudioOutputFailure) -> Unit): AudioOutput = builder(onFailure)
}
