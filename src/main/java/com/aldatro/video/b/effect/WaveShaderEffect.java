/*
 * Animates a sine-wave shader over the text. prepare builds the program from the sine-wave source
 * and hands it to BaseEffect. applyParams computes the loop progress and an amplitude from the
 * first run's height, and stores them on the program. When drawing, setUniforms uploads those two
 * values to the uniform locations cached once the program links.
 */
package com.aldatro.video.b.effect;

import android.opengl.GLES20;
import android.util.Size;

import com.aldatro.video.effect.BaseEffect;
import com.aldatro.video.effect.ShaderSources;
import com.aldatro.video.ui.template.glbase.RemoteShaderEffect;

import java.util.Collections;
import java.util.List;

public class WaveShaderEffect extends BaseEffect {

    private WaveProgram program;

    @Override
    protected void applyParams(Input input) {
        super.applyParams(input);
        // With no runs the previous loopProgress and altitude stay in the program fields, starting
        // at 0.
        if (input.collectRuns().isEmpty()) {
            return;
        }
        // This dereferences program, so prepare must already have run; before that the field is
        // null.
        program.loopProgress = (input.progress % input.fraction) / input.fraction;
        // For example, a run height of 0.1 in a 1000-pixel frame gives altitude 0.1.
        program.altitude = (float) (input.collectRuns().get(0).rect.height * input.size.getHeight() * 1e-3);
    }

    @Override
    public void prepare() {
        program = new WaveProgram(Collections.<String>emptyList(), ShaderSources.Companion.getSineWaveSource());
        composition = program;
        program.initBuffer();
    }

    private static class WaveProgram extends RemoteShaderEffect {

        /**
         * Written by applyParams and read by setUniforms.
         */
        float loopProgress;
        float altitude;

        /**
         * Filled in onProgramLinked. glGetUniformLocation returns −1 for a name the shader does
         * not use, and glUniform1f ignores location −1.
         */
        int loopProgressLocation;
        int altitudeLocation;

        public WaveProgram(List<String> imageUrl, String fragmentSrc) {
            super(imageUrl, fragmentSrc);
        }

        @Override
        public void setUniforms(Size framebufferSize) {
            // The base uniforms are set first, then the two wave values.
            super.setUniforms(framebufferSize);
            GLES20.glUniform1f(this.loopProgressLocation, loopProgress);
            GLES20.glUniform1f(this.altitudeLocation, altitude);
        }

        @Override
        public void onProgramLinked(int program) {
            // Locations are valid only for the linked program they were queried from, so they are
            // read again on every link.
            super.onProgramLinked(program);
            this.loopProgressLocation = GLES20.glGetUniformLocation(program, "loopProgress");
            this.altitudeLocation = GLES20.glGetUniformLocation(program, "altitude");
        }
    }
}
