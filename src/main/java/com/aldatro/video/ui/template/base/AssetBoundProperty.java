/*
 * Template property tied to one asset through its id, also carrying a double relative to that
 * asset's duration; both are plain fields with getters and setters and no checks.
 */
package com.aldatro.video.ui.template.base;

import com.google.gson.JsonElement;

public class AssetBoundProperty<T extends TemplateProperty> extends AbstractTemplateProperty<T> {
    private String bindAssetId;
    /**
     * Defaults to 0.0 until set.
     */
    private double relativeCurrentAssetDuration;

    @Override
    public JsonElement toJson() {
        throw null;
    }

    public String getBindAssetId() {
        return bindAssetId;
    }

    public double getRelativeCurrentAssetDuration() {
        return relativeCurrentAssetDuration;
    }

    public void setBindAssetId(String bindAssetId) {
        this.bindAssetId = bindAssetId;
    }

    public void setRelativeCurrentAssetDuration(double relativeCurrentAssetDuration) {
        this.relativeCurrentAssetDuration = relativeCurrentAssetDuration;
    }
}
