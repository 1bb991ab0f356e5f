/*
 * Describes one tool entry: icon resource id, name, type, selection, position and a new-tool flag;
 * equality and hashing use only name, type and position.
 */
package com.aldatro.video.model;

import java.util.Objects;

public class ToolCell {
    public int resId;
    public String name;
    public int type;
    public boolean isSelected;
    public int position = 0;
    public boolean showNewTool;

    public ToolCell(int resId, String name, int type, boolean isSelected) {
        this.resId = resId;
        this.name = name;
        this.type = type;
        this.isSelected = isSelected;
    }

    public ToolCell(int resId, String name, int type, boolean isSelected, int position) {
        this.resId = resId;
        this.name = name;
        this.type = type;
        this.isSelected = isSelected;
        this.position = position;
    }

    /**
     * Position keeps its default 0 here; the four-argument form also leaves showNewTool false.
     */
    public ToolCell(int resId, String name, int type, boolean isSelected, boolean showNewTool) {
        this.resId = resId;
        this.name = name;
        this.type = type;
        this.isSelected = isSelected;
        this.showNewTool = showNewTool;
    }

    public void setShowNewTool(boolean showNewTool) {
        this.showNewTool = showNewTool;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ToolCell toolCell = (ToolCell) o;
        // resId, isSelected and showNewTool are ignored, so cells differing only in selection are
        // equal and hash alike.
        return type == toolCell.type &&
                position == toolCell.position &&
                Objects.equals(name, toolCell.name);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, type, position);
    }

    /**
     * Depends only on type: type 5 gives ToolCell_used_5 for every cell of that type, whatever its
     * name.
     */
    public String key() {
        return "ToolCell_used_" + type;
    }
}
