/*
 * A mosaic layer with two extra float settings, strength (default 50) and emergence (default 0).
 * It can be built empty, from a media asset or from JSON, and toJson writes both settings on top
 * of the parent's JSON fields.
 */
package com.aldatro.video.ui.template.model;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class CleanTextLayer extends MosaicLayer {
    private float strength;
    private float emergence;

    public CleanTextLayer() {
        this.strength = 50.0f;
        this.emergence = 0.0f;
    }

    public CleanTextLayer(MediaAsset mediaAsset, boolean isTemplate) {
        super(mediaAsset, isTemplate);
        this.strength = 50.0f;
        this.emergence = 0.0f;
    }

    /**
     * Writes this layer's strength and emergence into the given layer after the parent's
     * properties; a null target returns before these fields are touched.
     */
    public void copyProperty(CleanTextLayer cleanTextLayer) {
        super.copyProperty(cleanTextLayer);
        if (cleanTextLayer == null) {
            return;
        }
        cleanTextLayer.strength = this.strength;
        cleanTextLayer.emergence = this.emergence;
    }

    public float getEmergence() {
        return this.emergence;
    }

    public float getStrength() {
        return this.strength;
    }

    public void setEmergence(float emergence) {
        this.emergence = emergence;
    }

    public void setStrength(float strength) {
        this.strength = strength;
    }

    @Override
    public JsonElement toJson() {
        // The cast relies on the parent serializing to a JSON object.
        JsonObject json = (JsonObject) super.toJson();
        json.addProperty("strength", this.strength);
        json.addProperty("emergence", this.emergence);
        return json;
    }

    public CleanTextLayer(JsonObject json) {
        super(json);
        this.strength = 50.0f;
        this.emergence = 0.0f;
        // The defaults set just above are passed as the fallbacks for missing values.
        this.strength = ModelUtils.getFloat(json.get("strength"), this.strength);
        this.emergence = ModelUtils.getFloat(json.get("emergence"), this.emergence);
    }
}
