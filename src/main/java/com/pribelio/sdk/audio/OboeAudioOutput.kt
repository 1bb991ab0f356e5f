/*
 * Plays PCM from source through a native stream. onAudioRequest fills the direct buffer given to
 * nativeCreate with interleaved 16-bit samples and pads any shortfall with silence. The native
 * handle and buffer are created on the first start and reused by later starts. Release frees the
 * handle. Start-time failures are recorded in startFailure, and runtime failures pass through
 * reportFailure, which calls onFailure at most once per start.
 */
package com.pribelio.sdk.audio

import com.pribelio.sdk.utils.Logger
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.concurrent.atomic.AtomicBoolean

internal class OboeAudioOutput(
  private val format: AudioOutputFormat,
  private val source: AudioPcmSource,
  private val onFailure: (AudioOutputFailure) -> Unit,
) : AudioOutput {
  private val lock = Any()
  private var nativeHandle = 0L
  // Read lock-free from the audio callback.
  @Volatile private var active = false
  private var released = false
  private val failureReported = AtomicBoolean(false)
  private var sharedBuffer: ByteBuffer? = null
  @Volatile private var startFailure: AudioOutputFailure? = null

  override val name = "Oboe"

  private fun onAudioRequest(frames: Int): Boolean {
    val buffer = sharedBuffer ?: return false
    // The buffer holds sampleRate × bytesPerFrame bytes, which is half as many shorts. At 48000 Hz
    // with two channels and bytesPerFrame 4, that is 96000 shorts, so requests of up to 48000
    // frames fit.
    return if (active && frames > 0 && frames.toLong() * format.channelCount <= buffer.capacity() / 2) {
      try {
        val samples = source.render(frames)
        buffer.clear()
        val pcm = buffer.asShortBuffer()
        val outputSamples = frames * format.channelCount
        pcm.limit(outputSamples)
        pcm.put(samples, 0, minOf(samples.size, outputSamples))
        while (pcm.hasRemaining()) {
          // Pads with zeros in chunks of at most 4096 when render returns fewer samples than
          // requested.
          pcm.put(ZERO_SAMPLES, 0, minOf(pcm.remaining(), ZERO_SAMPLES.size))
        }
        buffer.position(0)
        // Returns false if stop ran during the render.
        active
      } catch (error: Throwable) {
        reportFailure(AudioOutputFailure(name, "render", cause = error))
        false
      }
    } else {
      // A zero or oversized frame count is reported only while playing.
      if (active) {
        reportFailure(AudioOutputFailure(name, "buffer"))
      }
      false
    }
  }

  private fun onNativeStartFailure(stage: String, code: Int) {
    startFailure = AudioOutputFailure(name, stage, code)
  }

  private fun onNativeRuntimeFailure(stage: String, code: Int) {
    reportFailure(AudioOutputFailure(name, stage, code))
  }

  private fun reportFailure(failure: AudioOutputFailure) {
    // Clears active before onFailure, so later callbacks stop rendering. Failures after stop are
    // dropped.
    if (active && failureReported.compareAndSet(false, true)) {
      active = false
      onFailure(failure)
    }
  }

  private fun onNativeLog(priority: Int, message: String) {
    // Priority 6 or higher is treated as an error, matching Android's Log.ERROR.
    if (priority >= 6) Logger.e(TAG, message) else Logger.i(TAG, message)
  }

  override fun start(): AudioOutputFailure? =
    synchronized(lock) {
      if (released) {
        return@synchronized AudioOutputFailure(name, "released")
      }
      if (active) {
        return@synchronized null
      }
      // Reset so each start can report its own failure.
      startFailure = null
      failureReported.set(false)
      try {
        if (nativeHandle == 0L) {
          System.loadLibrary("soundtouch")
          val buffer =
            ByteBuffer.allocateDirect(Math.multiplyExact(format.sampleRate, format.bytesPerFrame))
              .order(ByteOrder.nativeOrder())
          sharedBuffer = buffer
          nativeHandle = nativeCreate(format.sampleRate, format.channelCount, buffer)
          if (nativeHandle == 0L) {
            sharedBuffer = null
            return@synchronized AudioOutputFailure(name, "create")
          }
        }
        // Set before nativeStart so buffer requests made while the stream starts are served.
        active = true
        val code = nativeStart(nativeHandle)
        if (code == 0) null else {
          active = false
          // Prefers the stage and code that onNativeStartFailure recorded during nativeStart.
          startFailure ?: AudioOutputFailure(name, "start", code)
        }
      } catch (error: Throwable) {
        active = false
        // Stops the stream on a best-effort basis; any error from nativeStop is discarded.
        if (nativeHandle != 0L) runCatching { nativeStop(nativeHandle) }
        AudioOutputFailure(name, "start", cause = error)
      }
    }

  override fun stop() {
    synchronized(lock) {
      // The handle is kept, so a later start calls nativeStart on the same stream.
      active = false
      if (nativeHandle != 0L) {
        nativeStop(nativeHandle)
      }
    }
  }

  override fun release() {
    synchronized(lock) {
      if (released) {
        return
      }
      released = true
      active = false
      val handle = nativeHandle
      nativeHandle = 0L
      if (handle != 0L) {
        nativeRelease(handle)
      }
      // With no buffer, onAudioRequest returns false.
      sharedBuffer = null
    }
  }

  private external fun nativeCreate(sampleRate: Int, channels: Int, audioBuffer: ByteBuffer): Long

  private external fun nativeStart(handle: Long): Int

  private external fun nativeStop(handle: Long)

  private external fun nativeRelease(handle: Long)

  private companion object {
    const val TAG = "OboeAudioOutput"
    val ZERO_SAMPLES = ShortArray(4096)
  }
}
