package com.pribelio.sdk.decoder

import com.pribelio.sdk.utils.Logger

import java.io.File

/**
 * Builds and caches a per-file keyframe index (every sync point PTS, µs).
 *
 * [maxGopUs] reports the largest gap between consecutive sync points.
 */
object KeyframeIndex {

    private const val TAG = "KeyframeIndex"

    /**
     * This runs on first access to the object. If the library is missing, initialization fails
     * before any call reaches the try in load.
     */
    init { KeyframeIndexNatives.loadLibrary("ffmpegdecoder") }

    // LRU cache keyed by path plus length/lastModified, so an in-place file replacement misses.
    private val cache = object : LinkedHashMap<String, LongArray>(16, 0.75f, true) {
        // With access order on, reads refresh recency. Adding a 17th key evicts the least recently
        // used one.
        override fun removeEldestEntry(eldest: MutableMap.MutableEntry<String, LongArray>): Boolean =
            size > MAX_CACHED_SOURCES
    }

    /**
     * Failures are cached as this shared sentinel, so a file that fails to index is not retried
     * until its length or modification time changes. It is matched by identity, so an empty array
     * from native is a separate case, though callers see null for both.
     */
    private val FAILED = LongArray(0)

    /** Keyframe PTS list for [path]; null if indexing failed or found no sync points. Built once, cached. */
    fun syncPtsUs(path: String): LongArray? {
        val ptsUs = load(path)
        return if (ptsUs === FAILED || ptsUs.isEmpty()) null else ptsUs
    }

    /** Largest gap between consecutive sync points in µs — the worst-case GOP — or -1 if unknown. */
    fun maxGopUs(path: String): Long {
        val ptsUs = syncPtsUs(path) ?: return -1
        // A single sync point has no gap, so the GOP is unknown.
        if (ptsUs.size < 2) return -1
        var maxGap = 0L
        for (i in 1 until ptsUs.size) {
            val gap = ptsUs[i] - ptsUs[i - 1]
            if (gap > maxGap) maxGap = gap
        }
        return maxGap
    }

    /**
     * First sync point strictly after [afterUs], in µs.
     * -1 when unknown or [afterUs] is past the last keyframe.
     */
    fun syncAfterUs(path: String, afterUs: Long): Long {
        val ptsUs = syncPtsUs(path) ?: return -1
        // The floor index plus one gives the next keyframe strictly after afterUs. For sync points
        // 0, 2000000 and 4000000, afterUs 2000000 gives 4000000. An afterUs before the first
        // keyframe gives floor -1, so the first keyframe is returned.
        val next = floorIndex(ptsUs, afterUs) + 1
        return if (next in ptsUs.indices) ptsUs[next] else -1
    }

    /**
     * Sync point at or before [timeUs], in µs. -1 when unknown or [timeUs] is before the first keyframe.
     */
    fun syncBeforeUs(path: String, timeUs: Long): Long {
        val ptsUs = syncPtsUs(path) ?: return -1
        val idx = floorIndex(ptsUs, timeUs)
        return if (idx >= 0) ptsUs[idx] else -1
    }

    /** Index of the last element <= timeUs in an ascending list, or -1 if before the first. */
    private fun floorIndex(ptsUs: LongArray, timeUs: Long): Int {
        var lo = 0
        var hi = ptsUs.size - 1
        var best = -1
        while (lo <= hi) {
            // ushr keeps the midpoint non-negative even if lo + hi overflows Int.
            val mid = (lo + hi) ushr 1
            if (ptsUs[mid] <= timeUs) { best = mid; lo = mid + 1 } else { hi = mid - 1 }
        }
        return best
    }

    private fun load(path: String): LongArray {
        val file = File(path)
        val key = "$path:${file.length()}:${file.lastModified()}"
        // The native call runs outside the lock, so indexing one file does not block lookups for
        // others. Two threads may therefore index the same key at once.
        synchronized(cache) { cache[key]?.let { return it } }

        val startMs = System.currentTimeMillis()
        val built = try {
            nativeGetSyncPtsUs(path)
        } catch (t: Throwable) {
            Logger.w(TAG, "native index failed for $path: $t")
            null
        }
        val result = built ?: FAILED
        if (result !== FAILED) {
            val gapMs = maxGapUs(result) / 1000
            Logger.i(TAG, "indexed ${file.name}: ${result.size} sync frames, " +
                "maxGop=${gapMs}ms in ${System.currentTimeMillis() - startMs}ms")
        }
        // Another thread may have indexed the same key meanwhile; keep its result.
        synchronized(cache) {
            cache[key]?.let { return it }
            cache[key] = result
        }
        return result
    }

    private fun maxGapUs(ptsUs: LongArray): Long {
        // Unlike maxGopUs, this returns 0 here, which only matters for the log line.
        if (ptsUs.size < 2) return 0
        var maxGap = 0L
        for (i in 1 until ptsUs.size) {
            val gap = ptsUs[i] - ptsUs[i - 1]
            if (gap > maxGap) maxGap = gap
        }
        return maxGap
    }

    /** Sync-point PTS (µs) from the native decoder; null on failure. */
    private fun nativeGetSyncPtsUs(path: String): LongArray? = KeyframeIndexNatives.nativeGetSyncPtsUs(path)

    private const val MAX_CACHED_SOURCES = 16
}
