/*
 * Runs an ffmpeg command through a native engine handle created with the object, either blocking
 * in execute or on Dispatchers.Default via executeAsync. Native code reports progress through a
 * proxy listener that forwards to the optional callback. It returns a code plus UTF-8 log bytes,
 * which are mapped to ExecuteResult. cancel may run on another thread during a run: it sets a
 * shared volatile flag and asks native code to stop, and release hands the handle back.
 */
package com.pribelio.sdk.encoder

import android.util.Log
import com.pribelio.sdk.utils.Logger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * ffmpeg 异步命令执行引擎
 */
class FFmpegCommandExecutor {

    /**
     * Safe to create here because the companion init loads the native library during class
     * initialization, before any constructor runs.
     */
    private val nativeHandle: Long = nativeCreate()
    /**
     * Volatile because cancel writes it from another thread while execute is blocked in native
     * code, and execute reads it afterward.
     */
    @Volatile
    private var isCancelled = false

    sealed class ExecuteResult(val logs: String) {
        class Success(logs: String) : ExecuteResult(logs)
        class Error(val code: Int, val message: String, logs: String) : ExecuteResult(logs)
        class Cancelled(logs: String) : ExecuteResult(logs)
    }

    /**
     * 同步执行（内部使用，阻塞当前线程）
     */
    fun execute(
        command: String,
        durationUs: Long = 0L,
        onProgress: ((progress: Float, durationUs: Long, trackedTimeUs: Long) -> Unit)? = null
    ): ExecuteResult {
        // Cleared at the start of each run so a cancel from an earlier run cannot mark this run as
        // Cancelled.
        isCancelled = false

        Log.i(TAG, "execute: $command")
        // 创建内部回调代理类 NativeProgressListener
        val nativeListener = NativeProgressListener(onProgress)

        // 直接调用 nativeExecute
        val nativeResult = nativeExecute(nativeHandle, command, durationUs, false, nativeListener)

        if (nativeResult?.logs != "") {
            Logger.e(TAG, "execute: result log: ${nativeResult?.logs}")
        }

        // Cancellation is checked first, so a cancelled run reports Cancelled even if native code
        // returned null or a non-zero code. Otherwise null gives code -1, 0 gives Success, and any
        // other code, e.g. 1, gives Error carrying that code and the logs.
        return when {
            isCancelled -> ExecuteResult.Cancelled(nativeResult?.logs ?: "")
            nativeResult == null -> ExecuteResult.Error(-1, "Native result is null", "")
            nativeResult.code == 0 -> ExecuteResult.Success(nativeResult.logs)
            else -> ExecuteResult.Error(nativeResult.code, "ffmpeg_execute returned ${nativeResult.code}", nativeResult.logs)
        }
    }

    /**
     * 异步执行：通过协程调度到 Dispatchers.Default，不阻塞调用方
     */
    suspend fun executeAsync(
        command: String,
        durationUs: Long = 0L,
        onProgress: ((progress: Float, durationUs: Long, trackedTimeUs: Long) -> Unit)? = null
    ): ExecuteResult = withContext(Dispatchers.Default) {
        execute(command, durationUs, onProgress)
    }

    /**
     * 取消正在执行的命令
     */
    fun cancel() {
        // Set before the native cancel, so the when in execute already sees it once the native
        // call returns.
        isCancelled = true
        nativeCancel(nativeHandle)
    }

    /**
     * 释放底层 native 资源
     */
    fun release() {
        nativeRelease(nativeHandle)
    }

    // Native 层调用的代理 Listener
    private inner class NativeProgressListener(
        private val callback: ((Float, Long, Long) -> Unit)?
    ) {
        @Suppress("unused") // JNI 通过反射/签名调用
        fun onProgress(progress: Float, durationUs: Long, trackedTimeUs: Long) {
            // A null callback makes progress reports no-ops.
            callback?.invoke(progress, durationUs, trackedTimeUs)
        }
    }

    // 接收 native 层返回的复合结果
    @Suppress("unused")
    private class NativeResult(val code: Int, val logBytes: ByteArray) {
        /**
         * Decoded again from the raw bytes on every access, not cached.
         */
        val logs: String get() = String(logBytes, Charsets.UTF_8)
    }

    companion object {
        private const val TAG = "FFmpegCommandExecutor"

        init {
            FFmpegCommandExecutorNatives.loadLibrary("ffmpegdecoder")
        }
    }

    private fun nativeCreate(): Long = FFmpegCommandExecutorNatives.nativeCreate()
    private fun nativeRelease(handle: Long) = FFmpegCommandExecutorNatives.nativeRelease(handle)
    private fun nativeCancel(handle: Long) = FFmpegCommandExecutorNatives.nativeCancel(handle)
    private fun nativeExecute(
        handle: Long,
        command: String,
        durationUs: Long,
        autoOverwrite: Boolean,
        listener: NativeProgressListener
    ): NativeResult? =
        FFmpegCommandExecutorNatives.nativeExecute(handle, command, durationUs, autoOverwrite, listener) as NativeResult?
}
