/*
 * Describes a mosaic effect layer: a grid count and an effect name kept as a string, plus
 * keyframe-driven placement. displayRect interpolates scale and center between the keyframes
 * around the shown time, caches them for the getters and asks the asset for the rectangle. With no
 * keyframes it uses the asset metadata and the parent's rectangle instead. toJson and the JSON
 * constructor add the two mosaic fields to the parent's data.
 */
package com.aldatro.video.ui.template.model;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;

public class MosaicLayer extends LayerAssetComposition {
    /**
     * Each value equals its constant's name; mosaicType holds that string, not the enum.
     */
    public enum MosaicType {
        pixellate("pixellate"),
        blur("blur"),
        crystallize("crystallize")
        ;
        private String value;

        MosaicType(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    public float numOfGrid = 50;

    public String mosaicType = MosaicType.pixellate.getValue();

    public MosaicLayer() {
    }

    /**
     * Values flow from this layer into the argument, whose grid count and type are overwritten.
     */
    public void copyProperty(MosaicLayer source) {
        super.copyProperty(source);
        if (source == null) {
            return;
        }
        source.numOfGrid = numOfGrid;
        source.mosaicType = mosaicType;

    }

    public MosaicLayer(MediaAsset asset, boolean copyProperty) {
        super(asset, copyProperty);
    }

    private Point keyframeAnimCenter = new Point(0.5, 0.5);
    private float keyframeAnimScale = 1;
    private float keyframeAnimScaleX = 1;
    private float keyframeAnimScaleY = 1;

    /**
     * Updates the cached scale and center that the getters return, so call it before reading them.
     */
    public Rect displayRect(android.util.Size size, long showingTime) {
        if (asset.keyframes != null && asset.keyframes.size() > 0) {
            long timeInLayer = showingTime - this.getShowingTimeL();
            List<Keyframe> keyframes = asset.keyframes;
            Keyframe preKeyframe = keyframes.get(0);
            Keyframe nextKeyframe = null;
            // In list order, preKeyframe ends as the last keyframe strictly before the layer time,
            // or the first if none is. nextKeyframe ends as the first keyframe at or after that
            // time.
            for (Keyframe keyframe : keyframes) {
                if (timeInLayer > keyframe.getTimeL()) {
                    preKeyframe = keyframe;
                }
                if (nextKeyframe == null && keyframe.getTimeL() >= timeInLayer) {
                    nextKeyframe = keyframe;
                }
            }

            Point center = new Point(0.5, 0.5);
            if (nextKeyframe != null && nextKeyframe != preKeyframe) {
                // Keyframe times are in seconds while layer time is in microseconds. Example: pre
                // at 1 s with scale 1 and next at 3 s with scale 2, at 2,000,000 µs into the
                // layer, give span 2, inTime 1 and scale 1.5.
                double span = nextKeyframe.time - preKeyframe.time;
                double inTime = timeInLayer / 1000000.0 - preKeyframe.time;
                keyframeAnimScale = (float) (preKeyframe.scale + (nextKeyframe.scale - preKeyframe.scale) / span * inTime);
                keyframeAnimScaleX = (float) (preKeyframe.scaleX + (nextKeyframe.scaleX - preKeyframe.scaleX) / span * inTime);
                keyframeAnimScaleY = (float) (preKeyframe.scaleY + (nextKeyframe.scaleY - preKeyframe.scaleY) / span * inTime);
                center.x = (float) (preKeyframe.center.x + (nextKeyframe.center.x - preKeyframe.center.x) / span * inTime);
                center.y = (float) (preKeyframe.center.y + (nextKeyframe.center.y - preKeyframe.center.y) / span * inTime);
            } else {
                // Past the last keyframe, or at or before the first where both picks are the same
                // keyframe, that keyframe's values are held.
                keyframeAnimScale = preKeyframe.scale;
                keyframeAnimScaleX = preKeyframe.scaleX;
                keyframeAnimScaleY = preKeyframe.scaleY;
                center = preKeyframe.center;
            }

            keyframeAnimCenter = new Point(center.x, center.y);
            return asset.displayRect(keyframeAnimScale, keyframeAnimScaleX, keyframeAnimScaleY, center, size, this.size);
        }
        // Only center and scale are refreshed here; scaleX and scaleY keep their last values.
        keyframeAnimCenter = new Point(asset.metadata.center.x, asset.metadata.center.y);
        keyframeAnimScale = asset.metadata.scale;
        return super.displayRect(size);
    }

    public Point getKeyframeAnimCenter() {
        return keyframeAnimCenter;
    }

    public float getKeyframeAnimScale() {
        return keyframeAnimScale;
    }

    public float getKeyframeAnimScaleX() {
        return keyframeAnimScaleX;
    }

    public float getKeyframeAnimScaleY() {
        return keyframeAnimScaleY;
    }

    @Override
    public JsonElement toJson() {
        JsonObject data = (JsonObject) super.toJson();
        data.addProperty("numOfGrid", numOfGrid);
        data.addProperty("mosaicType", mosaicType);
        return data;
    }

    /**
     * Missing fields fall back to a grid of 50 and pixellate, matching the field defaults.
     */
    public MosaicLayer(JsonObject data) {
        super(data,"");
        numOfGrid = ModelUtils.getFloat(data.get("numOfGrid"),50.0f);
        mosaicType = ModelUtils.getString(data.get("mosaicType"),MosaicType.pixellate.getValue());
    }
}
