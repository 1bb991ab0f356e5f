/*
 * Packs glyph images into one RGBA OpenGL texture and returns GlyphMetadata with each placed
 * glyph's UV rectangle and metrics. getGlyph asks a per-font NativeSDFGenerator for a size-96
 * distance field, through a shared LRU cache capped by byte size. When the character is an emoji,
 * the font is the fallback sentinel, or SDF generation fails, it draws the code point with an
 * Android Paint instead. Glyphs fill rows left to right; once one no longer fits in height,
 * overflowed is set and reset must be called. The companion's warm functions pre-fill the shared
 * cache from a worker thread.
 */
package com.pribelio.sdk.subtitle

import android.graphics.Color
import com.pribelio.sdk.opengl.OpenGLHelper
import com.pribelio.sdk.utils.Logger

class GlyphAtlas(
    private val glHelper: OpenGLHelper,
    private val fontPath: String,
    val width: Int = 2048,
    val height: Int = 2048
) {
    var textureId: Int = 0
        private set
    /**
     * Row-packing cursor: currentX and currentY are the top-left of the next free slot, and
     * rowHeight is the tallest glyph in the current row, which sets where the next row starts.
     */
    private var currentX: Int = 0
    private var currentY: Int = 0
    private var rowHeight: Int = 0
    /**
     * Used both as the gap between glyphs and as the gap between rows; equals SDF_SPREAD.
     */
    private val PADDING = 12 // 增加padding以容纳SDF的spread
    /**
     * Holds only glyphs already uploaded into this texture; reset and release clear it.
     */
    private val cache = mutableMapOf<String, GlyphMetadata>() // 文本包含glyphId维度的唯一key
    
    /**
     * failedFonts remembers fonts whose init failed, so generatorFor does not retry them until
     * release.
     */
    private val generators = HashMap<String, NativeSDFGenerator>()
    private val failedFonts = HashSet<String>()
    /**
     * Stays true until reset(), even if a later, shorter glyph would still fit.
     */
    var overflowed = false // 图集是否已满
        private set

    init {
        textureId = glHelper.createTexture(width, height)
        // 初始化空白纹理
        val dummyData = java.nio.ByteBuffer.allocateDirect(width * height * 4)
        android.opengl.GLES20.glBindTexture(android.opengl.GLES20.GL_TEXTURE_2D, textureId)
        android.opengl.GLES20.glTexImage2D(android.opengl.GLES20.GL_TEXTURE_2D, 0, android.opengl.GLES20.GL_RGBA,
            width, height, 0, android.opengl.GLES20.GL_RGBA, android.opengl.GLES20.GL_UNSIGNED_BYTE, dummyData)
        android.opengl.GLES20.glBindTexture(android.opengl.GLES20.GL_TEXTURE_2D, 0)
        
        // Creates the main font's generator up front; a failure only lands in failedFonts.
        generatorFor(fontPath)
    }
    
    /**
     * 使用Android原生 Paint + Canvas 生成位图字形。
     * 当 SDF 不可用时（emoji / 兜底字体 / SDF 生成失败）使用此路径。
     */
    private fun generateBitmapGlyph(codePoint: Int, fontSize: Int): NativeSDFGenerator.SDFResult? {
        if (codePoint <= 0 || !Character.isValidCodePoint(codePoint)) return null
        val chars = Character.toChars(codePoint)
        val str = String(chars)
        
        val textPaint = android.graphics.Paint(android.graphics.Paint.ANTI_ALIAS_FLAG).apply {
            this.textSize = fontSize.toFloat()
            this.color = Color.WHITE
        }
        
        val fm = textPaint.fontMetricsInt
        val bitmapWidth = textPaint.measureText(str).toInt().coerceAtLeast(1)
        // The bitmap is the advance width by the full line height, each at least 1 pixel; e.g.
        // top=-90 and bottom=25 give a height of 115.
        val bitmapHeight = (fm.bottom - fm.top).coerceAtLeast(1)
        if (bitmapWidth <= 0 || bitmapHeight <= 0) return null
        
        val bitmap = android.graphics.Bitmap.createBitmap(bitmapWidth, bitmapHeight, android.graphics.Bitmap.Config.ARGB_8888)
        val canvas = android.graphics.Canvas(bitmap)
        // fm.top is negative, so with top=-90 the baseline is row 90, which is also the returned
        // top bearing.
        val dy = -fm.top.toFloat()
        canvas.drawText(str, 0f, dy, textPaint)
        
        val byteBuffer = java.nio.ByteBuffer.allocateDirect(bitmapWidth * bitmapHeight * 4)
        // The raw pixels are copied out and then into a heap array, because SDFResult carries a
        // ByteArray.
        bitmap.copyPixelsToBuffer(byteBuffer)
        bitmap.recycle()
        
        byteBuffer.rewind()
        val bytes = ByteArray(bitmapWidth * bitmapHeight * 4)
        byteBuffer.get(bytes)
        
        return NativeSDFGenerator.SDFResult(
            buffer = bytes,
            width = bitmapWidth,
            height = bitmapHeight,
            left = 0,
            top = -fm.top,
            advance = bitmapWidth
        )
    }
    
    companion object {
        /** Sentinel 值：表示使用 Android 原生 Paint 渲染位图字形 */
        const val ANDROID_FALLBACK_FONT = "__android_native_fallback__"
        const val SDF_SPREAD = 12
        /**
         * getGlyph passes the literal 96, so keys built by the warm function match its lookups.
         */
        const val CANONICAL_SIZE = 96

        // 全局SDF结果缓存（多编辑共享，需要线程安全）
        private val globalSdfCache = LinkedHashMap<String, NativeSDFGenerator.SDFResult>(256, 0.75f, true)
        private var globalSdfCacheBytes: Long = 0L
        private const val SDF_CACHE_MAX_BYTES: Long = 32L * 1024 * 1024
        private val sdfCacheLock = Any()

        private fun sdfCacheGet(key: String): NativeSDFGenerator.SDFResult? = synchronized(sdfCacheLock) {
            globalSdfCache[key]
        }

        private fun sdfCachePut(key: String, value: NativeSDFGenerator.SDFResult) {
            synchronized(sdfCacheLock) {
                val old = globalSdfCache.put(key, value)
                if (old != null) {
                    globalSdfCacheBytes -= old.buffer.size
                }
                globalSdfCacheBytes += value.buffer.size
                // Evicts from the head until the total is under the cap but always keeps one
                // entry, and the new value, just moved to the tail, is never removed; e.g. 31 MiB
                // cached plus a new 2 MiB entry evicts the oldest entries until the total is at
                // most 32 MiB.
                val it = globalSdfCache.entries.iterator()
                while (globalSdfCacheBytes > SDF_CACHE_MAX_BYTES && globalSdfCache.size > 1) {
                    val e = it.next()
                    globalSdfCacheBytes -= e.value.buffer.size
                    it.remove()
                }
            }
        }

        /**
         * These maps are not locked, so the warm functions must be called from a single thread;
         * only the SDF cache is guarded.
         */
        private val warmGenerators = HashMap<String, NativeSDFGenerator>()
        private val warmFailedFonts = HashSet<String>()

        /**
         * Clearing warmFailedFonts means those fonts are retried; SDF entries already cached stay.
         */
        fun releaseWarmGeneratorsOnWorkerThread() {
            warmGenerators.forEach { (_, gen) -> gen.release() }
            warmGenerators.clear()
            warmFailedFonts.clear()
        }

        fun warmGlyphSdfOnWorkerThread(fontPath: String, glyphId: Int, codePoint: Int) {
            // Emoji and fallback-font glyphs are skipped because getGlyph draws them as bitmaps.
            if (isEmoji(codePoint) || fontPath == ANDROID_FALLBACK_FONT) return
            val key = "$fontPath#$glyphId#$CANONICAL_SIZE#$SDF_SPREAD"
            if (sdfCacheGet(key) != null) return
            if (warmFailedFonts.contains(fontPath)) return

            // The lambda is inline, so return exits the whole function without storing a generator
            // for a font that failed init.
            val gen = warmGenerators.getOrPut(fontPath) {
                val g = NativeSDFGenerator()
                if (!g.init(fontPath)) {
                    g.release()
                    warmFailedFonts.add(fontPath)
                    return
                }
                g
            }
            // A null result is not remembered, so the glyph is tried again on the next call.
            val sdf = gen.generateGlyphSDF(glyphId, codePoint, CANONICAL_SIZE, SDF_SPREAD) ?: return
            sdfCachePut(key, sdf)
        }
        
        /**
         * 判定是否为emoji字符
         */
        fun isEmoji(codePoint: Int): Boolean {
            // Any code point in these ranges takes the bitmap path whatever the font; e.g. U+2764
            // falls in 0x2700..0x27BF.
            return (codePoint in 0x1F600..0x1F64F) ||  // 表情
                    (codePoint in 0x1F300..0x1F5FF) ||  // 符号
                    (codePoint in 0x1F680..0x1F6FF) ||  // 交通
                    (codePoint in 0x1F900..0x1F9FF) ||  // 补充
                    (codePoint in 0x2600..0x26FF) ||    // 杂项符号
                    (codePoint in 0x2700..0x27BF) ||    // Dingbats
                    (codePoint in 0xFE00..0xFE0F) ||    // 变体选择符
                    (codePoint in 0x1F1E6..0x1F1FF)     // 区域指示符
        }
    }

    /**
     * 使用Native FreeType生成SDF
     */
    private fun generateSDF(
        fontPath: String,
        glyphId: Int,
        codePoint: Int,
        fontSize: Int
    ): NativeSDFGenerator.SDFResult? {
        // SDF 按字体路径 + glyphId 缓存（确保不同字体即使相同 glyphId 也不会命中错误 SDF）
        val key = "$fontPath#$glyphId#$fontSize#$SDF_SPREAD"
        // A cache hit needs no generator, so a glyph warmed earlier comes back even if this
        // instance's generator for that font failed.
        sdfCacheGet(key)?.let { return it }
        
        val gen = generatorFor(fontPath) ?: return null
        
        val t1 = System.currentTimeMillis()
        val sdfResult = gen.generateGlyphSDF(glyphId, codePoint, fontSize, SDF_SPREAD)
        val t2 = System.currentTimeMillis()
        Logger.i("SubtitlePerf", "SDF gen font=$fontPath glyph=$glyphId cp=$codePoint took ${t2-t1}ms")

        // Not cached here; getGlyph stores the bitmap fallback under the font key, so the SDF is
        // retried only after reset.
        if (sdfResult == null) {
            Logger.w("GlyphAtlas", "Failed to generate SDF for glyphId=$glyphId, fontSize=$fontSize")
            return null
        }
        
        sdfCachePut(key, sdfResult)
        Logger.d("GlyphAtlas", "Generated SDF for glyph $glyphId: ${sdfResult.width}x${sdfResult.height}, advance=${sdfResult.advance}")
        return sdfResult
    }

    /**
     * Memoizes both successes and failures per font path, so a bad font costs one init attempt.
     */
    private fun generatorFor(fontPath: String): NativeSDFGenerator? {
        generators[fontPath]?.let { return it }
        if (failedFonts.contains(fontPath)) return null

        val gen = NativeSDFGenerator()
        if (!gen.init(fontPath)) {
            Logger.e("GlyphAtlas", "Failed to initialize NativeSDFGenerator with font: $fontPath")
            gen.release()
            failedFonts.add(fontPath)
            return null
        }
        generators[fontPath] = gen
        return gen
    }

    /**
     * Returns cached metadata if the glyph is already in the texture; otherwise it renders,
     * uploads and caches it. Returns null if rendering fails or the atlas is full.
     */
    fun getGlyph(fontPath: String, glyphId: Int, codePoint: Int, size: Int): GlyphMetadata? {
        val isEmojiChar = isEmoji(codePoint)
        val isFallback = fontPath == ANDROID_FALLBACK_FONT

        // emoji / fallback 字符使用 codePoint 缓存键（同一 emoji 字符跨字体共享位图）
        // 非 emoji 字符使用 fontPath+glyphId 键
        val key = if (isEmojiChar || isFallback) "b#$codePoint" else "$fontPath#$glyphId"
        cache[key]?.let { return it }

        // STEP 1: 所有常规字符走 SDF 通道
        val normalGlyph = if (!isEmojiChar && !isFallback) {
            generateSDF(fontPath, glyphId, codePoint, fontSize = 96)
        } else null

        // STEP 2: SDF 失败 → Bitmap 兜底（彩色 emoji 专用字体 / fallback 字体）
        // bitmapMode: 0=SDF, 2=text bitmap, 1=color emoji bitmap
        var isBitmapFallback = false
        val glyphData = normalGlyph ?: run {
            // A regular glyph whose SDF failed is drawn by code point with the default typeface,
            // yet is cached under its font#glyph key.
            val bitmap = generateBitmapGlyph(codePoint, fontSize = 96)
            if (bitmap != null) {
                if (!isEmojiChar && !isFallback) {
                    Logger.w("GlyphAtlas", "SDF failed -> bitmap fallback by codePoint U+%04X (font=%s, glyph=%d)".format(codePoint, fontPath, glyphId))
                }
                isBitmapFallback = true
            }
            bitmap
        }
        
        if (glyphData == null) return null

        val glyphWidth = glyphData.width
        val glyphHeight = glyphData.height

        // 检查当前行是否有空间
        if (currentX + glyphWidth + PADDING > width) {
            currentX = 0
            currentY += rowHeight + PADDING
            rowHeight = 0
        }

        // 检查是否超出图集高度
        if (currentY + glyphHeight > height) {
            // 图集已满。延迟重建：返回 null
            overflowed = true
            Logger.w("GlyphAtlas", "Atlas full, will reset & rebuild next frame")
            return null
        }

        // 更新纹理
        android.opengl.GLES20.glBindTexture(android.opengl.GLES20.GL_TEXTURE_2D, textureId)
        // The alignment is set to 1 and restored to 4 after the upload, so other uploads on this
        // context keep the default.
        android.opengl.GLES20.glPixelStorei(android.opengl.GLES20.GL_UNPACK_ALIGNMENT, 1)
        
        // Set texture filtering and wrap parameters
        android.opengl.GLES20.glTexParameteri(android.opengl.GLES20.GL_TEXTURE_2D, android.opengl.GLES20.GL_TEXTURE_MIN_FILTER, android.opengl.GLES20.GL_LINEAR)
        android.opengl.GLES20.glTexParameteri(android.opengl.GLES20.GL_TEXTURE_2D, android.opengl.GLES20.GL_TEXTURE_MAG_FILTER, android.opengl.GLES20.GL_LINEAR)
        android.opengl.GLES20.glTexParameteri(android.opengl.GLES20.GL_TEXTURE_2D, android.opengl.GLES20.GL_TEXTURE_WRAP_S, android.opengl.GLES20.GL_CLAMP_TO_EDGE)
        android.opengl.GLES20.glTexParameteri(android.opengl.GLES20.GL_TEXTURE_2D, android.opengl.GLES20.GL_TEXTURE_WRAP_T, android.opengl.GLES20.GL_CLAMP_TO_EDGE)
        
        // SDF and bitmap data are both uploaded as RGBA, so every buffer must hold width*height*4
        // bytes.
        android.opengl.GLES20.glTexSubImage2D(
            android.opengl.GLES20.GL_TEXTURE_2D, 0,
            currentX, currentY, glyphWidth, glyphHeight,
            android.opengl.GLES20.GL_RGBA, android.opengl.GLES20.GL_UNSIGNED_BYTE, java.nio.ByteBuffer.wrap(glyphData.buffer)
        )
        android.opengl.GLES20.glPixelStorei(android.opengl.GLES20.GL_UNPACK_ALIGNMENT, 4)
        android.opengl.GLES20.glBindTexture(android.opengl.GLES20.GL_TEXTURE_2D, 0)

        // 计算 UV 坐标
        val u0 = currentX.toFloat() / width
        val v0 = currentY.toFloat() / height
        val u1 = (currentX + glyphWidth).toFloat() / width
        val v1 = (currentY + glyphHeight).toFloat() / height

        // bitmapMode: 0=SDF, 1=color emoji bitmap, 2=text bitmap
        val bitmapModeVal = when {
            !isBitmapFallback -> 0   // SDF 通道
            // Bitmaps from the fallback font or of non-emoji characters get 2; only emoji reached
            // through a regular font get 1.
            isFallback || !isEmojiChar -> 2  // 文本兜底位图
            else -> 1                        // 彩色 emoji 位图
        }
        
        val metadata = GlyphMetadata(
            u0, v0, u1, v1,
            width = glyphWidth,
            height = glyphHeight,
            bearingX = glyphData.left,
            bearingY = glyphData.top,
            advance = glyphData.advance,
            isEmoji = isBitmapFallback,
            bitmapMode = bitmapModeVal
        )

        cache[key] = metadata

        // 更新当前位置
        currentX += glyphWidth + PADDING
        rowHeight = maxOf(rowHeight, glyphHeight)

        return metadata
    }

    /**
     * The cursor, overflowed, the shared SDF cache and the warm generators are left untouched.
     */
    fun release() {
        if (textureId != 0) {
            glHelper.deleteTexture(textureId)
            textureId = 0
        }
        cache.clear()
        generators.values.forEach { it.release() }
        generators.clear()
        failedFonts.clear()
    }
    
    /**
     * 重置图集写入位置和缓存。
     * SDF 缓存不清除，重建时相同 glyphId 可直接复用已生成的数据。
     */
    fun reset() {
        // Generators and failedFonts are kept, and texture pixels are not cleared: new glyphs
        // overwrite old ones starting again from the top-left.
        cache.clear()
        currentX = 0
        currentY = 0
        rowHeight = 0
        overflowed = false
    }
}
