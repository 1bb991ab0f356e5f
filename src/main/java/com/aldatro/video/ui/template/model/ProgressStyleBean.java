/*
 * Holds a progress-bar style template and converts it to and from Gson JSON. The JsonObject
 * constructors read each key with a fallback default, toJson writes the same keys back, and
 * copyProperty pushes this object's values into another instance of the same type. The top-level
 * bean owns the colour and pendant lists, the font and separator arrays and an optional
 * ProgressLayout. That layout nests pendant, text, separator and transform sections, each a small
 * property class following the same read, write and copy pattern. Absent objects and lists are
 * left out of the JSON, while scalar values are always written.
 */
package com.aldatro.video.ui.template.model;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import com.base.basetoolutilsmodule.log.LogUtils;
import com.aldatro.video.ui.template.base.AbstractTemplateProperty;
import com.aldatro.video.utils.MediaUtils2;

import java.util.ArrayList;
import java.util.List;

/**
 * 进度条
 */
public class ProgressStyleBean extends AbstractTemplateProperty<ProgressStyleBean> {

    /**
     * Log tag passed to LogUtils.exception when a list section of the JSON cannot be parsed.
     */
    private static final String TAG = "ProgressStyleBean";

    public ProgressStyleBean() {
    }

    /**
     * Builds the JSON with the same keys the JsonObject constructor reads, so feeding the output
     * back in restores the scalars, lists and layout. A null list or null layout is left out
     * entirely rather than written as JSON null, and on reading the constructor then leaves that
     * field null.
     */
    @Override
    public JsonElement toJson() {
        JsonObject json = new JsonObject();
        json.addProperty("style", style);
        json.addProperty("colorIndex", colorIndex);
        // Each colour entry is serialized by its own toJson, giving an array of objects with
        // first, second and selected keys.
        if (null != colorList) {
            final JsonArray array = new JsonArray();
            for (ProgressColor item : colorList) {
                array.add(item.toJson());
            }
            json.add("colorList", array);
        }
        json.addProperty("pendantIndex", pendantIndex);
        if (null != pendantList) {
            final JsonArray array = new JsonArray();
            for (PendantItem item : pendantList) {
                array.add(item.toJson());
            }
            json.add("pendantList", array);
        }
        // Font sizes are written as plain JSON numbers, one per element, in array order.
        if (null != fontList) {
            final JsonArray array = new JsonArray();
            for (float item : fontList) {
                array.add(item);
            }
            json.add("fontList", array);
        }
        json.addProperty("fontIndex", fontIndex);
        if (null != layout) {
            json.add("layout", layout.toJson());
        }
        json.addProperty("linkage", linkage);
        json.addProperty("linkageSeparator", linkageSeparator);
        // Separator strings go out as a JSON string array; the constructor reads each one back
        // with an empty-string fallback.
        if (null != separatorList) {
            final JsonArray array = new JsonArray();
            for (String item : separatorList) {
                array.add(item);
            }
            json.add("separatorList", array);
        }
        return json;
    }


    /**
     * Reads every field from the given object, passing 0f as the fallback for each float scalar.
     * Each list section sits in its own try block, so a malformed list is logged and parsing moves
     * on to the next key instead of failing the whole bean.
     */
    public ProgressStyleBean(JsonObject json) {
        super();
        style = ModelUtils.getFloat(json.get("style"), 0f);
        colorIndex = ModelUtils.getFloat(json.get("colorIndex"), 0f);
        try {
            if (json.has("colorList")) {
                // The list is assigned before its elements are parsed. If element i is not a JSON
                // object, getAsJsonObject throws and the bean keeps a list holding only entries 0
                // to i-1.
                colorList = new ArrayList<>();
                JsonArray array = json.get("colorList").getAsJsonArray();
                for (int i = 0; i < array.size(); i++) {
                    colorList.add(new ProgressColor(array.get(i).getAsJsonObject()));
                }
            }
        } catch (Exception e) {
            LogUtils.exception(TAG, e);
        }
        pendantIndex = ModelUtils.getFloat(json.get("pendantIndex"), 0f);
        try {
            if (json.has("pendantList")) {
                pendantList = new ArrayList<>();
                JsonArray array = json.get("pendantList").getAsJsonArray();
                for (int i = 0; i < array.size(); i++) {
                    pendantList.add(new PendantItem(array.get(i).getAsJsonObject()));
                }
            }
        } catch (Exception e) {
            LogUtils.exception(TAG, e);
        }
        fontIndex = ModelUtils.getFloat(json.get("fontIndex"), 0f);
        try {
            if (json.has("fontList")) {
                JsonArray array = json.get("fontList").getAsJsonArray();
                // The array is sized from the JSON before filling, so if the loop throws partway,
                // the slots not yet reached stay 0.0.
                fontList = new float[array.size()];
                for (int i = 0; i < array.size(); i++) {
                    fontList[i] = ModelUtils.getFloat(array.get(i), 0f);
                }
            }
        } catch (Exception e) {
            LogUtils.exception(TAG, e);
        }
        // Unlike the lists, layout parsing sits outside any try block. A layout value that is not
        // a JSON object makes getAsJsonObject throw out of this constructor.
        if (json.has("layout")) {
            layout = new ProgressLayout(json.get("layout").getAsJsonObject());
        }
        linkage = ModelUtils.getFloat(json.get("linkage"), 0f);
        linkageSeparator = ModelUtils.getFloat(json.get("linkageSeparator"), 0f);
        try {
            if (json.has("separatorList")) {
                JsonArray array = json.get("separatorList").getAsJsonArray();
                // Slots not reached because of an exception stay null.
                separatorList = new String[array.size()];
                for (int i = 0; i < array.size(); i++) {
                    separatorList[i] = ModelUtils.getString(array.get(i), "");
                }
            }
        } catch (Exception e) {
            LogUtils.exception(TAG, e);
        }
    }

    /**
     * Copies this bean's values into the given target, not the other way round; a null target
     * returns right after the superclass copy.
     */
    @Override
    public void copyProperty(ProgressStyleBean bean) {
        super.copyProperty(bean);
        if (null == bean) return;

        bean.style = style;

        bean.colorIndex = colorIndex;
        // The target's existing list reference is passed to MediaUtils2.copyPropertyList; this
        // line does not reassign bean.colorList itself.
        MediaUtils2.copyPropertyList(bean.colorList, colorList, ProgressColor.class);

        bean.pendantIndex = pendantIndex;
        MediaUtils2.copyPropertyList(bean.pendantList, pendantList, PendantItem.class);

        // The font array is assigned by reference, so after the copy both beans share one array
        // and an element written through either is seen by both; separatorList below works the
        // same way.
        bean.fontList = fontList;
        bean.fontIndex = fontIndex;

        // A non-null layout is copied into the target's existing layout object through
        // ProgressLayout.copyProperty instead of replacing the reference; a null source layout
        // clears the target's layout.
        if (null != layout) {
            layout.copyProperty(bean.layout);
        } else {
            bean.layout = null;
        }

        bean.linkage = linkage;
        bean.linkageSeparator = linkageSeparator;
        bean.separatorList = separatorList;
    }


    /**
     * Geometry section of a layout. Every float key falls back to 0f and borderColor to an empty
     * string when read. toJson writes every field, so a null borderColor is emitted as JSON null
     * by Gson's addProperty.
     */
    public static class TransformData extends AbstractTemplateProperty<TransformData> {
        public float border;

        public String borderColor;

        public float bottomLeftRadius;

        public float bottomRightRadius;

        public float frontHeight;

        public float frontMarginTop;

        public float height;

        public float marginBottom;

        public float marginLeft;

        public float marginRight;

        public float topLeftRadius;

        public float topRightRadius;

        public TransformData() {
        }

        @Override
        public JsonElement toJson() {
            JsonObject json = new JsonObject();
            json.addProperty("border", border);
            json.addProperty("borderColor", borderColor);
            json.addProperty("topLeftRadius", topLeftRadius);
            json.addProperty("topRightRadius", topRightRadius);
            json.addProperty("bottomLeftRadius", bottomLeftRadius);
            json.addProperty("bottomRightRadius", bottomRightRadius);

            json.addProperty("height", height);
            json.addProperty("marginBottom", marginBottom);
            json.addProperty("marginLeft", marginLeft);
            json.addProperty("marginRight", marginRight);

            json.addProperty("frontHeight", frontHeight);
            json.addProperty("frontMarginTop", frontMarginTop);
            return json;
        }

        public TransformData(JsonObject json) {
            super();
            border = ModelUtils.getFloat(json.get("border"), 0f);
            borderColor = ModelUtils.getString(json.get("borderColor"), "");
            topLeftRadius = ModelUtils.getFloat(json.get("topLeftRadius"), 0f);
            topRightRadius = ModelUtils.getFloat(json.get("topRightRadius"), 0f);
            bottomLeftRadius = ModelUtils.getFloat(json.get("bottomLeftRadius"), 0f);
            bottomRightRadius = ModelUtils.getFloat(json.get("bottomRightRadius"), 0f);

            height = ModelUtils.getFloat(json.get("height"), 0f);
            marginBottom = ModelUtils.getFloat(json.get("marginBottom"), 0f);
            marginLeft = ModelUtils.getFloat(json.get("marginLeft"), 0f);
            marginRight = ModelUtils.getFloat(json.get("marginRight"), 0f);

            frontHeight = ModelUtils.getFloat(json.get("frontHeight"), 0f);
            frontMarginTop = ModelUtils.getFloat(json.get("frontMarginTop"), 0f);
        }

        /**
         * Every field is a primitive or an immutable String, so plain assignment leaves the target
         * independent of this instance.
         */
        @Override
        public void copyProperty(TransformData bean) {
            super.copyProperty(bean);
            if (null == bean) return;

            bean.border = border;
            bean.borderColor = borderColor;
            bean.topLeftRadius = topLeftRadius;
            bean.topRightRadius = topRightRadius;
            bean.bottomLeftRadius = bottomLeftRadius;
            bean.bottomRightRadius = bottomRightRadius;

            bean.height = height;
            bean.marginBottom = marginBottom;
            bean.marginLeft = marginLeft;
            bean.marginRight = marginRight;

            bean.frontHeight = frontHeight;
            bean.frontMarginTop = frontMarginTop;
        }
    }

    /**
     * Separator section of a layout. On reading, color falls back to the string #ffffff, url to an
     * empty string, the three flags to false and the sizes and offsets to 0f.
     */
    public static class SeparatorData extends AbstractTemplateProperty<SeparatorData> {
        public String color;

        public float centerYOffset;

        public boolean hasSeparator;

        public float height;

        public boolean isPicture;

        public boolean panelShow;

        public float panelCenterYOffset;

        public float panelSize;

        public String url;

        public float width;

        public SeparatorData() {
        }

        @Override
        public JsonElement toJson() {
            JsonObject json = new JsonObject();
            json.addProperty("hasSeparator", hasSeparator);
            json.addProperty("width", width);
            json.addProperty("height", height);
            json.addProperty("url", url);
            json.addProperty("isPicture", isPicture);
            json.addProperty("color", color);
            json.addProperty("panelShow", panelShow);
            json.addProperty("centerYOffset", centerYOffset);
            json.addProperty("panelSize", panelSize);
            json.addProperty("panelCenterYOffset", panelCenterYOffset);
            return json;
        }

        public SeparatorData(JsonObject json) {
            super();
            hasSeparator = ModelUtils.getBool(json.get("hasSeparator"), false);
            width = ModelUtils.getFloat(json.get("width"), 0f);
            height = ModelUtils.getFloat(json.get("height"), 0f);
            url = ModelUtils.getString(json.get("url"), "");
            isPicture = ModelUtils.getBool(json.get("isPicture"), false);
            color = ModelUtils.getString(json.get("color"), "#ffffff");
            panelShow = ModelUtils.getBool(json.get("panelShow"), false);
            centerYOffset = ModelUtils.getFloat(json.get("centerYOffset"), 0f);
            panelSize = ModelUtils.getFloat(json.get("panelSize"), 0f);
            panelCenterYOffset = ModelUtils.getFloat(json.get("panelCenterYOffset"), 0f);
        }

        @Override
        public void copyProperty(SeparatorData bean) {
            super.copyProperty(bean);
            if (null == bean) return;

            bean.hasSeparator = hasSeparator;
            bean.width = width;
            bean.height = height;
            bean.url = url;
            bean.isPicture = isPicture;
            bean.color = color;
            bean.panelShow = panelShow;
            bean.centerYOffset = centerYOffset;
            bean.panelSize = panelSize;
            bean.panelCenterYOffset = panelCenterYOffset;
        }
    }


    /**
     * Text section of a layout carrying only a bottom margin, read with a 0f fallback.
     */
    public static class TextData extends AbstractTemplateProperty<TextData> {
        public float marginBottom;

        public TextData() {
        }

        @Override
        public JsonElement toJson() {
            JsonObject json = new JsonObject();
            json.addProperty("marginBottom", marginBottom);
            return json;
        }

        public TextData(JsonObject json) {
            super();
            marginBottom = ModelUtils.getFloat(json.get("marginBottom"), 0f);
        }

        @Override
        public void copyProperty(TextData bean) {
            super.copyProperty(bean);
            if (null == bean) return;

            bean.marginBottom = marginBottom;
        }
    }

    /**
     * Pendant section of a layout; both flags fall back to false and the sizes to 0f when their
     * keys are missing.
     */
    public static class PendantData extends AbstractTemplateProperty<PendantData> {
        public boolean hasPendant;

        public boolean panelIsMiddle;

        public float width;

        public float height;

        public float marginBottom;

        public float panelSize;

        public PendantData() {
        }

        @Override
        public JsonElement toJson() {
            JsonObject json = new JsonObject();
            json.addProperty("hasPendant", hasPendant);
            json.addProperty("marginBottom", marginBottom);
            json.addProperty("width", width);
            json.addProperty("height", height);
            json.addProperty("panelSize", panelSize);
            json.addProperty("panelIsMiddle", panelIsMiddle);
            return json;
        }

        public PendantData(JsonObject json) {
            super();
            hasPendant = ModelUtils.getBool(json.get("hasPendant"), false);
            panelIsMiddle = ModelUtils.getBool(json.get("panelIsMiddle"), false);
            marginBottom = ModelUtils.getFloat(json.get("marginBottom"), 0f);
            width = ModelUtils.getFloat(json.get("width"), 0f);
            height = ModelUtils.getFloat(json.get("height"), 0f);
            panelSize = ModelUtils.getFloat(json.get("panelSize"), 0f);
        }

        @Override
        public void copyProperty(PendantData bean) {
            super.copyProperty(bean);
            if (null == bean) return;

            bean.hasPendant = hasPendant;
            bean.marginBottom = marginBottom;
            bean.width = width;
            bean.height = height;
            bean.panelSize = panelSize;
            bean.panelIsMiddle = panelIsMiddle;
        }
    }

    /**
     * Groups the four layout sections, any of which may be null; toJson writes only the sections
     * that are set, and the constructor leaves missing ones null.
     */
    public static class ProgressLayout extends AbstractTemplateProperty<ProgressLayout> {
        public PendantData pendant;

        public TextData text;

        public SeparatorData separator;

        public TransformData transform;

        public ProgressLayout() {
        }

        @Override
        public JsonElement toJson() {
            JsonObject json = new JsonObject();
            if (null != pendant) {
                json.add("pendant", pendant.toJson());
            }
            if (null != text) {
                json.add("text", text.toJson());
            }
            if (null != separator) {
                json.add("separator", separator.toJson());
            }
            if (null != transform) {
                json.add("transform", transform.toJson());
            }
            return json;
        }

        /**
         * A section key that is present but not a JSON object makes getAsJsonObject throw out of
         * this constructor.
         */
        public ProgressLayout(JsonObject json) {
            super();
            if (json.has("pendant")) {
                pendant = new PendantData(json.get("pendant").getAsJsonObject());
            }
            if (json.has("text")) {
                text = new TextData(json.get("text").getAsJsonObject());
            }
            if (json.has("separator")) {
                separator = new SeparatorData(json.get("separator").getAsJsonObject());
            }
            if (json.has("transform")) {
                transform = new TransformData(json.get("transform").getAsJsonObject());
            }
        }

        /**
         * For each section, a null source clears the target's section. A non-null source writes
         * into the target's existing section object through that section's copyProperty, so the
         * target keeps its own references.
         */
        @Override
        public void copyProperty(ProgressLayout bean) {
            super.copyProperty(bean);
            if (null == bean) return;

            if (null == pendant) {
                bean.pendant = null;
            } else {
                pendant.copyProperty(bean.pendant);
            }
            if (null == text) {
                bean.text = null;
            } else {
                text.copyProperty(bean.text);
            }
            if (null == separator) {
                bean.separator = null;
            } else {
                separator.copyProperty(bean.separator);
            }
            if (null == transform) {
                bean.transform = null;
            } else {
                transform.copyProperty(bean.transform);
            }
        }
    }

    /**
     * One entry of pendantList, holding only a url string that falls back to an empty string when
     * absent.
     */
    public static class PendantItem extends AbstractTemplateProperty<PendantItem> {
        public String url;

        public PendantItem() {
        }

        @Override
        public JsonElement toJson() {
            JsonObject json = new JsonObject();
            json.addProperty("url", url);
            return json;
        }

        public PendantItem(JsonObject json) {
            super();
            url = ModelUtils.getString(json.get("url"), "");
        }

        @Override
        public void copyProperty(PendantItem bean) {
            super.copyProperty(bean);
            if (null == bean) return;

            bean.url = url;
        }
    }

    /**
     * One entry of colorList, holding two colour strings and a selected flag; both strings fall
     * back to an empty string and the flag to false.
     */
    public static class ProgressColor extends AbstractTemplateProperty<ProgressColor> {
        public String first;

        public boolean selected;

        public String second;

        public ProgressColor() {
        }

        @Override
        public JsonElement toJson() {
            JsonObject json = new JsonObject();
            json.addProperty("first", first);
            json.addProperty("second", second);
            json.addProperty("selected", selected);
            return json;
        }

        public ProgressColor(JsonObject json) {
            super();
            first = ModelUtils.getString(json.get("first"), "");
            second = ModelUtils.getString(json.get("second"), "");
            selected = ModelUtils.getBool(json.get("selected"), false);
        }

        @Override
        public void copyProperty(ProgressColor bean) {
            super.copyProperty(bean);
            if (null == bean) return;

            bean.first = first;
            bean.second = second;
            bean.selected = selected;
        }
    }

    public float style;

    /**
     * colorIndex, pendantIndex and fontIndex are floats, and nothing in this class checks them
     * against the size of their lists.
     */
    public float colorIndex;

    public List<ProgressColor> colorList;

    public List<PendantItem> pendantList;

    public float pendantIndex;

    /**
     * Copied by reference in copyProperty, unlike the two lists, which go through
     * MediaUtils2.copyPropertyList.
     */
    public String[] separatorList;

    public float linkageSeparator;

    public float linkage;

    public float fontIndex;

    /**
     * Shared the same way as separatorList: copyProperty assigns the array itself.
     */
    public float[] fontList;

    /**
     * Optional. A null layout means there was no layout key in the JSON, and toJson writes none
     * back.
     */
    public ProgressLayout layout;

}
