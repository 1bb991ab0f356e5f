/*
 * Shape option with a selection flag. One constructor fills the name, resource id and drawable
 * name, and the other fills the path; when the path is not given it stays an empty string.
 */
package com.aldatro.video.model;

public class ShapeBean {
    public boolean isSelected;
    public String path = "";
    //蒙版
    public String name;
    public int resId;
    public String drawableName;

    //图片地址
    public String filePath;

    public ShapeBean(boolean isSelected, String name, int resId, String drawableName) {
        this.isSelected = isSelected;
        this.name = name;
        this.resId = resId;
        this.drawableName = drawableName;
    }

    public ShapeBean(boolean isSelected, String path) {
        this.isSelected = isSelected;
        this.path = path;
    }
}
