/*
 * Holds the alpha and color of a text mask, read from a JSON object and written back through
 * VideoTextEntity's color helpers. copyProperty copies both values onto another instance after the
 * base class copies its own part.
 */
package com.aldatro.video.ui.template.model;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import com.aldatro.video.ui.template.base.AssetBoundProperty;

public class TextMask extends AssetBoundProperty<TextMask>{
    private float alpha = 1;
    private String color = "#ffffffff";

    @Override
    public void copyProperty(TextMask target) {
        super.copyProperty(target);
        // The base copy runs before this check, so it also receives a null target.
        if (target == null) {
            return;
        }
        target.alpha = alpha;
        target.color = color;
    }

    public TextMask(JsonObject jsonObject) {
        this.alpha = ModelUtils.getFloat(jsonObject.get("alpha"), 1);
        this.color = ModelUtils.getString(jsonObject.get("color"), "#ffffffff");
        // When the key is present, color is read as a JSON object through parseColor and replaces
        // the getString result. The default stays only when the key is absent.
        if (jsonObject.has("color")) {
            this.color = VideoTextEntity.parseColor(jsonObject.get("color").getAsJsonObject());
        }
    }

    public TextMask() {

    }

    public float getAlpha() {
        return alpha;
    }

    public String getColor() {
        return color;
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    public void setColor(String color) {
        this.color = color;
    }

    @Override
    public JsonElement toJson() {
        JsonObject json = new JsonObject();
        json.addProperty("alpha", this.alpha);
        json.add("color", VideoTextEntity.toColorJson(this.color));
        return json;
    }
}
