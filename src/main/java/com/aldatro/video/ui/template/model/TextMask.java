package com.aldatro.video.ui.template.model;

import b.j.b.k;
import b.j.b.n;

import com.aldatro.video.ui.template.base.AssetBoundProperty;

public class TextMask extends AssetBoundProperty<TextMask>{
    private float alpha = 1;
    private String color = "#ffffffff";

    @Override
    public void copyProperty(TextMask target) {
        // Super runs before the null check, so it also receives a null target.
        super.copyProperty(target);
        if (target == null) {
            return;
        }
        target.alpha = alpha;
        target.color = color;
    }

    public TextMask(n jsonObject) {
        // Missing keys fall back to full alpha and opaque white.
        this.alpha = ModelUtils.getFloat(jsonObject.t("alpha"), 1);
        this.color = ModelUtils.getString(jsonObject.t("color"), "#ffffffff");
        // A present color is re-read through parseColor and replaces the getString value. The
        // default survives only when the key is absent.
        if (jsonObject.w("color")) {
            this.color = VideoTextEntity.parseColor(jsonObject.t("color").f());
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
    public k toJson() {
        n json = new n();
        json.q("alpha", this.alpha);
        json.o("color", VideoTextEntity.toColorJson(this.color));
        return json;
    }
}
