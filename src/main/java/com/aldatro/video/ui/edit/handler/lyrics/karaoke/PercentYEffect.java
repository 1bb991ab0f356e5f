/*
 * Applies a fade shader whose only per-draw input is percentY. applyParams takes it from the
 * startX of a layout input, after prepare has built the program, and setUniforms uploads it to the
 * location cached when the shader linked.
 */
package com.aldatro.video.ui.edit.handler.lyrics.karaoke;

import android.opengl.GLES20;
import android.util.Size;

import com.aldatro.video.effect.BaseEffect;
import com.aldatro.video.effect.Effect;
import com.aldatro.video.ui.template.glbase.RemoteShaderEffect;

import java.util.Collections;

public class PercentYEffect extends BaseEffect {

    private PercentYProgram program;

    @Override
    protected void applyParams(Effect.Input params) {
        super.applyParams(params);
        program.text = params.label;
        if (params instanceof Effect.LayoutParams) {
            program.percentY = ((Effect.LayoutParams) params).startX;
        }
    }

    @Override
    public void prepare() {
        // Builds the program from the fade shader source and also stores it as the base effect's
        // composition.
        program = new PercentYProgram(ShaderSources.Companion.getFadeFragmentShader());
        composition = program;
        program.initBuffer();
    }

    private static class PercentYProgram extends RemoteShaderEffect {
        public PercentYProgram(String fragmentShader) {
            super(Collections.emptyList(), fragmentShader);
        }

        /**
         * Stays at 1 until a layout input sets it.
         */
        float percentY = 1;
        boolean reverseFlag = false;
        String text;

        int percentYLocation;

        @Override
        public void setUniforms(Size renderFrameSize) {
            super.setUniforms(renderFrameSize);
            System.out.println("percentY = " + percentY);
            GLES20.glUniform1f(percentYLocation, percentY);
        }

        @Override
        public void onProgramLinked(int program) {
            super.onProgramLinked(program);
            percentYLocation = GLES20.glGetUniformLocation(program, "percentY");
        }
    }
}
