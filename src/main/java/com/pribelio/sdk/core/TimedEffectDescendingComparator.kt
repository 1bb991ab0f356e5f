/*
 * Sorts effect-stat map entries by totalNs, largest first, by passing b before a. An element of
 * any other type fails the casts.
 */
package com.pribelio.sdk.core

public class TimedEffectDescendingComparator<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int {
        return compareValues(
            (b as Map.Entry<String, OpenGLVideoCompositor.EffectStat>).value.totalNs,
            (a as Map.Entry<String, OpenGLVideoCompositor.EffectStat>).value.totalNs
        )
    }
}
