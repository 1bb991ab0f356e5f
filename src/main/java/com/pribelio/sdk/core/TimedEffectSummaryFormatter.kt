/*
 * Formats one effect's timing stats as a single summary string. The string holds the average time
 * in microseconds, the maximum time in milliseconds and the call count.
 */
package com.pribelio.sdk.core

internal object TimedEffectSummaryFormatter : Function1<Map.Entry<String, OpenGLVideoCompositor.EffectStat>, CharSequence> {
    override fun invoke(entry: Map.Entry<String, OpenGLVideoCompositor.EffectStat>): CharSequence {
        val key = entry.key
        val stat = entry.value
        // A call count of zero gives 0 rather than a division by zero. For example, totalNs
        // 3_000_000 over 3 calls gives 1000us, and maxNs 5_000_000 gives max5ms.
        val avgUs = if (stat.calls > 0) stat.totalNs / stat.calls / 1000 else 0
        val maxMs = stat.maxNs / 1_000_000
        return "$key=avg${avgUs}us/max${maxMs}ms/n${stat.calls}"
    }
}
