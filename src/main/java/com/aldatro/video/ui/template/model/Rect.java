package com.aldatro.video.ui.template.model;

import b.j.b.h_2;
import b.j.b.k;

import com.base.basetoolutilsmodule.log.LogUtils;
import com.aldatro.video.ui.template.base.AbstractTemplateProperty;

import java.util.Objects;

/**
 * Axis-aligned rectangle stored as top-left corner plus size. A default instance is the unit
 * square at the origin.
 */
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

  /**
   * Converts a centre and size to a corner. For example, centre (5,5) and size 4x2 give x=3, y=4.
   */
  public Rect(Point center, Size size) {
    x = (float) (center.x - size.w / 2.0);
    y = (float) (center.y - size.h / 2.0);
    width = (float) size.w;
    height = (float) size.h;
  }

  /**
   * Two layouts are read: two groups of two (position, then size), or four flat values (x, y,
   * width, height). Any other count keeps the defaults. On an exception, fields already read stay
   * set and the rest keep their defaults.
   */
  public Rect(k pointJsonElen) {
    try {
      h_2 jsons = pointJsonElen.e();
      if (jsons.size() == 2) {
        h_2 xy = jsons.r(0).e();
        if (xy.size() == 2) {
          x = ModelUtils.getFloat(xy.r(0), 0);
          y = ModelUtils.getFloat(xy.r(1), 0);
        }

        h_2 size = jsons.r(1).e();
        if (size.size() == 2) {
          width = ModelUtils.getFloat(size.r(0), 0);
          height = ModelUtils.getFloat(size.r(1), 0);
        }
      }
      if (jsons.size() == 4) {
        x = ModelUtils.getFloat(jsons.r(0), 0);
        y = ModelUtils.getFloat(jsons.r(1), 0);
        width = ModelUtils.getFloat(jsons.r(2), 0);
        height = ModelUtils.getFloat(jsons.r(3), 0);
      }
    } catch (Exception e) {
      LogUtils.error(Rect.class.getName(), e.getMessage());
    }
  }

  public Point center() {
    return new Point(x + width / 2.0f, y + height / 2.0f);
  }

  /**
   * Inclusive on every edge. A negative width or height contains no point.
   */
  public boolean contain(Point point) {
    double xo = point.x - x;
    double yo = point.y - y;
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
    // Float.compare treats NaN as equal to NaN and 0.0 as different from -0.0, which keeps this
    // consistent with hashCode.
    return Float.compare(rect.x, x) == 0 &&
        Float.compare(rect.y, y) == 0 &&
        Float.compare(rect.width, width) == 0 &&
        Float.compare(rect.height, height) == 0;
  }

  @Override
  public int hashCode() {
    return Objects.hash(x, y, width, height);
  }

  /**
   * Writes the two-group layout that the element constructor reads back.
   */
  @Override
  public k toJson() {
    h_2 json = new h_2();

    h_2 pos = new h_2();
    pos.p(x);
    pos.p(y);
    json.o(pos);

    h_2 size = new h_2();
    size.p(width);
    size.p(height);
    json.o(size);
    return json;
  }

  /**
   * Each value is divided by scale; scale 2 turns x=100 into 50. A scale of 0 yields infinity or
   * NaN, not an exception.
   */
  public h_2 toJsonWithScale(float scale) {
    h_2 json = new h_2();

    h_2 pos = new h_2();
    pos.p(x / scale);
    pos.p(y / scale);
    json.o(pos);

    h_2 size = new h_2();
    size.p(width / scale);
    size.p(height / scale);
    json.o(size);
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
    if (rect == null) {
      return;
    }
    rect.x = x;
    rect.y = y;
    rect.height = height;
    rect.width = width;
  }
}
