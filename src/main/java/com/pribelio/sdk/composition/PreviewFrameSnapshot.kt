/*
 * Carries one snapshot's frames by output key and returns its read slots to the store only on the
 * first release; later calls do nothing, and onRelease runs even if returning the slots throws.
 */
package com.pribelio.sdk.composition

import com.pribelio.sdk.core.VideoFrame
import java.util.concurrent.atomic.AtomicBoolean

/** Frames retained for one use; [release] hands the slots back to the store once. */
internal class PreviewFrameSnapshot(
    val frames: Map<Int, VideoFrame>,
    private val store: PreviewFrameStore?,
    private val slots: List<PreviewFrameStore.Slot>,
    private val onRelease: (() -> Unit)? = null,
) {
    private val released = AtomicBoolean(false)

    fun release() {
        if (!released.compareAndSet(false, true)) return
        try {
            store?.releaseReading(slots)
        } finally {
            onRelease?.invoke()
        }
    }

    companion object {
        /**
         * Has no store and no slots, so its release does nothing.
         */
        val EMPTY = PreviewFrameSnapshot(emptyMap(), null, emptyList())
    }
}
