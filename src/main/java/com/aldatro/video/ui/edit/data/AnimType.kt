/*
 * Catalog of text animations, each with a display name, a GIF preview address, a file name and a
 * numeric id. The id alone decides the phase through categoryType, and it is the value
 * AnimHelper.getAnimTypeByIndex matches on. AnimHelper's lists decide which constants appear for
 * each phase. Declaration order affects neither phase nor id, since entries of all phases are
 * interleaved below.
 */
package com.aldatro.video.ui.edit.data

//文字动画
enum class AnimType(val realName:String, val realGifUrl: String, val realFileName:String, var id: Int){
    /**
     * none has id 0 and an empty preview address. Being below 100 it reports IN, yet AnimHelper
     * places it first in the inbound, loop and outbound lists alike.
     */
    none("无","","none",0),



    /**
     * Inbound animations use ids under 100, but the numbers are neither contiguous nor in
     * declaration order, e.g. wordByWord2 takes 21 and folderIn takes 9. A new id must avoid every
     * id already used, because getAnimTypeByIndex returns only the first match.
     */
    spring("跳动", "http://file.animcdn.example/textanimation/9cd41c61-3ff4-48d3-bf2b-d014ffb39217.GIF","spring",1),//跳动->spring
    slideRight("右侧滑入", "http://file.animcdn.example/textanimation/9cd41c61-3ff4-48d3-bf2b-d014ffb39219.GIF","slideRight",2),//右侧滑入->"slideRight"
    slideUp("上侧滑入", "http://file.animcdn.example/textanimation/9cd41c61-3ff4-48d3-bf2b-d014ffb39220.GIF","slideUp",3),//上侧滑入->slideUp
    rotation("旋转", "http://file.animcdn.example/textanimation/9cd41c61-3ff4-48d3-bf2b-d014ffb39223.GIF","rotation",4),//旋转->rotation
    mask("水平滚动", "http://file.animcdn.example/textanimation/ca5d2548-f158-48be-9311-811b0a0ce5d4.GIF","mask",5),//水平滚动->mask
    karaoke("卡拉OK", "http://file.animcdn.example/textanimation/ca5d2548-f158-48be-9311-811b0a0ce5d5.GIF","karaoke",6),//卡拉OK->karaoke
    slideEase("舒适右入", "http://file.animcdn.example/textanimation/ca5d2548-f158-48be-9311-811b0a0ce5d6.GIF","slideEase",7),//舒适右入->slideEase
    wordByWord("逐字出现", "http://file.animcdn.example/textanimation/ca5d2548-f158-48be-9311-811b0a0ce5d7.GIF","wordByWord",8),//逐字出现->wordByWord
    /**
     * Id 21 sits between 8 and 9 in declaration order. Only its value under 100 matters, and that
     * puts it in IN.
     */
    wordByWord2("逐字出现II","http://file.animcdn.example/textanimation/af09c6a42685e97dd6152fec04e0b423.GIF","wordByWord2",21),
    folderIn("收拢","http://file.animcdn.example/textanimation/9cd41c61-3ff4-48d3-bf2b-d014ffb39211.GIF", "folderIn",9),
    flyIn("飞入", "http://file.animcdn.example/textanimation/ca5d2548-f158-48be-9311-811b0a0ce5d1.GIF","flyIn",10),//飞入->flyIn
    byteDance("音符跳动", "http://file.animcdn.example/textanimation/890E2718CD427296F6F9EB1132D455E6.GIF","byteDance",11),//音符跳动->byteDance
    rotationAround("旋入", "http://file.animcdn.example/textanimation/9cd41c61-3ff4-48d3-bf2b-d014ffb39218.GIF","rotationAround",12),//旋入->rotationAround
    slideUp2("日出","http://file.animcdn.example/textanimation/9cd41c61-3ff4-48d3-bf2b-d014ffb39221.GIF","slideUp2",13),
    slideDown("向下滑动", "http://file.animcdn.example/textanimation/9cd41c61-3ff4-48d3-bf2b-d014ffb39222.GIF","slideDown",14),//向下滑动->slideDown
    scaleIn("轻微放大", "http://file.animcdn.example/textanimation/ca5d2548-f158-48be-9311-811b0a0ce5d2.GIF","scaleIn",15),//轻微放大->scaleIn
    wordRotationIn("水平旋入", "http://file.animcdn.example/textanimation/ca5d2548-f158-48be-9311-811b0a0ce5d3.GIF","wordRotationIn",16),//水平旋入->wordRotationIn
    scaleFromLarge("缩小", "http://file.animcdn.example/textanimation/d8ba98832b69f84a74633e519973082f.GIF","scaleFromLarge",17),//缩小->scaleFromLarge
    wordByWordSpring("弹跳", "http://file.animcdn.example/textanimation/d8ba98832b69f84a74633e519973083f.GIF","wordByWordSpring",18),
    fadeIn("淡入", "http://file.animcdn.example/textanimation/71c9e58b6f9357b6ff6035771ff6ca9c.GIF","fadeIn",19),
    slingshot("弹工", "http://file.animcdn.example/textanimation/cbf990af3d8a9c6cfe07236423b721f1.GIF","slingshot",20),
    /**
     * Loop animations occupy ids 100 to 499, spaced by five here from heatBeat (100) up to wiper
     * (140).
     */
    heatBeat("心跳", "http://file.animcdn.example/textanimation/0f09c6a42685e97dd6152fec04e0b421.GIF","heatBeat",100),
    wave("波浪", "http://file.animcdn.example/textanimation/0f09c6a42685e97dd6152fec04e0b422.GIF","wave",105),
    waggle("晃动", "http://file.animcdn.example/textanimation/0f09c6a42685e97dd6152fec04e0b423.GIF","waggle",110),
    /**
     * jump repeats spring's display name, and mask/maskOut, slideUp2/slideUp2Out and
     * disolveIn/disolveOut also share names, so realName cannot identify a constant. id and
     * realFileName are unique, and realFileName matches the constant's name in every entry.
     */
    jump("跳动", "http://file.animcdn.example/textanimation/0f09c6a42685e97dd6152fec04e0b424.GIF","jump",115),
    swing("摇摆", "http://file.animcdn.example/textanimation/0f09c6a42685e97dd6152fec04e0b425.GIF","swing",120),
    rock("摇荡", "http://file.animcdn.example/textanimation/0f09c6a42685e97dd6152fec04e0b426.GIF","rock",125),
    bullet("弹幕", "http://file.animcdn.example/textanimation/0f09c6a42685e97dd6152fec04e0b427.GIF","bullet",130),
    clock("钟摆", "http://file.animcdn.example/textanimation/0f09c6a42685e97dd6152fec04e0b428.GIF","clock",135),
    wiper("雨刷", "http://file.animcdn.example/textanimation/0f09c6a42685e97dd6152fec04e0b429.GIF","wiper",140),
    /**
     * cyclicWordScale takes 102, between heatBeat and wave, and categoryType puts it in LOOP
     * because 100 <= 102 < 500.
     */
    cyclicWordScale("逐字放大", "http://file.animcdn.example/textanimation/164007d740531b74e78744bef99a30f1.GIF","cyclicWordScale",102),

    /**
     * Outbound animations start at 500, and any id of 500 or more, however large, reports OUT.
     */
    flyOut("螺旋下降", "http://file.animcdn.example/textanimation/85cde922-2945-425e-8ef9-135aad8b60c2.GIF","flyOut",500),//螺旋下降->flyOut
    wordByWordSpringOut("跳出", "http://file.animcdn.example/textanimation/85cde922-2945-425e-8ef9-135aad8b60c3.GIF","wordByWordSpringOut",505),
    slingshotOut("弹出","http://file.animcdn.example/textanimation/85cde922-2945-425e-8ef9-135aad8b6011.GIF","slingshotOut",510),
    wordRotationOut("水平旋出", "http://file.animcdn.example/textanimation/85cde922-2945-425e-8ef9-135aad8b60c1.GIF","wordRotationOut",515),//水平旋出->wordRotationOut
    fadeOut("淡出", "http://file.animcdn.example/textanimation/85cde922-2945-425e-8ef9-135aad8b60c5.GIF","fadeOut",520),
    maskOut("水平滚动", "http://file.animcdn.example/textanimation/85cde922-2945-425e-8ef9-135aad8b60c6.GIF","maskOut",525),
    slideEaseOut("舒适右出", "http://file.animcdn.example/textanimation/85cde922-2945-425e-8ef9-135aad8b60c7.GIF","slideEaseOut",530),
    rotationOut("旋出", "http://file.animcdn.example/textanimation/85cde922-2945-425e-8ef9-135aad8b6012.GIF","rotationOut",535),
    slideRightOut("右出", "http://file.animcdn.example/textanimation/85cde922-2945-425e-8ef9-135aad8b60c8.GIF","slideRightOut",540),
    slideUpOut("底部划出", "http://file.animcdn.example/textanimation/85cde922-2945-425e-8ef9-135aad8b60c9.GIF","slideUpOut",545),
    slideUp2Out("日出", "http://file.animcdn.example/textanimation/85cde922-2945-425e-8ef9-135aad8b6010.GIF","slideUp2Out",550),
    /**
     * disolveIn is declared among the outbound entries, but its id 22 is below 100, so it reports
     * IN and appears in the inbound list.
     */
    disolveIn("溶解", "http://file.animcdn.example/textanimation/85cde922-2945-425e-8ef9-135aad8b60ce.GIF","disolveIn",22),
    disolveOut("溶解", "http://file.animcdn.example/textanimation/85cde922-2945-425e-8ef9-135aad8b60c4.GIF","disolveOut",512),
    filmOpen("开幕", "http://file.animcdn.example/textanimation/1c51d69427dc1f2747191653ceee3d.GIF","filmOpen",25),
    filmOut("闭幕", "http://file.animcdn.example/textanimation/bbF0C728-02E2-4D94-8FC5-36FAA9661244.GIF","filmOut",560),
    eraseDown("向下擦除","http://file.animcdn.example/textanimation/f65d021ca4edb5e743b9df7a7a9ddf91.GIF","eraseDown",26),
    wordByWord3("逐字出现III","http://file.animcdn.example/textanimation/f65d021ca4edb5e743b9df7a7a9ddf92.GIF","wordByWord3",27),
    randomSpring("随机弹跳","http://file.animcdn.example/textanimation/B37110E1-458E-48FB-9926-C2DB6C3ED353.GIF","randomSpring",36),
    randomSpringOut("随机弹出","http://file.animcdn.example/textanimation/B37110E1-458E-48FB-9926-C2DB6C3ED311.GIF","randomSpringOut",575),
    blurIn("模糊","http://file.animcdn.example/textanimation/34bdce585db0941806442e761422f4c1.GIF","blurIn",29),
    faultyPrinter("打印机","http://file.animcdn.example/textanimation/34bdce585db0941806442e761422f4c2.GIF","faultyPrinter",30),
    flyDown("向下飞入","http://file.animcdn.example/textanimation/B37110E1-458E-48FB-9926-C2DB6C3ED351.GIF","flyDown",32),
    randomFlyIn("随机飞入","http://file.animcdn.example/textanimation/B37110E1-458E-48FB-9926-C2DB6C3ED352.GIF","randomFlyIn",34),
    wordByWord4("逐字出现IV","http://file.animcdn.example/textanimation/1B2CD2BF-A6A8-4FA4-9B5F-6B13E76AA23F.GIF","wordByWord4",40),
    /**
     * lyric and lyric2 take 145 and 146, inside the loop range, though they are declared among
     * inbound entries.
     */
    lyric("滚动字幕","http://file.animcdn.example/textanimation/C5EFAF35-551D-4309-A7FA-F242A925C1EB.GIF","lyric",145),
    lyric2("滚动字幕II","http://file.animcdn.example/textanimation/A12B466C-2D0E-4946-B72D-AF2A57450B55.GIF","lyric2",146),
    handPainting("手绘","http://file.animcdn.example/textanimation/2FBA66D9-67DD-4417-A8E1-D75B4A830705.GIF","handPainting",28),
    //音乐动画
    musicText1("默认", "http://file.animcdn.example/textanimation/ca5d2548-f158-48be-9311-811b0a0ce5d5.GIF","musicText1",10001),
    /**
     * The music text entries use ids 10001 to 10003, which at 500 or more report OUT from
     * categoryType. musicText1 reuses karaoke's preview address.
     */
    musicText2("音符", "http://file.animcdn.example/preview/1A4C9F9B-502E-4D44-A79B-AC5B1E91105A.GIF","musicText2",10002),
    musicText3("滚动", "http://file.animcdn.example/preview/45027F4E-BD7F-4F1B-91AC-38BCF67A3EC6.GIF","musicText3",10003),


    /**
     * typoIn (42) and typoIn2 (44) come after the music entries yet are inbound by id.
     */
    typoIn("打字","http://file.animcdn.example/textanimation/8CCC2C65-EEC7-45DA-876A-4D909EAF8105.GIF","typoIn",42),
    typoIn2("打字II","http://file.animcdn.example/textanimation/B1D174D1-6643-4F4B-974F-8B740519B07E.GIF","typoIn2",44),



    /**
     * The semicolon ends the constant list, so new constants must go above it.
     */
    ;
    /**
     * Splits on two thresholds: ids below 100 give IN, ids of 500 or more give OUT, and 100 to 499
     * give LOOP. For example fadeIn 19 gives IN, wiper 140 gives LOOP and fadeOut 520 gives OUT.
     * The result follows the current id, so reassigning id moves the constant to another phase.
     */
    fun categoryType():AnimCategoryType{
        return if(id<100) AnimCategoryType.IN else(if(id>=500) AnimCategoryType.OUT else AnimCategoryType.LOOP)
    }
}
