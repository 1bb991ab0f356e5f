package com.pribelio.sdk.core

import android.graphics.BitmapFactory
import android.opengl.GLES20
import android.opengl.GLUtils
import com.pribelio.sdk.composition.VideoBackground
import com.pribelio.sdk.effects.EffectGaussianBlur
import com.pribelio.sdk.opengl.OpenGLHelper
import kotlin.math.max
import kotlin.math.min

/**
 * GL resources of the background renderer: the texture of the last background image (one image
 * is kept, reloaded when the path changes) and one blur effect per radius.
 */
internal class BackgroundResourceManager(private val glHelper: OpenGLHelper) {

    private var imagePath: String? = null
    private var imageTexture = 0
    private var imageSize: Pair<Int, Int>? = null
    private val blurEffects = HashMap<Float, EffectGaussianBlur>()

    fun getOrCreateBlurEffect(radius: Float): EffectGaussianBlur =
        blurEffects.getOrPut(radius) {
            EffectGaussianBlur("background_blur", TimeRange(0, Long.MAX_VALUE / 2), radius)
        }

    /** The texture of the image at [path], loaded on first use; 0 when it cannot be decoded. */
    fun getOrLoadImageTexture(path: String): Int {
        if (path == imagePath && imageTexture != 0) return imageTexture
        releaseImage()
        val bitmap = BitmapFactory.decodeFile(path) ?: return 0
        val ids = IntArray(1)
        GLES20.glGenTextures(1, ids, 0)
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, ids[0])
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR)
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR)
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE)
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE)
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0)
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0)
        imagePath = path
        imageTexture = ids[0]
        imageSize = bitmap.width to bitmap.height
        bitmap.recycle()
        return imageTexture
    }

    /** Pixel size of the image loaded last, or null before any load. */
    fun getCachedImageSize(): Pair<Int, Int>? = imageSize

    /**
     * Places a frame of [frameWidth] x [frameHeight] in the view by [scaleMode] (aspect-fill when
     * null): the scale is relative to the renderer's own aspect-fit placement of the frame.
     */
    fun calculateBackgroundTransform(
        frameWidth: Float,
        frameHeight: Float,
        viewWidth: Float,
        viewHeight: Float,
        scaleMode: VideoBackground.Image.ScaleMode?
    ): Transform {
        if (frameWidth <= 0f || frameHeight <= 0f) return Transform.IDENTITY
        val fit = min(viewWidth / frameWidth, viewHeight / frameHeight)
        return when (scaleMode ?: VideoBackground.Image.ScaleMode.ASPECT_FILL) {
            VideoBackground.Image.ScaleMode.ASPECT_FIT -> Transform.IDENTITY
            VideoBackground.Image.ScaleMode.ASPECT_FILL -> {
                val fill = max(viewWidth / frameWidth, viewHeight / frameHeight) / fit
                Transform.scale(fill, fill)
            }
            VideoBackground.Image.ScaleMode.SCALE_TO_FILL ->
                Transform.scale(viewWidth / (frameWidth * fit), viewHeight / (frameHeight * fit))
        }
    }

    private fun releaseImage() {
        if (imageTexture != 0) glHelper.deleteTexture(imageTexture)
        imageTexture = 0
        imagePath = null
        imageSize = null
    }

    fun release() {
        releaseImage()
        blurEffects.values.forEach { it.onDispose() }
        blurEffects.clear()
    }
}
