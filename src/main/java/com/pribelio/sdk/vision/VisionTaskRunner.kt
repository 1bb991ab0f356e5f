package com.pribelio.sdk.vision

import java.nio.ByteBuffer
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Background-thread driver that runs vision inference off the caller's
 * thread. Call [submit] each frame; it drops the frame if the previous
 * inference is still running.
 *
 * [detectBlocking] waits for the result of the submitted frame, for use
 * where completeness matters more than latency.
 */
class VisionTaskRunner(
    private val engine: VisionEngine,
    private val detectFaces: Boolean = true,
    private val detectHands: Boolean = false,
) : AutoCloseable {

    /**
     * One thread runs every engine call in queue order, so the engine is never entered
     * concurrently. Its priority sits one below normal.
     */
    private val executor: ExecutorService = Executors.newSingleThreadExecutor { r ->
        Thread(r, "VisionTaskRunner").apply { priority = Thread.NORM_PRIORITY - 1 }
    }
    private val busy = AtomicBoolean(false)
    private val closed = AtomicBoolean(false)

    /** Most recent completed result, read from any thread. */
    @Volatile var latestFaces: List<FaceResult> = emptyList()
        private set
    @Volatile var latestHands: List<HandResult> = emptyList()
        private set

    /**
     * Submit one frame for async inference. Returns false (frame dropped) if
     * the runner is closed or a previous inference is still in flight.
     */
    fun submit(
        rgba: ByteBuffer, width: Int, height: Int,
        rotationDeg: Int = 0, flags: Int = 0, timestampNs: Long = 0,
    ): Boolean {
        // The compare-and-set lets at most one submitted frame be queued or running. Later frames
        // are dropped rather than queued.
        if (closed.get() || !busy.compareAndSet(false, true)) return false
        // The buffer is read on the vision thread after submit returns, so its contents must stay
        // unchanged until inference finishes.
        executor.execute {
            try {
                if (closed.get()) return@execute
                if (detectFaces) latestFaces = engine.detectFaces(rgba, width, height, rotationDeg, flags, timestampNs)
                if (detectHands) latestHands = engine.detectHands(rgba, width, height, rotationDeg, flags, timestampNs)
            } finally {
                // This is released in finally so an engine exception does not leave every later
                // submit returning false.
                busy.set(false)
            }
        }
        return true
    }

    /**
     * Submit and wait up to [timeoutMillis] for this frame's result.
     * Returns true if inference completed in time.
     */
    @JvmOverloads
    fun detectBlocking(
        rgba: ByteBuffer, width: Int, height: Int,
        rotationDeg: Int = 0, flags: Int = 0, timestampNs: Long = 0,
        timeoutMillis: Long = 500,
    ): Boolean {
        if (closed.get()) return false
        return try {
            executor.submit {
                if (closed.get()) return@submit
                if (detectFaces) latestFaces = engine.detectFaces(rgba, width, height, rotationDeg, flags, timestampNs)
                if (detectHands) latestHands = engine.detectHands(rgba, width, height, rotationDeg, flags, timestampNs)
            }.get(timeoutMillis, TimeUnit.MILLISECONDS)
            true
        } catch (_: Exception) {
            false
        }
    }

    /** Resets the engine and clears the latest results on the vision thread. */
    fun reset() {
        executor.execute { engine.reset(); latestFaces = emptyList(); latestHands = emptyList() }
    }

    /**
     * Shutdown is queued behind any in-flight inference so the engine is
     * never closed mid-frame, and engine.close() runs on the vision thread.
     */
    override fun close() {
        if (closed.compareAndSet(false, true)) {
            // This is queued before shutdown, so it runs after every task already queued.
            executor.execute { engine.close() }
            executor.shutdown()
        }
    }
}
