/*
 * Turns a source audio file into a voice-effect WAV (render) or a loudness-matched pair of
 * original and effect clips (preview), working on one background thread and reporting on the main
 * thread. submit makes a per-job workspace folder, reads the channel count with
 * FFmpegAudioDecoder, decodes to 44.1 kHz 16-bit PCM with FFmpeg, then calls renderClip for each
 * clip, which pitch-shifts with SoundTouch, applies the effect's FFmpeg filters and checks the
 * output length. A shared Task flag is checked between steps to stop work. Once a result is
 * posted, the workspace folder belongs to that result and its dispose call.
 */
package com.pribelio.sdk.audio.voice

import android.os.Handler
import android.os.Looper
import com.pribelio.sdk.decoder.FFmpegAudioDecoder
import com.pribelio.sdk.utils.FFmpegCmd
import com.pribelio.sdk.utils.OnHandleListener
import java.io.File
import java.io.IOException
import java.util.UUID
import java.util.concurrent.CancellationException
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.math.min
import kotlin.math.roundToLong
import net.surina.soundtouch.SoundTouch

object VoiceChanger {
    /**
     * Both methods are called on the main looper, and only when the task was not cancelled.
     */
    interface Callback<T> {
        fun onSuccess(value: T)
        fun onFailure(error: Throwable)
    }

    /**
     * Cancellation handle returned to callers; the worker polls it through check and isCancelled.
     */
    class Task internal constructor() {
        private val cancelled = AtomicBoolean(false)

        fun cancel() {
            cancelled.set(true)
        }

        /**
         * The CancellationException lands in submit's catch, which then posts nothing to the
         * callbacks because the task is cancelled.
         */
        internal fun check() {
            if (cancelled.get()) throw CancellationException()
        }

        internal val isCancelled: Boolean
            get() = cancelled.get()
    }

    /**
     * All files live in folder, so dispose removes both clips at once; the volumes equalise
     * playback loudness.
     */
    data class Preview(
        val original: File,
        val effect: File,
        val originalVolume: Float,
        val effectVolume: Float,
        private val folder: File
    ) {
        fun dispose() {
            folder.deleteRecursively()
        }
    }

    /**
     * A single thread, so jobs run one at a time in submission order.
     */
    private val worker = Executors.newSingleThreadExecutor { r -> Thread(r, "voice-processing") }
    private val main = Handler(Looper.getMainLooper())

    @JvmStatic
    fun preview(
        source: File,
        cache: File,
        effect: VoiceEffect,
        strength: VoiceStrength,
        range: VoicePreviewRange,
        callback: Callback<Preview>
    ): Task {
        return submit(source, cache, effect, strength, range, callback, null)
    }

    @JvmStatic
    fun render(
        source: File,
        cache: File,
        effect: VoiceEffect,
        strength: VoiceStrength,
        callback: Callback<File>
    ): Task {
        return submit(source, cache, effect, strength, null, null, callback)
    }

    @JvmStatic
    fun disposeRender(file: File) {
        // Only deletes folders named the way submit names its workspaces, so a file outside one is
        // left alone.
        val parent = file.parentFile ?: return
        if (parent.name.startsWith("voice-")) parent.deleteRecursively()
    }

    private fun submit(
        source: File,
        cache: File,
        effect: VoiceEffect,
        strength: VoiceStrength,
        range: VoicePreviewRange?,
        previewCallback: Callback<Preview>?,
        renderCallback: Callback<File>?
    ): Task {
        val task = Task()
        worker.execute {
            // The random UUID keeps each job's files apart inside the shared cache directory.
            val folder = File(cache, "voice-${UUID.randomUUID()}")
            // Set right before a result is posted; the folder then belongs to that result.
            var delivered = false
            try {
                task.check()
                check(folder.mkdirs()) { "Cannot create voice workspace" }

                val decoder = FFmpegAudioDecoder(source.absolutePath)
                // The decoder is only used to read metadata and is released even when
                // initialisation fails.
                val channels = try {
                    check(decoder.initialize()) { "Cannot read voice source" }
                    // Only checked when the duration is known; a start at or past the end fails
                    // with IllegalArgumentException.
                    if (range != null && decoder.durationUs > 0L) {
                        require(range.start * 1_000_000.0 < decoder.durationUs)
                    }
                    // For example, a 6-channel source is mixed down to 2 and a reported 0 becomes
                    // 1.
                    decoder.channelCount.coerceIn(1, 2)
                } finally {
                    decoder.release()
                }

                task.check()
                val decoded = File(folder, "decoded.wav")
                val decode = mutableListOf("-nostdin", "-v", "error", "-y")
                // Putting -ss before -i seeks the input, and -t after it limits the decoded length
                // to the preview window.
                range?.let { decode += listOf("-ss", it.start.toString()) }
                decode += listOf("-i", source.absolutePath)
                range?.let { decode += listOf("-t", it.duration.toString()) }
                decode += listOf(
                    "-map", "0:a:0",
                    "-vn",
                    "-ar", "44100",
                    "-ac", channels.toString(),
                    "-c:a", "pcm_s16le",
                    decoded.absolutePath
                )
                execute(decode, task)

                val inputFrames = PcmWave(decoded).use {
                    require(it.frames > 0L)
                    it.frames
                }
                // The expected length after speed change, e.g. 88200 input frames at speed 2.0
                // give 44100 frames; renderClip requires both clips to match it exactly.
                val expectedFrames = ((inputFrames.toDouble() / (range?.speed ?: 1.0)).roundToLong())
                    .also { require(it > 0L) }

                val result = File(folder, "effect.wav")
                renderClip(decoded, result, effect, strength, channels, expectedFrames, range, task)

                if (range != null) {
                    val original = File(folder, "original.wav")
                    // The original clip goes through the same pipeline and length, so both clips
                    // line up when played together.
                    renderClip(decoded, original, VoiceEffect.ORIGINAL, strength, channels, expectedFrames, range, task)
                    val originalRms = PcmWave.rms(original) { task.check() }
                    val effectRms = PcmWave.rms(result) { task.check() }
                    // Both clips are scaled down to the quieter one: RMS 0.2 and 0.4 give volumes
                    // 1.0 and 0.5. Near-silent audio (target at or below 1e-5) keeps volume 1.
                    val target = min(originalRms, effectRms)
                    val preview = Preview(
                        original = original,
                        effect = result,
                        originalVolume = if (target > 1e-5) (target / originalRms).toFloat() else 1f,
                        effectVolume = if (target > 1e-5) (target / effectRms).toFloat() else 1f,
                        folder = folder
                    )
                    decoded.delete()
                    // A cancel after this point is handled inside the posted block, which then
                    // disposes the preview itself.
                    task.check()
                    delivered = true
                    main.post {
                        if (task.isCancelled) {
                            preview.dispose()
                        } else {
                            previewCallback!!.onSuccess(preview)
                        }
                    }
                    return@execute
                }

                decoded.delete()
                task.check()
                delivered = true
                main.post {
                    if (task.isCancelled) {
                        folder.deleteRecursively()
                    } else {
                        renderCallback!!.onSuccess(result)
                    }
                }
            } catch (error: Throwable) {
                try {
                    main.post {
                        if (!task.isCancelled) {
                            previewCallback?.onFailure(error)
                            renderCallback?.onFailure(error)
                        }
                    }
                } finally {
                    // Runs even if posting throws, so an undelivered workspace is always removed.
                    if (!delivered) folder.deleteRecursively()
                }
            }
        }
        return task
    }

    /**
     * Writes result as 44.1 kHz PCM with exactly duration frames, running pitch shifting before
     * the FFmpeg filter chain.
     */
    private fun renderClip(
        decoded: File,
        result: File,
        effect: VoiceEffect,
        strength: VoiceStrength,
        channels: Int,
        duration: Long,
        range: VoicePreviewRange?,
        task: Task
    ) {
        task.check()
        val pitch = effect.pitch(strength)
        // Lives in the workspace beside decoded.wav and is deleted in the finally block whether or
        // not it was written.
        val intermediate = File(decoded.parentFile, "pitch-${UUID.randomUUID()}.wav")
        try {
            // A zero pitch skips SoundTouch and feeds the decoded file straight to FFmpeg.
            val source = if (pitch == 0f) decoded else {
                val touch = SoundTouch()
                try {
                    touch.setSampleRate(44_100)
                    touch.setChannels(channels)
                    touch.setPitchSemiTones(pitch)
                    touch.setSetting(0, 1)
                    touch.setSetting(1, 64)
                    touch.setSetting(2, 0)
                    touch.setSetting(3, 0)
                    touch.setSetting(4, 0)
                    touch.setSetting(5, 8)
                    PcmWave(decoded).use { wave ->
                        PcmWaveWriter(intermediate, channels, 44_100).use { writer ->
                            val input = ShortArray(4096 * channels)
                            val output = ShortArray(4096 * channels)
                            while (true) {
                                task.check()
                                val frames = wave.read(input)
                                if (frames == 0) break
                                // SoundTouch may hold samples back, so output is drained after
                                // each input block.
                                touch.putSamples(input, frames)
                                drain(task, touch, output, writer)
                            }
                            // Flushes what SoundTouch still buffers after the last input, then
                            // drains it.
                            touch.flush()
                            drain(task, touch, output, writer)
                        }
                    }
                } finally {
                    touch.close()
                }
                intermediate
            }

            val command = listOf(
                "-nostdin", "-v", "error", "-y",
                "-i", source.absolutePath,
                "-map", "0:a:0",
                "-vn",
                "-af", effect.outputFilters(strength, duration, channels, range?.speed ?: 1.0, range?.pitchWithSpeed ?: false),
                "-ar", "44100",
                "-ac", channels.toString(),
                "-c:a", "pcm_s16le",
                result.absolutePath
            )
            execute(command, task)
            PcmWave(result).use {
                // Catches filter chains that change length, channels or rate; a mismatch fails the
                // job.
                check(it.frames == duration && it.channels == channels && it.rate == 44_100) { "Invalid voice output" }
            }
        } finally {
            intermediate.delete()
        }
    }

    /**
     * Pulls up to 4096 frames at a time until SoundTouch returns none.
     */
    private fun drain(task: Task, touch: SoundTouch, output: ShortArray, writer: PcmWaveWriter) {
        while (true) {
            task.check()
            val clear = touch.receiveSamples(output, 4096)
            if (clear == 0) return
            writer.write(output, clear)
        }
    }

    /**
     * Runs FFmpeg synchronously on the worker thread by waiting on a latch that onEnd releases.
     */
    private fun execute(command: List<String>, task: Task) {
        task.check()
        val done = CountDownLatch(1)
        var failure: String? = null
        FFmpegCmd.execute(command.toTypedArray(), object : OnHandleListener {
            override fun onProgress(progress: Int, duration: Int) = Unit
            override fun onEnd(result: Boolean, message: String?) {
                if (!result) failure = message ?: "Voice processing failed"
                done.countDown()
            }
        })
        done.await()
        // Checked before the failure, so a cancelled task reports cancellation rather than an
        // FFmpeg error.
        task.check()
        failure?.let { throw IOException(it) }
    }
}
