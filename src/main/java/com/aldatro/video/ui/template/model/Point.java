package com.aldatro.video.ui.template.model;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import com.aldatro.video.ui.template.base.AbstractTemplateProperty;

/**
 * A point (or a pair such as a size or a range) in template coordinates, usually normalised to 0..1.
 * Stored in JSON as the array [x, y]; the object form {"x": .., "y": ..} is read too.
 */
public class Point extends AbstractTemplateProperty<Point> {

    public double x;
    public double y;

    public Point() {
    }

    public Point(double x, double y) {
        this.x = x;
        this.y = y;
    }

    /**
     * An array that does not hold exactly two values leaves x and y at 0.
     */
    public Point(JsonArray array) {
        if (array != null && array.size() == 2) {
            x = ModelUtils.getDouble(array.get(0), 0);
            y = ModelUtils.getDouble(array.get(1), 0);
        }
    }

    public Point(JsonObject object) {
        x = ModelUtils.getDouble(object.get("x"), 0);
        y = ModelUtils.getDouble(object.get("y"), 0);
    }

    /**
     * Copies this point into dest.
     */
    @Override
    public void copyProperty(Point dest) {
        if (dest == null) {
            return;
        }
        dest.x = x;
        dest.y = y;
    }

    @Override
    public JsonElement toJson() {
        JsonArray array = new JsonArray();
        array.add(x);
        array.add(y);
        return array;
    }

    @Override
    public String toString() {
        return "Point{x=" + x + ", y=" + y + '}';
    }
}
