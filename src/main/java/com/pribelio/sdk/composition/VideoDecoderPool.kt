package com.pribelio.sdk.composition

import com.pribelio.sdk.utils.Logger

/**
 * 按 LRU 顺序管理存活 decoder 的池。
 *
 * 存活数量达到 [maxAlive] 时，acquire 新 decoder 前会驱逐最旧的非 in-flight decoder
 * （[PooledVideoDecoder.isInFlight]）。
 */
class VideoDecoderPool(val maxAlive: Int = 6) {

    private val alive = LinkedHashSet<PooledVideoDecoder>()  // LRU 顺序：头部最老，尾部最新
    private val lock = Any()

    // 供 decoder 初始化串行化使用的锁
    internal val initSerializationLock = Object()

    // codec init 次数统计（按 path 累计），用于检测同一源反复 re-init
    private val initCountByPath = HashMap<String, Int>()

    /**
     * @param target 即将被 acquire 的 decoder。若已在 alive 集合内（重复 acquire），跳过 evict。
     */
    fun beforeAcquire(target: PooledVideoDecoder) {
        val evicted = mutableListOf<PooledVideoDecoder>()
        synchronized(lock) {
            // LinkedHashSet keeps first-insertion order, so a remove followed by a re-add is what
            // moves a repeat acquire to the tail.
            if (alive.remove(target)) {
                // 已在池中：移到尾部（最近使用）
                alive.add(target)
                return
            }
            // 容量检查：需先 evict（alive.size - maxAlive + 1）个再加 target
            if (alive.size >= maxAlive) {
                // Evicts just enough for the target to fit. For example, with maxAlive 6 and alive
                // 6, one is evicted and the pool ends at 6.
                var toEvict = alive.size - maxAlive + 1
                val it = alive.iterator()
                while (it.hasNext() && toEvict > 0) {
                    val candidate = it.next()
                    // 跳过 in-flight 的 decoder，避免 evict 正在使用的 instance
                    if (!candidate.isInFlight()) {
                        it.remove()
                        evicted.add(candidate)
                        toEvict--
                    }
                }
                // When every candidate is in flight, the pool grows past maxAlive. The +1 counts
                // the target that is added next.
                if (toEvict > 0) {
                    Logger.w("VideoExporter",
                        "Decoder pool overshoot: $toEvict in-flight decoder(s) spared " +
                        "from evict (alive=${alive.size + 1}/$maxAlive)")
                }
            }
            alive.add(target)
        }
        // 在锁外释放被 evict 的 decoder
        for (victim in evicted) {
            Logger.i(
                "VideoExporter",
                "Decoder pool LRU evict: ${victim.path.substringAfterLast('/').takeLast(40)}"
            )
            victim.evictUnderlying()
        }
    }

    /** acquire 后回调，记录当前池占用。 */
    fun afterAcquire(target: PooledVideoDecoder) {
        val size = synchronized(lock) { alive.size }
        Logger.i(
            "VideoExporter",
            "Decoder pool acquire: ${target.path.substringAfterLast('/').takeLast(40)} (alive=$size/$maxAlive)"
        )
    }

    /**
     * 报告某 path 的 codec 首次/重新 init，触发统计。若同 path re-init 频繁（≥3 次）打印告警。
     */
    internal fun recordInit(path: String) {
        val n = synchronized(lock) {
            // Counts are never reset, not even by releaseAll, so every init from the third one
            // onward warns.
            val cnt = (initCountByPath[path] ?: 0) + 1
            initCountByPath[path] = cnt
            cnt
        }
        if (n >= 3) {
            Logger.w(
                "VideoExporter",
                "⚠️ Decoder thrashing: ${path.substringAfterLast('/').takeLast(40)} re-init #$n times " +
                "(pool maxAlive=$maxAlive 可能太小或该源 sync-frame 稀疏)"
            )
        }
    }

    /** evict 所有 alive decoder 并清空池。 */
    fun releaseAll() {
        val toRelease: List<PooledVideoDecoder>
        synchronized(lock) {
            toRelease = alive.toList()
            alive.clear()
        }
        for (r in toRelease) {
            r.evictUnderlying()
        }
    }

    /** 从池中摘除 decoder（不释放）。 */
    fun remove(target: PooledVideoDecoder) {
        synchronized(lock) {
            // The caller keeps ownership, and the decoder is not released.
            alive.remove(target)
        }
    }
}
