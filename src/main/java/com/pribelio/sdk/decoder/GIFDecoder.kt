/*
 * Plays a GIF as a looping video track by extracting each frame once to PNG files in a sibling
 * "<name>_cache" directory, then uploading the frame that matches the seek time into one reused
 * texture. initialize either reuses that cache, when meta.txt parses and the PNG count matches, or
 * decodes the GIF with GifDecoder and rewrites all frames plus metadata. seekTo only stores a
 * time; decodeFrame turns it into a frame index and reloads the texture only when the index
 * changes.
 */
package com.pribelio.sdk.decoder

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.pribelio.sdk.core.AlphaMode
import com.pribelio.sdk.core.DefaultVideoFrame
import com.pribelio.sdk.core.RenderEngine
import com.pribelio.sdk.core.VideoFrame
import com.pribelio.sdk.utils.Logger
import com.waynejo.androidndkgif.GifDecoder
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

class GIFDecoder(
    private val renderEngine: RenderEngine,
    private val gifPath: String
) : VideoDecoder {

    private var width: Int = 0
    private var height: Int = 0
    private var textureId: Int = 0
    private var initialized = false

    private var frameCount: Int = 0
    private var frameDurationMs: Int = 0
    /**
     * Total length in microseconds, frameCount × frameDurationMs × 1000; for example, 12 frames of
     * 80 ms give 960,000.
     */
    private var duration: Long = 0

    private val frameFiles = mutableListOf<File>()
    private var cacheDir: File? = null

    private var alphaMode = AlphaMode.OPAQUE

    private var currentFrameIndex: Int = -1
    private var currentSeekTime: Long = 0L

    private fun loadTexture(path: String) {
        val bitmap = BitmapFactory.decodeFile(path)
            ?: throw IOException("Failed to load image: $path")

        // Creates the texture on the first upload and then rewrites the same id, so one texture
        // serves every frame until release.
        if (textureId == 0) {
            textureId = renderEngine.createTextureFromBitmap(bitmap)
        } else {
            renderEngine.updateTextureFromBitmap(textureId, bitmap)
        }
        alphaMode = when {
            !bitmap.hasAlpha() -> AlphaMode.OPAQUE
            bitmap.isPremultiplied -> AlphaMode.PREMULTIPLIED
            else -> AlphaMode.STRAIGHT
        }

        // The pixels are not kept after upload, so each frame change decodes its PNG from disk
        // again.
        bitmap.recycle()
    }

    private fun readMetadata(): Boolean {
        val cache = cacheDir ?: return false
        if (!cache.exists()) return false
        val metaFile = File(cache, "meta.txt")
        if (!metaFile.exists()) return false

        try {
            // meta.txt holds width,height,frameCount,frameDurationMs,duration as written by
            // saveMetadata; a parse failure is logged and treated as no cache.
            val parts = metaFile.readText().split(",")
            if (parts.size >= 5) {
                width = parts[0].toInt()
                height = parts[1].toInt()
                frameCount = parts[2].toInt()
                frameDurationMs = parts[3].toInt()
                duration = parts[4].toLong()
                return width > 0 && height > 0 && frameCount > 0
            }
        } catch (e: Exception) {
            Logger.e("GIFDecoder", "Failed to read metadata", e)
        }
        return false
    }

    private fun saveMetadata() {
        val cache = cacheDir ?: return
        if (!cache.exists()) return
        val metaFile = File(cache, "meta.txt")
        try {
            metaFile.writeText("$width,$height,$frameCount,$frameDurationMs,$duration")
        } catch (e: Exception) {
            Logger.e("GIFDecoder", "Failed to save metadata", e)
        }
    }

    override fun decodeFrame(shouldRender: (presentationTimeUs: Long) -> Boolean): VideoFrame? {
        if (!initialized) initialize()
        if (frameCount == 0 || frameFiles.isEmpty()) return null

        // Wraps the seek time so playback loops: 10 frames at 100 ms give 1,000,000 µs, so a seek
        // of 2,350,000 becomes 350,000, which maps to frame 3.
        val adjustedTime = if (duration > 0) {
            currentSeekTime % duration
        } else {
            0L
        }

        val frameDurationUs = frameDurationMs * 1000L
        // Clamped to frameFiles, which can be shorter than frameCount when frames were skipped
        // during extraction.
        val frameIndex = (adjustedTime / frameDurationUs).toInt().coerceIn(0, frameFiles.size - 1)

        // Reloads only on a new index or after release zeroed the texture; on failure the old
        // index is kept, so the next call retries.
        if (textureId == 0 || frameIndex != currentFrameIndex) {
            try {
                val path = frameFiles[frameIndex].absolutePath
                loadTexture(path)
                currentFrameIndex = frameIndex
            } catch (e: Exception) {
                Logger.e("GIFDecoder", "Failed to load texture for frame $frameIndex", e)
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
     * Can answer before initialize, from meta.txt or by loading the GIF without extracting frames;
     * it also sets cacheDir as a side effect.
     */
    override val videoInfo: VideoDecoder.VideoInfo? get() {
        if (initialized) {
            // Frame rate is 1000 / frameDurationMs, so 40 ms gives 25, with 10 as the fallback.
            return VideoDecoder.VideoInfo(width, height, duration, if (frameDurationMs > 0) 1000 / frameDurationMs else 10)
        }
        val file = File(gifPath)
        val cache = File(file.parentFile, "${file.name}_cache")
        cacheDir = cache
        if (readMetadata()) {
            return VideoDecoder.VideoInfo(width, height, duration, if (frameDurationMs > 0) 1000 / frameDurationMs else 10)
        }
        val decoder = GifDecoder()
        if (decoder.load(gifPath)) {
            width = decoder.width()
            height = decoder.height()
            frameCount = decoder.frameNum()
            val delay = decoder.delay(0)
            frameDurationMs = if (delay > 0) delay else 100
            duration = frameCount * frameDurationMs * 1000L
            return VideoDecoder.VideoInfo(width, height, duration, if (frameDurationMs > 0) 1000 / frameDurationMs else 10)
        }
        return null
    }

    override fun initialize() {
        if (initialized) return

        val file = File(gifPath)
        if (!file.exists()) {
            throw IOException("GIF file not found: $gifPath")
        }
        val cache = File(file.parentFile, "${file.name}_cache")
        cacheDir = cache
        if (!cache.exists()) {
            if (!cache.mkdirs()) {
                throw IOException("Failed to create cache directory: ${cache.absolutePath}")
            }
        }

        if (readMetadata()) {
            // Verify if frames exist
            val existingFrames = cache.listFiles { f -> f.extension == "png" }
            // meta.txt is not a PNG, so only frame files count; any mismatch, such as a frame that
            // failed to save earlier, forces a full re-extraction.
            if (existingFrames != null && existingFrames.size == frameCount) {
                Logger.d("GIFDecoder", "Metadata and frames found, skipping extraction.")
                frameFiles.clear()
                // The %05d zero padding makes name order match frame order.
                frameFiles.addAll(existingFrames.sortedBy { it.name })
                initialized = true
                return
            }
        }

        val decoder = GifDecoder()
        if (!decoder.load(gifPath)) {
            throw IOException("Failed to load GIF file: $gifPath")
        }

        width = decoder.width()
        height = decoder.height()
        frameCount = decoder.frameNum()

        if (frameCount <= 0) {
            throw IOException("Invalid GIF frame count: $frameCount")
        }

        val firstDelay = decoder.delay(0)
        // Every frame uses the first frame's delay; a delay of 0 or less becomes 100 ms.
        frameDurationMs = if (firstDelay > 0) firstDelay else 100
        duration = frameCount * frameDurationMs * 1000L

        // 清理旧缓存
        cache.listFiles()?.forEach { it.delete() }
        // Old frames and meta.txt are deleted, and frameFiles is emptied so that a second
        // initialize after release does not duplicate entries.
        frameFiles.clear()

        Logger.d("GIFDecoder", "Extracting $frameCount frames to ${cache.absolutePath}")

        for (i in 0 until frameCount) {
            val bitmap = decoder.frame(i)
            // A frame the decoder cannot return is skipped, leaving a gap that makes the cached
            // PNG count differ from frameCount.
            if (bitmap == null) {
                continue
            }

            val frameFile = File(cache, String.format("frame_%05d.png", i))
            var fos: FileOutputStream? = null
            try {
                fos = FileOutputStream(frameFile)
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos)
                frameFiles.add(frameFile)
            } catch (e: Exception) {
                Logger.e("GIFDecoder", "Failed to save frame $i", e)
            } finally {
                fos?.close()
            }
        }
        saveMetadata()

        initialized = true
    }

    override fun seekTo(timeUs: Long, mode: Int) {
        // Only stores the time, clamped at 0; mode is ignored, and the frame changes on the next
        // decodeFrame.
        currentSeekTime = timeUs
        if (timeUs < 0) {
            currentSeekTime = 0
        }
    }

    override fun recycleTexture(texId: Int, width: Int, height: Int) {
        // GIF decoder currently uses reusable texture, no recycling logic needed
    }

    override fun release() {
        if (textureId != 0) {
            renderEngine.deleteTexture(textureId)
            textureId = 0
        }

        // Cache files and frameFiles are kept; the next decodeFrame reinitializes, usually from
        // the cache, and uploads into a new texture.
        initialized = false
    }
}
