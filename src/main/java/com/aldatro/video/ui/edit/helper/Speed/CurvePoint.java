/*
 * One control point of a speed curve: a time position within the clip and a playback speed. It is
 * read from and written to JSON under the keys "controlPoint" and "speed", so toJson output can be
 * read back by the JSON constructor.
 */
package com.aldatro.video.ui.edit.helper.Speed;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import com.aldatro.video.ui.template.base.AbstractTemplateProperty;
import com.aldatro.video.ui.template.model.ModelUtils;

public class CurvePoint extends AbstractTemplateProperty<CurvePoint> {
    public float time;//position in control points
    public float speed;//speed

    public CurvePoint(float relativePos, float speed) {
        time = relativePos;
        // Clamps speed to the range 0.1 to 100, e.g. 150 becomes 100 and 0.05 becomes 0.1. The
        // JSON constructor does not clamp.
        this.speed = Math.max(0.1F, Math.min(100F, speed));
    }

    /**
     * A default point sits at time 0 with speed 1.
     */
    public CurvePoint() {
        time = 0;
        speed = 1;
    }

    public CurvePoint(JsonObject json) {
        time = ModelUtils.getFloat(json.get("controlPoint"), 0);
        speed = ModelUtils.getFloat(json.get("speed"), 1F);
    }

    @Override
    public void copyProperty(CurvePoint copyFrom) {
        super.copyProperty(copyFrom);
        // After the base class copy, a null argument stops here, before any field access.
        if (copyFrom == null) {
            return;
        }
        copyFrom.time = time;
        copyFrom.speed = speed;
    }


    @Override
    public JsonElement toJson() {
        JsonObject jsonObj = new JsonObject();
        jsonObj.addProperty("speed", speed);
        jsonObj.addProperty("controlPoint", time);
        return jsonObj;
    }

}
