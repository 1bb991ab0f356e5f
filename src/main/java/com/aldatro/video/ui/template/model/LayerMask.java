/*
 * Describes a layer mask: its shape type, whether it is inverted, and a shape name, with the type
 * stored in JSON as an integer code. The nested Keyframe holds the animatable mask geometry in
 * units relative to a crop rectangle. getRealKeyFrameWithCropRect fills its real offset and size
 * by scaling those values to the rectangle. Both classes follow the same pattern: a JSON
 * constructor, toJson, and copyProperty into an existing destination.
 */
package com.aldatro.video.ui.template.model;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import com.aldatro.video.ui.template.base.AbstractTemplateProperty;

public class LayerMask extends AbstractTemplateProperty<LayerMask> {
    public enum LayerMaskType {
        NONE(0),
        LINER(1),
        MIRROR(2),
        CIRCLE(3),
        RECT(4),
        LOVE(5),
        SHAPE(6);
        public final int value;

        LayerMaskType(int value) {
            this.value = value;
        }
        /**
         * Linear scan over the constants; an unknown code such as 9 maps to NONE instead of
         * throwing.
         */
        static LayerMaskType from(int value) {
            for (LayerMaskType maskType:LayerMaskType.values()){
                if (maskType.value == value) return  maskType;
            }
            return NONE;
        }
    }
    public LayerMaskType type = LayerMaskType.NONE;
    public boolean isReverse = false;
    public String shapeName;

    /**
     * The real fields hold scaled geometry and are neither read from nor written to JSON, and time
     * is carried only by copyProperty.
     */
    public static class Keyframe extends AbstractTemplateProperty<Keyframe> {
        public Point centerOffset = new Point(0, 0);
        public Point realCenterOffset = new Point(0, 0);
        public float scale = 0.5f;
        public float rotation;
        public Size size = new Size(1, 1);
        public Size realSize = new Size(1, 1);
        public float roundCorner = 0;
        public float feather = 0;
        public double time = 0;
        public Keyframe(){ }
        /**
         * centerOffset and size are required keys, while the scalar fields fall back to defaults;
         * time and the real fields keep their initial values.
         */
        public Keyframe(JsonObject jsonObject) {
            rotation = ModelUtils.getFloat(jsonObject.get("rotation"), 0);
            centerOffset = new Point(jsonObject.get("centerOffset").getAsJsonArray());
            scale = ModelUtils.getFloat(jsonObject.get("scale"), 0.5f);
            size = new Size(jsonObject.get("size").getAsJsonArray());
            roundCorner = ModelUtils.getFloat(jsonObject.get("roundCorner"), 0);
            feather = ModelUtils.getFloat(jsonObject.get("feather"), 0);
        }

        /**
         * Mutates this keyframe and returns it. For example, centerOffset (0.1, 0.2) and size
         * (0.5, 0.5) with a 1080 by 1920 crop give realCenterOffset (108, 384) and realSize (540,
         * 960); a null rect leaves the real fields as they were.
         */
        public Keyframe getRealKeyFrameWithCropRect(Rect cropRect) {
            if (cropRect == null) return this;
            realCenterOffset = new Point(centerOffset.x * cropRect.width, centerOffset.y * cropRect.height);
            realSize = new Size(size.w * cropRect.width, size.h * cropRect.height);
            return this;
        }

        @Override
        public JsonElement toJson() {
            JsonObject map = new JsonObject();
            map.add("centerOffset", ModelUtils.toJsonArray(centerOffset));
            map.addProperty("feather", feather);
            map.addProperty("rotation", rotation);
            map.addProperty("roundCorner", roundCorner);
            map.add("size", ModelUtils.toJsonArray(size));
            map.addProperty("scale", scale);
            return map;
        }

        @Override
        public void copyProperty(Keyframe dest) {
            super.copyProperty(dest);
            if (dest == null)
                return;
            dest.rotation = this.rotation;
            // Points and sizes are copied into dest's existing instances rather than replaced.
            centerOffset.copyProperty(dest.centerOffset);
            realCenterOffset.copyProperty(dest.realCenterOffset);
            dest.scale = this.scale;
            size.copyProperty(dest.size);
            realSize.copyProperty(dest.realSize);
            dest.roundCorner = this.roundCorner;
            dest.feather = this.feather;
            dest.time = this.time;
        }
    }

    public LayerMask(){

    }

    public LayerMask(JsonObject jsonOject) {
        // A missing or non-numeric type reads as 0 through getInt, which maps to NONE.
        this.type = LayerMaskType.from(ModelUtils.getInt(jsonOject.get("type"), 0));
        this.isReverse = ModelUtils.getBool(jsonOject.get("isReverse"), false);
        this.shapeName = ModelUtils.getString(jsonOject.get("shapeName"), "");
    }

    @Override
    public JsonElement toJson() {
        JsonObject map = new JsonObject();
        map.addProperty("isReverse", isReverse);
        map.addProperty("shapeName", shapeName);
        // type is written as its integer code, so from() reverses it on load.
        if (type != null) {
            map.addProperty("type", type.value);
        }
        return map;
    }

    @Override
    public void copyProperty(LayerMask dest) {
        if (dest == null)
            return;
        dest.type = this.type;
        dest.isReverse = this.isReverse;
        dest.shapeName = this.shapeName;
    }
}
