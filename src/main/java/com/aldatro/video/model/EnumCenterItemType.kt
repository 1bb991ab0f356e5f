/*
 * Twelve named kinds of center item view, with no data or behavior attached.
 */
package com.aldatro.video.model

enum class EnumCenterItemType {
    BitmapView,
    EffectView,
    MosaicView,
    MusicView,
    PInPView,
    ShaperView,
    TextEmojiView,
    MainView,
    CropView,
    WatermarkingView,
    MusicWordEditView,
    VideoCleanTextEditView
}
