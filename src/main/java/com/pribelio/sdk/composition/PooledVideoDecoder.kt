package com.pribelio.sdk.composition

import com.pribelio.sdk.core.VideoFrame
import com.pribelio.sdk.decoder.VideoDecoder
import com.pribelio.sdk.utils.Logger
import java.util.concurrent.TimeUnit
import java.util.concurrent.locks.Condition
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

/**
 * A [VideoDecoder] lease over one physical asset decoder owned by the
 * [VideoDecoderPool].
 *
 * The lease is stable and reference-counted while other threads borrow per-use.
 * Initialization of the underlying decoder is deferred until the lease is
 * first used.
 */
class PooledVideoDecoder(
    private val pool: VideoDecoderPool,
    val path: String,
    private val factory: () -> VideoDecoder,
    private val isStaticDecoder: Boolean = false,
) : VideoDecoder {

    // Per-use borrow lock. `busyCount` doubles as the in-flight guard
    // for [evictUnderlying]'s drain wait: every borrow held (decode,
    // seek, videoInfo, withPinnedUse) increments it and decrements via
    // `releaseUse()`.
    // Texture id of the last decoded frame, cleared on lease eviction so
    // [isTextureValid] stops accepting it.
    @Volatile private var ownedTextureId: Int = 0
    private val lock = ReentrantLock()

    /**
     * Signalled when busyCount drops to zero; evictUnderlying waits on it.
     */
    private val idle: Condition = lock.newCondition()

    @Volatile private var busyCount: Int = 0

    @Volatile private var cachedInfo: VideoDecoder.VideoInfo? = null
    /**
     * Guarded by lock. Once true, acquireForUse returns null for good.
     */
    private var terminated = false
    @Volatile private var underlying: VideoDecoder? = null

    /**
     * Returns the decoder with busyCount already incremented, or null once the lease is
     * terminated. A non-null result must be matched by exactly one releaseUse(). If beforeAcquire
     * throws, the borrow is given back before rethrowing.
     */
    private fun acquireForUse(): VideoDecoder? {
        while (true) {
            val decoder = lock.withLock {
                if (terminated) return null
                val current = underlying
                if (current != null) busyCount++
                current
            }
            if (decoder != null) {
                try {
                    pool.beforeAcquire(this)
                    return decoder
                } catch (t: Throwable) {
                    releaseUse()
                    throw t
                }
            }
            // ensureAlive creates the decoder without taking a borrow, so the loop goes round to
            // count the borrow under the lock. If an eviction dropped the decoder in between, it
            // retries.
            ensureAlive() ?: return null
        }
    }

    /**
     * Lazily creates and initializes the decoder, but does not increment busyCount. The fast path
     * reads the volatile field without the lock.
     */
    private fun ensureAlive(): VideoDecoder? {
        underlying?.let {
            pool.beforeAcquire(this)
            return it
        }

        pool.beforeAcquire(this)
        lock.withLock {
            underlying?.let { return it }
            if (terminated) {
                pool.remove(this)
                return null
            }
            // initSerializationLock lets only one lease in the pool run factory plus initialize at
            // a time. On failure the lease leaves the pool, underlying stays null and the
            // exception propagates.
            underlying = synchronized(pool.initSerializationLock) {
                try {
                    pool.recordInit(path)
                    factory().apply { initialize() }
                } catch (e: Exception) {
                    pool.remove(this)
                    Logger.w(
                        "VideoExporter",
                        "Pooled decoder lazy init failed for ${path.substringAfterLast('/').take(40)}: " +
                            "${e.javaClass.simpleName}: ${e.message}",
                        e,
                    )
                    throw e
                }
            }
            // Keeps an earlier cachedInfo when the fresh decoder reports null.
            cachedInfo = underlying?.videoInfo ?: cachedInfo
            pool.afterAcquire(this)
            return underlying
        }
    }

    /** Ends a borrow and wakes an eviction waiting for the lease to go idle. */
    private fun releaseUse() {
        lock.withLock {
            busyCount--
            if (busyCount == 0) idle.signalAll()
        }
    }

    override fun initialize() { /* No eager init: see class KDoc. */ }

    override fun prepare() { /* No decoder until first use. */ }

    override fun decodeFrame(shouldRender: (Long) -> Boolean): VideoFrame? {
        val dec = acquireForUse() ?: return null
        return try {
            val frame = dec.decodeFrame(shouldRender)

            // Remember the texture so isTextureValid can vouch for it.
            if (frame != null && frame.textureId != 0) {
                ownedTextureId = frame.textureId
            }
            frame
        } finally {
            releaseUse()
        }
    }

    /**
     * Drop the underlying physical decoder. Blocks until all
     * in-flight borrows have exited (otherwise we'd release the decoder
     * out from under a thread that's mid-`seek` / `decodeFrame`) — or
     * 2 s elapse, after which the underlying stays installed.
     */
    internal fun evictUnderlying() {
        val victim = lock.withLock {
            // Nothing installed means there is nothing to drain or release.
            val current = underlying ?: return
            // Drain in-flight borrows so we don't release the inner
            // decoder out from under a thread that's mid-decodeFrame/seek.
            var waited = 0L
            val step = DRAIN_POLL_MS
            // await returns false only on timeout, and only those waits add to waited. Signalled
            // wakeups while still busy do not count, so wall time can exceed DRAIN_TIMEOUT_MS.
            while (busyCount > 0 && waited < DRAIN_TIMEOUT_MS) {
                if (!idle.await(step, TimeUnit.MILLISECONDS)) waited += step
            }
            // On timeout nothing changes: underlying and ownedTextureId stay, and release is not
            // called.
            if (busyCount > 0) {
                Logger.w(
                    "VideoExporter",
                    "evictUnderlying drain timeout, skip release for ${path.substringAfterLast('/').take(40)} (busy=$busyCount)",
                )
                return
            }
            underlying = null
            // Clear lease-level texture tracking in lockstep with the
            // underlying drop.
            ownedTextureId = 0
            current
        }

        // Release outside the borrow lock so a slow release cannot hold [lock].
        try {
            victim.release()
        } catch (e: Exception) {
            Logger.w(
                "VideoExporter",
                "Underlying decoder release failed during eviction for ${path.substringAfterLast('/').take(40)}",
                e
            )
        }
    }

    /**
     * Unlocked volatile read, so the answer can be stale by the time it is used.
     */
    internal fun isInFlight(): Boolean = busyCount > 0

    override val isStatic: Boolean
        get() = isStaticDecoder

    override val videoInfo: VideoDecoder.VideoInfo?
        get() {
            // Once cached, info is served without a borrow and never triggers lazy init.
            cachedInfo?.let { return it }
            // A terminated lease still answers from the cache.
            val dec = acquireForUse() ?: return cachedInfo
            return try {
                // A failing inner call yields null but leaves cachedInfo untouched.
                dec.videoInfo?.also { cachedInfo = it }
            } catch (_: Exception) {
                null
            } finally {
                releaseUse()
            }
        }

    /**
     * Only the last non-zero texture this lease decoded is accepted, and eviction clears it.
     */
    override fun isTextureValid(textureId: Int): Boolean {
        val u = underlying ?: return false
        if (textureId == 0 || textureId != ownedTextureId) return false
        return u.isTextureValid(textureId)
    }

    override fun recycleTexture(textureId: Int, width: Int, height: Int) {
        // No borrow is taken; without an installed decoder this is a no-op.
        underlying?.recycleTexture(textureId, width, height)
    }

    /**
     * Setting terminated first makes new borrows fail before the eviction drains the current ones.
     */
    override fun release() {
        val shouldRemove = lock.withLock {
            terminated = true
            true
        }
        if (shouldRemove) pool.remove(this)
        evictUnderlying()
    }

    override fun seekTo(timeUs: Long, mode: Int) {
        // A terminated lease skips the seek silently.
        val dec = acquireForUse() ?: return
        try {
            dec.seekTo(timeUs, mode)
        } finally {
            releaseUse()
        }
    }

    /**
     * Hold a pool borrow while [block] runs against the current underlying
     * decoder, so a pool eviction cannot release the inner decoder meanwhile.
     * Returns null when no decoder is available.
     */
    internal fun <T> withPinnedUse(block: () -> T): T? {
        // block does not receive the decoder; the borrow only pins it in place.
        val dec = acquireForUse() ?: return null
        return try {
            block()
        } finally {
            releaseUse()
        }
    }

    companion object {
        // Drain wait for evictUnderlying.
        private const val DRAIN_TIMEOUT_MS = 2_000L
        /**
         * 40 timed-out polls of 50 ms make up the 2_000 ms budget.
         */
        private const val DRAIN_POLL_MS = 50L
    }
}
