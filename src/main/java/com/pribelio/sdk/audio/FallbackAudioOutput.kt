/*
 * Starts the outputs built by the factories in list order, beginning at the last index that
 * worked, and keeps the first one whose start returns no failure. A runtime failure from a running
 * output goes to the recovery executor. There, under the same lock, the failing output is disposed
 * and the next factory is started. The last factory gets one restart before onFailure is called.
 * All mutable state is guarded by lock, while isStarted and name are volatile for lock-free reads.
 */
package com.pribelio.sdk.audio

import com.pribelio.sdk.utils.Logger
import java.util.concurrent.Executor
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.RejectedExecutionException

/** Falls back through [factories] on failure, restarting the last one once before giving up. */
internal class FallbackAudioOutput(
  private val factories: List<AudioOutputFactory>,
  private val onFailure: (AudioOutputFailure) -> Unit,
  private val recoveryExecutor: Executor =
    Executors.newSingleThreadExecutor { runnable ->
      Thread(runnable, "preview-audio-recovery").apply { isDaemon = true }
    },
) : AudioOutput {
  // Compared by reference with active, so a late callback from an attempt that has already been
  // replaced finds a different object and is ignored.
  private class Attempt(val index: Int, val restartCount: Int) {
    var output: AudioOutput? = null
  }

  init {
    // startFrom and the initializer of name both assume at least one factory.
    require(factories.isNotEmpty())
  }

  private val lock = Any()
  private var preferredIndex = 0
  private var active: Attempt? = null
  private var requested = false
  private var released = false

  @Volatile var isStarted = false
    private set

  @Volatile override var name: String = factories.first().name
    private set

  override fun start(): AudioOutputFailure? =
    synchronized(lock) {
      when {
        released -> AudioOutputFailure(name, "released")
        // Starting again while already running is a no-op, but after a failed start requested was
        // cleared, so the next call retries.
        requested && isStarted -> null
        else -> {
          requested = true
          // Resumes from the last factory that worked, so earlier factories that failed are not
          // retried until a new instance is built.
          startFrom(preferredIndex)
        }
      }
    }

  override fun stop() {
    synchronized(lock) {
      requested = false
      isStarted = false
      val attempt = active
      active = null
      attempt?.output?.let(::dispose)
    }
  }

  override fun release() {
    synchronized(lock) {
      if (released) {
        return
      }
      released = true
      // stop synchronizes on the same lock already held here, which re-enters it.
      stop()
    }
    (recoveryExecutor as? ExecutorService)?.shutdown()
  }

  private fun startFrom(index: Int, restartCount: Int = 0): AudioOutputFailure? {
    var lastFailure: AudioOutputFailure? = null
    for (candidateIndex in index..factories.lastIndex) {
      val factory = factories[candidateIndex]
      // Only the first candidate inherits restartCount. For example, startFrom(2, 1) over three
      // factories gives an Attempt(2, 1).
      val attempt = Attempt(candidateIndex, if (candidateIndex == index) restartCount else 0)
      name = factory.name
      val result =
        try {
          val output = factory.create { failure -> enqueueRecovery(attempt, failure) }
          attempt.output = output
          // Set before output.start so a failure callback raised during start still matches this
          // attempt when the recovery task runs.
          active = attempt
          output.start()
        } catch (error: Exception) {
          AudioOutputFailure(factory.name, "start", cause = error)
        } catch (error: LinkageError) {
          // LinkageError covers native libraries that fail to load, which plain Exception does not
          // catch.
          AudioOutputFailure(factory.name, "load", cause = error)
        }
      if (result == null) {
        preferredIndex = candidateIndex
        isStarted = true
        Logger.i(TAG, "Started ${factory.name}")
        return null
      }
      lastFailure = result
      Logger.w(TAG, "Output failed: $result")
      active = null
      attempt.output?.let(::dispose)
    }
    // Every candidate failed; preferredIndex is left unchanged for the next start.
    requested = false
    isStarted = false
    return lastFailure
  }

  private fun enqueueRecovery(attempt: Attempt, failure: AudioOutputFailure) {
    try {
      recoveryExecutor.execute {
        var notifiedFailure: AudioOutputFailure? = null
        synchronized(lock) {
          if (released || !requested || active !== attempt) {
            return@execute
          }
          isStarted = false
          active = null
          Logger.w(TAG, "Runtime output failure: $failure")
          attempt.output?.let(::dispose)
          // With three factories, a failure at index 1 starts index 2. A failure at index 2
          // restarts it once with restartCount 1, and a second failure there reaches onFailure.
          notifiedFailure =
            if (attempt.index < factories.lastIndex) {
              startFrom(attempt.index + 1)
            } else if (attempt.restartCount == 0) {
              startFrom(attempt.index, restartCount = 1)
            } else {
              requested = false
              failure
            }
        }
        // Called outside the lock, so the callback can call start or stop without blocking on this
        // task.
        notifiedFailure?.let(onFailure)
      }
    } catch (_: RejectedExecutionException) {
      // Executor already shut down; recovery is skipped.
    }
  }

  private fun dispose(output: AudioOutput) {
    try {
      output.release()
    } catch (error: Exception) {
      Logger.e(TAG, "Failed to release ${output.name}", error)
    }
  }

  private companion object {
    const val TAG = "PreviewAudioOutput"
  }
}
