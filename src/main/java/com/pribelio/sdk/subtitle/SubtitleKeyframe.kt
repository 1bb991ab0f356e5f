package com.pribelio.sdk.subtitle

/**
 * 字幕帧数据
 */
data class SubtitleKeyframe(
    val timeSec: Float,
    val x: Float,
    val y: Float,
    val fontSize: Float,
    val rotation: Float,
    val opacity: Float
)
