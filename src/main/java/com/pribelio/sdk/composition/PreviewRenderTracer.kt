package com.pribelio.sdk.composition

import com.pribelio.sdk.utils.Logger

/**
 * Preview-only aggregate frame signpost collector. Callers stamp a per-frame [LongArray] with
 * phase boundaries when [PreviewPipelineConfig.traceEnabled] is true; this accumulates those stamps
 * into a per-window (2 s) `PreviewPerf` per-stage timing breakdown (request & playback & acquire &
 * render & compose & draw-swap). [newTrace] returns null when tracing is disabled.
 */
internal class PreviewRenderTracer {

    data class Outcome(val expectedLayers: Int, val availableFrames: Int, val presented: Boolean)

    // Per-frame stamp indices into the LongArray (LongArray(8)).
    // [0]=request start [1]=playback [2]=acquire start [3]=acquire end [4]=render
    // [5]=compose start [6]=compose end [7]=draw/swap done (0 = use the record time)

    private var windowStartNs = 0L

    private var attempts = 0L

    private var presented = 0L

    private var holds = 0L

    private var expectedLayers = 0L

    private var availableFrames = 0L

    private var requestToPlaybackNs = 0L

    private var acquireNs = 0L

    private var playbackToRenderNs = 0L

    private var composeNs = 0L

    private var drawSwapNs = 0L

    private var totalNs = 0L

    private var maxTotalNs = 0L

    /** A fresh trace stamp array if tracing is enabled, else null. */
    fun newTrace(): LongArray? {
        if (!PreviewPipelineConfig.traceEnabled) return null
        val t = LongArray(8)
        t[0] = System.nanoTime()
        return t
    }

    /**
     * Record changes every shared counter, so it runs under the instance lock. newTrace reads only
     * the volatile flag.
     */
    @Synchronized
    fun record(trace: LongArray?, outcome: Outcome) {
        trace ?: return
        // A zero draw stamp means the draw time is taken as the moment of recording.
        val draw = trace[7].takeIf { it != 0L } ?: System.nanoTime()
        // The first window starts at the first frame's request time, not when the tracer is
        // created.
        if (windowStartNs == 0L) windowStartNs = trace[0]
        attempts++
        if (outcome.presented) presented++ else holds++
        expectedLayers += outcome.expectedLayers
        availableFrames += outcome.availableFrames
        // A stage adds to its total only when its stamps are non-zero. The averages still divide
        // by every attempt, so frames that skip a stage pull that stage's average down.
        if (trace[1] != 0L) requestToPlaybackNs += trace[1] - trace[0]
        if (trace[2] != 0L && trace[3] != 0L) acquireNs += trace[3] - trace[2]
        if (trace[3] != 0L && trace[4] != 0L) playbackToRenderNs += trace[4] - trace[3]
        if (trace[5] != 0L && trace[6] != 0L) composeNs += trace[6] - trace[5]
        if (trace[6] != 0L && trace[7] != 0L) drawSwapNs += trace[7] - trace[6]
        val total = draw - trace[0]
        totalNs += total
        if (total > maxTotalNs) maxTotalNs = total
        // A window is flushed only when a frame is recorded. An idle period logs nothing until the
        // next frame arrives.
        if (draw - windowStartNs >= WINDOW_NS) {
            val n = attempts.coerceAtLeast(1L)
            // Example: totalNs 60_000_000 over 30 attempts gives 2000 us.
            val avgUs = { v: Long -> v / n / 1000 }
            // Example: 3 of 4 expected frames gives 75. With no expected layers, 100 is reported.
            val ready = if (expectedLayers > 0) availableFrames * 100 / expectedLayers else 100
            Logger.i(
                TAG, "PreviewRender win attempts=$attempts presented=$presented holds=$holds " +
                    "ready_pct=$ready total_avg=${avgUs(
                        totalNs,
                    )}us total_max=${maxTotalNs / 1_000_000}ms " +
                    "req_pb=${avgUs(
                        requestToPlaybackNs,
                    )}us acquire=${avgUs(
                        acquireNs,
                    )}us pb_render=${avgUs(
                        playbackToRenderNs,
                    )}us compose=${avgUs(
                        composeNs,
                    )}us draw_swap=${avgUs(drawSwapNs)}us",
            )
            // The next window starts at this frame's draw time, not at the current clock.
            reset(draw)
        }
    }

    private fun reset(now: Long) {
        windowStartNs = now
        attempts = 0; presented = 0; holds = 0; expectedLayers = 0; availableFrames = 0
        requestToPlaybackNs = 0; acquireNs = 0; playbackToRenderNs = 0
        composeNs = 0; drawSwapNs = 0; totalNs = 0; maxTotalNs = 0
    }

    companion object {
        private const val TAG = "PreviewPerf"
        private const val WINDOW_NS = 2_000_000_000L // 2 s aggregation window
    }
}
