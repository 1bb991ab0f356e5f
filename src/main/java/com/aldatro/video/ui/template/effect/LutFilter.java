package com.aldatro.video.ui.template.effect;

import android.graphics.BitmapFactory;
import android.opengl.GLES20;

import com.aldatro.video.ui.template.model.TemplateMediaAssetsComposition;
import com.aldatro.video.ui.template.model.VideoFilter;
import com.meicam.sdk.NvsCustomVideoFx;

/**
 * Colour filter through a lookup table image (the filter's LUT), mixed with the frame by the
 * filter's intensity (0..100).
 */
public class LutFilter extends ShaderFilter {
    private final String lutImagePath;
    private final VideoFilter filter;
    private final TemplateMediaAssetsComposition composition;
    private int lutTexture;
    private int lookupTextureLocation;
    private int intensityLocation;

    public LutFilter(String fragmentShader, String lutImagePath, VideoFilter filter, TemplateMediaAssetsComposition composition) {
        super(fragmentShader);
        this.lutImagePath = lutImagePath;
        this.filter = filter;
        this.composition = composition;
    }

    @Override
    public void applyUniforms(NvsCustomVideoFx.RenderContext context) {
        super.applyUniforms(context);
        if (lutTexture <= 0) {
            lutTexture = OverlayShaders.upload(BitmapFactory.decodeFile(lutImagePath), lutTexture);
        }
        GLES20.glActiveTexture(GLES20.GL_TEXTURE22);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, lutTexture);
        GLES20.glUniform1i(lookupTextureLocation, 22);
        Float intensity = filter != null ? filter.getIntensity() : null;
        GLES20.glUniform1f(intensityLocation, intensity != null ? intensity / 100f : 1f);
    }

    @Override
    public void fetchUniformLocations(int program) {
        super.fetchUniformLocations(program);
        lookupTextureLocation = GLES20.glGetUniformLocation(program, "lookupTexture");
        intensityLocation = GLES20.glGetUniformLocation(program, "intensity");
    }

    @Override
    public void onCleanup() {
        GlPrograms.deleteTexture(lutTexture);
        lutTexture = 0;
        super.onCleanup();
    }
}
