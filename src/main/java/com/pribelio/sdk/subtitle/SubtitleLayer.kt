package com.pribelio.sdk.subtitle

/**
 * 字幕图层
 */
data class SubtitleLayer(
    val outlines: List<SubtitleOutline> = emptyList(),
    val shadow: Shadow? = null,
    var distance: Float = 0f,
    var offsetX: Float = 0f,
    var offsetY: Float = 0f,
    var color: Int = 0
)
