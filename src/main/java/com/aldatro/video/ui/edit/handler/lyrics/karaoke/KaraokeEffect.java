/*
 * Draws a karaoke highlight with a shader. prepare builds the shader program and has to run before
 * applyParams, which copies the input's label and layout values onto the program's fields. At each
 * draw the program uploads those fields as uniforms, using locations it looked up once the shader
 * linked.
 */
package com.aldatro.video.ui.edit.handler.lyrics.karaoke;

import android.graphics.Color;
import android.opengl.GLES20;
import android.util.Size;

import com.base.basetoolutilsmodule.text.StringUtils2;
import com.aldatro.video.effect.BaseEffect;
import com.aldatro.video.effect.Effect;
import com.aldatro.video.ui.template.glbase.RemoteShaderEffect;
import com.aldatro.video.utils.ColorUtils2;

import java.util.Collections;

public class KaraokeEffect extends BaseEffect {

    private KaraokeProgram program;

    @Override
    protected void applyParams(Effect.Input params) {
        super.applyParams(params);
        // The label is read later as a color string, and an empty one means red.
        program.colorName = params.label;
        if (params instanceof Effect.LayoutParams) {
            // Layout values map as follows: startY to offsetLeft, endX to offsetRight, endY to
            // offsetTop, startX to percentY, mirrored to reverse and opacity to maxHeight. Inputs
            // of any other kind leave these fields unchanged.
            Effect.LayoutParams karaokeParams = (Effect.LayoutParams) params;
            program.offsetLeft = karaokeParams.startY;
            program.offsetRight = karaokeParams.endX;
            program.offsetTop = karaokeParams.endY;
            program.percentY = karaokeParams.startX;
            program.reverse = karaokeParams.mirrored;
            program.maxHeight = karaokeParams.opacity;
        }
    }

    @Override
    public void prepare() {
        program = new KaraokeProgram(ShaderSources.Companion.getKaraokeFragmentShader());
        // The program is also stored as composition for the base effect, and its buffers are set
        // up right away.
        composition = program;
        program.initBuffer();
    }

    private static class KaraokeProgram extends RemoteShaderEffect {
        public KaraokeProgram(String fragmentShader) {
            super(Collections.emptyList(), fragmentShader);
        }

        float offsetLeft;
        float offsetRight;
        float offsetTop;
        boolean reverse = false;
        /**
         * percentY and maxHeight stay at 1 until a layout input sets them.
         */
        float percentY = 1;
        float maxHeight = 1;
        String colorName;

        int colorLocation;
        int offsetLeftLocation;
        int offsetRightLocation;
        int offsetTopLocation;
        int percentYLocation;
        int reverseLocation;
        int maxHeightLocation;


        @Override
        public void setUniforms(Size renderFrameSize) {
            super.setUniforms(renderFrameSize);
            int[] colorCodes = StringUtils2.isEmpty(colorName) ? ColorUtils2.toRgb(Color.RED) : ColorUtils2.parseRgb(colorName);
            // Scales each channel from 0–255 to 0–1, e.g. 255, 128, 0 becomes 1.0, about 0.502,
            // and 0.0.
            GLES20.glUniform3f(colorLocation, colorCodes[0] / 255f, colorCodes[1] / 255f, colorCodes[2] / 255f);
            GLES20.glUniform1f(offsetLeftLocation, offsetLeft);
            GLES20.glUniform1f(offsetRightLocation, offsetRight);
            GLES20.glUniform1f(offsetTopLocation, offsetTop);
            GLES20.glUniform1f(percentYLocation, percentY);
            GLES20.glUniform1f(maxHeightLocation, maxHeight);
            // The boolean is uploaded as an int uniform, 1 for true and 0 for false.
            GLES20.glUniform1i(reverseLocation, reverse ? 1 : 0);
        }

        @Override
        public void onProgramLinked(int program) {
            super.onProgramLinked(program);
            colorLocation = GLES20.glGetUniformLocation(program, "karaokeColor");
            offsetLeftLocation = GLES20.glGetUniformLocation(program, "offsetLeft");
            offsetRightLocation = GLES20.glGetUniformLocation(program, "offsetRight");
            offsetTopLocation = GLES20.glGetUniformLocation(program, "offsetTop");
            percentYLocation = GLES20.glGetUniformLocation(program, "percentY");
            reverseLocation = GLES20.glGetUniformLocation(program, "reverse");
            maxHeightLocation = GLES20.glGetUniformLocation(program, "maxHeight");
        }
    }
}
