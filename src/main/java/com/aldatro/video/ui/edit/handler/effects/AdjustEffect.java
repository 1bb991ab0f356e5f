/*
 * Renders one colour adjustment as a custom shader filter. The type string picks the shader key at
 * construction and also chooses how the keyframed value is rescaled. fetchUniformLocations stores
 * the location of the "intensity" uniform. On each frame, applyUniforms reads the adjust value at
 * the frame's effect time, rescales it and uploads it to that location. intensityLocation is only
 * set in fetchUniformLocations, so applyUniforms depends on it having run for the current program.
 */
package com.aldatro.video.ui.edit.handler.effects;

import android.opengl.GLES20;

import com.aldatro.video.ui.edit.imagefix.EffectKeys;
import com.aldatro.video.ui.edit.imagefix.KeyframeEditor;
import com.aldatro.video.ui.template.effect.ShaderFilter;
import com.aldatro.video.ui.template.model.TemplateMediaAssetsComposition;
import com.aldatro.video.ui.template.model.VideoAdjust;
import com.meicam.sdk.NvsCustomVideoFx;

/**
 * 通用亮度/对比度/饱和度/亮暗（brightness、exposure、luminance、gamma等）
 */
public class AdjustEffect extends ShaderFilter {
    private VideoAdjust adjust;
    private TemplateMediaAssetsComposition composition;
    /**
     * Used twice: once in the constructor to choose the shader key, and again on every frame to
     * choose the scaling in computeAdjustValue.
     */
    private String type;

    private int intensityLocation;

    public AdjustEffect(TemplateMediaAssetsComposition composition, VideoAdjust adjust, String type) {
        super(getParamKey(type));
        this.adjust = adjust;
        this.composition = composition;
        this.type = type;
    }

    /**
     * Maps the raw keyframe value into the range the shader expects. Contrast v=2 gives 2/4+1=1.5.
     * Saturation v=-0.5 gives 0.5. Brightness v=4 gives 0.5. Gamma v=1 gives 1.5. Luminance and
     * every other type pass the value through unchanged.
     */
    private double computeAdjustValue(String type, long effectTime) {
        double v = KeyframeEditor.getAdjustValueAt(composition, adjust, effectTime, type);
        switch (type) {
            case "luminance":
                return v;
            case "contrast":
                return (v / 4.0) + 1.0;
            case "saturation":
                return v + 1.0;
            case "brightness":
                return v / 8.0;
            case "gamma":
                return (v / 2.0) + 1.0;
            default:
                return v;
        }
    }

    /**
     * Static because it runs inside the super(...) argument, before any field is assigned.
     * "brightness" shares the luminance shader key, but computeAdjustValue divides its value by 8
     * while luminance stays raw. Any unmatched type falls back to the luminance key.
     */
    private static String getParamKey(String type) {
        switch (type) {
            case "luminance":
                return EffectKeys.KEYS.luminance();
            case "contrast":
                return EffectKeys.KEYS.contrast();
            case "saturation":
                return EffectKeys.KEYS.saturation();
            case "brightness":
                return EffectKeys.KEYS.luminance();
            case "gamma":
                return EffectKeys.KEYS.gamma();
            case "exposure":
                return EffectKeys.KEYS.exposure();
            case "vibrance":
                return EffectKeys.KEYS.vibrance();
            case "vignetting":
                return EffectKeys.KEYS.vignetting();
            case "fade":
                return EffectKeys.KEYS.fade();
            case "shappen":
                return EffectKeys.KEYS.shappen();
            case "alpha":
                return EffectKeys.KEYS.alpha();
        }
        return EffectKeys.KEYS.luminance();
    }

    @Override
    public void applyUniforms(NvsCustomVideoFx.RenderContext context) {
        super.applyUniforms(context);
        // With a null adjust this method uploads no intensity, and the uniform keeps whatever the
        // program last held.
        if (adjust != null) {
            double adjustValue = computeAdjustValue(type, context.effectTime);
            GLES20.glUniform1f(intensityLocation, (float) adjustValue);
        }
    }

    @Override
    public void fetchUniformLocations(int programId) {
        super.fetchUniformLocations(programId);
        intensityLocation = GLES20.glGetUniformLocation(programId, "intensity");
    }
}
