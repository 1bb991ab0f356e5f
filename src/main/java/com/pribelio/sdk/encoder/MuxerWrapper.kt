/*
 * Wraps an MPEG-4 MediaMuxer so several encoder threads can share it. Tracks are added until
 * expectedTrackCount is reached, which starts the muxer, and writers arriving earlier wait on the
 * shared lock until start or abort. Every method holds that same lock, so adds, writes, stop and
 * release never overlap. abort and release set the aborted flag and wake waiters so pending writes
 * are dropped. stop finalizes the file and records any failure in finalizeError, and release stops
 * if needed before freeing the muxer.
 */
package com.pribelio.sdk.encoder

import android.media.MediaFormat
import android.media.MediaMuxer
import com.pribelio.sdk.utils.Logger
import java.nio.ByteBuffer
import java.util.concurrent.atomic.AtomicBoolean

/**
 * 封装层：MediaMuxer 的线程安全包装 + track 注册管理 + EOF 后 stop
 * 管理音频/视频track注册和同步写入,当所有track都注册后自动开始muxing
 */
class MuxerWrapper(outputPath: String,private val expectedTrackCount: Int = 1) {

    private val muxer = MediaMuxer(outputPath,MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
    /**
     * Set only in start while lock is held and cleared only after a successful stop; writers poll
     * it in their wait loop.
     */
    private var isStarted = AtomicBoolean(false)
    private val isAborted = AtomicBoolean(false)
    private val lock = Object()
    /**
     * Counts successful addTrack calls; when it reaches expectedTrackCount, e.g. on the second
     * call with two tracks expected, the muxer starts.
     */
    private var trackCount = 0

    /**
     * finalize 阶段 muxer.stop() 失败的原因简短描述；非空视为输出文件不可用。
     */
    @Volatile
    var finalizeError: String? = null
        private set

    /**
    将track注册到muxer,当所有track都注册后自动开始muxing
     @Param format MediaFormat
     @return trackIndex
     */
    fun addTrack(format: MediaFormat): Int = synchronized(lock) {
        // Once started, any further call fails here, e.g. a third track when two were expected.
        if (isStarted.get()) {
            throw IllegalStateException("Muxer already started")
        }
        val trackIndex = muxer.addTrack(format)
        trackCount++
        Logger.d(TAG, "Added track index: $trackIndex, format: $format")

        //所有track都注册后自动开始muxing
        if (trackCount == expectedTrackCount) {
            start()
        }
        trackIndex
    }

    /**
     * Called only from addTrack while lock is held, which notifyAll requires.
     */
    private fun start() {
        Logger.d(TAG, "Starting muxer...")
        muxer.start();
        isStarted.set(true)
        (lock as Object).notifyAll() // 唤醒等待的写入线程
    }

    /**
     * 写入sample data到muxer，如果muxer还没有开始，会等待直到muxer开始muxing
     * 使用synchronized块确保writeSampleData和release不会同时执行，避免并发问题
     * 如果muxer已经停止，会捕获IllegalStateException并忽略，避免崩溃
     * @param trackIndex 轨道索引
     * @param byteBuffer 数据缓冲区
     * @param bufferInfo 数据缓冲区信息
     */
    fun writeSampleData(trackIndex: Int, byteBuffer: ByteBuffer, bufferInfo: android.media.MediaCodec.BufferInfo) {
        synchronized(lock) {
            // 等待muxer开始，或aborted
            while (!isStarted.get()) {
                if (isAborted.get()) {
                    Logger.w(TAG, "Aborted before muxer started, dropping sample")
                    return
                }
                try {
                    (lock as Object).wait(100) // 短超时，避免死锁
                } catch (e: InterruptedException) {
                    // Restores the interrupt status that catching InterruptedException cleared, so
                    // the caller can still observe it.
                    Thread.currentThread().interrupt()
                    Logger.w(TAG, "Interrupted waiting for muxer start, dropping sample")
                    return
                }
            }
            // 双重检查aborted（防止在等待后被 abort）
            if (isAborted.get()) return
            try {
                muxer.writeSampleData(trackIndex, byteBuffer, bufferInfo)
            } catch (e: IllegalStateException) {
                // muxer 已 stop, 优雅丢弃本次写入(不抛, 不 crash)
                Logger.w(TAG, "writeSampleData on stopped muxer, dropping sample")
            }
        }
    }

    /**
     * 停止muxer
     * 使用synchronized块确保stop和writeSampleData不会同时执行，避免并发问题
     * 如果muxer还没有开始，直接忽略，避免异常
     */
    fun stop() {
        synchronized(lock) {
            if (isStarted.get()) {
                try {
                    muxer.stop()
                    // Stays true when muxer.stop throws, so release tries stop once more before
                    // releasing.
                    isStarted.set(false)
                } catch (e: Exception) {
                    // finalize 阶段 muxer.stop() 失败 = 输出文件 MP4 不完整，记下错误
                    finalizeError = "muxer.stop 失败 ${e.javaClass.simpleName}: ${e.message}"
                    Logger.e(TAG, "Error stopping muxer: $finalizeError", e)
                }
            }
        }
    }

    /**
     * 释放资源
     * 使用synchronized块确保release不会和其他线程的writeSampleData(...)和stop()同时执行
     * 释放过程中的异常会被捕获并记录日志
     */
    fun release() {
        synchronized(lock) {
            isAborted.set(true)
            (lock as Object).notifyAll()
            try {
                if (isStarted.get()) {
                    // Calling stop while holding lock is allowed because JVM monitors are
                    // reentrant.
                    stop()
                }
                // An exception here is only logged; finalizeError records stop failures only.
                muxer.release()
            } catch (e: Exception) {
                Logger.e(TAG, "Error releasing muxer", e)
            }
        }
    }

    /**
     * 中断正在进行的写入操作
     */
    fun abort() {
        synchronized(lock) {
            // Unlike release, this keeps the muxer open, but every later write returns on the
            // aborted flag.
            isAborted.set(true)
            (lock as Object).notifyAll()  // 唤醒所有等待中的写入
        }
    }

    companion object {
        private const val TAG = "MuxerWrapper"
    }
}
