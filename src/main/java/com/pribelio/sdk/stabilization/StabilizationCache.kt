/*
 * Parses and validates a binary cache of per-frame correction matrices and answers matrix lookups
 * by time. parse reads the whole file off the main thread and checks the header fields, the exact
 * length, the source file's size, strictly increasing timestamps and a finite, invertible matrix
 * for each frame; any mismatch or exception gives null. request delegates to
 * StabilizationCacheStore for a Reference that wraps a FutureTask, and load blocks on it. matrixAt
 * then binary-searches the timestamps for the nearest entry.
 */
package com.pribelio.sdk.stabilization

import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.concurrent.FutureTask
import kotlin.math.abs

/**
 * 单条稳定轨的**逐帧矫正矩阵**内容(缓存文件格式的纯内存解析结果)。
 *
 * 渲染端「找当前时间的矩阵」是二分查表的 O(log n),无逐帧计算。
 *
 * 二进制格式(均为 Little Endian):
 * ```
 * 文件头(32 字节):
 *   [0..3]   INT32   魔数 (0x31545356)
 *   [4..7]   INT32   格式版本 (当前 = 1)
 *   [8..11]  INT32   宽 (32..16384)
 *   [12..15] INT32   高 (32..16384)
 *   [16..19] INT32   档位 (1..3)
 *   [20..23] INT32   帧数据条数 frameCount (1..1000000)
 *   [24..31] INT64   源素材文件的字节数
 * 帧区(frameCount 条,每条 80 字节):
 *   [0..7]   Float64    时间戳(秒,严格递增)
 *   [8..79]  9×Float64  3×3 矫正矩阵(须可逆)
 * ```
 *
 * 首帧之前取第 0 帧,末帧之后取末帧;文件损坏/校验不符返回 null。
 */
class StabilizationCache private constructor(
    val width: Int,
    val height: Int,
    val quality: Int,
    private val timestamps: DoubleArray,  // 各矫正矩阵的时间戳(秒)
    private val matrices: Array<FloatArray>  // 各帧的 3×3 矫正矩阵(9 个 float)
) {
    /**
     * 异步消费句柄。
     *
     * [await] 阻塞等到结果;主线程上在冷态下不可阻塞,先 [isReady] 后 [peek]。
     */
    class Reference internal constructor(private val result: java.util.concurrent.FutureTask<StabilizationCache?>) {
        /** 是否已就绪([await] 不再阻塞)。 */
        fun isReady(): Boolean = result.isDone

        /** 阻塞直到解析就绪;失败为 null。冷态在主线程上调用会抛 IllegalStateException。 */
        fun await(): StabilizationCache? {
            // Blocking is allowed only when the task is already done or the caller is off the main
            // thread; otherwise check throws IllegalStateException.
            check(isReady() || android.os.Looper.myLooper() != android.os.Looper.getMainLooper()) {
                "A cold stabilization cache must not block the main thread"
            }
            return try {
                result.get()
            } catch (e: java.util.concurrent.ExecutionException) {
                null
            } catch (e: InterruptedException) {
                // Restores the interrupt flag that get cleared, so callers can still observe it.
                Thread.currentThread().interrupt()
                null
            }
        }

        /** 就绪则返回缓存,否则 null——主线程友好。 */
        fun peek(): StabilizationCache? = if (isReady()) await() else null
    }

    val frameCount: Int get() = timestamps.size

    /** 指向本实例、已完成的句柄。 */
    val reference: Reference by lazy {
        // The task just returns this instance and is run immediately, so isReady is true and await
        // never blocks on this handle.
        val task = FutureTask<StabilizationCache?> { this@StabilizationCache }
        task.run()
        Reference(task)
    }

    /** 二分查找时间上最近的矫正矩阵(距离相等时取前一条)。 */
    internal fun matrixAt(positionUs: Long): FloatArray {
        // Microseconds are converted to seconds to match the stored timestamps, so 1_500_000
        // becomes 1.5.
        val t = positionUs / 1_000_000.0
        var lo = 0
        var hi = timestamps.size
        while (lo < hi) {
            // Lower-bound search: lo ends at the first timestamp that is not less than t.
            val mid = (lo + hi) ushr 1
            if (timestamps[mid] < t) lo = mid + 1 else hi = mid
        }
        // With timestamps 0.0, 0.1 and 0.2, t = 0.14 gives lo = 2, and since 0.04 <= 0.06 the
        // index is 1. t = 0.5 gives lo = 3, the size, so the index is 2. t = -1 gives lo = 0 and
        // index 0.
        val index = when {
            lo == timestamps.size -> lo - 1
            lo > 0 && (t - timestamps[lo - 1]) <= (timestamps[lo] - t) -> lo - 1
            else -> lo
        }
        return matrices[index]
    }

    companion object {
        /**
         * 请求解析缓存文件,返回可查询/等待结果的句柄。
         */
        @JvmStatic
        @JvmOverloads
        fun request(path: String?, source: String, fingerprint: String = "", quality: Int = 0): Reference?  =
            StabilizationCacheStore.request(path, source, fingerprint, quality)

        /** [request] 的同步便捷版:阻塞直到就绪。 */
        @JvmStatic
        @JvmOverloads
        fun load(path: String?, source: String, fingerprint: String = "", quality: Int = 0): StabilizationCache? =
            request( path, source, fingerprint,  quality)?.await()

        /** 在当前(非主)线程同步解析+校验指定缓存文件。失败返回 null。 */
        internal fun parse(path: String, source: String): StabilizationCache? {
            check(android.os.Looper.myLooper() != android.os.Looper.getMainLooper())
            
            // An empty path means there is no cache, and null is returned without touching the
            // file system.
            if (path.isEmpty()) return null
            return try {
                val cacheFile = File(path)
                val sourceFile = File(source)
                // Rejects the file before reading it when the source is missing or the cache
                // length lies outside 112..80,000,032 bytes, which is one to maxFrames frames.
                if (!sourceFile.isFile || cacheFile.length() !in (headerBytes + frameBytes).toLong()..(headerBytes + frameBytes * maxFrames).toLong()) return null
                val buffer = ByteBuffer.wrap(cacheFile.readBytes()).order(ByteOrder.LITTLE_ENDIAN)
                // The first int must be the magic number and the second the format version 1; each
                // relative read advances the position through the header.
                if (buffer.int != magic || buffer.int != 1) return null
                val w = buffer.int; val h = buffer.int; val q = buffer.int
                val count = buffer.int
                // The length must match exactly: with count 10, the buffer must be 32 + 80 * 10 =
                // 832 bytes.
                if (w !in 32..16384 || h !in 32..16384 || q !in 1..3 || count !in 1..maxFrames ||
                    buffer.long != sourceFile.length() || buffer.limit() != headerBytes + frameBytes * count) return null
                val times = DoubleArray(count)
                val mats = Array(count) { i ->
                    val t = buffer.double
                    times[i] = t
                    // require throws IllegalArgumentException, which the outer catch turns into
                    // null.
                    require(t.isFinite() && (i == 0 || times[i] > times[i-1]))
                    val m = DoubleArray(9) { val v = buffer.double; require(v.isFinite()); v }
                    // 矩阵须可逆
                    val det = m[0] * (m[4] * m[8] - m[5] * m[7]) - m[1] * (m[8] * m[3] - m[5] * m[6]) +
                        m[2] * (m[3] * m[7] - m[4] * m[6])
                    // The determinant is a cofactor expansion along the first row, and a magnitude
                    // under 1e-12 counts as singular.
                    require(abs(det) >= 1e-12)
                    // The value is checked again after narrowing, because a finite double beyond
                    // float range becomes infinite.
                    FloatArray(9) { val v = m[it].toFloat(); require(v.isFinite()); v }
                }
                StabilizationCache(w, h, q, times, mats)
            } catch (_: Exception) {
                null
            }
        }

        private const val magic = 0x31545356
        private const val headerBytes = 32
        private const val frameBytes = 80
        private const val maxFrames = 1_000_000

    }
}
