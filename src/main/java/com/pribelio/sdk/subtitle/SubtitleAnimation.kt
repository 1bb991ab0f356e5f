package com.pribelio.sdk.subtitle

/**
 * 字幕动画数据类
 */
data class SubtitleAnimation(
    val duration: Long,
    val luaPath: String,
    val args: Map<String, String> = emptyMap(),
    val captions: List<SubtitleCaption> = emptyList()
)
