/*
 * Holds a width and a height read from a two-element JSON array, copies them into another Size,
 * and writes them back out as a JSON object with w and h keys.
 */
package com.aldatro.video.ui.template.model;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import com.aldatro.video.ui.template.base.AbstractTemplateProperty;

public class Size extends AbstractTemplateProperty<Size> {
    public double w;
    public double h;

    public Size(double w, double h) {
        this.w = w;
        this.h = h;
    }

    public Size(JsonArray jsonArray) {
        // With any other length, both values stay at 0.0.
        if (jsonArray.size() == 2) {
            w = jsonArray.get(0).getAsDouble();
            h = jsonArray.get(1).getAsDouble();
        }
    }

    @Override
    public void copyProperty(Size size) {
        if (size == null) return;
        size.w = w;
        size.h = h;
    }

    @Override
    public JsonElement toJson() {
        JsonObject object = new JsonObject();
        object.addProperty("w", w);
        object.addProperty("h", h);
        return object;
    }
}
