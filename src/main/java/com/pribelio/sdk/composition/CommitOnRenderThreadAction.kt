/*
 * Applies a prepared decoder configuration to the item in one applyDecoderState call. For
 * asynchronous configures it then lowers the item's pending-configure counter, and in every case
 * it logs the elapsed time since startTs.
 */
package com.pribelio.sdk.composition

import com.pribelio.sdk.core.TimeRange
import com.pribelio.sdk.core.VideoComposition
import com.pribelio.sdk.utils.Logger

internal class CommitOnRenderThreadAction(
    private val item: AVPlayerItem,
    private val resolvedManager: DecoderManager,
    private val toRelease: List<Any>,
    private val newComposition: VideoComposition?,
    private val newSegments: List<Pair<*, *>>,
    private val newTrackTimeRanges: Map<Int, TimeRange>,
    private val newTotalDurationUs: Long,
    private val videoTrackSegments: List<AVPlayerItem.VideoTrackSegment>,
    private val synchronous: Boolean,
    private val startTs: Long,
) : () -> Unit {
    override fun invoke() {
        item.applyDecoderState(
            resolvedManager, toRelease, newComposition, newSegments,
            newTrackTimeRanges, newTotalDurationUs, videoTrackSegments,
        )
        // Synchronous commits leave the counter alone; the decrement happens only after the new
        // decoder state is applied.
        if (!synchronous) {
            item.pendingConfigureCount.decrementAndGet()
        }
        // startTs is compared with System.currentTimeMillis, so the figure is wall-clock
        // milliseconds for the whole configure, not just this commit.
        Logger.d(
            "AVPlayerItem",
            "配置总耗时: ${System.currentTimeMillis() - startTs}ms",
        )
    }
}
