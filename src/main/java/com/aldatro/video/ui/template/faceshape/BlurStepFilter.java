/*
 * Configures a blur shader pass with per-instance step offsets, a public adjustable factor and the
 * frame dimensions. Uniform locations are cached in onProgramLinked and written in setUniforms.
 * Because setUniforms reads factor on every call, assigning a new value takes effect from the next
 * call.
 */
package com.aldatro.video.ui.template.faceshape;

import android.opengl.GLES20;
import android.util.Size;

import com.aldatro.video.ui.template.glbase.ShaderEffect;
import com.aldatro.video.ui.template.thinface.FilterType;

public class BlurStepFilter extends ShaderEffect {
    public float factor = 0.5F;

    private float stepOffsetX = 0;
    private float stepOffsetY = 4;

    private int factorLoc;
    private int screenSizeLoc;
    private int stepOffsetXLoc;
    private int stepOffsetYLoc;
    private int frameWidthLoc;
    private int frameHeightLoc;

    /**
     * The offsets given here replace the field defaults and stay fixed for this instance; only
     * factor can change afterwards.
     */
    public BlurStepFilter(float stepOffsetX, float stepOffsetY){
        super(FilterType.Companion.blurStep());
        this.stepOffsetX = stepOffsetX;
        this.stepOffsetY = stepOffsetY;
    }

    @Override
    public void setUniforms(Size frameSize) {
        super.setUniforms(frameSize);
        GLES20.glUniform1f(factorLoc, factor);
        GLES20.glUniform1f(stepOffsetXLoc, this.stepOffsetX);
        GLES20.glUniform1f(stepOffsetYLoc, this.stepOffsetY);
        // The frame size is sent twice: as the vec2 screenSize here, and as the separate
        // frameWidth and frameHeight floats below.
        GLES20.glUniform2f(screenSizeLoc, frameSize.getWidth(), frameSize.getHeight());

        GLES20.glUniform1f(frameWidthLoc,   frameSize.getWidth() );
        GLES20.glUniform1f(frameHeightLoc,   frameSize.getHeight() );
    }

    @Override
    public void onProgramLinked(int program) {
        super.onProgramLinked(program);

        factorLoc = GLES20.glGetUniformLocation(program, "factor");
        screenSizeLoc = GLES20.glGetUniformLocation(program, "screenSize");
        stepOffsetXLoc = GLES20.glGetUniformLocation(program, "stepOffsetX");
        stepOffsetYLoc = GLES20.glGetUniformLocation(program, "stepOffsetY");

        frameWidthLoc = GLES20.glGetUniformLocation(program,   "frameWidth" );
        frameHeightLoc = GLES20.glGetUniformLocation(program,   "frameHeight" );
    }
}
