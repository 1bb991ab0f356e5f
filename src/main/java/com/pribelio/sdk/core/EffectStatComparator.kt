/*
 * Sorts map entries of effect stats by total time, largest first; entries of any other type fail
 * the unchecked cast with ClassCastException.
 */
package com.pribelio.sdk.core

/**
 * 按总耗时降序
 */
internal class EffectStatComparator<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int {
        @Suppress("UNCHECKED_CAST")
        val bTotal = (b as Map.Entry<String, OpenGLVideoCompositor.EffectStat>).value.totalNs
        @Suppress("UNCHECKED_CAST")
        val aTotal = (a as Map.Entry<String, OpenGLVideoCompositor.EffectStat>).value.totalNs
        // Comparing b to a reverses the order: totals 9 and 5 put 9 first.
        return compareValues(bTotal, aTotal)
    }
}
