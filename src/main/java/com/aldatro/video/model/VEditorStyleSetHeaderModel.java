/*
 * Pairs a text style category with a selection flag; each of the thirteen TextStyleType constants
 * carries a Chinese label returned by getName.
 */
package com.aldatro.video.model;

public class VEditorStyleSetHeaderModel {
    public TextStyleType type;
    public boolean isSelect;

    public VEditorStyleSetHeaderModel(TextStyleType type, boolean isSelect) {
        this.type = type;
        this.isSelect = isSelect;
    }

    /**
     * values() and ordinal() follow declaration order, so inserting a constant shifts the ordinals
     * of every constant after it.
     */
    public enum TextStyleType {
        Define("预定义"),
        Font("字体"),
        ColorText("花字"),
        FontSize("字体大小"),
        FontSpace("字间距"),
        FontColor("字体颜色"),
        BorderColor("描边颜色"),
        Mask("蒙版"),
        BackgroundColor("背景颜色"),
        FontAnim("文字动画"),
        Sort("排版"),
        Alpha("透明度"),
        ShadowColor("阴影")
        ;

        TextStyleType(String name) {
            this.name = name;
        }

        String name;
        public String getName() {
            return name;
        }
    }

}
