package com.aldatro.video.model

enum class FuncItemType {
    NONE,
    VideoMain,  //视频首页
    TextMain,  //文字首页

    TextItem,//文字详细功能页
    TextEmoji,  //表情

    MusicMain,   //音频首页
    MusicItem,   //音频选择页
    MusicTextItem,      //音频文字列表

    StickerMain,  //贴纸、贴图、涂鸦首页
    StickerItem,  //贴纸选择、贴图、涂鸦功能页
    PINPMain,    //画中画首页
    PINPItem,    //画中画资源选择页

    EffectMain,  //特效首页
    EffectItem,  //特效功能页

    MosaicMain,  //马赛克首页
    MosaicItem,  //马赛克功能页
    ShaperMain,  //形状首页
    ShaperItem,  //形状功能页

    WatermarkingItem,  //水印

    PINPAssetEdit,        //画中画素材编辑功能页面
    StickAssetEdit,      //贴纸贴图素材编辑功能页面
    TextVideoEdit,      //文本素材编辑功能页面
    VideoMainAssetEdit,      //视频主素材编辑功能页面
    WatermarkingMain,
    MusicItemWord,
    VideoCleanTextItem  //去文字图层
    ;

    /**
     * True only for TextItem and TextEmoji; TextMain and TextVideoEdit return false even though
     * their comments describe text pages.
     */
    fun  isTextCategory():Boolean{
        return this == TextItem ||
        this == TextEmoji
    }

}
