package com.pribelio.sdk.core

/**
 * 帧数据提供者接口
 */
interface FrameProvider {
    /**
     * 按指令与时间获取各轨道的帧，默认使用 PREVIEW 模式。
     */
    fun getFrames(
        instruction: VideoCompositionInstruction,
        timeUs: Long,
        mode: FrameProviderMode = FrameProviderMode.PREVIEW,
    ): Map<Int, VideoFrame>
    /**
     * Unlike the hooks below, release has no default body, so every implementation must supply its
     * own.
     */
    fun release()
    /** 通知 Provider 当前进入 seek 状态。默认不做任何处理。*/
    fun resetForSeek(timeUs: Long? = null) {}
    /** 通知 Provider 当前是否仍在连续 seek。默认不做任何处理。*/
    fun setScrubbing(isScrubbing: Boolean) {}
    /** 清除指定 asset 的缓存。默认不做任何处理。*/
    fun invalidateAssetCache(assetPath: String) {}
}
