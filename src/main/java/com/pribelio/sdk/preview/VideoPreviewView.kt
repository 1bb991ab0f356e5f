/*
 * Hosts an AVPlayerItem's rendering on a SurfaceView and forwards the surface lifecycle to it. The
 * view registers itself as its own holder callback. The first surfaceChanged after creation hands
 * the surface to the renderer through onSurfaceReady, later ones only report the new size, and
 * surfaceDestroyed clears the ready flag. setPreviewRenderer may run before or after the surface
 * exists: attachSurfaceIfReady binds at once when a valid, sized surface is present, and otherwise
 * the next surfaceChanged does it. Playback calls pass through to the renderer and do nothing when
 * none is set, and detaching from the window releases it.
 */
package com.pribelio.sdk.preview

import android.content.Context
import android.util.AttributeSet
import android.view.Surface
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.ViewGroup
import com.pribelio.sdk.composition.AVPlayerItem
import com.pribelio.sdk.utils.Logger

/**
 * Preview Surface，承载 AVPlayerItem 的渲染。
 *
 * 在 surfaceChanged 回调时通知 AVPlayerItem Surface 已就绪或尺寸已变化。
 */
class VideoPreviewView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : SurfaceView(context, attrs, defStyleAttr), SurfaceHolder.Callback {

    private companion object {
        const val TAG = "VideoPreviewView"
    }

    @Volatile
    private var previewRenderer: AVPlayerItem? = null
    @Volatile
    private var isSurfaceReady = false

    // 保存 Surface 尺寸
    private var surfaceWidth = 0
    private var surfaceHeight = 0

    val currentTime: Long
        get() = previewRenderer?.currentTime ?: 0

    val isAvailable: Boolean
        get() = isSurfaceReady && holder.surface?.isValid == true

    val isPaused: Boolean
        get() = previewRenderer?.isPaused ?: false

    val isPlaying: Boolean
        get() = previewRenderer?.isPlaying ?: false

    init {
        holder.addCallback(this)
        // Layout params are filled in only when none were supplied, for example when the view is
        // built in code, so that it fills its parent.
        if (layoutParams == null) {
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        }
    }

    override fun surfaceCreated(holder: SurfaceHolder) {
        // surfaceChanged 始终会在 surfaceCreated 之后被调用，
        // 通知 renderer 放在 surfaceChanged 中完成
    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
        surfaceWidth = width
        surfaceHeight = height
        // The first callback after creation binds the surface; once the flag is set, here or by
        // attachSurfaceIfReady, later callbacks only report the size.
        if (!isSurfaceReady) {
            isSurfaceReady = true
            previewRenderer?.onSurfaceReady(holder.surface, width, height)
        } else {
            previewRenderer?.onSurfaceSizeChanged(width, height)
        }
    }

    override fun surfaceDestroyed(holder: SurfaceHolder) {
        isSurfaceReady = false
        previewRenderer?.onSurfaceDestroyed()
    }

    fun pausePreview() {
        previewRenderer?.pause()
    }

    @JvmOverloads
    fun releaseRenderer(keepSurface: Boolean = false) {
        // Copied to a local so that stop, the destroy notice and release all reach the same
        // renderer even if the field changes meanwhile.
        val renderer = previewRenderer
        renderer?.stop()
        // 不保留 Surface 时先通知 renderer Surface 已销毁
        if (!keepSurface) renderer?.onSurfaceDestroyed()
        // keepSurface is forwarded to release; clearing the field afterwards makes every
        // pass-through call a no-op until setPreviewRenderer runs again.
        renderer?.release(keepSurface)
        previewRenderer = null
    }

    fun renderCurrentFrame() {
        previewRenderer?.renderCurrentFrame()
    }

    fun resumePreview() {
        previewRenderer?.resume()
    }

    fun seekTo(wallClockTimeMs: Long) {
        val renderer = previewRenderer ?: return
        // Clamped into 0..totalDuration, so -500 becomes 0 and a time past the end becomes
        // totalDuration.
        renderer.seekTo(wallClockTimeMs.coerceIn(0L, renderer.totalDuration))
    }

    /**
     * 设置预览渲染器。若 Surface 已就绪，立即通知渲染器准备。
     */
    fun setPreviewRenderer(renderer: AVPlayerItem) {
        previewRenderer = renderer
        // Surface 已就绪则直接触发绑定
        attachSurfaceIfReady()
    }

    /**
     * 把 Surface 绑定到（当前）渲染器。尺寸优先用 surfaceChanged 记录值，
     * 取不到时回退到 View 的 width/height；仍为 0 则等下一次尺寸回调。
     */
    private fun attachSurfaceIfReady() {
        val renderer = previewRenderer ?: return
        val surface = holder.surface ?: run {
            Logger.d(TAG, "attachSurface skipped: surface not valid yet")
            return
        }
        if (!surface.isValid) {
            Logger.d(TAG, "attachSurface skipped: surface not valid yet")
            return
        }
        val width = surfaceWidth.takeIf { it > 0 } ?: width
        val height = surfaceHeight.takeIf { it > 0 } ?: height
        if (width <= 0 || height <= 0) {
            Logger.d(TAG, "attachSurface skipped: size not ready (" + width + " x " + height + ")")
            return
        }
        // Recording the size and setting the flag here means a following surfaceChanged goes to
        // onSurfaceSizeChanged instead of binding a second time.
        surfaceWidth = width
        surfaceHeight = height
        isSurfaceReady = true
        renderer.onSurfaceReady(surface, width, height)
    }

    fun startPreview() {
        previewRenderer?.start()
    }

    fun stopPreview() {
        previewRenderer?.stop()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // With the default keepSurface = false, the renderer is told the surface is destroyed
        // before it is released.
        releaseRenderer()
    }
}
