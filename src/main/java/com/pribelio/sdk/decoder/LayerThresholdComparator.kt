/*
 * Sorts decoder layers by ascending threshold; layers with equal thresholds compare as equal.
 */
package com.pribelio.sdk.decoder

import java.util.Comparator

internal class LayerThresholdComparator : Comparator<SubtitleVideoDecoder.Layer> {
    override fun compare(a: SubtitleVideoDecoder.Layer, b: SubtitleVideoDecoder.Layer): Int =
        compareValues(a.threshold, b.threshold)
}
