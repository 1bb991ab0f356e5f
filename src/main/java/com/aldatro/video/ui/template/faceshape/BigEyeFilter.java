/*
 * Drives a shader program that enlarges the eyes. Each frame it passes the shader eye landmark
 * arrays, the frame aspect ratio and a strength taken from shared effect parameters.
 * onProgramLinked looks up the uniform locations once per linked program, and setUniforms later
 * writes values to those cached locations. The eye arrays come from a caller-supplied
 * EyePointsSource, and each getter is called twice per frame: once in the null check and once to
 * fetch.
 */
package com.aldatro.video.ui.template.faceshape;

import android.opengl.GLES20;
import android.util.Size;

import com.aldatro.video.ui.template.model.VideoEffects;
import com.aldatro.video.ui.template.glbase.ShaderEffect;
import com.aldatro.video.ui.template.thinface.FilterType;

/**
 * 大眼
 */
public class BigEyeFilter  extends ShaderEffect {

    private int leftEyePointLoc;
    private int rightEyePointLoc;
    private int aspectRatioLoc;
    private int bigEyeDeltaLoc;

    public float intensity = 0.5F;

    private VideoEffects.ThinFaceBigEye effectParams;
    private EyePointsSource eyePoints;

    public BigEyeFilter(VideoEffects.ThinFaceBigEye effectParams, EyePointsSource eyePoints) {
        super(FilterType.Companion.bigEye());
        this.effectParams = effectParams;
        this.eyePoints = eyePoints;
    }

    @Override
    public void setUniforms(Size frameSize) {
        super.setUniforms(frameSize);

        // Both eye arrays must be present. Otherwise none of this filter's uniforms are written,
        // and the program keeps the values it last held.
        if (eyePoints != null && eyePoints.getLeftEyePoints() != null && eyePoints.getRightEyePoints() != null) {
            // The float cast keeps the fraction, so a 1920x1080 frame gives about 1.778 rather
            // than 1.
            GLES20.glUniform1f(aspectRatioLoc, frameSize.getWidth() / (float) frameSize.getHeight());

            // 放大力度
            GLES20.glUniform1f(this.bigEyeDeltaLoc, this.effectParams.getBigEyeFactor());

            // 左眼
            float[] leftEyePoints = eyePoints.getLeftEyePoints();
            // The count is the array's own length, so each float from the source fills one element
            // of the shader's float array.
            GLES20.glUniform1fv(leftEyePointLoc, leftEyePoints.length, leftEyePoints, 0);

            // 右眼
            float[] rightEyePoints = eyePoints.getRightEyePoints();
            GLES20.glUniform1fv(rightEyePointLoc, rightEyePoints.length, rightEyePoints, 0);

        }
    }

    @Override
    public void onProgramLinked(int program) {
        super.onProgramLinked(program);

        this.leftEyePointLoc = GLES20.glGetUniformLocation(program, "leftEyePoint");
        this.rightEyePointLoc = GLES20.glGetUniformLocation(program, "rightEyePoint");
        this.aspectRatioLoc = GLES20.glGetUniformLocation(program, "aspectRatio");
        this.bigEyeDeltaLoc = GLES20.glGetUniformLocation(program,   "bigEyeDelta" );
    }

    // 眼部关键点来源
    public interface EyePointsSource {
        float[] getLeftEyePoints();
        float[] getRightEyePoints();
    }

}
