/*
 * Disk cache of video frame bitmaps, stored as JPEG files whose names combine the MD5 of a base
 * key, the width and height, and a timestamp rounded down to the time tolerance. get and save both
 * call ensureInitialized, which scans the directory once on a single background daemon thread to
 * seed approximateCacheSize. save adds each write's size change to that total and queues trimCache
 * on the same thread once it passes maxCacheSize. fileExistenceCache is shared by all these paths
 * to skip disk checks. release shuts that thread down, so it should come after all get and save
 * calls.
 */
package com.pribelio.sdk.decoder

import android.graphics.Bitmap
import android.graphics.BitmapFactory

import com.pribelio.sdk.utils.Logger
import com.pribelio.sdk.utils.MD5Utils

import java.io.File
import java.io.FileOutputStream
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong
import java.util.concurrent.locks.ReentrantLock

/**
 * 视频图片生成器的缓存管理类
 * 
 * 负责管理图片缓存的读取、保存和清理
 */
class VideoImageGeneratorCache(
    var cacheDirectory: File? = null
) {
    

    /**
     * Upper bound compared with approximateCacheSize; when trimming, files are removed until the
     * total is at most 90% of this value.
     */
    var maxCacheSize: Long = 100 * 1024 * 1024 // 100MB
    
    // 时间容差（微秒），用于模糊匹配缓存
    var timeToleranceUs: Long = 500_000 // 0.5秒
    
    // MD5缓存，避免重复计算
    private val md5Cache = ConcurrentHashMap<String, String>()

    private val maintenanceExecutor = Executors.newSingleThreadExecutor { runnable ->
        Thread(runnable, "VideoImageGeneratorCache-Maintenance").apply { isDaemon = true }
    }
    
    // 上次清理缓存的时间
    private var lastTrimTime = 0L
    private val trimIntervalMs = 5000L // 5秒间隔清理
    private val fileExistenceCache = ConcurrentHashMap<String, Boolean>()
    private val isInitialized = AtomicBoolean(false)
    private val initLock = ReentrantLock()
    
    /**
     * 获取缓存文件
     * 
     * 使用模糊匹配，允许时间戳在容差范围内
     */
    fun get(baseKey: String, width: Int, height: Int, timeUs: Long): Bitmap? {
        ensureInitialized()
        val dir = cacheDirectory ?: return null
        if (!dir.exists()) return null
        
        // 计算缓存时间键（量化到容差范围）
        val cacheTimeUs = if (timeToleranceUs > 0) {
            (timeUs / timeToleranceUs) * timeToleranceUs
        } else {
            timeUs
        }
        
        // Timestamps share a file when they round to the same multiple of the tolerance: with
        // tolerance 500_000, 1_750_000 becomes 1_500_000, so any request from 1.5 s up to just
        // under 2.0 s reads the same file.
        val cacheFile = getCacheFile(dir, baseKey, width, height, cacheTimeUs)
        val cacheFileName = cacheFile.name
        
        // 使用缓存避免频繁的文件系统调用
        val exists = fileExistenceCache.getOrPut(cacheFileName) { cacheFile.exists() }
        
        // A cached false returns at once without touching the disk. It is replaced only when save
        // writes the same name or when the whole map is cleared.
        if (!exists) return null
        
        // A cached true is checked again, because trimming or outside deletion may have removed
        // the file.
        if (cacheFile.exists()) {
            val bitmap = decodeBitmapFromFile(cacheFile)
            if (bitmap != null) {
                // 缓存命中后异步更新时间戳
                maintenanceExecutor.execute {
                    try {
                        cacheFile.setLastModified(System.currentTimeMillis())
                    } catch (_: Exception) {
                       
                    }
                }
                return bitmap
            }
        }
        
        // 缓存文件不存在或解码失败，标记为不存在
        fileExistenceCache[cacheFileName] = false
        
        return null
    }
    
    /**
     * 保存到缓存
     */
    fun save(baseKey: String, width: Int, height: Int, timeUs: Long, bitmap: Bitmap) {
        ensureInitialized()
        val dir = cacheDirectory ?: return
        if (!dir.exists()) {
            dir.mkdirs()
        }
        
        // 计算缓存时间键
        val cacheTimeUs = if (timeToleranceUs > 0) {
            (timeUs / timeToleranceUs) * timeToleranceUs
        } else {
            timeUs
        }
        
        val cacheFile = getCacheFile(dir, baseKey, width, height, cacheTimeUs)
        
        // 保存 Bitmap 到文件并精确计算大小变化
        val oldFileSize = if (cacheFile.exists()) cacheFile.length() else 0L
        // The old length is read before overwriting so that only the difference is added to the
        // running total.
        val newFileSize = saveBitmapToCache(bitmap, cacheFile)
        
        // A result of zero means the write failed (or produced an empty file), so the total and
        // the existence map are left alone.
        if (newFileSize > 0) {
            // 准确更新缓存大小（减去旧文件，加上新文件）
            if (oldFileSize > 0) {
                // For example, replacing a 40 KB file with a 55 KB one adds 15 KB.
                approximateCacheSize.addAndGet(newFileSize - oldFileSize)
            } else {
                approximateCacheSize.addAndGet(newFileSize)
            }
            
            // 更新文件存在性缓存
            fileExistenceCache[cacheFile.name] = true
            
            // 检查是否需要清理缓存（带时间间隔限制）
            scheduleTrimIfNeeded()
        }
    }
    
    /**
     * 生成缓存键
     */
    private fun getCacheFile(dir: File, baseKey: String, width: Int, height: Int, timeUs: Long): File {
        val baseMd5 = md5Cached(baseKey)
        // Width and height are part of the name, so the same key and time at two sizes are stored
        // as separate files.
        val fileName = CACHE_VERSION + "_" + baseMd5 + "_" + width + "x" + height + "_" + timeUs
        return File(dir, fileName)
    }

    private val approximateCacheSize = AtomicLong(0L)
    private val trimLock = ReentrantLock()

    private fun scheduleTrimIfNeeded() {
        val now = System.currentTimeMillis()
        // A trim is queued only when the total is over the limit and more than 5 s have passed
        // since the last trim. lastTrimTime is read here without the lock, and trimCache checks it
        // again.
        if (approximateCacheSize.get() > maxCacheSize && now - lastTrimTime > trimIntervalMs) {
            maintenanceExecutor.execute { trimCache() }
        }
    }

    /**
     * 释放缓存管理器引用的资源（MD5 缓存、后台线程池等）
     */
    fun release() {
        // Entries removed here are rebuilt as needed, but the executor cannot be restarted.
        md5Cache.clear()
        fileExistenceCache.clear()
        maintenanceExecutor.shutdown()
    }
    
    // ===== 私有辅助方法 =====
    
    /**
     * 带缓存的MD5计算
     */
    private fun md5Cached(text: String): String {
        // Grows by one entry for each distinct baseKey until release.
        return md5Cache.getOrPut(text) {
            MD5Utils.md5(text)
        }
    }
    
    /**
     * 从文件解码Bitmap
     */
    private fun decodeBitmapFromFile(file: File): Bitmap? {
        return try {
            // RGB_565 has no alpha channel, and neither does the JPEG written by
            // saveBitmapToCache.
            val options = BitmapFactory.Options().apply {
                // 使用RGB_565格式节省内存（质量略低但性能更好）
                inPreferredConfig = Bitmap.Config.RGB_565
                // 不缩放，保持原始尺寸
                inSampleSize = 1
            }
            BitmapFactory.decodeFile(file.absolutePath, options)
        } catch (e: Exception) {
            Logger.e("VideoImageGeneratorCache", "Failed to decode cache file", e)
            null
        }
    }
    
    /**
     * 保存Bitmap到缓存文件
     * @return 保存的文件大小（字节），失败返回0
     */
    private fun saveBitmapToCache(bitmap: Bitmap, cacheFile: File): Long {
        // The file length is read after use has closed the stream, so it counts all written bytes.
        return try {
            FileOutputStream(cacheFile).use { fos ->
                // 使用JPEG格式，质量90
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos)
                fos.flush() // 刷新输出流
            }
            val fileSize = cacheFile.length()
            fileSize
        } catch (e: Exception) {
            Logger.e("VideoImageGeneratorCache", "Failed to save cache file", e)
            0L
        }
    }
    

    
    /**
     * 清理缓存
     * 按最后修改时间删除最旧的文件，直到缓存大小降到上限的90%
     */
    private fun trimCache() {
        // The lock keeps two trims from running at the same time. Queued trims already run one at
        // a time on the single maintenance thread.
        trimLock.lock()
        try {
            val dir = cacheDirectory ?: return
            if (!dir.exists()) return
        
            // 检查时间间隔，避免频繁清理
            val now = System.currentTimeMillis()
            // Several trims may have been queued before the first one ran; this check turns the
            // later ones into no-ops.
            if (now - lastTrimTime < trimIntervalMs) return
            lastTrimTime = now
        
            val files = dir.listFiles() ?: return
        
            // 使用数据类存储文件信息，统一数据结构
            val fileInfos = ArrayList<FileInfo>()
            var totalSize = 0L
        
            // 收集文件信息
            for (fileItem in files) {
                try {
                    val fileSize = fileItem.length()
                    val lastModified = fileItem.lastModified()
                    fileInfos.add(FileInfo(fileItem, fileSize, lastModified))
                    totalSize += fileSize
                } catch (_: Exception) {
     
                }
            }
        
            // 如果总大小未超限，只更新缓存大小，避免不必要的排序
            if (totalSize <= maxCacheSize) {
                // Resets the running total to the measured size, correcting any drift in the
                // per-save estimates.
                approximateCacheSize.set(totalSize)
                return
            }
        
            // 按最后修改时间排序（旧的在前）
            if (fileInfos.size > 1) {
                fileInfos.sortBy { it.lastModified }
            }
        
            // 删除文件直到大小在限制内
            val targetSize = (maxCacheSize * 0.9).toLong() // 清理到90%容量
        
            // With a 100 MB limit the target is 90 MB: for 120 MB on disk, the oldest files are
            // deleted until the total is 90 MB or less.
            for (fileInfo in fileInfos) {
                if (totalSize <= targetSize) break
            
                try {
                    // If a delete fails, totalSize is left unchanged and the loop moves on to the
                    // next file.
                    if (fileInfo.file.delete()) {
                        totalSize -= fileInfo.size
                        // 从文件存在性缓存中移除
                        fileExistenceCache.remove(fileInfo.file.name)
                    }
                } catch (_: Exception) {
                }
            }
            

        
            // 更新缓存大小
            approximateCacheSize.set(totalSize)
        
            // 清理文件存在性缓存（防止内存泄漏）
            if (fileExistenceCache.size > 1000) {
                // Clears the whole map once it exceeds 1000 entries, which also drops cached false
                // entries.
                fileExistenceCache.clear()
            }
        
        } finally {
            trimLock.unlock()
        }
    }

    /**
     * 首次访问时在后台线程扫描缓存目录。
     */
    private fun ensureInitialized() {
        if (isInitialized.get()) return

        initLock.lock()
        try {
            if (isInitialized.get()) return
            // A null directory leaves the flag unset, so the check runs again on the next call.
            val dir = cacheDirectory ?: return
            if (!dir.exists()) {
                // A missing directory counts as initialized with a total of zero.
                isInitialized.set(true)
                return
            }

            // isInitialized is set in finally, so even a failed scan marks the cache as
            // initialized.
            maintenanceExecutor.execute {
                try {
                    initializeCacheState(dir)
                } catch (e: Exception) {
                    Logger.e("VideoImageGeneratorCache", "Failed to initialize cache state", e)
                } finally {
                    isInitialized.set(true)
                }
            }
        } finally {
            initLock.unlock()
        }
    }

    private fun initializeCacheState(dir: File) {
        val files = dir.listFiles() ?: return
        var totalSize = 0L
        val visitedFiles = LinkedHashSet<String>()

        for (file in files) {
            try {
                // Only regular files are counted. At most 500 names are added to the existence map
                // so a large directory does not fill it.
                if (!file.isFile) continue
                val size = file.length()
                totalSize += size
                visitedFiles.add(file.name)
                if (fileExistenceCache.size < 500) {
                    fileExistenceCache[file.name] = true
                }
            } catch (_: Exception) {
            }
        }

        approximateCacheSize.set(totalSize)
        // The trim is queued on the same single thread, so it runs after this scan finishes.
        if (totalSize > maxCacheSize) {
            scheduleTrimIfNeeded()
        }
    }

    companion object {
        /**
         * The version is the first part of every file name. The scan and trimCache still count and
         * may delete files with other prefixes.
         */
        private const val CACHE_VERSION = "v5"
    }
}
