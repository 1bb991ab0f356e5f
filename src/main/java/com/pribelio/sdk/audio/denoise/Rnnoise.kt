/*
 * Denoises a WAV file on one background thread by passing UTF-8 source and output paths to native
 * code, then reports the result on the main looper. render creates a Task, which owns a native
 * handle from begin until finish and can be cancelled at any time; cancel sets a flag and, once a
 * handle exists, forwards the cancel to native code. The output gets a random name in the given
 * directory and is deleted unless a success callback was queued. A success that arrives after
 * cancellation deletes the file on the worker instead.
 */
package com.pribelio.sdk.audio.denoise

import android.os.Handler
import android.os.Looper

import androidx.annotation.Keep

import java.io.File
import java.util.UUID
import java.util.concurrent.CancellationException
import java.util.concurrent.Executors

@Keep
internal object Rnnoise {
    const val VERSION = "70f1d256"
    const val FILE_PREFIX = "rnnoise-$VERSION-"

    init {
        RnnoiseNatives.loadLibrary("rnnoisedenoise")
    }

    /**
     * A single worker thread, so renders and the deletions queued after a late cancel run strictly
     * in submission order.
     */
    private val worker = Executors.newSingleThreadExecutor { Thread(it, "rnnoise-files") }
    private val main = Handler(Looper.getMainLooper())

    @JvmStatic
    fun render(source: File, directory: File, callback: Callback): Task {
        val task = Task()
        worker.execute {
            val output = File(directory, FILE_PREFIX + UUID.randomUUID() + ".wav")
            var published = false
            try {
                // A cancel before the job starts throws CancellationException; the catch then
                // posts nothing, because the task is already cancelled.
                task.check()
                require(source.isFile) { "Audio source is unavailable" }
                check(directory.isDirectory || directory.mkdirs()) {
                    "Cannot create audio directory"
                }
                val size = nativeProcess(
                    task.begin(),
                    source.absolutePath.toByteArray(Charsets.UTF_8),
                    output.absolutePath.toByteArray(Charsets.UTF_8),
                )
                // A valid result must hold more than the 44-byte WAV header.
                check(size > 0L && output.length() > 44L) { "Empty RNNoise output" }
                // Checked again after the native work, so a cancel during processing suppresses
                // the success callback.
                task.check()
                // published is true only if the post was queued; otherwise finally removes the
                // file.
                published = main.post {
                    if (task.isCancelled()) worker.execute { output.delete() }
                    else callback.onSuccess(output)
                }
            } catch (error: Throwable) {
                main.post { if (!task.isCancelled()) callback.onFailure(error) }
            } finally {
                // Releases the native handle on every path, including failures before begin, when
                // the handle is still zero.
                task.finish()
                if (!published) output.delete()
            }
        }
        return task
    }

    interface Callback {
        fun onSuccess(output: File)
        fun onFailure(error: Throwable)
    }

    class Task {
        private var handle = 0L
        private var cancelled = false

        @Synchronized
        internal fun begin(): Long {
            check()
            handle = nativeCreate()
            if (handle == 0L) throw java.io.IOException("Cannot allocate RNNoise task")
            return handle
        }

        @Synchronized
        fun cancel() {
            cancelled = true
            if (handle != 0L) nativeCancel(handle)
        }

        @Synchronized
        internal fun isCancelled() = cancelled

        @Synchronized
        internal fun check() {
            if (cancelled) throw CancellationException()
        }

        @Synchronized
        internal fun finish() {
            if (handle != 0L) nativeDestroy(handle)
            handle = 0L
        }
    }

    private fun nativeCreate(): Long = RnnoiseNatives.nativeCreate()
    private external fun nativeCancel(handle: Long)
    private external fun nativeProcess(handle: Long, input: ByteArray, output: ByteArray): Long
    private external fun nativeDestroy(handle: Long)
}
