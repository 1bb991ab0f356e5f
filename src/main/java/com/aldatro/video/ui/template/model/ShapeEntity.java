/*
 * Holds an image shape type code, constrained by ImageShapeType and defaulting to 0; toJson
 * returns null.
 */
package com.aldatro.video.ui.template.model;

import com.google.gson.JsonElement;

import com.aldatro.video.ui.template.base.AbstractTemplateProperty;

public class ShapeEntity extends AbstractTemplateProperty<ShapeEntity> {

    @ImageShapeType
    public int imageShapeType = 0;

    public ShapeEntity() {
    }

    @Override
    public JsonElement toJson() {
        return null;
    }
}
