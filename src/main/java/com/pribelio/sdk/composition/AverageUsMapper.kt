/*
 * Turns a nanosecond total into a per-frame average in microseconds, or 0 when winFrames is not
 * positive.
 */
package com.pribelio.sdk.composition

internal class AverageUsMapper(
    private val winFrames: Long,
) : (Long) -> Long {
    override fun invoke(totalNs: Long): Long =
        (if (winFrames > 0) (totalNs / winFrames) / 1000L else 0L)
}
