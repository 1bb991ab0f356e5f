/*
 * A float rectangle stored as top-left corner plus size, defaulting to the unit square at the
 * origin. It can be built from a center point and size, or parsed from JSON in either nested
 * [[x,y],[w,h]] or flat [x,y,w,h] form. toJson always writes the nested form, which the JSON
 * constructor reads back. toJsonWithScale writes the same layout with every value divided by a
 * factor.
 */
package com.aldatro.video.ui.template.model;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import com.base.basetoolutilsmodule.log.LogUtils;
import com.aldatro.video.ui.template.base.AbstractTemplateProperty;

import java.util.Objects;

public class Rect extends AbstractTemplateProperty<Rect> {

  public float x = 0;
  public float y = 0;
  public float width = 1;
  public float height = 1;

  public Rect() {
  }

  public Rect(float x, float y, float w, float h) {
    this.x = x;
    this.y = y;
    this.width = w;
    this.height = h;
  }

  public Rect(Point center, Size size) {
    // The center is shifted back by half the size to get the corner, e.g. center (5,5) with size
    // 4x2 gives x=3, y=4, width 4, height 2.
    x = (float) (center.x - size.w / 2.0);
    y = (float) (center.y - size.h / 2.0);
    width = (float) size.w;
    height = (float) size.h;
  }

  /**
   * Arrays of any length other than 2 or 4 leave the defaults (0,0,1,1). In the nested form, an
   * inner pair of the wrong length skips only that pair. Any parse exception is logged, and fields
   * already assigned keep their parsed values.
   */
  public Rect(JsonElement pointJsonElen) {
    try {
      JsonArray jsons = pointJsonElen.getAsJsonArray();
      if (jsons.size() == 2) {
        JsonArray xy = jsons.get(0).getAsJsonArray();
        if (xy.size() == 2) {
          x = ModelUtils.getFloat(xy.get(0), 0);
          y = ModelUtils.getFloat(xy.get(1), 0);
        }

        JsonArray size = jsons.get(1).getAsJsonArray();
        if (size.size() == 2) {
          width = ModelUtils.getFloat(size.get(0), 0);
          height = ModelUtils.getFloat(size.get(1), 0);
        }
      }
      if (jsons.size() == 4) {
        x = ModelUtils.getFloat(jsons.get(0), 0);
        y = ModelUtils.getFloat(jsons.get(1), 0);
        width = ModelUtils.getFloat(jsons.get(2), 0);
        height = ModelUtils.getFloat(jsons.get(3), 0);
      }
    } catch (Exception e) {
      LogUtils.error(Rect.class.getName(), e.getMessage());
    }
  }

  public Point center() {
    return new Point(x + width / 2.0f, y + height / 2.0f);
  }

  public boolean contain(Point point) {
    double xo = point.x - x;
    double yo = point.y - y;
    // All four edges count as inside, e.g. rect (0,0,10,10) contains (0,0) and (10,10) but not
    // (10.1,5).
    return xo <= width && yo <= height && xo >= 0 && yo >= 0;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    Rect rect = (Rect) o;
    // Float.compare treats NaN as equal to NaN and -0 as unequal to 0, which matches the boxed
    // Float hashing in hashCode.
    return Float.compare(rect.x, x) == 0 &&
        Float.compare(rect.y, y) == 0 &&
        Float.compare(rect.width, width) == 0 &&
        Float.compare(rect.height, height) == 0;
  }

  @Override
  public int hashCode() {
    return Objects.hash(x, y, width, height);
  }

  @Override
  public JsonElement toJson() {
    JsonArray json = new JsonArray();

    JsonArray pos = new JsonArray();
    pos.add(x);
    pos.add(y);
    json.add(pos);

    JsonArray size = new JsonArray();
    size.add(width);
    size.add(height);
    json.add(size);
    return json;
  }

  /**
   * Dividing by the scale converts the values to another unit, e.g. scale 2 on (10,20,100,50)
   * gives [[5,10],[50,25]]. A scale of 0 yields infinities or NaN.
   */
  public JsonArray toJsonWithScale(float scale) {
    JsonArray json = new JsonArray();

    JsonArray pos = new JsonArray();
    pos.add(x / scale);
    pos.add(y / scale);
    json.add(pos);

    JsonArray size = new JsonArray();
    size.add(width / scale);
    size.add(height / scale);
    json.add(size);
    return json;
  }

  @Override
  public String toString() {
    return "Rect{" +
        "x=" + x +
        ", y=" + y +
        ", width=" + width +
        ", height=" + height +
        '}';
  }

  @Override
  public void copyProperty(Rect rect) {
    // Copies this rectangle's values into the argument rather than the other way round; a null
    // target is ignored.
    if (rect == null) {
      return;
    }
    rect.x = x;
    rect.y = y;
    rect.height = height;
    rect.width = width;
  }
}
