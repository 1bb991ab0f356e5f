package com.aldatro.video.ui.template.effect;

import android.opengl.GLES20;

import com.meicam.sdk.NvsCustomVideoFx;

/**
 * Transition drawn by a remote shader. Besides the frame and its size the shader gets progress,
 * 0 at the start of the transition and 1 at its end.
 */
public class SizeTransition extends ShaderFilter {
    private int progressLocation;

    public SizeTransition(String fragmentShader) {
        super(fragmentShader);
    }

    @Override
    public void applyUniforms(NvsCustomVideoFx.RenderContext context) {
        super.applyUniforms(context);
        GLES20.glUniform1f(progressLocation, CrossFadeTransition.progress(context.effectTime,
                context.effectStartTime, context.effectEndTime - context.effectStartTime));
    }

    @Override
    public void fetchUniformLocations(int program) {
        super.fetchUniformLocations(program);
        progressLocation = GLES20.glGetUniformLocation(program, "progress");
    }
}
