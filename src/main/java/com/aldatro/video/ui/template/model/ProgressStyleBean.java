package com.aldatro.video.ui.template.model;

import b.j.b.h_2;
import b.j.b.k;
import b.j.b.n;

import com.base.basetoolutilsmodule.log.LogUtils;
import com.aldatro.video.ui.template.base.AbstractTemplateProperty;
import com.aldatro.video.utils.MediaUtils2;

import java.util.ArrayList;
import java.util.List;

/**
 * 进度条
 */
public class ProgressStyleBean extends AbstractTemplateProperty<ProgressStyleBean> {

    private static final String TAG = "ProgressStyleBean";

    public ProgressStyleBean() {
    }

    /**
     * Every scalar field is always written, but each list and the layout only when non-null. A
     * null list is therefore left out of the output rather than written as an empty array. The
     * json constructor reads the same keys back.
     */
    @Override
    public k toJson() {
        n json = new n();
        json.q("style", style);
        json.q("colorIndex", colorIndex);
        if (null != colorList) {
            final h_2 array = new h_2();
            for (ProgressColor item : colorList) {
                array.o(item.toJson());
            }
            json.o("colorList", array);
        }
        json.q("pendantIndex", pendantIndex);
        if (null != pendantList) {
            final h_2 array = new h_2();
            for (PendantItem item : pendantList) {
                array.o(item.toJson());
            }
            json.o("pendantList", array);
        }
        if (null != fontList) {
            final h_2 array = new h_2();
            // fontList is a primitive array, so each entry is appended as a number. An empty array
            // still writes an empty fontList entry.
            for (float item : fontList) {
                array.p(item);
            }
            json.o("fontList", array);
        }
        json.q("fontIndex", fontIndex);
        if (null != layout) {
            json.o("layout", layout.toJson());
        }
        json.q("linkage", linkage);
        json.q("linkageSeparator", linkageSeparator);
        if (null != separatorList) {
            final h_2 array = new h_2();
            for (String item : separatorList) {
                array.q(item);
            }
            json.o("separatorList", array);
        }
        return json;
    }


    /**
     * Scalars missing from the input fall back to 0. Each list is parsed inside its own try block,
     * so a malformed list is logged and kept as far as it got while the remaining fields are still
     * read.
     */
    public ProgressStyleBean(n json) {
        super();
        style = ModelUtils.getFloat(json.t("style"), 0f);
        colorIndex = ModelUtils.getFloat(json.t("colorIndex"), 0f);
        try {
            if (json.w("colorList")) {
                // The list is assigned before its items are parsed. A failure at item 3 of 5
                // therefore leaves colorList holding the first two items rather than null.
                // pendantList behaves the same way.
                colorList = new ArrayList<>();
                h_2 array = json.t("colorList").e();
                for (int i = 0; i < array.size(); i++) {
                    colorList.add(new ProgressColor(array.r(i).f()));
                }
            }
        } catch (Exception e) {
            LogUtils.exception(TAG, e);
        }
        pendantIndex = ModelUtils.getFloat(json.t("pendantIndex"), 0f);
        try {
            if (json.w("pendantList")) {
                pendantList = new ArrayList<>();
                h_2 array = json.t("pendantList").e();
                for (int i = 0; i < array.size(); i++) {
                    pendantList.add(new PendantItem(array.r(i).f()));
                }
            }
        } catch (Exception e) {
            LogUtils.exception(TAG, e);
        }
        fontIndex = ModelUtils.getFloat(json.t("fontIndex"), 0f);
        try {
            if (json.w("fontList")) {
                h_2 array = json.t("fontList").e();
                // The array is sized before the loop, so if reading stops early the remaining
                // slots keep 0f. The same holds for separatorList, whose slots stay null.
                fontList = new float[array.size()];
                for (int i = 0; i < array.size(); i++) {
                    fontList[i] = ModelUtils.getFloat(array.r(i), 0f);
                }
            }
        } catch (Exception e) {
            LogUtils.exception(TAG, e);
        }
        // Unlike the lists, layout is not wrapped in a try block. An exception while reading it
        // leaves the constructor by throwing, and no bean is produced.
        if (json.w("layout")) {
            layout = new ProgressLayout(json.t("layout").f());
        }
        linkage = ModelUtils.getFloat(json.t("linkage"), 0f);
        linkageSeparator = ModelUtils.getFloat(json.t("linkageSeparator"), 0f);
        try {
            if (json.w("separatorList")) {
                h_2 array = json.t("separatorList").e();
                separatorList = new String[array.size()];
                for (int i = 0; i < array.size(); i++) {
                    // Each separator entry is read with "" as its fallback.
                    separatorList[i] = ModelUtils.getString(array.r(i), "");
                }
            }
        } catch (Exception e) {
            LogUtils.exception(TAG, e);
        }
    }

    /**
     * Copies this bean's state into the given bean, not the reverse. super.copyProperty runs
     * before the null check, so it is also called with null.
     */
    @Override
    public void copyProperty(ProgressStyleBean bean) {
        super.copyProperty(bean);
        if (null == bean) return;

        bean.style = style;

        bean.colorIndex = colorIndex;
        MediaUtils2.syncListItems(bean.colorList, colorList, ProgressColor.class);

        bean.pendantIndex = pendantIndex;
        MediaUtils2.syncListItems(bean.pendantList, pendantList, PendantItem.class);

        // fontList here and separatorList below are assigned by reference. Afterwards both beans
        // share one array, and writing an element through either is seen by both.
        bean.fontList = fontList;
        bean.fontIndex = fontIndex;

        // The layout is copied into bean's existing layout object in place. bean.layout is only
        // replaced, by null, when this bean has no layout.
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
     * Sizes, margins and corner radii for the progress bar. When missing, all floats default to 0
     * and borderColor to "". copyProperty copies every field.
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
        public k toJson() {
            n json = new n();
            json.q("border", border);
            json.r("borderColor", borderColor);
            json.q("topLeftRadius", topLeftRadius);
            json.q("topRightRadius", topRightRadius);
            json.q("bottomLeftRadius", bottomLeftRadius);
            json.q("bottomRightRadius", bottomRightRadius);

            json.q("height", height);
            json.q("marginBottom", marginBottom);
            json.q("marginLeft", marginLeft);
            json.q("marginRight", marginRight);

            json.q("frontHeight", frontHeight);
            json.q("frontMarginTop", frontMarginTop);
            return json;
        }

        public TransformData(n json) {
            super();
            border = ModelUtils.getFloat(json.t("border"), 0f);
            borderColor = ModelUtils.getString(json.t("borderColor"), "");
            topLeftRadius = ModelUtils.getFloat(json.t("topLeftRadius"), 0f);
            topRightRadius = ModelUtils.getFloat(json.t("topRightRadius"), 0f);
            bottomLeftRadius = ModelUtils.getFloat(json.t("bottomLeftRadius"), 0f);
            bottomRightRadius = ModelUtils.getFloat(json.t("bottomRightRadius"), 0f);

            height = ModelUtils.getFloat(json.t("height"), 0f);
            marginBottom = ModelUtils.getFloat(json.t("marginBottom"), 0f);
            marginLeft = ModelUtils.getFloat(json.t("marginLeft"), 0f);
            marginRight = ModelUtils.getFloat(json.t("marginRight"), 0f);

            frontHeight = ModelUtils.getFloat(json.t("frontHeight"), 0f);
            frontMarginTop = ModelUtils.getFloat(json.t("frontMarginTop"), 0f);
        }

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
     * When missing, booleans default to false, numbers to 0 and url to "", but color has its own
     * default.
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
        public k toJson() {
            n json = new n();
            json.p("hasSeparator", hasSeparator);
            json.q("width", width);
            json.q("height", height);
            json.r("url", url);
            json.p("isPicture", isPicture);
            json.r("color", color);
            json.p("panelShow", panelShow);
            json.q("centerYOffset", centerYOffset);
            json.q("panelSize", panelSize);
            json.q("panelCenterYOffset", panelCenterYOffset);
            return json;
        }

        public SeparatorData(n json) {
            super();
            hasSeparator = ModelUtils.getBool(json.t("hasSeparator"), false);
            width = ModelUtils.getFloat(json.t("width"), 0f);
            height = ModelUtils.getFloat(json.t("height"), 0f);
            url = ModelUtils.getString(json.t("url"), "");
            isPicture = ModelUtils.getBool(json.t("isPicture"), false);
            // This is the only field in the class with a non-empty fallback. toJson writes color
            // back, so a round trip turns a missing key into "#ffffff".
            color = ModelUtils.getString(json.t("color"), "#ffffff");
            panelShow = ModelUtils.getBool(json.t("panelShow"), false);
            centerYOffset = ModelUtils.getFloat(json.t("centerYOffset"), 0f);
            panelSize = ModelUtils.getFloat(json.t("panelSize"), 0f);
            panelCenterYOffset = ModelUtils.getFloat(json.t("panelCenterYOffset"), 0f);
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


    public static class TextData extends AbstractTemplateProperty<TextData> {
        public float marginBottom;

        public TextData() {
        }

        @Override
        public k toJson() {
            n json = new n();
            json.q("marginBottom", marginBottom);
            return json;
        }

        public TextData(n json) {
            super();
            marginBottom = ModelUtils.getFloat(json.t("marginBottom"), 0f);
        }

        @Override
        public void copyProperty(TextData bean) {
            super.copyProperty(bean);
            if (null == bean) return;

            bean.marginBottom = marginBottom;
        }
    }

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
        public k toJson() {
            n json = new n();
            json.p("hasPendant", hasPendant);
            json.q("marginBottom", marginBottom);
            json.q("width", width);
            json.q("height", height);
            json.q("panelSize", panelSize);
            json.p("panelIsMiddle", panelIsMiddle);
            return json;
        }

        public PendantData(n json) {
            super();
            hasPendant = ModelUtils.getBool(json.t("hasPendant"), false);
            panelIsMiddle = ModelUtils.getBool(json.t("panelIsMiddle"), false);
            marginBottom = ModelUtils.getFloat(json.t("marginBottom"), 0f);
            width = ModelUtils.getFloat(json.t("width"), 0f);
            height = ModelUtils.getFloat(json.t("height"), 0f);
            panelSize = ModelUtils.getFloat(json.t("panelSize"), 0f);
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
     * Each of the four sections is optional. A section absent from the input stays null, and a
     * null section is left out of toJson.
     */
    public static class ProgressLayout extends AbstractTemplateProperty<ProgressLayout> {
        public PendantData pendant;

        public TextData text;

        public SeparatorData separator;

        public TransformData transform;

        public ProgressLayout() {
        }

        @Override
        public k toJson() {
            n json = new n();
            if (null != pendant) {
                json.o("pendant", pendant.toJson());
            }
            if (null != text) {
                json.o("text", text.toJson());
            }
            if (null != separator) {
                json.o("separator", separator.toJson());
            }
            if (null != transform) {
                json.o("transform", transform.toJson());
            }
            return json;
        }

        public ProgressLayout(n json) {
            super();
            if (json.w("pendant")) {
                pendant = new PendantData(json.t("pendant").f());
            }
            if (json.w("text")) {
                text = new TextData(json.t("text").f());
            }
            if (json.w("separator")) {
                separator = new SeparatorData(json.t("separator").f());
            }
            if (json.w("transform")) {
                transform = new TransformData(json.t("transform").f());
            }
        }

        /**
         * A null section here clears bean's section. A non-null one is copied into bean's existing
         * section object, which is not created here.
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

    public static class PendantItem extends AbstractTemplateProperty<PendantItem> {
        public String url;

        public PendantItem() {
        }

        @Override
        public k toJson() {
            n json = new n();
            json.r("url", url);
            return json;
        }

        public PendantItem(n json) {
            super();
            url = ModelUtils.getString(json.t("url"), "");
        }

        @Override
        public void copyProperty(PendantItem bean) {
            super.copyProperty(bean);
            if (null == bean) return;

            bean.url = url;
        }
    }

    /**
     * When missing, both strings default to "" and selected defaults to false.
     */
    public static class ProgressColor extends AbstractTemplateProperty<ProgressColor> {
        public String first;

        public boolean selected;

        public String second;

        public ProgressColor() {
        }

        @Override
        public k toJson() {
            n json = new n();
            json.r("first", first);
            json.r("second", second);
            json.p("selected", selected);
            return json;
        }

        public ProgressColor(n json) {
            super();
            first = ModelUtils.getString(json.t("first"), "");
            second = ModelUtils.getString(json.t("second"), "");
            selected = ModelUtils.getBool(json.t("selected"), false);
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

    public float colorIndex;

    public List<ProgressColor> colorList;

    public List<PendantItem> pendantList;

    public float pendantIndex;

    public String[] separatorList;

    public float linkageSeparator;

    public float linkage;

    public float fontIndex;

    public float[] fontList;

    public ProgressLayout layout;

}
