package com.aldatro.video.ui.img.idphoto;

import android.content.Context;

import com.aldatro.video.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * An ID photo size: print size in mm (0 when the photo is only for upload), pixel size, print
 * resolution (0 when none is asked), file size limit in KB (0 for none) and the allowed
 * backgrounds, the first of which is the default.
 */
public final class PhotoSpec {
    public static final String[] TAB_NAMES = {"常用", "证件", "签证", "考试"};

    private static final PhotoColor[] WHITE = {PhotoColor.WHITE};
    private static final PhotoColor[] COMMON = {PhotoColor.WHITE, PhotoColor.BLUE, PhotoColor.RED, PhotoColor.GRADIENT_BLUE};
    private static final PhotoColor[] BLUE_WHITE = {PhotoColor.BLUE, PhotoColor.WHITE};

    private static final PhotoSpec[] ALL = {
            new PhotoSpec("one_inch", "一寸", 0, 25, 35, 295, 413, 300, 0, COMMON),
            new PhotoSpec("small_one_inch", "小一寸", 0, 22, 32, 260, 378, 300, 0, COMMON),
            new PhotoSpec("large_one_inch", "大一寸", 0, 33, 48, 390, 567, 300, 0, COMMON),
            new PhotoSpec("two_inch", "二寸", 0, 35, 49, 413, 579, 300, 0, COMMON),
            new PhotoSpec("small_two_inch", "小二寸", 0, 35, 45, 413, 531, 300, 0, COMMON),
            new PhotoSpec("id_card", "身份证", 1, 26, 32, 358, 441, 350, 0, WHITE),
            new PhotoSpec("driver_licence", "驾驶证", 1, 22, 32, 260, 378, 300, 0, WHITE),
            new PhotoSpec("social_security", "社保卡", 1, 26, 32, 358, 441, 350, 60, WHITE),
            new PhotoSpec("passport", "护照", 2, 33, 48, 390, 567, 300, 0, WHITE),
            new PhotoSpec("visa_us", "美国签证", 2, 51, 51, 600, 600, 300, 240, WHITE),
            new PhotoSpec("visa_japan", "日本签证", 2, 45, 45, 531, 531, 300, 0, WHITE),
            new PhotoSpec("civil_service_exam", "公务员考试", 3, 0, 0, 295, 413, 0, 100, BLUE_WHITE),
            new PhotoSpec("teacher_cert", "教师资格证", 3, 0, 0, 295, 413, 0, 200, WHITE),
            new PhotoSpec("computer_exam", "计算机等级考试", 3, 0, 0, 144, 192, 0, 20, BLUE_WHITE),
    };

    public final String key;
    private final String name;
    private final int tab;
    public final int widthMm;
    public final int heightMm;
    public final int widthPx;
    public final int heightPx;
    public final int dpi;
    public final int fileLimit;
    public final PhotoColor[] colors;

    private PhotoSpec(String key, String name, int tab, int widthMm, int heightMm, int widthPx, int heightPx,
                      int dpi, int fileLimit, PhotoColor[] colors) {
        this.key = key;
        this.name = name;
        this.tab = tab;
        this.widthMm = widthMm;
        this.heightMm = heightMm;
        this.widthPx = widthPx;
        this.heightPx = heightPx;
        this.dpi = dpi;
        this.fileLimit = fileLimit;
        this.colors = colors;
    }

    /** The spec with this key, or null. */
    public static PhotoSpec fromKey(String key) {
        for (PhotoSpec spec : ALL) {
            if (spec.key.equals(key)) {
                return spec;
            }
        }
        return null;
    }

    public static List<PhotoSpec> byTab(int tab) {
        List<PhotoSpec> list = new ArrayList<>();
        for (PhotoSpec spec : ALL) {
            if (spec.tab == tab) {
                list.add(spec);
            }
        }
        return list;
    }

    /** Specs of every tab whose name holds the query (surrounding blanks ignored, any letter case). */
    public static List<PhotoSpec> search(Context context, String query) {
        String needle = query.trim().toLowerCase(Locale.ROOT);
        List<PhotoSpec> list = new ArrayList<>();
        for (PhotoSpec spec : ALL) {
            if (spec.displayName(context).toLowerCase(Locale.ROOT).contains(needle)) {
                list.add(spec);
            }
        }
        return list;
    }

    public String displayName(Context context) {
        return name;
    }

    public boolean hasPrintSize() {
        return widthMm > 0 && heightMm > 0;
    }

    /** The print size when there is one, else the pixel size. */
    public String summary(Context context) {
        return hasPrintSize()
                ? context.getString(R.string.id_photo_size_mm, widthMm, heightMm)
                : context.getString(R.string.id_photo_size_px, widthPx, heightPx);
    }

    /** Width over height. */
    public float aspect() {
        return widthPx / (float) heightPx;
    }
}
