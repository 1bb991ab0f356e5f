/*
 * Feeds a magnifier's settings into a fragment shader supplied by the caller, as float uniforms
 * for position, size, intensity, an RGB color and a separate alpha. fetchUniformLocations looks up
 * the slots by name, and applyUniforms uploads the values; with no magnifier it does only what the
 * superclass does.
 */
package com.aldatro.video.ui.edit.handler.effects;

import android.graphics.Color;
import android.opengl.GLES20;

import com.aldatro.video.ui.template.effect.ShaderFilter;
import com.aldatro.video.ui.template.model.VideoEffects;
import com.meicam.sdk.NvsCustomVideoFx;

public class MagnifierPass extends ShaderFilter {
    private final VideoEffects.Magnifier magnifier;
    private int pointXLocation;
    private int pointYLocation;
    private int sizeLocation;
    private int intensityLocation;
    private int colorLocation;
    private int alphaLocation;

    public MagnifierPass(String fragmentShader, VideoEffects.Magnifier magnifier) {
        super(fragmentShader);
        this.magnifier = magnifier;
    }


    @Override
    public void applyUniforms(NvsCustomVideoFx.RenderContext context) {
        super.applyUniforms(context);
        if (magnifier == null) return;
        GLES20.glUniform1f(pointXLocation, (float) magnifier.point.x);
        GLES20.glUniform1f(pointYLocation, (float) magnifier.point.y);
        GLES20.glUniform1f(sizeLocation, magnifier.size);
        GLES20.glUniform1f(intensityLocation, magnifier.intensity);
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse, so
        // magnifier.color must be a valid color string such as "#80FF0000".
        int color = Color.parseColor(magnifier.color);
        // Each channel is masked out of the packed ARGB int and divided by 255, so 0x80FF0000
        // gives the color (1.0, 0.0, 0.0).
        GLES20.glUniform3f(colorLocation, ((color & 0x00ff0000) >> 16) / 255f, ((color & 0x0000ff00) >> 8) / 255f, (color & 0x000000ff) / 255f);
        // The unsigned shift stops the sign bit from spreading into the result, so alpha 0x80
        // gives 128/255, about 0.5, and a six-digit color, which parses as opaque, gives 1.0.
        GLES20.glUniform1f(alphaLocation, ((color & 0xff000000) >>> 24) / 255f);
    }

    @Override
    public void fetchUniformLocations(int programId) {
        super.fetchUniformLocations(programId);
        pointXLocation = GLES20.glGetUniformLocation(programId, "point_x");
        pointYLocation = GLES20.glGetUniformLocation(programId, "point_y");
        sizeLocation = GLES20.glGetUniformLocation(programId, "size");
        intensityLocation = GLES20.glGetUniformLocation(programId, "intensity");
        colorLocation = GLES20.glGetUniformLocation(programId, "color");
        alphaLocation = GLES20.glGetUniformLocation(programId, "alpha");
    }


}
