/*
 * Runs native video stabilization jobs one at a time on a background thread and reports results on
 * the main thread. prepare first tries a reference from StabilizationCache.request for
 * cacheOutput. Otherwise it processes the source into a UUID-named .vst file under
 * draft/stabilization and requests a reference for that output. The returned Task owns the native
 * handle: begin creates it, finish destroys it in the worker's finally, and its synchronized
 * methods keep progress and cancel from touching a handle being destroyed. Cancellation is checked
 * again on the main thread, so a cancelled job gets no callback.
 */
package com.pribelio.sdk.stabilization

import android.os.Handler
import android.os.Looper
import androidx.annotation.Keep
import java.io.File
import java.util.UUID
import java.util.concurrent.CancellationException
import java.util.concurrent.Executors

@Keep
internal object VideoStabilizer {
    const val VERSION = "hybrid-projective-v4-android-1"

    interface Callback {
        fun onSuccess(output: File)
        fun onFailure(error: Throwable)
        /**
         * By default this forwards to onSuccess, so callers need not tell a cached result from a
         * fresh one.
         */
        fun onCached(file: File) = onSuccess(file)
    }

    class Task internal constructor() {
        private var handle = 0L
        private var cancelled = false

        @get:Synchronized
        internal val isCancelled: Boolean
            get() = cancelled

        /**
         * The native fraction is scaled and truncated, so 0.437 gives 43. The result is 0 while
         * there is no handle, before begin or after finish.
         */
        @Synchronized
        fun progress(): Int =
            if (handle == 0L) 0 else (nativeProgress(handle) * 100).toInt().coerceIn(0, 100)

        @Synchronized
        fun cancel() {
            cancelled = true
            if (handle != 0L) nativeCancel(handle)
        }

        @Synchronized
        internal fun check() {
            if (cancelled) throw CancellationException()
        }

        @Synchronized
        internal fun begin(): Long {
            check()
            handle = nativeCreate()
            // This is the standard check(Boolean), not the member check(). It throws
            // IllegalStateException if nativeCreate returned 0.
            check(handle != 0L)
            return handle
        }

        @Synchronized
        internal fun finish() {
            if (handle != 0L) nativeDestroy(handle)
            // Resetting to 0 makes finish repeatable and stops progress and cancel from using a
            // destroyed handle.
            handle = 0L
        }
    }

    init {
        // The library loads the first time this object is accessed.
        VideoStabilizerNatives.loadLibrary("vestabilization")
    }

    /**
     * One thread serializes all jobs, plus the deletion of outputs from cancelled jobs.
     */
    private val worker = Executors.newSingleThreadExecutor { runnable ->
        Thread(runnable, "video-stabilization")
    }
    private val main = Handler(Looper.getMainLooper())

    @JvmStatic
    fun analyze(
        source: File,
        draft: File,
        quality: Int,
        callback: Callback,
    ): Task = prepare(source, draft, quality, null, "", callback)

    @JvmStatic
    fun prepare(
        source: File,
        draft: File,
        quality: Int,
        cacheOutput: File?,
        fingerprint: String,
        callback: Callback,
    ): Task {
        // Quality 0 or 4 throws IllegalArgumentException on the caller's thread before anything is
        // queued.
        require(quality in 1..3)
        val task = Task()
        worker.execute {
            val dir = File(draft, "stabilization")
            val output = File(dir, "${UUID.randomUUID()}.vst")
            var cached = false
            // This decides whether the finally block deletes the output file.
            var posted = false
            var postedCache: StabilizationCache.Reference? = null
            try {
                task.check()
                check(source.isFile)
                check(dir.isDirectory || dir.mkdirs())
                val warm = cacheOutput?.let {
                    StabilizationCache.request(it.path, source.path, fingerprint, quality)
                }
                // cached is true only when warm exists and await() returns non-null.
                cached = warm?.await() != null
                if (!cached) {
                    task.check()
                    val nativeHandle = task.begin()
                    nativeProcess(
                        nativeHandle,
                        source.absolutePath.toByteArray(Charsets.UTF_8),
                        output.absolutePath.toByteArray(Charsets.UTF_8),
                        quality,
                    )
                    // The fresh output goes through the same request path, so it must parse and
                    // pass the quality check before success is reported.
                    val prepared = checkNotNull(StabilizationCache.request(
                        output.path,
                        source.path,
                        fingerprint,
                        quality,
                    ))
                    check(prepared.await() != null)
                    postedCache = prepared
                }
                task.check()
                // The branch above sets postedCache, and warm is non-null whenever cached is true.
                val ready = postedCache ?: warm!!
                val fromCache = cached
                // post returns false if the main looper is quitting; the output is then deleted
                // below.
                posted = main.post {
                    check(ready.peek() != null)
                    if (task.isCancelled) {
                        // Deletion goes back to the worker so no file work runs on the main
                        // thread.
                        if (!fromCache) worker.execute { output.delete() }
                    } else if (fromCache) {
                        callback.onCached(cacheOutput!!)
                    } else {
                        callback.onSuccess(output)
                    }
                }
            } catch (error: Throwable) {
                // This also catches the CancellationException from check(), but nothing is
                // reported if the task is cancelled by the time it runs.
                main.post { if (!task.isCancelled) callback.onFailure(error) }
            } finally {
                task.finish()
                // Any leftover .partial sibling of the output is removed on every path.
                File("${output.path}.partial").delete()
                // The output is kept only when its result was handed to the main thread.
                if (!posted) output.delete()
            }
        }
        return task
    }

    private fun nativeCreate(): Long = VideoStabilizerNatives.nativeCreate()
    private external fun nativeProgress(handle: Long): Double
    private external fun nativeCancel(handle: Long)
    private external fun nativeProcess(
        handle: Long,
        source: ByteArray,
        output: ByteArray,
        quality: Int,
    )
    private external fun nativeDestroy(handle: Long)
}
