/*
 * Runs the decoder work and counts the optional latch down in finally, so a waiting thread is
 * released even when the work throws, and the exception still propagates.
 */
package com.pribelio.sdk.composition

import java.util.concurrent.CountDownLatch

internal class RunDecoderWorkAction(
    private val doDecoderWork: () -> Unit,
    private val configureDone: CountDownLatch?,
) : () -> Unit {
    override fun invoke() {
        try {
            doDecoderWork()
        } finally {
            configureDone?.countDown()
        }
    }
}
