package com.pribelio.sdk.decoder

import com.pribelio.sdk.core.VideoFrame

import java.io.IOException

/**
 * 视频解码器接口
 * 
 * 定义视频解码器的基本操作，支持不同的解码策略
 */
interface VideoDecoder {
    
    /**
     * 视频信息数据类
     */
    data class VideoInfo(
        val width: Int,
        val height: Int,
        val duration: Long,
        val frameRate: Int,
        val type: Int? = -1,
        val rotation: Int = 0
    )
    
    /**
     * 初始化解码器
     */
    @Throws(IOException::class)
    fun initialize()

    /**
     * 预准备解码资源
     */
    fun prepare() = Unit
    
    /**
     * 获取视频信息
     */
    val videoInfo: VideoInfo?
    
    /**
     * 跳转到指定时间
     * @param timeUs 时间（微秒）
     * @param mode 跳转模式
     */
    fun seekTo(timeUs: Long, mode: Int = 0)
    
    /**
     * 当前解码请求的截止时间（纳秒），默认为 0 且不保存设置。
     */
    var decodeDeadlineNs: Long
        get() = 0L
        set(_) = Unit
    
    /**
     * 解码下一帧
     */
    fun decodeNextFrame(): VideoFrame? {
        // Passes a predicate that always returns true, so every decoded frame counts as one to
        // render. Callers that need to skip rendering for some timestamps must call decodeFrame
        // with their own predicate, because this default never drops a frame.
        return decodeFrame { true }
    }
    
    /**
     * 解码下一帧（带渲染预测）
     * @param shouldRenderPredicate 是否渲染的预测函数
     */
    fun decodeFrame(shouldRenderPredicate: (Long) -> Boolean = { true }): VideoFrame?

    /**
     * 是否为纯静态解码器。
     */
    val isStatic: Boolean
        get() = false

    /**
     * 校验输出 texture 是否仍可被消费端安全访问。
     *
     * 默认只要 textureId 不为 0 即视为有效。
     */
    fun isTextureValid(textureId: Int): Boolean = textureId != 0

    /**
     * 回收复用过的 texture。
     */
    fun recycleTexture(textureId: Int, matrixIndex: Int, compositeTextureId: Int)

    /**
     * 释放解码器资源
     */
    fun release()
}
