package com.pribelio.sdk.composition

import java.util.concurrent.atomic.AtomicReference

/**
 * Lock-free virtual clock for preview playback.
 *
 * The public API exposes timeline-space microseconds. Use [reset] to move
 * the anchor and [freeze] to pause.
 */
internal class PreviewClock(
    private val nanoTime: () -> Long = System::nanoTime,
) {
    /**
     * epoch advances on freeze and reset, not on start. An anchorMonotonicNs of 0 means
     * unanchored.
     */
    data class State(
        val epoch: Long,
        val anchorTimelineUs: Long,
        val anchorMonotonicNs: Long,
        val running: Boolean,
    )

    // Keep the whole clock state in one immutable snapshot and
    // publish changes with a single CAS.
    private val state = AtomicReference(
        State(
            epoch = 0L,
            anchorTimelineUs = 0L,
            anchorMonotonicNs = 0L,
            running = false,
        )
    )

    /**
     * Stopped or unanchored clocks report the anchor. Dividing nanoseconds by 1_000 truncates to
     * whole microseconds. A start at monotonic time 0 would read as frozen.
     */
    private fun positionFor(state: State, monotonicNs: Long): Long =
        if (!state.running || state.anchorMonotonicNs == 0L) {
            state.anchorTimelineUs
        } else {
            state.anchorTimelineUs +
                (monotonicNs - state.anchorMonotonicNs).coerceAtLeast(0L) / 1_000L
        }

    fun positionUs(monotonicNs: Long = nanoTime()): Long =
        positionFor(state.get(), monotonicNs)

    internal fun snapshot(): State = state.get()

    /**
     * Atomically freeze a running clock at its current timeline position.
     * Returns the position used as the new anchor.
     */
    fun freeze(monotonicNs: Long = nanoTime()): Long {
        while (true) {
            val old = state.get()
            // Freezing an already stopped clock keeps the epoch and anchor.
            if (!old.running) return old.anchorTimelineUs
            val position = positionFor(old, monotonicNs)
            val frozen = old.copy(
                epoch = old.epoch + 1L,
                anchorTimelineUs = position,
                anchorMonotonicNs = 0L,
                running = false,
            )
            // A lost CAS retries with the position recomputed from the fresh state.
            if (state.compareAndSet(old, frozen)) return position
        }
    }

    /**
     * Move the anchor to [timelineUs] and stop the clock, starting a new epoch.
     */
    fun reset(timelineUs: Long) {
        // Unconditional; updateAndGet retries until its copy is published.
        state.updateAndGet {
            it.copy(
                epoch = it.epoch + 1L,
                anchorTimelineUs = timelineUs,
                anchorMonotonicNs = 0L,
                running = false,
            )
        }
    }

    /**
     * Returns the current position without changes when already running. Starting keeps the epoch.
     */
    fun startAndGet(monotonicNs: Long = nanoTime()): Long {
        while (true) {
            val old = state.get()
            // Starting never moves the anchor time, only stamps the monotonic start.
            if (old.running) return positionFor(old, monotonicNs)
            val newState = old.copy(
                anchorTimelineUs = old.anchorTimelineUs,
                anchorMonotonicNs = monotonicNs,
                running = true,
            )
            if (state.compareAndSet(old, newState)) return newState.anchorTimelineUs
        }
    }
}
