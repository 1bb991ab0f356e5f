/*
 * Formats one effect's timing stats as a short text token for summary logs.
 */
package com.pribelio.sdk.core

/**
 * 效果统计摘要： "effectId=avg{平均}us/max{最大}ms/n{次数}"
 */
internal class EffectStatSummary : (Map.Entry<String, OpenGLVideoCompositor.EffectStat>) -> CharSequence {
    override fun invoke(entry: Map.Entry<String, OpenGLVideoCompositor.EffectStat>): String {
        val stat = entry.value
        // Zero calls gives 0 instead of dividing by zero; division truncates, e.g. 2,500,000 ns
        // over 2 calls gives 1250 us.
        val avgUs = if (stat.calls > 0L) stat.totalNs / stat.calls / 1_000L else 0L
        // The max is shown in whole milliseconds, truncated, so 1,999,999 ns prints as 1.
        return "${entry.key}=avg${avgUs}us/max${stat.maxNs / 1_000_000L}ms/n${stat.calls}"
    }
}
