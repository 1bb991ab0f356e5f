/*
 * Polls a preview preroll on the playback handler every 4 ms until shouldCompletePreviewPreroll
 * agrees or the ticket's generation is no longer current, and then asks the item to complete it.
 * Each run first returns silently, without rescheduling, if a newer preroll token exists, playback
 * is stopped or paused, or the clock has left anchorTimeUs.
 */
package com.pribelio.sdk.composition

class PreviewPrerollPoll internal constructor(
    private val item: AVPlayerItem,
    private val token: Long,
    private val anchorTimeUs: Long,
    private val coordinator: PreviewDecodeCoordinator,
    private val ticket: PreviewPrerollTicket,
    private val startNs: Long,
    private val timeoutMs: Long,
    private val configuredDepth: Int,
    private val reason: String,
) : java.lang.Runnable {
    /**
     * MIN_VALUE means no retry has been issued yet, so the first run that does not complete
     * retries at once.
     */
    private var lastRetryAtMs = Long.MIN_VALUE

    override fun run() {
        if (item.previewPrerollSequence.get() != token ||
            !item.isPlayingState.get() ||
            item.isPausedState.get() ||
            item.previewClock.positionUs() != anchorTimeUs
        ) {
            return
        }
        val status = coordinator.prerollStatus(ticket)
        val elapsedMs = (System.nanoTime() - startNs) / 1_000_000L
        val timedOut = elapsedMs >= timeoutMs
        if (!status.generationCurrent ||
            AVPlayerItem.shouldCompletePreviewPreroll(
                status.readyDepth, status.targetDepth, configuredDepth, elapsedMs, timeoutMs,
            )
        ) {
            // The timed-out flag is raised only while the generation is still current; a stale
            // generation is reported through the last argument instead.
            item.completePreviewPreroll(
                token, reason, elapsedMs, status.readyDepth, status.targetDepth,
                timedOut && status.generationCurrent,
                !status.generationCurrent,
            )
        } else {
            // Retry the preroll at most every 32 ms while polling.
            if (lastRetryAtMs == Long.MIN_VALUE ||
                elapsedMs - lastRetryAtMs >= 32L
            ) {
                coordinator.retryPreroll(ticket)
                lastRetryAtMs = elapsedMs
            }
            // Reposts this same instance, so lastRetryAtMs carries across polls; for example,
            // retries fall at 0, 32 and 64 ms.
            item.playbackHandlerInstance.postDelayed(
                this,
                4L,
            )
        }
    }
}
