/*
 * Stand-in for com.lansosdk.videoeditor.oldVersion.FilterLibrary of the LanSong video SDK (vendor jar with
 * native code, served by no registry): the built-in filters. LanSong's filters are a copy of GPUImage's,
 * so each is made of the served GPUImage filter of that look.
 */
package com.lansosdk.videoeditor.oldVersion;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageColorInvertFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageEmbossFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGrayscaleFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImagePosterizeFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSepiaToneFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSketchFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageToonFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageVignetteFilter;
import media.gl.filter.ImageFilter;

public class FilterLibrary {
    /** The built-in filters; NONE leaves the picture as it is. */
    public enum FilterType {
        NONE, SEPIA, GRAYSCALE, INVERT, SKETCH, TOON, VIGNETTE, EMBOSS, POSTERIZE
    }

    public static FilterList getFilterList() {
        FilterList list = new FilterList();
        list.addFilter("None", FilterType.NONE);
        list.addFilter("Sepia", FilterType.SEPIA);
        list.addFilter("Grayscale", FilterType.GRAYSCALE);
        list.addFilter("Invert", FilterType.INVERT);
        list.addFilter("Sketch", FilterType.SKETCH);
        list.addFilter("Toon", FilterType.TOON);
        list.addFilter("Vignette", FilterType.VIGNETTE);
        list.addFilter("Emboss", FilterType.EMBOSS);
        list.addFilter("Posterize", FilterType.POSTERIZE);
        return list;
    }

    public static ImageFilter getFilterObject(Context context, FilterType type) {
        switch (type) {
            case SEPIA:
                return new ImageFilter(new GPUImageSepiaToneFilter());
            case GRAYSCALE:
                return new ImageFilter(new GPUImageGrayscaleFilter());
            case INVERT:
                return new ImageFilter(new GPUImageColorInvertFilter());
            case SKETCH:
                return new ImageFilter(new GPUImageSketchFilter());
            case TOON:
                return new ImageFilter(new GPUImageToonFilter());
            case VIGNETTE:
                return new ImageFilter(new GPUImageVignetteFilter());
            case EMBOSS:
                return new ImageFilter(new GPUImageEmbossFilter());
            case POSTERIZE:
                return new ImageFilter(new GPUImagePosterizeFilter());
            default:
                return new ImageFilter(new GPUImageFilter());
        }
    }
}
