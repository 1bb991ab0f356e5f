/*
 * Carries the settings for one transition between clips: two transition types, a list of
 * transition file paths, an image path, a pag path and, assigned later, a cache path and a zip
 * address. Only originTranslationType feeds the two lookups. They turn it into a display label and
 * a preview image address through parallel switches over the same constants, and neither lookup
 * reads translationType. A constant missing from the switches falls to the default, which gives
 * the "无" label and an empty preview address. A null originTranslationType makes both lookups
 * throw NullPointerException, because a Java switch over a null enum does.
 */
package com.aldatro.video.ui.template.model;

import java.util.List;

/**
 * 片段转场信息
 */
public class ClipTransInfo {
    public MediaAsset.ClipTranslationType translationType;//片段转场
    public MediaAsset.ClipTranslationType originTranslationType;//片段转场
    /**
     * The constructor stores the caller's list reference as it is, so later changes to that list
     * are visible through this field.
     */
    public List<String> transFilePath;
    public String transImgFilePath;

    public String pagFilePath;

    /**
     * Both enum parameters share one type, and transImgFilePath and pagFilePath are both Strings,
     * so swapped arguments still compile. The order is translationType, originTranslationType, the
     * path list, the image path, then the pag path. cacheFilePath and zipUrl are not touched here.
     */
    public ClipTransInfo(MediaAsset.ClipTranslationType translationType, MediaAsset.ClipTranslationType originTranslationType, List<String> transFilePath, String transImgFilePath, String pagFilePath) {
        this.transFilePath = transFilePath;
        this.transImgFilePath = transImgFilePath;
        this.translationType = translationType;
        this.originTranslationType = originTranslationType;
        this.pagFilePath = pagFilePath;

    }

    /**
     * Not set by the constructor, so it is null until assigned directly on the object, as is
     * zipUrl below; neither is read by any method in this class.
     */
    public String cacheFilePath;
    public String zipUrl;


    /**
     * Maps originTranslationType to a Chinese display label. For example, a clip whose
     * translationType was changed to dissolve but whose originTranslationType is random still
     * shows the random label. Every constant with a case here also has a case in getPreviewUrl, so
     * adding a transition means adding it to both switches.
     */
    public String getName() {
        switch (originTranslationType) {
            case dissolve:
                return "叠化";
            case boundingLeft:
                return "左滑动";
            case boundingRight:
                return "右滑动";
            case boundingUp:
                return "上滑动";
            case boundingDown:
                return "下滑动";
            case fade:
                return "淡出";
            case swapUp:
                return "向上擦除";
            case swapDown:
                return "向下擦除";
            case swapLeft:
                return "向左擦除";
            case swapRight:
                return "向右擦除";
            case zoom:
                return "晃出";
            case film:
                return "影片";
            case mod:
                return "打孔";
            case flash:
                return "闪烁";
            case machine:
                return "复印件";
            case barSwipe:
                return "条形过渡";
            case ripple:
                return "魔镜";
            case pageCurl:
                return "翻页";
            case radial:
                return "中心";
            case tunnel:
                return "眩晕";
            case pinch:
                return "摘除";
            // The m1 to m8 constants get numbered labels. These are not the literal "M1" and "M2"
            // labels returned further down for the two colour-difference rotation constants.
            case m1:
                return "变形1";
            case m2:
                return "变形2";
            case m3:
                return "变形3";
            case m4:
                return "变形4";
            case m5:
                return "变形5";
            case m6:
                return "变形6";
            case m7:
                return "变形7";
            case m8:
                return "变形8";
            case zoomNearIn:
                return "推近";
            case zoomNearOut:
                return "拉远";
            case rotatedRight:
                return "顺时针旋转";
            case rotatedLeft:
                return "逆时针旋转";
            case horizontalGlitch:
                return "水平故障";
            case verticalGlitch:
                return "垂直故障";
            case colorDissolve:
                return "色彩溶解";
            case topLeftMove:
                return "左上角";
            case bottomLeftMove:
                return "左下角";
            case topRightMove:
                return "右上角";
            case bottomRightMove:
                return "右下角";
            case noise:
                return "毛刺故障";
            case dissolveStyle1:
                return "融合";
            case dissolveStyle2:
                return "融合2";
            case cross3D:
                return "3D开幕";
            case cross3D2:
                return "3D切换";
            case mosaic:
                return "多窗切换";
            case doomScreen:
                return "百叶窗";
            case rotatedScale:
                return "旋转缩放";
            case glitchMemories:
                return "故障记忆";
            case gridFip:
                return "方块翻转";
            case draemyZoom:
                return "闪白";
            case cube:
                return "立方";
            case circleCrop:
                return "圆型";
            case heart:
                return "心跳";
            case squeeze:
                return "挤压";
            case windowSlice:
                return "翻窗";
            case pinwheel:
                return "风轮";
            case tvStatic:
                return "TV";
            case baseSlideKernel:
                return "滑动";
            case directionalWipeTranslation:
                return "溶解II";
            case baseMirrorFlipKernel:
                return "翻转";
            case perlinTranslation:
                return "渗透";
            case simpleZoomTranslation:
                return "放大";
            // These two labels are the plain strings M1 and M2 and have no link to the m1 and m2
            // constants above, so a label search for M1 can hit either.
            case colorDiffRotationLeftTranslation:
                return "M1";
            case colorDiffRotationRightTranslation:
                return "M2";
            case whitingTranslation:
                return "泛白";
            case effectSwirlKernel:
                return "旋涡";
            case leftStretchTranslation:
                return "向左拉伸";
            case rightStretchTranslation:
                return "向右拉伸";
            // random gets a fixed label like any other constant; nothing in this class picks an
            // actual transition for it.
            case random:
                return "随机";
            // Reached by any constant without a case above. Every branch returns a literal, so the
            // result is never null, only the label meaning none.
            default:
                return "无";
        }
    }

    /**
     * Maps originTranslationType to the address of a preview image. The file names match the
     * constant name for only some cases, so the address cannot be built from name() and has to be
     * listed per constant.
     */
    public String getPreviewUrl() {
        switch (originTranslationType) {
            case dissolve:
                return "http://assets.example/translation/dissolve.gif";
            case boundingLeft:
                return "http://assets.example/translation/slideleft.gif";
            case boundingRight:
                return "http://assets.example/translation/slideright.gif";
            case boundingUp:
                return "http://assets.example/translation/boundingUp.gif";
            case boundingDown:
                return "http://assets.example/translation/boundingDown.gif";
            case fade:
                return "http://assets.example/translation/fade.gif";
            case swapUp:
                return "http://assets.example/translation/swapUp.gif";
            case swapDown:
                return "http://assets.example/translation/swapDown.gif";
            case swapLeft:
                return "http://assets.example/translation/swapLeft.gif";
            case swapRight:
                return "http://assets.example/translation/swapRight.gif";
            case zoom:
                return "http://assets.example/translation/zoom.gif";
            case film:
                return "http://assets.example/translation/film.gif";
            case mod:
                return "http://assets.example/translation/mod.gif";
            case flash:
                return "http://assets.example/translation/flash.gif";
            case machine:
                return "http://assets.example/translation/machine.gif";
            case barSwipe:
                return "http://assets.example/translation/barSwipe.gif";
            case ripple:
                return "http://assets.example/translation/ripple.gif";
            case pageCurl:
                return "http://assets.example/translation/pageCurl.gif";
            case radial:
                return "http://assets.example/translation/radial.gif";
            case tunnel:
                return "http://assets.example/translation/tunnel.gif";
            case pinch:
                return "http://assets.example/translation/pinch.gif";
            case m1:
                return "http://assets.example/translation/m1.gif";
            case m2:
                return "http://assets.example/translation/m2.gif";
            case m3:
                return "http://assets.example/translation/m3.gif";
            case m4:
                return "http://assets.example/translation/m4.gif";
            case m5:
                return "http://assets.example/translation/m5.gif";
            case m6:
                return "http://assets.example/translation/m6.gif";
            case m7:
                return "http://assets.example/translation/m7.gif";
            case m8:
                return "http://assets.example/translation/m8.gif";
            case zoomNearIn:
                return "http://assets.example/translation/zoomNearIn.gif";
            case zoomNearOut:
                return "http://assets.example/translation/zoomNearOut.gif";
            case rotatedRight:
                return "http://assets.example/translation/rotatedRight.gif";
            case rotatedLeft:
                return "http://assets.example/translation/rotatedLeft.gif";
            case horizontalGlitch:
                return "http://assets.example/translation/horizontalGlitch.gif";
            case verticalGlitch:
                return "http://assets.example/translation/verticalGlitch.gif";
            case colorDissolve:
                return "http://assets.example/translation/colorDissolve.gif";
            case topLeftMove:
                return "http://assets.example/translation/topLeftMove.gif";
            case bottomLeftMove:
                return "http://assets.example/translation/bottomLeftMove.gif";
            case topRightMove:
                return "http://assets.example/translation/topRightMove.gif";
            case bottomRightMove:
                return "http://assets.example/translation/bottomRightMove.gif";
            case noise:
                return "http://assets.example/translation/noise.gif";
            case dissolveStyle1:
                return "http://assets.example/translation/dissolveStyle1.gif";
            case dissolveStyle2:
                return "http://assets.example/translation/dissolveStyle2.gif";
            case cross3D:
                return "http://assets.example/translation/cross3D.gif";
            case cross3D2:
                return "http://assets.example/translation/cross3D2.gif";
            // The file name here adds a suffix to the constant name, one case where a name-based
            // address would point to the wrong file.
            case mosaic:
                return "http://assets.example/translation/mosaicRect.gif";
            // From here on several entries use opaque file names instead of the constant name, so
            // each one must be copied exactly as it is on the asset host.
            case doomScreen:
                return "http://assets.example/translation/764801f3-f02c-4d43-a44c-baa447d1fb38.gif";
            case rotatedScale:
                return "http://assets.example/translation/rotatedScale.gif";
            case glitchMemories:
                return "http://assets.example/translation/fabe9e58-052e-4101-87ed-d3df47803f7f.gif";
            case gridFip:
                return "http://assets.example/translation/gridFip.gif";
            case draemyZoom:
                return "http://assets.example/translation/draemyZoom.gif";
            case cube:
                return "http://assets.example/translation/764801f3-f02c-4d43-a44c-baa447d1fb31.gif";
            case circleCrop:
                return "http://assets.example/translation/764801f3-f02c-4d43-a44c-baa447d1fb32.gif";
            case heart:
                return "http://assets.example/translation/764801f3-f02c-4d43-a44c-baa447d1fb33.gif";
            case squeeze:
                return "http://assets.example/translation/764801f3-f02c-4d43-a44c-baa447d1fb34.gif";
            case windowSlice:
                return "http://assets.example/translation/764801f3-f02c-4d43-a44c-baa447d1fb35.gif";
            case pinwheel:
                return "http://assets.example/translation/764801f3-f02c-4d43-a44c-baa447d1fb36.gif";
            case tvStatic:
                return "http://assets.example/translation/764801f3-f02c-4d43-a44c-baa447d1fb37.gif";
            // These entries use an upper-case extension, which is part of the path, so keep the
            // case exactly as written when editing.
            case baseSlideKernel:
                return "http://assets.example/translation/E616F368-1A43-47C0-95F6-E75F13BB7EE5.GIF";
            case directionalWipeTranslation:
                return "http://assets.example/translation/ff85b6664407c72dbb592f3780a32ac9.GIF";
            case baseMirrorFlipKernel:
                return "http://assets.example/translation/ff85b6664407c72dbb592f3780a32ac1.GIF";
            case perlinTranslation:
                return "http://assets.example/translation/E616F368-1A43-47C0-95F6-E75F13BB7EE7.GIF";
            case simpleZoomTranslation:
                return "http://assets.example/translation/E616F368-1A43-47C0-95F6-E75F13BB7EE6.GIF";
            case colorDiffRotationLeftTranslation:
                return "http://assets.example/translation/cfc4e12a22cac0c92b2f0b0ca74fced1.GIF";
            case colorDiffRotationRightTranslation:
                return "http://assets.example/translation/cfc4e12a22cac0c92b2f0b0ca74fced2.GIF";
            // Unlike its neighbours, this address sits under a different folder of the host, so a
            // bulk edit of the folder part would break this entry unless the file moves too.
            case whitingTranslation:
                return "http://assets.example/preview/b7feea182144e892684cd972711800df.GIF";
            case effectSwirlKernel:
                return "http://assets.example/translation/de3ad6cc4ef56c78389cda2d638a7fc8.GIF";
            case leftStretchTranslation:
                return "http://assets.example/translation/cfc4e12a23.gif";
            case rightStretchTranslation:
                return "http://assets.example/translation/cfc4e12a22.gif";
            // The random case returns a PNG rather than a GIF, so whatever shows these previews
            // must handle both formats.
            case random:
                return "http://assets.example/translation/randomtrans.png";
            // Unknown constants get an empty string, never null, so callers should check for empty
            // before trying to load a preview.
            default:
                return "";
        }
    }
}
