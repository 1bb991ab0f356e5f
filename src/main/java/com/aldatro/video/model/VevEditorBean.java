package com.aldatro.video.model;

/**
 * One function cell of an editor menu or toolbar: its name, icon and function code. show and
 * position are the user's choice of which editor tools the toolbar shows, and in which order.
 */
public class VevEditorBean {
    private final String name;
    private final int resId;
    private final int type;
    private boolean enable = true;
    private boolean show = true;
    private boolean selected;
    private int position;
    /** The ParamsType value an adjust cell edits, null for other cells. */
    private String paramsType;

    public VevEditorBean(String name, int resId, int type) {
        this.name = name;
        this.resId = resId;
        this.type = type;
    }

    public VevEditorBean(String name, int resId, String paramsType) {
        this(name, resId, 0);
        this.paramsType = paramsType;
    }

    public String getName() {
        return name;
    }

    public int getResId() {
        return resId;
    }

    public int getType() {
        return type;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public boolean isShow() {
        return show;
    }

    public void setShow(boolean show) {
        this.show = show;
    }

    public boolean isSelected() {
        return selected;
    }

    void setSelected(boolean selected) {
        this.selected = selected;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public String getParamsType() {
        return paramsType;
    }
}
