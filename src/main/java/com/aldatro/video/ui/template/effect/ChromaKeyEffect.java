/*
 * Removes a key colour from the frame: applyUniforms sends the chroma's smoothing and threshold,
 * plus the colour to replace scaled to 0..1, to the fragment shader.
 */
package com.aldatro.video.ui.template.effect;

import android.opengl.GLES20;

import com.aldatro.video.ui.template.model.MediaAsset;
import com.aldatro.video.utils.ColorUtils2;
import com.meicam.sdk.NvsCustomVideoFx;

public class ChromaKeyEffect extends ShaderFilter {

    private MediaAsset.Chroma chroma;
    private int smoothingLocation;
    private int thresholdSensitivityLocation;
    private int colorToReplaceLocation;

    public ChromaKeyEffect(MediaAsset.Chroma value) {
        super(EffectRegistry.Companion.getChromaKeyFragmentShader());
        this.chroma = value;
    }

    @Override
    public void applyUniforms(NvsCustomVideoFx.RenderContext renderContext) {
        super.applyUniforms(renderContext);

        // With no chroma set, none of these uniforms are written.
        if (chroma != null) {
            GLES20.glUniform1f(smoothingLocation, chroma.smoothing);
            GLES20.glUniform1f(thresholdSensitivityLocation, chroma.thresholdSensitivity);
            int[] colorToReplace;
            // greenChroma takes precedence over colorToReplace: a fixed green is used and the
            // string is ignored.
            if (chroma.greenChroma) {
                colorToReplace = ColorUtils2.toRgb(0xFF00FF00);
            } else {
                colorToReplace = ColorUtils2.parseRgb(chroma.colorToReplace);
            }
            // Only a three-channel result is sent; otherwise the uniform keeps its previous value.
            // Example: 255, 128, 0 becomes 1.0, about 0.502 and 0.0.
            if (colorToReplace.length == 3) {
                GLES20.glUniform3f(colorToReplaceLocation, (float) colorToReplace[0] / 255, (float) colorToReplace[1] / 255, (float) colorToReplace[2] / 255);
            }
        }
    }

    @Override
    public void fetchUniformLocations(int programid) {
        super.fetchUniformLocations(programid);
        smoothingLocation = GLES20.glGetUniformLocation(programid, "smoothing");
        thresholdSensitivityLocation = GLES20.glGetUniformLocation(programid, "thresholdSensitivity");
        colorToReplaceLocation = GLES20.glGetUniformLocation(programid, "colorToReplace");
    }
}
