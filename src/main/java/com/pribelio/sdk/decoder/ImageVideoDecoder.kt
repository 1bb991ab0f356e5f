/*
 * Presents one still image, or a list of images shown in turn, as a video track backed by one
 * reused texture. initialize only sets a flag; decodeFrame picks the image for the stored seek
 * time, decodes it downsampled to fit maxTextureSize, and uploads it only when the index has
 * changed. Duration and frame rate are derived from frameInterval, not read from the files.
 */
package com.pribelio.sdk.decoder

import android.graphics.BitmapFactory
import com.pribelio.sdk.core.AlphaMode
import com.pribelio.sdk.core.DefaultVideoFrame
import com.pribelio.sdk.core.RenderEngine
import com.pribelio.sdk.core.RenderSize
import com.pribelio.sdk.core.VideoFrame
import com.pribelio.sdk.utils.Logger
import java.io.IOException

/**
 * 静态图片解码器，用于将图片作为视频轨道处理
 * 实现 VideoDecoder 接口，但图片不需要真正的解码
 *
 * 支持：
 * - 采样加载避免 OOM（通过 maxTextureSize 约束）
 */
class ImageVideoDecoder(
    private val renderEngine: RenderEngine,
    private val paths: List<String>,
    private val frameInterval: Long,
    private val maxTextureSize: RenderSize? = null
) : VideoDecoder {

    /** 兼容单图构造 */
    constructor(
        renderEngine: RenderEngine,
        imagePath: String
    ) : this(renderEngine, listOf(imagePath), 0)

    private val imagePath = paths.firstOrNull() ?: ""

    private var width = 0
    private var height = 0
    private var textureId = 0
    private var initialized = false
    /**
     * Each image lasts frameInterval µs, so 4 images at 500,000 give 2,000,000; the single-image
     * constructor passes 0, which gives a duration of 0.
     */
    private val fakeDuration = paths.size * frameInterval
    /**
     * Computed as 1,000,000 / frameInterval, so 40,000 µs gives 25; the value is 30 when
     * frameInterval is 0.
     */
    private val fakeFrameRate = if (frameInterval > 0) (1000_000f / frameInterval).toInt() else 30

    private var alphaMode = AlphaMode.OPAQUE
    private var currentPathIndex: Int = -1
    private var currentSeekTime: Long = 0L

    /**
     * 计算采样率，将图片限制在 maxTextureSize 内
     */
    private fun computeInSampleSize(origWidth: Int, origHeight: Int, maxWidth: Int, maxHeight: Int): Int {
        var inSampleSize = 1
        // Doubles until both sides fit, capped at 256: fitting 4000×3000 into 1920×1080 goes 1,
        // then 2 (2000 is still too wide), then 4 (1000×750).
        while (origWidth / inSampleSize > maxWidth || origHeight / inSampleSize > maxHeight) {
            inSampleSize *= 2
            if (inSampleSize >= 256) break
        }
        return inSampleSize
    }

    private fun loadTexture(path: String) {
        // Step 1: 获取原始尺寸
        val boundsOpts = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        // Reads only the header, filling outWidth and outHeight without allocating pixels.
        BitmapFactory.decodeFile(path, boundsOpts)
        val origWidth = boundsOpts.outWidth
        val origHeight = boundsOpts.outHeight

        // Step 2: Bitmap 解码阶段采样（关键：避免一次性持有原图导致 OOM）
        val sampleSize = if (maxTextureSize != null && origWidth > 0 && origHeight > 0) {
            computeInSampleSize(origWidth, origHeight, maxTextureSize.width, maxTextureSize.height)
        } else 1

        val decodeOpts = BitmapFactory.Options().apply { inSampleSize = sampleSize }
        val bitmap = BitmapFactory.decodeFile(path, decodeOpts)
            ?: throw IOException("Failed to load image: $path")

        // 保留原始尺寸，纹理实际尺寸可能小于原图（缩小采样时）
        width = if (origWidth <= 0) bitmap.width else origWidth
        height = if (origHeight <= 0) bitmap.height else origHeight
        // width and height stay at the original size and are what decodeFrame reports as
        // textureWidth and textureHeight, even when the uploaded bitmap is smaller.
        val texWidth = bitmap.width
        val texHeight = bitmap.height

        alphaMode = when {
            !bitmap.hasAlpha() -> AlphaMode.OPAQUE
            bitmap.isPremultiplied -> AlphaMode.PREMULTIPLIED
            else -> AlphaMode.STRAIGHT
        }

        // Step 3: 纹理上传
        if (textureId == 0) {
            textureId = renderEngine.createTextureFromBitmap(bitmap)
        } else {
            renderEngine.updateTextureFromBitmap(textureId, bitmap)
        }

        Logger.d("ImageVideoDecoder", "Loaded image: $path, original=${width}x${height}, texture=${texWidth}x${texHeight}, sampleSize=$sampleSize, tex=$textureId")
        bitmap.recycle()
    }

    override fun decodeFrame(shouldRender: (presentationTimeUs: Long) -> Boolean): VideoFrame? {
        if (!initialized) initialize()
        // Cycles through the images: with an interval of 500,000, 3 paths and a seek of 1,700,000,
        // the index is 3 % 3 = 0; a single path or a zero interval always uses index 0.
        val index: Int = if (paths.size > 1 && frameInterval > 0) {
            (currentSeekTime / frameInterval).toInt() % paths.size
        } else {
            0
        }
        // Reloads only on a new index or after release zeroed the texture; currentPathIndex
        // updates only after a successful load.
        if (textureId == 0 || index != currentPathIndex) {
            try {
                val path = paths[index]
                loadTexture(path)
                currentPathIndex = index
            } catch (e: Exception) {
                Logger.e("ImageVideoDecoder", "Failed to load texture for index $index", e)
                return null
            }
        }
        return DefaultVideoFrame(
            textureId = textureId,
            textureWidth = width,
            textureHeight = height,
            presentationTimeStamp = currentSeekTime,
            alphaMode = alphaMode
        )
    }

    override val isStatic: Boolean
        get() = true

    /**
     * Reads only the first path's header on each call, independent of initialize; an unreadable
     * image yields null.
     */
    override val videoInfo: VideoDecoder.VideoInfo? get() {
        val opts = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(imagePath, opts)
        val w = opts.outWidth
        val h = opts.outHeight
        if (w <= 0 || h <= 0) return null
        return VideoDecoder.VideoInfo(
            w,
            h,
            fakeDuration,
            fakeFrameRate
        )
    }

    override fun initialize() {
        // 图片解码无需特殊初始化
        initialized = true
    }

    override fun seekTo(timeUs: Long, mode: Int) {
        // Stored as given, with no clamping; the image changes on the next decodeFrame.
        currentSeekTime = timeUs
    }

    /**
     * True only for the texture this decoder currently holds, and never after release.
     */
    override fun isTextureValid(texId: Int): Boolean = texId == textureId && textureId != 0

    override fun recycleTexture(texId: Int, width: Int, height: Int) {
        // 图片使用单一固定纹理，由 release() 统一回收，无需特殊回收逻辑
    }

    override fun release() {
        if (textureId != 0) {
            renderEngine.deleteTexture(textureId)
            textureId = 0
        }
        // The next decodeFrame reinitializes and, with textureId back at 0, reloads the current
        // image.
        initialized = false
    }
}
