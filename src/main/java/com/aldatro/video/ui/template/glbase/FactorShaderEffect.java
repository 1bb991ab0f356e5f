package com.aldatro.video.ui.template.glbase;

import android.opengl.GLES20;
import android.util.Size;

/**
 * A pass whose shader takes one strength value, the uniform "factor" (a blur radius, for the blur
 * passes).
 */
public class FactorShaderEffect extends ShaderEffect {
    public float factor;
    private int factorLocation;

    public FactorShaderEffect(String fragmentShader) {
        super(fragmentShader);
    }

    @Override
    public void setUniforms(Size frameSize) {
        super.setUniforms(frameSize);
        GLES20.glUniform1f(factorLocation, factor);
    }

    @Override
    public void onProgramLinked(int program) {
        super.onProgramLinked(program);
        factorLocation = GLES20.glGetUniformLocation(program, "factor");
    }
}
