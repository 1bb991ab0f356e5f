/*
 * Runs cleanup inline only when waiting is requested, release was called on the render thread, and
 * the current thread is the render handler's looper thread; otherwise it posts cleanup to the
 * render engine.
 */
package com.pribelio.sdk.composition

internal class ReleaseAction(
    private val waitForCleanup: Boolean,
    private val releaseCalledOnRenderThread: Boolean,
    private val item: AVPlayerItem,
    private val cleanup: Runnable,
) : () -> Unit {
    override fun invoke() {
        if (waitForCleanup && releaseCalledOnRenderThread &&
            Thread.currentThread() == item.renderHandler.looper.thread
        ) {
            cleanup.run()
        } else {
            item.renderEngine.post(cleanup)
        }
    }
}
