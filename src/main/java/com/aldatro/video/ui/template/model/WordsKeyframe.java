/*
 * Keyframe for a text layer that adds a font size, given as a fraction, to the base keyframe's
 * position, opacity, rotation, scale, time and optional mask keyframe. It reads and writes JSON
 * with text-specific key names: textAlpha for opacity, angle for rotation, position for center.
 * copyProperty writes values into another keyframe's existing objects.
 */
package com.aldatro.video.ui.template.model;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * WordsKeyframe 文字关键帧
 */

public class WordsKeyframe extends Keyframe {
    @Deprecated
    private float fontSize;

    private float fontSizeInPercent = VideoTextEntity.DEFAULT_FONT_SIZE_IN_PERCENT;

    public WordsKeyframe() {
        super();
    }

    /**
     * center and maskKeyframe are copied into dest's existing objects, not shared. The mask is
     * copied only when this keyframe has one.
     */
    public void copyProperty(WordsKeyframe dest) {
        if (dest == null) {
            return;
        }
        this.center.copyProperty(dest.center);
        dest.opacity = this.opacity;
        dest.rotation = this.rotation;
        dest.scale = this.scale;
        dest.scaleX = this.scaleX;
        dest.scaleY = this.scaleY;
        dest.time = this.time;
        dest.fontSizeInPercent = this.fontSizeInPercent;
        dest.fontSize = this.fontSize;
        if (maskKeyframe != null) {
            maskKeyframe.copyProperty(dest.maskKeyframe);
        }
    }

    public float getFontSize() {
        return fontSize;
    }

    public float getFontSizeInPercent() {
        return this.fontSizeInPercent;
    }

    public void setFontSizeInPercent(float fontSizeInPercent) {
        this.fontSizeInPercent = fontSizeInPercent;
    }

    @Override
    public JsonElement toJson() {
        JsonObject root = new JsonObject();
        root.addProperty("textAlpha", this.opacity);
        root.add("position", this.center.toJson());
        root.addProperty("angle", this.rotation);
        root.addProperty("scale", this.scale);
        root.addProperty("scaleY", this.scaleY);
        root.addProperty("scaleX", this.scaleX);
        root.addProperty("time", this.time);
        root.addProperty("fontSizeInPercent", this.fontSizeInPercent);

        // Written only when present.
        if (this.maskKeyframe != null) {
            root.add("maskKeyframe", this.maskKeyframe.toJson());
        }
        return root;
    }

    public WordsKeyframe(JsonObject obj) {
        // Without "position", center keeps whatever the Keyframe constructor set. toJson writes
        // it as the array [x, y].
        if (obj.has("position")) {
            JsonElement position = obj.get("position");
            // Both an [x, y] array and an object form are accepted.
            this.center = position.isJsonArray() ? new Point(position.getAsJsonArray()) : new Point(position.getAsJsonObject());
        }
        this.opacity = ModelUtils.getFloat(obj.get("textAlpha"), 1f);
        this.rotation = ModelUtils.getFloat(obj.get("angle"), 0f);
        this.scale = ModelUtils.getFloat(obj.get("scale"), 1f);
        this.scaleX = ModelUtils.getFloat(obj.get("scaleX"), 1f);
        this.scaleY = ModelUtils.getFloat(obj.get("scaleY"), 1f);
        // An absent key gives -1 here, whereas the no-arg constructor keeps
        // VideoTextEntity.DEFAULT_FONT_SIZE_IN_PERCENT.
        this.fontSizeInPercent = ModelUtils.getFloat(obj.get("fontSizeInPercent"), -1f);
        this.time = ModelUtils.parseTime(obj.get("time"), 0);
        this.fontSize = ModelUtils.getFloat(obj.get("fontSize"), 0);
        if (obj.has("maskKeyframe")) {
            this.maskKeyframe = new LayerMask.Keyframe(obj.get("maskKeyframe").getAsJsonObject());
        }

    }
}
