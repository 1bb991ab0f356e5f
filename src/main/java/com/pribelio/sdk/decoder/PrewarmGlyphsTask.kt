/*
 * Prewarms glyphs for one track by passing each segment to the decoder with one shared seen set,
 * summing the returned counts, and logging the total and elapsed milliseconds.
 */
package com.pribelio.sdk.decoder

import com.pribelio.sdk.composition.AVCompositionTrackSegment
import com.pribelio.sdk.utils.Logger

internal class PrewarmGlyphsTask(
    private val runs: List<AVCompositionTrackSegment>,
    private val decoder: SubtitleVideoDecoder
) : () -> Unit {
    override fun invoke() {
        val t0 = System.currentTimeMillis()
        val seen = HashSet<String>()
        var warmed = 0
        try {
            // An exception stops the remaining segments, but the count from finished segments is
            // still logged.
            for (run in runs) warmed += decoder.prewarmSegment(run, seen)
        } catch (e: Exception) {
            Logger.w("SubtitlePerf", "prewarmGlyphs track=${decoder.track.trackID} failed: ${e.javaClass.simpleName}: ${e.message}")
        }
        Logger.i("SubtitlePerf", "prewarmGlyphs track=${decoder.track.trackID} uniqueGlyphs=$warmed segments=${runs.size} took ${System.currentTimeMillis() - t0}ms")
    }
}
