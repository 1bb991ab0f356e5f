/*
 * Manages a video preview on the main thread: it builds a player item for a composition off the
 * main thread, attaches it to a preview view, and then briefly keeps redrawing the first frame.
 * Each configure call drops the current item but keeps its render engine, so successive items
 * share one engine until release shuts it down. A generation counter, along with checks for
 * coroutine cancellation, discards results from configure calls that a newer call has overtaken.
 * Playback and query methods forward to the current view or item, and they do nothing or return
 * defaults when neither is set.
 */
package com.pribelio.sdk.preview

import android.os.Handler
import android.os.Looper
import com.pribelio.sdk.composition.AVMutableComposition
import com.pribelio.sdk.composition.AVPlayerItem
import com.pribelio.sdk.core.RenderEngine
import com.pribelio.sdk.core.RenderSize
import com.pribelio.sdk.core.TimeRange
import com.pribelio.sdk.utils.Logger
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class VideoPreviewController {
    private var avPlayerItem: AVPlayerItem? = null
    private var previewView: VideoPreviewView? = null
    private var configureJob: Job? = null
    /**
     * Outlives individual player items: configure reads it from the old item and passes it to the
     * next one, and only releaseInternal shuts it down.
     */
    private var retainedRenderEngine: RenderEngine? = null
    private val controllerScope = CoroutineScope(Dispatchers.Main)
    private val firstFrameHandler = Handler(Looper.getMainLooper())
    private var firstFrameRefreshRunnable: Runnable? = null
    /**
     * Bumped by every configure; an in-flight configure compares its captured value against this
     * to tell whether it is still the latest.
     */
    private var configureGeneration = 0
    /**
     * Read at the start of configure and applied to the new item on a background dispatcher, so a
     * later setListener call also pushes straight to the current item.
     */
    @Volatile
    private var listener: AVPlayerItem.PlayerStatusListener? = null

    private fun cancelFirstFrameRefresh() {
        firstFrameRefreshRunnable?.let { firstFrameHandler.removeCallbacks(it) }
        firstFrameRefreshRunnable = null
    }

    private fun releaseInternal(sync: Boolean) {
        cancelFirstFrameRefresh()
        configureJob?.cancel()
        configureJob = null
        // A cancelled scope stays cancelled, so any job that configureAsync launches afterwards is
        // cancelled before its body runs.
        controllerScope.cancel()
        // The item is released directly only when no view was ever set; otherwise only the view's
        // renderer release is called here.
        if (previewView != null) {
            previewView?.releaseRenderer(sync)
        } else {
            releasePlayerItem(avPlayerItem, sync)
        }
        previewView = null
        avPlayerItem = null
        retainedRenderEngine?.shutdown(sync)
        retainedRenderEngine = null
    }

    private fun releasePlayerItem(avPlayerItem: AVPlayerItem?, sync: Boolean = false) {
        avPlayerItem?.release(sync)
    }

    /**
     * Example: with FIRST_FRAME_REFRESH_TIMES = 2, a ready item is refreshed at about 400 ms and
     * 800 ms and then stops; if the item never becomes ready, the 26th tick reaches 10400 ms,
     * which exceeds the 10000 ms timeout, so the loop gives up.
     */
    private fun scheduleFirstFrameRefresh(item: AVPlayerItem, lightweight: Boolean) {
        cancelFirstFrameRefresh()
        var refreshCount = 0
        var elapsedMs = 0L
        val runnable = object : Runnable {
            override fun run() {
                // Stops without reposting once the item has been replaced or cleared by a newer
                // configure or a release.
                if (avPlayerItem !== item) return
                if (item.canRefreshFirstFrame) {
                    // lightweight is the prewarm result: if a first frame was already prepared,
                    // redrawing the view is enough; otherwise the item is asked to refresh its
                    // frame.
                    if (lightweight) {
                        previewView?.renderCurrentFrame()
                    } else {
                        item.refreshFirstFrame()
                    }
                    refreshCount++
                    if (refreshCount >= FIRST_FRAME_REFRESH_TIMES) {
                        firstFrameRefreshRunnable = null
                        return
                    }
                } else {
                    elapsedMs += FIRST_FRAME_REFRESH_INTERVAL_MS
                    if (elapsedMs > FIRST_FRAME_REFRESH_TIMEOUT_MS) {
                        Logger.w(
                            "VideoPreviewController",
                            "first frame refresh gave up after ${elapsedMs}ms: player not ready",
                        )
                        firstFrameRefreshRunnable = null
                        return
                    }
                }
                firstFrameHandler.postDelayed(this, FIRST_FRAME_REFRESH_INTERVAL_MS)
            }
        }
        firstFrameRefreshRunnable = runnable
        firstFrameHandler.postDelayed(runnable, FIRST_FRAME_REFRESH_INTERVAL_MS)
    }

    suspend fun configure(
        previewView: VideoPreviewView,
        avComposition: AVMutableComposition,
        renderSize: RenderSize,
        frameRate: Int = 30
    ) = withContext(Dispatchers.Main) {
        this@VideoPreviewController.previewView = previewView
        cancelFirstFrameRefresh()
        // Takes the engine from the outgoing item before releasing it, so the new item reuses that
        // engine instead of starting with none.
        if (retainedRenderEngine == null) {
            retainedRenderEngine = avPlayerItem?.renderEngine
        }
        releasePlayerItem(avPlayerItem)
        avPlayerItem = null
        val generation = ++configureGeneration
        val renderEngine = retainedRenderEngine
        val playerListener = listener
        // Tracks the item created on the background dispatcher, so that a cancellation during
        // configuration can still release it.
        var builtItem: AVPlayerItem? = null
        val playerItem = try {
            withContext(Dispatchers.Default) {
                AVPlayerItem(renderEngine).also { item ->
                    builtItem = item
                    item.configure(avComposition, renderSize, frameRate)
                    item.setListener(playerListener)
                }
            }
        } catch (e: CancellationException) {
            releasePlayerItem(builtItem)
            throw e
        }
        // A newer configure call or a cancelled scope makes this result stale.
        if (generation != configureGeneration || !isActive) {
            // Even a stale item hands back its engine before being released, so the engine is not
            // lost.
            retainedRenderEngine = playerItem.renderEngine
            releasePlayerItem(playerItem)
            return@withContext
        }
        val prewarmStartNs = System.nanoTime()
        val hasFirstFrame = try {
            withContext(Dispatchers.Default) {
                playerItem.prewarmPreviewFirstFrame(playerItem.currentTime)
            }
        } catch (e: CancellationException) {
            releasePlayerItem(playerItem)
            throw e
        }
        // The elapsed time is converted from nanoseconds to milliseconds and is used only for the
        // debug log.
        val prewarmMs = (System.nanoTime() - prewarmStartNs) / 1_000_000L
        Logger.d(
            "VideoPreviewController",
            "first frame prewarm took ${prewarmMs}ms, ok=$hasFirstFrame",
        )
        // Rechecked because the prewarm step suspends, and during that time a newer configure or a
        // cancellation may have taken over.
        if (generation != configureGeneration || !isActive) {
            retainedRenderEngine = playerItem.renderEngine
            releasePlayerItem(playerItem)
            return@withContext
        }
        // The item is published only after both staleness checks pass, and the refresh loop's
        // identity check relies on this field.
        avPlayerItem = playerItem
        retainedRenderEngine = playerItem.renderEngine
        previewView.setPreviewRenderer(playerItem)
        Logger.d("VideoPreviewController", "Preview configured with AVMutableComposition, rendering first frame")
        previewView.renderCurrentFrame()
        scheduleFirstFrameRefresh(playerItem, hasFirstFrame)
    }

    @JvmOverloads
    fun configureAsync(
        previewView: VideoPreviewView,
        avComposition: AVMutableComposition,
        renderSize: RenderSize,
        frameRate: Int = 30
    ) {
        // Cancels the previous launch, and the generation check inside configure also drops any
        // overtaken result that still completes.
        configureJob?.cancel()
        configureJob = controllerScope.launch {
            configure(previewView, avComposition, renderSize, frameRate)
        }
    }

    fun getCurrentTime(): Long {
        return previewView?.currentTime ?: 0L
    }

    fun getPlayerItem(): AVPlayerItem? {
        return avPlayerItem
    }

    fun invalidateAssetCache(assetPath: String) {
        avPlayerItem?.invalidateAssetFrameCache(assetPath)
    }

    fun isConfiguring(): Boolean {
        return avPlayerItem?.isConfiguring() == true
    }

    fun isPaused(): Boolean {
        return previewView?.isPaused ?: false
    }

    fun isPlaying(): Boolean {
        return previewView?.isPlaying ?: false
    }

    /**
     * Unlike isConfiguring, this returns true when there is no item, so an unconfigured controller
     * counts as pending.
     */
    fun isRefreshPending(): Boolean {
        return avPlayerItem?.isConfiguring() ?: true
    }

    fun pausePreview() {
        previewView?.pausePreview()
    }

    fun play(range: TimeRange) {
        avPlayerItem?.play(range)
    }

    fun refreshComposition() {
        val item = avPlayerItem
        // Calls made before configure finishes are logged and dropped; they are not queued.
        if (item == null) {
            Logger.w("VideoPreviewController", "refreshComposition ignored: avPlayerItem == null")
            return
        }
        item.refreshComposition()
    }

    fun release() {
        releaseInternal(sync = false)
    }

    /** Releases the preview synchronously. */
    fun releaseSync() {
        releaseInternal(sync = true)
    }

    fun resumePreview() {
        previewView?.resumePreview()
    }

    fun seekTo(position: Long) {
        previewView?.seekTo(position)
    }

    /**
     * The listener is stored for items built later and also forwarded to the current item, if
     * there is one.
     */
    fun setListener(listener: AVPlayerItem.PlayerStatusListener?) {
        this.listener = listener
        avPlayerItem?.setListener(listener)
    }

    fun setPreviewMuted(muted: Boolean) {
        avPlayerItem?.setPreviewMuted(muted)
    }

    fun startPreview() {
        previewView?.startPreview()
    }

    fun stopPreview() {
        previewView?.stopPreview()
    }

    private companion object {
        /**
         * The delay between refresh attempts, which also counts toward the not-ready timeout.
         */
        const val FIRST_FRAME_REFRESH_INTERVAL_MS = 400L
        const val FIRST_FRAME_REFRESH_TIMES = 2
        const val FIRST_FRAME_REFRESH_TIMEOUT_MS = 10_000L
    }
}
