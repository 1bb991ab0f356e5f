/*
 * Describes one watermark overlay: main text, optional sub-texts, colour, font and background
 * paths, size as fractions of the render resolution, rotation, alpha, and the time range it is
 * shown. It is built from JSON and written back to it, with the range stored as trimStart and
 * trimEnd. The numbered type picks the fragment shader in getFragmentString and drives the
 * isAnimation, isHorizontal, isOffsetDisplay and isPattenImage checks. updateTextAndSubText
 * resizes the box after a text edit, starting from the old entity's size. copyProperty copies the
 * settings, apart from the preview bitmap, into another instance and marks that instance invalid.
 */
package com.aldatro.video.ui.template.model;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import com.aldatro.video.ui.template.base.AssetBoundProperty;
import com.aldatro.video.ui.template.shader.ShaderSources;
import com.aldatro.video.utils.MediaUtils2;

import java.util.ArrayList;
import java.util.List;

public class WatermarkingEntity extends AssetBoundProperty<WatermarkingEntity> {
    /**
     * Saved JSON stores the type by ordinal, so reordering these constants changes the meaning of
     * saved data.
     */
    public enum WatermarkingType {
        Watermarking01, Watermarking02, Watermarking03, Watermarking04,
        Watermarking05, Watermarking06, Watermarking07, Watermarking08,
        Watermarking09, Watermarking10, Watermarking11, Watermarking12,
        Watermarking13, Watermarking14, Watermarking15, Watermarking16,
        Watermarking17, Watermarking18, Watermarking19, Watermarking20;

        /**
         * Maps a stored ordinal back to its constant, so 5 gives Watermarking06; anything outside
         * 0–19, such as 20 or -1, falls back to Watermarking01.
         */
        static WatermarkingType getType(int type) {
            for (WatermarkingType temp : WatermarkingType.values()) {
                if (temp.ordinal() == type) {
                    return temp;
                }
            }
            return Watermarking01;
        }
    }

    /**
     * Returns false whatever the type is.
     */
    public boolean isVertical() {
        return false;
    }

    private String text;
    private List<String> subTexts;
    private String textColor = "#ffffff";
    /**
     * The no-arg constructor leaves this null until setType is called, and toJson calls ordinal()
     * on it, so it must be set before saving.
     */
    private WatermarkingType type;
    //字体路径
    private String fontPath = "";
    //背景素材路径
    private String bgPath = "";
    //渲染大小（相对比例）
    private float width, height;
    //文字大小
    private float fontSize;
    //副文本(副标题)大小
    private float subFontSize;
    //贴纸展示时间与范围
    private TimeRange range;
    private float watermarkingRotation;
    public float animationDuration = 10f;
    /**
     * Both constructors leave this false, and copyProperty sets it false on the destination;
     * setValid is the only way to make it true.
     */
    private boolean isValid = false;
    // 透明度
    private float alpha = 0.5f;

    //缓存用于预览的bitmap
    public Bitmap cachePreviewBitmap;

    public WatermarkingEntity() {
        range = new TimeRange();
    }

    /**
     * Keys are optional and missing ones take the defaults passed to ModelUtils; subTexts stays
     * null when the key is absent.
     */
    public WatermarkingEntity(JsonObject obj) {
        text = ModelUtils.getString(obj.get("text"), "");
        if (obj.has("subTexts")){
            JsonElement array = ModelUtils.getJsonArray(obj.getAsJsonArray("subTexts"));
            Gson gson = new Gson();
            // Gson parses the array text into a List<String> through the TypeToken.
            subTexts = gson.fromJson(array.toString(), new TypeToken<List<String>>() {}.getType());
        }
        textColor = ModelUtils.getString(obj.get("textColor"), "#ffffff");

        type = WatermarkingType.getType(ModelUtils.getInt(obj.get("type"),0));
        fontPath = ModelUtils.getString(obj.get("fontPath"), "");
        bgPath = ModelUtils.getString(obj.get("bgPath"), "");

        fontSize = ModelUtils.getFloat(obj.get("fontSize"), 32f);
        subFontSize = ModelUtils.getFloat(obj.get("subFontSize"),16f);
        watermarkingRotation = ModelUtils.getFloat(obj.get("watermarkingRotation"), 0);
        width = ModelUtils.getFloat(obj.get("width"),1);
        height = ModelUtils.getFloat(obj.get("height"),1);
        range = new TimeRange();
        range.setStartTime(ModelUtils.getDouble(obj.get("trimStart"),0));
        double trimEnd = ModelUtils.getDouble(obj.get("trimEnd"), 0);
        // The stored end time becomes a duration: trimStart 2 and trimEnd 5 give start 2 and
        // duration 3.
        range.setDuration(trimEnd - range.getStartTime());
        animationDuration = ModelUtils.getFloat(obj.get("animationDuration"),10f);

        alpha = ModelUtils.getFloat(obj.get("alpha"), 1.0f);
    }

    public float getAlpha() {
        return alpha;
    }

    public String getBgPath() {
        return bgPath;
    }

    public String getFontPath() {
        return fontPath;
    }

    /**
     * Multiplies the stored value by the resolution; 0.05 at 1080 gives 54.
     */
    public float getFontSize(int resolution) {
        return fontSize * resolution;
    }

    public float getFontSizeInPercent() {
        return fontSize;
    }

    /**
     * The checks run in order and the first match wins. Offset types (03, 04, 05, 12, 13, 14, 20)
     * take the offset pattern shader and 06–08 the animated watermark shader. 01, 09/10 and 02
     * each have their own shader, and every other type, such as 15, keeps the pattern blend
     * default.
     */
    public String getFragmentString() {
        String fragment = ShaderSources.Companion.getPatternBlendShader();
        if (isOffsetDisplay()) {
            fragment = ShaderSources.Companion.getOffsetPatternShader();
        } else if (isAnimation()) {
            fragment = ShaderSources.Companion.getWatermarkShader();
        } else if (type == WatermarkingType.Watermarking01) {
            fragment = ShaderSources.Companion.getSucaiAlignShader();
        } else if (type == WatermarkingType.Watermarking09 || type == WatermarkingType.Watermarking10) {
            fragment = ShaderSources.Companion.getSucaiAlignVerticalShader();
        } else if (type == WatermarkingType.Watermarking02) {
            fragment = ShaderSources.Companion.getSucaiRotateShader();
        }
        return fragment;
    }

    /**
     * The cast truncates toward zero, so 0.333 at 1080 gives 359.
     */
    public int getHeight(int resolution) {
        return (int) (height * resolution);
    }

    public float getHeightInPercent() {
        return height;
    }

    public TimeRange getRange() {
        return range;
    }

    public float getSubFontSize(int resolution) {
        return subFontSize * resolution;
    }

    public float getSubFontSizeInPercent() {
        return subFontSize;
    }

    public List<String> getSubTexts() {
        return subTexts;
    }

    public String getText() {
        return text;
    }

    public String getTextColor() {
        return textColor;
    }

    public WatermarkingEntity.WatermarkingType getType() {
        return type;
    }

    public float getWatermarkingRotation() {
        return watermarkingRotation;
    }

    public int getWidth(int resolution) {
        return (int) (width * resolution);
    }

    public float getWidthInPercent() {
        return width;
    }

    public boolean isAnimation() {
        return type == WatermarkingType.Watermarking06 || type == WatermarkingType.Watermarking07 || type == WatermarkingType.Watermarking08;
    }

    public boolean isHorizontal() {
        return type == WatermarkingType.Watermarking01 || type == WatermarkingType.Watermarking02;
    }

    public boolean isOffsetDisplay() {
        return type == WatermarkingType.Watermarking03 ||
                type == WatermarkingType.Watermarking04 ||
                type == WatermarkingType.Watermarking05 ||
                type == WatermarkingType.Watermarking12 ||
                type == WatermarkingType.Watermarking13 ||
                type == WatermarkingType.Watermarking14 ||
                type == WatermarkingType.Watermarking20;
    }

    /**
     * Covers 01, 03–05 and 12–20; 02 and 06–11 are excluded. The offset types are a subset of this
     * set.
     */
    public boolean isPattenImage() {
        return type == WatermarkingType.Watermarking01 || type == WatermarkingType.Watermarking03 ||
                type == WatermarkingType.Watermarking04 || type == WatermarkingType.Watermarking05 ||
                type == WatermarkingType.Watermarking12 || type == WatermarkingType.Watermarking13 ||
                type == WatermarkingType.Watermarking14 || type == WatermarkingType.Watermarking15 ||
                type == WatermarkingType.Watermarking16 || type == WatermarkingType.Watermarking17 ||
                type == WatermarkingType.Watermarking18 || type == WatermarkingType.Watermarking19 ||
                type == WatermarkingType.Watermarking20;
    }

    public boolean isValid() {
        return this.isValid;
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    public void setBgPath(String bgPath) {
        this.bgPath = bgPath;
    }

    public void setFontPath(String fontPath) {
        this.fontPath = fontPath;
    }

    public void setFontSize(float fontSize) {
        this.fontSize = fontSize;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    public void setRange(TimeRange range) {
        this.range = range;
    }

    public void setSubFontSize(float subFontSize) {
        this.subFontSize = subFontSize;
    }

    public void setSubTexts(List<String> subTexts) {
        this.subTexts = subTexts;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setTextColor(String textColor) {
        this.textColor = textColor;
    }

    public void setType(WatermarkingEntity.WatermarkingType type) {
        this.type = type;
    }

    /**
     * The only path that sets the flag true.
     */
    public void setValid(boolean valid) {
        this.isValid = valid;
    }

    public void setWatermarkingRotation(float watermarkingRotation) {
        this.watermarkingRotation = watermarkingRotation;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    @Override
    public JsonElement toJson() {
        // subTexts is omitted when null, which the constructor reads back as null.
        JsonObject root = new JsonObject();
        root.addProperty("text",this.text);
        if (this.subTexts != null) {
            JsonArray arr = new JsonArray();
            for (String str : subTexts)
                arr.add(str);
            root.add("subTexts", arr);
        }
        root.addProperty("textColor", this.textColor);
        root.addProperty("type", this.type.ordinal());
        root.addProperty("fontPath", this.fontPath);
        root.addProperty("bgPath",this.bgPath);
        root.addProperty("width",this.width);
        root.addProperty("height",this.height);
        root.addProperty("fontSize", this.fontSize);
        root.addProperty("subFontSize", this.subFontSize);

        root.addProperty("watermarkingRotation", this.watermarkingRotation);
        root.addProperty("trimStart", this.range.getStartTime());
        // Rebuilds the end time as start plus duration, so a start of 2 and duration of 3 are
        // saved as trimEnd 5.
        root.addProperty("trimEnd", this.range.getStartTime() + this.range.getDuration());
        root.addProperty("animationDuration", this.animationDuration);
        root.addProperty("alpha", this.alpha);
        return root;
    }

    /**
     * Starts from the ratio of new to old main-text display width, raises it to the largest
     * differing sub-text ratio, and scales old's box by it. For example, old width 0.4 and height
     * 0.2 with a main text 1.5 times wider give 0.6 by 0.3. Does nothing when old is null.
     */
    public void updateTextAndSubText(WatermarkingEntity old) {
        if (old == null) return;
        float scale = 1f;
        //用主贴纸去求一个scale值
        if (!TextUtils.isEmpty(this.text) && !TextUtils.isEmpty(old.getText()))
            scale = MediaUtils2.getDisplayWidth(this.text) / (float) MediaUtils2.getDisplayWidth(old.getText());
        // Only sub-texts present in both lists are compared.
        if (this.subTexts != null && old.getSubTexts() != null && !old.getSubTexts().isEmpty()) {
            for (int i = 0; i < this.subTexts.size() && i < old.getSubTexts().size(); i++) {
                String sub = this.subTexts.get(i);
                String oldSub = old.getSubTexts().get(i);
                if (!TextUtils.isEmpty(sub) && !TextUtils.isEmpty(oldSub)) {
                    int displaySub = MediaUtils2.getDisplayWidth(sub);
                    int displayOldSub = MediaUtils2.getDisplayWidth(oldSub);
                    // Equal widths are skipped, and Math.max means a sub-text can only raise the
                    // scale above the main-text ratio.
                    if (displaySub != displayOldSub) {
                        scale = Math.max(scale, displaySub / (float) displayOldSub);
                    }
                }
            }
        }
        this.width = old.width * scale;

        // Keeps old's aspect ratio: the new height is old height over old width times the new
        // width.
        this.height = old.height / old.width * this.width;
        // The box never shrinks: a scale of 0.5 would give width 0.2 below 0.4, so both sides
        // revert to old's size.
        if (this.width < old.width) {
            this.width = old.width;
            this.height = old.height;
        }
    }

    @Override
    public void copyProperty(WatermarkingEntity dest) {
        // The base copy runs before the null check, so the base class receives dest even when it
        // is null.
        super.copyProperty(dest);
        if (dest == null) {
            return;
        }
        dest.text = this.text;
        // A fresh list keeps the two entities from sharing one; when this list is null, dest keeps
        // whatever list it had.
        if (this.subTexts != null) {
            dest.subTexts = new ArrayList<>();
            dest.subTexts.addAll(this.subTexts);
        }
        dest.textColor = this.textColor;
        dest.type = this.type;
        dest.fontPath = this.fontPath;
        dest.bgPath =this.bgPath;
        dest.fontSize = this.fontSize;
        dest.subFontSize = this.subFontSize;
        dest.watermarkingRotation = this.watermarkingRotation;
        dest.alpha = this.alpha;
        dest.width = this.width;
        dest.height = this.height;
        // Values go into dest's existing TimeRange rather than sharing this one's.
        this.range.copyProperty(dest.range);
        dest.animationDuration = this.animationDuration;
        // The copy has to be validated again through setValid before isValid reports true.
        dest.setValid(false);
    }
}
