/*
 * Shared helpers for the template models. Null-tolerant readers turn Gson elements into
 * primitives, strings, arrays and objects with defaults. Parsers turn fixed-length arrays into
 * sizes, points and rectangles, and a time reader accepts either a number or a one-element array.
 * Writers turn points, sizes, ranges and rects back into JSON arrays in the same element order the
 * parsers read, and a URL host rewriter completes the set.
 */
package com.aldatro.video.ui.template.model;

import android.graphics.PointF;
import android.text.TextUtils;
import android.util.Range;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Each getter returns its default for a null element or when isJsonNull() holds, so absent keys do not
 * throw at that check.
 */
public class ModelUtils {
    /**
     * A value Gson cannot convert, such as an object, still throws from getAsBoolean; the same
     * holds for getDouble, getFloat and getString.
     */
    public static boolean getBool(JsonElement checkElement, boolean defValue){
        if (checkElement ==null) return defValue;
        if (checkElement.isJsonNull()) return defValue;
        return checkElement.getAsBoolean();
    }

    public static double getDouble(JsonElement checkElement, double defValue){
        if (checkElement ==null) return defValue;
        if (checkElement.isJsonNull()) return defValue;
        return checkElement.getAsDouble();
    }


    public static float getFloat(JsonElement checkElement, float defValue){
        if (checkElement ==null) return defValue;
        if (checkElement.isJsonNull()) return defValue;
        return checkElement.getAsFloat();
    }

    /**
     * Unlike most getters here, any conversion failure, such as the string abc, also returns
     * defValue.
     */
    public static int getInt(JsonElement checkElement, int defValue){
        if (checkElement ==null) return defValue;
        try {
            if (checkElement.isJsonNull()) return defValue;
            return checkElement.getAsInt();
        }catch (Exception e){
            return  defValue;
        }

    }

    /**
     * Returns a new empty array rather than null, so callers can iterate or test size without a
     * null check.
     */
    public static JsonArray getJsonArray(JsonElement checkElement){
        if (checkElement ==null) return new JsonArray();
        if (checkElement.isJsonNull()) return new JsonArray();
        return checkElement.getAsJsonArray();
    }

    public static JsonObject getJsonObject(JsonElement checkElement){
        if (checkElement ==null) return new JsonObject();
        if (checkElement.isJsonNull()) return new JsonObject();
        return checkElement.getAsJsonObject();
    }
    /**
     * Same catch-all fallback as getInt.
     */
    public static long getLong(JsonElement checkElement, long defValue){
        if (checkElement ==null) return defValue;

        try {
            if (checkElement.isJsonNull()) return defValue;
            return checkElement.getAsLong();
        }catch (Exception e){
            return  defValue;
        }
    }

    public static String getString(JsonElement checkElement, String defValue){
        if (checkElement ==null) return defValue;
        if (checkElement.isJsonNull()) return defValue;
        return checkElement.getAsString();
    }

    /**
     * Exactly two elements are read as width and height; any other length gives a 1 by 1 size.
     */
    public static android.util.Size parse(JsonArray array) {
        if (array.size() == 2) {
            return new android.util.Size(array.get(0).getAsInt(), array.get(1).getAsInt());
        }
        return new android.util.Size(1, 1);
    }

    static PointF parseF(JsonArray array) {
        if (array.size() == 2) {
            return new PointF(array.get(0).getAsFloat(), array.get(1).getAsFloat());
        }
        return new PointF(1, 1);
    }

    /**
     * Four elements map to x, y, width, height in the order toJsonArray(Rect) writes them; any
     * other length returns def.
     */
    public static Rect parseR(JsonArray array, Rect def) {
        if (array.size() == 4) {
            return new Rect(array.get(0).getAsFloat(), array.get(1).getAsFloat(), array.get(2).getAsFloat(), array.get(3).getAsFloat());
        }
        return def;
    }

    /**
     * A null element or an empty array gives defValue. For an array, array.get(0) is read.
     */
    public static double parseTime(JsonElement checkElement, float defValue) {
        if (checkElement == null) return defValue;
        // A non-array element is read with getDouble and a default of 0, so a JSON null here
        // yields 0, not defValue.
        if (!checkElement.isJsonArray()) {
            return getDouble(checkElement, 0);
        }
        JsonArray array = getJsonArray(checkElement);
        if (array.isEmpty()) return defValue;
        // Only the first element counts, e.g. [2.5, 9] gives 2.5.
        return getDouble(array.get(0), defValue);
    }

    public static String replaceWithCDN(String url) {
        // Null or empty input is returned unchanged.
        if (TextUtils.isEmpty(url)) return url;
        String urlReplace = url;
        if (urlReplace.contains("tplstore")) {
            urlReplace = urlReplace.replaceAll("https://tplstore.oss.example", "http://assets.clipstudio.example");
        }
        // The media host is rewritten before the general domain rule; in the other order, that
        // rule would rename the host first and this more specific mapping would never match.
        if (urlReplace.contains("media.videoapp.example")) {
            urlReplace = urlReplace.replaceAll("media.videoapp.example", "assets.clipstudio.example");
        }
        // Covers any remaining host on that domain, so a subdomain keeps its prefix and only the
        // domain part changes.
        if (urlReplace.contains("videoapp.example")) {
            urlReplace = urlReplace.replaceAll("videoapp.example", "clipstudio.example");
        }
        return urlReplace;
    }

    /**
     * Each two-element writer emits [first, second]: width and height, lower and upper, or x and
     * y.
     */
    static JsonArray toJsonArray(android.util.Size size) {
        JsonArray array = new JsonArray(2);
        array.add(size.getWidth());
        array.add(size.getHeight());
        return array;
    }

    static JsonArray toJsonArray(Range<Integer> range) {
        JsonArray array = new JsonArray(2);
        array.add(range.getLower());
        array.add(range.getUpper());
        return array;
    }
    static JsonArray toJsonArray(PointF pointF) {
        JsonArray array = new JsonArray(2);
        array.add(pointF.x);
        array.add(pointF.y);
        return array;
    }
    static JsonArray toJsonArray(com.aldatro.video.ui.template.model.Size size) {
        JsonArray array = new JsonArray(2);
        array.add(size.w);
        array.add(size.h);
        return array;
    }

    static JsonArray toJsonArray(com.aldatro.video.ui.template.model.Point point) {
        JsonArray array = new JsonArray(2);
        array.add(point.x);
        array.add(point.y);
        return array;
    }

    /**
     * Mirrors parseR's element order, so a rect written here parses back unchanged.
     */
    public static JsonArray toJsonArray(com.aldatro.video.ui.template.model.Rect rect) {
        JsonArray array = new JsonArray(4);
        array.add(rect.x);
        array.add(rect.y);
        array.add(rect.width);
        array.add(rect.height);
        return array;
    }
}
