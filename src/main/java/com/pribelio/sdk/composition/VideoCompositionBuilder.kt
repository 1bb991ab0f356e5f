/*
 * Gathers a frame rate, render size, ordered instruction list and compositor class through
 * chainable setters, then build() turns them into a VideoComposition. Only the render size has no
 * default, so build() fails until setRenderSize has been called; otherwise frame rate stays 30 and
 * the compositor stays OpenGLVideoCompositor.
 */
package com.pribelio.sdk.composition

import com.pribelio.sdk.core.OpenGLVideoCompositor
import com.pribelio.sdk.core.RenderSize
import com.pribelio.sdk.core.VideoComposition
import com.pribelio.sdk.core.VideoCompositionInstruction
import com.pribelio.sdk.core.VideoCompositor

/**
 * 视频合成构建器
 *
 * 使用构建器模式创建 VideoComposition
 */
class VideoCompositionBuilder {
    /**
     * Stored exactly as passed to setFrameRate, with no range check.
     */
    private var frameRate: Int = 30
    private var renderSize: RenderSize? = null
    /**
     * Instructions keep the order of addInstruction calls, and adding the same instruction twice
     * keeps both.
     */
    private val instructions = mutableListOf<VideoCompositionInstruction>()
    private var compositorClass: Class<out VideoCompositor> = OpenGLVideoCompositor::class.java

    /**
     * 设置帧率
     *
     * @param fps 帧率（帧/秒）
     * @return 构建器自身，支持链式调用
     */
    fun setFrameRate(fps: Int): VideoCompositionBuilder {
        frameRate = fps
        return this
    }

    /**
     * 设置渲染尺寸
     *
     * @param width 宽度（像素）
     * @param height 高度（像素）
     * @return 构建器自身，支持链式调用
     */
    fun setRenderSize(width: Int, height: Int): VideoCompositionBuilder {
        renderSize = RenderSize(width, height)
        return this
    }

    /**
     * 添加合成指令
     *
     * @param instruction 视频合成指令
     * @return 构建器自身，支持链式调用
     */
    fun addInstruction(instruction: VideoCompositionInstruction): VideoCompositionBuilder {
        instructions.add(instruction)
        return this
    }

    /**
     * 设置自定义合成器类
     *
     * @param compositorClass 合成器类
     * @return 构建器自身，支持链式调用
     */
    fun setCompositorClass(compositorClass: Class<out VideoCompositor>): VideoCompositionBuilder {
        this.compositorClass = compositorClass
        return this
    }

    /**
     * 构建 VideoComposition
     *
     * @return 构建好的 VideoComposition 实例
     */
    fun build(): VideoComposition {
        // Throws IllegalStateException with this message when setRenderSize was never called, so
        // the !! below does not throw.
        check(renderSize != null) { "Render size must be set" }

        return VideoComposition(
            frameRate = frameRate,
            renderSize = renderSize!!,
            instructions = instructions,
            compositorClass = compositorClass
        )
    }
}
