package com.aldatro.video.ui.template.model;

import b.j.b.k;
import b.j.b.n;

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
    public k toJson() {
        n json = new n();
        json.q("textSize", textSize);
        json.r("content", content);
        return json;
    }

    public AudioRecorderInfo(n json) {
        // Field initializers run before this body, so textSize still holds 24 here and a missing
        // key keeps it.
        this.textSize = ModelUtils.getFloat(json.t("textSize"), textSize);
        this.content = ModelUtils.getString(json.t("content"), "");
    }

    @Override
    public void copyProperty(AudioRecorderInfo copyData) {
        // The superclass copy runs before the null check, so it receives copyData even when it is
        // null.
        super.copyProperty(copyData);

        if (copyData == null) {
            return;
        }

        copyData.textSize = textSize;
        copyData.content = content;
    }
}
