package com.aldatro.video.ui.template.effect.glbase;

import android.graphics.Color;
import android.opengl.GLES20;
import android.util.Size;

import com.aldatro.video.ui.template.glbase.ShaderEffect;
import com.aldatro.video.ui.template.model.VideoEffects;

/**
 * The magnifier's ring pass drawn off screen: the frame with a lens at the magnifier's point, the lens
 * showing the frame and its rim the blurred copy set by setBlurredTexture, tinted with the magnifier's colour.
 */
public class MagnifierEffect extends ShaderEffect {
    private final VideoEffects.Magnifier magnifier;
    private int blurredTexture;
    private int blurredLocation;
    private int insideLocation;
    private int pointXLocation;
    private int pointYLocation;
    private int sizeLocation;
    private int intensityLocation;
    private int colorLocation;
    private int alphaLocation;

    public MagnifierEffect(String fragmentShader, VideoEffects.Magnifier magnifier) {
        super(fragmentShader);
        this.magnifier = magnifier;
    }

    public void setBlurredTexture(int texture) {
        this.blurredTexture = texture;
    }

    @Override
    public void setUniforms(Size frameSize) {
        super.setUniforms(frameSize);
        // unit 0 holds the input frame (bound by render); the lens shows it, the rim the blurred copy
        GLES20.glUniform1i(insideLocation, 0);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, blurredTexture);
        GLES20.glUniform1i(blurredLocation, 1);
        if (magnifier == null) return;
        GLES20.glUniform1f(pointXLocation, (float) magnifier.point.x);
        GLES20.glUniform1f(pointYLocation, (float) magnifier.point.y);
        GLES20.glUniform1f(sizeLocation, magnifier.size);
        GLES20.glUniform1f(intensityLocation, magnifier.intensity);
        int color = Color.parseColor(magnifier.color);
        GLES20.glUniform3f(colorLocation, ((color & 0x00ff0000) >> 16) / 255f, ((color & 0x0000ff00) >> 8) / 255f, (color & 0x000000ff) / 255f);
        GLES20.glUniform1f(alphaLocation, ((color & 0xff000000) >>> 24) / 255f);
    }

    @Override
    public void onProgramLinked(int program) {
        super.onProgramLinked(program);
        blurredLocation = GLES20.glGetUniformLocation(program, "blurredTexture");
        insideLocation = GLES20.glGetUniformLocation(program, "insideImageTexture");
        pointXLocation = GLES20.glGetUniformLocation(program, "point_x");
        pointYLocation = GLES20.glGetUniformLocation(program, "point_y");
        sizeLocation = GLES20.glGetUniformLocation(program, "size");
        intensityLocation = GLES20.glGetUniformLocation(program, "intensity");
        colorLocation = GLES20.glGetUniformLocation(program, "color");
        alphaLocation = GLES20.glGetUniformLocation(program, "alpha");
    }
}
