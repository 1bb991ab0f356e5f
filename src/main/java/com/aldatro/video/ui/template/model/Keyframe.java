package com.aldatro.video.ui.template.model;

import b.j.b.h_2;
import b.j.b.k;
import b.j.b.n;

import com.aldatro.video.ui.template.base.AbstractTemplateProperty;

/**
 * A keyframe of layer properties at `time`. Field defaults match the fallbacks in the JSON
 * constructor, so a missing key and a default-constructed keyframe agree.
 */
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

    /**
     * scaleX and scaleY stay 1, and the mask and adjust data keep their defaults.
     */
    public Keyframe(Point center, float opacity, float rotation, float scale, double time) {
        this.center = center;
        this.opacity = opacity;
        this.rotation = rotation;
        this.scale = scale;
        this.time = time;
    }

    /**
     * The long form is time × 1,000,000, truncated toward zero. For example, 1.5 gives 1500000.
     */
    public long getTimeL() {
        return (long)(time * 1000000.0);
    }

    public Keyframe(n jsonObject) {
        if (jsonObject.w("center")) {
            h_2 points = jsonObject.t("center").e();
            center =
                    new Point(points);
        }
        this.opacity = ModelUtils.getFloat(jsonObject.t("opacity"), 1);
        this.rotation = ModelUtils.getFloat(jsonObject.t("rotation"), 0);
        this.scale = ModelUtils.getFloat(jsonObject.t("scale"), 1);
        this.scaleX = ModelUtils.getFloat(jsonObject.t("scaleX"), 1);
        this.scaleY = ModelUtils.getFloat(jsonObject.t("scaleY"), 1);
        this.time = ModelUtils.parseTime(jsonObject.t("time"), 0);
        this.isFollow = ModelUtils.getBool(jsonObject.t("isFollow"), false);
        this.filterIntensity = ModelUtils.getFloat(jsonObject.t("filterIntensity"), 100);
        // An explicit "scale" always wins. The transform path replaces the scale and rotation read
        // above but leaves scaleX and scaleY untouched.
        if (jsonObject.w("transform") && !jsonObject.w("scale")) {
            // 没有 scale 时由 transform 矩阵推算 scale、rotation 和 center
            CGAffineTransform transform = new CGAffineTransform();
            h_2 array = jsonObject.t("transform").e();
            // At any other length the transform keeps its defaults.
            if (array.size() == 6) {
                transform.a = ModelUtils.getDouble(array.r(0), 0);
                transform.b = ModelUtils.getDouble(array.r(1), 0);
                transform.c = ModelUtils.getDouble(array.r(2), 0);
                transform.d = ModelUtils.getDouble(array.r(3), 0);
                transform.tx = ModelUtils.getDouble(array.r(4), 0);
                transform.ty = ModelUtils.getDouble(array.r(5), 0);
            }
            this.scale = (float) transform.xScale();
            this.rotation = (float) transform.rotation();
            // The translation is added to the center already read from "center", or to the default
            // (0.5, 0.5).
            this.center = new Point(this.center.x + transform.tx, this.center.y + transform.ty);
        }
        // Both branches here leave maskKeyframe and videoAdjust non-null, which copyProperty
        // relies on.
        if (jsonObject.w("maskKeyframe")) {
            n object = jsonObject.t("maskKeyframe").f();
            maskKeyframe = new LayerMask.Keyframe(object);
        } else {
            maskKeyframe = new LayerMask.Keyframe();
        }
        if (jsonObject.w("videoAdjust")) {
            n object = jsonObject.t("videoAdjust").f();
            videoAdjust = new VideoAdjust(object);
        } else {
            videoAdjust = new VideoAdjust();
        }
    }

    public void moveKeyframe(double d) {
        this.time += d;
    }

    public void setTimeL(long time) {
        // This is the inverse of getTimeL. For example, 2500000 gives 2.5.
        this.time = time / 1000000.0;
    }

    @Override
    public k toJson() {
        n map = new n();
        map.q("opacity", opacity);
        map.o("center", center.toJson());
        map.q("rotation", rotation);
        map.q("scale", scale);
        map.q("scaleY", scaleY);
        map.q("scaleX", scaleX);
        map.q("time", time);
        map.q("filterIntensity", filterIntensity);
        map.p("isFollow", isFollow);
        if (maskKeyframe != null) {
            map.o("maskKeyframe", maskKeyframe.toJson());
        }
        // Only a valid adjustment is written.
        if (videoAdjust != null && videoAdjust.isValid()) {
            map.o("videoAdjust", videoAdjust.toJson());
        } else {
            map.x("videoAdjust");
        }
        return map;
    }

    @Override
    public void copyProperty(Keyframe dest) {
        super.copyProperty(dest);
        if (dest == null)
            return;
        // This copies into existing objects, so dest.center, dest.videoAdjust and this.videoAdjust
        // must all be non-null.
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
