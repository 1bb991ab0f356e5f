/*
 * Pairs a canvas option type with a selection flag and builds two default ordered option lists;
 * each enum constant carries a Chinese display label returned by getName.
 */
package com.aldatro.video.model;

import java.util.ArrayList;
import java.util.List;

public class VEditorCanvasBottomModel {
   public CanvasType type;
   public boolean isSelect;

    public VEditorCanvasBottomModel(CanvasType type, boolean isSelect) {
        this.type = type;
        this.isSelect = isSelect;
    }

    public enum CanvasType {
        Ratio("比例"),
        Color("颜色"),
        Pattern("图案"),
        Vague("模糊"),
        Import("导入");

        CanvasType(String name) {
            this.name = name;
        }

        String name;
        public String getName() {
            return name;
        }
    }

    /**
     * Builds a new list on each call, in enum order, with only Ratio selected, so changing
     * selection in one list leaves other lists untouched.
     */
    public static List<VEditorCanvasBottomModel> initBottomModel() {
        List<VEditorCanvasBottomModel> list = new ArrayList<>();
        list.add(new VEditorCanvasBottomModel(CanvasType.Ratio, true));
        list.add(new VEditorCanvasBottomModel(CanvasType.Color, false));
        list.add(new VEditorCanvasBottomModel(CanvasType.Pattern, false));
        list.add(new VEditorCanvasBottomModel(CanvasType.Vague, false));
        list.add(new VEditorCanvasBottomModel(CanvasType.Import, false));
        return list;
    }

    /**
     * Same as initBottomModel but without Vague, so Import moves from index 4 to index 3; code
     * mapping positions to types has to read the list rather than assume fixed indices.
     */
    public static List<VEditorCanvasBottomModel> initBottomModelWithOutVague() {
        List<VEditorCanvasBottomModel> list = new ArrayList<>();
        list.add(new VEditorCanvasBottomModel(CanvasType.Ratio, true));
        list.add(new VEditorCanvasBottomModel(CanvasType.Color, false));
        list.add(new VEditorCanvasBottomModel(CanvasType.Pattern, false));
        list.add(new VEditorCanvasBottomModel(CanvasType.Import, false));
        return list;
    }
}
