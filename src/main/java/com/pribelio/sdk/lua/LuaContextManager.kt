/*
 * Keeps one initialized LuaContext per script path and keeps the summed texture-uniform bytes of
 * all cached contexts near a fixed budget by evicting the least recently used ones. getContext,
 * which is synchronized, advances a shared tick and stamps the requested path before the lookup,
 * so that path is always the newest. After a cache hit or a fresh insert it calls evictOverBudget,
 * which never evicts the requested path. releaseAll releases every context and the shared face
 * driver, while clearCache only drops the references and releases nothing.
 */
package com.pribelio.sdk.lua

import com.pribelio.sdk.utils.Logger
import com.pribelio.sdk.vision.FaceEffectDriver
import java.io.File
import java.util.concurrent.ConcurrentHashMap

object LuaContextManager {
    private val contextCache = ConcurrentHashMap<String, LuaContext>()

    // 纹理预算：所有 LuaContext 的纹理 uniform 字节累计超标时，按 LRU 释放"久未使用"的 LuaContext。
    private val lastUse = ConcurrentHashMap<String, Long>()
    private var useTick = 0L
    /**
     * The budget is 24 × 4 × 1024 × 1024 = 100,663,296 bytes, or 96 MiB.
     */
    private const val TEXTURE_BUDGET_BYTES = 24L * 4L * 1024L * 1024L
    private const val ACTIVE_TICK_WINDOW = 8L  // 近期用过的不驱逐

    private fun evictOverBudget(keep: String) {
        var total = contextCache.values.sumOf { it.effectAPI.textureUniformBytes() }
        if (total <= TEXTURE_BUDGET_BYTES) return
        // 按 lastUse 升序(最久未用优先),排除本次正在用的 keep
        val candidates = contextCache.keys.filter { it != keep }.sortedBy { lastUse[it] ?: 0L }
        for (path in candidates) {
            if (total <= TEXTURE_BUDGET_BYTES) break
            // Candidates are sorted oldest first, so once one has been used within the window, all
            // the remaining ones have been too. For example, with useTick 20 and lastUse 13 the
            // gap is 7, which is below 8, so the loop stops and the cache may stay over budget.
            if (useTick - (lastUse[path] ?: 0L) < ACTIVE_TICK_WINDOW) break  // 其余都是近期用过的,不逐
            val ctx = contextCache.remove(path) ?: continue
            total -= ctx.effectAPI.textureUniformBytes()
            try { ctx.release() } catch (e: Exception) { Logger.e("LuaContextManager", "Error releasing evicted context", e) }
            lastUse.remove(path)
        }
    }

    @Synchronized
    fun getContext(path: String): LuaContext? {
        useTick++
        lastUse[path] = useTick
        val cached = contextCache[path]
        if (cached != null) { evictOverBudget(path); return cached }

        return try {
            val file = File(path)
            if (file.exists()) {
                val ctx = LuaContext(path)
                // If init fails, the half-built context is released and the exception is rethrown
                // to the outer catch, which logs it and returns null, so nothing is cached.
                try { ctx.init() } catch (e: Exception) {
                    try { ctx.release() } catch (re: Exception) { Logger.e("LuaContextManager", "Error releasing failed context", re) }
                    throw e
                }
                contextCache[path] = ctx
                evictOverBudget(path)
                ctx
            } else {
                Logger.e("LuaContextManager", "Lua script not found: $path")
                null
            }
        } catch (e: Exception) {
            Logger.e("LuaContextManager", "Failed to initialize LuaContext for $path", e)
            null
        }
    }

    fun clearCache() {
        contextCache.clear()
        lastUse.clear()
    }

    fun releaseAll() {
        contextCache.values.forEach {
            try { it.release() } catch (e: Exception) { Logger.e("LuaContextManager", "Error releasing context", e) }
        }
        contextCache.clear()
        lastUse.clear()
        try { FaceEffectDriver.releaseShared() } catch (t: Throwable) { Logger.e("LuaContextManager", "Error releasing FaceEffectDriver", t) }
    }
}
