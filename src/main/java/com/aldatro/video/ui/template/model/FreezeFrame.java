/*
 * Holds a freeze-frame switch and time for a template, starting disabled at zero. toJson writes
 * both values under the same keys the JsonObject constructor reads back, so renaming a key on one
 * side breaks round trips. copyProperty pushes this object's values into another instance after
 * the base class copy.
 */
package com.aldatro.video.ui.template.model;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import com.aldatro.video.ui.template.base.AbstractTemplateProperty;

public class FreezeFrame extends AbstractTemplateProperty<FreezeFrame> {

    private boolean freezeFrameEnable = false;
    private long freezeFrameTime = 0;

    public FreezeFrame() {
    }

    public long getFreezeFrameTime() {
        return freezeFrameTime;
    }

    public boolean isFreezeFrameEnable() {
        return freezeFrameEnable;
    }

    public void setFreezeFrameEnable(boolean freezeFrameEnable) {
        this.freezeFrameEnable = freezeFrameEnable;
    }

    public void setFreezeFrameTime(long freezeFrameTime) {
        this.freezeFrameTime = freezeFrameTime;
    }

    @Override
    public JsonElement toJson() {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("freezeFrameEnable", freezeFrameEnable);
        jsonObject.addProperty("freezeFrameTime", freezeFrameTime);
        return jsonObject;
    }

    /**
     * The base copy runs before the null check, so a null target still reaches super.copyProperty
     * before this method returns.
     */
    @Override
    public void copyProperty(FreezeFrame newProperty) {
        super.copyProperty(newProperty);
        if (newProperty == null) {
            return;
        }
        newProperty.freezeFrameEnable = this.freezeFrameEnable;
        newProperty.freezeFrameTime = this.freezeFrameTime;
    }


    public FreezeFrame(JsonObject json) {
        this.freezeFrameEnable = ModelUtils.getBool(json.get("freezeFrameEnable"), false);
        this.freezeFrameTime = ModelUtils.getLong(json.get("freezeFrameTime"), 0);
    }
}
