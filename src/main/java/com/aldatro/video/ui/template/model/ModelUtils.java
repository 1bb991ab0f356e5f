package com.aldatro.video.ui.template.model;

import android.graphics.PointF;
import android.text.TextUtils;
import android.util.Range;

import b.j.b.h_2;
import b.j.b.k;
import b.j.b.n;

/**
 * Each getter returns its default for a null element or when l() holds, so absent keys do not
 * throw at that check.
 */
public class ModelUtils {
    public static boolean getBool(k checkElement, boolean defValue){
        if (checkElement ==null) return defValue;
        if (checkElement.l()) return defValue;
        return checkElement.a();
    }

    public static double getDouble(k checkElement, double defValue){
        if (checkElement ==null) return defValue;
        if (checkElement.l()) return defValue;
        return checkElement.b();
    }


    public static float getFloat(k checkElement, float defValue){
        if (checkElement ==null) return defValue;
        if (checkElement.l()) return defValue;
        return checkElement.c();
    }

    public static int getInt(k checkElement, int defValue){
        if (checkElement ==null) return defValue;
        try {
            if (checkElement.l()) return defValue;
            return checkElement.d();
        }catch (Exception e){
            return  0;
        }

    }

    /**
     * These return a new empty container instead of null, so callers can query the result
     * directly.
     */
    public static h_2 getJsonArray(k checkElement){
        if (checkElement ==null) return new h_2();
        if (checkElement.l()) return new h_2();
        return checkElement.e();
    }

    public static n getJsonObject(k checkElement){
        if (checkElement ==null) return new n();
        if (checkElement.l()) return new n();
        return checkElement.f();
    }
    public static long getLong(k checkElement, long defValue){
        if (checkElement ==null) return defValue;

        try {
            if (checkElement.l()) return defValue;
            return checkElement.h();
        }catch (Exception e){
            return  0;
        }
    }

    public static String getString(k checkElement, String defValue){
        if (checkElement ==null) return defValue;
        if (checkElement.l()) return defValue;
        return checkElement.j();
    }

    /**
     * Any array whose length is not exactly 2 yields 1×1. parseF does the same with (1, 1).
     */
    public static android.util.Size parse(h_2 array) {
        if (array.size() == 2) {
            return new android.util.Size(array.r(0).d(), array.r(1).d());
        }
        return new android.util.Size(1, 1);
    }

    static PointF parseF(h_2 array) {
        if (array.size() == 2) {
            return new PointF(array.r(0).c(), array.r(1).c());
        }
        return new PointF(1, 1);
    }

    /**
     * The order is x, y, width, height, matching toJsonArray(Rect). Any other length returns def.
     */
    public static Rect parseR(h_2 array, Rect def) {
        if (array.size() == 4) {
            return new Rect(array.r(0).c(), array.r(1).c(), array.r(2).c(), array.r(3).c());
        }
        return def;
    }

    /**
     * A null element or an empty array gives defValue. For an array, array.r(0) is read.
     */
    public static double parseTime(k checkElement, float defValue) {
        if (checkElement == null) return defValue;
        if (!checkElement.k()) {
            return getDouble(checkElement, 0);
        }
        h_2 array = getJsonArray(checkElement);
        if (array.isEmpty()) return defValue;
        return getDouble(array.r(0), defValue);
    }

    /**
     * The rules run in order, and the last one's pattern is contained in the second one's, so the
     * more specific host rewrite must come first. Null or empty input is returned unchanged.
     */
    public static String replaceWithCDN(String url) {
        if (TextUtils.isEmpty(url)) return url;
        String urlReplace = url;
        if (urlReplace.contains("tplstore")) {
            urlReplace = urlReplace.replaceAll("https://tplstore.oss.example", "http://assets.clipstudio.example");
        }
        if (urlReplace.contains("media.videoapp.example")) {
            urlReplace = urlReplace.replaceAll("media.videoapp.example", "assets.clipstudio.example");
        }
        if (urlReplace.contains("videoapp.example")) {
            urlReplace = urlReplace.replaceAll("videoapp.example", "clipstudio.example");
        }
        return urlReplace;
    }

    /**
     * These arrays hold two elements: width then height. Point and PointF write x then y, and
     * Range writes lower then upper.
     */
    static h_2 toJsonArray(android.util.Size size) {
        h_2 array = new h_2(2);
        array.p(size.getWidth());
        array.p(size.getHeight());
        return array;
    }

    static h_2 toJsonArray(Range<Integer> range) {
        h_2 array = new h_2(2);
        array.p(range.getLower());
        array.p(range.getUpper());
        return array;
    }
    static h_2 toJsonArray(PointF pointF) {
        h_2 array = new h_2(2);
        array.p(pointF.x);
        array.p(pointF.y);
        return array;
    }
    static h_2 toJsonArray(com.aldatro.video.ui.template.model.Size size) {
        h_2 array = new h_2(2);
        array.p(size.w);
        array.p(size.h);
        return array;
    }

    static h_2 toJsonArray(com.aldatro.video.ui.template.model.Point point) {
        h_2 array = new h_2(2);
        array.p(point.x);
        array.p(point.y);
        return array;
    }

    public static h_2 toJsonArray(com.aldatro.video.ui.template.model.Rect rect) {
        h_2 array = new h_2(4);
        array.p(rect.x);
        array.p(rect.y);
        array.p(rect.width);
        array.p(rect.height);
        return array;
    }
}
