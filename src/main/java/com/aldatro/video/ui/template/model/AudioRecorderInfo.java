/*
 * Holds a text size and a content string, writes both to JSON under textSize and content, reads
 * them back in a constructor, and copies them into another instance.
 */
package com.aldatro.video.ui.template.model;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import com.aldatro.video.ui.template.base.AbstractTemplateProperty;

public class AudioRecorderInfo extends AbstractTemplateProperty<AudioRecorderInfo> {
    private float textSize = 24f;

    private String content = "";

    public AudioRecorderInfo() {}

    public String getContent() {
        return content;
    }

    public float getTextSize() {
        return textSize;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }

    @Override
    public JsonElement toJson() {
        JsonObject json = new JsonObject();
        json.addProperty("textSize", textSize);
        json.addProperty("content", content);
        return json;
    }

    public AudioRecorderInfo(JsonObject json) {
        // The field is passed as its own fallback, so a missing key keeps the initializer value
        // 24, because field initializers run before this body.
        this.textSize = ModelUtils.getFloat(json.get("textSize"), textSize);
        this.content = ModelUtils.getString(json.get("content"), "");
    }

    @Override
    public void copyProperty(AudioRecorderInfo copyData) {
        // Runs before the null check below, so a null target still reaches the superclass copy.
        super.copyProperty(copyData);

        if (copyData == null) {
            return;
        }

        copyData.textSize = textSize;
        copyData.content = content;
    }
}
