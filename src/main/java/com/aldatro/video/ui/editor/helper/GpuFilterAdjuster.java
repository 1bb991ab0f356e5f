package com.aldatro.video.ui.editor.helper;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageExposureFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGammaFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageHueFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImagePixelationFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSharpenFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageVignetteFilter;

/**
 * Sets the strength of a picture filter from a 0 to 100 slider, for the filters with one strength:
 * each maps the slider onto its own range. Other filters can't be adjusted.
 */
public class GpuFilterAdjuster {
    private final GPUImageFilter filter;

    public GpuFilterAdjuster(GPUImageFilter filter) {
        this.filter = filter;
    }

    public boolean isSupported() {
        return filter instanceof GPUImageContrastFilter || filter instanceof GPUImageBrightnessFilter
                || filter instanceof GPUImageSaturationFilter || filter instanceof GPUImageSharpenFilter
                || filter instanceof GPUImageGammaFilter || filter instanceof GPUImageExposureFilter
                || filter instanceof GPUImageHueFilter || filter instanceof GPUImageVignetteFilter
                || filter instanceof GPUImagePixelationFilter;
    }

    /** percent: 0 to 100. */
    public void setProgress(int percent) {
        if (filter instanceof GPUImageContrastFilter) {
            ((GPUImageContrastFilter) filter).setContrast(range(percent, 0f, 2f));
        } else if (filter instanceof GPUImageBrightnessFilter) {
            ((GPUImageBrightnessFilter) filter).setBrightness(range(percent, -1f, 1f));
        } else if (filter instanceof GPUImageSaturationFilter) {
            ((GPUImageSaturationFilter) filter).setSaturation(range(percent, 0f, 2f));
        } else if (filter instanceof GPUImageSharpenFilter) {
            ((GPUImageSharpenFilter) filter).setSharpness(range(percent, -4f, 4f));
        } else if (filter instanceof GPUImageGammaFilter) {
            ((GPUImageGammaFilter) filter).setGamma(range(percent, 0f, 3f));
        } else if (filter instanceof GPUImageExposureFilter) {
            ((GPUImageExposureFilter) filter).setExposure(range(percent, -10f, 10f));
        } else if (filter instanceof GPUImageHueFilter) {
            ((GPUImageHueFilter) filter).setHue(range(percent, 0f, 360f));
        } else if (filter instanceof GPUImageVignetteFilter) {
            ((GPUImageVignetteFilter) filter).setVignetteStart(range(percent, 0f, 1f));
        } else if (filter instanceof GPUImagePixelationFilter) {
            ((GPUImagePixelationFilter) filter).setPixel(range(percent, 1f, 100f));
        }
    }

    static float range(int percent, float start, float end) {
        return start + (end - start) * percent / 100f;
    }
}
