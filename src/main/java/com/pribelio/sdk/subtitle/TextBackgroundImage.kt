package com.pribelio.sdk.subtitle

/**
 * 文字背景图
 */
data class TextBackgroundImage(
    /** 背景图路径 */
    val imagePath: String,
    
    /** 文字在背景图中的裁剪矩形（相对于背景图宽高的比例）0-1 */
    val textRectX: Float = 0f,
    val textRectY: Float = 0f,
    val textRectWidth: Float = 1f,
    val textRectHeight: Float = 1f
) {
}
