package com.aldatro.video.ui.edit.imagefix

/**
 * Every constant needs an entry in both when blocks of EditItemIconResources.
 */
enum class EditItemType {
    EFFECT, // 特效
    STICK, // 贴图
    TEXT, // 文字
    MUSIC, // 配乐
    EMOJI, // 表情
    LAYER, // 分层
    SHAPE_MASK, // 形状蒙版
    MOSAIC, // 马赛克
    Watermarking // 水印
}
