package com.pribelio.sdk.subtitle

/**
 * 描边数据
 *
 * @property color 描边颜色（包含透明度）
 * @property width 描边宽度
 * @property maskPath 遮罩路径（可选）
 * @property gradient 渐变配置，为null时使用纯色描边
 */
data class SubtitleOutline(
    val color: Int,
    val width: Float,
    val maskPath: String? = null,
    val gradient: Gradient? = null
)
