/*
 * Holds one animation keyframe of a layer: position, opacity, rotation, scale, a time, a follow
 * flag and filter intensity, plus a nested mask keyframe and video adjustment. The JSON
 * constructor reads each field with a default. When a 6-value transform matrix arrives without a
 * scale, it derives scale, rotation and a shifted center from that matrix. toJson writes the
 * fields back as a flat object, and copyProperty pushes every value into an existing destination,
 * nested objects included. Time is a double, and getTimeL and setTimeL convert it to and from a
 * long scaled by one million.
 */
package com.aldatro.video.ui.template.model;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import com.aldatro.video.ui.template.base.AbstractTemplateProperty;

public class Keyframe extends AbstractTemplateProperty<Keyframe> {
    public Point center = new Point(0.5, 0.5);
    public float opacity = 1; public float rotation = 0; public float scale = 1;
    public float scaleX = 1;
    public float scaleY = 1; public double time = 0;
    public boolean isFollow = false;
    // mask动画设置
    public LayerMask.Keyframe maskKeyframe = new LayerMask.Keyframe();
    public float filterIntensity = 100;
    public VideoAdjust videoAdjust = new VideoAdjust();
    public Keyframe() { }

    public Keyframe(Point center, float opacity, float rotation, float scale, double time) {
        this.center = center;
        this.opacity = opacity;
        this.rotation = rotation;
        this.scale = scale;
        this.time = time;
    }

    /**
     * Multiplies by one million and truncates toward zero, e.g. time 1.2345678 gives 1234567.
     */
    public long getTimeL() {
        return (long)(time * 1000000.0);
    }

    public Keyframe(JsonObject jsonObject) {
        // Without a center key the field keeps its (0.5, 0.5) default, and the transform branch
        // below builds on whichever center results.
        if (jsonObject.has("center")) {
            JsonArray points = jsonObject.get("center").getAsJsonArray();
            center =
                    new Point(points);
        }
        this.opacity = ModelUtils.getFloat(jsonObject.get("opacity"), 1);
        this.rotation = ModelUtils.getFloat(jsonObject.get("rotation"), 0);
        this.scale = ModelUtils.getFloat(jsonObject.get("scale"), 1);
        this.scaleX = ModelUtils.getFloat(jsonObject.get("scaleX"), 1);
        this.scaleY = ModelUtils.getFloat(jsonObject.get("scaleY"), 1);
        this.time = ModelUtils.parseTime(jsonObject.get("time"), 0);
        this.isFollow = ModelUtils.getBool(jsonObject.get("isFollow"), false);
        this.filterIntensity = ModelUtils.getFloat(jsonObject.get("filterIntensity"), 100);
        // Runs after the plain reads, so it overrides scale and rotation; it only fires when scale
        // is absent, so an explicit scale wins over the matrix, and scaleX and scaleY are left as
        // read.
        if (jsonObject.has("transform") && !jsonObject.has("scale")) {
            // 没有 scale 时由 transform 矩阵推算 scale、rotation 和 center
            CGAffineTransform transform = new CGAffineTransform();
            JsonArray array = jsonObject.get("transform").getAsJsonArray();
            // Any other array length leaves the transform at its constructed values.
            if (array.size() == 6) {
                transform.a = ModelUtils.getDouble(array.get(0), 0);
                transform.b = ModelUtils.getDouble(array.get(1), 0);
                transform.c = ModelUtils.getDouble(array.get(2), 0);
                transform.d = ModelUtils.getDouble(array.get(3), 0);
                transform.tx = ModelUtils.getDouble(array.get(4), 0);
                transform.ty = ModelUtils.getDouble(array.get(5), 0);
            }
            this.scale = (float) transform.xScale();
            this.rotation = (float) transform.rotation();
            // Translation is added to the center, e.g. center [0.5, 0.5] with tx 0.1 and ty -0.2
            // gives (0.6, 0.3).
            this.center = new Point(this.center.x + transform.tx, this.center.y + transform.ty);
        }
        // Either branch leaves maskKeyframe and videoAdjust non-null after JSON construction.
        if (jsonObject.has("maskKeyframe")) {
            JsonObject object = jsonObject.get("maskKeyframe").getAsJsonObject();
            maskKeyframe = new LayerMask.Keyframe(object);
        } else {
            maskKeyframe = new LayerMask.Keyframe();
        }
        if (jsonObject.has("videoAdjust")) {
            JsonObject object = jsonObject.get("videoAdjust").getAsJsonObject();
            videoAdjust = new VideoAdjust(object);
        } else {
            videoAdjust = new VideoAdjust();
        }
    }

    /**
     * Shifts time by a signed offset; LayerAssetComposition.onMoveOffset calls this for every
     * keyframe of an asset.
     */
    public void moveKeyframe(double offset) {
        this.time += offset;
    }

    public void setTimeL(long time) {
        // Inverse of getTimeL: 2500000 becomes 2.5.
        this.time = time / 1000000.0;
    }

    @Override
    public JsonElement toJson() {
        JsonObject map = new JsonObject();
        map.addProperty("opacity", opacity);
        map.add("center", center.toJson());
        map.addProperty("rotation", rotation);
        map.addProperty("scale", scale);
        map.addProperty("scaleY", scaleY);
        map.addProperty("scaleX", scaleX);
        // Written as a bare number; ModelUtils.parseTime reads both this form and a one-element
        // array.
        map.addProperty("time", time);
        map.addProperty("filterIntensity", filterIntensity);
        map.addProperty("isFollow", isFollow);
        if (maskKeyframe != null) {
            map.add("maskKeyframe", maskKeyframe.toJson());
        }
        // The adjustment is emitted only when it reports itself valid, so an invalid one is left
        // out and reloads as a fresh VideoAdjust through the constructor's else branch.
        if (videoAdjust != null && videoAdjust.isValid()) {
            map.add("videoAdjust", videoAdjust.toJson());
        } else {
            map.remove("videoAdjust");
        }
        return map;
    }

    @Override
    public void copyProperty(Keyframe dest) {
        // The base copy runs before the null check, so it also receives a null dest.
        super.copyProperty(dest);
        if (dest == null)
            return;
        // Nested center, maskKeyframe and videoAdjust values are copied into dest's existing
        // instances instead of replacing them, so dest keeps its own objects.
        center.copyProperty(dest.center);
        dest.opacity = this.opacity;
        dest.rotation = this.rotation;
        dest.scale = this.scale;
        dest.scaleX = this.scaleX;
        dest.isFollow = this.isFollow;
        dest.scaleY = this.scaleY;
        dest.time = this.time;
        dest.filterIntensity = this.filterIntensity;
        if (maskKeyframe != null) {
            maskKeyframe.copyProperty(dest.maskKeyframe);
        }
        videoAdjust.copyProperty(dest.videoAdjust);
    }


}
