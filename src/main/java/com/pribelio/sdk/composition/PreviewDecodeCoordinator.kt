/*
 * Decodes preview frames ahead of the playhead and hands renderers a complete set of retained
 * frames for one instant. The request methods turn a timeline position into bundles of resolved
 * layer requests, skip any already ready, filling or scheduled, and queue the rest in a
 * per-decoder-asset lane whose mailbox is drained on a shared fixed thread pool, decoding through
 * the provider and capturing into reserved store slots. acquireSnapshot reads every layer for one
 * instant and returns frames only when all of them are ready. A generation counter, bumped by
 * invalidate and close, makes stale work drop out at each stage, and close runs its idle callbacks
 * only after active drains and snapshots have finished.
 */
package com.pribelio.sdk.composition

import com.pribelio.sdk.core.FrameProviderMode
import com.pribelio.sdk.core.PreviewDecodeReason
import com.pribelio.sdk.core.RenderEngine
import com.pribelio.sdk.core.ResolvedLayerFrameRequest
import com.pribelio.sdk.core.SharedDecoderFrameProvider
import com.pribelio.sdk.core.VideoCompositionInstruction
import com.pribelio.sdk.core.VideoFrame
import com.pribelio.sdk.utils.Logger
import java.util.LinkedHashMap
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors
import java.util.concurrent.RejectedExecutionException
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicLong
import kotlin.math.abs
import kotlin.math.max

/**
 * frameIntervalUs drives quantization of look-ahead times, the snapshot hold window and the
 * SEGMENT_ENTER test; a non-positive value disables quantization.
 */
internal class PreviewDecodeCoordinator(
    private val provider: SharedDecoderFrameProvider,
    private val renderEngine: RenderEngine,
    private val frameIntervalUs: Long,
    workerCount: Int = DEFAULT_WORKER_COUNT,
) {
    companion object {
        private const val TAG = "PreviewDecode"
        private const val DEFAULT_WORKER_COUNT = 4
        /**
         * Minimum spacing between trace stats logs (2 s).
         */
        private const val STATS_WINDOW_NS = 2_000_000_000L
    }

    /**
     * Set once by close; checked at every entry point so no new work starts afterwards.
     */
    private val closed = AtomicBoolean(false)
    /**
     * Guards the closed transition together with snapshot counting and idle-callback handover, so
     * a snapshot cannot begin after close has found the coordinator idle.
     */
    private val lifecycleLock = Any()
    /**
     * Starts at 1. Queued requests, reservations, preroll tickets and snapshots record the value
     * current when they were made; any later mismatch marks that work as stale and it is dropped.
     */
    private val generation = AtomicLong(1L)
    /**
     * Drains that are scheduled or running; this and activeSnapshots must both be zero before idle
     * callbacks run.
     */
    private val activeDrains = AtomicInteger(0)
    private val activeSnapshots = AtomicInteger(0)
    private val idleCallbacks = CopyOnWriteArrayList<() -> Unit>()
    private val threadIndex = AtomicInteger(0)
    /**
     * At least one worker thread. Daemon threads do not keep the process alive.
     */
    private val executor = Executors.newFixedThreadPool(workerCount.coerceAtLeast(1)) { runnable ->
        Thread(runnable, "PreviewDecode-${threadIndex.incrementAndGet()}").apply {
            isDaemon = true
        }
    }
    /**
     * Queue depth is clamped to 1..4, matching the look-ahead depth used in resolveAheadBundles.
     */
    private val frameStore = PreviewFrameStore(
        renderEngine = renderEngine,
        preferredDepth = PreviewPipelineConfig.preferredQueueDepth.coerceIn(1, 4),
        byteBudget = PreviewPipelineConfig.resolvedTextureBudgetBytes(),
    )
    /**
     * One lane per decoderAssetKey, so requests for the same decoder are decoded one at a time by
     * that lane's single drain.
     */
    private val lanes = ConcurrentHashMap<String, DecodeLane>()
    /**
     * Keys of requests that are queued or being decoded. A key is removed when its request is
     * displaced, cleared or finished, which lets the same frame be requested again.
     */
    private val scheduledRequests = ConcurrentHashMap<PreviewDecodeRequestKey, Boolean>()
    /**
     * Windowed counters for trace logging; maybeLogStats resets each one when it logs.
     */
    private val requestedCount = AtomicLong(0L)
    private val prewarmRequestedCount = AtomicLong(0L)
    private val publishedCount = AtomicLong(0L)
    private val acquireHitCount = AtomicLong(0L)
    private val acquireMissCount = AtomicLong(0L)
    private val captureTotalNs = AtomicLong(0L)
    private val captureMaxNs = AtomicLong(0L)
    private val captureCount = AtomicLong(0L)
    private val decodeTotalNs = AtomicLong(0L)
    private val decodeMaxNs = AtomicLong(0L)
    private val decodeCount = AtomicLong(0L)
    private val lastStatsLogNs = AtomicLong(0L)

    /**
     * Returns false once closed. The count is raised under lifecycleLock so it cannot slip in
     * after close has checked for idleness.
     */
    private fun beginSnapshot(): Boolean = synchronized(lifecycleLock) {
        if (closed.get()) return false
        activeSnapshots.incrementAndGet()
        true
    }

    /**
     * Called once per successful beginSnapshot, either directly on a failed acquire or through the
     * snapshot's release.
     */
    private fun endSnapshot() {
        activeSnapshots.decrementAndGet()
        dispatchIdleCallbacksIfNeeded()
    }

    fun isFor(candidate: SharedDecoderFrameProvider): Boolean = provider === candidate

    /**
     * Returns the new generation. Queued requests are dropped and the protected window is emptied;
     * decodes already running finish, but their capture is refused because the generation no
     * longer matches.
     */
    fun invalidate(): Long {
        val next = generation.incrementAndGet()
        lanes.values.forEach(DecodeLane::clear)
        scheduledRequests.clear()
        frameStore.updateProtectedWindow(next, emptyList(), firstRequestIndex = 0)
        return next
    }

    fun releaseTextures() {
        frameStore.releaseAsync()
    }

    /**
     * Idempotent: only the first call bumps the generation, clears the lanes and shuts the
     * executor down, and later calls just register onIdle. Running drains stop at their next
     * closed check.
     */
    fun close(onIdle: (() -> Unit)? = null) {
        synchronized(lifecycleLock) {
            if (closed.compareAndSet(false, true)) {
                generation.incrementAndGet()
                lanes.values.forEach(DecodeLane::clear)
                executor.shutdown()
            }
            onIdle?.let(idleCallbacks::add)
        }
        // Runs outside the lock, so onIdle may fire right here when nothing is in flight.
        dispatchIdleCallbacksIfNeeded()
    }

    /**
     * readyDepth counts leading bundles whose every request is ready and stops at the first gap:
     * bundles [ready, missing, ready] give 1. A stale ticket reports generationCurrent = false
     * with depth 0.
     */
    fun prerollStatus(ticket: PreviewPrerollTicket): PreviewPrerollStatus {
        if (closed.get() || ticket.generation != generation.get()) {
            return PreviewPrerollStatus(
                generationCurrent = false,
                readyDepth = 0,
                targetDepth = ticket.bundles.size,
            )
        }
        var ready = 0
        for (bundle in ticket.bundles) {
            // An empty bundle counts as not ready.
            val bundleReady = bundle.isNotEmpty() && bundle.all { request ->
                frameStore.containsReady(
                    key = streamKey(request),
                    generation = ticket.generation,
                    timelineTimeUs = request.timelineTimeUs,
                )
            }
            if (!bundleReady) break
            ready += 1
        }
        return PreviewPrerollStatus(
            generationCurrent = true,
            readyDepth = ready,
            targetDepth = ticket.bundles.size,
        )
    }

    fun requestPrewarm(request: ResolvedLayerFrameRequest) {
        if (closed.get()) return
        enqueueResolved(
            generation = generation.get(),
            request = request,
            reason = PreviewDecodeReason.PREWARM,
        )
    }

    /**
     * Like requestAhead, but every request is CONTINUOUS and the bundles are returned as a ticket
     * to poll with prerollStatus or resubmit with retryPreroll.
     */
    fun requestPreroll(
        timelineUs: Long,
        endUs: Long,
        instructionAt: (Long) -> VideoCompositionInstruction?,
    ): PreviewPrerollTicket? {
        if (closed.get() || endUs <= 0L) return null
        val currentGeneration = generation.get()
        val bundles = resolveAheadBundles(timelineUs, endUs, instructionAt)
        // The first prerollReadyDepth bundles are protected from eviction.
        frameStore.updateProtectedWindow(
            protectedGeneration = currentGeneration,
            bundles = bundles.take(protectedBundleDepth(bundles.size)),
            firstRequestIndex = 0,
        )
        bundles.forEach { requests ->
            requests.forEach { request ->
                enqueueResolved(
                    generation = currentGeneration,
                    request = request,
                    reason = PreviewDecodeReason.CONTINUOUS,
                )
            }
        }
        return PreviewPrerollTicket(currentGeneration, bundles)
    }

    /**
     * Resubmits the whole ticket; requests that are already ready, filling or scheduled are
     * skipped by enqueueResolved.
     */
    fun retryPreroll(ticket: PreviewPrerollTicket) {
        if (closed.get() || ticket.generation != generation.get()) return
        ticket.bundles.forEach { requests ->
            requests.forEach { request ->
                enqueueResolved(
                    generation = ticket.generation,
                    request = request,
                    reason = PreviewDecodeReason.CONTINUOUS,
                )
            }
        }
    }

    fun requestAhead(
        timelineUs: Long,
        endUs: Long,
        instructionAt: (Long) -> VideoCompositionInstruction?,
    ) {
        if (closed.get() || endUs <= 0L) return
        val currentGeneration = generation.get()
        val bundles = resolveAheadBundles(timelineUs, endUs, instructionAt)
        // The first prerollReadyDepth bundles are protected from eviction.
        frameStore.updateProtectedWindow(
            protectedGeneration = currentGeneration,
            bundles = bundles.take(protectedBundleDepth(bundles.size)),
            firstRequestIndex = 0,
        )
        // A request counts as SEGMENT_ENTER when it is within one frame interval of its segment
        // start: with an interval of 33_333 and a start of 1_000_000, a request at 1_030_000
        // differs by 30_000 and qualifies.
        bundles.forEach { requests ->
            requests.forEach { request ->
                val reason = if (abs(request.timelineTimeUs - request.segmentKey.targetStartTimeUs) <= frameIntervalUs) {
                    PreviewDecodeReason.SEGMENT_ENTER
                } else {
                    PreviewDecodeReason.CONTINUOUS
                }
                enqueueResolved(currentGeneration, request, reason)
            }
        }
    }

    /**
     * All or nothing: frames are returned only when every resolved request has a readable slot, so
     * a render never mixes ready layers with missing ones.
     */
    fun acquireSnapshot(
        instruction: VideoCompositionInstruction,
        timelineUs: Long,
    ): PreviewFrameSnapshot {
        if (!beginSnapshot()) return PreviewFrameSnapshot.EMPTY
        val currentGeneration = generation.get()
        val slots = ArrayList<PreviewFrameStore.Slot>()
        try {
            val requests = provider.resolveFrameRequests(instruction, timelineUs, FrameProviderMode.PREVIEW)
            if (requests.isEmpty()) {
                endSnapshot()
                return PreviewFrameSnapshot.EMPTY
            }

            // Several output keys may map to the same frame.
            val framesByKey = LinkedHashMap<Int, VideoFrame>(requests.size + 1)
            slots.ensureCapacity(requests.size)
            for (request in requests) {
                // The hold window is half a frame interval, at least 1 µs: an interval of 33_333
                // gives 16_666.
                val slot = frameStore.acquire(
                    key = streamKey(request),
                    generation = currentGeneration,
                    timelineTimeUs = timelineUs,
                    holdWindowUs = max(1L, frameIntervalUs / 2L),
                )
                if (slot == null) {
                    acquireMissCount.incrementAndGet()
                    continue
                }
                acquireHitCount.incrementAndGet()
                slots += slot
                val frame = slot.asVideoFrame()
                request.outputKeys.forEach { key ->
                    framesByKey[key.toInt()] = frame
                }
            }
            maybeLogStats()

            // On a partial hit the slots already taken are released and EMPTY is returned.
            if (slots.size != requests.size) {
                frameStore.releaseReading(slots)
                endSnapshot()
                return PreviewFrameSnapshot.EMPTY
            }
            // From here the snapshot owns the slots, and endSnapshot runs when the caller releases
            // it.
            return PreviewFrameSnapshot(
                frames = framesByKey,
                store = frameStore,
                slots = slots,
                onRelease = ::endSnapshot,
            )
        } catch (error: Exception) {
            // Slots taken before the failure are handed back and the snapshot count is restored
            // before rethrowing.
            frameStore.releaseReading(slots)
            endSnapshot()
            throw error
        }
    }

    /**
     * Walks up to depth frame times from the quantized position: with an interval of 33_333 and
     * timelineUs 50_000, times are 33_333, 66_666 and so on. The walk stops past timelineUs + cap
     * or at endUs; a time with no instruction or no requests is skipped and adds no bundle.
     */
    private fun resolveAheadBundles(
        timelineUs: Long,
        endUs: Long,
        instructionAt: (Long) -> VideoCompositionInstruction?,
    ): List<List<ResolvedLayerFrameRequest>> {
        val depth = PreviewPipelineConfig.preferredQueueDepth.coerceIn(1, 4)
        // The lead cap is never less than one frame interval, so at least the current frame can be
        // resolved.
        val cap = max(PreviewPipelineConfig.leadCapUs, frameIntervalUs)
        val quantizedStart = quantize(timelineUs)
        val bundles = ArrayList<List<ResolvedLayerFrameRequest>>(depth)
        for (frameIndex in 0 until depth) {
            val frameTime = quantizedStart + frameIndex * frameIntervalUs
            if (frameTime > timelineUs + cap || frameTime >= endUs) break
            val instruction = instructionAt(frameTime) ?: continue
            // Clamps into [start, end - 1] of the instruction's range, or to start when the range
            // is empty.
            val resolveTime = frameTime.coerceIn(
                instruction.timeRange.start,
                max(instruction.timeRange.end - 1L, instruction.timeRange.start),
            )
            val requests = provider.resolveFrameRequests(instruction, resolveTime, FrameProviderMode.PREVIEW)
            if (requests.isNotEmpty()) bundles += requests
        }
        return bundles
    }

    /**
     * prerollReadyDepth clamped to [1, bundleCount]: with a depth of 2, four bundles give 2 and
     * one bundle gives 1; no bundles give 0.
     */
    private fun protectedBundleDepth(bundleCount: Int): Int {
        if (bundleCount <= 0) return 0
        return PreviewPipelineConfig.prerollReadyDepth
            .coerceAtLeast(1)
            .coerceAtMost(bundleCount)
    }

    /**
     * Floors to a multiple of the interval: 50_000 with 33_333 gives 33_333.
     */
    private fun quantize(timeUs: Long): Long {
        if (frameIntervalUs <= 0L) return timeUs
        return (timeUs / frameIntervalUs) * frameIntervalUs
    }

    /**
     * Order matters: the store check skips frames already ready or filling, then putIfAbsent
     * claims the key so concurrent callers enqueue a frame only once.
     */
    private fun enqueueResolved(
        generation: Long,
        request: ResolvedLayerFrameRequest,
        reason: PreviewDecodeReason,
    ) {
        if (closed.get() || generation != this.generation.get()) return
        // The request is copied with the caller's reason, which the mailbox uses to route
        // USER_SEEK.
        val prioritized = request.copy(reason = reason)
        val stream = streamKey(prioritized)
        val key = PreviewDecodeRequestKey(generation, stream, prioritized.timelineTimeUs)
        if (frameStore.containsReadyOrFilling(stream, generation, prioritized.timelineTimeUs)) return
        if (scheduledRequests.putIfAbsent(key, true) != null) return

        laneFor(prioritized.decoderAssetKey).offer(QueuedRequest(generation, prioritized))
        requestedCount.incrementAndGet()
        if (reason == PreviewDecodeReason.PREWARM) prewarmRequestedCount.incrementAndGet()
    }

    private fun laneFor(key: String): DecodeLane =
        lanes.getOrPut(key) {
            DecodeLane(key)
        }

    /**
     * Runs on a lane drain thread. A stale or closed request, or a failed reservation, only
     * releases its key. Otherwise the frame is decoded into the reserved slot.
     */
    private fun decodeAndCapture(request: QueuedRequest) {
        val scheduledKey = requestKey(request)
        if (closed.get() || request.generation != generation.get()) {
            scheduledRequests.remove(scheduledKey)
            return
        }
        val stream = streamKey(request.request)
        val reservation = frameStore.reserve(stream, request.generation, request.request.timelineTimeUs) ?: run {
            scheduledRequests.remove(scheduledKey)
            return
        }
        var published = false
        val decodeStartNs = System.nanoTime()
        try {
            provider.decodeResolvedRequest(request.request) { frame ->
                if (closed.get() || request.generation != generation.get()) return@decodeResolvedRequest
                val captureStartNs = System.nanoTime()
                published = frameStore.capture(reservation, frame) {
                    !closed.get() && request.generation == generation.get()
                }
                val captureNs = System.nanoTime() - captureStartNs
                captureTotalNs.addAndGet(captureNs)
                captureMaxNs.updateAndGet { max(it, captureNs) }
                captureCount.incrementAndGet()
                if (published) publishedCount.incrementAndGet()
            }
        } catch (error: Exception) {
            Logger.e(
                TAG,
                "preview decode failed: cursor=${request.request.decoderAssetKey}, track=${request.request.trackID}, " +
                    "time=${request.request.timelineTimeUs}",
                error,
            )
        } finally {
            val decodeNs = System.nanoTime() - decodeStartNs
            decodeCount.incrementAndGet()
            decodeTotalNs.addAndGet(decodeNs)
            decodeMaxNs.updateAndGet { max(it, decodeNs) }
            // A reservation that never published is abandoned so the slot can be reused; the key
            // is removed in every case.
            if (!published) frameStore.abandon(reservation)
            scheduledRequests.remove(scheduledKey)
        }
    }

    /**
     * The compare-and-set lets one thread log per window, and the first call logs at once.
     * Counters are read and reset separately, so an increment landing between reads counts toward
     * the next window. ready_on_consume_pct with 3 hits and 1 miss is 75, and 100 when there were
     * no acquisitions.
     */
    private fun maybeLogStats() {
        if (!PreviewPipelineConfig.traceEnabled) return
        val now = System.nanoTime()
        val last = lastStatsLogNs.get()
        if (last != 0L && now - last < STATS_WINDOW_NS) return
        if (!lastStatsLogNs.compareAndSet(last, now)) return

        val requested = requestedCount.getAndSet(0L)
        val prewarmRequested = prewarmRequestedCount.getAndSet(0L)
        val published = publishedCount.getAndSet(0L)
        val hits = acquireHitCount.getAndSet(0L)
        val misses = acquireMissCount.getAndSet(0L)
        val captureTotal = captureTotalNs.getAndSet(0L)
        val captureMax = captureMaxNs.getAndSet(0L)
        val decodes = decodeCount.getAndSet(0L)
        val decodeTotal = decodeTotalNs.getAndSet(0L)
        val decodeMax = decodeMaxNs.getAndSet(0L)
        val stats = frameStore.stats()
        val acquisitions = hits + misses
        val readyPercent = if (acquisitions > 0L) hits * 100L / acquisitions else 100L
        val captures = captureCount.getAndSet(0L)
        val captureAvgUs = if (captures > 0L) captureTotal / captures / 1_000L else 0L
        val decodeAvgUs = if (decodes > 0L) decodeTotal / decodes / 1_000L else 0L
        Logger.i(
            TAG,
            "PreviewQueue win requested=$requested prewarm_requested=$prewarmRequested published=$published " +
                "ready_on_consume_pct=$readyPercent hits=$hits misses=$misses streams=${stats.streams} " +
                "ready=${stats.readySlots} filling=${stats.fillingSlots} reading=${stats.readingSlots} " +
                "memory_mb=${stats.allocatedBytes / 1024L / 1024L} budget_mb=${stats.budgetBytes / 1024L / 1024L} " +
                "protected=${stats.protectedSlots} shared_read_hits=${stats.sharedReadAcquires} " +
                "over_budget_mb=${stats.budgetOverrunBytes / 1024L / 1024L} evicted=${stats.evictedSlots} " +
                "protected_defers=${stats.protectedDeferrals} protected_overruns=${stats.protectedOverBudgetAllocations} " +
                "decode_avg=${decodeAvgUs}us decode_max=${decodeMax / 1_000L}us " +
                "capture_avg=${captureAvgUs}us capture_max=${captureMax / 1_000L}us",
        )
    }

    /**
     * Builds the same key as enqueueResolved, so removal matches the entry that was claimed.
     */
    private fun requestKey(request: QueuedRequest): PreviewDecodeRequestKey =
        PreviewDecodeRequestKey(
            generation = request.generation,
            stream = streamKey(request.request),
            timelineTimeUs = request.request.timelineTimeUs,
        )

    private fun onDrainStarted() {
        activeDrains.incrementAndGet()
    }

    private fun onDrainFinished() {
        activeDrains.decrementAndGet()
        dispatchIdleCallbacksIfNeeded()
    }

    /**
     * Callbacks run only once closed with no drains or snapshots active. They are taken and
     * removed under the lock so each runs once, then invoked outside it; a failing callback is
     * logged and the rest still run.
     */
    private fun dispatchIdleCallbacksIfNeeded() {
        val callbacks = synchronized(lifecycleLock) {
            if (!closed.get() || activeDrains.get() != 0 || activeSnapshots.get() != 0) {
                emptyList()
            } else {
                idleCallbacks.toList().also(idleCallbacks::removeAll)
            }
        }
        callbacks.forEach { callback ->
            try {
                callback()
            } catch (error: Exception) {
                Logger.w(TAG, "preview coordinator idle callback failed", error)
            }
        }
    }

    private inner class DecodeLane(private val decoderAssetKey: String) {
        /**
         * Mailbox capacity is three times the queue depth, clamped to 3..12: a depth of 2 allows 6
         * queued requests.
         */
        private val mailbox = PreviewDecodeMailbox(
            maxAhead = PreviewPipelineConfig.preferredQueueDepth.times(3).coerceIn(3, 12),
        )
        /**
         * Keeps at most one drain per lane queued or running.
         */
        private val drainScheduled = AtomicBoolean(false)

        /**
         * Keys of requests pushed out of the mailbox are released so those frames can be requested
         * again.
         */
        fun offer(request: QueuedRequest) {
            if (closed.get()) return
            val displaced = mailbox.offer(request)
            displaced.forEach { scheduledRequests.remove(requestKey(it)) }
            scheduleDrain()
        }

        fun clear() {
            mailbox.clear().forEach { scheduledRequests.remove(requestKey(it)) }
        }

        /**
         * The drain is counted before submission so close cannot see idle in between; if the
         * executor rejects the task after shutdown, both the flag and the count are undone.
         */
        private fun scheduleDrain() {
            if (!drainScheduled.compareAndSet(false, true)) return
            onDrainStarted()
            try {
                executor.execute(::drain)
            } catch (_: RejectedExecutionException) {
                drainScheduled.set(false)
                onDrainFinished()
            }
        }

        /**
         * Polls until the mailbox is empty or the coordinator closes; only requests with this
         * lane's asset key are decoded.
         */
        private fun drain() {
            try {
                while (!closed.get()) {
                    val request = mailbox.poll() ?: return
                    if (request.request.decoderAssetKey == decoderAssetKey) {
                        decodeAndCapture(request)
                    }
                }
            } finally {
                drainScheduled.set(false)
                onDrainFinished()
                // An offer that arrived after poll returned null saw drainScheduled still set and
                // did not schedule, so the drain reschedules itself if work remains.
                if (!closed.get() && !mailbox.isEmpty()) scheduleDrain()
            }
        }
    }

    /**
     * Holds one urgent USER_SEEK slot plus a time-ordered ahead list capped at maxAhead; every
     * method is synchronized on the mailbox.
     */
    private class PreviewDecodeMailbox(private val maxAhead: Int) {
        private var urgent: QueuedRequest? = null
        private val ahead = ArrayList<QueuedRequest>()

        /**
         * The urgent request always goes before any ahead request.
         */
        @Synchronized
        fun poll(): QueuedRequest? {
            val pending = urgent
            if (pending != null) {
                urgent = null
                return pending
            }
            return ahead.removeFirstOrNull()
        }

        // Returns the requests that were dropped from the mailbox by this offer.
        @Synchronized
        fun offer(request: QueuedRequest): List<QueuedRequest> {
            val displaced = ArrayList<QueuedRequest>()
            // Only one seek is kept. A new seek earlier than the pending one is itself returned as
            // displaced: with 2_000_000 pending, a seek to 1_500_000 is dropped. Otherwise the new
            // seek replaces the pending one.
            if (request.request.reason == PreviewDecodeReason.USER_SEEK) {
                val pending = urgent
                if (pending != null && request.request.timelineTimeUs < pending.request.timelineTimeUs) {
                    displaced.add(request)
                    return displaced
                }
                pending?.let(displaced::add)
                urgent = request
                return displaced
            }

            val stream = streamKey(request.request)
            val iterator = ahead.iterator()
            while (iterator.hasNext()) {
                val queued = iterator.next()
                // Drops requests of other generations and duplicates of the same frame.
                if (queued.generation != request.generation ||
                    (streamKey(queued.request) == stream &&
                        queued.request.timelineTimeUs == request.request.timelineTimeUs)
                ) {
                    iterator.remove()
                    displaced.add(queued)
                }
            }
            // Sorting keeps poll in timeline order, and trimming removes the latest times first,
            // which can include the request just added.
            ahead.add(request)
            if (ahead.size > 1) {
                ahead.sortBy { it.request.timelineTimeUs }
            }
            while (ahead.size > maxAhead) {
                displaced.add(ahead.removeAt(ahead.lastIndex))
            }
            return displaced
        }

        /**
         * Returns everything removed so the caller can release the scheduled keys.
         */
        @Synchronized
        fun clear(): List<QueuedRequest> {
            val result = ArrayList<QueuedRequest>(ahead.size + if (urgent != null) 1 else 0)
            urgent?.let(result::add)
            result.addAll(ahead)
            urgent = null
            ahead.clear()
            return result
        }

        @Synchronized
        fun isEmpty(): Boolean = urgent == null && ahead.isEmpty()
    }

    /**
     * Pairs a request with the generation current when it was enqueued.
     */
    private data class QueuedRequest(
        val generation: Long,
        val request: ResolvedLayerFrameRequest,
    )
}

/**
 * Sentinel rank above all others, so protected slots are considered for eviction last.
 */
internal const val PREVIEW_EVICTION_PROTECTED = Int.MAX_VALUE

/**
 * A READY slot from another generation can always be reused. Within the
 * authoritative generation it can be reused only when the consumer's position
 * is known in that generation and the slot lies before it.
 */
internal fun canReusePreviewReadySlot(
    candidateGeneration: Long,
    candidateTimelineTimeUs: Long,
    authoritativeGeneration: Long,
    consumerGeneration: Long?,
    consumerTimelineTimeUs: Long?,
): Boolean {
    if (candidateGeneration != authoritativeGeneration) return true
    // With authoritative generation 5 and the consumer at generation 5, time 2_000_000, a
    // generation 5 slot at 1_900_000 is reusable, one at 2_000_000 is not, and none is reusable
    // while the consumer position is null.
    return consumerGeneration != null &&
        consumerGeneration == authoritativeGeneration &&
        consumerTimelineTimeUs != null &&
        candidateTimelineTimeUs < consumerTimelineTimeUs
}

/**
 * Readable means READY or READING, the expected generation, and a frame at or before the
 * requested time that is at most [holdWindowUs] older: a frame at 1_000_000 is readable for
 * 1_010_000 with a 16_666 window, but not for 1_020_000 and not for 990_000.
 */
internal fun isPreviewSlotReadable(
    state: PreviewFrameStore.State,
    slotGeneration: Long,
    expectedGeneration: Long,
    sourceTimeUs: Long,
    timelineTimeUs: Long,
    holdWindowUs: Long,
): Boolean {
    if (state != PreviewFrameStore.State.READY &&
        state != PreviewFrameStore.State.READING
    ) return false
    if (slotGeneration != expectedGeneration) return false
    return sourceTimeUs <= timelineTimeUs && timelineTimeUs - sourceTimeUs <= holdWindowUs
}

/**
 * Eviction rank of a READY slot, so the planner can pick the cheapest one
 * to discard.
 *
 * Ranks (lower = evict first):
 *   0  other generation
 *   1  authoritative generation, before the consumer position
 *   2  authoritative generation, otherwise
 *   MAX  protected
 */
internal fun previewEvictionRank(
    candidateGeneration: Long,
    authoritativeGeneration: Long,
    candidateTimelineTimeUs: Long,
    consumerGeneration: Long?,
    consumerTimelineTimeUs: Long?,
    isExactlyProtected: Boolean,
): Int {
    if (isExactlyProtected) return PREVIEW_EVICTION_PROTECTED
    if (candidateGeneration != authoritativeGeneration) return 0
    // Same test as canReusePreviewReadySlot, so rank 1 is exactly the reusable case within the
    // authoritative generation.
    return if (consumerGeneration != null &&
        consumerGeneration == authoritativeGeneration &&
        consumerTimelineTimeUs != null &&
        candidateTimelineTimeUs < consumerTimelineTimeUs
    ) {
        1
    } else {
        2
    }
}

/**
 * Frames from the same decoder asset, track, segment start and transition flag form one stream;
 * the timeline time picks a frame within it.
 */
internal fun streamKey(request: ResolvedLayerFrameRequest): PreviewFrameStreamKey =
    PreviewFrameStreamKey(
        decoderAssetKey = request.decoderAssetKey,
        trackID = request.trackID,
        segmentStartUs = request.segmentKey.targetStartTimeUs,
        transition = request.isTransitionFrame,
    )

/**
 * Whether a preview storage allocation of [requiredBytes] fits in
 * [availableBytes], or is allowed anyway because the capacity is pinned.
 */
internal fun canAllocatePreviewStorage(
    requiredBytes: Long,
    availableBytes: Long,
    pinnedRequiredCapacity: Boolean,
): Boolean {
    return requiredBytes <= availableBytes || pinnedRequiredCapacity
}
