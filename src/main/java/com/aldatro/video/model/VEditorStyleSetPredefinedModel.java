/*
 * Holds one predefined text style: colours for text, two borders, background and shadow, an image
 * name, a type tag and a selection flag. Two shorter constructors fix the type, set the string
 * fields they do not take to empty strings and delegate to the full constructor. The name stays
 * the default T unless setName changes it.
 */
package com.aldatro.video.model;

public class VEditorStyleSetPredefinedModel {
    public static final int MODEL_TYPE_ONE = 1;
    public static final int MODEL_TYPE_TWO = 2;
    private static final String TEXT_NAME = "T";
    private String name = TEXT_NAME;
    private String imageName;
    private String textColor;
    private String textBorderColor;
    private String textBorderColor2;
    private String textBackgroundColor;
    private boolean isSelect;
    private int type;
    private String shadowColor;
    /**
     * Type 1 form: background colour becomes an empty string and isSelect false.
     */
    public VEditorStyleSetPredefinedModel(String imageName, String textColor, String textBorderColor, String textBorderColor2, String shadowColor) {
        this(MODEL_TYPE_ONE, imageName, textColor, textBorderColor, textBorderColor2,"", shadowColor, false);
    }

    /**
     * Type 2 form: image name, second border colour and shadow colour become empty strings,
     * isSelect false. The two shorter constructors differ only by argument count, five versus
     * three.
     */
    public VEditorStyleSetPredefinedModel(String textColor, String textBorderColor, String textBackgroundColor) {
        this(MODEL_TYPE_TWO, "", textColor, textBorderColor,"",textBackgroundColor,"", false);
    }
    /**
     * The string arguments sit side by side in the order image, text, border, border 2,
     * background, shadow, so swapped arguments still compile.
     */
    public VEditorStyleSetPredefinedModel(int type,String imageName, String textColor, String textBorderColor, String textBorderColor2,String textBackgroundColor,String shadowColor,boolean isSelect) {
        this.type = type;
        this.imageName = imageName;
        this.textColor = textColor;
        this.textBorderColor = textBorderColor;
        this.textBorderColor2 = textBorderColor2;
        this.textBackgroundColor = textBackgroundColor;
        this.shadowColor = shadowColor;
        this.isSelect = isSelect;
    }

    public String getImageName() {
        return imageName;
    }

    public String getName() {
        return name;
    }

    public String getShadowColor() {
        return shadowColor;
    }

    public String getTextBackgroundColor() {
        return textBackgroundColor;
    }

    public String getTextBorderColor() {
        return textBorderColor;
    }

    public String getTextBorderColor2() {
        return textBorderColor2;
    }

    public String getTextColor() {
        return textColor;
    }

    public int getType() {
        return type;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setImageName(String imageName) {
        this.imageName = imageName;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }

    public void setShadowColor(String shadowColor) {
        this.shadowColor = shadowColor;
    }

    public void setTextBackgroundColor(String textBackgroundColor) {
        this.textBackgroundColor = textBackgroundColor;
    }

    public void setTextBorderColor(String textBorderColor) {
        this.textBorderColor = textBorderColor;
    }

    public void setTextBorderColor2(String textBorderColor2) {
        this.textBorderColor2 = textBorderColor2;
    }

    public void setTextColor(String textColor) {
        this.textColor = textColor;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public String toString() {
        // Leaves out imageName, textBorderColor2, shadowColor and type, so two styles differing
        // only in those print the same.
        return "VEditorStyleSetPredefinedModel{" +
                "name='" + name + '\'' +
                ", textColor='" + textColor + '\'' +
                ", textBorderColor='" + textBorderColor + '\'' +
                ", textBackgroundColor='" + textBackgroundColor + '\'' +
                ", isSelect=" + isSelect +
                '}';
    }



}
