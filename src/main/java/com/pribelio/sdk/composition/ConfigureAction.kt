/*
 * Wraps the decoder work so the optional latch is always counted down, then runs it inline when
 * synchronous or posts it to the item's playback handler.
 */
package com.pribelio.sdk.composition

import java.util.concurrent.CountDownLatch

internal class ConfigureAction(
    private val synchronous: Boolean,
    private val item: AVPlayerItem,
    private val doDecoderWork: () -> Unit,
    private val configureDone: CountDownLatch?,
) : () -> Unit {
    override fun invoke() {
        val work = RunDecoderWorkAction(doDecoderWork, configureDone)
        if (synchronous) {
            work()
        } else {
            item.playbackHandlerInstance.post { work() }
        }
    }
}
