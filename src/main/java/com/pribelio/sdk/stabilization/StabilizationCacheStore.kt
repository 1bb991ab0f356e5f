/*
 * Hands out shared cache references keyed by the on-disk identity of a cache file and its source
 * file, plus a fingerprint and a quality. request stats both files and checks the cache size.
 * Under one lock it then looks in a strongly held access-ordered map, then in a map of weak
 * references. On a miss it queues a checked parse on a single background thread and returns a new
 * Reference at once. After the parse runs, that reference joins the strong map, which is trimmed
 * oldest-first by estimated bytes and entry count.
 */
package com.pribelio.sdk.stabilization

import android.os.Build
import android.system.Os
import android.system.OsConstants
import java.io.File
import java.lang.ref.WeakReference
import java.util.concurrent.Executors
import java.util.concurrent.FutureTask

internal object StabilizationCacheStore {
    /**
     * 16 × 1,048,576 = 16,777,216 bytes is the estimated budget for the strong map.
     */
    private const val WARM_BYTES = 16L * 1_048_576L

    /**
     * Any change in size, times, device or inode gives an unequal Stamp, so a rewritten file
     * misses its old key. Below API 27 the nanosecond fields are 0, so only whole seconds are
     * compared there.
     */
    private data class Stamp(
        val path: String,
        val size: Long,
        val modifiedSeconds: Long,
        val modifiedNanos: Long,
        val changedSeconds: Long,
        val changedNanos: Long,
        val device: Long,
        val inode: Long,
    )

    private data class Key(
        val cache: Stamp,
        val source: Stamp,
        val fingerprint: String,
        val quality: Int,
    )

    private val lock = Any()
    private val references = HashMap<Key, WeakReference<StabilizationCache.Reference>>()
    /**
     * Access order is on, so iteration starts at the least recently read entry, and the lookup in
     * request counts as a read.
     */
    private val warm = LinkedHashMap<Key, StabilizationCache.Reference>(16, .75f, true)
    private val worker = Executors.newSingleThreadExecutor { runnable ->
        Thread(runnable, "stabilization-cache")
    }

    /**
     * Returns null for anything but a regular file, and for any stat failure, such as a missing
     * file.
     */
    private fun stamp(path: String): Stamp? = try {
        val file = File(path).absolutePath
        val status = Os.stat(file)
        if (!OsConstants.S_ISREG(status.st_mode)) null
        else Stamp(
            file,
            status.st_size,
            status.st_mtime,
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) status.st_mtim.tv_nsec else 0L,
            status.st_ctime,
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) status.st_ctim.tv_nsec else 0L,
            status.st_dev,
            status.st_ino,
        )
    } catch (e: Exception) {
        null
    }

    fun request(
        cachePath: String?,
        source: String,
        fingerprint: String,
        quality: Int,
    ): StabilizationCache.Reference? {
        if (cachePath.isNullOrEmpty()) return null
        val cache = stamp(cachePath) ?: return null
        // Accepted sizes run from 112 up to 80,000,032 bytes, so a 111-byte file gets null.
        if (cache.size < 112L || cache.size >= 80_000_033L) return null
        val input = stamp(source) ?: return null
        val key = Key(cache, input, fingerprint, quality)
        return synchronized(lock) {
            // These returns are non-local: the inline synchronized lambda lets them return
            // straight from request.
            warm[key]?.let { return it }
            references[key]?.get()?.let { return it }
            // Weak entries whose referent was collected are swept only on a miss.
            references.entries.removeAll { it.value.get() == null }
            // With quality 0 any parsed quality is accepted; otherwise a mismatch or a failed
            // parse yields null.
            val task = FutureTask {
                val parsed = StabilizationCache.parse(cache.path, input.path)
                // Discard the result if either file changed while it was being parsed.
                if (stamp(cachePath) != cache || stamp(source) != input) null
                else if (quality != 0 && (parsed == null || parsed.quality != quality)) null
                else parsed
            }
            val created = StabilizationCache.Reference(task)
            // The entry is registered before the parse runs, so a concurrent request for the same
            // key gets this same Reference.
            references[key] = WeakReference(created)
            worker.execute {
                task.run()
                synchronized(lock) {
                    // The entry is added even when the result is null; an entry whose peek() is
                    // null counts 0 bytes.
                    warm[key] = created
                    // Estimated memory use: 80 bytes per frame.
                    var bytes = warm.values.sumOf { entry ->
                        (entry.peek()?.frameCount ?: 0) * 80L
                    }
                    val older = warm.entries.iterator()
                    // With 33 entries, the oldest is dropped. The budget holds about 209,715
                    // frames. If the newest entry alone is over budget, the loop drops every
                    // entry, including it.
                    while (older.hasNext() && (bytes > WARM_BYTES || warm.size > 32)) {
                        val removed = older.next().value.peek()
                        bytes -= (removed?.frameCount ?: 0) * 80L
                        older.remove()
                    }
                }
            }
            created
        }
    }
}
