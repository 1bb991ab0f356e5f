/*
 * Wraps one SetModel choice; each of the seven constants carries a Chinese label that getName
 * returns.
 */
package com.aldatro.video.model;

public class VEditorSameSetModel {
    public SetModel model;

    public VEditorSameSetModel(SetModel model) {
        this.model = model;
    }

    public enum SetModel{
        AllSameWithMe("其他文字样式和我一样"),
        AlignWithMe("其他文字上下位置和我对齐"),
        AlignHParent("文字水平居中"),
        AnimWithMe("其他文字动画和我一样"),
        FontSizeWithMe("其他文字大小和我一样"),

        AutoLineAll("所有文字自动换行"),
        AutoLine("自动换行");

        /**
         * Labels are fixed per constant; the enum offers no lookup from label back to constant.
         */
        SetModel(String name) {
            this.name = name;
        }

        String name;
        public String getName() {
            return name;
        }
    }
}
