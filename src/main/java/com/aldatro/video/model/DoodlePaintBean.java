/*
 * Doodle entry for templates. It holds either a Path and Paint for a drawn stroke (or an eraser),
 * or MaterialPath entries that each place a Bitmap at a point with a scale and angle. It also
 * keeps image paths, an offset, an order and left and right arrow flags. copyProperty writes this
 * object's state into the target it is given after the superclass copy runs. Both toJson methods
 * return null.
 */
package com.aldatro.video.model;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;

import com.google.gson.JsonElement;

import com.aldatro.video.ui.template.base.AbstractTemplateProperty;
import com.aldatro.video.utils.MediaUtils2;

import java.util.ArrayList;
import java.util.List;

public class DoodlePaintBean extends AbstractTemplateProperty<DoodlePaintBean>  {

    public Path path;
    public Paint paint;
    public List<String> imgPaths = new ArrayList<>();
    public List<MaterialPath> materialPath = new ArrayList<>();
    public boolean isEraser;
    public float offset;
    public int order;

    public boolean leftArrow;
    public boolean rightArrow;

    public static class MaterialPath extends AbstractTemplateProperty<MaterialPath> {
        public Bitmap bitmap;
        public PointF point;
        public float scale;
        public float angle;

        @Override
        public JsonElement toJson() {
            return null;
        }

        /**
         * Copies into value, not from it; bitmap and point are shared by reference, so mutating
         * the PointF moves both entries.
         */
        @Override public void copyProperty(MaterialPath value) {
            super.copyProperty(value);
            value.bitmap = bitmap;
            value.point = point;
            value.scale = scale;
            value.angle = angle;
        }
    }

    /**
     * Stroke constructor; imgPaths and materialPath keep their empty initial lists.
     */
    public DoodlePaintBean(Path path, Paint paint, boolean isEraser) {
        this.path = path;
        this.paint = paint;
        this.isEraser = isEraser;
    }

    /**
     * Uses the passed list itself as materialPath and leaves path null.
     */
    public DoodlePaintBean(List<MaterialPath> materialPath, Paint paint) {
        this.materialPath = materialPath;
        this.paint = paint;
    }

    public DoodlePaintBean() {
    }

    @Override
    public JsonElement toJson() {
        return null;
    }

    /**
     * path, paint and imgPaths are assigned by reference, so later changes to them show in both
     * objects. materialPath is passed to copyPropertyList rather than assigned.
     */
    @Override public void copyProperty(DoodlePaintBean value) {
        super.copyProperty(value);
        value.path = path;
        value.isEraser = isEraser;
        value.paint = paint;
        value.imgPaths = imgPaths;
        value.offset = offset;
        value.order = order;
        value.leftArrow = leftArrow;
        value.rightArrow = rightArrow;
        MediaUtils2.copyPropertyList(value.materialPath, materialPath, DoodlePaintBean.MaterialPath.class);
    }
}
